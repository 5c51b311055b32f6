/*
 * Models a JSON API reply where an errcode of zero counts as success, and getErrorMessage
 * substitutes a fixed message when errmsg is null.
 */
package cn.veldelor.lib_base.net

import com.google.gson.annotations.SerializedName

data class QtfmBaseResponse<T>(
    @SerializedName("data")
    val data: T? = null,

    @SerializedName("errcode")
    val errcode: Int = 0,

    @SerializedName("errmsg")
    val errmsg: String? = null
) {
    fun isSuccess(): Boolean = errcode == 0

    @get:JvmName("isSuccessValue")
    val isSuccess: Boolean get() = isSuccess()

    fun getErrorMessage(): String = errmsg ?: "请求失败"
}
