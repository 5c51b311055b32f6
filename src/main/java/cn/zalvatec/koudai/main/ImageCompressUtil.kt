package cn.zalvatec.koudai.main

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope

/**
 * The four batch methods differ only in the per-file conversion call. Each returns the same
 * BatchResult shape, so a change to one should be made in all of them.
 */
object ImageCompressUtil {
    /**
     * 使用协程异步并发实现批量JPEG转AVIF
     */
    suspend fun jpegToAvifBatchAsync(tasks: List<HeifBatchTask>): BatchResult =
        coroutineScope {
            // An empty list returns all zeros straight away, without starting the clock or any
            // coroutine.
            if (tasks.isEmpty()) {
                return@coroutineScope BatchResult(0, 0, 0, emptyList())
            }
            val startTime = System.currentTimeMillis()
            // All tasks start at once on Dispatchers.IO, so the blocking conversion never runs on
            // the caller's thread. How many run together is limited only by the IO pool size.
            val deferred = tasks.map { task ->
                async(Dispatchers.IO) {
                    val itemStart = System.currentTimeMillis()
                    // Any exception becomes a false result for that item. This keeps one bad file
                    // from failing the coroutineScope and cancelling the other conversions.
                    val success = try {
                        jpegToAvifWithLibrary(task.input, task.output, task.quality)
                    } catch (e: Exception) {
                        false
                    }
                    val itemEnd = System.currentTimeMillis()
                    // The item time covers failed attempts too, up to the point the exception was
                    // thrown.
                    BatchItemResult(task.input, task.output, success, itemEnd - itemStart)
                }
            }
            // awaitAll returns results in the same order as tasks, so items[i] always matches
            // tasks[i].
            val results = deferred.awaitAll()
            val endTime = System.currentTimeMillis()
            // totalTimeMs is wall-clock time for the whole batch, not the sum of item times. For
            // example, three 100 ms items running in parallel give about 100 ms total, while their
            // item times add up to 300 ms.
            BatchResult(
                total = tasks.size,
                success = results.count { it.success },
                totalTimeMs = endTime - startTime,
                items = results
            )
        }

    /**
     * 使用协程异步并发实现批量JPEG转HEIF
     */
    suspend fun jpegToHeifBatchAsync(tasks: List<HeifBatchTask>): BatchResult =
        coroutineScope {
            if (tasks.isEmpty()) {
                return@coroutineScope BatchResult(0, 0, 0, emptyList())
            }
            val startTime = System.currentTimeMillis()
            val deferred = tasks.map { task ->
                async(Dispatchers.IO) {
                    val itemStart = System.currentTimeMillis()
                    val success = try {
                        // Same per-item contract as the AVIF batch. A false result or a thrown
                        // exception both count as a failure.
                        jpegToHeifWithLibrary(task.input, task.output, task.quality)
                    } catch (e: Exception) {
                        false
                    }
                    val itemEnd = System.currentTimeMillis()
                    BatchItemResult(task.input, task.output, success, itemEnd - itemStart)
                }
            }
            val results = deferred.awaitAll()
            val endTime = System.currentTimeMillis()
            BatchResult(
                total = tasks.size,
                success = results.count { it.success },
                totalTimeMs = endTime - startTime,
                items = results
            )
        }

    /**
     * 使用协程异步并发实现批量JPEG重新压缩为JPEG
     */
    suspend fun jpegToJpegBatchAsync(tasks: List<HeifBatchTask>): BatchResult =
        coroutineScope {
            if (tasks.isEmpty()) {
                return@coroutineScope BatchResult(0, 0, 0, emptyList())
            }
            val startTime = System.currentTimeMillis()
            val deferred = tasks.map { task ->
                async(Dispatchers.IO) {
                    val itemStart = System.currentTimeMillis()
                    val success = try {
                        recompressJpeg(task.input, task.output, task.quality)
                    } catch (e: Exception) {
                        false
                    }
                    val itemEnd = System.currentTimeMillis()
                    BatchItemResult(task.input, task.output, success, itemEnd - itemStart)
                }
            }
            val results = deferred.awaitAll()
            val endTime = System.currentTimeMillis()
            BatchResult(
                total = tasks.size,
                success = results.count { it.success },
                totalTimeMs = endTime - startTime,
                items = results
            )
        }

    /**
     * 使用协程异步并发实现批量JPEG转WebP
     */
    suspend fun jpegToWebPBatchAsync(tasks: List<HeifBatchTask>): BatchResult =
        coroutineScope {
            if (tasks.isEmpty()) {
                return@coroutineScope BatchResult(0, 0, 0, emptyList())
            }
            val startTime = System.currentTimeMillis()
            val deferred = tasks.map { task ->
                async(Dispatchers.IO) {
                    val itemStart = System.currentTimeMillis()
                    val success = try {
                        jpegToWebP(task.input, task.output, task.quality)
                    } catch (e: Exception) {
                        false
                    }
                    val itemEnd = System.currentTimeMillis()
                    BatchItemResult(task.input, task.output, success, itemEnd - itemStart)
                }
            }
            val results = deferred.awaitAll()
            val endTime = System.currentTimeMillis()
            BatchResult(
                total = tasks.size,
                success = results.count { it.success },
                totalTimeMs = endTime - startTime,
                items = results
            )
        }
}
