/*
 * Follows the video task card from tap to credit. A new user is logged in and VideoRewardSection
 * is set up on the cash layout. A tap on the card starts RewardAdActivity, which the test creates
 * from the captured intent. It then waits until RewardAdManager records a successful VIDEO_TASK
 * result and the backend balance rises by exactly the task's amount.
 */
package cn.zalvatec.koudai.main.cash

import android.app.Application
import android.os.Looper
import androidx.fragment.app.FragmentActivity
import cn.veldelor.lib_base.net.NetworkConfig
import cn.veldelor.lib_base.net.NetworkRequest
import cn.veldelor.lib_base.net.RetrofitClient
import cn.veldelor.lib_base.ui.AppLifecycleManager
import cn.veldelor.lib_base.utils.ContextUtil
import cn.veldelor.lib_base.utils.SharedPreferencesUtil
import cn.veldelor.lib_base.utils.ToastUtils
import cn.veldelor.lib_base.utils.UserInfo
import cn.veldelor.lib_base.utils.UserManager
import cn.zalvatec.koudai.main.ui.ad.AdTestSupport
import cn.zalvatec.koudai.main.ui.ad.RewardAdActivity
import cn.zalvatec.koudai.main.ui.ad.RewardAdManager
import cn.zalvatec.koudai.main.ui.cash.api.CashRepository
import cn.zalvatec.koudai.main.ui.cash.section.VideoRewardSection
import cn.zalvatec.koudai.main.ui.login.api.LoginApiService
import cn.zalvatec.koudai.main.ui.login.api.WeChatLoginRequest
import cn.zalvatec.koudai.main.ui.me.api.MeRepository
import java.time.Duration
import java.util.UUID
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The video task card: a tap plays a reward video and the backend credits the task on its completion. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class VideoTaskTest {

    /**
     * Polls with a 30 s wall-clock limit, advancing the main looper 20 ms per round and sleeping 5
     * ms so network and ad callbacks can land. Past the limit it fails with "timed out".
     */
    private fun runUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 30_000
        while (!done()) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(5)
        }
    }

    @Test
    fun aVideoTaskClaimGoesThroughARewardResult() {
        // a phone, not an emulator (the ad gate stays in force)
        AdTestSupport.realPhone()
        val app = RuntimeEnvironment.getApplication()
        ContextUtil.init(app)
        SharedPreferencesUtil.init(app)
        NetworkConfig.init(app)
        ToastUtils.init(app)
        // The lifecycle manager is also initialised before any activity is built.
        AppLifecycleManager.getInstance().init(app)
        SharedPreferencesUtil.putBoolean("user_agreement_accepted", true) // as the consent screen stores it
        runBlocking {
            val login = NetworkRequest.execute("login") {
                RetrofitClient.create(LoginApiService::class.java)
                    .wechatLogin(WeChatLoginRequest("code-video-${UUID.randomUUID()}", "pkg", 1, "a1"))
            }
            UserManager.saveLoginInfo(login.accessToken, UserInfo(userId = login.uid))
        }
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val host = CashTasksTest.CashHost()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, host).commitNow()
        val section = VideoRewardSection(host, host.binding)
        section.setup()
        // The section is rendered with the backend's current task status. Its mount field is the
        // credit expected at the end.
        val status = runBlocking { CashRepository().getTaskCanClaim() }
        section.render(status)
        // Read before the tap, so the final check is on the difference the video makes.
        val coinsBefore = runBlocking { MeRepository().getAsset()!!.coinBalance }

        host.binding.tvLook.performClick()
        runUntil { shadowOf(activity).peekNextStartedActivity() != null }
        // Robolectric does not launch started activities by itself, so the ad screen is built from
        // the captured intent and brought up with setup.
        val ad = Robolectric.buildActivity(RewardAdActivity::class.java, shadowOf(activity).nextStartedActivity).setup()
        runUntil { RewardAdManager.peekLastRewardResult()?.scene == RewardAdManager.AdScene.VIDEO_TASK }
        // The ad activity is torn down once its result has been recorded.
        ad.pause().stop().destroy()
        assertTrue(RewardAdManager.peekLastRewardResult()!!.success)

        // the backend credits the video's coins when the finished video is reported
        runUntil { runBlocking { MeRepository().getAsset()!!.coinBalance } == coinsBefore + status.mount }
    }
}
