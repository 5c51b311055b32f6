/*
 * Walks the app from its launch intent to the player screen, tapping controls where a finger would
 * land and checking every clickable view on the way. start and follow keep a stack of live
 * activities: they build each newly started Intent in turn and drop finishing ones. until and
 * settle poll through waitFor while they keep following starts. checkScreen inspects the top
 * window and records a fault for each control that has zero size, sticks out of the window or is
 * covered where its centre is. Faults build up across screens and are asserted once at the end, so
 * one run reports all of them.
 */
package cn.zalvatec.koudai.main.ui

import android.app.Activity
import android.content.Intent
import android.graphics.Rect
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cn.zalvatec.koudai.R
import cn.zalvatec.koudai.contentToken
import cn.zalvatec.koudai.host.allViews
import cn.zalvatec.koudai.host.isScroller
import cn.zalvatec.koudai.host.tapAtCentre
import cn.zalvatec.koudai.host.windowsOver
import cn.zalvatec.koudai.main.ui.player.AlbumDetailActivity
import cn.zalvatec.koudai.main.ui.player.PlayerDetailActivity
import cn.zalvatec.koudai.waitFor
import cn.zalvatec.koudai.wxapi.WXEntryActivity
import com.petterp.floatingx.view.FxBasicContainerView
import com.tencent.mm.opensdk.modelmsg.SendAuth
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * A person's walk from the start on a 360 by 740 dp phone, by touches only: consent, the update offer and
 * the red packet, the four tabs, login, an album and its first chapter's player. On each screen every
 * control shown in the window on top has a size, lies in the window and is the view a touch at its centre
 * reaches (not covered by another; the floating balls aside).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
// its own sandbox: the SDKs stay started for the rest of a sandbox
@Config(qualifiers = "w360dp-h740dp-xhdpi", instrumentedPackages = ["cn.zalvatec.koudai.walk"])
class ScreenWalkTest {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * The stack of built activities; the last one is the current screen.
     */
    private val activities = mutableListOf<Activity>()
    private val faults = mutableListOf<String>()

    @Test
    fun everyControlOnTheWayHasASizeAPlaceOnTheScreenAndTakesATouch() {
        start(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
        checkScreen("consent")
        touch(id(R.id.btnAgree))
        until { top().findViewById<View>(R.id.btn_left)?.isShown == true }
        checkScreen("update offer")
        touch(id(R.id.btn_left))
        until { top().findViewById<View>(R.id.iv_new_comer_red_packet_close)?.isShown == true }
        checkScreen("red packet")
        touch(id(R.id.iv_new_comer_red_packet_close))
        contentToken()
        for (tab in listOf(R.id.tvClassify, R.id.tvCash, R.id.tvMe)) {
            touch(id(tab))
            settle()
            checkScreen(app.resources.getResourceEntryName(tab))
        }
        touch(id(R.id.iv_me_avatar))
        checkScreen("login")
        touch(id(R.id.ivCheckbox))
        // The walk starts the login-result activity itself and feeds it a success response
        // (errCode 0) with the "wechat_login" state.
        start(Intent(app, WXEntryActivity::class.java))
        (activities.last() as WXEntryActivity).onResp(SendAuth.Resp().apply { errCode = 0; code = "walk"; state = "wechat_login" })
        // Logged in once MainActivity is current again and its login prompt text is gone.
        until { activities.last().javaClass == MainActivity::class.java && text("登录查看我的资产") == null }
        touch(id(R.id.tvCash))
        settle()
        checkScreen("cash, logged in")
        touch(id(R.id.tvHomePage))
        until { text("明朝那些年") != null }
        checkScreen("home")
        touch(text("明朝那些年")!!)
        // Waits until the album screen is current and its table of contents has laid-out rows.
        until { activities.last() is AlbumDetailActivity && activities.last().findViewById<RecyclerView>(R.id.rvTableOfContents)?.childCount ?: 0 > 0 }
        settle()
        checkScreen("album")
        touch(activities.last().findViewById<RecyclerView>(R.id.rvTableOfContents).getChildAt(0))
        until { activities.last() is PlayerDetailActivity }
        settle()
        checkScreen("player")
        // Comparing with "" puts every collected fault in the failure message.
        assertEquals("", faults.joinToString("\n"))
    }

    /** Starts an activity, and every one it starts in turn, as the system would. */
    private fun start(intent: Intent) {
        // The intent needs an explicit component; without one the !! fails here.
        val cls = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
        // A finishing activity on top, such as one that forwarded, is dropped before the new one
        // is pushed.
        activities.lastOrNull()?.let { if (it.isFinishing) activities.remove(it) }
        activities += Robolectric.buildActivity(cls, intent).setup().get()
        follow()
    }

    private fun follow() {
        // Never empties the stack, so top() always has an activity to read.
        activities.removeAll { it.isFinishing && activities.size > 1 }
        // start calls follow again, so a chain of starts is built until no queued intent with a
        // component is left.
        shadowOf(app).nextStartedActivity?.takeIf { it.component != null }?.let { start(it) }
    }

    /**
     * follow runs on every poll, so activities started while waiting are built as they appear.
     */
    private fun until(done: () -> Boolean) = waitFor { follow(); done() }

    /**
     * Keeps polling for 1,500 ms of wall time, so starts within that time are still followed.
     */
    private fun settle() = System.currentTimeMillis().let { start -> until { System.currentTimeMillis() > start + 1500 } }

    private fun top() = windowsOver(activities.last()).first()

    /**
     * Among shown views with the id, one with a click listener wins, else the first; first()
     * throws if none is shown.
     */
    private fun id(id: Int) = allViews(top()).filter { it.id == id && it.isShown }.let { v -> v.firstOrNull { it.hasOnClickListeners() } ?: v.first() }

    private fun text(text: String) = allViews(top()).firstOrNull { it.isShown && (it as? TextView)?.text?.toString() == text }

    /**
     * Window coordinates. For example, a 100 by 40 px view at (20, 300) gives Rect(20, 300, 120,
     * 340).
     */
    private fun inWindow(v: View) = IntArray(2).also { v.getLocationInWindow(it) }.let { Rect(it[0], it[1], it[0] + v.width, it[1] + v.height) }

    /** A view in a list, pager or scroll view that is scrolled wholly or partly out of it is not on the screen now. */
    private fun scrolledOut(v: View): Boolean {
        var p = v.parent as? View
        while (p != null) {
            // Any scrolling ancestor that does not fully contain the view counts it as scrolled
            // out, even with partial overlap.
            if (isScroller(p) && !inWindow(p).contains(inWindow(v))) return true
            p = p.parent as? View
        }
        return false
    }

    /** The view that takes a press at the centre of [v]: the deepest touch target after a down, which is then cancelled. */
    private fun reached(root: View, v: View): View {
        val r = inWindow(v)
        val t = SystemClock.uptimeMillis()
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, r.exactCenterX(), r.exactCenterY(), 0))
        // ViewGroup's private mFirstTouchTarget holds the target that took the down; reflection
        // reads it at each level.
        val target = ViewGroup::class.java.getDeclaredField("mFirstTouchTarget").apply { isAccessible = true }
        var hit: View = root
        // Descends while the current group has a touch target; a group without one, or a plain
        // View, is the hit.
        while (hit is ViewGroup) {
            val next = target.get(hit) ?: break
            hit = next.javaClass.getDeclaredField("child").apply { isAccessible = true }.get(next) as View
        }
        // The cancel ends the gesture, so no click fires and no pressed state is left behind.
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_CANCEL, r.exactCenterX(), r.exactCenterY(), 0))
        return hit
    }

    private fun checkScreen(screen: String) {
        val root = top()
        val window = Rect(0, 0, root.width, root.height)
        val faults = allViews(root).filter { it.isShown && it.isEnabled && it.hasOnClickListeners() }.mapNotNull { v ->
            val name = (if (v.id > 0) app.resources.getResourceEntryName(v.id) else v.javaClass.simpleName) + ((v as? TextView)?.text?.let { " \"$it\"" } ?: "")
            when {
                // Tested first, so rows scrolled out of a list never report faults.
                scrolledOut(v) -> null
                v.width == 0 || v.height == 0 -> "$name is 0 px"
                !window.contains(inWindow(v)) -> "$name is off the screen at ${inWindow(v)}"
                // a floating ball (FloatingX) is an overlay the code shows and a person drags aside
                else -> reached(root, v).takeIf { hit -> generateSequence(hit) { it.parent as? View }.none { it === v || it is FxBasicContainerView } }
                    ?.let { hit -> "$name is covered by ${generateSequence(hit) { it.parent as? View }.firstOrNull { it.id > 0 }?.let { app.resources.getResourceEntryName(it.id) }}" }
            }
        }
        // this.faults is the test's list; the local faults holds only this screen's entries.
        if (faults.isNotEmpty()) this.faults += "$screen: " + faults.joinToString("; ")
    }

    /** A tap where a person's finger would land, at the view's centre. */
    private fun touch(v: View) {
        assertTrue("${v.javaClass.simpleName} at ${inWindow(v)} takes no touch", tapAtCentre(v))
        settle()
    }
}
