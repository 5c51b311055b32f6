// Stand-in for the APM SDK's obfuscated internal com.aliyun.emas.apm.performance.d (called by name from the app's
// dispatchers); what its members do is not shown by the calls.
package com.aliyun.emas.apm.performance;

import com.aliyun.emas.apm.settings.EventRule;

public class d {
    public static void b(d target) {}

    public static void c(d target, EventRule rule) {}
}
