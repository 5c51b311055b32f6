/*
 * Builds a PerformanceController by hand with a reporter that records every report. It then drives
 * a plain Activity through its lifecycle on Robolectric's paused main looper and checks that
 * exactly one startup report was sent. The lifecycle callbacks are registered on the application
 * before the activity exists, and looper time is advanced between stages. The checks read the
 * launch event from the report's JSON: its name, launch type and page, the onCreate, onStart and
 * onResume spans, and that the launch's times enclose them.
 */
package com.aliyun.emas.apm.performance

import android.app.Activity
import android.app.Application
import android.os.Looper
import com.aliyun.emas.apm.ApmOptions
import com.aliyun.emas.apm.ApmSession
import com.aliyun.emas.apm.StartupTime
import com.aliyun.emas.apm.TagLogger
import com.aliyun.emas.apm.report.ReportData
import com.aliyun.emas.apm.report.ReportTrigger
import com.aliyun.emas.apm.report.Reporter
import com.aliyun.emas.apm.settings.Settings
import com.aliyun.emas.apm.settings.SettingsController
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.common.util.concurrent.MoreExecutors
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

/** A launch is measured from the activity's lifecycle events and reported once, as a "startup" event. */
@RunWith(RobolectricTestRunner::class)
// App is not in the build yet (README, "Left out of the build"): a plain Application hosts this check.
@Config(application = Application::class)
class LaunchReportTest {

    @Test
    fun theFirstActivityIsMeasuredAsALaunch() {
        val app = RuntimeEnvironment.getApplication()
        val sent = mutableListOf<ReportData>()
        // Only report() records anything. It marks the data successful and returns an already
        // completed Task. The other members do nothing, and reportSync hands its data back.
        val reporter = object : Reporter {
            override fun addReportTrigger(reportTrigger: ReportTrigger) {}
            override fun addReportTrigger(reportTrigger: ReportTrigger, periodicity: Long) {}
            override fun removeReportTrigger(reportTrigger: ReportTrigger) {}
            override fun reportSync(data: ReportData) = data
            override fun report(data: ReportData): Task<ReportData> {
                sent += data
                data.success = true
                return Tasks.forResult(data)
            }
        }
        val options = ApmOptions.Builder().setApplication(app).setAppKey("key").setAppSecret("secret")
            .setAppRsaSecret("rsa").addComponent(ApmPerformanceComponent::class.java).build()
        // What Apm.start does for the performance component (Apm itself keeps its options for the process).
        app.registerActivityLifecycleCallbacks(PerformanceLifecycleCallbacks())
        // Every reading of the start time is fixed at 1.
        val startup = object : StartupTime() {
            override fun getEpochMillis() = 1L
            override fun getElapsedRealtime() = 1L
            override fun getUptimeMillis() = 1L
        }
        // The instance is not kept. Its direct executor service runs submitted work on the calling
        // thread, so nothing waits on a background pool.
        PerformanceController(null, ApmSession(), SettingsController(Settings(JSONObject())), reporter, options,
            startup, MoreExecutors.newDirectExecutorService(), TagLogger("test"), false)

        val looper = shadowOf(Looper.getMainLooper())
        // create() runs only onCreate. Then 200 ms of looper time pass before onStart and
        // postCreate.
        val activity = Robolectric.buildActivity(Activity::class.java).create()
        looper.idleFor(Duration.ofMillis(200))
        activity.start().postCreate(null)
        looper.idleFor(Duration.ofMillis(100))
        // After resume and visible, a full second of looper time passes before the activity is
        // paused, stopped and destroyed.
        activity.resume().visible()
        looper.idleFor(Duration.ofSeconds(1))
        activity.pause().stop().destroy()
        // The last idle runs whatever the teardown posted, so single() sees every report sent.
        looper.idle()

        val report = sent.single()
        assertEquals("startup", report.eventId)
        val launch = report.payload.getJSONArray("events").getJSONObject(0)
        assertEquals("launch", launch.getString("name"))
        assertEquals(2, launch.getJSONObject("attributes").getInt("launchType"))
        assertEquals(Activity::class.java.name, launch.getJSONObject("attributes").getString("pageName"))
        val spans = launch.getJSONArray("spans")
        val names = (0 until spans.length()).map { spans.getJSONObject(it).getString("name") }
        assertTrue(names.toString(), names.containsAll(listOf("activity_onCreate", "activity_onStart", "activity_onResume")))
        val resumed = (0 until spans.length()).map { spans.getJSONObject(it) }.first { it.getString("name") == "activity_onResume" }
        // Spans are taken in their stored order, and only the first one's start time is compared.
        assertTrue(launch.getLong("startTime") <= spans.getJSONObject(0).getLong("startTime"))
        assertTrue(launch.getLong("endTime") >= resumed.getLong("endTime"))
    }
}
