/*
 * Decides whether this device falls inside a sampling window by hashing its utdid into a bucket
 * and comparing the bucket with the rate's floor and ceiling. A null or invalid rate, or an empty
 * utdid, never samples.
 */
package com.aliyun.emas.apm.remote.log.internal.core.utils;

import android.text.TextUtils;

import com.aliyun.emas.apm.remote.log.LogLevel;
import com.aliyun.emas.apm.remote.log.RemoteLogManager;

public abstract class SamplingUtils {

    public static boolean isSampled(SamplingRate samplingRate) {
        if (samplingRate == null || !samplingRate.isValid()) {
            RemoteLogManager.getInstance().log(LogLevel.D, "sampling rate is " + (samplingRate == null ? "null" : "invalid"));
            return false;
        }

        String utdid = RemoteLogManager.getUtdid();

        if (TextUtils.isEmpty(utdid)) {
            RemoteLogManager.getInstance().log(LogLevel.D, "utdid is empty, not hit sampling");
            return false;
        }

        // Masking the sign bit keeps the hash non-negative, so the modulo yields a bucket from 0
        // up to sampling_max_ceil minus one. For example, with max 10000, floor 0 and ceil 2500, a
        // hash of 123456 gives bucket 3456, which is not sampled.
        final int hash = utdid.hashCode() & Integer.MAX_VALUE;
        boolean hitSampling = (hash % samplingRate.sampling_max_ceil) >= samplingRate.sampling_floor
                && (hash % samplingRate.sampling_max_ceil) < samplingRate.sampling_ceil;

        if (!hitSampling) {
            StringBuilder sb = new StringBuilder();
            sb.append("hash: ").append(hash).append(", ")
                    .append("floor: ").append(samplingRate.sampling_floor).append(", ")
                    .append("ceil: ").append(samplingRate.sampling_ceil);

            RemoteLogManager.getInstance().log(LogLevel.D, sb.toString());
        }

        return hitSampling;
    }

}
