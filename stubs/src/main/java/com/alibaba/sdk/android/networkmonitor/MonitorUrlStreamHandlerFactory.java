// Stands for the network monitor's URL stream handler factory.
package com.alibaba.sdk.android.networkmonitor;

import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;

/**
 * The SDK's instrumented HttpURLConnection is not rebuilt: it hands every protocol back to the platform's own
 * handlers.
 */
public class MonitorUrlStreamHandlerFactory implements URLStreamHandlerFactory {
    @Override
    public URLStreamHandler createURLStreamHandler(String protocol) {
        return null;
    }
}
