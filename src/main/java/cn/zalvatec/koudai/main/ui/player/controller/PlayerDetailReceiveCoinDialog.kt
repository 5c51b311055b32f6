package cn.zalvatec.koudai.main.ui.player.controller

import androidx.fragment.app.DialogFragment
import cn.zalvatec.koudai.main.ui.ad.RewardAdManager

/** 播放页领取金币弹窗：奖励广告的领取弹窗，按场景再看一次 */
@Suppress("FunctionName")
fun PlayerDetailReceiveCoinDialog(scene: RewardAdManager.AdScene): DialogFragment = RewardAdManager.showReceiveCoinDialog(scene)
