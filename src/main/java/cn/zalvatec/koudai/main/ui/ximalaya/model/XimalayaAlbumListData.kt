/*
 * Describes one page of albums for a category and tag, along with its paging counts.
 */
package cn.zalvatec.koudai.main.ui.ximalaya.model

import com.google.gson.annotations.SerializedName

/**
 * All fields are nullable, so absent JSON keys come through as null.
 */
data class XimalayaAlbumListData(
    @SerializedName("total_page") val totalPage: Int?,
    @SerializedName("total_count") val totalCount: Int?,
    @SerializedName("current_page") val currentPage: Int?,
    @SerializedName("category_id") val categoryId: Int?,
    @SerializedName("tag_name") val tagName: String?,
    @SerializedName("albums") val albums: List<XimalayaAlbum>?
)
