/*
 * Inflates the static QR layout and forwards activation and deactivation to the controller,
 * emptying its view cache once the view is destroyed.
 */
package app.qr

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import acquiring.R

class StaticQrFragment: BaseFragment() {
    val viewCache: MutableMap<Int, View> = LinkedHashMap()

    override fun clearViews() {
        viewCache.clear()
    }

    override fun createView(inflater: LayoutInflater, container: ViewGroup?): View {
        // Passing false keeps the inflated view unattached to the container while still using the
        // container's layout parameters.
        return inflater.inflate(R.layout.acq_fragment_static_qr, container, false)
    }

    override fun onActivated() {
        controller().activate()
    }

    override fun onDeactivated() {
        controller().deactivate()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing the cache here stops it from holding views of the destroyed hierarchy.
        clearViews()
    }
}
