/*
 * Handles the withdraw-to-WeChat button of the check-in reward dialog. It records a click event in
 * the withdraw category carrying the reward amount in yuan and the activity's AB group. It then
 * dismisses the dialog and starts the check-in withdrawal for that same amount.
 */
package cn.zalvatec.koudai.main.ui.earnings

import cn.zalvatec.koudai.main.ui.dialogs.WechatRewardDialog
import cn.zalvatec.koudai.main.utils.track.WithdrawTracker
import cn.zalvatec.tracker.Tracker

/**
 * 签到奖励弹窗监听器
 */
internal class CheckInRewardDialogListener(
    private val rewardAmountYuan: Double,
    private val activity: MyEarningsActivity,
    private val dialog: WechatRewardDialog
) : WechatRewardDialog.OnDialogClickListener {
    override fun onWithdrawToWechatClick() {
        val abGroup = WithdrawTracker.getABGroup(activity.isNewFlow)
        Tracker.trackClick(
            "withdraw",
            "signin_reward_withdraw_btn",
            mapOf(
                "amount" to rewardAmountYuan,
                "ab_group" to abGroup
            )
        )
        dialog.dismiss()
        activity.launchCheckInWithdraw(rewardAmountYuan)
    }
}
