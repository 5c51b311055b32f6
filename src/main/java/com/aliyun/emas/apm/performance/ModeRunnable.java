/*
 * Runs one of two LaunchTracker actions on a LaunchMeasure, chosen by an integer mode fixed at
 * construction.
 */
package com.aliyun.emas.apm.performance;

public final class ModeRunnable implements Runnable {
    public final int mode;
    public final LaunchTracker owner;
    public final LaunchMeasure argument;

    public ModeRunnable(LaunchTracker owner, LaunchMeasure argument, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.argument = argument;
    }

    @Override
    public final void run() {
        // Mode 0 finishes a custom launch, and every other value clears the measure.
        switch (mode) {
            case 0:
                this.owner.finishCustomLaunch(this.argument);
                return;
            default:
                this.owner.clearMeasure(this.argument);
                return;
        }
    }
}
