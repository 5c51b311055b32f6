// Stand-in for the Aliyun Log Android SDK's utils.TimeUtils: its server-time fetch (obfuscated a(url, headers)).
package com.aliyun.sls.android.producer.utils;

import android.os.SystemClock;
import java.net.HttpURLConnection;
import java.net.URL;

public final class TimeUtils {
    private static volatile long serverTimeSec, elapsedRealtimeAtSync;

    private TimeUtils() {
    }

    /** GETs url with the header name/value pairs and keeps the server time of its x-log-time header. */
    public static void a(String url, String[] headers) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            for (int i = 0; i + 1 < headers.length; i += 2) c.setRequestProperty(headers[i], headers[i + 1]);
            String time = c.getHeaderField("x-log-time");
            c.disconnect();
            if (time != null) {
                serverTimeSec = Long.parseLong(time.trim());
                elapsedRealtimeAtSync = SystemClock.elapsedRealtime();
            }
        } catch (Exception ignored) {
            // no server time: logs keep the local clock
        }
    }
}
