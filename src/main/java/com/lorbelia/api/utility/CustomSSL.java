/*
 * Turns a key store into a CertHolder for OkHttp. A trust manager factory with the platform's
 * default algorithm is initialised with the store. The first X509 trust manager it yields then
 * backs a new TLS context, and the holder pairs that context's socket factory with the same
 * manager.
 */
package com.lorbelia.api.utility;

import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Builds TLS settings that trust the certificates of a given key store.
 */
public class CustomSSL {
    /**
     * Returns null when the key store cannot be used.
     */
    public static CertHolder makeCertHolder(KeyStore keyStore) {
        try {
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(keyStore);
            // Only the first X509 manager is used; when the factory yields none, the loop ends and
            // the method returns null.
            for (TrustManager tm : tmf.getTrustManagers()) {
                if (tm instanceof X509TrustManager) {
                    SSLContext context = SSLContext.getInstance("TLS");
                    context.init(null, new TrustManager[] { tm }, null);

                    CertHolder holder = new CertHolder();
                    holder.factory = context.getSocketFactory();
                    holder.trustManager = (X509TrustManager) tm;
                    return holder;
                }
            }
        } catch (GeneralSecurityException e) {
            // An unknown algorithm and key store or context set-up errors all end here in null, so
            // callers must check the result.
            return null;
        }
        return null;
    }
}
