// Stands for the crash SDK's internal logger: writes through the APM logger set by the registrar, else android.util.Log.
package com.aliyun.emas.apm.crash.internal;

import android.util.Log;

public final class Logger {
    private static final Logger INSTANCE = new Logger();
    private static volatile com.aliyun.emas.apm.logger.Logger delegate;

    public static Logger getLogger() {
        return INSTANCE;
    }

    public static void setLogger(com.aliyun.emas.apm.logger.Logger logger) {
        delegate = logger;
    }

    public void v(String msg) {
        v(msg, null);
    }

    public void v(String msg, Throwable t) {
        if (delegate != null) delegate.v(msg, t); else Log.v("ApmCrash", msg, t);
    }

    public void d(String msg) {
        d(msg, null);
    }

    public void d(String msg, Throwable t) {
        if (delegate != null) delegate.d(msg, t); else Log.d("ApmCrash", msg, t);
    }

    public void i(String msg) {
        i(msg, null);
    }

    public void i(String msg, Throwable t) {
        if (delegate != null) delegate.i(msg, t); else Log.i("ApmCrash", msg, t);
    }

    public void w(String msg) {
        w(msg, null);
    }

    public void w(String msg, Throwable t) {
        if (delegate != null) delegate.w(msg, t); else Log.w("ApmCrash", msg, t);
    }

    public void e(String msg) {
        e(msg, null);
    }

    public void e(String msg, Throwable t) {
        if (delegate != null) delegate.e(msg, t); else Log.e("ApmCrash", msg, t);
    }
}
