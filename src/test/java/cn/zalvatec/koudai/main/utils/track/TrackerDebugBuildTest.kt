/*
 * Walks a debuggable app from the privacy page into the main page, then checks that the floating
 * tracker button opens the debug page and that this page lists a tab event. The debuggable flag is
 * set on the application info before any activity is built. The intent that the agree click
 * started is handed to MainActivity, and the classify tab is clicked before the test waits for a
 * "main tab_1" entry.
 */
package cn.zalvatec.koudai.main.utils.track

import android.content.pm.ApplicationInfo
import android.os.Looper
import android.view.MotionEvent
import android.widget.TextView
import cn.zalvatec.koudai.R
import cn.zalvatec.koudai.idleUntil
import cn.zalvatec.koudai.main.ui.MainActivity
import cn.zalvatec.koudai.main.ui.PrivacyActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** A debug build from the program's start: the 埋点 button on the page opens the debug page with the events just tracked. */
@RunWith(RobolectricTestRunner::class)
// its own sandbox: the tracker is initialised once per sandbox, here as a debug build's
@Config(instrumentedPackages = ["cn.zalvatec.koudai.debugbuild"])
class TrackerDebugBuildTest {

    @Test
    fun aDebugBuildsButtonOpensTheTrackedEvents() {
        val app = RuntimeEnvironment.getApplication()
        // The flag is set before the activities exist, so any check of it during start-up sees a
        // debug build.
        app.applicationInfo.flags = app.applicationInfo.flags or ApplicationInfo.FLAG_DEBUGGABLE
        val privacy = Robolectric.buildActivity(PrivacyActivity::class.java).setup().get()
        privacy.binding.btnAgree.performClick()
        // MainActivity receives the intent that PrivacyActivity started after the agree click, so
        // it starts the way that flow would start it.
        val main = Robolectric.buildActivity(MainActivity::class.java, shadowOf(privacy).nextStartedActivity).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        main.binding.includedBottom.classify.performClick()

        // the button takes touches (it can be dragged): a tap is a down and an up in place
        val button = main.window.decorView.findViewWithTag<TextView>("kdct_tracker_debug_btn")
        // Both events use (1,1) and time 0, so there is zero movement between down and up.
        listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP).forEach { button.dispatchTouchEvent(MotionEvent.obtain(0, 0, it, 1f, 1f, 0)) }
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(TrackerDebugActivity::class.java.name, intent.component!!.className)
        // Robolectric only records started activities, so the debug page is built here from the
        // captured intent, with a new activity controller.
        val events = Robolectric.buildActivity(TrackerDebugActivity::class.java, intent).setup().get().findViewById<TextView>(R.id.tvEvents)
        // The wait ends once the list shows the entry that the classify click led to.
        idleUntil { "main tab_1" in events.text }
    }
}
