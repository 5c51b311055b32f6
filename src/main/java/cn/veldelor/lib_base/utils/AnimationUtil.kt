/*
 * Builds and runs endless scale ("breath") and vertical float animations on views. The create
 * functions only build configured animators. The start functions also record the animator per view
 * in one of two weak maps, replacing and cancelling any earlier one of the same kind. The stop
 * functions cancel the tracked animator and reset the view's scale or translation to rest values.
 */
package cn.veldelor.lib_base.utils

import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import java.util.WeakHashMap

object AnimationUtil {

    /**
     * Weak keys let a discarded view be dropped from the map; each view has at most one tracked
     * animator per kind.
     */
    private val breathAnimators = WeakHashMap<View, ObjectAnimator>()
    private val floatAnimators = WeakHashMap<View, ObjectAnimator>()

    private fun startTracked(map: WeakHashMap<View, ObjectAnimator>, view: View, animator: ObjectAnimator) {
        // put returns the animator it replaces, which is cancelled so two animators never drive
        // the same property.
        map.put(view, animator)?.cancel()
        animator.start()
    }

    fun createBreathScaleAnimation(
        view: View,
        minScale: Float = 0.9f,
        maxScale: Float = 1.1f,
        duration: Long = 1500L,
        delay: Long = 0L
    ): ObjectAnimator {

        // Keyframes min, max, min with REVERSE; with defaults the view pulses 0.9, 1.1, 0.9 each
        // cycle.
        val scaleX = PropertyValuesHolder.ofFloat("scaleX", minScale, maxScale, minScale)
        val scaleY = PropertyValuesHolder.ofFloat("scaleY", minScale, maxScale, minScale)

        return ObjectAnimator.ofPropertyValuesHolder(view, scaleX, scaleY).apply {
            this.duration = duration
            this.startDelay = delay
            repeatCount = ObjectAnimator.INFINITE
            repeatMode = ObjectAnimator.REVERSE
            interpolator = AccelerateDecelerateInterpolator()
        }
    }


    fun createFloatAnimation(
        view: View,
        distance: Float = 20f,
        duration: Long = 2000L,
        delay: Long = 0L
    ): ObjectAnimator {

        // Negative translationY moves the view up, so a distance of 20 rises 20 pixels and
        // returns.
        return ObjectAnimator.ofFloat(view, "translationY", 0f, -distance, 0f).apply {
            this.duration = duration
            this.startDelay = delay
            repeatCount = ObjectAnimator.INFINITE
            repeatMode = ObjectAnimator.REVERSE
            interpolator = AccelerateDecelerateInterpolator()
        }
    }

    /**
     * The default minScale here is 0.95, not the 0.9 of createBreathScaleAnimation.
     */
    fun startBreathScaleAnimation(
        view: View,
        minScale: Float = 0.95f,
        maxScale: Float = 1.1f,
        duration: Long = 1500L
    ) {
        startTracked(breathAnimators, view, createBreathScaleAnimation(view, minScale, maxScale, duration))
    }

    fun startFloatAnimation(
        view: View,
        distanceDp: Float = 15f
    ) {
        val pixelsPerDp = view.context.resources.displayMetrics.density
        // The distance is in dp; at density 3, 15dp becomes 45 pixels.
        val distance = distanceDp * pixelsPerDp
        startTracked(floatAnimators, view, createFloatAnimation(view, distance))
    }

    fun startFloatAnimations(
        views: List<View>,
        distances: List<Float>? = null,
        durations: List<Long>? = null,
        delays: List<Long>? = null
    ) {
        // Missing or short lists fall back per index; index 2 gets 15dp, duration 2400 ms and
        // delay 600 ms, staggering the views.
        views.forEachIndexed { index, view ->
            val distance = if (distances != null && index < distances.size) 
                distances[index] * view.context.resources.displayMetrics.density
            else 
                15f * view.context.resources.displayMetrics.density
            val duration = if (durations != null && index < durations.size)
                durations[index]
            else
                2000L + (index * 200L)
            val delay = if (delays != null && index < delays.size)
                delays[index]
            else
                index * 300L
            
            startTracked(floatAnimators, view, createFloatAnimation(view, distance, duration, delay))
        }
    }

    /**
     * 停止动画
     */
    fun stopBreathScaleAnimation(view: View) {
        // The tracked ObjectAnimator is cancelled first so the reset values are not overwritten.
        breathAnimators.remove(view)?.cancel()
        // View animations and any ViewPropertyAnimator are also stopped before the scale is reset.
        view.clearAnimation()
        view.animate().cancel()
        view.scaleX = 1f
        view.scaleY = 1f
    }

    /**
     * 停止上下浮动动画并重置位置
     */
    fun stopFloatAnimation(view: View) {
        floatAnimators.remove(view)?.cancel()
        view.clearAnimation()
        view.animate().cancel()
        // Cancelling first keeps the animator from overwriting this reset.
        view.translationY = 0f
    }

    /**
     * 批量停止多个View的动画
     */
    fun stopFloatAnimations(views: List<View>) {
        views.forEach { stopFloatAnimation(it) }
    }
}
