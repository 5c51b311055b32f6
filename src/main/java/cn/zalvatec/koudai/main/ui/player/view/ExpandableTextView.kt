/*
 * Text view that shortens long text itself instead of relying on maxLines: setText stores the full
 * text, resets to collapsed and calls render, which lays the text out with StaticLayout at the
 * current content width. Text that fits in maxLinesOnShrink lines is shown unchanged. Longer text
 * either gets a trimmed last line, an ellipsis and a coloured expand hint, or is shown in full
 * with a shrink hint. Clicks flip expanded and a width change re-renders. The setters only store
 * values, so call them before setText.
 */
package cn.zalvatec.koudai.main.ui.player.view

import android.content.Context
import android.graphics.Color
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.StaticLayout
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * 可展开的简介：收起时最多 [setMaxLinesOnShrink] 行，末尾接「…」与展开提示；点击展开全文（末尾接收起提示），再点收起。
 */
class ExpandableTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.textViewStyle
) : AppCompatTextView(context, attrs, defStyleAttr) {

    private var fullText: CharSequence = ""
    private var maxLinesOnShrink = 3
    private var toExpandHint = "展开"
    private var toShrinkHint = "收起"
    private var expandHintColor = Color.BLUE
    private var shrinkHintColor = Color.BLUE
    private var expandHintShow = true
    private var shrinkHintShow = true
    /**
     * False shows the text with no line limit and makes clicks do nothing.
     */
    private var needExpand = true

    var expanded = false
        private set

    init {
        setOnClickListener {
            if (needExpand) {
                expanded = !expanded
                render()
            }
        }
        // Only width changes matter; the render is posted so that it runs after the current layout
        // pass.
        addOnLayoutChangeListener { _, left, _, right, _, oldLeft, _, oldRight, _ ->
            if (right - left != oldRight - oldLeft) post { render() }
        }
    }

    fun setMaxLinesOnShrink(lines: Int) { maxLinesOnShrink = lines }
    fun setToExpandHint(hint: String) { toExpandHint = hint }
    fun setExpandHintColor(color: Int) { expandHintColor = color }
    fun setShrinkHintColor(color: Int) { shrinkHintColor = color }
    fun setExpandHintShow(show: Boolean) { expandHintShow = show }
    fun setShrinkHintShow(show: Boolean) { shrinkHintShow = show }
    fun setNeedExpand(need: Boolean) { needExpand = need }

    /**
     * Only this String overload records fullText; text set through the CharSequence overloads is
     * replaced by fullText on the next click or resize.
     */
    fun setText(text: String?) {
        fullText = text ?: ""
        expanded = false
        render()
    }

    private fun render() {
        val available = width - compoundPaddingLeft - compoundPaddingRight
        if (!needExpand || available <= 0) {
            // not measured yet: plain line limit until the first layout
            maxLines = if (needExpand && !expanded) maxLinesOnShrink else Int.MAX_VALUE
            super.setText(fullText, BufferType.NORMAL)
            return
        }
        // The limit is lifted because the shortened text itself carries the truncation.
        maxLines = Int.MAX_VALUE
        val layout = StaticLayout.Builder.obtain(fullText, 0, fullText.length, paint, available).build()
        // Example: with a limit of 3 and a 3-line layout, the text is shown as is, with no hint in
        // either state.
        if (layout.lineCount <= maxLinesOnShrink) {
            super.setText(fullText, BufferType.NORMAL)
            return
        }
        val shown = SpannableStringBuilder()
        if (expanded) {
            shown.append(fullText)
            if (shrinkHintShow) shown.appendHint(toShrinkHint, shrinkHintColor)
        } else {
            val tail = "…" + if (expandHintShow) toExpandHint else ""
            val lastStart = layout.getLineStart(maxLinesOnShrink - 1)
            var end = layout.getLineEnd(maxLinesOnShrink - 1)
            while (end > lastStart && paint.measureText(fullText, lastStart, end) + paint.measureText(tail) > available) end--
            shown.append(fullText.subSequence(0, end).trimEnd()).append("…")
            if (expandHintShow) shown.appendHint(toExpandHint, expandHintColor)
        }
        super.setText(shown, BufferType.SPANNABLE)
    }

    private fun SpannableStringBuilder.appendHint(hint: String, color: Int) {
        val start = length
        append(hint)
        // Exclusive bounds keep any text appended later uncoloured.
        setSpan(ForegroundColorSpan(color), start, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }
}
