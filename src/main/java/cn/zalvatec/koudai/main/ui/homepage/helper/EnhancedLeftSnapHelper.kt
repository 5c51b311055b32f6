/*
 * Snaps a LinearLayoutManager list so the chosen item's left (or top) edge lines up with the
 * container's start. findSnapView picks the resting view after a slow scroll, and
 * findTargetSnapPosition picks the position after a fling. Both treat the final adapter position
 * as not a real item, so itemCount - 2 is the furthest real target. Both use the companion helpers
 * to skip blank views and to measure how much of the first visible item shows.
 * calculateDistanceToFinalSnap then turns the chosen view into a scroll offset.
 */
package cn.zalvatec.koudai.main.ui.homepage.helper

import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView

import kotlin.math.abs

/**
 * 增强版左对齐 Snap Helper
 * 解决空白 View 阻断吸附的问题
 * 滚动时每次只能移动一个 item
 */
class EnhancedLeftSnapHelper : PagerSnapHelper() {
    // 吸附阈值：单个 item 至少显示 30% 才进行吸附
    @JvmField
    val snapThreshold = 0.3f

    // 在 Companion Object 中定义辅助函数
    companion object {
        // 判断 View 是否为空白 View
        @JvmStatic
        fun isEmptyView(view: View?): Boolean {
            // A view with width that is not a ViewGroup, such as a plain TextView, never counts as
            // blank, and a null lookup result is treated the same as a blank view.
            return when {
                view == null -> true
                view.width == 0 -> true  // 宽度为 0
                view is ViewGroup && view.childCount == 0 -> true  // 没有子 View
                else -> false
            }
        }

        // 计算 View 的可见比例
        @JvmStatic
        fun getVisibleFraction(layoutManager: RecyclerView.LayoutManager, view: View): Float {
            val left = view.left
            val right = view.right
            val width = layoutManager.width

            // 计算可见宽度
            val visibleLeft = maxOf(left, 0)
            // Clips the view's span to the container's 0..width range. For example, left -70 and
            // right 30 in a 400-wide list give 0..30, so 30 pixels are visible and a 100-wide view
            // has a fraction of 0.3.
            val visibleRight = minOf(right, width)
            val visibleWidth = maxOf(0, visibleRight - visibleLeft)

            // 计算可见比例
            val viewWidth = view.width
            // A zero-width view yields 0 instead of dividing by zero.
            return if (viewWidth > 0) {
                visibleWidth.toFloat() / viewWidth
            } else {
                0f
            }
        }
    }

    /**
     * The decorated left and top are already the distance from the container's start edge, so
     * scrolling by them moves the target's edge to offset 0. An axis the layout cannot scroll gets
     * 0.
     */
    override fun calculateDistanceToFinalSnap(
        layoutManager: RecyclerView.LayoutManager,
        targetView: View
    ): IntArray? {
        // 左对齐：将目标 View 的左边对齐到容器左边
        val out = IntArray(2)
        if (layoutManager.canScrollHorizontally()) {
            out[0] = layoutManager.getDecoratedLeft(targetView)
        } else {
            out[0] = 0
        }
        if (layoutManager.canScrollVertically()) {
            out[1] = layoutManager.getDecoratedTop(targetView)
        } else {
            out[1] = 0
        }
        return out
    }

    override fun findSnapView(layoutManager: RecyclerView.LayoutManager?): View? {
        if (layoutManager !is LinearLayoutManager) {
            return null
        }

        val itemCount = layoutManager.itemCount
        if (itemCount <= 0) return null

        val firstVisiblePosition = layoutManager.findFirstVisibleItemPosition()
        if (firstVisiblePosition == RecyclerView.NO_POSITION) {
            return null
        }

        // The last adapter position is treated as a trailing non-real item. With 5 items,
        // positions 0..3 are real and 3 is the furthest snap target.
        val lastRealItemPosition = itemCount - 2

        val firstVisibleView = layoutManager.findViewByPosition(firstVisiblePosition) ?: return null

        // 如果第一个可见 View 是空白的，直接定位到最后一个真实 item
        if (isEmptyView(firstVisibleView)) {
            // With itemCount 1 this index is -1, so it fails the range check and no snap view is
            // returned.
            return if (lastRealItemPosition in 0 until itemCount) {
                layoutManager.findViewByPosition(lastRealItemPosition)
            } else {
                null
            }
        }

        // 检查当前 item 的可见比例是否足够
        val firstVisibleFraction = getVisibleFraction(layoutManager, firstVisibleView)

        // 如果当前 item 可见比例不足，选择下一个
        return if (firstVisibleFraction < snapThreshold) {
            // Moving forward is allowed only onto a real, non-blank item; otherwise the partly
            // hidden first view is still used.
            val nextPosition = firstVisiblePosition + 1
            if (nextPosition <= lastRealItemPosition && nextPosition < itemCount) {
                val nextView = layoutManager.findViewByPosition(nextPosition)
                // 确保下一个 View 不是空白的
                if (nextView != null && !isEmptyView(nextView)) {
                    nextView
                } else {
                    firstVisibleView
                }
            } else {
                firstVisibleView
            }
        } else {
            firstVisibleView
        }.takeIf { view -> !isEmptyView(view) }
    }
    
    /**
     * Returns the first visible position or the one after it, capped at the last real item, except
     * when the first visible view is blank.
     */
    override fun findTargetSnapPosition(
        layoutManager: RecyclerView.LayoutManager?,
        velocityX: Int,
        velocityY: Int
    ): Int {
        if (layoutManager !is LinearLayoutManager) {
            return RecyclerView.NO_POSITION
        }
        
        val itemCount = layoutManager.itemCount
        if (itemCount <= 0) return RecyclerView.NO_POSITION
        
        val firstVisiblePosition = layoutManager.findFirstVisibleItemPosition()
        if (firstVisiblePosition == RecyclerView.NO_POSITION) {
            return RecyclerView.NO_POSITION
        }

        val lastRealItemPosition = itemCount - 2

        // 获取当前可见的第一个 item
        val firstVisibleView = layoutManager.findViewByPosition(firstVisiblePosition)

        // 如果第一个可见 View 是空白的，直接定位到最后一个真实 item
        if (isEmptyView(firstVisibleView)) {
            // isEmptyView also returns true for null, which is why firstVisibleView can be
            // dereferenced with !! further down.
            return lastRealItemPosition.coerceAtLeast(0)
        }

        // 根据速度判断滚动方向
        val scrollingRight = velocityX > 0
        
        // 如果速度很快（> 1000），向右则跳到下一个，否则保持当前位置
        if (abs(velocityX) > 1000) {
            // A fast fling ignores the visible fraction: a positive velocityX advances one item,
            // and any other direction settles back on the first visible item.
            return if (scrollingRight) {
                (firstVisiblePosition + 1).coerceAtMost(lastRealItemPosition)
            } else {
                firstVisiblePosition.coerceAtMost(lastRealItemPosition)
            }
        }
        
        // 根据可见比例决定目标位置
        val firstVisibleFraction = getVisibleFraction(layoutManager, firstVisibleView!!)

        // The outer cap also keeps the stay-put branch from landing past the last real item. For
        // example, with 6 items, a fraction of 0.29 at position 2 targets 3, while 0.3 keeps 2.
        return if (firstVisibleFraction >= snapThreshold) {
            // 当前 item 可见比例足够，保持在当前位置
            firstVisiblePosition
        } else {
            // 当前 item 可见比例不足，选择下一个
            (firstVisiblePosition + 1).coerceAtMost(lastRealItemPosition)
        }.coerceAtMost(lastRealItemPosition)
    }
}
