package cn.zalvatec.koudai.main.ui.qtfm.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * 付费购买项
 */
data class QtfmPurchaseItem(
    @SerializedName("price") val price: Double = 0.0,
    @SerializedName("promotional_price") val promotionalPrice: Double = 0.0,
    @SerializedName("item_id") val itemId: String = "",
    @SerializedName("item_type") val itemType: String = ""
) : Serializable
