/*
 * Supplies short-lived tracker credentials from an in-memory cache and refreshes them in the
 * background from the api/log-credentials endpoint. getCredential never blocks: it returns the
 * cached value until expiry and calls scheduleRefresh once the refresh time has passed. Refreshes
 * run one at a time under a mutex on an IO scope and parse the response with toCachedCredential.
 * Any failure leads to scheduleBackoffRetry, which later forces another scheduleRefresh; the
 * cache, cooldown and retry delay are shared between these coroutines and the calling thread.
 */
package cn.zalvatec.koudai.main.utils.track

import cn.veldelor.lib_base.net.NetworkException
import cn.veldelor.lib_base.net.NetworkRequest
import cn.veldelor.lib_base.net.RetrofitClient
import cn.veldelor.lib_base.utils.UserManager
import cn.zalvatec.koudai.main.utils.track.api.LogCredentialApiService
import cn.zalvatec.koudai.main.utils.track.api.SlsCredentialDto
import cn.zalvatec.tracker.CredentialProvider
import cn.zalvatec.tracker.TrackerCredential
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class StsCredentialProvider(
    private val debug: Boolean = false,
    private val onCredentialReady: (() -> Unit)? = null
) : CredentialProvider {

    private val logCredentialApi =
        RetrofitClient.retrofit.create(LogCredentialApiService::class.java)

    /**
     * expireAtMs is the epoch millisecond from which the credential is no longer returned;
     * refreshAtMs is the earlier moment from which a background refresh is requested.
     */
    internal data class CachedCredential(
        val credential: TrackerCredential,
        val expireAtMs: Long,
        val refreshAtMs: Long
    )

    /**
     * SupervisorJob keeps one failed refresh or retry coroutine from cancelling the scope, so
     * later launches still run.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val mutex = Mutex()
    @Volatile
    internal var cachedCredential: CachedCredential? = null
    @Volatile
    private var cooldownUntilMs: Long = 0L
    /**
     * Wait before the next retry; it doubles after each failure up to 60 seconds and is reset to 2
     * seconds on success.
     */
    @Volatile
    private var retryDelayMs: Long = 2000L
    internal var refreshJob: Job? = null
    @Volatile
    private var retryJob: Job? = null

    internal val refreshing = AtomicBoolean(false)

    /**
     * Between refreshAtMs and expireAtMs the cached value is still returned while a refresh is
     * requested; after expiry the cache is dropped and callers get null until a refresh succeeds.
     */
    override fun getCredential(): TrackerCredential? {
        val now = System.currentTimeMillis()
        val cached = cachedCredential
        if (cached != null) {
            if (now >= cached.refreshAtMs) {
                scheduleRefresh(false)
            }
            if (now < cached.expireAtMs) {
                return cached.credential
            }
            cachedCredential = null
        }
        scheduleRefresh(false)
        return null
    }

    /**
     * force skips the still-fresh check, ignores a pending backoff retry and cancels a running
     * refresh, but an active cooldown blocks even forced calls.
     */
    internal fun scheduleRefresh(force: Boolean) {
        val now = System.currentTimeMillis()
        if (!force) {
            val cached = cachedCredential
            if (cached != null && now < cached.refreshAtMs) {
                return
            }
        }
        if (now < cooldownUntilMs) {
            return
        }
        if (!force && retryJob?.isActive == true) {
            return
        }
        val job = refreshJob
        if (job != null && job.isActive) {
            if (!force) {
                return
            }
            job.cancel()
        }
        refreshJob = scope.launch {
            // Queued jobs run one at a time; the checks repeated inside doRefreshLocked let a job
            // that waited behind a successful one return without sending another request.
            mutex.withLock {
                doRefreshLocked()
            }
        }
    }

    private suspend fun doRefreshLocked() {
        val now = System.currentTimeMillis()
        if (now < cooldownUntilMs) {
            return
        }
        val cached = cachedCredential
        if (cached != null && now < cached.refreshAtMs) {
            return
        }

        try {
            val dto = NetworkRequest.execute("api/log-credentials") {
                logCredentialApi.getLogCredential()
            } ?: run {
                scheduleBackoffRetry()
                return
            }

            val refreshed = toCachedCredential(dto)
            if (refreshed == null) {
                scheduleBackoffRetry()
                return
            }
            cachedCredential = refreshed
            retryDelayMs = 2000L
            refreshing.set(false)
            if (debug) {
                // Debug-only diagnostics about the fresh credential.
                val project = refreshed.credential.project
                val logStore = refreshed.credential.logstore
                val expireInSec = (refreshed.expireAtMs - now) / 1000
                val loggedIn = UserManager.isLoggedIn()
            }
            onCredentialReady?.invoke()
        } catch (e: NetworkException.TokenExpiredError) {
            // An expired token drops the cache, so getCredential returns null until a retry
            // succeeds.
            cachedCredential = null
            scheduleBackoffRetry()
        } catch (e: NetworkException.BusinessError) {
            when (e.businessCode) {
                429 -> {
                    // Code 429 sets a 60-second cooldown and schedules no retry; after the
                    // cooldown ends, a later getCredential call can start the next refresh.
                    cooldownUntilMs = System.currentTimeMillis() + 60_000L
                }
                10003 -> {
                    scheduleBackoffRetry()
                }
                else -> {
                    scheduleBackoffRetry()
                }
            }
        } catch (e: NetworkException.ServerError) {
            scheduleBackoffRetry()
        } catch (e: Exception) {
            scheduleBackoffRetry()
        }
    }

    /**
     * Starting from 2000 ms, successive failures wait 2, 4, 8, 16, 32 and then 60 seconds; any
     * earlier pending retry is cancelled so only one stays queued.
     */
    private fun scheduleBackoffRetry() {
        val delay = retryDelayMs
        retryDelayMs = (retryDelayMs * 2).coerceAtMost(60_000L)
        retryJob?.cancel()
        retryJob = scope.launch {
            delay(delay)
            // Forced because this coroutine is itself the active retryJob, which a non-forced call
            // would treat as a pending retry and skip.
            scheduleRefresh(true)
        }
    }

    companion object {
        /**
         * Returns null if the access key id, secret, token or expiration is blank after trimming,
         * or if the expiration matches none of the accepted formats.
         */
        private fun toCachedCredential(dto: SlsCredentialDto): CachedCredential? {
            val accessKeyId = dto.accessKeyId?.trim().orEmpty()
            val accessKeySecret = dto.accessKeySecret?.trim().orEmpty()
            val securityToken = dto.securityToken?.trim().orEmpty()
            val expiration = dto.expiration?.trim().orEmpty()
            if (accessKeyId.isEmpty() || accessKeySecret.isEmpty() || securityToken.isEmpty() || expiration.isEmpty()) {
                return null
            }
            // Patterns are tried in order and the first successful parse wins; the 'Z' patterns
            // rely on the UTC zone, while the X patterns read the offset from the string.
            val expireAtMs = listOf(
                "yyyy-MM-dd'T'HH:mm:ss'Z'",
                "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'",
                "yyyy-MM-dd'T'HH:mm:ssX",
                "yyyy-MM-dd'T'HH:mm:ss.SSSX"
            ).firstNotNullOfOrNull { pattern ->
                runCatching {
                    val formatter = SimpleDateFormat(pattern, Locale.US)
                    formatter.timeZone = TimeZone.getTimeZone("UTC")
                    formatter.isLenient = false
                    formatter.parse(expiration)?.time
                }.getOrNull()
            } ?: return null
            // Refresh five minutes before the credential expires.
            val refreshAtMs = expireAtMs - 5 * 60 * 1000L
            val effectiveRefreshAtMs = if (refreshAtMs < expireAtMs) refreshAtMs else expireAtMs
            val endpoint = dto.endpoint?.trim()?.ifEmpty { null }
            val project = dto.project?.trim()?.ifEmpty { null }
            val logStore = dto.logStore?.trim()?.ifEmpty { null }
            return CachedCredential(
                TrackerCredential(
                    accessKeyId,
                    accessKeySecret,
                    securityToken,
                    endpoint,
                    project,
                    logStore
                ),
                expireAtMs,
                effectiveRefreshAtMs
            )
        }
    }
}
