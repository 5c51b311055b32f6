// Stands for the crash SDK's AppConfig: version, build, channel and installer of the app.
package com.aliyun.emas.apm.crash;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

class AppConfig {
    /** The cross-platform framework the app is built with; none for a plain Android app. */
    static final class Platform {
        /**
         * Both methods return null, so no framework name or version is reported.
         */
        String name() { return null; }

        String version() { return null; }
    }

    final String version;
    final String build;
    final String channel;
    final String installerPackageName;
    /**
     * Every AppConfig gets the same empty Platform.
     */
    final Platform platform = new Platform();

    private AppConfig(String version, String build, String channel, String installer) {
        this.version = version;
        this.build = build;
        this.channel = channel;
        this.installerPackageName = installer;
    }

    static AppConfig create(Context context, CrashConfig config, String channel, InstallerInfoProvider installer)
            throws PackageManager.NameNotFoundException {
        // Looks up the package named in the config, not the context's own, and throws
        // NameNotFoundException when that package is not installed.
        PackageInfo info = context.getPackageManager().getPackageInfo(config.packageName, 0);
        // A null versionName becomes an empty string. The build is the long version code as
        // decimal text, so 1020003 becomes "1020003". getLongVersionCode requires API level 28.
        return new AppConfig(info.versionName != null ? info.versionName : "",
                Long.toString(info.getLongVersionCode()), channel, installer.getInstallerPackageName());
    }
}
