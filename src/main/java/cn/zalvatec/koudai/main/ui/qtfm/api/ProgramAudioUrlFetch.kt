/*
 * Resolves a playable audio URL for one program, first from a time-limited SharedPreferences cache
 * and then from the API, with up to three attempts. The cache is read and refreshed only for the
 * default request, where both format and type are null. Between attempts, the auth state held by
 * QtfmRequestInterceptor is cleared so that the next request authenticates again, and a 401 from
 * either the response body or an HttpException also clears it. The repository picks the best URL
 * from the response and computes its expiry before PlaybackHistoryManager stores it.
 */
package cn.zalvatec.koudai.main.ui.qtfm.api

import cn.veldelor.lib_base.net.QtfmRequestInterceptor
import cn.veldelor.lib_base.utils.LogCatUtils
import cn.veldelor.lib_base.utils.SharedPreferencesUtil
import cn.zalvatec.koudai.main.utils.PlaybackHistoryManager
import kotlinx.coroutines.delay
import retrofit2.HttpException
import java.io.IOException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

/**
 * 获取节目音频播放地址（未指定 format 与 type 时先读取未过期的缓存地址）。
 */
@Suppress("UNCHECKED_CAST")
internal suspend fun fetchProgramAudioUrl(
    channelId: Long,
    programId: Long,
    format: String?,
    type: String?,
    repository: QtfmRepository
): String? {
    val canUseCache = format == null && type == null
    if (canUseCache) {
        val urlKey = "track_audio_url_${channelId}_$programId"
        val expireKey = "track_audio_url_expire_${channelId}_$programId"
        // The stored expiry is compared with the current epoch-millisecond time. A missing key
        // reads as 0 and so always counts as expired, and an empty stored URL is treated as a
        // miss.
        val cachedUrl = if (SharedPreferencesUtil.getLong(expireKey, 0L) > System.currentTimeMillis()) {
            SharedPreferencesUtil.getString(urlKey, "").takeIf { it.isNotEmpty() }
        } else {
            null
        }
        cachedUrl?.let { return it }
    }
    // Attempts run as 0, 1 and 2. For example, two timeouts followed by a success cost two 500 ms
    // waits before the third request.
    for (attempt in 0 until 3) {
        try {
            if (attempt > 0) {
                delay(500L)
                QtfmRequestInterceptor.clearAuth()
                LogCatUtils.d("QtfmRepository", "getProgramAudioUrl 重试第${attempt}次，已清除Token")
            }
            val response = repository.apiService.getProgramAudioStream(channelId, programId, format, type)
            if (response.isSuccess) {
                // A null URL from selection is returned as it is and is not cached; only non-blank
                // URLs are saved.
                val audioUrl = repository.selectBestAudioUrl(response.data)
                if (canUseCache && !audioUrl.isNullOrBlank()) {
                    val expireAt = repository.computeAudioUrlExpireAt(response.data?.expire)
                    PlaybackHistoryManager.saveTrackAudioUrl(channelId, programId, expireAt, audioUrl)
                }
                return audioUrl
            }
            LogCatUtils.e("QtfmRepository", "getProgramAudioUrl failed: errcode=${response.errcode}, errmsg=${response.errmsg}")
            // A 401 error in the response body is retried after attempts 0 and 1, while any other
            // error code ends the function at once without a retry.
            if (response.errcode == 401) {
                QtfmRequestInterceptor.clearAuth()
                if (attempt < 2) continue
            }
            return null
        } catch (e: HttpException) {
            LogCatUtils.e("QtfmRepository", "getProgramAudioUrl HTTP error: ${e.code()}", e)
            // Network and HTTP failures other than this 401 case go on to the next attempt unless
            // this was the last one.
            if (e.code() == 401 && attempt < 2) {
                QtfmRequestInterceptor.clearAuth()
                continue
            }
            if (attempt >= 2) return null
        } catch (e: SocketTimeoutException) {
            LogCatUtils.e("QtfmRepository", "getProgramAudioUrl timeout", e)
            if (attempt >= 2) return null
        } catch (e: UnknownHostException) {
            LogCatUtils.e("QtfmRepository", "getProgramAudioUrl network error", e)
            if (attempt >= 2) return null
        } catch (e: IOException) {
            LogCatUtils.e("QtfmRepository", "getProgramAudioUrl IO error: ${e.message}", e)
            if (attempt >= 2) return null
        } catch (e: Exception) {
            LogCatUtils.e("QtfmRepository", "getProgramAudioUrl error: ${e.message}", e)
            if (attempt >= 2) return null
        }
    }
    // Every path on the last attempt already returns, so this line only gives the compiler a
    // return after the loop.
    return null
}
