/*
 * Shared helpers that put a Robolectric process into the state the app sets up for itself, then
 * drive reward-ad launches from it. initApp binds the base-library singletons to the sandbox
 * application, login registers a new WeChat user on the backend and stores its token, and host
 * builds a resumed Activity to launch from. results subscribes to RewardAdManager's result flow
 * before a launch, and waitFor pumps the main looper until the awaited value appears. The usual
 * order is initApp, login, host, results, then a launch followed by waitFor.
 */
package cn.zalvatec.koudai.main.ui.ad

import android.app.Activity
import android.os.Looper
import cn.veldelor.lib_base.net.NetworkConfig
import cn.veldelor.lib_base.net.NetworkRequest
import cn.veldelor.lib_base.net.RetrofitClient
import cn.veldelor.lib_base.utils.ContextUtil
import cn.veldelor.lib_base.utils.SharedPreferencesUtil
import cn.veldelor.lib_base.utils.ToastUtils
import cn.veldelor.lib_base.utils.UserInfo
import cn.veldelor.lib_base.utils.UserManager
import cn.zalvatec.koudai.main.ui.login.api.LoginApiService
import cn.zalvatec.koudai.main.ui.login.api.WeChatLoginRequest
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBuild
import java.util.UUID

/** What App would set up, a fresh WeChat user on the shared replacement backend, and a page to launch from. */
object AdTestSupport {
    /**
     * Call this before login or any request in a test; each init ties one base-library singleton
     * to the Robolectric application of the current sandbox.
     */
    fun initApp() {
        val app = RuntimeEnvironment.getApplication()
        ContextUtil.init(app)
        SharedPreferencesUtil.init(app)
        NetworkConfig.init(app)
        ToastUtils.init(app)
    }

    /**
     * runBlocking holds the test thread until the login answer arrives; the UUID suffix makes
     * every call a new user, so "ads-reward" becomes a name like "ads-reward-<uuid>", and the
     * returned value is that user's uid.
     */
    fun login(name: String): Long = runBlocking {
        val login = NetworkRequest.execute("login") {
            RetrofitClient.create(LoginApiService::class.java)
                .wechatLogin(WeChatLoginRequest("$name-${UUID.randomUUID()}", "cn.zalvatec.koudai", 1, "a1"))
        }
        // Later requests go out with this token, so a second login in the same test switches every
        // following call to the new user.
        UserManager.saveLoginInfo(login.accessToken, UserInfo(userId = login.uid))
        login.uid
    }

    /** A retail phone's Build values (Robolectric's own look like an emulator). */
    fun realPhone() {
        // These shadow values only matter if they are set before anything reads Build, so callers
        // run this before initApp, as RewardAdManagerTest.setUp does.
        ShadowBuild.setFingerprint("Xiaomi/fuxi/fuxi:14/UKQ1.230804.001/V816.0.5.0.UMCCNXM:user/release-keys")
        ShadowBuild.setModel("23127PN0CC")
        ShadowBuild.setManufacturer("Xiaomi")
        ShadowBuild.setBrand("Xiaomi")
        ShadowBuild.setDevice("fuxi")
        ShadowBuild.setProduct("fuxi")
        ShadowBuild.setHardware("qcom")
        ShadowBuild.setSupportedAbis(arrayOf("arm64-v8a"))
    }

    /**
     * setup() takes the activity through create, start and resume, so its startActivity calls are
     * recorded in the shadow and can be read back with nextStartedActivity.
     */
    fun host(): Activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    fun results(): MutableList<RewardAdManager.RewardResult> {
        val list = mutableListOf<RewardAdManager.RewardResult>()
        // Unconfined runs the collector on the calling thread up to its first suspension, so it is
        // already subscribed when the list is returned. The job is not kept anywhere, so the
        // collector keeps appending for the rest of the process.
        CoroutineScope(Dispatchers.Unconfined).launch { RewardAdManager.rewardResultFlow.collect { list += it } }
        return list
    }

    /** Runs the main looper (network answers come back on it) until [value] gives non-null. */
    fun <T> waitFor(timeoutMs: Long = 15_000, value: () -> T?): T {
        // The deadline uses wall-clock time because idle() never moves Robolectric's paused clock
        // forward.
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            // idle() runs only the main-looper work that is due now, so tasks delayed on the
            // simulated clock stay queued.
            shadowOf(Looper.getMainLooper()).idle()
            value()?.let { return it }
            // fail throws, which ends the loop; with the default 15_000 ms limit that is roughly
            // 750 rounds of 20 ms each.
            if (System.currentTimeMillis() > end) fail("timed out waiting")
            // The sleep gives background network threads time to post their answers to the main
            // looper.
            Thread.sleep(20)
        }
    }

}
