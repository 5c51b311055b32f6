// Stands for the crash SDK's BatteryInfo: level and charging state from the sticky battery broadcast.
package com.aliyun.emas.apm.crash;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

public final class BatteryInfo {
    private final Float level;
    private final int velocity;

    private BatteryInfo(Float level, int velocity) {
        this.level = level;
        this.velocity = velocity;
    }

    public static BatteryInfo of(Context context) {
        Intent battery = null;
        try {
            battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        } catch (Exception ignored) {
        }
        if (battery == null) return new BatteryInfo(null, 0);
        int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        int status = battery.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        boolean plugged = battery.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) != 0;
        int velocity = status == BatteryManager.BATTERY_STATUS_FULL ? 3 : plugged ? 2 : 1;
        return new BatteryInfo(level >= 0 && scale > 0 ? level / (float) scale : null, velocity);
    }

    public Float level() {
        return level;
    }

    /** 1 discharging, 2 charging, 3 full. */
    public int velocity() {
        return velocity;
    }
}
