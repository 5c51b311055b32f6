/*
 * Click callback for the login screen's agreement links: invoking it records a click event and
 * opens the matching agreement page in H5Activity, with the page chosen by type.
 */
package cn.zalvatec.koudai.main.ui.login.activity

import cn.zalvatec.koudai.main.ui.web.H5Activity
import cn.zalvatec.tracker.Tracker

class AgreementLinkHandler(
    private val activity: LoginActivity,
    private val type: Int  // 0=用户协议, 1=隐私协议
) : () -> Unit {
    override fun invoke() {
        // Only 0 selects the user agreement; any other value, not just 1, opens the privacy
        // policy.
        if (type == 0) {
            Tracker.trackClick("login", "user_agreement")
            H5Activity.start(
                activity,
                "用户协议",
                "https://www.storyapp.example/src/user-agreement.html"
            )
        } else {
            Tracker.trackClick("login", "privacy_agreement")
            H5Activity.start(
                activity,
                "隐私协议",
                "https://www.storyapp.example/src/privacy-policy.html"
            )
        }
    }
}
