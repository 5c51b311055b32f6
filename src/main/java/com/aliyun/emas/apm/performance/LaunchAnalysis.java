package com.aliyun.emas.apm.performance;

import android.text.TextUtils;

import androidx.annotation.NonNull;

/**
 * 应用启动分析
 */
public class LaunchAnalysis {


    /**
     * 设置自定义span开始
     * @param startSpanName This is used to denote a block of operations inside the component.
     *                      Can be a method name or something more abstract.
     *                      There is a limit of 64 characters on startSpanName.Using the minimum effective key-length is your friend.
     */
    public static void startSpan(@NonNull String startSpanName) {
        // Empty or over-length names are dropped silently, so no span starts and nothing is
        // reported to the caller.
        if(TextUtils.isEmpty(startSpanName)) return;
        // 64 is the documented name limit; a 65-character name is ignored.
        if(startSpanName.length() > 64) return;
        // The start time is wall-clock milliseconds, taken here on the calling thread.
        LaunchTracker.getInstance().postStartCustomSpan(startSpanName, System.currentTimeMillis());
    }

    /**
     * 设置自定义span结束
     * @param spanName This is used to end a specific block of operations
     *                 inside the component. startSpanName and endSpanName should match.
     *                 There is a limit of 64 characters on endSpanName.Using the minimum effective key-length is your friend.
     */
    public static void endSpan(@NonNull String spanName) {
        // Same checks as startSpan, so a name that could never start a span is also ignored when
        // ending.
        if(TextUtils.isEmpty(spanName)) return;
        if(spanName.length() > 64) return;

        // The end is matched to its start by name, so both calls must pass the identical string.
        LaunchTracker.getInstance().postEndCustomSpan(spanName, System.currentTimeMillis());
    }


    /**
     * 报告应用启动结束
     */
    public static void reportLaunchEnd() {
        LaunchTracker.getInstance().postFinishCustomLaunch();
    }
}
