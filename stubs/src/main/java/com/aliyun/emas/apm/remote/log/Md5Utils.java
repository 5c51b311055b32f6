// Stands for the remote log SDK's Md5Utils: MD5 as lowercase hex.
package com.aliyun.emas.apm.remote.log;

import com.aliyun.emas.apm.util.HmacUtils;

public final class Md5Utils {
    private Md5Utils() {
    }

    public static String md5(byte[] data) {
        return HmacUtils.getMD5String(data);
    }
}
