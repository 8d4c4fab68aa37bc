package com.torrerio.server.common;

import com.torrerio.services.util.LogUtil;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

import org.slf4j.cal10n.LocLogger;

/**
 * TrustManager implementation which supports all certificates.
 *
 * In case you want to use special certificates cross-system,
 * you can do your own implementation of this interface.
 */
public class NoCheckX509TrustManager implements X509TrustManager {
    private LocLogger logger = LogUtil.getLocLogger(NoCheckX509TrustManager.class);

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return null;
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        checkCertificates(chain, authType);
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        checkCertificates(chain, authType);
    }

    private void checkCertificates(X509Certificate[] chain, String authType) throws CertificateException{
        if(chain == null && authType == null) {
            logger.warn("ignore Certificate");
        }
    }
}
