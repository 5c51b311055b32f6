// Stands for the network monitor's DnsStartEvent.
package com.alibaba.sdk.android.networkmonitor;

public class DnsStartEvent extends NamedEvent {
    public DnsStartEvent(long timestamp) {
        super("dnsS", timestamp);
    }

    public void setDomainName(String domain) { put("domainName", domain); }
}
