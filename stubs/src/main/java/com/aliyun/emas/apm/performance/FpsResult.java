// Stands for the performance SDK's FpsResult: frame rate and frame counts of one measured scroll.
package com.aliyun.emas.apm.performance;

public final class FpsResult {
    public final double fps;
    public final int totalFrameCount;
    public final int slowFrameCount;
    public final int skipFrameCount;
    public final int frozenFrameCount;

    public FpsResult(double fps, int totalFrameCount, int slowFrameCount, int skipFrameCount, int frozenFrameCount) {
        this.fps = fps;
        this.totalFrameCount = totalFrameCount;
        this.slowFrameCount = slowFrameCount;
        this.skipFrameCount = skipFrameCount;
        this.frozenFrameCount = frozenFrameCount;
    }
}
