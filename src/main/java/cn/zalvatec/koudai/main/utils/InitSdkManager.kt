/*
 * Starts the third-party SDKs once the user_agreement_accepted preference is true. init is
 * synchronized and guarded by initialized, so the first call that has a context and consent does
 * all the work, and later calls return at once. A call before consent leaves initialized false, so
 * a later call can still run. reinit sends the first call to init; after that it only restarts the
 * ad SDKs through reinitAdSdk, which checks context and consent again on its own.
 */
package cn.zalvatec.koudai.main.utils

import cn.veldelor.lib_ad.PangleAdManager
import cn.veldelor.lib_ad.TakuAdManager
import cn.veldelor.lib_base.utils.AppEnvironmentUtil
import cn.veldelor.lib_base.utils.ContextUtil
import cn.veldelor.lib_base.utils.DeviceInfoUtil
import cn.veldelor.lib_base.utils.LogCatUtils
import cn.veldelor.lib_base.utils.SharedPreferencesUtil
import cn.veldelor.lib_base.utils.TrackerUserBridge
import cn.zalvatec.koudai.WeChatManager
import cn.zalvatec.koudai.main.utils.track.CrashAnrReporter
import cn.zalvatec.koudai.main.utils.track.StsCredentialProvider
import cn.zalvatec.koudai.main.utils.track.TrackerDebugOverlay
import cn.zalvatec.koudai.main.utils.track.UserIdChangeHandler
import cn.zalvatec.tracker.Tracker
import cn.zalvatec.tracker.TrackerConfig

/**
 * 第三方 SDK 初始化（用户同意隐私政策之后）。
 */
object InitSdkManager {
    private const val PANGLE_APP_ID = "YOUR_PANGLE_APP_ID"
    private const val TAKU_APP_ID = "YOUR_TAKU_APP_ID"
    private const val TAKU_APP_KEY = "YOUR_TAKU_APP_KEY"
    private const val WECHAT_APP_ID = "YOUR_WECHAT_APP_ID"

    /**
     * Volatile so that reinit, which is not synchronized, sees the value that the synchronized
     * init wrote.
     */
    @Volatile
    var initialized = false
        private set

    /** Once per process after consent: ad SDKs, tracker, WeChat, OAID and the crash reporter. */
    @Synchronized
    fun init() {
        if (initialized) return
        val context = ContextUtil.getContext() ?: return
        if (!SharedPreferencesUtil.getBoolean("user_agreement_accepted", false)) return
        // Set before any SDK starts, so a throw further down still counts the process as
        // initialised; reinit then only restarts the ad SDKs.
        initialized = true
        reinitAdSdk()
        // Debug 包：埋点记入调试页（TrackerDebugSink），业务日志记入其日志页
        val debug = AppEnvironmentUtil.isDebug()
        if (debug) TrackerDebugOverlay.install()
        // The provider calls Tracker.notifyCredentialReady when credentials arrive; the same
        // instance is later handed to UserIdChangeHandler, which fetches them again.
        val credentials = StsCredentialProvider(onCredentialReady = { Tracker.notifyCredentialReady() })
        Tracker.init(
            TrackerConfig(
                context = context,
                endpoint = "https://sls.service.example",
                project = "koudai",
                logstore = "app-events",
                channel = "official",
                credentialProvider = credentials,
                deviceIdProvider = { DeviceInfoUtil.getDeviceId(context) },
                debug = debug
            )
        )
        // 登录、退出时换埋点的 userId 并重取日志凭证
        TrackerUserBridge.onUserIdChanged = UserIdChangeHandler(credentials)
        WeChatManager.getInstance(context, WECHAT_APP_ID)
        MsaOaidManager.init(context)
        // The earlier handler is kept and called after the crash report, so it still runs;
        // runCatching stops a failing report from skipping it.
        val previous = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { t, e ->
            runCatching { CrashAnrReporter.reportCrash(context, t, e) }
            previous?.uncaughtException(t, e)
        }
        LogCatUtils.d("InitSdkManager", "SDKs initialised")
    }

    /** The ad SDKs again (app back in the foreground with them not ready). */
    fun reinit() {
        if (!initialized) init() else reinitAdSdk()
    }

    /** Starts the ad SDKs again, e.g. when a load found them not ready; nothing before consent. */
    fun reinitAdSdk() {
        val context = ContextUtil.getContext() ?: return
        if (!SharedPreferencesUtil.getBoolean("user_agreement_accepted", false)) return
        PangleAdManager.getInstance(context).init(PANGLE_APP_ID)
        TakuAdManager.getInstance(context).init(TAKU_APP_ID, TAKU_APP_KEY)
    }
}
