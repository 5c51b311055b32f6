// Stand-in for the APM SDK's obfuscated internal com.aliyun.emas.apm.remote.log.w2 (called by name from
// app.dispatch.DispatchRunnable); what it does is not shown by the call.
package com.aliyun.emas.apm.remote.log;

public class w2 {
    public static void d(w2 target) {}
}
