/*
 * A full-width, non-cancelable dialog shows the claimed amount and a button that offers extra
 * coins for watching a rewarded video. Values come from fragment arguments set by newInstance and
 * read in onCreate. initView then fills the views, works out the button's coin figure
 * asynchronously, warms review ads and plays a sound. Each button reports a click, runs its
 * optional listener and dismisses the dialog, and onStart reports one exposure per instance.
 */
package cn.zalvatec.koudai.main.ui.cash.dialogs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import androidx.viewbinding.ViewBinding
import cn.veldelor.lib_ad.config.AdSlotConfigManager
import cn.veldelor.lib_ad.config.AdSlotKey
import cn.veldelor.lib_base.ui.dialogs.BaseDialogFragment
import cn.veldelor.lib_base.utils.CoinPlayUtils
import cn.veldelor.lib_base.utils.ScreenUtil
import cn.veldelor.lib_base.utils.singleClick
import cn.zalvatec.koudai.databinding.DialogReceiveCoinBinding
import cn.zalvatec.koudai.main.ui.ad.ReviewAdCoinHelper
import cn.zalvatec.koudai.main.ui.ad.RewardAdPreloader
import cn.zalvatec.tracker.Tracker
import kotlinx.coroutines.launch

/**
 * 看视频再得 Dialog
 * 用于提现页面点击领取时，展示可看广告领取的数量
 */
class WatchVideoEarnDialog : BaseDialogFragment<ViewBinding>() {

    private var amount: Long = 0L
    /** 广告位未配置金币数时的兜底值；有广告位配置时以配置为准 */
    private var coinReward: Int = 100

    private var onWatchVideoClick: (() -> Unit)? = null
    private var onCloseClick: (() -> Unit)? = null

    /** 避免 onStart 多次触发重复曝光 */
    private var exposureTracked = false

    companion object {
        /**
         * Passing values through arguments lets the system restore them when it recreates the
         * fragment; listeners set later are kept only in fields.
         */
        fun newInstance(mainAmount: Long = 0L, coinReward: Int = 100): WatchVideoEarnDialog {
            return WatchVideoEarnDialog().apply {
                arguments = Bundle().apply {
                    putLong("amount", mainAmount)
                    putInt("coin_reward", coinReward)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        amount = arguments?.getLong("amount") ?: 0L
        // A missing key or missing arguments both give 100.
        coinReward = arguments?.getInt("coin_reward", 100) ?: 100
    }

    override fun getDialogWidth(): Int {
        return ScreenUtil.getScreenWidth()
    }

    override fun getDialogHeight(): Int {
        return ViewGroup.LayoutParams.WRAP_CONTENT
    }

    override fun getViewBinding(inflater: LayoutInflater, container: ViewGroup?): ViewBinding {
        return DialogReceiveCoinBinding.inflate(inflater, container, false)
    }

    override fun initView() {
        super.initView()

        // Back presses and outside taps are blocked, so only the close and video buttons end the
        // dialog.
        isCancelable = false
        setCancelableOnTouchOutside(false)

        (binding as DialogReceiveCoinBinding).apply {
            tvMainAmount.text = "$amount"

            // 仅更新「看视频再得x金币」按钮：
            //   - 广告位配置了金币数 (> 0) → 用配置值
            //   - 无配置或值 <= 0        → 用 coinReward，仍 <= 0 时用 2000
            val reviewConfig = AdSlotConfigManager.getAdSlotConfig(AdSlotKey.GOLD_COIN_REVIEW_BUTTON.adKey)
            val configuredGold = reviewConfig?.rewardGold ?: 0
            // With no slot config and coinReward 100, targetGold is 100; a configured 500 wins
            // over it; with both at 0 it becomes 2000.
            val targetGold = if (configuredGold > 0) configuredGold else
                if (coinReward > 0) coinReward else 2000
            lifecycleScope.launch {
                // The text is set only after peekDisplayCoin returns, so the button keeps its
                // earlier text until then; preloading follows the text update.
                val earned = ReviewAdCoinHelper.peekDisplayCoin(targetGold)
                (binding as DialogReceiveCoinBinding).btnWatchVideo.text = "看视频再得${earned}金币"
                RewardAdPreloader.warmReviewAll(requireContext())
            }

            ivClose.singleClick(500L) {
                Tracker.trackClick("withdraw", "listen_reward_close")
                // The listener runs before dismiss, while the dialog is still attached.
                onCloseClick?.invoke()
                dismiss()
            }

            btnWatchVideo.singleClick(500L) {
                Tracker.trackClick("withdraw", "listen_reward_video_btn", mapOf("coin_amount" to amount.toInt()))
                onWatchVideoClick?.invoke()
                dismiss()
            }
        }

        CoinPlayUtils.playAudio(requireContext())
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onStart() {
        super.onStart()
        // 弹窗实际展示时上报曝光（一次），携带领取金额
        if (!exposureTracked) {
            exposureTracked = true
            Tracker.trackExposure("withdraw", "listen_reward_popup",
                mapOf("coin_amount" to amount.toInt()))
        }
    }


    fun setOnCloseClickListener(listener: (() -> Unit)?) {
        onCloseClick = listener
    }

    fun setOnWatchVideoClickListener(listener: (() -> Unit)?) {
        onWatchVideoClick = listener
    }
}
