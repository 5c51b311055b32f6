// Stands for the APM SDK's SettingProvider: the rule of each event id, now or as a task.
package com.aliyun.emas.apm.settings;

import com.google.android.gms.tasks.Task;

public interface SettingProvider {
    Task<EventRule> getEventRuleAsync(String eventId);

    EventRule getEventRuleSync(String eventId);

    void setTransform(String eventId, EventRuleTransform transform);
}
