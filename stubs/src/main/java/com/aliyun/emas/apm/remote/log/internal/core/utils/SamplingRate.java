// Stands for the remote log SDK's SamplingRate: ids whose hash modulo max_ceil lies in [floor, ceil) are sampled.
package com.aliyun.emas.apm.remote.log.internal.core.utils;

public class SamplingRate {
    public int sampling_floor;
    public int sampling_ceil;
    public int sampling_max_ceil;

    public boolean isValid() {
        return sampling_max_ceil > 0 && sampling_floor >= 0 && sampling_floor <= sampling_ceil
                && sampling_ceil <= sampling_max_ceil;
    }
}
