/*
 * Describes a withdrawal result, with Gson mapping JSON keys onto its properties.
 */
package cn.zalvatec.koudai.main.ui.me.model

import com.google.gson.annotations.SerializedName

/**
 * Every property has a default, and the JSON key packageInfo is read into packageValue, the only
 * nullable field.
 */
data class WithdrawResponse(
    @SerializedName("mchId")
    val mchId: String = "",
    @SerializedName("packageInfo")
    val packageValue: String? = "",
    @SerializedName("outBillNo")
    val outBillNo: String = "",
    @SerializedName("authorizationStatus")
    val authorizationStatus: Boolean = false,
    @SerializedName("mount")
    val mount: String = ""
)
