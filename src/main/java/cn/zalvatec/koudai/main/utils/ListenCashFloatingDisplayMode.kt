package cn.zalvatec.koudai.main.utils

/** 听书领现金浮标的展示形态 */
enum class ListenCashFloatingDisplayMode {
    /** 没有档位，不展示 */
    HIDDEN,
    /** 今日未开始听书 */
    INITIAL,
    /** 全部档位已领取 */
    ALL_COMPLETED,
    /** 下一档倒计时 */
    COUNTDOWN,
    /** 全部档位已听满，尚有待领取 */
    ALL_LISTENED_PENDING
}
