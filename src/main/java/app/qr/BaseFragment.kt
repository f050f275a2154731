/*
 * Bridges the platform fragment callbacks to four abstract hooks that a concrete screen
 * implements: the view comes from createView, onActivated runs on every resume and onDeactivated
 * on every pause. Each fragment owns one Controller, and BaseFragment itself never calls activate
 * or deactivate, so the screen's hooks must switch it.
 */
package app.qr

import android.app.Fragment
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

/**
 * Joins the platform fragment's life cycle to the screen's own hooks: the view is made by
 * [createView], and the screen is activated while resumed.
 */
abstract class BaseFragment : Fragment() {

    /** Switched active while its fragment is resumed. */
    class Controller {
        var isActive = false
            private set

        fun activate() {
            isActive = true
        }

        fun deactivate() {
            isActive = false
        }
    }

    /**
     * One Controller per fragment instance, created with the fragment and returned unchanged by
     * controller().
     */
    private val controller = Controller()

    fun controller(): Controller = controller

    abstract fun createView(inflater: LayoutInflater, container: ViewGroup?): View

    abstract fun clearViews()

    abstract fun onActivated()

    abstract fun onDeactivated()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        createView(inflater, container)

    override fun onResume() {
        super.onResume()
        onActivated()
    }

    /**
     * onDeactivated runs before super.onPause, so the hook still sees the fragment in its resumed
     * state.
     */
    override fun onPause() {
        onDeactivated()
        super.onPause()
    }
}
