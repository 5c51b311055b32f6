/*
 * Encodes up to maxImages bitmaps of a fixed size into one HEIF-container file. The constructor
 * picks and configures an encoder. addBitmap() converts each bitmap into an input buffer and
 * collects any ready output, and stop() flushes the codec and finalizes the muxer. The muxer
 * starts only when the codec reports its output format; one track per expected image is added
 * then, and the n-th encoded frame goes to the n-th track. The counters queued and written and the
 * closed flag carry this state between calls, which must come in the order start, addBitmap, stop.
 */
package cn.veldelor.lib_base.utils.androidx.heifwriter

import android.graphics.Bitmap
import android.media.Image
import android.media.MediaCodec
import android.media.MediaCodecInfo.CodecCapabilities
import android.media.MediaCodecInfo.EncoderCapabilities
import android.media.MediaCodecList
import android.media.MediaFormat
import android.media.MediaMuxer
import java.io.IOException
import java.util.concurrent.TimeoutException

/**
 * What HeifWriter and AvifWriter share: each bitmap (of the given size) becomes YUV 4:2:0, is encoded
 * by the first encoder found for [codecMimes], and goes as one [imageMime] track into a HEIF muxer.
 * Like androidx, the writer releases itself once stop() has written the file.
 */
internal class StillImageEncoder(
    path: String, private val width: Int, private val height: Int, inputMode: Int, quality: Int,
    private val maxImages: Int, private val primaryIndex: Int, private val imageMime: String, vararg codecMimes: String
) : AutoCloseable {
    private val codec: MediaCodec
    private val muxer: MediaMuxer
    private var tracks = IntArray(0)
    private var queued = 0
    private var written = 0
    private var closed = false

    init {
        // Any other input mode throws IllegalArgumentException before a codec or file is created.
        require(inputMode == 2) { "only bitmap input is supported" }
        val encoders = MediaCodecList(MediaCodecList.REGULAR_CODECS).codecInfos.filter { it.isEncoder }
        // Tries the mimes in the given order and takes the first encoder that lists one, so a
        // later mime is used only when no encoder supports an earlier one.
        val (info, mime) = codecMimes.firstNotNullOfOrNull { m -> encoders.firstOrNull { m in it.supportedTypes }?.to(m) }
            ?: throw IOException("no encoder for $imageMime")
        val caps = info.getCapabilitiesForType(mime).encoderCapabilities
        val format = MediaFormat.createVideoFormat(mime, width, height).apply {
            setInteger(MediaFormat.KEY_COLOR_FORMAT, CodecCapabilities.COLOR_FormatYUV420Flexible)
            // With one frame per second and a key-frame interval of 0, every image is coded as a
            // key frame that decodes on its own.
            setInteger(MediaFormat.KEY_FRAME_RATE, 1)
            setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 0)
            if (caps.isBitrateModeSupported(EncoderCapabilities.BITRATE_MODE_CQ)) {
                setInteger(MediaFormat.KEY_BITRATE_MODE, EncoderCapabilities.BITRATE_MODE_CQ)
                val range = caps.qualityRange
                // Maps quality 0..100 linearly into the encoder's own range with integer
                // arithmetic: for a range of 20..100, quality 50 gives 20 + 80 * 50 / 100 = 60.
                setInteger(MediaFormat.KEY_QUALITY, range.lower + (range.upper - range.lower) * quality / 100)
            } else {
                // about 4 bits per pixel at quality 100
                setInteger(MediaFormat.KEY_BITRATE_MODE, EncoderCapabilities.BITRATE_MODE_VBR)
                // For example, 1920x1080 at quality 50 gives 2073600 / 25 * 50 = 4147200 bits per
                // second, while 100x100 at quality 100 gives 40000 and is raised to the 100000
                // floor.
                setInteger(MediaFormat.KEY_BIT_RATE, maxOf(width * height / 25 * quality, 100_000))
            }
        }
        codec = MediaCodec.createByCodecName(info.name)
        codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE)
        muxer = MediaMuxer(path, MediaMuxer.OutputFormat.MUXER_OUTPUT_HEIF)
    }

    fun start() = codec.start()

    fun addBitmap(bitmap: Bitmap) {
        check(queued < maxImages) { "already $maxImages images" }
        // Waits without limit for a free input buffer; the codec must already be started.
        val index = codec.dequeueInputBuffer(-1)
        writeYuv(codec.getInputImage(index)!!, bitmap)
        // queued is raised first so the buffer holding the last expected image also carries
        // end-of-stream.
        queued++
        val flags = if (queued == maxImages) MediaCodec.BUFFER_FLAG_END_OF_STREAM else 0
        // A 4:2:0 frame takes width*height*3/2 bytes, so 640x480 gives 460800. Timestamps of 1 s,
        // 2 s and so on keep every image's time distinct and rising.
        codec.queueInputBuffer(index, 0, width * height * 3 / 2, queued * 1_000_000L, flags)
        // Takes only output that is already available, so encoding overlaps with the next
        // addBitmap call.
        drain(false, 0)
    }

    /** Waits up to [timeoutMs] (0: without limit) for every image, then finishes the file. */
    fun stop(timeoutMs: Long) {
        try {
            if (queued < maxImages) {
                // When fewer than maxImages images were added, an empty end-of-stream buffer tells
                // the codec that no more input is coming.
                codec.queueInputBuffer(codec.dequeueInputBuffer(-1), 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM)
            }
            drain(true, timeoutMs)
            muxer.stop()
        } finally {
            // Runs even when draining times out or muxing throws, so the codec and muxer are
            // released either way.
            close()
        }
    }

    override fun close() {
        if (closed) return
        closed = true
        // A failing codec stop, such as on a codec that never started, is ignored so that release
        // still runs.
        runCatching { codec.stop() }
        codec.release()
        muxer.release()
    }

    private fun drain(untilEnd: Boolean, timeoutMs: Long) {
        // A timeoutMs of 0 or less means no deadline; 5000 means giving up five seconds after this
        // call.
        val deadline = if (timeoutMs > 0) System.currentTimeMillis() + timeoutMs else Long.MAX_VALUE
        val info = MediaCodec.BufferInfo()
        // Ends once every expected image is written, even before an end-of-stream buffer is seen.
        while (written < maxImages) {
            val index = codec.dequeueOutputBuffer(info, 10_000)
            when {
                index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED -> {
                    // The track is labelled imageMime instead of the codec's video mime, so HEVC
                    // output, for example, is stored as HEIC image tracks.
                    val format = codec.outputFormat.apply { setString(MediaFormat.KEY_MIME, imageMime) }
                    tracks = IntArray(maxImages) {
                        // Only the track at primaryIndex is marked default. The muxer accepts
                        // tracks only before start(), so all of them are added first.
                        format.setInteger(MediaFormat.KEY_IS_DEFAULT, if (it == primaryIndex) 1 else 0)
                        muxer.addTrack(format)
                    }
                    muxer.start()
                }
                index >= 0 -> {
                    val end = (info.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0
                    // Codec-config buffers and empty buffers, such as a bare end-of-stream one,
                    // are not images and use up no track.
                    if ((info.flags and MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0 && info.size > 0) {
                        // Each sample keeps its offset and size but gets time 0 and no flags: one
                        // sample per track.
                        val sample = MediaCodec.BufferInfo().apply { set(info.offset, info.size, 0, 0) }
                        muxer.writeSampleData(tracks[written++], codec.getOutputBuffer(index)!!, sample)
                    }
                    codec.releaseOutputBuffer(index, false)
                    if (end) return
                }
                // An empty poll ends a non-blocking drain at once. A blocking drain keeps polling
                // in 10 ms steps until the deadline passes.
                !untilEnd -> return
                System.currentTimeMillis() > deadline -> throw TimeoutException("timed out waiting for the encoder")
            }
        }
    }

    /** BT.601 limited-range RGB to YUV 4:2:0, written through the planes' strides. */
    private fun writeYuv(image: Image, bitmap: Bitmap) {
        // Reads ARGB pixels with width as the row stride. The bitmap must be at least width x
        // height, and alpha is dropped.
        val px = IntArray(width * height).also { bitmap.getPixels(it, 0, width, 0, 0, width, height) }
        val (yp, up, vp) = image.planes
        for (y in 0 until height) for (x in 0 until width) {
            val c = px[y * width + x]
            val r = c shr 16 and 0xff
            val g = c shr 8 and 0xff
            val b = c and 0xff
            // Infix shr binds looser than + and *, so this is (sum + 128) shr 8. White gives
            // 220*255+128 = 56228, shr 8 = 219, plus 16 = 235; black gives 16.
            yp.buffer.put(y * yp.rowStride + x * yp.pixelStride, ((66 * r + 129 * g + 25 * b + 128 shr 8) + 16).toByte())
            // Chroma is taken from the top-left pixel of each 2x2 block, not averaged. For white,
            // U and V both come to 128.
            if (x % 2 == 0 && y % 2 == 0) {
                val u = (-38 * r - 74 * g + 112 * b + 128 shr 8) + 128
                val v = (112 * r - 94 * g - 18 * b + 128 shr 8) + 128
                // Absolute puts through the row and pixel strides work for planar and interleaved
                // chroma layouts alike and leave the buffer positions unchanged.
                up.buffer.put(y / 2 * up.rowStride + x / 2 * up.pixelStride, u.toByte())
                vp.buffer.put(y / 2 * vp.rowStride + x / 2 * vp.pixelStride, v.toByte())
            }
        }
    }
}
