// Stands for the network monitor's StringUtils.
package com.alibaba.sdk.android.networkmonitor;

public final class StringUtils {
    private StringUtils() {
    }

    public static final class LogMessageBuilder {
        private LogMessageBuilder() {
        }

        public static String concat2(String a, String b) {
            return a + b;
        }

        public static String concat3(String a, String b, String c) {
            return a + b + c;
        }
    }
}
