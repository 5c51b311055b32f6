package com.aliyun.emas.apm.performance;

import android.app.Activity;
import android.text.TextUtils;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

/**
 * 页面分析
 */
@Keep
public class PageAnalysis {

    /**
     * 设置自定义span 开始
     * @param activity activity
     * @param startSpanName  This is used to denote a block of operations inside the activity.
     *                      Can be a method name or something more abstract.
     *                      There is a limit of 64 characters on startSpanName.Using the minimum effective key-length is your friend.
     */
    public static void startSpan(@NonNull Activity activity, @NonNull String startSpanName) {
        // The null check is kept although the parameter is annotated NonNull, since callers can
        // still pass null.
        if(activity == null) return;
        if(TextUtils.isEmpty(startSpanName)) return;
        // Names longer than 64 characters are ignored without any error.
        if(startSpanName.length() > 64) return;

        ActivityCallbackDispatcher activityCallbackDispatcher = ActivityCallbackDispatcher.getInstance();
        // Spans are tracked per activity, so the same name on two activities gives two separate
        // spans.
        activityCallbackDispatcher.startCustomSpan(activity, startSpanName, System.currentTimeMillis());
    }

    /**
     * 设置自定义span结束
     * @param activity activity
     * @param endSpanName This is used to end a specific block of operations
     *                    inside the activity. startSpanName and endSpanName should match.
     *                    There is a limit of 64 characters on endSpanName.Using the minimum effective key-length is your friend.
     */
    public static void endSpan(@NonNull Activity activity, @NonNull String endSpanName) {
        // Applies the same checks as startSpan so the names pass or fail alike.
        if(activity == null) return;
        if(TextUtils.isEmpty(endSpanName)) return;
        if(endSpanName.length() > 64) return;

        ActivityCallbackDispatcher activityCallbackDispatcher = ActivityCallbackDispatcher.getInstance();
        // Ends the span opened with this activity and name, at the current wall-clock time.
        activityCallbackDispatcher.endCustomSpan(activity, endSpanName, System.currentTimeMillis());
    }


}
