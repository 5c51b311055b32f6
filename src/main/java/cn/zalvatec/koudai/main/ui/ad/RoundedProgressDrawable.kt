/*
 * Draws a rounded bar from the left edge whose width follows the drawable level on a 0–10000
 * scale. The bar is filled with a horizontal gradient from startColor to endColor that spans only
 * the filled part.
 */
package cn.zalvatec.koudai.main.ui.ad

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.RectF
import android.graphics.Shader
import android.graphics.drawable.Drawable

class RoundedProgressDrawable(
    private val startColor: Int,
    private val endColor: Int,
    private val cornerRadius: Float
) : Drawable() {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val drawRect = RectF()
    private var level: Int = 0

    override fun draw(canvas: Canvas) {
        val w = bounds.width()
        val h = bounds.height()
        if (w <= 0 || h <= 0) return
        // For example, level 5000 on a 300px-wide bound gives fraction 0.5, so right is 150.
        val fraction = level / 10000f
        // Width is kept at least twice cornerRadius so low levels still show a full rounded shape,
        // then it is capped at the bound width.
        val right = (w * fraction).coerceAtLeast(2 * cornerRadius).coerceAtMost(w.toFloat())
        drawRect.set(0f, 0f, right, h.toFloat())
        // The gradient is rebuilt on every draw to end at right, so endColor always sits at the
        // bar's tip rather than at the full width.
        paint.shader = LinearGradient(0f, 0f, right, 0f, startColor, endColor, Shader.TileMode.CLAMP)
        canvas.drawRoundRect(drawRect, cornerRadius, cornerRadius, paint)
    }

    /**
     * Stores the level and requests a redraw; returning true reports that the appearance changed.
     */
    public override fun onLevelChange(level: Int): Boolean {
        this.level = level
        invalidateSelf()
        return true
    }

    override fun setAlpha(alpha: Int) { paint.alpha = alpha }
    override fun setColorFilter(colorFilter: ColorFilter?) { paint.colorFilter = colorFilter }
    @Deprecated("Deprecated in Java")
    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT
}
