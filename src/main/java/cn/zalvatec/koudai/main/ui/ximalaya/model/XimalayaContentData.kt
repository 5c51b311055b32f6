/*
 * Holds the data payload of a content response, which may carry a single album or track, a list of
 * albums, and paging counts.
 */
package cn.zalvatec.koudai.main.ui.ximalaya.model

import com.google.gson.annotations.SerializedName

/**
 * Every field is nullable, so callers must check which of album, albums or track a given payload
 * actually filled.
 */
data class XimalayaContentData(
    @SerializedName("album") val album: XimalayaAlbum?,
    @SerializedName("albums") val albums: List<XimalayaAlbum>?,
    @SerializedName("track") val track: XimalayaTrack?,
    @SerializedName("current_page") val currentPage: Int?,
    @SerializedName("total_page") val totalPage: Int?,
    @SerializedName("total_count") val totalCount: Int?
)
