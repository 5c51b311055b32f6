/*
 * Handles clicks for a SignInRewardDialog by branching on the action fixed at construction. Both
 * branches dismiss the dialog, and the earn-more callback runs only when a listener is set.
 */
package cn.zalvatec.koudai.main.ui.dialogs

import android.view.View

import cn.zalvatec.koudai.main.utils.track.WithdrawTracker

class SignInRewardClickListener(val dialog: SignInRewardDialog, val action: Int) : View.OnClickListener{
    override fun onClick(view: View?) {
        when (action) {
            // 0: close button, anything else: "earn more"
            0 -> {
                WithdrawTracker.signin20Close()
                dialog.dismiss()
            }

            else -> {
                dialog.onDialogClickListener?.onEarnMoreClick()
                dialog.dismiss()
            }
        }
    }
}
