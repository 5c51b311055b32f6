package unnamed

import android.content.Context
import cn.zalvatec.koudai.main.utils.PlaybackTimeManager
import java.util.concurrent.atomic.AtomicBoolean

/**
 * 青少年模式的每日时长：当天收听满 [DAILY_LIMIT_SECONDS] 后 [teenModeActive] 为 true（受限）。
 */
class TeenModeTimeManager private constructor() {

    val teenModeActive = AtomicBoolean(false)

    companion object {
        const val DAILY_LIMIT_SECONDS = 40 * 60L

        private val instance = TeenModeTimeManager()

        fun getInstance(context: Context): TeenModeTimeManager = instance.apply {
            teenModeActive.set(PlaybackTimeManager.getInstance().getTotalTime() >= DAILY_LIMIT_SECONDS)
        }
    }
}
