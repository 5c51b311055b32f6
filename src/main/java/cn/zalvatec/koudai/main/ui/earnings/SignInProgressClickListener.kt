/*
 * Handles the sign-in reward dialog's earn-more button: it logs the click, closes the given dialog
 * and opens TaskActivity from MyEarningsActivity.
 */
package cn.zalvatec.koudai.main.ui.earnings

import android.content.Intent
import cn.zalvatec.koudai.main.ui.TaskActivity
import cn.zalvatec.koudai.main.ui.dialogs.SignInRewardDialog
import cn.zalvatec.tracker.Tracker

class SignInProgressClickListener(
    private val dialog: SignInRewardDialog,
    private val activity: MyEarningsActivity
) : SignInRewardDialog.OnDialogClickListener {
    override fun onEarnMoreClick() {
        Tracker.trackClick("withdraw", "withdraw20_signin_btn")
        // The dialog is dismissed before TaskActivity is launched.
        dialog.dismiss()
        // An explicit intent with no extras, so TaskActivity receives nothing from the dialog.
        val intent = Intent(activity, TaskActivity::class.java)
        activity.startActivity(intent)
    }
}
