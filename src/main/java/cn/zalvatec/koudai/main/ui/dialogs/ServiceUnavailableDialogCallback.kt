/*
 * Wraps one ServiceUnavailableDialog listener as a no-argument function: kind 0 calls retry and
 * any other value exit, skipping a null listener.
 */
package cn.zalvatec.koudai.main.ui.dialogs

class ServiceUnavailableDialogCallback(
    private val dialog: ServiceUnavailableDialog,
    private val kind: Int
) : () -> Unit {
    override fun invoke() {
        when (kind) {
            0 -> dialog.retryButtonClick?.invoke()
            else -> dialog.exitButtonClick?.invoke()
        }
    }
}
