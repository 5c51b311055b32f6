/*
 * Drives a real login through RetrofitClient and NetworkRequest. The login answer's token is saved
 * with UserManager, and a later user request with it returns the same uid. After logout, the same
 * request fails with TokenExpiredError and fires loginExpiredCallback once.
 */
package cn.veldelor.lib_base.net

import android.app.Application
import cn.veldelor.lib_base.utils.ContextUtil
import cn.veldelor.lib_base.utils.SharedPreferencesUtil
import cn.veldelor.lib_base.utils.UserInfo
import cn.veldelor.lib_base.utils.UserManager
import cn.zalvatec.koudai.main.ui.login.api.LoginApiService
import cn.zalvatec.koudai.main.ui.login.api.WeChatLoginRequest
import cn.zalvatec.koudai.main.ui.me.api.MeApiService
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** Through the replacement backend (stubs/server), which answers only requests whose `sign` matches. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class RetrofitClientTest {

    @Test
    fun signedRequestsCarryTheTokenAndA401EndsTheLogin() = runBlocking {
        val app = RuntimeEnvironment.getApplication()
        ContextUtil.init(app)
        SharedPreferencesUtil.init(app)
        NetworkConfig.init(app)
        // Counts loginExpiredCallback calls. The count must end at exactly 1, so a second notice
        // for the same failure also fails the test.
        var expired = 0
        NetworkRequest.loginExpiredCallback = object : LoginExpiredCallback {
            override fun onLoginExpired() { expired++ }
        }
        val login = NetworkRequest.execute("login") {
            RetrofitClient.create(LoginApiService::class.java).wechatLogin(WeChatLoginRequest("code-retrofit", "pkg", 1, "a1"))
        }
        // The requests made through MeApiService after this point go out with this saved token.
        UserManager.saveLoginInfo(login.accessToken, UserInfo(userId = login.uid))
        val me = RetrofitClient.create(MeApiService::class.java)
        assertEquals(login.uid.toString(), NetworkRequest.execute("user") { me.getUserInfo() }.uid)

        NetworkRequest.execute("logout") { me.logout() }
        // executeCatching hands back a Result instead of throwing, so the failure can be inspected
        // through exceptionOrNull.
        val result = NetworkRequest.executeCatching("user") { me.getUserInfo() }
        assertTrue(result.exceptionOrNull() is NetworkException.TokenExpiredError)
        assertEquals(1, expired)
    }
}
