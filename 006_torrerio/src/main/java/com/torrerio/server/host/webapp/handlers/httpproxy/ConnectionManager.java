/*
 * Builds one pooled Apache HttpClient and exposes it together with its connection pool, so proxy
 * calls reuse connections. Both constructors create a PoolingHttpClientConnectionManager, size it,
 * and build a client with the shared retry policy and timeouts. The client also strips
 * Content-Length before its other interceptors run. The no-argument form uses the constants below.
 * The other takes the socket timeout, pool sizes and pool wait time from the caller, keeps the
 * three-second connect timeout, and can install a custom SSL socket factory.
 */
package com.torrerio.server.host.webapp.handlers.httpproxy;

import com.torrerio.services.util.LogUtil;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;

import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.protocol.HttpClientContext;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpClientConnectionManager;
import org.apache.http.conn.ssl.NoopHostnameVerifier;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.conn.ssl.TrustAllStrategy;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.protocol.HTTP;
import org.apache.http.protocol.HttpContext;
import org.apache.http.ssl.SSLContextBuilder;
import org.slf4j.cal10n.LocLogger;

public class ConnectionManager {

    /**
     * At most 200 open connections in total and 50 per route, so four busy routes can fill the
     * pool (4 × 50 = 200).
     */
    private static final int MAX_TOTAL = 200; //连接池的最大连接数
    private static final int MAX_PER_ROUTE = 50; //单个路由最大连接数
    /**
     * All values are in milliseconds: up to 3 seconds to get a free pooled connection, 3 seconds
     * to connect, and 30 seconds of silence allowed between data packets.
     */
    private static final int CONNECTION_REQUEST_TIMEOUT = 3*1000; //从连接池获取连接的等待超时时间
    private static final int CONNECT_TIMEOUT = 3*1000; // 在建立连接阶段指定连接超时时间
    private static final int SOCKET_TIMEOUT = 30*1000; // 用于在两个包文之间的等待时间的最大超时时间


    /**
     * Pool and client are package-visible and created together in each constructor, with the
     * client using this pool.
     */
    PoolingHttpClientConnectionManager connectionManager;
    CloseableHttpClient httpClient;
    private static LocLogger LOG = LogUtil.getLocLogger(ConnectionManager.class);

    /**
     * Allows at most three executions per request: executionCount is 1 after the first failure, so
     * counts 1 and 2 may retry and 3 stops.
     */
    HttpRequestRetryHandler retryHandler = new HttpRequestRetryHandler() {
        public boolean retryRequest(IOException exception, int executionCount, HttpContext context) {
            if (executionCount >= 3) {// 如果超过最大重试次数,那么就不要继续了
                return false;
            }
            // Unknown hosts, interrupted or timed-out I/O, SSL failures and connect timeouts end
            // the request at once without a retry.
            if (exception instanceof UnknownHostException) {
                return false;
            }
            if (exception instanceof InterruptedIOException) {
                return false;
            }
            if (exception instanceof SSLException) {// SSL handshake exception
                return false;
            }
            if (exception instanceof ConnectTimeoutException) {// 超时
                return false;
            }
            HttpClientContext clientContext = HttpClientContext.adapt(context);
            HttpRequest request = clientContext.getRequest();
            // Other I/O errors are retried only for requests without an entity. POST and PUT
            // bodies built by the processors wrap the servlet input stream in an
            // InputStreamEntity, which cannot be read a second time.
            return !(request instanceof HttpEntityEnclosingRequest);
        }
    };

    /**
     * These are the default per-request timeouts for the no-argument constructor. The
     * parameterised constructor builds its own local config and does not use this field.
     */
    RequestConfig requestConfig = RequestConfig.custom()
            .setConnectionRequestTimeout(CONNECTION_REQUEST_TIMEOUT) //设置从connect Manager获取Connection 超时时间
            .setConnectTimeout(CONNECT_TIMEOUT)//设置连接超时时间
            .setSocketTimeout(SOCKET_TIMEOUT)//请求获取数据的超时时间
            .build();

    public ConnectionManager() {
        connectionManager = new PoolingHttpClientConnectionManager();
        connectionManager.setMaxTotal(MAX_TOTAL);
        connectionManager.setDefaultMaxPerRoute(MAX_PER_ROUTE);
        // addInterceptorFirst places the Content-Length remover ahead of HttpClient's built-in
        // request interceptors.
        httpClient = HttpClients.custom()
                .addInterceptorFirst(new ContentLengthHeaderRemover())//移除请求中的Content-Length头
                .setConnectionManager(connectionManager)
                .setDefaultRequestConfig(requestConfig)
                .setRetryHandler(retryHandler)
                .build();
    }

    /**
     * All timeouts are in milliseconds; the connect timeout is not a parameter and stays at
     * CONNECT_TIMEOUT.
     */
    public ConnectionManager(int socketTimeout, Boolean trustAllStrategy, int maxTotal, int maxPerRoute, int connectionRequestTimeout){
        connectionManager = new PoolingHttpClientConnectionManager();
        connectionManager.setMaxTotal(maxTotal);
        connectionManager.setDefaultMaxPerRoute(maxPerRoute);
        RequestConfig requestConfig = RequestConfig.custom()
                .setConnectionRequestTimeout(connectionRequestTimeout) //设置从connect Manager获取Connection 超时时间
                .setConnectTimeout(CONNECT_TIMEOUT)//设置连接超时时间
                .setSocketTimeout(socketTimeout)//请求获取数据的超时时间
                .build();
        HttpClientBuilder httpClientBuilder = HttpClients.custom()
                .addInterceptorFirst(new ContentLengthHeaderRemover())//移除请求中的Content-Length头
                .setConnectionManager(connectionManager)
                .setDefaultRequestConfig(requestConfig)
                .setRetryHandler(retryHandler);
        if(trustAllStrategy){
            LOG.info("set httpClient trust all strategy");
            try {
                SSLContext sslContext = new SSLContextBuilder()
                        .loadTrustMaterial(null, new TrustAllStrategy())
                        .build();
                SSLConnectionSocketFactory sslConnectionSocketFactory = new SSLConnectionSocketFactory(sslContext, NoopHostnameVerifier.INSTANCE);
                httpClientBuilder.setSSLSocketFactory(sslConnectionSocketFactory);
            } catch (Throwable e) {
                LOG.warn(e.getMessage());
            }
        }
        // The client is built after the optional SSL step, so a socket factory set there becomes
        // part of it.
        httpClient = httpClientBuilder.build();
    }


    public CloseableHttpClient getHttpClient(){
        return httpClient;
    }

    /**
     * Returned as the interface type, which lets callers close idle or expired connections or shut
     * the pool down.
     */
    public HttpClientConnectionManager getManager(){
        return connectionManager;
    }


    /**
     * HttpClient's content interceptor rejects a request that already carries a Content-Length
     * header and sets the header itself from the entity. Any copy on the outgoing request is
     * therefore removed first.
     */
    private static class ContentLengthHeaderRemover implements HttpRequestInterceptor {


        @Override
        public void process(HttpRequest request, HttpContext context) throws HttpException, IOException {
            request.removeHeaders(HTTP.CONTENT_LEN);
        }
    }

}
