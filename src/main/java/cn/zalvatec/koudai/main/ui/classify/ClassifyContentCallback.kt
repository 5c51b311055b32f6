/*
 * Turns values pushed by the fragment's observers into view updates on ClassifyContentFragment,
 * and index fixes what p is cast to in each branch. Indices 0, 7 and 8 drive the album list's
 * pagination footer. Indices 1 to 4 handle the tag strip and tag selection, and 5 and 6 fill the
 * album list and show the progress bar. Any other index shows or hides the page error text.
 */
package cn.zalvatec.koudai.main.ui.classify

import cn.veldelor.lib_base.views.setPaginationError
import cn.veldelor.lib_base.views.setPaginationHasMore
import cn.veldelor.lib_base.views.setPaginationLoading
import cn.zalvatec.koudai.main.ui.qtfm.model.QtfmAttributeValue
import cn.zalvatec.tracker.Tracker

// Observers of ClassifyContentFragment; index selects which one this instance handles.
class ClassifyContentCallback(
    val fragment: ClassifyContentFragment,
    val index: Int
) : (Any?) -> Unit {

    @Suppress("UNCHECKED_CAST")
    override fun invoke(p: Any?) {
        when (index) {
            0 -> {
                val str = p as String?
                if (!str.isNullOrEmpty()) {
                    // A null or empty message leaves the footer unchanged. A real message shows it
                    // together with a retry action that calls viewModel.loadMoreAlbums.
                    fragment.binding.rvAlbums.setPaginationError(str, ClassifyLoadMoreAction(fragment, 1))
                }
            }
            1 -> {
                // This branch handles a tag tap. The cast is non-null, so a null p throws here.
                val tag = p as QtfmAttributeValue
                val tagName = tag.name
                val channelName = fragment.channelName ?: ""
                // The click is tracked first, with an empty channel name when the fragment has
                // none. The tag is then highlighted by name and handed to the view model.
                Tracker.trackClick("category", "sub_tab", mapOf("subcategory_name" to tagName, "channel_name" to channelName))
                fragment.tagAdapter.setSelectedTag(tag.name)
                fragment.viewModel.onTagSelected(tag)
            }
            2 -> {
                // A null list is passed to submitList as it is.
                val list = p as List<QtfmAttributeValue>?
                fragment.tagAdapter.submitList(list)
            }
            3 -> {
                // This branch handles a selection coming from the view model. It highlights the
                // tag by id, scrolls rvTags to it and then realigns the header. A null selection
                // changes nothing.
                val selectedTag = p as QtfmAttributeValue?
                if (selectedTag != null) {
                    fragment.tagAdapter.setSelectedTagById(selectedTag.id)
                    val tagAdapter = fragment.tagAdapter
                    val recyclerView = fragment.binding.rvTags
                    tagAdapter.scrollToTag(recyclerView, selectedTag.id)
                    fragment.alignHeader()
                }
            }
            4 -> {
                // 0 is View.VISIBLE and 8 is View.GONE, so false removes the tag strip from the
                // layout.
                fragment.binding.rvTags.visibility = if (p as Boolean) 0 else 8
            }
            5 -> {
                // The album element type does not matter here; List<Nothing> fits any List parameter.
                val list = p as List<Nothing>?
                fragment.albumAdapter.setList(list)
                // Because of the !!, the list must be non-null here. An empty list hides rvAlbums
                // and any other list shows it.
                fragment.binding.rvAlbums.visibility = if (list!!.isEmpty()) 8 else 0
            }
            6 -> {
                fragment.binding.pbLoading.visibility = if (p as Boolean) 0 else 8
            }
            7 -> {
                // Branches 7 and 8 both cast p to a non-null Boolean, so a null value throws.
                val isLoading = p as Boolean
                val recyclerView = fragment.binding.rvAlbums
                recyclerView.setPaginationLoading(isLoading)
            }
            8 -> {
                val hasMore = p as Boolean
                val recyclerView = fragment.binding.rvAlbums
                recyclerView.setPaginationHasMore(hasMore)
            }
            else -> {
                // A non-empty message swaps the album list for the error text. A null or empty
                // message hides only the error text and leaves the visibility of rvAlbums to
                // branch 5.
                val error = p as String?
                if (!error.isNullOrEmpty()) {
                    fragment.binding.tvError.text = error
                    fragment.binding.tvError.visibility = 0
                    fragment.binding.rvAlbums.visibility = 8
                    val errorView = fragment.binding.tvError
                    // setOnClickListener replaces any listener set when an earlier error was
                    // shown.
                    errorView.setOnClickListener(ShowErrorSingleClickListener(errorView, 500L, fragment))
                } else {
                    fragment.binding.tvError.visibility = 8
                }
            }
        }
    }
}
