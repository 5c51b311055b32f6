package cn.zalvatec.koudai.main.ui.ximalaya.model

import com.google.gson.annotations.SerializedName

/**
 * API响应模型：标签列表响应
 */
data class XimalayaTagListResponse(
    @SerializedName("ret") val ret: Int,
    @SerializedName("msg") val msg: String?,
    @SerializedName("data") val data: XimalayaTagListData?
)
