/*
 * When given a thread and its uncaught throwable, builds a JSON crash record holding the exception
 * class, message, full stack text, current page, app version name, thread name and timestamp. It
 * writes that record to its own file under filesDir/kdct_crash_pending and then reports the same
 * details through DiagnosticsTracker.trackCrash. Each of the two steps sits in its own try that
 * swallows any Throwable. A failed file write therefore does not stop the report, and neither step
 * throws back to the caller.
 */
package cn.zalvatec.koudai.main.utils.track

import android.content.Context
import java.io.File
import java.io.PrintWriter
import java.io.StringWriter
import org.json.JSONObject

/**
 * 全局异常/ANR采集与上报器
 */
object CrashAnrReporter {
    @Volatile
    private var reporting = false

    /**
     * 主动上报全局崩溃
     */
    fun reportCrash(context: Context, t: Thread, e: Throwable) {
        // A blank page id is recorded as "unknown".
        val pid = TrackContext.getPid().ifBlank { "unknown" }
        // An exception from the lookup, or a null versionName, becomes an empty string.
        val appVersionInfo = runCatching {
            val pInfo = context.packageManager.getPackageInfo(context.packageName, 0)
            pInfo.versionName
        }.getOrNull().orEmpty()

        val sw = StringWriter()
        // printStackTrace writes the whole trace, including any "Caused by" chains.
        e.printStackTrace(PrintWriter(sw))
        val stack = sw.toString()

        val data = JSONObject()
            .put("error_type", e.javaClass.name)
            .put("error_msg", e.message ?: "")
            .put("error_stack", stack)
            .put("page", pid)
            .put("app_version", appVersionInfo)
            .put("thread", t.name)
            .put("ts", System.currentTimeMillis())

        // Fallback: 落地缓存
        try {
            File(context.filesDir, "kdct_crash_pending").mkdirs()
            // The name uses its own currentTimeMillis call, so it can differ from the "ts" value
            // inside the record.
            val f = File(File(context.filesDir, "kdct_crash_pending"), "crash_${System.currentTimeMillis()}.json")
            f.writeText(data.toString())
        } catch (_: Throwable) {}

        // 通过 DiagnosticsTracker 上报
        try {
            DiagnosticsTracker.trackCrash(
                errorType = e.javaClass.name,
                errorMessage = e.message,
                stack = stack,
                page = pid,
                appVersion = appVersionInfo
            )
        } catch (_: Throwable) {}
    }
}
