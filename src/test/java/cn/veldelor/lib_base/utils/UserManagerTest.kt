/*
 * Walks UserManager through one login and logout under Robolectric. Saving login info must show in
 * the logged-in checks, the observable isLoggedIn value, the id string and the stored token.
 * Logout must clear all of them and start the main screen through the registered callback.
 */
package cn.veldelor.lib_base.utils

import android.app.Application
import android.content.Intent
import cn.veldelor.lib_base.net.ClientProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class UserManagerTest {

    @Test
    fun aLoginIsKeptUntilLogoutWhichForgetsItAndReturnsToTheMainScreen() {
        val app = RuntimeEnvironment.getApplication()
        ContextUtil.init(app)
        SharedPreferencesUtil.init(app)
        // As App wires it: after logout, back to the main screen.
        UserManager.setOnLogoutCallback(ClientProvider(12))

        UserManager.saveLoginInfo("tok-1", UserInfo(userId = 42L, userName = "Ann"))
        assertTrue(UserManager.isLoggedIn())
        assertEquals(true, UserManager.isLoggedIn.value)
        assertEquals("42", UserManager.getUserIdString())
        assertEquals("tok-1", SharedPreferencesUtil.getString("user_token"))

        UserManager.logout()
        assertFalse(UserManager.isUserLoggedIn())
        assertEquals(false, UserManager.isLoggedIn.value)
        assertEquals(0L, UserManager.userId)
        assertEquals("", UserManager.getUserName())
        assertEquals("", SharedPreferencesUtil.getString("user_token"))
        // Robolectric records activity starts instead of launching them, so the intent is read
        // back from the shadow application. NEW_TASK is needed because the start does not come
        // from an activity.
        val started = shadowOf(app).nextStartedActivity
        assertEquals("cn.zalvatec.koudai.main.ui.MainActivity", started.component?.className)
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP, started.flags)
    }
}
