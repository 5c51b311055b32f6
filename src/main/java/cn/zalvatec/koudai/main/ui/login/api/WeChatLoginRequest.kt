/*
 * Body of the WeChat login call; SerializedName fixes each Gson key, so renaming a property does
 * not change the sent field names.
 */
package cn.zalvatec.koudai.main.ui.login.api

import com.google.gson.annotations.SerializedName

data class WeChatLoginRequest(
    @SerializedName("code")
    val code: String,
    @SerializedName("packageName")
    val packageName: String,
    @SerializedName("os")
    val os: Int,
    @SerializedName("androidId")
    val androidId: String
)
