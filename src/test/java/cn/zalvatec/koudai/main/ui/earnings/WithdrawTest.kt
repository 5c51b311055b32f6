package cn.zalvatec.koudai.main.ui.earnings

import android.app.Activity
import android.app.Application
import android.os.Looper
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cn.veldelor.lib_base.net.NetworkConfig
import cn.veldelor.lib_base.utils.ContextUtil
import cn.veldelor.lib_base.utils.SharedPreferencesUtil
import cn.veldelor.lib_base.utils.ToastUtils
import cn.veldelor.lib_base.utils.UserManager
import cn.zalvatec.koudai.R
import cn.zalvatec.koudai.main.ui.cash.api.CashRepository
import cn.zalvatec.koudai.main.ui.earnings.adapter.EarningsRecordAdapter
import cn.zalvatec.koudai.main.ui.earnings.model.EarningsRecordItem
import cn.zalvatec.koudai.main.ui.earnings.vm.EarningsRecordListViewModel
import cn.zalvatec.koudai.main.ui.earnings.vm.MyEarningsViewModel
import cn.zalvatec.koudai.main.ui.login.vm.LoginViewModel
import cn.zalvatec.koudai.main.ui.me.api.MeRepository
import kotlinx.coroutines.async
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
import org.robolectric.shadows.ShadowSystemClock
import org.robolectric.shadows.ShadowToast
import java.time.Duration
import java.util.UUID

/** Withdrawals of a fresh WeChat user (30 fen new-user cash) through the replacement backend. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class WithdrawTest {
    private lateinit var app: Application
    private val me = MeRepository()

    @Before
    fun login() {
        app = RuntimeEnvironment.getApplication()
        ContextUtil.init(app)
        SharedPreferencesUtil.init(app)
        NetworkConfig.init(app)
        ToastUtils.init(app)
        UserManager.logout()
        LoginViewModel(app).loginWithWeChat("earn-" + UUID.randomUUID(), null)
        idleUntil { UserManager.isLoggedIn() }
        assertTrue(UserManager.isLoggedIn())
    }

    private fun idleUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    private fun cash() = runBlocking { me.getAsset()!!.cash }

    /** Starts the progress page as the earnings page does and waits for the result it hands back. */
    private fun progressPage(amount: Double, isNewUser: Boolean = false): WithdrawalProgressActivity {
        WithdrawalProgressActivity.clearPendingWithdrawUiState()
        val intent = WithdrawalProgressActivity.createIntent(app, amount, isNewUser)
        val page = Robolectric.buildActivity(WithdrawalProgressActivity::class.java, intent).setup().get()
        idleUntil { WithdrawalProgressActivity.peekWithdrawResult() != null }
        return page
    }

    @Test
    fun aCoveredTierBecomesABillACancelRefundsItAndTheProgressPageShowsThePaidSteps() {
        val vm = MyEarningsViewModel()
        val first = runBlocking { vm.withdraw(0.3, isNewUser = false, isCheckIn = false) }
        val bill = first.data!!
        assertTrue(first.ok)
        assertEquals("0.30", bill.mount)
        // The first transfer waits for the user's consent in WeChat.
        assertFalse(bill.authorizationStatus)
        assertTrue(bill.outBillNo.isNotEmpty() && !bill.packageValue.isNullOrEmpty())
        assertEquals(0L, cash())

        // Cancelling the transfer (WeChat's cancel answer) gives the money back.
        assertTrue(runBlocking { vm.cancelTransfer(bill.outBillNo) })
        assertEquals(30L, cash())
        assertEquals("取消提现 +0.30", runBlocking { me.getCashFlow()!!.list.first().let { "${it.scene} ${it.desc}" } })

        // Past the guard's cooldown, the progress page withdraws again; consent is given now, so the
        // money goes straight out and the page reports success after showing the steps.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(6))
        val page = progressPage(0.3)
        assertEquals(true, WithdrawalProgressActivity.peekWithdrawResult())
        assertEquals("0.30", WithdrawalProgressActivity.pendingMount)
        assertTrue(page.isFinishing)
        val steps = page.binding.llSteps
        assertEquals(3, steps.childCount)
        assertEquals(listOf("0.3元提现申请", "处理中", "微信确认收款"),
            (0 until 3).map { steps.getChildAt(it).findViewById<TextView>(R.id.tvStepTitle).text.toString() })
        assertEquals(0L, cash())
    }

    @Test
    fun aTierTheBalanceNoLongerCoversIsRefusedAndThePageReportsTheFailure() {
        // The new-user tier takes the whole 30 fen.
        assertTrue(runBlocking { MyEarningsViewModel().withdraw(0.3, isNewUser = true, isCheckIn = false) }.ok)
        assertEquals(0L, cash())
        progressPage(0.3)
        assertEquals(false, WithdrawalProgressActivity.peekWithdrawResult())
        assertEquals("提现失败", ShadowToast.getLatestToast().view!!.findViewById<TextView>(R.id.tv_toast_message).text.toString())
        assertEquals(0L, cash())
    }

    @Test
    fun aSecondWithdrawWhileOneIsInFlightIsRefusedByTheGuard() = runBlocking {
        val vm = MyEarningsViewModel()
        // runBlocking runs both on one thread: the second starts while the first waits for the backend.
        val first = async { vm.withdraw(0.3, isNewUser = false, isCheckIn = false) }
        val second = async { vm.withdraw(0.3, isNewUser = false, isCheckIn = false) }
        assertTrue(first.await().ok)
        assertTrue(second.await().blocked)
        assertEquals(1, me.getCashFlow()!!.list.count { it.scene == "提现" })
        // Right after a success the guard still refuses (cooldown); later the backend decides (one a day).
        assertTrue(vm.withdraw(0.3, isNewUser = false, isCheckIn = false).blocked)
        ShadowSystemClock.advanceBy(Duration.ofSeconds(6))
        val third = vm.withdraw(0.3, isNewUser = false, isCheckIn = false)
        assertFalse(third.ok || third.blocked)
    }

    @Test
    fun theRecordsPageThroughTheCoinAndCashFlows() {
        runBlocking {
            assertTrue(CashRepository().checkIn())
            assertTrue(me.convertCoinToCash()!!.isSuccess)
        }
        val vm = EarningsRecordListViewModel()
        vm.loadCoinFlow(refresh = true)
        idleUntil { vm.coinRecords.value?.isNotEmpty() == true && vm.loading.value == false }
        val firstPage = vm.coinRecords.value!!
        // each row: its title (the backend's words for the scene), the signed amount shown, and its value
        assertEquals(listOf("兑换现金 -100 -100", "签到 +100 100"), firstPage.map { "${it.type} ${it.desc} ${it.amount}" })
        assertTrue(firstPage.all { it.recordType == EarningsRecordItem.RecordType.COIN })
        assertTrue(vm.paginationState.value!!.hasMore)

        // The next page is empty: the list stays and paging stops.
        vm.loadMoreCoinFlow()
        idleUntil { vm.paginationState.value?.hasMore == false }
        assertFalse(vm.paginationState.value!!.hasMore)
        assertEquals(firstPage, vm.coinRecords.value)

        // The cash rows: the conversion and the new-user red packet.
        vm.loadCashFlow(refresh = true)
        idleUntil { vm.cashRecords.value?.isNotEmpty() == true && vm.loading.value == false }
        assertEquals(listOf("金币兑换 +0.01 1", "新人红包 +0.30 30"), vm.cashRecords.value!!.map { "${it.type} ${it.desc} ${it.amount}" })

        // The earnings page's first card opens the records on the coin tab.
        val earnings = Robolectric.buildActivity(Activity::class.java).setup().get()
        EarningsRecordActivity.start(earnings, EarningsRecordActivity.TAB_COIN)
        val page = Robolectric.buildActivity(EarningsRecordActivity::class.java, shadowOf(earnings).nextStartedActivity).setup().get()
        val rows = page.findViewById<RecyclerView>(R.id.rvRecords).adapter as EarningsRecordAdapter
        idleUntil { rows.data.isNotEmpty() }
        assertEquals(firstPage, rows.data)
    }
}
