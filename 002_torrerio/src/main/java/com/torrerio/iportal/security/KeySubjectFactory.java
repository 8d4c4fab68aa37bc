/*
 * Creates a Shiro web subject logged in with a key token when a request carries a key and its path
 * matches one of eight resource URL patterns. The key comes from the request parameter or, failing
 * that, from the Referer's query. Paths are split on '/', reversed, and stripped of the first
 * reversed segment's extension, so each PathRule compares fixed positions counted from the end of
 * the path. A match builds a fresh session with a random id and logs in with a KeyToken; otherwise
 * create returns null.
 */
package com.torrerio.iportal.security;

import com.torrerio.services.rest.util.HttpUtil;
import com.torrerio.services.security.DenySupportedWebDelegatingSubject;
import com.torrerio.services.security.api.WebSubjectFactory;

import java.security.SecureRandom;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.shiro.session.mgt.SimpleSession;
import org.apache.shiro.web.subject.WebSubject;

public class KeySubjectFactory implements WebSubjectFactory {

    /**
     * Each rule requires segments[i] at reversed position indexes[i], and every other position may
     * hold anything.
     */
    private PathRule[] pathRules;

    public KeySubjectFactory() {
        // Reversed positions 0, 2 and 3 match a path ending in web/maps/{id}/map.json, and the id
        // at position 1 is ignored.
        PathRule rule1 = new PathRule();
        rule1.segments = new String[]{"map", "maps", "web"};
        rule1.indexes = new int[]{0, 2, 3};

        PathRule rule15 = new PathRule();
        rule15.segments = new String[]{"maps", "web"};
        rule15.indexes = new int[]{1, 2};

        PathRule rule2 = new PathRule();
        rule2.segments = new String[]{"content", "datas", "web"};
        rule2.indexes = new int[]{0, 2, 3};

        PathRule rule25 = new PathRule();
        rule25.segments = new String[]{"download", "datas", "web"};
        rule25.indexes = new int[]{0, 2, 3};

        PathRule rule3 = new PathRule();
        rule3.segments = new String[]{"datas", "web"};
        rule3.indexes = new int[]{1, 2};

        PathRule rule35 = new PathRule();
        rule35.segments = new String[]{"scenes", "web"};
        rule35.indexes = new int[]{1, 2};

        PathRule insights = new PathRule();
        insights.segments = new String[]{"insightsworkspaces", "web"};
        insights.indexes = new int[]{1, 2};

        // 匹配 .../web/datas/{数据}/structureddata/tiles/*/*/*
        PathRule rule4 = new PathRule();
        // The path web/datas/d/structureddata/tiles/a/b/c reversed puts tiles at 3, structureddata
        // at 4, datas at 6 and web at 7.
        rule4.segments = new String[]{"tiles", "structureddata", "datas", "web"};
        rule4.indexes = new int[]{3, 4, 6, 7};

        // Every match leads to the same createSubject call, so the order changes only which rule
        // is tried first, never the outcome.
        pathRules = new PathRule[]{rule1, rule15, rule2, rule35, insights, rule4, rule25, rule3};
    }

    @Override
    public WebSubject create(HttpServletRequest request, HttpServletResponse response,
            org.apache.shiro.mgt.SecurityManager securityManager) {

        String key = request.getParameter("key");
        // 从Referer中解析包含的key
        if (StringUtils.isEmpty(key)) {
            // With no key parameter, the key is taken from the query string of the Referer header.
            String referer = request.getHeader("Referer");
            String query = StringUtils.substringAfter(referer, "?");
            key = HttpUtil.getURLParameters(query).get("key");
        }
        if (StringUtils.isEmpty(key)) {
            return null;
        }

        String path = request.getRequestURI();
        if (StringUtils.isEmpty(path)) {
            return null;
        }

        String[] segments = StringUtils.split(path, '/');
        if (ArrayUtils.isEmpty(segments)) {
            return null;
        }
        // Reversing lets rules index from the path's end: a/web/maps/5 becomes 5, maps, web, a.
        ArrayUtils.reverse(segments);
        // 去掉文件扩展，如地图json
        segments[0] = StringUtils.substringBeforeLast(segments[0], ".");

        for (PathRule rule : pathRules) {
            if (rule.matches(segments)) {
                return createSubject(request, response, securityManager, key);
            }
        }

        return null;
    }

    private WebSubject createSubject(HttpServletRequest request, HttpServletResponse response,
            org.apache.shiro.mgt.SecurityManager securityManager, String key) {
        KeyToken token = new KeyToken(key);
        SimpleSession session = new SimpleSession();
        // The session id is eight characters drawn from the default lowercase-and-digit alphabet.
        session.setId(randomString(8, null));
        DenySupportedWebDelegatingSubject subject = new DenySupportedWebDelegatingSubject(null, false, request.getRemoteHost(), session, false,
                request, response, securityManager);
        subject.login(token);
        return subject;
    }

    private String randomString(int len, String charset) {
        String charSet = "abcdefghijklmnopqrstuvwxyz0123456789";
        // A null or empty charset selects the default 36-character alphabet.
        if (charset != null && charset.length() != 0) {
            charSet = charset;
        }
        int size = charSet.length();
        // A non-positive length throws IllegalArgumentException.
        if (len <= 0) {
            throw new IllegalArgumentException();
        }

        StringBuilder sb = new StringBuilder();
        SecureRandom random = new SecureRandom();

        for (int i = 0; i < len; i++) {
            sb.append(charSet.charAt(random.nextInt(size)));
        }
        return sb.toString();
    }

    private static class PathRule {
        private int[] indexes;
        private String[] segments;

        boolean matches(String[] pathSegments) {
            // Assumes indexes ascend, so the last one is the largest; shorter paths are rejected
            // before any array access.
            if (pathSegments.length <= indexes[indexes.length - 1]) {
                return false;
            }
            for (int i = 0; i < indexes.length; i++) {
                String part = pathSegments[indexes[i]];
                String segment = segments[i];
                if (!StringUtils.equals(part, segment)) {
                    return false;
                }
            }
            return true;
        }
    }
}
