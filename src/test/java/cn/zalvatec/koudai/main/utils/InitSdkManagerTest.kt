/*
 * Checks that InitSdkManager.init starts nothing until the user_agreement_accepted preference is
 * true. Before consent, the manager is not initialised and the OAID lookup has not started. After
 * consent, Tracker reports initialised and the OAID lookup has already ended as FAILED.
 */
package cn.zalvatec.koudai.main.utils

import android.app.Application
import cn.veldelor.lib_base.utils.ContextUtil
import cn.veldelor.lib_base.utils.SharedPreferencesUtil
import cn.zalvatec.tracker.Tracker
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** The SDKs start only once the user has agreed to the terms. */
@RunWith(RobolectricTestRunner::class)
// App is not in the build yet (README, "Left out of the build"): a plain Application hosts this check.
// its own sandbox: the SDKs it starts stay started for the rest of a sandbox
@Config(application = Application::class, instrumentedPackages = ["cn.zalvatec.koudai.initsdk"])
class InitSdkManagerTest {

    @Test
    fun sdksStartOnlyAfterConsent() {
        val app = RuntimeEnvironment.getApplication()
        ContextUtil.init(app)
        SharedPreferencesUtil.init(app)

        // The first call, without the consent flag, leaves both InitSdkManager and MsaOaidManager
        // in their starting state.
        InitSdkManager.init()
        assertFalse(InitSdkManager.initialized)
        assertEquals(MsaOaidManager.State.NOT_STARTED, MsaOaidManager.state)

        SharedPreferencesUtil.putBoolean("user_agreement_accepted", true)
        // The same call a second time acts on the flag stored in between, so init reads consent
        // each time it runs.
        InitSdkManager.init()
        assertTrue(InitSdkManager.initialized)
        assertTrue(Tracker.isInitialized)
        // no MSA native library on this JVM: the OAID lookup ends at once
        assertEquals(MsaOaidManager.State.FAILED, MsaOaidManager.state)
    }
}
