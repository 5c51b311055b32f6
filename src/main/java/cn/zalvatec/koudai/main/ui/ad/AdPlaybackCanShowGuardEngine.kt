/*
 * Decides whether an ad may play by asking the server for a canShow answer, with all shared state
 * changed only under one mutex. Concurrent callers for the same user await one shared fetch,
 * bounded by a timeout. An explicit false answer is cached for that user for a fixed time. If the
 * current user changes while a caller waits, the answer is turned into ABORT.
 */
package cn.zalvatec.koudai.main.ui.ad

import cn.veldelor.lib_base.net.NetworkException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withTimeoutOrNull
import java.util.LinkedHashMap
import java.util.concurrent.CancellationException

/**
 * 看广告前的 `canShow` 门禁引擎，负责并发聚合、短缓存与过期中止。
 */
internal class AdPlaybackCanShowGuardEngine(
    private val fetchCanShow: suspend () -> Boolean?,
    private val currentUserId: () -> String?,
    private val elapsedRealtime: () -> Long,
    private val scope: CoroutineScope,
    private val fetchTimeoutMs: Long = 3_000L,
    private val blockCacheTtlMs: Long = 5 * 60 * 1000L,
    private val onFailure: (Throwable) -> Unit = {},
) {
    private val mutex = Mutex()
    // Holds one pending fetch per user id, and null is a valid key. Whichever caller finishes
    // awaiting an entry removes it.
    private val inFlightDecisions = LinkedHashMap<String?, Deferred<Boolean?>>()
    // Together with blockedAtMillis this forms a single-entry block cache, written only inside the
    // mutex.
    private var blockedUserId: String? = null
    private var blockedAtMillis: Long = 0L

    /**
     * 获取当前阶段应执行的广告门禁决策。
     */
    suspend fun getDecision(): AdPlaybackCanShowDecision {
        val initialUserId = currentUserId()
        if (mutex.withLock { hasActiveBlockedCache(initialUserId) }) return AdPlaybackCanShowDecision.BLOCK

        val decision = mutex.withLock {
            var request = inFlightDecisions[initialUserId]
            // A completed or cancelled request is replaced, so later calls fetch again instead of
            // reusing an old answer.
            if (request == null || !request.isActive) {
                request = scope.async {
                    // If the timeout elapses the result is null, which later counts as ALLOW.
                    withTimeoutOrNull(fetchTimeoutMs) { fetchCanShow() }
                }
                inFlightDecisions[initialUserId] = request
            }
            request
        }

        val allowed = try {
            decision.await()
        } catch (error: CancellationException) {
            throw error
        } catch (_: NetworkException.TokenExpiredError) {
            return AdPlaybackCanShowDecision.ABORT
        } catch (error: Exception) {
            onFailure(error)
            // Any other failure is reported and then treated like a missing answer.
            null
        } finally {
            mutex.withLock {
                // The identity check stops this caller from removing a newer request that another
                // caller has started for the same user.
                if (inFlightDecisions[initialUserId] === decision) {
                    inFlightDecisions.remove(initialUserId)
                }
            }
        }

        if (currentUserId() != initialUserId) return AdPlaybackCanShowDecision.ABORT
        // Both null and true allow the ad; only an explicit false leads to a block.
        if (allowed != false) return AdPlaybackCanShowDecision.ALLOW

        return mutex.withLock {
            // The user is checked again under the lock, so the block is never cached for a user
            // who has already switched.
            if (currentUserId() != initialUserId) {
                AdPlaybackCanShowDecision.ABORT
            } else {
                blockedUserId = initialUserId
                blockedAtMillis = elapsedRealtime()
                AdPlaybackCanShowDecision.BLOCK
            }
        }
    }

    private fun hasActiveBlockedCache(userId: String?): Boolean {
        val elapsed = elapsedRealtime() - blockedAtMillis
        // For example, with a TTL of 300000 and blockedAt 1000, a time of 300999 still blocks, but
        // 301000 does not; a negative elapsed time also misses.
        return blockedUserId == userId && elapsed in 0 until blockCacheTtlMs
    }
}
