/*
 * Holds the string constants for detail-page tracking: shelf add and remove actions, and the
 * pause, continue and start button states.
 */
package cn.zalvatec.koudai.main.utils.track

/**
 * 详情页埋点工具。
 */
object DetailTracker {

    /** 书架操作类型 */
    object ShelfAction {
        const val ADD = "add"
        const val REMOVE = "remove"
    }

    /** 按钮状态 */
    object ButtonState {
        const val PAUSE = "pause"
        const val CONTINUE = "continue"
        const val START = "start"
    }
}
