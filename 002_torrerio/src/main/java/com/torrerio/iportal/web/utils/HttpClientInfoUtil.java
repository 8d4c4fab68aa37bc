/*
 * Returns the client IP that hutool's ServletUtil derives from the request, with one pair of
 * enclosing square brackets removed.
 */
package com.torrerio.iportal.web.utils;

import cn.hutool.extra.servlet.ServletUtil;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;

public class HttpClientInfoUtil {
    private HttpClientInfoUtil() {
    }

    /**
     * 这个方法是获取客户端ip的封装，而不从ip是否是本地的层面考量
     */
    public static String getRemoteAddress(HttpServletRequest request) {
        String remoteHost = ServletUtil.getClientIP(request);
        // For example, "[::1]" becomes "::1"; a null, empty or unbracketed value is returned
        // unchanged.
        if (StringUtils.isNotEmpty(remoteHost) && remoteHost.startsWith("[") && remoteHost.endsWith("]")) {
            remoteHost = remoteHost.substring(1, remoteHost.length() - 1);
        }
        return remoteHost;
    }
}
