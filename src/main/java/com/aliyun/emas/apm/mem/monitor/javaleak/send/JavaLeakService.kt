/*
 * Uploads Java leak reports that are kept as files in the reports directory, one file per event.
 * enqueueSend queues an intent that carries a session id and a send-old flag. onHandleWork parses
 * each file into a ReportData that keeps a reference to its file, then hands it to the monitor's
 * reporter. onReportComplete deletes that file only when the completed task's result reports
 * success.
 */
package com.aliyun.emas.apm.mem.monitor.javaleak.send

import android.content.Context
import android.content.Intent
import androidx.core.app.JobIntentService
import cn.zalvatec.koudai.main.ui.me.AnalysisEventListener
import com.aliyun.emas.apm.mem.monitor.MemoryMonitor
import com.aliyun.emas.apm.mem.monitor.StorageDirs
import com.aliyun.emas.apm.report.AppInfo
import com.aliyun.emas.apm.report.ReportData
import com.aliyun.emas.apm.report.Sdk
import com.google.android.gms.tasks.Task
import org.json.JSONException
import org.json.JSONObject

class JavaLeakService : JobIntentService() {

    override fun onHandleWork(intent: Intent) {
        // Without a reporter nothing is read or deleted, so every file stays for a later run.
        val reporter = MemoryMonitor.getInstance().reporter ?: return

        val file = StorageDirs(applicationContext).reportsDir
        val sendOld = intent.getBooleanExtra(EXTRA_SEND_OLD, false)
        val sessionId = intent.getStringExtra(EXTRA_SESSION_ID)
        // listFiles returns null when the directory is missing or unreadable, and the safe calls
        // then skip all work. A file named abc.42 gives session id abc and event id 42.
        file.listFiles()?.filter {
            it.isFile
        }?.filter {
            // sendOld == true 时跳过当前的session
            !(sendOld && it.nameWithoutExtension == sessionId)
        }?.forEach {
            // Only a JSONException deletes the file. This covers unparsable text and any required
            // key that is missing or of the wrong type, including keys read by AppInfo.fromJson.
            try {
                val json = JSONObject(it.readText())
                var payload = json.getJSONObject("payload")
                var eventTime = json.getLong("eventTime")
                var sampleRate = json.getDouble("sampleRate");
                var sdk = Sdk.fromJson(json.getJSONObject("sdk"))
                var app = AppInfo.fromJson(json.getJSONObject("app"))
                // records without `launchTime` fall back to `eventTime`
                var launchTime = if (json.has("launchTime")) json.optLong("launchTime") else eventTime
                var event = ReportData(
                    eventId = it.extension,
                    eventTime = eventTime,
                    launchTime = launchTime,
                    payload = payload,
                    sdk = sdk,
                    appInfo = app,
                    sampleRate = sampleRate.toFloat(),
                    sessionId = it.nameWithoutExtension,
                    file = it
                )
                reporter.report(event).addOnCompleteListener(AnalysisEventListener(13))
            } catch (e: JSONException) {
                // invalid file
                it.delete()
            }
        }

    }

    companion object {
        /**
         * JobIntentService expects the same job id for all work enqueued to this class.
         */
        private const val JOB_ID = 6191610;
        private const val EXTRA_SESSION_ID = "extra_sessionId"
        private const val EXTRA_SEND_OLD = "extra_send_old"

        fun onReportComplete(task: Task<*>) {
            deleteSentFile(task)
        }

        private fun deleteSentFile(task: Task<*>) {
            val reportData = task.result as ReportData
            // A failed send keeps its file, so a later pass can resend it.
            if (reportData.success) {
                reportData.file?.delete()
            }
        }

        /**
         * With the defaults, sendOld is false and every file is sent. Passing sendOld true with
         * the current session id sends only the files of earlier sessions.
         */
        fun enqueueSend(context: Context, sessionId: String = "", sendOld: Boolean = false) {
            enqueueWork(context, JavaLeakService::class.java, JOB_ID,
                Intent(context, JavaLeakService::class.java).also {
                    it.putExtra(EXTRA_SESSION_ID, sessionId)
                    it.putExtra(EXTRA_SEND_OLD, sendOld)
                })
        }
    }
}
