// Stands for the memory monitor's DeviceInfoCollector: the device as JSON, within the privacy switches.
package com.aliyun.emas.apm.mem.monitor;

import android.content.Context;
import android.os.Build;

import com.aliyun.emas.apm.PrivacySwitchStore;
import com.aliyun.emas.apm.util.DeviceUtils;

import org.json.JSONException;
import org.json.JSONObject;

public final class DeviceInfoCollector {
    /**
     * Shared instance; collect keeps no state between calls.
     */
    public static final DeviceInfoCollector instance = new DeviceInfoCollector();

    public StringBuilder collect(Context context) {
        PrivacySwitchStore privacy = PrivacySwitchStore.getInstance();
        JSONObject json = new JSONObject();
        try {
            // Every key is always written; a privacy switch that is off gives an empty string for
            // model, version or resolution, while brand, language, hardware, emulator and root
            // checks are not gated.
            json.put("brand", Build.BRAND).put("os", "Android")
                    .put("model", privacy.isCollectDeviceModel() ? Build.MODEL : "")
                    .put("version", privacy.isCollectOsVersion() ? Build.VERSION.RELEASE : "")
                    .put("resolution", privacy.isCollectScreenResolution() ? DeviceUtils.getResolution(context) : "")
                    .put("language", DeviceUtils.getLanguage()).put("arch", DeviceUtils.getDeviceArchitecture())
                    .put("cores", DeviceUtils.getDeviceCores()).put("ram", DeviceUtils.calculateTotalRamInBytes(context))
                    .put("diskSpace", DeviceUtils.getDiskSpace()).put("simulator", DeviceUtils.isEmulator(context))
                    .put("state", DeviceUtils.getDeviceState(context)).put("jailbroken", DeviceUtils.isRooted(context));
        } catch (JSONException ignored) {
        }
        // Returns a StringBuilder holding the compact JSON text.
        return new StringBuilder(json.toString());
    }
}
