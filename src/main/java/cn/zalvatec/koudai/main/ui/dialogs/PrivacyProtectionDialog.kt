/*
 * Shows the privacy prompt, which cannot be cancelled. Its agree, disagree and agreement-link
 * views map to PrivacyProtectionDialogCallback branches 0, 1 and 2, which are built once in
 * initView.
 */
package cn.zalvatec.koudai.main.ui.dialogs

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import cn.veldelor.lib_base.ui.dialogs.BaseDialogFragment
import cn.zalvatec.koudai.R
import cn.zalvatec.koudai.databinding.DialogPrivacyProtectionBinding

/** 隐私保护提示弹窗：同意（register）、不同意（login）、查看协议（privacy link）。 */
class PrivacyProtectionDialog : BaseDialogFragment<DialogPrivacyProtectionBinding>() {
    var registerButtonClickListener: (() -> Unit)? = null
    var loginButtonClickListener: (() -> Unit)? = null
    var privacyLinkClickListener: (() -> Unit)? = null

    override fun getViewBinding(inflater: LayoutInflater, container: ViewGroup?) =
        DialogPrivacyProtectionBinding.inflate(inflater, container, false)

    override fun initView() {
        isCancelable = false
        val register = PrivacyProtectionDialogCallback(this, 0)
        val login = PrivacyProtectionDialogCallback(this, 1)
        val link = PrivacyProtectionDialogCallback(this, 2)
        // Agree and disagree dismiss before they run their callback, while the agreement link
        // leaves the dialog open.
        binding.btnAgree.setOnClickListener { dismiss(); register() }
        binding.btnDisagree.setOnClickListener { dismiss(); login() }
        // The link view is found by id instead of through a binding field.
        binding.root.findViewById<View>(R.id.tvViewAgreement).setOnClickListener { link() }
    }
}
