/*
 * Lazily builds a separate Retrofit for the Ximalaya API host. It uses 30-second connect and read
 * timeouts and none of the app backend's interceptors.
 */
package cn.veldelor.lib_base.net

import cn.veldelor.lib_base.net.logging.HttpLoggingInterceptor
import cn.veldelor.lib_base.utils.AppEnvironmentUtil
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/** Client of Ximalaya's open API (bare JSON answers, no envelope). */
object XimalayaRetrofitClient {

    val retrofit: Retrofit by lazy {
        val client = OkHttpClient.Builder()
            .connectTimeout(30L, TimeUnit.SECONDS)
            .readTimeout(30L, TimeUnit.SECONDS)
            .apply {
                // Body logging is added only in debug builds, and the check runs once, when the
                // client is built.
                if (AppEnvironmentUtil.isDebug()) {
                    addInterceptor(HttpLoggingInterceptor("OkHttp-Ximalaya").apply {
                        setPrintLevel(HttpLoggingInterceptor.Level.BODY)
                    })
                }
            }
            .build()
        // Retrofit requires the base URL to end with a slash so that relative endpoint paths
        // resolve under it.
        Retrofit.Builder()
            .baseUrl("https://api.ximalaya.com/")
            .client(client)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
    }
}
