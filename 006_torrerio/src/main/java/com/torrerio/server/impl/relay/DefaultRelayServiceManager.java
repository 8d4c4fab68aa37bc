/*
 * Relays an incoming servlet request to a configured remote service and streams the remote reply
 * back to the caller. handleRelayRequest collects the caller's host, context path and servlet root
 * into a map. buildRelayRequest copies the method, body and headers into a Restlet Request and
 * points it at the matched service's URL. forwardRequest replays that request over
 * HttpURLConnection and adds the map as cookies. The list of relay services lives in
 * RelayServicesGetter, which the constructor builds from the setting and which refresh and dispose
 * pass through to, and each lookup rescans its current list.
 */
package com.torrerio.server.impl.relay;

import com.torrerio.server.config.RelayServiceInfo;
import com.torrerio.server.config.RelayServiceSetting;
import com.torrerio.server.config.RemoteService;
import com.torrerio.services.util.LogUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletInputStream;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.RegExUtils;
import org.apache.commons.lang3.StringUtils;
import org.restlet.Request;
import org.restlet.data.Method;
import org.restlet.representation.InputRepresentation;
import org.slf4j.cal10n.LocLogger;

public class DefaultRelayServiceManager implements RelayServiceManager {
    private static final String WEBAPP_REQUEST_PATH_ATTRIBUTE = "com.torrerio.server.host.webapp.request.path";
    private static LocLogger logger = LogUtil.getLocLogger(RelayServicesGetter.class);
    /**
     * Sole holder of the service list; every lookup reads it through getRelayServices, so a
     * refresh is seen by the next request.
     */
    private RelayServicesGetter relayServicesGetter;

    public DefaultRelayServiceManager(RelayServiceSetting setting) {
        relayServicesGetter = new RelayServicesGetter(setting);
    }

    @Override
    public void refreshRelayServiceInfos(RelayServiceSetting setting) {
        relayServicesGetter.refresh(setting);
    }

    @Override
    public boolean isRelayService(String serviceName) {
        return findRelayService(serviceName) != null;
    }

    @Override
    public List<RelayServiceInfo> getRelayServices() {
        return relayServicesGetter.getRelayServices();
    }

    @Override public void handleRelayRequest(String serviceName, HttpServletRequest servletRequest,
            HttpServletResponse servletResponse, String rootPath) {
        Map<String, Object> extAttr = new HashMap();
        // The scheme and the Host header are joined with "://", so for an https request with Host
        // "h:8443" the value is "https", then "://", then "h:8443"; any port comes only from the
        // header.
        String host = servletRequest.getScheme() + "://" + servletRequest.getHeader("Host");
        extAttr.put(RELAY_HOST, host);
        extAttr.put(RELAY_CONTEXT, servletRequest.getContextPath());
        extAttr.put(RELAY_SERVLET_PATH, rootPath);
        // The target URL and method are read back out of the built Request rather than being
        // computed again.
        Request restletRequest = buildRelayRequest(serviceName, servletRequest);
        forwardRequest(restletRequest, servletResponse, restletRequest.getResourceRef().toString(),
                restletRequest.getMethod().toString(), extAttr);
    }

    @Override public void dispose() {
        this.relayServicesGetter.dispose();
    }

    /**
     * Returns the first match in list order, or null for a null, empty or whitespace name. A name
     * ending in "/" is a case-sensitive prefix, so "maps/" matches a service named "maps/v1"; any
     * other name must equal a service name ignoring case, so "Maps" matches "maps".
     */
    private RelayServiceInfo findRelayService(String serviceName) {
        if (StringUtils.isBlank(serviceName)) {
            return null;
        }
        List serviceInfoList = relayServicesGetter.getRelayServices();
        for (Object aServiceInfo : serviceInfoList) {
            RelayServiceInfo serviceInfo = (RelayServiceInfo) aServiceInfo;
            if (serviceName.endsWith("/")) {
                if (StringUtils.startsWith(serviceInfo.serviceName, serviceName)) {
                    return serviceInfo;
                }
            } else {
                if (StringUtils.equalsIgnoreCase(serviceInfo.serviceName, serviceName)) {
                    return serviceInfo;
                }
            }
        }

        return null;
    }

    /**
     * Form-encodes a value as UTF-8, so "a b/c" becomes "a+b%2Fc"; the argument must be a String.
     * If the charset were rejected, the raw value would be returned unchanged.
     */
    private String encodeUtf8(Object pairValue) {
        String sValue = (String) pairValue;
        try {
            sValue = URLEncoder.encode(sValue, "utf-8");
        } catch (UnsupportedEncodingException e) {
        }
        return sValue;
    }

    private void forwardRequest(Request request, HttpServletResponse response, String urlStr, String method,
            Map<String, Object> extAttr) {
        InputStream inputStream = null;
        HttpURLConnection connection = null;

        try {
            URL url = new URL(urlStr);
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod(method);
            // Only POST and PUT open the output side, so a body is sent for those methods alone;
            // for any other method the entity built from the servlet input is left unread.
            if (method.equals("POST") || method.equals("PUT")) {
                connection.setDoOutput(true);
            }

            // Redirects are not followed here, so a 3xx status goes back to the client as
            // received.
            connection.setInstanceFollowRedirects(false);
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            // This is set before the client's headers are copied, so a Content-Type header from
            // the client replaces this default.
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            Map map = (Map) request.getAttributes().get("headers");
            if (map != null && !map.isEmpty()) {
                Iterator entry = map.entrySet().iterator();
                while (entry.hasNext()) {
                    Map.Entry cookieString = (Map.Entry) entry.next();
                    connection.setRequestProperty((String) cookieString.getKey(),
                            (String) cookieString.getValue());
                }
            }

            // The three relay values travel as separate cookies named after the RELAY_* keys.
            // addRequestProperty appends them next to any Cookie header copied from the client
            // instead of replacing it. Line breaks are removed after encoding so that a value
            // cannot end the header line.
            String cookieString = "_relayhost=" + this.encodeUtf8(extAttr.get("_relayhost"));
            cookieString = RegExUtils.removeAll(cookieString, "[\n\r]");
            String cookieString1 = "_relaycontext=" + this.encodeUtf8(extAttr.get("_relaycontext"));
            cookieString1 = RegExUtils.removeAll(cookieString1, "[\n\r]");
            String cookieString2 = "_relayservletpath=" + this.encodeUtf8(extAttr.get("_relayservletpath"));
            cookieString2 = RegExUtils.removeAll(cookieString2, "[\n\r]");
            connection.addRequestProperty("Cookie", cookieString);
            connection.addRequestProperty("Cookie", cookieString1);
            connection.addRequestProperty("Cookie", cookieString2);
            int status;
            // The body is copied only when the connection accepts output, and closing the output
            // stream completes the request before the status is read.
            if (request.getEntity() != null && connection.getDoOutput()) {
                InputStream inputStream1 = request.getEntity().getStream();
                OutputStream outputStream = connection.getOutputStream();
                IOUtils.copy(inputStream1, outputStream);
                outputStream.flush();
                outputStream.close();
                inputStream1.close();
            }

            // getResponseCode sends the request if it has not been sent yet and blocks for up to
            // the read timeout.
            status = connection.getResponseCode();
            response.setStatus(status);
            String contentType = connection.getContentType();
            if (contentType != null) {
                // CR and LF are stripped from each value copied into the servlet response so that
                // it cannot add extra header lines.
                contentType = RegExUtils.removeAll(contentType, "[\n\r]");
                response.setContentType(contentType);
            }

            Map resHeaders = connection.getHeaderFields();
            Iterator headers;
            if (map != null && !map.isEmpty()) {
                headers = resHeaders.entrySet().iterator();
                while (headers.hasNext()) {
                    Map.Entry key = (Map.Entry) headers.next();
                    String key1 = (String) key.getKey();
                    List value = (List) key.getValue();
                    // The status line has a null key and is skipped by the blank check; for a
                    // repeated header only the first value is forwarded.
                    if (StringUtils.isNotBlank(key1) && value != null && value.size() > 0) {
                        String value1 = RegExUtils.removeAll((String) value.get(0), "[\n\r]");
                        response.setHeader(key1, value1);
                    }
                }
            }

            // HttpURLConnection throws from getInputStream for a status of 400 or above, so the
            // body is read from the error stream instead. That stream may be null, in which case
            // only the status and headers reach the client.
            if (status >= 400) {
                inputStream = connection.getErrorStream();
            } else {
                inputStream = connection.getInputStream();
            }
            if (inputStream != null) {
                ServletOutputStream servletOutputStream = null;
                try {
                    servletOutputStream = response.getOutputStream();
                    IOUtils.copy(inputStream, servletOutputStream);
                    servletOutputStream.flush();
                } finally {
                    IOUtils.closeQuietly(servletOutputStream);
                }
            }
        } catch (IOException e) {
            // Any I/O failure, including a connect or read timeout, is logged at debug level and
            // turned into 502 Bad Gateway unless the status and headers have already been sent.
            logger.debug(e.getMessage(), e);
            if (!response.isCommitted()) {
                response.setStatus(HttpServletResponse.SC_BAD_GATEWAY);
            }
        } finally {
            // Runs on both success and failure; the connection is disconnected only after the
            // input stream is closed.
            IOUtils.closeQuietly(inputStream);
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Builds a Restlet Request carrying the servlet method, the body stream and a name-to-value
     * header map that holds one value per header name, taken from getHeader.
     */
    private Request buildRelayRequest(String serviceName, HttpServletRequest servletRequest) {
        Request request = new Request();
        request.setMethod(new Method(servletRequest.getMethod()));
        ServletInputStream inputStream = null;

        try {
            inputStream = servletRequest.getInputStream();
        } catch (IOException e) {
            logger.debug(e.getMessage(), e);
        }
        if (inputStream != null) {
            request.setEntity(new InputRepresentation(inputStream));
        }

        HashMap headers = new HashMap();
        Enumeration methodString = servletRequest.getHeaderNames();
        if (methodString != null) {
            while (methodString.hasMoreElements()) {
                String uri = (String) methodString.nextElement();
                headers.put(uri, servletRequest.getHeader(uri));
            }
        }

        // The target URL is serviceURL, then the path stored in this request attribute, then
        // "?token=" with the service token (empty when null), then "&" and the original query if
        // there is one; serviceURL S, path /a, token T and query x=1 give "S/a?token=T&x=1".
        String methodString1 = (String) servletRequest.getAttribute(WEBAPP_REQUEST_PATH_ATTRIBUTE);
        RelayServiceInfo relayServiceInfo = findRelayService(serviceName);
        // When no service matches, neither the resource reference nor the headers attribute is
        // set.
        if (relayServiceInfo != null) {
            RemoteService remoteService = relayServiceInfo.remoteService;
            String format = "%s%s?token=%s%s";
            String token = remoteService.token == null ? "" : remoteService.token;
            String queryString = servletRequest.getQueryString() == null ? "" : "&"
                    + servletRequest.getQueryString();
            String uri1 = String.format(format, remoteService.serviceURL, methodString1, token, queryString);
            request.setResourceRef(uri1);
            request.getAttributes().put("headers", headers);
        }

        return request;
    }

    /**
     * These are the keys of the map built in handleRelayRequest and also the cookie names the
     * relay values are sent under.
     */
    public static final String RELAY_HOST = "_relayhost";
    public static final String RELAY_CONTEXT = "_relaycontext";
    public static final String RELAY_SERVLET_PATH = "_relayservletpath";
}
