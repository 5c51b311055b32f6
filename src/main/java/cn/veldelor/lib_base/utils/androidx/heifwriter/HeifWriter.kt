/*
 * Writes bitmaps as HEIF still images through a StillImageEncoder, with the same call order as
 * AvifWriter: build(), start(), addBitmap() once per image, then stop(), which also releases the
 * encoder and muxer.
 */
package cn.veldelor.lib_base.utils.androidx.heifwriter

import android.graphics.Bitmap
import android.media.MediaFormat

/**
 * Mirrors androidx.heifwriter.HeifWriter (not served on Maven Central): writes still images of one
 * size, given as bitmaps, into a HEIF file with the device's HEIC (else HEVC) encoder.
 */
class HeifWriter private constructor(private val encoder: StillImageEncoder) : AutoCloseable {
    class Builder(private val path: String, private val width: Int, private val height: Int, private val inputMode: Int) {
        private var quality = 100
        private var maxImages = 1
        private var primaryIndex = 0
        fun setQuality(quality: Int) = apply { this.quality = quality }
        fun setMaxImages(maxImages: Int) = apply { this.maxImages = maxImages }
        fun setPrimaryIndex(primaryIndex: Int) = apply { this.primaryIndex = primaryIndex }
        /**
         * The encoder is looked up for HEIC first and HEVC second. Whichever is found, the muxed
         * tracks are labelled HEIC, and building throws IOException when neither is supported.
         */
        fun build() = HeifWriter(
            StillImageEncoder(
                path, width, height, inputMode, quality, maxImages, primaryIndex,
                MediaFormat.MIMETYPE_IMAGE_ANDROID_HEIC, MediaFormat.MIMETYPE_IMAGE_ANDROID_HEIC, MediaFormat.MIMETYPE_VIDEO_HEVC
            )
        )
    }

    fun start() = encoder.start()
    fun addBitmap(bitmap: Bitmap) = encoder.addBitmap(bitmap)
    fun stop(timeoutMs: Long) = encoder.stop(timeoutMs)
    override fun close() = encoder.close()
}
