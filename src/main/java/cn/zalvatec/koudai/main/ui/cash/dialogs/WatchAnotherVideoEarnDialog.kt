/*
 * Dialog shown after a rewarded video. It displays the coin amount of the last successful reward
 * for its scene and offers either another video for the same scene or dismissal. The scene is kept
 * in the fragment arguments as the enum name. An optional withdrawal-progress subtitle can be set
 * either before or after the view exists.
 */
package cn.zalvatec.koudai.main.ui.cash.dialogs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import cn.veldelor.lib_ad.config.AdSlotKey
import cn.veldelor.lib_base.ui.dialogs.BaseDialogFragment
import cn.veldelor.lib_base.utils.singleClick
import cn.zalvatec.koudai.databinding.DialogWatchAnotherVideoEarnBinding
import cn.zalvatec.koudai.main.ui.ad.RewardAdManager

/**
 * 看完激励视频后的领取弹窗：展示本次到账金币，可再看一个视频继续赚，或放弃。
 */
class WatchAnotherVideoEarnDialog : BaseDialogFragment<DialogWatchAnotherVideoEarnBinding>() {

    companion object {
        private const val ARG_SCENE = "scene"

        fun newInstance(scene: RewardAdManager.AdScene) = WatchAnotherVideoEarnDialog().apply {
            arguments = Bundle().apply { putString(ARG_SCENE, scene.name) }
        }
    }

    private val scene: RewardAdManager.AdScene
        get() = RewardAdManager.AdScene.valueOf(requireArguments().getString(ARG_SCENE)!!)

    private var unlimitedProgress: Pair<Int, String?>? = null

    override fun getViewBinding(inflater: LayoutInflater, container: ViewGroup?) =
        DialogWatchAnotherVideoEarnBinding.inflate(inflater, container, false)

    override fun initView() {
        super.initView()
        // A last result from another scene, or a failed one, is ignored and the amount shows 0.
        // Negative amounts are also shown as 0.
        val last = RewardAdManager.peekLastRewardResult()?.takeIf { it.scene == scene && it.success }
        binding.tvTitle.text = "恭喜获得"
        binding.tvMainAmount.text = (last?.rewardAmount ?: 0).coerceAtLeast(0).toString()
        binding.tvBtnClaimReward.text = "再看一个视频继续赚"
        binding.btnClaimReward.singleClick(500L) {
            RewardAdManager.launch(requireActivity(), AdSlotKey.GOLD_COIN_REVIEW_BUTTON.adKey, scene)
            dismiss()
        }
        binding.tvGiveUpReward.singleClick(500L) { dismiss() }
        binding.ivClose.singleClick(500L) { dismiss() }
        renderUnlimitedProgress()
    }

    /** 不限档提现进度副标题（提现页旧流程） */
    fun setUnlimitedProgress(percent: Int, withdrawableCash: String?) {
        unlimitedProgress = percent to withdrawableCash
        if (view != null) renderUnlimitedProgress()
    }

    private fun renderUnlimitedProgress() {
        // With no progress set, the subtitle row is hidden. Example: 40 with "1.50" reads
        // 提现进度40%，可提现1.50元, while a blank cash string drops the second part.
        val (percent, cash) = unlimitedProgress ?: run {
            binding.llDialogSubtitle.visibility = View.GONE
            return
        }
        binding.llDialogSubtitle.visibility = View.VISIBLE
        binding.tvDialogSubtitleProgress.text =
            if (cash.isNullOrBlank()) "提现进度${percent}%" else "提现进度${percent}%，可提现${cash}元"
    }
}
