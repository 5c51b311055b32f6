package cn.zalvatec.koudai.main.ui.cash.model

/**
 * 视频奖励状态
 *
 * @param mount 奖励数量
 * @param doneCount 已完成个数
 * @param totalCount 总个数
 */
data class VideoRewardStatus(
    val mount: Int = 0,
    val doneCount: Int = 0,
    val totalCount: Int = 0
) {
    /**
     * 是否有效：已完成个数小于总个数
     */
    val isValid: Boolean
        get() = doneCount < totalCount
}
