/*
 * Checks that NetworkConfig lets the server environment be switched only in a debuggable build.
 * With the debuggable flag cleared, setEnvironment is ignored, the environment stays PROD, and no
 * choice is stored. With the flag set, the switch works and the choice is kept in preferences
 * under network_environment.
 */
package cn.veldelor.lib_base.net

import android.app.Application
import android.content.pm.ApplicationInfo
import cn.veldelor.lib_base.utils.ContextUtil
import cn.veldelor.lib_base.utils.SharedPreferencesUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class NetworkConfigTest {

    @Test
    fun theEnvironmentSwitchIsRefusedInAReleaseBuild() {
        val app = RuntimeEnvironment.getApplication()
        // The preference checks below read through SharedPreferencesUtil, so it is initialised
        // with the test application before NetworkConfig.
        ContextUtil.init(app)
        SharedPreferencesUtil.init(app)
        val info = app.applicationInfo
        try {
            info.flags = info.flags and ApplicationInfo.FLAG_DEBUGGABLE.inv()
            NetworkConfig.init(app)
            assertFalse(NetworkConfig.isEnvironmentSwitchable)
            NetworkConfig.setEnvironment(NetworkConfig.Environment.DEV)
            assertEquals(NetworkConfig.Environment.PROD, NetworkConfig.currentEnvironment)
            assertEquals("https://service.example/", NetworkConfig.BASE_URL)
            assertEquals("", SharedPreferencesUtil.getString("network_environment"))

            // A debuggable build may switch, and keeps the choice.
            info.flags = info.flags or ApplicationInfo.FLAG_DEBUGGABLE
            assertTrue(NetworkConfig.isEnvironmentSwitchable)
            NetworkConfig.setEnvironment(NetworkConfig.Environment.PROD)
            assertEquals("https://service.example/", NetworkConfig.BASE_URL)
            assertEquals("PROD", SharedPreferencesUtil.getString("network_environment"))
        } finally {
            // Restores a debuggable build and the DEV environment, so later tests start from that
            // state.
            info.flags = info.flags or ApplicationInfo.FLAG_DEBUGGABLE
            NetworkConfig.setEnvironment(NetworkConfig.Environment.DEV)
        }
    }
}
