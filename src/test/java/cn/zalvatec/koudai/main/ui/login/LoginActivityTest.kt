/*
 * Drives the login flow end to end. The Me tab's start path opens LoginActivity, and the first
 * agreement link opens H5Activity. The WeChat button is gated by the agreement checkbox. A WeChat
 * auth response delivered to WXEntryActivity logs the user in through the backend, and a later 401
 * logs them out. The toast() and idleUntil helpers read the latest toast and pump the looper until
 * a condition holds. A second test sends a code the backend refuses. The player that App builds is
 * released after every test.
 */
package cn.zalvatec.koudai.main.ui.login

import android.os.Looper
import android.text.Spanned
import android.text.style.ClickableSpan
import android.widget.TextView
import cn.veldelor.lib_base.AudioPlayerManager
import cn.veldelor.lib_base.utils.UserManager
import cn.veldelor.lib_base.utils.lastClickTime
import cn.zalvatec.koudai.databinding.ActivityH5Binding
import cn.zalvatec.koudai.idleUntil
import cn.zalvatec.koudai.main.ui.MainActivity
import cn.zalvatec.koudai.main.ui.dialogs.SettingCustomDialog
import cn.zalvatec.koudai.main.ui.login.activity.LoginActivity
import cn.zalvatec.koudai.main.ui.me.api.MeRepository
import cn.zalvatec.koudai.main.ui.web.H5Activity
import cn.zalvatec.koudai.toast
import cn.zalvatec.koudai.wxapi.WXEntryActivity
import com.tencent.mm.opensdk.modelmsg.SendAuth
import java.util.UUID
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The login screen under App, as the Me tab starts it; WeChat's answer is delivered to the entry activity as the OpenSDK does. */
@RunWith(RobolectricTestRunner::class)
class LoginActivityTest {
    private val app get() = RuntimeEnvironment.getApplication()

    /** App built the process's player for this test's looper; later tests get their own (as ListeningTest does). */
    @After
    fun releasePlayer() = AudioPlayerManager.getInstance(app).release()

    /**
     * start() only queues the intent on the shadow application; building the activity from
     * nextStartedActivity gives it the same extras and flags.
     */
    private fun openLogin(): LoginActivity {
        LoginActivity.start(app, "mine")
        return Robolectric.buildActivity(LoginActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
    }

    /**
     * A new WXEntryActivity receives a SendAuth response with errCode 0 (success), the given code
     * and the state wechat_login.
     */
    private fun answerFromWeChat(code: String) =
        Robolectric.buildActivity(WXEntryActivity::class.java).setup().get()
            .onResp(SendAuth.Resp().apply { errCode = 0; this.code = code; state = "wechat_login" })

    @Test
    fun theAgreementGatesLoginACodeLogsInAndALater401LogsOut() {
        val login = openLogin()
        // The agreement's first link opens its page: the title shown, the URL loaded, back closes it.
        val links = login.binding.tvAgreement.text as Spanned
        // Clicks the span with the smallest start offset, which is the first link in the text.
        links.getSpans(0, links.length, ClickableSpan::class.java).minBy { links.getSpanStart(it) }.onClick(login.binding.tvAgreement)
        val h5 = Robolectric.buildActivity(H5Activity::class.java, shadowOf(login).nextStartedActivity).setup().get()
        val page = h5.binding as ActivityH5Binding
        // Child 1 of the title bar is read as its title and child 0 is used as its back button.
        assertEquals(H5Activity.TITLE_USER_PROTOCOL, (page.titleBar.getChildAt(1) as TextView).text.toString())
        assertEquals(H5Activity.URL_USER_PROTOCOL, shadowOf(page.webView).lastLoadedUrl)
        page.titleBar.getChildAt(0).performClick()
        assertTrue(h5.isFinishing)

        login.binding.btnWeChatLogin.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val popup = login.supportFragmentManager.findFragmentByTag("AgreementDialog") as SettingCustomDialog
        // No toast yet: while the box is unticked, the click only opens the agreement dialog.
        assertNull(toast())
        popup.binding.btnLeft.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(login.supportFragmentManager.findFragmentByTag("AgreementDialog"))

        // Ticked: the request goes to the OpenSDK, which finds no WeChat on this device.
        login.binding.ivCheckbox.performClick()
        assertTrue(login.agreementChecked)
        // Resets the click throttle so a second click in quick succession is not dropped.
        login.binding.btnWeChatLogin.lastClickTime = 0L
        login.binding.btnWeChatLogin.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("未安装微信，请先安装微信", toast())

        answerFromWeChat("wx-" + UUID.randomUUID())
        // Each test uses a random code, so every run logs in as a new user.
        idleUntil { login.isFinishing }
        assertTrue(UserManager.isLoggedIn())
        assertEquals("登录成功", toast())
        assertEquals(MainActivity::class.java.name, shadowOf(login).nextStartedActivity.component?.className)

        // The backend forgets the token (as when it expires); the next call answers 401 and App logs the user out.
        assertTrue(runBlocking { MeRepository().logout() })
        assertTrue(UserManager.isLoggedIn())
        assertNull(runBlocking { MeRepository().getAsset() })
        idleUntil { !UserManager.isLoggedIn() }
        // After the forced logout, the application starts MainActivity.
        assertEquals(MainActivity::class.java.name, shadowOf(app).nextStartedActivity.component?.className)
    }

    @Test
    fun anErrorAnswerFromTheLoginEndpointIsShownAndKeepsTheUserOut() {
        val login = openLogin()
        // A single space as the code.
        answerFromWeChat(" ") // the backend refuses a blank code
        idleUntil { toast() != null }
        assertEquals("登录失败，请重试", toast())
        assertFalse(login.isFinishing)
        assertFalse(UserManager.isLoggedIn())
    }
}
