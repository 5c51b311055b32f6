/*
 * Drives the cash tab end to end against the backend. Each test logs in a backend user and adds
 * CashFragment to a bare FragmentActivity with commitNow, so its binding exists at once. It then
 * taps views and waits for the labels and the backend balances to agree. The first test follows a
 * fresh account through sign-in, drink-water, treasure-chest and coin-to-cash steps, and each step
 * builds on the coin count the previous one left. The second test uses a fixed account the backend
 * already knows.
 */
package cn.zalvatec.koudai.main.cash

import android.os.Looper
import android.view.View
import androidx.fragment.app.FragmentActivity
import cn.veldelor.lib_base.AudioPlayerManager
import cn.veldelor.lib_base.utils.UserManager
import cn.zalvatec.koudai.R
import cn.zalvatec.koudai.idleUntil
import cn.zalvatec.koudai.main.ui.ad.AdTestSupport
import cn.zalvatec.koudai.main.ui.ad.RewardAdActivity
import cn.zalvatec.koudai.main.ui.ad.RewardAdManager
import cn.zalvatec.koudai.main.ui.cash.CashFragment
import cn.zalvatec.koudai.main.ui.cash.dialogs.ExchangeRestrictionDialog
import cn.zalvatec.koudai.main.ui.cash.dialogs.NewComerDialog
import cn.zalvatec.koudai.main.ui.earnings.vm.MyEarningsViewModel
import cn.zalvatec.koudai.main.ui.login.vm.LoginViewModel
import cn.zalvatec.koudai.main.ui.me.api.MeRepository
import cn.zalvatec.koudai.main.utils.PlaybackTimeManager
import java.time.Duration
import java.util.UUID
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The cash tab as MainActivity's pager creates it, for a fresh WeChat user of the replacement backend. */
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["cn.zalvatec.koudai.cashtab"])
class CashTabTest {
    /**
     * Every built activity controller, in creation order; tearDown pauses, stops and destroys each
     * one.
     */
    private val hosts = mutableListOf<org.robolectric.android.controller.ActivityController<*>>()

    /** Ends the tab's lifecycle, so its collectors of process-wide flows (listening time) end with the test. */
    @After
    fun tearDown() {
        hosts.forEach { it.pause().stop().destroy() }
        // the tab attached the process's player: release it as the player's own tests do
        AudioPlayerManager.getInstance(RuntimeEnvironment.getApplication()).release()
    }

    @Test
    fun theTabShowsTheUsersStateAndItsTasksChangeIt() {
        // A pending listen-cash tier shakes its card by re-posting itself each frame: start from no listening.
        PlaybackTimeManager.getInstance().setPlaybackTime(0)
        UserManager.logout()
        // A random code makes the backend create a new user, so the balances below start from the
        // new-user state.
        LoginViewModel(RuntimeEnvironment.getApplication()).loginWithWeChat("cash-tab-" + UUID.randomUUID(), null)
        idleUntil("login") { UserManager.isLoggedIn() }
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().also { hosts += it }.get()
        val tab = CashFragment()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, tab).commitNow()
        val b = tab.cashBinding
        fun asset() = runBlocking { MeRepository().getAsset()!! }
        // Both the restriction notice and the conversion result are shown under this tag, so one
        // lookup serves both checks.
        fun dialog() = activity.supportFragmentManager.findFragmentByTag("ConvertCashResultDialog") as ExchangeRestrictionDialog?

        // The backend's state: the new-user red packet (0.30 yuan), no coins, day one of the sign-in.
        idleUntil("state") { b.tvCashCount.number == "0.30" && b.tvNewComerLook.text == "立即签到" }
        assertEquals("0", b.tvCoinCount.text.toString())

        // Too few coins: the exchange restriction dialog.
        b.tvExchangeCash.performClick()
        idleUntil("restriction") { dialog()?.isAdded == true }
        assertEquals("金币不足 无法兑换", dialog()!!.binding.tvTitle.text.toString())
        dialog()!!.dismissNow()

        // Sign-in through the seven-day dialog.
        b.tvNewComerLook.performClick()
        // Runs the queued main-thread work so the sign-in dialog has been added before it is
        // looked up.
        shadowOf(Looper.getMainLooper()).idle()
        (tab.childFragmentManager.findFragmentByTag("NewComerDialog") as NewComerDialog).binding.btnNewComerDialog.performClick()
        idleUntil("sign-in") { b.tvCoinCount.text == "100" && b.tvNewComerLook.text == "明日再来" }

        // A drink-water check-in, when the backend's clock is inside one of its windows (07:00-24:00).
        val tip = b.tvDrinkWaterTip.text.toString()
        // Pulls the coin count out of the tip. For example, a tip offering 20 coins gives cup = 20
        // and an expected header of 120. A tip without that pattern, outside the windows, gives 0:
        // the check-in is skipped and the later sums are unchanged.
        val cup = Regex("领(\\d+)金币").find(tip)?.groupValues?.get(1)?.toLong() ?: 0L
        if (cup > 0) {
            b.btnDrinkWater.performClick()
            idleUntil("drink") { b.tvCoinCount.text == "${100 + cup}" }
        }

        // The treasure chest over the tab: one open, then a second tap within the cooldown opens nothing.
        val chest = b.root.findViewById<View>(R.id.clRoot)
        chest.performClick()
        // The chest's reward is not known in advance, so the test waits for any gain and then
        // reads the new balance.
        idleUntil("chest") { asset().coinBalance > 100 + cup }
        val afterChest = asset().coinBalance
        idleUntil("chest text") { b.tvCoinCount.text == "$afterChest" }
        Thread.sleep(600) // past the ball's 500 ms tap guard
        chest.performClick()
        // Advances the main looper a full second, so any reward from the second tap would have
        // been posted before the balance is compared.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(afterChest, asset().coinBalance)

        // Converting the coins moves them into cash, on the backend and in the header.
        activity.supportFragmentManager.findFragmentByTag("ConvertCashResultDialog")?.let { (it as ExchangeRestrictionDialog).dismissNow() }
        b.tvExchangeCash.performClick()
        // 100 coins make one cent of cash. With afterChest = 187, cents is 1, the header should
        // read 0.31 and 87 coins remain. The two-digit format holds while 30 + cents stays below
        // 100.
        val cents = afterChest / 100
        idleUntil("convert") { dialog()?.isAdded == true && b.tvCashCount.number == "0.%02d".format(30 + cents) }
        assertEquals("金币已兑换0.%02d元".format(cents), dialog()!!.binding.tvTitle.text.toString())
        assertEquals("${afterChest % 100}", b.tvCoinCount.text.toString())
        assertEquals(afterChest % 100, asset().coinBalance)
    }

    @Test
    fun afterFiveWithdrawalsTheCardAsksForTheUnlockVideo() {
        // a phone, not an emulator (the ad gate stays in force)
        AdTestSupport.realPhone()
        cn.veldelor.lib_base.utils.SharedPreferencesUtil.putBoolean("user_agreement_accepted", true) // as the consent screen stores it
        // the backend counts five earlier withdrawals for this WeChat account (settings.json withdrawnBefore)
        PlaybackTimeManager.getInstance().setPlaybackTime(0)
        UserManager.logout()
        LoginViewModel(RuntimeEnvironment.getApplication()).loginWithWeChat("veteran-user-1", null)
        idleUntil("login") { UserManager.isLoggedIn() }
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().also { hosts += it }.get()
        val tab = CashFragment()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, tab).commitNow()
        val button = tab.cashBinding.clNewComerWithdraw.btnWithdraw
        // This label is how the card shows that the backend counts the withdrawal task as not yet
        // done for this account.
        idleUntil("status") { button.text == "去完成" }
        try {
            button.performClick()
            // The unlock video is a RewardAdActivity. Its intent is only peeked, so that activity
            // is never created here.
            idleUntil("unlock video") { shadowOf(activity).peekNextStartedActivity()?.component?.className == RewardAdActivity::class.java.name }
        } finally {
            // Ends the ad session even when the wait fails, so no session carries into later
            // tests.
            RewardAdManager.endAdSession()
        }
        // Until the video is watched the backend refuses a plain withdrawal.
        assertFalse(runBlocking { MyEarningsViewModel().withdraw(0.3, isNewUser = false, isCheckIn = false) }.ok)
    }
}
