/*
 * Holds one track record that Gson decodes from snake_case JSON keys through @SerializedName. Only
 * trackId, title and duration are declared non-null, so callers must null-check every other field.
 */
package cn.zalvatec.koudai.main.ui.ximalaya.model

import com.google.gson.annotations.SerializedName

/**
 * Playback is offered through two nullable URLs, playUrl64 and playUrl32. Pricing is kept in
 * separate flags (isFree, isPaid, isBought) and a price, which this class never relates to each
 * other.
 */
data class XimalayaPaidTrack(
    @SerializedName("track_id") val trackId: Long,//声音id
    @SerializedName("title") val title: String,//声音标题
    @SerializedName("intro") val intro: String?,//声音简介
    @SerializedName("cover_url") val coverUrl: String?,//大图片Url
    @SerializedName("duration") val duration: Long,//时长
    @SerializedName("play_count") val playCount: Long?,//播放次数
    @SerializedName("favorite_count") val favoriteCount: Long?,//收藏个数
    @SerializedName("comment_count") val commentCount: Long?,//评论个数
    @SerializedName("play_url_64") val playUrl64: String?,//64K，mp3 播放地址
    @SerializedName("play_url_32") val playUrl32: String?,//32K，m4a 播放地址
    @SerializedName("album_id") val albumId: Long?,//所属专辑id
    @SerializedName("album_title") val albumTitle: String?,//所属专辑名称
    @SerializedName("is_free") val isFree: Boolean?,//是否是免费声音
    @SerializedName("order_num") val orderNum:Int?,//声音在专辑中的顺序
    @SerializedName("is_paid") val isPaid: Boolean?,
    @SerializedName("price") val price: Long?,
    @SerializedName("is_bought") val isBought: Boolean?
)
