package cn.zalvatec.koudai.main.ui.qtfm.model

import cn.zalvatec.koudai.main.ui.qingting.model.Thumbs
import com.google.gson.annotations.SerializedName

/** A found album (channel on demand). */
data class QtfmSearchChannelOnDemand(
    @SerializedName("id") val id: Long = 0,
    @SerializedName("title") val title: String? = null,
    @SerializedName("description") val description: String? = null,
    @SerializedName("thumbs") val thumbs: Thumbs? = null
)

/** A found program, with the album it belongs to. */
data class QtfmSearchProgram(
    @SerializedName("id") val id: Long = 0,
    @SerializedName("title") val title: String? = null,
    @SerializedName("duration") val duration: Int = 0,
    @SerializedName("channel_id") val channelId: Long = 0,
    @SerializedName("channel_title") val channelTitle: String? = null,
    @SerializedName("thumbs") val thumbs: Thumbs? = null
)

/** A found live channel. */
data class QtfmSearchChannelLive(
    @SerializedName("id") val id: Long = 0,
    @SerializedName("title") val title: String? = null,
    @SerializedName("thumbs") val thumbs: Thumbs? = null
)

/** A found podcaster. */
data class QtfmSearchPodcaster(
    @SerializedName("podcaster_id") val podcasterId: String? = null,
    @SerializedName("nickname") val nickname: String? = null,
    @SerializedName("avatar") val avatar: String? = null
)
