package cn.zalvatec.koudai.main.ui.ximalaya.model

import com.google.gson.annotations.SerializedName

/**
 * 喜马拉雅付费专辑信息
 */
data class XimalayaPaidAlbum(
    @SerializedName("album_id")
    val albumId: Long,
    @SerializedName("title")
    val title: String,
    @SerializedName("intro")
    val intro: String?,
    @SerializedName("cover_url")
    val coverUrl: String?,
    @SerializedName("cover_url_large")
    val coverUrlLarge: String?,
    @SerializedName("play_count")
    val playCount: Long?,
    @SerializedName("subscribe_count")
    val subscribeCount: Long?,
    @SerializedName("track_count")
    val trackCount: Int?,
    @SerializedName("update_time")
    val updateTime: Long?,
    @SerializedName("create_time")
    val createTime: Long?,
    @SerializedName("category_id")
    val categoryId: Long?,
    @SerializedName("category_title")
    val categoryTitle: String?,
    @SerializedName("announcer_id")
    val announcerId: Long?,
    @SerializedName("announcer_name")
    val announcerName: String?,
    @SerializedName("is_paid")
    val isPaid: Boolean?,
    @SerializedName("price")
    val price: Long?,
    @SerializedName("is_purchased")
    val isPurchased: Boolean?
)
