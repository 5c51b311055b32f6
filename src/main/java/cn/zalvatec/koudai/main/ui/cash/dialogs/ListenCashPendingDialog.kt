/*
 * Shows a pending cash reward before a video. newInstance puts the amount into arguments, onCreate
 * reads it back with a fallback, and initView fills the view, wires the close and claim buttons
 * and starts a pulse on the claim button. onStart lifts the window and logs one shown event per
 * instance, and onDestroyView stops the pulse.
 */
package cn.zalvatec.koudai.main.ui.cash.dialogs

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import androidx.core.view.isVisible
import cn.veldelor.lib_base.ui.dialogs.BaseDialogFragment
import cn.veldelor.lib_base.utils.dp
import cn.veldelor.lib_base.utils.singleClick
import cn.veldelor.lib_base.views.AnimatorUpdateDispatcher
import cn.zalvatec.koudai.databinding.DialogListenCashPendingBinding
import cn.zalvatec.koudai.main.utils.track.WithdrawTracker
import cn.zalvatec.tracker.Tracker

class ListenCashPendingDialog : BaseDialogFragment<DialogListenCashPendingBinding>() {
    companion object {
        /**
         * The amount travels in arguments so it survives fragment recreation; the string is
         * displayed as given and only parsed to a number for tracking.
         */
        fun newInstance(amountYuan: String): ListenCashPendingDialog {
            return ListenCashPendingDialog().apply {
                arguments = Bundle().apply {
                    putString("amount_yuan", amountYuan)
                }
            }
        }
    }

    /**
     * Set by the caller after newInstance and not stored in arguments, so a recreated dialog has
     * it null and claiming then only tracks and dismisses.
     */
    var onClaimClick: (() -> Unit)? = null
    /**
     * Default that holds until onCreate reads the argument.
     */
    private var amountYuan: String = "1"
    private var animator: ObjectAnimator? = null

    /**
     * Limits the shown event to one per instance, since onStart runs again each time the dialog
     * comes back to the foreground.
     */
    private var tracked = false

    override fun getViewBinding(
        inflater: LayoutInflater,
        container: ViewGroup?
    ): DialogListenCashPendingBinding = DialogListenCashPendingBinding.inflate(inflater, container, false)

    override fun initView() {
        super.initView()
        isCancelable = true

        binding.tvTitle.text = "恭喜你获得奖励"
        binding.tvAmountValue.text = amountYuan
        binding.ivHighest.isVisible = true
        binding.tvBtnClaimReward.text = "点击领取"

        binding.ivClose.singleClick(delayTime = 500) {
            Tracker.trackClick(
                "withdraw",
                "cash_reward_close",
                mapOf("stage" to "before_video")
            )
            dismissAllowingStateLoss()
        }

        binding.btnClaimReward.singleClick(delayTime = 500) {
            // Tracks, then runs the claim callback, then dismisses; a non-numeric amount such as
            // "abc" is tracked as 0.0, while "1.5" is tracked as 1.5.
            WithdrawTracker.trackConfirm("before_video", amountYuan.toDoubleOrNull() ?: 0.0)
            onClaimClick?.invoke()
            dismissAllowingStateLoss()
        }

        // Endless horizontal pulse on the claim button
        animator = ObjectAnimator.ofFloat(binding.btnClaimReward, View.SCALE_X, 1f, 1.06f, 1f).apply {
            // Scale goes from 1 to 1.06 and back to 1 at an even rate over 1200 ms, then repeats
            // until cancelled.
            duration = 1200
            repeatCount = ValueAnimator.INFINITE
            interpolator = LinearInterpolator()
            addUpdateListener(AnimatorUpdateDispatcher(binding.btnClaimReward, 1))
            start()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing or blank argument falls back to "1": null becomes "" through orEmpty, and
        // ifBlank then replaces it.
        amountYuan = arguments?.getString("amount_yuan").orEmpty().ifBlank { "1" }
    }

    override fun onDestroyView() {
        // The infinite animator holds binding.btnClaimReward, so it must be stopped when the view goes away.
        animator?.cancel()
        // Cleared so that no reference to the old view's button is kept after the view is gone.
        animator = null
        super.onDestroyView()
    }

    override fun onStart() {
        super.onStart()
        // Shift the dialog window up a little
        dialog?.window?.let { window ->
            val params = window.attributes
            // Set, not added, so each restart leaves the window 40 dp up.
            params.y = -dp(40)
            window.attributes = params
        }
        if (tracked) return
        tracked = true
        WithdrawTracker.trackShown("before_video", amountYuan.toDoubleOrNull() ?: 0.0)
    }
}
