package cn.zalvatec.koudai.main.ui.config.model

import com.google.gson.annotations.SerializedName

/**
 * 配置统计数据模型
 */
data class ConfigStatistics(
    @SerializedName("totalUserCount") val totalUserCount: Long = 0,
    @SerializedName("totalWithdrawAmount") val totalWithdrawAmount: Long = 0
)
