/*
 * Shows a numeric string and can count it to a new value over 800 ms. number is the committed
 * value: setting it writes the text. animateNumber reads number as its start and writes the target
 * back only when the animation ends. So an animation started mid-way begins from the last
 * committed value, not from the frame on screen. cancelAnimation drops the listeners before
 * cancelling, so a stopped run neither commits its target nor calls its onEnd.
 */
package cn.zalvatec.koudai.main.ui.cash.views

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import androidx.appcompat.widget.AppCompatTextView

/**
 * 数字文本：[number] 直接显示，[animateNumber] 从当前数值滚动到目标数值（保留目标的小数位数）。
 */
class RollingNumberTextView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : AppCompatTextView(context, attrs) {

    private var animator: ValueAnimator? = null

    var number: String = ""
        set(value) {
            field = value
            text = value
        }

    /** 数字字号（sp） */
    var numberTextSize: Float = textSize / resources.displayMetrics.scaledDensity
        set(value) {
            field = value
            setTextSize(TypedValue.COMPLEX_UNIT_SP, value)
        }

    fun animateNumber(target: String, onEnd: (() -> Unit)? = null) {
        cancelAnimation()
        // An empty or non-numeric current value starts the count from 0.
        val from = number.toDoubleOrNull() ?: 0.0
        val to = target.toDoubleOrNull()
        if (to == null) {
            number = target
            onEnd?.invoke()
            return
        }
        // For example, going from "12.5" to "20.00" keeps two decimals and shows 16.25 halfway. A
        // target without a dot gives zero decimals.
        val decimals = target.substringAfter('.', "").length
        animator = ValueAnimator.ofFloat(0f, 1f).apply {
            duration = 800L
            addUpdateListener {
                text = "%.${decimals}f".format(from + (to - from) * (it.animatedValue as Float))
            }
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    number = target
                    onEnd?.invoke()
                }
            })
            start()
        }
    }

    fun cancelAnimation() {
        animator?.removeAllListeners()
        animator?.cancel()
        animator = null
    }
}
