/*
 * Identifies the performance product by the fixed product id performanceAnalysis, returned from
 * getProductId.
 */
package com.aliyun.emas.apm.performance;

import androidx.annotation.NonNull;

import com.aliyun.emas.apm.BaseComponent;

public class ApmPerformanceComponent extends BaseComponent {

    @NonNull
    @Override
    public String getProductId() {
        return "performanceAnalysis";
    }
}
