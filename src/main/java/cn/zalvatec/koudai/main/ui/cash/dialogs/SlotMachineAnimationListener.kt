/*
 * Ends one slot-machine flip step. When an animation ends, the amount text fades out over 100 ms
 * and then hands the shared flip index, amount list, text height and animator to NextFlipAction.
 * On cancel, the text snaps to the final amount, unshifted and fully opaque.
 */
package cn.zalvatec.koudai.main.ui.cash.dialogs

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.widget.TextView
import kotlin.jvm.internal.Ref

/**
 * 老虎机翻牌动画监听器
 */
class SlotMachineAnimationListener(
    private val amountText: TextView,
    private val currentFlipIndex: Ref.IntRef,
    private val flipAmounts: List<Double>,
    private val textHeight: Float,
    private val valueAnimator: ValueAnimator,
    private val finalAmount: Double
) : AnimatorListenerAdapter() {

    override fun onAnimationCancel(animation: Animator) {
        // Uses the default locale, e.g. 12.5 shows as "12.50".
        amountText.text = String.format("%.2f", finalAmount)
        amountText.translationY = 0f
        amountText.alpha = 1f
    }

    /**
     * Animator also calls onAnimationEnd after onAnimationCancel, so a cancelled flip still fades
     * out and reaches NextFlipAction.
     */
    override fun onAnimationEnd(animation: Animator) {
        amountText.animate()
            .alpha(0f)
            .setDuration(100L)
            .withEndAction(
                NextFlipAction(
                    currentFlipIndex,
                    flipAmounts,
                    amountText,
                    textHeight,
                    valueAnimator
                )
            )
            .start()
    }
}
