package cn.zalvatec.koudai.main.ui.qtfm.model

import cn.zalvatec.koudai.main.ui.qingting.model.Thumbs
import com.google.gson.annotations.SerializedName
import java.io.Serializable

// 频道数据模型
data class QtfmChannelOnDemand(
    @SerializedName("description") val description: String = "",
    @SerializedName("id") val id: Long = 0,
    @SerializedName("is_finished") val isFinished: Int = 0,
    @SerializedName("podcasters") val podcasters: List<QtfmPodcaster> = emptyList(),
    @SerializedName("latest_program") val latestProgram: QtfmLatestProgram? = null,
    @SerializedName("program_count") val programCount: Int = 0,
    @SerializedName("free_vips") val freeVips: List<String> = emptyList(),
    @SerializedName("purchase_items") val purchaseItems: List<QtfmPurchaseItem> = emptyList(),
    @SerializedName("star") val star: Int = 0,
    @SerializedName("popularity") val popularity: Int = 0,
    @SerializedName("thumbs") val thumbs: Thumbs? = null,
    @SerializedName("title") val title: String = "",
    @SerializedName("playcount") val playcount: String = "",
    @SerializedName("update_time") val updateTime: String = "",
    @SerializedName("attributes") val attributes: List<QtfmAttribute> = emptyList(),
    @SerializedName("categories") val categories: List<QtfmCategory> = emptyList(),
    @SerializedName("authors") val authors: List<String> = emptyList(),
    @SerializedName("broadcasters") val broadcasters: List<String> = emptyList()
) : Serializable
