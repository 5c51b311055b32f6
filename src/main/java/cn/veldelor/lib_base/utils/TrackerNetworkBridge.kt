/*
 * Holds one callback slot for per-request timing and outcome Results; @Volatile makes assignments
 * visible across threads.
 */
package cn.veldelor.lib_base.utils

object TrackerNetworkBridge {

    data class Result(
        val apiName: String,
        val durationMs: Long,
        val httpCode: Int?,
        val status: String,
        val errorCode: String? = null,
        val errorMsg: String? = null
    )

    @Volatile
    var listener: ((Result) -> Unit)? = null
}
