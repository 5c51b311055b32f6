// Stands for the APM SDK's memory monitor product.
package com.aliyun.emas.apm.mem.monitor;

import com.aliyun.emas.apm.BaseComponent;

public class ApmMemMonitorComponent extends BaseComponent {
    @Override
    public String getProductId() {
        return "memMonitor";
    }
}
