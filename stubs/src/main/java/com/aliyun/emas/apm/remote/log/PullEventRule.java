// Stands for the remote log SDK's rule of the "tlog" event: whether and how often tasks are pulled.
package com.aliyun.emas.apm.remote.log;

import com.aliyun.emas.apm.settings.EventRule;

public class PullEventRule extends EventRule {
    private boolean periodicPull;
    private Integer pullModel;
    private Long pullInterval;

    public boolean isPeriodicPull() { return periodicPull; }

    public Integer getPullModel() { return pullModel; }

    public Long getPullInterval() { return pullInterval; }
}
