/*
 * Reports system diagnostics through Tracker.trackSys: network request outcomes, page load
 * durations and crashes. Each method turns its arguments into a payload map under a fixed category
 * and event name. Crash stacks go through truncate first.
 */
package cn.zalvatec.koudai.main.utils.track

import cn.zalvatec.tracker.Tracker

/**
 * 系统埋点：网络请求、页面加载与崩溃的诊断数据。
 */
object DiagnosticsTracker {
    //系统级指标：网络请求/延迟。

    /** 网络请求结果；非 success 时附带错误码与错误信息。 */
    fun networkRequest(
        apiName: String, durationMs: Long, httpCode: Int?,
        status: String, errorCode: String? = null, errorMsg: String? = null,
    ) {
        // A null httpCode is sent as 0, so the http_code key is present in every request event.
        val params = mutableMapOf<String, Any?>(
            "api_name" to apiName, "duration_ms" to durationMs, "http_code" to (httpCode ?: 0),
        )
        // Error fields are added only when status is not "success" and only when they are
        // non-null, so a success that carries an error code drops it.
        if (status != "success") {
            errorCode?.let { params["error_code"] = it }
            errorMsg?.let { params["error_msg"] = it }
        }
        Tracker.trackSys("network", "request", status, params)
    }

    /** 页面加载耗时。 */
    fun pageLoad(page: String, durationMs: Long, success: Boolean = true) {
        Tracker.trackSys(
            "perf", "page_load",
            status = if (success) "success" else "fail",
            payload = mapOf(
                "page" to page,
                "duration_ms" to durationMs,
            )
        )
    }

    /** 崩溃上报，堆栈截断至 4000 字符。 */
    fun trackCrash(
        errorType: String, errorMessage: String?,
        stack: String?, page: String?, appVersion: String?
    ) {
        Tracker.trackSys(
            "crash", "crash",
            status = "fail",
            payload = mapOf(
                "error_type" to errorType,
                "error_msg" to errorMessage.orEmpty(),
                "error_stack" to truncate(stack),
                "page" to page.orEmpty(),
                "app_version" to appVersion.orEmpty(),
            )
        )
    }

    /** 截断过长文本，null 视为空串。 */
    private fun truncate(s: String?, max: Int = 4000): String {
        val v = s.orEmpty()
        // For example, a 5000-character stack keeps characters 0 to 3999, and one of 4000
        // characters or fewer is returned whole.
        return if (v.length > max) v.substring(0, max) else v
    }
}
