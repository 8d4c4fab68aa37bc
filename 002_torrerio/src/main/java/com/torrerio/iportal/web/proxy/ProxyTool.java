/*
 * Forwards servlet requests to a backend HTTP service through one pooled Apache HttpClient and
 * sends the answer back to the client. The proxyRequest overloads build a target URL without the
 * token and key parameters. doProxy then creates the matching HttpClient method and copies headers
 * and body, and handleResponse executes it, serves or revalidates tile bytes through
 * ProxiedTileCache, rewrites backend hosts inside text bodies and can clip tiles. Access records
 * go into a bounded static queue that timer and executor threads drain in batches, while per-key
 * access counts go into per-key queues flushed on a timer. init must run before proxying so the
 * client and timers exist, and destroy flushes and stops them.
 */
package com.torrerio.iportal.web.proxy;

import com.torrerio.iportal.web.cache.ProxiedTile;
import com.torrerio.iportal.web.cache.ProxiedTileCache;
import com.torrerio.iportal.web.cache.component.ProxyCacheComponent;
import com.torrerio.iportal.web.commontypes.KeyInfo;
import com.torrerio.iportal.web.commontypes.KeyResourceQuotaInfo;
import com.torrerio.iportal.web.commontypes.KeyResourceSearchParameter;
import com.torrerio.iportal.web.commontypes.KeyResourceTypeEnum;
import com.torrerio.iportal.web.commontypes.ProxyServiceAccessRecord;
import com.torrerio.iportal.web.commontypes.ServiceInfo;
import com.torrerio.iportal.web.commontypes.SourceType;
import com.torrerio.iportal.web.components.KeyComponent;
import com.torrerio.iportal.web.components.KeyCountComponent;
import com.torrerio.iportal.web.components.ServiceInfoComponent;
import com.torrerio.iportal.web.rest.resources.IPortalResource;
import com.torrerio.iportal.web.utils.ActionOnCondition;
import com.torrerio.iportal.web.utils.IportalSettingManager;
import com.torrerio.iportal.web.utils.UrlTool;
import com.torrerio.server.config.IportalProxyCacheConfig;
import com.torrerio.server.config.IportalServiceProxy;
import com.torrerio.server.config.PortalCustomSetting;
import com.torrerio.server.host.webapp.handlers.WebAppRequestDispatcher;
import com.torrerio.services.components.commontypes.util.ResourceManager;
import com.torrerio.services.rest.util.HttpUtil;
import com.torrerio.services.util.NamedThreadFactory;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.net.SocketTimeoutException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.servlet.ServletException;
import javax.servlet.ServletInputStream;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.EnumUtils;
import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHeaders;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.utils.HttpClientUtils;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.config.Registry;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.DefaultConnectionKeepAliveStrategy;
import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.message.BasicHeader;
import org.apache.http.protocol.HttpContext;
import org.locationtech.jts.geom.Polygon;
import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;

public class ProxyTool {

	/**
	 * Fallback keep-alive in minutes, used by the strategy in initEnv when the backend response
	 * gives no timeout. It is read from a JVM system property and defaults to 2.
	 */
	private static long KEEPALIVE_TIMEOUT_MINUTES = Long.getLong("supermap.iportal.ProxyTool.KEEPALIVE_TIMEOUT_MINUTES",
			2);

    public static final String TOKEN = "token";
    public static final String KEY = "key";
    
	private static final String TRANSFER_ENCODING_HEADER = "Transfer-Encoding";

	private static final String CONTENT_LENGTH_HEADER = "Content-Length";

	private static final String DATE_HEADER = "Date";

	/**
	 * Headers removed from forwarded requests in copyRequestHeaders and cleared on client
	 * responses in handleResponse, each in its given and lower-case spelling. The list holds the
	 * connection-level headers plus Content-Encoding.
	 */
	private static final List<String> HOP_BY_HOP_HEADERS = Arrays.asList(//
			"Content-Encoding", //
			"Connection", //
			"Keep-Alive", //
			"Proxy-Authenticate", //
			"Proxy-Authorization", //
			"TE", //
			"Trailer", //
			"Transfer-Encoding", //
			"Upgrade");

	private static ResourceManager RESOURCE_MANAGER;

	private static LocLoggerFactory LOGGER_FACTORY;

	protected static LocLogger logger;

	/**
	 * Referer value sent to the backend in place of the client's, when copyRequestHeaders sees a
	 * token in the extra parameter string or the needProxyReferer request attribute.
	 */
	private static final String PROXY_REFERER_URL = "http://www.referer-host.example:8090/@_proxy";

	/**
	 * Pooled client shared by every proxied request. It is built in initEnv, can be replaced
	 * through setHttpClient and is closed in destroy; it stays null until init runs.
	 */
	private CloseableHttpClient httpClient = null;

	// default timeout in millisecond
	private static final int DEFAULT_TIMEOUT_MILLIS = 30 * 1000;
	/**
	 * Path segment that marks a root-prefixed proxy URL. A request URI of the form
	 * '/<rootUrlPostfix>/...' loses this segment in buildTargetUrl, and rewriteContent adds it
	 * back to rewritten links.
	 */
	private String rootUrlPostfix = "";
	private ServiceInfoComponent serviceInfoComponent;
	private ProxyCacheComponent proxyCacheComponent;
	private KeyCountComponent keyCountComponent;
	private KeyComponent keyComponent;
	/**
	 * Static buffer of pending access records, shared by all instances. It is created with
	 * capacity 1000 only when initAccessRecordTimer runs, so addAccessRecord treats null as
	 * statistics switched off. When the queue is full, put blocks the request thread until a flush
	 * drains it.
	 */
	private static LinkedBlockingQueue<ProxyServiceAccessRecord> accessRecordQueue = null;
	/**
	 * Delay, and base of the period, of the access-record timer, in milliseconds (2000).
	 */
	private static long accessRecordInterval = 2 * 1000;
	private Timer accessRecordTimer = null;
	/**
	 * Timer that flushes per-key access counts. init creates it, or increaseKeyAccessCount creates
	 * it on demand.
	 */
	Timer keyAccessCountTimer = null;
	private final long keyCountInitialDelayMillis = 10 * 1000;
	private final long keyCountPeriodMillis = 50 * 1000;
	final AtomicBoolean keyCountTimerScheduled = new AtomicBoolean(false);
	/**
	 * One FIFO queue per key-resource pair. Each access puts one element, so a queue's size at
	 * flush time is the number of accesses since the last flush. Keys have the form
	 * keycodeId&resourceId&resourceType&keyResourceQuotaInfo.
	 */
	final Map<String, LinkedBlockingQueue<Integer>> keyAccessCountQueues = new ConcurrentHashMap<String, LinkedBlockingQueue<Integer>>();
	private ExecutorService accessRecordExecutor = null;
	/**
	 * Largest number of records drained per database insert. It is also the queue size at which
	 * addAccessRecord starts an early flush.
	 */
	private int accessRecordBatchSize = 500;
	protected IportalServiceProxy proxySetting;
	/**
	 * Matches font requests of the restjsr vector-tile API, whose path ends in a digit range such
	 * as '/0-255'. These requests are fetched without content decompression and are never
	 * rewritten.
	 */
	private static final String RESTJSR_FONT_PATTERN_TEXT = "(?i).*/services/.+/restjsr/v1/vectortile/maps/.+/fonts/.+/\\d+-\\d+";
	private static final Pattern RESTJSR_FONT_PATTERN = Pattern.compile(RESTJSR_FONT_PATTERN_TEXT);
	private static final String TILE_IMAGE_REQUEST_ATTR = "isTileImageRequest";
	/**
	 * Running per-key access totals, incremented alongside the queues. flushKeyAccessCounts
	 * removes a key's total when it finds that key's queue empty.
	 */
	private Map<String, AtomicInteger> keyAccessCounts = new ConcurrentHashMap<String, AtomicInteger>();
	/**
	 * Target URLs whose backend responses handleResponse always treats as 304. A restjsr vector
	 * tile URL is added after its body is cached. Later requests that have a cached ETag then get
	 * the cached bytes as a 200; without a cached ETag the client receives the 304. The set is
	 * static and is not cleared in this class.
	 */
	private static Set<String> forcedNotModifiedUrls = ConcurrentHashMap.newKeySet();
	private ServiceVisitCountUpdateHelper serviceVisitCountUpdateHelper = null;
	/**
	 * Set from configuration in initEnv. It decides whether flushKeyAccessCounts reads quota info
	 * from the proxy cache or looks it up through keyCountComponent.
	 */
	private static boolean proxyCacheEnabled;
	/**
	 * Source types for which buildTargetUrl does not append the proxyIdentify parameter.
	 * SourceType.OTHERS is excluded separately.
	 */
	private static final List<SourceType> WMS_LIKE_SOURCE_TYPES = Arrays.asList( //
			SourceType.WMS, //
			SourceType.WMTS, //
			SourceType.WFS, //
			SourceType.WPS, //
			SourceType.WCS //
	);

	public static long getProxyServiceAccessRecordInterval() {
		return accessRecordInterval;
	}

	static {
		// Localised logging is built from the IPortalResource bundle. RESOURCE_MANAGER also
		// formats the warning messages written by handleResponse.
		RESOURCE_MANAGER = new ResourceManager(IPortalResource.class);
		LOGGER_FACTORY = new LocLoggerFactory(RESOURCE_MANAGER);
		logger = LOGGER_FACTORY.getLocLogger(ProxyTool.class);
	}

	/**
	 * Reads the proxy settings and builds the HTTP client. Unless isSuperMapOL() is true, it also
	 * starts the access-record timer (only when statistics are enabled) and a key-count timer that
	 * flushes after 10 s and then every 50 s. It must run before any proxyRequest call, because
	 * httpClient is null until then.
	 */
	public void init() {
		proxySetting = IportalSettingManager.getInstance().getIportalSetting().serviceProxy;
		initEnv(proxySetting);
		if (!isSuperMapOL() && isAccessStatisticsEnabled()) {
			initAccessRecordTimer();
		}

		if(!isSuperMapOL()){
			keyAccessCountTimer = new Timer("increaseKeyAccessCountTimer");
			keyAccessCountTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					flushKeyAccessCounts();
				}
			}, keyCountInitialDelayMillis, keyCountPeriodMillis);
		}
	}
	
	/**
	 * True only when the custom portal type equals PortalCustomType.SuperMapOL. In that mode the
	 * key parameter is forwarded, no access records are kept and no timers are started.
	 */
	public boolean isSuperMapOL(){
		PortalCustomSetting portalCustomSetting = IportalSettingManager.getInstance().getIportalSetting().portalCustomSetting;
		return portalCustomSetting != null && portalCustomSetting.customType != null 
				&& PortalCustomSetting.PortalCustomType.SuperMapOL.equals(portalCustomSetting.customType);
	}

	/**
	 * Creates the 1000-slot record queue and a timer that, after 2 s and then every 2.1 s, hands
	 * an AccessRecordFlushTask to a 100-thread pool. The database inserts run on that pool, so the
	 * timer thread does not wait on them.
	 */
	protected void initAccessRecordTimer() {
		accessRecordQueue = new LinkedBlockingQueue<ProxyServiceAccessRecord>(1000);
		accessRecordTimer = new Timer("proxyServiceAccessRecordTask");
		this.accessRecordTimer.schedule(new AccessRecordFlushTask(), accessRecordInterval, accessRecordInterval + 100);
		accessRecordExecutor = Executors.newFixedThreadPool(100,
				new NamedThreadFactory("addProxyServiceAccessRecordToDB"));
	}

	/**
	 * Applies rootUrlPostfix and the cache flag, then builds the pooled client. Without
	 * httpConnPoolInfo the pool allows 20 connections in total and 2 per route, with 30 s for each
	 * timeout; with it, all five values come from configuration.
	 */
	protected void initEnv(IportalServiceProxy proxySetting) {
		if (proxySetting != null) {
			this.rootUrlPostfix = proxySetting.rootUrlPostfix;

			IportalProxyCacheConfig cacheConfig = proxySetting.cacheConfig;
			if (cacheConfig != null) {
				proxyCacheEnabled = cacheConfig.enable;
			}
		}

		// The https scheme uses the SSL socket factory from UrlTool, and http uses plain sockets.
		SSLConnectionSocketFactory sslsf = UrlTool.createSSLSocketFactory();

		Registry<ConnectionSocketFactory> r = RegistryBuilder.<ConnectionSocketFactory> create()//
				.register("https", sslsf)//
				.register("http", PlainConnectionSocketFactory.getSocketFactory())//
				.build();

		PoolingHttpClientConnectionManager connectionManager = new PoolingHttpClientConnectionManager(r);

		int connectionRequestTimeout = DEFAULT_TIMEOUT_MILLIS;
		int connectTimeout = DEFAULT_TIMEOUT_MILLIS;
		int socketTimeout = DEFAULT_TIMEOUT_MILLIS;

		if (null != proxySetting && null != proxySetting.httpConnPoolInfo) {
			connectionManager.setMaxTotal(proxySetting.httpConnPoolInfo.maxTotal);
			connectionManager.setDefaultMaxPerRoute(proxySetting.httpConnPoolInfo.defaultMaxPerRoute);
			socketTimeout = proxySetting.httpConnPoolInfo.socketTimeout;
			connectionRequestTimeout = proxySetting.httpConnPoolInfo.connectionRequestTimeout;
			connectTimeout = proxySetting.httpConnPoolInfo.connectionTimeout;
		} else {
			connectionManager.setMaxTotal(20);
			connectionManager.setDefaultMaxPerRoute(2);
		}

		// Redirects are disabled, so a 3xx answer from the backend reaches the client as it is,
		// Location header included.
		RequestConfig requestConfig = RequestConfig.custom()//
				.setRedirectsEnabled(false)//
				.setSocketTimeout(socketTimeout)//
				.setConnectTimeout(connectTimeout)//
				.setConnectionRequestTimeout(connectionRequestTimeout)///
				.build();
		// Uses the Keep-Alive timeout sent by the backend. When none is sent, the parent returns a
		// value of 0 or less, and the fallback applies instead, e.g. 2 minutes gives 120000 ms.
		DefaultConnectionKeepAliveStrategy keepAliveStrategy = new DefaultConnectionKeepAliveStrategy() {
			@Override
			public long getKeepAliveDuration(HttpResponse response, HttpContext context) {
				long keepAlive = super.getKeepAliveDuration(response, context);
				if (keepAlive <= 0) {
					return TimeUnit.MINUTES.toMillis(KEEPALIVE_TIMEOUT_MINUTES);
				}
				return keepAlive;
			}
		};
		// The retry handler allows up to 30 retries of a request that fails with an I/O error.
		// With its second argument false, a request that has already been sent is retried only if
		// it is idempotent.
		httpClient = HttpClientBuilder.create()//
				.setDefaultRequestConfig(requestConfig) //
				.setConnectionManager(connectionManager) //
				.setRetryHandler(new DefaultHttpRequestRetryHandler(30, false))//
				.setKeepAliveStrategy(keepAliveStrategy) //
				.build();
	}

	public void setHttpClient(CloseableHttpClient tmpClient) {
		this.httpClient = tmpClient;
	}

	public CloseableHttpClient getHttpClient() {
		return httpClient;
	}

	/**
	 * Builds the target URL from the incoming request and the given scheme and host, then proxies
	 * it. proxiedHost is the public host that backend hosts are rewritten to in the response body.
	 */
	public void proxyRequest(HttpServletRequest request, HttpServletResponse response, String targetScheme,
			String targetHost, String proxiedHost, String uriIdentify, String linkPageParameter)//
			throws ServletException, IOException {
		String targetRequestUrl = buildTargetUrl(request, targetScheme, targetHost, uriIdentify,
				linkPageParameter);
		doProxy(request, response, targetRequestUrl, proxiedHost, uriIdentify, linkPageParameter);
	}

    /**
     * Proxies to an already built target URL while still sending the host headers and rewriting
     * the response.
     */
    public void proxyRequest(HttpServletRequest request, HttpServletResponse response, String targetRequestUrl, String proxiedHost, String uriIdentify, String linkPageParameter)//
            throws ServletException, IOException {
        doProxy(request, response, targetRequestUrl, proxiedHost, uriIdentify, linkPageParameter);
    }

	/**
	 * Plain pass-through: with host null, no host headers are added and isRewritable in
	 * handleResponse is false.
	 */
	public void proxyRequest(HttpServletRequest request, HttpServletResponse response, String targetRequestUrl)//
			throws ServletException, IOException {
		doProxy(request, response, targetRequestUrl, null, null, null);
	}

	/**
	 * Maps the servlet method onto the matching HttpClient request, and any other method, e.g.
	 * OPTIONS or PATCH, raises ServletException. POST and PUT bodies are buffered fully first. The
	 * client's Content-Length and Transfer-Encoding are later removed in copyRequestHeaders, so
	 * HttpClient derives them from the buffered entity.
	 */
	private void doProxy(HttpServletRequest request, HttpServletResponse response, String targetRequestUrl,
			String host, String uriIdentify, String getMapExtentParameter) throws ServletException, IOException {
		String method = request.getMethod();
		HttpRequestBase targetRequest = null;
		if("GET".equalsIgnoreCase(method)) {
			targetRequest = new HttpGet(targetRequestUrl);
		} else if("DELETE".equalsIgnoreCase(method)) {
			targetRequest = new HttpDelete(targetRequestUrl);
		} else if("HEAD".equalsIgnoreCase(method)) {
			targetRequest = new HttpHead(targetRequestUrl);
		} else if("POST".equalsIgnoreCase(method)) {
			targetRequest = new HttpPost(targetRequestUrl);
			copyRequestBody(request, (HttpEntityEnclosingRequestBase) targetRequest);
		} else if("PUT".equalsIgnoreCase(method)) {
			targetRequest = new HttpPut(targetRequestUrl);
			copyRequestBody(request, (HttpEntityEnclosingRequestBase) targetRequest);
		} else {
			throw new ServletException("Illegal Method :" + method);
		}

		copyRequestHeaders(request, targetRequest, host, uriIdentify, getMapExtentParameter);
		handleResponse(targetRequest, response, host, uriIdentify, request);
	}

	/**
	 * False only when rootUrlPostfix is set and the URI starts with it right after the first
	 * character. For example, postfix 'proxy' and URI '/proxy/a' give false. The test is a plain
	 * prefix match, so '/proxyx/a' also gives false.
	 */
	private boolean isNotRootPrefixed(HttpServletRequest request) {
		String requestUri = request.getRequestURI();
		boolean isNotRootPrefixed = true;
		if (StringUtils.isNotEmpty(rootUrlPostfix)){
			if (requestUri.startsWith(rootUrlPostfix, 1)) {
				isNotRootPrefixed = false;
			}
		}
		return isNotRootPrefixed;
	}

	/**
	 * 构造并获取目标服务器url
	 * 
	 * @param request
	 *            请求,含有对应域名下的服务名等参数
	 * @param targetScheme
	 *            http/https
	 * @param targetHttpHost
	 *            http://localhost:8090(http://ip:port)
	 * @param uriIdentify
	 *            对应代理的url标志
	 */
	String buildTargetUrl(HttpServletRequest request, String targetScheme, String targetHttpHost, String uriIdentify,
			String getMapExtentParameter) {

		String targetUrl = request.getRequestURI();
		// 是rootUrl
		if (StringUtils.isNotEmpty(rootUrlPostfix) && targetUrl.startsWith(rootUrlPostfix, 1)) {
			//以/后面开头，如"iprtalproxy/websocket"
			targetUrl = StringUtils.replaceOnce(targetUrl, "/" + rootUrlPostfix, "");
		}
		if (StringUtils.isNotEmpty(uriIdentify) && targetUrl.startsWith(uriIdentify)) {
			targetUrl = StringUtils.replaceOnce(targetUrl, uriIdentify, "");
		}
		targetUrl = targetScheme + "://" + targetHttpHost + targetUrl;

		// The query is re-encoded without token, and without key unless isSuperMapOL() is true, so
		// those portal parameters are not forwarded to the backend.
		String queryStr = encodeQueryParams(request.getQueryString());
		if (StringUtils.isNotBlank(queryStr)) {
			targetUrl += "?" + queryStr;
		}

		String proxyIdentify = uriIdentify;

		if (StringUtils.isNotEmpty(proxyIdentify) && proxyIdentify.startsWith("/")) {
			proxyIdentify = proxyIdentify.substring(1);
		}
		Object serviceInfo = request.getAttribute("serviceInfo");
		SourceType sourceType = null;
		if (serviceInfo instanceof ServiceInfo) {
			sourceType = ((ServiceInfo) serviceInfo).type;
		}
		// For other service types the identifier without its leading slash is added as
		// proxyIdentify, e.g. '/proxy/abc' gives proxyIdentify=proxy/abc. A missing serviceInfo
		// attribute leaves sourceType null, and such requests also get the parameter.
		if (StringUtils.isNotBlank(proxyIdentify) && !WMS_LIKE_SOURCE_TYPES.contains(sourceType)
				&& !SourceType.OTHERS.equals(sourceType)) {
			targetUrl = UrlTool.addOrUpdateUrlParam(targetUrl, "proxyIdentify", proxyIdentify);
		}
		// The extra parameter string is appended as given, joined with '&' or '?' depending on
		// whether the URL already has a query.
		if (StringUtils.isNotEmpty(getMapExtentParameter)) {
			targetUrl += targetUrl.contains("?") ? "&" : "?";
			targetUrl += getMapExtentParameter;
		}
		return targetUrl;
	}

	String buildTargetUrl(HttpServletRequest request, String targetScheme, String targetHttpHost, String uriIdentify) {
		return buildTargetUrl(request, targetScheme, targetHttpHost, uriIdentify, null);
	}

	/**
	 * Parses the raw query into a map, drops token and (outside isSuperMapOL()) key, joins the
	 * rest as name=value pairs, and passes them through URLEncodedUtils to get UTF-8 form
	 * encoding. For example, 'a=1&token=t&key=k' yields 'a=1'. A blank query returns an empty
	 * string, which buildTargetUrl then leaves out.
	 */
	private String encodeQueryParams(String queryString) {
		if (StringUtils.isBlank(queryString)) {
			return "";
		}

		Map<String, String> parameters = HttpUtil.getURLParameters(queryString, false, true);
		parameters.remove(TOKEN);
		// 在SuperMapOL中, 可能需要转发key参数
		if (!isSuperMapOL()) {
			parameters.remove(KEY);
		}

		StringBuilder builder = new StringBuilder();
		for (Map.Entry<String, String> next : parameters.entrySet()) {
			builder.append(next.getKey()).append("=").append(next.getValue()).append("&");
		}

		String actualQueryString = StringUtils.removeEnd(builder.toString(), "&");
		Charset utf8 = Charset.forName("UTF-8");
		return URLEncodedUtils.format(URLEncodedUtils.parse(actualQueryString, utf8), utf8);
	}

	/**
	 * Copies every client header except Host, since HttpClient derives it from the target URI.
	 * Accept-Encoding is also skipped when a uriIdentify is given. Length, transfer and
	 * connection-level headers are then removed in both spellings. With a public host, the backend
	 * learns that host through X-Forwarded-Host or a ProxyHost header, and gets
	 * iportalproxy_targethost as host:port.
	 */
	private void copyRequestHeaders(HttpServletRequest request, HttpRequestBase targetRequest,
			String host, String uriIdentify, String getMapExtentParameter) {
		// 从原始request中copy请求头到新请求（用来代理的请求）中
		Enumeration<?> headerNames = request.getHeaderNames();
		if (headerNames != null) {
			while (headerNames.hasMoreElements()) {
				String headerName = (String) headerNames.nextElement();
				// 去除host 和 accept-encoding
				if (HttpHeaders.HOST.equalsIgnoreCase(headerName)) {
					continue;
				}

				if (HttpHeaders.ACCEPT_ENCODING.equalsIgnoreCase(headerName) && StringUtils.isNotEmpty(uriIdentify)) {
					continue;
				}

				targetRequest.addHeader(new BasicHeader(headerName, request.getHeader(headerName)));
			}
		}
		targetRequest.removeHeaders(TRANSFER_ENCODING_HEADER);
		targetRequest.removeHeaders(TRANSFER_ENCODING_HEADER.toLowerCase());
		targetRequest.removeHeaders(CONTENT_LENGTH_HEADER);
		targetRequest.removeHeaders(CONTENT_LENGTH_HEADER.toLowerCase());
		for (String entry : HOP_BY_HOP_HEADERS) {
			targetRequest.removeHeaders(entry);
			targetRequest.removeHeaders(entry.toLowerCase());
		}
		// The cast expects the serviceInfo attribute to be a ServiceInfo or absent.
		ServiceInfo serviceInfo = (ServiceInfo) request.getAttribute("serviceInfo");
		SourceType type = serviceInfo != null ? serviceInfo.type : null;

		if (host != null && StringUtils.isNotEmpty(host)) {
			if (useXForwardedHost(type, request.getRequestURI())) {
				targetRequest.setHeader(new BasicHeader("X-Forwarded-Host", host));
			} else {
				targetRequest.addHeader(new BasicHeader("ProxyHost", host));
			}
			// URI.getPort() returns -1 when the target URL has no explicit port, giving for
			// example 'gis:-1'.
			String targetHost = targetRequest.getURI().getHost() + ":" + targetRequest.getURI().getPort();
			targetRequest.addHeader(new BasicHeader("iportalproxy_targethost", targetHost));
			// Only when the extra parameter string carries 'token=' is the client's Referer
			// replaced by the fixed proxy referer.
			if (null != getMapExtentParameter && getMapExtentParameter.contains("token=")) {
				targetRequest.removeHeaders("Referer");
				targetRequest.addHeader(new BasicHeader("Referer", PROXY_REFERER_URL));
			}
		}
		// The needProxyReferer attribute forces the same substitution, with or without a host.
		Object needProxyReferer = request.getAttribute("needProxyReferer");
		if (Boolean.TRUE.equals(needProxyReferer)) {
			targetRequest.removeHeaders("Referer");
			targetRequest.addHeader(new BasicHeader("Referer", PROXY_REFERER_URL));
		}
	}

	/**
	 * X-Forwarded-Host is chosen for ARCGIS_REST services, and for WMS or WMTS endpoints whose
	 * path ends in one of the MapServer or ImageServer forms below. Every other type, null
	 * included, gets the ProxyHost header instead.
	 */
	private static boolean useXForwardedHost(SourceType type, String requestUri) {
		boolean useXForwardedHost = false;
		if (type != null) {
			switch (type) {
			case ARCGIS_REST:
				useXForwardedHost = true;
				break;
			case WMS:
				// http://localhost:8090/iportal/services/123456aaa/arcgis/rest/services/地图/MapServer/WMSServer
				useXForwardedHost = StringUtils.endsWithIgnoreCase(requestUri, "/MapServer/WMSServer")
						|| StringUtils.endsWithIgnoreCase(requestUri, "/ImageServer/WMSServer");
				break;
			case WMTS:
				useXForwardedHost = StringUtils.endsWithIgnoreCase(requestUri, "/MapServer/WMTS")
						|| StringUtils.endsWithIgnoreCase(requestUri, "/ImageServer/WMTS");
				break;
			default:
				break;
			}
		}
		return useXForwardedHost;
	}

	/**
	 * Reads the whole servlet body into a byte-array entity, so its length is known and the entity
	 * is repeatable. The servlet stream is closed even if reading fails.
	 */
	private void copyRequestBody(HttpServletRequest request, HttpEntityEnclosingRequestBase targetRequest)
			throws IOException {
		// Buffer the whole request body into the proxied request
		ServletInputStream servletInputStream = request.getInputStream();
		try {
			targetRequest.setEntity(new ByteArrayEntity(IOUtils.toByteArray(servletInputStream)));
		} finally {
			IOUtils.closeQuietly(servletInputStream);
		}
	}

	/**
	 * Sets the conditional header only for a non-blank cached ETag. The return value tells
	 * handleResponse whether a 304 may be answered from the cache.
	 */
	private static boolean setIfNoneMatch(HttpRequestBase targetRequest, String etag) {
		if (StringUtils.isNotBlank(etag)) {
			targetRequest.setHeader("If-None-Match", etag);
			return true;
		}
		return false;
	}

	/**
	 * Builds the client response in stages: choose cached or fresh bytes, set the status, read the
	 * body, cache tile bytes with their ETag, rewrite text bodies, then write either clipped or
	 * raw bytes. responseCode stays -1 until a status is known. Whatever path returns, the finally
	 * block records the access and closes every stream.
	 */
	@SuppressWarnings("unused")
	private void handleResponse(HttpRequestBase targetRequest, HttpServletResponse clientResponse, String host,
			String uriIdentify, HttpServletRequest request) {
		InputStream proxyResponseInputStream = null;
		ServletOutputStream clientOutputStream = null;
		String requestUrl = targetRequest.getURI().toString();

		// With the environment variable skipProxyTileCacheValidityCheck set to true, cached tile
		// bytes are served without contacting the backend. Otherwise the cache is used only
		// through ETag revalidation.
		final boolean skipValidityCheck = StringUtils.equals(System.getenv("skipProxyTileCacheValidityCheck"), "true");

		byte[] originalTileData = null;
		int cacheReadTime = 0;
		final ProxiedTileCache cache = ProxiedTileCache.getInstance();
		ProxiedTile proxiedTile = cache.getProxiedTile(requestUrl);

		if (skipValidityCheck) {
			Long beginTime = System.currentTimeMillis();
			originalTileData = proxiedTile.getOriginalTileData();
			// 读取缓存切片的耗时
			cacheReadTime = (int) (Long.valueOf(System.currentTimeMillis()) - beginTime);
		}
		// The cache path is taken only when skipValidityCheck produced non-empty bytes.
		boolean hasCachedData = ArrayUtils.isNotEmpty(originalTileData);
		int responseTime = -1;
		int responseCode = -1;
		byte[] data = null;
		String content = null;
		CloseableHttpResponse proxyResponse = null;
		try {
			String contentType = null;
			boolean isFont = false;
			boolean isTileImageRequest = false;
			Boolean skipRewrite = null;
			boolean useEtag = false;
			String getMapExtentParameter = null;

			// Cached bytes are answered as 200 with the cached content type. The backend is not
			// called, so proxyResponse stays null.
			if (hasCachedData) {
				responseTime = cacheReadTime;
				data = originalTileData;
				contentType = proxiedTile.getContentType();
				responseCode = 200;
			} else {
				//取瓦片开始时间
				Long beginTime = System.currentTimeMillis();
				// Font requests get a request config with content compression disabled, so
				// HttpClient does not decompress the font body.
				isFont = RESTJSR_FONT_PATTERN.matcher(targetRequest.getURI().getPath()).matches();
				if (isFont) {
					targetRequest.setConfig(
							RequestConfig.custom().setContentCompressionEnabled(false).build());
				}

				Object isTileImageRequestAttr = request.getAttribute(TILE_IMAGE_REQUEST_ATTR);
				isTileImageRequest = isTileImageRequestAttr instanceof Boolean && ((Boolean) isTileImageRequestAttr);

				// Revalidation applies only to requests that markTileImageRequest flagged as tiles
				// and that have a cached ETag.
				useEtag = isTileImageRequest && setIfNoneMatch(targetRequest, proxiedTile.getEtag());

				getMapExtentParameter = request.getQueryString();
				// For map query and data feature POSTs carrying spatial permission info, GeoUtil
				// rewrites the request before it is sent. skipRewrite then turns off host
				// rewriting unless the query string contains returnContent=false.
				if (targetRequest instanceof HttpPost) {
					@SuppressWarnings("rawtypes")
					List mapSpatialPermissionInfoList = (List) request
							.getAttribute("spatialPermissionInfo");
					if (CollectionUtils.isNotEmpty(mapSpatialPermissionInfoList)) {
						if (isMapQueryResultsPost(request)) {
							GeoUtil.wrapRestMapQueryResultsRequest(httpClient, (HttpPost) targetRequest,
									mapSpatialPermissionInfoList);
							skipRewrite = !StringUtils.containsIgnoreCase(getMapExtentParameter,
									"returnContent=false");
						}
						if (isDataFeaturePost(request)) {
							GeoUtil.wrapRestDataFeatureResultsRequest(httpClient, (HttpPost) targetRequest,
									mapSpatialPermissionInfoList);
							skipRewrite = !StringUtils.containsIgnoreCase(getMapExtentParameter,
									"returnContent=false");
						}
					}
				}

				// Time is measured across execute only, so responseTime covers the backend round
				// trip and not the body transfer to the client.
				proxyResponse = httpClient.execute(targetRequest);
				
				//取瓦片
				responseTime = (int) (Long.valueOf(System.currentTimeMillis()) - beginTime);
				responseCode = proxyResponse.getStatusLine().getStatusCode();

				// URLs in forcedNotModifiedUrls are treated as 304 whatever status the backend
				// actually returned.
				if (forcedNotModifiedUrls.contains(targetRequest.getURI().toString())) {
					responseCode = HttpStatus.SC_NOT_MODIFIED;
				}
				// Backend headers are copied before the status is settled, and the returned
				// Content-Type drives the rewrite and clipping decisions below.
				contentType = copyResponseHeaders(proxyResponse, clientResponse);
				// With revalidation, a 304 becomes a 200 that carries the cached bytes and content
				// type, so the client gets a full body even though the backend sent none.
				if (useEtag) {
					switch (responseCode) {
					case HttpStatus.SC_OK://缓存更新后直接清掉/不管就行了(在后面会写入新的)，确保缓存永远不会比服务来的旧
						 cache.clearProxiedTile(requestUrl);
						break;
					case HttpStatus.SC_NOT_MODIFIED:
						responseCode = HttpStatus.SC_OK;
						contentType = proxiedTile.getContentType();
						data = proxiedTile.getOriginalTileData();
						break;
					default:
						break;
					}
				}
			}

			//取到数据时设置默认的响应数据
			clientResponse.setStatus(responseCode);
			// A 304 that was not answered from the cache is passed on with no body.
			if (HttpStatus.SC_NOT_MODIFIED == responseCode) {
				return;
			}

			// data is still null only when a fresh backend body must be read. A response without
			// an entity ends here, after the status has been set.
			if (data == null) {
				HttpEntity proxyResponseEntity = proxyResponse.getEntity();

				if (proxyResponseEntity == null) {
					return;
				}

				proxyResponseInputStream = proxyResponseEntity.getContent();
				data = IOUtils.toByteArray(proxyResponseInputStream);

				// Non-empty tile bodies are cached under the backend ETag. Restjsr vector tiles
				// instead use an MD5 of the URL as the ETag and join forcedNotModifiedUrls, so
				// later requests for that URL are answered from this entry. Without any ETag
				// nothing is cached.
				if (isTileImageRequest && ArrayUtils.isNotEmpty(data)) {
					Header etagHeader = proxyResponse.getFirstHeader("Etag");
					String etag = etagHeader != null ? etagHeader.getValue() : null;
					if (GeoUtil.IS_RESTJSR_VECTOR_TILE.test(requestUrl)) {
						etag = ProxiedTileCache.md5Hex(requestUrl);
						forcedNotModifiedUrls.add(requestUrl);
					}
					if (StringUtils.isNotBlank(etag)) {
						proxiedTile = new ProxiedTile(requestUrl, etag, contentType, data);
						cache.saveProxiedTile(proxiedTile);
					}
				}
			}
			// Rewriting needs a public host and a text content type (see isRewritableContentType).
			// It is skipped for fonts and for the permission-filtered POSTs above.
			boolean isRewritable = !isFont && !Boolean.TRUE.equals(skipRewrite)
					&& isRewritableContentType(contentType) && StringUtils.isNotBlank(host);

			if (isRewritable) {
				// The body is decoded with the charset taken from Content-Type (UTF-8 by default),
				// rewritten in several steps, and encoded back with the same charset.
				String encode = ProxyTool.getEncodingType(contentType);
				content = IOUtils.toString(data, encode);

				boolean isNotRootPrefixed = isNotRootPrefixed(request);

				content = replaceHostInContent(targetRequest, content, host);
				// The client-facing scheme is the first entry of X-Forwarded-Proto, or the servlet
				// scheme when that header is blank, e.g. 'https,http' gives 'https'. When it
				// differs from the target scheme, rewriteContent also swaps the scheme in links.
				String requestScheme = StringUtils.firstNonBlank(request.getHeader("X-Forwarded-Proto"), request.getScheme())
						.split(",")[0];
				boolean sameScheme  = StringUtils.equalsIgnoreCase(requestScheme, targetRequest.getURI().getScheme());
				content = rewriteContent(targetRequest, content, contentType, uriIdentify, sameScheme, host, isNotRootPrefixed, requestScheme);
				content = removeTokenFromBody(targetRequest, content);
				// For GET feature requests, GeoUtil filters the features by spatial permission
				// info. A result equal to '401' forwards to the denied servlet instead of writing
				// the body.
				if (isDataGetFeatureRequest(request)) {
					@SuppressWarnings("rawtypes")
					List dataSpatialPermissionInfoList = (List) request
							.getAttribute("spatialPermissionInfo");
					content = GeoUtil.getAllowRestDataGetFeatureResult(targetRequest, content,
							dataSpatialPermissionInfoList);
					if (StringUtils.equals(content, "401")) {
						responseCode = HttpStatus.SC_UNAUTHORIZED;
						new WebAppRequestDispatcher("//", ProxyServlet.deniedServlet).forward(request, clientResponse);
						return;
					}
				}
				// data now holds the rewritten text, so its length can differ from the backend's,
				// which is why Content-Length was not copied.
				data = content.getBytes(encode);
			}

			// Runs after copyResponseHeaders, so any connection-level header copied from the
			// backend is overwritten with null before the body is written.
			for (String entry : HOP_BY_HOP_HEADERS) {
				clientResponse.setHeader(entry, null);
				clientResponse.setHeader(entry.toLowerCase(), null);
			}
			// On the cache path no backend headers were copied, so the cached content type is set
			// here.
			if (!clientResponse.containsHeader(HttpHeaders.CONTENT_TYPE) && StringUtils.isNotBlank(contentType)) {
				clientResponse.setHeader(HttpHeaders.CONTENT_TYPE, contentType);
			}
			clientOutputStream = clientResponse.getOutputStream();

			Object attributeOriginalTilePolygon = request.getAttribute("originalTilePolygon");
			Object attributeTileClipPolygon = request.getAttribute("tileClipPolygon");
			// When the request carries both tile polygons, the tile is clipped to the permitted
			// region. A clip already stored under regionPermHashCode is written directly; an
			// absent attribute or -1 means no stored clip is looked up.
			if (ObjectUtils.allNotNull(attributeOriginalTilePolygon, attributeTileClipPolygon)) {
				byte[] clippedTileData = null;
				Object attributeRegionHashCode = request.getAttribute("regionPermHashCode");

				Integer regionHashCode = attributeRegionHashCode != null ? (Integer) attributeRegionHashCode : null;
				if (regionHashCode != null && regionHashCode != -1) {
					clippedTileData = proxiedTile.getClippedTileData(regionHashCode);
					if (ArrayUtils.isNotEmpty(clippedTileData)) {
						IOUtils.write(clippedTileData, clientOutputStream);
						return;
					}
				}

				// Image tiles are decoded with ImageIO and clipped as images, and application/mvt
				// tiles are clipped as vector data. For any other type clippedTileData stays null
				// and nothing is written.
				Polygon originalTilePolygon = (Polygon) attributeOriginalTilePolygon;

				if (StringUtils.startsWith(contentType, "image/")) {
					BufferedImage originalTileImage = ImageIO.read(new ByteArrayInputStream(data));
					String contentSubtype = StringUtils.substringAfter(contentType, "/");
					clippedTileData = GeoUtil.clipTileImage(originalTileImage, contentSubtype, originalTilePolygon,
							attributeTileClipPolygon);
				} else if (StringUtils.endsWithIgnoreCase(contentType, "application/mvt")) {
					clippedTileData = GeoUtil.clipMvtTile(data, originalTilePolygon, attributeTileClipPolygon);
				}

				// The clip is stored on the tile entry under the region hash and saved, so the
				// next request for the same region reads it back above.
				if (clippedTileData != null) {
					proxiedTile.putClippedTileData(regionHashCode, clippedTileData);
					cache.saveProxiedTile(proxiedTile);
					IOUtils.write(clippedTileData, clientOutputStream);
				}
			} else {
				IOUtils.write(data, clientOutputStream);
			}
		} catch (java.io.EOFException e) {
			logger.warn(RESOURCE_MANAGER.getMessage(IPortalResource.PROXYTOOL_EXCEPTION,
					new Object[] { targetRequest.getURI().toString(), e.getMessage() }), e);
		} catch (java.net.SocketTimeoutException | ConnectTimeoutException e) {
			// Both caught types extend InterruptedIOException. Timeouts become 504, and every other
			// failure uses the generic handler.
			clientResponse.setStatus(504);//gateway time out error code is 504.
			// The message is written as text after status 504.
			try{
				clientResponse.getWriter().println(String.format("Exception message is : %s", e.getMessage()));
			} catch (IOException ioe) {
				logger.warn(e.getMessage(), e);
			}
		} catch (Exception e) {
			// 将异常进行打印 以便查问题
			logger.warn(RESOURCE_MANAGER.getMessage(IPortalResource.PROXYTOOL_EXCEPTION,
					new Object[] { targetRequest.getURI().toString(), e.getMessage() }));
			// Logs the failure, dumps request and response headers with credentials masked, and
			// keeps the backend status if one was received, otherwise 500. The exception message
			// is written as a UTF-8 body.
			logger.info(e.getMessage(), e);
			logRequestAndResponse(targetRequest, clientResponse);
			clientResponse.setStatus(responseCode != -1 ? responseCode : 500);
			try {
				clientResponse.getOutputStream()
						.write(String.format("Exception message is : %s", e.getMessage()).getBytes("UTF-8"));
			} catch (IOException ioe) {
				logger.warn(e.getMessage(), e);
			}
		} finally {
			// The record was attached to the request before proxying, and it receives the final
			// status and time even on failure. The error text passed is the rewritten body, so it
			// is null for cached, binary or non-rewritten responses.
			ProxyServiceAccessRecord proxyServiceAccessRecord = (ProxyServiceAccessRecord) request
					.getAttribute("proxyServiceAccessRecord");
			addAccessRecord(proxyServiceAccessRecord, responseCode, responseTime, responseCode >= 400 ? content : null);
			IOUtils.closeQuietly(proxyResponseInputStream);
			IOUtils.closeQuietly(clientOutputStream);
			HttpClientUtils.closeQuietly(proxyResponse);
		}
	}


	/**
	 * Copies backend response headers to the client except Date, Transfer-Encoding, Content-Length
	 * and any Access-Control- header. It returns the last Content-Type value seen, or null.
	 */
	private String copyResponseHeaders(CloseableHttpResponse proxyResponse, HttpServletResponse clientResponse) {
		Header[] allHeaders = proxyResponse.getAllHeaders();
		String contentType = null;
		if (allHeaders != null) {
			for (Header header : allHeaders) {
				String headerName = header.getName();
				if (StringUtils.equalsAnyIgnoreCase(headerName, DATE_HEADER, TRANSFER_ENCODING_HEADER,
						CONTENT_LENGTH_HEADER)) {
					continue;
				}
				if (headerName.toLowerCase().startsWith("Access-Control-".toLowerCase())) {
					continue;
				}
				String value = header.getValue();
				clientResponse.addHeader(headerName, value);
				if (HttpHeaders.CONTENT_TYPE.equalsIgnoreCase(headerName)) {
					contentType = value;
				}
			}
		}
		return contentType;
	}

	private String replaceHostInContent(HttpRequestBase request, String content, String host) {

		String originalHost = request.getURI().getHost();
		String result = content;
		if ("http".equals(request.getURI().getScheme())
				&& (request.getURI().getPort() == 80 || request.getURI().getPort() == -1)) {
			result = StringUtils.replace(result, originalHost + "/", host + "/");
			result = StringUtils.replace(result, originalHost + ":80/", host + "/");
		} else if ("https".equals(request.getURI().getScheme())
				&& (request.getURI().getPort() == 443 || request.getURI().getPort() == -1)) {
			result = StringUtils.replace(result, originalHost + "/", host + "/");
			result = StringUtils.replace(result, originalHost + ":443/", host + "/");
		} else {
			result = StringUtils.replace(result, originalHost + ":" + request.getURI().getPort(), host);
		}
		Header forwardedHost = request.getFirstHeader("X-Forwarded-Host");
		if (forwardedHost != null && StringUtils.isNotBlank(forwardedHost.getValue())) {
			String[] forwardedHosts = forwardedHost.getValue().split(",");
			String actualForwardedHost = forwardedHosts[0].split(":")[0];
			result = StringUtils.replace(result, actualForwardedHost + "/", host + "/");
			result = StringUtils.replace(result, actualForwardedHost + ":80/", host + "/");
			result = StringUtils.replace(result, actualForwardedHost + ":443/", host + "/");
			result = StringUtils.replace(result, actualForwardedHost + ":" + request.getURI().getPort() + "/",
					host + "/");
		}
		return result;
	}

	/**
	 * Logs every outgoing request header and every client response header at info level, with
	 * credential headers masked.
	 */
	private void logRequestAndResponse(HttpRequestBase proxyRequest, HttpServletResponse response) {
		if (proxyRequest != null && proxyRequest.getAllHeaders() != null) {
			Header[] allHeaders = proxyRequest.getAllHeaders();
			for (Header header : allHeaders) {
				logger.info("Request header name: {}, value: {}.", header.getName(),
						maskSensitiveHeader(header.getName(), header.getValue()));
			}
		}

		if (response == null) {
			return;
		}
		Collection<String> headerNames = response.getHeaderNames();
		for (String headerName : headerNames) {
			headerName = StringUtils.join(new String[] { headerName });
			String headerValue = response.getHeader(headerName);
			logger.info("Response header name: {}, value: {}.", headerName, maskSensitiveHeader(headerName, headerValue));
		}
	}

	// credentials and cookies are not written to the log
	private static String maskSensitiveHeader(String headerName, String headerValue) {
		return StringUtils.equalsAnyIgnoreCase(headerName, "Authorization", "Cookie", "Set-Cookie") ? "******"
				: headerValue;
	}

	private String rewriteContent(HttpRequestBase request, String content, String contentType,
			String url, boolean rewriteBase, String host, boolean isNotRootPrefixed, String scheme) {
		String result = content;
		String postfix = "";
		if (StringUtils.isNotBlank(url)
				|| rewriteBase == false
				|| isNotRootPrefixed == false) {
			if (isNotRootPrefixed == false) {
				postfix = "/" + rootUrlPostfix;
			}
			if (url == null) {
				url = "";
			}
			String rewriteHost = host;
			String rewriteUrl = host + postfix + url;
			if (rewriteBase == false) {
				rewriteHost = request.getURI().getScheme() + "://" + rewriteHost;
				rewriteUrl = scheme + "://" + rewriteUrl;
			}
			result = result.replace(rewriteHost, rewriteUrl);

			if (contentType != null && contentType.contains("text/html")) {
				if (StringUtils.isNotBlank(url) || isNotRootPrefixed == false) {
					// For HTML, quoted links that start with the first path segment of the target
					// get the prefix. For example, target path '/iserver/x' with url '/proxy/abc'
					// turns "/iserver into "/proxy/abc/iserver.
					String[] items = request.getURI().getPath().split("/");
					// path不为空(items.length > 1) 才进行content的改写， 否则会把所有的"/"都改成带url的这种形式
					if (items.length >= 2) {
						String rewriteUrlPart = "";
						if (isNotRootPrefixed == false) {
							rewriteUrlPart += "/" + rootUrlPostfix;
						}
						String rootUrl = rewriteUrlPart + url;
						String item = "/" + items[1];
                        String replacement = rootUrl + item;

						result = replaceQuotedUrlPart(result, item, replacement);

						// With a root postfix, quoted links that already carry the identifier,
						// such as "/proxy/abc/iserver, also gain the postfix in front.
						if (isNotRootPrefixed == false && StringUtils.isNotBlank(url)) {
							item = url + item;
							result = replaceQuotedUrlPart(result, item, replacement);
						}
					}
				}
			}
		}
		return result;
	}

	/**
	 * Only text right after a single or double quote is replaced, so a path that appears inside a
	 * longer value is left alone.
	 */
	private String replaceQuotedUrlPart(String content, String item, String replacement) {
		return content
				// single quote
				.replace("'" + item, "'" + replacement)
				// double quote
				.replace("\"" + item, "\"" + replacement);

	}

	/**
	 * Removes the target URL's token from the body in plain and percent-encoded forms, with a
	 * leading '&', '?' or nothing. replaceEach takes the match that starts earliest, so in
	 * 'a?token=t' the '?' is removed as well.
	 */
	private String removeTokenFromBody(HttpRequestBase request, String content) {
		String token = getTokenFromUrl(request.getURI().toString());
		if (StringUtils.isNotEmpty(token)) {
			return StringUtils.replaceEach(content, //
					new String[] { //
							"&token=" + token, "%26token%3d" + token, "%26token%3D" + token, //
							"?token=" + token, "%3ftoken%3d" + token, "%3Ftoken%3D" + token, //
							"token=" + token, "token%3d" + token, "token%3D" + token }, //
					new String[] { //
							"", "", "", //
							"", "", "", //
							"", "", "" });
		}
		return content;
	}

	/**
	 * Returns the token query parameter, or null when it is absent or empty. With no '?', indexOf
	 * gives -1 and the whole URL is parsed as the query.
	 */
	private String getTokenFromUrl(String uri) {
		Map<String, String> parameters = HttpUtil.getURLParameters(uri.substring(uri.indexOf('?') + 1), false);
		if (StringUtils.isNotEmpty(parameters.get(TOKEN))) {
			return parameters.get(TOKEN);
		}
		return null;
	}

	/**
	 * 服务访问记录放入队列, 批量保存到数据库中
	 */
	private void addAccessRecord(ProxyServiceAccessRecord proxyServiceAccessRecord, int responseCode, int responseTime,
			String msg) {
		// 超图在线的代理不添加访问日志记录
		if (this.isSuperMapOL()) {
			return;
		}

		// Nothing is recorded without a record attribute, or when the statistics queue was never
		// created.
		if (null == proxyServiceAccessRecord || accessRecordQueue == null) {
			return;
		}
		proxyServiceAccessRecord.responseCode = responseCode;
		proxyServiceAccessRecord.responseTime = responseTime;

		proxyServiceAccessRecord.errorMsg = responseCode >= 400 ? msg : null;

		// put blocks while the 1000-slot queue is full. An interrupt drops this record and
		// restores the thread's interrupt flag.
		try {
			accessRecordQueue.put(proxyServiceAccessRecord);
		} catch (InterruptedException e) {
			logger.warn("ProxyTool.addProxyServiceAccessRecord exception: " + e.getMessage());
			logger.info("", e);
			Thread.currentThread().interrupt();
		}

		// Starts an early batch once 500 records are waiting, in addition to the timer's runs.
		flushAccessRecords(false);
	}

	static boolean isRewritableContentType(String contentType) {
		if (StringUtils.isBlank(contentType)) {
			return false;
		} else {
			String lowerCaseContentType = contentType.toLowerCase();
			if (lowerCaseContentType.contains("img/")) {
				return false;
			}
			if (lowerCaseContentType.contains("application/")) {
				if (lowerCaseContentType.contains("application/data")) {
					return false;
				}
				if (lowerCaseContentType.contains("application/wkt")) {
					return false;
				}
				if (lowerCaseContentType.contains("application/scv")) {
					return false;
				}
				if (lowerCaseContentType.contains("application/scvb")) {
					return false;
				}
				if (lowerCaseContentType.contains("application/scvd")) {
					return false;
				}
				if (lowerCaseContentType.contains("application/sci")) {
					return false;
				}
				if (lowerCaseContentType.contains("application/sci3d")) {
					return false;
				}
				if (lowerCaseContentType.contains("application/sct")) {
					return false;
				}
				if (lowerCaseContentType.contains("application/cf")) {
					return false;
				}
				if (lowerCaseContentType.contains("application/sgz")) {
					return false;
				}
				if (lowerCaseContentType.contains("application/sgm")) {
					return false;
				}
				if (lowerCaseContentType.contains("application/lsl")) {
					return false;
				}
				if (lowerCaseContentType.contains("application/bru")) {
					return false;
				}
				if (lowerCaseContentType.contains("application/geom")) {
					return false;
				}
				if (lowerCaseContentType.contains("application/slm")) {
					return false;
				}
				if (lowerCaseContentType.contains("application/postscript")) {
					return false;
				}
				if (lowerCaseContentType.contains("application/json")) {
					return true;
				}
				if (lowerCaseContentType.contains("application/rjson")) {
					return true;
				}
				if (lowerCaseContentType.contains("application/geojson")) {
					return true;
				}
				if (lowerCaseContentType.contains("application/jsonp")) {
					return true;
				}
				if (lowerCaseContentType.contains("application/fastjson")) {
					return true;
				}
				if (lowerCaseContentType.contains("application/xml")) {
					return true;
				}
				if (lowerCaseContentType.contains("application/kml")) {
					return true;
				}
				if (lowerCaseContentType.contains("application/georss")) {
					return true;
				}
                if (lowerCaseContentType.contains("application/stream")) {
                    return true;
                }
				return false;
			} else {
				return lowerCaseContentType.contains("text/") && !lowerCaseContentType.contains("text/css");
			}
		}
	}

	/**
	 * Takes the text after the last 'charset=' in the lower-cased type, trimmed and cut at any
	 * following ';', and falls back to UTF-8. For example, 'text/html; charset=GBK' gives 'gbk',
	 * and 'text/html' gives 'UTF-8'.
	 */
	public static String getEncodingType(String contentType) {
		String encode = "UTF-8";
		if (StringUtils.isBlank(contentType)) {
			return encode;
		}
		contentType = contentType.toLowerCase();
		String charsetPrefix = "charset=";
		int index = contentType.lastIndexOf(charsetPrefix);
		if (index == -1) {
			return encode;
		}
		String substring = contentType.substring(index + charsetPrefix.length());
		if (StringUtils.isBlank(substring)) {
			return encode;
		} else {
			substring = substring.trim();
			int firstSemicolonIndex = substring.trim().indexOf(';');
			if (firstSemicolonIndex > -1) {
				substring = substring.substring(0, firstSemicolonIndex);
			}
			encode = substring;
		}
		return encode;
	}

	/**
	 * True for /static/ files with one of the listed extensions. Only if that fails does it check
	 * for any path under one of the listed representations folders.
	 */
	static boolean isStaticResource(String url) {
		AtomicBoolean isStaticResource = new AtomicBoolean(false);
		isStaticResource.set(Pattern
				.compile(
						".*/static/.+[.](png|PNG|jpg|JPG|jpeg|JPEG|bmp|css|js|ico|svg|cur|gif|swf|html|zip|xap|user|wasm|json)")
				.matcher(url).matches());
		ActionOnCondition.of(isStaticResource.get()).orElse(() -> isStaticResource.set(
				Pattern.compile(".*/representations/(leaflet|openlayers3|mapboxgl|classic|webgl3d)/.*").matcher(url)
						.matches()));
		return isStaticResource.get();
	}

	/**
	 * Matches URLs ending in /manager/license.json or /manager/license.rjson.
	 */
	static boolean isLicenseRequest(String url) {
		return Pattern.compile(".*/manager/license[.](json|rjson)").matcher(url).matches();
	}

	/**
	 * Classifies tile requests by source type: OGC services by query parameter, the others by
	 * GeoUtil path tests. The result is stored as a request attribute, and handleResponse reads it
	 * to enable ETag revalidation and tile caching. A null or unlisted type is marked false.
	 */
	static boolean markTileImageRequest(HttpServletRequest request, SourceType sourceType) {
		boolean isTileImageRequest = false;
		if (sourceType != null) {
			switch (sourceType) {
			case WMS:
				isTileImageRequest = StringUtils.containsIgnoreCase(request.getQueryString(), "request=getmap");
				break;
			case WMTS:
				isTileImageRequest = StringUtils.containsIgnoreCase(request.getQueryString(), "request=gettile")
						|| GeoUtil.IS_WMTS_REST_TILE.test(request.getRequestURI());
				break;
			case MAP:
			case SINGLE_MAP:
			case VECTOR_MAP:
			case SINGLE_VECTOR_MAP:
				isTileImageRequest = GeoUtil.IS_REST_MAP_TILE.test(request.getRequestURI())
						|| GeoUtil.IS_RESTJSR_VECTOR_TILE.test(request.getRequestURI());
				break;
			case REALSPACE:
			case REALSPACE_SCENE:
			case REALSPACE_DATASET:
				isTileImageRequest = GeoUtil.IS_REALSPACE_TILE_DATA.test(request.getRequestURI());
				break;
			case DATA:
			case DATASET:
				isTileImageRequest = GeoUtil.IS_REST_DATA_VECTOR_TILE.test(request.getRequestURI());
				break;
			case IMAGE:
				isTileImageRequest = GeoUtil.IS_RESTJSR_IMAGE_TILE .test(request.getRequestURI());
				break;
			default:
				break;
			}
		}
		request.setAttribute(TILE_IMAGE_REQUEST_ATTR, isTileImageRequest);
		return isTileImageRequest;
	}

	/**
	 * Uses find, so the pattern may match anywhere in the string, after up to two leading path
	 * segments.
	 */
	static boolean isRealspaceLoginUrl(String serviceProvidedRequest) {
		return Pattern.compile("(/[^/]*){0,2}/services/[^/]*/rest/realspace/login").matcher(serviceProvidedRequest)
				.find();
	}

	/**
	 * Only GET requests qualify. name/ and index/ lookups are first reduced to the plain form,
	 * e.g. '/datasources/name/A/datasets/index/0/features/1' becomes
	 * '/datasources/A/datasets/0/features/1' before matching.
	 */
	static boolean isDataGetFeatureRequest(HttpServletRequest  httpRequest) {
		if("GET".equalsIgnoreCase(httpRequest.getMethod())) {
			String getFeatureRequestPattern = "(?i).*/services/.+/rest/data/(feature/.+|datasources/.+/datasets/.+/features/.+)";
			String requestUrl = httpRequest.getRequestURI();
			requestUrl = StringUtils.replaceIgnoreCase(requestUrl, "/datasources/name/", "/datasources/");
			requestUrl = StringUtils.replaceIgnoreCase(requestUrl, "/datasets/name/", "/datasets/");
			requestUrl = StringUtils.replaceIgnoreCase(requestUrl, "/datasources/index/", "/datasources/");
			requestUrl = StringUtils.replaceIgnoreCase(requestUrl, "/datasets/index/", "/datasets/");
			//返回地址形如:http://localhost:8096/iportal/services/-1391478712/rest/data/datasources/Changchun_DB/datasets/ChangchunGreenCoverRate4326/features.rjson
			return Pattern.compile(getFeatureRequestPattern).matcher(requestUrl).matches();
		}
		return false;
	}

	static boolean isDataFeaturePost(HttpServletRequest httpRequest) {
		return StringUtils.equalsIgnoreCase("POST", httpRequest.getMethod()) //
				&& GeoUtil.IS_REST_DATA_FEATURE_RESULTS.test(httpRequest.getRequestURI());
	}

	static boolean isMapQueryResultsPost(HttpServletRequest httpRequest) {
		return StringUtils.equalsIgnoreCase("POST", httpRequest.getMethod()) //
				&& GeoUtil.IS_REST_MAP_QUERY_RESULTS.test(httpRequest.getRequestURI());
	}

	/**
	 * Removes everything from the first dot to the end, e.g. 'roads.json' gives 'roads' and
	 * 'a.b.c' gives 'a'.
	 */
	static String stripExtension(String datasetInfo) {
		return Pattern.compile("([.].+)$").matcher(datasetInfo).replaceAll("");
	}

	public boolean isAccessStatisticsEnabled() {
		return this.proxySetting != null && proxySetting.enableAccessStatistics;
	}

	/**
	 * Also creates the helper that recordAccessedServiceId calls, so this setter has to run before
	 * that method is used.
	 */
	public void setServiceInfoComponent(ServiceInfoComponent component) {
		this.serviceInfoComponent = component;
		serviceVisitCountUpdateHelper = new ServiceVisitCountUpdateHelper(component);
	}

	public void setProxyCacheComponent(ProxyCacheComponent proxyCacheComponent) {
		this.proxyCacheComponent = proxyCacheComponent;
	}

	public void setKeyComponent(KeyComponent keyComponent) {
		this.keyComponent = keyComponent;
	}

	public void setKeyCountComponent(KeyCountComponent keyCountComponent) {
		this.keyCountComponent = keyCountComponent;
	}

	/**
	 * Runs on the timer thread and only submits a one-batch flush to the executor, so the database
	 * insert happens on a pool thread.
	 */
	private class AccessRecordFlushTask extends TimerTask {
		@Override
		public void run() {
			accessRecordExecutor.submit(new AccessRecordFlushRunnable());
		}
	}

	/**
	 * Without force, it submits one batch of up to 500 once the queue has reached that size. With
	 * force, used by destroy, it submits a task that drains the queue batch by batch until it is
	 * empty; shutdown still lets that submitted task finish.
	 */
	private void flushAccessRecords(boolean forceFlush) {
		if (accessRecordQueue.size() >= accessRecordBatchSize || forceFlush) {
			if (!forceFlush) {
				accessRecordExecutor.submit(new AccessRecordFlushRunnable());
			} else {// 关闭执行器前, 写完队列中剩余的全部记录
				accessRecordExecutor.submit(() -> {
					while (!accessRecordQueue.isEmpty()) {
						List<ProxyServiceAccessRecord> bufferList = new ArrayList<ProxyServiceAccessRecord>();
						accessRecordQueue.drainTo(bufferList, accessRecordBatchSize);
						serviceInfoComponent.insertProxyServiceAccessRecords(bufferList);
					}
				});
			}
		}
	}

	/**
	 * Inserts at most one batch per run, and leftover records wait for the next timer tick or size
	 * trigger.
	 */
	private class AccessRecordFlushRunnable implements Runnable {
		@Override
		public void run() {
			if (!accessRecordQueue.isEmpty()) {
				List<ProxyServiceAccessRecord> bufferList = new ArrayList<>();
				accessRecordQueue.drainTo(bufferList, accessRecordBatchSize);
				serviceInfoComponent.insertProxyServiceAccessRecords(bufferList);
			}
		}
	}

	/**
	 * True for the security profile path, for favicon requests, or for a realspace login URL.
	 */
	public static boolean isSpecialUrl(String decodeProxyUrl) {
		return StringUtils.containsAny(decodeProxyUrl, //
				"iserver/services/security/profile", //
				"favicon.ico") || isRealspaceLoginUrl(decodeProxyUrl);
	}

	public String getProxyRootUrlPostfix() {
		return rootUrlPostfix;
	}

	public void setProxyRootUrlPostfix(String rootUrlPostfix) {
		this.rootUrlPostfix = rootUrlPostfix;
	}

	/**
	 * Stops the record timer, submits the final drain and shuts the executor down, which lets
	 * queued tasks finish. It then closes the HTTP client, flushes key counts one last time,
	 * cancels the key timer and stops the visit-count helper.
	 */
	public void destroy() {
		if (!isSuperMapOL() && isAccessStatisticsEnabled()) {
			if(accessRecordTimer != null){
				accessRecordTimer.cancel();
			}
			flushAccessRecords(true);
			accessRecordExecutor.shutdown();
		}
		if (httpClient != null) {
			HttpClientUtils.closeQuietly(httpClient);
		}

		flushKeyAccessCounts();
		if (keyAccessCountTimer != null) {
			keyAccessCountTimer.cancel();
		}
		if (serviceVisitCountUpdateHelper != null) {
			serviceVisitCountUpdateHelper.destroy();
		}
	}

	/**
	 * For each key with pending accesses, looks up its quota info: from the proxy cache when
	 * enabled, otherwise through keyCountComponent by keycode and resource id as a SERVICE
	 * resource. It then drains the queue and adds the count to both the quota and the key's visit
	 * count. A queue with no quota info is left undrained for the next run. Keys with an empty
	 * queue are deleted from the proxy cache and from keyAccessCounts, while their queues stay.
	 */
	private void flushKeyAccessCounts() {
		List<String> keyResourceQuotaInfoCacheKeys = new ArrayList<String>();
		keyAccessCountQueues.forEach((cacheKey, queue) -> {
			if (queue != null && queue.size() > 0) {
				List<KeyResourceQuotaInfo> cachedQuotaInfos = null;
				if (proxyCacheEnabled) {
					cachedQuotaInfos = proxyCacheComponent.getKeyResourceQuotaInfos(cacheKey);
				} else {
					KeyResourceQuotaInfo parsedKeyResourceQuotaInfo = parseKeyResourceQuotaInfo(cacheKey);
					KeyResourceSearchParameter searchParam = new KeyResourceSearchParameter();
					searchParam.keycodeId = parsedKeyResourceQuotaInfo.keycodeId;
					searchParam.resourceId = parsedKeyResourceQuotaInfo.resourceId;
					searchParam.resourceType = KeyResourceTypeEnum.SERVICE;
					cachedQuotaInfos = keyCountComponent.getKeyResourceQuotaInfos(searchParam).content;
				}
				if (CollectionUtils.isNotEmpty(cachedQuotaInfos)) {
					List<Integer> entries = new ArrayList<Integer>();
					queue.drainTo(entries);
					KeyResourceQuotaInfo keyResourceQuotaInfo = cachedQuotaInfos.get(0);

					// Each queue element is one access, so the drained size is the increment, e.g.
					// 7 entries add 7.
					Integer count = entries.size();
					keyCountComponent.increaseKeyAccessCount(keyResourceQuotaInfo, count);

					KeyInfo keyInfo = new KeyInfo();
					keyInfo.id = keyResourceQuotaInfo.keycodeId;
					keyInfo.visitCount = count.longValue();
					keyComponent.getAndUpdateKeyVisitCount(keyInfo);
				}
			} else {
				keyResourceQuotaInfoCacheKeys.add(cacheKey);
			}
		});
		proxyCacheComponent
				.deleteKeyResourceQuotaInfos(keyResourceQuotaInfoCacheKeys.toArray(new String[] {}));
		keyResourceQuotaInfoCacheKeys.forEach((Consumer<String>) keyResourceQuotaInfo -> {
			if (keyAccessCounts.containsKey(keyResourceQuotaInfo)) {
				keyAccessCounts.remove(keyResourceQuotaInfo);
			}
		});
		keyResourceQuotaInfoCacheKeys.clear();
	}

	/**
	 * Splits a cache key built by increaseKeyAccessCount, e.g.
	 * '12&34&SERVICE&keyResourceQuotaInfo' gives keycodeId 12, resourceId 34 and type SERVICE.
	 * EnumUtils returns null for an unknown type name, and non-numeric ids throw
	 * NumberFormatException.
	 */
	private KeyResourceQuotaInfo parseKeyResourceQuotaInfo(String cacheKey) {
		KeyResourceQuotaInfo keyResourceQuotaInfo = new KeyResourceQuotaInfo();
		String[] tokens = cacheKey.split("&");
		if (!ArrayUtils.isNotEmpty(tokens) || tokens.length >= 3) {
			keyResourceQuotaInfo.keycodeId = Integer.parseInt(tokens[0]);
			keyResourceQuotaInfo.resourceId = Integer.parseInt(tokens[1]);
			@SuppressWarnings("unchecked")
			Enum<KeyResourceTypeEnum> enums = EnumUtils.getEnum(KeyResourceTypeEnum.class, tokens[2]);
			keyResourceQuotaInfo.resourceType = (KeyResourceTypeEnum) enums;
		}
		return keyResourceQuotaInfo;
	}

	/**
	 * Counts one access for a key-resource pair: it creates the timer if needed, puts a marker on
	 * the pair's queue and raises its running total. The first call that finds
	 * keyCountTimerScheduled unset also schedules a flush every 10 s on the same timer, next to
	 * any flush started by init. A null argument still sets up the timer.
	 */
	public void increaseKeyAccessCount(KeyResourceQuotaInfo keyResourceQuotaInfo) {
		if (keyAccessCountTimer == null) {
			ensureKeyAccessCountTimer();
		}
		if (keyResourceQuotaInfo != null) {
			String cacheKey = keyResourceQuotaInfo.keycodeId + "&" //
					+ keyResourceQuotaInfo.resourceId + "&" //
					+ keyResourceQuotaInfo.resourceType + "&" //
					+ "keyResourceQuotaInfo";
			enqueueKeyAccess(cacheKey);
			incrementKeyAccessCount(cacheKey);
		}

		if (!keyCountTimerScheduled.get()) {
			keyCountTimerScheduled.set(true);
			keyAccessCountTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					flushKeyAccessCounts();
				}
			}, 10000L, 10000L);
		}
	}

	/**
	 * Passes the id to the helper created in setServiceInfoComponent.
	 */
	public void recordAccessedServiceId(Integer serviceId) {
		serviceVisitCountUpdateHelper.recordAccessedServiceId(serviceId);
	}

	/**
	 * Synchronized and re-checked, so concurrent first calls share a single timer.
	 */
	private synchronized void ensureKeyAccessCountTimer() {
		if (keyAccessCountTimer == null) {
			keyAccessCountTimer = new Timer("increaseKeyAccessCountTimer");
		}
	}

	/**
	 * The queue is unbounded, so put does not wait for space. An interrupt loses this access and
	 * restores the thread's interrupt flag.
	 */
	private void enqueueKeyAccess(String cacheKey) {//LinkedBlockingQueue is thread safe
		LinkedBlockingQueue<Integer> queue = getKeyAccessCountQueueFromCache(cacheKey);
		try {
			queue.put(1);
		} catch (InterruptedException e) {
			logger.warn("ProxyServlet.increaseKeyAccessCountToCache exception: " + e.getMessage());
			Thread.currentThread().interrupt();
		}
	}
	/**
	 * Reads the concurrent map first; only a miss goes through the synchronized creator, where
	 * computeIfAbsent keeps one queue per key.
	 */
	public LinkedBlockingQueue<Integer> getKeyAccessCountQueueFromCache(String key){
		LinkedBlockingQueue<Integer> queue = keyAccessCountQueues.get(key);
		if(queue == null){
			queue = createKeyAccessCountQueue(key);
		}
		return queue;
	}

	private synchronized LinkedBlockingQueue<Integer> createKeyAccessCountQueue(String k) {
		return keyAccessCountQueues.computeIfAbsent(k, key -> new LinkedBlockingQueue<>());
	}

	/**
	 * The counter comes from the same get-or-create path as the queues, so concurrent first
	 * accesses add to one counter.
	 */
	private void incrementKeyAccessCount(String cacheKey) {
		AtomicInteger atomicCount = getAtomicKeyAccessCountFromCache(cacheKey);
		atomicCount.incrementAndGet();
	}

	public AtomicInteger getAtomicKeyAccessCountFromCache(String key){
		AtomicInteger count = keyAccessCounts.get(key);
		if(count == null){
			count = createAtomicKeyAccessCount(key);
		}
		return count;
	}

	/**
	 * Synchronized and re-checked, so two threads that miss together get the same counter instead
	 * of each putting its own.
	 */
	private synchronized AtomicInteger createAtomicKeyAccessCount(String k) {
		AtomicInteger count = keyAccessCounts.get(k);
		if (count == null) {
			count = new AtomicInteger();
			keyAccessCounts.put(k, count);
		}
		return count;
	}

	
}
