package cn.zalvatec.tracker

import android.content.Context
import android.os.SystemClock
import cn.zalvatec.tracker.internal.AppLifecycleTracker
import cn.zalvatec.tracker.internal.DeviceProfile
import cn.zalvatec.tracker.internal.ExposureDeduper
import cn.zalvatec.tracker.internal.NetworkSnapshot
import cn.zalvatec.tracker.internal.ProducerReporter
import cn.zalvatec.tracker.internal.ReferrerStore
import cn.zalvatec.tracker.internal.ReportPipeline
import cn.zalvatec.tracker.internal.SessionManager
import cn.zalvatec.tracker.model.EventType
import cn.zalvatec.tracker.model.RawEvent
import java.util.ArrayDeque
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong

object Tracker {

    private const val TAG = "KdctTracker"

    private val initialized = AtomicBoolean(false)
    private var config: TrackerConfig? = null
    private var deviceProfile: DeviceProfile? = null
    private var sessionManager: SessionManager? = null
    private var referrerStore: ReferrerStore? = null
    private var exposureDeduper: ExposureDeduper? = null
    private var pipeline: ReportPipeline? = null
    private var producerReporter: ProducerReporter? = null
    private var lifecycleTracker: AppLifecycleTracker? = null

    /**
     * app 启动基准点(SystemClock.elapsedRealtime), 由 [markAttachBaseContext] 记录。
     *
     * -1 表示尚未记录。
     */
    private val attachElapsedRealtime = AtomicLong(-1L)

    /**
     * app_launch 是否已上报(本进程内只上报一次)。
     */
    private val appLaunchReported = AtomicBoolean(false)

    /**
     * 预初始化缓冲区: init() 执行之前 pipeline 为 null, 此时上报的事件先缓存在这里,
     * init 完成后统一投递。
     *
     * 超过上限时丢弃最老的一条。
     */
    private const val PRE_INIT_BUFFER_MAX = 32

    private val preInitBuffer: ArrayDeque<RawEvent> = ArrayDeque()

    /** 保护 [preInitBuffer]。 */
    private val preInitLock = Any()

    /**
     * Before init, config is null, so buffered events carry "unknown" as their network even if
     * they are delivered later.
     */
    private fun network(): String =
        config?.context?.applicationContext
            ?.let { NetworkSnapshot.current(it) }
            ?: "unknown"

    /**
     * 清空 pipeline 的 userId。未调用 init 之前为空操作。
     */
    @JvmStatic
    fun clearUserId() {
        // These setters only forward to the pipeline. Before init nothing is stored, so a value
        // set then is lost and must be set again after init.
        pipeline?.clearUserId()
    }

    /**
     * 缓冲一条事件(pipeline 未初始化时调用). 超上限丢最老.
     */
    private fun bufferBeforeInit(raw: RawEvent) {
        synchronized(preInitLock) {
            // Caps the buffer at PRE_INIT_BUFFER_MAX (32). When the 33rd event arrives, the oldest
            // one is dropped.
            if (preInitBuffer.size >= PRE_INIT_BUFFER_MAX) preInitBuffer.removeFirst()
            preInitBuffer.addLast(raw)
        }
    }

    /**
     * init 成功后一次性把缓冲期事件喂进 [pipeline]. 在 init() 内 pipeline 已赋值之后调用.
     * 顺序: 按入队顺序.
     */
    private fun drainPreInitBuffer(pipe: ReportPipeline) {
        val drained: List<RawEvent>
        synchronized(preInitLock) {
            // If the buffer is empty, return without copying. Init normally takes this path when
            // no events were tracked early.
            if (preInitBuffer.isEmpty()) return
            // Copy and clear under the lock, then enqueue outside it, so the pipeline is never
            // called while preInitLock is held.
            drained = preInitBuffer.toList()
            preInitBuffer.clear()
        }
        drained.forEach { pipe.enqueue(it) }
    }

    private fun enqueue(raw: RawEvent, flushNow: Boolean = false) {
        // Reads the field once into a local, so the null check and the call below use the same
        // reference.
        val pipe = pipeline
        if (pipe == null) {
            // Before init the event is kept in the pre-init buffer. flushNow is not stored with
            // it, so a drained event never forces an immediate flush.
            bufferBeforeInit(raw)
            return
        }
        pipe.enqueue(raw, flushNow = flushNow)
    }

    /**
     * SDK 初始化入口。
     *
     * 调用后行为:
     * - ProducerReporter 已启动;
     * - lifecycle 监听已注册;
     * - init 之前缓冲的事件已投递到 pipeline。
     *
     * 重复调用: CAS 防覆盖, 后续调用直接忽略。
     */
    @JvmStatic
    fun init(config: TrackerConfig) {
        // The flag is set before any component exists. A concurrent caller that loses the CAS
        // returns at once, even though the fields may still be null while the winner is building
        // them.
        if (!initialized.compareAndSet(false, true)) {
            return
        }
        val ctx = config.context.applicationContext
        this.config = config

        val profile = DeviceProfile(
            context = ctx,
            channel = config.channel,
            sdkVersion = config.sdkVersion,
            deviceIdProvider = config.deviceIdProvider,
        )
        this.deviceProfile = profile

        val session = SessionManager(
            sessionTimeoutMs = config.sessionTimeoutMs,
            playerKeepsSession = config.playerKeepsSession,
        )
        this.sessionManager = session

        val refStore = ReferrerStore()
        this.referrerStore = refStore

        val exposureDedup = ExposureDeduper(maxSize = config.expDedupMaxSize)
        this.exposureDeduper = exposureDedup

        // ProducerReporter 在 ReportPipeline 之前创建并启动, 作为依赖注入 pipeline.
        val producer = ProducerReporter(ctx, config)
        this.producerReporter = producer
        // The producer is started before the pipeline that receives it is built.
        producer.start()

        val pipe = ReportPipeline(
            config = config,
            deviceProfile = profile,
            sessionManager = session,
            referrerStore = refStore,
            exposureDeduper = exposureDedup,
            producerReporter = producer,
        )
        // The pipeline is published before the lifecycle tracker and the drain. Events that arrive
        // from now on go straight to the pipeline, not to the buffer.
        this.pipeline = pipe

        // 第四个参数: 当前网络类型的提供者.
        lifecycleTracker = AppLifecycleTracker(
            sessionManager = session,
            referrerStore = refStore,
            pipeline = pipe,
            { NetworkSnapshot.current(ctx) },
            playerKeepsSession = config.playerKeepsSession,
        ).also { it.register() }

        // 投递 init 之前缓冲的事件.
        drainPreInitBuffer(pipe)
    }

    /**
     * 旧入口, 等同于 [markAttachBaseContext]。
     */
    @Deprecated("Use markAttachBaseContext()", ReplaceWith("markAttachBaseContext()"))
    @JvmStatic
    fun markAppCreate() {
        markAttachBaseContext()
    }

    /**
     * 记录启动基线. 应在 Application.attachBaseContext 内尽早调用,
     * 使 duration_ms 尽可能贴近真实启动到首屏的耗时.
     *
     * 幂等: 首次调用写入 attachElapsedRealtime, 后续调用丢弃.
     */
    @JvmStatic
    fun markAttachBaseContext() {
        // Only the first call writes the value. Later calls leave the baseline unchanged.
        attachElapsedRealtime.compareAndSet(-1L, SystemClock.elapsedRealtime())
    }

    /**
     * 采集 app_launch 冷启动测速并入队.
     *
     * 当 pid 等于 [TrackerConfig.homePagePid] 时, 本进程第一次命中发 app_launch 事件并立即刷新.
     *
     * 去重: 使用 [appLaunchReported] CAS, 同一进程只成功执行一次.
     *
     * 数据来源:
     * - duration_ms = elapsedRealtime() - 启动基准(见 [resolveLaunchStartElapsedRealtime]), 不小于 0
     * - is_first_launch -- [DeviceProfile.peekIsFirstLaunch]
     * - launch_type: 固定为 "cold"
     * - oaid: 由 [DeviceProfile.refreshOaid] + [DeviceProfile.oaid] 提供, 为空时不带
     */
    private fun maybeReportAppLaunchOnHomePv(pid: String) {
        val localConfig = config ?: return
        val profile = deviceProfile ?: return
        val pipe = pipeline ?: return
        if (pid != localConfig.homePagePid) return
        // The CAS runs only after the config/profile/pipeline checks and the pid match. A home PV
        // tracked before init does not use up the single launch report, although it emits no
        // app_launch either.
        if (!appLaunchReported.compareAndSet(false, true)) return

        // For example, a start value of 10_000 and a current value of 11_250 give duration_ms =
        // 1250. A negative result is clamped to 0.
        val durationMs = (SystemClock.elapsedRealtime() - resolveLaunchStartElapsedRealtime()).coerceAtLeast(0L)
        // isFirstLaunch 只读不写, 写入由传给 pipeline 的回调提交.
        val isFirstLaunch = profile.peekIsFirstLaunch()
        profile.refreshOaid()
        val oaid = profile.oaid()

        val pairs = mutableMapOf<String, Any>(
            "is_first_launch" to isFirstLaunch,
            "launch_type" to "cold",
            "duration_ms" to durationMs,
        )
        // oaid is added only when it is non-empty, so a blank id never appears in params.
        if (oaid.isNotEmpty()) pairs["oaid"] = oaid

        val raw = RawEvent(
            eventType = EventType.SYS,
            params = pairs,
            category = "app",
            action = "launch",
            status = "success",
            traceTime = now(),
            network = network(),
        )
        // The first-launch flag is committed only through this callback, and only when
        // isFirstLaunch is true. If the pipeline never calls it back, the next cold start reports
        // is_first_launch = true again.
        val onReported: (() -> Unit)? = if (isFirstLaunch) ({ profile.commitFirstLaunchReported() }) else null
        pipe.enqueue(raw, flushNow = true, onReported)
    }

    /**
     * 解析 app 启动基准。
     *
     * 三级 fallback:
     * 1. [markAttachBaseContext] 记录的值;
     * 2. [android.os.Process.getStartElapsedRealtime] — 进程启动时间, 与 elapsedRealtime() 同 base;
     * 3. 当前 elapsedRealtime.
     */
    private fun resolveLaunchStartElapsedRealtime(): Long {
        val attached = attachElapsedRealtime.get()
        // -1 (not yet recorded) and 0 both fall through to the process start time.
        if (attached > 0L) return attached
        // Process.getStartElapsedRealtime exists only on API 24 and above. On older systems the
        // call throws, and the current time is used instead, which makes duration_ms close to 0.
        return runCatching { android.os.Process.getStartElapsedRealtime() }
            .getOrElse { SystemClock.elapsedRealtime() }
    }

    /**
     * 用户登录 / 切账号后调用, 后续事件带上 userId。未调用 init 之前为空操作。
     */
    @JvmStatic
    fun setUserId(uid: String) {
        pipeline?.setUserId(uid)
    }

    /**
     * credential 就绪后回调, 通知 [ProducerReporter]。
     *
     * 未调用 Tracker.init 之前调用本方法为空操作.
     */
    @JvmStatic
    fun notifyCredentialReady() {
        producerReporter?.notifyCredentialUpdated()
    }

    /**
     * 设置 NTP 时间偏移量, 委派 [ProducerReporter.applyNtpOffset].
     *
     * @param offsetSec 时间偏移(秒).
     */
    @JvmStatic
    fun setNtpTimeOffsetSec(offsetSec: Int) {
        producerReporter?.applyNtpOffset(offsetSec)
    }

    /**
     * 播放状态接入入口: 播放中传 true; 停止时传 false.
     */
    @JvmStatic
    fun setPlayerActive(active: Boolean) {
        sessionManager?.setPlayerActive(active)
    }

    /**
     * 手动上报一次 PV(页面浏览)。
     *
     * 若 pid 为首页 pid, 本进程首次调用时同时上报 app_launch。
     *
     * @param pid page id
     * @param params 业务属性附加(可空)
     */
    @JvmStatic
    fun trackPV(pid: String, params: Map<String, Any>? = null) {
        // The launch check runs before the PV is enqueued. On the first home PV, app_launch
        // therefore enters the pipeline ahead of that PV and is flushed immediately.
        maybeReportAppLaunchOnHomePv(pid)
        enqueue(RawEvent(
            eventType = EventType.PV,
            pid = pid,
            eid = null,
            params = params,
            category = null,
            action = null,
            status = null,
            traceTime = now(),
            network = network(),
        ))
    }

    /**
     * 上报一条点击事件。
     *
     * @param pid page id
     * @param eid event id
     * @param params 业务属性附加(可空)
     */
    @JvmStatic
    fun trackClick(module: String, action: String, params: Map<String, Any?>? = null) {
        enqueue(RawEvent(
            eventType = EventType.CLK,
            pid = module,
            eid = action,
            params = params,
            category = null,
            action = null,
            status = null,
            traceTime = now(),
            network = network(),
        ))
    }

    /** [trackClick] under the names the Me page passes (page/element/extraParams). */
    @JvmStatic @JvmName("trackClickExtra")
    fun trackClick(page: String, element: String, extraParams: Map<String, Any>) = trackClick(module = page, action = element, params = extraParams)

    /**
     * 上报一条曝光事件(卡片/模块可见)。
     *
     * @param pid page id
     * @param eid event id
     * @param params 业务属性附加(可空)
     */
    @JvmStatic
    fun trackExposure(module: String, action: String, params: Map<String, Any?>? = null) {
        enqueue(RawEvent(
            eventType = EventType.EXP,
            pid = module,
            eid = action,
            params = params,
            category = null,
            action = null,
            status = null,
            traceTime = now(),
            network = network(),
        ))
    }

    /**
     * 上报一条系统事件(非 EXP/PV/CLK 的事件)。
     *
     * @param category 事件分类
     * @param action 事件动作
     * @param status 事件状态
     * @param params 业务属性附加(可空)
     * @param pid 可选 page id
     * @param eid 可选; 与 pid 对应的 event id
     */
    @JvmStatic
    @JvmOverloads
    fun trackSys(
        category: String,
        action: String,
        status: String,
        payload: Map<String, Any?>? = null,
        pid: String? = null,
        eid: String? = null,
    ) {
        enqueue(RawEvent(
            eventType = EventType.SYS,
            pid = pid,
            eid = eid,
            params = payload,
            category = category,
            action = action,
            status = status,
            traceTime = now(),
            network = network(),
        ))
    }

    /**
     * Uses wall-clock time, unlike the launch duration, which uses elapsedRealtime and is not
     * affected by clock changes.
     */
    private fun now(): Long = System.currentTimeMillis()

    /** [RawEvent] under the names this file passes (category/action/status of SYS events, traceTime). */
    private fun RawEvent(
        eventType: EventType, pid: String? = null, eid: String? = null, params: Map<String, Any?>?,
        category: String?, action: String?, status: String?, traceTime: Long, network: String,
    ) = cn.zalvatec.tracker.model.RawEvent(eventType, pid, eid, params, category, action, status, traceTime, network)

    /**
     * SDK 是否已初始化.
     *
     * @return true → init 已调用; false → SDK 未初始化.
     */
    @JvmStatic
    val isInitialized: Boolean
        get() = initialized.get()
}
