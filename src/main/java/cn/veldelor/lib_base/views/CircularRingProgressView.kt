/*
 * Ring progress indicator: setProgress clamps to 0..1 and redraws, and onDraw paints a faint full
 * ring, then a yellow arc over it.
 */
package cn.veldelor.lib_base.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

/**
 * 环形进度条：从顶部顺时针绘制，进度取值 0..1
 */
class CircularRingProgressView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private val strokeWidth = 3 * resources.displayMetrics.density
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = this@CircularRingProgressView.strokeWidth
        strokeCap = Paint.Cap.ROUND
    }
    private val oval = RectF()
    private var progress = 0f

    fun setProgress(progress: Float) {
        this.progress = progress.coerceIn(0f, 1f)
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        val half = strokeWidth / 2
        // Inset by half the stroke so the whole stroke stays inside the view.
        oval.set(half, half, width - half, height - half)
        paint.color = Color.parseColor("#33FFFFFF")
        canvas.drawArc(oval, 0f, 360f, false, paint)
        paint.color = Color.parseColor("#FFD54F")
        // -90 degrees is the top, so progress 0.25 sweeps 90 degrees clockwise to the right side.
        canvas.drawArc(oval, -90f, 360f * progress, false, paint)
    }
}
