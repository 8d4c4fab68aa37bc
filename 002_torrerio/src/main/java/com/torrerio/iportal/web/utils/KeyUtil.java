package com.torrerio.iportal.web.utils;

import com.torrerio.iportal.web.commontypes.LimitCountEntity;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.regex.Pattern;
import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Rules of the portal's access keys: their form, where they are taken from, and the referer, IP
 * and service limitations they carry (comma separated; "*" in a referer or IP matches anything).
 */
public final class KeyUtil {
    private static final int KEY_LENGTH = 24;
    private static final char[] KEY_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789".toCharArray();
    private static final Pattern KEY_PATTERN = Pattern.compile("[A-Za-z0-9]{" + KEY_LENGTH + "}");
    private static final SecureRandom RANDOM = new SecureRandom();

    private KeyUtil() {
    }

    public static String generatedRandomKey() {
        StringBuilder builder = new StringBuilder(KEY_LENGTH);
        for (int i = 0; i < KEY_LENGTH; i++) {
            builder.append(KEY_CHARS[RANDOM.nextInt(KEY_CHARS.length)]);
        }
        return builder.toString();
    }

    public static boolean isFormedKey(String key) {
        return key != null && KEY_PATTERN.matcher(key).matches();
    }

    /**
     * The value of the "key" parameter of a query string; null when there is none.
     */
    public static String getKeyFromQueryString(String queryString) {
        if (StringUtils.isEmpty(queryString)) {
            return null;
        }
        for (String pair : StringUtils.split(queryString, '&')) {
            if ("key".equals(StringUtils.substringBefore(pair, "="))) {
                try {
                    return URLDecoder.decode(StringUtils.substringAfter(pair, "="), StandardCharsets.UTF_8.name());
                } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                    return null;
                }
            }
        }
        return null;
    }

    /**
     * Without a limitation every referer is permitted; with one, the referer must match one of its
     * entries (host or URL prefix, "*" matches anything).
     */
    public static boolean isPermittedReferer(String referer, String limitation) {
        if (StringUtils.isBlank(limitation)) {
            return true;
        }
        if (StringUtils.isBlank(referer)) {
            return false;
        }
        for (String entry : StringUtils.split(limitation, ',')) {
            String pattern = entry.trim();
            if (pattern.isEmpty()) {
                continue;
            }
            if (wildcardMatches(pattern, referer) || wildcardMatches(pattern + "*", referer)
                    || wildcardMatches("*://" + pattern + "*", referer)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Without a limitation every IP is permitted; with one, the IP must match one of its entries.
     */
    public static boolean isPermittedIp(String ip, String limitation) {
        if (StringUtils.isBlank(limitation)) {
            return true;
        }
        if (StringUtils.isBlank(ip)) {
            return false;
        }
        for (String entry : StringUtils.split(limitation, ',')) {
            if (wildcardMatches(entry.trim(), ip.trim())) {
                return true;
            }
        }
        return false;
    }

    /**
     * The service must be one of the key's service ids.
     */
    public static boolean isPermittedServiceId(Integer serviceId, String serviceIds) {
        if (serviceId == null || StringUtils.isBlank(serviceIds)) {
            return false;
        }
        for (String id : StringUtils.split(serviceIds, ',')) {
            if (String.valueOf(serviceId).equals(id.trim())) {
                return true;
            }
        }
        return false;
    }

    public static boolean isParamNull(LimitCountEntity limitCountEntity) {
        return limitCountEntity == null || limitCountEntity.type == null
                || CollectionUtils.isEmpty(limitCountEntity.infos);
    }

    private static boolean wildcardMatches(String pattern, String value) {
        StringBuilder regex = new StringBuilder();
        for (String part : StringUtils.splitPreserveAllTokens(pattern, '*')) {
            if (regex.length() > 0 || pattern.startsWith("*")) {
                regex.append(".*");
            }
            regex.append(Pattern.quote(part));
        }
        if (pattern.endsWith("*")) {
            regex.append(".*");
        }
        return Pattern.compile(regex.toString(), Pattern.CASE_INSENSITIVE).matcher(value).matches();
    }
}
