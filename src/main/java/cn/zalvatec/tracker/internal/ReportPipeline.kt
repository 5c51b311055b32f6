/*
 * Runs every event on one handler thread: enqueue posts it, and process validates it, samples it,
 * drops repeated exposures, resolves the referrer, adds device and config fields, flattens the
 * result and passes it to ProducerReporter. Because posts run in order on that single thread,
 * events reach the reporter in the order they were enqueued. The user id is set from any thread
 * through an atomic reference. destroy blocks new events and tears down only after the events
 * already queued.
 */
package cn.zalvatec.tracker.internal

import android.os.Handler
import android.os.HandlerThread
import cn.zalvatec.tracker.TrackerConfig
import cn.zalvatec.tracker.model.EventType
import cn.zalvatec.tracker.model.RawEvent
import java.util.concurrent.ThreadLocalRandom
import java.util.concurrent.atomic.AtomicReference

/**
 * 单线程 worker:串行校验→采样→曝光去重→组装→交给 ProducerReporter。
 */
internal class ReportPipeline(
    private val config: TrackerConfig,
    private val deviceProfile: DeviceProfile,
    private val sessionManager: SessionManager,
    private val referrerStore: ReferrerStore,
    private val exposureDeduper: ExposureDeduper,
    private val producerReporter: ProducerReporter,
) {
    private val tag = "Tracker.Pipeline"
    /**
     * Callers write this from any thread and the worker reads it. It holds null instead of a blank
     * id, so flatten leaves out the uid key.
     */
    private val uidRef = AtomicReference<String?>(null)

    @Volatile
    private var destroyed = false

    private val thread = HandlerThread("kdct-tracker").apply { start() }
    private val handler = Handler(thread.looper)

    /**
     * Only SYS events whose lowercased category is perf or network are sampled, and all other
     * events pass. The rate is clamped to 0..1, so 1.5 keeps every such event and -0.2 drops every
     * one. At 0.25, an event passes when a random draw in [0,1) is below 0.25.
     */
    private fun passSampling(raw: RawEvent): Boolean {
        if (raw.eventType != EventType.SYS) return true
        val c = (raw.sysCategory ?: "").lowercase()
        if (c != "perf" && c != "network") return true
        val r = config.highVolumeSysSampleRate.coerceIn(0.0, 1.0)
        if (r >= 1.0) return true
        if (r <= 0.0) return false
        return ThreadLocalRandom.current().nextDouble() < r
    }

    fun enqueue(raw: RawEvent, flushNow: Boolean = false, onAccepted: (() -> Unit)? = null, persist: Boolean = false) { // persist: ProducerReporter keeps every log persistent
        // This check runs on the caller's thread, so an event posted just before destroy is still
        // processed.
        if (destroyed) return
        handler.post { process(raw, flushNow, onAccepted) }
    }

    fun requestBatchFlush() {
        handler.post { producerReporter.requestBatchFlush() }
    }

    fun destroy() {
        destroyed = true
        // The teardown is posted instead of run directly, so events already queued reach the
        // reporter before it is destroyed and the thread quits.
        handler.post {
            producerReporter.destroy()
            thread.quitSafely()
        }
    }

    fun onSessionRotated() {
        exposureDeduper.clear()
    }

    fun setUserId(uid: String?) {
        uidRef.set(if (uid.isNullOrBlank()) null else uid)
    }

    fun clearUserId() {
        uidRef.set(null)
    }

    private fun process(raw: RawEvent, flushNow: Boolean, onAccepted: (() -> Unit)? = null) {
        try {
            if (!EventValidator.validate(raw, config.debug)) return
            if (!passSampling(raw)) {
                if (config.debug) {
                    raw.sysCategory
                    raw.sysAction
                }
                return
            }

            val sid = sessionManager.currentSid()

            // Exposure checks run before the referrer step, so a dropped exposure never reaches
            // the referrer store. The key is sid, pid and eid (empty when null) and the content_id
            // param as text.
            if (raw.eventType == EventType.EXP) {
                val pid = raw.pid
                val eid = raw.eid
                val cid = (raw.params?.get("content_id"))?.toString()
                if (!exposureDeduper.tryAcquire(sid, pid ?: "", eid ?: "", cid)) {
                    config.debug
                    return
                }
            }

            // A page view with a non-blank pid uses the value returned by onPageView. Every other
            // event, including a page view without a pid, reads the current referrer.
            val referrer = when (raw.eventType) {
                EventType.PV -> if (!raw.pid.isNullOrBlank()) {
                    referrerStore.onPageView(raw.pid)
                } else {
                    referrerStore.referrer()
                }
                else -> referrerStore.referrer()
            }

            val common = linkedMapOf<String, Any?>(
                "app_version" to deviceProfile.appVersion,
                "os" to deviceProfile.os,
                "os_version" to deviceProfile.osVersion,
                "network" to raw.network,
                "channel" to deviceProfile.channel,
                "referrer" to (referrer ?: ""),
                "sdk_version" to deviceProfile.sdkVersion,
                "schema_version" to config.schemaVersion,
            )

            val flat = SlsFlattener.flatten(
                eventType = raw.eventType.value,
                pid = raw.pid,
                eid = raw.eid,
                uid = uidRef.get(),
                did = deviceProfile.did,
                sid = sid,
                timestampMs = raw.timestampMs,
                params = raw.params,
                common = common,
                sysCategory = raw.sysCategory,
                sysAction = raw.sysAction,
                sysStatus = raw.sysStatus,
            )

            producerReporter.addLog(flat, flushNow, onAccepted)
        } catch (e: Exception) {
            e.message
        }
    }
}
