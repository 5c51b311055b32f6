/*
 * Turns a dialog button kind into a step posted to the consent screen's root view, so it runs
 * later on the main thread through DispatchRunnable.
 */
package cn.zalvatec.koudai.main.ui

import app.runnable.DispatchRunnable
import cn.veldelor.lib_base.utils.SharedPreferencesUtil
import cn.zalvatec.koudai.application.App
import cn.zalvatec.koudai.main.ui.web.H5Activity

/**
 * Buttons of the "service unavailable" dialog on the consent screen:
 * 6 agree and continue, 1 give up (leave the app), 2 user agreement, 3 privacy policy.
 */
class PrivacyDialogAction(
    private val activity: PrivacyActivity,
    private val kind: Int
) : () -> Unit {
    override fun invoke() {
        activity.binding.root.post(DispatchRunnable(17, activity, Action {
            // Any kind other than 6, 1 or 2, including 3, opens the privacy policy.
            when (kind) {
                6 -> {
                    // The flag is written first, so the next launch skips the consent screen.
                    SharedPreferencesUtil.putBoolean("user_agreement_accepted", true)
                    App.instance?.startEmasApm()
                    activity.onAgreeAndContinue()
                }
                1 -> activity.finishAffinity()
                2 -> H5Activity.start(activity, H5Activity.TITLE_USER_PROTOCOL, H5Activity.URL_USER_PROTOCOL)
                else -> H5Activity.start(activity, H5Activity.TITLE_PRIVACY_POLICY, H5Activity.URL_PRIVACY_POLICY)
            }
        }))
    }
}
