/*
 * Handles taps on the privacy-agreement page: a viewType of 0 is treated as a refusal and any
 * other value as acceptance. A refusal logs a click event and, while the activity is still alive,
 * builds a ServiceUnavailableDialog. Each of that dialog's four buttons is routed to a
 * PrivacyDialogAction built with the activity and its own integer code, and the dialog is handed
 * to a DispatchRunnable posted on the root view. An acceptance logs a click, stores the accepted
 * flag, starts APM if the App instance exists, and then passes control back to the activity.
 */
package cn.zalvatec.koudai.main.ui

import android.view.View
import cn.veldelor.lib_base.utils.LogCatUtils
import cn.veldelor.lib_base.utils.SharedPreferencesUtil
import cn.zalvatec.koudai.application.App
import cn.zalvatec.koudai.main.ui.dialogs.ServiceUnavailableDialog
import cn.zalvatec.koudai.main.utils.track.GlobalTracker
import app.runnable.DispatchRunnable

/**
 * 隐私协议页点击监听
 * 处理"不同意"与"同意"按钮的点击事件
 */
class PrivacyClickListener(
    private val activity: PrivacyActivity,
    private val viewType: Int
) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (viewType) {
            // 不同意
            0 -> {
                GlobalTracker.clk("agreement_disagree_btn")
                // 显示服务无法使用弹窗
                activity.apply {
                    // The dialog is not built for an activity that is finishing or already
                    // destroyed, so such a tap only records the click event.
                    if (!isFinishing && !isDestroyed) {
                        try {
                            val dialog = ServiceUnavailableDialog.newInstance()
                            dialog.setOnAgreeAndContinueClickListener(PrivacyDialogAction(this, 6))
                            dialog.setOnGiveUpClickListener(PrivacyDialogAction(this, 1))
                            dialog.setOnUserAgreementClickListener(PrivacyDialogAction(this, 2))
                            dialog.setOnPrivacyPolicyClickListener(PrivacyDialogAction(this, 3))
                            // Posting to the root view queues the runnable on the view's message
                            // queue, so it runs after this click callback has returned.
                            binding.root.post(DispatchRunnable(16, this, dialog))
                        } catch (e: Exception) {
                            // A failure while building the dialog is only logged, so the tap
                            // leaves the page unchanged instead of crashing.
                            LogCatUtils.e("PrivacyActivity", "显示服务无法提供弹窗失败", e)
                        }
                    }
                }
            }
            // 同意
            else -> {
                GlobalTracker.clk("agreement_agree_btn")
                // The flag is stored before onAgreeAndContinue runs, so it is already saved when
                // the activity moves on.
                SharedPreferencesUtil.putBoolean("user_agreement_accepted", true)
                // If App.instance is null, the ?. call skips the APM start and the flow still
                // continues.
                App.instance?.startEmasApm()
                activity.onAgreeAndContinue()
            }
        }
    }
}
