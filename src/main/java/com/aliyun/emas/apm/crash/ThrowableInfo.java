// Stands for the crash SDK's ThrowableInfo: a throwable's type, message, stack and cause chain.
package com.aliyun.emas.apm.crash;

final class ThrowableInfo {
    final String type;
    final String reason;
    final StackTraceElement[] stackTrace;
    final ThrowableInfo cause;

    private ThrowableInfo(Throwable t, FrameConverter converter, int depth) {
        type = t.getClass().getName();
        reason = t.getLocalizedMessage();
        // Every level of the chain converts its frames with the same converter.
        stackTrace = converter.convert(t.getStackTrace());
        Throwable c = t.getCause();
        // The chain is followed recursively; a throwable that is its own cause stops it, and the
        // depth cap stops it at 65 levels at most (depth 0 through 64).
        cause = c != null && c != t && depth < 64 ? new ThrowableInfo(c, converter, depth + 1) : null;
    }

    static ThrowableInfo from(Throwable t, FrameConverter converter) {
        return new ThrowableInfo(t, converter, 0);
    }
}
