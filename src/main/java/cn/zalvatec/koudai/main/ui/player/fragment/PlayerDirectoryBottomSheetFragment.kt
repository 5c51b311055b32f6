/*
 * Shows an album's programs in a bottom sheet. The host fills it through setChapters and keeps the
 * highlight current through updateCurrentPlaying. The list, the playing chapter id and the sort
 * direction are kept in fields, so they can be set before the view exists. initView and
 * refreshChapters later push them into the adapter. Sorting changes only how the stored list is
 * shown, and updates made while no view is attached just record state.
 */
package cn.zalvatec.koudai.main.ui.player.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.viewbinding.ViewBinding
import cn.veldelor.lib_base.ui.dialogs.BaseBottomSheetDialogFragment
import cn.veldelor.lib_base.utils.singleClick
import cn.zalvatec.koudai.R
import cn.zalvatec.koudai.databinding.FragmentPlayerDirectoryBinding
import cn.zalvatec.koudai.main.ui.category.CategoryClickDispatcher
import cn.zalvatec.koudai.main.ui.player.adapter.PlayerDirectoryAdapter
import cn.zalvatec.koudai.main.ui.qtfm.model.QtfmProgram
import cn.zalvatec.koudai.main.utils.track.PlayerPageTracker

class PlayerDirectoryBottomSheetFragment : BaseBottomSheetDialogFragment<FragmentPlayerDirectoryBinding>() {

    /**
     * Created lazily on first use, which can be setChapters before initView, so an album id set
     * early reaches the same adapter that is later attached to the list.
     */
    private val adapter: PlayerDirectoryAdapter by lazy {
        PlayerDirectoryAdapter()
    }

    internal var chapters: List<QtfmProgram> = emptyList()
    internal var currentChapterId: Long? = null
    /**
     * Flipped by the sort button or overridden by setChapters; true shows chapters in stored
     * order.
     */
    internal var ascending: Boolean = true
    var trackBookId: String? = null
    var onChapterClick: ((QtfmProgram) -> Unit)? = null

    companion object {
        const val TAG = "PlayerDirectoryBottomSheetFragment"

        fun newInstance(): PlayerDirectoryBottomSheetFragment {
            return PlayerDirectoryBottomSheetFragment()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.BottomSheetDialogStyle)
    }

    override fun getViewBinding(
        inflater: LayoutInflater,
        container: ViewGroup?
    ): FragmentPlayerDirectoryBinding {
        return FragmentPlayerDirectoryBinding.inflate(inflater, container, false)
    }

    override fun getMaxHeight(): Int {
        // Caps the sheet at 70% of the screen height, e.g. a 2400-pixel display gives 1680 pixels.
        return (resources.displayMetrics.heightPixels * 0.7f).toInt()
    }

    override fun initView() {
        (binding as FragmentPlayerDirectoryBinding).ivClose.singleClick(delayTime = 500L) {
            dismiss()
        }

        (binding as FragmentPlayerDirectoryBinding).ivSort.singleClick(delayTime = 500L) {
            // Toggled first so the tracked order, the rebuilt list and the icon rotation all
            // reflect the new direction.
            ascending = !ascending
            val sortOrder = if (ascending) "asc" else "desc"
            PlayerPageTracker.trackCatalogSort(sortOrder)
            refreshChapters()
            (binding as FragmentPlayerDirectoryBinding).ivSort.rotation = if (ascending) 0f else 180f
            // Scroll back to the top of the re-sorted list
            (binding as FragmentPlayerDirectoryBinding).rvChapterList.post(
                PlayerDirectoryScrollToTopTask(this)
            )
        }

        (binding as FragmentPlayerDirectoryBinding).rvChapterList.layoutManager = LinearLayoutManager(requireContext())
        (binding as FragmentPlayerDirectoryBinding).rvChapterList.adapter = adapter

        adapter.onChapterClick = CategoryClickDispatcher(this, 9)::invoke
        // Shows data delivered by setChapters before the view existed; with no chapters, neither
        // the refresh nor the delayed task runs.
        if (chapters.isNotEmpty()) {
            refreshChapters()
            (binding as FragmentPlayerDirectoryBinding).rvChapterList.postDelayed(
                PlayerDirectoryScrollTask(this),
                100
            )
        }
    }

    fun setChapters(
        programs: List<QtfmProgram>,
        currentChapterId: Long? = null,
        albumId: Long? = null,
        initialSortOrder: Boolean? = null
    ) {
        this.chapters = programs
        this.currentChapterId = currentChapterId
        // A null sort order keeps the current direction, so repeated calls do not reset the user's
        // choice.
        if (initialSortOrder != null) {
            this.ascending = initialSortOrder
        }
        adapter.setAlbumId(albumId)
        // Without a view only the fields change, and initView applies them later.
        if (view != null && isAdded) {
            refreshChapters()
            (binding as FragmentPlayerDirectoryBinding).ivSort.rotation = if (this.ascending) 0f else 180f
        }
    }

    private fun refreshChapters() {
        if (view != null && isAdded) {
            val displayList = if (ascending) {
                chapters
            } else {
                // asReversed gives a reversed view rather than a copy, so [a, b, c] displays as
                // [c, b, a] while chapters keeps its order.
                chapters.asReversed()
            }
            adapter.updateChapters(displayList)
            // Reapplied after every list update so the playing chapter stays highlighted at its
            // new position.
            currentChapterId?.let { adapter.updateCurrentPlaying(it) }
        }
    }

    fun updateCurrentPlaying(chapterId: Long) {
        // Stored even without a view so the next refreshChapters highlights it.
        currentChapterId = chapterId
        if (view != null && isAdded) {
            adapter.updateCurrentPlaying(chapterId)
        }
    }

}
