// Stands for the APM SDK's LifecycleObserver: activity callbacks and app foreground/background switches.
package com.aliyun.emas.apm.lifecycle;

import android.app.Activity;
import android.os.Bundle;

public interface LifecycleObserver {
    default void onActivityCreated(Activity activity, Bundle bundle) {
    }

    default void onActivityStarted(Activity activity) {
    }

    default void onActivityResumed(Activity activity) {
    }

    default void onActivityPaused(Activity activity) {
    }

    default void onActivityStopped(Activity activity) {
    }

    default void onActivityDestroyed(Activity activity) {
    }

    default void onForeground(Activity activity) {
    }

    default void onBackground(Activity activity) {
    }
}
