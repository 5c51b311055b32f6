// Stands for the crash SDK's CrashConfig: the app and account the crash reports belong to.
package com.aliyun.emas.apm.crash;

import android.content.Context;

import com.aliyun.emas.apm.ApmSession;

class CrashConfig {
    /**
     * AppConfig.create reads the package info for this name, and it goes into SessionInfo.
     */
    final String packageName;
    /**
     * Its session id is the APM session id placed into SessionInfo.
     */
    final ApmSession session;

    CrashConfig(Context context, String packageName, String appKey, String appSecret, ApmSession session) {
        this.packageName = packageName;
        this.session = session;
    }
}
