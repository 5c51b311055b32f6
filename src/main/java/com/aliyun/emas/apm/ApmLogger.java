/*
 * Per-class logger whose five severity methods share one static threshold set by setLevel. Each
 * method first checks its severity against that threshold, and the one-argument overloads forward
 * to the two-argument form with a null throwable.
 */
package com.aliyun.emas.apm;

import android.util.Log;

import androidx.annotation.Nullable;

import java.net.UnknownHostException;

class ApmLogger {


    /**
     * Shared by every instance. The default 0 is below every android.util.Log priority (VERBOSE 2
     * up to ERROR 6), so until setLevel is called every severity passes isLoggable.
     */
    private static int level;
    /**
     * The class name given to the constructor, kept as this logger's tag.
     */
    private final String tag;

    public ApmLogger(String className) {
        this.tag = className;
    }

    /**
     * Passes when the severity is at or above the shared threshold. For example, after
     * setLevel(Log.WARN), which is 5, warn (5) and error (6) pass while info (4) is blocked.
     */
    private boolean isLoggable(int level) {
        return ApmLogger.level <= level;
    }

    public void error(String msg, @Nullable Throwable t) {
        if (isLoggable(Log.ERROR)) {
            if (t instanceof UnknownHostException) {
                String harmesUrl = t.getMessage();
            }
            return;
        }

    }

    public void info(String msg, @Nullable Throwable t) {
        if (isLoggable(Log.INFO)) {
            if (t instanceof UnknownHostException) {
                String harmesUrl = t.getMessage();
            }
            return;
        }
    }

    public void verbose(String msg, @Nullable Throwable t) {
        if (isLoggable(Log.VERBOSE)) {
            if (t instanceof UnknownHostException) {
                String harmesUrl = t.getMessage();
            }
            return;
        }
    }

    public void warn(String msg, @Nullable Throwable t) {
        if (isLoggable(Log.WARN)) {
            if (t instanceof UnknownHostException) {
                String harmesUrl = t.getMessage();
            }
            return;
        }
    }

    public void debug(String msg, @Nullable Throwable t) {
        if (isLoggable(Log.DEBUG)) {
            if (t instanceof UnknownHostException) {
                String harmesUrl = t.getMessage();
            }
            return;
        }
    }


    public void error(String msg) {
        error(msg, null);
    }

    public void info(String msg) {
        info(msg, null);
    }

    public void verbose(String msg) {
        verbose(msg, null);
    }

    public void warn(String msg) {
        warn(msg, null);
    }


    /**
     * Changes the threshold for all loggers at once, because the field is static rather than per
     * instance.
     */
    public static void setLevel(int level) {
        ApmLogger.level = level;
    }

    public void debug(String msg) {
        debug(msg, null);
    }
}
