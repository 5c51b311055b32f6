/*
 * Blocks repeat withdraw requests per user and scene by tracking two timestamps in two maps, keyed
 * by the current user id and the scene. A caller must get true from tryAcquire before sending,
 * then call release or releaseOnCancel exactly once when the request ends. A request blocks others
 * while it is in flight, and success or cancel starts a five-second cooldown. All three entry
 * points synchronize on the object, so the check-then-record in tryAcquire is atomic.
 */
package cn.zalvatec.koudai.main.ui.earnings.api

import android.os.SystemClock
import cn.veldelor.lib_base.utils.LogCatUtils
import cn.veldelor.lib_base.utils.UserManager
import java.util.concurrent.ConcurrentHashMap

/**
 * 客户端重复提现请求拦截器，按 用户 + scene 区分。
 *
 * 语义说明：
 * 1. [tryAcquire] 放行时记录请求进行中的时间；进行中时拒绝新的请求。
 * 2. 请求成功 -> [release]，并启动一个 [SUCCESS_COOLDOWN_MS] 冷却窗口，
 *    冷却期间拒绝新的请求。
 * 3. 请求失败 -> [release]，清除冷却，让用户可以再次尝试。
 * 4. 协程被取消 -> [releaseOnCancel]，同样进入冷却窗口，防止立刻重发。
 * 5. 进行中记录超过 [IN_FLIGHT_TIMEOUT_MS] 未释放视为过期，允许再次放行。
 *
 * 计时使用 SystemClock.elapsedRealtime()。
 */
object WithdrawRequestGuard {

    private const val TAG = "WithdrawRequestGuard"

    /** 请求成功（或取消）后的冷却窗口; 期间内拒绝新触发 */
    private const val SUCCESS_COOLDOWN_MS = 5_000L

    /** 进行中记录的有效期: 超时未释放视为异常，允许再次放行。 */
    private const val IN_FLIGHT_TIMEOUT_MS = 60 * 1000L

    /**
     * Holds the time the cooldown started, set on success or cancel and removed on failure.
     */
    private val lastSuccessAt = ConcurrentHashMap<String, Long>()
    private val inFlightAt = ConcurrentHashMap<String, Long>()

    private fun key(scene: String): String = "${UserManager.getUserId()}|$scene"

    /**
     * 尝试获取执行权。
     * @return true 表示获得执行权（放行请求）；false 表示应该被拦截。
     */
    @Synchronized
    fun tryAcquire(scene: String): Boolean {
        val k = key(scene)
        val now = SystemClock.elapsedRealtime()

        // Example: acquired at 1,000 ms, a call at 30,000 gives 29,000 < 60,000 and is rejected; a
        // call at 61,500 treats the entry as stale and goes on to the cooldown check.
        inFlightAt[k]?.let { t ->
            if (now - t < IN_FLIGHT_TIMEOUT_MS) {
                LogCatUtils.e(TAG, "拦截重复提现：上一次请求进行中 scene=$scene 已 ${now - t}ms")
                return false
            }
            LogCatUtils.w(TAG, "上一次提现请求超时未释放，放行本次: scene=$scene")
        }

        // Example: released successfully at 10,000 ms, a call at 14,000 is 4,000 ms later and is
        // rejected; a call at 15,000 passes.
        lastSuccessAt[k]?.let { t ->
            if (now - t < SUCCESS_COOLDOWN_MS) {
                LogCatUtils.e(TAG, "拦截重复提现：距上次成功/取消仅 ${now - t}ms scene=$scene")
                return false
            }
        }
        // The start time is recorded only after both checks pass, so rejected calls never extend
        // an in-flight entry.
        inFlightAt[k] = now
        return true
    }

    /** 请求结束（成功/失败）时释放锁。成功时启动冷却。 */
    @Synchronized
    fun release(scene: String, success: Boolean) {
        val k = key(scene)
        inFlightAt.remove(k)
        if (success) {
            lastSuccessAt[k] = SystemClock.elapsedRealtime()
        } else {
            // A failed request clears the cooldown, so the next tryAcquire can pass at once.
            lastSuccessAt.remove(k)
        }
    }

    /**
     * 协程被取消时释放锁，并立即启动冷却窗口，防止立刻重发。
     */
    @Synchronized
    fun releaseOnCancel(scene: String) {
        val k = key(scene)
        inFlightAt.remove(k)
        lastSuccessAt[k] = SystemClock.elapsedRealtime()
        LogCatUtils.w(TAG, "协程取消，进入冷却防立刻重发 scene=$scene")
    }
}
