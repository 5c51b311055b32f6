/*
 * A dialog fragment that shows the result of a withdrawal in either a success or a failure style.
 * The factories copy their arguments into private fields, and initView reads those fields when the
 * view is built. initView first applies the style-specific visibility and layout changes, then
 * fills the texts both styles share, and then wires the two buttons. Callbacks are registered
 * through the setters, and each button runs its own callback, then onDialogClose, then dismiss.
 */
package cn.zalvatec.koudai.main.ui.earnings.dialogs

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import cn.veldelor.lib_base.ui.dialogs.BaseDialogFragment
import cn.veldelor.lib_base.utils.ScreenUtil
import cn.veldelor.lib_base.utils.singleClick
import cn.zalvatec.koudai.R
import cn.zalvatec.koudai.databinding.DialogWithdrawalResultBinding

/**
 * 提现结果弹窗：成功 / 失败两种样式。
 *
 * - [newSuccessInstance]：成功样式
 * - [newFailureInstance]：提现失败样式（卡片持有金额红色）
 */
class WithdrawalResultDialog : BaseDialogFragment<DialogWithdrawalResultBinding>() {

    enum class WithdrawType(val displayText: String) {
        UNLIMITED("每日不限次提现"),
        CHECKIN_7DAY("签到7天提现"),
        TOMORROW("明日可提现"),
        CHECKIN_14DAY("签到14天提现")
    }

    /**
     * Chooses the branch in initView. The defaults below apply only when the dialog is built with
     * the constructor instead of a factory.
     */
    private var isSuccess = true
    private var mainAmount: String = "0.3"
    private var cardAmount: String = "3.38"
    private var title: String = "提现成功"
    private var cardTitle: String = "已打款，继续提现"
    private var cardTip: String = "看视频越多 提现金额越高"
    private var withdrawType: WithdrawType? = null
    private var buttonText: String = "继续做任务赚钱"
    private var showMaxTag: Boolean = true

    private var onConfirmClick: (() -> Unit)? = null
    private var onCloseClick: (() -> Unit)? = null
    /**
     * Shared close callback. It runs after whichever button-specific callback fires, so it covers
     * both exits.
     */
    private var onDialogClose: (() -> Unit)? = null

    companion object {
        fun newSuccessInstance(
            mainAmount: String = "0.3",
            cardAmount: String = "5.00",
            title: String = "提现成功",
            cardTitle: String = "已打款，继续提现",
            cardTip: String = "看视频越多 提现金额越高",
            withdrawType: WithdrawType? = null,
            buttonText: String = "继续做任务赚钱",
            showMaxTag: Boolean = true
        ): WithdrawalResultDialog {
            // Sets isSuccess to true and copies every argument. Nothing is read until initView, so
            // the values stay in effect until the view is built.
            return WithdrawalResultDialog().apply {
                this.isSuccess = true
                this.mainAmount = mainAmount
                this.cardAmount = cardAmount
                this.title = title
                this.cardTitle = cardTitle
                this.cardTip = cardTip
                this.withdrawType = withdrawType
                this.buttonText = buttonText
                this.showMaxTag = showMaxTag
            }
        }

        /**
         * 提现失败样式。
         *
         * @param mainAmount 主金额（失败样式下隐藏）
         * @param title 主标题
         * @param cardAmount 卡片持有金额（红色）
         * @param cardTitle 卡片标题
         * @param cardTip 卡片提示语
         * @param buttonText 底部按钮文字
         * @param showMaxTag 是否显示「最高」角标
         */
        fun newFailureInstance(
            mainAmount: String = "0",
            title: String = "提现失败",
            cardAmount: String = "3.38",
            cardTitle: String = "余额不足",
            cardTip: String = "看视频越多 提现金额越高",
            buttonText: String = "我知道了",
            showMaxTag: Boolean = true
        ): WithdrawalResultDialog {
            // Unlike the success factory, this one leaves withdrawType at its null default.
            // mainAmount is still written into tvMainAmount, but applyFailureStyle hides that
            // view.
            return WithdrawalResultDialog().apply {
                this.isSuccess = false
                this.mainAmount = mainAmount
                this.title = title
                this.cardAmount = cardAmount
                this.cardTitle = cardTitle
                this.cardTip = cardTip
                this.buttonText = buttonText
                this.showMaxTag = showMaxTag
            }
        }
    }

    override fun getViewBinding(inflater: LayoutInflater, container: ViewGroup?): DialogWithdrawalResultBinding {
        return DialogWithdrawalResultBinding.inflate(inflater, container, false)
    }

    /**
     * The width is the full screen width reported by ScreenUtil, and the height wraps the content.
     */
    override fun getDialogWidth(): Int = (ScreenUtil.getScreenWidth())
    override fun getDialogHeight(): Int = ViewGroup.LayoutParams.WRAP_CONTENT

    override fun initView() {
        super.initView()
        // With cancelling disabled, the confirm and close buttons are the intended ways out, so
        // one of their callback chains runs.
        setCancelable(false)
        setCancelableOnTouchOutside(false)

        // The style is applied before the shared text assignments below, so both branches receive
        // the same texts afterwards.
        if (isSuccess) {
            // --- 成功样式 ---
            binding.tvCardWithdrawInfo.text = "继续做任务可提现"
            binding.tvCardWithdrawInfo.visibility = View.VISIBLE
            binding.tvCardTip.visibility = View.GONE
            // The cast requires llCardAmount to sit directly in a ConstraintLayout. Because
            // tvCardTip is hidden, the amount row is pinned to the parent's bottom with a 16dp
            // margin.
            val lp = binding.llCardAmount.layoutParams as ConstraintLayout.LayoutParams
            lp.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
            lp.bottomMargin = dp(16)
            // Assigning layoutParams back makes the view re-layout with the changed constraints.
            binding.llCardAmount.layoutParams = lp
        } else {
            applyFailureStyle()
        }

        binding.tvTitle.text = title
        binding.tvMainAmount.text = mainAmount

        // --- 卡片内容 ---
        binding.tvCardTitle.text = cardTitle
        binding.tvCardAmount.text = cardAmount
        // The tip text is set even in the success style, where the view stays hidden.
        binding.tvCardTip.text = cardTip

        // --- 按钮 ---
        binding.btnConfirm.text = buttonText
        // This visibility rule applies to both styles. Only the failure style swaps the tag's
        // image.
        binding.tagMax.visibility = if (showMaxTag) View.VISIBLE else View.GONE

        // The callbacks run before dismiss, so listeners see the dialog while it is still
        // attached.
        binding.btnConfirm.singleClick(500L) {
            onConfirmClick?.invoke()
            onDialogClose?.invoke()
            dismiss()
        }

        binding.ivClose.singleClick(500L) {
            onCloseClick?.invoke()
            onDialogClose?.invoke()
            dismiss()
        }
    }

    /**
     * 失败样式：隐藏主金额等视图，卡片金额标红，金额行移到分割线下方。
     */
    private fun applyFailureStyle() {
        binding.ivTitleIcon.visibility = View.GONE
        binding.tvArrivalTip.visibility = View.GONE
        binding.tvCardWithdrawInfo.visibility = View.GONE
        binding.tvMainAmount.visibility = View.GONE
        binding.tvMainYuan.visibility = View.GONE
        binding.tvCardTitle.visibility = View.VISIBLE
        binding.viewDivider.visibility = View.VISIBLE

        // Replaces the card's fill and stroke colours for the failure style only.
        binding.clCard.getShapeDrawableBuilder()
            .setSolidColor(Color.parseColor("#FFF9F0"))
            .setStrokeColor(Color.parseColor("#FDCB83"))
            .intoBackground()

        // The amount and its unit label share one colour so they read as a single figure.
        val red = Color.parseColor("#FF4444")
        binding.tvCardAmount.setTextColor(red)
        binding.tvCardYuan.setTextColor(red)

        // 「最高」角标图片
        binding.tagMax.setImageResource(R.drawable.icon_withdraw_result_dialog_highest)

        // 金额行改为紧贴分割线下方，固定间距
        val lp = binding.llCardAmount.layoutParams as ConstraintLayout.LayoutParams

        // Clearing topToTop drops the old top anchor, so the row hangs only from viewDivider, 6dp
        // below it.
        lp.topToTop = ConstraintLayout.LayoutParams.UNSET
        lp.topToBottom = R.id.viewDivider
        lp.topMargin = dp(6)
        binding.llCardAmount.layoutParams = lp
    }

    /**
     * Converts dp to pixels and rounds to the nearest value. At density 2.75, dp(6) gives 16.5 +
     * 0.5, which truncates to 17, and dp(16) gives 44 + 0.5, which truncates to 44.
     */
    private fun dp(value: Int): Int = (value * requireContext().resources.displayMetrics.density + 0.5f).toInt()

    /**
     * Replaces any earlier listener. Passing null clears it, and the button then only runs
     * onDialogClose and dismisses.
     */
    fun setOnConfirmClickListener(listener: (() -> Unit)?) {
        onConfirmClick = listener
    }

    fun setOnCloseClickListener(listener: (() -> Unit)?) {
        onCloseClick = listener
    }

    /**
     * Called after either button's own callback, so it suits cleanup that must happen on every
     * exit.
     */
    fun setOnDialogCloseListener(listener: (() -> Unit)?) {
        onDialogClose = listener
    }
}
