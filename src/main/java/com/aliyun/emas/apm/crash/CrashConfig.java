// Stands for the crash SDK's CrashConfig: the app and account the crash reports belong to.
package com.aliyun.emas.apm.crash;

import android.content.Context;

import com.aliyun.emas.apm.ApmSession;

class CrashConfig {
    final Context context;
    final String packageName;
    final String appKey;
    final String appSecret;
    final ApmSession session;

    CrashConfig(Context context, String packageName, String appKey, String appSecret, ApmSession session) {
        this.context = context;
        this.packageName = packageName;
        this.appKey = appKey;
        this.appSecret = appSecret;
        this.session = session;
    }
}
