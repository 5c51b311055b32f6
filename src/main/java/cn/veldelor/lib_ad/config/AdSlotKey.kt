/*
 * Maps each ad placement to a numeric id, a display name, a scene description and a string key,
 * and fromAdKey turns a string key back into its entry. The ids are not in declaration order: 53
 * comes before 52, and 40 is last. Because of this, an entry's ordinal cannot stand in for its id.
 */
package cn.veldelor.lib_ad.config

enum class AdSlotKey(
    val id: Int,
    val adName: String,
    val sceneDesc: String,
    val adKey: String
) {
    GOLD_COIN_GET_BANNER(26, "领取金币奖励banner", "获得金币奖励下方展示banner广告", "gold_coin_get_ad"),
    GOLD_COIN_REWARD_BANNER(27, "看视频金币奖励banner", "完成广告任务回到原页面领取金币奖励下方展示banner广告", "gold_coin_reward_ad"),
    PLAYER_PREROLL(28, "播放器页面", "播放器-进入播放器页面加载贴片广告", "player_preroll_ad"),
    PAGE_BOTTOM_BANNER(29, "页面底部banner", "喝水领金币页面、我的收益页面、提现进度页面底部展示", "page_bottom_ad"),
    CHECK_IN_PATCH(30, "签到补签", "签到有补签，点击「看视频补签」按钮或补签红包", "check_in_up_ad"),
    DRINK_WATER_PATCH(31, "喝水补打卡", "喝水补打卡，点击「看视频补卡」", "drink_water_sign_ad"),
    WITHDRAWAL_SPEED(32, "提现快速到账", "提现进度页面-「提现加速到账」按钮点击", "withdrawal_speed_ad"),
    OPEN_TREASURE_CHEST(33, "提前开宝箱", "倒计时中的宝箱，点击「提前开启宝箱」按钮", "open_treasure_chest_ad"),
    GOLD_COIN_VIEW(34, "任务看视频领金币", "任务页-看视频领金币任务，点击「去看看」", "gold_coin_view_ad"),
    GOLD_COIN_BUBBLE(35, "气泡金币", "任务页-气泡金币，点击气泡", "gold_coin_bubble_ad"),
    GOLD_COIN_REVIEW_BUTTON(36, "看视频再得金币button", "看视频再得金币奖励弹窗，下方按钮「看视频再得金币」", "gold_coin_review_ad"),
    GOLD_COIN_LARGE(37, "开启超高金币红包", "完成签到7天后，领取超高红包", "gold_coin_large_ad"),
    LISTEN_EXTRA(38, "听书额外领金币", "听书时长任务完成，开启额外领金币「去领取」按钮", "listen_extra_ad"),
    LISTEN_TIME_AD(53, "听书可提现领取", "听书可提现待领取红包，点击「立即领取」观看激励广告", "listen_time_ad"),
    UNLOCK_WITHDRAW_VIDEO(52, "看广告提现", "解锁功能-用户提现超过5次，须看完广告解锁提现", "withdrawal_unlock_ad"),
    VIDEO_TASK(40, "视频任务", "看视频赚金币任务", "video_task_ad");

    companion object {
        fun fromAdKey(key: String?): AdSlotKey? {
            // A null key returns null without scanning the entries.
            if (key == null) return null
            // Does a linear scan with exact, case-sensitive matching and returns the first hit. An
            // unknown key such as "foo" returns null.
            return AdSlotKey.entries.find { it.adKey == key }
        }
    }
}
