package cn.zalvatec.koudai.main.ui.me.fragment

/**
 * Retry of the history list after a failed page: every case reloads it.
 */
class AllFragmentRetryAction(
    private val fragment: AllFragment,
    private val caseIndex: Int
) : Function0<Unit> {
    override fun invoke() {
        when (caseIndex) {
            0 -> fragment.loadData()
            else -> fragment.loadData()
        }
    }
}
