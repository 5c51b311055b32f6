// Stand-in for GroMore's eCPM info of a shown ad (Pangle/CSJ SDK): the stand-in ad has its slot and a request id, no network or price.
package com.bytedance.sdk.openadsdk.mediation.manager;

import java.util.Map;
import java.util.UUID;

public class MediationAdEcpmInfo {
    private final String slotId;
    private final String requestId = UUID.randomUUID().toString();

    public MediationAdEcpmInfo(String slotId) { this.slotId = slotId; }

    public String getSdkName() { return null; }

    public String getCustomSdkName() { return null; }

    public String getSlotId() { return slotId; }

    public String getEcpm() { return null; }

    public String getRequestId() { return requestId; }

    public Map<String, String> getCustomData() { return null; }
}
