/*
 * Checks that StaticQrFragment builds a FrameLayout view, that its controller follows resume and
 * pause, and that destroying the activity empties the fragment's viewCache.
 */
package app.qr

import android.app.Activity
import android.widget.FrameLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StaticQrFragmentTest {
    @Test
    fun showsLayoutAndFollowsLifeCycle() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup()
        val fragment = StaticQrFragment()
        activity.get().fragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()

        assertTrue(fragment.view is FrameLayout)
        assertTrue(fragment.controller().isActive)

        // onPause calls onDeactivated, so the screen's hook has to switch the controller off.
        activity.pause()
        assertFalse(fragment.controller().isActive)

        // Fills the cache before destruction, so the size check below shows that tearing down the
        // fragment cleared it.
        fragment.viewCache[1] = fragment.view!!
        activity.stop().destroy()
        assertEquals(0, fragment.viewCache.size)
    }
}
