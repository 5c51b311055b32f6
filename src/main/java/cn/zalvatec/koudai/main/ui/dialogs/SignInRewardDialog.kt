package cn.zalvatec.koudai.main.ui.dialogs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import cn.veldelor.lib_base.ui.dialogs.BaseDialogFragment
import cn.zalvatec.koudai.databinding.DialogSignInRewardBinding

/**
 * 签到提现进度弹窗：已签到天数 / 所需天数与可提现金额，"去赚更多" 交给 [onDialogClickListener]。
 */
class SignInRewardDialog : BaseDialogFragment<DialogSignInRewardBinding>() {

    interface OnDialogClickListener {
        fun onEarnMoreClick() {}
        fun onDoTaskClick() {}
        fun onDoubleReward() {}
        fun onWithdraw() {}
        fun onCancelSpeedUp() {}
        fun onConfirmSpeedUp() {}
        fun onReward() {}
    }

    companion object {
        private const val ARG_DAYS = "current_days"
        private const val ARG_AMOUNT = "reward_amount"

        fun newInstance(currentDays: Int, rewardAmount: String) = SignInRewardDialog().apply {
            arguments = Bundle().apply {
                putInt(ARG_DAYS, currentDays)
                putString(ARG_AMOUNT, rewardAmount)
            }
        }
    }

    private var listener: OnDialogClickListener? = null
    val onDialogClickListener: OnDialogClickListener? get() = listener
    private var requiredDays = 7

    fun setOnDialogClickListener(listener: OnDialogClickListener) {
        this.listener = listener
    }

    fun setRequiredDays(days: Int) {
        requiredDays = days
    }

    override fun getViewBinding(inflater: LayoutInflater, container: ViewGroup?) =
        DialogSignInRewardBinding.inflate(inflater, container, false)

    override fun initView() {
        super.initView()
        val days = requireArguments().getInt(ARG_DAYS)
        val amount = requireArguments().getString(ARG_AMOUNT).orEmpty()
        binding.tvSubtitle.text = "再签到${(requiredDays - days).coerceAtLeast(0)}天可提现${amount.removeSuffix("元")}元"
        binding.progressBar.max = requiredDays
        binding.progressBar.progress = days.coerceIn(0, requiredDays)
        binding.tvProgressText.text = "$days/$requiredDays"
        binding.ivClose.setOnClickListener(SignInRewardClickListener(this, 0))
        binding.btnEarnMore.setOnClickListener(SignInRewardClickListener(this, 1))
    }
}
