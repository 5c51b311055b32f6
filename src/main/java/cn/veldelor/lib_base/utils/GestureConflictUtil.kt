/*
 * Builds RecyclerView touch listeners that never claim a gesture themselves. Instead they toggle
 * whether the parent may intercept it, based on the drag direction and, for horizontal drags, on
 * whether the list can still scroll that way. Each factory returns a fresh anonymous listener
 * whose onInterceptTouchEvent sees DOWN, then MOVEs, then UP or CANCEL. DOWN blocks the parent,
 * each MOVE compares the step since the previous event and decides again, and UP or CANCEL hands
 * control back. The last position lives in per-listener fields, so one instance should serve one
 * RecyclerView at a time.
 */
package cn.veldelor.lib_base.utils

import android.view.MotionEvent
import androidx.recyclerview.widget.RecyclerView
import kotlin.math.abs

/**
 * 手势冲突处理工具类
 * 
 * 解决 RecyclerView 横向滚动与父容器的手势冲突问题
 * 
 * 使用方法：
 * 1. 在 RecyclerView 上添加 OnItemTouchListener
 * 2. 设置适当的阈值参数
 */
object GestureConflictUtil {

    /**
     * 创建双向触摸事件拦截监听器
     * 根据 RecyclerView 是否还能在当前滑动方向继续滚动来决定
     * 是否拦截触摸事件给父容器处理
     * 
     * 到达横向边缘时可通过回调通知调用方
     * 
     * @param onHorizontalEdgeReached 到达横向边缘时的回调（可选）
     * @param edgeSwipeThreshold 触发回调的最小滑动距离（默认 20f）
     * @param minScrollDistance 最小滚动距离阈值（默认 10f）
     * @return RecyclerView.SimpleOnItemTouchListener 实例
     */
    fun createBidirectionalTouchListener(
        onHorizontalEdgeReached: ((direction: Int) -> Unit)? = null,
        edgeSwipeThreshold: Float = 20f,
        minScrollDistance: Float = 10f
    ): RecyclerView.SimpleOnItemTouchListener {
        return object : RecyclerView.SimpleOnItemTouchListener() {
            /**
             * lastX and lastY hold the position of the previous DOWN or MOVE, so every delta is a
             * per-event step rather than the distance from the first touch.
             */
            private var lastX = 0f
            private var lastY = 0f

            override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
                // e.action is matched as is, so multi-pointer codes such as ACTION_POINTER_DOWN
                // hit no branch and leave the parent flag unchanged.
                when (e.action) {
                    MotionEvent.ACTION_DOWN -> {
                        lastX = e.x
                        lastY = e.y
                        // Blocking the parent at DOWN keeps it from taking the gesture before the
                        // first MOVE has been judged; later MOVEs may release it.
                        rv.parent?.requestDisallowInterceptTouchEvent(true)
                    }
                    MotionEvent.ACTION_MOVE -> {
                        val deltaX = e.x - lastX
                        val deltaY = e.y - lastY
                        val absDeltaX = abs(deltaX)
                        val absDeltaY = abs(deltaY)

                        // Horizontal wins only when its step is strictly larger than the vertical
                        // one and above minScrollDistance. With the default of 10f, a step of (12,
                        // 5) counts as horizontal, while (8, 3) or (7, 7) changes nothing.
                        if (absDeltaX > absDeltaY && absDeltaX > minScrollDistance) {
                            // 横向滚动 - 检查边缘状态
                            val canRight = rv.canScrollHorizontally(1)
                            val canLeft = rv.canScrollHorizontally(-1)
                            
                            // && binds tighter than ||, so the first case holds when the list is
                            // at its right end and the finger moves left, or at its left end and
                            // the finger moves right. In that case the parent is allowed to take
                            // over.
                            when {
                                // 已到达边缘且继续向边缘外滑动
                                !canRight && deltaX < 0 || !canLeft && deltaX > 0 -> {
                                    rv.parent?.requestDisallowInterceptTouchEvent(false)
                                    // 不能继续向右滚动时回调 1，否则回调 -1
                                    if (absDeltaX > edgeSwipeThreshold) {
                                        // For example, when the list is at its right end and the
                                        // finger moves 30px left in one event, canRight is false
                                        // and 30 > 20, so 1 is passed. When the content fits and
                                        // neither direction can scroll, 1 is passed for either
                                        // drag direction.
                                        onHorizontalEdgeReached?.invoke(if (canRight) -1 else 1)
                                    }
                                }
                                // 中间状态，阻止父容器拦截
                                else -> {
                                    rv.parent?.requestDisallowInterceptTouchEvent(true)
                                }
                            }
                        } else if (absDeltaY > absDeltaX && absDeltaY > minScrollDistance) {
                            // 纵向滚动，阻止父容器拦截
                            rv.parent?.requestDisallowInterceptTouchEvent(true)
                        }
                        
                        // These fields update on every MOVE, including steps below the threshold,
                        // so a slow drag whose steps never exceed minScrollDistance never changes
                        // the parent flag.
                        lastX = e.x
                        lastY = e.y
                    }
                    MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                        // The parent is re-allowed to intercept when the gesture ends, so the
                        // block set at DOWN does not carry into the next gesture.
                        rv.parent?.requestDisallowInterceptTouchEvent(false)
                    }
                }
                // The base listener returns false, so the RecyclerView keeps receiving the gesture
                // itself; only the parent's permission changes.
                return super.onInterceptTouchEvent(rv, e)
            }
        }
    }

    /**
     * 创建横向触摸监听器（最小滚动距离固定为 10f）
     * 纵向拖动时允许父容器拦截
     * 
     * @param onEdgeReached 到达横向边缘时的回调（可选）
     * @param edgeSwipeThreshold 触发回调的最小滑动距离（默认 20f）
     * @return RecyclerView.SimpleOnItemTouchListener 实例
     */
    fun createHorizontalTouchListener(
        onEdgeReached: ((direction: Int) -> Unit)? = null,
        edgeSwipeThreshold: Float = 20f
    ): RecyclerView.SimpleOnItemTouchListener {
        // Follows the same flow as the bidirectional listener, but the minimum step is fixed at
        // 10f and vertical drags release the parent instead of blocking it.
        return object : RecyclerView.SimpleOnItemTouchListener() {
            private var lastX = 0f
            private var lastY = 0f

            override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
                when (e.action) {
                    MotionEvent.ACTION_DOWN -> {
                        lastX = e.x
                        lastY = e.y
                        rv.parent?.requestDisallowInterceptTouchEvent(true)
                    }
                    MotionEvent.ACTION_MOVE -> {
                        val deltaX = e.x - lastX
                        val deltaY = e.y - lastY
                        val absDeltaX = abs(deltaX)
                        val absDeltaY = abs(deltaY)

                        if (absDeltaX > absDeltaY && absDeltaX > 10f) {
                            val canRight = rv.canScrollHorizontally(1)
                            val canLeft = rv.canScrollHorizontally(-1)
                            
                            when {
                                !canRight && deltaX < 0 || !canLeft && deltaX > 0 -> {
                                    rv.parent?.requestDisallowInterceptTouchEvent(false)
                                    if (absDeltaX > edgeSwipeThreshold) {
                                        // The direction value follows the same rule as in the
                                        // bidirectional listener, so it is 1 whenever the list
                                        // cannot scroll right.
                                        onEdgeReached?.invoke(if (canRight) -1 else 1)
                                    }
                                }
                                else -> {
                                    rv.parent?.requestDisallowInterceptTouchEvent(true)
                                }
                            }
                        } else if (absDeltaY > absDeltaX && absDeltaY > 10f) {
                            // A vertical step over 10px lets the parent intercept. For example, a
                            // step of (3, 15) releases it, while (3, 8) leaves the flag as DOWN or
                            // an earlier MOVE set it.
                            rv.parent?.requestDisallowInterceptTouchEvent(false)
                        }
                        
                        lastX = e.x
                        lastY = e.y
                    }
                    MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                        rv.parent?.requestDisallowInterceptTouchEvent(false)
                    }
                }
                return super.onInterceptTouchEvent(rv, e)
            }
        }
    }

    /**
     * 创建纵向触摸监听器（用于竖向滚动容器）
     * RecyclerView 竖向滚动时禁止父容器拦截，横向拖动时允许父容器拦截
     * 
     * @param minScrollDistance 最小滚动距离阈值（默认 10f）
     * @return RecyclerView.SimpleOnItemTouchListener 实例
     */
    fun createVerticalTouchListener(
        minScrollDistance: Float = 10f
    ): RecyclerView.SimpleOnItemTouchListener {
        // This listener makes no edge checks: the choice depends only on which axis moved more in
        // the last step.
        return object : RecyclerView.SimpleOnItemTouchListener() {
            private var lastX = 0f
            private var lastY = 0f

            override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
                when (e.action) {
                    MotionEvent.ACTION_DOWN -> {
                        lastX = e.x
                        lastY = e.y
                        rv.parent?.requestDisallowInterceptTouchEvent(true)
                    }
                    MotionEvent.ACTION_MOVE -> {
                        // Only magnitudes are kept, because direction does not affect the choice
                        // here.
                        val deltaX = abs(e.x - lastX)
                        val deltaY = abs(e.y - lastY)
                        
                        if (deltaY > deltaX && deltaY > minScrollDistance) {
                            rv.parent?.requestDisallowInterceptTouchEvent(true)
                        } else if (deltaX > deltaY && deltaX > minScrollDistance) {
                            // A dominant horizontal step hands the gesture to the parent, and the
                            // list blocks the parent again only once a vertical step dominates.
                            rv.parent?.requestDisallowInterceptTouchEvent(false)
                        }
                        
                        lastX = e.x
                        lastY = e.y
                    }
                    MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                        rv.parent?.requestDisallowInterceptTouchEvent(false)
                    }
                }
                return super.onInterceptTouchEvent(rv, e)
            }
        }
    }
}
