/*
 * Drives MyEarningsActivity the way the cash tab opens it, each test with a newly logged-in WeChat
 * user. It covers a withdrawal that goes through the progress page, the check-in tier, the reward
 * video on the withdraw progress, and a refused risky account. openPage logs in, starts the page
 * from a bare FragmentActivity and waits until the tier views are built. The tests then click
 * tiers by the index of the matching option and read the outcome from backend cash flows, dialogs,
 * toasts and started intents. Each controller is collected in pages so tearDown can destroy
 * whatever is still open.
 */
package cn.zalvatec.koudai.main.ui.earnings

import android.app.Application
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import cn.veldelor.lib_base.utils.SharedPreferencesUtil
import cn.veldelor.lib_base.utils.UserManager
import cn.zalvatec.koudai.R
import cn.zalvatec.koudai.idleUntil
import cn.zalvatec.koudai.toast
import cn.zalvatec.koudai.main.ui.ad.AdTestSupport
import cn.zalvatec.koudai.main.ui.ad.RewardAdActivity
import cn.zalvatec.koudai.main.ui.ad.RewardAdManager
import cn.zalvatec.koudai.main.ui.login.vm.LoginViewModel
import cn.zalvatec.koudai.main.ui.me.api.MeRepository
import java.util.UUID
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowActivity

/** The earnings page as the cash tab starts it, for a fresh WeChat user (0.30 yuan new-user cash). */
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["cn.zalvatec.koudai.earningspage"])
class MyEarningsPageTest {
    /**
     * Collects every activity controller built here, so tearDown can close each one.
     */
    private val pages = mutableListOf<org.robolectric.android.controller.ActivityController<*>>()

    /**
     * Closing in reverse order takes the most recent page down first, and pages that are already
     * destroyed are left alone.
     */
    @After
    fun tearDown() = pages.asReversed().forEach { if (!it.get().isDestroyed) it.pause().stop().destroy() }

    private val app: Application get() = RuntimeEnvironment.getApplication()
    private val me = MeRepository()

    /**
     * logout comes first so that each code produces a new login rather than reusing a user from an
     * earlier test.
     */
    private fun openPage(code: String): MyEarningsActivity {
        UserManager.logout()
        LoginViewModel(app).loginWithWeChat(code, null)
        idleUntil("login") { UserManager.isLoggedIn() }
        // as the cash tab's withdraw entry starts it
        val tab = Robolectric.buildActivity(FragmentActivity::class.java).setup().also { pages += it }.get()
        MyEarningsActivity.start(tab)
        // The page is built from the intent that start recorded on the tab, so it gets exactly the
        // extras start puts in.
        val page = Robolectric.buildActivity(MyEarningsActivity::class.java, shadowOf(tab).nextStartedActivity).setup().also { pages += it }.get()
        // Clicks look up tier views by option index, so this waits until there is one child view
        // for each loaded option.
        idleUntil("tiers") { page.withdrawalOptions.isNotEmpty() && page.binding.l.childCount == page.withdrawalOptions.size }
        return page
    }

    /**
     * Counts the backend cash-flow rows whose scene marks a withdrawal; the !! throws if
     * getCashFlow gives null.
     */
    private fun withdrawals() = runBlocking { me.getCashFlow()!!.list.count { it.scene == "提现" } }

    @Test
    fun aTierBecomesOneBillWhoseStepsTheProgressPageShowsAndTheResultComesBack() {
        val page = openPage("earn-page-" + UUID.randomUUID())
        // The child view is found by the option's index, which depends on the layout holding one
        // child per option in the same order.
        page.binding.l.getChildAt(page.withdrawalOptions.indexOfFirst { it.type == "new" }).performClick()
        // Running the click's posted work first means the withdraw button sees the selected tier.
        shadowOf(Looper.getMainLooper()).idle()
        page.binding.btnWithdraw.performClick()
        // Robolectric keeps every start in one record: the earnings page's own start comes first and is passed over.
        var started: ShadowActivity.IntentForResult? = null
        idleUntil("progress page") {
            // Each poll takes the next recorded start, falling back to the previous one when there
            // is none, so the loop stops once the progress page's entry has been read.
            started = shadowOf(page).nextStartedActivityForResult ?: started
            started?.intent?.component?.className == WithdrawalProgressActivity::class.java.name
        }
        // The bill is on the backend (the request may still be on its way): the balance went out, once.
        idleUntil("bill") { withdrawals() > 0 }
        // The whole 0.30 yuan of new-user cash has left the balance.
        assertEquals(0L, runBlocking { me.getAsset()!!.cash })
        assertEquals(1, withdrawals())

        // The progress page takes the page's bill (no second request) and shows its steps.
        val progress = Robolectric.buildActivity(WithdrawalProgressActivity::class.java, started!!.intent).setup().also { pages += it }.get()
        val steps = progress.binding.llSteps
        assertEquals(listOf("0.3元提现申请", "处理中", "微信确认收款"),
            (0 until 3).map { steps.getChildAt(it).findViewById<TextView>(R.id.tvStepTitle).text.toString() })
        // This machine has no WeChat to confirm the transfer: the page reports the failure back.
        idleUntil("progress result") { progress.isFinishing }
        // Still a single bill, so the progress page sent no withdrawal request of its own.
        assertEquals(1, withdrawals())
        // The page recorded failure as a static result that the test reads back.
        assertEquals(false, WithdrawalProgressActivity.peekWithdrawResult())
    }

    @Test
    fun theCheckInTierShowsItsProgressWhoseGoCheckInButtonOpensTheCheckInDialog() {
        val page = openPage("earn-check-in-" + UUID.randomUUID())
        // The check-in tier's click needs the check-in data, so the test waits for it before
        // clicking.
        idleUntil("check-in data") { page.checkInData != null }
        page.binding.l.getChildAt(page.withdrawalOptions.indexOfFirst { it.type == "checkIn7" }).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("再签到7天就能提现了", toast())
        val button = page.binding.btnCheckIn
        assertEquals(View.VISIBLE, button.visibility)
        assertEquals("去签到", button.text.toString())
        button.performClick()
        idleUntil("check-in dialog") { page.supportFragmentManager.findFragmentByTag("NewComerDialog") != null }
    }

    @Test
    fun theWithdrawProgressVideoBringsItsRewardBackToThePage() {
        AdTestSupport.realPhone() // a phone, not an emulator (the ad gate stays in force)
        SharedPreferencesUtil.putBoolean("user_agreement_accepted", true) // as the consent screen stores it
        val page = openPage("earn-video-" + UUID.randomUUID())
        // The last controller added by openPage belongs to the earnings page.
        val controller = pages.last()
        page.binding.l.getChildAt(0).performClick() // the first tier shows the withdraw progress with its video button
        shadowOf(Looper.getMainLooper()).idle()
        page.binding.withdrawExtraView.performClick()
        // peek leaves the intent in place, and the next line then takes it off the record.
        idleUntil("video") { shadowOf(page).peekNextStartedActivity()?.component?.className == RewardAdActivity::class.java.name }
        val video = shadowOf(page).nextStartedActivity
        // Pausing the earnings page here matches the ad page covering it.
        controller.pause()
        val ad = Robolectric.buildActivity(RewardAdActivity::class.java, video).setup()
        // The reward result is stored in the manager before the page returns to the front.
        idleUntil("reward") { RewardAdManager.peekLastRewardResult()?.scene == RewardAdManager.AdScene.WITHDRAW }
        // The ad page pauses before the earnings page resumes and is stopped and destroyed
        // afterwards, following the order of an activity switch on a device.
        ad.pause()
        controller.resume()
        ad.stop().destroy()
        idleUntil("watch-another-video dialog") { page.supportFragmentManager.findFragmentByTag("WatchAnotherVideo") != null }
    }

    @Test
    fun aRiskyAccountGetsTheRiskDialogAndNoBill() {
        val page = openPage("risk-user-1") // in the backend's cheatingOpenIds: it answers 40301
        page.binding.l.getChildAt(page.withdrawalOptions.indexOfFirst { it.type == "new" }).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        page.binding.btnWithdraw.performClick()
        idleUntil("risk dialog") { page.supportFragmentManager.findFragmentByTag("RiskBlockedDialog") != null }
        // The refusal left no withdrawal row on the backend.
        assertEquals(0, withdrawals())
    }
}
