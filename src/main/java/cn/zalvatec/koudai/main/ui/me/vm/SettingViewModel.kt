/*
 * Settings-screen logic that runs account cancellation, update checks, feedback submission and
 * logout as coroutines in viewModelScope, calling MeRepository for each server request.
 * Cancellation and the update prompt are shown as a SettingCustomDialog, and the follow-up work
 * runs only from its button callbacks, so cancellation reaches the server only after the user
 * confirms. Cancellation and feedback time their request and report success and duration to
 * SettingTracker. Logout reports its outcome only through logoutResult, while the other flows
 * answer with toasts.
 */
package cn.zalvatec.koudai.main.ui.me.vm

import android.content.Context
import android.os.SystemClock

import androidx.fragment.app.FragmentManager
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import cn.veldelor.lib_base.utils.LogCatUtils
import cn.veldelor.lib_base.utils.SharedPreferencesUtil
import cn.veldelor.lib_base.utils.SystemUtil
import cn.veldelor.lib_base.utils.ToastUtils
import cn.veldelor.lib_base.utils.UserManager
import cn.zalvatec.koudai.main.ui.MainActivity
import cn.zalvatec.koudai.main.ui.dialogs.SettingCustomDialog
import cn.zalvatec.koudai.main.ui.me.api.MeRepository
import cn.zalvatec.koudai.main.ui.me.model.FeedbackSubmitRequest
import cn.zalvatec.koudai.main.utils.ApkDownloadHelper
import cn.zalvatec.koudai.main.utils.track.GlobalTracker
import cn.zalvatec.koudai.main.utils.track.SettingTracker
import cn.zalvatec.tracker.Tracker

import kotlinx.coroutines.launch

class SettingViewModel : ViewModel() {
    private val meRepository = MeRepository()

    /**
     * Written only by logout(). It is true only when the server logout succeeded and
     * UserManager.logout() has run; it is false on a server refusal or an exception.
     */
    private val _logoutResult = MutableLiveData<Boolean>()
    val logoutResult: LiveData<Boolean> = _logoutResult

    /**
     * 注销账户
     */
    fun cancelAccount(context: Context, fragmentManager: FragmentManager) {
        // The server call and data removal live in the primary listener; the secondary "继续使用"
        // button only records a click, and the dialog closes without touching the account.
        SettingCustomDialog(
            context = context,
            title = "注销须知",
            content = "1、账户一旦注销，该账户下的信息、数据、记录及未消耗的金币、未提现的现金将全部删除，且无法恢复；\n2、注销后，该账户绑定的第三方账户将解除，您可重新使用并注册成为新用户；\n3、确认注销后，将立即开始数据清除流程。此过程完成后不再另行通知。",
            primaryText = "确认注销",
            primaryClickListener = { _ ->
                Tracker.trackClick(module = "setting", action = "cancel_confirm_btn")

                viewModelScope.launch {
                    // elapsedRealtime is monotonic, so wall-clock changes do not skew the measured
                    // time; for example, 10000 before and 10350 after gives 350 ms.
                    val startAt = SystemClock.elapsedRealtime()
                    val ok = meRepository.cancelAccount()

                    val durationMs = SystemClock.elapsedRealtime() - startAt
                    // errorMsg is the fixed "api_false" whenever the repository returns false; no
                    // further detail about the failure is reported.
                    SettingTracker.trackCancelAccountResult(
                        success = ok,
                        durationMs = durationMs,
                        errorMsg = if (ok) null else "api_false"
                    )

                    if (ok){
                        ToastUtils.showShort("注销成功")

                        // Clear the user's playback history and cached playback entries
                        val uid = UserManager.getUserId()
                        // The uid is read before UserManager.logout() runs at the end of this
                        // branch; a uid of 0 or less skips all key removal but still logs out.
                        if (uid > 0L) {
                            // For uid 42 the fixed keys become "42_last_album_id",
                            // "42_last_track_id" and so on.
                            val uidPrefix = "${uid}_"
                            // A failure here is swallowed silently, so the prefix scan below still
                            // runs.
                            try {
                                SharedPreferencesUtil.remove(
                                    uidPrefix + "last_album_id",
                                    uidPrefix + "last_track_id",
                                    uidPrefix + "last_play_position",
                                    uidPrefix + "last_cover_url",
                                    uidPrefix + "current_album_id",
                                    uidPrefix + "listened_album_ids"
                                )
                            } catch (_: Exception) {
                            }

                            // These prefixes cover per-track and per-album entries whose full key
                            // names vary, so they are found by scanning every stored key instead
                            // of being listed.
                            val keyPrefixes = listOf(
                                uidPrefix + "track_pos_",
                                uidPrefix + "track_audio_url_",
                                uidPrefix + "track_audio_url_expire_",
                                uidPrefix + "album_playback_",
                                uidPrefix + "album_cache_",
                                uidPrefix + "track_list_cache_"
                            )

                            // The match uses startsWith, so only keys that begin with one of
                            // these prefixes are removed; a uid of 1 does not match keys of
                            // uid 11 or 21, since "11_track_pos_" does not start with "1_track_pos_".
                            try {
                                // If reading or removing keys throws, the error is logged and the
                                // flow still continues to logout and restart below.
                                val keys = SharedPreferencesUtil.allKeys()
                                keys.forEach { k ->
                                    if (keyPrefixes.any { k.startsWith(it) }) {
                                        SharedPreferencesUtil.remove(k)
                                    }
                                }
                            } catch (e: Exception) {
                                LogCatUtils.e(
                                    "PlaybackHistoryManager",
                                    "clearAllPlaybackProgressForUid failed, uid=$uid",
                                    e
                                )
                            }
                        }

                        // Runs after both removal blocks whatever their outcome, since each block
                        // catches its own exceptions.
                        UserManager.logout()
                        MainActivity.start(context)
                    } else ToastUtils.showShort("注销失败")
                }
            },
            secondaryText = "继续使用",
            secondaryClickListener = { _ ->
                Tracker.trackClick(module = "setting", action = "cancel_keep_btn")
            }
        ).show(fragmentManager, "CustomDialog")
    }

    /**
     * 检查更新
     */
    fun checkVersion(context: Context, fragmentManager: FragmentManager) {
        viewModelScope.launch {
            val bean = meRepository.lastVersion()
            val currentVersion = SystemUtil.getVerName(context)
            // A null result shows the same "already latest" toast as an up-to-date version, so the
            // user sees no separate message when no version info comes back.
            if (bean == null) {
                ToastUtils.showShort("当前为最新版本")
                return@launch
            }
            // Only a negative result opens the update dialog; zero or positive ends with the
            // toast.
            val ret = SystemUtil.compareVersion(currentVersion, bean.version)
            if (ret >= 0) {
                ToastUtils.showShort("当前为最新版本")
            } else {
                val versionName = bean.version
                val forceUpdate = bean.forceUpdate
                // forceUpdate is passed only to the trackers; the dialog is built the same way and
                // keeps its "忽略" button either way.
                val dialog = SettingCustomDialog(
                    context = context,
                    title = "发现新版本:${versionName}",
                    content = bean.changeLog,
                    primaryText = "忽略",
                    primaryClickListener = { _ ->
                        GlobalTracker.trackUpdateIgnoreClick(
                            targetVersion = versionName,
                            isForce = forceUpdate
                        )
                    },
                    secondaryText = "立即更新",
                    secondaryClickListener = { _ ->
                        GlobalTracker.trackUpdateNowClick(
                            targetVersion = versionName,
                            isForce = forceUpdate
                        )
                        ApkDownloadHelper.downloadApkOrJumpToMarket(
                            context = context,
                            downloadUrl = bean.downloadUrl ?: "",
                            false,
                            onComplete = { success ->
                                if (success) {
                                    LogCatUtils.d("Download", "APK下载成功")
                                } else {
                                    // Only a failed download gives user feedback; success is only
                                    // logged.
                                    ToastUtils.showShort("APK下载失败")
                                }
                            }
                        )
                    }
                )
                // Exposure is tracked just before show(), once for each dialog created.
                GlobalTracker.trackUpdatePopupExposure(
                    trigger = "setting_check",
                    targetVersion = versionName,
                    isForce = forceUpdate
                )

                // A new dialog is built and shown on every call that finds a newer version.
                dialog.show(fragmentManager, "SettingCustomDialog")
            }
        }
    }

    /**
     * 意见反馈
     */
    fun feedbackSubmit(description: String, phoneNumber: String, scenario: String, wechat: String) {

        // The four strings are passed into the request unchecked; empty or blank values go to the
        // server as they are.
        viewModelScope.launch {
            val request = FeedbackSubmitRequest(
                description,
                phoneNumber,
                scenario,
                wechat
            )

            val startAt = SystemClock.elapsedRealtime()
            val ok = meRepository.feedbackSubmit(request)
            val durationMs = SystemClock.elapsedRealtime() - startAt
            SettingTracker.trackFeedbackResult(
                success = ok,
                durationMs = durationMs,
                errorMsg = if (ok) null else "api_false"
            )

            LogCatUtils.d("FeedbackSubmit", "反馈提交结果：$ok")

            // The outcome reaches the user only through this toast; there is no LiveData for
            // feedback results.
            if (ok) ToastUtils.showShort("提交成功") else ToastUtils.showShort("提交失败")

        }
    }

    /**
     * 退出登录
     */
    fun logout() {
        // Either a false result or an exception posts false and skips UserManager.logout(), so the
        // local session is left in place when the server logout fails.
        viewModelScope.launch {
            try {
                val success = meRepository.logout()
                if (success) {
                    // Clear user data
                    UserManager.logout()
                    // The value is set after the local user data is cleared, so an observer
                    // reacting to true runs after that clearing has happened.
                    _logoutResult.value = true
                } else {
                    _logoutResult.value = false
                }
            } catch (e: Exception) {
                LogCatUtils.e("SettingViewModel", "Logout error: ${e.message}")
                _logoutResult.value = false
            }
        }
    }
}
