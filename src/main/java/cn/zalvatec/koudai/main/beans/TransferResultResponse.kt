/*
 * Holds a transfer outcome string that Gson reads from the "result" key and checks it against
 * three constants; errorCode gives 0 for success, -2 for cancel and -1 for anything else.
 */
package cn.zalvatec.koudai.main.beans

import com.google.gson.annotations.SerializedName

/**
 * 转账结果响应数据类
 */
data class TransferResultResponse(
    @SerializedName("result") val result: String = ""
) {
    companion object {
        const val RESULT_SUCCESS = "success"
        const val RESULT_CANCEL = "cancel"
        const val RESULT_FAIL = "fail"
    }

    /**
     * 判断是否成功
     */
    fun isSuccess(): Boolean = result == RESULT_SUCCESS

    /**
     * 判断是否取消
     */
    fun isCancelled(): Boolean = result == RESULT_CANCEL

    /**
     * 判断是否失败
     */
    fun isFail(): Boolean = result == RESULT_FAIL

    /**
     * 获取错误码
     * 0 代表正常成功
     * -1 代表失败
     * -2 代表取消
     */
    fun errorCode(): Int = when {
        isSuccess() -> 0
        // Any other value, including the empty default, misses both branches and yields -1.
        isCancelled() -> -2
        else -> -1
    }
}
