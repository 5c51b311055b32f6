/*
 * Runnable that calls triggerLoad on the given section each run.
 */
package cn.zalvatec.koudai.main.ui.cash.section

class BubbleCoinLoadTask(
    val section: BubbleCoinSection,
) : Runnable {
    override fun run() {
        section.triggerLoad()
    }
}
