/*
 * Numeric code entry that reports as soon as the code is full. A length filter caps the text at
 * digitCount, a TextWatcher calls onPasswordComplete when that length is reached, and the current
 * mode picks the callback. onDraw replaces the EditText's own drawing with one underline per digit
 * and the typed digit centred above it. Callers set the mode, the comparison password and the
 * callback, and call clearInput to start over. For confirming, the FIRST_SET entry is stored with
 * setSavedPassword before switching to CONFIRM_SET.
 */
package cn.veldelor.lib_base.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText
import cn.zalvatec.koudai.lib_base.R

/**
 * 数字密码输入框：每位数字画在一条下划线上，输满后按模式回调
 */
class DigitPasswordEditText @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : AppCompatEditText(context, attrs) {

    private val digitCount: Int
    private val textSizeRatio: Float
    private val underlineHeight: Float
    private val underlineSpacing: Float
    private val underlinePaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val digitPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { textAlign = Paint.Align.CENTER }

    private var mode = PasswordMode.FIRST_SET
    private var savedPassword = ""
    private var callback: PasswordCallback? = null

    init {
        val d = resources.displayMetrics.density
        // Defaults: 4 digits, text at half the cell width, a 2 dp grey underline and 16 dp between
        // cells.
        val a = context.obtainStyledAttributes(attrs, R.styleable.DigitPasswordEditText)
        digitCount = a.getInt(R.styleable.DigitPasswordEditText_digitCount, 4)
        textSizeRatio = a.getFloat(R.styleable.DigitPasswordEditText_textSizeRatio, 0.5f)
        underlinePaint.color = a.getColor(R.styleable.DigitPasswordEditText_underlineColor, Color.parseColor("#CCCCCC"))
        underlineHeight = a.getDimension(R.styleable.DigitPasswordEditText_underlineHeight, 2 * d)
        underlineSpacing = a.getDimension(R.styleable.DigitPasswordEditText_underlineSpacing, 16 * d)
        a.recycle()
        // No background and no cursor, since onDraw draws everything that shows.
        background = null
        isCursorVisible = false
        inputType = InputType.TYPE_CLASS_NUMBER
        filters = arrayOf(InputFilter.LengthFilter(digitCount))
        addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // Fires each time the text reaches full length.
                if (s != null && s.length == digitCount) onPasswordComplete(s.toString())
            }
        })
    }

    fun setPasswordMode(mode: PasswordMode) {
        this.mode = mode
    }

    /**
     * The password to compare with: the first entry when confirming, the stored one when verifying.
     */
    fun setSavedPassword(password: String) {
        savedPassword = password
    }

    fun setPasswordCallback(callback: PasswordCallback) {
        this.callback = callback
    }

    fun clearInput() {
        setText("")
    }

    private fun onPasswordComplete(password: String) {
        // With no callback set, a completed entry is ignored.
        val cb = callback ?: return
        when (mode) {
            PasswordMode.FIRST_SET -> cb.onFirstPasswordSet(password)
            PasswordMode.CONFIRM_SET ->
                if (password == savedPassword) cb.onPasswordConfirmed(password) else cb.onPasswordMismatch()
            PasswordMode.VERIFY -> cb.onPasswordVerified(password == savedPassword)
        }
    }

    override fun onSelectionChanged(selStart: Int, selEnd: Int) {
        // The caret always stays at the end, so digits are entered and deleted only there.
        val end = text?.length ?: 0
        // setSelection calls this again with the end position, and that call reaches super.
        if (selStart != end || selEnd != end) setSelection(end) else super.onSelectionChanged(selStart, selEnd)
    }

    override fun onDraw(canvas: Canvas) {
        // Cells share what is left after padding and gaps. A 400 px width with no padding, 48 px
        // gaps and 4 digits gives (400 - 144) / 4 = 64 px cells starting at 0, 112, 224 and 336.
        val cell = (width - paddingLeft - paddingRight - underlineSpacing * (digitCount - 1)) / digitCount
        val bottom = (height - paddingBottom).toFloat()
        digitPaint.color = currentTextColor
        digitPaint.textSize = cell * textSizeRatio
        val digits = text?.toString().orEmpty()
        for (i in 0 until digitCount) {
            val left = paddingLeft + i * (cell + underlineSpacing)
            canvas.drawRect(left, bottom - underlineHeight, left + cell, bottom, underlinePaint)
            if (i < digits.length) {
                // Centres the glyph between the top padding and the underline. Ascent is negative,
                // so subtracting half of descent + ascent puts the text's middle, not its
                // baseline, on that midline.
                val baseline = (paddingTop + bottom - underlineHeight) / 2 - (digitPaint.descent() + digitPaint.ascent()) / 2
                // Draws only character i, so each digit lands in its own cell.
                canvas.drawText(digits, i, i + 1, left + cell / 2, baseline, digitPaint)
            }
        }
    }
}
