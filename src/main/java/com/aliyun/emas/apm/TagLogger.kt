/*
 * Adapts the Logger interface onto ApmLogger. Each level method forwards the message and optional
 * throwable to a backend bound to this tag, but the level itself is static state shared by every
 * instance. A companion flag lets setLogLevel pin that level, after which setVerbose does nothing.
 */
package com.aliyun.emas.apm

import android.text.TextUtils
import com.aliyun.emas.apm.logger.Logger

/**
 * SDK内部的logger，用于输出各模块的log
 */
class TagLogger(private val tag: String) : Logger {
    companion object {
        /**
         * Shared by all instances; it stays set until setDisabled(false) is called.
         */
        private var disabled = false

        fun setDisabled(isDisabled: Boolean) {
            disabled = isDisabled
        }

        /**
         * 设置日志级别，之后 setVerbose 不再修改级别
         */
        fun setLogLevel(level: Int) {
            ApmLogger.setLevel(level)
            setDisabled(true)
        }
    }

    private val backend = ApmLogger(tag)

    fun setVerbose(verbose: Boolean) {
        if (disabled) {
            return
        }
        val level: Int
        // Verbose maps to level 2, otherwise 4, applied to the shared level rather than to this
        // tag alone.
        if (verbose) {
            level = 2
        } else {
            level = 4
        }
        ApmLogger.setLevel(level);
    }

    override fun e(msg: String) {
        backend.error(msg)
    }

    override fun e(msg: String, e: Throwable?) {
        backend.error(msg, e)
    }

    override fun d(msg: String) {
        backend.debug(msg)
    }

    override fun d(msg: String, e: Throwable?) {
        backend.debug(msg, e)
    }

    override fun v(msg: String) {
        backend.verbose(msg)
    }

    override fun v(msg: String, e: Throwable?) {
        backend.verbose(msg, e)
    }

    override fun w(msg: String) {
        backend.warn(msg)
    }

    override fun w(msg: String, e: Throwable?) {
        backend.warn(msg, e)
    }

    override fun i(msg: String) {
        backend.info(msg)
    }

    override fun i(msg: String, e: Throwable?) {
        backend.info(msg, e)
    }

    /**
     * An empty t returns this same instance; otherwise a new logger whose tag is joined with a
     * hyphen, e.g. tag "Apm" and t "Lag" give "Apm-Lag".
     */
    override fun getLogger(t: String): Logger {
        return if (TextUtils.isEmpty(t)) {
            this
        } else {
            TagLogger("$tag-$t")
        }
    }
}
