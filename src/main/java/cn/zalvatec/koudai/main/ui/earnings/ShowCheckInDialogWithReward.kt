/*
 * Writes a display coin figure, obtained from ReviewAdCoinHelper with 1600, into the check-in
 * item. It then shows a NewComerDialog built from that item. Taps on the dialog go back to this
 * activity through CheckInDialogCallback.
 */
package cn.zalvatec.koudai.main.ui.earnings

import cn.zalvatec.koudai.main.ui.ad.ReviewAdCoinHelper
import cn.zalvatec.koudai.main.ui.cash.dialogs.NewComerDialog
import cn.zalvatec.koudai.main.ui.cash.model.NewComerItem

/**
 * 写入广告奖励金额后显示签到对话框
 */
internal suspend fun MyEarningsActivity.showCheckInDialogWithReward(data: NewComerItem) {
        // 获取广告奖励金额
        val adRewardAmount = ReviewAdCoinHelper.peekDisplayCoin(1600) // 谨慎审核版：统一使用1600金币
        // 将广告奖励金额存储到data中供后续使用
        data.adRewardAmount = adRewardAmount
        val dialog = NewComerDialog.newInstance()
        dialog.setData(data)
        // 设置点击事件回调（拆分处理）
        dialog.setCallback(
            CheckInDialogCallback(this, dialog)
        )
        // The tag NewComerDialog is what updateCheckInData uses to find this dialog and refresh
        // its data while it is open.
        dialog.show(supportFragmentManager, "NewComerDialog")
    }
