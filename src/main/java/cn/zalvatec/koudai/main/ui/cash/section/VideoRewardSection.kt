/*
 * Renders the video reward card and starts a rewarded ad when its button is tapped. setup disables
 * the button and registers a 500 ms debounced click. render stores the status, sets the texts, and
 * enables or disables the button from status.isValid. The click reads the status saved by the last
 * render, so it does nothing before the first render.
 */
package cn.zalvatec.koudai.main.ui.cash.section

import androidx.fragment.app.Fragment
import cn.veldelor.lib_ad.config.AdSlotKey
import cn.veldelor.lib_base.utils.ContextUtil
import cn.veldelor.lib_base.utils.TextColorUtil
import cn.veldelor.lib_base.utils.singleClick
import cn.zalvatec.koudai.R
import cn.zalvatec.koudai.databinding.FragmentCashBinding
import cn.zalvatec.koudai.main.ui.ad.RewardAdManager
import cn.zalvatec.koudai.main.ui.cash.model.VideoRewardStatus
import cn.zalvatec.koudai.main.utils.track.WithdrawTracker

/**
 * 视频奖励卡区模块
 * - 处理视频文案高亮显示与"看视频"按钮点击
 *
 * 架构说明：
 * - 通过 [VideoRewardSectionViews] 接口抽象 View 访问权限。
 * - [render] 为被动渲染入口。
 * - [videoRewardStatus] 保存最近一次渲染的状态，供点击时使用。
 */
internal class VideoRewardSection(
    private val fragment: Fragment,
    private val views: VideoRewardSectionViews,
) : CashSection {
    /**
     * Written by render and read by the click handler; it is null until the first render.
     */
    var videoRewardStatus: VideoRewardStatus? = null

    /** 以 [Fragment, FragmentCashBinding] 构造 */
    constructor(fragment: Fragment, binding: FragmentCashBinding) : this(fragment, binding.toVideoRewardSectionViews())

    // ---------- 被动渲染 ----------

    /** 被动渲染入口 */
    fun render(status: VideoRewardStatus) {
        videoRewardStatus = status
        // Negative amounts show as 0, and the click path clamps the same way, so the displayed and
        // requested amounts match.
        val mount = status.mount.coerceAtLeast(0)

        // 文案：高亮"大量金币"字段
        TextColorUtil.highlightNumbersAndKeywords(
            views.tvVideoEarnDesc,
            "看一次视频必得大量金币",
            arrayOf("大量金币"),
            ContextUtil.requireContext().getColor(R.color.color_E1A34B),
            ContextUtil.requireContext().getColor(R.color.color_818181)
        )

        // 最高金币显示
        views.tvHighestCoin.text = "最高${mount}"

        // 按钮状态：状态无效 → 置灰 + "明日再来"
        if (status.isValid) {
            views.tvLook.isEnabled = true
            views.tvLook.alpha = 1.0f
            views.tvLook.text = "看视频"
        } else {
            views.tvLook.isEnabled = false
            views.tvLook.alpha = 0.5f
            views.tvLook.text = "明日再来"
        }
    }

    // ---------- 初始化 ----------

    fun setup() {
        // 默认禁用，等待 render
        views.tvLook.isEnabled = false
        views.tvLook.alpha = 0.5f

        // 点击：埋点 + 走 RewardAdManager VIDEO_TASK 场景
        views.tvLook.singleClick(500L) {
            // Clicks are ignored while render has the button disabled or once the fragment is no
            // longer added, and in that case nothing is tracked.
            if (!views.tvLook.isEnabled || !fragment.isAdded) return@singleClick
            WithdrawTracker.trackTaskClick(dotZone = "video")
            val status = videoRewardStatus ?: return@singleClick
            val mount = status.mount.coerceAtLeast(0)
            // The amount passed on is the same clamped mount shown in the 最高 text.
            RewardAdManager.launch(
                context = fragment.requireContext(),
                adKey = AdSlotKey.GOLD_COIN_VIEW.adKey,
                scene = RewardAdManager.AdScene.VIDEO_TASK,
                rewardAmount = mount,
            )
        }
    }
}
