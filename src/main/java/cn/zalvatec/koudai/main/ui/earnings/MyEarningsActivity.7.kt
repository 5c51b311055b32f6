package cn.zalvatec.koudai.main.ui.earnings

import android.annotation.SuppressLint
import android.util.TypedValue
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import cn.veldelor.lib_base.ui.BaseActivity
import cn.veldelor.lib_base.utils.LogCatUtils
import cn.veldelor.lib_base.utils.MoneyUtils
import cn.veldelor.lib_base.utils.ProgressViewUtil
import cn.veldelor.lib_base.utils.TextColorUtil
import cn.veldelor.lib_base.utils.ToastUtils
import cn.veldelor.lib_base.utils.dp
import cn.veldelor.lib_base.views.shape.layout.ShapeConstraintLayout
import cn.zalvatec.koudai.R
import cn.zalvatec.koudai.databinding.ActivityMyEarningsBinding
import cn.zalvatec.koudai.main.ui.cash.model.AssetInfo
import cn.zalvatec.koudai.main.ui.cash.model.CheckInTask
import cn.zalvatec.koudai.main.ui.cash.model.NewComerItem
import cn.zalvatec.koudai.main.ui.config.model.WithdrawConfigItem
import cn.zalvatec.koudai.main.ui.earnings.vm.MyEarningsViewModel
import cn.zalvatec.koudai.main.utils.track.WithdrawTracker
import kotlinx.coroutines.launch

/**
 * 我的收益页
 */
class MyEarningsActivity : BaseActivity<ActivityMyEarningsBinding, MyEarningsViewModel>() {


    /**
     * 是否在提现页面
     */
    private var isWithdraw = false

    /**
     * 资产信息
     */
    private var assetInfo: AssetInfo? = null

    /**
     * 签到数据
     */
    var checkInData: NewComerItem? = null

    /**
     * 提现选项列表
     */
    val withdrawalOptions = mutableListOf<WithdrawConfigItem>()

    /**
     * 提现选项视图列表
     */
    val withdrawalOptionViews = mutableListOf<ShapeConstraintLayout>()

    /**
     * 签到任务列表
     */
    var checkInTaskList: MutableList<CheckInTask>? = null

    /**
     * 当前选中的提现选项索引
     */
    var selectedWithdrawalIndex = -1

    /**
     * 是否选中了听金提现
     */
    private var isListenCashWithdrawSelected = false


    /**
     * 是否为新业务
     */
    var isNewFlow: Boolean = false



    internal fun selectListenCashWithdrawOption(isManual: Boolean = false) {
        isListenCashWithdrawSelected = true

        // 取消选中其他选项
        selectedWithdrawalIndex = -1
        withdrawalOptionViews.forEach { view ->
            updateWithdrawalOptionStyle(view, false)
        }

        // 更新听金提现选项样式为选中状态
        updateListenCashWithdrawOptionStyle(true)
        binding.progressLayout.isVisible = false
        binding.btnCheckIn.isVisible = false
    }

    /**
     * 选择提现选项（互斥）
     * @param index 选项索引
     * @param mount 提现金额
     */
    internal fun selectWithdrawalOption(index: Int, mount: String = "1", isManual: Boolean = false) {

        LogCatUtils.d("selectWithdrawalOption", "index=$index, mount=$mount, isManual=$isManual")
        // index may be -1 or out of range. getOrNull then gives null and the selection falls
        // through to the amount-based branches.
        val item = withdrawalOptions.getOrNull(index)

        // Withdrawal options and the listen-cash option are mutually exclusive: selecting an
        // option here clears the listen-cash state.
        isListenCashWithdrawSelected = false
        updateListenCashWithdrawOptionStyle(false)

        selectedWithdrawalIndex = index

        // 点击「按档位选金额」→ 触发 cashout_amount
        if (isManual) {
            // The cashout_amount event is sent only for user taps, so programmatic selection does
            // not inflate the tracking.
            withdrawalOptions.getOrNull(index)?.let { wItem ->
                WithdrawTracker.trackCashoutAmount(
                    amount = wItem.amount,
                    unlockType = resolveUnlockType(wItem, index),
                    isLocked = isWithdrawalOptionLocked(wItem, index),
                    isNewFlow = isNewFlow
                )
            }
        }

        if (isManual) {
            if (item?.isTomorrow == true) {
                if (!(assetInfo?.isTomorrowWithdrawable ?: false)) {
                    ToastUtils.showShort("明日可以提现哦~")
                }
            }
        }

        // 重置
        binding.progressLayout.setPadding(binding.progressLayout.paddingLeft, 0, binding.progressLayout.paddingRight, dp(16))
        // Reset the progress area to its default layout (wrap-content height, text pinned to the
        // top with a 16dp margin) before branching, because the tomorrow branch below resizes it
        // and the next selection must not inherit that.
        binding.progressLayout.layoutParams =
            (binding.progressLayout.layoutParams as? ViewGroup.MarginLayoutParams)?.apply {
                height = ViewGroup.LayoutParams.WRAP_CONTENT
            }
        binding.tvProgressContent.layoutParams =
            (binding.tvProgressContent.layoutParams as? ConstraintLayout.LayoutParams)?.apply {
                topToTop = ConstraintLayout.LayoutParams.PARENT_ID
                bottomToBottom = ConstraintLayout.LayoutParams.UNSET
                topMargin = dp(16)
                bottomMargin = 0
            }

        // A tomorrow tier is checked before the new-user, check-in and amount branches, so a
        // tomorrow item never reaches them whatever its mount. If tomorrow withdrawal is already
        // open, the progress area is hidden, otherwise it becomes a fixed 72dp banner.
        if (item?.isTomorrow == true) {
            if (assetInfo?.isTomorrowWithdrawable == true) {
                binding.progressLayout.isVisible = false
                binding.btnCheckIn.isVisible = false
            } else {
                binding.progressLayout.isVisible = true
                binding.progressLayout.setPadding(
                    binding.progressLayout.paddingLeft,
                    0,
                    binding.progressLayout.paddingRight,
                    0
                )
                binding.progressLayout.layoutParams =
                    (binding.progressLayout.layoutParams as? ViewGroup.MarginLayoutParams)?.apply {
                        height = dp(72)
                    }
                binding.tvProgressContent.layoutParams =
                    (binding.tvProgressContent.layoutParams as? ConstraintLayout.LayoutParams)?.apply {
                        topToTop = ConstraintLayout.LayoutParams.PARENT_ID
                        bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
                        topMargin = 0
                        bottomMargin = 0
                    }
                binding.btnCheckIn.isVisible = false
                binding.withdrawExtraView.isVisible = true
                binding.progressTipView.isVisible = false
                binding.tvProgressContent.setTextSize(16F)
                TextColorUtil.setHighlightText(
                    binding.tvProgressContent,
                    "看视频越多 明日提现额度越高",
                    arrayOf("越多", "越高"),
                    getColor(R.color.color_FF4444),
                    getColor(R.color.color_333333)
                )
                binding.progressView.isVisible = false
                binding.tvProgress.isVisible = false
            }

        } else if (item?.isNewUser == true) {
            binding.progressLayout.isVisible = false
            binding.btnCheckIn.isVisible = false

        } else if (item?.isCheckIn == true) {
            setCheckInProgress()
            // n is the streak the tier needs. m adds 7 when continuousRound is 2, counting the
            // finished first week, so with 3 tasks checked in round 2 and n = 14, m = 10 and the
            // toast says 4 more days.
            val n = if (item.isCheckIn14) 14 else 7
            // maxOf keeps m from going below zero if countCheckedInTasks returns a negative count.
            var m = maxOf(0, viewModel.countCheckedInTasks(checkInTaskList))
            m += if (checkInData?.continuousRound == 2) 7 else 0

            // 今日是否已提现
            val isGotTopay = checkInData?.isWithdrawn ?: false
            // The already-withdrawn toast takes priority over the remaining-days toast. Both only
            // show on a user tap, not when the option is selected programmatically.
            if (isManual && isGotTopay) {
                ToastUtils.showShort("今日已提现，明日再来")
            } else if (isManual && m < n) {
                // maxOf keeps the toast from ever saying 0 days while m < n.
                val realNum = maxOf(1, n - m)
                ToastUtils.showShort("再签到${realNum}天就能提现了")
            }

        } else if (mount == "5") {
            setCheckInProgress()

        } else if (mount.f("20")) {
            binding.progressLayout.isVisible = false
            binding.btnCheckIn.isVisible = false
            // Without cached asset info the method returns here, so the option styles at the end
            // are not updated for this selection.
            val assetInfo = assetInfo ?: return
            // cash is held in fen. With cash 1500 fen, cashYuan is 15.0, below the 20 tier, so a
            // manual tap shows the low-balance toast.
            val cashYuan = MoneyUtils.fenToYuan(assetInfo.cash.toInt())
            if (isManual && cashYuan < mount.toDouble()) {
                ToastUtils.showShort("余额少于提现档位")
            }

        } else {
            setWithdrawProgress()
            binding.btnCheckIn.isVisible = false
        }

        // Restyle every option view so only the one at index looks selected. An index outside the
        // list leaves all of them unselected.
        withdrawalOptionViews.forEachIndexed { i, view ->
            updateWithdrawalOptionStyle(view, i == index)
        }
    }

    /**
     * 设置签到进度显示
     */
    @SuppressLint("SetTextI18n")
    internal fun setCheckInProgress() {
        // This reads the currently selected option, so selectedWithdrawalIndex must be set before
        // this is called. With no valid selection it falls back to a 7-day target.
        val item = withdrawalOptions.getOrNull(selectedWithdrawalIndex)
        val n = if (item?.isCheckIn14 == true) 14 else 7
        val amount = "${n}天"

        binding.progressLayout.isVisible = true
        binding.withdrawExtraView.isVisible = false

        binding.progressView.isVisible = true
        binding.tvProgress.isVisible = true
        binding.tvProgressContent.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16F)

        var m = viewModel.countCheckedInTasks(checkInTaskList)
        m += if (checkInData?.continuousRound == 2) 7 else 0
        val remainingDays = viewModel.calculateDaysRemainingInCheckInPeriod(checkInTaskList)
        LogCatUtils.d(
            "calculateDaysRemainingInCheckInPeriod",
            remainingDays, m
        )
        binding.progressTipView.isVisible = false

        val isToday = viewModel.isTodayCheckedIn(checkInTaskList)
        // The period counts as complete only when no days remain and m has reached n. The check-in
        // button is hidden then and shown otherwise.
        if (remainingDays == 0 && m >= n) {
            LogCatUtils.d("calculateDaysRemainingInCheckInPeriod", "签到完成")
            binding.tvProgressContent.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16F)
            TextColorUtil.setHighlightText(
                binding.tvProgressContent,
                "请今日内提现，特权将于0点消失",
                arrayOf("0点"),
                getColor(R.color.color_FF4444),
                getColor(R.color.black)
            )
            binding.btnCheckIn.isVisible = false
        } else {

            TextColorUtil.setHighlightText(
                binding.tvProgressContent,
                "连续签到 $amount 即可提现",
                arrayOf(amount),
                getColor(R.color.color_FF4444),
                getColor(R.color.color_333333)
            )
            binding.btnCheckIn.isVisible = true
            updateCheckInButtonState(isToday)
        }

        binding.tvProgress.text = "$m/$n"
        binding.progressView.max = n
        // Progress is capped at n while the text still shows the raw m/n, so for example 9/7 draws
        // a full bar.
        binding.progressView.setProgress(minOf(m, n), true)

        // 更新进度条和百分比文本的位置
        binding.progressView.post { updateCheckInProgressText(this, m, n) }
    }

    /**
     * 设置提现进度显示（使用缓存的资产信息）
     */
    @SuppressLint("SetTextI18n")
    private fun setWithdrawProgress() {
        binding.progressLayout.isVisible = true
        binding.btnCheckIn.isVisible = false

        binding.progressView.isVisible = true
        binding.tvProgress.isVisible = true
        binding.tvProgressContent.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)

        // With no cached asset info the layout is shown but its text and progress are left as they
        // were.
        assetInfo?.let { assets ->
            binding.progressTipView.isVisible = false
            binding.withdrawExtraView.isVisible = true
            binding.tvProgressContent.text = if (isWithdraw) "看得越多 提得越多" else "看视频获得提现福利"
            binding.tvProgress.text = "${assets.percent}%"
            binding.progressView.max = 100
            // percent is truncated to an Int for the bar, while the label shows the unrounded
            // value.
            binding.progressView.setProgress(assets.percent.toInt(), true)

            // 更新进度条和百分比文本的位置
            binding.progressView.post { updateWithdrawProgressText(this, assets) }
        }
    }

    private fun setupAdRewardFlow() {
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
            }
        }
    }


    /**
     * These helpers take the activity explicitly so the posted runnables read the binding at run
     * time.
     */
    companion object {

        /**
         * 更新签到进度
         */
        private fun updateCheckInProgressText(activity: MyEarningsActivity, current: Int, max: Int) {
            ProgressViewUtil.updateProgressTextPosition(
                activity.binding.progressView,
                activity.binding.tvProgress,
                current,
                max
            )
        }

        /**
         * 更新提现进度
         */
        private fun updateWithdrawProgressText(
            activity: MyEarningsActivity,
            assetInfo: AssetInfo
        ) {
            ProgressViewUtil.updateProgressTextPosition(
                activity.binding.progressView,
                activity.binding.tvProgress,
                assetInfo.percent.toInt(),
                100
            )
        }
    }
}
