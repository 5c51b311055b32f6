// Stand-in for the APM SDK's obfuscated internal com.aliyun.emas.apm.performance.o_2 (an argument type in
// app.tasks.DispatchTask).
package com.aliyun.emas.apm.performance;

public class o_2 {
}
