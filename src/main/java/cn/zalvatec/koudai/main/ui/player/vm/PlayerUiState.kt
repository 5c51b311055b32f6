package cn.zalvatec.koudai.main.ui.player.vm

/**
 * Player VM 的状态快照.
 */
data class PlayerUiState(
    /** 专辑 id; 未设置时为 null. */
    val albumId: Long? = null,

    /** 初始节目 id; 未设置时为 null. */
    val initialProgramId: Long? = null,

    /** 是否处于章节结束定时模式. */
    val isChapterEndTimerMode: Boolean = false,

    /** 是否已观察到专辑数据. */
    val hasObservedAlbumData: Boolean = false,

    /**
     * 最后一次 [androidx.media3.common.Player.Listener.onMediaItemTransition] 的 reason; 未记录时为 null.
     */
    val lastMediaItemTransitionReason: Int? = null,
)
