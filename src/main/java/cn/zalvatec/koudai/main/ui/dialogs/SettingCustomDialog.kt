/*
 * Builds the settings page's two-button dialog, keeping its values in fields and copying them to
 * the binding in initView. Unlike CustomDialog it has no style hooks, and it shows the title view
 * even when the title is empty. Its side margin is fixed at 36 dp. Back presses and outside taps
 * do not close it.
 */
package cn.zalvatec.koudai.main.ui.dialogs

import android.content.Context
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import cn.veldelor.lib_base.ui.dialogs.BaseDialogFragment
import cn.zalvatec.koudai.databinding.DialogCustomSettingBinding

/**
 * 设置页通用弹窗：标题、内容和左右两个按钮（primary 在左，secondary 在右）。
 * A button whose text is empty is hidden; tapping a button runs its listener and closes the dialog.
 */
class SettingCustomDialog() : BaseDialogFragment<DialogCustomSettingBinding>() {

    /**
     * Starts empty, so without setTitle or a constructor title the title view shows no text.
     */
    private var title: CharSequence = ""
    private var message: CharSequence? = null
    private var leftText: String? = null
    private var rightText: String? = null
    private var leftListener: View.OnClickListener? = null
    private var rightListener: View.OnClickListener? = null

    /**
     * The primary text and listener go to the left button, and the secondary ones go to the right
     * button.
     */
    constructor(
        context: Context,
        title: String,
        content: String?,
        primaryText: String?,
        primaryClickListener: View.OnClickListener?,
        secondaryText: String?,
        secondaryClickListener: View.OnClickListener?
    ) : this() {
        this.title = title
        message = content
        leftText = primaryText
        leftListener = primaryClickListener
        rightText = secondaryText
        rightListener = secondaryClickListener
    }

    fun setTitle(title: String) { this.title = title }
    fun setSpannableMessage(message: CharSequence) { this.message = message }
    fun setLeft(text: String) { leftText = text }
    fun setRight(text: String) { rightText = text }
    fun setOnLeftListener(listener: View.OnClickListener) { leftListener = listener }
    fun setOnRightListener(listener: View.OnClickListener) { rightListener = listener }

    /**
     * 36 dp per side, cut to whole pixels. At density 3 on a 1080 px screen the dialog is 864 px
     * wide, and at density 2.75 each margin is 99 px.
     */
    override fun getDialogWidth() =
        resources.displayMetrics.widthPixels - 2 * (36 * resources.displayMetrics.density).toInt()

    override fun getViewBinding(inflater: LayoutInflater, container: ViewGroup?) =
        DialogCustomSettingBinding.inflate(inflater, container, false)

    override fun initView() {
        isCancelable = false
        binding.tvDialogTitle.text = title
        binding.tvDialogContent.text = message
        // Links in a spannable message (agreement pages) stay tappable.
        binding.tvDialogContent.movementMethod = LinkMovementMethod.getInstance()
        bindButton(binding.btnLeft, leftText, leftListener)
        bindButton(binding.btnRight, rightText, rightListener)
    }

    private fun bindButton(button: TextView, text: String?, listener: View.OnClickListener?) {
        button.text = text
        button.visibility = if (text.isNullOrEmpty()) View.GONE else View.VISIBLE
        // Runs the listener, if there is one, and then always dismisses.
        button.setOnClickListener {
            listener?.onClick(it)
            dismiss()
        }
    }
}
