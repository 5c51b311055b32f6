package cn.zalvatec.koudai.main.ui.qtfm.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * 流数据响应
 */
data class QtfmProgramStreamResponse(
    @SerializedName("editions") val editions: List<QtfmProgramStreamEdition>?,
    @SerializedName("expire") val expire: Int?
) : Serializable
