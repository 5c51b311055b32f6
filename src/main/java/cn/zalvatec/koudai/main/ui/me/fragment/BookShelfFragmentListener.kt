/*
 * Routes the bookshelf list's callbacks like the history listener, but in a different case order:
 * 0 replaces the adapter's list, 1 sets the loading state, 2 applies has-more and the add-to-shelf
 * footer, 3 shows an error with retry, and any other index logs and opens a clicked album. Each
 * case casts p1 without checks, so the caller must pass the type that matches the index. Shared
 * state lives in the fragment's bookshelfAdapter, its binding and its cached footer.
 */
package cn.zalvatec.koudai.main.ui.me.fragment

import android.view.View
import cn.veldelor.lib_base.views.setPaginationError
import cn.veldelor.lib_base.views.setPaginationHasMore
import cn.veldelor.lib_base.views.setPaginationLoading
import cn.zalvatec.koudai.R
import cn.zalvatec.koudai.main.ui.player.PlayerDetailActivity
import cn.zalvatec.koudai.main.ui.qtfm.model.QtfmChannelOnDemand
import cn.zalvatec.tracker.Tracker

class BookShelfFragmentListener(
    private val fragment: BookShelfFragment,
    private val caseIndex: Int,
) : Function1<Any?, Unit> {
    override fun invoke(p1: Any?) {
        when (caseIndex) {
            0 -> {
                val data = p1 as List<QtfmChannelOnDemand>
                fragment.bookshelfAdapter.setList(data)
            }
            1 -> {
                fragment.binding.rvBookshelf.setPaginationLoading(p1 as Boolean)
            }
            2 -> {
                val hasMore: Boolean = p1 as Boolean
                fragment.binding.rvBookshelf.setPaginationHasMore(hasMore)
                if (hasMore.not()) {
                    // The footer is created only on the first has-more=false update, and the
                    // fragment keeps it for every later call.
                    if (fragment.addBookshelfFooterView == null) {
                        fragment.addBookshelfFooterView =
                            fragment.layoutInflater.inflate(
                                R.layout.layout_add_book_shelf,
                                fragment.binding.rvBookshelf,
                                false
                            )
                                .apply {
                                    // The click logs a manual add, then posts an event for the
                                    // home tab; checkNotNull throws if EventBus.default() returns
                                    // null.
                                    setOnClickListener(
                                        SingleClickListener(
                                            clickListener = View.OnClickListener {
                                                Tracker.trackClick(
                                                    page = "mine",
                                                    element = "add_book_shelf",
                                                    extraParams = mapOf(
                                                        "entry" to "manual",
                                                        "result" to "added"
                                                    )
                                                )
                                                // The list lives in the main screen, which switches
                                                // to the home tab on this event.
                                                checkNotNull(EventBus.default()).post(
                                                    NavigateMainEvent(MainTab.HOME)
                                                )
                                            }
                                        )
                                    )
                                }
                    }
                    // The footer is removed before it is added, so it is re-added rather than
                    // inserted again on consecutive false updates.
                    fragment.addBookshelfFooterView?.let {
                        fragment.bookshelfAdapter.removeFooterView(it)
                        fragment.bookshelfAdapter.addFooterView(it)
                    }
                } else {
                    // If the footer was never inflated, this does nothing.
                    fragment.addBookshelfFooterView?.let { fragment.bookshelfAdapter.removeFooterView(it) }
                }
            }
            3 -> {
                // A null error message leaves the list unchanged and returns early.
                val err =
                    (p1 as String?)
                        ?: return // 注意error为String且可为null
                fragment.binding.rvBookshelf.setPaginationError(err, onRetry = BookShelfRetryAction(fragment, 1))
            }
            else -> {
                val album = p1 as QtfmChannelOnDemand
                val bookId = album.id.toString()
                // Unlike a history click, only book_id is tracked here, with no last-chapter
                // value.
                Tracker.trackClick(
                    page = "mine",
                    element = "shelf_item",
                    extraParams = mapOf("book_id" to bookId)
                )
                PlayerDetailActivity.startWithAlbum(fragment.requireContext(), album, source = "shelf")
            }
        }
    }
}
