/*
 * Determines the media type of a Restlet request's body from a custom X-RequestEntity-ContentType
 * value. HTTP headers are searched first and the query string second, with the name matched
 * case-insensitively; if neither yields a non-empty value, the variant falls back to
 * application/json.
 */
package com.torrerio.services.rest.util;

import java.util.Iterator;

import org.restlet.Request;
import org.restlet.data.Form;
import org.restlet.data.MediaType;
import org.restlet.representation.Variant;
import org.restlet.util.Series;

/**
 * 
 * 请求实体
 */
public class RequestEntityVariantHelper {
    public Variant getRequestEntityVariant(Request request) {
        Variant variant = new Variant();
        // 先从Header中获取contentType
        String contentTypeStr = null;
        Series requestHeaders = HttpUtil.getHeaders(request);
        if (requestHeaders != null) {
            // The matched key is used as found, so the lookup uses the header's own
            // capitalization.
            String key = findContentTypeHeader(requestHeaders.getNames().iterator());
            contentTypeStr = key == null ? null : (String) requestHeaders.getValues(key);
        }

        if (contentTypeStr == null) {
            // 如果header中没有，则从查询字符串查找
            Form form = request.getResourceRef().getQueryAsForm();
            String key = findContentTypeHeader(form.getNames().iterator());
            contentTypeStr = key == null ? null : (String) form.getValues(key);
        }

        // An empty string counts as absent and leads to the JSON default.
        if (contentTypeStr != null && !contentTypeStr.equals("")) {
            MediaType reqMediaType = new MediaType(contentTypeStr);
            variant.setMediaType(reqMediaType);
        }
        // 设置默认都是json
        if (variant.getMediaType() == null) {
            variant.setMediaType(MediaType.APPLICATION_JSON);
        }

        return variant;
    }

    /**
     * 在名称中查找X-RequestEntity-ContentType（忽略大小写）。
     * 
     * @param it 名称迭代器
     * @return 找到的名称，找不到时返回null
     */
    private String findContentTypeHeader(Iterator<String> it) {
        // Returns the first matching name; null names are skipped.
        while (it.hasNext()) {
            String key = it.next();
            if (key != null && key.equalsIgnoreCase("X-RequestEntity-ContentType")) {
                return key;
            }
        }
        return null;
    }
}
