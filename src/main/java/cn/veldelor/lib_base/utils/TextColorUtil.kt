/*
 * Builds a SpannableString of the text and puts a colour span, plus an optional absolute size
 * span, on every match of every keyword. It sets the default colour on the view before setting the
 * text. The three public functions differ only in the keywords they pass and whether a size is
 * given; forEachOccurrence does the matching.
 */
package cn.veldelor.lib_base.utils

import android.text.SpannableString
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.util.TypedValue
import android.widget.TextView

/** Every occurrence of each keyword is coloured; the rest of the text takes the default colour. */
object TextColorUtil {

    fun setHighlightText(textView: TextView, text: String, keywords: Array<String>, highlightColor: Int, defaultColor: Int) {
        textView.setTextColor(defaultColor)
        textView.text = highlight(text, keywords.asList(), highlightColor, 0)
    }

    /** Numbers in the text are highlighted as well as the keywords. */
    fun highlightNumbersAndKeywords(textView: TextView, text: String, keywords: Array<String>, highlightColor: Int, defaultColor: Int) {
        // Matches integers and decimals, such as "12.5" and "3" in "12.5 or 3". Each match is then
        // highlighted wherever it occurs.
        val numbers = Regex("\\d+(\\.\\d+)?").findAll(text).map { it.value }
        textView.setTextColor(defaultColor)
        textView.text = highlight(text, keywords.asList() + numbers, highlightColor, 0)
    }

    /** Sizes are in sp. */
    fun highlightAndEnlarge(
        textView: TextView, text: String, keywords: Array<String>, highlightColor: Int, highlightSize: Float,
        defaultColor: Int, defaultSize: Float
    ) {
        textView.setTextColor(defaultColor)
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, defaultSize)
        // Converted with the font scale: 18 sp at a scale of 3 gives 54 px, truncated to an Int.
        val sizePx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, highlightSize, textView.resources.displayMetrics)
        textView.text = highlight(text, keywords.asList(), highlightColor, sizePx.toInt())
    }

    private fun highlight(text: String, keywords: List<String>, color: Int, sizePx: Int): SpannableString {
        val spannable = SpannableString(text)
        keywords.forEach { keyword ->
            text.forEachOccurrence(keyword) { start, end ->
                spannable.setSpan(ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                // A size of 0 means no size span. The other callers pass 0, and a size under 1 px
                // truncates to 0 and is dropped.
                if (sizePx > 0) spannable.setSpan(AbsoluteSizeSpan(sizePx), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        }
        return spannable
    }
}

/**
 * Matching is case-sensitive and resumes after each match, so matches never overlap: "aa" in "aaa"
 * matches once, at 0. An empty part matches nothing.
 */
internal inline fun String.forEachOccurrence(part: String, action: (start: Int, end: Int) -> Unit) {
    if (part.isEmpty()) return
    var index = indexOf(part)
    while (index >= 0) {
        action(index, index + part.length)
        index = indexOf(part, index + part.length)
    }
}
