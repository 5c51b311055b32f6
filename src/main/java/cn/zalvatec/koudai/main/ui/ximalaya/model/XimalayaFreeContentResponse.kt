package cn.zalvatec.koudai.main.ui.ximalaya.model

import com.google.gson.annotations.SerializedName

/**
 * 免费内容响应
 */
data class XimalayaFreeContentResponse(
    @SerializedName("ret")
    val ret: Int,
    @SerializedName("msg")
    val msg: String?,
    @SerializedName("data")
    val data: XimalayaContentData?
)
