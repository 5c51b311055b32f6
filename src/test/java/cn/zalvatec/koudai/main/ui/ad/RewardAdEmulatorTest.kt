/*
 * A single test that gives the sandbox an emulator's Build values before the app is initialised.
 * It then logs a user in and launches a reward video, and expects an immediate refusal carrying
 * the EMULATOR reason. No ad page may start and no ad session may remain open.
 */
package cn.zalvatec.koudai.main.ui.ad

import android.app.Application
import cn.veldelor.lib_ad.config.AdSlotKey
import cn.zalvatec.koudai.main.ui.ad.AdTestSupport.host
import cn.zalvatec.koudai.main.ui.ad.AdTestSupport.login
import cn.zalvatec.koudai.main.ui.ad.AdTestSupport.results
import cn.zalvatec.koudai.main.ui.ad.AdTestSupport.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowBuild

/**
 * EmulatorDetector reads the Build values once per process (they never change on a device), so this
 * class runs in a Robolectric sandbox of its own (its own instrumentation config) and sets an
 * emulator's values before anything reads them.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class, instrumentedPackages = ["cn.veldelor.lib_base.utils"])
class RewardAdEmulatorTest {

    @Test
    fun anEmulatorIsRefusedBeforeAnyAdIsRequested() {
        // The Build values are set before initApp and login so that the first read of Build in
        // this sandbox already sees an emulator.
        ShadowBuild.setFingerprint("google/sdk_gphone64_x86_64/emu64xa:14/UE1A.230829.036/10863426:user/release-keys")
        ShadowBuild.setModel("sdk_gphone64_x86_64")
        ShadowBuild.setHardware("ranchu")
        ShadowBuild.setSupportedAbis(arrayOf("x86_64"))
        AdTestSupport.initApp()
        login("ads-emulator")
        val host = host()
        val results = results()

        // 300 is the reward amount that the result carries back, as the reward test in
        // RewardAdManagerTest checks.
        RewardAdManager.launch(host, AdSlotKey.VIDEO_TASK.adKey, RewardAdManager.AdScene.VIDEO_TASK, 300)
        // The collector was started before the launch, so a refusal emitted at once still ends up
        // in the list.
        val refused = waitFor { results.firstOrNull() }
        assertFalse(refused.success)
        // The refusal reports the reason as the eligibility enum constant's name in errorMsg.
        assertEquals(AdRequestEligibility.EMULATOR.name, refused.errorMsg)
        // Because no intent was recorded on the host, RewardAdActivity never started.
        assertNull(shadowOf(host).nextStartedActivity)
        assertFalse(RewardAdManager.isAdSessionActive())
    }
}
