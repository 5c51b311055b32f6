// Stand-in for the ad SDK's renamed download-service manager (com.lorradex; no public artifact): no task runs in the stand-in.
package com.lorradex.qa;

import android.content.Context;

public final class ServiceManager {
    private static volatile Context context;
    private static volatile WithdrawProgressTask current;

    private ServiceManager() {}

    public static void init(Context appContext) { context = appContext; }

    public static WithdrawProgressTask currentTask() { return current; }

    /** A restart is wanted only while a task is running. */
    public static boolean shouldRestartSticky() { return current != null; }
}
