/*
 * Reports page-view timestamps for the enabled products and keeps unsent ones in a private file
 * until a report succeeds. start runs once: it registers for foreground and background events,
 * collects product ids by instantiating each configured component class, and triggers the first
 * report. Each trigger waits for the settings task, then on the executor merges the stored
 * timestamps with the current one and sends a "pv" payload. Success clears the file, and failure
 * appends the current timestamp. The callbacks use the reporter, startup time and executor, so
 * those setters need to run before start; without a settings controller nothing is fetched.
 */
package com.aliyun.emas.apm;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.aliyun.emas.apm.lifecycle.AppLifecycleSubject;
import com.aliyun.emas.apm.lifecycle.LifecycleObserver;
import com.aliyun.emas.apm.platforminfo.UserAgentPublisher;
import com.aliyun.emas.apm.report.ReportData;
import com.aliyun.emas.apm.report.Sdk;
import com.aliyun.emas.apm.settings.EventRule;
import com.aliyun.emas.apm.settings.Settings;
import com.aliyun.emas.apm.settings.SettingsController;
import com.google.android.gms.tasks.Task;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SessionReporter implements LifecycleObserver {

    private ApmReporter reporter;
    private Context context;
    private SettingsController settingsController;
    private StartupTime startupTime;
    private Set<String> productIds;
    private Executor executor;
    /**
     * elapsedRealtime of the last background event, so wall-clock changes do not affect the gap
     * check; 0 means the app has not gone to the background since start.
     */
    private long lastBackgroundTime = 0;
    private final AtomicBoolean started = new AtomicBoolean(false);

    @Override
    public void onForeground(Activity activity) {
        if (!started.get()) {
            return;
        }
        long current = SystemClock.elapsedRealtime();
        // Skips unless a background event came first and at least 30000 ms have passed. For
        // example, background at 100000 and foreground at 125000 gives a gap of 25000, which is
        // skipped; foreground at 140000 reports.
        if (lastBackgroundTime == 0 || current - lastBackgroundTime < 30000) {
            return;
        }
        // The wall-clock epoch time in ms becomes the page-view timestamp that is sent or stored.
        fetchSettings(new Date().getTime());
    }

    @Override
    public void onBackground(Activity activity) {
        if (!started.get()) {
            return;
        }
        lastBackgroundTime = SystemClock.elapsedRealtime();
        // A null timestamp adds no new page view; it only retries the timestamps already stored.
        fetchSettings(null);
    }

    private void fetchSettings(@Nullable Long timestamp) {
        // With no product ids nothing is fetched or reported, and any timestamp passed in is not
        // stored.
        if (productIds.isEmpty()) {
            return;
        }
        if (settingsController != null) {
            // handleSettings runs on the given executor only after the settings task succeeds.
            settingsController.getSettingsTask().addOnSuccessListener(executor, settings -> handleSettings(timestamp, settings));
        }
    }

    /**
     * 开启会话上报
     *
     * @param apmOptions ApmOptions
     */
    public void start(ApmOptions apmOptions) {
        // compareAndSet lets only the first call proceed, so later or concurrent calls return
        // without registering again.
        if (!started.compareAndSet(false, true)) {
            return;
        }
        context = apmOptions.getApplication().getApplicationContext();
        // 监听前后台
        AppLifecycleSubject.getInstance().addObserver(this);
        // 收集productIds
        this.productIds = new HashSet<>();
        List<Class<? extends BaseComponent>> componentTypes = apmOptions.getComponents();
        if (!componentTypes.isEmpty()) {
            for (Class<? extends BaseComponent> componentType : componentTypes) {
                try {
                    // Needs a no-argument constructor. Classes that fail to construct are skipped
                    // silently, and each instance is used only for its product id.
                    Constructor<? extends BaseComponent> constructor = componentType.getDeclaredConstructor();
                    BaseComponent component = constructor.newInstance();
                    String productId = component.getProductId();
                    if (!TextUtils.isEmpty(productId)) {
                        productIds.add(productId);
                    }
                } catch (Throwable e) {
                    // ignored
                }
            }
        }
        // 首次上报
        fetchSettings(new Date().getTime());
    }

    private void saveTimestamps(List<Long> timestamps) {

        // Opening in MODE_PRIVATE replaces any existing contents. A null or empty list then
        // deletes the file, so the next load returns an empty list.
        try (FileOutputStream fos = context.openFileOutput("emas-apm.adt", Context.MODE_PRIVATE)) {
            try (ObjectOutputStream os = new ObjectOutputStream(fos)) {
                if (timestamps == null || timestamps.isEmpty()) {
                    File file = new File(context.getFilesDir().getPath() + "/emas-apm.adt");
                    if (file.exists()) {
                        file.delete();
                    }
                } else {
                    Long[] array = new Long[timestamps.size()];
                    timestamps.toArray(array);
                    os.writeObject(array);
                    os.flush();
                }
            }
        } catch (Throwable e) {
            // ignored
        }
    }

    public void setSettingsController(SettingsController settingsController) {
        this.settingsController = settingsController;
    }

    public void setReporter(ApmReporter reporter) {
        this.reporter = reporter;
    }

    public void setStartupTime(StartupTime startupTime) {
        this.startupTime = startupTime;
    }

    public void setExecutor(Executor executor) {
        this.executor = executor;
    }

    private void handleSettings(Long timestamp, Settings settings) {

        List<Long> timestamps = loadTimestampsWith(timestamp);
        // Empty when nothing is stored and no current timestamp was given, as on a background
        // trigger with an empty file.
        if (timestamps.isEmpty()) {
            return;
        }

        reportTimestamps(timestamps, timestamp);
    }

    private void reportTimestamps(List<Long> timestamps, Long timestamp) {

        JSONObject sessionPayload = null;
        try {
            sessionPayload = buildPayload(timestamps);
        } catch (JSONException jsonException) {
            // ignored
        }
        // If the payload could not be built, the current timestamp is stored so a later trigger
        // retries it.
        if (sessionPayload == null) {
            if (timestamp != null && timestamp > 0) {
                addTimestamp(timestamp);
            }
            return;
        }

        // 数据即将上报到服务端
        Task<ReportData> reportTask = reporter.report(new ReportData(
                "pv",
                System.currentTimeMillis(),
                startupTime.getEpochMillis(),
                sessionPayload,
                new Sdk("1.9.0", "apm"),
                null, 1.0F, null, null,
                null, null, false, null));

        reportTask.addOnCompleteListener(executor, task -> handleTaskResult(timestamp, task));
    }

    private void handleTaskResult(Long timestamp, Task<ReportData> task) {
        // getResult is read only after isSuccessful. On success every stored timestamp is cleared,
        // including the ones just sent. On failure the stored ones remain and only the current one
        // is appended; for example, 3 stored plus a failed foreground report leaves 4.
        if (task.isSuccessful() && task.getResult().getSuccess()) {
            // 成功则清空缓存
            saveTimestamps(null);
        } else if (timestamp != null && timestamp > 0) {
            addTimestamp(timestamp);
        }
    }

    private JSONObject buildPayload(List<Long> timestamps) throws JSONException {
        // The payload holds "components" (product ids), "timestamps", "configs" (each event rule's
        // enabled flag, only with a settings controller) and "sdkModules" (only when the publisher
        // returns a non-empty array).
        JSONObject payload = new JSONObject();
        JSONArray productIds = new JSONArray();
        for (String productId : this.productIds) {
            if (!TextUtils.isEmpty(productId)) {
                productIds.put(productId);
            }
        }
        payload.put("components", productIds);
        JSONArray pvDates = new JSONArray();
        for (Long time : timestamps) {
            pvDates.put(time);
        }
        payload.put("timestamps", pvDates);
        if (settingsController != null) {
            JSONObject tags = new JSONObject();
            Set<String> keys = settingsController.getEventRules().keySet();
            for (String key : keys) {
                // The rule map is read again for each key, and keys whose rule is null are left
                // out of "configs".
                EventRule rule = settingsController.getEventRules().get(key);
                if (rule != null) {
                    tags.put(key, rule.isEnable());
                }
            }
            payload.put("configs", tags);
        }
        UserAgentPublisher userAgentPublisher = ApmContext.getInstance().get(UserAgentPublisher.class);
        if(userAgentPublisher!= null){
            JSONArray jsonArray = userAgentPublisher.getLibraryVersions();
            if (jsonArray != null && jsonArray.length() > 0) {
                payload.put("sdkModules", jsonArray);
            }
        }

        return payload;
    }

    private List<Long> loadTimestampsWith(Long now) {
        List<Long> timestamps = loadTimestamps();
        // Null or a non-positive value means there is no current page view to add.
        if (now == null || now <= 0) {
            return timestamps;
        }
        timestamps.add(now);
        return timestamps;
    }

    private void addTimestamp(long timestamp) {
        List<Long> timestamps = loadTimestamps();
        // Keeps at most 600 stored timestamps by dropping the oldest first, so adding to a full
        // list leaves it at 600.
        if (timestamps.size() >= 600) {
            timestamps.remove(0);
        }
        timestamps.add(timestamp);
        saveTimestamps(timestamps);
    }


    private List<Long> loadTimestamps() {
        // A mutable ArrayList is returned so callers can append to it; any failure, including a
        // missing file, yields an empty list.
        List<Long> timestamps = new ArrayList<>();
        try (FileInputStream fis = context.openFileInput("emas-apm.adt")) {
            try (ObjectInputStream is = new ObjectInputStream(fis)) {
                // available is measured after ObjectInputStream has read the stream header. A
                // count of 0 or one above 40960 bytes skips reading, which leaves the list empty.
                int available = fis.available();
                if (available != 0 && available <= 40960) {
                    Long[] array = (Long[]) is.readObject();
                    if (array != null && array.length > 0) {
                        timestamps.addAll(Arrays.asList(array));
                    }
                }
            }
        } catch (Throwable e) {
            // ignored
        }

        return timestamps;
    }



}
