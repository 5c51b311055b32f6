/*
 * Fetches one page of a channel's on-demand programs, making up to three attempts. Before each
 * retry it waits 500 ms and clears the cached auth in QtfmRequestInterceptor, so the next request
 * starts without the old token. A successful response returns its list at once. An error code in
 * the response body, other than 401, ends with null immediately. Thrown errors are retried until
 * the last attempt, which returns null.
 */
package cn.zalvatec.koudai.main.ui.qtfm.api

import cn.veldelor.lib_base.net.QtfmBaseResponse
import cn.veldelor.lib_base.net.QtfmRequestInterceptor
import cn.veldelor.lib_base.utils.LogCatUtils
import cn.zalvatec.koudai.main.ui.qtfm.model.QtfmProgram
import java.io.IOException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import kotlinx.coroutines.delay
import retrofit2.HttpException

/**
 * 描述：根据频道 ID 获取点播节目列表数据
 * 请求失败时最多重试2次，每次重试前清除缓存Token；遇到401认证失败时也会清除Token
 */
suspend fun QtfmRepository.getChannelOnDemandPrograms(pagesize: Int, channelId: Long, page: Int, programId: Long?, order: String): List<QtfmProgram>? {
    // Attempts are numbered 0, 1 and 2, and only attempts 1 and 2 get the delay and auth clearing.
    val maxRetries = 2  // 最多重试2次
    
    // 第一次尝试 + 最多2次重试，共3次
    for (attempt in 0..maxRetries) {
        try {
            if (attempt > 0) {
                // 重试前延迟并清除Token
                delay(500L)
                QtfmRequestInterceptor.clearAuth()
                LogCatUtils.d("QtfmRepository", "getChannelOnDemandPrograms 重试第${attempt}次，已清除Token")
            }
            // A pagesize of 500 is passed through unchanged; any other value, such as 100, is
            // replaced by 30.
            val pagesizeInt: Int = if(pagesize == 500) 500 else 30

            val response: QtfmBaseResponse<List<QtfmProgram>> =
                apiService.getChannelOnDemandPrograms(channelId, page, pagesizeInt , programId, order)
            
            if (response.isSuccess()) {
                return response.data
            } else {
                LogCatUtils.e("QtfmRepository", "getChannelOnDemandPrograms failed: errcode=${response.errcode}, errmsg=${response.errmsg}")
                
                // 如果是401错误，清除Token后继续重试
                if (response.errcode == 401) {
                    QtfmRequestInterceptor.clearAuth()
                    if (attempt < maxRetries) {
                        continue  // 继续重试
                    }
                }
                return null
            }
        } catch (e: HttpException) {
            val errorCode = e.code()
            LogCatUtils.e("QtfmRepository", "getChannelOnDemandPrograms HTTP error: $errorCode", e)
            
            // 如果是401错误，清除Token后继续重试
            if (errorCode == 401 && attempt < maxRetries) {
                QtfmRequestInterceptor.clearAuth()
                continue  // 继续重试
            }
            if (attempt >= maxRetries) {
                return null
            }
        } catch (e: SocketTimeoutException) {
            LogCatUtils.e("QtfmRepository", "getChannelOnDemandPrograms timeout", e)
            // Timeouts, network errors and other exceptions are retried the same way: they fall
            // out of the catch block to the next loop pass until attempt 2, which returns null.
            if (attempt >= maxRetries) {
                return null
            }
        } catch (e: UnknownHostException) {
            LogCatUtils.e("QtfmRepository", "getChannelOnDemandPrograms network error", e)
            if (attempt >= maxRetries) {
                return null
            }
        } catch (e: IOException) {
            LogCatUtils.e("QtfmRepository", "getChannelOnDemandPrograms IO error: ${e.message}", e)
            if (attempt >= maxRetries) {
                return null
            }
        } catch (e: Exception) {
            LogCatUtils.e("QtfmRepository", "getChannelOnDemandPrograms error: ${e.message}", e)
            if (attempt >= maxRetries) {
                return null
            }
        }
    }
    
    // 所有重试都失败
    return null
}
