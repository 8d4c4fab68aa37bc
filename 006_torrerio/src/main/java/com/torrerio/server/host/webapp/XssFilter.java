/*
 * Servlet filter that refuses requests failing Referer, Host or token checks and sanitizes
 * parameters and request URLs against an AntiSamy policy. init reads the optional filter
 * parameters, builds the token cache when a lifetime is set, and creates the XssFilterTool.
 * doFilter wraps each request in XssRequestWapper and first runs doFilterWhiteList, which leads to
 * a 403 on failure. GET requests then have getParameterMap called once, so THROWERROR mode can
 * turn dangerous input into a 400; other methods skip this check but still go on wrapped.
 * HttpHeader is the key under which _t and jsessionid values are remembered between requests.
 */
package com.torrerio.server.host.webapp;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.CharacterIterator;
import java.text.StringCharacterIterator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.RegExUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.slf4j.cal10n.LocLogger;

public class XssFilter implements Filter {

    private static final String ANTISAMY_NAME_PARAM = "antisamyName";
    private static final String PROCESS_MODE_PARAM = "processMode";
    private static final String XSRF_DEFEND_ENABLE_PARAM = "xsrfDefendEnable";
    private static final String REFERER_WHITE_LIST_PARAM = "refererWhiteList";
    private static final String HOST_WHITE_LIST_PARAM = "hostWhiteList";
    private static final String XSRF_DEFEND_TIME_PARAM = "xsrfDefendTime";
    private static final String EBAY_POLICY_FILE = "antisamy-ebay.xml";
    private static final String MYSPACE_POLICY_FILE = "antisamy-myspace.xml";
    private static final String TINYMCE_POLICY_FILE = "antisamy-tinymce.xml";
    private static final String SLASHDOT_POLICY_FILE = "antisamy-slashdot.xml";
    /**
     * Only the first entry is used, as the policy resource loaded when antisamyName is not
     * configured.
     */
    private static final String[] DEFAULT_POLICY_FILES = {EBAY_POLICY_FILE, MYSPACE_POLICY_FILE, TINYMCE_POLICY_FILE, SLASHDOT_POLICY_FILE};

    private static ResourceManager webAppResourceManager = new ResourceManager("com.torrerio.server.host.webapp.WebAppHost");
    /**
     * Supplies the localized texts for the process mode, the policy name, and cleaned or rejected
     * input.
     */
    private static final ResourceManager instanceAccessRecordManager = new ResourceManager("resource.InstanceAccessRecordManager");
    private static LocLogger logger = LogUtil.getLocLogger(XssFilter.class, webAppResourceManager);

    private FilterConfig filterConfig;
    /**
     * Set by init to THROWERROR or CLEAN, and read by every wrapper method that cleans input.
     */
    private ProcessMode processMode;
    //=== Xsrf begin ===//
    // xsrfDefendEnabled:是否启用能力
    // refererWhiteList:有关Referer的白名单
    // hostWhiteList: host的白名单
    // xsrfDefendTime: Xsrf参数缓存时间(毫秒),jsessionid和令牌
    //=== Xsrf end===//
    private boolean xsrfDefendEnabled;
    /**
     * Entries from the semicolon-separated init value; the list is empty when the parameter is
     * absent.
     */
    private List<String> refererWhiteList;
    private List<String> hostWhiteList;
    private XssFilterTool filterTool;
    /**
     * Created only when xsrfDefendTime is positive, and doFilterWhiteList touches it only under
     * that same condition, so it is not dereferenced while null.
     */
    private Cache<HttpHeader, Map<String, String>> xsrfDefendCache;
    private int xsrfDefendTime;

    public void init(FilterConfig filterConfig) throws ServletException {
        this.filterConfig = filterConfig;
        String antisamyName = this.filterConfig.getInitParameter(ANTISAMY_NAME_PARAM);
        String processModeValue = this.filterConfig.getInitParameter(PROCESS_MODE_PARAM);
        String xsrfEnearble = this.filterConfig.getInitParameter(XSRF_DEFEND_ENABLE_PARAM);
        String refererWhiteListStr = this.filterConfig.getInitParameter(REFERER_WHITE_LIST_PARAM);
        String hostWhiteListStr = this.filterConfig.getInitParameter(HOST_WHITE_LIST_PARAM);
        String xsrfDefendTimeStr = this.filterConfig.getInitParameter(XSRF_DEFEND_TIME_PARAM);
        this.xsrfDefendEnabled = parseBooleanParam(xsrfEnearble);
        this.refererWhiteList = parseList(refererWhiteListStr);
        this.hostWhiteList = parseList(hostWhiteListStr);
        this.xsrfDefendTime = parseIntParam(xsrfDefendTimeStr);
        if (this.xsrfDefendTime > 0) {
            // 最多缓存100个,缓存key为 host+Referer+uri+User-Agent
            // 缓存value为存放jsessionid等敏感参数的{"jsessionid":"xxx","_t":"xxx"}
            this.xsrfDefendCache = CacheBuilder.newBuilder().maximumSize(100).expireAfterAccess(this.xsrfDefendTime, TimeUnit.MILLISECONDS).build();

        }
        // An empty or absent processMode gives THROWERROR, and so does "throwerror" in any letter
        // case; any other value, e.g. "clean" or "x", selects CLEAN.
        if (StringUtils.isEmpty(processModeValue)) {
            processMode = ProcessMode.THROWERROR;
        } else {
            if (processModeValue.equalsIgnoreCase(ProcessMode.THROWERROR.name())) {
                processMode = ProcessMode.THROWERROR;
            } else {
                processMode = ProcessMode.CLEAN;
            }
        }
        logger.debug(instanceAccessRecordManager.getMessage("PROCESS_MODEL", new ProcessMode[]{processMode}));
        if (StringUtils.isEmpty(antisamyName)) {
            antisamyName = DEFAULT_POLICY_FILES[0];
        }
        logger.debug(instanceAccessRecordManager.getMessage("POLICY_NAME", antisamyName));
        // The policy is loaded from the classpath once, and the tool is shared by all requests
        // this filter instance handles.
        filterTool = new XssFilterTool(antisamyName);
    }

    /**
     * With a null value StringUtils.split returns null and Lists.newArrayList throws, which the
     * catch turns into an empty list; "a;;b" gives [a, b] because split drops empty tokens.
     */
    private List<String> parseList(String param) {
        try {
            return Lists.newArrayList(StringUtils.split(param, ";"));
        } catch (Exception e) {
            return Lists.newArrayList();
        }
    }

    /**
     * Boolean.valueOf accepts only "true", in any letter case; null or any other text yields
     * false.
     */
    private boolean parseBooleanParam(String param) {
        try {
            return Boolean.valueOf(param);

        } catch (Exception e) {
            return false;

        }
    }

    /**
     * A missing or non-numeric value gives 0, which leaves the token cache off; e.g. "60000" keeps
     * tokens for one minute after their last access.
     */
    private Integer parseIntParam(String param) {
        try {
            return Integer.valueOf(param);

        } catch (Exception e) {
            return 0;
        }
    }

    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
        XssRequestWapper httpRequest = new XssRequestWapper((HttpServletRequest) request);
        HttpServletResponse httpResponse = (HttpServletResponse) response;
        // The whitelist checks run before anything else and end with a bare 403 that has no body.
        if (httpRequest.doFilterWhiteList()) {
            httpResponse.setStatus(403);
            return;
        }
        // 不过滤非GET请求
        if (!httpRequest.getMethod().equalsIgnoreCase("GET")) {
            // Requests other than GET skip the eager parameter check but still go on wrapped, so
            // later getParameter calls are cleaned.
            chain.doFilter(httpRequest, response);
            return;
        }
        // After init processMode is set, so this block runs for each GET. getParameterMap cleans
        // every value, and in THROWERROR mode the first dangerous one throws
        // IllegalArgumentException, which becomes a 400 with the message as its body.
        if (processMode != null) {
            try {
                httpRequest.getParameterMap();
            } catch (IllegalArgumentException e) {
                sendErrorResponse(httpResponse, 400, e.getMessage());
                return;
            }
        }
        chain.doFilter(httpRequest, response);
    }

    /**
     * Sets the status first and then writes the text as the body; a failure to get or use the
     * writer is only logged at debug level.
     */
    private void sendErrorResponse(HttpServletResponse httpResponse, int statusCode, String errMsg) {
        httpResponse.setStatus(statusCode);
        PrintWriter writer = null;
        try {
            writer = httpResponse.getWriter();
            writer.write(errMsg);
            writer.close();
        } catch (IOException e) {
            logger.debug("IOException when write error message to httpResponse", e);
        } finally {
            if (writer != null)
                writer.close();
        }

    }

    /**
     * Only the configuration reference is dropped; the cache and the tool stay as they are.
     */
    public void destroy() {
        this.filterConfig = null;
    }

    /**
     * Per-request wrapper. cleanedParameterMap starts empty and is filled only by getParameterMap,
     * which decides whether getQueryString rebuilds the query.
     */
    class XssRequestWapper extends HttpServletRequestWrapper {
        private final static String REFERER_HEADER = "referer";
        private final static String HOST_HEADER = "host";
        private boolean filterEnabled = true;
        private Map<String, String[]> cleanedParameterMap = Maps.newHashMap();

        public XssRequestWapper(HttpServletRequest request) {
            super(request);
        }

        /**
         * Returns true when the request must be refused. The checks run only when
         * xsrfDefendEnabled is set, and otherwise every request passes. All checks feed one flag,
         * so a token mismatch is not undone by a matching Referer.
         */
        public boolean doFilterWhiteList() {
            String referer = super.getHeader(REFERER_HEADER);
            String host = super.getHeader(HOST_HEADER);
            boolean doFilterHost = false;
            if (XssFilter.this.xsrfDefendEnabled) {
                if (XssFilter.this.xsrfDefendTime > 0) {
                    String agentInfo =  super.getHeader("User-Agent");
                    // super.getRequestURI gives the raw, undecoded URI, unlike this wrapper's
                    // override, so the cache key is not changed by decoding or by removed
                    // characters.
                    String requestUri = super.getRequestURI();
                    String[] xsrfKeysPos = {"_t", "jsessionid"};
                    Map<String, String> matchedRequestKvp = Maps.newHashMap();
                    // A path such as "/app/x;jsessionid=AB12" yields the key URI "/app/x" and the
                    // stored value "=AB12", the text after the marker including the equals sign.
                    if (requestUri.contains(";jsessionid")) {
                        matchedRequestKvp.put("jsessionid", requestUri.split(";jsessionid")[1]);
                        requestUri = requestUri.split(";jsessionid")[0];
                    }
                    // Query pairs are split simply: "a=1&_t=9&flag" gives a→1, _t→9 and flag→"",
                    // and for "k=x=y" only "x" is kept. Later duplicates overwrite earlier ones,
                    // and a query jsessionid overwrites one taken from the path.
                    if (StringUtils.isNotEmpty(super.getQueryString())) {
                        String[] items = super.getQueryString().split("&");
                        for (String item : items) {
                            String[] kvps = item.split("=");
                            matchedRequestKvp.put(kvps[0], kvps.length > 1 ? kvps[1] : "");
                        }
                    }
                    // The key combines Host, Referer, the raw URI without its session suffix, and
                    // User-Agent; any of them may be null.
                    HttpHeader header = new HttpHeader(host, referer, requestUri, agentInfo);
                    Map<String, String> map = xsrfDefendCache.getIfPresent(header);
                    // Known key: a token present both in the cache and in the request must match
                    // exactly, e.g. cached _t=5 with request _t=6 is refused. A token seen for the
                    // first time with a non-empty value is added, and a cached token missing from
                    // the request is not checked.
                    if (map != null) {
                        for (String xsrfKey : xsrfKeysPos) {
                            if (map.containsKey(xsrfKey) && matchedRequestKvp.containsKey(xsrfKey)) {
                                if (!map.get(xsrfKey).equals(matchedRequestKvp.get(xsrfKey))) {
                                    doFilterHost = true;
                                    break;
                                }
                            } else if (matchedRequestKvp.containsKey(xsrfKey) && !matchedRequestKvp.get(xsrfKey).isEmpty()) {
                                map.put(xsrfKey, matchedRequestKvp.get(xsrfKey));
                                xsrfDefendCache.put(header, map);
                            }
                        }

                    } else {
                        // First sight of this key: the non-empty tokens, possibly none, are
                        // recorded for the next request with the same key to be compared against.
                        // Later requests may add to this map.
                        Map<String, String> kvps = Maps.newConcurrentMap();
                        for (String xsrfKey : xsrfKeysPos) {
                            if (matchedRequestKvp.containsKey(xsrfKey) && !matchedRequestKvp.get(xsrfKey).isEmpty()) {
                                kvps.put(xsrfKey, matchedRequestKvp.get(xsrfKey));
                            }
                        }
                        xsrfDefendCache.put(header, kvps);
                    }
                }
                if (XssFilter.this.refererWhiteList.size() == 0) {
                    if (StringUtils.isNotEmpty(referer) && !refererMatches(referer, host)) {
                        doFilterHost = true;
                    }

                } else {

                    if (StringUtils.isNotEmpty(referer) && XssFilter.this.refererWhiteList.stream().filter(p -> { return refererMatches(referer, p); }).count() < 1) {
                        doFilterHost = true;
                    }
                }
                if (XssFilter.this.hostWhiteList.size() == 0) {
                    // With the checks enabled and no host whitelist, every request is refused
                    // whatever the other checks found.
                    doFilterHost = true;
                } else {
                    // Hosts match exactly or with a port, so entry "h" accepts "h:8090". A missing Host
                    // header passes.
                    if (StringUtils.isNotEmpty(host) && XssFilter.this.hostWhiteList.stream().filter(p -> { return StringUtils.equalsIgnoreCase(host, p) || StringUtils.startsWithIgnoreCase(host, p + ":"); }).count() < 1) {
                        doFilterHost = true;
                    }
                }
            }
            return doFilterHost;
        }

        private boolean refererMatches(String referer, String expected) {
            if (StringUtils.isEmpty(expected)) {
                return false;
            }
            try {
                URI uri = new URI(referer.trim());
                String refererHost = uri.getHost();
                if (refererHost == null) {
                    return false;
                }
                String hostPort = uri.getPort() == -1 ? refererHost : refererHost + ":" + uri.getPort();
                String origin = uri.getScheme() + "://" + hostPort;
                String target = StringUtils.removeEnd(expected.trim(), "/");
                return target.equalsIgnoreCase(hostPort) || target.equalsIgnoreCase(refererHost) || target.equalsIgnoreCase(origin);
            } catch (URISyntaxException e) {
                return false;
            }
        }

        /**
         * Each value is checked first for the wide-character sequence and then cleaned through the
         * AntiSamy policy. The results are written back into the arrays of the wrapped request's
         * map, which is returned, and the same arrays are recorded in cleanedParameterMap. In
         * THROWERROR mode the first dangerous value throws before the field is assigned, so the
         * field keeps its previous contents.
         */
        @Override
        public Map<String, String[]> getParameterMap() {
            Map<String, String[]> originParameterMap = super.getParameterMap();
            Map<String, String[]> cleanedParameterMap = new LinkedHashMap<>();
            for (Map.Entry<String, String[]> entry : originParameterMap.entrySet()) {
                String name = entry.getKey();
                String[] value = entry.getValue();
                for (int i = 0; i < value.length; i++) {
                    String temp = filterTool.filterWideCharacters(name, value[i], processMode);
                    value[i] = filterTool.xssClean(name, temp, processMode);
                }
                cleanedParameterMap.put(name, value);
            }
            this.cleanedParameterMap = cleanedParameterMap;
            return originParameterMap;
        }

        @Override
        public String getParameter(String name) {
            // Only the AntiSamy cleaning applies here, not the wide-character check, and it runs
            // on every call; a null value means the parameter is absent and is returned as it is.
            String value = super.getParameter(name);
            if (value == null) {
                return null;
            } else {
                if (filterEnabled) {
                    value = filterTool.xssClean(name, value, processMode);
                }
                return value;
            }
        }

        @Override
        public String[] getParameterValues(String name) {
            // Cleans, in place, the array returned by the wrapped request, the same way
            // getParameter cleans a single value; a null or empty array passes through.
            String[] values = super.getParameterValues(name);
            if (values == null || values.length == 0) {
                return values;
            }
            if (filterEnabled) {
                for (int i = 0; i < values.length; i++) {
                    String value = values[i];
                    values[i] = filterTool.xssClean(name, value, processMode);
                }
            }
            return values;
        }

        /**
         * 获取QueryString字符串，如果检测到，则返回被“消毒”以后的parameterMap数据
         */
        @Override
        public String getQueryString() {

            // In CLEAN mode, after getParameterMap has run, the query is rebuilt in parameter
            // order with each value encoded as its own pair. E.g. {a:[1,2], b:[x]}
            // gives "a=1&a=2&b=x&".
            if (cleanedParameterMap.isEmpty() || ProcessMode.THROWERROR.equals(processMode)) {
                // In THROWERROR mode, or before any getParameterMap call, the raw query string is
                // returned unchanged.
                return super.getQueryString();
            }
            Iterator<String> itr = cleanedParameterMap.keySet().iterator();
            StringBuilder queryString = new StringBuilder();
            while (itr.hasNext()) {
                String k = itr.next();
                for (String v : cleanedParameterMap.get(k)) {
                    // URLEncoder uses form encoding, so a space becomes "+" and "<" becomes "%3C".
                    queryString.append(URLEncoder.encode(k, StandardCharsets.UTF_8));
                    queryString.append('=');
                    queryString.append(URLEncoder.encode(v, StandardCharsets.UTF_8));
                    queryString.append('&');
                }
            }
            return queryString.toString();
        }

        @Override
        public StringBuffer getRequestURL() {
            // Both URL getters first decode percent escapes, so encoded characters such as %3C
            // become visible, and then drop <, >, & and the double quote; e.g. "/p%3Cb%3E" becomes
            // "/pb". In THROWERROR mode the first such character throws IllegalArgumentException
            // instead. A malformed escape makes URLDecoder throw IllegalArgumentException.
            String requestUrl = super.getRequestURL().toString();
            String decodedStr = urlDecode(requestUrl);
            String result = htmlEscape(decodedStr);
            return new StringBuffer(result);
        }

        @Override
        public String getRequestURI() {
            String requestUri = super.getRequestURI();
            requestUri = urlDecode(requestUri);
            requestUri = htmlEscape(requestUri);
            return requestUri;
        }

        /**
         * Decodes as UTF-8, which also turns "+" into a space.
         */
        private String urlDecode(String originStr) {
            String decodedStr = null;
            try {
                decodedStr = URLDecoder.decode(originStr, "utf-8");
            } catch (UnsupportedEncodingException e) {
                URLDecoder.decode(originStr);
            }
            return decodedStr;
        }

        /**
         * Walks the text one character at a time, leaves out the four characters, and reports each
         * one left out to handleDangerousCharacter with the whole text, so CLEAN logs one warning
         * per removed character. "&" is removed rather than encoded, so "a&amp;b" becomes
         * "aamp;b".
         */
        private String htmlEscape(String text) {
            StringBuilder filtered = new StringBuilder();
            StringCharacterIterator it = new StringCharacterIterator(text);
            char ch = it.current();
            boolean dangerousCharacterFound = false;

            while (ch != CharacterIterator.DONE) {
                // 这里对url部分只针对 < > & " 做了简单的删除处理
                if (ch == '<') {
                    filtered.append("");
                    dangerousCharacterFound = true;

                } else if (ch == '>') {
                    filtered.append("");
                    dangerousCharacterFound = true;

                } else if (ch == '&') {
                    filtered.append("");
                    dangerousCharacterFound = true;

                } else if (ch == '"') {
                    filtered.append("");
                    dangerousCharacterFound = true;

                } else {
                    filtered.append(ch);

                }
                if (dangerousCharacterFound) {
                    handleDangerousCharacter(text, ch);
                    dangerousCharacterFound = false;
                }
                ch = it.next();

            }

            return filtered.toString();
        }


        /**
         * CLEAN only logs the URL with CR and LF replaced by spaces. THROWERROR stops with an
         * IllegalArgumentException, which propagates out of getRequestURI or getRequestURL to
         * their caller.
         */
        private void handleDangerousCharacter(String url, char unsafeCharacter) {
            switch (processMode) {
                case CLEAN:
                    logger.warn(instanceAccessRecordManager.getMessage("CLEAN_DANGER_CHARACTER_URL", new Serializable[]{RegExUtils
                            .replaceAll(url, "[\n\r]", " "), unsafeCharacter}));
                    break;
                case THROWERROR:
                    throw new IllegalArgumentException(instanceAccessRecordManager.getMessage("THROWERROR_FOR_URL", new Serializable[]{RegExUtils
                            .replaceAll(url, "[\n\r]", " "), unsafeCharacter}));
                default:
                    break;
            }
        }


    }

    /**
     * Cache key holding the four request values. equals and hashCode cover all four fields and
     * accept nulls, so requests with identical values share one cache entry.
     */
    class HttpHeader {
        private String host;
        private String referer;
        private String uri;
        private String userAgent;

        public HttpHeader(String host, String referer, String uri, String userAgent) {
            this.host = host;
            this.referer = referer;
            this.uri = uri;
            this.userAgent = userAgent;
        }

        public boolean equals(Object obj) {
            if (obj == null) return false;
            if (obj == this) return true;
            if (!(obj instanceof HttpHeader)) return false;
            HttpHeader other = (HttpHeader) obj;
            return new EqualsBuilder().
                    append(host, other.host).
                    append(referer, other.referer).
                    append(uri, other.uri).
                    append(userAgent, other.userAgent).
                    isEquals();
        }

        public int hashCode() {
            // HashCodeBuilder requires both seeds to be odd; changing them changes the hash values
            // but not equality.
            return new HashCodeBuilder(175, 177).
                    append(host).
                    append(referer).
                    append(uri).
                    append(userAgent).
                    toHashCode();
        }

    }
}
