/*
 * Writes bitmaps as AVIF still images. The Builder collects the size, quality, image count and
 * primary index, and build() hands them to a StillImageEncoder that uses an AV1 encoder. Call
 * start(), then addBitmap() once per image, then stop(), which finishes the file and releases
 * everything. Calling close() after stop() does nothing.
 */
package cn.veldelor.lib_base.utils.androidx.heifwriter

import android.graphics.Bitmap
import android.media.MediaFormat

/**
 * Mirrors androidx.heifwriter.AvifWriter (not served on Maven Central): writes still images of one
 * size, given as bitmaps, into an AVIF file with the device's AV1 encoder.
 */
class AvifWriter private constructor(private val encoder: StillImageEncoder) : AutoCloseable {
    class Builder(private val path: String, private val width: Int, private val height: Int, private val inputMode: Int) {
        private var quality = 100
        private var maxImages = 1
        private var primaryIndex = 0
        fun setQuality(quality: Int) = apply { this.quality = quality }
        fun setMaxImages(maxImages: Int) = apply { this.maxImages = maxImages }
        fun setPrimaryIndex(primaryIndex: Int) = apply { this.primaryIndex = primaryIndex }
        /**
         * Building already creates the codec and the output muxer. It throws IOException when no
         * encoder supports AV1. The defaults are quality 100, one image and primary index 0.
         */
        fun build() = AvifWriter(
            StillImageEncoder(
                path, width, height, inputMode, quality, maxImages, primaryIndex,
                MediaFormat.MIMETYPE_IMAGE_AVIF, MediaFormat.MIMETYPE_IMAGE_AVIF, MediaFormat.MIMETYPE_VIDEO_AV1
            )
        )
    }

    fun start() = encoder.start()
    fun addBitmap(bitmap: Bitmap) = encoder.addBitmap(bitmap)
    fun stop(timeoutMs: Long) = encoder.stop(timeoutMs)
    override fun close() = encoder.close()
}
