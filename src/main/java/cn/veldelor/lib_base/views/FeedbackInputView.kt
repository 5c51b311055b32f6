/*
 * Multi-line feedback box built from an inflated layout. The EditText is capped at 200 characters,
 * and a TextWatcher keeps the counter under it at length/200.
 */
package cn.veldelor.lib_base.views

import android.content.Context
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import cn.zalvatec.koudai.lib_base.R

/**
 * 意见反馈输入框：多行输入，右下角显示 已输入字数/上限
 */
class FeedbackInputView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private val maxLength = 200
    private val etContent: EditText
    private val tvWordCount: TextView

    init {
        orientation = VERTICAL
        // Attaches the layout to this view; the layout must contain et_feedback_content and
        // tv_word_count.
        LayoutInflater.from(context).inflate(R.layout.feedback_input_layout, this, true)
        etContent = findViewById(R.id.et_feedback_content)
        tvWordCount = findViewById(R.id.tv_word_count)
        etContent.filters = arrayOf(InputFilter.LengthFilter(maxLength))
        etContent.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // Because the length filter caps the text, the counter stays between 0/200 and
                // 200/200.
                tvWordCount.text = "${s?.length ?: 0}/$maxLength"
            }
        })
        // The watcher runs only on changes, so the counter is set once for the empty start.
        tvWordCount.text = "0/$maxLength"
    }
}
