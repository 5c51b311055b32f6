// Stands for the remote log SDK's EncodeUtils: Base64 without line breaks.
package com.aliyun.emas.apm.remote.log;

import android.util.Base64;

public final class EncodeUtils {
    private EncodeUtils() {
    }

    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
