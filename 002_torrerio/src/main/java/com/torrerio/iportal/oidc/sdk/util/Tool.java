/*
 * Builds outbound HTTP plumbing for the OIDC client side: a 2xx status check, an Apache HttpClient
 * with timeouts, TLSv1.2 and an optional system-property proxy, and a form-style request entity
 * made from any bean. getHttpClient depends on createSSLSocketFactory for its socket factory. The
 * entity builder turns an object into name/value pairs through a fastjson round trip.
 */
package com.torrerio.iportal.oidc.sdk.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.torrerio.services.util.LogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLContext;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.entity.EntityBuilder;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.entity.ContentType;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.message.BasicNameValuePair;
import org.slf4j.cal10n.LocLogger;

public class Tool {
    private static final LocLogger locLogger = LogUtil.getLocLogger(Tool.class);

    /**
     * Whether a HTTP response status code indicates that the response was succeed
     *
     * @param statusCode HTTP response status code
     * @return <code>true</code> if succeed
     */
    public static boolean isStatusOK(int statusCode) {
        // Any code from 200 through 299 counts as success, e.g. 204 passes and 302 fails.
        return statusCode >= 200 && statusCode < 300;
    }

    /**
     * Get HttpClient with the default trust managers and host name verification
     *
     * @param connTimeout connectTimeout value set for httpClient, unit millisecond
     * @param readTimeout socketTimeout value set for httpClient, unit millisecond
     * @return HttpClient
     */
    public static HttpClient getHttpClient(int connTimeout, int readTimeout) {
        // The TLS factory is built fresh for each client, so every client gets its own SSLContext.
        SSLConnectionSocketFactory sf = createSSLSocketFactory();
        RequestConfig.Builder requestBuilder = RequestConfig.custom();
        RequestConfig defaultConfig = requestBuilder.setSocketTimeout(readTimeout).setConnectTimeout(connTimeout).build();
        // useSystemProperties lets the builder read the standard JVM networking properties, and
        // the explicit proxy below is added on top of that.
        HttpClientBuilder builder = HttpClientBuilder.create().setDefaultRequestConfig(defaultConfig).useSystemProperties().
                setSSLSocketFactory(sf);
        String systemHttpProxyHost = System.getProperty("http.proxyHost");
        // A missing or non-numeric http.proxyPort falls back to -1, which turns off the explicit
        // proxy.
        int systemHttpProxyPort = Integer.getInteger("http.proxyPort", -1);
        // The proxy is set only when both host and port are present, e.g. host set with no port
        // leaves the client without an explicit proxy.
        if (StringUtils.isNotEmpty(systemHttpProxyHost) && systemHttpProxyPort != -1) {
            builder.setProxy(new HttpHost(systemHttpProxyHost, systemHttpProxyPort));
        }
        return builder.build();
    }

    public static SSLConnectionSocketFactory createSSLSocketFactory() {
        SSLContext sslContext = null;
        try {
            sslContext = SSLContext.getInstance("TLSv1.2");
            // Passing nulls makes the context use the JVM default key managers, trust managers and
            // random source.
            sslContext.init(null, null, null);
        } catch (Exception e) {
            // Failures are logged as a warning here, with the stack trace only at debug level, and
            // are not rethrown.
            locLogger.warn("init SSLContext Exception");
            locLogger.debug("", e);
        }
        return new SSLConnectionSocketFactory(sslContext, SSLConnectionSocketFactory.getDefaultHostnameVerifier());
    }

    /**
     * Null data yields a null entity rather than an empty one.
     */
    public static HttpEntity objectToHttpEntity(Object data, ContentType contentType) {
        if (data == null) {
            return null;
        }
        // Serialising and re-parsing flattens any bean or map into a JSON object whose top-level
        // keys become the parameter names.
        JSONObject jsonObject = JSON.parseObject(JSON.toJSONString(data));
        List<NameValuePair> params = new ArrayList<>();
        for (Map.Entry<String, Object> stringObjectEntry : jsonObject.entrySet()) {
            Object value = stringObjectEntry.getValue();
            // Strings are sent raw and every other value as its JSON text, e.g.
            // {"a":"x","b":[1,2]} becomes a=x and b=[1,2].
            params.add(new BasicNameValuePair(stringObjectEntry.getKey(), value instanceof String ? (String) value : JSON.toJSONString(value)));
        }
        return EntityBuilder.create().setParameters(params).setContentType(contentType).build();
    }

}
