/*
 * Builds one shared OkHttpClient and one Retrofit lazily, on first use. create() makes service
 * proxies from that single Retrofit.
 */
package cn.veldelor.lib_base.net

import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The app backend's client on [NetworkConfig.BASE_URL] (read once: an environment switch takes
 * effect after a restart). Requests are signed by [RequestInterceptor].
 */
object RetrofitClient {

    private const val TIMEOUT_SECONDS = 30L

    /**
     * Interceptors run in the order they are added. RequestInterceptor sees each request first and
     * its response last, while NetworkTrackInterceptor sits closest to the network.
     */
    private val okHttpClient: OkHttpClient by lazy {
        val builder = OkHttpClient.Builder()
            .connectTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
            .readTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
            .writeTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
            .addInterceptor(RequestInterceptor())
            .addInterceptor(ResponseInterceptor())
            .addInterceptor(NetworkTrackInterceptor())
        // The SSL step is applied last, to the finished builder; outside debug builds it returns
        // the builder untouched.
        SSLTrustHelper.configureSSLTrustIfDebug(builder).build()
    }

    val retrofit: Retrofit by lazy {
        Retrofit.Builder()
            .baseUrl(NetworkConfig.BASE_URL)
            .client(okHttpClient)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
    }

    fun <T> create(service: Class<T>): T = retrofit.create(service)
}
