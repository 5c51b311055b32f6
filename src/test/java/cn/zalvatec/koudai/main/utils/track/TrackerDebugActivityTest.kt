/*
 * Checks that the tracker's debug page lists an event tracked after the page opened and that the
 * clear button empties the list. The tracker and overlay are set up before the page is built.
 */
package cn.zalvatec.koudai.main.utils.track

import android.app.Application
import android.os.Looper
import android.view.View
import android.widget.TextView
import cn.zalvatec.koudai.R
import cn.zalvatec.tracker.TestLogService
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class TrackerDebugActivityTest {

    @Test
    fun theDebugPageListsTrackedEventsAndClearsThem() {
        TestLogService.initTracker()
        TrackerDebugOverlay.install()
        val activity = Robolectric.buildActivity(TrackerDebugActivity::class.java).setup().get()
        val events = activity.findViewById<TextView>(R.id.tvEvents)

        PlayerPageTracker.trackShareBtn("wechat")
        // The event arrives asynchronously. The loop sleeps 20 ms and then idles the main looper
        // until the text names share_btn or 15 seconds pass; the assertion then prints whatever
        // text it saw.
        val deadline = System.currentTimeMillis() + 15_000
        while ("share_btn" !in events.text && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertTrue(events.text.toString(), "pid=player" in events.text && "params={\"channel\":\"wechat\"}" in events.text)

        // No idling follows the click, so clearing has to take effect synchronously.
        activity.findViewById<View>(R.id.btnClear).performClick()
        assertFalse("share_btn" in events.text)
    }
}
