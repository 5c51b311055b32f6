package cn.zalvatec.koudai.main.ui.qtfm.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

// 频道列表响应
data class QtfmChannelOnDemandListResponse(
    @SerializedName("data") val data: List<QtfmChannelOnDemand> = emptyList(),
    @SerializedName("page") val page: Int = 1,
    @SerializedName("pagesize") val pagesize: Int = 30,
    @SerializedName("total") val total: Int = 0
) : Serializable
