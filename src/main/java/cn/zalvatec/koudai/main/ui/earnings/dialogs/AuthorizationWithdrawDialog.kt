/*
 * Shows a withdrawal amount in a dialog with a close button and a watch-ad button, and reports
 * taps through callbacks the host sets with the setters. newInstance puts the amount into the
 * fragment arguments, and initView reads it back and keeps only digits and dots. The dialog cannot
 * be dismissed by the back key or by an outside tap, so its only way out is the close button or
 * the host. Both buttons ignore taps that come less than 500 ms after the previous tap on the same
 * view.
 */
package cn.zalvatec.koudai.main.ui.earnings.dialogs

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import cn.veldelor.lib_base.ui.dialogs.BaseDialogFragment
import cn.veldelor.lib_base.utils.LogCatUtils
import cn.veldelor.lib_base.utils.getLastClickTime
import cn.veldelor.lib_base.utils.setLastClickTime
import cn.zalvatec.koudai.databinding.DialogAuthorizationWithdrawBinding

class AuthorizationWithdrawDialog : BaseDialogFragment<DialogAuthorizationWithdrawBinding>() {
    private var onCloseClick: (() -> Unit)? = null
    private var onWatchAdClick: (() -> Unit)? = null
    private var onDialogDismiss: (() -> Unit)? = null

    override fun getViewBinding(
        inflater: LayoutInflater,
        container: ViewGroup?
    ): DialogAuthorizationWithdrawBinding {
        return DialogAuthorizationWithdrawBinding.inflate(inflater, container, false)
    }

    /**
     * Used when the arguments carry no amount.
     */
    private var amount: String = "0.00"


    override fun initView() {
        super.initView()
        isCancelable = false
        setCancelableOnTouchOutside(false)

        amount = arguments?.getString(ARG_AMOUNT) ?: amount
        // Example: "¥12.50元" becomes "12.50", and "1,234.5" becomes "1234.5".
        binding.tvAmount.text = amount.replace(Regex("""[^0-9\.]"""), "")
        binding.ivClose.setOnClickListener {
            // 防抖：两次点击间隔不足 delayTime 时忽略
            val currentTime = System.currentTimeMillis()
            val delayTime = 500L
            LogCatUtils.d("--singleClick- currentClickTime - lastClickTime = ${currentTime - binding.ivClose.getLastClickTime()} delayTime = $delayTime")
            if (currentTime - binding.ivClose.getLastClickTime() >= delayTime) {
                // onCloseClick runs before the dismiss, and the dismiss then reaches onDismiss, so
                // one close tap fires both callbacks.
                onCloseClick?.invoke()
                dismissAllowingStateLoss()
            }
            // The time is stamped on every tap, ignored ones included, so taps at 600 and 1,000 ms
            // leave 1,400 ignored too, since it is only 400 ms after the last tap.
            binding.ivClose.setLastClickTime(currentTime)
        }
        binding.btnWatchAd.setOnClickListener {
            val currentTime = System.currentTimeMillis()
            val delayTime = 500L
            LogCatUtils.d("--singleClick- currentClickTime - lastClickTime = ${currentTime - binding.btnWatchAd.getLastClickTime()} delayTime = $delayTime")
            if (currentTime - binding.btnWatchAd.getLastClickTime() >= delayTime) {
                // Watching the ad leaves the dialog open, so the host must dismiss it itself.
                onWatchAdClick?.invoke()
            }
            binding.btnWatchAd.setLastClickTime(currentTime)
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Fires on every dismissal, including one the host makes after the watch-ad callback.
        onDialogDismiss?.invoke()
    }

    fun setOnCloseClick(listener: () -> Unit) {
        onCloseClick = listener
    }

    fun setOnDialogDismiss(listener: () -> Unit) {
        onDialogDismiss = listener
    }

    fun setOnWatchAdClick(listener: () -> Unit) {
        onWatchAdClick = listener
    }

    companion object {
        /**
         * 弹窗展示的金额文案
         */
        private const val ARG_AMOUNT = "arg_amount"

        fun newInstance(amount: String): AuthorizationWithdrawDialog {
            return AuthorizationWithdrawDialog().apply {
                arguments = Bundle().apply { putString(ARG_AMOUNT, amount) }
                // initView overwrites this field from the arguments, so the bundle entry is the
                // value that counts.
                this.amount = amount
            }
        }
    }
}
