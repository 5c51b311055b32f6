package cn.zalvatec.koudai.main.ui.ximalaya.model

import com.google.gson.annotations.SerializedName

/**
 * 喜马拉雅分类列表返回数据结构
 */
data class XimalayaCategoryListResponse(
    @SerializedName("ret") val ret: Int,
    @SerializedName("msg") val msg: String?,
    @SerializedName("data") val data: XimalayaCategoryListData?
)
