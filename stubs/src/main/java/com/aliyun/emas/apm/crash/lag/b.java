// Stand-in for the APM SDK's obfuscated internal com.aliyun.emas.apm.crash.lag.b (called by name from
// app.adapters.ListenerAdapter with a task result); what it does with the result is not shown.
package com.aliyun.emas.apm.crash.lag;

public class b {
    public static void a(b target, Object result) {}
}
