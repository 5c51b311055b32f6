package cn.veldelor.lib_base.utils

/**
 * 向埋点模块传递用户 ID 变化的桥接
 */
object TrackerUserBridge {
    /**
     * 当用户 ID 变化时被调用
     */
    @Volatile
    var onUserIdChanged: ((String?) -> Unit)? = null
}
