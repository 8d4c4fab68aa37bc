/*
 * Builds a plain http URL that points the current request's URI at another host and port, and
 * chooses its query string from the original query and an optional extra one. The result goes
 * through Tool.encodeURLWithUTF8.
 */
package com.torrerio.server.master;

import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.Tool;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.cal10n.LocLogger;

/**
 * 将请求转发到其他port
 *
 */
public class ToOtherPortUrlDispatcher {
    
    /**
     * Used only by the three-argument dispatch, which logs the target port.
     */
    private static final String DISPATCH_LOG_MESSAGE = "dispatch service to port : {}";
    private static ResourceManager resourceManager = new ResourceManager("com.torrerio.server.impl.ServiceBeanBuilder");
    private static LocLogger logger = LogUtil.getLocLogger(ToOtherPortUrlDispatcher.class, resourceManager);

    /**
     * 将url转换成转向到destHost:destPort上的新url
     *
     * @param destHost 目标服务地址
     * @param destPort 目标服务端口
     * @param request HTTP请求
     * @return 返回新URL
     */
    public static String dispatch(String destHost, int destPort, HttpServletRequest request) {
        // Keeps the original query string unchanged, since there is no extra query and replacing
        // is off.
        logger.debug(DISPATCH_LOG_MESSAGE, destPort);
        return dispatch(destHost, destPort, request, null, false);
    }

    /**
     * 将url转换成转向指定ip和端口的url
     *
     * @param destHost                 目标ip地址
     * @param destPort                 目标端口
     * @param request                  HTTP请求
     * @param extraQueryString         额外的的查询参数
     * @param isReplaceQueryString     是否使用ExtraQueryString代替原来的查询参数
     * @return 返回新URL
     */
    public static String dispatch(String destHost, int destPort, HttpServletRequest request, String extraQueryString,
                                  boolean isReplaceQueryString) {
        // The scheme is http on every path. getRequestURI carries the path without the query, so
        // the query is added separately below.
        String resourceUrl = new StringBuilder("http://").append(destHost).append(":")
                .append(destPort).append(request.getRequestURI()).toString();
        String queryString = request.getQueryString();
        // Replacing takes the extra query even when it is null or blank, which drops the original.
        // Otherwise a query of "a=1" with an extra of "b=2" becomes "a=1&b=2", and a blank
        // original takes the extra as it is.
        if (isReplaceQueryString) {
            queryString = extraQueryString;
        } else {
            if (StringUtils.isNotBlank(extraQueryString)) {
                if (StringUtils.isNotBlank(queryString)) {
                    queryString = queryString + "&" + extraQueryString;
                } else {
                    queryString = extraQueryString;
                }
            }
        }
        return buildUrl(resourceUrl, queryString);
    }

    /**
     * Adds '?' only when the query is non-empty, then encodes the whole URL, host and path
     * included.
     */
    private static String buildUrl(String resourceUrl, String queryString) {
        StringBuilder builder = new StringBuilder();
        builder.append(resourceUrl);
        if (!StringUtils.isEmpty(queryString)) {
            builder.append("?");
            queryString = queryString.replace("+", " "); //将'+'替换回' '，防止URL编码时'+'和' '被互相替换
            builder.append(queryString);
        }
        return Tool.encodeURLWithUTF8(builder.toString());
    }
}
