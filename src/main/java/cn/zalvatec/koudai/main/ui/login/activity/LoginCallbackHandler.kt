/*
 * Reacts to a login outcome on LoginActivity, chosen by type: 0 closes the screen, 1 handles a
 * WeChatLoginResponse, and any other value treats the argument as an error message to track and
 * show.
 */
package cn.zalvatec.koudai.main.ui.login.activity

import android.app.Activity
import cn.veldelor.lib_base.utils.ToastUtils
import cn.zalvatec.koudai.main.ui.login.api.WeChatLoginResponse
import cn.zalvatec.koudai.main.utils.track.LoginTracker

class LoginCallbackHandler(
    private val activity: LoginActivity,
    private val type: Int  // 0=返回, 1=登录成功, 2=登录失败
) : (Any?) -> Unit {
    override fun invoke(response: Any?) {
        when (type) {
            0 -> activity.finish()
            1 -> {
                // A null response does nothing, and a non-null value of another type throws
                // ClassCastException.
                val successResponse = response as WeChatLoginResponse?
                successResponse?.let {
                    LoginTracker.trackLoginResult("success", activity.getLoginElapsedTime())
                    ToastUtils.showShort("登录成功,快去听书领金币吧～")
                    // The result is set before finish so the calling screen receives RESULT_OK.
                    activity.setResult(Activity.RESULT_OK)
                    activity.finish()
                }
            }
            else -> {
                val message = response as String?
                message?.let {
                    LoginTracker.trackLoginResult("fail", activity.getLoginElapsedTime(), "server", it)
                    ToastUtils.showShort(it)
                }
            }
        }
    }
}
