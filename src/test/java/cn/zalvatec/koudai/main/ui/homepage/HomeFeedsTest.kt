/*
 * Exercises the home tab's view models against the network layer that setUp prepares. The
 * recommend feed is compared with the config service's hot content and the guess-like results are
 * checked for sort order. The discover tags are checked against the content repository and as
 * DiscoverAdapter renders them, and the category list is narrowed by tag and paged to its end. The
 * top-level await extension waits for LiveData that is written after IO work by idling the main
 * looper again and again; SearchTest imports it too.
 */
package cn.zalvatec.koudai.main.ui.homepage

import android.app.Activity
import android.app.Application
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.lifecycle.LiveData
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.veldelor.lib_base.net.NetworkConfig
import cn.veldelor.lib_base.net.NetworkRequest
import cn.veldelor.lib_base.net.RetrofitClient
import cn.veldelor.lib_base.utils.ContextUtil
import cn.veldelor.lib_base.utils.SharedPreferencesUtil
import cn.zalvatec.koudai.main.ui.category.CategoryAlbumListViewModel
import cn.zalvatec.koudai.main.ui.config.api.ConfigApiService
import cn.zalvatec.koudai.main.ui.homepage.adapter.DiscoverAdapter
import cn.zalvatec.koudai.main.ui.homepage.model.DiscoverItem
import cn.zalvatec.koudai.main.ui.homepage.vm.HomepageViewModel
import cn.zalvatec.koudai.main.ui.qtfm.api.QtfmRepository
import cn.zalvatec.koudai.main.ui.qtfm.model.QtfmChannelOnDemand
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The home tab's feeds and the category list, against the replacement backend and content API. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class HomeFeedsTest {

    /**
     * A getter, so each use builds a new service from RetrofitClient, always after setUp has
     * initialised the network config.
     */
    private val config get() = RetrofitClient.create(ConfigApiService::class.java)

    /**
     * Runs before each test so the context, the preferences and the network config exist before
     * any view model or service is created.
     */
    @Before
    fun setUp() {
        val app = RuntimeEnvironment.getApplication()
        ContextUtil.init(app)
        SharedPreferencesUtil.init(app)
        NetworkConfig.init(app)
    }

    @Test
    fun recommendFeedShowsTheHotContentAndFollowsTheChosenSort() = runBlocking {
        val vm = HomepageViewModel()
        vm.loadHotRankCustomizeData()
        val hot = NetworkRequest.execute { config.getHotContent() }
        // Compared as sets, so order and repeats in the view model's list don't matter; the
        // deferred must complete with a non-null list.
        assertEquals(hot.toSet(), vm.batchChannelOnDemands.await()!!.map { it.id }.toSet())

        val byUpdate = vm.loadGuessLikeData(null, 1, null, "byupdate")
        assertTrue(byUpdate.size > 1)
        // The byupdate list must already be in descending updateTime order, and having more than
        // one item makes that check meaningful. A different id order under bytrend shows the sort
        // key reaches the request.
        assertEquals(byUpdate.sortedByDescending { it.updateTime }, byUpdate)
        assertNotEquals(byUpdate.map { it.id }, vm.loadGuessLikeData(null, 1, null, "bytrend").map { it.id })
    }

    @Test
    fun discoverFeedShowsTheTagsOfItsCategory() = runBlocking {
        // The first content type's id is the category for both tag lookups.
        val category = NetworkRequest.execute { config.getContentTypeList() }.first().id
        val tags = HomepageViewModel().loadTagList(category)
        assertEquals(QtfmRepository().getTagList(category)!!.map { it.id to it.name }, tags.map { it.id to it.name })

        // As DiscoverFragment lists them: a category with up to 8 tags shows each of them.
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val list = RecyclerView(activity).apply {
            layoutManager = LinearLayoutManager(activity)
            adapter = DiscoverAdapter().apply { setList(listOf(DiscoverItem.TagListData(tags))) }
        }
        activity.setContentView(list)
        // A fixed 1080x1920 measure and layout makes the RecyclerView bind its children without a
        // window.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        val tagRow = (list.getChildAt(0) as View).findViewById<RecyclerView>(cn.zalvatec.koudai.R.id.rvTags)
        // Only the inner tag row's attached children are read, so this holds only while every tag
        // fits on screen.
        assertEquals(tags.map { it.name }, (0 until tagRow.childCount).map { (tagRow.getChildAt(it) as TextView).text.toString() })
    }

    @Test
    fun selectedTagsNarrowTheCategoryListAndItsLastPageEndsLoading() = runBlocking {
        val category = NetworkRequest.execute { config.getContentTypeList() }.first().id
        val all = CategoryAlbumListViewModel().load(category.toString(), null)
        // Picks a tag carried by at least one album of the full list but not by all of them, so
        // narrowing must drop some albums; first() throws if no tag qualifies.
        val tag = HomepageViewModel().loadTagList(category).first { t -> all.count { it.hasTag(t.id) } in 1 until all.size }

        val vm = CategoryAlbumListViewModel()
        val narrowed = vm.load(category.toString(), listOf(tag.id))
        assertTrue(narrowed.isNotEmpty() && narrowed.all { it.hasTag(tag.id) })
        // The narrowed list must have the same ids in the same order as filtering the unfiltered
        // first page locally.
        assertEquals(all.filter { it.hasTag(tag.id) }.map { it.id }, narrowed.map { it.id })

        // A short page is the last: the footer says so and loading more asks for nothing.
        assertEquals(CategoryAlbumListViewModel.BottomHint.NO_MORE_DATA, vm.loading.value!!.bottomHint)
        // Calling loadMore after the last page must leave the mode FULL and the list unchanged.
        vm.loadMore()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(CategoryAlbumListViewModel.LoadingMode.FULL, vm.loading.value!!.mode)
        assertEquals(narrowed, vm.albumList.value)
    }

    /**
     * Runs initParams and then loadFirstPage, blocks until loading reports isLoading false, and
     * returns the list; a null list fails here.
     */
    private fun CategoryAlbumListViewModel.load(categoryId: String, attrIds: List<Int>?): List<QtfmChannelOnDemand> {
        initParams(categoryId, attrIds)
        loadFirstPage()
        loading.await { it?.isLoading == false }
        return albumList.value!!
    }

    /**
     * An album has a tag when any of its attributes holds a value with that id; a null values list
     * counts as empty.
     */
    private fun QtfmChannelOnDemand.hasTag(id: Int) = attributes.any { a -> a.values.orEmpty().any { it.id == id } }
}

/** Runs the main looper until the value satisfies [done] (the view models resume on it after their IO work). */
fun <T> LiveData<T>.await(done: (T?) -> Boolean = { it != null }): T? {
    val end = System.currentTimeMillis() + 20_000
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done(value)) return value
        check(System.currentTimeMillis() < end) { "no value in time" }
        Thread.sleep(20)
    }
}
