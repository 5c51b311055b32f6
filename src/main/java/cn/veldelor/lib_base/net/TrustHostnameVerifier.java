/*
 * HostnameVerifier whose every check returns what SSLTrustHelper.verifyHostname gives for the same
 * hostname and session.
 */
package cn.veldelor.lib_base.net;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

public final class TrustHostnameVerifier implements HostnameVerifier {
    @Override
    public final boolean verify(String hostname, SSLSession session) {
        return SSLTrustHelper.verifyHostname(hostname, session);
    }
}
