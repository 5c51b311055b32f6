/*
 * Response wrapper for attribute lists, which counts as successful only when errcode is 0 and data
 * is non-null.
 */
package cn.zalvatec.koudai.main.ui.qtfm.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class QtfmAttributeResponse(
    @SerializedName("errcode")
    val errcode: Int,
    @SerializedName("errmsg")
    val errmsg: String?,
    @SerializedName("data")
    val data: List<QtfmAttribute>?
) : Serializable {
    /**
     * 是否请求成功
     */
    fun isSuccess(): Boolean = errcode == 0 && data != null

    /**
     * Renames the property getter so it does not clash on the JVM with the isSuccess() method.
     */
    @get:JvmName("isSuccessValue")
    val isSuccess: Boolean get() = isSuccess()
}
