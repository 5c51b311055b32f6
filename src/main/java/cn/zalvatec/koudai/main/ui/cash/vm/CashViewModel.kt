/*
 * Backs the cash and earnings screen: it loads reward tiers, user assets, task states and withdraw
 * status through CashRepository and MeRepository, and publishes them to the UI as LiveData and
 * coroutine flows. Most requests run on the IO dispatcher and post their result, or null on
 * failure, to the matching LiveData. The listening-time reward is claimed by claimReward, which
 * checks local playback seconds and then the backend's count, calls the backend, and rebuilds the
 * list from RewardClaimManager and RewardConfigManager. The listen-cash claim takes two calls in
 * order: onListenCashPendingClaimClicked stores the pending tier fields and emits an ad request,
 * then the UI calls completeListenCashClaimAfterAd, which reads those fields, computes the amount,
 * emits a result and clears the fields. Boolean flags make overlapping loads return early, and
 * refreshAllData starts all loads at once.
 */
package cn.zalvatec.koudai.main.ui.cash.vm

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import cn.veldelor.lib_base.AudioPlayerManager
import cn.veldelor.lib_base.net.NetworkException
import cn.veldelor.lib_base.utils.LogCatUtils
import cn.veldelor.lib_base.utils.MoneyUtils
import cn.veldelor.lib_base.utils.UserManager
import cn.zalvatec.koudai.main.ui.cash.api.CashRepository
import cn.zalvatec.koudai.main.ui.cash.config.ListenCashConfigManager
import cn.zalvatec.koudai.main.ui.cash.config.ListenCashTaskStateHolder
import cn.zalvatec.koudai.main.ui.cash.config.RewardClaimManager
import cn.zalvatec.koudai.main.ui.cash.config.RewardConfigManager
import cn.zalvatec.koudai.main.ui.cash.model.AssetInfo
import cn.zalvatec.koudai.main.ui.cash.model.BubbleCoinTask
import cn.zalvatec.koudai.main.ui.cash.model.ContinuousListeningTaskStatus
import cn.zalvatec.koudai.main.ui.cash.model.CurrentClaimStatus
import cn.zalvatec.koudai.main.ui.cash.model.DrinkTaskStatus
import cn.zalvatec.koudai.main.ui.cash.model.ListenCashClaimResponse
import cn.zalvatec.koudai.main.ui.cash.model.ListenCashRewardAmountCalculator
import cn.zalvatec.koudai.main.ui.cash.model.ListenCashRewardItem
import cn.zalvatec.koudai.main.ui.cash.model.LuckyBagStatus
import cn.zalvatec.koudai.main.ui.cash.model.NewComerItem
import cn.zalvatec.koudai.main.ui.cash.model.RewardItem
import cn.zalvatec.koudai.main.ui.cash.model.VideoRewardStatus
import cn.zalvatec.koudai.main.ui.cash.model.WithdrawStatus
import cn.zalvatec.koudai.main.ui.me.api.MeRepository
import cn.zalvatec.koudai.main.ui.me.model.ConvertCashResponse
import cn.zalvatec.koudai.main.utils.PlaybackTimeManager
import cn.zalvatec.koudai.main.utils.track.WithdrawTracker

import java.util.concurrent.atomic.AtomicBoolean

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class CashViewModel : ViewModel() {
    /**
     * Both repositories are created per ViewModel and are internal, so other code in the module
     * can call them directly.
     */
    internal val cashRepository = CashRepository()
    internal val meRepository = MeRepository()
    /** 防止重复领取听书奖励 */
    private val isClaimingListenBookReward = AtomicBoolean(false)
    /**
     * A plain flag, read and written only from viewModelScope's main-thread coroutines and the
     * calling thread; it is set before launch and cleared in finally.
     */
    private var isLoadingListenCashTask = false

    // 奖励列表
    private val _rewardList = MutableLiveData<List<RewardItem>>()
    /**
     * Holds the latest listen-cash tier list and starts empty; publishListenCashTiers is its only
     * writer and also mirrors it into ListenCashTaskStateHolder.
     */
    private val _listenCashRewardList = MutableStateFlow<List<ListenCashRewardItem>>(emptyList())
    val listenCashRewardList: StateFlow<List<ListenCashRewardItem>> = _listenCashRewardList.asStateFlow()
    /**
     * With replay 0, an emission reaches only collectors active at that moment and is dropped when
     * none are subscribed; the one-slot buffer lets emit return without suspending while a
     * collector is still busy.
     */
    internal val _listenCashAdRequest = MutableSharedFlow<String>(
        replay = 0,
        extraBufferCapacity = 1
    )
    val listenCashAdRequest: SharedFlow<String> = _listenCashAdRequest.asSharedFlow()
    /**
     * Same buffering as the ad request flow: a claim result emitted while nobody collects is lost,
     * not replayed to later subscribers.
     */
    private val _listenCashClaimResult = MutableSharedFlow<ListenCashClaimResponse>(
        replay = 0,
        extraBufferCapacity = 1
    )
    val listenCashClaimResult: SharedFlow<ListenCashClaimResponse> = _listenCashClaimResult.asSharedFlow()
    /**
     * Pending listen-cash claim state. The tier, fallback amount, ratio and fen bounds are written
     * by onListenCashPendingClaimClicked, so a second click before the ad finishes overwrites the
     * first; clearPendingListenCashClaim resets every field.
     */
    internal var pendingListenCashTierId: String? = null
    internal var pendingListenCashAmountYuan: String? = null
    internal var pendingListenCashRatio: Double? = null
    internal var pendingListenCashMinCashFen: Int? = null
    internal var pendingListenCashMaxCashFen: Int? = null
    /**
     * These two come from the ad SDK and are stored by completeListenCashClaimAfterAd, not at
     * click time.
     */
    internal var pendingListenCashPublisherRevenue: Double? = null
    internal var pendingListenCashRmbEcpm: Double? = null

    // 今日是否可领取
    private val taskCanClaim = MutableLiveData<VideoRewardStatus>()

    // 错误信息
    private val errorMessage = MutableLiveData<String>()

    // 已领取成功的奖励
    private val rewardClaimed = MutableLiveData<Int>() // 返回领取的金币数量

    // 用户资产信息
    internal val assetInfo = MutableLiveData<AssetInfo?>()

    // 饮料任务状态
    private val drinkTaskStatus = MutableLiveData<DrinkTaskStatus?>()

    /** 转换现金结果：成功或失败时都返回 ConvertCashResponse，消费后置为 null */
    internal val convertCashResult = MutableLiveData<ConvertCashResponse?>()

    // 提现状态
    internal val withdrawStatus = MutableLiveData<WithdrawStatus?>()

    // AudioPlayerManager引用
    private var audioPlayerManager: AudioPlayerManager? = null

    // 防重复请求标志
    private var isLoadingAssetInfo = false
    /**
     * Each flag is set before its coroutine launches and cleared in finally, so a failed request
     * never leaves the guarded loader blocked.
     */
    private var isLoadingTaskStatus = false
    private var isLoadingDrinkTaskStatus = false
    private var isConvertingCoinToCash = false
    private var isRefreshingAllData = false

    /**
     * 初始化AudioPlayerManager
     */
    fun initAudioPlayerManager(audioPlayerManager: AudioPlayerManager) {
        // Only stored here; the ViewModel does not call it in this class and drops the reference
        // in onCleared.
        this.audioPlayerManager = audioPlayerManager
    }

    /**
     * 校验奖励，向后端申领今日可领取的奖励。
     * 这里：播放时长达标 -> 调用后端领取 -> 更新列表标记。
     *
     * @param reward 前端对应的奖励项（包含奖励id、金额等）
     */
    fun claimReward(reward: RewardItem) {
        // A second tap while a claim is in flight fails the compare-and-set and returns without
        // touching any state.
        if (!isClaimingListenBookReward.compareAndSet(false, true)) {
            LogCatUtils.d("CashViewModel", "claimReward ignored: claim already in flight")
            return
        }
        viewModelScope.launch {
            try {
                // The list must already have been loaded by loadRewardList; until then the claim
                // stops with an error message.
                val currentRewards = _rewardList.value
                if (currentRewards == null) {
                    errorMessage.value = "奖励列表为空"
                    return@launch
                }
                val targetIndex = currentRewards.indexOfFirst { it.id == reward.id }
                if (targetIndex < 0) {
                    errorMessage.value = "未找到该奖励"
                    return@launch
                }
                // 必须按顺序领取，前一个奖励未领取不可领下一个
                if (targetIndex > 0 && !currentRewards[targetIndex - 1].isClaimed) {
                    errorMessage.value = "请先领取前一个奖励"
                    return@launch
                }

                // 奖励 id 由时长拼接而成：reward_{durationSeconds}
                val rewardConfig = RewardConfigManager.getRewardConfigs()
                    .find { "reward_${it.durationSeconds}" == reward.id }
                // The config is matched by rebuilding the id from durationSeconds, e.g. a config
                // with 300 seconds matches reward id "reward_300".
                if (rewardConfig == null) {
                    errorMessage.value = "未找到该奖励配置"
                    return@launch
                }
                val requiredSeconds = rewardConfig.durationSeconds
                // The local counter is narrowed to Int before it is compared with the configured
                // seconds.
                val currentSeconds = PlaybackTimeManager.getInstance().currentListenedSeconds.value.toInt()

                // 1) 播放时长达标判断：本地监听 >= requiredSeconds
                if (currentSeconds < requiredSeconds) {
                    // Example: required 600, listened 475 gives remaining 125, so m=2, s=5 and the
                    // prompt "再听2分5秒"; remaining 45 gives "再听45秒".
                    val remaining = requiredSeconds - currentSeconds
                    val m = remaining / 60
                    val s = remaining % 60
                    val prompt = if (m > 0) "再听${m}分${s}秒" else "再听${s}秒"
                    errorMessage.value = "时长不足，${prompt}后可领取"
                    return@launch
                }

                // 2) 以后端记录的收听时长再校验一次，查询失败时跳过该校验
                val lastError = try {
                    // A failed status query gives null, so the backend check is skipped and the
                    // claim still goes ahead on the local count alone.
                    cashRepository.getCurrentClaim()
                } catch (e: Exception) {
                    LogCatUtils.e("CashViewModel", "claimReward getCurrentClaim error", e)
                    null
                }

                // If the backend counted less than required, local playback time is reset to the
                // backend value before the prompt, so the next local check agrees with the server.
                if (lastError != null) {
                    if (lastError.timeTotal < requiredSeconds) {
                        PlaybackTimeManager.getInstance().syncListenedSeconds(lastError.timeTotal.toLong())
                        val remaining = requiredSeconds - lastError.timeTotal
                        val m = remaining / 60
                        val s = remaining % 60
                        val prompt = if (m > 0) "再听${m}分${s}秒" else "再听${s}秒"
                        errorMessage.value = "时长不足，${prompt}后可领取"
                        return@launch
                    }
                    // When the backend value passes the check, only the current listened seconds
                    // are updated, not the total.
                    PlaybackTimeManager.getInstance().updateCurrentListenedSeconds(lastError.timeTotal.toLong())
                }

                // 3) 调用后端领取奖励，失败则不标记为已领取
                val apiSuccess = cashRepository.claimListenBookReward()
                if (!apiSuccess) {
                    errorMessage.value = "领取失败，请稍后重试"
                    return@launch
                }
                // The id is persisted first, then today's full claimed set is pushed into the
                // config manager so both managers hold the same claim state.
                RewardClaimManager.markAsClaimed(reward.id)
                RewardConfigManager.updateClaimState(RewardClaimManager.getTodayClaimedIds())
                // A new list with one replaced item is assigned, so observers get a new list
                // instance rather than a change to the old one.
                val updatedRewards = currentRewards.toMutableList()
                updatedRewards[targetIndex] = reward.copy(isClaimed = true)
                _rewardList.value = updatedRewards
                // 通知界面领取到的金币数，随后立即置空避免重复消费
                rewardClaimed.value = reward.coinAmount
                rewardClaimed.value = null
                // 4) 刷新资产信息
                loadAssetInfo()

                // 领取成功后，用后端最新状态同步播放时长与领取进度
                try {
                    // 1. 重新查询后端最新任务状态
                    val latestStatus = getCurrentClaimStatus()

                    // 2. 更新 PlaybackTimeManager 的监听时长
                    val manager = PlaybackTimeManager.getInstance()
                    val latestListenedSeconds = latestStatus.timeTotal.toLong()

                    // 后端值不小于本地累计值时整体同步，否则只更新当前收听时长
                    if (latestListenedSeconds >= manager.totalListenedSeconds.value) {
                        manager.syncListenedSeconds(latestListenedSeconds)

                    } else {
                        manager.updateCurrentListenedSeconds(latestListenedSeconds.coerceAtLeast(0))

                    }
                    RewardConfigManager.updateObtainedTaskIndex(latestStatus.obtainedTaskIndex)

                } catch (e: Exception) {
                    LogCatUtils.e("CashViewModel", "sync claim status after claim error", e)

                }

                // Rebuilds the list from the managers and replaces the single-item update made
                // above; it starts its own coroutine and is not awaited before the guard is
                // released.
                loadRewardList()
            } catch (e: Exception) {
                // A null exception message shows as "null" in this text.
                errorMessage.value = "领取奖励失败：${e.message}"
                LogCatUtils.e("CashViewModel", "claimReward error", e)
            } finally {
                isClaimingListenBookReward.set(false)
            }
        }
    }

    /**
     * The getters below hand out the private mutable holders typed as read-only LiveData.
     */
    fun getRewardList(): LiveData<List<RewardItem>> {
        return _rewardList
    }

    // 返回LiveData，供Fragment观察
    fun getTaskCanClaim(): LiveData<VideoRewardStatus> {
        return taskCanClaim
    }

    fun getErrorMessage(): LiveData<String> {
        return errorMessage
    }

    fun getRewardClaimed(): LiveData<Int> {
        return rewardClaimed
    }

    fun getAssetInfo(): LiveData<AssetInfo?> {
        return assetInfo
    }

    fun getDrinkTaskStatus(): LiveData<DrinkTaskStatus?> {
        return drinkTaskStatus
    }

    fun getConvertCashResult(): LiveData<ConvertCashResponse?> {
        return convertCashResult
    }

    /** 消费结果后清除，避免重复处理 */
    fun consumeConvertCashResult() {
        // Uses setValue, so it must be called on the main thread.
        convertCashResult.value = null
    }

    /** 提现状态 */
    fun getWithdrawStatus(): LiveData<WithdrawStatus?> {
        return withdrawStatus
    }

    /**
     * The suspend wrappers in this class move the repository call to IO and let its exceptions
     * reach the caller.
     */
    suspend fun checkIn(): Boolean {
        return withContext(Dispatchers.IO) {
            cashRepository.checkIn()
        }
    }

    suspend fun checkInTask(): NewComerItem? {
        return withContext(Dispatchers.IO) {
            cashRepository.checkInTask()
        }
    }

    /**
     * 查询视频奖励任务是否可领取
     */
    fun checkTaskCanClaim() {
        // 正在加载或未登录时跳过
        if (isLoadingTaskStatus || !UserManager.isLoggedIn()) {
            LogCatUtils.d("CashViewModel", "checkTaskCanClaim 正在加载中，跳过重复调用")
            return
        }

        // Set synchronously before launching, so a second call on the main thread is rejected even
        // before the request starts.
        isLoadingTaskStatus = true
        viewModelScope.launch {
            try {
                // Observers of errorMessage receive this null and should treat it as no error.
                errorMessage.value = null // 清除之前的错误
                try {
                    val status = cashRepository.getTaskCanClaim()
                    taskCanClaim.value = status
                } catch (e: NetworkException) {
                    // Each NetworkException subtype maps to its own message; BusinessError shows
                    // the server's message unchanged.
                    val errorMsg = when (e) {
                        is NetworkException.NetworkError -> "网络连接失败，请检查网络"
                        is NetworkException.TimeoutError -> "请求超时，请稍后重试"
                        is NetworkException.ServerError -> "服务器错误：${e.message}"
                        is NetworkException.BusinessError -> e.message
                        else -> "查询任务状态失败：${e.message}"
                    }
                    errorMessage.value = errorMsg
                    // Null signals failure, so observers should not keep the earlier status.
                    taskCanClaim.value = null
                } catch (e: Exception) {
                    errorMessage.value = "未知错误：${e.message}"
                    taskCanClaim.value = null
                }
            } finally {
                isLoadingTaskStatus = false
            }
        }
    }

    /**
     * 拉取听书现金档位状态并发布；未登录时发布空列表。
     */
    fun loadListenCashTask() {
        // Logged-out users get an empty list, so the UI and the shared state holder drop any tiers
        // left over from an earlier session.
        if (!UserManager.isLoggedIn()) {
            publishListenCashTiers(emptyList())
            return
        }
        if (isLoadingListenCashTask) {
            LogCatUtils.d("CashViewModel", "loadListenCashTask 正在加载中，跳过重复调用")
            return
        }
        isLoadingListenCashTask = true
        viewModelScope.launch {
            try {
                val response = cashRepository.getListenCashTaskStatus()
                publishListenCashTiers(response.tiers)
            } catch (e: Exception) {
                LogCatUtils.e("CashViewModel", "loadListenCashTask error", e)
            } finally {
                isLoadingListenCashTask = false
            }
        }
    }

    /** 点击待领取档位：记录待领取信息并请求展示广告。 */
    fun onListenCashPendingClaimClicked(
        tierId: String,
        fallbackAmountYuan: String,
        ratio: Double,
        minCashFen: Int? = null,
        maxCashFen: Int? = null
    ) {
        // Logged-out users get no pending state and no ad request.
        if (!UserManager.isLoggedIn()) return
        viewModelScope.launch {
            // The fields are set before emitting, so the collector that shows the ad can rely on
            // them; if nobody collects, the request is dropped but the fields stay until the next
            // completion or failure.
            pendingListenCashTierId = tierId
            pendingListenCashAmountYuan = fallbackAmountYuan
            pendingListenCashRatio = ratio
            pendingListenCashMinCashFen = minCashFen
            pendingListenCashMaxCashFen = maxCashFen
            _listenCashAdRequest.emit(tierId)
        }
    }

    /** 广告结束后调用：成功时拉取最新档位与资产，计算奖励金额并发出结果。 */
    fun completeListenCashClaimAfterAd(
        success: Boolean,
        rmbEcpm: Double? = null,
        publisherRevenue: Double? = null
    ) {
        // A failed or skipped ad discards the pending claim and emits nothing.
        if (!success) {
            clearPendingListenCashClaim()
            return
        }
        pendingListenCashPublisherRevenue = publisherRevenue
        pendingListenCashRmbEcpm = rmbEcpm
        // Without a recorded click there is nothing to complete, so no network request is made.
        val tierId = pendingListenCashTierId ?: return
        val fallbackAmountYuan = pendingListenCashAmountYuan ?: return
        viewModelScope.launch {
            try {
                // The tiers are fetched again so the published list shows the post-claim state and
                // the server tier can supply any ratio or bounds the click did not.
                val tasks = withContext(Dispatchers.IO) {
                    cashRepository.getListenCashTaskStatus()
                }
                publishListenCashTiers(tasks.tiers)
                val tier = tasks.tiers.firstOrNull { it.id == tierId }
                val defaultBounds = ListenCashConfigManager.boundsForTierId(tierId)
                // Ratio precedence: the value stored at click time, then the server tier's ratio,
                // then the fallbacks in resolveListenCashRatio.
                val ratio = resolveListenCashRatio(
                    pendingListenCashRatio ?: tier?.ratio,
                    tierId
                )
                // Bound precedence: the click value, then the server tier, then the config
                // defaults, whose pair holds min as first and max as second.
                val minCashFen = pendingListenCashMinCashFen ?: tier?.minCashFen ?: defaultBounds.first
                val maxCashFen = pendingListenCashMaxCashFen ?: tier?.maxCashFen ?: defaultBounds.second
                val sdkPublisherRevenue = pendingListenCashPublisherRevenue
                val sdkRmbEcpm = pendingListenCashRmbEcpm
                // A thrown error here skips the result emission, but finally still clears the
                // pending claim.
                val asset = withContext(Dispatchers.IO) {
                    meRepository.getAsset()
                }
                LogCatUtils.d("ListenCashAnim","completeListenCashClaimAfterAd asset cash=${asset?.cash} cash2=${asset?.listenCashFen} earnPageCash=${asset?.earnPageCashFen}")
                assetInfo.postValue(asset)
                // The SDK revenue and eCPM may both be null; the calculator receives them with the
                // ratio, the fen bounds and the fallback amount, and its displayYuan is what the
                // user is shown.
                val rewardAmount = ListenCashRewardAmountCalculator.calculateDetail(
                    publisherRevenue = sdkPublisherRevenue,
                    rmbEcpm = sdkRmbEcpm,
                    ratio = ratio,
                    minCashFen = minCashFen,
                    maxCashFen = maxCashFen,
                    fallbackAmountYuan = fallbackAmountYuan
                )
                val displayYuan = rewardAmount.displayYuan
                LogCatUtils.d(
                    "ListenCashAnim",
                    "rewardAmount publisherRevenue=$sdkPublisherRevenue rmbEcpm=$sdkRmbEcpm " +
                        "ratio=$ratio minCashFen=$minCashFen maxCashFen=$maxCashFen " +
                        "displayYuan=$displayYuan fallback=$fallbackAmountYuan"
                )
                // A null asset reports 0 fen for the earn page cash.
                _listenCashClaimResult.emit(
                    ListenCashClaimResponse(
                        amountYuan = rewardAmount.displayYuan,
                        earnPageCashFen = asset?.earnPageCashFen ?: 0L,
                        calcDetail = rewardAmount
                    )
                )
            } catch (e: Exception) {
                LogCatUtils.e("CashViewModel", "completeListenCashClaimAfterAd error", e)
            } finally {
                // The pending claim is cleared whatever the outcome, so a repeated completion call
                // without a new click returns early at the tier check.
                clearPendingListenCashClaim()
            }
        }
    }

    /**
     * Resets all seven pending fields, including the SDK values set at ad completion.
     */
    private fun clearPendingListenCashClaim() {
        pendingListenCashTierId = null
        pendingListenCashAmountYuan = null
        pendingListenCashRatio = null
        pendingListenCashMinCashFen = null
        pendingListenCashMaxCashFen = null
        pendingListenCashPublisherRevenue = null
        pendingListenCashRmbEcpm = null
    }

    /**
     * Both the StateFlow and the global holder get the same list; StateFlow skips notifying
     * collectors when the new list equals the current one.
     */
    private fun publishListenCashTiers(tiers: List<ListenCashRewardItem>) {
        _listenCashRewardList.value = tiers
        ListenCashTaskStateHolder.update(tiers)
    }

    internal fun resolveListenCashRatio(ratio: Double?, tierId: String): Double {
        // Example: a ratio of 1.5 is kept; null, 0.0 or a negative ratio falls back to the
        // configured ratio for the tier, and to 1.0 if the config has none.
        return ratio?.takeIf { it > 0.0 } ?: ListenCashConfigManager.ratioForTierId(tierId) ?: 1.0
    }

    /**
     * 领取连续收听奖励
     */
    suspend fun claimContinuousListeningReward(): Boolean {
        return withContext(Dispatchers.IO) {
            cashRepository.claimContinuousListeningReward()
        }
    }

    /**
     * 获取幸运袋状态
     */
    suspend fun getLuckyBagStatus(): LuckyBagStatus? {
        return withContext(Dispatchers.IO) {
            cashRepository.getLuckyBagStatus()
        }
    }

    /**
     * 领取幸运袋奖励
     */
    suspend fun claimLuckyBag(): Boolean {
        return withContext(Dispatchers.IO) {
            cashRepository.claimLuckyBag()
        }
    }

    /**
     * 获取泡泡币奖励任务列表
     */
    suspend fun getBubbleCoinsTask(): List<BubbleCoinTask>? {
        return withContext(Dispatchers.IO) {
            cashRepository.getBubbleCoinsTask()
        }
    }

    /**
     * 获取连续收听任务状态
     */
    suspend fun getContinuousListeningTask(): ContinuousListeningTaskStatus? {
        return withContext(Dispatchers.IO) {
            cashRepository.getContinuousListeningTask()
        }
    }

    /**
     * 获取当前领取状态
     */
    suspend fun getCurrentClaimStatus(): CurrentClaimStatus {
        return withContext(Dispatchers.IO) {
            // Unlike the other wrappers, this one returns a non-null status, so callers catch its
            // exceptions themselves.
            cashRepository.getCurrentClaim()
        }
    }


    /**
     * 加载用户资产信息
     */
    fun loadAssetInfo() {
        // 防止重复调用
        if (isLoadingAssetInfo) {
            LogCatUtils.d("CashViewModel", "loadAssetInfo 正在加载中，跳过重复调用")
            return
        }
        isLoadingAssetInfo = true
        viewModelScope.launch {
            try {
                // The inner catch turns any failure into null, which is then posted and replaces
                // the previously shown asset info.
                val assetInfoData = withContext(Dispatchers.IO) {
                    try {
                        meRepository.getAsset()
                    } catch (e: Exception) {
                        LogCatUtils.e("CashViewModel", "loadAssetInfo error", e)
                        null
                    }
                }
                // postValue delivers on the main thread, so it is safe even though the value was
                // produced off it.
                assetInfo.postValue(assetInfoData)
            } finally {
                isLoadingAssetInfo = false
            }
        }
    }


    /**
     * 加载泡泡计划状态
     */
    fun loadDrinkTaskStatus() {
        // 正在加载或未登录时跳过
        if (isLoadingDrinkTaskStatus || !UserManager.isLoggedIn()) {
            LogCatUtils.d("CashViewModel", "loadDrinkTaskStatus 正在加载中，跳过重复调用")
            return
        }
        isLoadingDrinkTaskStatus = true
        viewModelScope.launch {
            try {
                // As with assets, a failed request posts null over the last known drink task
                // status.
                val status = withContext(Dispatchers.IO) {
                    try {
                        cashRepository.getDrinkTaskStatus()
                    } catch (e: Exception) {
                        LogCatUtils.e("CashViewModel", "loadDrinkTaskStatus error", e)
                        null
                    }
                }
                drinkTaskStatus.postValue(status)
            } finally {
                isLoadingDrinkTaskStatus = false
            }
        }
    }

    /**
     * 加载奖励列表
     * @param userId 用户ID（当前未使用）
     */
    fun loadRewardList(userId: String? = null) {
        // There is no in-flight guard, so overlapping calls each rebuild the list and the last to
        // finish sets the value.
        viewModelScope.launch {
            errorMessage.value = null // 清除之前的错误
            try {
                // The list is built on the Default dispatcher and assigned back on the main
                // thread.
                val rewards = withContext(Dispatchers.Default) {
                    val baseRewards = buildRewardList()
                    val claimedIds = RewardClaimManager.getTodayClaimedIds()
                    // The loop leaves lastClaimedId as the last element in the set's iteration
                    // order.
                    var lastClaimedId: String? = null
                    for (id in claimedIds) {
                        lastClaimedId = id
                    }
                    // Example: "reward_600" gives 600; an id whose suffix is not a number gives
                    // null and disables the duration rule.
                    val lastClaimedSeconds = lastClaimedId?.removePrefix("reward_")?.toIntOrNull()
                    val obtainedTaskIndex = RewardConfigManager.getObtainedTaskIndex()
                    baseRewards.mapIndexed { index, item ->
                        val durationSeconds = RewardConfigManager.getRewardConfigs()
                            .getOrNull(index)?.durationSeconds ?: 0
                        // Example: with obtainedTaskIndex 1, items 0 and 1 are claimed; item 2
                        // with 900 seconds is claimed only if lastClaimedSeconds is at least 900
                        // or its id is in claimedIds; a negative index matches no item.
                        val shouldBeClaimed = when {
                            // 服务端返回的 obtainedTaskIndex 为权威，>= index 表示已领取该档奖励
                            obtainedTaskIndex >= index -> true
                            lastClaimedSeconds != null && lastClaimedSeconds >= durationSeconds -> true
                            else -> claimedIds.contains(item.id)
                        }
                        // An item is copied only when its state changes; unchanged items keep the
                        // same instance.
                        if (shouldBeClaimed != item.isClaimed) {
                            item.copy(isClaimed = shouldBeClaimed)
                        } else {
                            item
                        }
                    }
                }
                _rewardList.value = rewards
            } catch (e: Exception) {
                // This path runs only for failures raised while building the list; the previous
                // list stays in place.
                errorMessage.value = "获取奖励列表失败：${e.message}"
                LogCatUtils.e("CashViewModel", "loadRewardList error", e)
            }
        }
    }

    /**
     * 加载提现状态（供轮询/刷新使用）
     * 网络请求在 IO 线程执行，完成后 postValue 更新 LiveData。
     */
    fun loadWithdrawStatus() {
        // No guard, so each call does its own request and posts its own result; a failure posts
        // null.
        viewModelScope.launch {
            val status = withContext(Dispatchers.IO) {
                try {
                    cashRepository.getWithdrawStatus()
                } catch (e: Exception) {
                    LogCatUtils.e("CashViewModel", "loadWithdrawStatus error", e)
                    null
                }
            }
            // postValue 会切换到主线程更新 LiveData
            withdrawStatus.postValue(status)
        }
    }

    /**
     * 转换金币为现金
     */
    fun convertCoinToCash() {
        // 防止重复调用
        if (isConvertingCoinToCash) {
            LogCatUtils.d("CashViewModel", "convertCoinToCash 正在请求中，跳过重复调用")
            return
        }
        // Set before the launch and cleared in finally, which blocks double taps while the
        // conversion is in flight.
        isConvertingCoinToCash = true
        viewModelScope.launch {
            try {
                val response = withContext(Dispatchers.IO) {
                    try {
                        meRepository.convertCoinToCash()
                    } catch (e: Exception) {
                        LogCatUtils.e("CashViewModel", "convertCoinToCash error", e)
                        null
                    }
                }
                // Three outcomes: success tracks the amount, refreshes assets and posts the
                // response; a non-success response tracks insufficient_coin and posts it; a null
                // response (request threw) tracks network_error and posts an empty
                // ConvertCashResponse.
                if (response != null) {
                    LogCatUtils.d("CashViewModel", "convertCoinToCash success", response)
                    if (response.isSuccess) {
                        WithdrawTracker.trackExchangeResult(
                            result = "success",
                            exchangeAmount = MoneyUtils.fenToYuan(response.exchangedCents.toInt()),
                            coinBalance = response.coinBalance
                        )
                        loadAssetInfo()
                        convertCashResult.postValue(response)
                    } else {
                        WithdrawTracker.trackExchangeResult(
                            result = "fail",
                            failReason = "insufficient_coin"
                        )
                        convertCashResult.postValue(response)
                    }
                } else {
                    WithdrawTracker.trackExchangeResult(
                        result = "fail",
                        failReason = "network_error"
                    )
                    convertCashResult.postValue(ConvertCashResponse())
                }
            } catch (e: NetworkException) {
                WithdrawTracker.trackExchangeResult(
                    result = "fail",
                    failReason = "network_error"
                )
                convertCashResult.postValue(ConvertCashResponse())
            } catch (e: Exception) {
                LogCatUtils.e("CashViewModel", "convertCoinToCash error", e)
                WithdrawTracker.trackExchangeResult(
                    result = "fail",
                    failReason = e.javaClass.simpleName
                )
                convertCashResult.postValue(ConvertCashResponse())
            } finally {
                isConvertingCoinToCash = false
            }
        }
    }

    /**
     * 刷新所有数据
     * 使用标志位防止重复刷新
     */
    fun refreshAllData() {
        // 防止重复刷新
        if (isRefreshingAllData) {
            LogCatUtils.d("CashViewModel", "refreshAllData 正在加载中，跳过重复调用")
            return
        }
        // 检查是否已登录
        if (!UserManager.isLoggedIn()) {
            LogCatUtils.d("CashViewModel", "用户未登录，跳过刷新所有数据")
            return
        }
        // The flag is set before the launch, so a call made while a refresh is still running
        // returns at once.
        isRefreshingAllData = true
        LogCatUtils.d("CashViewModel", "开始刷新所有数据")
        // The child launches run concurrently; the parent block only waits 100 ms and does not
        // wait for them, so its finally runs while requests may still be in flight.
        viewModelScope.launch {
            try {
                // 并行请求各种数据
                launch {
                    LogCatUtils.d("CashViewModel", "刷新：开始获取每日签列表")
                    // loadRewardList starts its own coroutine, so this child finishes almost at
                    // once.
                    loadRewardList()
                }
                // Unlike loadAssetInfo, this path ignores isLoadingAssetInfo and leaves the old
                // value in place on failure instead of posting null.
                launch {
                    LogCatUtils.d("CashViewModel", "刷新：开始加载用户资产信息")
                    try {
                        val assetInfoData = withContext(Dispatchers.IO) {
                            meRepository.getAsset()
                        }
                        assetInfo.postValue(assetInfoData)
                    } catch (e: Exception) {
                        LogCatUtils.e("CashViewModel", "刷新：加载用户资产信息失败", e)
                    }
                }
                launch {
                    LogCatUtils.d("CashViewModel", "刷新：开始加载泡泡计划状态")
                    try {
                        val status = withContext(Dispatchers.IO) {
                            cashRepository.getDrinkTaskStatus()
                        }
                        drinkTaskStatus.postValue(status)
                    } catch (e: Exception) {
                        LogCatUtils.e("CashViewModel", "刷新：加载泡泡计划状态失败", e)
                    }
                }

                // Shares isLoadingTaskStatus with checkTaskCanClaim so the two paths never query
                // at the same time; here a failure posts nothing and sets no error message.
                launch {
                    if (UserManager.isLoggedIn()) {
                        // 如果正在加载，跳过本次调用
                        if (isLoadingTaskStatus) {
                            LogCatUtils.d("CashViewModel", "刷新：checkTaskCanClaim 正在加载中，跳过")
                            return@launch
                        }
                        isLoadingTaskStatus = true
                        try {
                            LogCatUtils.d("CashViewModel", "刷新：开始查询任务状态")
                            val status = withContext(Dispatchers.IO) {
                                cashRepository.getTaskCanClaim()
                            }
                            taskCanClaim.postValue(status)
                        } catch (e: Exception) {
                            LogCatUtils.e("CashViewModel", "刷新：查询任务状态失败", e)
                        } finally {
                            isLoadingTaskStatus = false
                        }
                    } else {
                        LogCatUtils.d("CashViewModel", "刷新：用户未登录，跳过查询任务状态")
                    }
                }
                launch {
                    LogCatUtils.d("CashViewModel", "刷新：开始加载提现状态")
                    // These helpers keep their own guards and login checks.
                    loadWithdrawStatus()
                }
                launch {
                    loadListenCashTask()
                }
                // 稍等片刻，让各请求先启动
                delay(100)
                LogCatUtils.d("CashViewModel", "所有数据刷新请求已启动")
            } catch (e: Exception) {
                LogCatUtils.e("CashViewModel", "refreshAllData error", e)
            } finally {
                // 延迟重置标志，确保所有请求都被触发
                delay(500)
                isRefreshingAllData = false
                LogCatUtils.d("CashViewModel", "refreshAllData 完成")
            }
        }
    }
    /** 已领到的金币：提示并通知页面刷新资产与视频任务 */
    fun claimCoinReward(coins: Int) {
        cn.veldelor.lib_base.utils.ToastUtils.showShortGoldCoin(coins.toString())
        // Same set-then-null pattern as claimReward: active observers get the coin count, and
        // later observers see only null.
        rewardClaimed.value = coins
        rewardClaimed.value = null
    }

    /** 用后端状态校准今日收听时长与已领档位，再重建档位列表 */
    suspend fun syncClaimStatus() {
        // On failure, local playback time and the obtained index are left unchanged, but the list
        // is still rebuilt from the managers' current state.
        try {
            val status = getCurrentClaimStatus()
            PlaybackTimeManager.getInstance().syncListenedSeconds(status.timeTotal.toLong())
            RewardConfigManager.updateObtainedTaskIndex(status.obtainedTaskIndex)
        } catch (e: Exception) {
            LogCatUtils.e("CashViewModel", "syncClaimStatus error", e)
        }
        loadRewardList()
    }

    /** 每过零点刷新全部数据，直到调用方协程取消 */
    suspend fun runDailyRefresh() {
        // delay is cancellable, so cancelling the caller's coroutine ends this otherwise endless
        // loop.
        while (true) {
            // The target is 00:00:01 tomorrow in local time, keeping the current milliseconds;
            // e.g. at 23:59:30.250 the wait is 31000 ms.
            val next = java.util.Calendar.getInstance().apply {
                add(java.util.Calendar.DAY_OF_YEAR, 1)
                set(java.util.Calendar.HOUR_OF_DAY, 0); set(java.util.Calendar.MINUTE, 0); set(java.util.Calendar.SECOND, 1)
            }
            delay(next.timeInMillis - System.currentTimeMillis())
            // The refresh does nothing if the user is logged out or another refresh is still
            // running.
            refreshAllData()
        }
    }

    /**
     * viewModelScope is cancelled when the ViewModel is cleared, which stops any running loaders
     * and the daily refresh loop if it runs in that scope.
     */
    override fun onCleared() {
        super.onCleared()
        audioPlayerManager = null
    }
}
