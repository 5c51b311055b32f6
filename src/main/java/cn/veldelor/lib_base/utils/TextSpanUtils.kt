/*
 * Applies spans to a fresh SpannableString of the given text and sets it on the TextView,
 * replacing any earlier text and spans.
 */
package cn.veldelor.lib_base.utils

import android.graphics.Color
import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.RelativeSizeSpan
import android.view.View
import android.widget.TextView

object TextSpanUtils {

    /** Every occurrence of [part] is drawn at [scale] times the text size (e.g. the unit after an amount). */
    fun scaleDownText(textView: TextView, text: String, part: String, scale: Float) {
        val spannable = SpannableString(text)
        // With a scale of 0.5, each match is drawn at half the view's text size.
        text.forEachOccurrence(part) { start, end ->
            spannable.setSpan(RelativeSizeSpan(scale), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        textView.text = spannable
    }

    /** The first occurrence of each link text becomes tappable and runs its action. */
    fun setupAgreementLinks(textView: TextView, text: String, linkConfigs: List<AgreementLinkConfig>) {
        val spannable = SpannableString(text)
        linkConfigs.forEach { config ->
            val start = text.indexOf(config.text)
            // The empty check is needed because indexOf of an empty string returns 0, which would
            // give a zero-length span.
            if (start < 0 || config.text.isEmpty()) return@forEach
            spannable.setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) = config.onClick()
            }, start, start + config.text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        textView.text = spannable
        // LinkMovementMethod is what sends taps to a ClickableSpan. The transparent highlight
        // hides the tap background, while the default link colour and underline stay.
        textView.movementMethod = LinkMovementMethod.getInstance()
        textView.highlightColor = Color.TRANSPARENT
    }
}
