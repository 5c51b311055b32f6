package com.aliyun.emas.apm

import android.app.Activity
import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import com.aliyun.emas.apm.lifecycle.AppLifecycleSubject
import com.aliyun.emas.apm.lifecycle.LifecycleObserver
import com.aliyun.emas.apm.logger.Logger
import com.aliyun.emas.apm.report.AppInfo
import com.aliyun.emas.apm.report.DeviceInfo
import com.aliyun.emas.apm.report.ReportData
import com.aliyun.emas.apm.report.ReportTrigger
import com.aliyun.emas.apm.report.Reporter
import com.aliyun.emas.apm.report.TriggerType
import com.aliyun.emas.apm.util.AppUtils
import com.aliyun.emas.apm.util.DeviceUtils
import com.aliyun.emas.apm.util.HmacUtils
import com.aliyun.emas.apm.util.NetworkUtils
import com.aliyun.emas.apm.util.UUIDUtils
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import com.ut.device.UTDevice
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.ArrayBlockingQueue
import java.util.concurrent.BlockingQueue
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.RejectedExecutionException
import java.util.concurrent.ThreadFactory
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger
import java.util.zip.GZIPOutputStream
import org.json.JSONObject

/**
 * Sends report data as signed, gzip-compressed JSON over HTTP POST, either on a bounded thread
 * pool or on the caller's thread, and fires registered triggers on a per-periodicity main-looper
 * timer and on app foreground and background switches.
 */
internal class ApmReporter(
    private val context: Context,
    private val apmOptions: ApmOptions,
    private val apmSession: ApmSession,
    private val logger: Logger,
    private val startupTime: StartupTime
) : Reporter {

    /**
     * Maps a periodicity in milliseconds to its triggers; key 0 holds triggers fired only by
     * lifecycle switches. registerTrigger moves a trigger between keys, so each trigger sits in at
     * most one list. The map is a plain HashMap, so every access must hold lock.
     */
    private val reporterTriggers: MutableMap<Long, CopyOnWriteArrayList<ReportTrigger>> = HashMap()

    /**
     * With 3 core threads and at most 5, the pool grows past 3 threads only once these 100 slots
     * are full; with 5 busy threads and 100 queued tasks, execute throws
     * RejectedExecutionException, which report turns into a failed result.
     */
    private val reportQueue: BlockingQueue<Runnable> = ArrayBlockingQueue(100)

    /**
     * A single thread runs trigger callbacks one at a time and keeps them off the main thread.
     */
    private val triggerExecutor: ExecutorService = Executors.newSingleThreadExecutor {
        Thread(it, "report-trigger")
    }

    /**
     * Periodic tasks are posted here, so the timers run on the main looper and handing off to
     * triggerExecutor happens from there.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    private val lifecycleObserver = LifecycleReportObserver()

    private val reportExecutor = ThreadPoolExecutor(
        3,
        5,
        60L, TimeUnit.SECONDS,
        reportQueue,
        ThreadFactory { newReporterThread(it) }
    )

    /**
     * Numbers pool threads as reporter-1, reporter-2 and so on, starting at 1.
     */
    private val threadIndex = AtomicInteger(1)

    /**
     * Guards reporterTriggers; periodicTasks is concurrent and is also touched outside this lock.
     */
    private val lock = Any()

    /**
     * Holds one Runnable per positive periodicity. putIfAbsent in registerTrigger keeps a single
     * repost chain per key, and the same Runnable is reposted after a cancel on background.
     */
    private val periodicTasks: ConcurrentHashMap<Long, Runnable> = ConcurrentHashMap()

    /**
     * Lifecycle callbacks can arrive as soon as construction finishes.
     */
    init {
        AppLifecycleSubject.getInstance().addObserver(lifecycleObserver)
    }

    override fun addReportTrigger(reportTrigger: ReportTrigger) {
        // Default periodicity of 60000 ms.
        registerTrigger(reportTrigger, 60 * 1000)
    }

    /**
     * Scans every periodicity. When a list becomes empty, its key is dropped and its pending post
     * is cancelled, which ends that timer chain.
     */
    override fun removeReportTrigger(reportTrigger: ReportTrigger) {
        synchronized(lock) {
            val iterator = reporterTriggers.iterator()
            while (iterator.hasNext()) {
                val (periodicity, triggers) = iterator.next()
                if (triggers.contains(reportTrigger)) {
                    triggers.remove(reportTrigger)
                    if (triggers.isEmpty()) {
                        iterator.remove()
                        periodicTasks[periodicity]?.let {
                            mainHandler.removeCallbacks(it)
                            periodicTasks.remove(periodicity)
                        }
                    }
                }
            }
        }
    }

    /**
     * The returned task always completes with a result, never an exception; failure shows only in
     * data.success. When the pool and queue are full, the task completes at once on the calling
     * thread.
     */
    override fun report(data: ReportData): Task<ReportData> {
        val completionSource = TaskCompletionSource<ReportData>()
        try {
            reportExecutor.execute(ReportTask(data, completionSource))
        } catch (e: RejectedExecutionException) {
            logger.d("report task encounter exception.", e)
            data.success = false
            completionSource.setResult(data)
        }
        return completionSource.task
    }

    /**
     * Runs the whole network exchange on the calling thread and blocks until it ends.
     */
    override fun reportSync(data: ReportData): ReportData {
        return sendReport(data)
    }

    /**
     * Examples: -5 or 0 registers under key 0 (lifecycle only); 30000 logs a warning and uses
     * 60000; 120000 is kept.
     */
    override fun addReportTrigger(reportTrigger: ReportTrigger, periodicity: Long) {
        when {
            periodicity <= 0 -> {
                registerTrigger(reportTrigger, 0)
            }
            periodicity < 60 * 1000 -> {
                logger.w(
                    "report trigger periodicity too small, fallback to default. periodicity=$periodicity, trigger=${reportTrigger.name()}"
                )
                addReportTrigger(reportTrigger)
            }
            else -> {
                registerTrigger(reportTrigger, periodicity)
            }
        }
    }

    private fun newReporterThread(r: Runnable): Thread {
        return Thread(r, "reporter-${threadIndex.getAndIncrement()}")
    }

    /**
     * Under lock, looks for a list already holding the trigger. The same periodicity returns early
     * with nothing rescheduled. A different one moves it: registering A at 60000 and then at
     * 120000 takes A out of the 60000 list, clears that key and its timer if the list empties, and
     * adds A under 120000.
     */
    private fun registerTrigger(reportTrigger: ReportTrigger, periodicity: Long) {
        synchronized(lock) {
            val periodicTriggerSet = reporterTriggers.entries.find { (_, triggers) ->
                triggers.contains(reportTrigger)
            }

            // remove existed trigger with different periodicity
            if (periodicTriggerSet != null && periodicTriggerSet.key == periodicity) {
                // trigger already exists
                return
            } else if (periodicTriggerSet != null) {
                // The list can be null only if the map changed between find and this read, which
                // the held lock prevents, so null is handled like empty.
                val triggers = reporterTriggers[periodicTriggerSet.key]
                triggers?.remove(reportTrigger)
                if (triggers == null || triggers.isEmpty()) {
                    reporterTriggers.remove(periodicTriggerSet.key)

                    periodicTasks[periodicTriggerSet.key]?.let {
                        mainHandler.removeCallbacks(it)
                        periodicTasks.remove(periodicTriggerSet.key)
                    }
                }
            }

            // add trigger
            reporterTriggers.getOrPut(periodicity) { CopyOnWriteArrayList() }.addIfAbsent(reportTrigger)
            logger.d("add report trigger. periodicity=${periodicity}, trigger=${reportTrigger.name()}")
        }

        // Key 0 gets no timer; those triggers run only from notifyTriggers on lifecycle switches.
        if (periodicity <= 0) {
            return
        }

        // A fresh Runnable is built on every call but kept only when no chain exists for this
        // periodicity yet.
        val task = Runnable { scheduleTask(periodicity) }
        // prevent duplicate trigger task
        if (periodicTasks.putIfAbsent(periodicity, task) == null) {
            mainHandler.removeCallbacks(task)
            // The first run comes one full periodicity after registration; later runs are reposted
            // by runPeriodicTriggers.
            mainHandler.postDelayed(task, periodicity)
        }
    }

    /**
     * Steps are: build JSON, gzip, build URL, open connection, set headers and signature, write
     * body, read response. The same ReportData is mutated with success, errorMsg or response and
     * returned. A null from buildBody or gzipCompress ends it early as a failure.
     */
    private fun sendReport(data: ReportData): ReportData {
        var connection: HttpURLConnection? = null

        // This id goes into the body and into every success or error log line for the request.
        val uuid = UUIDUtils.getUUID()
        val bodyString = buildBody(data, uuid)
        val bodyBin = if (bodyString != null) {
            gzipCompress(bodyString)
        } else {
            null
        }

        if (bodyBin == null) {
            logger.e(
                "report data has error when transform to json. eventId=" + data.eventId + ", sessionId="
                        + data.sessionId
            )
            data.success = false
            return data
        }

        // Forces a single leading slash: "log/x" and "//log/x" both become "/log/x"; a null path
        // uses the default upload path.
        val reportPath = data.path?.let { "/${it.trimStart('/')}" } ?: "/log/upload"
        val reportUrl = (if (apmOptions.isOnline()) {
            "https://apm-gateway.aliyuncs.com"
        } else {
            "https://pre-apm-gateway.aliyuncs.com"
        }) + reportPath
        var url: URL? = null
        // URL parsing or opening the connection can fail. Any Throwable here becomes a failed
        // result with errorMsg set, and there is no connection to disconnect.
        try {
            url = URL(reportUrl)
            val url1 = url!!
            connection = url1.openConnection() as HttpURLConnection
        } catch (e: Throwable) {
            logger.e("report data error. errorMsg：" + e.message, e)
            data.success = false
            data.errorMsg = e.message
            return data
        }

        // Only IOException is caught here. The finally block disconnects on success and on
        // failure.
        try {
            configureConnection(connection, bodyBin)
            writeBody(connection, bodyBin)
            return readResponse(connection, data, uuid)
        } catch (e: IOException) {
            logger.e("report data fail.", e)
            data.success = false
            return data
        } finally {
            connection.disconnect()
        }
    }

    /**
     * Runs on a reporter thread. sendReport catches its I/O errors, so the task normally gets a
     * result.
     */
    private fun completeReport(
        data: ReportData,
        completionSource: TaskCompletionSource<ReportData>
    ) {
        val result = sendReport(data)
        completionSource.setResult(result)
    }

    /**
     * Runs on triggerExecutor after onForeground. It re-checks the state because the app may have
     * gone back to background before this ran. The finally block restarts every chain with a full
     * delay, since onBackground cancelled them: a 60000 ms timer cut off halfway waits the full
     * 60000 ms again.
     */
    private fun onSwitchToForeground() {
        try {
            if (!AppLifecycleSubject.getInstance().isBackground()) {
                notifyTriggers(TriggerType.SWITCHING_FG)
            }
        } catch (e: Exception) {
            logger.e("trigger report error.", e)
        } finally {
            if (!AppLifecycleSubject.getInstance().isBackground()) {
                periodicTasks.forEach { (periodicity, task) ->
                    if (periodicity > 0) {
                        mainHandler.removeCallbacks(task)
                        mainHandler.postDelayed(task, periodicity)
                    }
                }
            }
        }
    }

    /**
     * Copies the list under lock and runs callbacks outside it, so slow triggers do not block
     * registration on other threads. Each callback's exception is logged and does not stop the
     * others.
     */
    private fun runPeriodicTriggers(periodicity: Long) {
        try {
            if (!AppLifecycleSubject.getInstance().isBackground()) {
                synchronized(lock) {
                    reporterTriggers[periodicity]?.toList()
                }?.forEach {
                    try {
                        it.onReportTrigger(TriggerType.PERIODIC)
                    } catch (e: Exception) {
                        logger.e("trigger report error.", e)
                    }
                }
            }
        } catch (e: Exception) {
            logger.e("trigger report error.", e)
        } finally {
            // Reposts only while in foreground, so a background switch ends the chain until
            // onForeground restarts it. The Runnable comes from periodicTasks, so a chain whose
            // key was removed stops here.
            if (!AppLifecycleSubject.getInstance().isBackground()) {
                periodicTasks[periodicity]?.let {
                    mainHandler.removeCallbacks(it)
                    mainHandler.postDelayed(it, periodicity)
                }
            }
        }
    }

    /**
     * Both timeouts are 10 s. The signature covers the compressed bytes, so those exact bytes must
     * be what writeBody sends.
     */
    private fun configureConnection(connection: HttpURLConnection?, bodyBin: ByteArray?) {
        connection!!.readTimeout = 10000
        connection.connectTimeout = 10000
        connection.requestMethod = "POST"
        connection.doOutput = true
        connection.setRequestProperty("Content-Type", "application/octet-stream")
        connection.setRequestProperty("x-apm-app-key", apmOptions.appKey)
        connection.setRequestProperty("x-apm-signature-algorithm", "EMAS-HMAC-V1")
        var signMessage: String? = null
        signMessage = signPayload(bodyBin!!)
        connection.setRequestProperty("x-apm-signature", signMessage)
        connection.setRequestProperty("x-apm-compression", "gzip")
    }

    /**
     * Flattens a snapshot of every list, key 0 included. Since a trigger lives in one list only,
     * each trigger is called once per switch.
     */
    private fun notifyTriggers(type: TriggerType) {
        val triggers =
            synchronized(lock) { reporterTriggers.values.flatMap { it.toList() } }
        triggers.forEach {
            try {
                it.onReportTrigger(type)
            } catch (e: Exception) {
                logger.e("trigger report error.", e)
            }
        }
    }

    private fun writeBody(connection: HttpURLConnection?, bodyBin: ByteArray?) {
        // use closes the stream even when write throws; the IOException then reaches sendReport.
        connection!!.outputStream.use { outputStream ->
            outputStream.write(bodyBin!!)
            outputStream.flush()
        }
    }

    /**
     * Only code 200 counts as success; 201 or 204 are failures. The success body is read only when
     * needResponse is set, otherwise response is stored as null. Reading responseCode can throw
     * IOException, which sendReport handles.
     */
    private fun readResponse(
        connection: HttpURLConnection?,
        data: ReportData,
        reportId: String
    ): ReportData {
        val responseCode = connection!!.responseCode
        var response: String? = null

        if (responseCode == 200) {
            if (data.needResponse) {
                response = readText { connection.inputStream }
            }
            logger.d(
                "report data success. eventId=" + data.eventId + ", sessionId=" + resolveSessionId(data) + ", uuid=" + reportId
            )
            data.success = true
            data.response = response
        } else {
            // A missing or unreadable error stream gives an empty errorMsg.
            val errorMsg = readText { connection.errorStream } ?: ""
            logger.e(
                "report data error. eventId=" + data.eventId + ", sessionId=" + resolveSessionId(data) + ", uuid=" + reportId + ", responseCode=" + responseCode + ", errorMsg=" + errorMsg
            )
            data.success = false
            data.errorMsg = errorMsg
        }

        return data
    }

    /**
     * Lines are joined with no separator, so line breaks are dropped. A null stream or any error
     * while opening or reading gives null.
     */
    private fun readText(open: () -> InputStream?): String? {
        return try {
            open()?.bufferedReader(Charsets.UTF_8)?.use { it.lineSequence().joinToString("") }
        } catch (_: Throwable) {
            null
        }
    }

    /**
     * Any Throwable while building returns null, which sendReport treats as a failed report.
     * Values given on data are used as they are, and device, app and user details are filled in
     * only when data lacks them.
     */
    private fun buildBody(data: ReportData, id: String): String? {
        try {
            val body = JSONObject()
            body.put("eventId", data.eventId)
            body.put("eventTime", data.eventTime)
            // A null launchTime falls back to the recorded startup time.
            body.put("launchTime", data.launchTime ?: startupTime.epochMillis)
            body.put("payload", data.payload)
            body.put("sdk", data.sdk.toJson())
            body.put("sampleRate", data.sampleRate)
            body.put("sessionId", resolveSessionId(data))
            body.put("protocolVersion", "1.0")
            body.put("platform", "android")
            body.put("utdid", UTDevice.getUtdid(context))
            body.put("uuid", id)
            body.put(
                "app",
                data.appInfo?.toJson() ?: run {
                    val packageName = context.packageName
                    val appName = AppUtils.getVersionName(context)
                    val versionCode =
                        AppUtils.getVersionCode(context)
                    val channel = apmOptions.channel
                    AppInfo(packageName, appName, versionCode, channel)
                        .toJson()
                }
            )
            body.put("device",
                data.deviceInfo?.toJson() ?: run {
                    val brand = Build.BRAND
                    val model = if (PrivacySwitchStore.getInstance().isCollectDeviceModel()) Build.MODEL else ""
                    val osVer = if (PrivacySwitchStore.getInstance().isCollectOsVersion()) Build.VERSION.RELEASE  else ""
                    val lang = DeviceUtils.getLanguage()
                    val resolution = if (PrivacySwitchStore.getInstance().isCollectScreenResolution()) DeviceUtils.getResolution(context) else ""
                    val arch = DeviceUtils.getDeviceArchitecture()
                    val cpuCores = DeviceUtils.getDeviceCores()
                    val totalRam = DeviceUtils.calculateTotalRamInBytes(context)
                    val diskSpace = DeviceUtils.getDiskSpace()
                    val isEmulator =
                        DeviceUtils.isEmulator(context)
                    val deviceState = DeviceUtils.getDeviceState(context)
                    val isRooted =
                        DeviceUtils.isRooted(context)
                    DeviceInfo(
                        brand,
                        model,
                        osVer,
                        lang,
                        resolution,
                        arch,
                        cpuCores,
                        totalRam,
                        diskSpace,
                        isEmulator,
                        deviceState,
                        "",
                        "",
                        isRooted
                    )
                        .toJson()
                }
            )
            val network = JSONObject()
            // Both network fields share one privacy switch and become "" when it is off.
            network.put("carrier", if (PrivacySwitchStore.getInstance().isCollectNetworkInfo()) NetworkUtils.getCarrier(context) else "")
            network.put("access", if (PrivacySwitchStore.getInstance().isCollectNetworkInfo())  NetworkUtils.getNetworkType(context) else "")
            body.put("network", network)
            // A non-null user always skips the fallback, because let returns Unit even when the
            // object is empty and no field is written; only a null user reads UserInfoStore.
            data.user?.let {
                if (it.length() > 0) {
                    body.put("user", it)
                }
            } ?: run {
                // The stored user is added if either id or nick is non-empty; the missing one is
                // sent as "".
                if (!TextUtils.isEmpty(UserInfoStore.getUserId()) || !TextUtils.isEmpty(
                        UserInfoStore.getUserNick()
                    )
                ) {
                    val userObj = JSONObject()
                    userObj.put("id", UserInfoStore.getUserId() ?: "")
                    userObj.put("nick", UserInfoStore.getUserNick() ?: "")
                    body.put("user", userObj)
                }
            }
            // Stamped at build time, separate from eventTime.
            body.put("clientTime", System.currentTimeMillis())
            return body.toString()
        } catch (e: Throwable) {
            logger.e("report body build error. eventId=" + data.eventId + ", sessionId=" + data.sessionId + ", errorMsg=" + e.message)
            return null
        }
    }

    /**
     * A null or empty sessionId on data falls back to the current session's id.
     */
    private fun resolveSessionId(data: ReportData): String? {
        return if (TextUtils.isEmpty(data.sessionId)) {
            apmSession.sessionId
        } else {
            data.sessionId
        }
    }

    /**
     * finish runs before close and toByteArray so the gzip trailer is in the output; a failure
     * returns null.
     */
    private fun gzipCompress(content: String): ByteArray? {
        try {
            val out = ByteArrayOutputStream()

            GZIPOutputStream(out).use { gzip ->
                gzip.write(content.toByteArray(Charsets.UTF_8))
                gzip.finish()
            }

            return out.toByteArray()
        } catch (e: Throwable) {
            logger.e("report body zip error. errorMsg：" + e.message)
            return null
        }
    }

    /**
     * Appends the digest string of the compressed body to the app key, then computes the HMAC with
     * the app secret.
     */
    private fun signPayload(bodyBin: ByteArray): String {
        val body = HmacUtils.getMD5String(bodyBin)
        val key = apmOptions.appKey + body
        val sign = HmacUtils.getHmac(key, apmOptions.appSecret)
        return sign
    }

    /**
     * Called on foreground. If triggerExecutor rejects the task, the timer chains are restarted
     * here, so periodic reporting still resumes.
     */
    private fun notifyTriggersAsync() {
        try {
            triggerExecutor.execute { onSwitchToForeground() }
        } catch (e: Exception) {
            logger.e("trigger report error.", e)

            if (!AppLifecycleSubject.getInstance().isBackground()) {
                periodicTasks.forEach { (periodicity, task) ->
                    if (periodicity > 0) {
                        mainHandler.removeCallbacks(task)
                        mainHandler.postDelayed(task, periodicity)
                    }
                }
            }
        }
    }

    /**
     * Body of each posted periodic Runnable. It hands the callbacks to triggerExecutor; if that
     * rejects, it reposts directly so the chain keeps going while in foreground.
     */
    private fun scheduleTask(periodicity: Long) {
        if (periodicity <= 0) {
            return
        }

        try {
            triggerExecutor.execute { runPeriodicTriggers(periodicity) }
        } catch (e: Exception) {
            logger.e("trigger report error.", e)

            if (!AppLifecycleSubject.getInstance().isBackground()) {
                periodicTasks[periodicity]?.let {
                    mainHandler.removeCallbacks(it)
                    mainHandler.postDelayed(it, periodicity)
                }
            }
        }
    }

    /**
     * Pool task wrapping one report and the source its result completes.
     */
    internal inner class ReportTask(
        private val reportData: ReportData,
        private val tcs: TaskCompletionSource<ReportData>
    ) : Runnable {
        override fun run() {
            completeReport(reportData, tcs)
        }
    }

    /**
     * On background, cancels the pending posts but keeps them in periodicTasks so onForeground can
     * repost the same Runnables, then notifies SWITCHING_BG off the main thread.
     */
    internal inner class LifecycleReportObserver : LifecycleObserver {
        override fun onBackground(activity: Activity) {
            periodicTasks.forEach { (_, task) ->
                mainHandler.removeCallbacks(task)
            }
            try {
                triggerExecutor.execute { onSwitchToBackground() }
            } catch (e: Exception) {
                logger.e("trigger report error.", e)
            }
        }

        private fun onSwitchToBackground() {
            try {
                notifyTriggers(TriggerType.SWITCHING_BG)
            } catch (e: Exception) {
                logger.e("trigger report error.", e)
            }
        }

        override fun onForeground(activity: Activity) {
            notifyTriggersAsync()
        }
    }

    companion object
}
