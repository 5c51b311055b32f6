/*
 * Routes one of several callbacks for the listening-history list, chosen by caseIndex when the
 * listener is built: 0 logs a click on an album and opens the player, 1 replaces the adapter's
 * list, 2 sets the pagination loading state, 3 applies has-more and shows or removes the
 * add-to-shelf footer, and any other index shows an error with retry. The payload p1 is cast
 * without checks to the type each case expects, so a listener must only be invoked with data
 * matching its index. Every case works on state held by the fragment: its adapter, its binding and
 * its cached footer view.
 */
package cn.zalvatec.koudai.main.ui.me.fragment

import android.view.View
import cn.veldelor.lib_base.views.setPaginationError
import cn.veldelor.lib_base.views.setPaginationHasMore
import cn.veldelor.lib_base.views.setPaginationLoading
import cn.zalvatec.koudai.R
import cn.zalvatec.koudai.main.ui.player.PlayerDetailActivity
import cn.zalvatec.koudai.main.ui.qtfm.model.QtfmChannelOnDemand
import cn.zalvatec.koudai.main.utils.PlaybackHistoryManager
import cn.zalvatec.tracker.Tracker

/**
 * 全部页的回调：点击条目、列表数据、分页加载/更多/错误状态。
 */
class AllFragmentListener(
    private val fragment: AllFragment,
    private val caseIndex: Int,
) : Function1<Any?, Unit> {
    override fun invoke(p1: Any?) {
        when (caseIndex) {
            0 -> {
                // A payload of any other type throws ClassCastException here, and the same holds
                // for the casts in the other branches.
                val album = p1 as QtfmChannelOnDemand
                
                val albumId = album.id.toString()
                // The record is looked up by the album id as a string; with no record,
                // last_chapter is tracked as an empty string.
                val record = PlaybackHistoryManager.getPlaybackRecord(album.id.toString())
                val lastEpisodeTitle = record?.lastEpisodeTitle
                Tracker.trackClick(
                    page = "mine",
                    element = "history_item",
                    extraParams = mapOf(
                        "book_id" to albumId,
                        "last_chapter" to (lastEpisodeTitle ?: "")
                    )
                )
                PlayerDetailActivity.startWithAlbum(fragment.requireContext(), album, source = "shelf")
            }
            1 -> {
                // The cast is unchecked, so a list with elements of another type fails only when
                // those elements are later read as QtfmChannelOnDemand.
                val data = p1 as List<QtfmChannelOnDemand>
                fragment.mAllAdapter.setList(data)
            }
            2 -> {
                fragment.binding.rvAllFragment.setPaginationLoading(p1 as Boolean)
            }
            3 -> {
                val hasMore: Boolean = p1 as Boolean
                fragment.binding.rvAllFragment.setPaginationHasMore(hasMore)
                if (hasMore.not()) {
                    // The footer is inflated only once and cached on the fragment, so later false
                    // updates reuse the same view and its click listener.
                    if (fragment.addBookshelfFooterView == null) {
                        // The view is inflated against the RecyclerView for its layout params but
                        // not attached (attachToRoot false), so the adapter decides where it is
                        // placed.
                        fragment.addBookshelfFooterView =
                            fragment.layoutInflater.inflate(
                                R.layout.layout_add_book_shelf,
                                fragment.binding.rvAllFragment,
                                false
                            )
                                .apply {
                                    // After logging, the click posts a navigation event to the
                                    // home tab; checkNotNull throws IllegalStateException if
                                    // EventBus.default() returns null.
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
                    // The cached footer is removed before it is added, so repeated false updates
                    // add back the same view instead of stacking a new one.
                    fragment.addBookshelfFooterView?.let {
                        fragment.mAllAdapter.removeFooterView(it)
                        fragment.mAllAdapter.addFooterView(it)
                    }
                } else {
                    // While more pages remain, the footer is taken off; if it was never inflated,
                    // nothing happens.
                    fragment.addBookshelfFooterView?.let { fragment.mAllAdapter.removeFooterView(it) }
                }
            }
            else -> {
                // A null message returns early, so no error state is shown.
                val err =
                    (p1 as String?)
                        ?: return // 注意error为String且可为null
                fragment.binding.rvAllFragment.setPaginationError(err, onRetry = AllFragmentRetryAction(fragment, 1))
            }
        }
    }
}
