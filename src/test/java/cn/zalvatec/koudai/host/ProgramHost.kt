package cn.zalvatec.koudai.host

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Looper
import android.view.View
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.time.Duration

/**
 * Runs the program under Robolectric as its host (README, "Starting the program"); not part of the
 * test run. Starts the manifest's launcher activity, keeps the main looper running and writes a
 * screenshot after each step of `-Dhost.steps` (comma-separated: `tap:<view id name>`, `back`,
 * `wait:<ms>`) into `-Dhost.out` (default `target/host`).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
class ProgramHost {
    private val stack = ArrayDeque<ActivityController<out Activity>>()
    private val app get() = RuntimeEnvironment.getApplication()

    @Test
    fun run() {
        val out = File(System.getProperty("host.out", "target/host")).apply { mkdirs() }
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)
            ?: error("no launcher activity in the manifest")
        start(launch)
        val steps = System.getProperty("host.steps", "wait:3000").split(',').map { it.trim() }.filter { it.isNotEmpty() }
        shot(File(out, "00-start.png"))
        steps.forEachIndexed { i, step ->
            when {
                step == "back" -> current()?.onBackPressed()
                step.startsWith("wait:") -> run(step.removePrefix("wait:").toLong())
                step.startsWith("tap:") -> tap(step.removePrefix("tap:"))
                else -> error("unknown step $step")
            }
            run(300)
            shot(File(out, "%02d-%s.png".format(i + 1, step.replace(Regex("[^A-Za-z0-9]+"), "_"))))
        }
    }

    private fun current(): Activity? = stack.lastOrNull()?.get()

    private fun start(intent: Intent) {
        val cls = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
        stack.addLast(Robolectric.buildActivity(cls, intent).setup())
        follow()
    }

    /** Lets the main looper run for [ms] of real and looper time, delivering background results. */
    private fun run(ms: Long) {
        val end = System.currentTimeMillis() + ms
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            follow()
            Thread.sleep(50)
        } while (System.currentTimeMillis() < end)
    }

    /** Starts what the current activity started, and drops finished activities. */
    private fun follow() {
        while (true) {
            val top = current() ?: return
            val next = shadowOf(top).nextStartedActivity ?: shadowOf(app).nextStartedActivity
            if (next != null && next.component != null) { start(next); continue }
            if (top.isFinishing && stack.size > 1) { stack.removeLast(); stack.last().resume(); continue }
            return
        }
    }

    private fun tap(name: String) {
        val id = app.resources.getIdentifier(name, "id", app.packageName)
        require(id != 0) { "no view id $name" }
        // the shown view with that id that takes clicks (list rows may reuse an id)
        val view = listOfNotNull(dialog()?.window?.decorView, current()?.window?.decorView).firstNotNullOfOrNull { root ->
            withId(root, id).let { all -> all.firstOrNull { it.isShown && it.hasOnClickListeners() } ?: all.firstOrNull() }
        } ?: error("view $name is not shown")
        view.performClick()
    }

    private fun withId(v: View, id: Int): List<View> =
        (if (v.id == id) listOf(v) else emptyList()) +
            ((v as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).flatMap { withId(g.getChildAt(it), id) } } ?: emptyList())

    private fun dialog(): Dialog? = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }

    private fun shot(file: File) {
        val decor = current()?.window?.decorView ?: return
        val bitmap = Bitmap.createBitmap(decor.width.coerceAtLeast(1), decor.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        decor.draw(canvas)
        dialog()?.window?.decorView?.let { d ->
            canvas.drawColor(Color.argb(120, 0, 0, 0))
            canvas.save()
            canvas.translate((bitmap.width - d.width) / 2f, (bitmap.height - d.height) / 2f)
            d.draw(canvas)
            canvas.restore()
        }
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("host: wrote $file (${current()?.javaClass?.simpleName})")
    }
}
