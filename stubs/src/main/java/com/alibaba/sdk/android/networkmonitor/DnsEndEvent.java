// Stands for the network monitor's DnsEndEvent.
package com.alibaba.sdk.android.networkmonitor;

public class DnsEndEvent extends NamedEvent {
    public DnsEndEvent(long timestamp) {
        super("dnsE", timestamp);
    }

    public void setDomainName(String domain) { put("domainName", domain); }

    public void setIps(java.util.List ips) { put("ips", new org.json.JSONArray(ips)); }
}
