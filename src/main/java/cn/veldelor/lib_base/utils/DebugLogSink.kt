/*
 * Forwards log lines to one optional listener set from outside. emit does nothing until
 * setListener is called, and passing null unregisters the listener.
 */
package cn.veldelor.lib_base.utils

/**
 * 供调试工具嵌入的轻量日志接收器。
 *
 * - 由外部模块注册 listener。
 * - 调用方统一通过 emit 推送日志。
 */
object DebugLogSink {

    /**
     * Volatile, so a listener set on one thread is seen by emit on other threads.
     */
    @Volatile
    private var listener: ((level: String, tag: String, message: String) -> Unit)? = null

    /**
     * 注册接收器。传入 null 取消注册。
     */
    fun setListener(listener: ((level: String, tag: String, message: String) -> Unit)?) {
        DebugLogSink.listener = listener
    }

    fun emit(level: String, tag: String, message: String) {
        try {
            listener?.invoke(level, tag, message)
        } catch (_: Throwable) {
            // 调试通道绝不能影响业务流程
        }
    }
}
