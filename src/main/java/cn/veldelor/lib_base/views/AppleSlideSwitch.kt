/*
 * Toggle switch drawn entirely in onDraw. CompoundButton flips the state on click through
 * setChecked, which animates a 0..1 fraction over 200 ms. onDraw uses that fraction to blend the
 * track colour and slide the white thumb; outside an animation the fraction comes straight from
 * isChecked.
 */
package cn.veldelor.lib_base.views

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.widget.CompoundButton
import androidx.core.graphics.ColorUtils

/**
 * iOS 风格的滑动开关：点击切换，滑块在轨道上动画移动
 */
class AppleSlideSwitch @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : CompoundButton(context, attrs) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var animator: ValueAnimator? = null

    // 滑块位置，0 为关，1 为开（仅在动画中使用）
    private var thumbFraction = 0f

    companion object {
        private val ON_COLOR = Color.parseColor("#34C759")
        private val OFF_COLOR = Color.parseColor("#E9E9EA")

        @JvmStatic
        fun onAnimatorUpdate(view: AppleSlideSwitch, animation: ValueAnimator) {
            view.thumbFraction = animation.animatedValue as Float
            view.invalidate()
        }
    }

    override fun setChecked(checked: Boolean) {
        // Compared before super.setChecked, after which isChecked already equals checked.
        val changed = checked != isChecked
        super.setChecked(checked)
        // Called by the super constructor before the fields exist, and before layout no animation is needed.
        if (!changed || !isLaidOut) return
        // A toggle during a running animation cancels it and starts the new one from the far end
        // (0 or 1).
        animator?.cancel()
        animator = ValueAnimator.ofFloat(if (checked) 0f else 1f, if (checked) 1f else 0f).apply {
            duration = 200
            addUpdateListener { onAnimatorUpdate(this@AppleSlideSwitch, it) }
            start()
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val d = resources.displayMetrics.density
        // Defaults to 51 x 31 dp. resolveSize keeps an exact parent size and shrinks the default
        // to fit an at-most limit.
        setMeasuredDimension(
            resolveSize((51 * d).toInt(), widthMeasureSpec),
            resolveSize((31 * d).toInt(), heightMeasureSpec)
        )
    }

    override fun onDraw(canvas: Canvas) {
        val f = if (animator?.isRunning == true) thumbFraction else if (isChecked) 1f else 0f
        val w = width.toFloat()
        val h = height.toFloat()
        val r = h / 2
        paint.color = ColorUtils.blendARGB(OFF_COLOR, ON_COLOR, f)
        canvas.drawRoundRect(0f, 0f, w, h, r, r, paint)
        paint.color = Color.WHITE
        val inset = h * 0.06f
        // The thumb centre moves from r to w - r. At 3x density (153 x 93 px) that is 46.5 to
        // 106.5, with a thumb radius of 46.5 - 5.58.
        canvas.drawCircle(r + (w - h) * f, r, r - inset, paint)
    }
}
