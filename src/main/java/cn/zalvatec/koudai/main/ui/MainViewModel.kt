/*
 * Decides which startup dialogs the main screen shows and what badge text it displays.
 * showUpdateDialog compares the installed version with the server's latest and either shows an
 * update dialog or falls through to showNewComerDialog, which shows the newcomer red-packet dialog
 * only to logged-out users. showTeenModeDialog also leads into the newcomer dialog. updateBadge
 * joins cached asset info, claim status and check-in data into one badge string, published through
 * LiveData. The badge is suppressed after recordReturnFromCashPage for a grace window, and each
 * new updateBadge call cancels the previous query.
 */
package cn.zalvatec.koudai.main.ui

import android.app.Activity
import android.content.Context
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import cn.veldelor.lib_base.utils.ContextUtil
import cn.veldelor.lib_base.utils.LogCatUtils
import cn.veldelor.lib_base.utils.MoneyUtils
import cn.veldelor.lib_base.utils.SharedPreferencesUtil
import cn.veldelor.lib_base.utils.SystemUtil
import cn.veldelor.lib_base.utils.TimeUtils
import cn.veldelor.lib_base.utils.UserManager
import cn.zalvatec.koudai.main.ui.cash.api.CashRepository
import cn.zalvatec.koudai.main.ui.cash.config.RewardConfigManager
import cn.zalvatec.koudai.main.ui.cash.dialogs.NewComerRedPacketDialog
import cn.zalvatec.koudai.main.ui.cash.model.AssetInfo
import cn.zalvatec.koudai.main.ui.cash.model.CurrentClaimStatus
import cn.zalvatec.koudai.main.ui.cash.model.NewComerItem
import cn.zalvatec.koudai.main.ui.dialogs.TeenModeDialog
import cn.zalvatec.koudai.main.ui.login.activity.LoginActivity
import cn.zalvatec.koudai.main.ui.me.api.MeRepository
import cn.zalvatec.koudai.main.utils.AppActivationHelper
import cn.zalvatec.koudai.main.utils.track.GlobalTracker
import cn.zalvatec.koudai.main.ui.dialogs.SettingCustomDialog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.concurrent.CancellationException
import kotlin.math.abs

class MainViewModel : ViewModel() {

    /**
     * Supplies both the latest-version lookup and the asset data behind the badge.
     */
    private val meRepository = MeRepository()
    /**
     * Supplies the claim status and weekly check-in data that updateBadge reads.
     */
    private val cashRepository = CashRepository()

    // 缓存数据（30秒缓存）
    private var cachedAssetInfo: AssetInfo? = null
    /**
     * Set only on a successful fetch, so a failed fetch is retried on the next call instead of
     * being cached.
     */
    private var lastAssetFetchMillis: Long = 0L
    private val assetCacheDurationMillis = 30_000L

    // 角标数据
    private val _badgeText = MutableLiveData<String?>()
    /**
     * Read-only view for observers; values are written with postValue, so updates can come from
     * any thread.
     */
    val badgeText: LiveData<String?> = _badgeText

    private val _badgeVisibility = MutableLiveData<Boolean>()
    val badgeVisibility: LiveData<Boolean> = _badgeVisibility

    // 取消上一次查询的协程
    private var badgeUpdateJob: Job? = null
    // 最近一次从提现页返回的时间戳
    private var lastCashReturnMillis: Long = 0L
    /**
     * 5 × 60 × 1000 = 300,000 ms; updateBadge compares this against the time since
     * lastCashReturnMillis.
     */
    private val returnBadgeGraceMillis: Long = 5 * 60 * 1000L // 5分钟宽限期间不显示角标

    fun init() {
        val app = ContextUtil.requireContext()

        // 激活APP
        AppActivationHelper.activate(app)
    }

    /**
     * 显示版本更新弹窗
     * 检查是否需要更新并显示相应的弹窗
     * @param context 上下文
     * @param fragmentManager FragmentManager用于显示弹窗
     */
    fun showUpdateDialog(context: Context, fragmentManager: FragmentManager) {
        // Network lookup runs in viewModelScope, so it is cancelled if the ViewModel is cleared
        // before the dialog shows.
        viewModelScope.launch {
            try {
                val currentVersion = SystemUtil.getVerName(context)
                val version = meRepository.lastVersion(currentVersion)

                // Every branch that shows no update dialog ends in showNewComerDialog, so a
                // version-check failure never blocks the newcomer flow.
                if (version == null) {
                    LogCatUtils.e("MainViewModel", "获取版本信息失败")
                    // 如果获取版本信息失败，继续显示新人弹窗
                    showNewComerDialog(fragmentManager)
                    return@launch
                }

                LogCatUtils.d(
                    "MainViewModel",
                    "当前版本：${currentVersion}",
                    "最新版本：${version.version}",
                    SystemUtil.compareVersion(currentVersion, version.version),
                    "是否是强制更新：${version.forceUpdate}"
                )

                // A negative result means the installed version is older than the server's, so
                // only then is an update offered.
                if (
                    SystemUtil.compareVersion(currentVersion, version.version) < 0
                ) {
                    // The ignore window applies only to a non-forced update whose version equals
                    // the one the user last ignored; a newer version or a forced update always
                    // shows the dialog.
                    if (!version.forceUpdate && SharedPreferencesUtil.getString(
                            "ignored_update_version",
                            ""
                        ) == version.version
                    ) {
                        val ignoredTimestamp =
                            SharedPreferencesUtil.getLong("ignored_update_timestamp", 0)
                        // 3 × 24 × 60 × 60 × 1000 = 259,200,000 ms, three days; once that has
                        // passed since the stored ignore time, the dialog shows again for the same
                        // version.
                        if (System.currentTimeMillis() - ignoredTimestamp < 3 * 24 * 60 * 60 * 1000) {
                            LogCatUtils.d(
                                "MainViewModel",
                                "版本 ${version.version} 在忽略期内，不显示更新弹窗"
                            )
                            // 如果版本在忽略期内，继续显示新人弹窗
                            showNewComerDialog(fragmentManager)
                            return@launch
                        }
                    }

                    val forceUpdate = version.forceUpdate
                    // A safe cast gives null when the context is not an Activity, and that null is
                    // what the "update now" listener receives.
                    val activity = context as? Activity
                    SettingCustomDialog(
                        context,
                        "发现新版本:${version.version}",
                        if (forceUpdate) "APP已进行重要更新\n\n请您立即更新，否则将无法继续使用\n\n感谢您的理解与支持！"
                        else version.changeLog,
                        if (forceUpdate) "退出" else "忽略",
                        UpdateNowClickListener(forceUpdate, version, activity, this@MainViewModel, fragmentManager),
                        "立即更新",
                        UpdateIgnoreClickListener(forceUpdate, version, context),
                    ).apply {
                        // 上报应用启动时的更新弹窗曝光事件
                        GlobalTracker.trackUpdatePopupExposure(
                            trigger = "launch",
                            targetVersion = version.version,
                            isForce = forceUpdate
                        )
                    }.show(fragmentManager, "SettingCustomDialog")
                } else {
                    // 如果不需要更新，继续显示新人弹窗
                    showNewComerDialog(fragmentManager)
                }
            } catch (e: Exception) {
                LogCatUtils.e("MainViewModel", "获取版本信息失败", e)
                // 如果发生异常，继续显示新人弹窗
                showNewComerDialog(fragmentManager)
            }
        }
    }

    /**
     * 显示新人红包弹窗
     * 如果用户未登录，弹出新人红包弹窗
     * @param fragmentManager FragmentManager用于显示弹窗
     */
    fun showNewComerDialog(fragmentManager: FragmentManager) {
        // Logged-in users never see the newcomer dialog, whichever caller reaches this method.
        if (UserManager.isLoggedIn_2()) {
            return
        }
        
        val dialog = NewComerRedPacketDialog()
        dialog.show(fragmentManager, "new_comer_red_packet_dialog")

        // 记录新人红包弹窗已弹出
        SharedPreferencesUtil.putBoolean("new_comer_red_packet_dialog_shown", true)

        // 设置按钮回调 - 跳转到登录页面
        dialog.setOnAcceptClickListener(object : NewComerRedPacketDialog.OnAcceptClickListener {
            override fun onAcceptClick() { LoginActivity.start(ContextUtil.requireContext()) }
        })
    }

    /**
     * 显示青少年模式提醒弹窗
     * 检查是否应该显示青少年模式弹窗，如果显示则展示
     * @param fragmentManager FragmentManager用于显示弹窗
     */
    fun showTeenModeDialog(fragmentManager: FragmentManager) {
        // When the teen-mode dialog shows, the newcomer dialog waits until the user taps "see" on
        // it; otherwise it appears at once, but only if it has never been shown before.
        if (TeenModeDialog.shouldShowDialog()) {
            val teenModeDialog = TeenModeDialog.newInstance()
            teenModeDialog.show(fragmentManager, "teen_mode_dialog")
            // 记录弹窗显示时间
            TeenModeDialog.recordShowTime()

            // 设置"去查看"按钮回调
            teenModeDialog.setOnSeeClickListener {
                // 弹出新人红包弹窗
                showNewComerDialog(fragmentManager)
            }
        } else {
            // 如果当前不需要展示青少年模式弹窗，检查是否需要展示新人弹窗
            if (!SharedPreferencesUtil.getBoolean("new_comer_red_packet_dialog_shown", false)) {
                showNewComerDialog(fragmentManager)
            }
        }
    }

    // 异步查询并更新角标（内部封装所有判断逻辑）
    fun updateBadge() {
        // 未登录 -> 不显示
        if (!UserManager.isLoggedIn_2()) {
            // postValue keeps hiding the badge valid from a background thread; badgeText is left
            // as it was, and only visibility changes.
            _badgeVisibility.postValue(false)
            return
        }

        // 从提现页返回后的一段时间内不显示角标
        val now = System.currentTimeMillis()
        // A zero timestamp means the cash page was never returned from, so the grace check is
        // skipped. For example, a return 120,000 ms ago is under 300,000, so the badge stays
        // hidden.
        if (lastCashReturnMillis > 0 && (now - lastCashReturnMillis) < returnBadgeGraceMillis) {
            _badgeVisibility.postValue(false)
            return
        }

        // 先取消上一次未完成的任务
        badgeUpdateJob?.cancel()

        // The previous job was cancelled above, so stale results from an older query cannot
        // overwrite newer ones.
        badgeUpdateJob = viewModelScope.launch {
            try {
                // 依次获取资产、提现状态与签到信息
                val assetInfo = getAssetInfo()
                // The three lookups run one after another. Claim status and check-in run on the IO
                // dispatcher, while getAssetInfo runs as written.
                val currentClaim = withContext(Dispatchers.IO) { cashRepository.getCurrentClaim() }
                val weeklyCheckIn = withContext(Dispatchers.IO) { cashRepository.checkInTask() }

                val text = determineBadgeText(
                    assetInfo = assetInfo,
                    currentClaim = currentClaim,
                    weeklyCheckIn = weeklyCheckIn
                )

                _badgeText.postValue(text)
                // A null text from determineBadgeText hides the badge; any string shows it.
                _badgeVisibility.postValue(text != null)
            } catch (e: CancellationException) {
                // 协程取消属于正常流程，无需报错
                LogCatUtils.d("MainViewModel", "updateBadge coroutine was cancelled normally")
            } catch (e: Exception) {
                LogCatUtils.e("MainViewModel", "updateBadge error", e)
                // Unexpected errors hide the badge instead of leaving an older value visible.
                _badgeVisibility.postValue(false)
            } finally {
                badgeUpdateJob = null
            }
        }
    }

    /**
     * 标记为不显示角标
     */
    fun hideBadge() {
        _badgeVisibility.postValue(false)
    }

    // 标记从提现页返回
    fun recordReturnFromCashPage() {
        lastCashReturnMillis = System.currentTimeMillis()
    }

    override fun onCleared() {
        super.onCleared()
        badgeUpdateJob?.cancel()
        badgeUpdateJob = null
    }

    // 获取资产信息（带30s缓存）
    suspend fun getAssetInfo(forceRefresh: Boolean = false): AssetInfo? {
        val now = System.currentTimeMillis()
        // Serves the cached value when it is under 30,000 ms old. For example, a fetch at t=0 is
        // reused at t=20,000 but refetched at t=31,000; forceRefresh always refetches.
        if (!forceRefresh && cachedAssetInfo != null && (now - lastAssetFetchMillis) < assetCacheDurationMillis) {
            return cachedAssetInfo
        }
        return try {
            val fresh = meRepository.getAsset()
            cachedAssetInfo = fresh
            lastAssetFetchMillis = now
            fresh
        } catch (e: Exception) {
            LogCatUtils.e("MainViewModel", "getAssetInfo error", e)
            // On failure the last cached value is returned, which may be stale or null, and the
            // fetch timestamp is not advanced.
            cachedAssetInfo
        }
    }

    // 角标判定逻辑（封装）
    private fun determineBadgeText(
        assetInfo: AssetInfo?,
        currentClaim: CurrentClaimStatus?,
        weeklyCheckIn: NewComerItem?,
    ): String? {
        // Both values are required; check-in data may be null and then counts as not checked in.
        if (assetInfo == null || currentClaim == null) {
            // 缺少资产或提现状态时不显示
            return null
        }


        MoneyUtils.fenToYuan(assetInfo.cash.toInt())

        // 是否有待领取进度（当前任务 > 已领取任务 且 本次累计时长达到当前阈值）
        val rewards = RewardConfigManager.getRewardConfigs()
        // A reward is pending only when the current task index is past the obtained one and within
        // the reward list. For example, with 5 configs, currentTaskIndex 2, obtainedTaskIndex 1,
        // timeTotal 600 and a durationSeconds of 300 at index 2, the result is true.
        val hasPendingReward = if (rewards.isNotEmpty()
            && currentClaim.currentTaskIndex > currentClaim.obtainedTaskIndex
            && currentClaim.currentTaskIndex < rewards.size
        ) {
            val required = rewards[currentClaim.currentTaskIndex].durationSeconds
            currentClaim.timeTotal >= required
        } else false
        LogCatUtils.d("MainViewModel", "hasPendingReward: $hasPendingReward", currentClaim)

        // 当天是否已签到
        val isTodayCheckedIn = weeklyCheckIn?.checkInTasks?.firstOrNull { t ->
            val date = t.checkInDate
            // Entries with a blank date cannot match today and are skipped.
            if (date.isNullOrBlank()) return@firstOrNull false
            try {
                TimeUtils.compareWithCurrentDate(date) == TimeUtils.TimeComparisonResult.EQUAL
            } catch (e: Exception) {
                LogCatUtils.e("MainViewModel", "compareWithCurrentDate error: ${e.message}", e)
                // An unparseable date counts as not today, so one bad entry does not fail the
                // whole badge.
                false
            }
        }?.status == "CHECKED_IN"

        // Order sets priority: full progress beats a pending reward, which beats a missing
        // check-in. If weeklyCheckIn is null, isTodayCheckedIn is false, so "去签到" shows.
        return when {
            // Compares within 0.000001 instead of exactly, so a floating-point percent like
            // 99.9999999 still counts as 100.
            abs(assetInfo.percent - 100) < 0.000001 -> "去提现"
            hasPendingReward -> "待领取"
            !isTodayCheckedIn -> "去签到"
            else -> null
        }
    }
}
