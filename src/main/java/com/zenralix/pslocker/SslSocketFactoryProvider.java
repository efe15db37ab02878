/*
 * Builds TLS socket factories whose trust comes from one CA certificate. The certificate is read
 * from the asset ca.crt.der into an in-memory KeyStore when the singleton is first created. If
 * that load fails, the constructor prints the error and sets keyStore to null. Every later
 * createSslSocketFactory call then throws RuntimeException.
 */
package com.zenralix.pslocker;

import android.content.Context;
import android.content.res.AssetManager;

import com.zenralix.parallel.screenlock.App;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

public final class SslSocketFactoryProvider {
    private static SslSocketFactoryProvider instance;
    private KeyStore keyStore;

    /**
     * The first call creates the instance with the App context; a failed certificate load is kept
     * and not retried.
     */
    public static SslSocketFactoryProvider getInstance() {
        if (instance == null) {
            instance = new SslSocketFactoryProvider(App.getInstance());
        }
        return instance;
    }

    private SslSocketFactoryProvider(Context context) {
        try {
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            AssetManager am = context.getAssets();
            InputStream is = new BufferedInputStream(am.open("ca.crt.der"));
            Certificate ca;
            try {
                ca = cf.generateCertificate(is);
            } finally {
                // Closing in finally releases the asset stream even when parsing the certificate
                // throws.
                is.close();
            }
            keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // load(null, null) initializes an empty store and must come before
            // setCertificateEntry, which rejects an uninitialized store.
            keyStore.load(null, null);
            keyStore.setCertificateEntry("ca", ca);
        } catch (Exception e) {
            e.printStackTrace();
            keyStore = null;
        }
    }

    public SSLSocketFactory createSslSocketFactory() throws
            NoSuchAlgorithmException, KeyStoreException, KeyManagementException {
        if (keyStore == null) {
            throw new RuntimeException("No KeyStore");
        }
        // Each call builds a fresh SSLContext whose trust anchors come only from this key store;
        // null key managers mean no client certificate is presented, and a null SecureRandom uses
        // the default source.
        TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trustManagerFactory.init(keyStore);
        SSLContext sslContext = SSLContext.getInstance("TLS");
        sslContext.init(null, trustManagerFactory.getTrustManagers(), null);
        return sslContext.getSocketFactory();
    }
}
