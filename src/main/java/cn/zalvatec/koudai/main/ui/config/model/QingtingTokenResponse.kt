/*
 * Wraps a token reply as an error code, an optional message and a QingtingTokenData payload, which
 * callers should read only after isSuccess.
 */
package cn.zalvatec.koudai.main.ui.config.model

import com.google.gson.annotations.SerializedName

data class QingtingTokenResponse(
    @SerializedName("errcode") val errcode: Int,
    @SerializedName("data") val data: QingtingTokenData?,
    @SerializedName("errmsg") val errmsg: String?
) {
    /**
     * A zero errcode with a missing data object still counts as failure.
     */
    val isSuccess: Boolean get() = errcode == 0 && data != null

    override fun toString(): String = "QingtingTokenResponse(" +
        "errcode=$errcode, " +
        "data=$data, " +
        "errmsg=$errmsg" +
        ")"
}
