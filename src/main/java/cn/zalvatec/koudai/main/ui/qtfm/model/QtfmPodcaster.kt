package cn.zalvatec.koudai.main.ui.qtfm.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * 主播信息
 */
data class QtfmPodcaster(
    @SerializedName("avatar") val avatar: String? = null,
    @SerializedName("nickname") val nickname: String = "",
    @SerializedName("podcaster_id") val podcasterId: String = ""
) : Serializable
