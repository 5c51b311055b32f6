// Stands for the APM SDK's SampleUtils (a Kotlin object there: INSTANCE is kept for its Java callers).
package com.aliyun.emas.apm.util;

public final class SampleUtils {
    public static final SampleUtils INSTANCE = new SampleUtils();

    /** True with the given probability; 1 or more always samples, 0 or less never. */
    public static boolean hitSample(double rate) {
        return rate >= 1 || (rate > 0 && Math.random() < rate);
    }
}
