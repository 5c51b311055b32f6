/*
 * Gson-mapped status record with two nullable strings and four integer counters.
 */
package cn.zalvatec.koudai.main.ui.cash.model

import com.google.gson.annotations.SerializedName

/**
 * The JSON keys currentCoinMount and lastCoinMount fill currentCoinAmount and lastCoinAmount, so
 * renaming a property leaves the JSON mapping unchanged.
 */
data class LuckyBagStatus(
    @SerializedName("lastClaimTime") val lastClaimTime: String?,
    @SerializedName("currentIndex") val currentIndex: Int,
    @SerializedName("taskDate") val taskDate: String?,
    @SerializedName("total") val total: Int,
    @SerializedName("currentCoinMount") val currentCoinAmount: Int,
    @SerializedName("lastCoinMount") val lastCoinAmount: Int
    )
