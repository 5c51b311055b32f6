package cn.zalvatec.koudai.main.ui.ximalaya.model

import com.google.gson.annotations.SerializedName

/**
 * 喜马拉雅分类实体
 */
data class XimalayaCategory(
    @SerializedName("id") val id: Int,
    @SerializedName("kind") val kind: String,
    @SerializedName("category_name") val categoryName: String,
    @SerializedName("cover_url_small") val coverUrlSmall: String?,
    @SerializedName("cover_url_middle") val coverUrlMiddle: String?,
    @SerializedName("cover_url_large") val coverUrlLarge: String?
)
