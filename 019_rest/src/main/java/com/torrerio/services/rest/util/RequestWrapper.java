/*
 * Decides whether a servlet request's URL must be rewritten to an external host or a secure
 * protocol, and if so returns a ModifyRequestProtocol wrapper around the request. The target host
 * comes from the configured proxyHost, else the ProxyHost header, else the Host header. The
 * original request is returned when no target is known, when host and protocol already match, or
 * when the URL cannot be parsed.
 */
package com.torrerio.services.rest.util;

import java.net.MalformedURLException;
import java.net.URL;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;

/**
 * 
 * 包裹 request，替换URL中的代理URL
 *
 */
public class RequestWrapper {
    /**
     * 值为true时，将请求URL改为https或wss协议的请求header名称。
     */
    public static final String PROXY_SSLENABLE_REQUEST_ATTR = "Proxy_SslEnable";

    /**
     * A host[:port] string; null or empty means the target is read from request headers on each
     * call.
     */
    private String proxyHost = null;

    /**
     * 构造函数。
     */
    public RequestWrapper() {
        this(null);
    }

    /**
     * 构造一个 RequestWrapper 实例。
     * 
     * @param proxyHost    代理服务器地址和端口号，以英文冒号分隔，如localhost:7570
     */
    public RequestWrapper(String proxyHost) {
        this.proxyHost = proxyHost;
    }

    /**
     * 对输入的请求，如果需要，则替换其主机服务器地址为代理服务器地址，并可通过请求header要求使用SSL。如果不需要替换，则直接返回。
     * 
     * @param request HttpServletRequest
     * @return 根据需要新构造的或者原始的 HttpServletRequest
     * @see HttpServletRequest
     */
    public HttpServletRequest wrap(HttpServletRequest request) {
        String proxy;
        if (!StringUtils.isEmpty(proxyHost)) {
            proxy = proxyHost;
        } else {
            // 优先使用ProxyHost请求头，其次使用Host请求头
            proxy = request.getHeader("ProxyHost");

            if (StringUtils.isEmpty(proxy)) {
                proxy = request.getHeader("Host");
                if (StringUtils.isEmpty(proxy)) {
                    return request;
                }
            }
        }

        String requestURL = request.getRequestURL().toString();

        URL url;
        try {
            url = new URL(requestURL);
            String host = url.getHost();
            int port = url.getPort();
            String hostPort;
            if (port > 0) {
                hostPort = host + ":" + port;
            } else {
                hostPort = host;
            }

            boolean unchanged;
            unchanged = hostPort.equals(proxy);
            // 要求SSL时，检查原请求是否已是https或wss协议
            boolean protocolMatched = true;
            boolean ignoreSSL = false;
            // With Proxy_SslEnable set to "true" in any case, a plain http or ws URL counts as a
            // change even when the host already matches.
            if ("true".equalsIgnoreCase(request.getHeader(PROXY_SSLENABLE_REQUEST_ATTR))) {
                ignoreSSL = true; 
                String protocol = url.getProtocol();
                protocolMatched = "https".equalsIgnoreCase(protocol) || "wss".equalsIgnoreCase(protocol);
            }
            if (unchanged && protocolMatched) {
                return request;
            }

            requestURL = StringUtils.replaceOnce(requestURL, hostPort, proxy);
            if (ignoreSSL) { 
                requestURL = StringUtils.replaceOnceIgnoreCase(requestURL, "http://", "https://");
                requestURL = StringUtils.replaceOnceIgnoreCase(requestURL, "ws://", "wss://");
            }

            // ModifyRequestProtocol also makes getScheme report the new URL's protocol, such as
            // https.
            return new ModifyRequestProtocol(request, requestURL);
        } catch (MalformedURLException e) {
            return request;
        }
    }
}
