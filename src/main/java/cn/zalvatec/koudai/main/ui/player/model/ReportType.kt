/*
 * Holds one report category read through Gson, with each JSON key equal to its property name. Only
 * type and description are declared non-null; every other field is nullable and defaults to null.
 */
package cn.zalvatec.koudai.main.ui.player.model

import com.google.gson.annotations.SerializedName

data class ReportType(
    @SerializedName("id") val id: String? = null,
    @SerializedName("createTime") val createTime: String? = null,
    @SerializedName("updateTime") val updateTime: String? = null,
    @SerializedName("isDeleted") val isDeleted: Boolean? = null,
    @SerializedName("type") val type: String,
    @SerializedName("description") val description: String,
    @SerializedName("cid") val cid: String? = null
)
