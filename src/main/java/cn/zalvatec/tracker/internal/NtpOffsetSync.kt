/*
 * Estimates the local clock's offset from a server clock by reading the HTTP Date header, on one
 * background daemon thread. syncAsync tries the preferred host and then fixed fallbacks in order.
 * It stores the first offset it gets and passes it to the callback, and currentOffsetSec reads
 * that stored value from any thread.
 */
package cn.zalvatec.tracker.internal

import java.net.HttpURLConnection
import java.net.URL
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicInteger

internal object NtpOffsetSync {

    private const val TAG = "KdctTracker"

    private val executor: ExecutorService = Executors.newSingleThreadExecutor { runnable ->
        Thread(runnable, "kdct-tracker-ntp").apply { isDaemon = true }
    }
    /**
     * Stays 0 until a sync succeeds, and a run where every host fails leaves the previous value in
     * place.
     */
    private val appliedOffsetSec = AtomicInteger(0)

    fun currentOffsetSec(): Int = appliedOffsetSec.get()

    fun syncAsync(preferredUrl: String?, debug: Boolean, onOffset: (Int) -> Unit) {
        executor.execute {
            val candidates = buildList {
                preferredUrl?.takeIf { it.isNotBlank() }?.let { add(normalizeHttpUrl(it)) }
                add("https://www.aliyun.com")
                add("https://www.baidu.com")
            }.distinct()

            for (url in candidates) {
                val offsetSec = fetchOffsetSec(url)
                if (offsetSec != null) {
                    appliedOffsetSec.set(offsetSec)
                    // Runs on the executor thread, not the caller's, and is never called if every
                    // candidate fails.
                    onOffset(offsetSec)
                    return@execute
                }
            }
        }
    }

    /** HEAD 取 Date，失败再 GET，超时 3s */
    private fun fetchOffsetSec(url: String): Int? {
        fun open(method: String): HttpURLConnection =
            (URL(url).openConnection() as HttpURLConnection).apply {
                requestMethod = method
                connectTimeout = 3_000
                readTimeout = 3_000
                instanceFollowRedirects = true
                useCaches = false
            }

        var head: HttpURLConnection? = null
        return try {
            head = open("HEAD")
            head.connect()
            var dateStr = head.getHeaderField("Date")
            // When HEAD returns no Date header, the same URL is retried once with GET.
            if (dateStr.isNullOrBlank()) {
                head.disconnect()
                head = open("GET")
                head.connect()
                dateStr = head.getHeaderField("Date")
            }
            if (dateStr.isNullOrBlank()) {
                return null
            }
            // Integer division truncates toward zero: server 12:00:05 vs local 12:00:02.400 is
            // 2600 ms, giving 2, while -1500 ms gives -1.
            val serverMs = parseHttpDate(dateStr) ?: return null
            ((serverMs - System.currentTimeMillis()) / 1000L).toInt()
        } catch (_: Exception) {
            // Any network, URL or parse error marks this host as failed, so the next candidate is
            // tried.
            null
        } finally {
            try {
                head?.disconnect()
            } catch (_: Exception) {
            }
        }
    }

    private fun normalizeHttpUrl(raw: String): String {
        val u = raw.trim()
        return when {
            u.startsWith("http://") || u.startsWith("https://") -> u
            else -> "https://$u"
        }
    }

    private fun parseHttpDate(value: String): Long? {
        val patterns = arrayOf(
            "EEE, dd MMM yyyy HH:mm:ss zzz",
            "EEE, dd MMM yyyy HH:mm:ss Z"
        )
        for (pattern in patterns) {
            try {
                // zzz matches zone names like "GMT", while Z matches numeric zones like "+0000".
                return SimpleDateFormat(pattern, Locale.US).apply {
                    timeZone = TimeZone.getTimeZone("GMT")
                }.parse(value)?.time
            } catch (_: Exception) {
                // continue
            }
        }
        return null
    }
}
