/*
 * Coroutine loop that, once a second, hands the helper's current floating view to
 * maybeSaveFloatingPosition; it stops when that view becomes null or the coroutine is cancelled.
 */
package cn.zalvatec.koudai.main.utils

import cn.veldelor.lib_base.utils.LogCatUtils
import kotlinx.coroutines.delay

/**
 * 在后台循环检测悬浮窗位置
 */
class PositionWatcherTask(private val helper: ConvertCashFloatingHelper) {
    suspend fun run() {
        LogCatUtils.d("ConvertCashFloatingHelper", "startPositionWatcher() started")
        try {
            while (true) {
                val viewSnapshot = helper.convertCashFloatingControl?.view ?: run {
                    LogCatUtils.d("ConvertCashFloatingHelper", "startPositionWatcher() stop, view is null")
                    return
                }
                helper.maybeSaveFloatingPosition(viewSnapshot)
                // 每秒检测一次即可
                delay(1000L)
            }
        } finally {
            LogCatUtils.d("ConvertCashFloatingHelper", "startPositionWatcher() finished")
            // Runs on every exit, whether normal or by cancellation, so the helper's job field is
            // always cleared.
            helper.positionWatcherJob = null
        }
    }
}
