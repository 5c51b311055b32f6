/*
 * Appends a space to the view's current text, keeping its spans, and covers that space with an
 * ImageSpan of the sized drawable. Each call adds another icon.
 */
package cn.veldelor.lib_base.utils

import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.DynamicDrawableSpan
import android.text.style.ImageSpan
import android.util.TypedValue
import android.widget.TextView
import androidx.core.content.ContextCompat

object TextViewIconUtil {

    /** Appends the drawable, sized in dp, after the current text. */
    fun appendIcon(textView: TextView, iconRes: Int, widthDp: Float, heightDp: Float) {
        // A missing drawable leaves the text unchanged.
        val icon = ContextCompat.getDrawable(textView.context, iconRes) ?: return
        val metrics = textView.resources.displayMetrics
        // Bounds are in pixels: 16 dp at density 2 gives 32 px.
        icon.setBounds(
            0, 0,
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, widthDp, metrics).toInt(),
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, heightDp, metrics).toInt()
        )
        val text = SpannableStringBuilder(textView.text).append(" ")
        text.setSpan(ImageSpan(icon, DynamicDrawableSpan.ALIGN_BASELINE), text.length - 1, text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        textView.text = text
    }
}
