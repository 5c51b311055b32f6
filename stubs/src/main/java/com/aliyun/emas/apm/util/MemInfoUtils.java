// Stands for the APM SDK's MemInfoUtils: /proc/meminfo as JSON (values in kB).
package com.aliyun.emas.apm.util;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.FileReader;

public final class MemInfoUtils {
    public JSONObject getMemInfoJson() {
        JSONObject json = new JSONObject();
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/meminfo"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                String[] parts = line.split(":\\s*");
                if (parts.length == 2) json.put(parts[0], parts[1].replace(" kB", "").trim());
            }
        } catch (Exception ignored) {
        }
        return json;
    }
}
