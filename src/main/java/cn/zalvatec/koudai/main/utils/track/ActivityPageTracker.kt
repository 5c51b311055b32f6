package cn.zalvatec.koudai.main.utils.track

/**
 * 活动页埋点工具 (Activity Page Tracker)
 */
object ActivityPageTracker {

    /** 杯子状态常量 */
    object CupStatus {
        /**
         * Tracking values for a cup's state; the strings are sent as-is, so changing them changes
         * the reported data.
         */
        const val AVAILABLE = "available" // 可领取
        const val LOCKED = "locked"       // 锁定
        const val DONE = "done"           // 已完成
    }

    /** 活动ID */
    object ActivityId {
        const val DRINK_WATER = "drink_water" // 喝水活动
    }
}
