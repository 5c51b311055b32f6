/*
 * Checks the program's start under App: consent must come before the SDKs start, then the main
 * screen's tabs, back handling and the forced update dialog. Each test builds activities straight
 * from intents, either the launch intent or the one MainActivity.start(app) queued on the
 * application. It idles the main looper so that posted work runs.
 */
package cn.zalvatec.koudai.main.ui

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import cn.zalvatec.koudai.R
import cn.zalvatec.koudai.application.App
import cn.zalvatec.koudai.waitFor
import cn.zalvatec.koudai.main.ui.dialogs.ServiceUnavailableDialog
import cn.zalvatec.koudai.main.utils.InitSdkManager
import cn.zalvatec.tracker.Tracker
import com.aliyun.emas.apm.ApmContext
import com.bytedance.sdk.openadsdk.TTAdSdk
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** The program's start under App: consent, the SDKs after it, the main screen's tabs, back and the update check. */
@RunWith(RobolectricTestRunner::class)
// its own sandbox: the SDKs and the APM stay started for the rest of a sandbox
@Config(instrumentedPackages = ["cn.zalvatec.koudai.start"])
class StartTest {
    /**
     * The cast fails if the sandbox's Application is not App.
     */
    private val app get() = RuntimeEnvironment.getApplication() as App

    /**
     * Builds the class named by the intent's component; the default is the package's launch
     * intent.
     */
    private fun launch(intent: Intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!): Activity =
        Robolectric.buildActivity(Class.forName(intent.component!!.className).asSubclass(Activity::class.java), intent).setup().get()

    /**
     * idle(0) runs only tasks due now; idle(600) also moves the shadow clock 600 ms.
     */
    private fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    private val warning = "再点一次就退出 APP 了"
    /**
     * Reads the message from the toast's custom view, so the result is null for a toast without
     * that text view.
     */
    private fun toast() = ShadowToast.getLatestToast()?.view?.findViewById<TextView>(R.id.tv_toast_message)?.text?.toString()

    /**
     * A nullable cast, so a missing tag gives null instead of throwing.
     */
    private fun FragmentActivity.dialog(tag: String) = supportFragmentManager.findFragmentByTag(tag) as DialogFragment?

    @Test
    fun consentComesFirstStartsTheSdksAndIsAskedOnce() {
        val privacy = launch() as PrivacyActivity
        assertFalse(privacy.isFinishing)
        assertNotNull(privacy.findViewById<View>(R.id.btnAgree))
        // "disagree" only explains and offers the choice again
        privacy.binding.btnDisagree.performClick()
        idle()
        assertTrue(privacy.supportFragmentManager.fragments.any { it is ServiceUnavailableDialog })
        // Before consent, none of the four SDK flags is set and there is no APM context.
        assertFalse(app.emasApmStarted || InitSdkManager.initialized || TTAdSdk.isSdkReady() || Tracker.isInitialized)
        assertNull(ApmContext.getInstance())

        privacy.binding.btnAgree.performClick()
        idle()
        // One tap on agree starts all four and creates the APM context.
        assertTrue(app.emasApmStarted && InitSdkManager.initialized && TTAdSdk.isSdkReady() && Tracker.isInitialized)
        assertNotNull(ApmContext.getInstance())
        assertEquals(MainActivity::class.java.name, shadowOf(privacy).nextStartedActivity.component!!.className)
        assertTrue(privacy.isFinishing)

        // Consent is remembered, so the next launch finishes at once and forwards to MainActivity.
        val later = launch()
        assertTrue(later.isFinishing)
        assertEquals(MainActivity::class.java.name, shadowOf(later).nextStartedActivity.component!!.className)
    }

    @Test
    fun tabsSwitchAndOnlyQuickRepeatedBacksLeave() {
        MainActivity.start(app)
        val main = launch(shadowOf(app).nextStartedActivity) as MainActivity
        val tabs = main.binding.includedBottom
        // zip pairs each tab with its page: classify 1, cash 2, me 3, home 0. The loop ends back
        // on home.
        listOf(tabs.classify, tabs.cash, tabs.me, tabs.homePage).zip(listOf(1, 2, 3, 0)).forEach { (tab, page) ->
            tab.performClick()
            idle()
            assertEquals(page, main.binding.viewPager.currentItem)
            assertTrue(tab.isSelected)
        }
        // a release build: no tracker debug button
        assertNull(main.window.decorView.findViewWithTag<View>("kdct_tracker_debug_btn"))
        val back = main.onBackPressedDispatcher
        // away from home, back returns to home first (a tab takes one click per half second)
        Thread.sleep(600)
        tabs.me.performClick()
        back.onBackPressed()
        assertEquals(0, main.binding.viewPager.currentItem)
        idle(600)

        // the first back only checks for the WeChat-payment nudge; a quick second one warns, the next leaves
        back.onBackPressed()
        assertFalse(shadowOf(main).isTaskMovedToBack || main.isFinishing)
        assertNotEquals(warning, toast())
        back.onBackPressed()
        assertEquals(warning, toast())
        assertFalse(shadowOf(main).isTaskMovedToBack)
        back.onBackPressed()
        // The third quick back moves the task to the back instead of finishing the activity.
        assertTrue(shadowOf(main).isTaskMovedToBack)
    }

    @Test
    fun aForcedUpdateOffersNoWayPast() {
        // older than the backend's oldest supported version
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).versionName = "0.8.0"
        MainActivity.start(app)
        val main = launch(shadowOf(app).nextStartedActivity) as MainActivity
        waitFor { main.dialog("SettingCustomDialog")?.dialog?.isShowing == true }
        val update = main.dialog("SettingCustomDialog")!!
        val view = update.requireView()
        assertEquals("退出", view.findViewById<TextView>(R.id.btn_left).text.toString())
        // A back press on the dialog leaves it showing, as the next assert requires.
        update.requireDialog().onBackPressed()
        assertTrue(update.requireDialog().isShowing)

        // "update now" cannot finish here (the APK is not served): the check runs again and asks again
        view.findViewById<View>(R.id.btn_right).performClick()
        // Passes only once a different dialog instance is showing, which proves the check ran
        // again.
        waitFor { main.dialog("SettingCustomDialog").let { it != null && it !== update && it.dialog?.isShowing == true } }
    }
}
