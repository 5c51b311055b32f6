/*
 * Holds the playback details Gson decodes for a single track, with every field declared non-null.
 */
package cn.zalvatec.koudai.main.ui.ximalaya.model

import com.google.gson.annotations.SerializedName

/**
 * duration is an Int here, while XimalayaPaidTrack declares it as a Long.
 */
data class XimalayaPlayInfo(
    @SerializedName("track_id") val trackId: Long,//声音id
    @SerializedName("album_id") val albumId: Long,//所属专辑id
    @SerializedName("play_size_64") val playSize64: Int,//64k音频大小(B)
    @SerializedName("duration") val duration: Int,//时长(s)
    @SerializedName("play_url_64") val playUrl64: String//64K，mp3 播放地址
)
