/*
 * Generic envelope for API replies; success is decided by the code or by the flag.
 */
package cn.veldelor.lib_base.net

import com.google.gson.annotations.SerializedName

data class BaseResponse<T>(
    @SerializedName("code")
    val code: Int = 0,
    @SerializedName("message")
    val message: String? = null,
    @SerializedName("data")
    val data: T? = null,
    @SerializedName("success")
    val success: Boolean? = null
) {
    /**
     * 判断请求是否成功
     */
    fun isSuccess(): Boolean {
        // Any one of the three conditions is enough, so a reply with no code field counts as a
        // success, because code defaults to 0.
        return code == 200 || code == 0 || success == true
    }

    @get:JvmName("isSuccessValue")
    val isSuccess: Boolean get() = isSuccess()

    /**
     * 获取错误信息
     */
    fun getErrorMessage(): String {
        return message ?: "请求失败"
    }
}
