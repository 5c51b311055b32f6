/*
 * One ranked item as Gson builds it from JSON: each property is bound to a snake_case key by
 * @SerializedName, and nested values reuse the Qtfm model types and Thumbs.
 */
package cn.zalvatec.koudai.main.ui.qingting.model

import cn.zalvatec.koudai.main.ui.qtfm.model.QtfmCategory
import cn.zalvatec.koudai.main.ui.qtfm.model.QtfmLatestProgram
import cn.zalvatec.koudai.main.ui.qtfm.model.QtfmPodcaster
import cn.zalvatec.koudai.main.ui.qtfm.model.QtfmPurchaseItem
import com.google.gson.annotations.SerializedName

/**
 * Only id and isFinished are non-null primitives, so Gson leaves them at 0 when their keys are
 * missing. Every other field may be null and must be checked by callers.
 */
data class QingtingRankingItem(
    @SerializedName("description") val description: String?,
    @SerializedName("id") val id: Long,
    @SerializedName("is_finished") val isFinished: Int,
    @SerializedName("latest_program") val latestProgram: QtfmLatestProgram?,
    @SerializedName("podcasters") val podcasters: List<QtfmPodcaster>?,
    @SerializedName("popularity") val popularity: Int?,
    @SerializedName("program_count") val programCount: Int?,
    @SerializedName("free_vips") val freeVips: List<String>?,
    @SerializedName("purchase_items") val purchaseItems: List<QtfmPurchaseItem>?,
    @SerializedName("star") val star: Int?,
    @SerializedName("thumbs") val thumbs: Thumbs?,
    @SerializedName("title") val title: String?,
    @SerializedName("update_time") val updateTime: String?,
    @SerializedName("categories") val categories: List<QtfmCategory>?
)
