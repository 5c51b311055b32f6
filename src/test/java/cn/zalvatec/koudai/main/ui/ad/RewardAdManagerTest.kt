package cn.zalvatec.koudai.main.ui.ad

import android.app.Application
import android.os.Looper
import cn.veldelor.lib_ad.config.AdSlotKey
import cn.veldelor.lib_base.net.NetworkRequest
import cn.veldelor.lib_base.net.RetrofitClient
import cn.zalvatec.koudai.main.ui.ad.AdTestSupport.host
import cn.zalvatec.koudai.main.ui.ad.AdTestSupport.login
import cn.zalvatec.koudai.main.ui.ad.AdTestSupport.results
import cn.zalvatec.koudai.main.ui.ad.AdTestSupport.waitFor
import cn.zalvatec.koudai.main.ui.ad.RewardAdManager.AdScene
import cn.zalvatec.koudai.main.ui.ad.api.AdPlaybackReportRequest
import cn.zalvatec.koudai.main.ui.ad.api.AdPlaybackRepository
import cn.zalvatec.koudai.main.ui.me.api.MeApiService
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** Reward videos on an eligible phone, against the replacement backend and the ad SDK stand-ins. */
@RunWith(RobolectricTestRunner::class)
// its own sandbox: the timeout case needs ad SDKs that no other test has started
@Config(application = Application::class, instrumentedPackages = ["cn.zalvatec.koudai.rewardads"])
class RewardAdManagerTest {

    @Before
    fun setUp() {
        AdTestSupport.realPhone()
        AdTestSupport.initApp()
    }

    @After
    fun tearDown() = RewardAdManager.endAdSession()

    private fun coins(): Long = runBlocking {
        NetworkRequest.execute("asset") { RetrofitClient.create(MeApiService::class.java).getAsset() }.coinBalance
    }

    @Test
    fun aRewardLaunchPlaysTheAdAndItsResultReachesThePagesAndTheBackend() {
        login("ads-reward")
        val before = coins()
        val host = host()
        val results = results()

        // The video task slot is served by Taku (settings.json).
        RewardAdManager.launch(host, AdSlotKey.VIDEO_TASK.adKey, AdScene.VIDEO_TASK, 300)
        val intent = waitFor { shadowOf(host).nextStartedActivity }
        assertEquals(RewardAdActivity::class.java.name, intent.component?.className)
        val page = Robolectric.buildActivity(RewardAdActivity::class.java, intent).setup().get()

        val result = waitFor { results.firstOrNull() }
        assertTrue(result.success)
        // what a caller that started the page for a result receives
        assertEquals(RewardAdActivity.RESULT_REWARD_VERIFIED, shadowOf(page).resultCode)
        assertEquals(AdScene.VIDEO_TASK, result.scene)
        assertEquals(300, result.rewardAmount)
        assertEquals(AdSlotKey.VIDEO_TASK.adKey, result.adKey)
        // The "complete" playback report pays the video task's coins on the backend.
        waitFor { coins().takeIf { it == before + 300 } }
    }

    @Test
    fun theDailyLimitBlocksTheNextLaunchThatDayForThatUserOnly() {
        login("ads-limit-a")
        // What the load callbacks do with the SDK's daily-limit error.
        AdDailyLimitGuard.onAdLoadError(AdDailyLimitGuard.ERROR_CODE_AD_LOAD_LIMIT, "当天广告播放次数已达上限")
        val host = host()
        val results = results()

        RewardAdManager.launch(host, AdSlotKey.VIDEO_TASK.adKey, AdScene.VIDEO_TASK, 300)
        val refused = waitFor { results.firstOrNull() }
        assertFalse(refused.success)
        assertTrue(refused.isLoadError)
        assertEquals(AdRequestEligibility.DAILY_LIMIT.name, refused.errorMsg)
        assertNull(shadowOf(host).nextStartedActivity)

        login("ads-limit-b")
        RewardAdManager.launch(host, AdSlotKey.VIDEO_TASK.adKey, AdScene.VIDEO_TASK, 300)
        val intent = waitFor { shadowOf(host).nextStartedActivity }
        assertEquals(RewardAdActivity::class.java.name, intent.component?.className)
    }

    @Test
    fun theBackendsCanShowRefusalBlocks() {
        login("ads-canshow")
        // The backend allows adPlaybackDailyLimit (10, settings.json) shown ads per user and day.
        val playback = AdPlaybackRepository()
        repeat(10) {
            assertTrue(runBlocking { playback.reportAdPlayback(AdPlaybackReportRequest("s$it", "103000040", eventType = "show")) })
        }
        val host = host()
        val results = results()

        RewardAdManager.launch(host, AdSlotKey.VIDEO_TASK.adKey, AdScene.VIDEO_TASK, 300)
        val refused = waitFor { results.firstOrNull() }
        assertFalse(refused.success)
        assertEquals(AdRequestEligibility.SERVER_BLOCKED.name, refused.errorMsg)
        assertNull(shadowOf(host).nextStartedActivity)
    }

    @Test
    fun aLoadThatDoesNotAnswerIsRetriedOnceThenEndsAsATimeout() {
        login("ads-timeout")
        // No privacy consent yet, so the ad SDKs are not started and a GroMore load waits for them.
        val host = host()
        val results = results()

        RewardAdManager.launch(host, AdSlotKey.LISTEN_EXTRA.adKey, AdScene.LISTEN_EXTRA, 3000)
        assertTrue(waitFor { RewardAdManager.pendingRetryTask } is AdLoadRetryTask)
        // The loading dialog only animates; without it the simulated 30 s pass quickly.
        assertTrue(ShadowDialog.getLatestDialog() is AdLoadingDialog)
        RewardAdManager.ensureLoadingDismissed()

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15))
        assertTrue(RewardAdManager.pendingRetryTask is AdTimeoutRetryTask)
        assertTrue(results.isEmpty())
        assertTrue(RewardAdManager.isPending(AdScene.LISTEN_EXTRA))

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15))
        val result = waitFor { results.firstOrNull() }
        assertFalse(result.success)
        assertTrue(result.cancelled)
        assertEquals("广告加载超时", result.errorMsg)
        assertEquals(AdScene.LISTEN_EXTRA, result.scene)
        assertFalse(RewardAdManager.isAdSessionActive())
        assertNull(shadowOf(host).nextStartedActivity)
    }
}
