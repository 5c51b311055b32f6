/*
 * A ScrollView that gives registered child views clicks through its own press and release test on
 * raw screen coordinates, while drags still scroll. On down, it remembers the first visible
 * registered view under the finger. On up, if the finger is still over that view and the view is
 * enabled and clickable, performClick runs and a cancelled copy of the event goes through normal
 * dispatch. When interception is enabled, touches outside both allowed rectangles are swallowed
 * before any of this. All hit tests compare screen coordinates with global visible rects.
 */
package cn.zalvatec.koudai.main.ui.cash.views

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.ScrollView
import androidx.annotation.IdRes
import cn.veldelor.lib_base.utils.dp

class ClickableScrollView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = DEFAULT_VALUE
) : ScrollView(context, attrs, defStyleAttr) {

    companion object {
        private const val DEFAULT_VALUE = 0

        /**
         * A view that isn't VISIBLE never hits. Otherwise the point is checked against the part of
         * the view that is visible on screen.
         */
        private fun hitTestVisibleView(view: View, x: Int, y: Int): Boolean {
            if (view.visibility != View.VISIBLE) return false
            return Rect().apply { view.getGlobalVisibleRect(this) }.contains(x, y)
        }
    }


    // 可点击的View列表
    private val clickableViews = mutableListOf<View>()

    // 添加可点击View
    fun addClickableView(view: View) {
        // Views are checked in insertion order, and the first hit wins.
        clickableViews.add(view)
    }

    // 清空可点击View列表
    fun clearClickableViews() {
        clickableViews.clear()
    }

    // 从列表中删除可点击View
    fun removeClickableView(view: View) {
        clickableViews.remove(view)
    }

    private val reservedOffset = 180.dp()

    // 是否启用拦截
    var isInterceptEnabled = false
    /**
     * Time of the last scheduled refresh of innerAllowedRect. It limits the refresh to at most
     * once per 100 ms while events arrive.
     */
    private var lastPostTime = 0L

    // 在拦截范围内的View的id
    @IdRes
    var allowedViewId: Int = View.NO_ID

    // 这个矩形是针对内容的
    val innerAllowedRect = Rect()

    // 这个矩形是针对整个window的，需要外部设置
    var outerAllowedRect: Rect? = null

    /**
     * The registered view pressed on the latest down. It is reset on up, on cancel and on every
     * new down.
     */
    private var pressedView: View? = null

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // 如果启用了拦截
        if (isInterceptEnabled) {
            // 定时检测
            if (System.currentTimeMillis() - lastPostTime > 100) {
                // findViewById gives null for NO_ID or an unknown id, so the rect keeps its old
                // value. Because the update is posted, the current event is tested against the
                // previous rect.
                findViewById<View>(allowedViewId)?.apply {
                    post { getGlobalVisibleRect(innerAllowedRect) }
                }
                lastPostTime = System.currentTimeMillis()
            }
            // 如果手指既不在内部区域也不在外部区域内，直接消费掉触摸事件
            if (!innerAllowedRect.contains(
                    ev.rawX.toInt(), ev.rawY.toInt()
                ) && outerAllowedRect?.contains(ev.rawX.toInt(), ev.rawY.toInt()) != true
            ) {
                // Consuming the event here means no child and no scrolling sees it. With an empty
                // inner rect and a null outer rect, every touch is swallowed.
                return true
            }
        }

        when (ev.action) {
            MotionEvent.ACTION_DOWN -> {
                var x = ev.rawX.toInt()
                var y = ev.rawY.toInt()
                pressedView = null
                for (view in clickableViews) {
                    if (hitTestVisibleView(view, x, y)) {
                        pressedView = view
                        break
                    }
                }
            }
            MotionEvent.ACTION_MOVE -> {}
            MotionEvent.ACTION_UP -> {
                // 判断手指的最终位置 和按下的View
                var x = ev.rawX.toInt()
                var y = ev.rawY.toInt()
                val clickedView = pressedView
                if (clickedView != null && hitTestVisibleView(
                        clickedView, x, y
                    ) && clickedView.isEnabled && clickedView.isClickable
                ) {
                    clickedView.performClick()
                    pressedView = null
                    // A cancel copy of the up is sent through the normal dispatch so children and
                    // scroll handling end the gesture as cancelled instead of acting on the up.
                    // The copy is recycled right after.
                    val cancelEvent = MotionEvent.obtain(ev).apply { action = MotionEvent.ACTION_CANCEL }
                    super.dispatchTouchEvent(cancelEvent)
                    cancelEvent.recycle()
                    return true
                }
                pressedView = null
            }
            MotionEvent.ACTION_CANCEL -> {
                // 一定要在cancel 的时候重置pressedView
                pressedView = null
            }
        }
        return super.dispatchTouchEvent(ev)
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        when (ev.action) {
            MotionEvent.ACTION_DOWN -> {
                // 判断手指点击的位置，如果在可点击View的范围内，不拦截事件
                var x = ev.rawX.toInt()
                var y = ev.rawY.toInt()
                for (view in clickableViews) {
                    if (hitTestVisibleView(view, x, y)) {
                        // The super call still lets ScrollView record its down state, but its
                        // result is ignored so the touch stays with the children.
                        super.onInterceptTouchEvent(ev)
                        return false
                    }
                }
            }
            MotionEvent.ACTION_MOVE -> {
                // 拖动时交由ScrollView处理
                return super.onInterceptTouchEvent(ev)
            }
        }
        return super.onInterceptTouchEvent(ev)
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        when (ev.action) {
            MotionEvent.ACTION_DOWN -> {
                // 判断手指点击的位置，如果在可点击View的范围内，不处理事件
                var x = ev.rawX.toInt()
                var y = ev.rawY.toInt()
                for (view in clickableViews) {
                    if (hitTestVisibleView(view, x, y)) {
                        // Returning false on a down over a registered view leaves the touch
                        // unhandled by this scroll view.
                        return false
                    }
                }
            }
            MotionEvent.ACTION_MOVE -> {
                // 拖动时交由ScrollView处理
                return super.onTouchEvent(ev)
            }
        }
        return super.onTouchEvent(ev)
    }

}
