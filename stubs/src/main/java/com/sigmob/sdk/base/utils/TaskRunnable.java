// Stand-in for the Sigmob ad SDK's obfuscated internal com.sigmob.sdk.base.utils.TaskRunnable (called by name from the app's dispatchers).
package com.sigmob.sdk.base.utils;

public class TaskRunnable implements Runnable {
    public final int kind;
    public final Object target, argument;

    public TaskRunnable(int kind, Object target, Object argument) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public void run() {}
}
