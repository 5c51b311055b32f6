/*
 * Wraps one ranking-list reply, holding its error code, message and item list; callers check
 * isSuccess before reading data.
 */
package cn.zalvatec.koudai.main.ui.qingting.model

import com.google.gson.annotations.SerializedName

data class QingtingRankingResponse(
    @SerializedName("data") val data: List<QingtingRankingItem>?,
    @SerializedName("errcode") val errcode: Int,
    @SerializedName("errmsg") val errmsg: String?
) {
    // 成功判断：errcode 为 0 且 data 不为空
    fun isSuccess(): Boolean = errcode == 0 && data != null

    /**
     * JvmName stops this getter clashing with isSuccess() on the JVM. An empty list still counts
     * as success.
     */
    @get:JvmName("isSuccessValue")
    val isSuccess: Boolean get() = isSuccess()
}
