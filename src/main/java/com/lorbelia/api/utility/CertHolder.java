package com.lorbelia.api.utility;

import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509TrustManager;

/**
 * A socket factory together with the trust manager it was made from, as OkHttp takes them.
 */
public class CertHolder {
    public SSLSocketFactory factory;
    public X509TrustManager trustManager;
}
