/*
 * Prints the hostname and the SSL session to standard error and then returns true, so every
 * hostname check passes.
 */
package com.zenrano.xcommon.utils.network;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

public class CYesHostnameVerifier implements HostnameVerifier {
    @Override
    public boolean verify(String hostname, SSLSession session) {
        System.err.println("hostname = "+hostname);
        System.err.println("ssl session = "+session);
        return true;
    }
}
