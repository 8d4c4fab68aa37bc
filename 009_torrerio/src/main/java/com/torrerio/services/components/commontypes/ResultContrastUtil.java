/*
 * Returns a service URL in which one query parameter is set to a given value. The last existing
 * occurrence of the key is cut out, and then key=value is appended after a ? or & separator.
 */
package com.torrerio.services.components.commontypes;

import org.apache.commons.lang3.StringUtils;

/**
 * <p>Description: 为服务地址添加或替换请求参数</p>
 *
 */
public class ResultContrastUtil {

    /**
     * Sets the _clustertoken parameter by delegating to the general method.
     */
    public static String addOrReplaceServiceToken(String serviceURL, String serviceToken) {
        return addOrReplaceServiceParameter(serviceURL, "_clustertoken", serviceToken);
    }

    public static String addOrReplaceServiceParameter(String serviceURL, String paramKey, String paramValue) {
        // If the URL, key or value is empty, the URL is returned unchanged.
        if (StringUtils.isEmpty(serviceURL) || StringUtils.isEmpty(paramKey) || StringUtils.isEmpty(paramValue)) {
            return serviceURL;
        }

        String re = serviceURL;
        if (StringUtils.isEmpty(re)) {
            return re;
        }

        // 1. 先删除
        int index = re.lastIndexOf(paramKey + "=");
        // Example: for a?_clustertoken=x&b=1, re becomes a? plus b=1, so a?b=1. The step below
        // then appends &_clustertoken=v.
        if (index > -1) {
            String token = re.substring(index);
            re = re.substring(0, index);
            index = token.indexOf('&');
            if (index > -1)
                re += token.substring(index + 1);
        }

        // 2. 后添加
        if (re.indexOf('?') > -1) {
            // No separator is added when the URL already ends in ? or &. This happens when the
            // removed parameter was the last one.
            if (!re.endsWith("&") && !re.endsWith("?")) {
                re += '&';
            }
            re += String.format("%s=%s", paramKey, paramValue);
        } else {
            re += String.format("?%s=%s", paramKey, paramValue);
        }

        return re;
    }
}
