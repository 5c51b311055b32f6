/*
 * Runs heap-dump analysis as background work and turns the results into JSON report files.
 * startAnalysis packs a session id, an old-hprof flag and an optional large-object threshold into
 * an intent and enqueues it. onHandleWork then analyzes either that one session or every other
 * session directory. For each session, the first .hprof found is opened as a Shark heap graph and
 * analyzed with Android defaults plus a NativeSizeLeakFilter. collectLeaks splits the results into
 * a leak payload and a large-object payload, and writeReport writes each non-empty one to the
 * reports dir, merging in side files from the session dir. The session dir is then deleted, and
 * JavaLeakService is enqueued if the reports dir holds any file.
 */
package com.aliyun.emas.apm.mem.monitor.javaleak.analysis

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import androidx.core.app.JobIntentService
import com.aliyun.emas.apm.logger.Logger
import com.aliyun.emas.apm.mem.monitor.LeakPayload
import com.aliyun.emas.apm.mem.monitor.LeakRecord
import com.aliyun.emas.apm.mem.monitor.LeakTraceNode
import com.aliyun.emas.apm.mem.monitor.MemoryMonitor
import com.aliyun.emas.apm.mem.monitor.NativeSizeLeakFilter
import com.aliyun.emas.apm.mem.monitor.StorageDirs
import com.aliyun.emas.apm.mem.monitor.AnalysisConfig
import com.aliyun.emas.apm.mem.monitor.javaleak.send.JavaLeakService
import com.aliyun.emas.apm.util.FileUtils
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import shark.AndroidObjectInspectors
import shark.AndroidReferenceMatchers
import shark.FileSourceProvider
import shark.FilteringLeakingObjectFinder
import shark.HeapAnalysis
import shark.HeapAnalysisFailure
import shark.HeapAnalysisSuccess
import shark.HeapAnalyzer
import shark.HprofHeapGraph.Companion.openHeapGraph
import shark.Leak
import shark.ConstantMemoryMetricsDualSourceProvider
import shark.OnAnalysisProgressListener
import shark.internal.AndroidNativeSizeMapper
import java.io.File

/**
 * JobIntentService calls onHandleWork on a background thread and handles queued intents one at a
 * time, so sessions are analyzed one after another.
 */
internal class HeapAnalysisService : JobIntentService() {
    companion object {
        /**
         * Every enqueueWork call for this service passes this same job id, as JobIntentService
         * expects for a given service class.
         */
        private const val HEAP_ANALYSIS_JOB_ID = 6091126
        private const val ARG_SESSION_ID = "extra_sessionId"
        /**
         * Carries the analyzeOldHprof flag of startAnalysis, read back in onHandleWork.
         */
        private const val ARG_ANALYSIS_EVERYTHING = "extra_analysis_old_hprof"
        private const val ARG_LARGE_OBJECT_THRESHOLD = "extra_large_object_threshold"

        /**
         * When config is null, the threshold extra is not added, so onHandleWork reads its default
         * of -1.
         */
        fun startAnalysis(
            context: Context,
            config: AnalysisConfig?,
            sessionId: String,
            analyzeOldHprof: Boolean
        ) {
            val intent = Intent(context, HeapAnalysisService::class.java)
            intent.putExtra(ARG_SESSION_ID, sessionId)
            intent.putExtra(ARG_ANALYSIS_EVERYTHING, analyzeOldHprof)
            config?.let {
                intent.putExtra(ARG_LARGE_OBJECT_THRESHOLD, it.largeObjectThreshold)
            }
            enqueueWork(
                context,
                HeapAnalysisService::class.java,
                HEAP_ANALYSIS_JOB_ID,
                intent
            )
        }

        /**
         * Reports Shark progress only when MemoryMonitor has a logger; otherwise the step is
         * dropped.
         */
        private fun logStep(step: OnAnalysisProgressListener.Step) {
            MemoryMonitor.getInstance().logger?.let {
                it.i("heap analyze step: ${step.humanReadableName}")
            }
        }
    }

    override fun onHandleWork(intent: Intent) {
        val sessionId = intent.getStringExtra(ARG_SESSION_ID)
        val analyzeOldHprof = intent.getBooleanExtra(ARG_ANALYSIS_EVERYTHING, false)
        // -1 means no threshold was sent; the value is passed unchanged to NativeSizeLeakFilter.
        val largeObjectThreshold = intent.getIntExtra(ARG_LARGE_OBJECT_THRESHOLD, -1)

        val storageDirs = StorageDirs(applicationContext)

        // In old-hprof mode, every directory except the one named sessionId is analyzed. For
        // example, with dirs a, b and c and sessionId b, only a and c are analyzed. A null
        // sessionId excludes nothing.
        if (analyzeOldHprof) {
            // listFiles returns null when the directory cannot be listed; the ?. chain then
            // analyzes nothing.
            storageDirs.getOpenSessionsDir()
                .listFiles()
                ?.filter { it.isDirectory }
                ?.filter { it.nameWithoutExtension != sessionId }
                ?.forEach { sessionDir ->
                    analyzeSession(sessionDir.nameWithoutExtension, storageDirs, largeObjectThreshold)
                }
        } else if (sessionId != null) {
            // If the flag is false and sessionId is null, the intent does nothing.
            analyzeSession(sessionId, storageDirs, largeObjectThreshold)
        }
    }

    /**
     * Any Throwable from analysis, including out-of-memory, is caught here and the session dir is
     * deleted, so later old-hprof scans will not pick this dump up again.
     */
    private fun analyzeSession(sessionId: String, fileStore: StorageDirs, largeObjectThreshold: Int) {
        MemoryMonitor.getInstance().logger?.d("analyzeSessionHeap for session=$sessionId")
        val sessionDir = fileStore.getSessionDir(sessionId)
        // Only the first .hprof found by the recursive walk is used.
        val hprofFile = sessionDir.findFileWithExtension("hprof")
        if (hprofFile != null) {
            try {
                analyzeHprof(sessionId, hprofFile, fileStore, largeObjectThreshold)
            } catch (e: Throwable) {
                MemoryMonitor.getInstance().logger?.w("failed to analyze for session=$sessionId", e)
                FileUtils.delete(sessionDir)
            }
        } else {
            // A session with no dump is removed as well, so it is not scanned again.
            run {
                MemoryMonitor.getInstance().logger?.d("give up analysis as can not find hprof for session=$sessionId")
                FileUtils.delete(sessionDir)
            }
        }
    }

    private fun analyzeHprof(
        sessionId: String,
        hprofFile: File,
        fileStore: StorageDirs,
        largeObjectThreshold: Int
    ) {
        // use closes the opened graph, here bound as heapAnalyzer, when the block ends, including
        // when analysis throws.
        val heapDumpFile = FileSourceProvider(hprofFile)
        ConstantMemoryMetricsDualSourceProvider(heapDumpFile).openHeapGraph()
            .use { heapAnalyzer ->
                val analyzer = HeapAnalyzer(object : OnAnalysisProgressListener {
                    override fun onAnalysisProgress(step: OnAnalysisProgressListener.Step) {
                        logStep(step)
                    }
                })
                // Native sizes are mapped from the same graph before analysis, so the filter can
                // judge objects against largeObjectThreshold.
                val nativeSizeMap = AndroidNativeSizeMapper.mapNativeSizes(heapAnalyzer)
                val nativeSizeLeakFilter = NativeSizeLeakFilter(nativeSizeMap, largeObjectThreshold)
                // The same filter instance is also passed as an object inspector below, so it
                // takes part both in picking leaking objects and in describing objects on the
                // trace.
                val leakingObjectFilter =
                    AndroidObjectInspectors.appLeakingObjectFilters + nativeSizeLeakFilter
                // computeRetainedHeapSize is true so that retainedHeapByteSize and
                // retainedObjectCount are filled in for each LeakTraceNode.
                val result = analyzer.analyze(
                    heapDumpFile = hprofFile,
                    graph = heapAnalyzer,
                    leakingObjectFinder = FilteringLeakingObjectFinder(leakingObjectFilter),
                    referenceMatchers = AndroidReferenceMatchers.appDefaults,
                    computeRetainedHeapSize = true,
                    objectInspectors = AndroidObjectInspectors.appDefaults + nativeSizeLeakFilter
                )

                when (result) {
                    is HeapAnalysisSuccess -> {
                        // Both payloads are stamped with the dump's last-modified time.
                        val leaksPayload = LeakPayload("java_leak", hprofFile.lastModified(), eventType = "mem_leak")
                        val largeObjectsPayload = LeakPayload("java_alloc", hprofFile.lastModified(), eventType = "mem_alloc")
                        // Application leaks are collected before library leaks, so under the
                        // 100-record cap they take the slots first.
                        collectLeaks(result.applicationLeaks, leaksPayload, largeObjectsPayload)
                        collectLeaks(result.libraryLeaks, leaksPayload, largeObjectsPayload)

                        MemoryMonitor.getInstance().logger?.d("find ${leaksPayload.leaks.size} leaks")

                        // Writes nothing if the payload is empty.
                        writeReport(
                            fileStore,
                            leaksPayload,
                            hprofFile,
                            result,
                            sessionId
                        )

                        MemoryMonitor.getInstance().logger?.d("find ${largeObjectsPayload.leaks.size} large objects")

                        writeReport(
                            fileStore,
                            largeObjectsPayload,
                            hprofFile,
                            result,
                            sessionId
                        )

                        // delete files
                        FileUtils.delete(fileStore.getSessionDir(sessionId))

                        // send leaks
                        val reportFiles = fileStore.getReportsDir()
                            .listFiles()
                        // The whole reports dir is checked, so files left from earlier sessions
                        // also trigger a send even when this session wrote none.
                        if (reportFiles != null && reportFiles.isNotEmpty()) {
                            JavaLeakService.enqueueSend(applicationContext)
                        }
                    }
                    is HeapAnalysisFailure -> {
                        // A failed analysis writes no report and still removes the session.
                        MemoryMonitor.getInstance().logger?.d("analyze failed for session=$sessionId")
                        FileUtils.delete(fileStore.getSessionDir(sessionId))
                    }
                }
            }
    }

    /**
     * Only the first leak trace of each leak is used. Traces with an empty path or more than 1000
     * references are skipped.
     */
    private fun collectLeaks(
        leaks: List<Leak>,
        leaksPayload: LeakPayload,
        largeObjectsPayload: LeakPayload
    ) {
        leaks.forEach { leak ->
            val trace = leak.leakTraces[0]
            val path = trace.referencePath
            if (path.isEmpty() || path.count() > 1000) {
                return@forEach
            }
            // The reason is the class of the origin object of the first suspect reference. When
            // the suspect subpath is empty, it falls back to the leaking object's class.
            val refReason = trace.suspectReferenceSubpath
                .firstOrNull()
                ?.let { reference ->
                    "${reference.originObject.className}"
                } ?: trace.leakingObject.className

            // Arguments in order: GC root description, reference reason, leaking status reason,
            // leaking object class.
            val record = LeakRecord(
                trace.gcRootType.description,
                refReason,
                trace.leakingObject.leakingStatusReason,
                trace.leakingObject.className
            )
            // One node per reference, in reference-path order. Each node describes the reference's
            // origin object, so the leaking object itself gets no node.
            path.forEach { ref ->
                val node = ref.originObject
                record.nodes.add(
                    LeakTraceNode(
                        ref.owningClassName,
                        ref.referenceType.toString(),
                        node.leakingStatus,
                        node.leakingStatusReason,
                        node.retainedHeapByteSize,
                        node.retainedObjectCount
                    )
                )
            }
            // Records are routed by this substring in leakingStatusReason. Each payload keeps at
            // most 100 records, and the rest are silently dropped; for example, with 150 large
            // objects only the first 100 are kept.
            if (trace.leakingObject.leakingStatusReason.contains("Large object used")) {
                if (largeObjectsPayload.leaks.size < 100) {
                    largeObjectsPayload.leaks.add(record)
                }
            } else if (leaksPayload.leaks.size < 100) {
                leaksPayload.leaks.add(record)
            }
        }
    }

    /**
     * Writes <reportsDir>/<sessionId>.<fileSuffix>. It returns without writing if the payload is
     * empty, if toJson gives null, or if sampleRate or startedTime is missing.
     */
    private fun writeReport(
        fileStore: StorageDirs,
        leaksPayload: LeakPayload,
        hprofFile: File,
        result: HeapAnalysis,
        sessionId: String
    ) {
        if (leaksPayload.leaks.isEmpty()) {
            // no leak found
            return
        }
        val reportFile = File(fileStore.getReportsDir(), "$sessionId.${leaksPayload.fileSuffix}")
        val payloadJson =
            LeakPayload.toJson(leaksPayload) ?: return

        // 合成一下内部埋点
        val internalAttributesFile = fileStore.getSessionDir(sessionId)
            .findFileWithExtension("internal-keys")
        // A missing, empty or invalid internal-keys file all give an empty array. hprofSize and
        // analysisDurationMillis are then appended to it.
        val internalAttributesJson =
            if (internalAttributesFile == null) {
                JSONArray()
            } else {
                val rawInternalAttributes = internalAttributesFile.readText()
                if (TextUtils.isEmpty(rawInternalAttributes)) {
                    JSONArray()
                } else {
                    try {
                        JSONArray(rawInternalAttributes)
                    } catch (e: JSONException) {
                        JSONArray()
                    }
                }
            }
        internalAttributesJson.put(JSONObject().apply {
            put("key", "hprofSize")
            put("value", hprofFile.length())
        })
        internalAttributesJson.put(JSONObject().apply {
            put("key", "analysisDurationMillis")
            put("value", result.analysisDurationMillis)
        })
        payloadJson.put("internalKeys", internalAttributesJson)

        // attach extra info
        attachExtraInfo(payloadJson, fileStore, sessionId)

        val reportData = JSONObject().apply {
            put("payload", payloadJson)
        }
        // The appended entries never carry javaMemSampleRate or startedTime, so both must come
        // from the internal-keys file. If either is absent, this payload produces no report, yet
        // the session dir is still deleted afterwards.
        val sampleRate = getSampleRate(internalAttributesJson)
        if (sampleRate != null) {
            reportData.put("sampleRate", sampleRate)
        } else {
            return
        }
        val startedTime = getStartedTime(internalAttributesJson)
        if (startedTime != null) {
            reportData.put("eventTime", startedTime)
        } else {
            return
        }
        // launchTime is optional and added only when present.
        getLaunchTime(internalAttributesJson)?.let { reportData.put("launchTime", it) }

        // sdk and app go at the top level of the report, beside payload rather than inside it. A
        // file with invalid JSON is ignored.
        val sdkAttr = fileStore.getSessionDir(sessionId).findFileWithExtension("sdk")
        if (sdkAttr != null) {
            val rawAppAttr = sdkAttr.readText()
            if (!TextUtils.isEmpty(rawAppAttr)) {
                try {
                    val sdk = JSONObject(rawAppAttr)
                    reportData.put("sdk", sdk)
                } catch (e: JSONException) {
                    // ignore
                }
            }
        }
        val appAttr = fileStore.getSessionDir(sessionId).findFileWithExtension("app")
        if (appAttr != null) {
            val rawAppAttr = appAttr.readText()
            if (!TextUtils.isEmpty(rawAppAttr)) {
                try {
                    val app = JSONObject(rawAppAttr)
                    reportData.put("app", app)
                } catch (e: JSONException) {
                    // ignore
                }
            }
        }
        // The result has the shape {payload, sampleRate, eventTime, launchTime?, sdk?, app?}.
        // writeText overwrites any earlier report with the same name.
        val payloadRaw = reportData.toString()
        reportFile.writeText(payloadRaw)
    }

    /**
     * A linear scan where the first matching key wins. getString or getDouble throw JSONException
     * when an entry lacks "key" or has a non-numeric value; that exception escapes writeReport and
     * reaches the catch in analyzeSession, which deletes the session dir.
     */
    private fun getSampleRate(internalAttributesJson: JSONArray): Double? {
        for (i in 0 until internalAttributesJson.length()) {
            val obj = internalAttributesJson.getJSONObject(i)
            val key = obj.getString("key")
            if (key == "javaMemSampleRate") {
                return obj.getDouble("value")
            }
        }
        return null
    }

    /**
     * Same scan as getSampleRate, for the optional launchTime entry; the value is read as a Long.
     */
    private fun getLaunchTime(internalAttributesJson: JSONArray): Long? {
        for (i in 0 until internalAttributesJson.length()) {
            val obj = internalAttributesJson.getJSONObject(i)
            val key = obj.getString("key")
            if (key == "launchTime") {
                return obj.getLong("value")
            }
        }
        return null
    }

    /**
     * Same scan, for startedTime, which becomes eventTime; writeReport gives up without it.
     */
    private fun getStartedTime(internalAttributesJson: JSONArray): Long? {
        for (i in 0 until internalAttributesJson.length()) {
            val obj = internalAttributesJson.getJSONObject(i)
            val key = obj.getString("key")
            if (key == "startedTime") {
                return obj.getLong("value")
            }
        }
        return null
    }

    /**
     * Copies the device, custom-keys, user, mem and network side files into the payload under
     * device, customAttributes, user, memory and network. Each file that is absent, empty or
     * invalid JSON is skipped. customAttributes is added only for a non-empty array. The same
     * object is changed and returned, and the caller ignores the return value.
     */
    private fun attachExtraInfo(payloadJson: JSONObject, fileStore: StorageDirs, sessionId: String): JSONObject {
        val sessionDir = fileStore.getSessionDir(sessionId)
        val deviceAttr = sessionDir.findFileWithExtension("device")
        if (deviceAttr != null) {
            val rawDeviceAttr = deviceAttr.readText()
            if (!TextUtils.isEmpty(rawDeviceAttr)) {
                try {
                    val device = JSONObject(rawDeviceAttr)
                    payloadJson.put("device", device)
                } catch (e: JSONException) {
                    // ignore
                }
            }
        }
        val customAttrFile = sessionDir.findFileWithExtension("custom-keys")
        if (customAttrFile != null) {
            val rawARRAY = customAttrFile.readText()
            if (!TextUtils.isEmpty(rawARRAY)) {
                try {
                    val arr = JSONArray(rawARRAY)
                    if (arr.length() > 0) {
                        payloadJson.put("customAttributes", arr)
                    }
                } catch (e: JSONException) {
                    // ignore
                }
            }
        }
        val userAttr = sessionDir.findFileWithExtension("user")
        if (userAttr != null) {
            val rawUserAttr = userAttr.readText()
            if (!TextUtils.isEmpty(rawUserAttr)) {
                try {
                    val user = JSONObject(rawUserAttr)
                    payloadJson.put("user", user)
                } catch (e: JSONException) {
                    // ignore
                }
            }
        }
        val memAttr = sessionDir.findFileWithExtension("mem")
        if (memAttr != null) {
            val rawMemAttr = memAttr.readText()
            if (!TextUtils.isEmpty(rawMemAttr)) {
                try {
                    val mem = JSONObject(rawMemAttr)
                    payloadJson.put("memory", mem)
                } catch (e: JSONException) {
                    // ignore
                }
            }
        }
        val networkAttr = sessionDir.findFileWithExtension("network")
        if (networkAttr != null) {
            val rawNetworkAttr = networkAttr.readText()
            if (!TextUtils.isEmpty(rawNetworkAttr)) {
                try {
                    val network = JSONObject(rawNetworkAttr)
                    payloadJson.put("network", network)
                } catch (e: JSONException) {
                    // ignore
                }
            }
        }
        return payloadJson
    }

    /**
     * Walks the whole tree, subdirectories included, collects every file whose text after the last
     * dot equals extension (compared case-sensitively), and returns the first in walk order, or
     * null if none. For example, a file named dump.hprof matches "hprof".
     */
    private fun File.findFileWithExtension(extension: String): File? {
        val files = this.walkTopDown()
            .filter { it.isFile }
            .filter { it.extension == extension }
            .toList()
        return if (files.isEmpty()) null else files[0]
    }
}
