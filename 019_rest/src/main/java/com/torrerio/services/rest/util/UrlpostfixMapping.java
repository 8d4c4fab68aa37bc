/*
 * Holds a fixed table from URL extensions to media type strings and looks it up both ways:
 * getMediaType goes from an extension to a type, and getPostfixs goes from an Accept header to the
 * extensions of the types it names. The static block fills the table once, and no shown method
 * changes it afterwards.
 */
package com.torrerio.services.rest.util;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * 请求 URL 后缀（如 .json、.xml、.html）与媒体类型的对应关系。
 */
public final class UrlpostfixMapping {
    /**
     * Insertion order is kept, and getPostfixs relies on it when one type has several extensions:
     * "image/jpeg" yields "jpg" before "jpeg".
     */
    private static final Map<String, String> POSTFIX_MEDIATYPE = new LinkedHashMap<String, String>();

    static {
        POSTFIX_MEDIATYPE.put("json", "application/json");
        POSTFIX_MEDIATYPE.put("rjson", "application/rjson");
        POSTFIX_MEDIATYPE.put("jsonp", "application/jsonp");
        POSTFIX_MEDIATYPE.put("geojson", "application/geojson");
        POSTFIX_MEDIATYPE.put("xml", "application/xml");
        POSTFIX_MEDIATYPE.put("html", "text/html");
        POSTFIX_MEDIATYPE.put("yaml", "application/yaml");
        POSTFIX_MEDIATYPE.put("png", "image/png");
        POSTFIX_MEDIATYPE.put("jpg", "image/jpeg");
        POSTFIX_MEDIATYPE.put("jpeg", "image/jpeg");
        POSTFIX_MEDIATYPE.put("gif", "image/gif");
        POSTFIX_MEDIATYPE.put("bmp", "image/bmp");
        POSTFIX_MEDIATYPE.put("js", "text/javascript");
        POSTFIX_MEDIATYPE.put("css", "text/css");
        POSTFIX_MEDIATYPE.put("svg", "image/svg+xml");
    }

    private UrlpostfixMapping() {
    }

    /** The media type of a URL postfix (without the dot), or null when it is not known. */
    public static String getMediaType(String postfix) {
        // All keys are lowercase, so the postfix is lowercased first and "JSON" finds "json".
        return postfix == null ? null : POSTFIX_MEDIATYPE.get(postfix.toLowerCase());
    }

    /** The postfixes of the media types named in an Accept header, in the header's order. */
    public static List<String> getPostfixs(String accept) {
        List<String> postfixs = new ArrayList<String>();
        if (StringUtils.isBlank(accept)) {
            return postfixs;
        }
        for (String part : accept.split(",")) {
            String type = StringUtils.substringBefore(part, ";").trim();
            for (Map.Entry<String, String> entry : POSTFIX_MEDIATYPE.entrySet()) {
                // The contains check skips types repeated in the header; "application/xml,
                // image/jpeg" gives ["xml", "jpg", "jpeg"].
                if (entry.getValue().equalsIgnoreCase(type) && !postfixs.contains(entry.getKey())) {
                    postfixs.add(entry.getKey());
                }
            }
        }
        return postfixs;
    }
}
