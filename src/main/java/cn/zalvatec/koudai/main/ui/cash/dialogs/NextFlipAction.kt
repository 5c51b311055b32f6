/*
 * Advances a flip-style amount animation by one step per run and keeps its position in the
 * caller-owned IntRef; once the index passes the list's end, a run does nothing.
 */
package cn.zalvatec.koudai.main.ui.cash.dialogs

import android.animation.ValueAnimator
import android.widget.TextView
import kotlin.jvm.internal.Ref

/**
 * 执行下一个翻牌动作的Runnable
 */
class NextFlipAction(
    private val currentFlipIndex: Ref.IntRef,
    private val flipAmounts: List<Double>,
    private val amountText: TextView,
    private val translationOffset: Float,
    private val animator: ValueAnimator
) : Runnable {
    override fun run() {
        if (currentFlipIndex.element < flipAmounts.size) {
            amountText.text = String.format("%.2f", flipAmounts[currentFlipIndex.element])
            currentFlipIndex.element++
            if (currentFlipIndex.element < flipAmounts.size) {
                amountText.translationY = translationOffset
                amountText.alpha = 0.3f
                animator.start()
            } else {
                amountText.translationY = 0f
                amountText.animate().alpha(1f).setDuration(100).start()
            }
        }
    }
}
