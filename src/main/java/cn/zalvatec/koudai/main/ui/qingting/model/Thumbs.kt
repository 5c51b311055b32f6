/*
 * Holds an item's three thumbnail strings, each nullable, as Gson maps them.
 */
package cn.zalvatec.koudai.main.ui.qingting.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Serializable lets it travel through Java serialization, for example as an Intent extra.
 */
data class Thumbs(
    @SerializedName("large_thumb") val largeThumb: String?, // 大缩略图
    @SerializedName("medium_thumb") val mediumThumb: String?, // 中缩略图
    @SerializedName("small_thumb") val smallThumb: String? // 小缩略图
) : Serializable
