/*
 * Both check methods have empty bodies and so return normally for any certificate chain, and
 * getAcceptedIssuers returns null rather than an array.
 */
package com.zenrano.xcommon.utils.network;

import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

public class CYesTrustManager implements X509TrustManager {
    @Override
    public void checkClientTrusted(X509Certificate[] x509Certificates, String s) {}
    @Override
    public void checkServerTrusted(X509Certificate[] x509Certificates, String s) {}
    @Override
    public X509Certificate[] getAcceptedIssuers() {return null;}
}
