/*
 * Feeds WXEntryActivity the response objects the WeChat OpenSDK would deliver and checks where
 * each one ends up. A login response reaches the registered WeChatLoginCallback, which here drives
 * LoginViewModel against the backend, so the user ends up stored in UserManager. An empty code
 * yields an error message and no stored user. A merchant-transfer response reaches the withdraw
 * callback only while that callback is registered with WeChatPayManager.
 */
package cn.zalvatec.koudai.wxapi

import android.app.Application
import android.os.Looper
import cn.veldelor.lib_base.net.NetworkConfig
import cn.veldelor.lib_base.utils.ContextUtil
import cn.veldelor.lib_base.utils.SharedPreferencesUtil
import cn.veldelor.lib_base.utils.UserManager
import cn.zalvatec.koudai.WeChatLoginCallback
import cn.zalvatec.koudai.WeChatLoginCallbackManager
import cn.zalvatec.koudai.WeChatLoginError
import cn.zalvatec.koudai.WeChatPayCallback
import cn.zalvatec.koudai.WeChatPayError
import cn.zalvatec.koudai.WeChatPayManager
import cn.zalvatec.koudai.main.ui.login.vm.LoginViewModel
import com.tencent.mm.opensdk.modelbiz.WXOpenBusinessView
import com.tencent.mm.opensdk.modelmsg.SendAuth
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.util.UUID

/** WeChat's answers as the OpenSDK hands them to the entry activity, the login through the replacement backend. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class WXEntryActivityTest {
    private lateinit var app: Application

    /**
     * Every test gets these three utilities initialised against Robolectric's application before
     * it builds a view model or the entry activity.
     */
    @Before
    fun init() {
        app = RuntimeEnvironment.getApplication()
        ContextUtil.init(app)
        SharedPreferencesUtil.init(app)
        NetworkConfig.init(app)
    }

    /**
     * Idles the main looper and then sleeps 20 ms, repeating until done() holds or 15 seconds
     * pass. It returns silently on timeout, so the assertion after each call is what reports the
     * failure.
     */
    private fun idleUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    @Test
    fun aCodeFromWeChatLogsTheUserInAndAnErrorAnswerKeepsThemOut() {
        val vm = LoginViewModel(app)
        // As LoginActivity registers it in onResume.
        WeChatLoginCallbackManager.registerCallback(object : WeChatLoginCallback {
            // Success passes the code and state straight to the view model, as a registered page
            // would. An error or a cancel fails the test at once.
            override fun onSuccess(code: String, state: String?) = vm.loginWithWeChat(code, state)
            override fun onError(error: WeChatLoginError, message: String) = throw AssertionError(message)
            override fun onCancel() = throw AssertionError("cancel")
        })
        val entry = Robolectric.buildActivity(WXEntryActivity::class.java).setup().get()
        // A random code on each run means the backend has never seen this code before.
        entry.onResp(SendAuth.Resp().apply { errCode = 0; code = "wx-" + UUID.randomUUID(); state = "wechat_login" })
        // The entry activity is already finishing when onResp returns, before the login has
        // completed.
        assertTrue(entry.isFinishing)
        idleUntil { vm.loginSuccess.value != null }
        assertTrue(UserManager.isLoggedIn())
        // loginSuccess carries the same user id string that UserManager now holds.
        assertEquals(UserManager.getUserIdString(), vm.loginSuccess.value)
        assertTrue(UserManager.getUserName().isNotEmpty())

        // Logging out first lets the last check show that the failed login stored nothing.
        UserManager.logout()
        // The backend answers 400 to an empty code.
        vm.loginWithWeChat("", "wechat_login")
        idleUntil { vm.loginError.value != null }
        assertEquals("登录失败，请重试", vm.loginError.value)
        assertFalse(UserManager.isLoggedIn())
    }

    @Test
    fun aTransferAnswerReachesThePageWaitingForIt() {
        val seen = mutableListOf<String>()
        val page = object : WeChatPayCallback {
            override fun onSuccess() { seen += "success" }
            override fun onError(error: WeChatPayError, message: String) { seen += "error" }
            override fun onCancel() { seen += "cancel" }
        }
        // The transfer answer is delivered synchronously, so seen is checked without idling.
        WeChatPayManager.registerWithdrawCallback(page)
        val entry = Robolectric.buildActivity(WXEntryActivity::class.java).setup().get()
        // The result in extMsg selects the callback: cancel here, even though errCode is 0.
        entry.onResp(WXOpenBusinessView.Resp().apply { errCode = 0; businessType = "requestMerchantTransfer"; extMsg = """{"result":"cancel"}""" })
        assertEquals(listOf("cancel"), seen)

        // A page that left (onPause) no longer hears of the next transfer.
        WeChatPayManager.registerWithdrawCallback(page)
        WeChatPayManager.unregisterWithdrawCallback(page)
        // This answer sets neither errCode nor businessType. With the page unregistered, seen must
        // stay at its single earlier entry.
        entry.onResp(WXOpenBusinessView.Resp().apply { extMsg = """{"result":"success"}""" })
        assertEquals(listOf("cancel"), seen)
    }
}
