// Stand-in for the APM network monitor's obfuscated internal com.alibaba.sdk.android.networkmonitor.a0 (called by
// name from app.adapters.ListenerAdapter with a fetched event rule); what it does with the rule is not shown.
package com.alibaba.sdk.android.networkmonitor;

import com.aliyun.emas.apm.settings.EventRule;

public class a0 {
    public void a(EventRule rule) {}
}
