/*
 * Tests MainActivity's Me tab and the settings pages it opens. Sessions are created directly
 * through LoginApiService and saved as the login screen saves them. openMeTab starts MainActivity
 * by its own start path and switches to the Me tab. The tests then check the asset fields against
 * MeRepository, remove a shelf entry and a listening-history entry through long-press popups, use
 * the list footer to jump to the home tab, and walk settings through teen mode, feedback and
 * logout. Network results land on the main looper, so every wait goes through idleUntil.
 */
package cn.zalvatec.koudai.main.ui.me

import android.app.Activity
import android.content.pm.ApplicationInfo
import android.os.Looper
import android.view.View
import android.widget.EditText
import cn.veldelor.lib_base.AudioPlayerManager
import cn.veldelor.lib_base.net.NetworkRequest
import cn.veldelor.lib_base.net.RetrofitClient
import cn.veldelor.lib_base.utils.MoneyUtils
import cn.veldelor.lib_base.utils.UserInfo
import cn.veldelor.lib_base.utils.UserManager
import cn.veldelor.lib_base.utils.lastClickTime
import cn.zalvatec.koudai.R
import cn.zalvatec.koudai.databinding.ActivitySettingBinding
import cn.zalvatec.koudai.contentToken
import cn.zalvatec.koudai.idleUntil
import cn.zalvatec.koudai.main.ui.MainActivity
import cn.zalvatec.koudai.main.ui.login.api.LoginApiService
import cn.zalvatec.koudai.main.ui.login.api.WeChatLoginRequest
import cn.zalvatec.koudai.main.ui.me.activity.FeedbackActivity
import cn.zalvatec.koudai.main.ui.me.activity.SettingActivity
import cn.zalvatec.koudai.main.ui.me.activity.TeenModeSettingActivity
import cn.zalvatec.koudai.main.ui.me.api.MeRepository
import cn.zalvatec.koudai.main.ui.me.fragment.AllFragment
import cn.zalvatec.koudai.main.ui.me.fragment.BookShelfFragment
import cn.zalvatec.koudai.main.ui.player.api.AlbumRepository
import cn.zalvatec.koudai.main.utils.PlaybackHistoryManager
import cn.zalvatec.koudai.toast
import java.util.UUID
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The Me tab inside the main screen and the settings pages it opens, under App with the replacement backend. */
@RunWith(RobolectricTestRunner::class)
class MeTabAndSettingsTest {
    private val app get() = RuntimeEnvironment.getApplication()

    /** App built the process's player for this test's looper; later tests get their own (as ListeningTest does). */
    @After
    fun releasePlayer() = AudioPlayerManager.getInstance(app).release()

    /** A fresh WeChat user, saved as the login screen saves it. */
    private fun login() = runBlocking {
        val login = NetworkRequest.execute {
            RetrofitClient.create(LoginApiService::class.java).wechatLogin(WeChatLoginRequest("wx-me-${UUID.randomUUID()}", app.packageName, 1, "a1"))
        }
        UserManager.saveLoginInfo(login.accessToken, UserInfo(login.uid, login.userName, login.avatarUrl, login.avatar))
    }

    /** The main screen as the app starts it, on its Me tab. */
    private fun openMeTab(): MeFragment {
        contentToken()
        MainActivity.start(app)
        val main = Robolectric.buildActivity(MainActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        // The bottom bar's me button switches the pager, and idling commits the fragment. single()
        // fails if there are zero or several MeFragments.
        main.binding.includedBottom.me.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        return main.supportFragmentManager.fragments.filterIsInstance<MeFragment>().single()
    }

    @Test
    fun theMeTabShowsTheBalancesAndTheShelfAndABookLeavesTheShelf() {
        login()
        // Album 450002 is put on the shelf through the backend before the tab loads, so the
        // shelf's first fetch must contain it.
        assertTrue(runBlocking { AlbumRepository().addToBookshelf("450002") })
        val me = openMeTab()
        val asset = runBlocking { MeRepository().getAsset() }!!
        // Waits until the balance text equals the asset's cash converted from fen to yuan by
        // MoneyUtils; the coin balance is compared as its plain toString.
        idleUntil { me.binding.tvMeBalance.text.toString() == MoneyUtils.fenToYuanString(asset.cash) }
        assertEquals(asset.coinBalance.toString(), me.binding.tvMeGoldCoins.text.toString())
        assertEquals(View.VISIBLE, me.binding.assetLayout.visibility)
        assertEquals(UserManager.getUserName(), me.binding.toolbarTitle.text.toString())

        // Tab 1 is the shelf; its fragment lives in MeFragment's child fragment manager.
        me.binding.tabLayout.getTabAt(1)!!.select()
        shadowOf(Looper.getMainLooper()).idle()
        val shelf = me.childFragmentManager.fragments.filterIsInstance<BookShelfFragment>().single()
        idleUntil { shelf.bookshelfAdapter.data.any { it.id == 450002L } }
        // Lays the list out at 1080x1920 so getViewByRefkey can find the album's bound view.
        shelf.binding.rvBookshelf.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        shelf.binding.rvBookshelf.layout(0, 0, 1080, 1920)
        assertTrue(shelf.bookshelfAdapter.getViewByRefkey(450002L)!!.performLongClick())
        val popup = shelf.deletePopupWindow!!
        assertTrue(popup.isShowing)
        // Clicking the popup's content view deletes the entry. The adapter then drops the album,
        // the popup closes and checkBookshelfStatus answers false.
        popup.contentView.performClick()
        idleUntil { shelf.bookshelfAdapter.data.none { it.id == 450002L } }
        assertFalse(popup.isShowing)
        assertEquals(false, runBlocking { AlbumRepository().checkBookshelfStatus("450002") })
    }

    @Test
    fun theListsFooterShowsTheHomeTabAndKeepsTheMainScreen() {
        val me = openMeTab()
        val main = me.requireActivity() as MainActivity
        // The Me tab is pager item 3 and the home tab is item 0.
        assertEquals(3, main.binding.viewPager.currentItem)
        val heard = me.childFragmentManager.fragments.filterIsInstance<AllFragment>().single()
        idleUntil { heard.addBookshelfFooterView != null } // set by the list's has-more state
        heard.addBookshelfFooterView!!.performClick()
        // The footer switches the pager in place; MainActivity keeps running.
        assertEquals(0, main.binding.viewPager.currentItem)
        assertFalse(main.isFinishing)
    }

    @Test
    fun anAlbumRemovedFromTheHeardListLeavesItAndTheLastPageIsNotAddedAgain() {
        // Records two albums in the local listening history before the screen loads, both with 0
        // as the second argument.
        PlaybackHistoryManager.addListenedAlbumId(450001L, 0)
        PlaybackHistoryManager.addListenedAlbumId(450002L, 0)
        val heard = openMeTab().childFragmentManager.fragments.filterIsInstance<AllFragment>().single()
        idleUntil { heard.mAllAdapter.data.size == 2 }
        heard.binding.rvAllFragment.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        heard.binding.rvAllFragment.layout(0, 0, 1080, 1920)
        assertTrue(heard.mAllAdapter.getViewByRefkey(450002L)!!.performLongClick())
        // The long-press popup is reached through the shadow application's latest popup window.
        shadowOf(app).latestPopupWindow.contentView.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Both albums fit one page, so nothing more is fetched: the list keeps the other album once.
        idleUntil("the list after the removal") { heard.viewModel.isLoading.value == false && heard.mAllAdapter.data.none { it.id == 450002L } }
        // Comparing the exact list shows the remaining album was not appended a second time by a
        // reload.
        assertEquals(listOf(450001L), heard.mAllAdapter.data.map { it.id })
    }

    @Test
    fun settingsOpenFeedbackAndTeenModeAndLogOutThroughTheBackend() {
        login()
        val info = app.applicationInfo
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        // Each call starts SettingActivity from the plain host and builds it from the queued
        // intent, so the page reads the application flags as they stand at that moment.
        fun openSettings(): ActivitySettingBinding {
            SettingActivity.start(host)
            val page = Robolectric.buildActivity(SettingActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
            return page.binding as ActivitySettingBinding
        }
        try {
            // Clears FLAG_DEBUGGABLE for the first page only. The finally block sets it again even
            // if the assertion fails, so the second page sees a debuggable app.
            info.flags = info.flags and ApplicationInfo.FLAG_DEBUGGABLE.inv()
            assertEquals(View.GONE, openSettings().itemSwitchEnvironment.visibility) // release build: no environment switch
        } finally {
            info.flags = info.flags or ApplicationInfo.FLAG_DEBUGGABLE
        }
        val setting = openSettings()
        val page = setting.root.context as SettingActivity
        assertEquals(View.VISIBLE, setting.itemSwitchEnvironment.visibility)
        assertEquals(View.VISIBLE, setting.btnLogout.visibility)

        setting.itemTeenMode.performClick()
        assertEquals(TeenModeSettingActivity::class.java.name, shadowOf(page).nextStartedActivity.component?.className)

        setting.itemFeedback.performClick()
        val feedback = Robolectric.buildActivity(FeedbackActivity::class.java, shadowOf(page).nextStartedActivity).setup().get()
        feedback.binding.btnFeedbackSubmit.performClick()
        // An empty text is refused with a toast on the device.
        assertEquals("请填写反馈内容", toast())
        // The EditText sits inside the fiFeedback include, and its id comes from lib_base's
        // resources.
        feedback.binding.fiFeedback.findViewById<EditText>(cn.zalvatec.koudai.lib_base.R.id.et_feedback_content).setText("播放页偶尔卡顿")
        feedback.binding.btnFeedbackSubmit.lastClickTime = 0L
        feedback.binding.btnFeedbackSubmit.performClick()
        idleUntil { toast() == "提交成功" } // the backend refuses an empty description, so this answer means it took the text

        // The token is kept so it can be put back after logout.
        val token = UserManager.getToken()
        setting.btnLogout.performClick()
        idleUntil { page.isFinishing }
        assertEquals("退出登录成功", toast())
        assertFalse(UserManager.isLoggedIn())
        // The backend forgot the token too: using it again is answered as an expired login.
        UserManager.saveLoginInfo(token, UserInfo(1L))
        // getAsset answers null for the rejected call, and the session is then cleared again.
        assertEquals(null, runBlocking { MeRepository().getAsset() })
        idleUntil { !UserManager.isLoggedIn() }
    }
}
