/*
 * Shows a coin amount with a withdraw-to-WeChat button and a close icon, in a dialog that back
 * press and outside touches cannot cancel. The withdraw button only notifies onDialogClickListener
 * and leaves the dialog open, so closing it is up to the listener. The close icon logs a click and
 * then dismisses.
 */
package cn.zalvatec.koudai.main.ui.dialogs

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.viewbinding.ViewBinding
import cn.veldelor.lib_base.ui.dialogs.BaseDialogFragment
import cn.veldelor.lib_base.utils.singleClick
import cn.zalvatec.koudai.databinding.DialogWechatRewardBinding
import cn.zalvatec.tracker.Tracker

/**
 * Wechat Reward Dialog
 */
class WechatRewardDialog : BaseDialogFragment<ViewBinding>() {

    interface OnDialogClickListener {
        fun onWithdrawToWechatClick()
    }

    /**
     * When this is null, the withdraw button does nothing.
     */
    var onDialogClickListener: OnDialogClickListener? = null
    var coinAmount: String = "0"

    companion object {
        /**
         * Sets coinAmount on the new instance; initView reads it to fill the amount text.
         */
        fun newInstance(coinAmount: String = "0"): WechatRewardDialog {
            val dialog = WechatRewardDialog()
            dialog.coinAmount = coinAmount
            return dialog
        }
    }

    override fun getViewBinding(inflater: LayoutInflater, container: ViewGroup?): ViewBinding {
        return DialogWechatRewardBinding.inflate(inflater, container, false)
    }

    override fun initView() {
        super.initView()
        (binding as DialogWechatRewardBinding).tvCoinAmount.text = coinAmount.toString()

        // Withdraw to WeChat button click
        (binding as DialogWechatRewardBinding).btnWithdrawToWechat.singleClick(500) {
            onDialogClickListener?.onWithdrawToWechatClick()
        }

        // Close icon click
        (binding as DialogWechatRewardBinding).ivClose.singleClick(500) {
            // Logs the close click under the withdraw category, with a fixed ab_group of A.
            Tracker.trackClick(
                "withdraw",
                "signin_reward_close",
                mapOf("ab_group" to "A")
            )
            dismiss()
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        return dialog
    }
}
