/*
 * Keeps one shared instance whose teenModeActive flag turns true the first time on a given day
 * that PlaybackTimeManager's total reaches DAILY_LIMIT_SECONDS (40 × 60 = 2400); each getInstance
 * call runs that check under a lock. The date is stored when the flag is set, so setting
 * teenModeActive back to false holds for the rest of that day.
 */
package unnamed

import android.content.Context
import cn.zalvatec.koudai.main.utils.PlaybackTimeManager
import java.time.LocalDate
import java.util.concurrent.atomic.AtomicBoolean

/**
 * 青少年模式的每日时长：当天收听满 [DAILY_LIMIT_SECONDS] 时 [teenModeActive] 变为 true（受限），
 * 家长输入密码后置回 false，当天不再限制。
 */
class TeenModeTimeManager private constructor() {

    val teenModeActive = AtomicBoolean(false)

    private var limitReachedOn: LocalDate? = null

    @Synchronized
    private fun checkDailyLimit() {
        val today = LocalDate.now()
        if (limitReachedOn != today && PlaybackTimeManager.getInstance().getTotalTime() >= DAILY_LIMIT_SECONDS) {
            limitReachedOn = today
            teenModeActive.set(true)
        }
    }

    companion object {
        const val DAILY_LIMIT_SECONDS = 40 * 60L

        private val instance = TeenModeTimeManager()

        fun getInstance(context: Context): TeenModeTimeManager = instance.apply { checkDailyLimit() }
    }
}
