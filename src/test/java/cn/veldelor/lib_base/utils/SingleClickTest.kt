/*
 * Checks that singleClick lets a click through only once the interval has passed since the view's
 * stored last-click time.
 */
package cn.veldelor.lib_base.utils

import android.app.Application
import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SingleClickTest {

    @Test
    fun aSecondClickInsideTheIntervalIsSwallowed() {
        val view = View(RuntimeEnvironment.getApplication()).apply { id = cn.zalvatec.koudai.R.id.llError }
        var runs = 0
        // With a 500 ms interval, the two back-to-back clicks below both fall inside it, so only
        // the first one runs.
        view.singleClick(500L) { runs++ }

        view.performClick()
        view.performClick()
        assertEquals(1, runs)

        // The call-form helpers share the stored time with singleClick: a last click 600 ms ago lets the next one run.
        setLastClickTime(view, view.getLastClickTime() - 600L)
        view.performClick()
        assertEquals(2, runs)
    }
}
