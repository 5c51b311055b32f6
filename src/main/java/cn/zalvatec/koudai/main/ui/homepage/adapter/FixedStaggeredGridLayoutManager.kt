/*
 * Extends StaggeredGridLayoutManager so that it requests a new layout after items are added or
 * removed, and so that a NullPointerException thrown during vertical scrolling is swallowed and
 * reported as no scroll. Its init tries to read LayoutParams' private mSpanIndex field by
 * reflection and keeps null when the lookup fails.
 */
package cn.zalvatec.koudai.main.ui.homepage.adapter

import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import java.lang.reflect.Field

class FixedStaggeredGridLayoutManager(spanCount: Int, orientation: Int) :
    StaggeredGridLayoutManager(spanCount, orientation) {


    override fun onLayoutChildren(
        recycler: RecyclerView.Recycler?, state: RecyclerView.State?
    ) {
        super.onLayoutChildren(recycler, state)
    }

    override fun onItemsAdded(recyclerView: RecyclerView, positionStart: Int, itemCount: Int) {
        super.onItemsAdded(recyclerView, positionStart, itemCount)
        // requestLayout runs after the base class has recorded the change.
        requestLayout()
    }

    override fun onItemsRemoved(recyclerView: RecyclerView, positionStart: Int, itemCount: Int) {
        super.onItemsRemoved(recyclerView, positionStart, itemCount)
        requestLayout()
    }

    /**
     * Null when the reflective lookup threw.
     */
    private var spanIndexField: Field? = null

    init {
        // 反射获取 LayoutParams 类里的 mSpanIndex 字段
        try {
            spanIndexField =
                StaggeredGridLayoutManager.LayoutParams::class.java.getDeclaredField("mSpanIndex")
            spanIndexField?.isAccessible = true
        } catch (e: Exception) {
            // 反射失败的话，需要捕获异常
            spanIndexField = null
        }
    }

    override fun scrollVerticallyBy(
        dy: Int,
        recycler: RecyclerView.Recycler?,
        state: RecyclerView.State?
    ): Int {
        // Only NullPointerException is caught; returning 0 tells RecyclerView that no pixels of dy
        // were consumed. Other exceptions still propagate.
        return try {
            super.scrollVerticallyBy(dy, recycler, state)
        } catch (e: NullPointerException) {
            // 忽略滚动时的空指针异常
            0 // 返回 0 表示不滚动
        }
    }
}
