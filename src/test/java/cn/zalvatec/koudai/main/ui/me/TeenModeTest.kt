/*
 * Checks the teen-mode rules kept in shared preferences. It covers the password page's two-step
 * entry and the password dialog that turns the mode off again. It also covers the thirty-day
 * spacing of the teen prompt and the daily listening limit that sets TeenModeTimeManager's active
 * flag. A plain Application hosts the tests, so initAsAppDoes sets up the context, preferences and
 * toasts before each one.
 */
package cn.zalvatec.koudai.main.ui.me

import android.app.Application
import androidx.appcompat.app.AppCompatActivity
import cn.veldelor.lib_base.utils.ContextUtil
import cn.veldelor.lib_base.utils.SharedPreferencesUtil
import cn.veldelor.lib_base.utils.ToastUtils
import cn.veldelor.lib_base.utils.lastClickTime
import cn.zalvatec.koudai.main.ui.cash.dialogs.PasswordInputDialog
import cn.zalvatec.koudai.main.ui.dialogs.TeenModeDialog
import cn.zalvatec.koudai.main.ui.me.activity.TeenModeSettingActivity
import cn.zalvatec.koudai.main.ui.me.activity.TeenSettingPasswordActivity
import cn.zalvatec.koudai.main.utils.PlaybackTimeManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import unnamed.TeenModeTimeManager

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class TeenModeTest {

    private val app: Application get() = RuntimeEnvironment.getApplication()

    @Before
    fun initAsAppDoes() {
        ContextUtil.init(app)
        SharedPreferencesUtil.init(app)
        ToastUtils.init(app)
    }

    @Test
    fun thePasswordIsSetOnlyWhenBothEntriesMatchAndThenTurnsTeenModeOffWhenVerified() {
        // The controller is kept so the page can later be paused and resumed to refresh its
        // button.
        val settingPage = Robolectric.buildActivity(TeenModeSettingActivity::class.java).setup()
        val setting = settingPage.get()
        assertEquals("开启青少年模式", setting.binding.btnOpen.text.toString())
        setting.binding.btnOpen.performClick()
        val started = shadowOf(app).nextStartedActivity
        assertEquals(TeenSettingPasswordActivity::class.java.name, started.component?.className)

        val page = Robolectric.buildActivity(TeenSettingPasswordActivity::class.java, started).setup().get()
        val entry = page.binding.passwordEditText
        // A four-digit entry moves the page to the confirm step. A second entry that differs saves
        // nothing and returns the title to the first step.
        entry.setText("1234")
        assertEquals("确认密码", page.binding.tvPasswordTitle.text.toString())
        entry.setText("5678")
        assertEquals("", SharedPreferencesUtil.getString("teen_password"))
        assertEquals("设置密码", page.binding.tvPasswordTitle.text.toString())
        // After that reset, two matching entries store the password and finish the page.
        entry.setText("1234")
        entry.setText("1234")
        assertEquals("1234", SharedPreferencesUtil.getString("teen_password"))
        assertTrue(page.isFinishing)

        // Back on the settings page teen mode is on; turning it off asks for the password.
        settingPage.pause().resume()
        assertEquals("关闭青少年模式", setting.binding.btnOpen.text.toString())
        // Resets the click throttle so this click is not dropped as too soon after the first.
        setting.binding.btnOpen.lastClickTime = 0L
        setting.binding.btnOpen.performClick()
        ShadowLooper.idleMainLooper()
        val dialog = setting.supportFragmentManager.findFragmentByTag("PasswordInputDialog") as PasswordInputDialog
        // A wrong code leaves both the stored password and the dialog in place. The right code
        // empties the stored password, flips the button back and dismisses the dialog.
        dialog.binding.deDialogPassword.setText("0000")
        assertEquals("1234", SharedPreferencesUtil.getString("teen_password"))
        assertNotNull(setting.supportFragmentManager.findFragmentByTag("PasswordInputDialog"))
        dialog.binding.deDialogPassword.setText("1234")
        ShadowLooper.idleMainLooper()
        assertEquals("", SharedPreferencesUtil.getString("teen_password"))
        assertEquals("开启青少年模式", setting.binding.btnOpen.text.toString())
        assertNull(setting.supportFragmentManager.findFragmentByTag("PasswordInputDialog"))
    }

    @Test
    fun theTeenPromptIsNotShownAgainWithinThirtyDays() {
        assertTrue(TeenModeDialog.shouldShowDialog())
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        TeenModeDialog.newInstance().show(host.supportFragmentManager, "teen_mode_dialog")
        // recordShowTime stores the current time, so shouldShowDialog is false right after.
        TeenModeDialog.recordShowTime()
        ShadowLooper.idleMainLooper()
        assertNotNull(host.supportFragmentManager.findFragmentByTag("teen_mode_dialog"))
        assertFalse(TeenModeDialog.shouldShowDialog())

        // One day in milliseconds: 24 * 60 * 60 * 1000 = 86,400,000.
        val day = 24L * 60 * 60 * 1000
        // 29 days ago is still inside the window, while 30 days and one second ago is past it, so
        // the cut-off lies between them.
        SharedPreferencesUtil.putLong("teen_mode_dialog_last_show_time", System.currentTimeMillis() - 29 * day)
        assertFalse(TeenModeDialog.shouldShowDialog())
        SharedPreferencesUtil.putLong("teen_mode_dialog_last_show_time", System.currentTimeMillis() - 30 * day - 1000)
        assertTrue(TeenModeDialog.shouldShowDialog())
    }

    @Test
    fun theDailyListeningLimitTurnsTeenModeActiveOn() {
        val time = PlaybackTimeManager.getInstance()
        val teen = TeenModeTimeManager.getInstance(app)
        try {
            // One second below DAILY_LIMIT_SECONDS leaves the flag off and exactly the limit turns
            // it on, so reaching the limit is enough.
            time.setPlaybackTime(TeenModeTimeManager.DAILY_LIMIT_SECONDS - 1)
            assertFalse(TeenModeTimeManager.getInstance(app).teenModeActive.get())
            time.setPlaybackTime(TeenModeTimeManager.DAILY_LIMIT_SECONDS)
            assertTrue(TeenModeTimeManager.getInstance(app).teenModeActive.get())
        } finally {
            // Resets the flag and the playback time even when an assertion fails, so later tests
            // in the same sandbox don't start at the limit.
            teen.teenModeActive.set(false)
            time.setPlaybackTime(0)
        }
    }
}
