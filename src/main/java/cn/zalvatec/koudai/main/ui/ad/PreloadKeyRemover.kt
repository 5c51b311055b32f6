/*
 * When invoked, it removes key from RewardAdPreloader.inFlightKeys and returns Unit.
 */
package cn.zalvatec.koudai.main.ui.ad

import kotlin.jvm.functions.Function0

/** 从预加载进行中集合移除键 */
class PreloadKeyRemover(val key: String, val kind: Int) : Function0<Any?> {
    /**
     * Every kind value runs the same removal, so kind never changes the outcome.
     */
    override fun invoke(): Any? = when (kind) {
        0 -> {
            RewardAdPreloader.inFlightKeys.remove(key)
            Unit
        }
        1 -> {
            RewardAdPreloader.inFlightKeys.remove(key)
            Unit
        }
        else -> {
            RewardAdPreloader.inFlightKeys.remove(key)
            Unit
        }
    }
}
