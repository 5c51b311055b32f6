package cn.zalvatec.koudai.main.ui.config.model

import com.google.gson.annotations.SerializedName

/**
 * 内容分类列表数据模型项
 */
data class ContentTypeItem(
    @SerializedName("index") val index: Int,
    @SerializedName("desc") val desc: String,
    @SerializedName("id") val id: Int
)
