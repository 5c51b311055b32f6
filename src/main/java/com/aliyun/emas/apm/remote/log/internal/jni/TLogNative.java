/*
 * Bridges Java logging to a native engine loaded from the emas_rlog library. Until
 * RemoteLogManager reports init state 2, dispatch queues entries in a bounded list; after that,
 * the queue is flushed in order ahead of each new entry. appenderOpen creates the engine from the
 * security key, its RSA-encrypted form and the public key MD5, and stores the handle that every
 * other call checks first; appenderClose releases it. Messages coming back from native code are
 * routed to RemoteLogManager at warning level.
 */
package com.aliyun.emas.apm.remote.log.internal.jni;

import android.text.TextUtils;

import androidx.annotation.Keep;

import com.aliyun.emas.apm.remote.log.LogLevel;
import com.aliyun.emas.apm.remote.log.RemoteLogManager;
import com.aliyun.emas.apm.remote.log.RsaKeyProvider;

import java.util.ArrayList;
import java.util.List;

@Keep
public class TLogNative {

    // Initial cache and native handle
    private static final Object INIT_CACHE_LOCK = new Object();
    /**
     * Guarded by INIT_CACHE_LOCK. It holds at most MAX_CACHE_CAPACITY entries, oldest first.
     */
    private static final List<PendingLogEntry> sInitCache = new ArrayList<PendingLogEntry>();
    private static final int MAX_CACHE_CAPACITY = 100;
    /**
     * Counts every entry discarded because the cache was full; nothing here resets it.
     */
    private static int sInitCacheDropCount = 0;
    /**
     * Zero means the engine is not open; isSoOpen, setLogLevel, flush, list and write calls all
     * return early or do nothing on zero.
     */
    private static long sNativeHandle = 0L; // 用于保存 native 引擎的 handle

    // 接收 native 层转发的日志；用线程标记避免在回调中再次写日志造成递归
    private static final NativeLogSink DEFAULT_NATIVE_LOG_SINK = new NativeLogSink() {
        @Override
        public void onNativeLog(String message) {
            if (message == null) {
                return;
            }
            Boolean lastFlag = IN_NATIVE_LOG_CALLBACK.get();
            // A message arriving while this thread is already inside the sink is dropped, so
            // logging that re-enters the sink cannot recurse.
            if (Boolean.TRUE.equals(lastFlag)) {
                return;
            }
            IN_NATIVE_LOG_CALLBACK.set(Boolean.TRUE);
            try {
                RemoteLogManager.getInstance().log(LogLevel.W, message);
            } finally {
                // Runs even if log throws, so the flag is cleared and the next message on this
                // thread is accepted.
                IN_NATIVE_LOG_CALLBACK.remove();
            }
        }
    };

    private static final ThreadLocal<Boolean> IN_NATIVE_LOG_CALLBACK = new ThreadLocal<Boolean>();


    /**
     * 写入一条日志；初始化完成前先缓存
     */
    public static void dispatch(int level, String tag, String filename, String fileLine, String log) {
        if (RemoteLogManager.getInstance().getInitState() == 2) {
            // Flushing before writing keeps queued entries ahead of the new one.
            flushInitCache();
            logWrite(level, tag, filename, fileLine, log);
        } else {
            synchronized (INIT_CACHE_LOCK) {
                // 缓存数量检查
                if (sInitCache.size() >= MAX_CACHE_CAPACITY) {
                    try {
                        sInitCache.remove(0); // 丢弃最老的一条
                        sInitCacheDropCount++;
                        // Warns on the first drop and then on every hundredth, at counts 1, 100,
                        // 200 and so on, to limit warning volume.
                        if (sInitCacheDropCount == 1 || sInitCacheDropCount % 100 == 0) { // 简单限流
                            String warning = "init cache full, dropping oldest log. droppedCount=" + sInitCacheDropCount;
                            RemoteLogManager.getInstance().log(LogLevel.W, warning);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                PendingLogEntry entry = new PendingLogEntry();
                entry.level = level;
                entry.tag = tag;
                entry.fileName = filename;
                // The fileLine argument is stored in funcName and later passed to the engine as
                // its function-name field.
                entry.funcName = fileLine;
                entry.message = log;
                sInitCache.add(entry);
            }
        }
    }

    public static boolean isSoOpen() {
        return sNativeHandle != 0L;
    }

    // 加载 so 并创建 native 日志引擎
    public static synchronized void appenderOpen(int level, String dir, String namePrefix, long cacheDays) {
        // A second open while the engine exists is ignored, so no second engine is created.
        if (sNativeHandle != 0) {
            RemoteLogManager.getInstance().log(LogLevel.W, "appenderOpen called but engine is already initialized. Ignoring.");
            return;
        }

        try {
            System.loadLibrary("emas_rlog");
        } catch (Throwable th) {
            RemoteLogManager.getInstance().log(LogLevel.E, "load emas_rlog library failed", th);
            // If the library cannot load, the handle stays zero and every later native call is
            // skipped.
            return;
        }


        try {
            final String securityKey = getSecurityKey();
            final String rc4EncryptSecretyKeyValue = getRc4EncryptSecretyKeyValue();
            final String rsaPublicKeyMd5Value = getRsaPublicKeyMd5Value();
            final String dirStr = dir == null ? "" : dir;
            final String namePrefixStr = namePrefix == null ? "" : namePrefix;
            // The cast truncates cacheDays to int, and maxFileSize is passed to the engine as
            // 512000 bytes.
            final int keepLogDays = (int) cacheDays;
            final int maxFileSize = 500 * 1024;

            // getRc4EncryptSecretyKeyValue returns null when encryption throws, which also ends
            // here and leaves the engine unopened.
            if (TextUtils.isEmpty(securityKey) || TextUtils.isEmpty(rc4EncryptSecretyKeyValue) || TextUtils.isEmpty(rsaPublicKeyMd5Value)) {
                // 密钥为空，无法创建引擎
                RemoteLogManager.getInstance().log(LogLevel.E, "appenderOpen failed: missing critical secret keys.");
                return;
            }

            sNativeHandle = nativeCreateEngine(dirStr, maxFileSize, keepLogDays, namePrefixStr, securityKey, rc4EncryptSecretyKeyValue, rsaPublicKeyMd5Value);

            if (sNativeHandle != 0) {
                // 初始化成功后，再设置回调
                try {
                    // The sink is registered only after a non-zero handle exists. A failure here
                    // is logged but does not undo the open, and the log level is still applied.
                    nativeSetJavaLogSink(DEFAULT_NATIVE_LOG_SINK);
                } catch (Throwable e) {
                    RemoteLogManager.getInstance().log(LogLevel.W, "register native log sink failed", e);
                }
                setLogLevel(level);
            } else {
                RemoteLogManager.getInstance().log(LogLevel.E, "nativeCreateEngine returned 0 handle");
            }
        } catch (Throwable th) {
            RemoteLogManager.getInstance().log(LogLevel.E, "appenderOpen exception", th);
        }
    }

    public static void setLogLevel(int level) {
        if (sNativeHandle == 0) {
            return;
        }
        nativeSetLogLevel(sNativeHandle, toEngineLogLevel(level));
    }

    /**
     * Maps the caller's level to the engine's scale: 2 becomes 3, 3 becomes 2, 4 and 5 both become
     * 1, 6 becomes 0, and any other value, such as 7, becomes 4.
     */
    private static int toEngineLogLevel(int androidLogLevel) {
        switch (androidLogLevel) {
            case 2:
                return 3;
            case 3:
                return 2;
            case 4:
            case 5:
                return 1;
            case 6:
                return 0;
            default:
                return 4;
        }
    }

    public static void appenderFlushData() {
        if (sNativeHandle == 0) {
            return;
        }
        try {
            nativeFlush(sNativeHandle);
        } catch (UnsatisfiedLinkError e) {
            RemoteLogManager.getInstance().log(LogLevel.E, "appenderFlushData failure, unsatisfied link error", e);
        } catch (Exception e) {
            RemoteLogManager.getInstance().log(LogLevel.E, "appenderFlushData failure", e);
        }
    }

    public static synchronized void appenderClose() {
        if (sNativeHandle == 0) {
            return;
        }
        try {
            // The sink is cleared before the engine is destroyed. The handle is reset only if both
            // calls succeed, so a throw leaves isSoOpen returning true.
            nativeSetJavaLogSink(null);
            nativeDestroyEngine(sNativeHandle);
            sNativeHandle = 0;
        } catch (Throwable e) {
            RemoteLogManager.getInstance().log(LogLevel.E, "appenderClose failure", e);
        }
    }

    public static String[] listRecentDaysFiles(int days) {
        // A closed engine or a non-positive day count yields an empty array rather than null, and
        // so does a null native result.
        if (sNativeHandle == 0 || days <= 0) {
            return new String[0];
        }
        String[] result = nativeListRecentDaysFiles(sNativeHandle, days);
        return result == null ? new String[0] : result;
    }

    public static String[] listTimeRangeFiles(long start, long end) {
        // start equal to end is passed through; only a reversed range short-circuits to an empty
        // array.
        if (sNativeHandle == 0 || start > end) {
            return new String[0];
        }
        String[] result = nativeListTimeRangeFiles(sNativeHandle, start, end);
        return result == null ? new String[0] : result;
    }

    private static native long nativeCreateEngine(String dir, int maxFileSize, int maxAliveTime,
                                                  String namePrefix, String pubKeyPem, String rc4KeyPlain, String pubKeyMd5);

    private static native void nativeFlush(long handle);

    private static native void nativeDestroyEngine(long handle);

    private static native void nativeSetLogLevel(long handle, int level);

    private static native String[] nativeListRecentDaysFiles(long handle, int days);

    private static native String[] nativeListTimeRangeFiles(long handle, long startMs, long endMs);

    private static native void nativeSetJavaLogSink(NativeLogSink sink);

    private static native void nativeWriteLog(long handle, int level, String funcName, String tag,
                                              String fileName, String msg, String extra);

    private static void logWrite(int level, String tag, String file, String funcName, String content) {
        if (sNativeHandle == 0) {
            return;
        }

        try {
            // Argument order differs from the Java signature: funcName goes before tag and file,
            // and the extra field is passed as an empty string.
            nativeWriteLog(sNativeHandle, toEngineLogLevel(level), funcName, tag, file, content, "");
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static String getSecurityKey() {
        return RemoteLogManager.getInstance().getSecurityKey();
    }

    public static String getRc4EncryptSecretyKeyValue() {
        String rc4EncryptSecretyKeyValue = null;
        try {
            final String securityKey = RemoteLogManager.getInstance().getSecurityKey();
            rc4EncryptSecretyKeyValue = RsaKeyProvider.getInstance().encrypt(securityKey);
        } catch (Exception e) {
            // Any exception from encryption is logged, and the method returns null.
            RemoteLogManager.getInstance().log(LogLevel.E, "please check rsa key", e);
        }
        return rc4EncryptSecretyKeyValue;
    }

    public static String getRsaPublicKeyMd5Value() {
        return RsaKeyProvider.getInstance().getPublicKeyMd5();
    }

    /**
     * 刷新缓存日志的方法
     */
    public static void flushInitCache() {
        List<PendingLogEntry> snapshot = null;
        synchronized (INIT_CACHE_LOCK) {
            if (!sInitCache.isEmpty()) {
                // The queue is copied and cleared under the lock and written outside it, so
                // dispatch calls on other threads are not held up by native writes.
                snapshot = new ArrayList<PendingLogEntry>(sInitCache);
                sInitCache.clear();
            }
        }

        if (snapshot != null) {
            // 在缓存被释放后，再在外部遍历和写入日志
            RemoteLogManager.getInstance().log(LogLevel.D, "start flush log cache");
            for (PendingLogEntry entry : snapshot) {
                // If the engine is not open at this point, logWrite does nothing and these cleared
                // entries are not written.
                logWrite(entry.level, entry.tag, entry.fileName, entry.funcName, entry.message);
            }
        }
    }

    /**
     * Holds one dispatch call's arguments while the engine is not ready.
     */
    public static class PendingLogEntry {
        public int level;
        public String tag;
        public String fileName;
        public String funcName;
        public String message;
    }
}
