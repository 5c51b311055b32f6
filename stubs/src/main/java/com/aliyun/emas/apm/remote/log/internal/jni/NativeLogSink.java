// Stands for the remote log SDK's NativeLogSink: receives the native engine's own messages.
package com.aliyun.emas.apm.remote.log.internal.jni;

public interface NativeLogSink {
    void onNativeLog(String message);
}
