package com.torrerio.iportal.web.utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.torrerio.iportal.web.commontypes.AppSearchParameter;
import com.torrerio.iportal.web.commontypes.ArcGISGenerateTokenConfig;
import com.torrerio.iportal.web.commontypes.ArcGISRefreshTokenConfig;
import com.torrerio.iportal.web.commontypes.ArcgisToken;
import com.torrerio.iportal.web.commontypes.BasicDirInfo;
import com.torrerio.iportal.web.commontypes.BuilderSearchParameter;
import com.torrerio.iportal.web.commontypes.CheckInfoSearchParameter;
import com.torrerio.iportal.web.commontypes.CheckStatus;
import com.torrerio.iportal.web.commontypes.Credential;
import com.torrerio.iportal.web.commontypes.CredentialConfigBase;
import com.torrerio.iportal.web.commontypes.CredentialSearchParameter;
import com.torrerio.iportal.web.commontypes.DataContentSearchParameter;
import com.torrerio.iportal.web.commontypes.DataItem;
import com.torrerio.iportal.web.commontypes.DataItemSearchParameter;
import com.torrerio.iportal.web.commontypes.DepartmentResourceParameter;
import com.torrerio.iportal.web.commontypes.DirResSearchParameter;
import com.torrerio.iportal.web.commontypes.DirectoriesResourceCountParameter;
import com.torrerio.iportal.web.commontypes.DirectorySearchParameter;
import com.torrerio.iportal.web.commontypes.FeedbackInfoSearchParameter;
import com.torrerio.iportal.web.commontypes.GPAModelSearchParameter;
import com.torrerio.iportal.web.commontypes.GroupApplyParameter;
import com.torrerio.iportal.web.commontypes.GroupInviteParameter;
import com.torrerio.iportal.web.commontypes.GroupMemberParameter;
import com.torrerio.iportal.web.commontypes.GroupResourceParameter;
import com.torrerio.iportal.web.commontypes.GroupRole;
import com.torrerio.iportal.web.commontypes.GroupSearchParameter;
import com.torrerio.iportal.web.commontypes.InsightsWorkspaceSearchParameter;
import com.torrerio.iportal.web.commontypes.IportalApp;
import com.torrerio.iportal.web.commontypes.IportalUserSearchParameter;
import com.torrerio.iportal.web.commontypes.IportalUserSearchScope;
import com.torrerio.iportal.web.commontypes.KeyResourceSearchParameter;
import com.torrerio.iportal.web.commontypes.MapDashboardSearchParameter;
import com.torrerio.iportal.web.commontypes.MapSearchParameter;
import com.torrerio.iportal.web.commontypes.MessageObjectType;
import com.torrerio.iportal.web.commontypes.MessageParameter;
import com.torrerio.iportal.web.commontypes.MessageStatus;
import com.torrerio.iportal.web.commontypes.MessageType;
import com.torrerio.iportal.web.commontypes.NewsInfoSearchParameter;
import com.torrerio.iportal.web.commontypes.OperatedResourceItemSearchParameter;
import com.torrerio.iportal.web.commontypes.OperationType;
import com.torrerio.iportal.web.commontypes.OrderBy;
import com.torrerio.iportal.web.commontypes.ResourceApplyInfo;
import com.torrerio.iportal.web.commontypes.ResourceApplySearchParameter;
import com.torrerio.iportal.web.commontypes.ResourceEntity;
import com.torrerio.iportal.web.commontypes.ResourceSearchParameter;
import com.torrerio.iportal.web.commontypes.ReviewStatus;
import com.torrerio.iportal.web.commontypes.SceneSearchParameter;
import com.torrerio.iportal.web.commontypes.SearchScope;
import com.torrerio.iportal.web.commontypes.ServiceSearchParameter;
import com.torrerio.iportal.web.commontypes.SharableGroupSetting;
import com.torrerio.iportal.web.commontypes.SourceType;
import com.torrerio.iportal.web.commontypes.TagSearchParameter;
import com.torrerio.iportal.web.commontypes.TagType;
import com.torrerio.iportal.web.commontypes.TokenAsQueryParamConfig;
import com.torrerio.iportal.web.commontypes.UserSearchParameter;
import com.torrerio.iportal.web.rest.resources.IPortalResource;
import com.torrerio.server.config.IportalServiceProxy;
import com.torrerio.server.config.PortalAppType;
import com.torrerio.services.components.commontypes.SearchParameter;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.util.HttpUtil;
import com.torrerio.services.rest.util.JsonConverter;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.Tool;
import com.torrerio.services.util.log.OperationLogBasicInfo;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.EnumUtils;
import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.entity.EntityBuilder;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.entity.ContentType;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.util.EntityUtils;
import org.apache.shiro.util.ThreadContext;
import org.json.JSONException;
import org.restlet.Request;
import org.restlet.data.Status;
import org.restlet.util.Series;
import org.slf4j.cal10n.LocLogger;

/**
 * Every field is a static final constant, so the helpers share no mutable state between calls, and
 * each HTTP helper builds and disposes of its own client.
 */
public class UrlTool {
	/**
	 * Separator for plain, non-JSON list parameters: parseStringArrayParamValue splits on it, so
	 * a,b yields two elements and a single element cannot itself contain a comma.
	 */
	private static final String COMMA = ",";
	/**
	 * Looks up localized message texts keyed by IPortalResource constants; they are used for the
	 * 400 error messages and by the logger below.
	 */
	private static final ResourceManager RESOURCE_MANAGER = new ResourceManager(IPortalResource.class);
	private static final LocLogger LOGGER = LogUtil.getLocLogger(UrlTool.class, RESOURCE_MANAGER);

	/**
	 * Query parameter names read by the builders below; values are looked up in the map from
	 * buildUrlParameter by these exact keys.
	 */
	private static final String IDS_PARAM = "ids";
	private static final String KEYWORDS_PARAM = "keywords";
	private static final String CURRENT_PAGE_PARAM = "currentPage";
	private static final String PAGE_SIZE_PARAM = "pageSize";
	private static final String ORDER_BY_PARAM = "orderBy";
	private static final String ORDER_TYPE_PARAM = "orderType";
	private static final String USER_NAMES_PARAM = "userNames";
	private static final String TAGS_PARAM = "tags";
	private static final String TYPE_PARAM = "type";
	private static final String FILTER_FIELDS_PARAM = "filterFields";
	private static final String ORDER_FIELD_PARAM = "orderField";
	/**
	 * Upper-case forms that buildMapSearchParameter matches after upper-casing the whole orderBy
	 * value, so the two JSON keys can be turned back into their camel-case names before parsing.
	 */
	private static final String ORDER_FIELD_UPPER_PARAM = "ORDERFIELD";
	private static final String ORDER_TYPE_UPPER_PARAM = "ORDERTYPE";
	private static final String DIR_IDS_PARAM = "dirIds";
	private static final String IS_NOT_IN_DIR_PARAM = "isNotInDir";
	private static final String RETURN_SUB_DIR_PARAM = "returnSubDir";
	private static final String CREATE_START_PARAM = "createStart";
	private static final String CREATE_END_PARAM = "createEnd";
	private static final String USER_NAME_PARAM = "userName";
	/**
	 * Matches a whole URI with a /static/ segment, at least one character, a dot and one of the
	 * listed extensions; matching is case-sensitive, so .JS does not count. Example:
	 * /portal/static/js/app.js matches, while /portal/static/.js does not, because .+ needs a
	 * character before the dot.
	 */
	private static final String STATIC_RESOURCE_PATTERN_TEXT = ".*/static/.+[.](png|css|js|svg|cur|gif|swf|html|zip|xap|user)";
	/**
	 * Compiled once and shared; a Pattern is immutable, so isStaticResRequest only creates a new
	 * Matcher per call.
	 */
	private static final Pattern STATIC_RESOURCE_PATTERN = Pattern.compile(STATIC_RESOURCE_PATTERN_TEXT);
	/**
	 * Sent unchanged as the Referer header when a caller marks the URL as a data item service
	 * request, in getResourceByUrl and in checkUrlActive.
	 */
	private static final String PROXY_REFERER_URL = "http://www.proxy-referer.example:8090/@_proxy";

	/**
	 * Public query parameter names shared with other classes; CHECK_STATUS is read as a
	 * CheckStatus enum name after upper-casing.
	 */
	public static final String CHECK_STATUS = "checkStatus";

	/**
	 * VISIT_START and VISIT_END are read as longs, and -1 is stored when they are absent.
	 */
	public static final String VISIT_START = "visitStart";

	public static final String VISIT_END = "visitEnd";

	/**
	 * Read as a SearchScope enum name in the tag, directory-count and resource builders, but
	 * parsed as JSON into IportalUserSearchScope in buildPortalUserSearchParameter.
	 */
	public static final String SEARCH_SCOPE = "searchScope";

	/**
	 * Cookie中保持session的特定名称
	 */
	public static final String JSESSIONID = "JSESSIONID";
	/**
	 * Second session cookie name; every cookie helper below collects it together with JSESSIONID.
	 */
	public static final String SSESSIONID = "SSESSIONID";

	/**
	 * Passed as the split limit in normalizeUri so that a URI breaks into at most a path and a
	 * query, and any later ? stays inside the query.
	 */
	public static final int URL_SPLIT_SIZE = 2;

	/**
	 * Path segment that normalizeUri uses to split off tile templates whose braces make
	 * java.net.URI reject the string.
	 */
	public static final String STRUCTUREDDATA_TILES = "/structureddata/tiles";

	/**
	 * Private so the class offers only static helpers and cannot be instantiated.
	 */
	private UrlTool() {
	}

	/**
	 * Shortest form: utf-8 decoding, no Referer header and the default timeout. Each overload
	 * fills one more argument with its default until the five-argument version does the work.
	 */
	public static String getResourceByUrl(String url, String sessionId) throws IOException {
		return getResourceByUrl(url, sessionId, null);
	}

	/**
	 * A null or empty charsetEncode falls back to utf-8 in the full overload.
	 */
	public static String getResourceByUrl(String url, String sessionId, String charsetEncode) throws IOException {
		return getResourceByUrl(url, sessionId, charsetEncode, false);
	}

	/**
	 * Passes a null timeout, which getConnectTimeout replaces with the configured value or 60
	 * seconds.
	 */
	public static String getResourceByUrl(String url, String sessionId, String charsetEncode, boolean isUrlForDataItemService) throws IOException{
		return getResourceByUrl(url, sessionId, charsetEncode, isUrlForDataItemService, null);
	}


	/**
	 * Fetches the body of a GET as a string. The URL is encoded first, the session id travels as a
	 * JSESSIONID cookie and the flag adds the fixed Referer. The result is the empty string when
	 * every attempt fails or the response has no entity. The HTTP status is not checked, so an
	 * error page body is returned like any other body. IOException can still come from reading the
	 * entity.
	 */
	@SuppressWarnings("deprecation")
	public static String getResourceByUrl(String url, String sessionId, String charsetEncode, boolean isUrlForDataItemService, Integer connectionTimeout) throws IOException {
		// Encoding runs before HttpGet parses the string, because HttpGet(String) builds a
		// java.net.URI and would reject characters such as spaces.
		url = Tool.encodeURLWithUTF8(url);
		String result = "";
		charsetEncode = StringUtils.isEmpty(charsetEncode) ? "utf-8" : charsetEncode;
		HttpClient client = getHttpClient(connectionTimeout);
		HttpGet httpget = new HttpGet(url);
		if (StringUtils.isNotEmpty(sessionId)) {
			// Only the JSESSIONID name is sent, so the value must be the bare id, not a name=value
			// pair of the kind getCookieInfo produces.
			httpget.setHeader("Cookie", JSESSIONID + "=" + sessionId);
		}
		if(isUrlForDataItemService){
			httpget.setHeader("Referer", PROXY_REFERER_URL);
		}
		try {
			// Makes up to five attempts; a null here means every attempt failed with IOException.
			HttpResponse execute = executeWithRetry(client, httpget);
			if(execute != null && execute.getEntity() != null){
				result = EntityUtils.toString(execute.getEntity(), charsetEncode);
			}
		} finally {
			// Each call builds its own client, so its connection manager is shut down once the
			// body has been read into the string, or once reading it has failed.
			client.getConnectionManager().shutdown();
		}

		return result;
	}

	/**
	 * Runs the GET up to five times and returns the first response obtained. Only IOException
	 * triggers another attempt, with no pause between attempts, and it is logged only on the fifth
	 * failure. An HTTP error status counts as success and is returned. Null is returned when the
	 * client or the request is null or when all attempts fail, so callers must check for it.
	 */
	private static HttpResponse executeWithRetry(HttpClient client, HttpGet httpget) {
		if(ObjectUtils.allNotNull(client, httpget)){
			for(int i = 0; i < 5; i++){
				try {
					return client.execute(httpget);
				} catch (IOException e) {
					// Only the final failure is logged, with the URL and the cause.
					if(i == 4 ){
						LOGGER.warn("GetUrl："+ httpget.getURI().toString() + " exception："+e.getMessage(), e);
					}
				}
			}
		}
		return null;
	}

	/**
	 * Builds a new client on every call and never caches it, so each caller owns its client and
	 * shuts down its connection manager. useSystemProperties lets the standard JVM networking
	 * properties apply. An explicit proxy is set only when http.proxyHost is non-empty and
	 * http.proxyPort is a number.
	 */
	public static HttpClient getHttpClient(Integer connectionTimeout) {
		SSLConnectionSocketFactory sslsf = createSSLSocketFactory();

		// One value serves as both the connect timeout and the socket read timeout, in
		// milliseconds. For example, getHttpClient(5000) waits at most 5 s to connect and at most
		// 5 s between incoming data packets.
		final int defaultTimeout = getConnectTimeout(connectionTimeout);
		RequestConfig requestConfig = RequestConfig.custom()
				.setSocketTimeout(defaultTimeout)
				.setConnectTimeout(defaultTimeout)
				.build();
		HttpClientBuilder clientBuilder = HttpClientBuilder.create()
				.setDefaultRequestConfig(requestConfig)
				.useSystemProperties()
				.setSSLSocketFactory(sslsf);
		final String httpProxyHost = System.getProperty("http.proxyHost");
		// Integer.getInteger yields -1 when the property is missing or not a number, and the check
		// below treats -1 as no proxy.
		final int httpProxyPort = Integer.getInteger("http.proxyPort", -1);
		if(StringUtils.isNotEmpty(httpProxyHost) && httpProxyPort != -1 ){
			clientBuilder.setProxy(new HttpHost(httpProxyHost, httpProxyPort));
		}
		return clientBuilder.build();
	}

	/**
	 * Chooses the timeout in three steps: the argument when it is non-null, otherwise the value
	 * from IportalSettingManager, otherwise 60 * 1000 = 60000 ms. Any exception while reading the
	 * settings is logged at debug level and treated as no value. Example: getConnectTimeout(null)
	 * with no settings manager returns 60000.
	 */
	private static int getConnectTimeout(Integer connectionTimeout) {
		// A holder the lambda can write to, because locals captured by a lambda must be
		// effectively final.
		AtomicReference<Integer> atomicReference = new AtomicReference<>();
		Integer timeout = Optional.ofNullable(connectionTimeout).orElseGet(() -> {
			try {
				Optional.ofNullable(IportalSettingManager.getInstance()).ifPresent((manager) -> atomicReference.set(manager.getInnerRequestConfigDefaultConnectTimeout()));
			} catch (Exception e) {
				LOGGER.debug(e.getMessage(), e);
			}
			return atomicReference.get();
		});
		// This fallback covers both a missing manager and a manager whose configured timeout is
		// null.
		return Optional.ofNullable(timeout).orElse(60 * 1000);
	}

	/**
	 * Returns a factory over a TLSv1.2 context initialised with the default key managers, trust
	 * managers and random source, paired with the default hostname verifier. If obtaining or
	 * initialising the context fails, the error is only logged and the context variable is handed
	 * to the factory as it stands.
	 */
	public static SSLConnectionSocketFactory createSSLSocketFactory() {
		SSLContext sslContext = null;
		try {
			sslContext = SSLContext.getInstance("TLSv1.2");
			sslContext.init(null, null, null);
		} catch (Exception e) {
			LOGGER.warn("init SSLContext Exception");
			LOGGER.debug("", e);
		}
		return new SSLConnectionSocketFactory(sslContext, SSLConnectionSocketFactory.getDefaultHostnameVerifier());
	}

	/**
	 * 获取 HttpURLConnection。支持 HTTPS。
	 * @param url
	 * @return
	 * @throws IOException
	 * @throws NoSuchAlgorithmException
	 * @throws NoSuchProviderException
	 * @throws KeyManagementException
	 */
	public static HttpURLConnection getUrlConnection(URL url) throws IOException, NoSuchAlgorithmException, NoSuchProviderException, KeyManagementException {
		// openConnection does not connect yet, so the socket factory set below is in place before
		// any handshake; plain http connections are returned as they are.
		HttpURLConnection con = (HttpURLConnection) url.openConnection();//打开连接
		//HTTPS 连接使用平台默认的证书和主机名校验
		if (con instanceof HttpsURLConnection) {//判断是否是HttpsURLConnection
			HttpsURLConnection httpsCon = (HttpsURLConnection) con;
			// Throws NoSuchAlgorithmException or NoSuchProviderException when the runtime lacks
			// TLSv1.2 or the SunJSSE provider; both propagate to the caller.
			SSLContext sslContext = SSLContext.getInstance("TLSv1.2", "SunJSSE");//取SSL连接的协议为TLSv1.2，密钥库提供商为SunJSSE
			// 初始化
			sslContext.init(null, null, new SecureRandom());
			// Only the socket factory is replaced; the hostname verifier stays the connection's
			// default one.
			httpsCon.setSSLSocketFactory(sslContext.getSocketFactory());
		}
		return con;
	}

	/**
	 * 该方法用于创建Apache http client需要的HttpUriRequest
	 *
	 * @param url
	 * @param params request body 以application/json方式传输，JSON将自身转换为json字符串
	 * @param method
	 * @return
	 */
	public static HttpUriRequest createHttpUriRequest(String url, Object params, String method) {
		// Callers pass the raw URL; the same encoding step as in getResourceByUrl runs before the
		// request classes parse it.
		url = Tool.encodeURLWithUTF8(url);
		HttpUriRequest result;
		// Method names are compared case-sensitively. Only POST and PUT carry a body and DELETE
		// gets HttpDelete. Anything else, including a lower-case post or a null method, becomes a
		// GET without a body, and params is ignored.
		if ("POST".equals(method) || "PUT".equals(method)) {
			HttpEntityEnclosingRequestBase tempHttpEntityEnclosingRequest;
			if ("POST".equals(method)) {
				tempHttpEntityEnclosingRequest = new HttpPost(url);
			} else {
				tempHttpEntityEnclosingRequest = new HttpPut(url);
			}
			HttpEntity entity;
			// An HttpEntity is sent untouched and keeps its own content type. A String is taken to
			// be JSON text already and sent as it is. Any other object is serialised with
			// fastjson; for example, a Map with key a and value 1 becomes the body {"a":1} with
			// content type application/json.
			if (params instanceof HttpEntity) {
				entity = (HttpEntity) params;
			} else {
				EntityBuilder entityBuilder = null;
				if (params instanceof String) {
					entityBuilder = EntityBuilder.create()
							.setText((String) params)
							.setContentType(ContentType.APPLICATION_JSON);
				} else {
					entityBuilder = EntityBuilder.create()
							.setText(JSON.toJSONString(params))
							.setContentType(ContentType.APPLICATION_JSON);
				}
				entity = entityBuilder.build();
			}
			tempHttpEntityEnclosingRequest.setEntity(entity);
			result = tempHttpEntityEnclosingRequest;
		} else if ("DELETE".equals(method)) {
			result = new HttpDelete(url);
		} else {
			result = new HttpGet(url);
		}
		return result;
	}

	/**
	 * Checks with no accepted status list, so only 200 counts as active, and sends no Referer
	 * header.
	 */
	public static boolean checkUrlActive(String url, String sessionId) {
		return checkUrlActive(url, sessionId, null);
	}

	/**
	 * Builds a header map (a Cookie of JSESSIONID=id and the fixed Referer, put under the
	 * conditions given to ActionOnCondition) and then delegates with the default timeout.
	 */
	public static boolean checkUrlActive(String url, String sessionId, int[] statusCodeInRange, boolean isUrlForDataItemService){
		Map<String, String> headers = new HashMap<>();
		ActionOnCondition.of(StringUtils.isNotEmpty(sessionId)).ifTrue(() -> headers.put("Cookie", JSESSIONID + "=" + sessionId));
		ActionOnCondition.of(isUrlForDataItemService).ifTrue(() -> headers.put("Referer", PROXY_REFERER_URL));
		return checkUrlActive(url, headers, null, statusCodeInRange);
	}

	/**
	 * Sends one GET, without retries, and reports whether a response arrived with a status in
	 * statusCodeInRange; a null or empty list is replaced by {200}. Example: with {200, 401}, a
	 * 401 answer returns true, while a 404 or an IOException returns false. The response body is
	 * not read, and the connection manager is shut down before returning.
	 */
	@SuppressWarnings("deprecation")
	public static boolean checkUrlActive(String url, Map<String, String> headers, Integer connectionTimeout, int[] statusCodeInRange){
		// The AtomicReference only serves as a mutable holder for the lambda below.
		AtomicReference<int[]> statusCodeInRangeRef = new AtomicReference<>(new int[]{HttpStatus.SC_OK});
		ActionOnCondition.of(ArrayUtils.isNotEmpty(statusCodeInRange)).ifTrue(() -> statusCodeInRangeRef.set(statusCodeInRange));
		url = Tool.encodeURLWithUTF8(url);
		HttpClient client = getHttpClient(connectionTimeout);
		HttpGet httpget = new HttpGet(url);
		ActionOnCondition.of(MapUtils.isNotEmpty(headers)).ifTrue(() -> headers.forEach(httpget::setHeader));
		HttpResponse response = null;
		try {
			response = client.execute(httpget);
		} catch (IOException e) {
			LOGGER.warn(e.getMessage());
			LOGGER.debug(e.getMessage(), e);
		}
		AtomicBoolean result = new AtomicBoolean(false);
		Optional.ofNullable(response).ifPresent(res -> result.set(ArrayUtils.contains(statusCodeInRangeRef.get(), res.getStatusLine().getStatusCode())));
		client.getConnectionManager().shutdown();
		return result.get();
	}

	/**
	 * The data-item flag is false here, so no Referer header is added.
	 */
	public static boolean checkUrlActive(String url, String sessionId, int[] statusCodeInRange) {
		return checkUrlActive(url, sessionId, statusCodeInRange, false);
	}

	/**
	 * An empty or null URL short-circuits to the JSON empty-array text [] without sending a
	 * request. Otherwise the body is fetched with the default charset and timeout and returned as
	 * it is, which is the empty string when the fetch gets no entity.
	 */
	public static String getPermitServiceInstance(String serviceInstanceUrl, String sessionId) throws ClientProtocolException, IOException {
		String result = "[]";
		if (StringUtils.isNotEmpty(serviceInstanceUrl)) {
			result = getResourceByUrl(serviceInstanceUrl, sessionId);
		}
		return result;
	}

	/**
	 * An empty query string is passed on as null, so HttpUtil gets the same input for a missing
	 * query and an empty one. Every request-based builder below starts from this map.
	 */
	public static Map<String, String> buildUrlParameter(HttpServletRequest request) {
		String queryString = request.getQueryString();
		return HttpUtil.getURLParameters(StringUtils.isEmpty(queryString) ? null : queryString);
	}

	/**
	 * Reads ids as a JSON array of integers; for example, ids=[1,2,3] gives [1, 2, 3]. A value
	 * fastjson cannot parse fails with a 400 naming the expected type. A blank or missing value,
	 * or an empty array such as [], fails with the null-or-empty 400 message, so the returned list
	 * always has at least one element.
	 */
	public static List<Integer> buildIdsList(HttpServletRequest request){
		String ids = buildUrlParameter(request).get(IDS_PARAM);
		List<Integer> integers = null;
		if( StringUtils.isNotBlank(ids) ){
			try {
				integers = JSON.parseArray(ids, Integer.class);
			} catch (Exception e) {
				throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, String.format("parameter %s is not valid, expect parameter type is List<Integer>.", IDS_PARAM));
			}
		}
		if ( CollectionUtils.isEmpty(integers)) {
			throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, RESOURCE_MANAGER.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_NULL_OR_ZEROLENGTH, IDS_PARAM));
		}
		return integers;
	}

	/**
	 * variable originParameter can not be null
	 * @param request
	 * @return
	 */
	public static MapSearchParameter buildMapSearchParameter(HttpServletRequest request) {
		// Two input styles are accepted. The first is the whole object as JSON in
		// mapSearchParameter, which then ignores every separate parameter. The second is separate
		// parameters read one by one. Most builders below follow the same two-way pattern.
		MapSearchParameter mapSearchParameter = new MapSearchParameter();
		Map<String, String> originParameter = buildUrlParameter(request);
		String paramValue = originParameter.get("mapSearchParameter");
		if (StringUtils.isNotEmpty(paramValue)) {
			try {
				MapSearchParameter findObject = JSON.parseObject(paramValue, MapSearchParameter.class);
				// A JSON null leaves the default instance in place, so paging is still clamped on
				// a non-null object.
				mapSearchParameter = findObject == null ? mapSearchParameter : findObject;
			} catch (Exception exception) {
				throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
						RESOURCE_MANAGER.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_ILLEGAL, "mapSearchParameter"),
						exception);
			}
		} else {
			// other parameters
			mapSearchParameter.filterFields = parseParamValue(FILTER_FIELDS_PARAM,
					originParameter, MapSearchParameter.FilterField[].class, null);
			mapSearchParameter.epsgCode = parseParamValue("epsgCode", originParameter, Integer.class, null);
			mapSearchParameter.epsgCodes = parseParamValue("epsgCodes", originParameter, Integer[].class,
					null);
			// Upper-cases the whole orderBy value and then restores the two key names, so clients
			// may send the keys in any case. Example: [{"orderfield":"name","ordertype":"asc"}]
			// turns into [{"orderField":"NAME","orderType":"ASC"}] before it is parsed into
			// OrderBy[]. Field and direction values therefore reach the parser in upper case. The
			// rewritten text is stored back into originParameter, so the map is modified in place.
			if (StringUtils.isNotBlank(originParameter.get(ORDER_BY_PARAM))) {
				originParameter.put(ORDER_BY_PARAM,
						originParameter.get(ORDER_BY_PARAM).toUpperCase().replaceAll(ORDER_FIELD_UPPER_PARAM, ORDER_FIELD_PARAM).replaceAll(ORDER_TYPE_UPPER_PARAM, ORDER_TYPE_PARAM));
			}
			mapSearchParameter.orderBy = parseParamValue("orderBy", originParameter, OrderBy[].class, null);
			mapSearchParameter.userNames = parseStringArrayParamValue(USER_NAMES_PARAM, originParameter, null);
			mapSearchParameter.tags = parseStringArrayParamValue(TAGS_PARAM, originParameter, null);
			// BooleanUtils.toBooleanObject accepts true, yes, on and similar words in any case and
			// yields null for anything it does not recognise, so an absent suggest stays null
			// rather than becoming false.
			mapSearchParameter.suggest = BooleanUtils.toBooleanObject(originParameter.get("suggest"));
			mapSearchParameter.sourceTypes = parseParamValue("sourceTypes", originParameter,
					SourceType[].class, null);
			// Time bounds are read as longs, and -1 is stored when a bound is absent; a
			// non-numeric value fails with a 400.
			mapSearchParameter.updateStart = parseLongParamValue("updateStart", originParameter, -1L);
			mapSearchParameter.updateEnd = parseLongParamValue("updateEnd", originParameter, -1L);
			mapSearchParameter.visitStart = parseLongParamValue(VISIT_START, originParameter, -1L);
			mapSearchParameter.visitEnd = parseLongParamValue(VISIT_END, originParameter, -1L);
			// The name is upper-cased before lookup, so checkStatus values are case-insensitive;
			// an unknown or missing name gives null instead of an error.
			mapSearchParameter.checkStatus = EnumUtils.getEnum(CheckStatus.class,
					StringUtils.upperCase(originParameter.get(CHECK_STATUS)));
			mapSearchParameter.excludeIds = parseParamValue("excludeIds", originParameter, Integer[].class,
					null);
			mapSearchParameter.createStart = parseLongParamValue(CREATE_START_PARAM, originParameter, -1L);
			mapSearchParameter.createEnd = parseLongParamValue(CREATE_END_PARAM, originParameter, -1L);
			// Runs last in this branch, so keywords, paging, order type, directory and scope
			// fields all come from the shared readers.
			buildResourceCommonSearchParameter(mapSearchParameter, originParameter);
		}
		// check parameters
		mapSearchParameter.currentPage = mapSearchParameter.currentPage < 1 ? 1 : mapSearchParameter.currentPage;
		mapSearchParameter.pageSize = mapSearchParameter.pageSize < 0 ? 0 : mapSearchParameter.pageSize;
		return mapSearchParameter;
	}

	/**
	 * Boxes the default, which parseParamValue returns when the parameter is missing or empty, and
	 * then unboxes the result to a primitive long.
	 */
	protected static long parseLongParamValue(String paramName, Map<String, String> originParameter,
			Long defaultValue) {
		return parseParamValue(paramName, originParameter, Long.class, defaultValue).longValue();
	}

	/**
	 * Int version of parseLongParamValue; callers pass the object's current field as the default,
	 * so an absent parameter leaves that field unchanged.
	 */
	protected static int parseIntParamValue(String paramName, Map<String, String> originParameter, int defaultValue) {
		return parseParamValue(paramName, originParameter, Integer.class, Integer.valueOf(defaultValue)).intValue();
	}

	/**
	 * Accepts two list forms. A value that starts with [ and ends with ] is parsed as a JSON
	 * string array, for example ["a","b"]. Anything else is split on commas, so a,b,,c gives a, b,
	 * an empty string and c, because String.split keeps inner empty tokens. Missing or empty
	 * values return defaultValue.
	 */
	public static String[] parseStringArrayParamValue(String paramName, Map<String, String> originParameter,
			String[] defaultValue) {
		String tempParaValue = null;
		try {
			tempParaValue = originParameter.get(paramName);
			if (StringUtils.isEmpty(tempParaValue)) {
				return defaultValue;
			}
			if (StringUtils.startsWith(tempParaValue, "[") && StringUtils.endsWith(tempParaValue, "]")) {
				return JsonConverter.parseJson(tempParaValue, String[].class);
			}
			return tempParaValue.split(COMMA);
		} catch (HttpException exception) {
			String temp = originParameter.get(paramName);
			String[] splitToTokens = temp.split(COMMA);
			LOGGER.info(exception.getMessage(), exception);
			return splitToTokens;
		}
	}

	/**
	 * Unlike the string variant, there is no comma-list fallback: the value must be text the
	 * converter accepts as Integer[], for example [1,2], or the call fails with a 400.
	 */
	public static Integer[] parseIntegerArrayParamValue(String paramName, Map<String, String> originParameter,
			Integer[] defaultValue) {
		return parseParamValue(paramName, originParameter, Integer[].class, defaultValue);
	}

	/**
	 * Core parser used by every typed reader. A missing or empty value returns obj, the caller's
	 * default, without any parsing; otherwise the text goes to JsonConverter.parseJson as JSON for
	 * the requested type. A JSONException becomes a 400 saying the parameter is not valid JSON,
	 * and any other exception becomes a 400 saying it is not valid; both messages name the
	 * parameter and keep the cause. Example: epsgCode=4326 read as Integer gives 4326.
	 */
	public static <T> T parseParamValue(String paramName, Map<String, String> originParameter, Class<T> type, T obj) {
		String paramValue = originParameter.get(paramName);
		if (StringUtils.isEmpty(paramValue)) {
			return obj;
		}

		try {
			return JsonConverter.parseJson(paramValue, type);
		} catch (JSONException e) {
			throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
					String.format("Parameter %s is not valid json.", new Object[] { paramName }), e);
		} catch (Exception e) {
			throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
					String.format("Parameter %s is not valid.", new Object[] { paramName }), e);
		}
	}

	/**
	 * List form of parseParamValue with the same rule for empty values. Only JSONException is
	 * turned into a 400; other exceptions from the converter propagate unchanged.
	 */
	public static <T> List<T> parseListValue(String paramName, Map<String, String> originParameter,
			Class<T> elementType, List<T> defaultValue) {
		String jsonValue = originParameter.get(paramName);
		if (StringUtils.isEmpty(jsonValue)) {
			return defaultValue;
		}

		try {
			return JsonConverter.parseJsonToList(jsonValue, elementType);
		} catch (JSONException e) {
			throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
					String.format("Parameter %s is not valid json .", new Object[] { paramName }), e);
		}
	}

	/**
	 * Unlike the map builder, this returns a fresh default object as soon as the query has no
	 * parameters, before paging is clamped, so the page fields keep whatever values the class
	 * sets. The rest follows the same JSON-or-separate-parameters pattern.
	 */
	public static ServiceSearchParameter buildServiceSearchParameter(HttpServletRequest request) {
		ServiceSearchParameter serviceSearchParameter = new ServiceSearchParameter();

		Map<String, String> originParameter = buildUrlParameter(request);
		if ((originParameter == null) || (originParameter.size() == 0)) {
			return serviceSearchParameter;
		}
		String paramValue = originParameter.get("serviceSearchParameter");
		if (StringUtils.isNotEmpty(paramValue)) {
			try {
				ServiceSearchParameter findObject = JSON.parseObject(paramValue, ServiceSearchParameter.class);
				serviceSearchParameter = findObject == null ? serviceSearchParameter : findObject;
			} catch (Exception exception) {
				throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
						RESOURCE_MANAGER.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_ILLEGAL, "serviceSearchParameter"),
						exception);
			}
		} else {
			serviceSearchParameter.filterFields = parseParamValue("filterFields",
					originParameter, ServiceSearchParameter.FilterField[].class, null);
			serviceSearchParameter.tags = parseStringArrayParamValue("tags", originParameter, null);
			serviceSearchParameter.userNames = parseStringArrayParamValue("userNames", originParameter, null);
			// Here orderBy is a single ServiceOrderBy name in any case, not a JSON OrderBy array,
			// and an unknown name gives null.
			serviceSearchParameter.orderBy = EnumUtils.getEnum(ServiceSearchParameter.ServiceOrderBy.class, StringUtils.upperCase(originParameter.get("orderBy")));
			serviceSearchParameter.types = parseParamValue("types", originParameter, SourceType[].class, null);
			serviceSearchParameter.checkStatus = EnumUtils.getEnum(CheckStatus.class, StringUtils.upperCase(originParameter.get("checkStatus")));
			serviceSearchParameter.offline = BooleanUtils.toBooleanObject(StringUtils.upperCase(originParameter.get("offline")));
			serviceSearchParameter.isBatch = BooleanUtils.toBooleanObject(StringUtils.upperCase(originParameter.get("isBatch")));
			serviceSearchParameter.enable = BooleanUtils.toBooleanObject(originParameter.get("enable"));
			serviceSearchParameter.createStart = parseLongParamValue(CREATE_START_PARAM, originParameter, -1L);
			serviceSearchParameter.createEnd = parseLongParamValue(CREATE_END_PARAM, originParameter, -1L);
			serviceSearchParameter.visitStart = parseLongParamValue(VISIT_START, originParameter, -1L);
			serviceSearchParameter.visitEnd = parseLongParamValue(VISIT_END, originParameter, -1L);
			// ids goes through parseListValue into a List<Integer>, unlike the Integer[] arrays
			// that the other builders read.
			serviceSearchParameter.ids = parseListValue("ids", originParameter, Integer.class, null);
			serviceSearchParameter.isDataItemService = BooleanUtils.toBooleanObject(originParameter.get("isDataItemService"));
			buildResourceCommonSearchParameter(serviceSearchParameter, originParameter);
		}

		// other Parameters
		serviceSearchParameter.currentPage = (serviceSearchParameter.currentPage < 1 ? 1 : serviceSearchParameter.currentPage);
		serviceSearchParameter.pageSize = (serviceSearchParameter.pageSize < 0 ? 0 : serviceSearchParameter.pageSize);
		return serviceSearchParameter;
	}

	/**
	 * Builds tag-search criteria. No shared reader is called and paging is not clamped. Instead,
	 * start and length default to 0 and Integer.MAX_VALUE (2147483647) when absent.
	 */
	public static TagSearchParameter buildTagSearchParameter(HttpServletRequest request) {
		TagSearchParameter tagSearchParameter = new TagSearchParameter();

		Map<String, String> originParameter = buildUrlParameter(request);
		if ((originParameter == null) || (originParameter.size() == 0)) {
			return tagSearchParameter;
		}
		String paramValue = originParameter.get("tagSearchParameter");
		if (StringUtils.isNotEmpty(paramValue)) {
			try {
				TagSearchParameter findObject = JSON.parseObject(paramValue, TagSearchParameter.class);
				tagSearchParameter = findObject == null ? tagSearchParameter : findObject;
			} catch (Exception exception) {
				throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
						RESOURCE_MANAGER.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_ILLEGAL, "tagSearchParameter"),
						exception);
			}
		} else {
			tagSearchParameter.sourceTypes = parseParamValue("sourceTypes", originParameter,
					SourceType[].class, null);
			tagSearchParameter.joinTypes = parseParamValue("joinTypes", originParameter, GroupSearchParameter.JoinType[].class,
					null);
			tagSearchParameter.searchType = EnumUtils.getEnum(TagType.class, StringUtils.upperCase(originParameter.get("searchType")));
			tagSearchParameter.userName = parseParamValue("userName", originParameter, String.class, null);
			tagSearchParameter.start = parseIntParamValue("start", originParameter, 0);
			tagSearchParameter.length = parseIntParamValue("length", originParameter, 2147483647);
			tagSearchParameter.keywords = parseStringArrayParamValue(KEYWORDS_PARAM, originParameter, null);
			// Here filterFields is a plain string array, read like tags, instead of the typed
			// FilterField array the other builders use.
			tagSearchParameter.filterFields = parseStringArrayParamValue(FILTER_FIELDS_PARAM, originParameter, null);
			tagSearchParameter.dirIds = parseParamValue("dirIds", originParameter, Integer[].class, null);
			tagSearchParameter.isNotInDir = BooleanUtils.toBooleanObject(StringUtils.upperCase(originParameter.get("isNotInDir")));
			tagSearchParameter.returnSubDir = BooleanUtils.toBooleanObject(StringUtils.upperCase(originParameter.get("returnSubDir")));
			tagSearchParameter.offline = BooleanUtils.toBooleanObject(StringUtils.upperCase(originParameter.get("offline")));
			// searchScope is read here directly, because buildResourceCommonSearchParameter is not
			// called for tags.
			tagSearchParameter.searchScope = EnumUtils.getEnum(SearchScope.class, StringUtils.upperCase(originParameter.get(SEARCH_SCOPE)));
		}

		return tagSearchParameter;
	}

	/**
	 * App search in the service builder's shape: type is a single IportalApp.AppType name and
	 * orderBy a single AppOrderBy name, both case-insensitive, with null for unknown names.
	 */
	public static AppSearchParameter buildAppSearchParameter(HttpServletRequest request) {
		AppSearchParameter appSearchParameter = new AppSearchParameter();

		Map<String, String> originParameter = buildUrlParameter(request);
		if ((originParameter == null) || (originParameter.size() == 0)) {
			return appSearchParameter;
		}
		String paramValue = originParameter.get("appSearchParameter");
		if (StringUtils.isNotEmpty(paramValue)) {
			try {
				AppSearchParameter findObject = JSON.parseObject(paramValue, AppSearchParameter.class);
				appSearchParameter = findObject == null ? appSearchParameter : findObject;
			} catch (Exception exception) {
				throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
						RESOURCE_MANAGER.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_ILLEGAL, "appSearchParameter"),
						exception);
			}
		} else {
			appSearchParameter.filterFields = parseParamValue(FILTER_FIELDS_PARAM, originParameter, AppSearchParameter.FilterField[].class, null);
			appSearchParameter.tags = parseStringArrayParamValue(TAGS_PARAM, originParameter, null);
			appSearchParameter.userNames = parseStringArrayParamValue(USER_NAMES_PARAM, originParameter, null);
			appSearchParameter.orderBy = EnumUtils.getEnum(AppSearchParameter.AppOrderBy.class, StringUtils.upperCase(originParameter.get(ORDER_BY_PARAM)));
			appSearchParameter.type = EnumUtils.getEnum(IportalApp.AppType.class, StringUtils.upperCase(originParameter.get(TYPE_PARAM)));
			appSearchParameter.createStart = parseLongParamValue(CREATE_START_PARAM, originParameter, -1L);
			appSearchParameter.createEnd = parseLongParamValue(CREATE_END_PARAM, originParameter, -1L);
			appSearchParameter.checkStatus = EnumUtils.getEnum(CheckStatus.class, StringUtils.upperCase(originParameter.get(CHECK_STATUS)));
			buildResourceCommonSearchParameter(appSearchParameter, originParameter);
		}

		// other Parameters
		appSearchParameter.currentPage = (appSearchParameter.currentPage < 1 ? 1 : appSearchParameter.currentPage);
		appSearchParameter.pageSize = (appSearchParameter.pageSize < 0 ? 0 : appSearchParameter.pageSize);
		return appSearchParameter;
	}

	/**
	 * Data-item search. Besides the shared resource fields it reads a single type name and a JSON
	 * types array, a userName next to the userNames list, and fileName, serviceId and a JSON
	 * serviceStatuses array. isPublic and hasServices become null when absent or not recognised.
	 */
	@SuppressWarnings("deprecation")
	public static DataItemSearchParameter buildDataItemSearchParameter(HttpServletRequest request) {
		DataItemSearchParameter dataItemSearchParameter = new DataItemSearchParameter();

		Map<String, String> originParameter = buildUrlParameter(request);
		if ((originParameter == null) || (originParameter.size() == 0)) {
			return dataItemSearchParameter;
		}
		String paramValue = originParameter.get("dataItemSearchParameter");
		if (StringUtils.isNotEmpty(paramValue)) {
			try {
				DataItemSearchParameter findObject = JSON.parseObject(paramValue, DataItemSearchParameter.class);
				dataItemSearchParameter = findObject == null ? dataItemSearchParameter : findObject;
			} catch (Exception exception) {
				throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
						RESOURCE_MANAGER.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_ILLEGAL, "dataItemSearchParameter"),
						exception);
			}
		} else {
			dataItemSearchParameter.filterFields = parseParamValue(FILTER_FIELDS_PARAM, originParameter, DataItemSearchParameter.FilterField[].class, null);
			dataItemSearchParameter.tags = parseStringArrayParamValue(TAGS_PARAM, originParameter, null);
			dataItemSearchParameter.userNames = parseStringArrayParamValue(USER_NAMES_PARAM, originParameter, null);
			dataItemSearchParameter.userName = parseParamValue(USER_NAME_PARAM, originParameter, String.class, null);
			dataItemSearchParameter.orderBy = EnumUtils.getEnum(DataItemSearchParameter.DataItemOrderBy.class, StringUtils.upperCase(originParameter.get(ORDER_BY_PARAM)));
			dataItemSearchParameter.ids = parseParamValue(IDS_PARAM, originParameter, Integer[].class, null);
			dataItemSearchParameter.isPublic = BooleanUtils.toBooleanObject(StringUtils.upperCase(originParameter.get("isPublic")));
			dataItemSearchParameter.fileName = parseParamValue("fileName", originParameter, String.class, null);
			dataItemSearchParameter.serviceId = parseParamValue("serviceId", originParameter, String.class, null);
			dataItemSearchParameter.serviceStatuses = parseParamValue("serviceStatuses",
					originParameter, DataItem.ServiceStatus[].class, null);
			dataItemSearchParameter.types = parseParamValue("types", originParameter, DataItem.DataItemType[].class, null);
			dataItemSearchParameter.type = EnumUtils.getEnum(DataItem.DataItemType.class, StringUtils.upperCase(originParameter.get(TYPE_PARAM)));
			dataItemSearchParameter.createStart = parseLongParamValue(CREATE_START_PARAM, originParameter, -1L);
			dataItemSearchParameter.createEnd = parseLongParamValue(CREATE_END_PARAM, originParameter, -1L);
			dataItemSearchParameter.hasServices = BooleanUtils.toBooleanObject(StringUtils.upperCase(originParameter.get("hasServices")));
			buildResourceCommonSearchParameter(dataItemSearchParameter, originParameter);
		}

		// other Parameters
		dataItemSearchParameter.currentPage = (dataItemSearchParameter.currentPage < 1 ? 1 : dataItemSearchParameter.currentPage);
		dataItemSearchParameter.pageSize = (dataItemSearchParameter.pageSize < 0 ? 0 : dataItemSearchParameter.pageSize);
		return dataItemSearchParameter;
	}

	/**
	 * Map-based core of the group search, also reached through buildGroupSearchParameter. It has
	 * no empty-map shortcut, so an empty map still yields a clamped default object. The map must
	 * not be null, since get is called on it directly.
	 */
	public static GroupSearchParameter buildGroupParam(Map<String, String> originParameter) {
		GroupSearchParameter groupSearchParameter = new GroupSearchParameter();

		String paramValue = originParameter.get("groupSearchParameter");
		if (StringUtils.isNotEmpty(paramValue)) {
			try {
				GroupSearchParameter findObject = JSON.parseObject(paramValue, GroupSearchParameter.class);
				groupSearchParameter = findObject == null ? groupSearchParameter : findObject;
			} catch (Exception exception) {
				throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
						RESOURCE_MANAGER.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_ILLEGAL, "groupSearchParameter"),
						exception);
			}
		} else {
			groupSearchParameter.filterFields = parseParamValue(FILTER_FIELDS_PARAM, originParameter, GroupSearchParameter.FilterField[].class, null);
			groupSearchParameter.tags = parseStringArrayParamValue(TAGS_PARAM, originParameter, null);
			groupSearchParameter.userNames = parseStringArrayParamValue(USER_NAMES_PARAM, originParameter, null);
			groupSearchParameter.orderBy = EnumUtils.getEnum(GroupSearchParameter.GroupOrderBy.class, StringUtils.upperCase(originParameter.get(ORDER_BY_PARAM)));
			groupSearchParameter.joinTypes = parseParamValue("joinTypes", originParameter, GroupSearchParameter.JoinType[].class, null);
			groupSearchParameter.isEnabled = BooleanUtils.toBooleanObject(StringUtils.upperCase(originParameter.get("isEnabled")));
			groupSearchParameter.isPublic = BooleanUtils.toBooleanObject(StringUtils.upperCase(originParameter.get("isPublic")));
			buildCommonSearchParameter(groupSearchParameter, originParameter);
		}

		// other Parameters
		groupSearchParameter.currentPage = (groupSearchParameter.currentPage < 1 ? 1 : groupSearchParameter.currentPage);
		groupSearchParameter.pageSize = (groupSearchParameter.pageSize < 0 ? 0 : groupSearchParameter.pageSize);
		// This runs after both branches and accepts a JSON string array or a comma list. When the
		// parameter is absent, the user names already set above are kept.
		groupSearchParameter.userNames = parseStringArrayParamValue(USER_NAMES_PARAM, originParameter, groupSearchParameter.userNames);
		return groupSearchParameter;
	}

	/**
	 * Directory search from a map that has already been parsed. dirType goes through the JSON
	 * parser, while orderBy is a case-insensitive DirOrderBy name. The four flags default to false
	 * when absent and are unboxed into primitive fields.
	 */
	public static DirectorySearchParameter buildDirectoryParam(Map<String, String> originParameter) {
		DirectorySearchParameter directorySearchParameter = new DirectorySearchParameter();

		String paramValue = originParameter.get("directorySearchParameter");
		if (StringUtils.isNotEmpty(paramValue)) {
			try {
				DirectorySearchParameter findObject = JSON.parseObject(paramValue, DirectorySearchParameter.class);
				directorySearchParameter = findObject == null ? directorySearchParameter : findObject;
			} catch (Exception exception) {
				throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
						RESOURCE_MANAGER.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_ILLEGAL, "directorySearchParameter"),
						exception);
			}
		} else {
			directorySearchParameter.dirLevel = parseParamValue("dirLevel", originParameter, Integer.class, null);
			directorySearchParameter.dirType = parseParamValue("dirType", originParameter, BasicDirInfo.DirectoryResourceType.class, null);
			directorySearchParameter.parentDirId = parseParamValue("parentDirId", originParameter, Integer.class, null);
			directorySearchParameter.orderBy = EnumUtils.getEnum(DirectorySearchParameter.DirOrderBy.class, StringUtils.upperCase(originParameter.get(ORDER_BY_PARAM)));
			directorySearchParameter.isPersonal = parseParamValue("isPersonal", originParameter, Boolean.class, Boolean.valueOf(false)).booleanValue();
			directorySearchParameter.queryResourceCount = parseParamValue("queryResourceCount", originParameter, Boolean.class, Boolean.valueOf(false)).booleanValue();
			directorySearchParameter.querySubDirResourceCount = parseParamValue("querySubDirResourceCount", originParameter, Boolean.class, Boolean.valueOf(false)).booleanValue();
			directorySearchParameter.queryPublicResource = parseParamValue("queryPublicResource", originParameter, Boolean.class, Boolean.valueOf(false)).booleanValue();
			buildCommonSearchParameter(directorySearchParameter, originParameter);
		}

		// other Parameters
		directorySearchParameter.currentPage = (directorySearchParameter.currentPage < 1 ? 1 : directorySearchParameter.currentPage);
		directorySearchParameter.pageSize = (directorySearchParameter.pageSize < 0 ? 0 : directorySearchParameter.pageSize);
		return directorySearchParameter;
	}

	/**
	 * 获取目录中的资源时使用
	 * @param originParameter
	 * @return
	 */
	public static DirResSearchParameter buildDirResParam(Map<String, String> originParameter) {
		// type, rootDirId and resourceName go through the JSON parser as DirectoryResourceType,
		// Integer and String; keywords, paging and order type come from the shared reader.
		DirResSearchParameter dirResSearchParameter = new DirResSearchParameter();

		String paramValue = originParameter.get("dirResSearchParameter");
		if (StringUtils.isNotEmpty(paramValue)) {
			try {
				DirResSearchParameter findObject = JSON.parseObject(paramValue, DirResSearchParameter.class);
				dirResSearchParameter = findObject == null ? dirResSearchParameter : findObject;
			} catch (Exception exception) {
				throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
						RESOURCE_MANAGER.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_ILLEGAL, "dirResSearchParameter"),
						exception);
			}
		} else {
			dirResSearchParameter.type = parseParamValue(TYPE_PARAM, originParameter, BasicDirInfo.DirectoryResourceType.class, null);
			dirResSearchParameter.rootDirId = parseParamValue("rootDirId", originParameter, Integer.class, null);
			dirResSearchParameter.resourceName = parseParamValue("resourceName", originParameter, String.class, null);
			buildCommonSearchParameter(dirResSearchParameter, originParameter);
		}

		// other Parameters
		dirResSearchParameter.currentPage = (dirResSearchParameter.currentPage < 1 ? 1 : dirResSearchParameter.currentPage);
		dirResSearchParameter.pageSize = (dirResSearchParameter.pageSize < 0 ? 0 : dirResSearchParameter.pageSize);
		return dirResSearchParameter;
	}

	/**
	 * 获取一组目录的子资源数量时使用
	 */
	public static DirectoriesResourceCountParameter buildDirectoriesResourceCountParameter(HttpServletRequest request) {
		// An empty query returns a fresh default object. In the JSON branch countParameter starts
		// as null, so a JSON null value makes the method return null instead of a default object.
		// Paging is not clamped in this builder.
		Map<String, String> originParameter = buildUrlParameter(request);
		if ((originParameter == null) || (originParameter.size() == 0)) {
        return new DirectoriesResourceCountParameter();
    }
		String paramValue = originParameter.get("directoriesResourceCountParameter");
		DirectoriesResourceCountParameter countParameter = null;
		if (StringUtils.isNotEmpty(paramValue)) {
			try {
				DirectoriesResourceCountParameter findObject = JSON.parseObject(paramValue, DirectoriesResourceCountParameter.class);
				countParameter = findObject == null ? countParameter : findObject;
			} catch (Exception exception) {
				throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
						RESOURCE_MANAGER.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_ILLEGAL, "directoriesResourceCountParameter"),
						exception);
			}
		} else {
			countParameter = new DirectoriesResourceCountParameter();
			countParameter.dirIds = parseParamValue("dirIds", originParameter, Integer[].class, null);
			// dirType is read here as a case-insensitive enum name, whereas buildDirectoryParam
			// parses the same parameter as JSON.
			countParameter.dirType = EnumUtils.getEnum(BasicDirInfo.DirectoryResourceType.class, StringUtils.upperCase(originParameter.get("dirType")));
			countParameter.isPersonal = parseParamValue("isPersonal", originParameter, Boolean.class, Boolean.valueOf(false)).booleanValue();
			countParameter.queryNotInDir = parseParamValue("queryNotInDir", originParameter, Boolean.class, Boolean.valueOf(false)).booleanValue();
			countParameter.queryPublicResource = parseParamValue("queryPublicResource", originParameter, Boolean.class, Boolean.valueOf(false)).booleanValue();
			countParameter.querySubDirResourceCount = parseParamValue("querySubDirResourceCount", originParameter, Boolean.class, Boolean.valueOf(false)).booleanValue();
			countParameter.searchScope = EnumUtils.getEnum(SearchScope.class, StringUtils.upperCase(originParameter.get(SEARCH_SCOPE)));
		}

		return countParameter;
	}


	/**
	 * Request-level wrapper: an empty query yields a default object without the clamping done
	 * inside buildDirResParam; any other query goes to buildDirResParam.
	 */
	public static DirResSearchParameter buildDirResSearchParameter(HttpServletRequest request) {
		DirResSearchParameter dirResSearchParameter = new DirResSearchParameter();
		Map<String, String> originParameter = buildUrlParameter(request);
		if ((originParameter == null) || (originParameter.size() == 0)) {
        return dirResSearchParameter;
    }
		return buildDirResParam(originParameter);
	}

	/**
	 * Same wrapper shape for groups; a non-empty map is handed to buildGroupParam.
	 */
	public static GroupSearchParameter buildGroupSearchParameter(HttpServletRequest request) {
		GroupSearchParameter groupSearchParameter = new GroupSearchParameter();

		Map<String, String> originParameter = buildUrlParameter(request);
		if ((originParameter == null) || (originParameter.size() == 0)) {
        return groupSearchParameter;
    }
		return buildGroupParam(originParameter);
	}

	/**
	 * Same wrapper shape for directories; a non-empty map is handed to buildDirectoryParam.
	 */
	public static DirectorySearchParameter buildDirectorySearchParameter(HttpServletRequest request) {
		DirectorySearchParameter directorySearchParameter = new DirectorySearchParameter();

		Map<String, String> originParameter = buildUrlParameter(request);
		if ((originParameter == null) || (originParameter.size() == 0)) {
        return directorySearchParameter;
    }
		return buildDirectoryParam(originParameter);
	}


	/**
	 * Group member search: userName as a string and MemberOrderBy and GroupRole as
	 * case-insensitive names, plus the shared fields. Unknown names give null.
	 */
	public static GroupMemberParameter buildGroupMemberParameter(HttpServletRequest request) {
		GroupMemberParameter groupMemberParameter = new GroupMemberParameter();

		Map<String, String> originParameter = buildUrlParameter(request);
		if ((originParameter == null) || (originParameter.size() == 0)) {
        return groupMemberParameter;
    }
		String paramValue = originParameter.get("groupMemberParameter");
		if (StringUtils.isNotEmpty(paramValue)) {
			try {
				GroupMemberParameter findObject = JSON.parseObject(paramValue, GroupMemberParameter.class);
				groupMemberParameter = findObject == null ? groupMemberParameter : findObject;
			} catch (Exception exception) {
				throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
						RESOURCE_MANAGER.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_ILLEGAL, "groupMemberParameter"),
						exception);
			}
		} else {
			groupMemberParameter.userName = parseParamValue(USER_NAME_PARAM, originParameter, String.class, null);
			groupMemberParameter.orderBy = EnumUtils.getEnum(GroupMemberParameter.MemberOrderBy.class, StringUtils.upperCase(originParameter.get(ORDER_BY_PARAM)));
			groupMemberParameter.groupRole = EnumUtils.getEnum(GroupRole.class, StringUtils.upperCase(originParameter.get("groupRole")));
			buildCommonSearchParameter(groupMemberParameter, originParameter);
		}

		groupMemberParameter.currentPage = (groupMemberParameter.currentPage < 1 ? 1 : groupMemberParameter.currentPage);
		groupMemberParameter.pageSize = (groupMemberParameter.pageSize < 0 ? 0 : groupMemberParameter.pageSize);
		return groupMemberParameter;
	}

	/**
	 * Search over resources in a group: groupResourceType and orderBy are case-insensitive enum
	 * names, and resourceCreator is read as a string.
	 */
	public static GroupResourceParameter buildGroupResourceParameter(HttpServletRequest request) {
		GroupResourceParameter groupResourceParameter = new GroupResourceParameter();

		Map<String, String> originParameter = buildUrlParameter(request);
		if ((originParameter == null) || (originParameter.size() == 0)) {
        return groupResourceParameter;
    }
		String paramValue = originParameter.get("groupResourceParameter");
		if (StringUtils.isNotEmpty(paramValue)) {
			try {
				GroupResourceParameter findObject = JSON.parseObject(paramValue, GroupResourceParameter.class);
				groupResourceParameter = findObject == null ? groupResourceParameter : findObject;
			} catch (Exception exception) {
				throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
						RESOURCE_MANAGER.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_ILLEGAL, "groupResourceParameter"),
						exception);
			}
		} else {
			groupResourceParameter.tags = parseStringArrayParamValue("tags", originParameter, null);
			groupResourceParameter.groupResourceType = EnumUtils.getEnum(ResourceEntity.ResourceType.class, StringUtils.upperCase(originParameter.get("groupResourceType")));
			groupResourceParameter.orderBy = EnumUtils.getEnum(GroupResourceParameter.ResourceOrderBy.class, StringUtils.upperCase(originParameter.get(ORDER_BY_PARAM)));
			groupResourceParameter.resourceCreator = parseParamValue("resourceCreator", originParameter, String.class, null);
			buildCommonSearchParameter(groupResourceParameter, originParameter);
		}

		groupResourceParameter.currentPage = (groupResourceParameter.currentPage < 1 ? 1 : groupResourceParameter.currentPage);
		groupResourceParameter.pageSize = (groupResourceParameter.pageSize < 0 ? 0 : groupResourceParameter.pageSize);
		return groupResourceParameter;
	}

	/**
	 * Reads the sharing setting for one resource, either as JSON in groupSetting or as a type name
	 * and a resourceId. No paging applies, so nothing is clamped.
	 */
	public static SharableGroupSetting buildPermissionGroupSetting(HttpServletRequest request) {
		SharableGroupSetting sharableGroupSetting = new SharableGroupSetting();

		Map<String, String> originParameter = buildUrlParameter(request);
		if ((originParameter == null) || (originParameter.size() == 0)) {
        return sharableGroupSetting;
    }
		String paramValue = originParameter.get("groupSetting");
		if (StringUtils.isNotEmpty(paramValue)) {
			try {
				SharableGroupSetting findObject = JSON.parseObject(paramValue, SharableGroupSetting.class);
				sharableGroupSetting = findObject == null ? sharableGroupSetting : findObject;
			} catch (Exception exception) {
				throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
						RESOURCE_MANAGER.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_ILLEGAL, "groupSetting"),
						exception);
			}
		} else {
			sharableGroupSetting.type = EnumUtils.getEnum(ResourceEntity.ResourceType.class, StringUtils.upperCase(originParameter.get("type")));
			sharableGroupSetting.resourceId = parseParamValue("resourceId", originParameter, Integer.class, null);
		}

		return sharableGroupSetting;
	}


	/**
	 * Message criteria have no single-JSON form, so every field is read separately. ids is always
	 * handed to fastjson parseArray, and any exception it throws becomes a 400 naming ids.
	 * objectType and status come both as single enum names and as JSON arrays in objectTypes and
	 * statuses, while orderBy is a JSON array of MessageParameter.OrderBy.
	 */
	public static MessageParameter buildMessageParameter(HttpServletRequest request) {
		MessageParameter messageParameter = new MessageParameter();

		Map<String, String> originParameter = buildUrlParameter(request);
		if ((originParameter == null) || (originParameter.size() == 0)) {
        return messageParameter;
    }
		String ids = originParameter.get(IDS_PARAM);
		try {
			messageParameter.ids = JSON.parseArray(ids, Integer.class);
		} catch (Exception exception) {
			throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
					RESOURCE_MANAGER.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_ILLEGAL, IDS_PARAM),
					exception);
		}
		messageParameter.objectType = EnumUtils.getEnum(MessageObjectType.class, StringUtils.upperCase(originParameter.get("objectType")));
		messageParameter.objectTypes = parseParamValue("objectTypes", originParameter, MessageObjectType[].class, null);
		messageParameter.statuses = parseParamValue("statuses", originParameter, MessageStatus[].class, null);
		messageParameter.status = EnumUtils.getEnum(MessageStatus.class, StringUtils.upperCase(originParameter.get("status")));
		messageParameter.type = EnumUtils.getEnum(MessageType.class, StringUtils.upperCase(originParameter.get(TYPE_PARAM)));
		messageParameter.objectId = parseParamValue("objectId", originParameter, Integer.class, null);
		messageParameter.orderBy = parseParamValue(ORDER_BY_PARAM, originParameter, MessageParameter.OrderBy[].class, null);
		buildCommonSearchParameter(messageParameter, originParameter);

		// other Parameters
		messageParameter.currentPage = (messageParameter.currentPage < 1 ? 1 : messageParameter.currentPage);
		messageParameter.pageSize = (messageParameter.pageSize < 0 ? 0 : messageParameter.pageSize);
		return messageParameter;
	}

	/**
	 * Reads only orderBy and the shared fields. Null or empty input returns a default object, and,
	 * unlike buildGroupApplyParameter, paging is never clamped here.
	 */
	public static GroupInviteParameter buildGroupInviteParameter(Map<String, String> originParameter) {
		GroupInviteParameter groupInviteParameter = new GroupInviteParameter();
		if ((originParameter == null) || (originParameter.size() <= 0)) {
        return groupInviteParameter;
    }

		groupInviteParameter.orderBy = EnumUtils.getEnum(GroupInviteParameter.InviteOrderby.class, StringUtils.upperCase(originParameter.get(ORDER_BY_PARAM)));
		buildCommonSearchParameter(groupInviteParameter, originParameter);

		return groupInviteParameter;
	}

	/**
	 * Paging is clamped even for null or empty input, because the clamp sits outside the
	 * condition.
	 */
	public static GroupApplyParameter buildGroupApplyParameter(Map<String, String> originParameter) {
		GroupApplyParameter groupApplyParameter = new GroupApplyParameter();

		if ((originParameter != null) && (originParameter.size() > 0)) {
			groupApplyParameter.orderBy = EnumUtils.getEnum(GroupApplyParameter.ApplyOrderby.class, StringUtils.upperCase(originParameter.get(ORDER_BY_PARAM)));
			buildCommonSearchParameter(groupApplyParameter, originParameter);
		}

		// other Parameters
		groupApplyParameter.currentPage = (groupApplyParameter.currentPage < 1 ? 1 : groupApplyParameter.currentPage);
		groupApplyParameter.pageSize = (groupApplyParameter.pageSize < 0 ? 0 : groupApplyParameter.pageSize);
		return groupApplyParameter;
	}

	/**
	 * Portal user search. The separate-parameter branch reads currentPage and pageSize itself,
	 * defaulting to 1 and 10, instead of calling the shared reader. keywords must be a JSON string
	 * array, and searchScope is parsed as JSON into IportalUserSearchScope, with a fresh scope as
	 * the default. Nothing is clamped, so pageSize=-1 stays -1.
	 */
	public static IportalUserSearchParameter buildPortalUserSearchParameter(HttpServletRequest request) {
		IportalUserSearchParameter searchParameter = new IportalUserSearchParameter();
		Map<String, String> originParameter = buildUrlParameter(request);
		if ((originParameter == null) || (originParameter.size() == 0)) {
        return searchParameter;
    }
		String paramValue = originParameter.get("iportalUserSearchParameter");
		if (StringUtils.isNotEmpty(paramValue)) {
			try {
				IportalUserSearchParameter parameter = JSON.parseObject(paramValue, IportalUserSearchParameter.class);
				searchParameter = parameter != null ? parameter : searchParameter;
			} catch (Exception exception) {
				throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
						RESOURCE_MANAGER.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_ILLEGAL, "iportalUserSearchParameter"),
						exception);
			}
		} else {
			searchParameter.keywords = parseParamValue(KEYWORDS_PARAM, originParameter, String[].class, null);
			searchParameter.currentPage = parseParamValue(CURRENT_PAGE_PARAM, originParameter, Integer.class, Integer.valueOf(1)).intValue();
			searchParameter.pageSize = parseParamValue(PAGE_SIZE_PARAM, originParameter, Integer.class, Integer.valueOf(10)).intValue();
			searchParameter.orderType = EnumUtils.getEnum(SearchParameter.OrderType.class, StringUtils.upperCase(originParameter.get(ORDER_TYPE_PARAM)));
			searchParameter.orderBy = EnumUtils.getEnum(IportalUserSearchParameter.UserOrderBy.class, StringUtils.upperCase(originParameter.get(ORDER_BY_PARAM)));
			searchParameter.searchScope = parseParamValue(SEARCH_SCOPE, originParameter, IportalUserSearchScope.class, new IportalUserSearchScope());
		}

		return searchParameter;
	}

	/**
	 * The separate-parameter form reads name, a JSON names array and a searchScope name. A missing
	 * or unknown scope becomes ALL. The JSON form keeps whatever scope the JSON gives.
	 */
	public static UserSearchParameter buildUserSearchParameter(HttpServletRequest request) {
		UserSearchParameter userSearchParameter = new UserSearchParameter();

		Map<String, String> originParameter = buildUrlParameter(request);
		if ((originParameter == null) || (originParameter.size() == 0)) {
        return userSearchParameter;
    }
		String paramValue = originParameter.get("userSearchParameter");
		if (StringUtils.isNotEmpty(paramValue)) {
			try {
				UserSearchParameter findObject = JSON.parseObject(paramValue, UserSearchParameter.class);
				userSearchParameter = findObject == null ? userSearchParameter : findObject;
			} catch (Exception exception) {
				throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
						RESOURCE_MANAGER.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_ILLEGAL, "userSearchParameter"),
						exception);
			}
		} else {
			userSearchParameter.name = parseParamValue("name", originParameter, String.class, null);
			userSearchParameter.names = parseParamValue("names", originParameter, String[].class, null);
			userSearchParameter.searchScope = EnumUtils.getEnum(UserSearchParameter.UserSearchScope.class, StringUtils.upperCase(originParameter.get(SEARCH_SCOPE)));
			if (userSearchParameter.searchScope == null) {
        userSearchParameter.searchScope = UserSearchParameter.UserSearchScope.ALL;
    }
		}

		return userSearchParameter;
	}


	/**
	 * Scene search in the map builder's flow but without the orderBy rewrite: orderBy is a single
	 * SceneOrderBy name. Create and visit bounds default to -1.
	 */
	public static SceneSearchParameter buildSceneSearchParameter(HttpServletRequest request) {
		SceneSearchParameter sceneSearchParameter = new SceneSearchParameter();

		Map<String, String> originParameter = buildUrlParameter(request);
		if ((originParameter == null) || (originParameter.size() == 0)) {
        return sceneSearchParameter;
    }

		String paramValue = originParameter.get("sceneSearchParameter");
		if (StringUtils.isNotEmpty(paramValue)) {
			try {
				SceneSearchParameter parameter = JSON.parseObject(paramValue, SceneSearchParameter.class);
				sceneSearchParameter = parameter != null ? parameter : sceneSearchParameter;
			} catch (Exception exception) {
				throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
						RESOURCE_MANAGER.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_ILLEGAL, "sceneSearchParameter"),
						exception);
			}
		} else {
			sceneSearchParameter.filterFields = parseParamValue(FILTER_FIELDS_PARAM, originParameter, SceneSearchParameter.FilterField[].class, null);
			sceneSearchParameter.tags = parseStringArrayParamValue(TAGS_PARAM, originParameter, null);
			sceneSearchParameter.orderBy = EnumUtils.getEnum(SceneSearchParameter.SceneOrderBy.class, StringUtils.upperCase(originParameter.get(ORDER_BY_PARAM)));
			sceneSearchParameter.userNames = parseStringArrayParamValue(USER_NAMES_PARAM, originParameter, null);
			sceneSearchParameter.createStart = parseLongParamValue(CREATE_START_PARAM, originParameter, -1L);
			sceneSearchParameter.createEnd = parseLongParamValue(CREATE_END_PARAM, originParameter, -1L);
			sceneSearchParameter.visitStart = parseLongParamValue(VISIT_START, originParameter, -1L);
			sceneSearchParameter.visitEnd = parseLongParamValue(VISIT_END, originParameter, -1L);
			buildResourceCommonSearchParameter(sceneSearchParameter, originParameter);
		}

		sceneSearchParameter.currentPage = (sceneSearchParameter.currentPage < 1 ? 1 : sceneSearchParameter.currentPage);
		sceneSearchParameter.pageSize = (sceneSearchParameter.pageSize < 0 ? 0 : sceneSearchParameter.pageSize);
		return sceneSearchParameter;
	}

	/**
	 * Apply-record criteria with no single-JSON form. The applicant, checker and owner lists
	 * accept JSON or comma lists. A resourceType that is present but is not a ResourceType name in
	 * any case is rejected with a 400; a valid one is added to the resourceTypes collection the
	 * object already holds. Example: resourceType=map becomes MAP, while resourceType=foo fails.
	 */
	public static ResourceApplySearchParameter buildResourceApplySearchParam(HttpServletRequest request) {
		ResourceApplySearchParameter applySearchParameter = new ResourceApplySearchParameter();

		Map<String, String> originParameter = buildUrlParameter(request);
		if ((originParameter == null) || (originParameter.size() == 0)) {
        return applySearchParameter;
    }
		applySearchParameter.applicants = parseStringArrayParamValue("applicants", originParameter, null);
		applySearchParameter.checkUsers = parseStringArrayParamValue("checkUsers", originParameter, null);
		applySearchParameter.resourceOwners = parseStringArrayParamValue("resourceOwners", originParameter, null);
		ResourceEntity.ResourceType resourceType = EnumUtils.getEnum(ResourceEntity.ResourceType.class, StringUtils.upperCase(originParameter.get("resourceType")));
		if (originParameter.containsKey("resourceType") && (resourceType == null)) {
			throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
					RESOURCE_MANAGER.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_ILLEGAL, KeyResourceSearchParameter.KeyResourceOrderBy.RESOURCE_TYPE));
		}
		if (resourceType != null) {
			applySearchParameter.resourceTypes.add(resourceType);
		}
		applySearchParameter.resourceIds = parseIntegerArrayParamValue("resourceIds", originParameter, null);
		applySearchParameter.applyStatuses = parseParamValue("applyStatuses", originParameter, ResourceApplyInfo.ApplyStatus[].class, null);
		applySearchParameter.orderBy = EnumUtils.getEnum(ResourceApplySearchParameter.ApplyOrderBy.class, StringUtils.upperCase(originParameter.get(ORDER_BY_PARAM)));
		buildCommonSearchParameter(applySearchParameter, originParameter);

		// other Parameters
		applySearchParameter.currentPage = (applySearchParameter.currentPage < 1 ? 1 : applySearchParameter.currentPage);
		applySearchParameter.pageSize = (applySearchParameter.pageSize < 0 ? 0 : applySearchParameter.pageSize);
		return applySearchParameter;
	}

	/**
	 * A missing or unknown resourceType falls back to MAP, so any query with at least one
	 * parameter yields a type. With an empty query the default object is returned untouched.
	 */
	public static DepartmentResourceParameter buildDepartmentResourceParameter(HttpServletRequest request) {
		DepartmentResourceParameter resourceParameter  = new DepartmentResourceParameter();
		Map<String, String> originParameter = buildUrlParameter(request);
		if ((originParameter == null) || (originParameter.size() == 0)) {
			return resourceParameter;
		}
		ResourceEntity.ResourceType resourceType = EnumUtils.getEnum(ResourceEntity.ResourceType.class, StringUtils.upperCase(originParameter.get("resourceType")));
		resourceParameter.resourceType = resourceType == null ? ResourceEntity.ResourceType.MAP : resourceType;
		resourceParameter.orderBy = EnumUtils.getEnum(DepartmentResourceParameter.OrderBy.class, StringUtils.upperCase(originParameter.get(ORDER_BY_PARAM)));
		buildCommonSearchParameter(resourceParameter, originParameter);
		// other Parameters
		resourceParameter.currentPage = (resourceParameter.currentPage < 1 ? 1 : resourceParameter.currentPage);
		resourceParameter.pageSize = (resourceParameter.pageSize < 0 ? 0 : resourceParameter.pageSize);
		return resourceParameter;
	}


	/**
	 * Check-record criteria read straight from separate parameters: integer id arrays for maps,
	 * services, apps and resources, a JSON CheckStatus array, and single objectType and orderBy
	 * names.
	 */
	public static CheckInfoSearchParameter buildCheckInfoParameter(HttpServletRequest request) {
		CheckInfoSearchParameter parameter = new CheckInfoSearchParameter();
		Map<String, String> originParameter = buildUrlParameter(request);
		if ((originParameter == null) || (originParameter.size() == 0)) {
			return parameter;
		}
		parameter.mapIds = parseIntegerArrayParamValue("mapIds", originParameter, null);
		parameter.serviceIds = parseIntegerArrayParamValue("serviceIds", originParameter, null);
		parameter.appIds = parseIntegerArrayParamValue("appIds", originParameter, null);
		parameter.resourceIds = parseIntegerArrayParamValue("resourceIds", originParameter, null);
		parameter.checkStatuses = parseParamValue("checkStatuses", originParameter, CheckStatus[].class, null);
		parameter.objectType = EnumUtils.getEnum(CheckInfoSearchParameter.CheckObjectType.class, StringUtils.upperCase(originParameter.get("objectType")));
		parameter.orderBy = EnumUtils.getEnum(CheckInfoSearchParameter.CheckInfoOrderBy.class, StringUtils.upperCase(originParameter.get(ORDER_BY_PARAM)));
		buildCommonSearchParameter(parameter, originParameter);
		// other Parameters
		parameter.currentPage = (parameter.currentPage < 1 ? 1 : parameter.currentPage);
		parameter.pageSize = (parameter.pageSize < 0 ? 0 : parameter.pageSize);
		return parameter;
	}

	/**
	 * Returns only the values, not the names, of every JSESSIONID and SSESSIONID cookie, in the
	 * order the container supplies them. Duplicates are kept, and a request without cookies gives
	 * an empty list.
	 */
	public static List<String> getRequestCookies(HttpServletRequest request) {
		List<String> cookieList = new ArrayList<>();
		Cookie[] cookies = request.getCookies();
		if (cookies != null) {
			for (Cookie cookie : cookies) {
				if (StringUtils.equals(JSESSIONID, cookie.getName()) || StringUtils.equals(SSESSIONID, cookie.getName())) {
					cookieList.add(cookie.getValue());
				}
			}
		}
		return cookieList;
	}

	/**
	 * Builds a Cookie header value that carries both session cookies, for example JSESSIONID=a;
	 * SSESSIONID=b; with a trailing separator. All JSESSIONID entries come before all SSESSIONID
	 * entries, whatever their order in the request.
	 */
	public static String getCookieInfo(HttpServletRequest request) {
		List<String> jsessionids = getCookiesByName(request, JSESSIONID);
		List<String> ssessionids = getCookiesByName(request, SSESSIONID);

		return combineCookieInfo(jsessionids, ssessionids);

	}

	/**
	 * Joins both lists, each entry followed by a semicolon and a space. The second list is
	 * appended into the first with CollectionUtils.addAll, so the caller's first list is changed
	 * and must be mutable. Example: [JSESSIONID=a] and [SSESSIONID=b] give JSESSIONID=a;
	 * SSESSIONID=b; and two empty lists give the empty string.
	 */
	public static String combineCookieInfo(List<String> jsessionids, List<String> ssessionids) {
		CollectionUtils.addAll(jsessionids, ssessionids);
		StringBuilder cookieInfo = new StringBuilder();
		String result = "";
		if (!jsessionids.isEmpty()) {
			for (String id: jsessionids) {
				cookieInfo.append(id).append("; ");
			}
			result = cookieInfo.toString();
		}
		return result;
	}

	/**
	 * Restlet counterpart of the servlet version; it produces the same header text.
	 */
	public static String getCookieInfo(Request request) {
		List<String> jsessionids = getCookiesByName(request, JSESSIONID);
		List<String> ssessionids = getCookiesByName(request, SSESSIONID);

		return combineCookieInfo(jsessionids, ssessionids);
	}

	/**
	 * Entries are formatted as name=value, unlike getRequestCookies, which returns bare values.
	 */
	private static List<String> getCookiesByName(HttpServletRequest request, String cookieName) {
		List<String> idsInfo = new ArrayList<>();
		Cookie[] records = request.getCookies();
		if (records != null) {
			for (Cookie cookie : records) {
				if (StringUtils.equals(cookieName, cookie.getName())) {
					idsInfo.add(cookieName + "=" + cookie.getValue());
				}
			}
		}
		return idsInfo;
	}

	/**
	 * Same matching for Restlet cookies; a null cookie series gives an empty list.
	 */
	private static List<String> getCookiesByName(Request request, String cookieName) {
		List<String> idsInfo = new ArrayList<>();
		Series<org.restlet.data.Cookie> records = request.getCookies();
		if (records != null) {
			for (org.restlet.data.Cookie cookie : records) {
				if (StringUtils.equals(cookieName, cookie.getName())) {
					idsInfo.add(cookieName + "=" + cookie.getValue());
				}
			}
		}
		return idsInfo;
	}

	/**
	 * Collects the JSESSIONID and SSESSIONID values from the Set-Cookie headers already set on
	 * this response. Each header is split on ; and each piece on its first =, so JSESSIONID=abc;
	 * Path=/ yields abc. The name must match exactly, with no surrounding space. A piece without =
	 * never reaches value[1], because its name check fails first.
	 */
	public static List<String> getResponseSessionIds(HttpServletResponse response) {
		Object[] proxyCookies = response.getHeaders("Set-Cookie").toArray();
		List<String> sessionIds = new ArrayList<>();
		if (proxyCookies != null) {
			for (Object info: proxyCookies) {
				String[] cookieInfos = ((String)info).split(";");
				for (String ele: cookieInfos) {
					String[] value = ele.split("=", 2);
					if (JSESSIONID.equals(value[0]) || SSESSIONID.equals(value[0])) {
						sessionIds.add(value[1]);
					}
				}
			}
		}
		return sessionIds;
	}

	/**
	 * 将id字符串转换为整数，去除小数点及其后的部分
	 * @param id
	 * @return
	 */
	public static Integer getIntId(String id) {
		// Blank input yields null instead of an error.
		if(StringUtils.isBlank(id)){
			return null;
		}
		// Only the integer part before the first dot is kept, with no rounding: 12.9 gives 12 and
		// -3.7 gives -3. A leading dot, as in .5, leaves an empty string, which then fails to
		// parse.
		if (id.indexOf('.')!=-1 ) {
            id = id.substring(0, id.indexOf("."));
        }

		Integer intId = null;
		try {
			intId = Integer.valueOf(id);
		} catch (NumberFormatException e) {
			// Non-numeric text, or a number outside the int range such as 3000000000, becomes a
			// 400 HttpException.
			throw new HttpException(HttpStatus.SC_BAD_REQUEST, "id is not numberic!", e);
		}
		return intId;
	}

	/**
	 * Builder search: the JSON form comes from builderSearchParameter; otherwise only the shared
	 * fields are read. StringUtils.isNoneBlank with one argument is a plain not-blank test, so a
	 * whitespace-only value takes the separate-parameter branch.
	 */
	public static BuilderSearchParameter buildBuilderSearchParameter(HttpServletRequest request){
		BuilderSearchParameter builderSearchParameter = new BuilderSearchParameter();
		Map<String, String> originParameter = buildUrlParameter(request);
		String paramValue = originParameter.get("builderSearchParameter");
		if (StringUtils.isNoneBlank(paramValue)) {
			try {
				BuilderSearchParameter findObject = JSON.parseObject(paramValue, BuilderSearchParameter.class);
				builderSearchParameter = findObject == null ? builderSearchParameter : findObject;
			} catch (Exception exception) {
				throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
						RESOURCE_MANAGER.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_ILLEGAL, "builderSearchParameter"),
						exception);
			}
		}else {
			buildCommonSearchParameter(builderSearchParameter, originParameter);
		}
		builderSearchParameter.currentPage = (builderSearchParameter.currentPage < 1 ? 1 : builderSearchParameter.currentPage);
		builderSearchParameter.pageSize = (builderSearchParameter.pageSize < 0 ? 0 : builderSearchParameter.pageSize);
		return builderSearchParameter;
	}

	/**
	 * News search. In the separate branch the shared reader runs first, then orderBy is read as a
	 * NewsOrderBy name. published stays null when absent, while isReturnContent defaults to false.
	 */
	public static NewsInfoSearchParameter buildNewsInfoSearchParameter(HttpServletRequest request){
		NewsInfoSearchParameter newsInfoSearchParameter = new NewsInfoSearchParameter();
		Map<String, String> originParameter = buildUrlParameter(request);
		String paramValue = originParameter.get("newsInfoSearchParameter");
		if (StringUtils.isNoneBlank(paramValue)) {
			try {
				NewsInfoSearchParameter findObject = JSON.parseObject(paramValue, NewsInfoSearchParameter.class);
				newsInfoSearchParameter = findObject == null ? newsInfoSearchParameter : findObject;
			} catch (Exception exception) {
				throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
						RESOURCE_MANAGER.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_ILLEGAL, "newsInfoSearchParameter"),
						exception);
			}
		}else {
			buildCommonSearchParameter(newsInfoSearchParameter, originParameter);
			newsInfoSearchParameter.orderBy = EnumUtils.getEnum(NewsInfoSearchParameter.NewsOrderBy.class, StringUtils.upperCase(originParameter.get(ORDER_BY_PARAM)));
			newsInfoSearchParameter.published = parseParamValue("published", originParameter, Boolean.class, null);
			newsInfoSearchParameter.isReturnContent = parseParamValue("isReturnContent", originParameter, Boolean.class, false);
		}
		newsInfoSearchParameter.currentPage = (newsInfoSearchParameter.currentPage< 1 ? 1 : newsInfoSearchParameter.currentPage);
		newsInfoSearchParameter.pageSize = (newsInfoSearchParameter.pageSize < 0 ? 0 : newsInfoSearchParameter.pageSize);
		return newsInfoSearchParameter;
	}

	/**
	 * Feedback search in the same shape as the news builder: userName is a string, the status is a
	 * case-insensitive enum name, and replied is a JSON boolean left null when absent.
	 */
	public static FeedbackInfoSearchParameter buildFeedbackInfoSearchParameter(HttpServletRequest request){
		FeedbackInfoSearchParameter feedbackInfoSearchParameter = new FeedbackInfoSearchParameter();
		Map<String, String> originParameter = buildUrlParameter(request);
		String paramValue = originParameter.get("feedbackInfoSearchParameter");
		if (StringUtils.isNoneBlank(paramValue)) {
			try {
				FeedbackInfoSearchParameter findObject = JSON.parseObject(paramValue, FeedbackInfoSearchParameter.class);
				feedbackInfoSearchParameter = findObject == null ? feedbackInfoSearchParameter : findObject;
			} catch (Exception exception) {
				throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
						RESOURCE_MANAGER.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_ILLEGAL, "feedbackInfoSearchParameter"),
						exception);
			}
		}else {
			buildCommonSearchParameter(feedbackInfoSearchParameter, originParameter);
			feedbackInfoSearchParameter.userName = parseParamValue(USER_NAME_PARAM, originParameter, String.class, null);
			feedbackInfoSearchParameter.reviewStatus = EnumUtils.getEnum(ReviewStatus.class, StringUtils.upperCase(originParameter.get("reviewStatus")));
			feedbackInfoSearchParameter.replied = parseParamValue("replied", originParameter, Boolean.class, null);
			feedbackInfoSearchParameter.orderBy = EnumUtils.getEnum(FeedbackInfoSearchParameter.FeedbackOrderBy.class, StringUtils.upperCase(originParameter.get(ORDER_BY_PARAM)));
		}
		feedbackInfoSearchParameter.currentPage = (feedbackInfoSearchParameter.currentPage< 1 ? 1 : feedbackInfoSearchParameter.currentPage);
		feedbackInfoSearchParameter.pageSize = (feedbackInfoSearchParameter.pageSize < 0 ? 0 : feedbackInfoSearchParameter.pageSize);
		return feedbackInfoSearchParameter;
	}



	/**
	 * 从URL中获取指定参数值
	 * @param url
	 * @param paramName
	 * @return
	 */
	public static String getParamValueFromUrl(String url, String paramName) {
		// The whole URL must contain ? and name= before the query is scanned. StringUtils.split
		// drops empty pieces, so the text between the first ? and any second one is taken and then
		// split on &. The first pair starting with name= wins, and its value is returned raw,
		// without decoding. Example: base?token=t1&key=k1 with key gives k1, while base?mytoken=x
		// with token passes the first test but returns null.
		if (StringUtils.isNotEmpty(url) && StringUtils.contains(url, "?") && StringUtils.contains(url, paramName + "=") ) {
			String[] params = StringUtils.split(StringUtils.split(url, "?")[1], "&");
			for(String param : params){
				if(StringUtils.startsWith(param, paramName+"=")){
					return  StringUtils.substringAfter(param, "=");
				}
			}
		}
		return null;
	}

	/**
	 * 在指定URL中加入或者更新参数名和参数值
	 * @param url
	 * @param paramName
	 * @param paramValueNew
	 * @return
	 */
	public static String addOrUpdateUrlParam(String url, String paramName, String paramValueNew) {
		String result = url;

		// Any empty argument, including a null new value, returns the URL unchanged, so callers
		// can pass a value that may be absent without checking it.
		if (StringUtils.isNotEmpty(url) && StringUtils.isNotEmpty(paramName) && StringUtils.isNotEmpty(paramValueNew)) {
			String paramValueOld = getParamValueFromUrl(url, paramName);
			String paraNew = paramName + "=" + paramValueNew;
			if (paramValueOld != null) {
				String paraOld = paramName + "=" + paramValueOld;
				// StringUtils.replace swaps every occurrence of name=old anywhere in the URL, not
				// just the pair that was found. Example: base?token=a with token b gives
				// base?token=b.
				result = StringUtils.replace(url, paraOld, paraNew);
			} else {
				// Without an existing value the pair is appended: base becomes base?token=b, and
				// base?x=1 becomes base?x=1&token=b.
				result += StringUtils.contains(url, "?") ? "&" + paraNew : "?" + paraNew;
			}
		}

		return result;
	}

	/**
	 * 给url添加后缀
	 */
	public static String addSuffixToUrl(String url, String suffix) {

		if (StringUtils.isBlank(url)) {
			return url;
		}

		// Only the part before the first ? gets the suffix, after one trailing slash is dropped,
		// and the query is then re-attached. Example: base/a/?x=1 with .json gives
		// base/a.json?x=1, and base/a gives base/a.json.
		String prefix = StringUtils.substringBefore(url, "?");

		String result = StringUtils.removeEnd(prefix, "/") + suffix;

		String rightStr = StringUtils.substringAfter(url, "?");

		if (StringUtils.isNotBlank(rightStr)) {
			result = result + "?" + rightStr;
		}

		return result;
	}

	/**
	 * 将srcUrl中的token和key参数（如果存在）添加到desUrl
	 * @param srcUrl
	 * @param desUrl
	 * @return
	 */
	public static String addKeyAndTokenParam(String srcUrl, String desUrl) {
		String result = desUrl;

		// Blank values are skipped, so a source URL without a token leaves desUrl's own token
		// untouched, while a present one overwrites it through addOrUpdateUrlParam.
		String tokenValue = UrlTool.getParamValueFromUrl(srcUrl, "token");
		if (StringUtils.isNotBlank(tokenValue)) {
			result = UrlTool.addOrUpdateUrlParam(result, "token", tokenValue);
		}

		String keyValue = UrlTool.getParamValueFromUrl(srcUrl, "key");
		if (StringUtils.isNotBlank(keyValue)) {
			result = UrlTool.addOrUpdateUrlParam(result, "key", keyValue);
		}

		return result;
	}


	/**
	 * 去除map请求串中的某个参数
	 * @param originUrlParam
	 * @param key
	 * @return
	 */
	public static String removeQueryStringParam(String originUrlParam, String key) {
		if (StringUtils.isBlank(originUrlParam)) {
			return "";
		}

		// The input is the query part alone, without a path or ?. Pairs are rebuilt as k=v joined
		// by &, in the iteration order of the map HttpUtil returns, and the trailing & is then
		// removed.
		Map<String, String> ogcParameters = HttpUtil.getURLParameters(originUrlParam);

		ogcParameters.remove(key);

		Set<String> keySet = ogcParameters.keySet();
		StringBuilder newOgcParam = new StringBuilder();

		for (String k : keySet) {
			newOgcParam.append(k).append("=").append(ogcParameters.get(k)).append("&");
		}

		return StringUtils.removeEnd(newOgcParam.toString(), "&");
	}


	/**
	 * 去除map请求串中的某个参数 ,保留空值
	 * @param originUrlParam
	 * @param key
	 * @return
	 */
	public static String removeQueryStringParamKeepBlank(String originUrlParam, String key) {
		if (StringUtils.isBlank(originUrlParam)) {
			return "";
		}

		// Identical to removeQueryStringParam except for the two flags passed to
		// HttpUtil.getURLParameters, which the method comment ties to keeping blank values.
		Map<String, String> ogcParameters = HttpUtil.getURLParameters(originUrlParam, true, true);

		ogcParameters.remove(key);

		Set<String> keySet = ogcParameters.keySet();
		StringBuilder newOgcParam = new StringBuilder();

		for (String k : keySet) {
			newOgcParam.append(k).append("=").append(ogcParameters.get(k)).append("&");
		}

		return StringUtils.removeEnd(newOgcParam.toString(), "&");
	}

	/**
	 * 构建InsightsworkSpaceSearchParameter
	 * @param request
	 * @return
	 */
	public static InsightsWorkspaceSearchParameter insightsworkspaceSearchParameter(HttpServletRequest request) {
		// Workspace search in the map builder's shape: the JSON form comes from
		// insightsSearchParameter; otherwise filterFields, an InsightsOrderBy name, user and tag
		// lists, create bounds and the shared resource fields are read. There is no empty-query
		// shortcut, so an empty query gives a clamped default.
		InsightsWorkspaceSearchParameter insightsSearchParameter = new InsightsWorkspaceSearchParameter();
		Map<String, String> originParameter = buildUrlParameter(request);

		String paramValue = originParameter.get("insightsSearchParameter");
		if (StringUtils.isNotEmpty(paramValue)) {
			try {
				InsightsWorkspaceSearchParameter findObject =
						JSON.parseObject(paramValue, InsightsWorkspaceSearchParameter.class);
				insightsSearchParameter = findObject == null ? insightsSearchParameter : findObject;
			} catch (Exception exception) {
				throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
						RESOURCE_MANAGER.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_ILLEGAL, "insightsSearchParameter"),
						exception);
			}
		} else {
			insightsSearchParameter.filterFields = parseParamValue(FILTER_FIELDS_PARAM, originParameter, InsightsWorkspaceSearchParameter.FilterField[].class, null);
			insightsSearchParameter.orderBy = EnumUtils.getEnum(InsightsWorkspaceSearchParameter.InsightsOrderBy.class, StringUtils.upperCase(originParameter.get(ORDER_BY_PARAM)));
			insightsSearchParameter.userNames = parseStringArrayParamValue(USER_NAMES_PARAM, originParameter, null);
			insightsSearchParameter.tags = parseStringArrayParamValue(TAGS_PARAM, originParameter, null);
			insightsSearchParameter.createStart = parseLongParamValue(CREATE_START_PARAM, originParameter, -1L);
			insightsSearchParameter.createEnd = parseLongParamValue(CREATE_END_PARAM, originParameter, -1L);
			buildResourceCommonSearchParameter(insightsSearchParameter, originParameter);
		}

		insightsSearchParameter.currentPage = (insightsSearchParameter.currentPage < 1 ? 1 : insightsSearchParameter.currentPage);
		insightsSearchParameter.pageSize = (insightsSearchParameter.pageSize < 0 ? 0 : insightsSearchParameter.pageSize);
		return insightsSearchParameter;
	}

	/**
	 * Only paging is read here. The JSON value in dataContentSearchParameter is parsed outside any
	 * try block, so a fastjson error propagates as it is and is not wrapped in an HttpException.
	 * Separate currentPage and pageSize default to the object's own values and are clamped
	 * afterwards.
	 */
	public static DataContentSearchParameter buildDataContentSearchParameter(HttpServletRequest request) {
		DataContentSearchParameter  dataContentSearchParameter = new DataContentSearchParameter();
		Map<String, String> originParameter = buildUrlParameter(request);
		String paramValue = originParameter.get("dataContentSearchParameter");
		if (StringUtils.isNotEmpty(paramValue)) {
			DataContentSearchParameter parameter = JSON.parseObject(paramValue, DataContentSearchParameter.class);
			dataContentSearchParameter = parameter != null ? parameter : dataContentSearchParameter;
		}else {
			dataContentSearchParameter.currentPage = parseIntParamValue(CURRENT_PAGE_PARAM, originParameter, dataContentSearchParameter.currentPage);
			dataContentSearchParameter.pageSize = parseIntParamValue(PAGE_SIZE_PARAM, originParameter, dataContentSearchParameter.pageSize);
		}
		dataContentSearchParameter.currentPage = (dataContentSearchParameter.currentPage < 1 ? 1 : dataContentSearchParameter.currentPage);
		dataContentSearchParameter.pageSize = (dataContentSearchParameter.pageSize < 0 ? 0 : dataContentSearchParameter.pageSize);
		return dataContentSearchParameter;
	}

	/**
	 * 解码
	 * @param tmpUrl
	 * @return
	 */
	@SuppressWarnings("deprecation")
	public static String decodeURLWithUTF8(String tmpUrl) {
		// URLDecoder also turns + into a space, so a%20b+c becomes a b c. A malformed escape such
		// as %zz throws IllegalArgumentException, which this catch does not handle.
		try {
			tmpUrl = URLDecoder.decode(tmpUrl, "utf-8");
		} catch (UnsupportedEncodingException e) {
			LOGGER.warn("DecodeURLWithUTF8: "+e.getMessage());
		}
		return tmpUrl;
	}

	/**
	 * 编码
	 */
	@SuppressWarnings("deprecation")
	public static String encodeWithUTF8(String str) {
		// Null becomes the empty string; any other text is form-encoded, so a b&c becomes a+b%26c.
		if (str == null) {
			return "";
		}
		try {
			str = URLEncoder.encode(str, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			LOGGER.warn("EncodeWithUTF8: "+e.getMessage());
		}
		return str;
	}

	/**
	 * 判断list中是否存在超长的元素
	 * @param eles
	 * @return
	 */
	public static boolean isTagLengthOverrun(List<String> eles) {
		// Lengths are counted in UTF-16 units by String.length: up to 254 passes, and the first
		// element of 255 or more makes the method return true at once. A null or empty list gives
		// false.
		if (CollectionUtils.isNotEmpty(eles)) {
			for (String ele : eles) {
				if (ele.length() > 254) {
					return true;
				}
			}
		}
		return false;
	}


	/**
	 * 获取操作日志实体
	 */
	public static OperationLogBasicInfo getOpeLogPostfix(HttpServletRequest request) {
		// Needs a Shiro subject bound to the current thread with a non-null principal, whose
		// string form becomes the user name.
		OperationLogBasicInfo basicInfo = new OperationLogBasicInfo();
		basicInfo.userName = ThreadContext.getSubject().getPrincipal().toString();
		basicInfo.clientAddress = request.getRemoteAddr();

		String urlInfo = null;

		// getRequestURL leaves out the query string, so the logged URL is the scheme, host, port
		// and path, decoded with decodeURLWithUTF8.
		if (request.getRequestURL() !=  null) {
			urlInfo = request.getRequestURL().toString();
		}

		if (urlInfo != null) {
			basicInfo.requestURL = UrlTool.decodeURLWithUTF8(urlInfo);
		}

		return basicInfo;
	}

	/**
	 * 判断是否为静态资源请求
	 * @param requestUri
	 * @return
	 */
	public static boolean isStaticResRequest(String requestUri) {
		// matches requires the whole URI to fit the pattern, so anything after the extension, such
		// as a query string, prevents a match.
		Matcher matcher = STATIC_RESOURCE_PATTERN.matcher(requestUri);
		if (matcher.matches()) {
			return true;
		}

		return false;
	}

	/**
	 * Dashboard search in the map builder's shape, with orderBy as a single MapDashboardOrderBy
	 * name and no empty-query shortcut.
	 */
	public static MapDashboardSearchParameter buildMapDashboardSearchParameter(HttpServletRequest request) {
		MapDashboardSearchParameter mapDashboardSearchParameter = new MapDashboardSearchParameter();

		Map<String, String> originParameter = buildUrlParameter(request);
		String paramValue = originParameter.get("mapDashboardSearchParameter");
		if (StringUtils.isNotEmpty(paramValue)) {
			try {
				MapDashboardSearchParameter findObject = JSON.parseObject(paramValue, MapDashboardSearchParameter.class);
				mapDashboardSearchParameter = findObject == null ? mapDashboardSearchParameter : findObject;
			} catch (Exception exception) {
				throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
						RESOURCE_MANAGER.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_ILLEGAL, "mapDashboardSearchParameter"),
						exception);
			}
		} else {
			mapDashboardSearchParameter.filterFields =  parseParamValue(FILTER_FIELDS_PARAM, originParameter, MapDashboardSearchParameter.FilterField[].class, null);
			mapDashboardSearchParameter.orderBy = EnumUtils.getEnum(MapDashboardSearchParameter.MapDashboardOrderBy.class, StringUtils.upperCase(originParameter.get(ORDER_BY_PARAM)));
			mapDashboardSearchParameter.userNames = parseStringArrayParamValue(USER_NAMES_PARAM, originParameter, null);
			mapDashboardSearchParameter.tags = parseStringArrayParamValue(TAGS_PARAM, originParameter, null);
			mapDashboardSearchParameter.createStart = parseLongParamValue(CREATE_START_PARAM, originParameter, -1L);
			mapDashboardSearchParameter.createEnd = parseLongParamValue(CREATE_END_PARAM, originParameter, -1L);
			buildResourceCommonSearchParameter(mapDashboardSearchParameter, originParameter);
		}

		//校验参数
		mapDashboardSearchParameter.currentPage = (mapDashboardSearchParameter.currentPage < 1? 1 : mapDashboardSearchParameter.currentPage);
		mapDashboardSearchParameter.pageSize = (mapDashboardSearchParameter.pageSize < 0? 0 : mapDashboardSearchParameter.pageSize);
		return mapDashboardSearchParameter;
	}

	/**
	 * Model search that follows the dashboard builder step for step, reading its JSON form from
	 * gpaModelSearchParameter.
	 */
	public static GPAModelSearchParameter buildGPAModelSearchParameter(HttpServletRequest request) {
		GPAModelSearchParameter gpaModelSearchParameter = new GPAModelSearchParameter();

		Map<String, String> originParameter = buildUrlParameter(request);
		String paramValue = originParameter.get("gpaModelSearchParameter");
		if (StringUtils.isNotEmpty(paramValue)) {
			try {
				GPAModelSearchParameter findObject = JSON.parseObject(paramValue, GPAModelSearchParameter.class);
				gpaModelSearchParameter = findObject == null ? gpaModelSearchParameter : findObject;
			} catch (Exception exception) {
				throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
						RESOURCE_MANAGER.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_ILLEGAL, "gpaModelSearchParameter"),
						exception);
			}
		} else {
			gpaModelSearchParameter.filterFields =  parseParamValue(FILTER_FIELDS_PARAM, originParameter, GPAModelSearchParameter.FilterField[].class, null);
			gpaModelSearchParameter.orderBy = EnumUtils.getEnum(GPAModelSearchParameter.GPAModelOrderBy.class, StringUtils.upperCase(originParameter.get(ORDER_BY_PARAM)));
			gpaModelSearchParameter.userNames = parseStringArrayParamValue(USER_NAMES_PARAM, originParameter, null);
			gpaModelSearchParameter.tags = parseStringArrayParamValue(TAGS_PARAM, originParameter, null);
			gpaModelSearchParameter.createStart = parseLongParamValue(CREATE_START_PARAM, originParameter, -1L);
			gpaModelSearchParameter.createEnd = parseLongParamValue(CREATE_END_PARAM, originParameter, -1L);
			buildResourceCommonSearchParameter(gpaModelSearchParameter, originParameter);
		}

		//校验参数
		gpaModelSearchParameter.currentPage = (gpaModelSearchParameter.currentPage < 1? 1 : gpaModelSearchParameter.currentPage);
		gpaModelSearchParameter.pageSize = (gpaModelSearchParameter.pageSize < 0? 0 : gpaModelSearchParameter.pageSize);
		return gpaModelSearchParameter;
	}

	/**
	 * Adds resource fields on top of buildCommonSearchParameter: dirIds and resourceIds as JSON
	 * integer arrays; returnSubDir, isNotInDir and shareToMe as nullable booleans; permissionType
	 * as upper-cased text, null when absent; and searchScope as a case-insensitive SearchScope
	 * name. Every builder here calls it only in its separate-parameter branch.
	 */
	public static <T extends ResourceSearchParameter> void buildResourceCommonSearchParameter(T commonSearchParameter, Map<String, String> originParameter) {
		buildCommonSearchParameter(commonSearchParameter, originParameter);
		commonSearchParameter.dirIds = parseParamValue(DIR_IDS_PARAM, originParameter, Integer[].class, null);
		commonSearchParameter.returnSubDir = BooleanUtils.toBooleanObject(StringUtils.upperCase(originParameter.get(RETURN_SUB_DIR_PARAM)));
		commonSearchParameter.isNotInDir = BooleanUtils.toBooleanObject(StringUtils.upperCase(originParameter.get(IS_NOT_IN_DIR_PARAM)));
		commonSearchParameter.resourceIds = parseIntegerArrayParamValue("resourceIds", originParameter, null);
		commonSearchParameter.shareToMe = BooleanUtils.toBooleanObject(originParameter.get("shareToMe"));
		commonSearchParameter.permissionType = StringUtils.upperCase(originParameter.get("permissionType"));
		commonSearchParameter.searchScope = EnumUtils.getEnum(SearchScope.class, StringUtils.upperCase(originParameter.get(SEARCH_SCOPE)) );
	}


	/**
	 * Fills the keyword, paging and order-type fields that all search types share. Paging
	 * parameters default to the values already on the object, and an absent or unknown orderType
	 * also keeps the existing one. keywords, however, is reset to null when absent. Paging is not
	 * clamped here; the callers do that afterwards.
	 */
	public static <T extends SearchParameter> void buildCommonSearchParameter(T commonSearchParameter, Map<String, String> originParameter) {
		commonSearchParameter.keywords = parseStringArrayParamValue(KEYWORDS_PARAM, originParameter, null);
		commonSearchParameter.currentPage = (parseIntParamValue(CURRENT_PAGE_PARAM, originParameter, commonSearchParameter.currentPage));
		commonSearchParameter.pageSize = (parseIntParamValue(PAGE_SIZE_PARAM, originParameter, commonSearchParameter.pageSize));
		SearchParameter.OrderType orderType = EnumUtils.getEnum(
				SearchParameter.OrderType.class, StringUtils.upperCase(originParameter.get(ORDER_TYPE_PARAM)));
        commonSearchParameter.orderType = orderType == null ? commonSearchParameter.orderType : orderType;
	}

	/**
	 * Fills in the scheme default when the URL has no explicit port: https gives 443 and every
	 * other protocol gives 80, so an ftp URL without a port also reports 80. java.net.URL stores
	 * the protocol in lower case, so the exact comparison works.
	 */
	public static int getUrlPort(URL url){
		int port = url.getPort();
		if(port == -1){
			port = StringUtils.equals("https", url.getProtocol())? 443:80;
		}
		return port;
	}

	/**
	 * Parses featureQueryParameters as JSON into clazz and maps JSON errors and other failures to
	 * 400 messages. It returns null when the parameter is missing or empty, so callers must handle
	 * null.
	 */
	public static <T> T buildDataFeatureQueryParameter(HttpServletRequest request, Class<T> clazz){
		Map<String, String> paramMap = buildUrlParameter(request);
		String paramValue = paramMap.get("featureQueryParameters");
		if (StringUtils.isNotEmpty(paramValue)) {
			try {
				return JsonConverter.parseJson(paramValue,clazz);
			} catch (JSONException e) {
				throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,"Value of featureQueryParameters is not valid json.", e);
			}  catch (Exception e) {
				throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,"Value of featureQueryParameters is not valid.", e);
			}
		}
		return null;
	}

	public static boolean isProxiedUrl(URL url) {
		boolean result = false;
		String hostIP = new PlaceholderUtils().getHostIpByName(url.getHost());
		IportalServiceProxy serviceProxy = IportalSettingManager.getInstance().getIportalSetting().serviceProxy;
		if (StringUtils.isNotEmpty(hostIP) && serviceProxy.enable) {
			if (serviceProxy.port == UrlTool.getUrlPort(url) && ("127.0.0.1".equals(hostIP) || Tool.getLocalHostIP().equals(hostIP))) {
				return true;
			} else if (StringUtils.isNotEmpty(serviceProxy.proxyServerRootUrl) && StringUtils.startsWith(url.toString(),
					(StringUtils.isNotEmpty(serviceProxy.rootUrlPostfix) ? serviceProxy.proxyServerRootUrl + "/" +serviceProxy.rootUrlPostfix : serviceProxy.proxyServerRootUrl))) {
				return true;
			}
		}
		return result;
	}

	/**
	 * Credential search: separate parameters give only a CredentialOrderBy name and the shared
	 * fields.
	 */
	public static CredentialSearchParameter buildCredentialSearchParameter(HttpServletRequest request) {
		CredentialSearchParameter credentialSearchParameter = new CredentialSearchParameter();

		Map<String, String> originParameter = buildUrlParameter(request);
		if ((originParameter == null) || (originParameter.size() == 0)) {
			return credentialSearchParameter;
		}
		String paramValue = originParameter.get("credentialSearchParameter");
		if (StringUtils.isNotEmpty(paramValue)) {
			try {
				CredentialSearchParameter findObject = JSON.parseObject(paramValue, CredentialSearchParameter.class);
				credentialSearchParameter = findObject == null ? credentialSearchParameter : findObject;
			} catch (Exception exception) {
				throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
						RESOURCE_MANAGER.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_ILLEGAL, "credentialSearchParameter"),
						exception);
			}
		} else {
			credentialSearchParameter.orderBy = EnumUtils.getEnum(CredentialSearchParameter.CredentialOrderBy.class,
					StringUtils.upperCase(originParameter.get(ORDER_BY_PARAM)));
			buildCommonSearchParameter(credentialSearchParameter, originParameter);
		}

		credentialSearchParameter.currentPage = (credentialSearchParameter.currentPage < 1 ? 1 : credentialSearchParameter.currentPage);
		credentialSearchParameter.pageSize = (credentialSearchParameter.pageSize < 0 ? 0 : credentialSearchParameter.pageSize);
		return credentialSearchParameter;
	}

	/**
	 * appTypes is a JSON PortalAppType array, and resourceType and operationType are
	 * case-insensitive enum names. Math.max does the same clamping as in the other builders, but
	 * only when the query is not empty.
	 */
	public static OperatedResourceItemSearchParameter buildOperatedResourceItemSearchParameter(HttpServletRequest request) {
		OperatedResourceItemSearchParameter operatedResourceItemSearchParameter = new OperatedResourceItemSearchParameter();
		Map<String, String> originParameter = buildUrlParameter(request);
		if ((originParameter == null) || (originParameter.size() == 0)) {
			return operatedResourceItemSearchParameter;
		} else {

			String paramValue = originParameter.get("operatedResourceItemSearchParameter");
			if (StringUtils.isNotEmpty(paramValue)) {
				try {
					OperatedResourceItemSearchParameter findObject = JSON.parseObject(paramValue, OperatedResourceItemSearchParameter.class);
					operatedResourceItemSearchParameter = findObject == null ? operatedResourceItemSearchParameter : findObject;
				} catch(Exception exception) {
					throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, RESOURCE_MANAGER.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_ILLEGAL,
							"operatedResourceItemSearchParameter"), exception);
				}
			} else {
				operatedResourceItemSearchParameter.appTypes = parseParamValue("appTypes", originParameter, PortalAppType[].class, null);
				operatedResourceItemSearchParameter.resourceType = EnumUtils.getEnum(ResourceEntity.ResourceType.class, StringUtils.upperCase(originParameter.get("resourceType")));
				operatedResourceItemSearchParameter.operationType = EnumUtils.getEnum(OperationType.class, StringUtils.upperCase(originParameter.get("operationType")));
				buildCommonSearchParameter(operatedResourceItemSearchParameter, originParameter);
			}
			operatedResourceItemSearchParameter.currentPage = Math.max(operatedResourceItemSearchParameter.currentPage, 1);
			operatedResourceItemSearchParameter.pageSize = Math.max(operatedResourceItemSearchParameter.pageSize, 0);
			return operatedResourceItemSearchParameter;
		}
	}

	/**
	 * Normalises the path part with java.net.URI.normalize and re-attaches the query untouched;
	 * for example, base/a/./b/../c?x=1 gives base/a/c?x=1. When parsing fails and the text
	 * contains /structureddata/tiles, only the text before that segment is normalised and the rest
	 * is appended verbatim, so a/x/../structureddata/tiles/0/{z} gives
	 * a/structureddata/tiles/0/{z}. Other failures are logged and the input is returned unchanged,
	 * as is blank input.
	 */
	public static String normalizeUri(String uri) {
		String result = uri;
		if (StringUtils.isNotBlank(uri)) {
			try {
				String[] uriSplitBySemicolon = StringUtils.split(uri, "?", URL_SPLIT_SIZE);
				URI uriObj = new URI(uriSplitBySemicolon[0]);
				uri = uriObj.normalize().toString();
				if (uriSplitBySemicolon.length == 2) {
					uri = uri + "?" +  uriSplitBySemicolon[1];
				}
				result = uri;
			} catch (URISyntaxException e) {
				// structureddata/tiles/0/contract/{z}/{x}/{y}内部包含{}无法使用URI进行标准化。此处添加对该URL的特殊处理
				if (uri.contains(STRUCTUREDDATA_TILES)) {
					String[] uriSplitByTile = uri.split(STRUCTUREDDATA_TILES);
					try {
						URI uriObj = new URI(uriSplitByTile[0]);
						result = uriObj.normalize() + STRUCTUREDDATA_TILES +  uriSplitByTile[1];
					} catch (URISyntaxException e1) {
						LOGGER.warn(e1.getMessage(), e1);
					}
				} else {
					LOGGER.warn(e.getMessage(), e);
				}
			}
		}
		return result;
	}

	/**
	 * True only when java.net.URL accepts the text, which needs a scheme with a registered handler
	 * such as http, https, file or jar; relative paths give false.
	 */
	public static boolean isUrl(String str) {
		try {
			new URL(str);
			return true;
		} catch (MalformedURLException e) {
			return false;
		}
	}

	/**
	 * When JsonUtil.isJsonString accepts the text, it is parsed and every string value that isUrl
	 * accepts is passed through normalizeUri by JsonUtil, and then the object is serialised again
	 * by fastjson. Text that is not JSON, or that raises a caught JSONException, is returned
	 * unchanged.
	 */
	public static String normalizeUriInJsonContent(String jsonContent) {
		if (JsonUtil.isJsonString(jsonContent)) {
			JSONObject jsonObject = null;
			try {
				jsonObject = JSON.parseObject(jsonContent);
				JsonUtil.updateStringValuesInJsonStrAsNeeded(jsonObject, UrlTool::isUrl, UrlTool::normalizeUri);
				jsonContent = jsonObject.toJSONString();
			} catch (JSONException e) {
				LOGGER.warn(e.getMessage(), e);
			}
		}
		return jsonContent;
	}

	/**
	 * Builds a GetCapabilities URL for the five OGC types WMTS, WMS, WFS, WPS and WCS; any other
	 * type, or a blank URL, is returned unchanged. The input query is dropped except for token, tk
	 * and key, which are copied when present, and the custom token named by the tokenName
	 * parameter. Example: base?tokenName=ak&ak=v1&tk=t with WMS gives
	 * base?request=GetCapabilities&service=WMS&tk=t&ak=v1; the tokenName parameter itself is not
	 * copied.
	 */
	public static String buildOGCGetCapabilitiesUrlWithToken(String originUrl, SourceType ogcType) {
		if (StringUtils.isBlank(originUrl) || !Arrays.asList(SourceType.WMTS, SourceType.WMS, SourceType.WFS, SourceType.WPS, SourceType.WCS).contains(ogcType)) {
			return originUrl;
		}
		AtomicReference<String> urlRef = new AtomicReference<>(StringUtils.substringBefore(originUrl,"?"));
		urlRef.set(urlRef.get() + "?request=GetCapabilities&service=" + ogcType.name());
		for (String name : new String[] {"token", "tk", "key"}) {
			String value = UrlTool.getParamValueFromUrl(originUrl, name);
			// addOrUpdateUrlParam ignores a null value, so only parameters present in the input
			// URL are carried over.
			urlRef.set(UrlTool.addOrUpdateUrlParam(urlRef.get(), name, value));
		}
		String tokenName = UrlTool.getParamValueFromUrl(originUrl, "tokenName");
		// Two-step lookup: tokenName holds the name of the parameter that carries the token, as
		// buildRequestUrlWithCredential writes it.
		String token = UrlTool.getParamValueFromUrl(originUrl, tokenName);
		urlRef.set(UrlTool.addOrUpdateUrlParam(urlRef.get(), tokenName, token));
		return urlRef.get();
	}

	//处理请求链接，针对arcgis数据服务请求，需要带相关信息
	public static String buildRequestUrlWithCredential(String requestUrl, Credential credential) {
		// Adds credentials to a request URL, and a null credential leaves the URL unchanged. For
		// the refresh-token and generate-token config classes, a token is fetched on each call and
		// set as the token parameter. A TokenAsQueryParamConfig puts its own name=value pair on
		// the URL and records that name in a tokenName parameter, which
		// buildOGCGetCapabilitiesUrlWithToken later reads to find the token again.
		AtomicReference<String> urlRef = new AtomicReference<>(requestUrl);
		Optional.ofNullable(credential).ifPresent((presentCredential) -> {
			CredentialConfigBase credentialConfig = presentCredential.config;
			if (credentialConfig instanceof ArcGISRefreshTokenConfig ||
					credentialConfig instanceof ArcGISGenerateTokenConfig) {
				ArcgisToken arcgisToken = ArcGisTokenUtil.getToken(credentialConfig);
				// An empty access_token leaves the URL without a token, because
				// addOrUpdateUrlParam skips empty values.
				urlRef.set(UrlTool.addOrUpdateUrlParam(urlRef.get(), "token", arcgisToken.access_token));
			}
			if (credentialConfig instanceof TokenAsQueryParamConfig) {
				TokenAsQueryParamConfig tokenAsQueryParamConfig = (TokenAsQueryParamConfig) credentialConfig;
				urlRef.set(UrlTool.addOrUpdateUrlParam(urlRef.get(), tokenAsQueryParamConfig.tokenName, tokenAsQueryParamConfig.tokenValue));
				urlRef.set(UrlTool.addOrUpdateUrlParam(urlRef.get(), "tokenName", tokenAsQueryParamConfig.tokenName));
			}
		});
		return urlRef.get();
	}

	/**
	 * Lets code accept a connection factory that throws the same checked exceptions as
	 * getUrlConnection, so UrlTool::getUrlConnection itself can be passed in.
	 */
	@FunctionalInterface
	public interface GetUrlConnectionFunction {
		HttpURLConnection getUrlConnection(URL url) throws IOException, NoSuchAlgorithmException, NoSuchProviderException, KeyManagementException;
	}

}
