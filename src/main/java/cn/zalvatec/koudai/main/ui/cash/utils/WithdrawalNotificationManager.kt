/*
 * Keeps a fixed list of 21 avatar drawables and returns a random subset of them on each call.
 */
package cn.zalvatec.koudai.main.ui.cash.utils

import cn.zalvatec.koudai.R

/**
 * 提现通知管理器
 */
object WithdrawalNotificationManager {
    
    // 可用的随机头像资源（预置）
    private val avatarResIds = listOf(
        R.drawable.img_random_avatar_1,
        R.drawable.img_random_avatar_2,
        R.drawable.img_random_avatar_3,
        R.drawable.img_random_avatar_4,
        R.drawable.img_random_avatar_5,
        R.drawable.img_random_avatar_6,
        R.drawable.img_random_avatar_7,
        R.drawable.img_random_avatar_8,
        R.drawable.img_random_avatar_9,
        R.drawable.img_random_avatar_10,
        R.drawable.img_random_avatar_11,
        R.drawable.img_random_avatar_12,
        R.drawable.img_random_avatar_13,
        R.drawable.img_random_avatar_14,
        R.drawable.img_random_avatar_15,
        R.drawable.img_random_avatar_16,
        R.drawable.img_random_avatar_17,
        R.drawable.img_random_avatar_18,
        R.drawable.img_random_avatar_19,
        R.drawable.img_random_avatar_20,
        R.drawable.img_random_avatar_21
    )
    
    /**
     * 随机获取count个头像资源ID，默认3个
     */
    fun getRandomAvatarResIds(count: Int = 3): List<Int> {
        // Shuffles a new copy on every call, so the results vary between calls and never repeat an
        // ID within one call. count is capped at the list size, so 30 returns all 21. take
        // requires a non-negative count.
        return avatarResIds.shuffled().take(count.coerceAtMost(avatarResIds.size))
    }
}
