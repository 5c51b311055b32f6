// Stands for the APM SDK's TraceSection: a systrace section around component creation.
package com.aliyun.emas.apm;

import android.os.Trace;

public final class TraceSection {
    private TraceSection() {
    }

    public static void begin(String name) {
        Trace.beginSection(name.length() > 127 ? name.substring(0, 127) : name);
    }

    public static void end() {
        Trace.endSection();
    }
}
