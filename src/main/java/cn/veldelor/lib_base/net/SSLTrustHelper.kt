/*
 * Adjusts an OkHttpClient builder's TLS settings by build type. Outside debug the builder comes
 * back unchanged. In debug it gets an SSLContext built on the local trust manager and a
 * TrustHostnameVerifier.
 */
package cn.veldelor.lib_base.net

import cn.veldelor.lib_base.utils.AppEnvironmentUtil
import java.security.SecureRandom
import java.security.cert.X509Certificate
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSession
import javax.net.ssl.X509TrustManager
import okhttp3.OkHttpClient
import okhttp3.internal.tls.OkHostnameVerifier

/**
 * Debug builds only: trust self-signed and non-public certificates of the test servers. Release
 * builds keep the platform's trust and hostname checks.
 */
object SSLTrustHelper {

    @JvmStatic
    fun configureSSLTrustIfDebug(builder: OkHttpClient.Builder): OkHttpClient.Builder {
        if (!AppEnvironmentUtil.isDebug()) return builder
        val trustAll = object : X509TrustManager {
            override fun checkClientTrusted(chain: Array<X509Certificate>, authType: String) {}
            override fun checkServerTrusted(chain: Array<X509Certificate>, authType: String) {}
            override fun getAcceptedIssuers(): Array<X509Certificate> = emptyArray()
        }
        // The SSLContext gets the single trust manager and a fresh SecureRandom. The same manager
        // goes to sslSocketFactory, which OkHttp needs alongside the factory.
        val context = SSLContext.getInstance("TLS").apply { init(null, arrayOf(trustAll), SecureRandom()) }
        return builder.sslSocketFactory(context.socketFactory, trustAll).hostnameVerifier(TrustHostnameVerifier())
    }

    /**
     * Outside debug builds, the answer comes from OkHostnameVerifier matching the hostname against
     * the session's peer certificate.
     */
    @JvmStatic
    fun verifyHostname(hostname: String, session: SSLSession): Boolean =
        AppEnvironmentUtil.isDebug() || OkHostnameVerifier.verify(hostname, session)
}
