package com.rallenix.local.ssl;

import android.content.Context;

import com.rallenix.local.helpers.DebugLog;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

/**
 * Trust for the chat connection's TLS: the platform's default trust managers (the system's
 * trusted certificates, or the trust store the JVM is configured with) and a host name check
 * that is left to the given verifier.
 */
public class SslTrustHelper {

    /**
     * Host names the wrapped verifier has refused so far.
     */
    private final Counter rejected = new Counter();

    public SslTrustHelper(Context context) {
    }

    /**
     * Trust managers of the default algorithm over the default key store. A platform without
     * them cannot make a trusted connection, so that is reported as IllegalStateException.
     */
    public static TrustManager[] getTrustManagers(Context context) throws NoSuchAlgorithmException {
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        try {
            factory.init((KeyStore) null);
        } catch (KeyStoreException e) {
            throw new IllegalStateException(e);
        }
        return factory.getTrustManagers();
    }

    /**
     * Answers as verifier does, and logs each refusal with the number of refusals so far.
     */
    public HostnameVerifier wrapHostnameVerifier(final HostnameVerifier verifier) {
        return new HostnameVerifier() {
            @Override
            public boolean verify(String hostname, SSLSession session) {
                boolean verified = verifier.verify(hostname, session);
                if (!verified) {
                    int count;
                    synchronized (rejected) {
                        count = ++rejected.count;
                    }
                    DebugLog.log("ZAQ-SslTrustHelper", "Host name refused: " + hostname + " (" + count + ")");
                }
                return verified;
            }
        };
    }
}
