/*
 * Sets up process-wide services when the app process starts and wires listeners for playback
 * state, foreground and background switches, and network events. attachBaseContext wraps the base
 * context and, in secondary processes, gives WebView its own data directory suffix before marking
 * the tracker. onCreate runs the initializers in a fixed order, then subscribes to the audio
 * player's state flow to start the media service or schedule a delayed stop; the pending stop task
 * sits in a shared reference so later states can cancel it. APM start, SDK init, ad SDK checks and
 * token refresh run only while the stored privacy-agreement flag is true. startEmasApm uses a flag
 * so a repeat call returns early.
 */
package cn.zalvatec.koudai.application

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.webkit.WebView
import androidx.appcompat.app.AppCompatDelegate
import app.dispatch.DispatchRunnable
import app.ui.UiDispatchTask
import cn.veldelor.lib_ad.PangleAdManager
import cn.veldelor.lib_ad.TakuAdManager
import cn.veldelor.lib_ad.config.AdSlotConfigManager
import cn.veldelor.lib_base.PlayerState
import cn.veldelor.lib_base.net.ApiErrorCallback
import cn.veldelor.lib_base.net.ApiErrorType
import cn.veldelor.lib_base.net.ClientProvider
import cn.veldelor.lib_base.net.LoginExpiredCallback
import cn.veldelor.lib_base.net.NetworkConfig
import cn.veldelor.lib_base.net.NetworkRequest
import cn.veldelor.lib_base.net.QtfmRequestInterceptor
import cn.veldelor.lib_base.ui.ActivityLifecycleCallback
import cn.veldelor.lib_base.ui.AppLifecycleCallback
import cn.veldelor.lib_base.ui.AppLifecycleManager
import cn.veldelor.lib_base.utils.AppEnvironmentUtil
import cn.veldelor.lib_base.utils.BroadcastUtils
import cn.veldelor.lib_base.utils.ContextUtil
import cn.veldelor.lib_base.utils.FloatingLifecycleObserver
import cn.veldelor.lib_base.utils.LogCatUtils
import cn.veldelor.lib_base.utils.PackageInstallBroadcastBlocker
import cn.veldelor.lib_base.utils.SharedPreferencesUtil
import cn.veldelor.lib_base.utils.ToastUtils
import cn.veldelor.lib_base.utils.UserManager
import cn.zalvatec.koudai.main.utils.InitSdkManager
import cn.zalvatec.koudai.main.utils.PlaybackAutoContinueResolver
import cn.zalvatec.koudai.main.utils.PlaybackProgressRecorder
import cn.zalvatec.koudai.main.utils.PlaybackTimeManager
import cn.zalvatec.koudai.main.utils.track.PlaybackTrackingObserver
import cn.zalvatec.koudai.main.utils.track.TrackerDebugOverlay
import cn.zalvatec.koudai.main.utils.track.attachButton
import cn.zalvatec.tracker.Tracker
import com.aliyun.emas.apm.Apm
import com.aliyun.emas.apm.ApmOptions
import com.aliyun.emas.apm.crash.ApmCrashAnalysisComponent
import com.aliyun.emas.apm.mem.monitor.ApmMemMonitorComponent
import com.aliyun.emas.apm.performance.ApmPerformanceComponent
import com.aliyun.emas.apm.remote.log.ApmRemoteLogComponent
import com.bytedance.sdk.openadsdk.TTAdSdk
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import me.jessyan.autosize.AutoSize

class App : Application() {
    override fun attachBaseContext(base: Context?) {
        // When base is null, null goes straight to super; otherwise the wrapped context is the one
        // every later call in this class sees.
        super.attachBaseContext(base?.let { PackageInstallBroadcastBlocker.wrap(it) })
        // Application.getProcessName only exists from API 28, so older devices skip the suffix
        // step and go straight to the tracker mark.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val processName = try {
                Application.getProcessName()
            } catch (ignored: Exception) {
                // The tracker mark is recorded on this early return as well as at the end, so both
                // paths out of the version branch reach it.
                Tracker.markAttachBaseContext()
                return
            }
            // The main process name equals packageName, so only secondary processes get a suffix;
            // for example a process named "com.example:player" becomes the suffix
            // "com.example_player", because each colon is replaced.
            if (!processName.isNullOrBlank() && processName != packageName) {
                try {
                    // 避免多进程同时访问同一个 WebView 数据目录导致冲突
                    WebView.setDataDirectorySuffix(processName.replace(':', '_'))
                } catch (e: Exception) {
                    // A failure here is only logged, so startup carries on with the default
                    // WebView directory.
                    LogCatUtils.w(TAG, "setDataDirectorySuffix failed: process=$processName", e)
                }
            }
        }
        Tracker.markAttachBaseContext()
    }

    override fun onCreate() {
        super.onCreate()
        // instance is assigned before any other initializer runs, so code reached from those
        // initializers can read App.instance. SharedPreferencesUtil is initialized below before
        // the agreement flag is read in the foreground callback and at the end of this method.
        instance = this
        // 禁用深色模式，确保 APP 始终显示亮色主题
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
        // 初始化全局 Context
        ContextUtil.init(this)
        // 初始化 ToastUtils
        ToastUtils.init(this)
        // 初始化 SharedPreferences 工具
        SharedPreferencesUtil.init(this)
        // 投递到主线程执行的初始化任务
        Handler(Looper.getMainLooper()).post(
            DispatchRunnable(this, 10)
        )
        // 初始化全局广播工具
        BroadcastUtils.init(this)
        // AutoSize 多进程适配初始化
        AutoSize.initCompatMultiProcess(this)
        // 初始化网络配置
        NetworkConfig.init(this)

        // EMAS APM 预初始化：崩溃分析、性能检测、远程日志、内存监控，正式启动见 startEmasApm()
        Apm.preStart(
            ApmOptions.Builder()
                .setApplication(this)
                .setAppKey("YOUR_EMAS_APP_KEY")
                .setAppSecret("YOUR_EMAS_APP_SECRET")
                .setAppRsaSecret("YOUR_EMAS_APP_RSA_SECRET")
                .setChannel("official")
                .openDebug(false)
                .addComponent(ApmCrashAnalysisComponent::class.java)
                .addComponent(ApmPerformanceComponent::class.java)
                .addComponent(ApmRemoteLogComponent::class.java)
                .addComponent(ApmMemMonitorComponent::class.java)
                .build()
        )


        // 初始化应用生命周期管理，用于区分前后台
        val appLifecycleManager = cn.veldelor.lib_base.ui.AppLifecycleManager.getInstance()
        // The manager is initialized before any activity or app callback is registered on it.
        appLifecycleManager.init(this)
        // Debug 包：每个页面出现时挂上「埋点」按钮，点开埋点调试页
        appLifecycleManager.registerActivityLifecycleCallback(object : ActivityLifecycleCallback {
            override fun onActivityResumed(activity: Activity) {
                // The debug check runs on every resume, so release builds never attach the button,
                // while debug builds call attachButton again each time a page resumes.
                if (AppEnvironmentUtil.isDebug()) TrackerDebugOverlay.attachButton(activity)
            }
        })
        
        // 设置登录状态过期回调
        // 当API返回code=401（当前登录状态已过期）时，会触发此回调
        NetworkRequest.loginExpiredCallback = object : LoginExpiredCallback {
            // This can be invoked from the network layer's thread; the work is posted to the main
            // looper so it runs on the main thread.
            override fun onLoginExpired() {
                LogCatUtils.w(TAG, "登录状态已过期 (code=401)，清空登录状态并退出到 MainActivity")
                val handler = Handler(Looper.getMainLooper())
                handler.post(FloatingLifecycleObserver(1))
            }
        }
        
        // 设置API错误回调，目前不做处理
        NetworkRequest.apiErrorCallback = object : ApiErrorCallback {
            override fun onApiError(type: ApiErrorType, apiName: String) {
            }
        }
        
        // 初始化播放时长管理器，设置上报回调
        val playbackTimeManager = PlaybackTimeManager.getInstance()
        // 设置上报间隔为 10 秒
        playbackTimeManager.setReportInterval(10L)
        // PlaybackTimeManager invokes this handler at the 10-second interval set above. A non-null
        // response replaces the local time with the server total; a null response leaves it
        // unchanged.
        playbackTimeManager.setReportHandler {
            try {
                // 仅在用户已登录时才上报播放时长
                val isLoggedIn = UserManager.isUserLoggedIn()
                if (isLoggedIn) {
                    // A fresh repository is built for each report, and nothing is sent while the
                    // user is logged out.
                    val cashRepository = cn.zalvatec.koudai.main.ui.cash.api.CashRepository()
                    val response = cashRepository.reportPlaybackTime()
                    // 如果上报成功，使用返回的总播放时长更新本地时长
                    response?.let { response ->
                        playbackTimeManager.setPlaybackTime(response.toLong())
                    }
                }
            } catch (e: Exception) {
                // Exceptions are printed and swallowed so a failed report never propagates to the
                // manager that called the handler.
                e.printStackTrace()
            }
        }

        // 启动播放进度记录
        PlaybackProgressRecorder.start(this)
        // 启动播放埋点监听
        PlaybackTrackingObserver.start(this)
        // 启动自动续播处理
        PlaybackAutoContinueResolver.start(this)

        // 启动/停止前台服务
        val audioPlayerManager = cn.veldelor.lib_base.AudioPlayerManager.getInstance(this)
        // isPlaying is shared with the delayed stop task: PLAYING and BUFFERING set it true, IDLE
        // and ENDED set it false, and PAUSED leaves it unchanged.
        val isPlaying = AtomicBoolean(false)
        val handler = Handler(Looper.getMainLooper())
        // 延迟停止任务放在引用容器中，任务执行后可自行清空
        val stopServiceRunnable = Ref.ObjectRef<Runnable?>()
        // 1,800,000 ms is 30 minutes; the log below divides by 60,000 and prints 30.
        val stopServiceDelayMs = 1800000L
        
        // 监听播放状态，控制前台服务的启动和停止
        CoroutineScope(Dispatchers.Main).launch {
            // The collector runs on the main dispatcher and handles each state in order; the scope
            // is not stored, so nothing here cancels the collection.
            audioPlayerManager.playerState.collect { state ->
                when (state) {
                    PlayerState.PLAYING, PlayerState.BUFFERING -> {
                        isPlaying.set(true)
                        // 播放开始或缓冲时，取消延迟停止任务，并启动前台服务
                        stopServiceRunnable.element?.let {
                            // Removing the pending stop first means resuming within the 30 minutes
                            // keeps the service running; start is then called again on every
                            // PLAYING or BUFFERING emission.
                            handler.removeCallbacks(it)
                            stopServiceRunnable.element = null
                        }
                        cn.zalvatec.koudai.main.service.MediaPlaybackService.start(this@App)
                        LogCatUtils.d(TAG, "播放开始，启动前台服务")
                    }
                    PlayerState.PAUSED -> {
                        // 暂停时，延迟 30 分钟后停止前台服务
                        if (stopServiceRunnable.element == null) {
                            // A task is scheduled only when none is pending, so repeated PAUSED
                            // emissions do not push the deadline back: paused at 0 min and again
                            // at 10 min still leads to the stop at 30 min.
                            stopServiceRunnable.element = UiDispatchTask(
                                2,
                                isPlaying,
                                audioPlayerManager,
                                this@App,
                                stopServiceRunnable
                            )
                            // element was assigned on the previous statement, so it is non-null
                            // here.
                            handler.postDelayed(stopServiceRunnable.element!!, stopServiceDelayMs)
                            LogCatUtils.d(TAG, "播放暂停，${stopServiceDelayMs / 60000}分钟后停止前台服务")
                        }
                    }
                    PlayerState.IDLE, PlayerState.ENDED -> {
                        // Any state outside these three branches falls through to the empty else
                        // and changes nothing.
                        isPlaying.set(false)
                        // 播放停止或结束时，取消延迟停止任务并停止前台服务
                        stopServiceRunnable.element?.let {
                            handler.removeCallbacks(it)
                            stopServiceRunnable.element = null
                        }
                        cn.zalvatec.koudai.main.service.MediaPlaybackService.stop(this@App)
                        LogCatUtils.d(TAG, "播放停止，停止前台服务")
                    }
                    else -> {}
                }
            }
        }
        
        // 注册 APP 前后台生命周期回调，在 APP 重新进入前台时启动前台服务
        appLifecycleManager.registerAppLifecycleCallback(object : cn.veldelor.lib_base.ui.AppLifecycleCallback {
            override fun onAppForeground() {
                // APP 进入前台时，如果播放状态为播放中、暂停或缓冲中，启动前台服务
                val currentState = audioPlayerManager.playerState.value
                // PAUSED also restarts the service here, unlike the collector above; this callback
                // does not touch the pending stop task, so a scheduled stop still runs on time.
                if (currentState == PlayerState.PLAYING || 
                    currentState == PlayerState.PAUSED || 
                    currentState == PlayerState.BUFFERING) {
                    LogCatUtils.d(TAG, "应用回到前台，当前状态：$currentState，尝试启动前台服务")
                    cn.zalvatec.koudai.main.service.MediaPlaybackService.start(this@App)
                }
            }
            
            override fun onAppBackground() {
                // APP 进入后台时不做处理
            }
        })

        // 在应用从后台切换回前台时检查广告 SDK 并刷新 Token
        AppLifecycleManager.getInstance().registerAppLifecycleCallback(object : AppLifecycleCallback {
            override fun onAppForeground() {
                // 用户同意隐私政策后，才处理广告 SDK 和 Token 刷新
                val isAgreedPrivacy = SharedPreferencesUtil.getBoolean("user_agreement_accepted", false)
                
                // Until the agreement flag is true, neither the ad checks nor the token refresh
                // below run.
                if (!isAgreedPrivacy) {
                    return
                }
                
                // 如果广告 SDK 未就绪，则重新初始化
                // 如果已经就绪，则刷新广告位配置
                val takuAdManager = TakuAdManager.getInstance(applicationContext)
                val pangleAdManager = PangleAdManager.getInstance(applicationContext)
                
                // 检查穿山甲广告 SDK 是否已初始化，或者是否正在初始化中
                val isPangleSdkReady = TTAdSdk.isSdkReady()
                val isPangleIniting = pangleAdManager.isIniting()
                // Reinit is needed only when Pangle is neither ready nor initializing; for example
                // Pangle still initializing with Taku ready gives false, and the branch below just
                // refreshes the slot config.
                val shouldReinitAdSdk = !isPangleSdkReady && !isPangleIniting
                
                // A Taku SDK that is not ready always leads to the reinit branch, whatever the
                // Pangle state.
                if (takuAdManager.isTakuReady && !shouldReinitAdSdk) {
                    // 广告 SDK 准备就绪时，刷新广告位配置
                    CoroutineScope(Dispatchers.IO).launch {
                        try {
                            // The config refresh runs on the IO dispatcher, off the callback's
                            // thread; a failure is only logged.
                            AdSlotConfigManager.refresh()
                        } catch (e: Exception) {
                            LogCatUtils.e(TAG, "刷新广告位配置失败", e)
                        }
                    }
                } else {
                    // 广告 SDK 未准备就绪时，重新初始化
                    val isTakuReady = takuAdManager.isTakuReady
                    // These values are read again for the log, so they may differ from the ones
                    // the decision used.
                    val isPangleReady = TTAdSdk.isSdkReady()
                    val isPangleIniting = pangleAdManager.isIniting()
                    LogCatUtils.w(TAG, "APP从后台恢复，广告 SDK 未就绪(Taku=$isTakuReady, Pangle=$isPangleReady, PangleIniting=$isPangleIniting)，重新初始化")
                    try {
                        // reinit runs synchronously on the callback's thread; an exception is
                        // logged and the token check below still runs.
                        InitSdkManager.reinit()
                    } catch (e: Exception) {
                        LogCatUtils.e(TAG, "广告 SDK 重新初始化失败", e)
                    }
                }
                
                // 当 APP 从后台进入前台时，检查蜻蜓 Token 是否有效，如果无效则重新获取
                CoroutineScope(Dispatchers.IO).launch {
                    // The token check runs on every foreground switch after agreement, whichever
                    // ad branch was taken.
                    try {
                        val currentToken = QtfmRequestInterceptor.getAccessToken()
                        val isTokenExpired = QtfmRequestInterceptor.isTokenExpired()
                        
                        // An empty token counts as needing a refresh even when isTokenExpired
                        // reports false.
                        if (currentToken.isNotEmpty() && !isTokenExpired) {
                            LogCatUtils.d(TAG, "APP从后台恢复，Token 仍然有效，无需刷新")
                            return@launch
                        }
                        
                        // Token 无效或不存在，重新获取
                        LogCatUtils.d(TAG, "APP从后台恢复，Token 已过期或不存在，刷新蜻蜓Token")
                        val configRepository = cn.zalvatec.koudai.main.ui.config.api.ConfigRepository()
                        val tokenInfo = configRepository.getQingtingToken()
                        
                        if (tokenInfo != null && tokenInfo.accessToken.isNotEmpty()) {
                            val interceptor = QtfmRequestInterceptor()
                            // expiresIn is passed through unchanged; the log treats it as seconds.
                            interceptor.setAccessToken(tokenInfo.accessToken, tokenInfo.expiresIn)
                            LogCatUtils.d(TAG, "成功刷新蜻蜓Token，过期时间: ${tokenInfo.expiresIn}秒")
                        } else {
                            // A null result or an empty token leaves the stored token as it was,
                            // so the next foreground switch tries again.
                            LogCatUtils.w(TAG, "刷新蜻蜓Token失败：返回数据为空")
                        }
                    } catch (e: Exception) {
                        LogCatUtils.e(TAG, "刷新蜻蜓Token异常: ${e.message}", e)
                    }
                }
            }
            
            override fun onAppBackground() {
                // APP 进入后台时不做处理
            }
        })

        // 设置登出回调
        UserManager.setOnLogoutCallback(ClientProvider(12))
        
        // 如果用户已同意隐私政策，立即启动 EMAS APM 并初始化 SDK
        val isAgreedPrivacy = SharedPreferencesUtil.getBoolean(
            "user_agreement_accepted", false
        )
        // On a launch before agreement, neither APM start nor SDK init happens here; startEmasApm
        // is public so it can be called once the user agrees.
        if (isAgreedPrivacy) {
            startEmasApm()
            InitSdkManager.init()
        }
    }

    /**
     * Public and mutable, so resetting it from outside would let Apm.start run again.
     */
    var emasApmStarted: Boolean = false

    /**
     * 启动 EMAS APM，通常在用户同意隐私协议后调用。
     */
    fun startEmasApm() {
        // The flag is set before Apm.start, so a call made while start is still running returns
        // early.
        if (emasApmStarted) return
        emasApmStarted = true
        Apm.start()
        LogCatUtils.d(TAG, "EMAS APM started")
    }

    companion object {
        private const val TAG = "App"

        /**
         * JvmStatic exposes the getter to Java as a static method; the private setter means only
         * this class assigns it, and it stays null until onCreate runs.
         */
        @JvmStatic
        var instance: App? = null
            private set
    }
}
