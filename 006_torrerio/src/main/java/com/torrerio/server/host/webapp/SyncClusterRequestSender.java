/*
 * Forwards an incoming Restlet request to another cluster node over HttpURLConnection and
 * synchronously copies that node's answer into the servlet response. sendRequest takes the target
 * URL, method and timeouts from ClusterRequestSenderParam, adds the original headers plus three
 * cluster cookies, and streams any request body. It then copies the status, content type, headers
 * and body back. A 5xx answer becomes an IOException rather than being relayed, and a 204 leaves
 * the response untouched. The outer finally releases the response stream and the connection on
 * every path.
 */
package com.torrerio.server.host.webapp;

import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.RegExUtils;
import org.slf4j.cal10n.LocLogger;

public class SyncClusterRequestSender implements ClusterRequestSender {

    private static ResourceManager webAppResourceManager = new ResourceManager("com.torrerio.server.host.webapp.WebAppHost");
    /**
     * The logger is localized through the WebAppHost resource bundle; here it only records
     * forwarded headers and swallowed copy errors at debug level.
     */
    private static LocLogger clusterSenderLogger = LogUtil.getLocLogger(SyncClusterRequestSender.class, webAppResourceManager);

    @Override
    public void sendRequest(ClusterRequestSenderParam clusterRequestSenderParam, Map<String, Object> attributes) throws IOException {
        HttpURLConnection connection = null;
        InputStream responseIn = null;
        try {
            // The target URL comes from the full resource reference of the incoming Restlet
            // request, and the HTTP method passes through unchanged, so a GET stays a GET on the
            // other node.
            connection = ClusterRequestDispatcher.openConnection(
                    ClusterRequestDispatcher.getTargetUrl(clusterRequestSenderParam.restletRequest.getResourceRef().toString()),
                    clusterRequestSenderParam.request.getMethod().toString(), clusterRequestSenderParam.connectTimeout,
                    clusterRequestSenderParam.readTimeout);
            // The original request headers are read from the Restlet attribute "http headers";
            // when that attribute is absent nothing is copied, and the cast assumes string keys
            // and values.
            @SuppressWarnings("unchecked")
            Map<String, String> headers = (Map<String, String>) clusterRequestSenderParam.restletRequest.getAttributes().get("http headers");
            if (headers != null) {
                Iterator iterator = headers.entrySet().iterator();
                while (iterator.hasNext()) {
                    Entry<String, String> entry = (Entry<String, String>) iterator.next();
                    String headName = entry.getKey();
                    String headValue = entry.getValue();
                    clusterSenderLogger.debug("HeadName:" + headName);
                    clusterSenderLogger.debug("HeadValue:" + headValue);
                    // addRequestProperty appends rather than replaces, so a header name that
                    // arrives more than once keeps every value.
                    connection.addRequestProperty(headName, headValue);
                }
            }

            // Each cookie is built as name=value from the caller's attributes, with CR and LF
            // removed so that a value cannot split the header line; e.g. a host value "n1\r\nX: y"
            // becomes "_clusterhost=n1X: y".
            String cookie1 = RegExUtils.removeAll("_clusterhost=" + ClusterRequestDispatcher.toStringValue(attributes.get("_clusterhost")), "[\n\r]");
            String cookie2 = RegExUtils.removeAll("_clustercontext=" + ClusterRequestDispatcher.toStringValue(attributes.get("_clustercontext")), "[\n\r]");
            String cookie3 = RegExUtils.removeAll("_clusterservletpath=" + ClusterRequestDispatcher.toStringValue(attributes.get("_clusterservletpath")), "[\n\r]");
            connection.addRequestProperty("Cookie", cookie1);
            connection.addRequestProperty("Cookie", cookie2);
            connection.addRequestProperty("Cookie", cookie3);
            // All request properties must be set before connect(), because the connection no
            // longer accepts them afterwards.
            connection.connect();

            OutputStream out = null;
            InputStream in = null;
            if (clusterRequestSenderParam.restletRequest.getEntity() != null) {
                in = clusterRequestSenderParam.restletRequest.getEntity().getStream();
            }
            // The body is forwarded only when the entity yields a stream and openConnection
            // enabled output; otherwise the stream obtained above is never read.
            if (clusterRequestSenderParam.restletRequest.getEntity() != null && in != null && connection.getDoOutput()) {
                out = connection.getOutputStream();
                IOUtils.copy(in, out);
                out.flush();
                out.close();
                in.close();
            }

            // getResponseCode sends the request if it has not been sent yet and waits, up to the
            // read timeout, for the status line.
            int status = connection.getResponseCode();
            // A 204 returns before setStatus, so the servlet response keeps whatever status it
            // already had.
            if (status == 204) {
                connection.disconnect();
                return;
            }
            // Server errors from the other node are not relayed: the caller gets an IOException
            // without a message, and the response status stays unset.
            if (status >= 500) {
                throw new IOException();
            }
            clusterRequestSenderParam.response.setStatus(status);

            // 设置ContentType
            String contentType = connection.getContentType();
            if (contentType != null) {
                contentType = RegExUtils.removeAll(contentType, "[\n\r]");
                clusterRequestSenderParam.response.setContentType(contentType);
            }

            // 设置HTTP头
            Map<String, List<String>> responseHeaders = connection.getHeaderFields();
            // getHeaderFields reports the status line under a null key, which the name check
            // skips. Only the first value of each header is copied, with CR and LF stripped, so a
            // header sent several times, such as Set-Cookie, arrives once.
            if (responseHeaders != null && responseHeaders.size() != 0) {
                Iterator<Entry<String, List<String>>> headersIter = responseHeaders.entrySet().iterator();
                while (headersIter.hasNext()) {
                    Entry<String, List<String>> e = headersIter.next();
                    String name = e.getKey();
                    List<String> values = e.getValue();
                    if (name != null && values != null && values.size() > 0) {
                        String value = RegExUtils.removeAll(values.get(0), "[\n\r]");
                        clusterRequestSenderParam.response.setHeader(name, value);
                    }
                }
            }
            // 当返回值为错误码的时候使用errorStream
            // 否则使用inputStream重中获取返回值
            if (status >= 400) {
                // For 4xx codes the body comes from getErrorStream, because getInputStream throws
                // for such codes. The error stream can be null when there is no body, and the null
                // check then ends the method.
                responseIn = connection.getErrorStream();
            } else {
                responseIn = connection.getInputStream();
            }
            if (responseIn == null) {
                return;
            }
            // 写返回值到response的输出流
            try {
                out = clusterRequestSenderParam.response.getOutputStream();
                IOUtils.copy(responseIn, out);
                out.flush();
            } catch (IOException ioe) {
                // Copy failures, e.g. when the client has gone away, are logged at debug level and
                // swallowed, so the status and headers already set stand and the caller sees
                // success.
                clusterSenderLogger.debug(ioe.getMessage(), ioe);
            } finally {
                IOUtils.closeQuietly(out);
            }

        } finally {
            // Runs on every path, including the 204 return and the 5xx exception; closeQuietly
            // ignores a null stream.
            IOUtils.closeQuietly(responseIn);
            if (connection != null) {
                connection.disconnect();
            }
        }
    }


}
