// Stands for the APM SDK's crash analysis product.
package com.aliyun.emas.apm.crash;

import com.aliyun.emas.apm.BaseComponent;

public class ApmCrashAnalysisComponent extends BaseComponent {
    @Override
    public String getProductId() {
        return "crashAnalysis";
    }
}
