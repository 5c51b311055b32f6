/*
 * Shared waits for Robolectric tests whose work finishes on other threads. Each loop runs the main
 * looper, then sleeps so background results can be posted, and fails once a real-time limit
 * passes. The first wait only runs tasks that are already due, while the other two also move the
 * looper clock forward so delayed tasks fire.
 */
package cn.zalvatec.koudai

import android.os.Looper
import android.widget.TextView
import cn.zalvatec.koudai.main.ui.qtfm.api.QtfmRepository
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** Runs the main looper's due tasks until [done] holds (the network answers in real time); fails after 10 s. */
fun idleUntil(done: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (!done()) {
        assertTrue("timed out", System.currentTimeMillis() < end)
        // idle() does not move the looper clock, so tasks posted with a delay stay queued here.
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(20)
    }
}

/** Moves the main looper's clock on in 20 ms steps until [done] holds; fails after 15 s. */
fun idleUntil(what: String, done: () -> Boolean) {
    val end = System.currentTimeMillis() + 15_000
    while (!done()) {
        assertTrue("timed out: $what", System.currentTimeMillis() < end)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        Thread.sleep(10)
    }
}

/** Moves the main looper's clock on in 50 ms steps, with as much real time for the network, until [done] holds; fails after 20 s. */
fun waitFor(what: () -> String = { "" }, done: () -> Boolean) {
    val end = System.currentTimeMillis() + 20_000
    while (!done()) {
        // check throws IllegalStateException rather than an assertion error, and the what()
        // message is built only on timeout.
        check(System.currentTimeMillis() < end) { "not in time ${what()}" }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); Thread.sleep(50)
    }
}

/** The text of the last toast the app's ToastUtils showed. */
fun toast() = ShadowToast.getLatestToast()?.view?.findViewById<TextView>(R.id.tv_toast_message)?.text?.toString()

/**
 * Gets the content API's token before a screen opens, as App does when it comes to the foreground:
 * the screens ask several things at once, and a request made while a token fetch is in flight goes without one.
 */
fun contentToken() {
    // Blocks the calling thread until the request ends, so the token is in place before the caller
    // goes on.
    runBlocking { QtfmRepository().getSearchHotwords() }
}
