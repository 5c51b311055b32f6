/*
 * Sends ad playback lifecycle events (enter, show, complete, exit, click) to AdPlaybackRepository.
 * Each public reportX method builds an AdPlaybackAdPayload and passes it to report. Show,
 * complete, exit and click build it from UnifiedAdInfo through AdPlaybackPayloadMapper, while
 * enter builds a placeholder. report drops a repeat of the same session, slot and event within 100
 * ms, using the shared recentReports map under a lock. It then queues the request on a
 * one-at-a-time IO scope, where null user and device IDs are filled in.
 */
package cn.zalvatec.koudai.main.ui.ad.api

import android.annotation.SuppressLint
import android.content.Context
import android.provider.Settings

import cn.veldelor.lib_ad.unified.AdPlaybackAdPayload
import cn.veldelor.lib_ad.unified.AdPlaybackPayloadMapper
import cn.veldelor.lib_ad.unified.UnifiedAdInfo
import cn.veldelor.lib_base.utils.UserManager

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import org.json.JSONObject

import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

/**
 * 广告播放闭环数据上报工具类
 * 必须在可读广告信息时立刻上报，不要延迟上报。
 *
 * 去重机制：在配置时间窗口内（100毫秒），同一事件（playSessionId + slotId + eventType）只上报第一次
 *          避免短时间内因不同原因重复上报同一事件
 */
object AdPlaybackTracker {

    /**
     * 事件类型枚举
     */
    enum class EventType(val value: String) {
        ENTER("enter"),         // 页面进入
        SHOW("show"),           // 广告展示
        COMPLETE("complete"),   // 播放完成
        EXIT("exit"),           // 页面退出
        CLICK("click")          // 点击
    }

    private val repository = AdPlaybackRepository()
    /**
     * Limiting the IO dispatcher to parallelism 1 makes the coroutines launched here run one at a
     * time instead of concurrently.
     */
    private val reportScope = CoroutineScope(Dispatchers.IO.limitedParallelism(1))

    /** 记录已上报的事件（eventKey -> 上报时间），用于去重 */
    private val recentReports = ConcurrentHashMap<String, Long>()

    /** 去重时间窗口（毫秒）：同一事件在此时间内只上报第一次 */
    private const val DEDUPLICATION_WINDOW_MS = 100L

    /**
     * 获取设备ID（Android Device ID）
     */
    @SuppressLint("HardwareIds")
    private fun getDeviceId(context: Context): String {
        // A null ANDROID_ID or any exception from the lookup gives an empty string, which report
        // later sends as a null deviceId.
        return try {
            Settings.Secure.getString(
                context.contentResolver,
                Settings.Secure.ANDROID_ID
            ) ?: ""
        } catch (e: Exception) {
            ""
        }
    }

    /**
     * 生成 playSessionId（UUID格式）
     */
    fun generatePlaySessionId(): String {
        // A fresh random UUID on every call, so callers must keep one ID for all events of a
        // playback; the dedup key includes it.
        return UUID.randomUUID().toString()
    }

    /**
     * 上报广告播放数据
     * 每次可读到广告信息时立刻上报，不要延迟上报。
     *
     * 去重机制：在配置的时间窗口内（100毫秒），同一事件（playSessionId + slotId + eventType）只上报第一次
     *          避免短时间内因不同原因重复上报同一事件
     *
     * @param context 上下文
     * @param playSessionId 播放会话ID
     * @param slotId 广告位ID (slotId→placementId)
     * @param eventType 事件类型
     * @param userId 用户ID（可选，如果为null则自动获取）
     * @param deviceId 设备ID（可选，如果为null则自动获取）
     * @param extra 额外扩展数据（JSON格式字符串）
     * @param adPayload 统一组装好的广告字段
     * @param scope 协程作用域（可选）
     */
    fun report(
        context: Context,
        playSessionId: String,
        slotId: String,
        eventType: EventType,
        userId: Long? = null,
        deviceId: String? = null,
        extra: String? = null,
        adPayload: AdPlaybackAdPayload? = null,
        isCache: Int? = null,
        scope: CoroutineScope = CoroutineScope(Dispatchers.IO)
    ) {
        // 生成事件唯一键：playSessionId + slotId + eventType
        val eventKey = "${playSessionId}_${slotId}_${eventType.value}"
        // Wall-clock time: if the clock moves backwards, timeDiff comes out negative and below the
        // window, so the event is dropped.
        val currentTime = System.currentTimeMillis()

        // 检查去重：在时间窗口内，同一事件只上报第一次
        synchronized(recentReports) {
            // The check and the put happen under one lock, so two threads reporting the same key
            // at once produce exactly one send.
            val lastReportTime = recentReports[eventKey]
            if (lastReportTime != null) {
                val timeDiff = currentTime - lastReportTime
                // Example: show at t=1000 is sent; a repeat at 1050 gives diff 50 and is dropped
                // without updating the stored time. A repeat at 1100 gives diff 100, which is not
                // below 100, so it is sent and stored as 1100.
                if (timeDiff < DEDUPLICATION_WINDOW_MS) {
                    // 在时间窗口内，已经上报过，跳过
                    return
                }
            }
            // 记录本次上报时间
            recentReports[eventKey] = currentTime

            // 清理过期的记录（超过窗口时间的记录）
            recentReports.entries.removeAll { (_, time) ->
                currentTime - time > DEDUPLICATION_WINDOW_MS * 10 // 保留10倍窗口时间的数据
            }
        }

        // Only events that passed dedup get here. Just before this, each accepted call pruned
        // entries older than 1000 ms (ten windows), which bounds the map and leaves the 100 ms
        // check unaffected.
        reportScope.launch {
            // ID lookups run on the report worker, not the caller's thread. A user ID of 0,
            // whether passed or returned, is sent as null.
            val finalUserId = userId ?: UserManager.getUserId()
            val finalDeviceId = deviceId ?: getDeviceId(context)
            val payload = adPayload

            // Apart from the IDs, every ad field is copied from the payload, so a null adPayload
            // sends all ad fields as null.
            val request = AdPlaybackReportRequest(
                playSessionId = playSessionId,
                slotId = slotId,
                userId = if (finalUserId != 0L) finalUserId else null,
                deviceId = finalDeviceId.takeIf { it.isNotEmpty() },
                eventType = eventType.value,
                extra = extra,
                adPlatform = payload?.adPlatform,
                networkName = payload?.networkName,
                adSourceId = payload?.adSourceId,
                showId = payload?.showId,
                publisherRevenue = payload?.publisherRevenue,
                adInfo = payload?.adInfoJson,
                requestId = payload?.requestId,
                encEcpmInfo = payload?.encEcpmInfo,
                secretId = payload?.secretId,
                isCache = isCache,
                transId = payload?.transId
            )

            // report has already returned to its caller by the time this runs, so callers never
            // see the outcome of the send.
            repository.reportAdPlayback(request)
        }
    }

    /**
     * 上报广告点击数据
     * @param context 上下文
     * @param playSessionId 播放会话ID
     * @param slotId 广告位ID (slotId→placementId)
     * @param adInfo 广告信息
     */
    fun reportClick(
        context: Context,
        playSessionId: String,
        slotId: String,
        adInfo: UnifiedAdInfo,
        adPlatform: String? = null,
        userId: Long? = null,
        deviceId: String? = null,
        extra: String? = null,
        isCache: Int? = null
    ) {
        // The mapper runs on the caller's thread before report is called, so the payload is built
        // even when dedup then drops the event.
        report(
            context = context,
            playSessionId = playSessionId,
            slotId = slotId,
            eventType = EventType.CLICK,
            userId = userId,
            deviceId = deviceId,
            extra = extra,
            adPayload = AdPlaybackPayloadMapper.buildPayload(slotId, adPlatform, adInfo),
            isCache = isCache
        )
    }

    /**
     * 上报广告展示数据
     * @param context 上下文
     * @param playSessionId 播放会话ID
     * @param slotId 广告位ID (slotId→placementId)
     * @param adInfo 广告信息
     */
    fun reportShow(
        context: Context,
        playSessionId: String,
        slotId: String,
        adInfo: UnifiedAdInfo,
        adPlatform: String? = null,
        userId: Long? = null,
        deviceId: String? = null,
        extra: String? = null,
        isCache: Int? = null
    ) {
        // This takes the same path as reportClick but is keyed with "show", so a show and a click
        // in one session and slot never suppress each other.
        report(
            context = context,
            playSessionId = playSessionId,
            slotId = slotId,
            eventType = EventType.SHOW,
            userId = userId,
            deviceId = deviceId,
            extra = extra,
            adPayload = AdPlaybackPayloadMapper.buildPayload(slotId, adPlatform, adInfo),
            isCache = isCache
        )
    }

    /**
     * 上报播放完成数据
     * @param context 上下文
     * @param playSessionId 播放会话ID
     * @param slotId 广告位ID (slotId→placementId)
     * @param adInfo 广告信息
     */
    fun reportComplete(
        context: Context,
        playSessionId: String,
        slotId: String,
        adInfo: UnifiedAdInfo,
        adPlatform: String? = null,
        userId: Long? = null,
        deviceId: String? = null,
        extra: String? = null,
        isCache: Int? = null
    ) {
        // The key uses "complete", so a completion reported within 100 ms of a show in the same
        // session is still sent.
        report(
            context = context,
            playSessionId = playSessionId,
            slotId = slotId,
            eventType = EventType.COMPLETE,
            userId = userId,
            deviceId = deviceId,
            extra = extra,
            adPayload = AdPlaybackPayloadMapper.buildPayload(slotId, adPlatform, adInfo),
            isCache = isCache
        )
    }

    /**
     * 上报页面进入数据
     * 无广告数据，adInfoJson 仅含占位字段，各渠道字段为空。
     * @param context 上下文
     * @param playSessionId 播放会话ID
     * @param slotId 广告位ID (slotId→placementId)
     */
    fun reportEnter(
        context: Context,
        playSessionId: String,
        slotId: String,
        adPlatform: String? = null,
        userId: Long? = null,
        deviceId: String? = null,
        extra: String? = null,
        isCache: Int? = null
    ) {
        // The platform is resolved once so the placeholder JSON and the payload carry the same
        // value.
        val platform = AdPlaybackPayloadMapper.resolvePlatform(adPlatform)
        // The placeholder holds only two keys, adPlatform and placementId, with slotId as the
        // placement.
        val placeholderJson = JSONObject().apply {
            put("adPlatform", platform)
            put("placementId", slotId)
        }.toString()
        // No ad is loaded at enter, so every channel field is null and only the platform,
        // placement and placeholder JSON are filled.
        report(
            context = context,
            playSessionId = playSessionId,
            slotId = slotId,
            eventType = EventType.ENTER,
            userId = userId,
            deviceId = deviceId,
            extra = extra,
            adPayload = AdPlaybackAdPayload(
                adPlatform = platform,
                placementId = slotId,
                networkName = null,
                adSourceId = null,
                showId = null,
                publisherRevenue = null,
                requestId = null,
                encEcpmInfo = null,
                secretId = null,
                adInfoJson = placeholderJson
            ),
            isCache = isCache
        )
    }

    /**
     * 上报页面退出数据
     * @param context 上下文
     * @param playSessionId 播放会话ID
     * @param slotId 广告位ID (slotId→placementId)
     * @param adInfo 广告信息
     */
    fun reportExit(
        context: Context,
        playSessionId: String,
        slotId: String,
        adInfo: UnifiedAdInfo,
        adPlatform: String? = null,
        userId: Long? = null,
        deviceId: String? = null,
        extra: String? = null,
        isCache: Int? = null
    ) {
        // Unlike reportEnter, exit requires adInfo, so its payload carries the ad fields read at
        // exit time.
        report(
            context = context,
            playSessionId = playSessionId,
            slotId = slotId,
            eventType = EventType.EXIT,
            userId = userId,
            deviceId = deviceId,
            extra = extra,
            adPayload = AdPlaybackPayloadMapper.buildPayload(slotId, adPlatform, adInfo),
            isCache = isCache
        )
    }
}
