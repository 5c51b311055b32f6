/*
 * Robolectric tests that drive SearchViewModel and SearchActivity against the content search, and
 * check the history kept by SearchHistoryManager. Before each test, setUp prepares the context,
 * preference and network helpers on the Robolectric application. A test that counts requests hooks
 * TrackerNetworkBridge.listener, and teardown clears that hook. Expected albums and hotwords come
 * from direct QtfmRepository calls, so both sides query the same backend.
 */
package cn.zalvatec.koudai.main.ui.search

import android.app.Application
import android.os.Looper
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.children
import cn.veldelor.lib_base.net.NetworkConfig
import cn.veldelor.lib_base.utils.ContextUtil
import cn.veldelor.lib_base.utils.SharedPreferencesUtil
import cn.veldelor.lib_base.utils.TrackerNetworkBridge
import cn.zalvatec.koudai.R
import cn.zalvatec.koudai.main.ui.homepage.await
import cn.zalvatec.koudai.main.ui.qtfm.api.QtfmRepository
import cn.zalvatec.koudai.main.ui.search.vm.SearchViewModel
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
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

/** Search: ids from the backend's content search, albums from the content API, page by page; the history on the device. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SearchTest {

    @Before
    fun setUp() {
        // These helpers must be ready before any test body builds a view model, an activity or
        // stored history.
        val app = RuntimeEnvironment.getApplication()
        ContextUtil.init(app)
        SharedPreferencesUtil.init(app)
        NetworkConfig.init(app)
    }

    @After
    fun online() {
        // Cleared so one test's request counter stops counting in later tests.
        TrackerNetworkBridge.listener = null
    }

    @Test
    fun aKeywordListsTheMatchingAlbumsPageByPage() = runBlocking {
        val vm = SearchViewModel()
        vm.searchAlbums("悬疑")
        // Results are read only after loading goes back to false, and !! fails the test if they
        // stayed null.
        val found = vm.isLoading.await { it == false }.let { vm.searchResults.value!! }
        assertTrue(found.isNotEmpty())
        // Comparing id sets ignores the order of the albums.
        assertEquals(QtfmRepository().searchChannelOnDemand("悬疑")!!.map { it.id }.toSet(), found.map { it.id }.toSet())

        // Every album has an episode "第n集": two pages of ten, the second one the last.
        vm.searchAlbums("集")
        vm.isLoading.await { it == false }
        assertEquals(10, vm.searchResults.value!!.size)
        assertEquals(true, vm.hasMore.value)
        vm.loadMoreSearchResults()
        vm.isLoadingMore.await { it == false }
        val all = vm.searchResults.value!!
        // The second page adds one to ten albums, for example 10 + 7 = 17, and no id appears twice
        // after the pages are joined.
        assertTrue(all.size in 11..20 && all.map { it.id }.distinct().size == all.size)
        assertEquals(false, vm.hasMore.value)
        // With hasMore false, this call must leave the list as it was, and idling the main looper
        // lets any posted update run first.
        vm.loadMoreSearchResults()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(all, vm.searchResults.value)
    }

    @Test
    fun anEmptySearchAsksNothing() {
        var requests = 0
        // Counts each request the bridge reports, and a blank keyword must cause none.
        TrackerNetworkBridge.listener = { requests++ }
        val vm = SearchViewModel()
        vm.searchAlbums("   ")
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("请输入搜索关键词", vm.errorMessage.value)
        assertNull(vm.searchResults.value)
        assertEquals(0, requests)
    }

    @Test
    fun thePageShowsTheHistoryAndTheHotwordsEachUnderItsOwnTitle() = runBlocking {
        SearchHistoryManager.clearSearchHistory()
        SearchHistoryManager.saveSearchHistory("旧书店")
        // first, so that the page's four loads find the content API's token already kept
        val hotwords = QtfmRepository().getSearchHotwords()
        val page = Robolectric.buildActivity(SearchActivity::class.java).setup().get()
        // Every child of the tag container is cast to TextView, so any other child type fails the
        // test here.
        fun tags(id: Int) = page.findViewById<ViewGroup>(id).children.map { (it as TextView).text.toString() }.toList()
        page.viewModel.guessYouWantList.await { !it.isNullOrEmpty() }
        assertEquals(hotwords, tags(R.id.llGuessYouWantTags))
        assertEquals(listOf("旧书店"), tags(R.id.llSearchHistoryTags))
    }

    @Test
    fun historyKeepsEachWordOnceNewestFirstAndAtMostTen() {
        SearchHistoryManager.clearSearchHistory()
        // Saving a word again moves it to the front instead of adding a copy, so 三国, 相声, 三国 gives
        // [三国, 相声].
        listOf("三国", "相声", "三国").forEach(SearchHistoryManager::saveSearchHistory)
        assertEquals(listOf("三国", "相声"), SearchHistoryManager.getSearchHistory())
        (1..12).forEach { SearchHistoryManager.saveSearchHistory("词$it") }
        // The 14 distinct words are cut to the newest ten, 词12 down to 词3, which drops 词1, 词2, 相声
        // and 三国.
        assertEquals((12 downTo 3).map { "词$it" }, SearchHistoryManager.getSearchHistory())
        SearchHistoryManager.clearSearchHistory()
        assertEquals(emptyList<String>(), SearchHistoryManager.getSearchHistory())
    }
}
