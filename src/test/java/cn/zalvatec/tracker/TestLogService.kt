/*
 * Serves the tracker tests from one MockWebServer. Posted log batches are split into single logs
 * in a blocking queue, and every other request gets a shifted Date header. logsUntil removes what
 * it reads from that queue, so a log consumed by one test is gone for later ones.
 */
package cn.zalvatec.tracker

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.json.JSONObject
import org.robolectric.RuntimeEnvironment

/**
 * The tracker's log service for the tests: one local server that keeps every posted log and, as the
 * clock host, answers other requests with a Date header [CLOCK_AHEAD_MS] ahead of this machine. The
 * Tracker is initialised against it once (it is a process-wide object).
 */
object TestLogService {
    const val CLOCK_AHEAD_MS = 3_600_000L
    private val logs = LinkedBlockingQueue<JSONObject>()
    /**
     * HTTP dates use English day and month names in GMT, hence the fixed Locale.US and time zone.
     */
    private val httpDate = SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US).apply { timeZone = TimeZone.getTimeZone("GMT") }

    /**
     * The server starts when the object is first touched, so the port exists before initTracker
     * builds the URL from it.
     */
    private val server = MockWebServer().apply {
        dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                if (request.method == "POST" && request.path == "/logstores/events/logs") {
                    // The body's __logs__ array holds the batch, and each element is queued on its
                    // own: a batch of three gives three queue entries.
                    val batch = JSONObject(request.body.readUtf8()).getJSONArray("__logs__")
                    for (i in 0 until batch.length()) logs.add(batch.getJSONObject(i))
                    // A log post gets an empty 200 answer with no Date header.
                    return MockResponse()
                }
                // With CLOCK_AHEAD_MS at 3,600,000 the header runs one hour ahead. The format
                // keeps whole seconds only, so an offset read from it comes out just under or at
                // 3600 seconds.
                return MockResponse().addHeader("Date", httpDate.format(Date(System.currentTimeMillis() + CLOCK_AHEAD_MS)))
            }
        }
        start()
    }

    fun initTracker() {
        // The Tracker keeps one configuration per process, so a second call leaves it untouched.
        if (Tracker.isInitialized) return
        val credential = TrackerCredential("test-key-id", "test-key-secret", "test-token")
        Tracker.init(TrackerConfig(RuntimeEnvironment.getApplication(), "http://127.0.0.1:${server.port}", "koudai",
            "events", "test", StaticCredentialProvider(credential), flushIntervalMs = 500, debug = true))
    }

    /** The logs of page [pid] that arrive up to and including the first one that [last] accepts. */
    fun logsUntil(pid: String, last: (JSONObject) -> Boolean): List<JSONObject> {
        val got = mutableListOf<JSONObject>()
        while (true) {
            // Waits up to 15 seconds for each log. A longer gap fails and reports the logs
            // gathered so far.
            val log = logs.poll(15, TimeUnit.SECONDS) ?: throw AssertionError("no more logs after $got")
            // Logs of other pages are consumed and dropped, not put back.
            if (log.optString("pid") != pid) continue
            got += log
            if (last(log)) return got
        }
    }
}
