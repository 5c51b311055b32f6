/*
 * Moves flattened event maps onto a single background looper thread and writes them into a native
 * SLS log producer. The producer is created lazily once a credential with key id and secret and a
 * complete endpoint/project/logstore destination is available. Apart from the atomics, producer
 * state is touched only inside blocks posted to ioHandler. Logs that arrive before the producer
 * exists wait in a bounded FIFO, which is drained in order when creation succeeds. Flushing
 * happens either per log (flushNow) or through a one-shot flag plus a briefly shortened packet
 * timeout, and destroy tears everything down and stops the thread.
 */
package cn.zalvatec.tracker.internal

import android.content.Context
import android.os.Handler
import android.os.HandlerThread
import cn.zalvatec.tracker.TrackerConfig
import cn.zalvatec.tracker.TrackerCredential
import com.aliyun.sls.android.producer.Log
import com.aliyun.sls.android.producer.LogProducerCallback
import com.aliyun.sls.android.producer.LogProducerClient
import com.aliyun.sls.android.producer.LogProducerConfig
import com.aliyun.sls.android.producer.LogProducerException
import com.aliyun.sls.android.producer.LogProducerResult
import java.io.File
import java.util.ArrayDeque
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger

/**
 * 埋点上报（SLS producer JNI）。
 *
 * 可靠性说明：
 * - 默认开启 producer 的持久化（Persistent*），已落入持久缓存的数据可在下次启动后补发。
 * - `flushNow` 用于降低丢失窗口，而非保证单条强实时上报。
 *
 * 运行线程说明：
 * - JNI 的 createLogProducer / setNtpTimeOffset / addLog 可能耗时，因此统一放到单独的 IO 线程执行，避免阻塞主线程。
 * - 业务调用链只负责把 flat 日志丢到 IO 线程，不在调用线程触发 native 初始化/发送。
 *
 * 生命周期：
 * - ioThread、ioHandler 在构造时创建；`start()` 在 IO 线程上异步执行首次 createLogProducer。
 * - `destroy()` 在 ioHandler 上销毁 producer 并退出 ioThread。
 * - `addLog` 允许在未 start 时调用，会先入队，待拿到凭证后由 ensureStarted 创建 client 并 drain。
 */
internal class ProducerReporter(
    private val appContext: Context,
    private val config: TrackerConfig,
) {

    /**
     * Written only on the IO thread, and set true only after client and producerConfig have both
     * been assigned.
     */
    @Volatile
    private var ready: Boolean = false

    /** Set on the IO thread by destroy; afterwards ensureStarted builds no new producer. */
    private var destroyed: Boolean = false

    private val tag: String = "KdctTracker"

    /** 后台 IO 线程：承载 JNI 初始化/发送，避免阻塞主线程。 */
    private val ioThread: HandlerThread = HandlerThread("kdct-tracker-io").apply { start() }

    /**
     * Posted blocks run one at a time and in order on ioThread, which serialises access to client,
     * producerConfig, appliedSecurityToken and the pending queue.
     */
    private val ioHandler: Handler = Handler(ioThread.looper)

    /**
     * One-shot request set by requestBatchFlush; the next write consumes it with getAndSet and
     * sends that log with the flush flag.
     */
    private val forceFlushNext = AtomicBoolean(false)
    private val pendingUnflushed = AtomicInteger(0)

    private var client: LogProducerClient? = null
    private var producerConfig: LogProducerConfig? = null
    private var appliedSecurityToken: String? = null

    /** 待发送日志；在未 start / 未有凭证时先入队，待初始化完成后由 IO 线程 drain。maxPendingBeforeReady 防止无限堆积内存。 */
    data class PendingLog(val flat: Map<String, String>, val flushNow: Boolean, val onAccepted: (() -> Unit)?)
    private val pendingBeforeReady = ArrayDeque<PendingLog>()
    /**
     * When the queue is full, enqueueBeforeReady drops the oldest entries first, so the 801st
     * queued log evicts the 1st.
     */
    private val maxPendingBeforeReady = 800

    fun start() {
        // Only schedules creation; a missing credential leaves the reporter unstarted without
        // error, and a later addLog or notifyCredentialUpdated retries.
        ioHandler.post { ensureStarted() }
    }

    fun addLog(flat: Map<String, String>, flushNow: Boolean = false, onAccepted: (() -> Unit)? = null) {
        if (config.debug) SlsFlattener.debugLog(tag, flat)
        ioHandler.post { doAddLog(flat, flushNow, onAccepted) }
    }

    /**
     * 应用来自 [NtpOffsetSync.syncAsync] 的 NTP 时间偏移量。
     * JNI setNtpTimeOffset 可能较慢，转发到 IO 线程执行以免阻塞主线程。
     */
    fun applyNtpOffset(offsetSec: Int) {
        ioHandler.post {
            try {
                producerConfig?.setNtpTimeOffset(offsetSec)
            } catch (_: Exception) { }
        }
    }

    fun requestBatchFlush() {
        ioHandler.post {
            if (!ready || client == null) {
                return@post
            }
            // Set before the unflushed check, so even with nothing waiting the next log is still
            // sent with the flush flag.
            forceFlushNext.set(true)
            if (pendingUnflushed.get() <= 0) {
                return@post
            }
            // 通过把 timeout 临时降到 1ms，促使 native 侧尽快发出 packet；200ms 后恢复。
            try {
                val cfg = producerConfig ?: return@post
                // Removing the pending restore first means repeated requests keep the 1 ms timeout
                // until 200 ms after the last one, instead of stacking restores.
                ioHandler.removeCallbacks(restoreTimeoutRunnable)
                cfg.setPacketTimeout(1)
                ioHandler.postDelayed(restoreTimeoutRunnable, 200L)
            } catch (_: Exception) { }
        }
    }

    private val restoreTimeoutRunnable = Runnable {
        try {
            val cfg = producerConfig ?: return@Runnable
            // Same value as at creation: the interval floored at 1000 ms, so a 300 ms interval
            // restores to 1000.
            cfg.setPacketTimeout(config.flushIntervalMs.toInt().coerceAtLeast(1_000))
        } catch (_: Exception) { }
    }

    fun notifyCredentialUpdated() {
        ioHandler.post {
            ensureStarted()
            if (ready) {
                refreshCredentialIfNeeded()
            }
            drainPendingBeforeReady()
        }
    }

    private fun drainPendingBeforeReady() {
        val c = client ?: return
        if (!ready) return
        while (pendingBeforeReady.isNotEmpty()) {
            val p = pendingBeforeReady.removeFirst()
            writeToProducer(c, p.flat, p.flushNow, p.onAccepted)
        }
    }

    fun destroy() {
        // Cancels a scheduled timeout restore right away; a restore scheduled later finds
        // producerConfig null after teardown and returns.
        ioHandler.removeCallbacks(restoreTimeoutRunnable)
        ioHandler.post {
            // Blocks queued before this one still run first; after quitSafely, later posts are not
            // run, so the reporter cannot be restarted.
            destroyed = true
            pendingBeforeReady.clear()
            try {
                client?.destroyLogProducer()
            } catch (_: Exception) { }
            client = null
            producerConfig = null
            ready = false
            appliedSecurityToken = null
            pendingUnflushed.set(0)
            forceFlushNext.set(false)
            ioThread.quitSafely()
        }
    }

    private fun doAddLog(flat: Map<String, String>, flushNow: Boolean, onAccepted: (() -> Unit)?) {
        // Lazy start: ensureStarted drains the older queued logs before returning, so this log is
        // written after all of them.
        if (!ready || client == null) {
            ensureStarted()
        }
        val c = client
        if (!ready || c == null) {
            enqueueBeforeReady(flat, flushNow, onAccepted)
            return
        }
        writeToProducer(c, flat, flushNow, onAccepted)
    }

    private fun enqueueBeforeReady(flat: Map<String, String>, flushNow: Boolean, onAccepted: (() -> Unit)?) {
        while (pendingBeforeReady.size >= maxPendingBeforeReady) {
            pendingBeforeReady.removeFirst()
        }
        pendingBeforeReady.addLast(PendingLog(flat, flushNow, onAccepted))
    }

    private fun writeToProducer(client: LogProducerClient, flat: Map<String, String>, flushNow: Boolean, onAccepted: (() -> Unit)?) {
        try {
            refreshCredentialIfNeeded()

            val log = Log()
            // Example: a timestamp of "5000" with an offset of 3 s becomes 8000 ms in the content
            // and 8 s as the log time; a missing or non-numeric timestamp leaves both untouched.
            val ntpOffsetSec = NtpOffsetSync.currentOffsetSec()
            val tsAdjustedMs = flat["timestamp"]?.toLongOrNull()?.let { it + ntpOffsetSec * 1000L }
            tsAdjustedMs?.let { log.setLogTime(it / 1000) }
            for ((k, v) in flat) {
                if (k == "timestamp" && tsAdjustedMs != null) {
                    log.putContent(k, tsAdjustedMs.toString())
                } else {
                    log.putContent(k, v)
                }
            }
            // getAndSet clears the batch request even when flushNow is already true, so one
            // request covers exactly one write.
            val mustFlush = flushNow || forceFlushNext.getAndSet(false)
            val result = client.addLog(log, if (mustFlush) 1 else 0)
            if (result == LogProducerResult.LOG_PRODUCER_OK) {
                onAccepted?.invoke()
            }
            // A flushed write resets the counter, so requestBatchFlush skips the timeout trick
            // until another unflushed write arrives.
            if (mustFlush) {
                pendingUnflushed.set(0)
            } else {
                pendingUnflushed.incrementAndGet()
            }
        } catch (_: Exception) { }
    }

    private fun refreshCredentialIfNeeded() {
        val cred = config.credentialProvider.getCredential() ?: return
        val token = cred.securityToken
        if (token.isNullOrBlank()) return
        if (token == appliedSecurityToken) return
        try {
            val cfg = producerConfig ?: return
            // Blank overrides keep the destination chosen at creation.
            cred.endpoint?.takeIf { it.isNotBlank() }?.let { cfg.setEndpoint(it) }
            cred.project?.takeIf { it.isNotBlank() }?.let { cfg.setProject(it) }
            cred.logstore?.takeIf { it.isNotBlank() }?.let { cfg.setLogstore(it) }
            cfg.resetSecurityToken(cred.accessKeyId, cred.accessKeySecret, token)
            // Recorded only after resetSecurityToken returns, so an exception keeps the old value
            // and the next write tries again.
            appliedSecurityToken = token
        } catch (_: Exception) { }
    }

    private fun ensureStarted() {
        if (ready && client != null) return
        if (destroyed) return
        val cred = config.credentialProvider.getCredential()
        // Without both key id and secret the call returns quietly; queued logs keep waiting for
        // notifyCredentialUpdated.
        if (cred == null || cred.accessKeyId.isNullOrBlank() || cred.accessKeySecret.isNullOrBlank()) {
            return
        }

        val dest = resolveDestination(cred) ?: return
        val (endpoint, project, logstore) = dest

        try {
            val securityToken = cred.securityToken
            val cfg = if (securityToken.isNullOrBlank()) {
                LogProducerConfig(
                    appContext,
                    endpoint,
                    project,
                    logstore,
                    cred.accessKeyId,
                    cred.accessKeySecret,
                )
            } else {
                LogProducerConfig(
                    appContext,
                    endpoint,
                    project,
                    logstore,
                    cred.accessKeyId,
                    cred.accessKeySecret,
                    securityToken,
                )
            }
            cfg.setTopic("koudai_tracker")

            // 控制批量发送节奏（条数 / 超时 / 字节数）。
            val packetLogCount = config.batchSize.coerceIn(1, 4096)
            // Batch size is clamped to 1..4096, so 0 becomes 1 and 10000 becomes 4096.
            cfg.setPacketLogCount(packetLogCount)
            cfg.setPacketTimeout(config.flushIntervalMs.toInt().coerceAtLeast(1_000))
            cfg.setPacketLogBytes(1024 * 1024)

            // 持久化：让弱网/重启也具备“最终送达”（至少是最终落盘）的能力。
            cfg.setPersistent(1)
            val persistentDir = File(appContext.filesDir, "tracker_sls")
            if (!persistentDir.exists()) persistentDir.mkdirs()
            cfg.setPersistentFilePath(File(persistentDir, "log.dat").absolutePath)
            cfg.setPersistentForceFlush(0)
            cfg.setPersistentMaxFileCount(10)
            cfg.setPersistentMaxFileSize(1024 * 1024)
            cfg.setPersistentMaxLogCount(64 * 1024)

            // 用当前已知的 NTP 偏移量初始化。
            cfg.setNtpTimeOffset(NtpOffsetSync.currentOffsetSec())

            // 运行状态回调：用于识别 token 过期（未授权）并通知宿主。
            val callback = LogProducerCallback { resultCode, _, _, _, _ ->
                val result = LogProducerResult.fromInt(resultCode)
                // Only the unauthorized result reaches the host, and any exception thrown by the
                // host callback is swallowed.
                if (result == LogProducerResult.LOG_PRODUCER_SEND_UNAUTHORIZED) {
                    try {
                        config.onSendUnauthorized?.invoke()
                    } catch (_: Throwable) { }
                }
            }

            producerConfig = cfg
            client = LogProducerClient(cfg, callback)
            appliedSecurityToken = securityToken
            // Set last, so ready never reads true while client is still null.
            ready = true

            // 用 SLS endpoint 作为 NTP 同步目标（为空时传 null）。
            if (config.enableNtpSync) {
                NtpOffsetSync.syncAsync(
                    endpoint.ifBlank { null },
                    config.debug,
                ) { offsetSec ->
                    applyNtpOffset(offsetSec)
                }
            }

            // Queued logs are sent in FIFO order before any new write is handled.
            drainPendingBeforeReady()
        } catch (e: LogProducerException) {
            // ready stays false and the queue is kept, so the next addLog or credential update
            // retries creation.
            ready = false
        } catch (e: Exception) {
            ready = false
        }
    }

    private fun resolveDestination(cred: TrackerCredential): Triple<String, String, String>? {
        // A non-blank credential value wins over config; for example, a credential endpoint of ""
        // falls back to config.endpoint.
        val endpoint = cred.endpoint?.takeIf { it.isNotBlank() } ?: config.endpoint
        val project = cred.project?.takeIf { it.isNotBlank() } ?: config.project
        val logstore = cred.logstore?.takeIf { it.isNotBlank() } ?: config.logstore
        if (endpoint.isNullOrBlank() || project.isNullOrBlank() || logstore.isNullOrBlank()) {
            return null
        }
        return Triple(endpoint, project, logstore)
    }

    /** The producer callback and NTP callback bodies, as the listener adapters call them. */
    companion object {
        /**
         * Mirrors the inline producer callback in ensureStarted: only the unauthorized code
         * invokes the host hook, and errMsg, reqId, callTime and duration are ignored.
         */
        fun onLogProducerResult(r: ProducerReporter, resultCode: Int, errMsg: String?, reqId: String?, callTime: Int, duration: Int) {
            if (LogProducerResult.fromInt(resultCode) == LogProducerResult.LOG_PRODUCER_SEND_UNAUTHORIZED) {
                try { r.config.onSendUnauthorized?.invoke() } catch (_: Throwable) { }
            }
        }

        fun runNtpOffsetCallback(r: ProducerReporter, offsetSec: Int) = r.applyNtpOffset(offsetSec)
    }
}
