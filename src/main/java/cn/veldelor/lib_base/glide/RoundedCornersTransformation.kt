/*
 * Masks a bitmap so each corner is rounded by its own radius in pixels, where 0 leaves that corner
 * square. transform traces one closed path clockwise from the top-left and fills it as an opaque
 * mask. It then draws the source through that mask with SRC_IN. equals, hashCode and the disk key
 * all come from the four radii, so Glide's caches treat equal corner sets as the same
 * transformation.
 */
package cn.veldelor.lib_base.glide

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import java.security.MessageDigest

class RoundedCornersTransformation(
    private val topLeft: Float,
    private val topRight: Float,
    private val bottomLeft: Float,
    private val bottomRight: Float
) : BitmapTransformation() {

    override fun transform(
        pool: BitmapPool,
        toTransform: Bitmap,
        outWidth: Int,
        outHeight: Int
    ): Bitmap {
        val width = toTransform.width
        val height = toTransform.height
        // The output keeps the source size and ignores outWidth and outHeight, so any resizing
        // must happen in an earlier transformation. ARGB_8888 together with setHasAlpha keeps the
        // cut corners transparent.
        val output = pool.get(width, height, Bitmap.Config.ARGB_8888)

        output.setHasAlpha(true)

        val canvas = Canvas(output)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            isAntiAlias = true
        }

        // Each arc sweeps 90 degrees inside a square of side 2 × radius at its corner. For
        // example, width 100 and topRight 10 place the square at x 80–100, y 0–20, swept from 270
        // to 360 degrees.
        val path = Path()
        // 1. 左上角
        if (topLeft > 0) {
            path.moveTo(0f, topLeft)
            path.arcTo(
                RectF(0f, 0f, topLeft * 2, topLeft * 2), // 用 RectF 包装矩形区域
                180f,
                90f,
                false
            )
        } else {
            path.moveTo(0f, 0f)
        }

        // 2. 右上角
        path.lineTo(width - topRight, 0f)
        if (topRight > 0) {
            path.arcTo(
                RectF(width - topRight * 2, 0f, width.toFloat(), topRight * 2),
                270f,
                90f,
                false
            )
        }

        // 3. 右下角
        path.lineTo(width.toFloat(), height - bottomRight)
        if (bottomRight > 0) {
            path.arcTo(
                RectF(
                    width - bottomRight * 2,
                    height - bottomRight * 2,
                    width.toFloat(),
                    height.toFloat()
                ),
                0f,
                90f,
                false
            )
        }

        // 4. 左下角
        path.lineTo(bottomLeft, height.toFloat())
        if (bottomLeft > 0) {
            path.arcTo(
                RectF(0f, height - bottomLeft * 2, bottomLeft * 2, height.toFloat()),
                90f,
                90f,
                false
            )
        }

        path.lineTo(0f, topLeft)
        path.close()

        // The mask must be drawn first, because SRC_IN keeps source pixels only where that mask
        // already has coverage.
        canvas.drawPath(path, paint)
        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
        canvas.drawBitmap(toTransform, 0f, 0f, paint)

        return output
    }

    override fun equals(other: Any?): Boolean {
        return other is RoundedCornersTransformation &&
                topLeft == other.topLeft &&
                topRight == other.topRight &&
                bottomLeft == other.bottomLeft &&
                bottomRight == other.bottomRight
    }

    override fun hashCode(): Int {
        var result = 31 * topLeft.hashCode()
        result = 31 * (result + topRight.hashCode())
        result += 31 * bottomLeft.hashCode()
        result += bottomRight.hashCode()
        return result
    }

    /**
     * The radii are written into the key as text, so changing any radius produces a separate disk
     * cache entry.
     */
    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        val data =
            "RoundedCornersTransformation($topLeft,$topRight,$bottomLeft,$bottomRight)".toByteArray()
        messageDigest.update(data)
    }
}
