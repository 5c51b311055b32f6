/*
 * Runs a search screen that switches between three views: a default panel (history tags, two rank
 * lists, guess-you-want tags and a recommendation grid), a two-column result grid, and an empty
 * state. initData asks the view model for the four panel data sets. initObserver fills adapters
 * and tag containers from the view model's LiveData, and initView wires up the input, the lists
 * and the keyword passed in the launching Intent. Every way of searching (button, keyboard action,
 * history tag, guess tag, rank item, intent keyword) puts text into etSearch and calls
 * performSearch. performSearch saves history, records the source, sets isNewSearch and calls
 * searchAlbums. The searchResults observer then picks the result grid or the empty state and
 * consumes isNewSearch.
 */
package cn.zalvatec.koudai.main.ui.search

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import cn.veldelor.lib_base.ui.BaseActivity
import cn.veldelor.lib_base.utils.ToastUtils
import cn.veldelor.lib_base.utils.singleClick
import cn.veldelor.lib_base.views.releasePagination
import cn.veldelor.lib_base.views.setHasMore
import cn.veldelor.lib_base.views.setOnLoadMoreListener
import cn.veldelor.lib_base.views.shape.view.ShapeTextView
import cn.zalvatec.koudai.R
import cn.zalvatec.koudai.databinding.ActivitySearchBinding
import cn.zalvatec.koudai.main.ui.search.adapter.HotRankAdapter
import cn.zalvatec.koudai.main.ui.search.adapter.SearchResultAdapter
import cn.zalvatec.koudai.main.ui.search.vm.SearchViewModel
import cn.zalvatec.koudai.main.utils.track.TrackContext
import cn.zalvatec.tracker.Tracker
import com.google.android.flexbox.FlexboxLayout
import kotlinx.coroutines.launch

/**
 * 搜索页：默认面板（搜索历史、榜单、猜你想听、专属推荐）与搜索结果列表
 */
class SearchActivity : BaseActivity<ActivitySearchBinding, SearchViewModel>() {
    override fun getViewBinding(): ActivitySearchBinding = ActivitySearchBinding.inflate(layoutInflater)
    override fun createViewModel(): SearchViewModel = ViewModelProvider(this)[SearchViewModel::class.java]
    lateinit var searchResultAdapter: SearchResultAdapter
    private lateinit var hotRankAdapter: HotRankAdapter
    private lateinit var recommendRankAdapter: HotRankAdapter

    private lateinit var recommendForYouAdapter: SearchResultAdapter

    /**
     * Holds the trimmed query of the latest accepted search; in this class only performSearch
     * writes it.
     */
    private var lastQuery: String? = null  // 用于缓存上次搜索词
    // 搜索词来源，默认为 "input"
    private var searchSource = "input"



    companion object {
        /**
         * 启动搜索页面
         * @param context 上下文
         * @param keyword 搜索关键词（可选），不传则为空
         */
        fun start(context: Context, keyword: String? = null) {
            // The extra key must match the one initView reads. A null or blank keyword adds no
            // extra, so the page opens on the history panel instead of searching.
            val intent = Intent(context, SearchActivity::class.java)
            if (!keyword.isNullOrBlank()) {
                intent.putExtra("extra_search_keyword", keyword)
            }
            context.startActivity(intent)
        }
    }

    /**
     * Each call only starts a request; the UI is filled later by the matching observers in
     * initObserver.
     */
    override fun initData() {
        super.initData()
        // 加载热门搜索榜单
        viewModel.loadHotRank()
        // 加载推荐榜单
        viewModel.loadRecommendRank()
        // 加载猜你想听
        viewModel.loadGuessYouWant()
        // 加载专属推荐
        viewModel.loadRecommendForYou()
    }

    override fun initObserver() {
        super.initObserver()
        // 观察搜索结果列表
        viewModel.searchResults.observe(this) { results ->
            if (results.isEmpty()) {
                // 无结果时展示空状态
                lifecycleScope.launch { showEmptyState() }
            } else {
                // A non-empty result hides the panel and the empty state. The empty branch has to
                // go through lifecycleScope because showEmptyState is a suspend function.
                binding.nsvSearchPanel.visibility = View.GONE
                binding.llEmptyState.visibility = View.GONE
                binding.rvSearchResults.visibility = View.VISIBLE
            }
            // Called for empty lists too, so an empty result also clears the grid left over from
            // the previous query.
            searchResultAdapter.setList(results)
            // 新搜索时回到列表顶部
            if (isNewSearch) {
                // Only the first emission after performSearch scrolls to the top. Load-more
                // emissions find isNewSearch already false, so the user's scroll position is kept.
                binding.rvSearchResults.scrollToPosition(0)
                isNewSearch = false
            }
        }

        // 观察正在加载更多状态
        viewModel.isLoadingMore.observe(this) { }

        // 观察是否还有更多数据
        viewModel.hasMore.observe(this) { hasMore ->
            binding.rvSearchResults.setHasMore(hasMore)
        }

        // 观察错误信息
        viewModel.errorMessage.observe(this) { message ->
            if (!message.isNullOrEmpty()) ToastUtils.showShort(message)
        }

        // 观察热门搜索榜单
        viewModel.hotRankList.observe(this) { list ->
            if (list.isNotEmpty()) {
                // Empty emissions are ignored, so a failed reload keeps the list already shown;
                // the same rule applies to the other panel lists below.
                hotRankAdapter.setList(list)
            }
        }

        // 观察推荐搜索榜单
        viewModel.recommendRankList.observe(this) { list ->
            if (list.isNotEmpty()) {
                recommendRankAdapter.setList(list)
            }
        }

        // 观察猜你想听列表
        viewModel.guessYouWantList.observe(this) { list ->
            if (list.isNotEmpty()) {
                // Old tags are removed first, so a repeated emission replaces the tags rather than
                // appending duplicates.
                binding.llGuessYouWantTags.removeAllViews()
                binding.llGuessYouWant.visibility = View.VISIBLE
                addTagViews(binding.llGuessYouWantTags, list) { _, text ->
                    binding.etSearch.setText(text)
                    binding.etSearch.setSelection(text.length)
                    // The text is written into etSearch first because performSearch reads the
                    // query from the input field, not from the tapped tag.
                    performSearch("input_fuzzy")
                }
            }
        }

        // 观察专属推荐列表
        viewModel.recommendForYouList.observe(this) { list ->
            if (list.isNotEmpty()) {
                recommendForYouAdapter.setList(list)
            }
        }
    }


    override fun initView() {
        super.initView()
        // 页面埋点
        TrackContext.setPid("search")
        Tracker.trackPV("search")
        setStatusBarTextColor(true)

        // 从 XML 布局中获取顶部栏的初始 paddingTop
        val initialPadding = binding.layoutTopBar.paddingTop

        // 布局完成后按状态栏高度补偿顶部内边距
        binding.layoutRoot.post {
            // Read inside post because root insets are unavailable until the view is attached; if
            // none are found, 0 keeps the XML padding. Example: XML paddingTop 16px plus a 72px
            // status bar gives 88px.
            val statusBarHeight = ViewCompat.getRootWindowInsets(binding.layoutRoot)
                ?.getInsets(WindowInsetsCompat.Type.statusBars())?.top ?: 0
            binding.layoutTopBar.setPadding(
                binding.layoutTopBar.paddingLeft,
                initialPadding + statusBarHeight,
                binding.layoutTopBar.paddingRight,
                binding.layoutTopBar.paddingBottom
            )
        }


        /*----------------------------------------------------------------------------------*/
        // 返回按钮
        binding.btnBack.singleClick {
            finish()
        }
        // 监听文本变化，控制清除按钮显隐
        binding.etSearch.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // The clear button shows only while the text has a non-whitespace character; "  "
                // keeps it hidden.
                binding.btnClear.visibility = if (s.isNullOrBlank()) View.GONE else View.VISIBLE
            }

            override fun afterTextChanged(s: Editable?) {}

        })
        // 清除按钮：清空文本框 + 展示历史搜索面板
        binding.btnClear.singleClick {
            // Clearing also switches back to the default panel through updateSearchHistory, hiding
            // any results.
            binding.etSearch.text?.clear()
            binding.btnClear.visibility = View.GONE
            updateSearchHistory()
        }
        /*----------------------------------------------------------------------------------*/
        // 搜索按钮
        binding.btnSearch.singleClick {
            performSearch()
        }
        // 键盘搜索按钮
        binding.etSearch.setOnEditorActionListener { _, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE ||
                (event != null && event.keyCode == KeyEvent.KEYCODE_ENTER && event.action == KeyEvent.ACTION_DOWN)
            ) {
                // Returning true consumes the action. The Enter check covers hardware keys, and
                // only ACTION_DOWN counts, so one key press does not search twice.
                performSearch()
                true
            } else {
                false
            }
        }
        /*----------------------------------------------------------------------------------*/
        searchResultAdapter = SearchResultAdapter()
        // A result tap registers a high-priority album-detail jump carrying the item's id as a
        // string, then runs it from this activity.
        searchResultAdapter.onItemClick = { item, position ->
            // 搜索结果专辑点击：设置高优先级跳转
            JumpManager.set(
                JumpPriority.HIGH,
                JumpState(
                    type = CommonJumpType.ALBUM_DETAIL,
                    bookId = item.id.toString()
                )
            )
            JumpManager.jump(this@SearchActivity)
        }
        binding.rvSearchResults.apply {
            // 创建 StaggeredGridLayoutManager，列数 2，方向纵向；禁用 gap 填充
            val staggeredGridLayoutManager =
                StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
            // With GAP_HANDLING_NONE the layout manager does not move items between the two
            // columns to close gaps after scrolling.
            staggeredGridLayoutManager.gapStrategy = StaggeredGridLayoutManager.GAP_HANDLING_NONE
            layoutManager = staggeredGridLayoutManager
            adapter = searchResultAdapter
            // The guard keeps the spacing from being added twice if this block runs again on the
            // same RecyclerView.
            if (itemDecorationCount == 0) {
                addItemDecoration(SearchResultAdapter.SpacingItemDecoration())
            }
            // Paging calls loadMoreSearchResults; the hasMore observer then tells the list through
            // setHasMore whether to keep offering more.
            setOnLoadMoreListener {
                viewModel.loadMoreSearchResults()
            }
        }



        // 初始化热门搜索适配器
        hotRankAdapter = HotRankAdapter()
        // Rank taps search with the item's title as the query and "input_fuzzy" as the source,
        // like tag taps.
        hotRankAdapter.onItemClick = { item, index ->
            binding.etSearch.setText(item.title)
            binding.etSearch.setSelection(item.title.length)
            performSearch("input_fuzzy")
        }
        binding.rvHotRank.apply {
            layoutManager = LinearLayoutManager(this@SearchActivity)
            adapter = hotRankAdapter
            // 禁止嵌套滚动，让事件上传给 NestedScrollView 处理
            isNestedScrollingEnabled = false
        }
        // 初始化推荐榜单适配器
        recommendRankAdapter = HotRankAdapter()
        recommendRankAdapter.onItemClick = { item, index ->
            binding.etSearch.setText(item.title)
            binding.etSearch.setSelection(item.title.length)
            performSearch("input_fuzzy")
        }
        binding.rvRecommendRank.apply {
            layoutManager = LinearLayoutManager(this@SearchActivity)
            adapter = recommendRankAdapter
            isNestedScrollingEnabled = false
        }

        // 初始化专属推荐适配器
        recommendForYouAdapter = SearchResultAdapter()
        // Recommendation taps open album detail in the same way as search result taps.
        recommendForYouAdapter.onItemClick = { item, position ->
            JumpManager.set(
                JumpPriority.HIGH,
                JumpState(
                    type = CommonJumpType.ALBUM_DETAIL,
                    bookId = item.id.toString()
                )
            )
            JumpManager.jump(this@SearchActivity)
        }
        binding.rvRecommendForYou.apply {
            val staggeredGridLayoutManager =
                StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
            staggeredGridLayoutManager.gapStrategy = StaggeredGridLayoutManager.GAP_HANDLING_NONE
            layoutManager = staggeredGridLayoutManager
            adapter = recommendForYouAdapter
            isNestedScrollingEnabled = true
            if (itemDecorationCount == 0) {
                addItemDecoration(SearchResultAdapter.SpacingItemDecoration())
            }
        }
        /*----------------------------------------------------------------------------------*/

        binding.llPanelContent.setOnTouchListener { v, event ->
            when (event.action) {
                // Returning false after the reset lets the touch go on to the children and the
                // enclosing scroll view.
                MotionEvent.ACTION_DOWN -> activeHeader = 0
            }
            false
        }
        // 监听 NestedScrollView 滚动变化，调整面板高度
        binding.nsvSearchPanel.viewTreeObserver.addOnScrollChangedListener {
            // Fires on every scroll change of the panel; adjustTopSectionForNoScroll returns at
            // once while the panel is hidden.
            adjustTopSectionForNoScroll()
        }
        // 页面初始化时，尝试从 Intent 中读取搜索关键词并预填充
        val keyword = intent.getStringExtra("extra_search_keyword")
        // A keyword from the Intent is searched at once under the default "input" source;
        // otherwise the history panel is shown.
        if (!keyword.isNullOrBlank()) {
            // 设置搜索关键词到输入框
            binding.etSearch.setText(keyword)
            // 将光标移到末尾
            binding.etSearch.setSelection(keyword.length)
            // 立即触发搜索
            performSearch()
        } else {
            // 默认展示历史面板
            updateSearchHistory()
        }
    }

    /** 按下面板时重置的 header 标记 */
    private var activeHeader = 0

    /**
     * 重新测量面板内容高度并同步到布局参数，之后恢复原滚动位置
     */
    fun adjustTopSectionForNoScroll() {
        // Measuring is skipped while results or the empty state are shown.
        if (binding.nsvSearchPanel.visibility != View.VISIBLE) {
            return
        }
        val scrollY = binding.nsvSearchPanel.scrollY
        // An exact width with an UNSPECIFIED height gives the content's full natural height, not
        // the height clipped by the scroll view.
        binding.llPanelContent.measure(
            View.MeasureSpec.makeMeasureSpec(
                binding.llPanelContent.width,
                View.MeasureSpec.EXACTLY
            ),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        )
        val measuredHeight = binding.llPanelContent.measuredHeight
        if (measuredHeight > 0) {
            val layoutParams = binding.llPanelContent.layoutParams
            val height = layoutParams.height
            // The height is written only when it changed and is not MATCH_PARENT, so an unchanged
            // height causes no extra layout pass and MATCH_PARENT is never replaced.
            if (height != measuredHeight && height != ViewGroup.LayoutParams.MATCH_PARENT) {
                layoutParams.height = measuredHeight
                binding.llPanelContent.layoutParams = layoutParams
                binding.llPanelContent.requestLayout()
            }
        }
        // The saved offset is restored in a post so it applies after the relayout requested above.
        binding.nsvSearchPanel.post {
            binding.nsvSearchPanel.scrollTo(0, scrollY)
        }
    }

    /**
     * 当前输入框中去除首尾空白后的文本，无内容时为空串
     */
    fun currentInput(): String {
        // Uses the same trimming as performSearch, so "  abc " gives "abc" and a null text gives
        // "".
        return binding.etSearch.text?.toString()?.trim() ?: ""
    }

    /**
     * 搜索按钮
     *  */
    fun performSearch(source: String = "input") {
        // 取输入框文本，空 → Toast 提示
        val query = binding.etSearch.text?.toString()?.trim() ?: ""
        // An empty or whitespace-only query only shows the toast: no history entry, no request,
        // and isNewSearch stays unchanged.
        if (query.isEmpty()) {
            ToastUtils.showShort("请输入搜索关键词")
            return
        }
        // 缓存搜索词
        lastQuery = query
        // 缓存本轮搜索词来源
        searchSource = source
        // 把本次词保存到本地历史
        SearchHistoryManager.saveSearchHistory(query)

        // 本次为新搜索：明确打上标记，供 observer 判定使用
        isNewSearch = true


        // 执行新搜索
        viewModel.searchAlbums(query)
    }

    /**
     * Starts as true, so the first result emission after any search also scrolls to the top.
     */
    private var isNewSearch = true

    /**
     * 添加标签子视图
     * @param flex 容器
     * @param items 标签文本
     * @param onTagClick 点击回调（位置，文本）
     */
    fun addTagViews(flex: FlexboxLayout, items: List<String>, onTagClick: (Int, String) -> Unit) {
        // Each tag's click reports its own index i and text s, captured per iteration.
        items.forEachIndexed { i, s ->
            val onTagItemClick: (String) -> Unit = { text -> onTagClick.invoke(i, text) }
            val tv = ShapeTextView(this).apply {
                text = s
                textSize = 12f
                setTextColor(context.getColor(R.color.color_666666))
                // Sizes are given in dp and converted to pixels; at density 2.0, 12dp gives 24px
                // horizontally and 6dp gives 12px vertically.
                setPadding(
                    (12 * resources.displayMetrics.density).toInt(),
                    (6 * resources.displayMetrics.density).toInt(),
                    (12 * resources.displayMetrics.density).toInt(),
                    (6 * resources.displayMetrics.density).toInt()
                )
                // 胶囊圆角：16
                shapeDrawableBuilder
                    .setSolidColor(Color.parseColor("#F0F0F0"))
                    .setRadius(16f)
                    .intoBackground()
                layoutParams = FlexboxLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                ).apply {
                    // The end and bottom margins of 8dp space the tags both along a row and
                    // between wrapped rows.
                    marginEnd = (8 * resources.displayMetrics.density).toInt()
                    bottomMargin = (8 * resources.displayMetrics.density).toInt()
                }
                this.singleClick {
                    onTagItemClick.invoke(s)
                }
            }
            flex.addView(tv)
        }
    }

    /**
     * 更新搜索历史
     */
    fun updateSearchHistory(){
        // Showing history always resets the screen to the panel, whatever was visible before.
        binding.nsvSearchPanel.visibility = View.VISIBLE
        binding.rvSearchResults.visibility = View.GONE
        binding.llEmptyState.visibility = View.GONE

        // 加载历史搜索词并渲染到 FlexboxLayout
        val history = SearchHistoryManager.getSearchHistory()
        if (history.isEmpty()) {
            // 无历史搜索时隐藏历史搜索部分
            binding.llSearchHistory.visibility = View.GONE
        } else {
            binding.llSearchHistory.visibility = View.VISIBLE
            // Old tags are removed before re-adding, because this method runs on every clear
            // action and on page start.
            binding.llSearchHistoryTags.removeAllViews()

            addTagViews(binding.llSearchHistoryTags, history) { _, text ->
                binding.etSearch.setText(text)
                binding.etSearch.setSelection(text.length)
                // 历史词点击搜索 → 来源标记 input_fuzzy
                performSearch("input_fuzzy")
            }

            // 清除历史按钮，上报点击埋点
            binding.btnClearHistory.singleClick {
                // The click is tracked before clearing, and only the history section is hidden;
                // the rest of the panel stays visible.
                Tracker.trackClick("search", "history_clear")
                SearchHistoryManager.clearSearchHistory()
                binding.llSearchHistory.visibility = View.GONE
            }
        }

        // 布局完成后调整面板高度和滚动位置
        binding.nsvSearchPanel.post {
            // Posted so the panel is measured after the new tags have been laid out.
            adjustTopSectionForNoScroll()
        }
    }

    /**
     * 加载专属推荐
     */
    private suspend fun loadRecommendForYou() {
        viewModel.loadRecommendForYou()
    }

    /**
     * 展示空状态：隐藏默认面板和搜索结果，并加载专属推荐
     */
    private suspend fun showEmptyState(){
        // Hides the panel and results, shows the empty state, and requests recommendations again,
        // which reach recommendForYouAdapter through its observer.
        binding.nsvSearchPanel.visibility = View.GONE
        binding.rvSearchResults.visibility = View.GONE
        binding.llEmptyState.visibility = View.VISIBLE

        viewModel.loadRecommendForYou()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the result list's pagination state when the activity is destroyed.
        binding.rvSearchResults.releasePagination()
    }

    /**
     * Returning false turns off the base class's system-bar padding, because initView adds the
     * status bar height to the top bar itself.
     */
    override fun shouldApplySystemBarsPadding(): Boolean = false

    override fun onStart() {
        super.onStart()
        // The isInitialized check keeps onStart from touching binding before it has been set; the
        // request makes the system dispatch insets to the root again.
        if (this::binding.isInitialized) {
            ViewCompat.requestApplyInsets(binding.layoutRoot)
        }
    }
}
