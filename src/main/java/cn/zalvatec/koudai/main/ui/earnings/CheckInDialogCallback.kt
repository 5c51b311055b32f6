/*
 * Forwards a NewComerDialog's check-in tap to the earnings activity, handing over the same dialog
 * instance this callback was built with.
 */
package cn.zalvatec.koudai.main.ui.earnings

import cn.zalvatec.koudai.main.ui.cash.dialogs.NewComerDialog

/**
 * 签到对话框回调
 */
internal class CheckInDialogCallback(
    private val activity: MyEarningsActivity,
    private val dialog: NewComerDialog
) : NewComerDialog.NewComerDialogCallback {
        override fun onCheckInClick() {
            activity.handleNewComerDialogButtonClick(dialog)
        }
    }
