/*
 * Hosts the whole app inside one Robolectric test. It starts the launcher activity, plays a
 * comma-separated list of steps from system properties, and saves a PNG of the visible windows
 * after each step. The host keeps its own back stack of ActivityControllers and a map of running
 * services. Every step ends in follow(), which turns the starts, stops and finishes the app
 * recorded on the shadow application into lifecycle calls, and start() applies launch modes and
 * flags to that stack.
 */
package cn.zalvatec.koudai.host

import android.app.Activity
import android.app.Service
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.os.SystemClock
import android.view.Gravity
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.WindowManagerGlobal
import android.widget.EditText
import android.widget.HorizontalScrollView
import android.widget.ScrollView
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import cn.zalvatec.koudai.main.player.PlaybackHost
import cn.zalvatec.koudai.wxapi.WXEntryActivity
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelbiz.WXOpenBusinessView
import com.tencent.mm.opensdk.modelmsg.SendAuth
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.android.controller.ServiceController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration

/**
 * Runs the program under Robolectric as its host (README, "Starting the program"); not part of the
 * test run. Gives the device a connected phone's network and the raw audio decoder, starts the
 * manifest's launcher activity, keeps the main looper running, runs the activities and services the
 * app starts as Android would, and writes a screenshot after each step of `-Dhost.steps` (README
 * lists them) into `-Dhost.out` (default `target/host`).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp-xhdpi")
class ProgramHost {
    /**
     * The back stack of activities, with the last element on top.
     */
    private val stack = ArrayDeque<ActivityController<out Activity>>()
    /**
     * Controllers already stopped, so stop() runs once per controller and bringBack() knows to
     * restart before resuming.
     */
    private val stopped = mutableSetOf<ActivityController<out Activity>>()
    /**
     * Running services by class name, one controller per class.
     */
    private val services = mutableMapOf<String, ServiceController<out Service>>()
    /**
     * Counts up on every startCommand, like the start ids Android hands out.
     */
    private var startId = 0
    /**
     * The toasts already logged, compared with the shadow's count so each new toast prints once.
     */
    private var toasts = 0
    private val app get() = RuntimeEnvironment.getApplication()

    @Test
    fun run() {
        // -Dhost.debug=true: a debug build (debuggable), before anything reads the flag
        if (System.getProperty("host.debug").toBoolean()) app.applicationInfo.flags = app.applicationInfo.flags or ApplicationInfo.FLAG_DEBUGGABLE
        // Before App's first posted task reads the network.
        val cm = app.getSystemService(ConnectivityManager::class.java)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, ShadowNetworkCapabilities.newInstance().also {
            shadowOf(it).addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
            shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        })
        PlaybackHost.addRawDecoder()
        val out = File(System.getProperty("host.out", "target/host")).apply { mkdirs() }
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)
            ?: error("no launcher activity in the manifest")
        start(launch)
        // Without host.steps, the run is a single wait of 3000 ms. Blanks around the commas are
        // trimmed and empty entries dropped.
        val steps = System.getProperty("host.steps", "wait:3000").split(',').map { it.trim() }.filter { it.isNotEmpty() }
        shot(File(out, "00-start.png"))
        steps.forEachIndexed { i, step ->
            val arg = step.substringAfter(':', "")
            // A step is name:arg, split at the first colon. For example, row:rvList:3 gives list
            // rvList and row 3, and text:etName=Ann sets etName to Ann.
            when (step.substringBefore(':')) {
                "back" -> back()
                "wait" -> run(arg.toLong())
                "tap" -> click(shown(arg).let { all -> all.firstOrNull { it.hasOnClickListeners() } ?: all.first() })
                "label" -> click(find(arg) { (it as? TextView)?.text?.toString() == arg })
                "text" -> (shown(arg.substringBefore('=')).first() as EditText).setText(arg.substringAfter('='))
                "row" -> row(arg.substringBefore(':'), arg.substringAfter(':').toInt())
                "wechat" -> answer(SendAuth.Resp().apply { errCode = 0; code = arg; state = "wechat_login" })
                "transfer" -> answer(WXOpenBusinessView.Resp().apply {
                    errCode = 0; businessType = "requestMerchantTransfer"; extMsg = """{"result":"$arg"}"""
                })
                else -> error("unknown step $step")
            }
            // Every step gets 300 ms more of looper and real time before its screenshot.
            run(300)
            // Shots are numbered from 01 after 00-start, and runs of anything but letters and
            // digits become underscores. Step 2, label:Log in, is saved as 02-label_Log_in.png.
            shot(File(out, "%02d-%s.png".format(i + 1, step.replace(Regex("[^\\p{L}\\p{N}]+"), "_"))))
        }
    }

    private fun current(): Activity? = stack.lastOrNull()?.get()

    /** Starts an activity as Android's task would: singleTask, CLEAR_TOP, SINGLE_TOP, REORDER_TO_FRONT and CLEAR_TASK. */
    private fun start(intent: Intent) {
        // The class comes from the intent's component, so an intent without one fails here.
        val cls = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
        val single = app.packageManager.getActivityInfo(intent.component!!, 0).launchMode == ActivityInfo.LAUNCH_SINGLE_TASK
        // CLEAR_TASK only marks everything finished, and follow() removes those entries later.
        // Since at skips finishing entries, a new instance is then always pushed.
        if (intent.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0) stack.forEach { it.get().finish() }
        val at = stack.indexOfLast { it.get().javaClass == cls && !it.get().isFinishing }
        val old = stack.getOrNull(at)
        when {
            old == null -> {}
            // singleTask or CLEAR_TOP finishes everything above the instance. It is then kept
            // through onNewIntent for singleTask or SINGLE_TOP, and otherwise finished too and
            // replaced. For example, with stack A,B,C, starting A with CLEAR_TOP alone finishes B,
            // C and A, and a new A goes on top.
            single || intent.flags and Intent.FLAG_ACTIVITY_CLEAR_TOP != 0 -> {
                stack.drop(at + 1).forEach { it.get().finish() }
                if (single || intent.flags and Intent.FLAG_ACTIVITY_SINGLE_TOP != 0) return reuse(old, intent) else old.get().finish()
            }
            // REORDER_TO_FRONT moves an instance that is not on top to the top without creating a
            // new one. The old top is paused and stopped.
            intent.flags and Intent.FLAG_ACTIVITY_REORDER_TO_FRONT != 0 && at < stack.size - 1 -> {
                val top = stack.last()
                stack.remove(old); stack.addLast(old)
                top.pause(); stop(top)
                old.newIntent(intent)
                bringBack(old)
                return follow()
            }
            // SINGLE_TOP reuses the instance only when it is already on top.
            at == stack.size - 1 && intent.flags and Intent.FLAG_ACTIVITY_SINGLE_TOP != 0 -> return reuse(old, intent)
        }
        // The previous top is paused before the new activity is set up, and it is stopped
        // afterwards unless the new one is translucent.
        val below = stack.lastOrNull()?.also { it.pause() }
        stack.addLast(Robolectric.buildActivity(cls, intent).setup())
        // A translucent activity leaves the one below it visible (paused, not stopped).
        val translucent = current()!!.obtainStyledAttributes(intArrayOf(android.R.attr.windowIsTranslucent))
            .run { getBoolean(0, false).also { recycle() } }
        if (below != null && !translucent) stop(below)
        follow()
    }

    private fun stop(controller: ActivityController<out Activity>) {
        if (stopped.add(controller)) controller.stop()
    }

    /** The existing instance gets the intent through onNewIntent, and comes back once the ones above it are gone. */
    private fun reuse(controller: ActivityController<out Activity>, intent: Intent) {
        controller.newIntent(intent)
        follow()
    }

    /** Lets the main looper run for [ms] of real and looper time, delivering background results. */
    private fun run(ms: Long) {
        val end = System.currentTimeMillis() + ms
        // Even ms 0 gets one pass. Each pass moves the looper clock 50 ms, handles what the app
        // started or finished, and sleeps 50 ms so network threads can answer. run(300) is about
        // three passes.
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            follow()
            Thread.sleep(50)
        } while (System.currentTimeMillis() < end)
    }

    /**
     * Starts what the app started (activities, and services, each created once), destroys finished
     * activities (their dialogs go with them) and resumes the one that comes back on top.
     */
    private fun follow() {
        while (true) {
            shadowOf(app).nextStartedService?.let { service(it) } ?: break
        }
        while (true) {
            // A stopped service is destroyed and dropped from the map, so a later start creates it
            // again.
            val intent = shadowOf(app).nextStoppedService ?: break
            services.remove(intent.component!!.className)?.destroy()
        }
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount()
            println("host: toast " + (ShadowToast.getLatestToast().view?.let { texts(it) } ?: ShadowToast.getTextOfLatestToast()))
        }
        val next = shadowOf(app).nextStartedActivity
        // A new activity start is handled first. start() itself ends in follow(), so the rest of
        // the work happens in that call.
        if (next?.component != null) return start(next)
        // When every activity has finished (the app exited), the host keeps showing the last one.
        val gone = stack.filter { it.get().isFinishing }.let { if (it.size == stack.size) it.dropLast(1) else it }
        if (gone.isEmpty()) return
        // Only the old top is still resumed, so only it is paused before stop and destroy. The
        // others were paused when they were covered.
        val wasTop = stack.last()
        gone.forEach { c ->
            stack.remove(c)
            if (c === wasTop) c.pause()
            stop(c)
            c.destroy()
            // as ActivityThread does: windows the activity left open (its dialogs) go with it
            WindowManagerGlobal.getInstance().closeAll(c.get().activityToken, c.get().javaClass.name, "Activity")
            stopped.remove(c)
        }
        // If the top changed, the new top is restarted if it was stopped and then resumed. The
        // recursive follow() then handles whatever these lifecycle calls started or finished.
        if (stack.last() !== wasTop) bringBack(stack.last())
        follow()
    }

    private fun bringBack(c: ActivityController<out Activity>) {
        if (stopped.remove(c)) c.restart()
        c.resume()
    }

    private fun service(intent: Intent) {
        val cls = Class.forName(intent.component!!.className).asSubclass(Service::class.java)
        // getOrPut creates the service only the first time. Every start, including the first,
        // delivers the intent through onStartCommand with flags 0 and the next start id.
        services.getOrPut(cls.name) { Robolectric.buildService(cls, intent).create().also { println("host: created ${cls.simpleName}") } }
            .withIntent(intent).startCommand(0, ++startId)
    }

    /** WeChat's answer, handed to the entry activity as the OpenSDK does once WeChat's app has answered. */
    private fun answer(resp: BaseResp) {
        // The intent goes through start(), so the entry activity is placed by the same launch
        // rules. onResp is then called on whatever is on top, which must be that activity.
        start(Intent(app, WXEntryActivity::class.java))
        (current() as WXEntryActivity).onResp(resp)
    }

    private fun back() {
        // The top window gets the whole key press, so an open dialog handles back before the
        // activity does. With no activity at all, first() throws.
        val top = windows().first()
        top.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        top.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
    }

    /** A tap lands on the view, or on the nearest view around it that takes clicks; else a touch at its centre. */
    private fun click(view: View) {
        var v: View? = view
        // Walks up the parents to the first view with a click listener, so a label inside a
        // clickable row clicks the row.
        while (v != null && !v.hasOnClickListeners()) v = v.parent as? View
        if (v != null) return v.performClick().let {}
        tapAtCentre(view)
    }

    private fun row(list: String, n: Int) {
        val rv = shown(list).first() as RecyclerView
        // Scrolls the row into place and lets layout run, because findViewHolderForAdapterPosition
        // only finds rows that are laid out.
        rv.scrollToPosition(n)
        run(300)
        (rv.findViewHolderForAdapterPosition(n) ?: error("row $n of $list is not shown")).itemView.performClick()
    }

    /** The shown views with the id name, in the window on top first (a dialog or popup over the activity). */
    private fun shown(name: String): List<View> {
        // getIdentifier gives 0 for an unknown name, which is caught here before any search.
        val id = app.resources.getIdentifier(name, "id", app.packageName)
        require(id != 0) { "no view id $name" }
        // Returns every match in the first window that has any, so a matching view in a dialog
        // hides one in the activity beneath.
        return windows().firstNotNullOfOrNull { root -> allViews(root).filter { it.id == id && it.isShown }.ifEmpty { null } }
            ?: error("view $name is not shown")
    }

    private fun find(what: String, match: (View) -> Boolean): View =
        windows().firstNotNullOfOrNull { root -> allViews(root).firstOrNull { it.isShown && match(it) } } ?: error("$what is not shown")

    private fun texts(v: View): String = allViews(v).filterIsInstance<TextView>().joinToString(" ") { it.text }

    private fun windows(): List<View> = current()?.let { windowsOver(it) } ?: emptyList()

    /**
     * Writes one line per visible view, indented two spaces per depth. Invisible or gone views are
     * left out together with their children.
     */
    private fun dumpTree(v: View, depth: Int, ww: Int, wh: Int): String {
        if (v.visibility != View.VISIBLE) return ""
        val d = v.resources.displayMetrics.density
        val at = IntArray(2).also { v.getLocationInWindow(it) }
        val name = if (v.id > 0) try { v.resources.getResourceEntryName(v.id) } catch (e: Exception) { "#" + v.id } else ""
        val flags = buildList {
            if (v.width == 0 || v.height == 0) add("ZERO")
            // OFF marks a view reaching outside the window, allowing one pixel of slack on the
            // right and bottom edges.
            if (at[0] + v.width > ww + 1 || at[1] + v.height > wh + 1 || at[0] < 0 || at[1] < 0) add("OFF")
        }.joinToString(" ")
        val text = (v as? TextView)?.text?.toString()?.take(30)?.replace("\n", " ") ?: ""
        // Position and size are printed in dp, as pixels divided by density. At xhdpi, density 2,
        // a view 200 px wide prints as 100.
        val line = "  ".repeat(depth) + "${v.javaClass.simpleName} $name [${(at[0] / d).toInt()},${(at[1] / d).toInt()} ${(v.width / d).toInt()}x${(v.height / d).toInt()}] $flags ${if (text.isNotEmpty()) "\"$text\"" else ""}${if (v.hasOnClickListeners()) " CLICK" else ""}"
        // Inside a list, pager or scroll view, only children that overlap the visible area,
        // shifted by scrollX and scrollY, are dumped.
        val kids = (v as? ViewGroup)?.let { g -> (0 until g.childCount).map { g.getChildAt(it) }.filter { c -> !isScroller(v) || (c.right > v.scrollX && c.left < v.scrollX + v.width && c.bottom > v.scrollY && c.top < v.scrollY + v.height) }.map { dumpTree(it, depth + 1, ww, wh) }.filter { it.isNotEmpty() } } ?: emptyList()
        return (listOf(line) + kids).joinToString("\n")
    }

    private fun shot(file: File) {
        // The bottom window comes first, so the activity's decor is painted before dialogs and
        // popups.
        val layers = windows().reversed()
        val decor = layers.firstOrNull() ?: return
        val bitmap = Bitmap.createBitmap(decor.width.coerceAtLeast(1), decor.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        decor.draw(canvas)
        layers.drop(1).forEach { w ->
            val lp = w.layoutParams as WindowManager.LayoutParams
            // A dimming window first darkens everything beneath it, and a dimAmount of 0.5 gives
            // black at alpha 127.
            if (lp.flags and WindowManager.LayoutParams.FLAG_DIM_BEHIND != 0) canvas.drawColor(Color.argb((lp.dimAmount * 255).toInt(), 0, 0, 0))
            // Placed as the window manager places it: by its gravity and offsets.
            val at = Rect().also { Gravity.apply(lp.gravity, w.width, w.height, Rect(0, 0, bitmap.width, bitmap.height), lp.x, lp.y, it, View.LAYOUT_DIRECTION_LTR) }
            canvas.save()
            canvas.translate(at.left.toFloat(), at.top.toFloat())
            w.draw(canvas)
            canvas.restore()
        }
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        if (System.getProperty("host.dump").toBoolean()) File(file.path.replace(".png", ".txt")).writeText(windows().joinToString("\n==== window\n") { dumpTree(it, 0, it.width, it.height) })
        println("host: wrote $file (${current()?.javaClass?.simpleName})")
    }
}

/** The windows over [activity] (dialogs, popups; toasts aside), top first, then the activity's own. */
fun windowsOver(activity: Activity): List<View> {
    // Windows that come later in WindowManagerGlobal's list than this activity's decor are taken
    // as lying over it. Hidden windows are dropped.
    val decor = activity.window.decorView
    val views = WindowManagerGlobal.getInstance().windowViews
    return views.drop(views.indexOf(decor) + 1)
        .filter { it.isShown && (it.layoutParams as WindowManager.LayoutParams).type != WindowManager.LayoutParams.TYPE_TOAST }
        .reversed() + decor
}

/** [v] and every view under it. */
fun allViews(v: View): List<View> =
    listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { allViews(g.getChildAt(it)) } } ?: emptyList())

/** A list, pager or scroll view: its children may be scrolled out of it. */
fun isScroller(v: View) = v is RecyclerView || v is ScrollView || v is HorizontalScrollView || v is NestedScrollView || v is ViewPager

/** A finger's tap at the view's centre, in its window: down and up; whether the window took both. */
fun tapAtCentre(view: View): Boolean {
    // getLocationInWindow gives the view's top-left in window pixels, the same space the root's
    // dispatchTouchEvent uses.
    val at = IntArray(2).also { view.getLocationInWindow(it) }
    val t = SystemClock.uptimeMillis()
    // Both events share the down time t, so they form one gesture. The result is true only if the
    // window handled both.
    return listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP).map {
        view.rootView.dispatchTouchEvent(MotionEvent.obtain(t, t, it, at[0] + view.width / 2f, at[1] + view.height / 2f, 0))
    }.all { it }
}
