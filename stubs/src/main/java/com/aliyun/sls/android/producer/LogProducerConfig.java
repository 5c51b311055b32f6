// Stand-in for the Aliyun Log Android SDK's LogProducerConfig: where and how a LogProducerClient sends.
package com.aliyun.sls.android.producer;

import android.content.Context;

public class LogProducerConfig {
    volatile String endpoint, project, logstore, accessKeyId, accessKeySecret, securityToken, topic = "";
    volatile int packetLogCount = 1024, packetTimeoutMs = 3000, ntpTimeOffsetSec;

    public LogProducerConfig(Context context, String endpoint, String project, String logstore,
                             String accessKeyId, String accessKeySecret) throws LogProducerException {
        this(context, endpoint, project, logstore, accessKeyId, accessKeySecret, null);
    }

    public LogProducerConfig(Context context, String endpoint, String project, String logstore,
                             String accessKeyId, String accessKeySecret, String securityToken) throws LogProducerException {
        if (endpoint == null || endpoint.isEmpty() || logstore == null || logstore.isEmpty()) {
            throw new LogProducerException("endpoint and logstore are required");
        }
        this.endpoint = endpoint;
        this.project = project;
        this.logstore = logstore;
        resetSecurityToken(accessKeyId, accessKeySecret, securityToken);
    }

    public void resetSecurityToken(String accessKeyId, String accessKeySecret, String securityToken) {
        this.accessKeyId = accessKeyId;
        this.accessKeySecret = accessKeySecret;
        this.securityToken = securityToken;
    }

    public void setEndpoint(String endpoint) { this.endpoint = endpoint; }
    public void setProject(String project) { this.project = project; }
    public void setLogstore(String logstore) { this.logstore = logstore; }
    public void setTopic(String topic) { this.topic = topic; }
    public void setPacketLogCount(int count) { this.packetLogCount = Math.max(1, count); }
    public void setPacketTimeout(int timeoutMs) { this.packetTimeoutMs = Math.max(1, timeoutMs); }
    public void setNtpTimeOffset(int offsetSec) { this.ntpTimeOffsetSec = offsetSec; }

    // The stand-in keeps unsent logs in memory only: the size and persistence settings are accepted and not used.
    public void setPacketLogBytes(int bytes) { }
    public void setPersistent(int persistent) { }
    public void setPersistentFilePath(String path) { }
    public void setPersistentForceFlush(int forceFlush) { }
    public void setPersistentMaxFileCount(int count) { }
    public void setPersistentMaxFileSize(int size) { }
    public void setPersistentMaxLogCount(int count) { }
}
