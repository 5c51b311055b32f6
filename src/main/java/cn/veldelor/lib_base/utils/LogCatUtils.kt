/*
 * Writes debug-only log lines tagged with the caller's method, file and line. Each level method
 * returns at once when isDebuggable is false. Otherwise it captures a stack trace and stores the
 * caller's position in the three shared fields. It then builds the text with createLog and hands
 * it, with a one-letter level, to DebugLogSink. The fields are written and then read within one
 * call, so getMethodNames must run before createLog; longLog cuts long text into pieces and logs
 * each through d.
 */
package cn.veldelor.lib_base.utils

import kotlin.jvm.JvmStatic

object LogCatUtils {
    /**
     * These three fields hold the caller position of the most recent log call; className actually
     * receives the source file name, not a class name.
     */
    private var className: String? = null
    private var methodName: String? = null
    private var lineNumber = 0

    /**
     * DEBUG 模式开启状态
     */
    val isDebuggable: Boolean
        get() = AppEnvironmentUtil.isDebug()

    @JvmStatic
    fun d(vararg message: Any?) {
        if (!isDebuggable) {
            return
        }
        val sElements = Throwable().stackTrace
        getMethodNames(sElements)
        emitToDebugSink("D", createLog(*message))
    }

    @JvmStatic
    fun e(vararg message: Any?) {
        if (!isDebuggable) {
            return
        }
        val sElements = Throwable().stackTrace
        getMethodNames(sElements)
        emitToDebugSink("E", createLog(*message))
    }

    @JvmStatic
    fun i(vararg message: Any) {
        if (!isDebuggable) {
            return
        }
        val sElements = Throwable().stackTrace
        getMethodNames(sElements)
        emitToDebugSink("I", createLog(*message))
    }

    @JvmStatic
    fun v(vararg message: Any) {
        if (!isDebuggable) {
            return
        }
        val sElements = Throwable().stackTrace
        getMethodNames(sElements)
        emitToDebugSink("V", createLog(*message))
    }

    @JvmStatic
    fun w(vararg message: Any) {
        if (!isDebuggable) {
            return
        }
        val sElements = Throwable().stackTrace
        getMethodNames(sElements)
        emitToDebugSink("W", createLog(*message))
    }

    private fun createLog(vararg log: Any?): String {
        val buffer = StringBuilder()
        buffer.append("====")
            .append(methodName)
            .append("(")
            .append(className)
            .append(":")
            .append(lineNumber)
            .append(") ====:")
        // Every argument goes on its own line below the header, so longLog's tag and text show up
        // as two separate lines.
        for (o in log) {
            buffer.append("\n")
                .append(o)
                .append("\n")
        }
        return buffer.toString()
    }

    private fun getMethodNames(sElements: Array<StackTraceElement>) {
        // Element 0 is the level method itself, so element 1 is whoever called it; when d is
        // reached through longLog, that caller is longLog.
        className = sElements[1].fileName
        methodName = sElements[1].methodName
        lineNumber = sElements[1].lineNumber
    }

    @JvmStatic
    fun longLog(tag: String?, msg: String?) {
        if (tag.isNullOrEmpty() || msg == null || msg.isEmpty()) {
            return
        }

        // 单条日志的最大长度，超出部分分段打印
        val maxLength = 1024 * 3
        // With the 3072-character limit, a 7000-character message is logged as pieces of 3072,
        // 3072 and 856 characters.
        if (msg.length > maxLength) {
            var remainingMsg: String? = msg
            while (remainingMsg != null && remainingMsg.length > maxLength) {
                var cutPoint = maxLength
                val subMsg = remainingMsg.substring(0, cutPoint)
                remainingMsg = remainingMsg.substring(cutPoint)

                d(tag, subMsg)
            }

            // 打印剩余部分
            if (remainingMsg != null) {
                d(tag, remainingMsg)
            }
        } else {
            d(tag, msg)
        }
    }

    private fun emitToDebugSink(level: String, log: String) {
        // Falls back to "Log" when no caller file name has been recorded.
        DebugLogSink.emit(level, className ?: "Log", log)
    }
}
