package com.torrerio.services.rest.util;

import com.torrerio.services.InterfaceContext;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.restlet.Request;
import org.restlet.data.Header;
import org.restlet.util.Series;

/**
 * HTTP 请求相关的工具方法：查询参数、期望的语言和媒体类型、调试标志、会话 ID、当前用户名，以及按 servlet
 * 保存在 ServletContext 中的接口上下文。
 */
public final class HttpUtil {
    /** Request attribute holding the name of the user of the current request. */
    public static final String CURRENT_USER_NAME = "currentUserName";
    private static final String INTERFACE_CONTEXT_SUFFIX = "interfaceContext";
    private static final String DEBUG = "debug";
    private static final String CALLBACK = "callback";
    private static final String JSESSIONID = "JSESSIONID";
    private static final String LANGUAGE = "language";

    private HttpUtil() {
    }

    /**
     * Parses a query string into an ordered map with the values URL-decoded; the first value of a
     * repeated name wins. A null or blank query gives an empty map.
     */
    public static Map<String, String> getURLParameters(String queryString) {
        return getURLParameters(queryString, true);
    }

    public static Map<String, String> getURLParameters(String queryString, boolean decode) {
        return getURLParameters(queryString, decode, false);
    }

    /**
     * @param charset the character set the values are URL-decoded with; null leaves them as they are
     */
    public static Map<String, String> getURLParameters(String queryString, String charset) {
        Map<String, String> raw = getURLParameters(queryString, false, false);
        if (charset == null) {
            return raw;
        }
        Map<String, String> result = new LinkedHashMap<String, String>();
        for (Map.Entry<String, String> entry : raw.entrySet()) {
            try {
                result.put(URLDecoder.decode(entry.getKey(), charset), URLDecoder.decode(entry.getValue(), charset));
            } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                result.put(entry.getKey(), entry.getValue());
            }
        }
        return result;
    }

    /**
     * @param decode whether names and values are URL-decoded
     * @param keepLast whether a repeated name keeps its last value instead of its first
     */
    public static Map<String, String> getURLParameters(String queryString, boolean decode, boolean keepLast) {
        Map<String, String> result = new LinkedHashMap<String, String>();
        if (StringUtils.isBlank(queryString)) {
            return result;
        }
        String query = queryString.startsWith("?") ? queryString.substring(1) : queryString;
        for (String pair : query.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            if (decode) {
                name = decode(name);
                value = decode(value);
            }
            if (keepLast || !result.containsKey(name)) {
                result.put(name, value);
            }
        }
        return result;
    }

    private static String decode(String text) {
        try {
            return URLDecoder.decode(text, StandardCharsets.UTF_8.name());
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return text;
        }
    }

    /** The language the client prefers: the "language" cookie, else the Accept-Language header. */
    public static String getExpectedLanguage(HttpServletRequest request) {
        if (request == null) {
            return null;
        }
        if (request.getCookies() != null) {
            for (Cookie cookie : request.getCookies()) {
                if (LANGUAGE.equalsIgnoreCase(cookie.getName()) && StringUtils.isNotBlank(cookie.getValue())) {
                    return cookie.getValue();
                }
            }
        }
        return firstLanguage(request.getHeader("Accept-Language"));
    }

    public static String getExpectedLanguage(Request request) {
        if (request == null) {
            return null;
        }
        for (org.restlet.data.Cookie cookie : request.getCookies()) {
            if (LANGUAGE.equalsIgnoreCase(cookie.getName()) && StringUtils.isNotBlank(cookie.getValue())) {
                return cookie.getValue();
            }
        }
        return firstLanguage(request.getHeaders().getFirstValue("Accept-Language", true));
    }

    private static String firstLanguage(String acceptLanguage) {
        if (StringUtils.isBlank(acceptLanguage)) {
            return null;
        }
        String first = acceptLanguage.split(",")[0];
        int semicolon = first.indexOf(';');
        return (semicolon < 0 ? first : first.substring(0, semicolon)).trim();
    }

    /** "zh", "zh-CN" or "en_US" style language tags; null or blank gives the default locale. */
    public static Locale getLocaleByLanguage(String language) {
        if (StringUtils.isBlank(language)) {
            return Locale.getDefault();
        }
        return Locale.forLanguageTag(language.trim().replace('_', '-'));
    }

    /**
     * The media type for an error body: the first type of the Accept header when it names one,
     * else application/json.
     */
    public static String getAcceptMediaType(HttpServletRequest request) {
        String accept = request == null ? null : request.getHeader("Accept");
        if (StringUtils.isNotBlank(accept)) {
            String first = accept.split(",")[0];
            int semicolon = first.indexOf(';');
            first = (semicolon < 0 ? first : first.substring(0, semicolon)).trim();
            if (!first.isEmpty() && !first.contains("*")) {
                return first;
            }
        }
        return "application/json";
    }

    /** True when the query string holds debug=true. */
    public static boolean isCurrentRequestDebug(HttpServletRequest request) {
        return request != null && "true".equalsIgnoreCase(getURLParameters(request.getQueryString()).get(DEBUG));
    }

    public static boolean isCurrentRequestDebug(Request request) {
        return request != null && request.getResourceRef() != null
                && "true".equalsIgnoreCase(request.getResourceRef().getQueryAsForm().getFirstValue(DEBUG));
    }

    /** The JSONP callback name of the query ("callback"), or null. */
    public static String getCallBack(Request request) {
        if (request == null || request.getResourceRef() == null) {
            return null;
        }
        return request.getResourceRef().getQueryAsForm().getFirstValue(CALLBACK, true);
    }

    public static Series<Header> getHeaders(Request request) {
        return request == null ? null : request.getHeaders();
    }

    /** The session id of the request: the JSESSIONID cookie, else the ";jsessionid=" path parameter. */
    public static String getJessionID(Request request) {
        if (request == null) {
            return null;
        }
        for (org.restlet.data.Cookie cookie : request.getCookies()) {
            if (JSESSIONID.equalsIgnoreCase(cookie.getName())) {
                return cookie.getValue();
            }
        }
        String path = request.getResourceRef() == null ? null : request.getResourceRef().getPath();
        if (path != null) {
            int index = path.toLowerCase(Locale.ENGLISH).indexOf(";jsessionid=");
            if (index >= 0) {
                String id = path.substring(index + ";jsessionid=".length());
                int end = id.indexOf(';');
                return end < 0 ? id : id.substring(0, end);
            }
        }
        return null;
    }

    public static void putCurrentUserName(String userName, HttpServletRequest request) {
        request.setAttribute(CURRENT_USER_NAME, userName);
    }

    public static String getCurrentUserName(HttpServletRequest request) {
        Object name = request == null ? null : request.getAttribute(CURRENT_USER_NAME);
        return name == null ? null : name.toString();
    }

    public static InterfaceContext getInterfaceContext(String id, ServletContext servletContext) {
        return (InterfaceContext) servletContext.getAttribute(id + INTERFACE_CONTEXT_SUFFIX);
    }

    public static void setInterfaceContext(String id, InterfaceContext context, ServletContext servletContext) {
        servletContext.setAttribute(id + INTERFACE_CONTEXT_SUFFIX, context);
    }
}
