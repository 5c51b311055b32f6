// Stand-in for the Aliyun Log Android SDK's LogProducerException: thrown when a producer cannot be set up.
package com.aliyun.sls.android.producer;

public class LogProducerException extends Exception {
    public LogProducerException(String message) {
        super(message);
    }
}
