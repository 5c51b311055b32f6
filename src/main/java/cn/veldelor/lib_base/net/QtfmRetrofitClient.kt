/*
 * Holds lazily built OkHttp clients and one Retrofit instance for the open API host, with Gson
 * doing the conversion. Both create methods and the deprecated retrofit property hand out services
 * from that same instance. Its client, interceptors and thirty-second connect, read and write
 * timeouts therefore apply to all of them.
 */
package cn.veldelor.lib_base.net

import cn.veldelor.lib_base.net.logging.HttpLoggingInterceptor
import cn.veldelor.lib_base.utils.AppEnvironmentUtil
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object QtfmRetrofitClient {

    private const val CONNECT_TIMEOUT = 30L
    private const val READ_TIMEOUT = 30L
    private const val WRITE_TIMEOUT = 30L

    private val qtfmOkHttpClient: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .connectTimeout(CONNECT_TIMEOUT, TimeUnit.SECONDS)
            .readTimeout(READ_TIMEOUT, TimeUnit.SECONDS)
            .writeTimeout(WRITE_TIMEOUT, TimeUnit.SECONDS)
            .retryOnConnectionFailure(true)
            .apply {
                // Application interceptors run in the order they are added, so the request
                // interceptor acts before tracking, and the logger, added last, records the
                // request as those two left it.
                addInterceptor(QtfmRequestInterceptor())
                addInterceptor(NetworkTrackInterceptor())
                // Body-level logging is attached only in debug builds.
                if (AppEnvironmentUtil.isDebug()) {
                    addInterceptor(HttpLoggingInterceptor("OkHttp-Qtfm").apply {
                        setPrintLevel(HttpLoggingInterceptor.Level.BODY)
                    })
                }
            }
            .build()
    }

    /**
     * Uses the same timeouts and retry policy but no request or tracking interceptors, only the
     * debug logger.
     */
    private val qingtingOkHttpClient: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .connectTimeout(CONNECT_TIMEOUT, TimeUnit.SECONDS)
            .readTimeout(READ_TIMEOUT, TimeUnit.SECONDS)
            .writeTimeout(WRITE_TIMEOUT, TimeUnit.SECONDS)
            .retryOnConnectionFailure(true)
            .apply {
                if (AppEnvironmentUtil.isDebug()) {
                    addInterceptor(HttpLoggingInterceptor("OkHttp-Qingting").apply {
                        setPrintLevel(HttpLoggingInterceptor.Level.BODY)
                    })
                }
            }
            .build()
    }

    val qtfmRetrofit: Retrofit by lazy {
        Retrofit.Builder()
            .baseUrl("https://api.open.qtfm.cn")
            .client(qtfmOkHttpClient)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
    }

    fun <T> create(service: Class<T>): T = qtfmRetrofit.create(service)

    @Deprecated("Use qtfmRetrofit", ReplaceWith("qtfmRetrofit"))
    val retrofit: Retrofit
        get() = qtfmRetrofit

    inline fun <reified T> create(): T = qtfmRetrofit.create(T::class.java)
}
