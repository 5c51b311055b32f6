// Stand-in for the Aliyun Log Android SDK's LogProducerCallback: told the result of every batch sent.
package com.aliyun.sls.android.producer;

public interface LogProducerCallback {
    void onCall(int resultCode, String reqId, String errorMessage, int logBytes, int compressedBytes);
}
