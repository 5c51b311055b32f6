/*
 * Builds a general dialog fragment that keeps its texts, buttons and listeners in fields and
 * copies them to the binding in initView. Style calls are queued as lambdas on the binding. They
 * run at the end of initView in call order, so they override what initView set.
 * setDialogMarginHorizontal instead feeds getDialogWidth. Back presses and outside taps do not
 * cancel the dialog, so it closes only through a button or the close icon.
 */
package cn.zalvatec.koudai.main.ui.dialogs

import android.content.Context
import android.graphics.Typeface
import android.text.method.LinkMovementMethod
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import cn.veldelor.lib_base.ui.dialogs.BaseDialogFragment
import cn.zalvatec.koudai.databinding.DialogCustomBinding

/**
 * 通用弹窗：标题、内容、左右按钮和可选的右上角关闭按钮。
 * The style setters may be called before show(); each is applied once the view exists. A button
 * whose text is empty is hidden; tapping a button runs its listener and closes the dialog.
 */
class CustomDialog() : BaseDialogFragment<DialogCustomBinding>() {

    private var title: CharSequence? = null
    private var message: CharSequence? = null
    private var leftText: String? = null
    private var rightText: String? = null
    private var leftListener: View.OnClickListener? = null
    private var rightListener: View.OnClickListener? = null
    private var closeListener: (() -> Unit)? = null
    /**
     * If the same style setter is called twice, both blocks are queued and the later one wins.
     */
    private val styles = mutableListOf<DialogCustomBinding.() -> Unit>()
    /**
     * Side gap in dp on each side, 36 unless setDialogMarginHorizontal changes it before the width
     * is read.
     */
    private var dialogMarginDp = 36

    constructor(
        context: Context,
        title: String?,
        content: String?,
        leftText: String?,
        leftListener: View.OnClickListener?,
        rightText: String?,
        rightListener: View.OnClickListener?
    ) : this() {
        this.title = title
        message = content
        this.leftText = leftText
        this.leftListener = leftListener
        this.rightText = rightText
        this.rightListener = rightListener
    }

    fun setTitle(title: String) { this.title = title }
    fun setMessage(message: String) { this.message = message }
    fun setSpannableMessage(message: CharSequence) { this.message = message }
    fun setRight(text: String) { rightText = text }
    fun setOnRightListener(listener: View.OnClickListener) { rightListener = listener }
    /**
     * This setter and the next one write the same listener, so the last call wins.
     */
    fun setOnCloseListener(listener: () -> Unit) { closeListener = listener }
    fun setCloseButtonListener(listener: () -> Unit) { closeListener = listener }

    fun showCloseButton() = style { ivDialogClose.visibility = View.VISIBLE }
    fun setGravityMessage(gravity: Int) = style { tvDialogContent.gravity = gravity }
    /**
     * Assigning TextView.textSize sets the size in sp.
     */
    fun setContentTextSize(sp: Float) = style { tvDialogContent.textSize = sp }
    fun setContentBold(bold: Boolean) = style { tvDialogContent.typeface = if (bold) Typeface.DEFAULT_BOLD else Typeface.DEFAULT }
    fun setContentLineSpacingMultiplier(multiplier: Float) = style { tvDialogContent.setLineSpacing(0f, multiplier) }
    fun setContentMarginHorizontal(dp: Int) = style { margins(tvDialogContent, start = px(dp), end = px(dp)) }
    fun setContentTopMargin(dp: Int) = style { margins(tvDialogContent, top = px(dp)) }
    fun setButtonTopMargin(dp: Int) = style { margins(llButtonsHorizontal, top = px(dp)) }
    fun setDialogMarginHorizontal(dp: Int) { dialogMarginDp = dp }
    fun setButtonHeight(dp: Int) = style { listOf(btnLeft, btnRight).forEach { it.layoutParams.height = px(dp) } }
    fun setButtonTextSize(sp: Float) = style { btnLeft.textSize = sp; btnRight.textSize = sp }

    private fun style(block: DialogCustomBinding.() -> Unit) { styles += block }

    /**
     * Rounds toward zero: 36 dp at density 2.75 gives 99 px.
     */
    private fun px(dp: Int) =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp.toFloat(), resources.displayMetrics).toInt()

    /**
     * A null argument keeps the current margin, and a view without MarginLayoutParams is left
     * unchanged. Setting layoutParams again makes the change take effect.
     */
    private fun margins(view: View, start: Int? = null, top: Int? = null, end: Int? = null) {
        val lp = view.layoutParams as? ViewGroup.MarginLayoutParams ?: return
        lp.marginStart = start ?: lp.marginStart
        lp.topMargin = top ?: lp.topMargin
        lp.marginEnd = end ?: lp.marginEnd
        view.layoutParams = lp
    }

    /**
     * For example, a 1080 px screen at density 3 with the default 36 dp gives 1080 - 2 * 108 = 864
     * px.
     */
    override fun getDialogWidth() = resources.displayMetrics.widthPixels - 2 * px(dialogMarginDp)

    override fun getViewBinding(inflater: LayoutInflater, container: ViewGroup?) =
        DialogCustomBinding.inflate(inflater, container, false)

    override fun initView() {
        isCancelable = false
        binding.tvDialogTitle.text = title
        // A null or empty title hides the title view.
        binding.tvDialogTitle.visibility = if (title.isNullOrEmpty()) View.GONE else View.VISIBLE
        binding.tvDialogContent.text = message
        // Lets ClickableSpans in a spannable message respond to taps.
        binding.tvDialogContent.movementMethod = LinkMovementMethod.getInstance()
        bindButton(binding.btnLeft, leftText, leftListener)
        bindButton(binding.btnRight, rightText, rightListener)
        // The close icon runs closeListener first and then dismisses. Its visibility comes from
        // the layout unless showCloseButton was queued.
        binding.ivDialogClose.setOnClickListener {
            closeListener?.invoke()
            dismiss()
        }
        // Runs last so that the queued styles override the setup above.
        styles.forEach { it(binding) }
    }

    private fun bindButton(button: TextView, text: String?, listener: View.OnClickListener?) {
        button.text = text
        button.visibility = if (text.isNullOrEmpty()) View.GONE else View.VISIBLE
        button.setOnClickListener {
            // A button without a listener still closes the dialog.
            listener?.onClick(it)
            dismiss()
        }
    }
}
