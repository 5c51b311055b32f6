// Stand-in for the APM SDK's obfuscated internal com.aliyun.emas.apm.performance.q (called by name from
// app.tasks.DispatchTask); what it does is not shown by the call.
package com.aliyun.emas.apm.performance;

public class q {
    public static void c(q target, d first, o_2 second) {}
}
