/*
 * Wraps three remote configuration calls in suspend functions that turn every failure into a
 * fallback value: an empty list for the slot and coin lists, and null for the cache switch. Each
 * call reads data only when response.isSuccess is true, and any Exception from the service is
 * caught, so callers cannot tell a failure from an empty configuration.
 */
package cn.veldelor.lib_ad.config

import cn.veldelor.lib_base.net.BaseResponse
import cn.veldelor.lib_base.net.RetrofitClient

/**
 * 广告位配置仓库
 * 封装广告位配置和广告缓存开关的 API 调用
 */
class AdSlotConfigRepository(
    val apiService: AdSlotApiService = RetrofitClient.create(AdSlotApiService::class.java)
) {
    /**
     * 获取广告位配置列表
     *
     * @return 成功时返回配置列表，失败或出错时返回空列表
     */
    suspend fun fetchAdSlots(): List<AdSlotConfig> {
        return try {
            val response = apiService.getAdSlotConfigs()
            if (response.isSuccess) {
                // A successful response with null data still gives an empty list, so callers never
                // receive null.
                response.data ?: emptyList()
            } else {
                emptyList()
            }
        } catch (e: Exception) {
            emptyList()
        }
    }

    /**
     * 获取广告缓存开关
     *
     * @return 成功时返回开关状态，失败或出错时返回 null
     */
    suspend fun fetchAdCacheEnabled(): Boolean? {
        return try {
            val response = apiService.getAdCacheEnabled()
            if (response.isSuccess) {
                // Data is returned unchanged, so null here can mean either success without a value
                // or a failed request.
                response.data
            } else {
                null
            }
        } catch (e: Exception) {
            null
        }
    }

    /**
     * 获取广告金币数量配置
     *
     * @return 成功时返回配置列表，失败或出错时返回空列表
     */
    suspend fun fetchAdvertisingCoins(): List<com.veldelor.lib_base.api.dto.AdvertisingCoinConfig> {
        return try {
            val response = apiService.getAdvertisingCoins()
            if (response.isSuccess) {
                response.data ?: emptyList()
            } else {
                emptyList()
            }
        } catch (e: Exception) {
            emptyList()
        }
    }
}
