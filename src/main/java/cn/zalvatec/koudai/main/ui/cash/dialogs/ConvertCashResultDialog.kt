/*
 * Shows the result of converting coins to cash: on success, the amount in fen formatted as yuan;
 * on failure, a message that the coin balance is too low. The result and the ad scene travel in
 * the arguments bundle, which the factories and setScene write and onCreate reads, so a recreated
 * dialog shows the same state. initView fills the views and starts a coroutine that reads the coin
 * count for watching a video, warms the reward ads and then relabels the video button. The close
 * button and the video button both ignore taps within 500 ms of the last tap, run their callback
 * and then dismiss; the video button also launches a reward ad for the current scene.
 */
package cn.zalvatec.koudai.main.ui.cash.dialogs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.viewbinding.ViewBinding
import cn.veldelor.lib_ad.config.AdSlotKey
import cn.veldelor.lib_base.ui.dialogs.BaseDialogFragment
import cn.veldelor.lib_base.utils.LogCatUtils
import cn.veldelor.lib_base.utils.MoneyUtils
import cn.veldelor.lib_base.utils.ScreenUtil
import cn.veldelor.lib_base.utils.dp
import cn.veldelor.lib_base.utils.getLastClickTime
import cn.veldelor.lib_base.utils.setLastClickTime
import cn.zalvatec.koudai.R
import cn.zalvatec.koudai.databinding.DialogConvertCashResultBinding
import cn.zalvatec.koudai.main.ui.ad.RewardAdManager
import cn.zalvatec.koudai.main.ui.ad.RewardAdPreloader
import cn.zalvatec.koudai.main.ui.ad.ReviewAdCoinHelper
import kotlinx.coroutines.launch

/**
 * 金币兑换现金结果弹窗
 */
class ConvertCashResultDialog : BaseDialogFragment<ViewBinding>() {

    /**
     * Read in onCreate from the arguments that the factory methods and setScene write, so a
     * recreated dialog shows the same result.
     */
    private var success: Boolean = false
    /**
     * The amount is only displayed in the success state. The failure factory never writes it, so
     * it reads as 0.
     */
    private var cashAmount: Long = 0L  // 兑换的现金金额（分）

    private var onCloseClick: (() -> Unit)? = null
    private var onWatchVideoClick: (() -> Unit)? = null
    private var scene: RewardAdManager.AdScene = RewardAdManager.AdScene.OTHER
    /**
     * The label starts at 2000 and is replaced once the coroutine in initView has read the real
     * count.
     */
    private var watchVideoReward: Int = 2000

    private val resultBinding: DialogConvertCashResultBinding
        get() = binding as DialogConvertCashResultBinding

    override fun getViewBinding(
        inflater: LayoutInflater,
        container: ViewGroup?
    ): ViewBinding {
        return DialogConvertCashResultBinding.inflate(inflater, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        success = arguments?.getBoolean("success") ?: false
        cashAmount = arguments?.getLong("cash_amount") ?: 0L
        // If no scene was stored, the scene stays OTHER. A stored name that matches no AdScene
        // constant makes valueOf throw.
        arguments?.getString("scene")?.let { scene = RewardAdManager.AdScene.valueOf(it) }
    }

    override fun initView() {
        super.initView()
        // Back presses and outside taps are turned off, so only the two buttons close the dialog.
        setCancelable(false)
        setCancelableOnTouchOutside(false)

        // 读取看视频可得金币数，并预热激励视频
        lifecycleScope.launch {
            watchVideoReward = ReviewAdCoinHelper.peekDisplayCoin(2000).toInt()
            RewardAdPreloader.warmReviewAll(requireContext())
            // The label is set again here because the synchronous assignment below may run before
            // watchVideoReward has been updated.
            resultBinding.btnWatchVideo.getChildAt(0).let { (it as? TextView)?.text = "看视频再得${watchVideoReward}金币" }
        }

        if (success) {
            // 兑换成功
            resultBinding.tvCount.text = MoneyUtils.fenToYuanString(cashAmount)
            resultBinding.tvCount.visibility = View.VISIBLE
            resultBinding.llText.getChildAt(0).let { (it as? TextView)?.text = "金币已兑换" }
            // Child index 2 of llText is shown only on success and hidden on failure, so this
            // depends on the layout's child order.
            resultBinding.llText.getChildAt(2).let { (it as? TextView)?.visibility = View.VISIBLE }
        } else {
            // 兑换失败
            try {
                resultBinding.ivState.setImageResource(R.drawable.icon_exchange_cash_fail)
            } catch (e: Exception) {
            }
            resultBinding.tvCount.visibility = View.GONE
            resultBinding.llText.getChildAt(0).let { (it as? TextView)?.text = "金币余额不足,无法兑换" }
            resultBinding.llText.getChildAt(2).let { (it as? TextView)?.visibility = View.GONE }

        }
        // 视频按钮文字动态显示奖励金额
        resultBinding.btnWatchVideo.getChildAt(0).let { (it as? TextView)?.text = "看视频再得${watchVideoReward}金币" }

        resultBinding.ivClose.setOnClickListener(object : View.OnClickListener {
            val delayTime = 500L // 点击间隔时间

            override fun onClick(v: View) {
                val currentTimeMillis = System.currentTimeMillis()
                LogCatUtils.d("--singleClick- currentClickTime - lastClickTime = ${currentTimeMillis - getLastClickTime(resultBinding.ivClose)} delayTime = $delayTime")
                // The last tap time is updated even when a tap is ignored. For example, taps at 0,
                // 300 and 600 ms act only on the first, because each gap is 300 ms, which is less
                // than 500.
                if (currentTimeMillis - getLastClickTime(resultBinding.ivClose) >= delayTime) {
                    onCloseClick?.invoke()
                    dismiss()
                }
                setLastClickTime(resultBinding.ivClose, currentTimeMillis)
            }
        })

        // 看视频按钮：拉起激励视频
        resultBinding.btnWatchVideo.setOnClickListener(object : View.OnClickListener {
            val delayTime = 500L // 点击间隔时间

            override fun onClick(v: View) {
                val currentTimeMillis = System.currentTimeMillis()
                LogCatUtils.d("--singleClick- currentClickTime - lastClickTime = ${currentTimeMillis - getLastClickTime(resultBinding.btnWatchVideo)} delayTime = $delayTime")
                if (currentTimeMillis - getLastClickTime(resultBinding.btnWatchVideo) >= delayTime) {
                    // The ad is launched before dismiss() is called, because requireContext()
                    // needs the fragment to be attached.
                    RewardAdManager.launch(
                        context = requireContext(),
                        adKey = AdSlotKey.GOLD_COIN_REVIEW_BUTTON.adKey,
                        scene = scene,
                        -1
                    )
                    onWatchVideoClick?.invoke()
                    dismiss()
                }
                setLastClickTime(resultBinding.btnWatchVideo, currentTimeMillis)
            }
        })
    }

    override fun onStart() {
        super.onStart()
        val window = dialog?.window
        // A negative y moves the window upward from the position set by its gravity. The
        // attributes are assigned back so the window applies the change.
        window?.attributes?.apply {
            // 1. 向上偏移 40dp
            y = -40.dp()
            // 2. 应用布局参数，向上移动弹窗
            dialog?.window?.attributes = this
        }
    }

    fun setOnWatchVideoClickListener(listener: (() -> Unit)?) {
        onWatchVideoClick = listener
    }

    fun setScene(scene: RewardAdManager.AdScene) {
        this.scene = scene
        // The scene is written into the arguments so it survives recreation. If the dialog was
        // built without arguments, only the field changes.
        arguments?.putString("scene", scene.name)
    }

    override fun getDialogHeight(): Int = ViewGroup.LayoutParams.WRAP_CONTENT

    override fun getDialogWidth(): Int = ScreenUtil.screenWidth

    companion object {
        /**
         * Both factories set arguments, which setScene needs in order to store the scene for
         * recreation.
         */
        fun newSuccessInstance(cashAmount: Long = 0L): ConvertCashResultDialog {
            return ConvertCashResultDialog().apply {
                arguments = Bundle().apply {
                    putBoolean("success", true)
                    putLong("cash_amount", cashAmount)
                }
            }
        }

        fun newFailureInstance(): ConvertCashResultDialog {
            return ConvertCashResultDialog().apply {
                arguments = Bundle().apply { putBoolean("success", false) }
            }
        }
    }
}
