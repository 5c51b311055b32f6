/*
 * Sets up a Robolectric sandbox so the player can actually play. setUp initialises the app-wide
 * utility singletons on the test Application and registers a pass-through decoder for raw PCM.
 * login stores a real token through UserManager. runUntil moves the main looper forward in small
 * steps until a condition holds. setUp must run before the player or any network helper is used.
 * Tests wait through runUntil instead of sleeping, because playback progress follows the shadow
 * clock.
 */
package cn.zalvatec.koudai.main.player

import android.app.Application
import android.media.MediaCodecInfo
import android.media.MediaFormat
import android.os.Looper
import androidx.media3.exoplayer.mediacodec.MediaCodecUtil
import cn.veldelor.lib_base.net.NetworkConfig
import cn.veldelor.lib_base.net.NetworkRequest
import cn.veldelor.lib_base.net.RetrofitClient
import cn.veldelor.lib_base.utils.UserInfo
import cn.veldelor.lib_base.utils.ToastUtils
import cn.veldelor.lib_base.utils.UserManager
import cn.zalvatec.koudai.main.ui.login.api.LoginApiService
import cn.zalvatec.koudai.main.ui.login.api.WeChatLoginRequest
import kotlinx.coroutines.runBlocking
import java.util.UUID
import cn.veldelor.lib_base.utils.ContextUtil
import cn.veldelor.lib_base.utils.SharedPreferencesUtil
import org.junit.Assert.assertTrue
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.MediaCodecInfoBuilder
import org.robolectric.shadows.ShadowMediaCodec
import org.robolectric.shadows.ShadowMediaCodecList
import java.time.Duration

/**
 * The host's part under Robolectric, set up as media3's own Robolectric tests do: a pass-through
 * decoder for raw PCM (ShadowMediaCodec) — audio output is ShadowAudioTrack — plus what App would init.
 */
object PlaybackHost {
    /**
     * The same name registers the shadow codec and the codec-list entry, so media3's lookup
     * reaches the shadow implementation.
     */
    private const val RAW = "exotest.audio.raw"

    fun setUp(): Application {
        val app = RuntimeEnvironment.getApplication()
        ContextUtil.init(app)
        SharedPreferencesUtil.init(app)
        NetworkConfig.init(app)
        ToastUtils.init(app)
        addRawDecoder()
        return app
    }

    /** The pass-through raw PCM decoder; also the program host's (README, "Starting the program"). */
    fun addRawDecoder() {
        // Input and output buffers are 64 KiB each (65,536 bytes), and the lambda copies each
        // input buffer to the output unchanged. ByteBuffer.put throws if the input is larger than
        // the room left in the output.
        ShadowMediaCodec.addDecoder(RAW, ShadowMediaCodec.CodecConfig(64 * 1024, 64 * 1024) { input, output -> output.put(input) })
        // The capabilities advertise only the raw-audio MIME type, so this decoder is picked just
        // for PCM tracks.
        val format = MediaFormat().apply { setString(MediaFormat.KEY_MIME, "audio/raw") }
        ShadowMediaCodecList.addCodec(
            MediaCodecInfoBuilder.newBuilder().setName(RAW).setCapabilities(
                MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(format).setIsEncoder(false)
                    .setProfileLevels(arrayOf<MediaCodecInfo.CodecProfileLevel>()).build()
            ).build()
        )
        // media3 caches decoder lookups, so clearing the cache makes the new codec visible even
        // after an earlier lookup in the same sandbox.
        MediaCodecUtil.clearDecoderInfoCache()
    }

    /** A fresh user of the replacement backend (a new WeChat code), logged in as the login screen does. */
    fun login() = runBlocking {
        // runBlocking makes login synchronous, so the token is saved before the caller goes on.
        // The random UUID in the code gives a new backend user on every call.
        val login = NetworkRequest.execute("login") {
            RetrofitClient.create(LoginApiService::class.java)
                .wechatLogin(WeChatLoginRequest("code-listen-${UUID.randomUUID()}", "pkg", 1, "a1"))
        }
        // Only the access token and uid are kept; the other UserInfo fields stay at their
        // defaults.
        UserManager.saveLoginInfo(login.accessToken, UserInfo(userId = login.uid))
    }

    /** Runs the main looper (and so the clock the player's thread sees) until [done] holds. */
    fun runUntil(timeoutMs: Long = 20_000, stepMs: Long = 10, done: () -> Boolean) {
        // The deadline is wall-clock time, so the shadow time that idleFor advances does not count
        // toward the timeout.
        val end = System.currentTimeMillis() + timeoutMs
        while (!done()) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            // Each pass moves the shadow clock by stepMs. With the default of 10 ms, reaching
            // 1,000 ms of playback takes about 100 passes.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(stepMs))
            // The short real sleep gives background threads such as network and player threads
            // time to run between steps.
            Thread.sleep(2)
        }
    }
}
