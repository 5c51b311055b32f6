package cn.zalvatec.koudai.main.ui.qtfm.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * 分类信息数据模型
 */
data class QtfmCategory(
    @SerializedName("id")
    val id: Int = 0,
    @SerializedName("name")
    val name: String = ""
) : Serializable
