package cn.zalvatec.koudai.main.ui.qtfm.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * 节目列表响应体
 */
data class QtfmProgramListResponse(
    @SerializedName("data") val data: List<QtfmProgram> = emptyList(),
    @SerializedName("page") val page: Int = 1,
    @SerializedName("pagesize") val pagesize: Int = 30,
    @SerializedName("total") val total: Int = 0
) : Serializable
