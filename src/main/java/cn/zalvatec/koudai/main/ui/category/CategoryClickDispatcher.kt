/*
 * Adapts one two-argument callback to many screens: it holds a target object and a kind number,
 * and invoke casts the target and both arguments to the types that kind expects, then acts on that
 * target. Kinds 0 to 2 and 8 record a tracking event and open AlbumDetailActivity for the clicked
 * album. Kinds 3 and 4 forward to an adapter's listener, 5 restyles a feedback submit button by
 * text length, and 6 and 7 show a delete popup for a shelf item. Kind 9 tracks a chapter click,
 * passes the chapter on and closes the sheet, and any other kind forwards to the target as a
 * function. A target or argument that does not match the kind fails with a ClassCastException at
 * its cast.
 */
package cn.zalvatec.koudai.main.ui.category

import android.view.View
import cn.veldelor.lib_base.utils.LogCatUtils
import cn.zalvatec.koudai.R
import cn.zalvatec.koudai.main.ui.classify.ClassifyContentFragment
import cn.zalvatec.koudai.main.ui.classify.vm.ClassifyContentViewModel
import cn.zalvatec.koudai.main.ui.homepage.HotRankListActivity
import cn.zalvatec.koudai.main.ui.homepage.adapter.DiscoverAdapter
import cn.zalvatec.koudai.main.ui.homepage.adapter.RecommendAdapter
import cn.zalvatec.koudai.main.ui.me.activity.FeedbackActivity
import cn.zalvatec.koudai.main.ui.me.fragment.AllFragment
import cn.zalvatec.koudai.main.ui.me.fragment.BookShelfFragment
import cn.zalvatec.koudai.main.ui.me.fragment.FragmentDeleteAction
import cn.zalvatec.koudai.main.ui.player.AlbumDetailActivity
import cn.zalvatec.koudai.main.ui.player.fragment.AlbumSimilarRecommendFragment
import cn.zalvatec.koudai.main.ui.player.fragment.PlayerDirectoryBottomSheetFragment
import cn.zalvatec.koudai.main.ui.popup.DeleteShelfBookPopupWindow
import cn.zalvatec.koudai.main.ui.qtfm.model.QtfmChannelOnDemand
import cn.zalvatec.koudai.main.ui.qtfm.model.QtfmProgram
import cn.zalvatec.koudai.main.utils.track.CategoryTracker
import cn.zalvatec.koudai.main.utils.track.PlayerPageTracker
import cn.zalvatec.tracker.Tracker

/**
 * 按 kind 将两参数回调派发到不同页面的点击处理。
 */
class CategoryClickDispatcher(
    private val target: Any,
    private val kind: Int,
) : Function2<Any?, Any?, Any?> {
    /**
     * Needed for the cast to a generic Function2 in the fallback branch.
     */
    @Suppress("UNCHECKED_CAST")
    override fun invoke(p1: Any?, p2: Any?): Any? {
        // Every numbered kind falls through to return Unit; only the fallback branch returns
        // something else.
        when (kind) {
            0 -> {
                val demand = p1 as QtfmChannelOnDemand
                val rank = p2 as Int
                with(target as CategoryAlbumListActivity) {
                    // The subcategory name comes from the activity's "extra_title" intent extra
                    // and is null when that extra is absent.
                    CategoryTracker.contentCardClick(demand.id.toString(), rank, subcategoryName = intent.getStringExtra("extra_title"))
                    // "category" is passed to the detail screen as the source of the visit.
                    AlbumDetailActivity.start(this, demand, "category")
                }
            }
            1 -> {
                val demand = p1 as QtfmChannelOnDemand
                val position = p2 as Int
                with(target as ClassifyContentFragment) {
                    // The tag currently selected in the fragment's view model; with none selected,
                    // subcategoryName is sent as null.
                    val selectedAttr = (viewModel as ClassifyContentViewModel).currentTag.value
                    CategoryTracker.sendContentCardClick(
                        rank = position,
                        bookId = demand.id.toString(),
                        channelName = categoryName,
                        subcategoryName = selectedAttr?.name
                    )
                    AlbumDetailActivity.start(requireContext(), demand, "category")
                }
            }
            2 -> {
                val demand = p1 as QtfmChannelOnDemand
                val rank = p2 as Int
                with(target as HotRankListActivity) {
                    // Same as kind 0, but on HotRankListActivity; the detail source is still
                    // "category".
                    CategoryTracker.contentCardClick(demand.id.toString(), rank, subcategoryName = intent.getStringExtra("extra_title"))
                    AlbumDetailActivity.start(this, demand, "category")
                }
            }
            3 -> {
                val demand = p1 as QtfmChannelOnDemand
                val rank = p2 as Int
                // The safe call means nothing happens when the adapter has no listener set.
                with(target as DiscoverAdapter) { onHotRankItemClick?.invoke(demand, rank) }
            }
            4 -> {
                val demand = p1 as QtfmChannelOnDemand
                val rank = p2 as Int
                // Same forwarding as kind 3, on RecommendAdapter.
                with(target as RecommendAdapter) { onHotRankItemClick?.invoke(demand, rank) }
            }
            5 -> {
                val validLength = p1 as Int
                val maxLength = p2 as Int
                with(target as FeedbackActivity) {
                    // Here p1 is a valid text length and p2 the allowed maximum.
                    if (validLength > 0) {
                        // A non-empty input gives the submit button the stronger gradient.
                        binding.btnFeedbackSubmit.shapeDrawableBuilder
                            .setSolidGradientColors(
                                getColor(R.color.color_FE895B),
                                getColor(R.color.color_FF4444)
                            )
                            .intoBackground()
                    } else if (validLength == 0) {
                        // An empty input gives it the lighter gradient.
                        binding.btnFeedbackSubmit.shapeDrawableBuilder
                            .setSolidGradientColors(
                                getColor(R.color.color_FEB69C),
                                getColor(R.color.color_FF9090)
                            )
                            .intoBackground()
                    } else if (validLength > maxLength) {
                        LogCatUtils.d("字数超出限制")
                    } else if (validLength > maxLength * 0.8) {
                        LogCatUtils.d("接近限制时的警告")
                    }
                }
            }
            6 -> {
                val item = p1 as QtfmChannelOnDemand
                val anchorView = p2 as View
                with(target as AllFragment) {
                    // Any popup already open is dismissed first, so only one delete popup is held
                    // in deletePopupWindow at a time.
                    deletePopupWindow?.dismiss()
                    val popup = DeleteShelfBookPopupWindow(requireContext())
// 设置删除点击事件
                    popup.setOnDeleteClickListener(
                        FragmentDeleteAction(
                            fragment = this,
                            album = item,
                            fragmentType = 1
                        )
                    )
                    // Shown next to the item view passed as p2; storing it lets the next click
                    // dismiss it.
                    popup.show(anchorView)
                    deletePopupWindow = popup
                }
            }
            7 -> {
                val item = p1 as QtfmChannelOnDemand
                val anchorView = p2 as View
                with(target as BookShelfFragment) {
                    // Same as kind 6, but for BookShelfFragment, with fragmentType 0 instead of 1.
                    deletePopupWindow?.dismiss()
                    val popup = DeleteShelfBookPopupWindow(requireContext())
// 设置删除点击事件
                    popup.setOnDeleteClickListener(
                        FragmentDeleteAction(
                            fragment = this,
                            album = item,
                            fragmentType = 0
                        )
                    )
                    // Kept so a later click can dismiss this popup before showing another.
                    popup.show(anchorView)
                    deletePopupWindow = popup
                }
            }
            8 -> {
                val item = p1 as QtfmChannelOnDemand
                val index = p2 as Int
                with(target as AlbumSimilarRecommendFragment) {
// 埋点：推荐卡片点击
                    Tracker.trackClick("detail", "recommend_card", mapOf(
                        "book_id" to item.id.toString(),
                        "rank" to index
                    ))
                    // Tracks the click on the "detail" page as "recommend_card" with book id and
                    // rank, then opens the album with source "detail_recommend".
                    AlbumDetailActivity.start(requireContext(), item, "detail_recommend")
                }
            }
            9 -> {
                val chapter = p1 as QtfmProgram
                val chapterIndex = p2 as Int
                with(target as PlayerDirectoryBottomSheetFragment) {
                    // A missing book id is tracked as an empty string.
                    val bookId = trackBookId ?: ""
                    val chapterId = chapter.id.toString()
                    // 埋点：目录-章节点击
                    PlayerPageTracker.trackElementClick("catalog_chapter", bookId, chapterId,
                        "chapter_index" to chapterIndex
                    )
                    // The chapter callback runs before dismiss; if no callback is set the sheet
                    // still closes.
                    onChapterClick?.invoke(chapter)
                    dismiss()
                }
            }
            else -> {
                // 转发给包装的回调，并原样返回第二个参数
                val index = p1 as Int
                (target as Function2<Int, Any?, Any?>).invoke(index, p2)
                // For any kind outside 0 to 9, p1 must be an Int and the target a function taking
                // it; that function's result is discarded and p2 is returned unchanged.
                return p2
            }
        }
        // Reached by kinds 0 to 9, so all of them return Unit.
        return Unit
    }
}
