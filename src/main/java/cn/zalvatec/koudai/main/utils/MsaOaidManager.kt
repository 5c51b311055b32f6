package cn.zalvatec.koudai.main.utils

import android.content.Context
import cn.veldelor.lib_base.net.ClientProvider
import cn.veldelor.lib_base.utils.DeviceInfoUtil
import cn.veldelor.lib_base.utils.LogCatUtils
import cn.veldelor.lib_base.utils.SharedPreferencesUtil
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * MSA OAID 管理器，给 [cn.veldelor.lib_base.utils.DeviceInfoUtil] 提供 MSA OAID。
 *
 * 状态机：
 *   [State.NOT_STARTED]  init 未被调用
 *   [State.PENDING]      init 已调用，MSA 结果未到
 *   [State.READY]        拿到 OAID，[oaid] 字段可读
 *   [State.UNSUPPORTED]  设备不在 MSA 支持范围
 *   [State.LIMITED]      OAID 被限制
 *   [State.FAILED]       SDK 异常 / 未知错误码
 *   [State.TIMEOUT]      超过 [TIMEOUT_MS] 仍未拿到结果
 *
 * state 与 oaid 都标 @Volatile，调用方无需自行加锁。
 */
object MsaOaidManager {

    enum class State {
        NOT_STARTED,
        PENDING,
        READY,
        UNSUPPORTED,
        LIMITED,
        FAILED,
        TIMEOUT,
    }

    @Volatile
    var state: State = State.NOT_STARTED
        private set

    @Volatile
    var oaid: String = ""
        private set

    private const val TAG = "MsaOaidManager"

    /** 等待 MSA 结果的超时时间。*/
    private const val TIMEOUT_MS = 2500L

    /** 缓存 MSA 证书的 SharedPreferences key。*/
    private const val PREF_KEY_CERT = "msa_oaid_cert"

    /** 保证 init 只执行一次。*/
    private val started = AtomicBoolean(false)

    /** 异步刷新 OAID 证书、超时兜底使用的 scope；不绑定 ViewModel 生命周期，MsaOaidManager 是进程级单例。*/
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /** 供刷新证书使用的 ConfigRepository; assets 只兜底首次冷启动，正式证书靠异步拉取覆盖。*/
    private val configRepositoryLazy = lazy { cn.zalvatec.koudai.main.ui.config.api.ConfigRepository() }

    /** MSA SDK 的 so 是否加载成功。*/
    private val libraryLoaded: Boolean = try {
        System.loadLibrary("msaoaidsec")
        true
    } catch (e: Throwable) {
        LogCatUtils.e(TAG, "libmsaoaidsec.so 加载失败，MSA OAID 不可用", e)
        false
    }

    /** SDK 是否初始化成功。*/
    @Volatile
    var initialized = false

    /** 证书刷新是否已触发。*/
    @Volatile
    var certRefreshing = false

    /** 接收 SDK 结果，把状态码映射为 [State]。*/
    private val oaidCallback = object : MsaNativeLoader.OAIDLoaderCallback {
        override fun onResult(idSupplier: MsaNativeLoader.IDSupplier) {
            // Any status code not listed here, including unknown ones, maps to FAILED.
            state = when (idSupplier.statusCode) {
                MsaNativeLoader.Errorlist.INIT_ERROR_RESULT_OK -> {
                    // A null OAID becomes an empty string. It is written before state turns READY,
                    // so a reader that sees READY also sees the value.
                    oaid = idSupplier.oaid.orEmpty().trim()
                    State.READY
                }
                MsaNativeLoader.Errorlist.ERROR_DEVICE_NOT_SUPPORTED ->
                    State.UNSUPPORTED
                MsaNativeLoader.Errorlist.TRACK_LIMITED -> State.LIMITED
                else -> State.FAILED
            }
            if (state == State.READY) {
                logComparisonWithLegacy()
            }
        }
    }

    /**
     * 启动 MSA 拾取流程。只允许进程里调用一次，重复调用静默忽略。
     *
     * @param context 用于读取 assets 证书并传给 SDK
     */
    fun init(context: Context) {
        // Only the first caller gets past this check. A later call is ignored even when the first
        // one ended in FAILED, so there is no retry.
        if (!started.compareAndSet(false, true)) return
        // so 未加载时 SDK 不可用
        if (!libraryLoaded) {
            // The state moves straight from NOT_STARTED to FAILED. It never becomes PENDING, and
            // no timeout is scheduled.
            finishFetchIfNeeded(State.FAILED)
            return
        }

        // 读本地缓存中的上次证书作为首次调用参数
        val certificate: String = SharedPreferencesUtil.getString("msa_oaid_cert", "").takeIf { it.isNotBlank() } ?: readCertFromAssets(context)

        // PENDING is set before the SDK call, so a callback that fires during init overwrites it
        // rather than being overwritten.
        state = State.PENDING

        // 任何异常都不能阻止进程后续初始化，统一兜底为 FAILED。
        runCatching {
            // If init throws or returns false, initialized stays false, and neither the timeout
            // nor the certificate refresh starts.
            initialized = MsaNativeLoader.init(context, 1, certificate, oaidCallback)
        }.onFailure {
            state = State.FAILED
        }
        if (!initialized && state == State.PENDING) {
            finishFetchIfNeeded(State.FAILED)
        }

        // 超时兜底：TIMEOUT_MS 后仍为 PENDING 才落为 TIMEOUT，不覆盖已有结果。
        if (initialized) scope.launch {
            delay(TIMEOUT_MS)
            if (state == State.PENDING) {
                finishFetchIfNeeded(State.TIMEOUT)
            }
        }
        // 后台刷新证书缓存，新证书下次启动生效，不影响本次启动。
        if (initialized && !certRefreshing) {
            certRefreshing = true
            refreshCertAsync()
        }
    }

    /** 落定本次拾取的最终状态。*/
    private fun finishFetchIfNeeded(result: State) {
        // This sets the state unconditionally; callers decide whether overwriting is allowed.
        state = result
    }

    /**
     * 读取 assets 中的 OAID 证书文本。
     * @param context 必须能访问 [context.assets]
     */
    private fun readCertFromAssets(context: Context) =
        context.assets.open("cn.zalvatec.koudai.cert.pem")
            .bufferedReader().use { it.readText() }

    /**
     * 把 MSA OAID 与 [DeviceInfoUtil.getOAID] 的结果比对并打日志。
     *
     * 仅在可调试且 MSA 不是主来源时运行；legacy OAID 为空时最多重试 10 次，每次间隔 500ms。
     */
    private fun logComparisonWithLegacy() {
        if (!LogCatUtils.isDebuggable) return
        if (DeviceInfoUtil.shouldUseMsaOaidAsPrimary()) return
        scope.launch {
            var legacy = ""
            // Up to 10 reads with a 500 ms delay after each blank one, so at most about 5 s of
            // waiting.
            for (attempt in 0 until 10) {
                // A throwing read counts as blank and is retried.
                legacy = runCatching { DeviceInfoUtil.getOAID() }.getOrDefault("")
                if (legacy.isNotBlank()) break
                delay(500)
            }
            // Two blank values never count as a match.
            val match = legacy.isNotBlank() && legacy == oaid
            val msaLabel = oaid.ifBlank { "<空>" }
            val legacyLabel = legacy.ifBlank { "<空>" }
            LogCatUtils.i(TAG, "OAID 对比 msa=$msaLabel legacy=$legacyLabel 一致=$match")
        }
    }

    /**
     * OAID 证书异步刷新。
     *
     * 从服务端拉取证书，与缓存不同时写入 SharedPreferences，下次启动生效。
     */
    private fun refreshCertAsync() {
        scope.launch {
            // A null certificate leaves the cached one untouched.
            val cert =configRepositoryLazy.value.getOaidCert()
            if (cert==null) {
                return@launch
            }
            // 与当前缓存比较，证书没变就不写
            if (cert == SharedPreferencesUtil.getString(PREF_KEY_CERT, "")) return@launch
            SharedPreferencesUtil.putString(PREF_KEY_CERT, cert)
            LogCatUtils.i(TAG, "已更新 MSA 证书缓存，下次启动生效")
        }
    }
}
