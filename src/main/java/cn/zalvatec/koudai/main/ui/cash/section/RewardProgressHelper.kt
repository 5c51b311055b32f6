/*
 * Turns listening time into countdown labels, rotation progress and coin totals for the cash page.
 * The countdown formatters share one rule: negatives become zero, times under 180 seconds show as
 * seconds, and longer times round up to whole minutes. The progress functions walk the configs in
 * list order and treat each durationSeconds as a threshold. findNextConfigInfo picks the first
 * threshold not yet reached, and the rotation functions measure time since the threshold before
 * it.
 */
package cn.zalvatec.koudai.main.ui.cash.section

import cn.zalvatec.koudai.main.ui.cash.model.RewardConfig

object RewardProgressHelper {

    /**
     * 进度区第一行：不足 180 秒按秒显示，否则按分钟向上取整；[withClaimSuffix] 为 true 时后缀「领」。
     */
    fun formatListenCountdownLabel(remainingSeconds: Int, withClaimSuffix: Boolean = true): String {
        val rs = remainingSeconds.coerceAtLeast(0)
        // Minutes round up, so a label never shows less time than remains: 181 seconds gives
        // (181+59)/60 = 4 minutes, while 179 stays in seconds.
        val core = if (rs < 180) {
            "再听${rs}秒"
        } else {
            "再听${(rs + 59) / 60}分钟"
        }
        return if (withClaimSuffix) "${core}领" else core
    }

    /**
     * 听书赚卡片倒计时的纯数字部分（秒或向上取整的分钟）。
     */
    fun formatListenEarnCardCountdown(remainingSeconds: Int): String {
        // Reuses the pair's number-only half so the card's number and its unit-bearing label
        // always agree.
        return formatListenEarnRemainingTime(remainingSeconds).second
    }

    /**
     * 听书赚卡片双区：first=数字+单位，second=纯数字。
     */
    fun formatListenEarnRemainingTime(remainingSeconds: Int): Pair<String, String> {
        val rs = remainingSeconds.coerceAtLeast(0)
        return if (rs < 180) {
            Pair("${rs}秒", "$rs")
        } else {
            val minutes = (rs + 59) / 60
            Pair("${minutes}分钟", "$minutes")
        }
    }

    /**
     * 浮窗单行文案：再听书 + 倒计时。
     */
    fun formatListenFloatCountdown(remainingSeconds: Int): String {
        val lines = formatListenFloatCountdownLines(remainingSeconds)
        return "${lines.prefix}${lines.value}"
    }

    /** 浮窗分两行：第一行再听书，第二行倒计时（秒/分钟）。 */
    fun formatListenFloatCountdownLines(remainingSeconds: Int): ListenFloatCountdownLines {
        val rs = remainingSeconds.coerceAtLeast(0)
        return if (rs < 180) {
            ListenFloatCountdownLines(prefix = "再听书", value = "${rs}秒")
        } else {
            val minutes = (rs + 59) / 60
            ListenFloatCountdownLines(prefix = "再听书", value = "${minutes}分钟")
        }
    }

    /**
     * 格式化剩余时间
     * @param seconds 剩余秒数
     * @return 格式化后的时间字符串，如 "01:30" 或 "45秒"
     */
    fun formatRemainingTime(seconds: Int): String {
        return when {
            // Unlike the other formatters, this one neither clamps negatives nor rounds, and it
            // zero-pads: 5 gives "05秒" and 90 gives "01:30".
            seconds < 60 -> "${"%02d".format(seconds)}秒"
            else -> {
                val mins = seconds / 60
                val secs = seconds % 60
                "${"%02d".format(mins)}:${"%02d".format(secs)}"
            }
        }
    }

    /**
     * 计算当前轮播的奖励配置进度
     * @param configs 奖励配置列表
     * @param currentSeconds 累计收听时长（秒）
     * @return 轮播进度 0.0 - 1.0（无下一配置或轮播周期不大于 0 时为 0）
     */
    fun calculateCurrentRotationProgress(configs: List<RewardConfig>, currentSeconds: Int): Float {
        val next = findNextConfigInfo(configs, currentSeconds) ?: return 0f
        val nextConfig = next.config
        val rotationSpeed = nextConfig.rotationSpeedSeconds
        if (rotationSpeed <= 0) return 0f
        // Example: previous threshold 60, current 100 and rotation 30 give 40 % 30 = 10, so
        // progress is about 0.333.
        val elapsedInSegment = (currentSeconds - next.previousDurationSum).coerceAtLeast(0)
        // 按轮播周期重复 0→1
        return (elapsedInSegment % rotationSpeed).toFloat() / rotationSpeed.toFloat()
    }

    /**
     * 查找下一个即将达成的配置信息
     */
    fun findNextConfigInfo(configs: List<RewardConfig>, currentSeconds: Int): NextConfigInfo? {
        var previousDurationSum = 0
        for (config in configs) {
            // Returns the first config in list order whose threshold is strictly above
            // currentSeconds, so a duration equal to currentSeconds counts as reached.
            if (config.durationSeconds > currentSeconds) {
                return NextConfigInfo(config, previousDurationSum)
            }
            // Stores the threshold just passed instead of adding to a total, so each duration acts
            // as a cumulative time.
            previousDurationSum = config.durationSeconds
        }
        return null
    }

    /**
     * 累计收听时间恰好等于某个配置时长，或恰好在当前音段的一轮轮播结束边界（与 [calculateCurrentRotationProgress] 轮播相位一致）。
     * 全部音段已听完（[findNextConfigInfo] 为空）或轮播周期不大于 0 时返回 false。
     */
    fun isRotationBoundary(configs: List<RewardConfig>, currentSeconds: Int): Boolean {
        for (config in configs) {
            // Any exact threshold match is a boundary, even if a different config is the next one
            // to reach.
            if (config.durationSeconds == currentSeconds) return true
        }
        val next = findNextConfigInfo(configs, currentSeconds) ?: return false
        val rotationSpeed = next.config.rotationSpeedSeconds
        if (rotationSpeed <= 0) return false
        val segmentElapsed = currentSeconds - next.previousDurationSum
        // The check segmentElapsed > 0 excludes the segment start. With a previous threshold of 60
        // and a rotation of 30, times 90 and 120 are boundaries.
        return segmentElapsed > 0 && segmentElapsed % rotationSpeed == 0
    }

    /**
     * A config counts once totalPlaybackTime reaches its durationSeconds, whether or not it has
     * been claimed.
     */
    fun sumAchievedListenCoinAmount(configs: List<RewardConfig>, totalPlaybackTime: Long): Int =
        configs
            .filter { totalPlaybackTime >= it.durationSeconds }
            .sumOf { it.coinAmount }

    fun sumUnclaimedAchievedListenCoinAmount(
        configs: List<RewardConfig>,
        claimedIds: Collection<String>,
        totalPlaybackTime: Long
    ): Int =
        configs
            .filter { totalPlaybackTime >= it.durationSeconds }
            .filter { cfg ->
                val id = "reward_${cfg.durationSeconds}"
                // Claim ids are built from the duration alone, so configs with the same duration
                // share one id and one claimed entry excludes both.
                !claimedIds.contains(id)
            }
            .sumOf { it.coinAmount }
}
