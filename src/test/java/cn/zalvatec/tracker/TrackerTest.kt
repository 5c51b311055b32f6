/*
 * Sends four events through the Tracker to the test log service and checks what arrives. The click
 * with an empty element id never arrives, and the repeated exposure arrives once. Params and
 * common arrive as JSON strings, and timestamps carry the server's clock offset.
 */
package cn.zalvatec.tracker

import android.app.Application
import cn.zalvatec.tracker.internal.NtpOffsetSync
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class TrackerTest {

    @Test
    fun eventsReachTheLogServiceValidatedDeduplicatedFlattenedAndOnTheServerClock() {
        TestLogService.initTracker()
        // The producer's first contact takes the clock offset from the log service's Date header.
        val deadline = System.currentTimeMillis() + 15_000
        // An offset of 0 means no sync has happened yet. The loop polls every 20 ms for up to 15
        // seconds.
        while (NtpOffsetSync.currentOffsetSec() == 0 && System.currentTimeMillis() < deadline) Thread.sleep(20)
        val offsetSec = NtpOffsetSync.currentOffsetSec()
        // The server runs 3600 s ahead. The lower bound leaves room for the whole-second Date
        // header and the request time.
        assertTrue("offset $offsetSec", offsetSec in 3590..3600)

        val before = System.currentTimeMillis()
        Tracker.trackClick("home", "") // no element id: invalid
        Tracker.trackExposure("home", "content_card", mapOf("content_id" to "42"))
        Tracker.trackExposure("home", "content_card", mapOf("content_id" to "42")) // same session and content
        Tracker.trackClick("home", "search_entry", mapOf("rank" to 1))
        val after = System.currentTimeMillis()

        // Consumes this page's logs up to the search click, so the exposure must arrive before it.
        val logs = TestLogService.logsUntil("home") { it.getString("eid") == "search_entry" }
        assertEquals(listOf("content_card", "search_entry"), logs.map { it.getString("eid") })
        val exposure = logs[0]
        assertEquals("EXP", exposure.getString("eventType"))
        assertEquals("42", JSONObject(exposure.getString("params")).getString("content_id"))
        assertEquals("test", JSONObject(exposure.getString("common")).getString("channel"))
        assertTrue(exposure.getString("sid").startsWith("s_") && exposure.getString("did").startsWith("d_"))
        val timestamp = exposure.getString("timestamp").toLong()
        // Taking the offset off must land the timestamp between the two readings around the calls.
        // For example, an offset of 3599 takes off 3,599,000 ms.
        assertTrue(timestamp - offsetSec * 1000L in before..after)
        // __time__ is the same timestamp in whole seconds, truncated.
        assertEquals(timestamp / 1000, exposure.getString("__time__").toLong())
    }
}
