package cn.zalvatec.koudai.main.ui.qtfm.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * 音频属性数据模型
 */
data class QtfmAttribute(
    @SerializedName("name")
    val name: String,
    @SerializedName("values")
    val values: List<QtfmAttributeValue>?
) : Serializable
