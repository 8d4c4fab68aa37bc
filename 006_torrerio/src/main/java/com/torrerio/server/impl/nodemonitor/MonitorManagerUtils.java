package com.torrerio.server.impl.nodemonitor;

import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Helpers for talking to monitored nodes: address tidying and token requests.
 */
public class MonitorManagerUtils {
    private static final String TOKEN_PATH = "/services/security/tokens.json";
    private static final int CONNECT_TIMEOUT = 20 * 1000;
    private static final int READ_TIMEOUT = 60 * 1000;

    private MonitorManagerUtils() {
    }

    /**
     * Removes one trailing slash, if any; null stays null.
     */
    public static String trimLastSlash(String address) {
        return StringUtils.removeEnd(address, "/");
    }

    /**
     * Asks the server at address for a token of the account, bound to no client. expiration is in
     * minutes; null leaves it to the server.
     */
    public static String getToken(String address, String userName, String password, Long expiration) {
        return getToken(address, userName, password, expiration, null);
    }

    /**
     * Asks the server at address (its root, such as http://host:8090/iserver) for a token of the
     * account. With a referer the token is bound to it; otherwise to no client. expiration is in
     * minutes; null leaves it to the server. Fails with IllegalStateException when the server
     * cannot be reached or refuses.
     */
    public static String getToken(String address, String userName, String password, Long expiration, String referer) {
        JSONObject param = new JSONObject();
        param.put("userName", userName);
        param.put("password", password);
        if (StringUtils.isNotBlank(referer)) {
            param.put("clientType", "Referer");
            param.put("referer", referer);
        } else {
            param.put("clientType", "NONE");
        }
        if (expiration != null) {
            param.put("expiration", expiration);
        }
        String tokenUrl = trimLastSlash(address) + TOKEN_PATH;
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(tokenUrl).openConnection();
            connection.setConnectTimeout(CONNECT_TIMEOUT);
            connection.setReadTimeout(READ_TIMEOUT);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(param.toJSONString().getBytes(StandardCharsets.UTF_8));
            }
            int status = connection.getResponseCode();
            InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            String body = in == null ? "" : IOUtils.toString(in, StandardCharsets.UTF_8);
            if (status >= 400) {
                throw new IllegalStateException("get token from " + tokenUrl + " failed, status " + status + ": " + body);
            }
            String token = StringUtils.strip(body.trim(), "\"");
            if (StringUtils.isBlank(token)) {
                throw new IllegalStateException("get token from " + tokenUrl + " failed: empty response");
            }
            return token;
        } catch (IOException e) {
            throw new IllegalStateException("get token from " + tokenUrl + " failed: " + e.getMessage(), e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
