// Stands for the APM SDK's TriggerType: why a report trigger fires.
package com.aliyun.emas.apm.report;

public enum TriggerType {
    SWITCHING_FG, SWITCHING_BG, PERIODIC
}
