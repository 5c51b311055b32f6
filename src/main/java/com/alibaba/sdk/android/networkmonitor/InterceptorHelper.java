/*
 * Provides the shared event pipeline that turns network-call callbacks into HttpTransaction
 * records and reports them. Each timed on* method reads the elapsed-realtime clock on the caller's
 * thread, then posts a runnable to the monitor dispatcher's handler. That runnable finds the
 * call's record through the subclass's getRecord and adds timing fields and an event. onCallStart
 * creates the record, subject to the configured sample rate. The end, failure and follow-up
 * callbacks remove the record and pass it to reportRecord, which converts it to JSON and hands it
 * to the monitor config. Subclasses decide how calls are keyed and supply the stale-record sweep,
 * which a self-repeating cleanup task runs every five minutes.
 */
package com.alibaba.sdk.android.networkmonitor;

import android.os.SystemClock;
import android.text.TextUtils;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public abstract class InterceptorHelper {
    /**
     * Set by the first sampled onCallStart, so the cleanup loop is scheduled only once per
     * instance; it is never reset.
     */
    public final AtomicBoolean cleanupScheduled = new AtomicBoolean(false);
    /**
     * Runs the subclass sweep, then re-posts itself with the same five-minute delay, so once
     * started the cleanup keeps repeating on the dispatcher's handler.
     */
    public final Runnable cleanupTask = new Runnable() {

        @Override
        public void run() {
            MonitorLog.debug("InterceptorHelper", "clean up starting");
            InterceptorHelper.this.cleanUpStaleRecords();
            MonitorDispatcher.getInstance().getHandler().postDelayed(this, 5 * 60 * 1000);
        }
    };

    public abstract String getLogTag();

    /**
     * Subclasses map a call object to its transaction; every posted runnable below goes through
     * these three methods, so they define what counts as the same call.
     */
    public abstract void putRecord(Object callKey, HttpTransaction record);

    public abstract HttpTransaction getRecord(Object callKey);

    public abstract HttpTransaction removeRecord(Object callKey);

    /**
     * In the shown code this is called only from cleanupTask.
     */
    public abstract void cleanUpStaleRecords();

    public void onCallStart(final Object call, final String url, final String clientImpl, final String method) {
        // The timestamp is taken before posting, so it records when the callback fired rather than
        // when the handler ran; every timed event below follows the same pattern.
        final long timestamp = SystemClock.elapsedRealtime();
        MonitorDispatcher.getInstance().getHandler().post(new Runnable() {

            @Override
            public void run() {
                MonitorLog.debug(getLogTag(), "callStart: call = " + call.toString());
                double sampleRate = MonitorConfig.getInstance().getSampleRate(url);
                // A rate of zero or less creates no record, so every later event for this call
                // finds nothing and returns early.
                if (sampleRate <= 0) {
                    return;
                }
                // Start time, URL, client name, method and the fetS event are all filled in before
                // putRecord makes the record visible to later events.
                HttpTransaction record = new HttpTransaction(sampleRate);
                record.setCallStartTime(timestamp);
                record.setUrl(url);
                record.setClientType(clientImpl);
                record.setMethod(method);
                record.addEvent(new NamedEvent("fetS", timestamp));
                putRecord(call, record);
                // compareAndSet lets only the first sampled call schedule the cleanup; the first
                // sweep runs five minutes (300000 ms) after that call.
                if (cleanupScheduled.compareAndSet(false, true)) {
                    MonitorDispatcher.getInstance().getHandler().postDelayed(cleanupTask, 5 * 60 * 1000);
                }
            }
        });
    }

    public void onDnsStart(final Object call, final String domainName) {
        final long timestamp = SystemClock.elapsedRealtime();
        MonitorDispatcher.getInstance().getHandler().post(new Runnable() {

            @Override
            public void run() {
                // Events whose call has no record, because it was not sampled or has already
                // ended, are dropped here; the same check guards each handler below.
                HttpTransaction record = getRecord(call);
                if (record == null) {
                    return;
                }
                record.setDnsStartTime(timestamp);
                DnsStartEvent event = new DnsStartEvent(timestamp);
                event.setDomainName(domainName);
                record.addEvent(event);
                MonitorLog.debug(getLogTag(), "dnsStart: call = " + call.toString() + ", domainName = " + domainName);
            }
        });
    }

    public void onRequestHeadersStart(final Object call, final String headers) {
        final long timestamp = SystemClock.elapsedRealtime();
        MonitorDispatcher.getInstance().getHandler().post(new Runnable() {

            @Override
            public void run() {
                HttpTransaction record = getRecord(call);
                if (record == null) {
                    return;
                }
                record.setRequestHeadersStartTime(timestamp);
                RequestHeadersStartEvent event = new RequestHeadersStartEvent(timestamp);
                // The headers string is kept only on the start event; onRequestHeadersEnd is what
                // copies headers onto the record.
                event.setHeaders(headers);
                record.addEvent(event);
                MonitorLog.debug(getLogTag(), "requestHeadersStart: call = " + call.toString());
            }
        });
    }

    public void onRequestHeadersEnd(final Object call, final String headers) {
        final long timestamp = SystemClock.elapsedRealtime();
        MonitorDispatcher.getInstance().getHandler().post(new Runnable() {

            @Override
            public void run() {
                HttpTransaction record = getRecord(call);
                if (record == null) {
                    return;
                }
                record.setRequestHeadersEndTime(timestamp);
                // The header text is stored on the record as well as on the reqHE event.
                record.addRequestHeader(headers);
                HeadersEvent event = new HeadersEvent("reqHE", timestamp);
                event.setHeaders(headers);
                record.addEvent(event);
                MonitorLog.debug(getLogTag(), "requestHeadersEnd: call = " + call.toString() + ", headers: " + headers);
            }
        });
    }

    public void onSecureConnectStart(final Object call) {
        final long timestamp = SystemClock.elapsedRealtime();
        MonitorDispatcher.getInstance().getHandler().post(new Runnable() {

            @Override
            public void run() {
                HttpTransaction record = getRecord(call);
                if (record == null) {
                    return;
                }
                record.setSecureConnectStartTime(timestamp);
                record.addEvent(new NamedEvent("sConS", timestamp));
                MonitorLog.debug(getLogTag(), "secureConnectStart: call = " + call.toString());
            }
        });
    }

    public void onSecureConnectEnd(final Object call, final String tlsVersion) {
        final long timestamp = SystemClock.elapsedRealtime();
        MonitorDispatcher.getInstance().getHandler().post(new Runnable() {

            @Override
            public void run() {
                HttpTransaction record = getRecord(call);
                if (record == null) {
                    return;
                }
                record.setSecureConnectEndTime(timestamp);
                SecureConnectEndEvent event = new SecureConnectEndEvent(timestamp);
                // The TLS version goes only to the event here; the record's TLS version is set in
                // onConnectionAcquired.
                event.setTlsVersion(tlsVersion);
                record.addEvent(event);
                MonitorLog.debug(getLogTag(), "secureConnectEnd: call = " + call.toString() + ", tlsVersion = " + tlsVersion);
            }
        });
    }

    public void onCorrectRequest(final Object call, final String fullPath) {
        // Empty paths are rejected before posting, so no task is queued; no timestamp is taken
        // because only the URL changes.
        if (TextUtils.isEmpty(fullPath)) {
            return;
        }
        MonitorDispatcher.getInstance().getHandler().post(new Runnable() {

            @Override
            public void run() {
                HttpTransaction record = getRecord(call);
                if (record == null) {
                    return;
                }
                // correctUrl reports whether the record's URL changed, and the result is only
                // logged.
                boolean corrected = record.correctUrl(fullPath);
                MonitorLog.debug(getLogTag(), "correctRequest: call = " + call.toString() + ", corrected = " + corrected);
            }
        });
    }

    public void onResponseBodyStart(final Object call) {
        final long timestamp = SystemClock.elapsedRealtime();
        MonitorDispatcher.getInstance().getHandler().post(new Runnable() {

            @Override
            public void run() {
                HttpTransaction record = getRecord(call);
                if (record == null) {
                    return;
                }
                record.setResponseBodyStartTime(timestamp);
                record.addEvent(new NamedEvent("resBS", timestamp));
                MonitorLog.debug(getLogTag(), "responseBodyStart: call = " + call.toString());
            }
        });
    }

    public void onResponseBodyEnd(final Object call, final long byteCount) {
        final long timestamp = SystemClock.elapsedRealtime();
        MonitorDispatcher.getInstance().getHandler().post(new Runnable() {

            @Override
            public void run() {
                HttpTransaction record = getRecord(call);
                if (record == null) {
                    return;
                }
                record.setResponseBodyEndTime(timestamp);
                // The byte count comes straight from the caller and is stored on both the record
                // and the resBE event.
                record.setResponseBodyBytes(byteCount);
                TimingEvent event = new TimingEvent("resBE", timestamp);
                event.setByteCount(byteCount);
                record.addEvent(event);
                MonitorLog.debug(getLogTag(), "responseBodyEnd: call = " + call.toString() + ", byteCount = " + byteCount);
            }
        });
    }

    public void onResponseHeadersStart(final Object call) {
        final long timestamp = SystemClock.elapsedRealtime();
        MonitorDispatcher.getInstance().getHandler().post(new Runnable() {

            @Override
            public void run() {
                HttpTransaction record = getRecord(call);
                if (record == null) {
                    return;
                }
                record.setResponseHeadersStartTime(timestamp);
                record.addEvent(new NamedEvent("resHS", timestamp));
                MonitorLog.debug(getLogTag(), "responseHeadersStart: call = " + call.toString());
            }
        });
    }

    public void onResponseHeadersEnd(final Object call, final String headers, final int code) {
        final long timestamp = SystemClock.elapsedRealtime();
        MonitorDispatcher.getInstance().getHandler().post(new Runnable() {

            @Override
            public void run() {
                HttpTransaction record = getRecord(call);
                if (record == null) {
                    return;
                }
                record.setResponseHeadersEndTime(timestamp);
                // The headers, status code and end time all come from this one callback, and the
                // code is also copied onto the resHE event.
                record.addResponseHeader(headers);
                record.setResponseCode(code);
                HeadersEvent event = new HeadersEvent("resHE", timestamp);
                event.setHeaders(headers);
                event.setCode(code);
                record.addEvent(event);
                MonitorLog.debug(getLogTag(), "responseHeadersEnd: call = " + call.toString() + ", headers = " + headers + ",code = " + code);
            }
        });
    }

    public void onCallEnd(final Object call) {
        final long timestamp = SystemClock.elapsedRealtime();
        MonitorDispatcher.getInstance().getHandler().post(new Runnable() {

            @Override
            public void run() {
                // Removing the record first means events posted after the end find no record and
                // are ignored, and a repeated end reports nothing.
                HttpTransaction record = removeRecord(call);
                if (record == null) {
                    return;
                }
                record.setCallEndTime(timestamp);
                record.addEvent(new NamedEvent("callE", timestamp));
                MonitorLog.debug(getLogTag(), "callEnd: call = " + call.toString());
                reportRecord(record);
            }
        });
    }

    public void onForceEnd(final Object call) {
        final long timestamp = SystemClock.elapsedRealtime();
        MonitorDispatcher.getInstance().getHandler().post(new Runnable() {

            @Override
            public void run() {
                // Ends the call like onCallEnd, with the same callE event; only the log text
                // differs.
                HttpTransaction record = removeRecord(call);
                if (record == null) {
                    return;
                }
                record.setCallEndTime(timestamp);
                record.addEvent(new NamedEvent("callE", timestamp));
                MonitorLog.debug(getLogTag(), "forceEnd: call = " + call.toString());
                reportRecord(record);
            }
        });
    }

    public void onCallFailed(final Object call, final Throwable throwable) {
        final long timestamp = SystemClock.elapsedRealtime();
        MonitorDispatcher.getInstance().getHandler().post(new Runnable() {

            @Override
            public void run() {
                // The failure is marked with a callF event instead of callE, and the throwable is
                // attached to the record before it is reported.
                HttpTransaction record = removeRecord(call);
                if (record == null) {
                    return;
                }
                record.setCallEndTime(timestamp);
                record.addEvent(new NamedEvent("callF", timestamp));
                MonitorLog.debug(getLogTag(), "callFailed: call = " + call.toString() + ", exception = " + HttpTransaction.describeError(throwable));
                record.setError(throwable);
                reportRecord(record);
            }
        });
    }

    public void onRequestBodyStart(final Object call) {
        final long timestamp = SystemClock.elapsedRealtime();
        MonitorDispatcher.getInstance().getHandler().post(new Runnable() {

            @Override
            public void run() {
                HttpTransaction record = getRecord(call);
                if (record == null) {
                    return;
                }
                // Sets the start time on every call, without the first-chunk check used by the
                // connection-specific body tracking.
                record.setRequestBodyStartTime(timestamp);
                record.addEvent(new NamedEvent("reqBS", timestamp));
                MonitorLog.debug(getLogTag(), "requestBodyStart: call = " + call.toString());
            }
        });
    }

    public void onDnsEnd(final Object call, final String domainName, final List ips) {
        final long timestamp = SystemClock.elapsedRealtime();
        MonitorDispatcher.getInstance().getHandler().post(new Runnable() {

            @Override
            public void run() {
                HttpTransaction record = getRecord(call);
                if (record == null) {
                    return;
                }
                // The resolved address list goes only to the event; the record keeps just the end
                // time.
                record.setDnsEndTime(timestamp);
                DnsEndEvent event = new DnsEndEvent(timestamp);
                event.setDomainName(domainName);
                event.setIps(ips);
                record.addEvent(event);
                MonitorLog.debug(getLogTag(), "dnsEnd: call = " + call.toString() + ", domainName = " + domainName + ", ip num = " + ips.size());
            }
        });
    }

    public void onConnectStart(final Object call, final InetSocketAddress inetSocketAddress, final Proxy proxy) {
        final long timestamp = SystemClock.elapsedRealtime();
        MonitorDispatcher.getInstance().getHandler().post(new Runnable() {

            @Override
            public void run() {
                HttpTransaction record = getRecord(call);
                if (record == null) {
                    return;
                }
                record.setConnectStartTime(timestamp);
                // The remote address is stored only when the socket address is resolved; a null or
                // unresolved address leaves the record's address unchanged.
                if (inetSocketAddress != null) {
                    InetAddress address = inetSocketAddress.getAddress();
                    if (address != null) {
                        record.setRemoteAddress(address.getHostAddress(), inetSocketAddress.getPort());
                    }
                }
                // The network type is captured here and again when a connection is acquired.
                record.setNetworkType(MonitorConfig.getInstance().getNetworkType());
                ConnectStartEvent event = new ConnectStartEvent(timestamp);
                event.setAddress(inetSocketAddress);
                event.setProxy(proxy);
                record.addEvent(event);
                MonitorLog.debug(getLogTag(), "connectStart: call = " + call.toString() + ", inetSocketAddress = " + (inetSocketAddress == null ? "null" : inetSocketAddress.getAddress())
                        + ", proxy = " + (proxy != null ? proxy.toString() : "null"));
            }
        });
    }

    public void onConnectEnd(final Object call, final InetSocketAddress inetSocketAddress, final boolean usingProxy, final String protocol) {
        final long timestamp = SystemClock.elapsedRealtime();
        MonitorDispatcher.getInstance().getHandler().post(new Runnable() {

            @Override
            public void run() {
                HttpTransaction record = getRecord(call);
                if (record == null) {
                    return;
                }
                record.setConnectEndTime(timestamp);
                record.setUsingProxy(usingProxy);
                // A null protocol keeps whatever protocol the record already has, while the event
                // still carries the null.
                if (protocol != null) {
                    record.setProtocol(protocol);
                }
                ConnectEndEvent event = new ConnectEndEvent(timestamp);
                event.setAddress(inetSocketAddress);
                event.setProtocol(protocol);
                record.addEvent(event);
                MonitorLog.debug(getLogTag(), "connectEnd: call = " + call.toString() + ", protocol = " + protocol);
            }
        });
    }

    public void onConnectFailed(final Object call, final InetSocketAddress inetSocketAddress, final Proxy proxy, final String protocol, final IOException ioe) {
        final long timestamp = SystemClock.elapsedRealtime();
        MonitorDispatcher.getInstance().getHandler().post(new Runnable() {

            @Override
            public void run() {
                HttpTransaction record = getRecord(call);
                if (record == null) {
                    return;
                }
                // A failed connect only adds an event: it sets no end time and leaves the record
                // in the map, so the call's later end or failure callback still reports it.
                ConnectFailedEvent event = new ConnectFailedEvent(timestamp);
                event.setProtocol(protocol);
                event.setIp(getHostAddress(inetSocketAddress));
                event.setException(ioe);
                record.addEvent(event);
                MonitorLog.debug(getLogTag(), "connectFailed: call = " + call.toString() + ", protocol = " + protocol);
            }
        });
    }

    public void onConnectionAcquired(final Object call, final String connectionUrl, final String destinationIp, final int port, final String protocol, final String tlsVersion, final int connection, final boolean usingProxy) {
        final long timestamp = SystemClock.elapsedRealtime();
        MonitorDispatcher.getInstance().getHandler().post(new Runnable() {

            @Override
            public void run() {
                HttpTransaction record = getRecord(call);
                if (record == null) {
                    return;
                }
                // Every field here overwrites earlier values, including the protocol and TLS
                // version, even when the new values are null.
                record.setRemoteAddress(destinationIp, port);
                record.setProtocol(protocol);
                record.setTlsVersion(tlsVersion);
                record.setUsingProxy(usingProxy);
                record.setNetworkType(MonitorConfig.getInstance().getNetworkType());
                ConnectionAcquiredEvent event = new ConnectionAcquiredEvent(timestamp);
                event.setConnectionUrl(connectionUrl);
                event.setDestinationIp(destinationIp);
                event.setConnectionId(connection);
                record.addEvent(event);
                MonitorLog.debug(getLogTag(), "connectionAcquired: call = " + call.toString() + ", connectionUrl = " + connectionUrl + ", destinationIp = " + destinationIp + ", protocol = " + protocol
                        + ", tlsVersion = " + tlsVersion + ", connection = " + connection);
            }
        });
    }

    public void onConnectionReleased(final Object call, final int connection) {
        final long timestamp = SystemClock.elapsedRealtime();
        MonitorDispatcher.getInstance().getHandler().post(new Runnable() {

            @Override
            public void run() {
                HttpTransaction record = getRecord(call);
                if (record == null) {
                    return;
                }
                // Only an event is added, carrying the same kind of connection id as the acquired
                // event.
                ConnectionReleasedEvent event = new ConnectionReleasedEvent("conR", timestamp);
                event.setConnectionId(connection);
                record.addEvent(event);
                MonitorLog.debug(getLogTag(), "connectionReleased: call = " + call.toString() + ", connection = " + connection);
            }
        });
    }

    public void onRequestBodyEnd(final Object call, final long byteCount) {
        final long timestamp = SystemClock.elapsedRealtime();
        MonitorDispatcher.getInstance().getHandler().post(new Runnable() {

            @Override
            public void run() {
                HttpTransaction record = getRecord(call);
                if (record == null) {
                    return;
                }
                record.setRequestBodyEndTime(timestamp);
                // The byte count from the caller overwrites any earlier request count.
                record.setRequestBodyBytes(byteCount);
                TimingEvent event = new TimingEvent("reqBE", timestamp);
                event.setByteCount(byteCount);
                record.addEvent(event);
                MonitorLog.debug(getLogTag(), "requestBodyEnd: call = " + call.toString() + ", byteCount = " + byteCount);
            }
        });
    }

    public void onEncounterException(final Object call, final boolean retry, final Throwable throwable) {
        final long timestamp = SystemClock.elapsedRealtime();
        MonitorDispatcher.getInstance().getHandler().post(new Runnable() {

            @Override
            public void run() {
                HttpTransaction record = getRecord(call);
                if (record == null) {
                    return;
                }
                // A null throwable adds nothing, and retry appears only in the log.
                if (throwable == null) {
                    return;
                }
                ExceptionEvent event = new ExceptionEvent(timestamp);
                event.setMessage(throwable.getMessage());
                record.addEvent(event);
                MonitorLog.debug(getLogTag(), "encounterException: call = " + call.toString() + ", exception = " + throwable.getMessage() + ", coverable = " + retry);
            }
        });
    }

    public void onFollowUp(final Object call, final boolean followUp, final String url, final String clientImpl, final String method) {
        final long timestamp = SystemClock.elapsedRealtime();
        MonitorDispatcher.getInstance().getHandler().post(new Runnable() {

            @Override
            public void run() {
                HttpTransaction record = getRecord(call);
                if (record == null) {
                    return;
                }
                // Nothing happens unless followUp is true and the call still has a record.
                if (!followUp) {
                    return;
                }
                MonitorLog.debug(getLogTag(), "followUp: call = " + call.toString() + ", followUp = " + followUp);
                // Close the current record and start a new one for the follow-up request
                HttpTransaction requestHolder = removeRecord(call);
                // The new record is built from the old one before the old one is closed; the old
                // one is then ended with callE and reported.
                HttpTransaction newRecord = new HttpTransaction(requestHolder);
                if (requestHolder != null) {
                    requestHolder.setCallEndTime(timestamp);
                    requestHolder.addEvent(new NamedEvent("callE", timestamp));
                    reportRecord(requestHolder);
                }
                // If the follow-up URL is empty or not sampled, the call is left with no record,
                // so its later events are dropped and its end reports nothing.
                if (TextUtils.isEmpty(url) || !MonitorConfig.getInstance().shouldSample(url)) {
                    return;
                }
                newRecord.setCallStartTime(timestamp);
                newRecord.setUrl(url);
                newRecord.setClientType(clientImpl);
                newRecord.setMethod(method);
                newRecord.addEvent(new NamedEvent("fetS", timestamp));
                putRecord(call, newRecord);
            }
        });
    }

    /**
     * A null input or a null JSON result skips reporting; any throwable from conversion or
     * reporting is caught and only logged, so a failed report never escapes the handler's
     * runnable.
     */
    public void reportRecord(HttpTransaction httpTransaction) {
        if (httpTransaction == null) {
            return;
        }
        try {
            JSONObject callJSON = httpTransaction.toJson();
            if (callJSON == null) {
                return;
            }
            MonitorLog.info(getLogTag(), callJSON.toString());
            MonitorConfig.getInstance().report(httpTransaction.getReportKey(), callJSON);
        } catch (Throwable throwable) {
            MonitorLog.debug(getLogTag(), throwable.getMessage());
        }
    }

    /**
     * Returns null for a null socket address or for one whose address is unresolved, otherwise the
     * textual IP.
     */
    public final String getHostAddress(InetSocketAddress inetSocketAddress) {
        if (inetSocketAddress == null) {
            return null;
        }
        InetAddress address = inetSocketAddress.getAddress();
        return address != null ? address.getHostAddress() : null;
    }
}
