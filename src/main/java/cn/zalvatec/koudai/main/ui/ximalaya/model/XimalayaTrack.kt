/*
 * Maps a Ximalaya track JSON object through Gson's @SerializedName keys, where several facts, such
 * as the id, title, intro and cover, may arrive under alternative keys. The computed getters in
 * the class body settle each fact by a fixed priority, so callers read one value instead of
 * checking each raw field. The getters have no backing fields and recompute from the constructor
 * values on every access.
 */
package cn.zalvatec.koudai.main.ui.ximalaya.model

import com.google.gson.annotations.SerializedName

/**
 * 喜马拉雅音频数据模型
 */
data class XimalayaTrack(
    @SerializedName("id")
    val id: Long? = null,
    @SerializedName("track_id")
    val trackId: Long? = null,
    @SerializedName("track_title")
    val trackTitle: String? = null,
    @SerializedName("title")
    val title: String? = null,
    @SerializedName("track_intro")
    val trackIntro: String? = null,
    @SerializedName("intro")
    val intro: String? = null,
    @SerializedName("cover_url_small")
    val coverUrlSmall: String? = null,
    @SerializedName("cover_url_middle")
    val coverUrlMiddle: String? = null,
    @SerializedName("cover_url_large")
    val coverUrlLarge: String? = null,
    @SerializedName("cover_url")
    val coverUrl: String? = null,
    @SerializedName("duration")
    val duration: Long, // 时长
    @SerializedName("play_count")
    val playCount: Long?,
    @SerializedName("favorite_count")
    val favoriteCount: Long?,
    @SerializedName("comment_count")
    val commentCount: Long?,
    @SerializedName("play_url_64")
    val playUrl64: String?, // 64kbps播放链接
    @SerializedName("play_url_32")
    val playUrl32: String?, // 32kbps播放链接
    @SerializedName("play_url_64_m4a")
    val playUrl64M4a: String?, // 64kbps m4a格式
    @SerializedName("play_url_24_m4a")
    val playUrl24M4a: String?, // 24kbps m4a格式
    @SerializedName("play_url_amr")
    val playUrlAmr: String?, // amr格式
    @SerializedName("album_id")
    val albumId: Long?,
    @SerializedName("album_title")
    val albumTitle: String?,
    @SerializedName("is_free")
    val isFree: Boolean?, // 是否免费
    @SerializedName("order_num")
    val orderNum: Int?, // 排序号
    @SerializedName("position")
    val position: Int?, // 位置索引
    @SerializedName("announcer")
    val announcer: XimalayaAnnouncer? = null // 主播信息
) {
    /**
     * 获取最佳播放链接（优先使用64kbps）
     */
    val bestPlayUrlValue: String?
        get() = when {
            // Each branch uses isNullOrEmpty, so an empty link falls through, unlike
            // coverUrlValue's elvis chain, which only skips null. For example, if playUrl64M4a is
            // empty and playUrl64 is set, the result is playUrl64.
            !playUrl64M4a.isNullOrEmpty() -> playUrl64M4a
            !playUrl64.isNullOrEmpty() -> playUrl64
            // The 24kbps m4a link is tried before the 32kbps link, so at this step the m4a format
            // ranks above the higher bitrate.
            !playUrl24M4a.isNullOrEmpty() -> playUrl24M4a
            !playUrl32.isNullOrEmpty() -> playUrl32
            // AMR is the last choice; if all five links are null or empty the getter returns null,
            // so callers must handle a track with nothing playable.
            !playUrlAmr.isNullOrEmpty() -> playUrlAmr
            else -> null
        }
    
    /**
     * 获取封面URL（优先使用Large）
     */
    val coverUrlValue: String?
        get() = coverUrlLarge ?: coverUrlMiddle ?: coverUrlSmall ?: coverUrl
    
    /**
     * 获取音频ID（优先使用id，兼容track_id）
     */
    val trackIdValue: Long
        get() = id ?: trackId ?: 0L
    
    /**
     * 获取简介（优先使用track_intro，兼容intro）
     */
    val trackIntroValue: String?
        get() = trackIntro ?: intro
    
    /**
     * 获取标题（优先使用track_title，兼容title）
     */
    val trackTitleValue: String
        get() = trackTitle ?: title ?: ""
}
