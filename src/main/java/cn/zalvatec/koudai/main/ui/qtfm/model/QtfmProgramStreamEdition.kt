package cn.zalvatec.koudai.main.ui.qtfm.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * 码率流地址
 */
data class QtfmProgramStreamEdition(
    @SerializedName("bitrate") val bitrate: Int?,
    @SerializedName("urls") val urls: List<String>?
) : Serializable
