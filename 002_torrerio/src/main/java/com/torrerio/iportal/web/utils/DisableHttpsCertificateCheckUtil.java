/*
 * Replaces the JVM-wide default SSL socket factory and hostname verifier for both
 * HttpsURLConnection and the Nimbus OAuth2 SDK HTTPRequest with ones built from
 * NoCheckX509TrustManager and NoCheckHostnameVerifier.
 */
package com.torrerio.iportal.web.utils;

import com.nimbusds.oauth2.sdk.http.HTTPRequest;
import com.torrerio.iportal.web.rest.resources.IPortalResource;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import org.slf4j.cal10n.LocLogger;

public class DisableHttpsCertificateCheckUtil {
    private static ResourceManager resourceManager = new ResourceManager(IPortalResource.class);
    /**
     * Entries from this class are logged under the DaoTool logger category.
     */
    private static final LocLogger logger = LogUtil.getLocLogger(DaoTool.class, resourceManager);

    private DisableHttpsCertificateCheckUtil() {
    }

    /**
     * 全局关闭https请求访问的证书校验
     */
    public static void disableChecks() {
        try {
            SSLContext sslc = SSLContext.getInstance("TLS");
            TrustManager[] tm = {new NoCheckX509TrustManager()};
            // Null key managers and a null SecureRandom make SSLContext use its defaults.
            sslc.init(null, tm, null);

            // This applies to connections created after the call and does not affect connections
            // that are already open.
            HttpsURLConnection.setDefaultSSLSocketFactory(sslc.getSocketFactory());
            HttpsURLConnection.setDefaultHostnameVerifier(new NoCheckHostnameVerifier());

            HTTPRequest.setDefaultSSLSocketFactory(sslc.getSocketFactory());
            HTTPRequest.setDefaultHostnameVerifier(new NoCheckHostnameVerifier());
        } catch (Exception e) {
            // The failure is logged and then rethrown as IllegalArgumentException, so the caller
            // learns the defaults were not replaced.
            logger.warn("error msg:{}", e);
            throw new IllegalArgumentException("failed to close certificate verification!", e);
        }
    }
}
