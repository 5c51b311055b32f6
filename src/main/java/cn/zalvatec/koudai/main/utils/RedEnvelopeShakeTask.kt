/*
 * Rotates the envelope image in a repeating 1625 ms cycle while the helper's redEnvelopeRotating
 * flag stays true, checking the flag about every 16 ms.
 */
package cn.zalvatec.koudai.main.utils

import android.widget.ImageView
import kotlinx.coroutines.delay
import kotlin.math.sin

/**
 * 持续晃动任务：每 16ms 更新一次角度，直到停止晃动
 */
class RedEnvelopeShakeTask(
    private val helper: ConvertCashFloatingHelper,
    private val envelope: ImageView,
) {
    suspend fun run() {
        // 基于系统时间计算角度
        val startTime = System.currentTimeMillis()
        val cycleMs = 1625f  // 周期：1.625s/次
        val activeMs = 1125f // 前 1125ms 左右晃动，最后 500ms 静止
        while (helper.redEnvelopeRotating) {
            delay(16L)  // 约 60fps 的平滑动画
            val now = System.currentTimeMillis()
            val t = (now - startTime) % cycleMs.toLong()
            // Example: t = 93.75 ms gives phase π/2 and the full +6°, while t = 1300 ms falls in
            // the still tail and gives 0.
            val angle = if (t < activeMs) {
                // 小幅度正弦摆动：±6°，活动期内摆动三个周期
                val phase = t * 6 * Math.PI / activeMs
                (6.0 * sin(phase)).toFloat()
            } else {
                0f
            }
            envelope.rotation = angle
        }
    }
}
