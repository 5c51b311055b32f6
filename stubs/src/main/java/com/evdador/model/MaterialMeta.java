// Stand-in for the ad SDK's material (creative) data of an ad (com.evdador; no public artifact).
package com.evdador.model;

import org.json.JSONObject;

public class MaterialMeta {
    private int saasStatus = -1001;
    private final JSONObject eventExtra = new JSONObject();
    private final JSONObject reportData = new JSONObject();

    public int getSaasStatus() { return saasStatus; }

    public void setSaasStatus(int saasStatus) { this.saasStatus = saasStatus; }

    public JSONObject getEventExtra() { return eventExtra; }

    public JSONObject getReportData() { return reportData; }
}
