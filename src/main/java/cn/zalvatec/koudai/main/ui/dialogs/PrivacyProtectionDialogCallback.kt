/*
 * Wraps one PrivacyProtectionDialog listener as a no-argument function: kind 0 calls register, 1
 * login, and any other value the privacy link.
 */
package cn.zalvatec.koudai.main.ui.dialogs

class PrivacyProtectionDialogCallback(
    private val dialog: PrivacyProtectionDialog,
    private val kind: Int
) : () -> Unit {
    override fun invoke() {
        when (kind) {
            0 -> dialog.registerButtonClickListener?.invoke()
            1 -> dialog.loginButtonClickListener?.invoke()
            else -> dialog.privacyLinkClickListener?.invoke()
        }
    }
}
