package cn.zalvatec.koudai.main.ui.qtfm.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * 单集节目
 */
data class QtfmProgram(
    @SerializedName("is_free") val isFree: Boolean = false,
    @SerializedName("duration") val duration: Int = 0,
    @SerializedName("id") val id: Long = 0,
    @SerializedName("title") val title: String = "",
    @SerializedName("playcount") val playcount: String = "",
    @SerializedName("update_time") val updateTime: String = "",
    @SerializedName("popularity") val popularity: Int = 0
) : Serializable {
    /** 可收听：免费节目 */
    fun hasPermission(): Boolean = isFree
}
