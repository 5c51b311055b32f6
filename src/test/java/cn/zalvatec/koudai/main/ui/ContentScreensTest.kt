/*
 * Robolectric tests that open the content screens through their own start methods and wait until
 * they show data from the content servers: the home and classify tabs, a category album list, the
 * hot rank, the empty state after a failed load, and search. started checks which activity the
 * last start asked for and builds it with that intent. The private helpers walk view and fragment
 * trees to tell whether any list has items. A failure is injected through
 * TrackerNetworkBridge.listener, which the After method clears again.
 */
package cn.zalvatec.koudai.main.ui

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import cn.veldelor.lib_base.utils.TrackerNetworkBridge
import cn.zalvatec.koudai.contentToken
import cn.zalvatec.koudai.waitFor
import cn.zalvatec.koudai.main.ui.category.CategoryAlbumListActivity
import cn.zalvatec.koudai.main.ui.classify.ClassifyContentFragment
import cn.zalvatec.koudai.main.ui.homepage.DiscoverFragment
import cn.zalvatec.koudai.main.ui.homepage.HotRankListActivity
import cn.zalvatec.koudai.main.ui.homepage.RecommendFragment
import cn.zalvatec.koudai.main.ui.player.AlbumDetailActivity
import cn.zalvatec.koudai.main.ui.qtfm.api.QtfmRepository
import cn.zalvatec.koudai.main.ui.search.SearchActivity
import cn.zalvatec.koudai.main.ui.search.SearchHistoryManager
import java.io.IOException
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The content screens started as the app starts them, under App, filled from the replacement servers. */
@RunWith(RobolectricTestRunner::class)
class ContentScreensTest {
    private val app get() = RuntimeEnvironment.getApplication()
    // the screens are opened from an activity (a tab's fragment, the home search box)
    private val host by lazy { Robolectric.buildActivity(Activity::class.java).setup().get() }

    @Before
    fun token() = contentToken()

    @After
    fun online() {
        // Removes a listener a test may have set, so the injected failure does not reach later
        // tests.
        TrackerNetworkBridge.listener = null
    }

    /** Builds the activity the last `start` asked for. */
    private fun <T : Activity> started(cls: Class<T>): T {
        // Intents sent from the host activity are checked first; a start given the application,
        // such as MainActivity.start(app), is recorded on the application instead.
        val intent: Intent = shadowOf(host).nextStartedActivity ?: shadowOf(app).nextStartedActivity
        assertEquals(cls.name, intent.component!!.className)
        return Robolectric.buildActivity(cls, intent).setup().get()
    }

    /**
     * Collects this view if it is a RecyclerView and then, depth first, every RecyclerView among
     * its descendants.
     */
    private fun View.lists(): List<RecyclerView> = (if (this is RecyclerView) listOf(this) else emptyList()) +
        ((this as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { g.getChildAt(it).lists() } } ?: emptyList())

    /**
     * True once any list in the fragment's view has at least one item; a fragment with no view yet
     * counts as empty.
     */
    private fun Fragment.filled() = view?.lists()?.any { (it.adapter?.itemCount ?: 0) > 0 } == true
    /**
     * Each fragment followed by all of its nested child fragments, however deep, since the tabs
     * host fragments inside fragments.
     */
    private fun FragmentManager.all(): List<Fragment> = fragments.flatMap { listOf(it) + it.childFragmentManager.all() }

    @Test
    fun theHomeAndClassifyTabsShowTheirFeedsAndGrids() {
        MainActivity.start(app)
        val main = started(MainActivity::class.java)
        // Re-read on every poll, because the tab fragments are added while the test waits.
        val fragments = { main.supportFragmentManager.all() }
        waitFor { fragments().any { it is RecommendFragment && it.filled() } && fragments().any { it is DiscoverFragment && it.filled() } }
        waitFor { fragments().any { it is ClassifyContentFragment && it.filled() } }
    }

    @Test
    fun theCategoryListAndTheHotRankShowAlbumsOfTheContentData() = runBlocking {
        val all = QtfmRepository().getChannelOnDemands(1, 30, null, null, null, null, "byupdate")!!
        val category = all.first().categories.first().id
        // The first tag of the first category of the first on-demand channel, loaded directly so
        // the list can be checked against it.
        val tag = QtfmRepository().getTagList(category)!!.first()
        // as DiscoverFragment opens it for a tag of its category
        CategoryAlbumListActivity.start(host, tag.name, category.toString(), listOf(tag.id))
        val list = started(CategoryAlbumListActivity::class.java)
        waitFor { list.albumAdapter.data.isNotEmpty() }
        // Every album loaded must carry the requested tag id among the values of one of its
        // attributes.
        assertTrue(list.albumAdapter.data.all { a -> a.attributes.any { at -> at.values.orEmpty().any { it.id == tag.id } } })

        HotRankListActivity.start(host, category, "人气推荐")
        val rank = started(HotRankListActivity::class.java)
        waitFor { (rank.binding.rvHotRankList.adapter?.itemCount ?: 0) > 0 }
    }

    @Test
    fun aFailedCategoryLoadEndsInTheEmptyState() {
        // the content API's list request fails (the repository answers nothing, which the list takes for no data)
        TrackerNetworkBridge.listener = { if (it.apiName == "play_auth") throw IOException("offline") }
        CategoryAlbumListActivity.start(host, "有声书")
        val list = started(CategoryAlbumListActivity::class.java)
        waitFor { list.binding.llEmpty.visibility == View.VISIBLE }
        assertTrue(list.albumAdapter.data.isEmpty())
    }

    @Test
    fun searchShowsHotWordsListsResultsKeepsTheWordAndOpensAnAlbum() {
        // Emptied first, so the history afterwards holds only the word searched here.
        SearchHistoryManager.clearSearchHistory()
        SearchActivity.start(host, "悬疑")
        val search = started(SearchActivity::class.java)
        // The first lambda builds a message from the tag count, the result count and the view
        // model's error, for use when the wait fails.
        waitFor({ "tags ${search.binding.llGuessYouWantTags.childCount} results ${search.searchResultAdapter.data.size} ${search.viewModel.errorMessage.value}" }) {
            search.binding.llGuessYouWantTags.childCount > 0 && search.searchResultAdapter.data.isNotEmpty()
        }
        assertEquals(listOf("悬疑"), SearchHistoryManager.getSearchHistory())

        // Waits until the first result has been laid out, as a click needs its item view.
        waitFor { search.binding.rvSearchResults.findViewHolderForAdapterPosition(0) != null }
        search.binding.rvSearchResults.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        var next: Intent? = null
        // Keeps the first started intent it sees, since reading nextStartedActivity removes it.
        waitFor { shadowOf(search).nextStartedActivity?.also { next = it } != null }
        assertEquals(AlbumDetailActivity::class.java.name, next!!.component!!.className)
    }
}
