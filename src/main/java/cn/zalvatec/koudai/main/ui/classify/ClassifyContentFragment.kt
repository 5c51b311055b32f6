/*
 * Shows one content type inside the classify tab: a horizontal row of attribute tags above a
 * vertical album list. The view model holds the data. feed routes every LiveData value to a
 * numbered ClassifyContentCallback branch, and tag taps use branch 1. Reaching the list end pages
 * albums through ClassifyLoadMoreAction. ClassifyTouchHandler follows pulls that finishDrag can
 * turn into loading the next tag. loadContent starts the first load and repeats it after an error.
 */
package cn.zalvatec.koudai.main.ui.classify

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.veldelor.lib_base.ui.BaseFragment
import cn.veldelor.lib_base.views.setOnLoadMoreListener
import cn.zalvatec.koudai.databinding.FragmentClassifyContentBinding
import cn.zalvatec.koudai.main.ui.category.CategoryClickDispatcher
import cn.zalvatec.koudai.main.ui.classify.adapter.ClassifyAlbumAdapter
import cn.zalvatec.koudai.main.ui.classify.adapter.ClassifyTagAdapter
import cn.zalvatec.koudai.main.ui.classify.vm.ClassifyContentViewModel

/**
 * One page of the classify tab: the category's attribute tags and its albums, a page at a time;
 * past the last page (or a pull up under a short list) the next tag's albums follow.
 */
class ClassifyContentFragment : BaseFragment<FragmentClassifyContentBinding, ClassifyContentViewModel>() {

    /**
     * Stays -1 when the fragment is built without newInstanceWithCategoryId, and init then
     * receives -1.
     */
    var categoryId = -1
    var categoryName: String? = null
    val channelName: String? get() = categoryName
    lateinit var tagAdapter: ClassifyTagAdapter
    lateinit var albumAdapter: ClassifyAlbumAdapter
    /**
     * Pull-gesture state. dragOffset is the pull distance in pixels that finishDrag checks, and it
     * is zeroed after every check.
     */
    var dragTracking = false
    var dragStartY = 0f
    var dragOffset = 0f

    override fun getViewBinding(inflater: LayoutInflater, container: ViewGroup?) =
        FragmentClassifyContentBinding.inflate(inflater, container, false)

    override fun createViewModel() = ViewModelProvider(this)[ClassifyContentViewModel::class.java]

    override fun initView() {
        categoryId = arguments?.getInt(ARG_CATEGORY_ID, -1) ?: -1
        categoryName = arguments?.getString(ARG_CATEGORY_NAME)
        // Each tap on a tag or an album builds a fresh handler object bound to this fragment.
        tagAdapter = ClassifyTagAdapter().apply { onItemClick = { ClassifyContentCallback(this@ClassifyContentFragment, 1)(it) } }
        binding.rvTags.layoutManager = LinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false)
        binding.rvTags.adapter = tagAdapter
        albumAdapter = ClassifyAlbumAdapter().apply {
            onItemClick = { album, position -> CategoryClickDispatcher(this@ClassifyContentFragment, 1)(album, position) }
        }
        binding.rvAlbums.layoutManager = LinearLayoutManager(requireContext())
        binding.rvAlbums.adapter = albumAdapter
        binding.rvAlbums.setOnLoadMoreListener(ClassifyLoadMoreAction(this, 0))
        binding.rvAlbums.setOnTouchListener(ClassifyTouchHandler(this, 0))
    }

    override fun initData() = loadContent()

    override fun initObserver() {
        // Branch indices follow the order of the calls but skip 1, which initView gives to tag
        // taps.
        viewModel.paginationErrorMessage.feed(0)
        viewModel.tags.feed(2)
        viewModel.currentTag.feed(3)
        viewModel.showTags.feed(4)
        viewModel.albums.feed(5)
        viewModel.isLoading.feed(6)
        viewModel.isLoadingMore.feed(7)
        viewModel.hasMore.feed(8)
        viewModel.errorMessage.feed(9)
    }

    /** Hands each value to the [ClassifyContentCallback] branch [index]. */
    private fun <T> LiveData<T>.feed(index: Int) =
        observe(viewLifecycleOwner) { ClassifyContentCallback(this@ClassifyContentFragment, index)(it) }

    /** Loads the tags and albums, or again the selected tag's albums after a failure. */
    fun loadContent() {
        // No tag is selected on the first call, so init runs with categoryId.
        viewModel.getCurrentTag()?.let { viewModel.onTagSelected(it) } ?: viewModel.init(categoryId)
    }

    /**
     * Also true when the list is empty or too short to scroll.
     */
    fun isAtTop() = !binding.rvAlbums.canScrollVertically(-1)

    /** Keeps the selected tag in the middle of the tag row. */
    fun alignHeader() {
        // Does nothing until a tag is selected.
        viewModel.getCurrentTag()?.let { tagAdapter.scrollToTag(binding.rvTags, it.id) }
    }

    /** A pull up of a list that cannot scroll further goes on with the next tag. */
    fun finishDrag() {
        // The root height is divided as an integer. A 1200 px root needs a pull over 200 px, and a
        // 1000 px root needs one over 166. The list must also be unable to scroll down, and the
        // view model must allow a next tag.
        if (dragOffset > binding.root.height / 6 && !binding.rvAlbums.canScrollVertically(1) && viewModel.canSwitchToNextTag()) {
            viewModel.loadMoreAlbums()
        }
        dragOffset = 0f
    }

    companion object {
        private const val ARG_CATEGORY_ID = "category_id"
        private const val ARG_CATEGORY_NAME = "category_name"

        /**
         * categoryName may be null. The fields are read back from these arguments in initView, so
         * they survive recreation of the fragment.
         */
        fun newInstanceWithCategoryId(categoryId: Int, categoryName: String? = null) = ClassifyContentFragment().apply {
            arguments = bundleOf(ARG_CATEGORY_ID to categoryId, ARG_CATEGORY_NAME to categoryName)
        }
    }
}
