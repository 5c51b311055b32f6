/*
 * Starts Apm with the crash component among others, crashes a background thread with a unique
 * marker message, and polls the gateway's upload URL until the marker shows up in what it returns.
 * The options go through preStart before start. The URL is read over real HTTP, so the gateway
 * must answer at that address for the test to pass.
 */
package com.aliyun.emas.apm.crash

import android.app.Application
import com.aliyun.emas.apm.Apm
import com.aliyun.emas.apm.ApmOptions
import com.aliyun.emas.apm.mem.monitor.ApmMemMonitorComponent
import com.aliyun.emas.apm.performance.ApmPerformanceComponent
import com.aliyun.emas.apm.remote.log.ApmRemoteLogComponent
import java.net.URL
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper

/**
 * A crash after Apm.start() is reported to the gateway (the replacement in stubs/server, which refuses an upload
 * whose x-apm-signature does not match). The options are App's (App itself is not in the build yet).
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ApmCrashReportTest {

    @Test
    fun anUncaughtExceptionAfterStartReachesTheGateway() {
        val app = RuntimeEnvironment.getApplication()
        Apm.preStart(
            ApmOptions.Builder().setApplication(app).setAppKey("YOUR_EMAS_APP_KEY").setAppSecret("YOUR_EMAS_APP_SECRET")
                .setAppRsaSecret("YOUR_EMAS_APP_RSA_SECRET").setChannel("official").openDebug(false)
                .addComponent(ApmCrashAnalysisComponent::class.java).addComponent(ApmPerformanceComponent::class.java)
                .addComponent(ApmRemoteLogComponent::class.java).addComponent(ApmMemMonitorComponent::class.java)
                .build()
        )
        Apm.start()
        val marker = "apm-crash-" + System.nanoTime()
        // join() returns only after the thread has died from the exception, so the uncaught
        // exception has been dealt with before polling begins.
        Thread { throw IllegalStateException(marker) }.apply { start(); join() }
        // Polls for up to 30 seconds in 200 ms steps, idling the main looper each time so that
        // work posted to it runs before the next read.
        val deadline = System.currentTimeMillis() + 30_000
        var uploads = ""
        while (!uploads.contains(marker) && System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper()
            Thread.sleep(200)
            // Each read replaces uploads instead of appending to it.
            uploads = URL("https://apm-gateway.aliyuncs.com/log/upload").readText()
        }
        assertTrue("no crash report with $marker reached the gateway", uploads.contains(marker))
    }
}
