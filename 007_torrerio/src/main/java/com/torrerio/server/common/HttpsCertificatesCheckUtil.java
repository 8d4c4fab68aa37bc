/*
 * Sets up TLS for outgoing HTTPS calls using the trust manager from NoCheckX509TrustManager.
 * trustAllHttpsCertificates replaces the JVM-wide default socket factory and hostname verifier of
 * HttpsURLConnection, so every later HttpsURLConnection in the process uses them. getSSLContext
 * instead returns a new context and installs that trust manager only when
 * Tool.isTrustAllHttpsCertificates() is true. Otherwise it passes null, and SSLContext.init then
 * falls back to the default trust managers.
 */
package com.torrerio.server.common;

import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.SecureRandomTool;
import com.torrerio.services.util.Tool;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.slf4j.cal10n.LocLogger;

/**
 * http请求https时无需校验证书有效性的工具类
 */
public class HttpsCertificatesCheckUtil {
    private static ResourceManager resourceManager = new ResourceManager("com.torrerio.server.impl.ServiceBeanBuilder");
    private static LocLogger logger = LogUtil.getLocLogger(HttpsCertificatesCheckUtil.class, resourceManager);

    /**
     * 调用该方法信任所有https证书
     */
    public static void trustAllHttpsCertificates() {
        try {
            SSLContext sslContext = SSLContext.getInstance("TLS");
            X509TrustManager[] trustAllCerts = new X509TrustManager[]{new NoCheckX509TrustManager()};
            sslContext.init(null, trustAllCerts, SecureRandomTool.getInstance().getSecureRandom());
            SSLSocketFactory sf = sslContext.getSocketFactory();
            // These setters are global; they affect connections opened later by any code in the
            // JVM, not just the caller's.
            HttpsURLConnection.setDefaultSSLSocketFactory(sf);
            HttpsURLConnection.setDefaultHostnameVerifier(new NoCheckHostnameVerifier());
        } catch (Exception e) {
            logger.warn("error msg:{}", e);
            // Checked security exceptions are logged and rethrown unchecked, so callers need no
            // throws clause.
            throw new IllegalArgumentException("failed to close certificate verification!",e);
        }
    }

    /**
     * 获取SSLContext认证
     */
    public static SSLContext getSSLContext() throws NoSuchAlgorithmException, KeyManagementException{
        SSLContext sslContext = null;
        X509TrustManager[] trustAllCerts = null;

        if (Tool.isTrustAllHttpsCertificates()) {
            trustAllCerts = new X509TrustManager[]{new NoCheckX509TrustManager()};
        }

        sslContext = SSLContext.getInstance("TLS");
        sslContext.init(null, (TrustManager[])trustAllCerts, SecureRandomTool.getInstance().getSecureRandom());
        return sslContext;
    }

}
