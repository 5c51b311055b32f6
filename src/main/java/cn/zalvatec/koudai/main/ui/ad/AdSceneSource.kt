/*
 * Holds the fixed string tags for each ad business source and folds the finer
 * RewardAdManager.AdScene values into them through fromScene. Several scenes share one tag, so the
 * mapping loses detail: the three withdraw-related scenes all yield "withdraw", and four new-comer
 * or sign-progress scenes yield "signin".
 */
package cn.zalvatec.koudai.main.ui.ad

import kotlin.jvm.JvmStatic

/**
 * 广告播放业务来源常量。
 *
 * 新增业务场景时须在此登记，并同步映射 [fromScene]。
 */
object AdSceneSource {

    /** 签到与新人相关（新人签到、新人激励视频、新人大金币等） */
    const val SIGN_IN = "signin"

    /** 气泡任务 */
    const val BUBBLE = "bubble"

    /** 听书赚钱任务（LISTEN_EXTRA） */
    const val LISTEN_EARN = "listen_earn"

    /** 听书赚钱——提现领取（LISTEN_CASH_CLAIM） */
    const val LISTEN_CASH_WITHDRAW = "listen_cash_withdraw"

    /** 喝水任务 */
    const val DRINK_WATER = "drink_water"

    /** 开宝箱 */
    const val OPEN_CHEST = "open_chest"

    /** 视频任务 */
    const val VIDEO_TASK = "video_task"

    const val DAILY_LISTEN = "daily_listen"

    const val EXCHANGE_CASH = "exchange_cash"

    /** 提现：解锁提现视频、提现、提现加速等提现链路广告 */
    const val WITHDRAW = "withdraw"

    /** 其它未细分类型的激励广告 */
    const val OTHER = "other"

    /**
     * JvmStatic lets Java callers invoke AdSceneSource.fromScene directly, without going through
     * INSTANCE.
     */
    @JvmStatic
    fun fromScene(scene: RewardAdManager.AdScene): String = when (scene) {
        RewardAdManager.AdScene.BUBBLE_TASK -> BUBBLE
        // The sign-progress double reward counts as a sign-in source, together with the three
        // new-comer scenes.
        RewardAdManager.AdScene.NEW_COMER_CHECK_IN,
        RewardAdManager.AdScene.NEW_COMER_VIDEO_REWARD,
        RewardAdManager.AdScene.NEW_COMER_GOLD_COIN_LARGE,
        RewardAdManager.AdScene.SIGN_PROGRESS_DOUBLE_REWARD -> SIGN_IN
        RewardAdManager.AdScene.LISTEN_EXTRA -> LISTEN_EARN
        RewardAdManager.AdScene.LISTEN_CASH_CLAIM -> LISTEN_CASH_WITHDRAW
        RewardAdManager.AdScene.VIDEO_TASK -> VIDEO_TASK
        RewardAdManager.AdScene.DRINK_WATER_TASK -> DRINK_WATER
        RewardAdManager.AdScene.OPEN_TREASURE_CHEST -> OPEN_CHEST
        RewardAdManager.AdScene.UNLOCK_WITHDRAW_VIDEO,
        RewardAdManager.AdScene.WITHDRAW,
        RewardAdManager.AdScene.WITHDRAWAL_SPEED -> WITHDRAW
        // The earnings page has no tag of its own and is reported as OTHER.
        RewardAdManager.AdScene.EARNINGS_PAGE,
        RewardAdManager.AdScene.OTHER -> OTHER
    }
}
