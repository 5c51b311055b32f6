// Stands for the APM SDK's remote log (TLog) product.
package com.aliyun.emas.apm.remote.log;

import com.aliyun.emas.apm.BaseComponent;

public class ApmRemoteLogComponent extends BaseComponent {
    @Override
    public String getProductId() {
        return "remoteLog";
    }
}
