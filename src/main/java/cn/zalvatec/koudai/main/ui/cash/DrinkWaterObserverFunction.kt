/*
 * Builds the dialog to show for a scene: invoking it with an activity returns RewardAdManager's
 * receive-coin dialog for the scene given at construction.
 */
package cn.zalvatec.koudai.main.ui.cash

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import cn.zalvatec.koudai.main.ui.ad.RewardAdManager

/**
 * 待展示弹窗的工厂（PendingDialogScheduler）：kind 2 为该场景看完视频后的领金币弹窗。
 */
class DrinkWaterObserverFunction(
    private val scene: RewardAdManager.AdScene,
    private val kind: Int
) : (FragmentActivity) -> DialogFragment {
    override fun invoke(activity: FragmentActivity): DialogFragment = RewardAdManager.showReceiveCoinDialog(scene)
}
