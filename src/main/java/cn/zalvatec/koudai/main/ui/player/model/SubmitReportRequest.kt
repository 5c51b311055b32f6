/*
 * Request body for submitting a report, serialized by Gson with keys identical to the three
 * property names.
 */
package cn.zalvatec.koudai.main.ui.player.model

import com.google.gson.annotations.SerializedName

data class SubmitReportRequest(
    @SerializedName("type") val type: String,
    @SerializedName("description") val description: String,
    @SerializedName("content") val content: String
)
