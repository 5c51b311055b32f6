/*
 * Refresh step that ends in the helper's login-state check; a delayed request waits one tick
 * interval and is dropped if a refresh happened within that interval.
 */
package cn.zalvatec.koudai.main.utils

import android.os.SystemClock
import kotlinx.coroutines.delay

/**
 * 刷新逻辑
 */
class RequestRefreshTask(
    private val immediate: Boolean,
    private val helper: ConvertCashFloatingHelper
) {
    suspend fun run() {
        if (!immediate) {
            // 非立即刷新：延迟一段时间，若期间已刷新过则跳过
            delay(helper.tickIntervalMs)
            val now = SystemClock.elapsedRealtime()
            if (now - helper.lastRefreshTime < helper.tickIntervalMs) {
                return
            }
        }
        
        // 校验登录状态
        helper.checkLoggedInState()
    }
}
