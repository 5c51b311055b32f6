/*
 * Stores a fresh check-in item on the earnings activity and pushes it to the views that depend on
 * it. The reward figure is written, the activity's check-in fields are replaced, and an open
 * NewComerDialog receives the new data. The option views are refreshed, and the selected check-in
 * option's progress is redrawn. Last, if the option marked isCheckIn7 has a visible view and
 * checkIn equals "checkIn", that option is selected.
 */
package cn.zalvatec.koudai.main.ui.earnings

import android.view.View
import cn.veldelor.lib_base.utils.LogCatUtils
import cn.zalvatec.koudai.main.ui.ad.ReviewAdCoinHelper
import cn.zalvatec.koudai.main.ui.cash.dialogs.NewComerDialog
import cn.zalvatec.koudai.main.ui.cash.model.NewComerItem

/**
 * 签到数据更新：写入广告奖励金额后刷新弹窗与签到选项
 */
internal suspend fun MyEarningsActivity.updateCheckInData(data: NewComerItem) {
        // 获取广告奖励金额
        val adRewardAmount = ReviewAdCoinHelper.peekDisplayCoin(1600) // 谨慎审核版：统一使用1600金币
        data.adRewardAmount = adRewardAmount
        // These are assigned before the refresh steps below, so those steps read the new item.
        checkInData = data
        checkInTaskList = data.checkInTasks
        LogCatUtils.d("MyEarningsActivity", "签到数据更新：${data}")
        // 更新 NewComerDialog 的数据（如果对话框正在显示）
        val dialog = supportFragmentManager.findFragmentByTag("NewComerDialog") as? NewComerDialog
        // Only a dialog that was found and is still added receives the data; otherwise this step
        // is skipped.
        dialog?.takeIf { it.isAdded }?.setData(data)
        // 刷新签到选项视图（此时 checkInData 已准备好）
        refreshCheckInOptionView()

        /**
         * 刷新当前选中的签到选项（如果当前选中的是签到选项）
         * 检查当前选中的选项是否是签到选项，如果是则显示签到进度
         */
        fun refreshSelectedCheckInOption() {
            // 检查当前选中的选项是否是签到选项
            if (selectedWithdrawalIndex >= 0) {
                // getOrNull guards a stale index: index 3 with only two options gives null, and no
                // progress is drawn.
                val item = withdrawalOptions.getOrNull(selectedWithdrawalIndex)
                if (item?.isCheckIn == true) {
                    // checkInData现在已经在上面设置了，直接使用
                    setCheckInProgress()
                }
            }
        }
        refreshSelectedCheckInOption()

        // 找到新人礼选项索引
        val newComerIndex = withdrawalOptions.indexOfFirst { it.isCheckIn7 }
        // indexOfFirst returns -1 when no option has isCheckIn7, which skips the auto-selection.
        if (newComerIndex >= 0) {
            // 获取新人礼选项的视图
            val newComerView = withdrawalOptionViews.getOrNull(newComerIndex)
            // 如果新人礼选项已显示
            if (newComerView?.visibility == View.VISIBLE) {
                // 带有签到标记时选中新人礼选项
                if (checkIn.isNotBlank()) {
                    if (checkIn == "checkIn") {
                        // The option is selected with its own mount value as the amount.
                        selectWithdrawalOption(newComerIndex, withdrawalOptions[newComerIndex].mount)
                    }
                }
            }
        }
    }
