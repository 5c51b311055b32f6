package cn.zalvatec.koudai

/**
 * 微信支付信息
 */
data class WeChatPayInfo(
    val appId: String,
    val businessType: String = "",
    val query: String = "",
    val mchId: String = "",
    val packageValue: String = "",
)
