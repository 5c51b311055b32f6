/*
 * Holds an album's metadata together with one page of its tracks, filled by Gson from snake_case
 * JSON keys; both the album browse and track list responses carry it as data.
 */
package cn.zalvatec.koudai.main.ui.ximalaya.model

import com.google.gson.annotations.SerializedName

/**
 * Every property is nullable, so a key missing from the JSON simply stays null.
 */
data class XimalayaAlbumBrowseData(
    @SerializedName("total_page") val totalPage: Int?,
    @SerializedName("total_count") val totalCount: Int?,
    @SerializedName("current_page") val currentPage: Int?,
    @SerializedName("album_id") val albumId: Int?,
    @SerializedName("album_title") val albumTitle: String?,
    @SerializedName("album_intro") val albumIntro: String?,
    @SerializedName("category_id") val categoryId: Int?,
    @SerializedName("cover_url") val coverUrl: String?,
    @SerializedName("cover_url_small") val coverUrlSmall: String?,
    @SerializedName("cover_url_middle") val coverUrlMiddle: String?,
    @SerializedName("cover_url_large") val coverUrlLarge: String?,
    @SerializedName("can_download") val canDownload: Boolean?,
    @SerializedName("tracks") val tracks: List<XimalayaTrack>?
)
