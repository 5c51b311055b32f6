/*
 * Retries loading the bookshelf; every caseIndex, 0 included, simply calls fragment.loadData().
 */
package cn.zalvatec.koudai.main.ui.me.fragment

class BookShelfRetryAction(
    private val fragment: BookShelfFragment,
    private val caseIndex: Int
) : Function0<Unit> {
    override fun invoke() {
        when (caseIndex) {
            0 -> { fragment.loadData()}
            else -> {fragment.loadData()}
        }
    }
}
