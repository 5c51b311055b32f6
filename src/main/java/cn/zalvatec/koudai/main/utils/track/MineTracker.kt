package cn.zalvatec.koudai.main.utils.track

/**
 * 我的页埋点工具。
 */
object MineTracker
