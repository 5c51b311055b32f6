/*
 * Encodes a seeded 96×64 image as PNG and runs it through ImageCompressUtil's single-file and
 * batch conversions. Every output is judged by what BitmapFactory reads from its header, not by
 * its file name. Native graphics mode lets Bitmap.compress write real encoded bytes, so the mime
 * types and sizes are meaningful. All files live under the TemporaryFolder rule, which gives each
 * test a fresh folder.
 */
package cn.zalvatec.koudai.main

import android.app.Application
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import cn.zalvatec.koudai.main.ImageCompressUtil.HeifBatchTask
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File
import kotlin.random.Random

/** Conversions and batches on images the test makes, with real (native) bitmap encoding. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ImageCompressUtilTest {
    @get:Rule
    val tmp = TemporaryFolder()

    /**
     * Channel values stay in range: red is at most 95*2 + 39 = 229 and green at most 63*3 + 39 =
     * 228. The fixed seed gives the same pixels on every run, and the noise keeps the PNG from
     * being trivially small, which matters because the size checks compare against it.
     */
    private fun png(name: String): File {
        val random = Random(7)
        val bitmap = Bitmap.createBitmap(96, 64, Bitmap.Config.ARGB_8888)
        for (y in 0 until 64) for (x in 0 until 96) {
            bitmap.setPixel(x, y, Color.rgb(x * 2 + random.nextInt(40), y * 3 + random.nextInt(40), 128))
        }
        return tmp.newFile(name).also { f -> f.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) } }
    }

    /** The decoder's view of a file: mime type and size. */
    private fun decoded(file: File) = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        .also { BitmapFactory.decodeFile(file.path, it) }.let { Triple(it.outMimeType, it.outWidth, it.outHeight) }

    @Test
    fun pngBecomesSmallerWebPAndJpegOfTheSameSize() {
        val png = png("in.png")
        val webp = File(tmp.root, "out.webp")
        val jpg = File(tmp.root, "out.jpg")
        assertTrue(ImageCompressUtil.pngToWebP(png, webp, 80))
        assertTrue(ImageCompressUtil.recompressJpeg(png, jpg, 80))
        assertEquals(Triple("image/webp", 96, 64), decoded(webp))
        assertEquals(Triple("image/jpeg", 96, 64), decoded(jpg))
        // Each lossy output must be non-empty and no larger than the PNG it came from.
        assertTrue(webp.length() in 1..png.length())
        assertTrue(jpg.length() in 1..png.length())
    }

    @Test
    fun batchReportsEveryInputAndCountsFailures() = runBlocking {
        val broken = tmp.newFile("broken.png").apply { writeText("not an image") }
        // The broken file sits between two good ones, so the checks show that one failure neither
        // stops the batch nor shifts the order of the results.
        val tasks = listOf(png("a.png"), broken, png("b.png")).map { HeifBatchTask(it, File(tmp.root, "${it.name}.webp")) }
        val result = ImageCompressUtil.pngToWebPBatchAsync(tasks)
        assertEquals(3, result.total)
        assertEquals(2, result.successCount)
        assertEquals(tasks.map { it.input }, result.itemResults.map { it.input })
        assertEquals(listOf(true, false, true), result.itemResults.map { it.success })
    }

    @Test
    fun formatsWithoutAnEncoderFallBackToWebP() = runBlocking {
        // Robolectric lists no HEIC/HEVC or AV1 encoder, so neither writer can be built.
        val png = png("in.png")
        // The HEIF path starts from a JPEG, so one is made first from the PNG.
        val jpg = File(tmp.root, "in.jpg").also { assertTrue(ImageCompressUtil.recompressJpeg(png, it, 90)) }
        val heif = ImageCompressUtil.jpegToHeifBatchAsync(listOf(HeifBatchTask(jpg, File(tmp.root, "out.heic"))))
        assertEquals(1, heif.successCount)
        // The conversion counts as a success, but the bytes under the .heic name decode as WebP at
        // the original size.
        assertEquals(Triple("image/webp", 96, 64), decoded(heif.itemResults[0].output))
        val avif = File(tmp.root, "out.avif")
        assertTrue(ImageCompressUtil.pngToAvif(png, avif))
        assertEquals(Triple("image/webp", 96, 64), decoded(avif))
    }
}
