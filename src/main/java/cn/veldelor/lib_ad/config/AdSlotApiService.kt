/*
 * Retrofit endpoints for ad slot settings. Each one suspends and returns the BaseResponse
 * envelope, and the caller unwraps the list or flag inside it.
 */
package cn.veldelor.lib_ad.config

import cn.veldelor.lib_base.net.BaseResponse
import com.veldelor.lib_base.api.dto.AdvertisingCoinConfig
import retrofit2.http.GET

/** 广告位配置接口 */
interface AdSlotApiService {
    @GET("api/config/adSlot/list")
    suspend fun getAdSlotConfigs(): BaseResponse<List<AdSlotConfig>>

    @GET("api/config/adSlot/cacheEnabled")
    suspend fun getAdCacheEnabled(): BaseResponse<Boolean>

    @GET("api/config/adSlot/advertisingCoins")
    suspend fun getAdvertisingCoins(): BaseResponse<List<AdvertisingCoinConfig>>
}
