/*
 * Generic page of search results with paging counters; success means errcode 0, and a missing
 * errcode defaults to 0.
 */
package cn.zalvatec.koudai.main.ui.qtfm.model

import com.google.gson.annotations.SerializedName

/** The content API's search answer: one page of items of the searched type. */
data class QtfmSearchResponse<T>(
    @SerializedName("data") val data: List<T>? = null,
    @SerializedName("total") val total: Int = 0,
    @SerializedName("page") val page: Int = 1,
    @SerializedName("errcode") val errcode: Int = 0,
    @SerializedName("errmsg") val errmsg: String? = null
) {
    fun isSuccess(): Boolean = errcode == 0

    /**
     * Renamed on the JVM so this getter does not clash with the signature of the isSuccess()
     * function.
     */
    @get:JvmName("isSuccessValue")
    val isSuccess: Boolean get() = isSuccess()
}
