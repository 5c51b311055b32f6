/*
 * Renders the toast layout's ShapeLinearLayout into a 200 by 100 bitmap using native graphics. It
 * checks pixels at the centre, the top edge and the corners, first for the background set from XML
 * and then after the drawable builder replaces it.
 */
package cn.veldelor.lib_base.views

import android.app.Application
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import cn.veldelor.lib_base.views.shape.layout.ShapeLinearLayout
import cn.zalvatec.koudai.lib_base.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** toast_layout's ShapeLinearLayout draws the rounded #CC000000 box its shape_* attributes give; the builder redraws it. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ShapeViewsTest {

    /**
     * Measures and lays out the view at exactly 200 x 100 px and draws it into a bitmap of the
     * same size, so pixel coordinates match view coordinates.
     */
    private fun render(view: View): Bitmap {
        val spec = { px: Int -> View.MeasureSpec.makeMeasureSpec(px, View.MeasureSpec.EXACTLY) }
        view.measure(spec(200), spec(100))
        view.layout(0, 0, 200, 100)
        return Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888).also { view.draw(Canvas(it)) }
    }

    @Test
    fun shapeAttributesAndBuilderDrawTheBackground() {
        val context = RuntimeEnvironment.getApplication()
        val root = LayoutInflater.from(context).inflate(R.layout.toast_layout, null)
        val box = root.findViewById<ShapeLinearLayout>(R.id.toast_layout)

        var bitmap = render(box)
        assertEquals(0xCC000000.toInt(), bitmap.getPixel(100, 50))
        assertEquals(0xCC000000.toInt(), bitmap.getPixel(100, 0))
        // shape_radius 8dp leaves the corner empty.
        assertEquals(Color.TRANSPARENT, bitmap.getPixel(0, 0))

        // Every corner is set to 0 and then only the bottom-right to 30 px. The top-left pixel is
        // filled red, and the bottom-right pixel falls outside the curve and stays transparent.
        box.shapeDrawableBuilder.setSolidColor(Color.RED).setRadius(0f).setBottomRightRadius(30f).intoBackground()
        bitmap = render(box)
        assertEquals(Color.RED, bitmap.getPixel(0, 0))
        assertEquals(Color.TRANSPARENT, bitmap.getPixel(199, 99))
    }
}
