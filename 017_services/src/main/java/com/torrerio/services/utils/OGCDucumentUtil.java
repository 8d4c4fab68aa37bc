/*
 * Fetches a remote OGC document by opening a connection to the URL and delegating the exchange to
 * the shared HTTP helper.
 */
package com.torrerio.services.utils;

import com.torrerio.services.util.Tool;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * 取远程 OGC 文档：按地址发请求，结果同 Tool.sendRequestByHttpURLConnection（status 与 entity）。
 */
final class OGCDucumentUtil {

    private OGCDucumentUtil() {
    }

    static Map<String, Object> sendRequestByHttpURLConnection(String url, String method) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        Map<String, Object> result = Tool.sendRequestByHttpURLConnection(connection, method, null);
        // A null result from the helper becomes an empty map, so callers never receive null.
        return result == null ? new HashMap<String, Object>() : result;
    }
}
