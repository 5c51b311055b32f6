// Stands for the crash SDK's InstallerInfoProvider: the package that installed the app.
package com.aliyun.emas.apm.crash;

import android.content.Context;

public class InstallerInfoProvider {
    private final Context context;

    public InstallerInfoProvider(Context context) {
        this.context = context;
    }

    public String getInstallerPackageName() {
        try {
            String name = context.getPackageManager().getInstallSourceInfo(context.getPackageName())
                    .getInstallingPackageName();
            return name != null ? name : "";
        } catch (Exception e) {
            return "";
        }
    }
}
