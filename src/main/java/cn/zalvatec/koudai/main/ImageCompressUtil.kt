/*
 * Decodes JPEG or PNG files into Bitmaps with BitmapFactory and re-encodes them as HEIF or AVIF
 * through HeifWriter or AvifWriter, or as WebP, JPEG or PNG through Bitmap.compress, writing each
 * result to a caller-given output file. Most HEIF and AVIF routines fall back to WebP on the same
 * output path when the API level is below 30 or an exception escapes the writer, so a true result
 * does not prove which format was written. The suspend batch functions fan single-file conversions
 * out on Dispatchers.IO and collect per-file outcomes. Before encoding, some routines query
 * MediaCodecList for suitable encoders. The object holds no mutable state, only the TAG constant,
 * so its methods can be called from any thread in any order.
 */
package cn.zalvatec.koudai.main

import android.graphics.BitmapFactory
import cn.veldelor.lib_base.utils.LogCatUtils
import cn.veldelor.lib_base.utils.androidx.heifwriter.AvifWriter
import cn.veldelor.lib_base.utils.androidx.heifwriter.HeifWriter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import java.io.File
import java.io.FileOutputStream

object ImageCompressUtil {
    /**
     * 使用协程异步并发实现批量JPEG转AVIF
     */
    suspend fun jpegToAvifBatchAsync(tasks: List<HeifBatchTask>): BatchResult =
        coroutineScope {
            // An empty task list returns a result of all zeros and an empty item list, and no
            // coroutine is launched.
            if (tasks.isEmpty()) {
                return@coroutineScope BatchResult(0, 0, 0, emptyList())
            }
            val startTime = System.currentTimeMillis()
            // Every task is started as its own async job before any is awaited, so conversions run
            // at the same time, limited only by the IO dispatcher's thread pool; each running job
            // holds its own decoded bitmap, so peak memory grows with how many run together.
            val deferred = tasks.map { task ->
                async(Dispatchers.IO) {
                    val itemStart = System.currentTimeMillis()
                    // Catching Exception inside each job turns one file's failure into
                    // success=false instead of failing awaitAll and cancelling the sibling jobs;
                    // Error subclasses such as OutOfMemoryError are not caught and do cancel the
                    // whole scope.
                    val success = try {
                        // jpegToAvifWithLibrary may write WebP instead of AVIF at task.output, so
                        // success=true here only means some encoded file was produced.
                        jpegToAvifWithLibrary(task.input, task.output, task.quality)
                    } catch (e: Exception) {
                        false
                    }
                    val itemEnd = System.currentTimeMillis()
                    // The item duration is measured inside the job, so it covers only the
                    // conversion of this file and not time spent queued for an IO thread.
                    BatchItemResult(task.input, task.output, success, itemEnd - itemStart)
                }
            }
            // awaitAll returns results in the same order as the tasks list, so itemResults[i]
            // always matches tasks[i].
            val results = deferred.awaitAll()
            val endTime = System.currentTimeMillis()
            // durationMs is wall-clock time for the whole batch, so with parallel jobs it is below
            // the sum of item times: three files taking about 400 ms each and running together
            // give roughly 400 ms here, not 1200 ms.
            BatchResult(
                total = tasks.size,
                successCount = results.count { it.success },
                durationMs = endTime - startTime,
                itemResults = results
            )
        }

    /**
     * 使用协程异步并发实现批量JPEG转HEIF
     */
    suspend fun jpegToHeifBatchAsync(tasks: List<HeifBatchTask>): BatchResult =
        coroutineScope {
            // Same fan-out, timing and empty-list rule as jpegToAvifBatchAsync; only the per-file
            // converter differs.
            if (tasks.isEmpty()) {
                return@coroutineScope BatchResult(0, 0, 0, emptyList())
            }
            val startTime = System.currentTimeMillis()
            val deferred = tasks.map { task ->
                async(Dispatchers.IO) {
                    val itemStart = System.currentTimeMillis()
                    val success = try {
                        // jpegToHeifWithLibrary shrinks images whose longer side exceeds 2048 px
                        // and falls back to WebP on writer failure, so outputs may be smaller in
                        // resolution or in another format.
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
                successCount = results.count { it.success },
                durationMs = endTime - startTime,
                itemResults = results
            )
        }

    /**
     * 使用协程异步并发实现批量JPEG重新压缩为JPEG
     */
    suspend fun jpegToJpegBatchAsync(tasks: List<HeifBatchTask>): BatchResult =
        coroutineScope {
            // Same fan-out, timing and empty-list rule as the other batch functions.
            if (tasks.isEmpty()) {
                return@coroutineScope BatchResult(0, 0, 0, emptyList())
            }
            val startTime = System.currentTimeMillis()
            val deferred = tasks.map { task ->
                async(Dispatchers.IO) {
                    val itemStart = System.currentTimeMillis()
                    val success = try {
                        // recompressJpeg opens a FileOutputStream without creating parent
                        // directories, so a task whose output folder does not exist reports
                        // success=false.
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
                successCount = results.count { it.success },
                durationMs = endTime - startTime,
                itemResults = results
            )
        }

    /**
     * 使用协程异步并发实现批量JPEG转WebP
     */
    suspend fun jpegToWebPBatchAsync(tasks: List<HeifBatchTask>): BatchResult =
        coroutineScope {
            // Same fan-out, timing and empty-list rule as the other batch functions.
            if (tasks.isEmpty()) {
                return@coroutineScope BatchResult(0, 0, 0, emptyList())
            }
            val startTime = System.currentTimeMillis()
            val deferred = tasks.map { task ->
                async(Dispatchers.IO) {
                    val itemStart = System.currentTimeMillis()
                    val success = try {
                        // jpegToWebP also does not create output directories; a missing folder
                        // shows up as success=false for that item.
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
                successCount = results.count { it.success },
                durationMs = endTime - startTime,
                itemResults = results
            )
        }

    /**
     * Log tag passed to every LogCatUtils call in this object.
     */
    const val TAG = "ImageCompressUtil"
    
    /**
     * 检查文件大小（MB）
     */
    fun fileSizeMB(file: File): Double {
        // Divides the byte length by 1,048,576: a 3,145,728-byte file gives 3.0; a missing file
        // has length 0 and gives 0.0.
        return file.length() / 1024.0 / 1024.0
    }
    
    /**
     * 根据文件大小和分辨率自动调整压缩质量
     * @param inputFile 输入文件
     * @param baseQuality 基础质量
     * @return 调整后的质量
     */
    private fun calculateOptimalHeifQuality(
        inputFile: File,
        baseQuality: Int = 80
    ): Int {
        // 获取文件大小
        val fileSizeBytes = inputFile.length()
        
        // 快速获取分辨率
        val options = BitmapFactory.Options()
        // With inJustDecodeBounds, decodeFile only fills outWidth and outHeight and allocates no
        // pixels, which keeps this check cheap even for large photos.
        options.inJustDecodeBounds = true
        BitmapFactory.decodeFile(inputFile.absolutePath, options)
        val width = options.outWidth
        val height = options.outHeight
        
        // If the file cannot be read as an image the bounds stay non-positive, and baseQuality is
        // returned as given, without the 50..95 clamp applied below.
        if (width <= 0 || height <= 0) {
            return baseQuality
        }
        
        // 计算文件大小与分辨率的比值 (bytes/pixel)
        val sizePerPixel = fileSizeBytes.toDouble() / (width * height)
        
        // 根据比值调整质量，结果限制在 50~95
        val adjustedQuality = when {
            // 文件很小（高效编码）- 降低15
            sizePerPixel < 0.3 -> baseQuality - 15
            // 文件较小（效率较高）- 降低10
            sizePerPixel < 0.5 -> baseQuality - 10
            // 文件大小适中 - 降低5
            sizePerPixel < 1.0 -> baseQuality - 5
            // 文件较大（效率较低）- 保持原质量
            sizePerPixel < 2.0 -> baseQuality
            // 文件很大（低效编码）- 提高5
            else -> baseQuality + 5
        }.coerceIn(50, 95)
        
        // Example: a 3,000,000-byte 4000x3000 photo has 12,000,000 pixels, so 0.25 bytes per pixel
        // falls in the first band and a base of 80 becomes 65; a base of 95 at 2.5 bytes per pixel
        // would become 100 and be clamped to 95.
        return adjustedQuality
    }


    /**
     * 使用 Bitmap.compress 对 PNG 进行无损重新编码
     * @param inputFile 输入PNG文件
     * @param outputFile 输出PNG文件
     * @return 是否压缩成功
     */
    fun compressPng(
        inputFile: File,
        outputFile: File
    ): Boolean {
        // Unlike the writer-based converters, this method does not create the output folder; a
        // missing directory makes FileOutputStream throw, which is caught below and returns false.
        return try {
            // 解码 PNG
            val bitmap = android.graphics.BitmapFactory.decodeFile(inputFile.absolutePath) ?: return false
            
            // 使用无损压缩质量 100
            val result = java.io.FileOutputStream(outputFile).use { fileOutputStream ->
                val compressResult = bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, fileOutputStream)
                // Flushing inside use writes all buffered bytes before the stream is closed, and
                // the compress result is what the use block returns.
                fileOutputStream.flush()
                compressResult
            }
            
            // The bitmap is recycled only after the stream is closed, because compress reads its
            // pixels while writing.
            bitmap.recycle()
            
            result
        } catch (e: Exception) {
            // Any decode, I/O or compress exception ends as false, so the caller cannot tell a
            // missing input from a write failure.
            e.printStackTrace()
            false
        }
    }

    /**
     * 计算压缩比例（百分比）
     * @return 压缩比例，正数表示减小，负数表示增大
     */
    fun compressAndGetRatio(inputFile: File, outputFile: File, format: android.graphics.Bitmap.CompressFormat, quality: Int = 80): Double {
        // The input length is read before anything is written, so the same file may be passed as
        // input and output and the ratio still compares old to new size.
        val inputSize = inputFile.length()
        
        // A file that cannot be decoded returns 0.0, the same value as a conversion that left the
        // size unchanged.
        val bitmap = BitmapFactory.decodeFile(inputFile.absolutePath) ?: return 0.0
        
        // The output file is truncated or created here; quality is forwarded to Bitmap.compress,
        // where lossless formats such as PNG ignore it.
        FileOutputStream(outputFile).use { fos ->
            bitmap.compress(format, quality, fos)
            fos.flush()
        }
        bitmap.recycle()
        
        val outputSize = outputFile.length()
        // Example: 2,000,000 bytes in and 500,000 out gives (1 - 0.25) * 100 = 75.0; 2,500,000 out
        // gives -25.0; a zero-length input makes the division non-finite (NaN or negative
        // infinity).
        return (1.0 - outputSize.toDouble() / inputSize.toDouble()) * 100.0
    }

    /**
     * 探测系统是否存在 AV1 编码器及其是否为硬件编码（判断结果目前未使用）
     */
    fun probeAv1Encoder(): Unit {
        // MediaCodecInfo.isHardwareAccelerated exists only from API 29, so the probe returns at
        // once on older systems.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.Q) return
        val list = android.media.MediaCodecList(android.media.MediaCodecList.ALL_CODECS)
        // Picks the first codec that is an encoder and lists a type string containing the given
        // text; order follows MediaCodecList.
        val av1 = list.codecInfos.firstOrNull { info ->
            info.isEncoder && info.supportedTypes.any { it.contains("video/av1") }
        }
        if (av1 != null) {
            val isHardware = if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                av1.isHardwareAccelerated
            } else {
                av1.name.startsWith("OMX.") && !av1.name.startsWith("OMX.google.") && !av1.name.startsWith("OMX.android.")
            }
        }
    }

    /**
     * 使用 AvifWriter 将 JPEG 转换为 AVIF
     * 系统低于 Android 11 或编码失败时降级到 WebP
     * @param inputFile 输入JPEG文件
     * @param outputFile 输出AVIF/WebP文件
     * @param quality 降级为 WebP 时的压缩质量 (0-100)，默认100；AVIF 编码固定使用质量 90
     * @return 是否转换成功
     */
        fun jpegToAvifWithLibrary(
            inputFile: File,
            outputFile: File,
            quality: Int = 100
        ): Boolean {
            val sdk = android.os.Build.VERSION.SDK_INT
            // Below API 30 the AVIF path is skipped entirely and WebP is written at the caller's
            // quality.
            if (sdk < 30) {
                return jpegToWebP(inputFile, outputFile, quality)
            }
            return try {
                // 解码
                val opts = android.graphics.BitmapFactory.Options().apply { inPreferredConfig = android.graphics.Bitmap.Config.RGB_565 }
                // RGB_565 uses 2 bytes per pixel instead of 4 and has no alpha channel; a file
                // that cannot be decoded returns false here with no WebP fallback.
                val src = android.graphics.BitmapFactory.decodeFile(inputFile.absolutePath, opts) ?: return false
                val w0 = src.width; val h0 = src.height

                // 16 对齐
                fun align16(x: Int) = ((x + 15) / 16) * 16
                // Rounds each side up to the next multiple of 16: a 1000x750 image becomes
                // 1008x752, while 1008 stays 1008.
                val w = align16(w0); val h = align16(h0)

                // 需要尺寸恰好是16的倍数，否则缩放到对齐后的尺寸
                val bmpForEncode = if (w != w0 || h != h0) {
                    // When a side was rounded up, the image is stretched to the aligned size,
                    // changing each side by at most 15 px; the writer is then built with w and h,
                    // which must match this bitmap.
                    android.graphics.Bitmap.createScaledBitmap(src, w, h, true)
                } else src

                // 输出目录
                outputFile.parentFile?.mkdirs()

                // 探测编码器支持情况
                checkEncoderSupport("video/av1")
                probeAv1Encoder()

                // 输入模式 2 配合 addBitmap 使用
                val builder = AvifWriter.Builder(outputFile.absolutePath, w, h, 2)
                    .setQuality(90)
                    .setMaxImages(1)
                    .setPrimaryIndex(0)

                // The builder gets the aligned size, not the decoded one, so it agrees with
                // bmpForEncode.
                val writer = builder.build()

                // 编码阶段
                writer.start()
                writer.addBitmap(bmpForEncode)
                // Order is start, addBitmap, stop, close; the output length below is read only
                // after close.
                writer.stop(0)
                writer.close()
                // When scaling happened, this recycles the scaled copy; otherwise it recycles src
                // itself.
                bmpForEncode.recycle()

                val sz = outputFile.length()
                // 输出为空视为编码失败（有效的 AVIF 可远小于 100KB）
                // This path returns false without falling back to WebP, unlike the exception paths
                // below, which all try WebP.
                if (sz == 0L) {
                    // An empty file is removed so a zero-byte output is not left behind.
                    outputFile.delete()
                    return false
                }

                true
            } catch (e: NoClassDefFoundError) {
                // NoClassDefFoundError is an Error, not an Exception, so it needs its own clause
                // to reach the WebP fallback when writer classes cannot be loaded.
                jpegToWebP(inputFile, outputFile, quality)
            } catch (e: java.io.IOException) {
                e.printStackTrace()
                // IOException is listed before Exception so it matches first; both branches do the
                // same print-and-fall-back.
                jpegToWebP(inputFile, outputFile, quality)
            } catch (e: Exception) {
                e.printStackTrace()
                jpegToWebP(inputFile, outputFile, quality)
            }
        }

    /**
     * 转换 JPEG 为 HEIF（内部使用 jpegToHeifWithLibrary）
     * @param inputFile 输入JPEG文件
     * @param outputFile 输出HEIF文件
     * @param quality 压缩质量 (0-100)，默认80
     * @return 是否转换成功
     */
        fun jpegToHeif(
            inputFile: File,
            outputFile: File,
            quality: Int = 80,
        ): Boolean {
            val startTime = System.currentTimeMillis()
            return try {
                // jpegToHeifWithLibrary already catches its own failures and returns a boolean, so
                // this clause only handles exceptions that escape it, such as from its WebP
                // fallback path.
                jpegToHeifWithLibrary(inputFile, outputFile, quality)
            } catch (e: Exception) {
                val duration = System.currentTimeMillis() - startTime
                LogCatUtils.e(TAG, "jpegToHeif: 转换失败，耗时: ${duration}ms", e)
                e.printStackTrace()
                false
            }
        }

        /**
         * 批量任务及结果
         */
        data class HeifBatchTask(val input: File, val output: File, val quality: Int = 80)
        /**
         * One per task, in task order; durationMs is the time this file's conversion took, and
         * success is the converter's own boolean.
         */
        data class BatchItemResult(val input: File, val output: File, val success: Boolean, val durationMs: Long)
        /**
         * total is the task count and successCount the items with success=true, so total -
         * successCount files failed.
         */
        data class BatchResult(
            val total: Int,
            val successCount: Int,
            val durationMs: Long,
            val itemResults: List<BatchItemResult>
        )

        /**
         * 探测 HEIF 编码器以及指定 MIME 类型编码器的软硬件情况（判断结果目前未使用）
         */
        fun checkEncoderSupport(mimeType: String): Unit {
            /**
             * ALL_CODECS includes codecs that REGULAR_CODECS would leave out, so this search sees
             * every encoder the platform lists.
             */
            val list = android.media.MediaCodecList(android.media.MediaCodecList.ALL_CODECS)
            /**
             * The HEIC image encoder is searched by substring, so any listed type containing this
             * text matches.
             */
            val token = "image/android-heic"

            // 先查找 HEIC 图片编码器
            var encoder = list.codecInfos.firstOrNull { info ->
                info.isEncoder && info.supportedTypes.any { it.contains(token) }
            }
            // 找不到时回退到 HEVC 视频编码器
            if (encoder == null) {
                // Only reached when no HEIC image encoder was found.
                encoder = list.codecInfos.firstOrNull { info ->
                    info.isEncoder && info.supportedTypes.any { it.contains("video/hevc") }
                }
            }
            if (encoder != null) {
                val isHardwareHeif = if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                    encoder.isHardwareAccelerated
                } else {
                    // Below API 29 there is no hardware flag, so a name check is used: a name
                    // starting with OMX. but not OMX.google. or OMX.android. counts as hardware.
                    encoder.name.startsWith("OMX.") && !encoder.name.startsWith("OMX.google.") && !encoder.name.startsWith("OMX.android.")
                }
            }

            // 再查找指定 MIME 类型的编码器
            val targetEncoder = android.media.MediaCodecList(android.media.MediaCodecList.ALL_CODECS).codecInfos.firstOrNull { info ->
                info.isEncoder && info.supportedTypes.any { it.contains(mimeType) }
            } ?: return

            // Check if it's hardware/software; fallback to name heuristics
            val isHardware = when {
                // The when checks run in order: on API 29+ a codec flagged hardware is true, one
                // flagged software-only is false, and one flagged neither falls through to the
                // name check below, as do all codecs on older systems.
                android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q && targetEncoder.isHardwareAccelerated -> true
                android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q && targetEncoder.isSoftwareOnly -> false
                else -> !targetEncoder.name.contains("google", ignoreCase = true) &&
                        !targetEncoder.name.contains("android", ignoreCase = true)
            }
        }
    /**
     * Decodes the JPEG, shrinks it so the longer side is at most 2048 px, writes it through
     * HeifWriter at the given quality, and logs timing, memory and size changes; writer failures
     * end in jpegToWebP at the same path and quality, while an undecodable input returns false.
     */
    fun jpegToHeifWithLibrary(
        inputFile: File,
        outputFile: File,
        quality: Int = 80
    ): Boolean {
        val startTime = System.currentTimeMillis()
        return try {
            // Heap use is taken as totalMemory minus freeMemory before and after decoding to log
            // how much the decode added.
            val runtime = Runtime.getRuntime()
            
            // 记录解码前内存
            val beforeDecodeMemory = runtime.totalMemory() - runtime.freeMemory()
            val decodeStartTime = System.currentTimeMillis()
            
            // 解码JPEG为Bitmap
            val bitmap = BitmapFactory.decodeFile(inputFile.absolutePath)
            // Covers only decodeFile, not the later scaling step.
            val decodeDuration = System.currentTimeMillis() - decodeStartTime
            
            // Decode failure returns false without trying WebP, since WebP would need the same
            // decode.
            if (bitmap == null) {
                LogCatUtils.e(TAG, "jpegToHeifWithLibrary: 无法解码图片")
                return false
            }
            
            val originalWidth = bitmap.width
            val originalHeight = bitmap.height
            
            // 如果图片太大，先缩放以减少内存占用
            val targetBitmap = scaleBitmapIfNeeded(bitmap, maxSize = 2048)
            
            // 计算解码后的内存占用（整数 MB）
            val afterDecodeMemory = runtime.totalMemory() - runtime.freeMemory()
            // Measured after scaleBitmapIfNeeded, so the figure includes scaling; integer division
            // truncates to whole MB, and a garbage collection in between can make it 0 or
            // negative.
            val decodeMemoryMB = (afterDecodeMemory - beforeDecodeMemory) / 1024 / 1024
            // Called without a config, so the estimate assumes 4 bytes per pixel: 2048x1536 gives
            // 12.00 MB.
            val bitmapMemoryMB = estimateBitmapMemoryMB(targetBitmap.width, targetBitmap.height)
            
            LogCatUtils.d(TAG, "  Decode JPEG图片:")
            LogCatUtils.d(TAG, "    耗时: ${decodeDuration}ms")
            LogCatUtils.d(TAG, "    原始分辨率: ${originalWidth}x${originalHeight}")
            if (targetBitmap.width != originalWidth || targetBitmap.height != originalHeight) {
                LogCatUtils.d(TAG, "    缩放后分辨率: ${targetBitmap.width}x${targetBitmap.height}")
            }
            LogCatUtils.d(TAG, "    Bitmap内存: ${String.format("%.2f", bitmapMemoryMB)} MB")
            LogCatUtils.d(TAG, "    解码过程内存增加: $decodeMemoryMB MB")
            LogCatUtils.d(TAG, "    文件大小: ${String.format("%.2f", fileSizeMB(inputFile))} MB")
            
            // 确保输出目录存在
            outputFile.parentFile?.mkdirs()
            
            // 探测编码器支持情况
            checkEncoderSupport("video/hevc")
            // 使用 HeifWriter 编码为 HEIF，输入模式 2 配合 addBitmap 使用
            val builder = HeifWriter.Builder(
                outputFile.absolutePath,
                targetBitmap.width,
                targetBitmap.height,
                2
            )
            
            // quality is passed straight to the writer; the smart-quality path has already clamped
            // it to 50..95, but direct callers are not clamped.
            val writer = builder
                .setQuality(quality)
                .setMaxImages(1)
                .setPrimaryIndex(0)
                .build()
            
            val encodeStartTime = System.currentTimeMillis()
            
            // 开始编码
            writer.start()
            
            // 添加图片
            writer.addBitmap(targetBitmap)
            
            // 等待所有图片处理完成
            writer.stop(0)
            // Spans start, addBitmap and stop, so it measures the encode itself.
            val encodeDuration = System.currentTimeMillis() - encodeStartTime
            LogCatUtils.d(TAG, "  HEIF编码:")
            LogCatUtils.d(TAG, "    耗时: ${encodeDuration}ms")
            LogCatUtils.d(TAG, "    说明: JPEG转HEIF慢的主要原因是编码阶段，高质量照片编码复杂")
            
            // 清理 Bitmap
            targetBitmap.recycle()
            
            val totalDuration = System.currentTimeMillis() - startTime
            val inputSize = fileSizeMB(inputFile)
            val outputSize = fileSizeMB(outputFile)
            // Example: 2.0 MB in and 2.5 MB out give a ratio of 1.25 and sizeDiff 25.0, logged as
            // +25.0%; 1.0 MB out gives ratio 0.5 and the success line reports a 50.0% reduction.
            val sizeRatio = outputSize / inputSize
            val sizeDiff = (sizeRatio - 1.0) * 100.0
            val isLarger = outputSize > inputSize
            
            // 记录文件大小变化日志
            if (isLarger) {
                LogCatUtils.w(TAG, "⚠️ HEIF文件比原JPEG大 ${String.format("%.1f", sizeDiff)}%")
                LogCatUtils.w(TAG, "   可能原因：JPEG已高度压缩，二次压缩导致体积增大")
                LogCatUtils.w(TAG, "   建议：对于高质量或小文件JPEG，转HEIF可能不划算")
            } else {
                LogCatUtils.d(TAG, "  ✅ 压缩成功，减小 ${String.format("%.1f", (1.0 - sizeRatio) * 100.0)}%")
            }
            
            LogCatUtils.d(TAG, "jpegToHeifWithLibrary: 转换成功")
            LogCatUtils.d(TAG, "  耗时: ${totalDuration}ms")
            LogCatUtils.d(TAG, "  原始大小: ${String.format("%.2f", inputSize)} MB")
            LogCatUtils.d(TAG, "  压缩后: ${String.format("%.2f", outputSize)} MB")
            // The sign comes from isLarger and the magnitude from abs(sizeDiff), so a shrink of
            // 50% prints as -50.0%.
            LogCatUtils.d(TAG, "  大小变化: ${if (isLarger) "+" else "-"}${String.format("%.1f", Math.abs(sizeDiff))}%")
            
            true
        } catch (e: NoClassDefFoundError) {
            val totalDuration = System.currentTimeMillis() - startTime
            LogCatUtils.e(TAG, "jpegToHeifWithLibrary: heifwriter 库未找到，耗时: ${totalDuration}ms", e)
            LogCatUtils.w(TAG, "jpegToHeifWithLibrary: 降级为 WebP 格式")
            // The fallback writes WebP to the same outputFile path, so its extension may not match
            // its contents.
            jpegToWebP(inputFile, outputFile, quality)
        } catch (e: java.io.IOException) {
            val totalDuration = System.currentTimeMillis() - startTime
            LogCatUtils.e(TAG, "jpegToHeifWithLibrary: HEIF 写入失败，耗时: ${totalDuration}ms", e)
            e.printStackTrace()
            LogCatUtils.w(TAG, "jpegToHeifWithLibrary: 降级为 WebP 格式")
            jpegToWebP(inputFile, outputFile, quality)
        } catch (e: Exception) {
            val totalDuration = System.currentTimeMillis() - startTime
            LogCatUtils.e(TAG, "jpegToHeifWithLibrary: 转换失败，耗时: ${totalDuration}ms", e)
            e.printStackTrace()
            LogCatUtils.w(TAG, "jpegToHeifWithLibrary: 降级为 WebP 格式")
            jpegToWebP(inputFile, outputFile, quality)
        }
    }

    /**
     * 检测设备的 AVIF/AV1 编码器，支持时使用 jpegToAvifWithLibrary 进行编码
     * 需要 Android 11 (API 30) 或更高版本
     *
     * @param inputFile 输入JPEG文件
     * @param outputFile 输出AVIF文件
     * @param quality 传给 jpegToAvifWithLibrary 的质量 (0-100)，默认80
     * @return 是否转换成功
     */
    fun encodeAvifWithNative(
        inputFile: File,
        outputFile: File,
        quality: Int = 80
    ): Boolean {
        // AVIF 编码需要 Android 11 (API 30) 或更高版本
        val sdk = android.os.Build.VERSION.SDK_INT
        // Unlike jpegToAvif, an old system gets false here with no WebP written.
        if (sdk < android.os.Build.VERSION_CODES.R) { // API 30
            return false
        }
        
        // 检查设备是否支持 AVIF 编码
        var supportsAvif = false
        // REGULAR_CODECS is used, so this search may see fewer codecs than checkEncoderSupport and
        // probeAv1Encoder, which use ALL_CODECS.
        val codecInfos = android.media.MediaCodecList(android.media.MediaCodecList.REGULAR_CODECS).codecInfos
        
        // API 34+ 直接查找 AVIF 图片编码器
        if (sdk >= 34) {
            // From API 34 an encoder listing a type containing image/avif is enough; otherwise the
            // AV1 checks below run.
            val hasAvifEncoder = codecInfos.any { codecInfo ->
                codecInfo.isEncoder && codecInfo.supportedTypes.any { type ->
                    type.contains("image/avif")
                }
            }
            if (hasAvifEncoder) {
                supportsAvif = true
            }
        }
        
        // 否则查找支持 CQ 码率模式的 AV1 编码器
        if (!supportsAvif) {
            // Looks for an encoder whose AV1 video capabilities support the constant-quality (CQ)
            // bitrate mode.
            val avifEncoder = codecInfos.firstOrNull { codecInfo ->
                if (!codecInfo.isEncoder) return@firstOrNull false
                // getCapabilitiesForType throws for a type the codec does not support; catching it
                // and using null makes that codec simply not match.
                val capabilities = try {
                    codecInfo.getCapabilitiesForType("video/av01")
                } catch (e: Exception) {
                    null
                }
                val encoderCaps = capabilities?.encoderCapabilities
                encoderCaps != null && encoderCaps.isBitrateModeSupported(
                    android.media.MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_CQ
                )
            }
            
            // If no CQ-capable AV1 encoder exists, the else branch accepts any encoder that merely
            // lists a type containing video/av01.
            if (avifEncoder != null) {
                // 硬件编码判断结果目前未使用
                val isHardware = if (sdk >= android.os.Build.VERSION_CODES.Q) {
                    avifEncoder.isHardwareAccelerated
                } else {
                    avifEncoder.name.startsWith("OMX.") && !avifEncoder.name.startsWith("OMX.google.")
                }
                supportsAvif = true
            } else {
                // 最后查找任何声明支持 video/av01 的编码器
                supportsAvif = codecInfos.any { codecInfo ->
                    codecInfo.isEncoder && codecInfo.supportedTypes.any { type ->
                        type.contains("video/av01")
                    }
                }
            }
        }
        
        // Even when support is found, jpegToAvifWithLibrary may still write WebP if encoding
        // throws.
        if (supportsAvif) {
            // 设备支持 AVIF 编码，使用 AvifWriter 库编码
            return jpegToAvifWithLibrary(inputFile, outputFile, quality)
        }
        return false
    }

        /**
         * 估算 Bitmap 内存占用（MB）
         */
        private fun estimateBitmapMemoryMB(width: Int, height: Int, config: android.graphics.Bitmap.Config = android.graphics.Bitmap.Config.ARGB_8888): Double {
            // Unlisted configs fall back to 4 bytes per pixel.
            val bytesPerPixel = when (config) {
                android.graphics.Bitmap.Config.ARGB_8888 -> 4
                android.graphics.Bitmap.Config.RGB_565 -> 2
                android.graphics.Bitmap.Config.ARGB_4444 -> 2
                android.graphics.Bitmap.Config.ALPHA_8 -> 1
                android.graphics.Bitmap.Config.RGBA_F16 -> 8
                else -> 4
            }
            // Example: 4000x3000 at 4 bytes is 48,000,000 bytes, about 45.78 MB; the product is
            // computed in Int before converting to Double.
            return (width * height * bytesPerPixel).toDouble() / 1024.0 / 1024.0
        }

        /**
         * 转换 JPEG 为 WebP（原生 Android 格式）
         * @param inputFile 输入JPEG文件
         * @param outputFile 输出WebP文件
         * @param quality 压缩质量 (0-100)，默认80
         * @return 是否转换成功
         */
        fun jpegToWebP(
            inputFile: File,
            outputFile: File,
            quality: Int = 80
        ): Boolean {
            // Writes at the original resolution; the output folder must already exist, since no
            // directories are created here.
            val startTime = System.currentTimeMillis()
            return try {
                // 解码JPEG
                val bitmap = BitmapFactory.decodeFile(inputFile.absolutePath)
                
                // A null decode returns false before any output file is opened, so no empty file
                // is left.
                if (bitmap == null) {
                    LogCatUtils.e(TAG, "jpegToWebP: 无法解码图片")
                    return false
                }
                
                val originalWidth = bitmap.width
                val originalHeight = bitmap.height
                
                // 使用 WebP 编码
                val compressResult = FileOutputStream(outputFile).use { fos ->
                    val result = bitmap.compress(android.graphics.Bitmap.CompressFormat.WEBP, quality, fos)
                    // Flushed inside use so the file is complete before its length is read below.
                    fos.flush()
                    result
                }
                
                // Recycled after the stream closes and before the size figures are computed, which
                // need only file lengths.
                bitmap.recycle()
                
                val duration = System.currentTimeMillis() - startTime
                val inputSize = fileSizeMB(inputFile)
                val outputSize = fileSizeMB(outputFile)
                // Example: 4.0 MB in and 1.0 MB out give (1 - 0.25) * 100 = 75.00%.
                val ratio = (1.0 - outputSize / inputSize) * 100.0
                
                LogCatUtils.d(TAG, "jpegToWebP: 转换成功")
                LogCatUtils.d(TAG, "  耗时: ${duration}ms")
                // No scaling happens on this path, so the original and compressed resolution lines
                // print the same size.
                LogCatUtils.d(TAG,"  原始分辨率: ${originalWidth} x $originalHeight")
                LogCatUtils.d(TAG,  "  压缩后分辨率: ${originalWidth} x $originalHeight")

                LogCatUtils.d(TAG, "  原始大小: ${String.format("%.2f", inputSize)} MB")
                LogCatUtils.d(TAG, "  压缩后: ${String.format("%.2f", outputSize)} MB")
                LogCatUtils.d(TAG, "  压缩率: ${String.format("%.2f", ratio)}%")
                
                // The method result is Bitmap.compress's boolean, not whether the size shrank.
                compressResult
            } catch (e: Exception) {
                val duration = System.currentTimeMillis() - startTime
                LogCatUtils.e(TAG, "jpegToWebP: 转换失败，耗时: ${duration}ms", e)
                e.printStackTrace()
                false
            }
        }
        
        /**
         * 根据图片大小自动选择是否压缩为HEIF
         * @param inputFile 输入图片文件（JPEG或PNG）
         * @param outputFile 输出HEIF文件
         * @param quality 压缩质量 (0-100)，默认80
         * @param deleteIfLarger 如果压缩后更大，是否删除输出文件，默认false；为 true 时也会跳过过小或已高效编码的文件
         * @return 是否转换成功
         */
        fun jpegToHeifWithSmartQuality(
            inputFile: File,
            outputFile: File,
            quality: Int = 80,
            deleteIfLarger: Boolean = false
        ): Boolean {
            // 检查文件大小
            val fileSizeMB = fileSizeMB(inputFile)

            // 文件小于500KB：启用 deleteIfLarger 时跳过压缩
            if (fileSizeMB < 0.5) {
                // 0.5 MB is 524,288 bytes; with deleteIfLarger false small files go on to
                // compression.
                if (deleteIfLarger) return false
            } else {
                // 检查文件与分辨率比值
                val options = BitmapFactory.Options()
                // Bounds-only decode, as in calculateOptimalHeifQuality, so no pixels are loaded.
                options.inJustDecodeBounds = true
                BitmapFactory.decodeFile(inputFile.absolutePath, options)
                val width = options.outWidth
                val height = options.outHeight
                
                if (width > 0 && height > 0) {
                    // Example: a 3,000,000-byte 4000x3000 file is 0.25 bytes per pixel, so it is
                    // skipped when deleteIfLarger is true and otherwise compressed at 80 - 15 =
                    // 65.
                    val sizePerPixel = inputFile.length().toDouble() / (width * height)
                    
                    // 文件已高效编码：启用 deleteIfLarger 时跳过压缩
                    if (sizePerPixel < 0.3 && deleteIfLarger) {
                        // A skipped file also returns false, so callers cannot tell a skip from a
                        // failure.
                        return false
                    }
                } else if (deleteIfLarger) {
                    // 无法获取分辨率：启用 deleteIfLarger 时跳过压缩
                    return false
                }
            }
            
            // 根据文件大小和分辨率自动调整质量
            val finalQuality = calculateOptimalHeifQuality(inputFile, quality)
            
            // 记录原始文件大小
            val originalSize = inputFile.length()
            
            // 执行压缩
            val result = jpegToHeifWithLibrary(inputFile, outputFile, finalQuality)
            
            // 如果启用了智能删除且压缩后更大，则删除输出文件
            if (result && deleteIfLarger && outputFile.exists()) {
                // The output length is compared with the input length read before compressing; if
                // the WebP fallback ran, that WebP file is what gets compared.
                val compressedSize = outputFile.length()
                // Only strictly larger outputs are deleted; an equal size is kept and reported as
                // success.
                if (compressedSize > originalSize) {
                    outputFile.delete()
                    return false
                }
            }
            
            // Returns jpegToHeifWithLibrary's result when no deletion happened.
            return result
        }
        
        /**
         * 转换 JPEG 为 AVIF
         * 支持 Android 11+ (API 30+)
         * 如果设备低于 Android 11，会降级为 WebP 格式
         * @param inputFile 输入JPEG文件
         * @param outputFile 输出AVIF/WebP文件
         * @param quality 压缩质量 (0-100)，默认80
         * @param useLibrary 是否优先使用开源库
         * @return 是否转换成功
         */
        fun jpegToAvif(
            inputFile: File,
            outputFile: File,
            quality: Int = 80,
            useLibrary: Boolean
        ): Boolean {
            val startTime = System.currentTimeMillis()
            return try {
                // 检查系统版本 - AVIF 编码需要 Android 11+ (API 30+)
                val sdk = android.os.Build.VERSION.SDK_INT
                // Below API 30 WebP is written at the caller's quality and its result is returned,
                // with the fallback time logged.
                if (sdk < android.os.Build.VERSION_CODES.R) {
                    LogCatUtils.w(TAG,  "jpegToAvif: AVIF 编码需要 Android 11 (API 30) 或更高版本")
                    LogCatUtils.w(TAG,  "jpegToAvif: 当前版本: API $sdk")
                    LogCatUtils.w(TAG,  "jpegToAvif: 降级为 WebP 格式")
                    val webpResult = jpegToWebP(inputFile, outputFile, quality)
                    val duration = System.currentTimeMillis() - startTime
                    LogCatUtils.d(TAG, "jpegToAvif: 已降级为 WebP，耗时: ${duration}ms")
                    return webpResult
                }
                
                // jpegToAvifWithLibrary encodes AVIF at a fixed quality and uses the quality
                // argument only for its WebP fallback.
                if (useLibrary) {
                    return jpegToAvifWithLibrary(inputFile, outputFile, quality)
                }
                
                // Android 11+ 使用 AVIF 格式进行编码
                return jpegToAvifWithLibrary(inputFile, outputFile, quality)
            } catch (e: Exception) {
                // Catches exceptions escaping the delegated calls; those already handle their own
                // writer failures.
                e.printStackTrace()
                false
            }
        }
        
        /**
         * 转换 PNG 为 HEIF（使用 HeifWriter）
         * @param inputFile 输入PNG文件
         * @param outputFile 输出HEIF文件
         * @param quality 压缩质量 (0-100)，默认80
         * @return 是否转换成功
         */
        fun pngToHeif(
            inputFile: File,
            outputFile: File,
            quality: Int = 80
        ): Boolean {
            // pngToHeifWithLibrary handles writer failures itself by falling back to WebP.
            return try {
                // 使用 HeifWriter 进行编码
                pngToHeifWithLibrary(inputFile, outputFile, quality)
            } catch (e: Exception) {
                e.printStackTrace()
                false
            }
        }
        
        /**
         * 重新压缩 JPEG（用于优化已压缩的 JPEG）
         * @param inputFile 输入JPEG文件
         * @param outputFile 输出JPEG文件
         * @param quality 压缩质量 (0-100)，默认80
         * @return 是否转换成功
         */
        fun recompressJpeg(
            inputFile: File,
            outputFile: File,
            quality: Int = 80
        ): Boolean {
            // Output folder must already exist; nothing creates it on this path.
            return try {
                // 解码JPEG
                val bitmap = BitmapFactory.decodeFile(inputFile.absolutePath)
                
                // An undecodable input returns false before the output file is opened.
                if (bitmap == null) {
                    return false
                }
                
                // 使用 Bitmap.compress 重新编码为 JPEG
                val compressResult = FileOutputStream(outputFile).use { fos ->
                    val result = bitmap.compress(android.graphics.Bitmap.CompressFormat.JPEG, quality, fos)
                    // Flushed inside use so all bytes are written before the stream closes.
                    fos.flush()
                    result
                }
                
                // The bitmap is released once its pixels are written; the result reflects only
                // whether compress succeeded.
                bitmap.recycle()
                
                compressResult
            } catch (e: Exception) {
                e.printStackTrace()
                false
            }
        }
        
        /**
         * 如果图片过大，进行缩放（减少内存占用）
         */
        private fun scaleBitmapIfNeeded(bitmap: android.graphics.Bitmap, maxSize: Int = 2048): android.graphics.Bitmap {
            // Only the longer side is tested, so the aspect ratio is kept when scaling.
            val maxDimension = maxOf(bitmap.width, bitmap.height)
            // An image whose longer side is at most maxSize is returned unchanged, the same
            // instance the caller passed in.
            if (maxDimension <= maxSize) {
                return bitmap // 不需要缩放
            }
            
            // Example: 4000x3000 with maxSize 2048 gives scale 0.512 and a 2048x1536 result.
            val scale = maxSize.toFloat() / maxDimension
            // toInt truncates, so a side can end up one pixel smaller than exact rounding would
            // give.
            val newWidth = (bitmap.width * scale).toInt()
            val newHeight = (bitmap.height * scale).toInt()
            
            
            // Filtering is on, giving smoother downscaling at some extra cost.
            val scaledBitmap = android.graphics.Bitmap.createScaledBitmap(
                bitmap,
                newWidth,
                newHeight,
                true
            )
            
            // 如果缩放了，回收原始 Bitmap
            if (scaledBitmap != bitmap) {
                // After a real resize the input bitmap is recycled, so the caller must use only
                // the returned bitmap from then on.
                bitmap.recycle()
            }
            
            // The caller owns the returned bitmap and must recycle it.
            return scaledBitmap
        }
        
        /**
         * 使用 HeifWriter 将 PNG 编码为 HEIF，失败时降级为 WebP
         * @param inputFile 输入PNG文件
         * @param outputFile 输出HEIF文件
         * @param quality 压缩质量 (0-100)，默认80
         * @return 是否编码成功
         */
        fun pngToHeifWithLibrary(
            inputFile: File,
            outputFile: File,
            quality: Int = 80
        ): Boolean {
            // Same steps as jpegToHeifWithLibrary without the logging; the fallback is pngToWebP
            // rather than jpegToWebP.
            return try {
                // 解码 PNG
                val bitmap = BitmapFactory.decodeFile(inputFile.absolutePath)
                
                // An undecodable file returns false with no WebP fallback.
                if (bitmap == null) {
                    return false
                }
                
                // 如果图片太大，先缩放以减少内存占用
                val targetBitmap = scaleBitmapIfNeeded(bitmap, maxSize = 2048)
                
                // 确保输出目录存在
                outputFile.parentFile?.mkdirs()
                
                // 创建 HeifWriter 实例，输入模式 2 配合 addBitmap 使用
                val builder = HeifWriter.Builder(
                    outputFile.absolutePath,
                    targetBitmap.width,
                    targetBitmap.height,
                    2
                )
                
                // quality is forwarded to the writer unchanged.
                val writer = builder
                    .setQuality(quality)
                    .setMaxImages(1)
                    .setPrimaryIndex(0)
                    .build()
                
                // 开始编码
                writer.start()
                
                // 添加图片
                writer.addBitmap(targetBitmap)
                
                // 等待所有图片处理完成
                writer.stop(0)
                
                // 清理 Bitmap
                targetBitmap.recycle()
                
                // Unlike the AVIF paths, the output length is not checked before returning true.
                true
            } catch (e: NoClassDefFoundError) {
                // Missing writer classes raise an Error, not an Exception, so this clause is
                // needed to reach the WebP fallback.
                pngToWebP(inputFile, outputFile, quality)
            } catch (e: java.io.IOException) {
                e.printStackTrace()
                pngToWebP(inputFile, outputFile, quality)
            } catch (e: Exception) {
                e.printStackTrace()
                pngToWebP(inputFile, outputFile, quality)
            }
        }
    
    /**
     * 转换 PNG 为 WebP（原生 Android 格式）
     * @param inputFile 输入PNG文件
     * @param outputFile 输出WebP文件
     * @param quality 压缩质量 (0-100)，默认80
     * @return 是否转换成功
     */
    fun pngToWebP(
        inputFile: File,
        outputFile: File,
        quality: Int = 80
    ): Boolean {
        // Decoding failure returns false before the output file is opened; the output folder must
        // already exist.
        return try {
            // 解码 PNG
            val bitmap = BitmapFactory.decodeFile(inputFile.absolutePath) ?: return false
            
            // 使用 WebP 编码（原生 Android WebP）
            val result = java.io.FileOutputStream(outputFile).use { fileOutputStream ->
                val compressResult = bitmap.compress(android.graphics.Bitmap.CompressFormat.WEBP, quality, fileOutputStream)
                // Flushed before close so the returned compress result matches a fully written
                // file.
                fileOutputStream.flush()
                compressResult
            }
            
            bitmap.recycle()
            
            result
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }
    
    /**
     * 使用 AvifWriter 将 PNG 转换为 AVIF
     * 系统低于 Android 11 或编码失败时降级为 WebP
     * @param inputFile 输入PNG文件
     * @param outputFile 输出AVIF/WebP文件
     * @param quality 压缩质量 (0-100)，默认85
     * @return 是否转换成功
     */
        fun pngToAvifWithLibrary(
            inputFile: File,
            outputFile: File,
            quality: Int = 85
        ): Boolean {
            val sdk = android.os.Build.VERSION.SDK_INT
            // Below API 30 WebP is written instead, at the same quality.
            if (sdk < 30) {
                return pngToWebP(inputFile, outputFile, quality)
            }
            return try {
                // Unlike the JPEG AVIF path, the bitmap is not aligned to multiples of 16 or
                // scaled, and the caller's quality goes to the writer.
                val src = android.graphics.BitmapFactory.decodeFile(inputFile.absolutePath) ?: return false
                outputFile.parentFile?.mkdirs()
                // 输入模式 2 配合 addBitmap 使用
                val builder = AvifWriter.Builder(outputFile.absolutePath, src.width, src.height, 2)
                    .setQuality(quality)
                // One image, used as the primary image at index 0.
                val writer = builder.setMaxImages(1).setPrimaryIndex(0).build()
                writer.start()
                writer.addBitmap(src)
                // Order is start, addBitmap, stop, close, then the bitmap is recycled after the
                // writer is done with it.
                writer.stop(1500) // 等待编码完成，带超时
                writer.close()
                src.recycle()
                // The output length is not checked here, unlike jpegToAvifWithLibrary.
                true
            } catch (e: NoClassDefFoundError) {
                // Error subclasses such as NoClassDefFoundError are not Exceptions, so this
                // separate clause is needed for the WebP fallback.
                pngToWebP(inputFile, outputFile, quality)
            } catch (e: java.io.IOException) {
                e.printStackTrace()
                pngToWebP(inputFile, outputFile, quality)
            } catch (e: Exception) {
                e.printStackTrace()
                pngToWebP(inputFile, outputFile, quality)
            }
        }
    
    /**
     * 转换 PNG 为 AVIF
     * 支持 Android 11+ (API 30+)
     * 如果设备低于 Android 11，会降级为 WebP 格式
     * @param inputFile 输入PNG文件
     * @param outputFile 输出AVIF/WebP文件
     * @param quality 压缩质量 (0-100)，默认85
     * @return 是否转换成功
     */
    fun pngToAvif(
        inputFile: File,
        outputFile: File,
        quality: Int = 85
    ): Boolean {
        return try {
            // 检查系统版本 - AVIF 编码需要 Android 11+ (API 30+)
            val sdk = android.os.Build.VERSION.SDK_INT
            // The same API 30 check is repeated inside pngToAvifWithLibrary, so either path writes
            // WebP on older systems.
            if (sdk < android.os.Build.VERSION_CODES.R) {
                pngToWebP(inputFile, outputFile, quality)
            } else {
                // 使用 AvifWriter 进行编码
                pngToAvifWithLibrary(inputFile, outputFile, quality)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

}
