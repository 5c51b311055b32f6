/*
 * Does nothing once the activity is finishing or destroyed. Any kind other than 2 is a tab index
 * handed to switchToPage.
 */
package cn.zalvatec.koudai.main.ui

/** Posted after a back press moved the pager to the home tab; kind 2 re-arms the double-back exit. */
class ReturnToTabTask(private val activity: MainActivity, private val kind: Int) : Runnable {
    override fun run() {
        if (activity.isFinishing || activity.isDestroyed) return
        when (kind) {
            2 -> activity.exitPending = true
            else -> activity.switchToPage(kind)
        }
    }
}
