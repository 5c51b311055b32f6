/*
 * Robolectric tests that drive the cash tab's view model against the backend as a new user:
 * sign-in, drinking water, listening tiers, coin to cash conversion and the treasure chest. setUp
 * starts the shared helpers, logs in over WeChat with a random code and creates a fresh
 * CashViewModel, so every test starts at a zero coin balance. Asynchronous results are awaited by
 * runUntil, which moves the main looper forward in small steps, and balances are checked by
 * reading the asset from the backend. Tests that change process-wide state (the default time zone,
 * the playback counter, the reward tiers) put it back in finally blocks.
 */
package cn.zalvatec.koudai.main.cash

import android.app.Application
import android.os.Bundle
import android.os.Looper
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import cn.veldelor.lib_base.net.NetworkConfig
import cn.veldelor.lib_base.net.NetworkRequest
import cn.veldelor.lib_base.net.RetrofitClient
import cn.veldelor.lib_base.utils.ContextUtil
import cn.veldelor.lib_base.utils.SharedPreferencesUtil
import cn.veldelor.lib_base.utils.ToastUtils
import cn.veldelor.lib_base.utils.UserInfo
import cn.veldelor.lib_base.utils.UserManager
import cn.zalvatec.koudai.R
import cn.zalvatec.koudai.databinding.FragmentCashBinding
import cn.zalvatec.koudai.main.ui.cash.api.CashRepository
import cn.zalvatec.koudai.main.ui.cash.config.RewardConfigManager
import cn.zalvatec.koudai.main.ui.cash.model.ListenCashRewardAmountCalculator
import cn.zalvatec.koudai.main.ui.cash.section.DrinkWaterSection
import cn.zalvatec.koudai.main.ui.cash.vm.CashViewModel
import cn.zalvatec.koudai.main.ui.login.api.LoginApiService
import cn.zalvatec.koudai.main.ui.login.api.WeChatLoginRequest
import cn.zalvatec.koudai.main.utils.PlaybackTimeManager
import java.time.Duration
import java.util.TimeZone
import java.util.UUID
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/** The cash tab's tasks against the backend replacement, each for a fresh WeChat user. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CashTasksTest {
    private lateinit var vm: CashViewModel

    @Before
    fun setUp() {
        // The helpers are started before the login request below, which is the first network call
        // in each test.
        val app = RuntimeEnvironment.getApplication()
        ContextUtil.init(app)
        SharedPreferencesUtil.init(app)
        NetworkConfig.init(app)
        ToastUtils.init(app)
        runBlocking {
            // A random code per run gives a new account on the backend, which the zero-balance
            // checks in the tests rely on.
            val login = NetworkRequest.execute("login") {
                RetrofitClient.create(LoginApiService::class.java)
                    .wechatLogin(WeChatLoginRequest("code-cash-${UUID.randomUUID()}", "pkg", 1, "a1"))
            }
            // Saving the token makes the later requests of the view model and the repositories run
            // as this user.
            UserManager.saveLoginInfo(login.accessToken, UserInfo(userId = login.uid))
        }
        vm = CashViewModel()
    }

    /**
     * Reads the balance from the backend rather than from the view model, so it shows what was
     * actually credited.
     */
    private fun coins() = runBlocking { vm.meRepository.getAsset()!!.coinBalance }

    /**
     * Polls done while advancing the main looper 10 ms of simulated time per round and sleeping 5
     * ms of real time so network threads can deliver; the test fails once 20 s of real time have
     * passed.
     */
    private fun runUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!done()) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            Thread.sleep(5)
        }
    }

    @Test
    fun signInAddsTheDaysCoinsAndTheNextDayFollows() = runBlocking {
        val before = vm.checkInTask()!!
        assertEquals("立即签到", before.statusButton)
        assertTrue(vm.checkIn())
        assertEquals(before.todayCoin.toLong(), coins())
        val after = vm.checkInTask()!!
        assertEquals("明日再来", after.statusButton)
        // Day one is marked checked in and day two is still open; later days are not checked.
        assertEquals(listOf("CHECKED_IN", "NOT_CHECKED_IN"), after.checkInTasks.take(2).map { it.status })
        // The coins shown for tomorrow equal the amount of the second day's task.
        assertEquals(after.checkInTasks[1].mount, after.tomorrowCoin)
        assertFalse(vm.checkIn()) // once a day
    }

    @Test
    fun aDrinkWaterClaimOutsideItsWindowIsRefusedAsTheSectionSays() {
        // 03:xx local time: before the first window (07:00) of the backend's drink-water settings
        val utcHour = java.time.LocalTime.now(java.time.ZoneOffset.UTC).hour
        val saved = TimeZone.getDefault()
        // an offset from -12 to +11 hours (java.time takes none beyond 18)
        TimeZone.setDefault(TimeZone.getTimeZone("GMT%+03d:00".format((3 - utcHour + 36) % 24 - 12)))
        try {
                val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
                val host = CashHost()
                // commitNow runs onCreateView at once, so host.binding is set before the section
                // reads it.
                activity.supportFragmentManager.beginTransaction().add(android.R.id.content, host).commitNow()
                DrinkWaterSection(host, host.binding, vm).setup()
                vm.loadDrinkTaskStatus()
                // The tip appears only after the drink-task status has come back from the backend.
                runUntil { host.binding.tvDrinkWaterTip.text.isNotEmpty() }
                val tip = host.binding.tvDrinkWaterTip.text.toString()
                assertEquals("下一杯07:00开始", tip)
                host.binding.btnDrinkWater.performClick()
                shadowOf(Looper.getMainLooper()).idle()
                // The toast uses a custom view, so its text is read from R.id.tv_toast_message.
                val toast = ShadowToast.getLatestToast().view!!.findViewById<TextView>(R.id.tv_toast_message)
                assertEquals(tip, toast.text.toString())
                assertEquals(0L, coins())
                // Reads the status again from the backend: none of its windows has been marked
                // claimed.
                assertTrue(runBlocking { CashRepository().getDrinkTaskStatus() }!!.configList.none { it.claimed == true })
        } finally {
            TimeZone.setDefault(saved)
        }
    }

    @Test
    fun listenToEarnTiersUnlockByListenedTimeAndAClaimMovesCoins() {
        RewardConfigManager.refreshConfigs()
        // Waits until the tiers refreshed from the backend have replaced whatever was there
        // before, checked by the first tier lasting 60 s.
        runUntil { RewardConfigManager.getRewardConfigs().first().durationSeconds == 60 } // the backend's tiers
        RewardConfigManager.updateClaimState(emptySet())
        val time = PlaybackTimeManager.getInstance()
        // 59 s is one second short of the first tier's 60 s, which the error message below
        // reports.
        time.setPlaybackTime(59)
        try {
            vm.loadRewardList()
            runUntil { vm.getRewardList().value != null }
            val first = vm.getRewardList().value!!.first()
            vm.claimReward(first)
            runUntil { vm.getErrorMessage().value != null }
            assertEquals("时长不足，再听1秒后可领取", vm.getErrorMessage().value)
            assertEquals(0L, coins())

            // listening time reaches the backend every 10 s as App uploads it
            var listened = 0
            // Reports until the backend's count reaches 60 s; a null answer keeps the previous
            // value and the loop tries again.
            while (listened < 60) listened = runBlocking { CashRepository().reportPlaybackTime() } ?: listened
            // Sets the local counter to the backend's value, so both sides agree when the claim is
            // checked.
            time.setPlaybackTime(listened.toLong())
            vm.claimReward(first)
            runUntil { vm.getRewardList().value!!.first().isClaimed }
            assertEquals(first.coinAmount.toLong(), coins())
        } finally {
            // the counter and the tiers are the process's single instances
            time.setPlaybackTime(0)
            RewardConfigManager.updateClaimState(emptySet())
        }
    }

    @Test
    fun aListenCashClaimWithoutAdRevenueShowsTheTiersAmountToTheFen() {
        // 0.29 * 100 is 28.999... in floating point; the claim still shows 0.29.
        assertEquals("0.29", ListenCashRewardAmountCalculator.calculateDetail(ratio = null, fallbackAmountYuan = "0.29").displayYuan)
    }

    @Test
    fun convertingCoinsChangesBothBalances() {
        val cashBefore = runBlocking { vm.meRepository.getAsset()!!.cash }
        // With a zero balance the conversion fails and the result tells how many coins it needs.
        vm.convertCoinToCash()
        runUntil { vm.getConvertCashResult().value != null }
        assertFalse(vm.getConvertCashResult().value!!.isSuccess)
        assertEquals(100, vm.getConvertCashResult().value!!.coinsNeeded)

        // Clears the earlier result, so the next runUntil waits for a new one and not the stale
        // failure.
        vm.consumeConvertCashResult()
        assertTrue(runBlocking { vm.checkIn() }) // +100 coins
        vm.convertCoinToCash()
        runUntil { vm.getConvertCashResult().value != null && vm.getAssetInfo().value != null }
        // Converting 100 coins gives 1 cent, and the coin balance returns to 0.
        assertEquals(1L, vm.getConvertCashResult().value!!.exchangedCents)
        val asset = vm.getAssetInfo().value!!
        assertEquals(0L, asset.coinBalance)
        assertEquals(cashBefore + 1, asset.cash)
    }

    @Test
    fun theTreasureChestRefusesASecondOpenWithinItsCooldown() = runBlocking {
        assertTrue(vm.claimLuckyBag())
        val status = vm.getLuckyBagStatus()!!
        // After the first open the index stands at 1.
        assertEquals(1, status.currentIndex)
        assertEquals(status.lastCoinAmount.toLong(), coins())
        // A second open at once is refused and the balance stays at what the first open paid.
        assertFalse(vm.claimLuckyBag())
        assertEquals(status.lastCoinAmount.toLong(), coins())
    }

    /** Hosts the cash tab's layout, as CashFragment inflates it. */
    class CashHost : Fragment() {
        lateinit var binding: FragmentCashBinding
        /**
         * Inflates the cash tab's binding without attaching it and keeps it for the section under
         * test.
         */
        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, state: Bundle?) =
            FragmentCashBinding.inflate(inflater, container, false).also { binding = it }.root
    }
}
