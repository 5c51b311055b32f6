/*
 * Shows the signed-in user's shelf as a paged list and lets the user take albums off it. Each
 * resume calls loadData, which reads the id list through albumRepository, hands it to the view
 * model and loads the first batch with loadPage. Scrolling to the end calls loadMore, which starts
 * another loadPage unless one is running. The isBusy flag and the view model's loading state
 * together keep two pages from loading at once. deleteFromBookshelf is the removal step and needs
 * the fragment's repository and view model.
 */
package cn.zalvatec.koudai.main.ui.me.fragment

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import app.dispatch.DispatchRunnable
import cn.veldelor.lib_base.ui.BaseFragment
import cn.veldelor.lib_base.utils.ToastUtils
import cn.veldelor.lib_base.utils.UserManager
import cn.veldelor.lib_base.views.releasePagination
import cn.veldelor.lib_base.views.setOnLoadMoreListener
import cn.veldelor.lib_base.views.setPaginationHideNoMore
import cn.zalvatec.koudai.databinding.FragmentBookshelfBinding
import cn.zalvatec.koudai.main.ui.category.CategoryClickDispatcher
import cn.zalvatec.koudai.main.ui.me.adapter.AllAdapter
import cn.zalvatec.koudai.main.ui.me.vm.BookShelfViewModel
import cn.zalvatec.koudai.main.ui.player.api.AlbumRepository
import cn.zalvatec.koudai.main.ui.popup.DeleteShelfBookPopupWindow
import cn.zalvatec.koudai.main.ui.qtfm.api.QtfmRepository
import cn.zalvatec.koudai.main.ui.qtfm.model.QtfmChannelOnDemand
import kotlinx.coroutines.launch

/**
 * 书架：先取收藏的专辑 id（api/content/collect/list），再分批向内容接口取专辑详情；长按可移出书架。
 */
class BookShelfFragment : BaseFragment<FragmentBookshelfBinding, BookShelfViewModel>() {

    lateinit var bookshelfAdapter: AllAdapter
    var addBookshelfFooterView: View? = null
    var deletePopupWindow: DeleteShelfBookPopupWindow? = null

    /** True while a page is fetched and laid out; DispatchRunnable kind 18 clears it after layout. */
    var isBusy = false

    internal val albumRepository = AlbumRepository()
    private val qtfmRepository = QtfmRepository()

    override fun createViewModel() = ViewModelProvider(this)[BookShelfViewModel::class.java]

    override fun getViewBinding(inflater: LayoutInflater, container: ViewGroup?) =
        FragmentBookshelfBinding.inflate(inflater, container, false)

    override fun initView() {
        bookshelfAdapter = AllAdapter().apply {
            setOnItemClick(BookShelfFragmentListener(this@BookShelfFragment, 4))
            onItemLongClick = CategoryClickDispatcher(this@BookShelfFragment, 7)
        }
        binding.rvBookshelf.apply {
            layoutManager = LinearLayoutManager(context)
            adapter = bookshelfAdapter
            setPaginationHideNoMore(true)
            setOnLoadMoreListener { loadMore() }
        }
        // Each observer is a BookShelfFragmentListener with its own kind, 0 to 3. All are tied to
        // viewLifecycleOwner, so they stop when the view is destroyed.
        viewModel.albumList.observe(viewLifecycleOwner, BookShelfFragmentListener(this, 0)::invoke)
        viewModel.isLoading.observe(viewLifecycleOwner, BookShelfFragmentListener(this, 1)::invoke)
        viewModel.hasMore.observe(viewLifecycleOwner, BookShelfFragmentListener(this, 2)::invoke)
        viewModel.errorMessage.observe(viewLifecycleOwner, BookShelfFragmentListener(this, 3)::invoke)
    }

    override fun onResume() {
        super.onResume()
        // The ids are read again on every resume, so returning to the page reflects shelf changes
        // made elsewhere.
        loadData()
    }

    /** Reads the shelf's album ids again and shows the first page; a logged-out user has no shelf. */
    fun loadData() {
        if (!UserManager.isLoggedIn()) {
            // No request is made here, and no page is loaded.
            viewModel.setAllAlbumIds(emptyList())
            return
        }
        viewLifecycleOwner.lifecycleScope.launch {
            val ids = albumRepository.getBookshelfList()
            // Only null counts as a failure. An empty list goes on to loadPage, which finds no
            // batch and sets hasMore to false.
            if (ids == null) {
                viewModel.setHasMore(false)
                viewModel.setError("加载书架失败，请稍后重试")
                return@launch
            }
            viewModel.setAllAlbumIds(ids)
            loadPage()
        }
    }

    private fun loadMore() {
        // isLoading covers only the network call, while isBusy lasts until the posted runnable has
        // run. Both checks are needed to stop a second page from being requested before the first
        // is laid out.
        if (isBusy || viewModel.isLoading.value == true) return
        viewLifecycleOwner.lifecycleScope.launch { loadPage() }
    }

    private suspend fun loadPage() {
        // Only the second element of the returned pair is used.
        val ids = viewModel.nextBatchAlbumIds().second
        if (ids.isEmpty()) {
            viewModel.setHasMore(false)
            return
        }
        // isBusy is set before the request. On the failure path it is cleared right away, because
        // no runnable is posted there to clear it.
        isBusy = true
        viewModel.setError(null)
        viewModel.setLoading(true)
        val albums = qtfmRepository.getBatchChannelOnDemands(ids)
        viewModel.setLoading(false)
        if (albums == null) {
            isBusy = false
            viewModel.setHasMore(false)
            viewModel.setError("获取专辑信息失败，请稍后重试")
            return
        }
        // Albums are looked up by the id's string form and kept in the batch's id order. Ids
        // missing from the response are dropped. For example, the batch [5, 9] with only "9"
        // answered adds one album.
        viewModel.addAlbums(ids.mapNotNull { albums[it.toString()] })
        viewModel.setHasMore(viewModel.checkHasMore())
        binding.rvBookshelf.post(DispatchRunnable(this, 18))
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The popup is dismissed and released here so it does not outlive the view it was opened
        // from.
        deletePopupWindow?.dismiss()
        deletePopupWindow = null
        binding.rvBookshelf.releasePagination()
    }
}

/** Takes the album off the shelf on the backend; only then is it removed from the list. */
internal suspend fun deleteFromBookshelf(fragment: BookShelfFragment, album: QtfmChannelOnDemand) {
    // The view model and the toast change only after the backend reports success. On failure the
    // list stays unchanged.
    if (fragment.albumRepository.removeFromBookshelf(album.id.toString())) {
        fragment.viewModel.removeAlbum(album)
        ToastUtils.showShort("已移出书架")
    } else {
        ToastUtils.showShort("移出书架失败，请稍后重试")
    }
}
