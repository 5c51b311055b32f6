/*
 * Event rule carrying a fetch interval in milliseconds, which defaults to 300000 (5 minutes) until
 * it is set.
 */
package com.aliyun.emas.apm;

import com.aliyun.emas.apm.settings.EventRule;

import java.util.concurrent.TimeUnit;

public class FetchIntervalRule extends EventRule {

    private long fetchIntervalMillis = TimeUnit.MINUTES.toMillis(5);

    public void setFetchIntervalMillis(long fetchIntervalMillis) {
        this.fetchIntervalMillis = fetchIntervalMillis;
    }

    public long getFetchIntervalMillis() {
        return fetchIntervalMillis;
    }
}
