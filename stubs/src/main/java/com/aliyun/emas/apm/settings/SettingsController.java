// Stands for the APM SDK's SettingsController.
package com.aliyun.emas.apm.settings;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * No settings service is rebuilt: it answers from the Settings it is given (empty by default), so every event is
 * enabled, sampled at 1.0, and each transform applies its own defaults.
 */
public class SettingsController implements SettingProvider {
    private final Settings settings;
    private final Map<String, EventRuleTransform> transforms = new ConcurrentHashMap<>();
    private final Map<String, EventRule> rules = new ConcurrentHashMap<>();

    public SettingsController(Settings settings) {
        this.settings = settings;
    }

    @Override
    public void setTransform(String eventId, EventRuleTransform transform) {
        transforms.put(eventId, transform);
        rules.remove(eventId);
    }

    @Override
    public EventRule getEventRuleSync(String eventId) {
        EventRule rule = rules.get(eventId);
        if (rule == null) {
            rule = build(eventId);
            if (rule != null) rules.put(eventId, rule);
        }
        return rule;
    }

    @Override
    public Task<EventRule> getEventRuleAsync(String eventId) {
        return Tasks.forResult(getEventRuleSync(eventId));
    }

    public Task<Settings> getSettingsTask() {
        return Tasks.forResult(settings);
    }

    /** A settings fetch answered (obfuscated callback the app calls by name): the waiting task gets the settings. */
    public static void d(SettingsController controller, TaskCompletionSource<Settings> source, String key, Settings settings) {
        source.trySetResult(settings);
    }

    public Map<String, EventRule> getEventRules() {
        return rules;
    }

    private EventRule build(String eventId) {
        JSONObject json = settings.ruleJson(eventId);
        EventRuleTransform transform = transforms.get(eventId);
        try {
            EventRule rule = transform != null ? transform.transformRule(json) : new EventRule();
            rule.setEnable(json.optBoolean("enable", true));
            rule.setSampleRate(json.optDouble("sampleRate", 1.0));
            return rule;
        } catch (JSONException e) {
            return null;
        }
    }
}
