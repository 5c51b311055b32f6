package cn.zalvatec.koudai.main.ui.earnings

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.Lifecycle
import cn.veldelor.lib_base.ui.BaseActivity
import cn.veldelor.lib_base.utils.AppEnvironmentUtil
import cn.veldelor.lib_base.utils.LogCatUtils
import cn.veldelor.lib_base.utils.MoneyUtils
import cn.veldelor.lib_base.utils.TextSpanUtils
import cn.veldelor.lib_base.utils.ToastUtils
import cn.veldelor.lib_base.utils.dp
import cn.veldelor.lib_base.utils.singleClick
import cn.veldelor.lib_base.views.shape.layout.ShapeConstraintLayout
import cn.zalvatec.koudai.R
import cn.zalvatec.koudai.databinding.ActivityMyEarningsBinding
import cn.zalvatec.koudai.main.ui.ad.RewardAdManager
import cn.zalvatec.koudai.main.ui.cash.model.AssetInfo
import cn.zalvatec.koudai.main.ui.cash.model.CheckInTask
import cn.zalvatec.koudai.main.ui.cash.model.NewComerItem
import cn.zalvatec.koudai.main.ui.config.model.WithdrawConfigItem
import cn.zalvatec.koudai.main.ui.earnings.dialogs.AuthorizationWithdrawDialog
import cn.zalvatec.koudai.main.ui.earnings.vm.MyEarningsViewModel
import com.google.android.flexbox.FlexboxLayout
import java.util.concurrent.atomic.AtomicBoolean

class MyEarningsActivity : BaseActivity<ActivityMyEarningsBinding, MyEarningsViewModel>() {

    var isNewFlow = false
    private var isWithdraw = false
    private var assetInfo: AssetInfo? = null
    private var isNewcomer = false
    var checkInTaskList: List<CheckInTask>? = null
    var checkInData: NewComerItem? = null
    private var activeAuthorizationDialog: AuthorizationWithdrawDialog? = null
    private var pendingWithdrawalSpeedAd = false
    private var pendingWithdrawalSpeedUiComplete = false
    private var withdrawalSpeedUiCompleteRunnable: Runnable? = null

    /** 是否正在提现 */
    private val isWithdrawing = AtomicBoolean(false)

    /** 提现选项中金额 TextView 的 ID */
    private var subtitleAmountViewId = View.NO_ID

    private fun createAmountTextView(mount: String): TextView {
        val amountText = mount + "元"
        return TextView(this).apply {
            text = amountText
            // The "元" suffix is drawn at 70% of the amount's size.
            TextSpanUtils.scaleDownText(this, text.toString(), "元", 0.7f)
            setTextColor(getColor(R.color.color_333333))
            // The dimension is converted from px back to sp, because textSize expects sp.
            textSize = resources.getDimensionPixelSize(R.dimen.textSize22)
                .toFloat() / resources.displayMetrics.scaledDensity
            typeface = ResourcesCompat.getFont(this@MyEarningsActivity,
                cn.zalvatec.koudai.lib_base.R.font.digital_font_bold)
            layoutParams = ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.WRAP_CONTENT,
                ConstraintLayout.LayoutParams.WRAP_CONTENT
            ).apply {
                startToStart = ConstraintLayout.LayoutParams.PARENT_ID
                endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
                topToTop = ConstraintLayout.LayoutParams.PARENT_ID
                bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
            }
        }
    }

    private fun createCheckIn14UnlockCornerLabel(): View {
        return ImageView(this).apply {
            setImageResource(R.drawable.icon_label_checkin_14day)
            layoutParams = ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.WRAP_CONTENT,
                ConstraintLayout.LayoutParams.WRAP_CONTENT
            ).apply {
                endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
                topToTop = ConstraintLayout.LayoutParams.PARENT_ID
            }
        }
    }

    private fun createCheckInUnlockCornerLabel(): View {
        return ImageView(this).apply {
            setImageResource(R.drawable.icon_label_checkin_7day)
            layoutParams = ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.WRAP_CONTENT,
                ConstraintLayout.LayoutParams.WRAP_CONTENT
            ).apply {
                endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
                topToTop = ConstraintLayout.LayoutParams.PARENT_ID
            }
        }
    }

    private fun createCornerIconView(@DrawableRes resId: Int): ImageView {
        return ImageView(this).apply {
            setImageResource(resId)
            layoutParams = ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.WRAP_CONTENT,
                ConstraintLayout.LayoutParams.WRAP_CONTENT
            ).apply {
                endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
                topToTop = ConstraintLayout.LayoutParams.PARENT_ID
            }
        }
    }

    private fun createMaxRewardLabel(): TextView {
        return TextView(this).apply {
            // The tag allows this corner label to be found later with findViewWithTag.
            tag = "withdraw_max_corner"
            text = "最高"
            textSize = 12f
            setTextColor(getColor(R.color.color_818181))
            layoutParams = ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.WRAP_CONTENT,
                ConstraintLayout.LayoutParams.WRAP_CONTENT
            ).apply {
                endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
                topToTop = ConstraintLayout.LayoutParams.PARENT_ID
                marginEnd = dp(8)
                topMargin = dp(4)
            }
        }
    }

    private fun createNewUserCornerLabel(): View {
        return ImageView(this).apply {
            setImageResource(R.drawable.icon_withdraw_newuser)
            layoutParams = ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.WRAP_CONTENT,
                ConstraintLayout.LayoutParams.WRAP_CONTENT
            ).apply {
                endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
                topToTop = ConstraintLayout.LayoutParams.PARENT_ID
            }
        }
    }

    private fun createTomorrowCornerLabel(): View {
        return ImageView(this).apply {
            setImageResource(R.drawable.icon_label_tomorrow_withdraw)
            layoutParams = ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.WRAP_CONTENT,
                ConstraintLayout.LayoutParams.WRAP_CONTENT
            ).apply {
                endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
                topToTop = ConstraintLayout.LayoutParams.PARENT_ID
            }
        }
    }

    private fun createUnlimitedCornerLabel(): View {
        return ImageView(this).apply {
            setImageResource(R.drawable.icon_label_no_limit_time)
            layoutParams = ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.WRAP_CONTENT,
                ConstraintLayout.LayoutParams.WRAP_CONTENT
            ).apply {
                endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
                topToTop = ConstraintLayout.LayoutParams.PARENT_ID
            }
        }
    }

    private fun createAmountWithSubtitleView(item: WithdrawConfigItem, index: Int): View {
        if (item.isUnlimited(index, isNewcomer)) {
            return createUnlimitedAmountWithSubtitleView()
        }
        val mount = item.mount
        return createAmountTextView(mount)
    }

    private fun createUnlimitedAmountWithSubtitleView(): View {
        // The unlimited option always displays 0.5 yuan, whatever the item's own amounts.
        val amount = "0.5"
        return createAmountTextView(amount).apply {
            // This id is what the "最高" label below anchors to with topToBottom.
            id = subtitleAmountViewId
        }.let { amountTextView ->
            ConstraintLayout(this).apply {
                layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )

                addView(amountTextView.apply {
                    layoutParams = ConstraintLayout.LayoutParams(
                        ConstraintLayout.LayoutParams.WRAP_CONTENT,
                        ConstraintLayout.LayoutParams.WRAP_CONTENT
                    ).apply {
                        startToStart = ConstraintLayout.LayoutParams.PARENT_ID
                        endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
                        topToTop = ConstraintLayout.LayoutParams.PARENT_ID
                        bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
                    }
                })

                addView(TextView(this@MyEarningsActivity).apply {
                    text = "最高"
                    setTextColor(getColor(R.color.color_FF4444))
                    textSize = 12f
                    gravity = Gravity.CENTER
                    layoutParams = ConstraintLayout.LayoutParams(
                        ConstraintLayout.LayoutParams.WRAP_CONTENT,
                        ConstraintLayout.LayoutParams.WRAP_CONTENT
                    ).apply {
                        startToStart = ConstraintLayout.LayoutParams.PARENT_ID
                        endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
                        topToBottom = amountTextView.id
                        topMargin = dp(2)
                    }
                })
            }
        }
    }

    private fun createWithdrawalOptionView(item: WithdrawConfigItem, index: Int): ShapeConstraintLayout {
        return ShapeConstraintLayout(this).apply {
            // Width 0 leaves the cell size to the flexbox settings; the height is fixed at 76dp.
            layoutParams = FlexboxLayout.LayoutParams(
                0,
                dp(76)
            ).apply {
                // The grid is laid out three per row: every item except the first in a row gets a
                // start margin, and every row after the first gets a top margin.
                if (index % 3 != 0) {
                    marginStart = dp(10)
                }
                if (index >= 3) {
                    topMargin = dp(10)
                }
            }
            shapeDrawableBuilder.apply {
                setSolidColor(getColor(R.color.color_F7F7F7))
                setRadius(dp(8))
                intoBackground()
            }
            addOptionIconOrLabel(this, item, index)
            addView(
                if (isNewFlow) createAmountTextView(item.mount) else {
                    if (item.isUnlimited(index, isNewcomer)) createUnlimitedAmountWithSubtitleView() else createAmountWithSubtitleView(item, index)
                }
            )
            // The first option has its own gating in handleFirstOption; the others go straight to
            // launchWithdraw. Clicks within 500 ms are ignored.
            singleClick(500L) {
                if (index == 0) {
                    handleFirstOption(item)
                } else {
                    launchWithdraw(item)
                }
            }
        }
    }

    private fun getDefaultWithdrawOptions(): List<WithdrawConfigItem> {
        return listOf(
            WithdrawConfigItem("normal", "0.10", "0.50"),
            WithdrawConfigItem("normal", "5.00"),
            WithdrawConfigItem("normal", "20.00"),
        )
    }

    private fun handleFirstOption(item: WithdrawConfigItem) {
        // A blocked new-user option stops here before any withdraw or dialog branch.
        if (isNewUserWithdrawBlocked(item)) {
            return
        }
        when {
            // In the old flow, newcomers withdraw directly from the first option; later branches
            // apply only when this one does not match.
            !isNewFlow && isNewcomer -> launchWithdraw(item)
            item.isNewUser() -> launchWithdraw(item)
            // A user who has not withdrawn before is sent to the video-reward dialog instead of
            // withdrawing.
            !isWithdraw -> showWithdrawalStatusDialog("看视频获得提现福利", "看得越多，提得越多")
            else -> launchWithdraw(item)
        }

    }

    private fun currentBalanceStr(withdrawAmountYuan: Double = 0.0): String {
        // Cash is held in fen. Example: 1234 fen with a 5.00 yuan withdrawal gives 1234 - 500 =
        // 734 fen, or "7.34". The result is clamped at zero, and a missing assetInfo counts as 0.
        val balanceFen = ((assetInfo?.cash ?: 0L) - (withdrawAmountYuan * 100).toInt()).coerceAtLeast(0L)
        return MoneyUtils.fenToYuanString(balanceFen)
    }

    // ===================== 提现 =====================

    /**
     * 结束页内提现：重置 [isWithdrawing] 并重新启用提现按钮。
     */
    internal fun endInPageWithdraw() {
        // Clearing the flag and re-enabling the button together lets another withdrawal start.
        isWithdrawing.set(false)
        binding.btnWithdraw.isEnabled = true
    }

    private fun debugWithdrawToast(message: String) {
        // This is a no-op outside debug builds, so release users never see these toasts.
        if (!AppEnvironmentUtil.isDebug()) return
        LogCatUtils.w("WithdrawDebug", message)
        ToastUtils.showShort(message)
    }

    private fun dismissAuthorizationWithdrawDialog(onDismissed: (() -> Unit)? = null) {
        // Dismisses both the tracked dialog and any instance found by tag, so a dialog that was
        // re-created and never assigned to activeAuthorizationDialog is still closed.
        val dismissTask = Runnable {
            activeAuthorizationDialog?.let { dialog ->
                if (dialog.isAdded) {
                    dialog.dismissAllowingStateLoss()
                }
            }
            activeAuthorizationDialog = null
            // 除了 activeAuthorizationDialog，也按 tag 查找已添加的弹窗并 dismiss
            supportFragmentManager.findFragmentByTag("AuthorizationWithdrawDialog")
                ?.let { fragment ->
                    if (fragment is AuthorizationWithdrawDialog && fragment.isAdded) {
                        fragment.dismissAllowingStateLoss()
                    }
                }
            if (onDismissed != null) {
                // The callback waits one more message after dismissal and is dropped if the
                // activity is finishing or destroyed, so follow-up UI never runs on a dead
                // activity.
                binding.root.post {
                    if (!isFinishing && !isDestroyed) {
                        onDismissed()
                    }
                }
            }
        }
        // FragmentManager refuses transactions after state is saved, so the dismissal is deferred
        // to the next main-loop message; otherwise it runs synchronously.
        if (supportFragmentManager.isStateSaved) {
            binding.root.post(dismissTask)
        } else {
            dismissTask.run()
        }
    }

    private fun flushWithdrawalSpeedUiComplete(retryCount: Int = 0) {
        if (!pendingWithdrawalSpeedUiComplete) {
            return
        }
        val manager = RewardAdManager
        // Only a successful WITHDRAWAL_SPEED result counts; if its event was already handled
        // elsewhere, the UI only dismisses the dialog and clears both pending flags instead of
        // completing twice.
        val result = manager.peekLastRewardResult()
            ?.takeIf { it.scene == RewardAdManager.AdScene.WITHDRAWAL_SPEED && it.success }
        if (result != null && manager.isWithdrawalSpeedEventHandled(result.eventId)) {
            pendingWithdrawalSpeedUiComplete = false
            pendingWithdrawalSpeedAd = false
            dismissAuthorizationWithdrawDialog()
            return
        }
        // Any earlier scheduled retry is removed first, so at most one retry runnable is ever
        // queued.
        cancelWithdrawalSpeedUiCompleteFlush()
        // Completion needs a resumed activity whose fragment state is not saved; otherwise dialog
        // changes could be lost or throw.
        if (lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)
            && !supportFragmentManager.isStateSaved
        ) {
            pendingWithdrawalSpeedUiComplete = false
            pendingWithdrawalSpeedAd = false
            completeWithdrawalSpeedAdUi()
            return
        }
        // After 30 retries at 50 ms each (about 1.5 s) the UI completes anyway, so the pending
        // flags cannot stay set forever.
        if (retryCount >= 30) {
            LogCatUtils.w(
                "MyEarningsActivity",
                "withdrawal speed UI complete: fallback dismiss after $retryCount retries"
            )
            pendingWithdrawalSpeedUiComplete = false
            pendingWithdrawalSpeedAd = false
            completeWithdrawalSpeedAdUi()
            return
        }
        // 页面尚未可见或状态已保存时，50ms 后重试
        val retryTask = Runnable {
            // The field is cleared before re-entering so cancellation does not target a runnable
            // that has already run.
            withdrawalSpeedUiCompleteRunnable = null
            flushWithdrawalSpeedUiComplete(retryCount + 1)
        }
        withdrawalSpeedUiCompleteRunnable = retryTask
        binding.root.postDelayed(retryTask, 50L)
    }

    private fun handleCheckInWithdraw(item: WithdrawConfigItem) {
        val data = checkInData
        // A check-in withdrawal is allowed at most once per day, decided by the isWithdrawn flag
        // on checkInData.
        if (data?.isWithdrawn == true) {
            ToastUtils.showShort("今日已提现，明日再来")
            return
        }
        val targetDay = if (item.isCheckIn14())
            14
        else
            7
        val continuousRedoDays = if (data?.continuousRound == 2) {
            7
        } else {
            0
        }
        // Round 2 of continuous check-in adds 7 already-completed days. Example: 3 checked-in
        // tasks in round 2 give 10 days, which meets the 7-day target but falls short of the
        // 14-day one.
        val checkedInDays = (viewModel.countCheckedInTasks(checkInTaskList).coerceAtLeast(0) + continuousRedoDays)
        if (checkedInDays < targetDay) {
            val remainDays =
                (targetDay - checkedInDays).coerceAtLeast(1)
            ToastUtils.showShort("再签到${remainDays}天就能提现了")
            return
        }

        // The server amount is used only when it is positive; otherwise it falls back to 10 yuan
        // in round 2 and 5 yuan otherwise.
        val rewardYuan = data
            ?.withdrawAmount
            ?.let(MoneyUtils::fenToYuan)
            ?.takeIf { it > 0.0 }
            ?: if (data?.continuousRound == 2) 10.0 else 5.0

        val needYuan = item.amount
        // Unlike currentBalanceStr, this converts cash through Int, so it expects the fen balance
        // to fit in an Int.
        val currentBalanceYuan = assetInfo?.cash?.let { MoneyUtils.fenToYuan(it.toInt()) } ?: 0.0

        // The dialog is given the shortfall in yuan. Example: needing 5.0 with 3.2 available shows
        // 1.8.
        if (currentBalanceYuan < needYuan) {
            showInsufficientBalanceDialog(needYuan - currentBalanceYuan)
            return
        }

        showCheckInRewardDialog(rewardYuan)
    }


}
