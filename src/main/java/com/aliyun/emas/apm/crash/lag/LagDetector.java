// Stands for the crash SDK's LagDetector.
package com.aliyun.emas.apm.crash.lag;

import android.os.Handler;
import android.util.Printer;

import com.aliyun.emas.apm.crash.internal.lag.CrashAnalysisLagHandler;
import com.aliyun.emas.apm.crash.internal.lag.LagInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The main looper's message log. A message that runs longer than the rule's threshold is a lag; from the threshold
 * on, the main thread's stack is sampled on the LagMonitor thread.
 */
public class LagDetector implements Printer {
    private final LagDetectorDelegate delegate;
    /**
     * Sampling and the lag callback both run on the LagMonitor thread's handler, off the main
     * thread.
     */
    private final Handler monitor = LagMonitor.Companion.getHandler();
    private final List<StackTraceElement[]> samples = new ArrayList<>();
    private volatile CrashAnalysisLagHandler handler;
    /**
     * Defaults until configure runs: 3000 ms threshold, 300 ms sampling interval, and a sample
     * rate of 1.
     */
    private long threshold = 3000;
    private long interval = 300;
    private float sampleRate = 1f;
    private long startTime;
    private long startElapsed;
    private long startCpu;
    /**
     * Takes one main-thread stack, then re-posts itself every interval until the message ends and
     * removeCallbacks cancels it.
     */
    private final Runnable sampler = new Runnable() {
        @Override
        public void run() {
            synchronized (samples) {
                samples.add(delegate.mainThreadStack());
            }
            monitor.postDelayed(this, interval);
        }
    };

    public LagDetector(LagDetectorDelegate delegate) {
        this.delegate = delegate;
    }

    public void configure(LagEventRule rule) {
        threshold = rule.getLagThreshold();
        // Samples ten times per threshold, but never more often than every 50 ms: a threshold of
        // 3000 gives 300, and 200 gives 50.
        interval = Math.max(50, threshold / 10);
        sampleRate = (float) rule.getSampleRate();
    }

    public CrashAnalysisLagHandler getHandler() {
        return handler;
    }

    public void setHandler(CrashAnalysisLagHandler handler) {
        this.handler = handler;
    }

    @Override
    public void println(String line) {
        // Android's Looper logs a line starting with ">>>>>" before each message and one starting
        // with "<<<<<" after it, so each pair brackets one message.
        if (line.startsWith(">>>>>")) {
            startTime = System.currentTimeMillis();
            startElapsed = delegate.elapsedRealtime();
            startCpu = delegate.mainThreadCpuTime();
            synchronized (samples) {
                samples.clear();
            }
            monitor.postDelayed(sampler, threshold);
        } else if (line.startsWith("<<<<<") && startElapsed > 0) {
            monitor.removeCallbacks(sampler);
            long endElapsed = delegate.elapsedRealtime();
            CrashAnalysisLagHandler h = handler;
            // Example: start at 1000 and end at 4500 with a threshold of 3000 gives 3500, which is
            // a lag; samples were taken at 4000 and 4300.
            if (endElapsed - startElapsed >= threshold && h != null) {
                List<StackTraceElement[]> taken;
                synchronized (samples) {
                    taken = new ArrayList<>(samples);
                }
                // The wall-clock end is the start wall time plus the elapsed duration, so a clock
                // change during the message does not skew it.
                LagInfo info = new LagInfo(startTime, startTime + endElapsed - startElapsed, startElapsed, endElapsed,
                        delegate.mainThreadCpuTime() - startCpu, threshold, interval, sampleRate, taken);
                // Delivered on the monitor thread to the handler read above, so a later setHandler
                // does not redirect this lag.
                monitor.post(() -> h.onLagCaught(info));
            }
            // Reset so that a second end line cannot report the same message again.
            startElapsed = 0;
        }
    }
}
