// Stands for the APM SDK's Logger interface.
package com.aliyun.emas.apm.logger;

public interface Logger {
    void e(String msg);

    void e(String msg, Throwable e);

    void d(String msg);

    void d(String msg, Throwable e);

    void v(String msg);

    void v(String msg, Throwable e);

    void w(String msg);

    void w(String msg, Throwable e);

    void i(String msg);

    void i(String msg, Throwable e);

    Logger getLogger(String tag);
}
