/*
 * Turns process-wide foreground and background transitions into SYS events for the report
 * pipeline. After register adds this observer to the ProcessLifecycleOwner lifecycle, onStart asks
 * the session manager whether the session rotated, tells the pipeline if so, stamps foregroundAtMs
 * and enqueues a foreground event. onStop notifies the session manager, measures the time since
 * that stamp, and enqueues a persisted background event followed by a batch flush request.
 * foregroundAtMs is the only state shared by the two callbacks.
 */
package cn.zalvatec.tracker.internal

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import cn.zalvatec.tracker.model.EventType
import cn.zalvatec.tracker.model.RawEvent

/**
 * 应用生命周期：前后台切换上报与会话决策。
 *
 * ▸ 通过 `ProcessLifecycleOwner` 观察整个进程的 ON_START/ON_STOP，
 *   即进入前台、退到后台时各触发一次。
 * ▸ 进入前台时由 [SessionManager] 决定是否新建会话；会话变更时通知上报管线。
 * ▸ 进入前台/回到后台各产生一条 SYS 事件；「回到后台」额外触发一次批量刷新。
 * ▸ 需在主线程调用（ProcessLifecycleOwner 的观察者要求主线程）。
 */
internal class AppLifecycleTracker(
    private val sessionManager: SessionManager,
    private val referrerStore: ReferrerStore,
    private val pipeline: ReportPipeline,
    private val networkProvider: () -> String,
    private val playerKeepsSession: Boolean,
) : DefaultLifecycleObserver {

    private var registered = false

    /** 进入前台时刻，用于计算会话时长。 */
    private var foregroundAtMs: Long = System.currentTimeMillis()

    fun register() {
        // The flag makes repeated register calls no-ops so the observer is added once; unregister
        // mirrors it.
        if (registered) return
        registered = true
        ProcessLifecycleOwner.get().lifecycle.addObserver(this)
    }

    fun unregister() {
        if (!registered) return
        registered = false
        ProcessLifecycleOwner.get().lifecycle.removeObserver(this)
    }

    /**
     * 进入前台：
     * 1. 评估会话是否需要新建；会话变更时通知上报管线
     * 2. 产生 SYS 事件：app / foreground
     */
    override fun onStart(owner: LifecycleOwner) {
        val rotated = sessionManager.onEnterForeground()
        if (rotated) {
            pipeline.onSessionRotated()
        }
        // Read by onStop; it starts at construction time, so a stop with no prior start measures
        // from construction.
        foregroundAtMs = System.currentTimeMillis()
        pipeline.enqueue(
            RawEvent(
                eventType = EventType.SYS,
                sysCategory = "app",
                sysAction = "foreground",
                sysStatus = "success",
                timestampMs = System.currentTimeMillis(),
                params = mapOf(
                    "referrer" to (referrerStore.referrer() ?: ""),
                    "session_rotated" to rotated,
                ),
                network = networkProvider(),
            ),
        )
    }

    /**
     * 退到后台 → 产生 SYS 事件（持久化入队）。
     *
     * `session_duration_ms` 为本次进入前台至今的时长。
     */
    override fun onStop(owner: LifecycleOwner) {
        sessionManager.onEnterBackground()
        // Clamped so a wall clock stepping backwards gives 0, e.g. stamped at 10_000 and stopped
        // at 9_500 gives 0, not -500.
        val sessionDurationMs = (System.currentTimeMillis() - foregroundAtMs).coerceAtLeast(0L)
        // 仅当开关开启且播放器仍在播放时记为 true
        val playerActive = playerKeepsSession && sessionManager.isPlayerActive()
        pipeline.enqueue(
            RawEvent(
                eventType = EventType.SYS,
                sysCategory = "app",
                sysAction = "background",
                sysStatus = "success",
                timestampMs = System.currentTimeMillis(),
                params = mapOf(
                    "session_duration_ms" to sessionDurationMs,
                    "page" to (referrerStore.currentPage() ?: ""),
                    "player_active" to playerActive,
                ),
                network = networkProvider(),
            ),
            persist = true,
        )
        // 退到后台时触发批量刷新，把刚入列的事件尽快上报
        pipeline.requestBatchFlush()
    }
}
