/*
 * Shows the cash reward after a video, with the amount styled inside one text view. newInstance
 * packs the amount string and an optional calculation detail into arguments, and onCreate reads
 * them back. initView builds the styled amount, wires the close and confirm buttons and, in debug
 * builds only, logs and toasts the calculation detail. onStart logs one shown event per instance,
 * and onDismiss hands control back to the caller through onDialogDismiss.
 */
package cn.zalvatec.koudai.main.ui.cash.dialogs

import android.content.DialogInterface
import android.graphics.Typeface
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import cn.veldelor.lib_base.ui.dialogs.BaseDialogFragment
import cn.veldelor.lib_base.utils.AppEnvironmentUtil
import cn.veldelor.lib_base.utils.LogCatUtils
import cn.veldelor.lib_base.utils.ToastUtils
import cn.veldelor.lib_base.utils.singleClick
import cn.zalvatec.koudai.R
import cn.zalvatec.koudai.databinding.DialogListenCashRewardBinding
import cn.zalvatec.koudai.main.ui.cash.model.ListenCashRewardCalcDetail
import cn.zalvatec.koudai.main.utils.track.WithdrawTracker
import cn.zalvatec.tracker.Tracker

class ListenCashRewardDialog : BaseDialogFragment<DialogListenCashRewardBinding>() {
    companion object {
        /**
         * A null calcDetail is stored as a null serializable, and onCreate then reads it back as
         * null.
         */
        fun newInstance(rewardYuan: String, calcDetail: ListenCashRewardCalcDetail? = null): ListenCashRewardDialog {
            return ListenCashRewardDialog().apply {
                arguments = Bundle().apply {
                    putString("reward_yuan", rewardYuan)
                    putSerializable("calc_detail", calcDetail)
                }
            }
        }
    }

    /** Called after the dialog is dismissed. */
    var onDialogDismiss: (() -> Unit)? = null

    /**
     * Default that holds until onCreate reads the argument.
     */
    private var rewardYuan: String = "0"
    private var calcDetail: ListenCashRewardCalcDetail? = null
    private var tracked = false

    override fun getViewBinding(inflater: LayoutInflater, container: ViewGroup?) =
        DialogListenCashRewardBinding.inflate(inflater, container, false)

    override fun initView() {
        super.initView()
        isCancelable = true

        binding.tvTitle.text = "恭喜你获得奖励"
        // Local copy that shadows the field; the confirm handler below reaches the field through
        // this@ListenCashRewardDialog.
        val rewardYuan = rewardYuan
        val rewardTextUnits = "${rewardYuan}元"
        // The split point between the number and the unit suffix, for example 4 for "0.35".
        val unitIndex = rewardYuan.length
        val textRed = ContextCompat.getColor(requireContext(), R.color.color_FF4444)
        // For "0.35" the text is "0.35元" with length 5: red spans 0 to 5, 40 dp bold spans 0 to 4,
        // and 14 dp spans the unit at 4 to 5.
        binding.tvAmountText.text = SpannableString(rewardTextUnits).apply {
            setSpan(ForegroundColorSpan(textRed), 0, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            setSpan(AbsoluteSizeSpan(40, true), 0, unitIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            setSpan(StyleSpan(Typeface.BOLD), 0, unitIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            setSpan(AbsoluteSizeSpan(14, true), unitIndex, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        binding.tvBtnClaimReward.text = "开心收下"

        binding.ivClose.singleClick(delayTime = 500) {
            Tracker.trackClick(
                "withdraw",
                "cash_reward_close",
                mapOf("stage" to "after_video")
            )
            dismissAllowingStateLoss()
        }

        binding.btnClaimReward.singleClick(delayTime = 500) {
            // A non-numeric amount is tracked as 0.0; unlike the pending dialog, no caller
            // callback runs here before dismissing.
            WithdrawTracker.trackConfirm("after_video", this@ListenCashRewardDialog.rewardYuan.toDoubleOrNull() ?: 0.0)
            dismissAllowingStateLoss()
        }

        // The detail is only logged and toasted in debug builds; release builds never show it.
        if (AppEnvironmentUtil.isDebug()) {
            calcDetail?.let {
                val message = it.toToastMessage()
                LogCatUtils.d("ListenCashCalc", message)
                ToastUtils.showLong(message)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing or blank argument falls back to "0" by way of orEmpty and ifBlank.
        rewardYuan = arguments?.getString("reward_yuan").orEmpty().ifBlank { "0" }
        // The safe cast yields null when the key is absent or holds another type.
        calcDetail = arguments?.getSerializable("calc_detail") as? ListenCashRewardCalcDetail
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        LogCatUtils.d("ListenCashAnim", "ListenCashRewardDialog.onDismiss callback=${onDialogDismiss != null}")
        // Runs on every dismissal, whether from the close button, the confirm button or a cancel,
        // since the dialog is cancelable; the callback is not kept across recreation.
        onDialogDismiss?.invoke()
    }

    override fun onStart() {
        super.onStart()
        // Limits the shown event to one per instance, even though onStart runs on each return to
        // the foreground.
        if (tracked) return
        tracked = true
        WithdrawTracker.trackShown("after_video", rewardYuan.toDoubleOrNull() ?: 0.0)
    }
}
