/*
 * Shows a prompt with two buttons and a line of text holding two agreement links; back presses and
 * outside taps do not close it. Each button builds a ServiceUnavailableDialogCallback with branch
 * 0 or 1 at tap time, runs it and then dismisses. Because of that, fields set after show still
 * apply. The link lambdas also read their listener fields only when tapped.
 */
package cn.zalvatec.koudai.main.ui.dialogs

import android.view.LayoutInflater
import android.view.ViewGroup
import cn.veldelor.lib_base.ui.dialogs.BaseDialogFragment
import cn.veldelor.lib_base.utils.AgreementLinkConfig
import cn.veldelor.lib_base.utils.TextSpanUtils
import cn.veldelor.lib_base.utils.singleClick
import cn.zalvatec.koudai.databinding.DialogServiceUnavailableBinding

/**
 * 不同意隐私协议时的提示：同意并继续、放弃使用，以及协议与隐私政策两个链接。
 */
class ServiceUnavailableDialog : BaseDialogFragment<DialogServiceUnavailableBinding>() {

    var retryButtonClick: (() -> Unit)? = null
    var exitButtonClick: (() -> Unit)? = null
    private var userAgreementClick: (() -> Unit)? = null
    private var privacyPolicyClick: (() -> Unit)? = null

    /**
     * The first two setters fill the public retryButtonClick and exitButtonClick fields.
     */
    fun setOnAgreeAndContinueClickListener(listener: () -> Unit) { retryButtonClick = listener }
    fun setOnGiveUpClickListener(listener: () -> Unit) { exitButtonClick = listener }
    fun setOnUserAgreementClickListener(listener: () -> Unit) { userAgreementClick = listener }
    fun setOnPrivacyPolicyClickListener(listener: () -> Unit) { privacyPolicyClick = listener }

    override fun getViewBinding(inflater: LayoutInflater, container: ViewGroup?) =
        DialogServiceUnavailableBinding.inflate(inflater, container, false)

    override fun initView() {
        isCancelable = false
        binding.btnAgreeAndContinue.singleClick {
            ServiceUnavailableDialogCallback(this, 0).invoke()
            dismiss()
        }
        binding.btnGiveUp.singleClick {
            ServiceUnavailableDialogCallback(this, 1).invoke()
            dismiss()
        }
        // Each AgreementLinkConfig names the exact substring of the text that becomes tappable. A
        // link whose listener is unset does nothing when tapped.
        TextSpanUtils.setupAgreementLinks(
            binding.tvViewAgreement, "查看《用户协议》和《隐私政策》",
            listOf(
                AgreementLinkConfig("《用户协议》") { userAgreementClick?.invoke() },
                AgreementLinkConfig("《隐私政策》") { privacyPolicyClick?.invoke() }
            )
        )
    }

    companion object {
        /**
         * Listeners are attached after creation through the setters.
         */
        fun newInstance() = ServiceUnavailableDialog()
    }
}
