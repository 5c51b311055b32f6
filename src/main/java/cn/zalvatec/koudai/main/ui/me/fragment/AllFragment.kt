/*
 * Shows the albums from listening history as a paged vertical list. Each onResume runs loadData,
 * which reads album IDs from PlaybackHistoryManager, stores them in the view model and calls
 * loadPage. loadPage gets the current page's IDs from the view model, fetches their details in one
 * batch on the IO dispatcher, appends them in ID order and moves to the next page while more
 * remain. The view model's LiveData for the album list, loading, has-more and error state drives
 * the adapter and the other observers. Scrolling to the end, or removing an item, calls loadMore,
 * which is skipped while isLoading is true.
 */
package cn.zalvatec.koudai.main.ui.me.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import cn.veldelor.lib_base.ui.BaseFragment
import cn.veldelor.lib_base.utils.LogCatUtils
import cn.veldelor.lib_base.views.releasePagination
import cn.veldelor.lib_base.views.setOnLoadMoreListener
import cn.veldelor.lib_base.views.setPaginationHideNoMore
import cn.zalvatec.koudai.R
import cn.zalvatec.koudai.databinding.FragmentAllBinding
import cn.zalvatec.koudai.main.ui.MainActivity
import cn.zalvatec.koudai.main.ui.me.adapter.AllAdapter
import cn.zalvatec.koudai.main.ui.me.vm.AllViewModel
import cn.zalvatec.koudai.main.ui.popup.DeleteAlbumInfo
import cn.zalvatec.koudai.main.ui.popup.DeleteShelfBookPopupWindow
import cn.zalvatec.koudai.main.ui.qtfm.api.QtfmRepository
import cn.zalvatec.koudai.main.utils.PlaybackHistoryManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 全部 Fragment
 */
class AllFragment : BaseFragment<FragmentAllBinding, AllViewModel>() {

    /**
     * Assigned in initView. Reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var mAllAdapter: AllAdapter
    var rootView: View? = null
    /**
     * Holds at most one delete popup. Each long press dismisses and replaces it, and onDestroyView
     * dismisses it.
     */
    private var popupWindow: DeleteShelfBookPopupWindow? = null
    var deletePopupWindow: DeleteShelfBookPopupWindow? = null
    var addBookshelfFooterView: View? = null
    private val repository = QtfmRepository()

    override fun createViewModel() = ViewModelProvider(this)[AllViewModel::class.java]

    override fun getViewBinding(
        inflater: LayoutInflater,
        container: ViewGroup?
    ): FragmentAllBinding = FragmentAllBinding.inflate(inflater, container, false)

    override fun initView() {
        super.initView()

        // 初始化适配器
        mAllAdapter = AllAdapter()
        binding.apply {
            rvAllFragment.apply {
                layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
                adapter = mAllAdapter
                // 没有更多数据时不显示底部提示
                setPaginationHideNoMore(true)
                // 设置上滑加载更多
                setOnLoadMoreListener {
                    loadMore()
                }
            }
        }

        // 设置adapter点击事件
        mAllAdapter.setOnItemClick(AllFragmentListener(this, 0))

        // 设置长按事件
        mAllAdapter.setOnItemLongClick { item ->
            // 显示悬浮菜单
            popupWindow?.dismiss()
            // Cleared right after dismiss, so the null check below always builds a new popup bound
            // to the long-pressed item.
            popupWindow = null
            // If no view is found, a popup is still created but never shown, because the anchor
            // block below is skipped.
            val anchorView = mAllAdapter.getViewByRefkey(item.id)
            if (popupWindow == null) {
                popupWindow =
                    activity?.let { it1 ->
                        val videoInfo = DeleteAlbumInfo(
                            item.id
                        )
                        // The trailing lambda is what the popup calls back with. Here it removes
                        // the item from the adapter and shows a toast.
                        DeleteShelfBookPopupWindow(it1, videoInfo) {
                            mAllAdapter.removeItem(item)
                            Toast.makeText(context, "已移除", Toast.LENGTH_SHORT).show()
                            // After removal, loadMore runs again while more remain so the list can
                            // take in the next page.
                            if (viewModel.hasMore.value == true) loadMore()
                        }
                    }
            }

            anchorView?.let {
                popupWindow?.showPopupWindow(
                    it,
                    it.width,
                    it.height,
                    it.width,
                    it.height
                )
            }
        }

        // 观察数据
        viewModel.albumList.observe(this, Observer { list ->
            mAllAdapter.updateData(list)
        })
        // 观察加载状态
        viewModel.isLoading.observe(this, AllFragmentListener(this, 2)::invoke)
        // 观察是否还有更多数据
        viewModel.hasMore.observe(this, AllFragmentListener(this, 3)::invoke)
        // 观察错误信息
        viewModel.errorMessage.observe(this, AllFragmentListener(this, 4)::invoke)
    }

    /**
     * 加载更多数据，正在加载时忽略
     */
    fun loadMore() {
        // 检查是否正在加载
        if (viewModel.isLoading.value == true) return

        // This coroutine only calls loadPage, which launches its own coroutine in the same scope.
        // The outer one therefore ends at once.
        viewLifecycleOwner.lifecycleScope.launch {
            loadPage()
        }
    }

    /**
     * 批量获取当前页的专辑信息
     */
    private fun loadPage() {
        viewLifecycleOwner.lifecycleScope.launch {
            // Every exit from this block passes through finally, including the early return@launch
            // and any exception.
            try {
                viewModel.setLoading(true)
                viewModel.setError(null)

                // 获取专辑ID列表（分页）
                val pageAlbumIds = viewModel.getCurrentPageAlbumIds()

                // An empty page sets hasMore to false. The setLoading(false) here is repeated by
                // finally.
                if (pageAlbumIds.isEmpty()) {
                    viewModel.setHasMore(false)
                    viewModel.setLoading(false)
                    return@launch
                }

                // 批量获取专辑信息
                val albumsMap = withContext(Dispatchers.IO) {
                    // A null result is treated as a failed request by the else branch below.
                    repository.getBatchChannelOnDemands(pageAlbumIds)
                }

                if (albumsMap != null) {
                    // 按照pageAlbumIds的顺序排列专辑
                    val sortedAlbums = pageAlbumIds.mapNotNull { albumsMap[it.toString()] }
                    viewModel.addAlbums(sortedAlbums)

                    // 更新是否还有更多数据
                    val hasMore = viewModel.checkHasMore()
                    viewModel.setHasMore(hasMore)

                    // 如果还有更多数据，增加页码
                    if (hasMore) {
                        // The page moves forward only when checkHasMore reports more, so the index
                        // stays on the last page once paging ends.
                        viewModel.incrementPage()
                    }
                } else {
                    // A failed batch stops paging and posts an error message for the errorMessage
                    // observer.
                    LogCatUtils.e("AllFragment", "批量获取专辑信息失败")
                    viewModel.setError("获取专辑信息失败，请稍后重试")
                    viewModel.setHasMore(false)
                }
            } catch (e: Exception) {
                LogCatUtils.e("AllFragment", "加载数据失败: ${e.message}", e)
                viewModel.setError("加载数据失败，请稍后重试")
                viewModel.setHasMore(false)
            } finally {
                // Runs on success, empty page and exception alike, so isLoading is always cleared.
                viewModel.setLoading(false)
            }
        }
    }

    /**
     * 从 PlaybackHistoryManager 获取专辑ID列表，然后加载第一页
     */
    fun loadData() {
        // Called from onResume, so each return to the fragment reads the history again.
        viewLifecycleOwner.lifecycleScope.launch {
            try {
                // 获取所有播放历史中的专辑ID
                val allHistory = PlaybackHistoryManager.getListenedAlbumIds()
                val allAlbumIds = allHistory.map { it.albumId }

                // Empty history stores an empty ID list and stops paging without calling loadPage.
                if (allAlbumIds.isEmpty()) {
                    // 清空数据
                    viewModel.setAllAlbumIds(emptyList())
                    viewModel.setHasMore(false)
                    return@launch
                }

                // 保存专辑ID列表
                viewModel.setAllAlbumIds(allAlbumIds)

                // 加载第一页
                loadPage()
            } catch (e: Exception) {
                // This catches failures while reading history. loadPage handles its own errors in
                // its own coroutine.
                LogCatUtils.e("AllFragment", "加载数据失败: ${e.message}", e)
                viewModel.setError("加载数据失败，请稍后重试")
                viewModel.setHasMore(false)
            }
        }
    }

    /**
     * 切换到首页
     */
    fun navigateToHomePage() {
        (activity as? MainActivity)?.switchToPage(0)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The popup is dismissed with the view, and the pagination hook on the list is released
        // afterwards.
        popupWindow?.dismiss()
        popupWindow = null
        binding.rvAllFragment.releasePagination()
    }

    /**
     * Reloads history every time the fragment resumes, not only on first creation.
     */
    override fun onResume() {
        super.onResume()
        // 从 PlaybackHistoryManager 获取最新的专辑ID列表
        loadData()
    }
}
