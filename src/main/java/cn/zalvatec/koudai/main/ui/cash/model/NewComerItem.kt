package cn.zalvatec.koudai.main.ui.cash.model

import com.google.gson.annotations.SerializedName

/**
 * Gson builds this class without its constructor, so a missing continuousRound or cashOrCoin
 * becomes 0 or null, not 1 or "cash". adRewardAmount can change after parsing.
 */
data class NewComerItem(
    val checkInTasks: List<CheckInTask>,
    val isNew:Boolean,
    val statusButton: String,
    val superCoin:Int,//现金额
    val todayCoin:Int,//今日获得的金额
    val tomorrowCoin:Int,//明日金额
    val isClaimSuperCoin:Boolean,//是否已经领取现金
    val isWithdrawn:Boolean,//是否已经兑换
    val withdrawAmount:Int,//可兑换的数量
    var adRewardAmount:Int,//看广告可得的现金数
    @SerializedName("continuousRound")
    val continuousRound:Int=1,//完成的连续回合数
    @SerializedName("cashOrCoin")
    val cashOrCoin:String="cash"// "cash" 或 "coin" 表示奖励类型
)
