/*
 * Bar that fills a rounded pink track with a red rounded part in proportion to progress / max;
 * setProgress stores both values and redraws.
 */
package cn.veldelor.lib_base.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

/**
 * 赚钱进度条：圆角轨道上按 当前值/最大值 填充
 */
class EarnProgressBarView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var progress = 0
    private var max = 0

    fun setProgress(progress: Int, max: Int) {
        this.progress = progress
        this.max = max
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        val h = height.toFloat()
        val r = h / 2
        paint.color = Color.parseColor("#FFE5DC")
        canvas.drawRoundRect(0f, 0f, width.toFloat(), h, r, r, paint)
        // Nothing is filled when max is 0 or less, which also avoids dividing by zero, or when
        // progress is 0 or less.
        if (max <= 0 || progress <= 0) return
        // The filled part is at least as wide as it is high, so a small value still shows a round cap.
        val w = (width * progress.coerceAtMost(max) / max.toFloat()).coerceAtLeast(h)
        paint.color = Color.parseColor("#FF4444")
        canvas.drawRoundRect(0f, 0f, w, h, r, r, paint)
    }
}
