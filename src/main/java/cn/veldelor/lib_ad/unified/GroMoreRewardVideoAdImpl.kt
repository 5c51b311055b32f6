/*
 * Loads, pools and shows reward-video ads from the SDK. Each pooled ad is keyed by placement plus
 * the adSlot, taskId, index and coinMount fields of its JSON ext. load waits for the ad manager to
 * be ready. loadInternal then answers from a fresh pool entry, queues the caller behind an
 * in-flight load of the same key, or starts an SDK load; an ext with no valid adSlot bypasses the
 * pool. An entry can be shown only after the SDK's cached callback marks its media ready. show
 * takes a per-placement lock and marks the entry shown, and the listener removes it on close.
 */
package cn.veldelor.lib_ad.unified

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import cn.veldelor.lib_ad.PangleAdManager
import cn.veldelor.lib_ad.config.AdSlotCacheQuota
import cn.veldelor.lib_base.utils.AppEnvironmentUtil
import cn.veldelor.lib_base.utils.LogCatUtils
import cn.veldelor.lib_base.utils.ToastUtils
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdConstant
import com.bytedance.sdk.openadsdk.TTAdLoadType
import com.bytedance.sdk.openadsdk.TTAdManager
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTRewardVideoAd
import com.bytedance.sdk.openadsdk.mediation.ad.MediationAdSlot
import org.json.JSONObject
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicBoolean

/**
 * GroMore（穿山甲 CSJ）激励视频广告实现。
 *
 * 采用缓存/预加载机制：
 * - 缓存 KEY = placementId + ext 中的 adSlot/taskId/index/coinMount
 * - show / setListener / isReady 必须传入合法 ext（含 adSlot），且与缓存时的 ext 一致
 * - ext 无效的实时 load 不入池，直接透传回调
 */
class GroMoreRewardVideoAdImpl private constructor() : IRewardVideoAd {

    /** 激励回调监听（池内广告）：延迟发放奖励的兜底任务及其处理。 */
    interface BuildListener {
        /**
         * Both listener classes back this with their own pending Runnable, so assigning it
         * replaces the delayed grant they would cancel or run on close.
         */
        var rewardFallback: Runnable?
        fun handleRewardVerify(reason: String)
    }

    /** 直载（不入池）广告的监听。 */
    interface DirectLoadListener : BuildListener {
        /**
         * Direct listeners build info from their own ad and transId, since no CachedAd exists for
         * them.
         */
        fun buildAdInfo(): UnifiedAdInfo
    }

    /** 已加载的穿山甲广告 + 加载期携带的 ext（用于 show 时做一致性校验）。 */
    internal class CachedAd(
        val ad: TTRewardVideoAd,
        val key: CacheKey,
        val ext: String?,
        val loadedAt: Long = System.currentTimeMillis(),
        val mediaCached: AtomicBoolean = AtomicBoolean(false),
        val shown: AtomicBoolean = AtomicBoolean(false),
        val loadNotified: AtomicBoolean = AtomicBoolean(false),
        @Volatile var transId: String? = null
    )

    /** 缓存 key：placementId + adKey + taskId/index/coinMount。 */
    internal data class CacheKey(
        val placementId: String,
        val adKey: String,
        val taskId: String? = null,
        val index: Int? = null,
        val coinMount: Int? = null
    ) {
        companion object {
            /**
             * Example: {"adSlot":"a","index":2,"taskId":""} gives CacheKey(placementId, "a", null,
             * 2, null), since a blank taskId becomes null; {"taskId":"t"} with no adSlot gives
             * null.
             */
            fun from(placementId: String, ext: String?): CacheKey? {
                // ★ 严格校验：ext 为空 = 无 adKey = 不允许缓存
                if (ext.isNullOrBlank()) return null
                // Any parse failure, such as ext that is not a JSON object, is caught and yields
                // null, which callers treat as no pooling.
                return try {
                    val obj = JSONObject(ext)
                    if (!obj.has("adSlot")) return null
                    val adSlot = obj.optString("adSlot")
                    if (adSlot.isBlank()) return null
                    CacheKey(
                        placementId = placementId,
                        adKey = adSlot,
                        taskId = obj.optString("taskId").takeIf { it.isNotBlank() },
                        index = if (obj.has("index")) obj.optInt("index") else null,
                        coinMount = if (obj.has("coinMount")) obj.optInt("coinMount") else null
                    )
                } catch (e: Exception) {
                    LogCatUtils.e("GroMoreRewardVideoAd", "解析 ext 失败，CacheKey 不可用: $ext", e)
                    null
                }
            }
        }
    }

    /** 聚合缓存：CacheKey -> CachedAd */
    private val cache = ConcurrentHashMap<CacheKey, CachedAd>()

    /** 防重：正在加载中的 CacheKey */
    private val pendingKeys = ConcurrentHashMap.newKeySet<CacheKey>()

    /** 同 key 的第二波请求挂靠回调；主加载成功则统一 onAdLoaded，失败则统一 onError。 */
    private val pendingCallbacks = ConcurrentHashMap<CacheKey, CopyOnWriteArrayList<UnifiedAdCallback>>()

    /**
     * These return the live maps themselves, so changes made through them act on the pool.
     */
    internal val loadedAds get() = cache
    internal val loadingAds get() = pendingKeys
    internal val pendingAds get() = pendingCallbacks

    /** 按 placementId 的同步锁（show / isReady / revoke 的临界区） */
    private val placementLocks = ConcurrentHashMap<String, Any>()

    /**
     * Entries are stale 30 minutes (1,800,000 ms) after loadedAt, in both isCacheValid and
     * loadInternal.
     */
    private val cacheTtlMs = 30 * 60_000L

    /**
     * Kotlin's getOrPut on a ConcurrentMap uses putIfAbsent, so racing callers all end up with the
     * same stored lock object.
     */
    private fun placementLock(placementId: String): Any =
        placementLocks.getOrPut(placementId) { Any() }

    private fun isCacheValid(key: CacheKey, ext: String?): Boolean {
        val cached = cache[key] ?: return false
        // Shown entries and entries still waiting for media are rejected but kept: the first wait
        // for close or revoke, the second for the cached callback. Expired and SDK-unready entries
        // are removed.
        if (cached.shown.get()) return false
        if (!cached.mediaCached.get()) return false
        if (System.currentTimeMillis() - cached.loadedAt > cacheTtlMs) {
            LogCatUtils.d("GroMoreRewardVideoAd", "GroMore 缓存素材已过期，清除: key=$key")
            cache.remove(key)
            return false
        }
        // ★ 关键校验：缓存的 ext 必须与请求的 ext 一致
        if (!extMatchesRequest(cached.ext, ext)) {
            // A mismatched ext leaves the entry in place for the request it was loaded for.
            return false
        }
        if (!isAdReady(cached.ad)) {
            LogCatUtils.d("GroMoreRewardVideoAd", "GroMore SDK isReady=false，清除: key=$key")
            cache.remove(key)
            return false
        }
        return true
    }

    /** 按 placement + ext 判断缓存是否可展示（不加锁）。 */
    fun isCacheReady(placementId: String, ext: String?): Boolean {
        // Runs without the placement lock, so a concurrent show may mark the entry shown right
        // after this returns true.
        val key = CacheKey.from(placementId, ext) ?: return false
        return isCacheValid(key, ext)
    }

    fun isCached(placementId: String, ext: String?): Boolean = isCacheReady(placementId, ext)

    /** 按 placement + ext 判断缓存是否可展示（在 placement 锁内）。 */
    fun isReadyWithExt(placementId: String, ext: String?): Boolean {
        val key = CacheKey.from(placementId, ext) ?: return false
        synchronized(placementLock(placementId)) {
            return isCacheValid(key, ext)
        }
    }

    /** 撤销缓存条目的已展示标记。 */
    fun revokeShownState(placementId: String, ext: String?) {
        val key = CacheKey.from(placementId, ext) ?: return
        synchronized(placementLock(placementId)) {
            val cached = cache[key]
            if (cached != null) {
                // Clearing shown lets isCacheValid accept the same entry again; nothing happens if
                // close already removed it.
                cached.shown.set(false)
                LogCatUtils.d("GroMoreRewardVideoAd", "revokeShownState: key=$key")
            }
        }
    }

    /** 无 ext 不 show，杜绝误播整段视频。 */
    override fun show(activity: Activity, placementId: String, ext: String?) {
        LogCatUtils.w(
            "GroMoreRewardVideoAd",
            "GroMore show 缺少 ext，拒绝展示以免串场景: placementId=$placementId"
        )
    }

    /**
     * 按 placement + ext 展示缓存激励（ext 含 adSlot 等复用标识）。
     * @return true 表示已提交 SDK 展示；false 表示缓存未就绪或被拒绝。
     */
    fun show(activity: Activity, placementId: String, ext: String?, extra: String? = null): Boolean {
        // ext must parse to the key the ad was pooled under, and it must also pass
        // extMatchesRequest inside isCacheValid.
        val key = CacheKey.from(placementId, ext)
        if (key == null) {
            LogCatUtils.w(
                "GroMoreRewardVideoAd",
                "GroMore show 拒绝：ext 无效, ext=$ext"
            )
            return false
        }
        // The lock makes the validity check and the shown update in showCached one step per
        // placement, so two concurrent shows of one entry cannot both submit it.
        synchronized(placementLock(placementId)) {
            val cached = cache[key]
            if (cached == null) {
                LogCatUtils.w("GroMoreRewardVideoAd", "GroMore 激励视频未找到缓存，key=$key")
                return false
            }
            if (!isCacheValid(key, ext)) {
                return false
            }
            return showCached(activity, key, extra)
        }
    }

    /** 无 ext 不绑定 callback（防止共享 codeId 下串场景投递）。 */
    override fun setListener(callback: UnifiedAdCallback) {
        LogCatUtils.w(
            "GroMoreRewardVideoAd",
            "GroMore setListener 缺少 ext，拒绝绑定以免共享 codeId 串场景"
        )
    }

    /** 按 placement + ext 给缓存广告绑定展示回调；ext 必须与缓存时一致。 */
    fun setListener(placementId: String, ext: String?, callback: UnifiedAdCallback) {
        val key = CacheKey.from(placementId, ext)
        if (key == null) {
            LogCatUtils.w("GroMoreRewardVideoAd", "setListener 拒绝：ext 无效 ext=$ext")
            return
        }
        // Looked up without the placement lock.
        val cached = cache[key]
        if (cached == null) {
            LogCatUtils.w("GroMoreRewardVideoAd", "setListener: 未找到缓存 key=$key")
            return
        }
        val cachedExt = cached.ext
        if (!extMatchesRequest(cachedExt, ext)) {
            LogCatUtils.e(
                "GroMoreRewardVideoAd",
                "setListener 拒绝：ext 不一致 key=$key cached=$cachedExt request=$ext"
            )
            return
        }
        // Replaces the listener set at load time with one built around this callback; reward and
        // close flags start fresh, while the shared CachedAd, with its key and transId, carries
        // over.
        cached.ad.setRewardAdInteractionListener(buildListener(callback, cached))
    }

    /** 无 ext 无法定位缓存，直接返回 false。 */
    override fun isReady(placementId: String): Boolean {
        LogCatUtils.w(
            "GroMoreRewardVideoAd",
            "GroMore isAdReady 缺少 ext，返回 false: placementId=$placementId"
        )
        return false
    }

    override fun load(
        context: Context, placementId: String, userId: String?,
        extraData: String?, preload: Boolean, callback: UnifiedAdCallback
    ) {
        val appCtx = context.applicationContext
        val adManager = PangleAdManager.getInstance(appCtx)
        // The real load runs in the ready callback with retryCount 0, and only the application
        // context is passed on.
        adManager.awaitReadyAsync {
            loadInternal(appCtx, adManager, placementId, userId, extraData, preload, callback, 0)
        }
    }

    internal fun loadInternal(
        context: Context, pangleManager: PangleAdManager, placementId: String,
        userId: String?, extraData: String?, preload: Boolean,
        callback: UnifiedAdCallback, retryCount: Int
    ) {
        val adManager = pangleManager.getTTAdManager()
        if (adManager == null) {
            LogCatUtils.e("GroMoreRewardVideoAd", "GroMore/CSJ AdManager 不可用")
            callback.onError("-1", "GroMore SDK 未初始化")
            return
        }
        val key = CacheKey.from(placementId, extraData)
        if (key == null) {
            // Without a key a preload fails, while a live load still runs with a null key and
            // takes the direct-listener path.
            if (preload) {
                LogCatUtils.w(
                    "GroMoreRewardVideoAd",
                    "预加载 ext 无效(缺 adSlot)，拒绝入池: placementId=$placementId"
                )
                callback.onError("-1", "ext 缺少 adSlot，无法入池")
                return
            }
            LogCatUtils.w("GroMoreRewardVideoAd", "实时 load ext 无效，不入池: placementId=$placementId")
            executeSdkLoad(context, adManager, placementId, userId, extraData, preload, null, callback, retryCount)
            return
        }
        val cached = cache[key]
        if (cached != null) {
            // A fresh, media-ready, unshown entry with a matching ext answers at once with no SDK
            // call; isAdReady is not checked here, only later in show.
            if (System.currentTimeMillis() - cached.loadedAt <= cacheTtlMs &&
                cached.mediaCached.get() && !cached.shown.get() &&
                extMatchesRequest(cached.ext, extraData)
            ) {
                LogCatUtils.d("GroMoreRewardVideoAd", "已有缓存素材，跳过重复加载: key=$key")
                callback.onAdLoaded()
                return
            }
            // Any other entry under this key is dropped before reloading, so the new load starts
            // from an empty slot; an entry whose load is still in flight is kept for that load.
            if (!pendingKeys.contains(key)) {
                cache.remove(key)
            }
        }
        // add returns false when another load already owns the key; this caller is then queued and
        // answered by that load's markMediaCachedAndNotify or notifyError. Example: two preloads
        // for one key make one SDK request and two onAdLoaded calls.
        if (!pendingKeys.add(key)) {
            LogCatUtils.d("GroMoreRewardVideoAd", "已有进行中的加载，挂起等待: key=$key")
            pendingCallbacks.computeIfAbsent(key) { CopyOnWriteArrayList() }.add(callback)
            return
        }
        val adKey = key.adKey
        // Eviction runs before the request, so once the new ad is stored this adKey holds no more
        // than the quota of unshown entries.
        evictOverQuota(AdSlotCacheQuota.quotaFor(adKey), adKey)
        executeSdkLoad(context, adManager, placementId, userId, extraData, preload, key, callback, retryCount)
    }

    private fun notifyError(key: CacheKey?, callback: UnifiedAdCallback, code: String, msg: String) {
        if (key != null) {
            // The key is freed before callbacks run, so a callback that calls load again starts a
            // new load instead of queuing behind this failed one.
            pendingKeys.remove(key)
        }
        callback.onError(code, msg)
        if (key != null) {
            // Queued callers are detached and each is notified; an exception from one is logged so
            // the rest still get onError.
            pendingCallbacks.remove(key)?.forEach { c ->
                try {
                    c.onError(code, msg)
                } catch (e: Throwable) {
                    LogCatUtils.e("GroMoreRewardVideoAd", "pending onError 回调异常: key=$key", e)
                }
            }
        }
    }

    /**
     * Evicts at once with the same formula, so after this call an adKey holds at most quota - 1
     * unshown entries.
     */
    fun setQuota(quota: Int, adKey: String) = evictOverQuota(quota, adKey)

    /** 配额逐出：load 新素材前按加载时间淘汰同 adKey 下最早的未展示缓存。 */
    private fun evictOverQuota(limit: Int, adKey: String) {
        // A zero or negative limit turns eviction off.
        if (limit <= 0) return
        val sameKey = cache.entries
            .filter { it.key.adKey == adKey && !it.value.shown.get() }
            .sortedBy { it.value.loadedAt }
        // Example: limit 2 with 3 unshown entries gives 3 - 2 + 1 = 2, so the two oldest go,
        // leaving 1 plus the ad about to load; with 1 entry, 1 - 2 + 1 = 0 and nothing is removed.
        // Shown entries are neither counted nor removed.
        val evictCount = sameKey.size - limit + 1
        if (evictCount <= 0) return
        sameKey.take(evictCount).forEach { (oldKey, _) ->
            cache.remove(oldKey)
            // Dropping the evicted key from pendingKeys lets a later load for it start instead of
            // queuing.
            pendingKeys.remove(oldKey)
            LogCatUtils.d("GroMoreRewardVideoAd", "配额淘汰缓存: adKey=$adKey key=$oldKey")
        }
    }

    private fun buildListener(callback: UnifiedAdCallback, cached: CachedAd): CachedRewardListener =
        CachedRewardListener(cached, callback, this)

    private fun buildListenerForDirectLoad(
        callback: UnifiedAdCallback,
        ad: TTRewardVideoAd,
        ext: String?
    ): DirectRewardListener = DirectRewardListener(this, ad, ext, callback)

    /**
     * Passes the key's placementId as the slotId fallback, plus the transId stored by
     * onRewardArrived.
     */
    internal fun buildUnifiedInfo(cached: CachedAd): UnifiedAdInfo =
        buildUnifiedInfoFromAd(cached.ad, cached.key.placementId, cached.transId, cached.ext)

    /**
     * Called by CachedRewardListener after it has delivered onAdClose.
     */
    internal fun releaseLoadedAd(key: CacheKey) {
        cache.remove(key)
        LogCatUtils.d("GroMoreRewardVideoAd", "GroMore 缓存已释放: key=$key, 当前池大小=${cache.size}")
    }

    private fun executeSdkLoad(
        ctx: Context, adManager: TTAdManager, placementId: String,
        userId: String?, customData: String?, preload: Boolean,
        cacheKey: CacheKey?, callback: UnifiedAdCallback, retryCount: Int
    ) {
        // The load type only tells the SDK PRELOAD or LOAD; pooling is decided by cacheKey, not by
        // preload.
        val loadType = when {
            preload -> TTAdLoadType.PRELOAD
            else -> TTAdLoadType.LOAD
        }
        LogCatUtils.d(
            "GroMoreRewardVideoAd",
            "开始加载 GroMore 激励视频 codeId=$placementId loadType=$loadType cacheKey=$cacheKey pool=${cacheKey != null} mediaExtra=$customData"
        )
        val adNative = adManager.createAdNative(ctx)

        // A fixed vertical 1080x1920 image size and one ad per request.
        val slotBuilder = AdSlot.Builder()
            .setCodeId(placementId)
            .setImageAcceptedSize(1080, 1920)
            .setOrientation(TTAdConstant.VERTICAL)
            .setAdCount(1)
            .setAdLoadType(loadType)

        if (!userId.isNullOrBlank()) {
            slotBuilder.setUserID(userId)
        }

        // ext 同时作为 mediaExtra 与聚合 gromoreExtra 透传
        if (!customData.isNullOrBlank()) {
            slotBuilder.setMediaExtra(customData)
        }

        val mediationSlot = MediationAdSlot.Builder()
            .setBidNotify(true)
            .apply {
                if (!customData.isNullOrBlank()) {
                    setExtraObject("gromoreExtra", customData)
                }
            }
            .setExtraObject("show_adn_load_error_detail", true)
            .build()
        slotBuilder.setMediationAdSlot(mediationSlot)

        val adSlot = slotBuilder.build()

        // 标记当前加载是否已通知过外部（防止 cached 重复回调）
        val sessionLoadNotified = AtomicBoolean(false)

        adNative.loadRewardVideoAd(adSlot, object : TTAdNative.RewardVideoAdListener {
            override fun onError(code: Int, msg: String?) {
                LogCatUtils.e("GroMoreRewardVideoAd", "GroMore 激励视频加载失败: code=$code, msg=$msg")
                // 840040（聚合配置未就绪）：延迟 2000ms 重试一次。
                if (code == 840040 && retryCount < 1) {
                    if (cacheKey != null) {
                        // The key is freed so the retried loadInternal can claim it again; callers
                        // in pendingCallbacks stay queued and are answered by the retry.
                        pendingKeys.remove(cacheKey)
                    }
                    val delay = 2000L
                    LogCatUtils.w(
                        "GroMoreRewardVideoAd",
                        "840040 聚合配置未就绪，${delay}ms 后重试 (${retryCount + 1}/1)"
                    )
                    // The retry reruns loadInternal, so the pool and quota are checked again and
                    // the ad manager is fetched anew. retryCount 1 stops a second retry, and the
                    // next failure goes to notifyError.
                    Handler(Looper.getMainLooper()).postDelayed({
                        loadInternal(
                            ctx, PangleAdManager.getInstance(ctx), placementId, userId, customData, preload,
                            callback, retryCount = retryCount + 1
                        )
                    }, delay)
                    return
                }
                // Any other code, or 840040 on the retry, ends the load and notifies the caller
                // and every queued caller.
                notifyError(cacheKey, callback, code.toString(), msg ?: "未知错误")
            }

            override fun onRewardVideoAdLoad(ad: TTRewardVideoAd?) {
                if (ad == null) {
                    LogCatUtils.e("GroMoreRewardVideoAd", "GroMore RewardVideoAdLoad 返回 null")
                    notifyError(cacheKey, callback, "-1", "广告对象为空")
                    return
                }
                ad.mediaExtraInfo?.get("M")

                // The entry starts with mediaCached false, so isCacheValid and loadInternal treat
                // it as not showable until a cached callback marks it.
                if (cacheKey != null) {
                    // 缓存 + 待展示式流程：先存缓存，展示回调按需设置
                    val cached = CachedAd(ad, cacheKey, customData)
                    cache[cacheKey] = cached
                    ad.setRewardAdInteractionListener(buildListener(callback, cached))
                } else {
                    // 无 cacheKey：直载路径，直接设置 callback 监听，onAdLoaded 由 onRewardVideoCached 触发
                    ad.setRewardAdInteractionListener(buildListenerForDirectLoad(callback, ad, customData))
                }

                // ★ 不在 onRewardVideoAdLoad 中调 onAdLoaded，
                // onAdLoaded 统一在 onRewardVideoCached（素材缓存完成、可展示）时触发。
                LogCatUtils.d("GroMoreRewardVideoAd", "GroMore onRewardVideoAdLoad，等待 onRewardVideoCached 后再就绪")
            }

            // Carries no ad: for live loads markMediaCachedAndNotify ignores it and waits for the
            // variant that carries the ad.
            override fun onRewardVideoCached() {
                LogCatUtils.d("GroMoreRewardVideoAd", "GroMore onRewardVideoCached")
                markMediaCachedAndNotify(cacheKey, callback, "onRewardVideoCached", sessionLoadNotified, null)
            }

            override fun onRewardVideoCached(ad: TTRewardVideoAd?) {
                LogCatUtils.d("GroMoreRewardVideoAd", "GroMore onRewardVideoCached(ad)")
                if (cacheKey != null) {
                    // Creates the entry only if onRewardVideoAdLoad did not; an existing entry
                    // keeps its listener.
                    if (cache[cacheKey] == null && ad != null) {
                        val cached = CachedAd(ad, cacheKey, customData)
                        cache[cacheKey] = cached
                        ad.setRewardAdInteractionListener(buildListener(callback, cached))
                    }
                } else if (ad != null) {
                    // For live loads the direct listener is built again here, replacing the one
                    // set in onRewardVideoAdLoad.
                    ad.setRewardAdInteractionListener(buildListenerForDirectLoad(callback, ad, customData))
                }
                markMediaCachedAndNotify(cacheKey, callback, "onRewardVideoCached(ad)", sessionLoadNotified, ad)
            }
        })
    }

    /**
     * 统一处理 GroMore cached 回调：标记素材已缓存并通知外部可展示。
     * 有 cacheKey：标记池内条目并通知挂起回调；无 cacheKey：实时调用流程，仅透传 onAdLoaded。
     */
    private fun markMediaCachedAndNotify(
        cacheKey: CacheKey?,
        callback: UnifiedAdCallback,
        source: String,
        loadNotified: AtomicBoolean,
        ad: TTRewardVideoAd?
    ) {
        // Live loads are never pooled: they only report onAdLoaded or onError, once, when the SDK
        // delivers the ad.
        if (cacheKey == null) {
            if (ad == null) {
                LogCatUtils.d("GroMoreRewardVideoAd", "GroMore 实时 load 无参 cached，等待带 ad 回调($source)")
                return
            }
            // loadNotified is per executeSdkLoad call, so when both cached variants fire, only the
            // first one reports.
            if (!loadNotified.compareAndSet(false, true)) {
                LogCatUtils.d("GroMoreRewardVideoAd", "忽略重复 cached 回调($source)，实时 load")
                return
            }
            if (!isAdReady(ad)) {
                LogCatUtils.w("GroMoreRewardVideoAd", "GroMore 实时 load cached 但 isReady=false($source)")
                callback.onError("-1", "广告未就绪")
                return
            }
            LogCatUtils.d("GroMoreRewardVideoAd", "GroMore 实时 load 素材缓存完成($source)，不入池")
            callback.onAdLoaded()
            return
        }

        // Freed before any outcome, so later loads of this key no longer queue behind this one.
        pendingKeys.remove(cacheKey)
        val cached = cache[cacheKey]
        if (cached == null) {
            LogCatUtils.w("GroMoreRewardVideoAd", "markMediaCachedAndNotify 池内无条目: key=$cacheKey")
            // The entry can be missing if it was evicted or expired in between; the caller and
            // every queued caller then get an error.
            notifyError(cacheKey, callback, "-1", "缓存状态异常")
            return
        }

        // Set before the duplicate check, so the entry is marked by whichever cached variant
        // arrives first.
        cached.mediaCached.set(true)
        if (!loadNotified.compareAndSet(false, true)) {
            LogCatUtils.d("GroMoreRewardVideoAd", "忽略重复 cached 回调($source): key=$cacheKey")
            return
        }

        val readyAd = cached.ad
        if (!isAdReady(readyAd)) {
            LogCatUtils.w(
                "GroMoreRewardVideoAd",
                "GroMore cached 但 isReady=false，清除: key=$cacheKey source=$source"
            )
            // Removed so a later load of this key starts from an empty slot.
            cache.remove(cacheKey)
            notifyError(cacheKey, callback, "-1", "广告未就绪")
            return
        }

        cached.loadNotified.set(true)
        LogCatUtils.d(
            "GroMoreRewardVideoAd",
            "GroMore 激励视频素材缓存完成($source)，可展示: key=$cacheKey"
        )
        // The original caller is told first, then every queued caller; exceptions from queued
        // callers are logged and do not stop the rest.
        callback.onAdLoaded()
        pendingCallbacks.remove(cacheKey)?.forEach { c ->
            try {
                c.onAdLoaded()
            } catch (e: Throwable) {
                LogCatUtils.e("GroMoreRewardVideoAd", "pending onAdLoaded 回调异常: key=$cacheKey", e)
            }
        }
    }

    // ---- 展示 ----

    /** @return true 表示已提交展示；false 表示未展示（缓存缺失/已消耗/调用异常）。 */
    private fun showCached(activity: Activity, key: CacheKey, extra: String?): Boolean {
        val cached = cache[key]
        // A shown entry stays in the pool until close removes it or revokeShownState clears the
        // flag.
        if (cached == null || cached.shown.get()) {
            LogCatUtils.w("GroMoreRewardVideoAd", "GroMore 激励视频未就绪，key=$key, shown=${cached?.shown?.get()}")
            return false
        }
        return try {
            // 先标记已展示，防止重复 show
            cached.shown.set(true)
            if (AppEnvironmentUtil.isDebug()) {
                val gromoreExtra = cached.ext
                ToastUtils.showLong(
                    "GroMore gromoreExtra(KEY_GROMORE_EXTRA)=${gromoreExtra ?: ""}"
                )
            }
            val ad = cached.ad
            if (extra != null) {
                // A non-null extra selects the custom-scene overload, with extra passed as the
                // scene string.
                ad.showRewardVideoAd(activity, TTAdConstant.RitScenes.CUSTOMIZE_SCENES, extra)
            } else {
                ad.showRewardVideoAd(activity)
            }
            true
        } catch (e: Exception) {
            // Resetting the flag lets the entry be shown again after a failed call.
            cached.shown.set(false)
            LogCatUtils.e("GroMoreRewardVideoAd", "GroMore showRewardVideoAd 异常: key=$key", e)
            false
        }
    }

    companion object {
        @Volatile
        private var sInstance: GroMoreRewardVideoAdImpl? = null

        val instance: GroMoreRewardVideoAdImpl
            get() = sInstance ?: synchronized(this) {
                sInstance ?: GroMoreRewardVideoAdImpl().also { sInstance = it }
            }

        internal fun isAdReady(ad: TTRewardVideoAd?): Boolean {
            // A null ad or a null mediation manager counts as not ready.
            return ad?.mediationManager?.isReady == true
        }

        /** 两个 ext JSON 的 adSlot + taskId + coinMount + index 完全一致才算匹配。 */
        private fun extMatchesRequest(cached: String?, request: String?): Boolean {
            // A missing or blank ext on either side is a mismatch.
            if (cached.isNullOrBlank() || request.isNullOrBlank()) return false
            return try {
                val cachedObj = org.json.JSONObject(cached)
                val reqObj = org.json.JSONObject(request)
                if (!cachedObj.has("adSlot") || !reqObj.has("adSlot")) return false
                val cachedSlot = cachedObj.optString("adSlot")
                val reqSlot = reqObj.optString("adSlot")
                if (cachedSlot.isBlank() || reqSlot.isBlank()) return false
                if (cachedSlot != reqSlot) return false
                val cachedTaskId = cachedObj.optString("taskId").takeIf { it.isNotBlank() }
                val reqTaskId = reqObj.optString("taskId").takeIf { it.isNotBlank() }
                // A blank taskId counts as absent, so "" and a missing taskId match.
                if (cachedTaskId != reqTaskId) return false
                val cachedHasCoin = cachedObj.has("coinMount")
                // coinMount and index must be present on both sides or neither, and then be equal.
                // Example: cached {"adSlot":"a","coinMount":10} matches
                // {"adSlot":"a","coinMount":10,"x":1}, since other fields are ignored, but not
                // {"adSlot":"a"}.
                if (cachedHasCoin != reqObj.has("coinMount")) return false
                if (cachedHasCoin && cachedObj.optInt("coinMount") != reqObj.optInt("coinMount")) return false
                val cachedHasIndex = cachedObj.has("index")
                if (cachedHasIndex != reqObj.has("index")) return false
                if (cachedHasIndex && cachedObj.optInt("index") != reqObj.optInt("index")) return false
                true
            } catch (e: Exception) {
                LogCatUtils.e("GroMoreRewardVideoAd", "extMatchesRequest 解析失败 cached=$cached request=$request", e)
                false
            }
        }

        internal fun extractTransId(bundle: Bundle?): String? =
            bundle?.getString("transId")?.takeIf { it.isNotBlank() }

        /** 由 GroMore 展示 ecpm 信息组装统一广告信息；slotId 缺失时回落为 placementId。 */
        internal fun buildUnifiedInfoFromAd(
            ad: TTRewardVideoAd,
            placementId: String? = null,
            transId: String? = null,
            localExt: String? = null
        ): UnifiedAdInfo {
            // Each field allows a null mediation manager or ecpm info; the network name comes from
            // sdkName, else customSdkName.
            val ecpmInfo = ad.mediationManager?.showEcpm
            val adn = ecpmInfo?.sdkName?.takeIf { it.isNotBlank() }
                ?: ecpmInfo?.customSdkName?.takeIf { it.isNotBlank() }
            val slotId = ecpmInfo?.slotId?.takeIf { it.isNotBlank() } ?: placementId
            val requestId = ecpmInfo?.requestId
            val ecpmDollar = GroMoreEcpmConverter.parseEcpm(ecpmInfo?.ecpm)
            // showCustomExt：优先本地 ext，其次 SDK customData，再次 mediaExtraInfo
            val showExt = localExt?.takeIf { it.isNotBlank() }
                ?: ecpmInfo?.customData?.takeIf { it.isNotEmpty() }
                    ?.entries?.joinToString(", ") { "${it.key}=${it.value}" }
                ?: ad.mediaExtraInfo?.takeIf { it.isNotEmpty() }
                    ?.entries?.joinToString(", ") { "${it.key}=${it.value}" }
            // mediaExtraInfo 中的 "rs_info" 字符串
            val rsInfo = ad.mediaExtraInfo?.get("rs_info")?.toString()?.takeIf { it.isNotBlank() }
            // requestId fills both showId and requestId, and raw holds the SDK ad object.
            return UnifiedAdInfo(
                networkName = adn,
                adSourceId = slotId,
                showId = requestId,
                publisherRevenue = ecpmDollar,
                requestId = requestId,
                showCustomExt = showExt,
                rmbEncEcpmInfo = rsInfo,
                transId = transId,
                raw = ad
            )
        }

        internal fun logShowExtDiagnostics(ad: TTRewardVideoAd, localExt: String?) {
            // Logging only; exceptions are caught so the show callback that calls this goes on.
            try {
                val info = ad.mediationManager?.showEcpm
                val adn = (info?.sdkName?.takeIf { it.isNotBlank() }
                    ?: info?.customSdkName?.takeIf { it.isNotBlank() }) ?: "unknown"
                val sdkCustomData = info?.customData?.takeIf { it.isNotEmpty() }
                    ?.entries?.joinToString(", ") { "${it.key}=${it.value}" }
                val mediaInfo = ad.mediaExtraInfo?.takeIf { it.isNotEmpty() }
                    ?.entries?.joinToString(", ") { "${it.key}=${it.value}" }
                LogCatUtils.d(
                    "GroMoreRewardVideoAd",
                    "GroMore showExt 诊断: adn=$adn slotId=${info?.slotId} localExt=${localExt ?: ""} sdkCustomData=${sdkCustomData ?: ""} mediaExtra=${mediaInfo ?: ""}"
                )
            } catch (e: Exception) {
                LogCatUtils.e("GroMoreRewardVideoAd", "logShowExtDiagnostics 异常", e)
            }
        }

        internal fun toastRewardVerifyFailure(code: Int, msg: String?, key: CacheKey? = null) {
            LogCatUtils.e(
                "GroMoreRewardVideoAd", "GroMore 奖励验证失败: code=$code, msg=$msg${key?.let { " key=$it" } ?: ""}"
            )
            // The toast appears only in debug builds; the log line above is written in every
            // build.
            val showToast = {
                if (AppEnvironmentUtil.isDebug()) {
                    ToastUtils.showLong("GroMore 奖励验证失败: code=$code msg=$msg")
                }
            }
            // The toast is shown on the main thread, directly if already there, otherwise through
            // a post.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                showToast()
            } else {
                Handler(Looper.getMainLooper()).post { showToast() }
            }
        }
    }
}

/**
 * Top-level alias, so code in this package can name the nested interface without the outer class.
 */
typealias DirectLoadListener = GroMoreRewardVideoAdImpl.DirectLoadListener
