package cn.zalvatec.koudai.main.ui.ad

/**
 * 广告播放前的可展示检查结果。
 */
enum class AdPlaybackCanShowDecision {
    /**
     * 允许展示。
     */
    ALLOW,

    /**
     * 不可展示。
     */
    BLOCK,

    /**
     * 中止。
     */
    ABORT
}
