package cn.veldelor.lib_base.net

import android.app.Application
import cn.veldelor.lib_base.utils.ContextUtil
import cn.veldelor.lib_base.utils.SharedPreferencesUtil
import cn.veldelor.lib_base.utils.UserInfo
import cn.veldelor.lib_base.utils.UserManager
import cn.zalvatec.koudai.main.ui.login.api.LoginApiService
import cn.zalvatec.koudai.main.ui.login.api.WeChatLoginRequest
import java.io.File
import java.security.KeyStore
import kotlinx.coroutines.runBlocking
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.Protocol
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okhttp3.mockwebserver.SocketPolicy
import okhttp3.tls.HandshakeCertificates
import okhttp3.tls.HeldCertificate
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/**
 * The backend's host is fixed (NetworkConfig.BASE_URL), so the replacement server is reached as the
 * JVM's HTTPS proxy and trusted through the JVM's trust store: settings, not code.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class RetrofitClientTest {

    private val server = MockWebServer()
    private val answers = ArrayDeque<MockResponse>()
    private val settings = listOf("https.proxyHost", "https.proxyPort", "javax.net.ssl.trustStore",
        "javax.net.ssl.trustStorePassword", "javax.net.ssl.trustStoreType")

    @Before
    fun setUp() {
        val app = RuntimeEnvironment.getApplication()
        ContextUtil.init(app)
        SharedPreferencesUtil.init(app)
        NetworkConfig.init(app)
        val host = NetworkConfig.BASE_URL.toHttpUrl().host
        val certificate = HeldCertificate.Builder().addSubjectAlternativeName(host).build()
        server.useHttps(HandshakeCertificates.Builder().heldCertificate(certificate).build().sslSocketFactory(), true)
        server.protocols = listOf(Protocol.HTTP_1_1)
        server.dispatcher = object : Dispatcher() {
            override fun peek() = MockResponse().setSocketPolicy(SocketPolicy.UPGRADE_TO_SSL_AT_END)
            override fun dispatch(request: RecordedRequest) = if (request.method == "CONNECT") peek() else answers.removeFirst()
        }
        server.start()
        val trustStore = File.createTempFile("backend", ".p12").apply { deleteOnExit() }
        KeyStore.getInstance("PKCS12").apply {
            load(null, null)
            setCertificateEntry("backend", certificate.certificate)
            trustStore.outputStream().use { store(it, "secret".toCharArray()) }
        }
        settings.zip(listOf(server.hostName, server.port.toString(), trustStore.path, "secret", "PKCS12"))
            .forEach { (key, value) -> System.setProperty(key, value) }
    }

    @After
    fun tearDown() {
        settings.forEach { System.clearProperty(it) }
        server.shutdown()
    }

    private fun takeAppRequest(): RecordedRequest =
        generateSequence { server.takeRequest() }.first { it.method != "CONNECT" }

    @Test
    fun signsRequestsWithTheTokenAndA401EndsTheLogin() = runBlocking {
        UserManager.saveLoginInfo("tok-1", UserInfo(userId = 7L))
        var expired = 0
        NetworkRequest.loginExpiredCallback = object : LoginExpiredCallback {
            override fun onLoginExpired() { expired++ }
        }
        val api = RetrofitClient.create(LoginApiService::class.java)

        answers += MockResponse().setBody("""{"code":200,"data":{"accessToken":"t","uid":7,"isNew":false}}""")
        val login = NetworkRequest.execute("login") { api.wechatLogin(WeChatLoginRequest("c1", "pkg", 1, "a1")) }
        assertEquals(7L, login.uid)
        val sent = takeAppRequest()
        val body = """{"androidId":"a1","code":"c1","os":1,"packageName":"pkg"}"""
        assertEquals(body, sent.body.readUtf8())
        assertEquals(NetworkConfig.BASE_URL.toHttpUrl().host, sent.getHeader("Host"))
        assertEquals("tok-1", sent.getHeader("Authorization"))
        assertEquals("7", sent.getHeader("uid"))
        val sign = ApiSignUtil.generateApiSign("/api/auth/callback/wx", body, sent.getHeader("device-id")!!,
            sent.getHeader("app-id")!!, sent.getHeader("app-nonce")!!, sent.getHeader("timestamp")!!)
        assertEquals(sign, sent.getHeader("sign"))

        answers += MockResponse().setBody("""{"code":401,"message":"expired"}""")
        val result = NetworkRequest.executeCatching("login") { api.wechatLogin(WeChatLoginRequest("c2", "pkg", 1, "a1")) }
        assertTrue(result.exceptionOrNull() is NetworkException.TokenExpiredError)
        assertEquals(1, expired)
    }
}
