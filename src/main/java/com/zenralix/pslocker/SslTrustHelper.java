/*
 * Builds a KeyStore holding one CA certificate under the alias "ca" and turns it into a TLS socket
 * factory. That factory checks servers against this one certificate instead of the system roots.
 * The certificate comes from an app asset if that loads, otherwise from a Base64 string. Each
 * loader returns null on any failure, and createSocketFactory throws when both have failed.
 */
package com.zenralix.pslocker;

import android.content.Context;
import android.util.Base64;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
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

public final class SslTrustHelper {
    private KeyStore trustStore;

    public SslTrustHelper(Context context, String assetPath, String base64Encoded) {
        trustStore = loadKeyStoreFromAsset(context, assetPath);
        if (trustStore == null) {
            // The Base64 string is used only when the asset fails to load.
            trustStore = loadKeyStoreFromBase64(base64Encoded);
        }
    }

    private static KeyStore loadKeyStoreFromBase64(String base64Encoded) {
        try {
            CertificateFactory factory = CertificateFactory.getInstance("X.509");
            // If decoding fails this stream is null, and the close in the finally block then
            // throws, so the method returns null.
            InputStream caInput = decodeBase64Stream(base64Encoded);
            Certificate ca;
            try {
                ca = factory.generateCertificate(caInput);
            } finally {
                caInput.close();
            }

            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // load(null, null) creates an empty store; setCertificateEntry throws on a store that
            // was never loaded.
            keyStore.load(null, null);
            keyStore.setCertificateEntry("ca", ca);
            return keyStore;
        } catch (Exception e) {
            return null;
        }
    }

    private static InputStream decodeBase64Stream(String base64Encoded) {
        try {
            byte[] decoded = Base64.decode(base64Encoded, Base64.DEFAULT);
            return new ByteArrayInputStream(decoded);
        } catch (Exception e) {
            return null;
        }
    }

    private static KeyStore loadKeyStoreFromAsset(Context context, String assetPath) {
        try {
            CertificateFactory factory = CertificateFactory.getInstance("X.509");
            InputStream caInput = new BufferedInputStream(context.getAssets().open(assetPath));
            Certificate ca;
            try {
                ca = factory.generateCertificate(caInput);
            } finally {
                caInput.close();
            }

            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            keyStore.load(null, null);
            keyStore.setCertificateEntry("ca", ca);
            return keyStore;
        } catch (Exception e) {
            return null;
        }
    }

    public final SSLSocketFactory createSocketFactory() throws NoSuchAlgorithmException, KeyStoreException, KeyManagementException {
        // Reached when neither source produced a certificate; ApiHolder catches this, and its
        // getRequestQueue then throws IllegalStateException.
        if (trustStore == null) {
            throw new RuntimeException("No KeyStore");
        }

        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(trustStore);

        SSLContext context = SSLContext.getInstance("TLS");
        // With no key managers the client presents no certificate of its own, and a null random
        // source selects the default.
        context.init(null, tmf.getTrustManagers(), null);
        return context.getSocketFactory();
    }
}
