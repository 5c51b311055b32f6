/*
 * Builds one log entry per call: the request line, then headers and body if the level allows, then
 * status, elapsed milliseconds and the response headers and body. The entry is written only after
 * the answer arrives. If proceed throws, the exception passes on and nothing is logged.
 */
package cn.veldelor.lib_base.net.logging

import cn.veldelor.lib_base.utils.LogCatUtils
import okhttp3.Interceptor
import okhttp3.Response
import okio.Buffer

/** Logs requests and answers under [tag] through LogCatUtils, as much as the print level says. */
class HttpLoggingInterceptor(private val tag: String) : Interceptor {

    enum class Level { NONE, BASIC, HEADERS, BODY }

    @Volatile
    private var printLevel = Level.NONE

    fun setPrintLevel(level: Level) {
        printLevel = level
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        // Read once, so a level change in the middle of a call cannot mix levels within one entry.
        val level = printLevel
        val request = chain.request()
        if (level == Level.NONE) return chain.proceed(request)
        val log = StringBuilder("--> ${request.method} ${request.url}")
        // Levels compare by declaration order, so HEADERS also covers BODY. BASIC logs only the
        // request line and the status line.
        if (level >= Level.HEADERS) log.append('\n').append(request.headers)
        // One-shot bodies are skipped, because writing them into the log buffer would use them up
        // before they are sent.
        if (level == Level.BODY) request.body?.takeUnless { it.isOneShot() }?.let { body ->
            log.append('\n').append(Buffer().also { body.writeTo(it) }.readUtf8())
        }
        val start = System.nanoTime()
        val response = chain.proceed(request)
        log.append("\n<-- ${response.code} ${response.message} (${(System.nanoTime() - start) / 1_000_000} ms)")
        if (level >= Level.HEADERS) log.append('\n').append(response.headers)
        // peekBody copies at most 1 MiB (1,048,576 bytes) and leaves the real body unread for the
        // caller.
        if (level == Level.BODY) log.append('\n').append(response.peekBody(MAX_BODY_BYTES).string())
        LogCatUtils.d(tag, log.toString())
        return response
    }

    private companion object {
        const val MAX_BODY_BYTES = 1024L * 1024L
    }
}
