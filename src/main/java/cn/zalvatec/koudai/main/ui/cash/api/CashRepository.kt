/*
 * Wraps the cash and task endpoints of CashApiService in suspend functions, most of which turn any
 * exception into null, false or an empty list, so their callers see no error. The listen-cash task
 * status is cached in the companion for 1.5 seconds and guarded by a mutex, so concurrent callers
 * share one fetch, and claiming a listen-cash reward clears that cache. Listening-time reports go
 * through a second mutex and are spaced at least ten seconds apart. The last report time is
 * persisted, so that spacing carries over to a new process.
 */
package cn.zalvatec.koudai.main.ui.cash.api

import android.content.SharedPreferences
import android.os.SystemClock
import cn.veldelor.lib_base.net.NetworkException
import cn.veldelor.lib_base.net.NetworkRequest
import cn.veldelor.lib_base.net.RetrofitClient
import cn.veldelor.lib_base.utils.SharedPreferencesUtil
import cn.veldelor.lib_base.utils.UserManager
import cn.zalvatec.koudai.main.ui.cash.config.ListenCashConfigManager
import cn.zalvatec.koudai.main.ui.cash.model.BubbleCoinTask
import cn.zalvatec.koudai.main.ui.cash.model.ContinuousListeningTaskStatus
import cn.zalvatec.koudai.main.ui.cash.model.CurrentClaimStatus
import cn.zalvatec.koudai.main.ui.cash.model.DrinkTaskStatus
import cn.zalvatec.koudai.main.ui.cash.model.ListenCashClaimResponse
import cn.zalvatec.koudai.main.ui.cash.model.ListenCashClaimStatus
import cn.zalvatec.koudai.main.ui.cash.model.ListenCashConfig
import cn.zalvatec.koudai.main.ui.cash.model.ListenCashTaskStatus
import cn.zalvatec.koudai.main.ui.cash.model.ListenTimeUploadResponse
import cn.zalvatec.koudai.main.ui.cash.model.LuckyBagStatus
import cn.zalvatec.koudai.main.ui.cash.model.NewComerItem
import cn.zalvatec.koudai.main.ui.cash.model.ReminderStatus
import cn.zalvatec.koudai.main.ui.cash.model.RewardConfig
import cn.zalvatec.koudai.main.ui.cash.model.VideoRewardStatus
import cn.zalvatec.koudai.main.ui.cash.model.WithdrawStatus
import cn.zalvatec.koudai.main.ui.player.model.ReportType
import cn.zalvatec.koudai.main.ui.player.model.SubmitReportRequest
import kotlinx.coroutines.delay
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class CashRepository {
    /**
     * The service is created per instance, but the cache, throttle and mutex state below live in
     * the companion and are shared by every CashRepository.
     */
    private val apiService: CashApiService = RetrofitClient.retrofit.create(CashApiService::class.java)

    companion object {
        // Compared against SystemClock.elapsedRealtime, which is monotonic, so wall-clock changes
        // do not stretch or shrink the cache window.
        private const val LISTEN_CASH_STATUS_TTL_MS = 1500L
        @Volatile
        private var cachedListenCashStatus: ListenCashTaskStatus? = null
        @Volatile
        private var cachedListenCashStatusAt: Long = 0L

        // Setting the status to null is enough to force the next getListenCashTaskStatus call to
        // fetch, because both cache checks require a non-null status.
        fun invalidateListenCashStatusCache() {
            cachedListenCashStatus = null
            cachedListenCashStatusAt = 0L
        }

        // 听书上报节流：最小上报间隔（毫秒）
        private const val MIN_REPORT_INTERVAL_MS = 10000L
        private const val KEY_LAST_REPORT_TIME = "listen_time_last_report_ms"
        private val mmkv: SharedPreferences = SharedPreferencesUtil.getMMKV("cash_repo_prefs")
        @Volatile
        private var lastReportTime: Long = mmkv.getLong(KEY_LAST_REPORT_TIME, 0L)

        // 并发控制:确保"等待+请求+更新时间"原子执行
        private val reportMutex = Mutex()

        // Kept separate from reportMutex, so a status fetch never queues behind a report that is
        // delaying for up to ten seconds.
        private val listenCashStatusMutex = Mutex()
    }

    /**
     * Keeps the server's total time and converts its obtained task index into reward items through
     * ListenCashConfigManager.
     */
    private fun buildListenCashTaskStatus(status: ListenCashClaimStatus): ListenCashTaskStatus {
        return ListenCashTaskStatus(
            status.timeTotal,
            ListenCashConfigManager.toRewardItems(status.obtainedTaskIndex)
        )
    }

    /**
     * Used when the status request returns null or throws. It passes -1 where the real path passes
     * the server's obtainedTaskIndex.
     */
    private suspend fun buildMockListenCashTaskStatus(): ListenCashTaskStatus {
        // 当接口出现异常时，使用听书时长与配置的模拟数据进行返回
        val timeTotal = try {
            // Falls back to the listen-book status for the total time; if that call also throws,
            // the total is 0.
            getCurrentClaim().timeTotal
        } catch (e: Exception) {
            0
        }
        return ListenCashTaskStatus(
            timeTotal,
            ListenCashConfigManager.toRewardItems(-1)
        )
    }

    private suspend fun fetchListenCashTaskStatus(): ListenCashTaskStatus {
        // Runs before the status request, so both the server path and the fallback build reward
        // items after the config refresh. It sits outside the try, so an exception here
        // propagates.
        ListenCashConfigManager.refreshConfigsFromServer()
        return try {
            // A null body and a thrown exception both lead to the fallback status.
            NetworkRequest.execute("api/task/listenBookCashTask/getStatus") { apiService.getListenCashClaimStatus() }
                ?.let(::buildListenCashTaskStatus)
                ?: buildMockListenCashTaskStatus()
        } catch (e: Exception) {
            buildMockListenCashTaskStatus()
        }
    }

    /**
     * 获取听书领现金任务状态（总时长+各项奖励）
     */
    suspend fun getListenCashTaskStatus(forceRefresh: Boolean = false): ListenCashTaskStatus {
        // Logged-out callers get a default status without touching the cache or the network.
        if (!UserManager.isLoggedIn()) {
            return ListenCashTaskStatus()
        }

        if (!forceRefresh) {
            val lastStatus = cachedListenCashStatus
            val lastAt = cachedListenCashStatusAt
            // Lock-free fast path. For example, a status cached at 10000 ms is returned at 11200
            // ms (1200 < 1500), but at 11600 ms the call goes on to fetch.
            if (lastStatus != null && SystemClock.elapsedRealtime() - lastAt < LISTEN_CASH_STATUS_TTL_MS) {
                return lastStatus
            }
        }

        return listenCashStatusMutex.withLock {
            // Re-checked under the lock so that coroutines which waited while another one fetched
            // return that fresh result instead of fetching again. forceRefresh skips both checks
            // but still serializes through the mutex.
            if (!forceRefresh) {
                val lastStatus = cachedListenCashStatus
                val lastAt = cachedListenCashStatusAt
                if (lastStatus != null && SystemClock.elapsedRealtime() - lastAt < LISTEN_CASH_STATUS_TTL_MS) {
                    return@withLock lastStatus
                }
            }

            val fetchedStatus = fetchListenCashTaskStatus()
            cachedListenCashStatus = fetchedStatus
            // Stamped after the fetch completes, so the 1.5-second window counts from the end of
            // the request.
            cachedListenCashStatusAt = SystemClock.elapsedRealtime()
            fetchedStatus
        }
    }

    /**
     * Nothing is caught here: a null body becomes a BusinessError with code 200, and any exception
     * from execute reaches the caller.
     */
    @Throws(NetworkException.BusinessError::class)
    suspend fun getTaskCanClaim(): VideoRewardStatus =
        NetworkRequest.execute("api/task/adTask/getStatus") { apiService.getTaskCanClaim() }
            ?: throw NetworkException.BusinessError(200, "\u4efb\u52a1\u72b6\u6001\u4e3a\u7a7a")

    suspend fun claimListenCashReward(tierId: String): ListenCashClaimResponse? {
        if (!UserManager.isLoggedIn()) {
            return null
        }
        // Cleared before the request, so the next status read refetches whether the claim succeeds
        // or fails.
        invalidateListenCashStatusCache()
        return try {
            NetworkRequest.execute("api/task/listenCashTask/claim") {
                apiService.claimListenCashReward(tierId)
            }
        } catch (e: Exception) {
            // Any failure, including a business error, returns null.
            null
        }
    }

    /**
     * Throws on a null body or on a failed request; buildMockListenCashTaskStatus catches this.
     */
    suspend fun getCurrentClaim(): CurrentClaimStatus =
        NetworkRequest.execute("api/task/listenBookTask/getStatus") { apiService.getCurrentClaim() }
            ?: throw NetworkException.BusinessError(200, "\u5f53\u524d\u9886\u53d6\u72b6\u6001\u4e3a\u7a7a")

    /**
     * True means only that execute returned without throwing; the body is ignored. The other
     * Boolean claim methods below follow the same pattern.
     */
    suspend fun claimListenBookReward(): Boolean = try {
        NetworkRequest.execute("api/task/listenBookTask/claim") { apiService.claimListenBookReward() }
        true
    } catch (e: Exception) {
        false
    }

    suspend fun getBubbleCoinsTask(): List<BubbleCoinTask> = try {
        // A null body and an exception both give an empty list.
        NetworkRequest.execute("api/task/bubbleCoinsTask/getStatus") { apiService.getBubbleCoinsTask() } ?: emptyList()
    } catch (e: Exception) {
        emptyList()
    }

    suspend fun getDrinkTaskStatus(): DrinkTaskStatus? = try {
        NetworkRequest.execute("api/task/drinkTask/getStatus") { apiService.getDrinkTaskStatus() }
    } catch (e: Exception) {
        null
    }

    suspend fun claimDrinkTask(): Boolean = try {
        NetworkRequest.execute("api/task/drinkTask/claim") { apiService.claimDrinkTask() }
        true
    } catch (e: Exception) {
        false
    }

    suspend fun getListenBookClaimCoinConfig(): List<RewardConfig>? = try {
        NetworkRequest.execute("api/config/listenBookClaimCoin") { apiService.getListenBookClaimCoinConfig() }
    } catch (e: Exception) {
        null
    }

    suspend fun getListenBookClaimCashConfig(): List<ListenCashConfig>? {
        // Logged-out callers get null without a request, the same as a failed request.
        if (!UserManager.isLoggedIn()) {
            return null
        }
        return try {
            NetworkRequest.execute("api/config/listenBookClaimCash") { apiService.getListenBookClaimCashConfig() }
        } catch (e: Exception) {
            null
        }
    }

    suspend fun getLuckyBagStatus(): LuckyBagStatus? = try {
        NetworkRequest.execute("api/task/luckyBagTask/getStatus") { apiService.getLuckyBagStatus() }
    } catch (e: Exception) {
        null
    }

    suspend fun checkIn(): Boolean = try {
        NetworkRequest.execute("api/task/checkIn") { apiService.checkIn() }
        true
    } catch (e: Exception) {
        false
    }

    suspend fun claimLuckyBag(): Boolean = try {
        NetworkRequest.execute("api/task/luckyBagTask/claim") { apiService.claimLuckyBag() }
        true
    } catch (e: Exception) {
        false
    }

    suspend fun getReminderStatus(): ReminderStatus? = try {
        NetworkRequest.execute("api/task/reminder/getStatus") { apiService.getReminderStatus() }
    } catch (e: Exception) {
        null
    }

    suspend fun claimReminder(): Boolean = try {
        NetworkRequest.execute("api/task/reminder/claim") { apiService.claimReminder() }
        true
    } catch (e: Exception) {
        false
    }

    suspend fun getWithdrawStatus(): WithdrawStatus? = try {
        NetworkRequest.execute("api/task/withdraw/getStatus") { apiService.getWithdrawStatus() }
    } catch (e: Exception) {
        null
    }

    suspend fun getContinuousListeningTask(): ContinuousListeningTaskStatus? = try {
        NetworkRequest.execute("api/task/continuousListeningTask/getStatus") { apiService.getContinuousListeningTask() }
    } catch (e: Exception) {
        null
    }

    suspend fun checkInTask(): NewComerItem? {
        // 未登录时不调用签到任务接口
        if (!UserManager.isLoggedIn()) {
            return null
        }
        return try {
            NetworkRequest.execute("api/task/checkInTask/getStatus") { apiService.checkInTask() }
        } catch (e: Exception) {
            null
        }
    }

    suspend fun claimContinuousListeningReward(): Boolean = try {
        NetworkRequest.execute("api/task/continuousListeningTask/claim") { apiService.claimContinuousListeningReward() }
        true
    } catch (e: Exception) {
        false
    }

    suspend fun claimListenBookExtra(): Boolean = try {
        NetworkRequest.execute("api/task/listenBook/claimExtra") { apiService.claimListenBookExtra() }
        true
    } catch (e: Exception) {
        false
    }

    /**
     * 上报听书时长
     *
     * 并发安全：使用协程级 Mutex 保证"等待+请求+更新时间"原子执行，
     * 两次上报之间至少间隔 10 秒。
     *
     * @return 服务端返回的时长，失败返回 null
     */
    suspend fun reportPlaybackTime(): Int? = reportMutex.withLock {
        // 在锁内计算并执行 delay，保证"等待+请求+更新时间"原子性
        val elapsed = System.currentTimeMillis() - lastReportTime
        // For example, a report made 4000 ms ago makes this call wait 6000 ms while holding the
        // mutex, so other reporting callers queue behind it. A negative elapsed value (clock moved
        // back) or one of 10000 ms or more means no wait, including the initial stored value of 0.
        if (elapsed in 0 until MIN_REPORT_INTERVAL_MS) {
            val waitTime = MIN_REPORT_INTERVAL_MS - elapsed
            delay(waitTime)
        }

        try {
            val response: ListenTimeUploadResponse? = NetworkRequest.execute("api/task/listenTimeUpload") {
                apiService.reportPlaybackTime()
            }
            // Advanced after any call that does not throw, even when the body is null and the
            // function returns null.
            updateLastReportTime(System.currentTimeMillis())
            response?.time
        } catch (e: NetworkException.NetworkError) {
            // 网络类异常不更新时间戳：以"上次实际上报时间"作基准重试
            null
        } catch (e: NetworkException.TimeoutError) {
            // Timeouts are treated like network errors and leave the timestamp unchanged, so the
            // next call is spaced from the last recorded report.
            null
        } catch (e: Exception) {
            // 非网络异常推进时间戳
            updateLastReportTime(System.currentTimeMillis())
            // Any other exception also advances the timestamp, so the next report waits a full
            // interval.
            null
        }
    }

    /**
     * 更新上次上报时间并持久化到 MMKV
     * 注意：在成功或非网络失败时调用，网络失败时不调用
     */
    private fun updateLastReportTime(timeMs: Long) {
        lastReportTime = timeMs
        // The in-memory field is updated first and is what the next call reads; apply persists the
        // value asynchronously.
        mmkv.edit().putLong(KEY_LAST_REPORT_TIME, timeMs).apply()
    }

    // ==================== 举报功能相关方法 ====================

    /**
     * 获取举报类型列表
     * @return 举报类型列表，失败返回空列表
     */
    suspend fun getReportTypes(): List<ReportType> = try {
        // A null body and an exception both give an empty list.
        NetworkRequest.execute("api/report/reportType") { apiService.getReportTypes() } ?: emptyList()
    } catch (e: Exception) {
        emptyList()
    }

    /**
     * 提交举报信息
     * @param type 举报类型
     * @param description 举报描述
     * @param content 举报内容
     * @return 是否提交成功
     */
    suspend fun submitReport(
        type: String,
        description: String,
        content: String
    ): Boolean {
        return try {
            // The request is built inside the try, so an exception while constructing it also
            // returns false.
            val request = SubmitReportRequest(
                type,
                description,
                content
            )
            NetworkRequest.execute("api/report/submit") { apiService.submitReport(request) }
            true
        } catch (e: Exception) {
            false
        }
    }
}
