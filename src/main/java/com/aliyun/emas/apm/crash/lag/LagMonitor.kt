/*
 * The companion creates and starts one HandlerThread when first accessed; getHandler returns a
 * Handler on its looper, shared by every caller.
 */
package com.aliyun.emas.apm.crash.lag

import android.os.Handler
import android.os.HandlerThread

/**
 * 卡顿监控使用的后台 HandlerThread 及其 Handler
 */
abstract class LagMonitor() {
    class LagThread(name: String) {
        val handler: Handler

        init {
            val thread = HandlerThread("Apm$name")
            thread.start()
            handler = Handler(thread.looper)
        }
    }

    companion object {
        private val thread: LagThread = LagThread("ApmLagMonitor")
        fun getHandler() = thread.handler
    }
}
