/*
 * Shows a new-user red packet dialog that the back key and outside taps cannot dismiss, so it is
 * left through its own close or accept buttons. initView starts two endlessly looping animations,
 * a pulse on the open icon and a shake on the pointing hand, and wires three taps. Tapping the
 * icon fades out the unopened panel and staggers in the opened panel. Accept notifies the listener
 * and dismisses, while close logs whether the packet was opened. onResume logs exposure once per
 * instance, and onDestroy cancels both looping animator sets.
 */
package cn.zalvatec.koudai.main.ui.cash.dialogs

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import cn.veldelor.lib_base.ui.dialogs.BaseDialogFragment
import cn.veldelor.lib_base.utils.singleClick
import cn.zalvatec.koudai.R
import cn.zalvatec.koudai.databinding.DialogNewComerRedPacketBinding
import cn.zalvatec.koudai.main.utils.track.GlobalTracker
import com.bumptech.glide.Glide

/**
 * 新客红包引流弹层
 *
 * 功能：
 * 1. 展示红包领取界面
 * 2. 支持领取按钮
 * 3. 支持关闭按钮
 */
class NewComerRedPacketDialog : BaseDialogFragment<DialogNewComerRedPacketBinding>() {

    /**
     * Set through setOnAcceptClickListener; while it is null, the accept tap still logs and
     * dismisses.
     */
    private var acceptClickListener: OnAcceptClickListener? = null
    /**
     * onResume runs on every return to the foreground, so this flag limits the exposure event to
     * the first one for this instance.
     */
    private var exposureTracked = false
    /**
     * Becomes true on the open tap and is never reset; the close event reads it to report "opened"
     * or "unopened".
     */
    private var isOpened = false
    /**
     * Both sets repeat forever and never end on their own, so they are kept here for onDestroy to
     * cancel.
     */
    private var pulseAnimatorSet: AnimatorSet? = null
    private var shakeAnimatorSet: AnimatorSet? = null

    override fun getViewBinding(
        inflater: LayoutInflater,
        container: ViewGroup?
    ): DialogNewComerRedPacketBinding {
        return DialogNewComerRedPacketBinding.inflate(inflater, container, false)
    }

    override fun initView() {
        super.initView()

        // If the fragment is detached or the activity is finishing, it returns before any
        // animation or click handler is set up.
        val ctx = context ?: return
        if (activity?.isDestroyed == true || activity?.isFinishing == true) return

        // Back presses and outside taps can no longer dismiss the dialog.
        setCancelable(false)
        setCancelableOnTouchOutside(false)

        // 红包待开启图标缩放呼吸
        binding.ivNewComerRedPacketOpen.let { openIcon ->
            pulseAnimatorSet = AnimatorSet().apply {
                // Keyframes 1 → 1.15 → 1 over 1500 ms grow the icon by 15% and back each cycle; X
                // and Y share timing so they stay in step.
                val scaleUpX = ObjectAnimator.ofFloat(openIcon, "scaleX", 1f, 1.15f, 1f)
                scaleUpX.duration = 1500
                scaleUpX.repeatCount = ObjectAnimator.INFINITE

                val scaleUpY = ObjectAnimator.ofFloat(openIcon, "scaleY", 1f, 1.15f, 1f)
                scaleUpY.duration = 1500
                scaleUpY.repeatCount = ObjectAnimator.INFINITE

                playTogether(scaleUpX, scaleUpY)
                start()
            }
        }

        // 红包待开启点击小手左右和上下晃动抖动
        binding.ivClick.let { clickHand ->
            val shakeOffset = -10 * resources.displayMetrics.density
            // shakeOffset is −10 dp in pixels; at density 3 that is −30 px on both axes, so the
            // hand moves diagonally up-left and back every 800 ms.
            shakeAnimatorSet = AnimatorSet().apply {
                val shakeX = ObjectAnimator.ofFloat(
                    clickHand,
                    "translationX",
                    0f,
                    shakeOffset,
                    0f
                )
                shakeX.duration = 800
                shakeX.repeatCount = ObjectAnimator.INFINITE

                val shakeY = ObjectAnimator.ofFloat(
                    clickHand,
                    "translationY",
                    0f,
                    shakeOffset,
                    0f
                )
                shakeY.duration = 800
                shakeY.repeatCount = ObjectAnimator.INFINITE

                playTogether(shakeX, shakeY)
                start()
            }
        }

        // All three click handlers share this interval.
        val delayTime = 500L
        // 点击开启红包
        binding.ivNewComerRedPacketOpen.singleClick(delayTime) {
            GlobalTracker.clk(
                action = "newbie_lure_redpack_open_btn", params = arrayOf(
                    "trigger" to TRIGGER
                )
            )
            // This is set before the animations start, so a close tap during them already reports
            // "opened".
            isOpened = true

            // The end action sets the panel to GONE so that, once faded, it takes no layout space
            // and no taps.
            binding.clNewComerRedPacketClose.animate().apply {
                alpha(0f)
                duration = 300
                withEndAction {
                    binding.clNewComerRedPacketClose.visibility = View.GONE
                }
                start()
            }

            // 显示红包领取成功界面
            binding.clNewComerRedPacketOpen.apply {
                // Alpha is zeroed before making the panel visible so it does not flash at full
                // opacity before the fade.
                alpha = 0f
                visibility = View.VISIBLE
                animate()
                    .alpha(1f)
                    .setDuration(300)
                    .start()
            }

            // 金额背景 #效果-从下方+淡入
            binding.ivNewComerRedPacketAmountBackground.apply {
                // The reveals overlap: the background runs 100–500 ms after the tap, the title
                // 150–650 ms and the amount 200–700 ms.
                translationY = 50f // 初始向下偏移50像素
                alpha = 0f

                animate()
                    .translationY(0f) // 移动到原位
                    .alpha(1f) // 完全显现
                    .setDuration(400) // 动画持续时间
                    .setStartDelay(100) // 延迟100ms开始
                    .start()
            }

            // 标题 - 从下方上移并淡入
            binding.tvNewComerRedPacketOpenTitle.apply {
                translationY = 200f // 初始向下偏移200像素
                alpha = 0f // 初始透明

                animate()
                    .translationY(0f) // 移动到原位
                    .alpha(1f) // 完全显现
                    .setDuration(500) // 动画持续时间
                    .setStartDelay(150) // 稍微延迟开始，早于金额
                    .start()
            }

            // 金额 - 从下方上移并淡入
            binding.tvNewComerRedPacketOpenAmount.apply {
                translationY = 200f // 初始向下偏移200像素
                alpha = 0f // 初始透明

                animate()
                    .translationY(0f) // 移动到原位
                    .alpha(1f) // 完全显现
                    .setDuration(500) // 动画持续时间
                    .setStartDelay(200) // 稍晚开始
                    .start()
            }
        }

        // 点击领取按钮
        binding.btnNewComerAccept.singleClick(delayTime) {
            GlobalTracker.clk(
                action = "newbie_lure_redpack_claim_btn", params = arrayOf(
                    "trigger" to TRIGGER,
                    "reward_amount" to 0
                )
            )
            // The listener runs before dismiss, while the dialog is still attached.
            acceptClickListener?.onAcceptClick()
            dismiss()
        }

        // 点击关闭按钮
        binding.ivNewComerRedPacketClose.singleClick(delayTime) {
            GlobalTracker.clk(
                action = "newbie_lure_redpack_close", params = arrayOf(
                    "stage" to if (isOpened) "opened" else "unopened",
                    "trigger" to TRIGGER
                )
            )
            dismiss()
        }
        // 顶部红包动图
        Glide.with(ctx)
            .asGif()
            .load(R.drawable.new_comer_red_packet)
            .into(binding.ivNewComerRedPacketTop)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling here stops the infinite loops from continuing after the dialog is destroyed.
        pulseAnimatorSet?.cancel()
        pulseAnimatorSet = null
        shakeAnimatorSet?.cancel()
        shakeAnimatorSet = null
    }

    override fun onResume() {
        super.onResume()
        if (!exposureTracked) {
            exposureTracked = true
            GlobalTracker.exp(
                action = "newbie_lure_redpack_popup", params = arrayOf(
                    "trigger" to TRIGGER,
                    "reward_amount" to 0
                )
            )
        }
    }

    fun setOnAcceptClickListener(listener: OnAcceptClickListener) {
        this.acceptClickListener = listener
    }

    /**
     * Receives the accept tap; the dialog dismisses itself right after the call.
     */
    interface OnAcceptClickListener {
        fun onAcceptClick()
    }

    companion object {
        /**
         * Every click and exposure event sends this value as "trigger".
         */
        private const val TRIGGER = "cold_start_guest"
    }
}
