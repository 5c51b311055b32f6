/*
 * Routes each ValueAnimator frame to one of three update paths, chosen by the integer kind given
 * at construction, and casts the stored target to the type that path expects.
 */
package cn.veldelor.lib_base.views

import android.animation.ValueAnimator

import androidx.drawerlayout.widget.DrawerLayout

import cn.veldelor.lib_base.views.shape.layout.ShapeFrameLayout

import com.google.android.material.internal.ClippableRoundedCornerLayout
import com.google.android.material.motion.MaterialMainContainerBackHelper
import com.google.android.material.navigation.DrawerLayoutUtils
import com.petterp.floatingx.view.helper.FxViewAnimationHelper

/**
 * 按类型把动画更新分发给对应的目标
 */
class AnimatorUpdateDispatcher(
    private val target: Any,
    private val kind: Int
) : ValueAnimator.AnimatorUpdateListener {

    override fun onAnimationUpdate(animation: ValueAnimator) {
        // Kinds 0 and 1 select fixed handlers, and any other value takes the interpolation branch.
        // The target must match its kind, and the interpolation branch also needs Float animated
        // values, or the casts throw.
        when (kind) {
            0 -> AppleSlideSwitch.onAnimatorUpdate(target as AppleSlideSwitch, animation)
            1 -> (target as ShapeFrameLayout).run {
                scaleY = scaleX
            }
            else -> {
                val fraction = animation.animatedValue as Float
                val h = target as FxViewAnimationHelper
                var currentX = h.e
                if (currentX != h.g) {
                    // This moves a fraction of the remaining gap. For example, with e = 100, g =
                    // 200 and fraction 0.25, currentX becomes 125.
                    currentX += (h.g - currentX) * fraction
                }
                var currentY = h.f
                if (currentY != h.h) {
                    currentY += (h.h - currentY) * fraction
                }
                h.b?.updateXY(currentX, currentY)
            }
        }
    }
}
