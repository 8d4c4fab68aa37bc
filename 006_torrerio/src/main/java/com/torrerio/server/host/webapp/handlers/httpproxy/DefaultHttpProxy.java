/*
 * execute asks the MethodProcessor to turn the servlet request into an Apache HttpClient request,
 * sends it with a ConnectionManager's client, and copies status, headers and body back. The
 * two-argument form uses one lazily created static ConnectionManager shared by every instance.
 * setMethodProcessor has to be called before execute.
 */
package com.torrerio.server.host.webapp.handlers.httpproxy;

import com.torrerio.services.util.LogUtil;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHeaders;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpRequestBase;
import org.slf4j.cal10n.LocLogger;

/**
 * 把请求转发到 {@link MethodProcessor} 给出的地址，并把应答写回
 */
public class DefaultHttpProxy {
    private static LocLogger logger = LogUtil.getLocLogger(DefaultHttpProxy.class);
    /**
     * Shared by all instances that use the two-argument execute, and created at most once under
     * the class lock.
     */
    private static ConnectionManager defaultConnectionManager;

    private MethodProcessor methodProcessor;

    public void setMethodProcessor(MethodProcessor methodProcessor) {
        this.methodProcessor = methodProcessor;
    }

    public void execute(HttpServletRequest request, HttpServletResponse response) {
        execute(request, response, getDefaultConnectionManager());
    }

    public void execute(HttpServletRequest request, HttpServletResponse response, ConnectionManager connectionManager) {
        // This call sits outside the try, so anything doRequest throws reaches the caller
        // directly, without a 502 or a connection release.
        HttpRequestBase proxyRequest = methodProcessor.doRequest(request);
        try {
            // A null request is answered with 404, and nothing is sent upstream.
            if (proxyRequest == null) {
                response.sendError(HttpServletResponse.SC_NOT_FOUND);
                return;
            }
            // try-with-resources closes the upstream response even when copying it fails.
            try (CloseableHttpResponse proxyResponse = connectionManager.getHttpClient().execute(proxyRequest)) {
                // The upstream status passes through unchanged, error statuses included.
                response.setStatus(proxyResponse.getStatusLine().getStatusCode());
                for (Header header : proxyResponse.getAllHeaders()) {
                    // Transfer-Encoding and Connection apply only to the upstream hop. The servlet
                    // container sets its own, so copying them could clash with how it frames the
                    // body.
                    if (HttpHeaders.TRANSFER_ENCODING.equalsIgnoreCase(header.getName())
                            || HttpHeaders.CONNECTION.equalsIgnoreCase(header.getName())) {
                        continue;
                    }
                    // addHeader, not setHeader, keeps repeated headers such as several Set-Cookie
                    // values.
                    response.addHeader(header.getName(), header.getValue());
                }
                HttpEntity entity = proxyResponse.getEntity();
                // A response without an entity sends only the status and headers.
                if (entity != null) {
                    entity.writeTo(response.getOutputStream());
                }
            }
        } catch (IOException e) {
            // Only the message is logged, without the stack trace.
            logger.warn("proxy request failed: " + e.getMessage());
            // Once the response is committed, the status can no longer change. A failure partway
            // through the body therefore leaves the upstream status and a truncated body.
            if (!response.isCommitted()) {
                response.setStatus(HttpServletResponse.SC_BAD_GATEWAY);
            }
        } finally {
            if (proxyRequest != null) {
                // Returns the connection for reuse whether the exchange succeeded, failed or
                // produced a 404.
                proxyRequest.releaseConnection();
            }
        }
    }

    /**
     * Synchronized on the class, so concurrent first calls create only one ConnectionManager.
     */
    private static synchronized ConnectionManager getDefaultConnectionManager() {
        if (defaultConnectionManager == null) {
            defaultConnectionManager = new ConnectionManager();
        }
        return defaultConnectionManager;
    }
}
