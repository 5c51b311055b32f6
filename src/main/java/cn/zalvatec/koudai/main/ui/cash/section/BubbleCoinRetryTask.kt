/*
 * Runnable whose field picks the work: 0 runs a bubble-coin reward retry for a BubbleCoinSection,
 * while 1 and any other value pass target, requestId and retryCount to l.a or r.a.
 */
package cn.zalvatec.koudai.main.ui.cash.section

import android.widget.FrameLayout
import com.sigmob.sdk.mraid2.l
import com.sigmob.sdk.mraid2.r

class BubbleCoinRetryTask : Runnable {
    /**
     * Selector for run; the section constructor always sets it to 0.
     */
    val field: Int
    val requestId: Int
    val target: Any
    val retryCount: Int

    constructor(requestId: Int, target: BubbleCoinSection, retryCount: Int) {
        this.field = 0
        this.requestId = requestId
        this.target = target
        this.retryCount = retryCount
    }

    constructor(target: FrameLayout, requestId: Int, retryCount: Int, field: Int) {
        this.field = field
        this.target = target
        this.requestId = requestId
        this.retryCount = retryCount
    }

    override fun run() {
        when (field) {
            0 -> {
                val section = target as BubbleCoinSection
                // 只处理最新一次安排的重试
                if (requestId != section.retryGeneration) return
                // Cleared before consuming, so the section no longer holds this finished task.
                section.retryTask = null
                if (!section.consumeLastReward()) {
                    // When consumeLastReward returns false, another attempt is scheduled with the
                    // count raised by one, so 2 becomes 3.
                    section.scheduleBubbleSuccessRetry(retryCount + 1)
                }
            }
            1 -> {
                l.a(target as l, requestId, retryCount)
            }
            else -> {
                r.a(target as r, requestId, retryCount)
            }
        }
    }
}
