/*
 * Shows a pending cash amount in a dialog that back press and outside touches cannot cancel. It
 * logs an exposure when its view is set up and a click for each button. The withdraw button runs
 * onWithdrawClickListener and then dismisses, while the close icon only dismisses. Every dismissal
 * then reaches onDismiss, which fires onDialogDismissListener, so after a withdraw click the
 * withdraw callback is invoked before the dismiss callback.
 */
package cn.zalvatec.koudai.main.ui.dialogs

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.viewbinding.ViewBinding
import cn.veldelor.lib_base.ui.dialogs.BaseDialogFragment
import cn.veldelor.lib_base.utils.singleClick
import cn.zalvatec.koudai.databinding.DialogWechatPaymentBinding
import cn.zalvatec.koudai.main.utils.track.GlobalTracker

/**
 * Wechat Payment Dialog
 */
class WechatPaymentDialog : BaseDialogFragment<ViewBinding>() {

    var onDialogDismissListener: (() -> Unit)? = null
    var onWithdrawClickListener: (() -> Unit)? = null
    var amount: String = "0.3" // Default amount

    companion object {
        fun newInstance(amount: String = "0.3"): WechatPaymentDialog {
            val dialog = WechatPaymentDialog()
            dialog.amount = amount
            return dialog
        }
    }

    override fun getViewBinding(inflater: LayoutInflater, container: ViewGroup?): ViewBinding {
        return DialogWechatPaymentBinding.inflate(inflater, container, false)
    }

    override fun initView() {
        super.initView()
        (binding as DialogWechatPaymentBinding).tvMainAmount.text = amount
        // A non-numeric amount is tracked as 0: "abc" is sent as 0, while "0.3" is sent as 0.3.
        GlobalTracker.exp(
            "pending_cash_popup",
            "pending_amount" to (amount.toDoubleOrNull() ?: 0)
        )
        // Withdraw button click
        (binding as DialogWechatPaymentBinding).btnWithdraw.singleClick(500) {
            GlobalTracker.clk(
                "pending_cash_withdraw_btn",
                "pending_amount" to (amount.toDoubleOrNull() ?: 0)
            )
            // Trigger withdraw callback
            onWithdrawClickListener?.invoke()
            dismiss()
        }

        // Close icon click
        (binding as DialogWechatPaymentBinding).ivClose.singleClick(500) {
            GlobalTracker.clk("pending_cash_close")
            dismiss()
        }
    }


    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // Turns off back-press and outside-touch cancelling, so the dialog closes through its two
        // buttons.
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        return dialog
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Runs on every dismissal, after the superclass has handled it.
        onDialogDismissListener?.invoke()
    }
}
