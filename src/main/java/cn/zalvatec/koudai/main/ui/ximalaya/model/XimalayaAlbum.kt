package cn.zalvatec.koudai.main.ui.ximalaya.model

import com.google.gson.annotations.SerializedName

/**
 * 专辑数据模型
 */
data class XimalayaAlbum(
    @SerializedName(value = "album_id", alternate = ["id"])
    val albumId: Long = 0,
    
    @SerializedName(value = "title", alternate = ["album_title"])
    val title: String = "",
    
    @SerializedName(value = "intro", alternate = ["album_intro"])
    val intro: String? = "",
    
    @SerializedName(value = "cover_url", alternate = ["cover"])
    val coverUrl: String? = null,
    
    @SerializedName(value = "cover_url_small")
    val coverUrlSmall: String? = null,
    
    @SerializedName(value = "cover_url_large")
    val coverUrlLarge: String? = null,
    
    @SerializedName(value = "play_count")
    val playCount: Long? = null,
    
    @SerializedName(value = "subscribe_count")
    val subscribeCount: Long? = null,
    
    @SerializedName(value = "track_count", alternate = ["include_track_count"])
    val trackCount: Int? = null,
    
    @SerializedName(value = "update_time")
    val updateTime: Long? = null,
    
    @SerializedName(value = "create_time")
    val createTime: Long? = null,
    
    @SerializedName(value = "category_id")
    val categoryId: Long? = null,
    
    @SerializedName(value = "category_title")
    val categoryTitle: String? = null,
    
    @SerializedName(value = "announcer_id")
    val announcerId: Long? = null,
    
    @SerializedName(value = "announcer_name")
    val announcerName: String? = null,
    
    @SerializedName(value = "album_tags")
    val albumTags: String? = null,
    
    @SerializedName(value = "is_free")
    val isFree: Boolean? = null,
    
    // 主播信息
    @SerializedName(value = "announcer")
    val announcer: XimalayaAnnouncer? = null,
    
    /** 专辑评分 */
    @SerializedName(value = "album_score")
    val albumScore: String? = null,
    
    /** 完结状态 */
    @SerializedName(value = "is_finished")
    val isFinished: Int? = null
)
