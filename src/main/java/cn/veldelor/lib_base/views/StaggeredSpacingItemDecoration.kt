/*
 * Spaces a staggered grid. Every item gets spacing below it, and the side gaps follow the column
 * the layout manager placed the item in (spanIndex), since staggered placement does not follow
 * position order.
 */
package cn.veldelor.lib_base.views

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

/**
 * 瀑布流间距：按条目所在列分配左右间距，条目下方留 spacing
 */
class StaggeredSpacingItemDecoration(
    private val spanCount: Int,
    private val spacing: Int
) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // Views without staggered layout params get no offsets.
        val params = view.layoutParams as? StaggeredGridLayoutManager.LayoutParams ?: return
        outRect.bottom = spacing
        // A full-span item (such as the pagination footer) spans every column and gets no side gaps.
        if (params.isFullSpan) return
        val column = params.spanIndex
        outRect.left = column * spacing / spanCount
        // With spanCount 2 and spacing 20, the columns get 0/10 and 10/0.
        outRect.right = spacing - (column + 1) * spacing / spanCount
    }
}
