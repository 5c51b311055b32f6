package cn.zalvatec.koudai.main.ui.config.model

import com.google.gson.annotations.SerializedName

/**
 * 内容属性列表数据模型项
 */
data class ContentAttributeItem(
    @SerializedName("id") val id: Int,
    @SerializedName("createTime") val createTime: String?,
    @SerializedName("updateTime") val updateTime: String?,
    @SerializedName("isDeleted") val isDeleted: Int,
    @SerializedName("name") val name: String,
    @SerializedName("categoryId") val categoryId: Int
)
