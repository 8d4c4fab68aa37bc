/*
 * Acts as a reverse proxy that maps an incoming request path to a registered ServiceInfo, checks
 * the caller, and forwards the request to the service's real address through ProxyTool. Every
 * overridden HTTP verb goes through handleRequest into doProxy. doProxy resolves the service
 * through a chain of lookups: path patterns against the proxy cache, the service component, the
 * Referer header and the POST body. It then runs the authenticator and authorizer chains, builds
 * the token query for the target, applies spatial region checks to tile requests and hands the
 * rewritten URL to tool.proxyRequest. Collaborators live in static fields filled during init, so
 * init must run before any request is served.
 */
package com.torrerio.iportal.web.proxy;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.google.common.collect.Lists;
import com.torrerio.iportal.web.cache.ArcgisTokenCache;
import com.torrerio.iportal.web.cache.TimedLocalCache;
import com.torrerio.iportal.web.cache.component.ProxyCacheComponent;
import com.torrerio.iportal.web.cache.component.impl.ProxyCacheComponentWrapper;
import com.torrerio.iportal.web.commontypes.ArcGISGenerateTokenConfig;
import com.torrerio.iportal.web.commontypes.ArcGISRefreshTokenConfig;
import com.torrerio.iportal.web.commontypes.ArcgisToken;
import com.torrerio.iportal.web.commontypes.CheckStatus;
import com.torrerio.iportal.web.commontypes.Credential;
import com.torrerio.iportal.web.commontypes.CredentialConfigBase;
import com.torrerio.iportal.web.commontypes.KeyInfo;
import com.torrerio.iportal.web.commontypes.KeyProcessException;
import com.torrerio.iportal.web.commontypes.KeyResourceQuotaInfo;
import com.torrerio.iportal.web.commontypes.KeyResourceSearchParameter;
import com.torrerio.iportal.web.commontypes.KeyResourceTypeEnum;
import com.torrerio.iportal.web.commontypes.ProxyServiceAccessRecord;
import com.torrerio.iportal.web.commontypes.ResourceEntity;
import com.torrerio.iportal.web.commontypes.ServiceInfo;
import com.torrerio.iportal.web.commontypes.ServiceSubresource;
import com.torrerio.iportal.web.commontypes.SourceType;
import com.torrerio.iportal.web.commontypes.SpatialPermission;
import com.torrerio.iportal.web.commontypes.TokenAsQueryParamConfig;
import com.torrerio.iportal.web.components.CredentialComponent;
import com.torrerio.iportal.web.components.KeyComponent;
import com.torrerio.iportal.web.components.KeyCountComponent;
import com.torrerio.iportal.web.components.MonitorNodeInfoComponent;
import com.torrerio.iportal.web.components.PropertiesComponent;
import com.torrerio.iportal.web.components.ServiceInfoComponent;
import com.torrerio.iportal.web.components.SpatialPermissionComponent;
import com.torrerio.iportal.web.database.IportalDatabaseContextBuilder;
import com.torrerio.iportal.web.proxy.commontypes.AccessProfile;
import com.torrerio.iportal.web.proxy.commontypes.KeyAccessProfile;
import com.torrerio.iportal.web.proxy.components.AccessAuthorizer;
import com.torrerio.iportal.web.proxy.components.UserAuthenticator;
import com.torrerio.iportal.web.proxy.components.impl.JwtAuthenticatorImpl;
import com.torrerio.iportal.web.rest.resources.IPortalKeyResource;
import com.torrerio.iportal.web.utils.ActionOnCondition;
import com.torrerio.iportal.web.utils.ArcGisTokenUtil;
import com.torrerio.iportal.web.utils.BodyReaderHttpServletRequestWrapper;
import com.torrerio.iportal.web.utils.HttpClientInfoUtil;
import com.torrerio.iportal.web.utils.LocalServicesRegister;
import com.torrerio.iportal.web.utils.PlaceholderUtils;
import com.torrerio.iportal.web.utils.RemoveKeyHttpServletRequestWrapper;
import com.torrerio.iportal.web.utils.SupermapOnlineUtil;
import com.torrerio.iportal.web.utils.UrlTool;
import com.torrerio.iportal.web.utils.datapublishment.MonitorNodesInfoUtils;
import com.torrerio.server.config.MonitorNodeInfo;
import com.torrerio.server.host.webapp.handlers.SecurityHandler;
import com.torrerio.server.host.webapp.handlers.WebAppRequestDispatcher;
import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.components.commontypes.GeometryType;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.JaxrsServletForJersey;
import com.torrerio.services.rest.UnauthorizedResult;
import com.torrerio.services.rest.resources.SecurityManageResource;
import com.torrerio.services.security.Manager;
import com.torrerio.services.security.TokenUtil;
import com.torrerio.services.security.User;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.TileTool;
import com.torrerio.services.util.Tool;
import com.torrerio.services.util.UUID;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.restlet.data.Status;
import org.slf4j.cal10n.LocLogger;
import org.springframework.context.ApplicationContext;

public class ProxyServlet extends HttpServlet {
	private static final long serialVersionUID = -792926511358537214L;
	/**
	 * Used by getManagerToken to decide whether a link page is a rest-style node address; the
	 * leading group lets up to two segments precede /services, e.g. /iserver/services/map-x/rest
	 * matches.
	 */
	private static final String restServicePattern = "(/[^/]*){0,2}/services/[^/]*/rest";
	private static final String restJsrServicePattern = "(/[^/]*){0,2}/services/[^/]*/(restjsr|rest)";
	private static final String mapsServicePattern = "(/[^/]*){0,2}/services/[^/]*/rest/maps(/[^/]*){1}";
	/**
	 * The trailing {1} group takes exactly one segment after maps, so for
	 * .../restjsr/v1/vectortile/maps/World/tiles/1.mvt the match ends at /maps/World, the service
	 * root used as cache key.
	 */
	private static final String vectorTileMapsPattern = "(/[^/]*){0,2}/services/[^/]*/restjsr/v1/vectortile/maps(/[^/]*){1}";

	/**
	 * Same one-segment rule as the vector tile pattern; these three patterns and the license
	 * pattern are each tried by findServiceInfoByProxyUrl.
	 */
	private static final String realspaceScenesPattern = "(/[^/]*){0,2}/services/[^/]*/rest/realspace/scenes(/[^/]*){1}";
	private static final String realspaceDatasPattern = "(/[^/]*){0,2}/services/[^/]*/rest/realspace/datas(/[^/]*){1}";
	private static final String realspaceLoginPattern = "(/[^/]*){0,2}/services/[^/]*/rest/realspace/login";
	private static final String managerLicensePattern = "(/[^/]*){0,2}/manager/license";
	private static final String staticResourcePattern = "(/[^/]*){0,2}/services/[^/]*/(restjsr|rest)/static";

	/**
	 * Request attribute names that doProxy and recordAccess set on the request before it is
	 * forwarded.
	 */
	public static final String ATTR_SERVICEINFO = "serviceInfo";
	public static final String ATTR_SERVICEACCESSRECORD = "proxyServiceAccessRecord";
	public static final String ATTR_SPATIALPERMISSIONINFO = "spatialPermissionInfo";
	public static final String WMTS_SERVICE_ORIGINAL_URL = "WMTS_SERVICE_ORIGINAL_URL";
	public static final String ATTR_NEED_PROXY_REFERER = "needProxyReferer";
	public static final String PROXY_TARGET_REQUEST_URL = "proxyTargetRequestUrl";

	/**
	 * Localised message sources: security messages for the denied page, key messages for the 429
	 * page.
	 */
	private static final ResourceManager securityResourceManager = new ResourceManager(SecurityManageResource.class);
	private static final ResourceManager keyResourceManager = new ResourceManager(IPortalKeyResource.class);

	protected static final LocLogger logger = LogUtil.getLocLogger(ProxyServlet.class, securityResourceManager);

	/**
	 * Collaborators are static, so every servlet instance shares whatever the setters received
	 * last; initBean fills them from the Spring context.
	 */
	protected static ServiceInfoComponent serviceInfoComponent;

	protected static CredentialComponent credentialComponent;

	protected static PropertiesComponent propertiesComponent;

	/**
	 * Does the actual forwarding, URL building and key access counting; setTool copies several
	 * components into it, so it must be set after initBean.
	 */
	protected static ProxyTool tool;

	/**
	 * JAX-RS servlet serving the permission-denied application; sendUnauthorizedResponse forwards
	 * to it.
	 */
	protected static JaxrsServletForJersey deniedServlet;

	private static ProxyCacheComponent proxyCacheComponent;

	protected static SpatialPermissionComponent spatialPermissionComponent;

	protected static MonitorNodeInfoComponent monitorNodeInfoComponent;

	protected static KeyComponent keyComponent;

	/**
	 * Consulted in list order by authenticateUser and isPermitted; initBean installs defaults only
	 * when these are empty, so lists set earlier through the setters are kept.
	 */
	protected static List<UserAuthenticator> userAuthenticatorList;

	protected static List<AccessAuthorizer> accessAuthorizerList;

	/**
	 * Encoded blank tile bytes keyed by size, transparency and format, so each tile shape is
	 * rendered and encoded once per process.
	 */
	private static Map<String, byte[]> blankImageCache = new ConcurrentHashMap<>();
	/**
	 * Links a representations request URI, query included, to the proxiedUrl of the service it
	 * resolved to, so later requests whose Referer is that URI can be resolved; entries are added
	 * with putIfAbsent and removed only by clearProxiedUrlMap.
	 */
	private static final Map<String, String> proxiedUrlMap = new ConcurrentHashMap<>();

	private static final long cacheTimeout = 5;
	/**
	 * Holds the REGION geometries granted to a user for a service, keyed by user and service id,
	 * and expiring after cacheTimeout as TimedLocalCache interprets it.
	 */
	private static final TimedLocalCache<String, List<Geometry>> spatialRegionCache = new TimedLocalCache<>(cacheTimeout);

	private static KeyCountComponent keyCountComponent;

	public static void setKeyCountComponent(KeyCountComponent keyCountComponent) {
		ProxyServlet.keyCountComponent = keyCountComponent;
	}

	public static void setMonitorNodeInfoComponent(MonitorNodeInfoComponent monitorNodeInfoComponent) {
		ProxyServlet.monitorNodeInfoComponent = monitorNodeInfoComponent;
	}

	public static void setProxyCacheComponent(ProxyCacheComponent proxyCacheComponent) {
		ProxyServlet.proxyCacheComponent = proxyCacheComponent;
	}

	public static void setUserAuthenticatorList(List<UserAuthenticator> userAuthenticatorList) {
		ProxyServlet.userAuthenticatorList = userAuthenticatorList;
	}

	public static void setAccessAuthorizerList(List<AccessAuthorizer> accessAuthorizerList) {
		ProxyServlet.accessAuthorizerList = accessAuthorizerList;
	}

	public static void setKeyComponent(KeyComponent keyComponent) {
		ProxyServlet.keyComponent = keyComponent;
	}

	/**
	 * Drops every representations link at once; later representations requests rebuild entries as
	 * they resolve.
	 */
	static void clearProxiedUrlMap() {
		proxiedUrlMap.clear();
	}

	/**
	 * 初始化在本地注册的Servlet
	 * 
	 * @throws ServletException
	 */
	@Override
	public void init(ServletConfig config) throws ServletException {
		// The tool is initialised before wiring so setTool receives a ready instance; this local
		// shadows the static field until setTool assigns it.
		ProxyTool tool = new ProxyTool();
		tool.init();
		initProxyServlet(config, tool,
				IportalDatabaseContextBuilder.getInstance().getIportalDatabaseContext().getBeanFactory());
	}

	/**
	 * Older entry point that takes the bean factory from the database context singleton.
	 */
	@Deprecated
	public void initProxyServlet(ServletConfig config, ProxyTool tool) {
		initProxyServlet(config, tool,
				IportalDatabaseContextBuilder.getInstance().getIportalDatabaseContext().getBeanFactory());
	}

	/**
	 * Order matters: initBean fills the static components first, then setTool copies
	 * serviceInfoComponent, proxyCacheComponent, keyCountComponent and keyComponent into the tool;
	 * swapping these calls would hand the tool nulls on a first start.
	 */
	public void initProxyServlet(ServletConfig config, ProxyTool tool, ApplicationContext beanFactory) {
		initBean(beanFactory);

		setTool(tool);
		// A failure to start the denied servlet is only logged, and startup carries on with the
		// instance already assigned.
		try {
			setDeniedServlet(new JaxrsServletForJersey());
			deniedServlet.init(config);
			deniedServlet.setJaxrsApplicationClass(SecurityHandler.PermissionDeniedApplication.class);
		} catch (ServletException e) {
			logger.warn(e.getMessage());
			logger.info(e.getMessage(), e);
		}
	}

	@Deprecated
	public void initBean() {
		initBean(IportalDatabaseContextBuilder.getInstance().getIportalDatabaseContext().getBeanFactory());
	}

	public void initBean(ApplicationContext beanFactory) {
		// Beans are looked up by fixed names; Spring's getBean throws when a name is not defined,
		// which aborts init.
		setServiceInfoComponent((ServiceInfoComponent) beanFactory.getBean("serviceInfoComponent"));
		setCredentialComponent((CredentialComponent) beanFactory.getBean("credentialComponent"));
		setProxyCacheComponent((ProxyCacheComponentWrapper) beanFactory.getBean("proxyCacheComponentWrapper"));
		setSpatialPermissionComponent((SpatialPermissionComponent) beanFactory.getBean("spatialPermissionComponent"));
		setKeyCountComponent((KeyCountComponent) beanFactory.getBean("keyCountComponent"));
		setMonitorNodeInfoComponent((MonitorNodeInfoComponent) beanFactory.getBean("monitorNodeInfoComponent"));
		setKeyComponent((KeyComponent) beanFactory.getBean("keyComponent"));
		setPropertiesComponent((PropertiesComponent) beanFactory.getBean("propertiesComponent"));
		// Defaults are built only when no list was set, and destroy clears both lists so a restart
		// rebuilds them.
		if (CollectionUtils.isEmpty(userAuthenticatorList)) {
			setUserAuthenticatorList(getDefaultUserAuthenticatorList(beanFactory));
		}
		if (CollectionUtils.isEmpty(accessAuthorizerList)) {
			setAccessAuthorizerList(getDefaultAccessAuthorizerList(beanFactory));
		}
		// 设置tokenKey
		setTokenKeyFromProperties();
	}

	private void setTokenKeyFromProperties() {
		// Pushes the configured token key into the TokenUtil singleton that token handling reads.
		String tokenKey = propertiesComponent.getTokenKey();
		TokenUtil.getInstance().setTokenKey(tokenKey);
	}

	protected List<UserAuthenticator> getDefaultUserAuthenticatorList(ApplicationContext beanFactory) {
		// List order is priority: authenticateUser stops at the first non-null profile, so token,
		// then key, then user, then JWT, and the guest authenticator last as the fallback.
		List<UserAuthenticator> authenticators = Lists.newArrayList();
		authenticators.add((UserAuthenticator) beanFactory.getBean("tokenAuthenticator"));
		authenticators.add((UserAuthenticator) beanFactory.getBean("keyAuthenticator"));
		authenticators.add((UserAuthenticator) beanFactory.getBean("userAuthenticator"));
		JwtAuthenticatorImpl jwtAuthenticator = beanFactory.getBean(JwtAuthenticatorImpl.class);
		// The JWT authenticator is given the security manager's getKeycloakConfig() value before
		// it joins the chain.
		if (jwtAuthenticator != null) {
			jwtAuthenticator.setKeycloakConfig(Manager.getInstance().getKeycloakConfig());
			authenticators.add(jwtAuthenticator);
		}
		authenticators.add((UserAuthenticator) beanFactory.getBean("guestAuthenticator"));
		return authenticators;
	}

	protected List<AccessAuthorizer> getDefaultAccessAuthorizerList(ApplicationContext beanFactory) {
		// Only one authorizer by default; isPermitted requires every authorizer in the list to
		// allow.
		List<AccessAuthorizer> authorizerList = Lists.newArrayList();
		authorizerList.add((AccessAuthorizer) beanFactory.getBean("userAccessAuthorizer"));
		return authorizerList;
	}

	/**
	 * 处理代理请求
	 */
	private void handleRequest(HttpServletRequest request, HttpServletResponse response) {
		// Servlet, I/O and URI errors become a 500 only if nothing has been committed yet; a
		// KeyProcessException shows the denied page with its own message; an HttpException with
		// status 429 shows the too-many-requests page, and any other HttpException is rethrown to
		// the container.
		try {
			doProxy(request, response);
		} catch (ServletException | IOException | URISyntaxException e) {
			logger.warn(e.getMessage());
			logger.info(e.getMessage(), e);
			if (!response.isCommitted()) {
				response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			}
		} catch (KeyProcessException e) {
			String errorMsg = e.getMessage();
			logger.info(errorMsg, e);
			sendUnauthorizedResponse(request, response, errorMsg);
		} catch (HttpException e) {
			if (e.getErrorStatus() == Status.CLIENT_ERROR_TOO_MANY_REQUESTS) {
				setTooManyRequestResponse(response);
			} else {
				throw e;
			}
		}
	}

	/**
	 * Every verb shares handleRequest; doOptions and doTrace keep the HttpServlet defaults.
	 */
	protected void doDelete(HttpServletRequest request, HttpServletResponse resp) throws ServletException, IOException {
		handleRequest(request, resp);
	}

	protected void doGet(HttpServletRequest request, HttpServletResponse resp) throws ServletException, IOException {
		handleRequest(request, resp);
	}

	protected void doHead(HttpServletRequest request, HttpServletResponse resp) throws ServletException, IOException {
		handleRequest(request, resp);
	}

	protected void doPost(HttpServletRequest request, HttpServletResponse resp) throws ServletException, IOException {
		handleRequest(request, resp);
	}

	protected void doPut(HttpServletRequest request, HttpServletResponse resp) throws ServletException, IOException {
		handleRequest(request, resp);
	}

	/**
	 * startsWith at offset 1 skips the leading slash and substring removes slash and postfix
	 * together: postfix portalproxy (11 chars) and path /portalproxy/abc/services/x/rest give
	 * substring(12), that is /abc/services/x/rest. A blank postfix leaves the path unchanged.
	 */
	private static String removeProxyRootPrefix(String uriPath) {
		String path = uriPath;
		String proxyRootUrlPostfix = tool.getProxyRootUrlPostfix();
		if (StringUtils.isNotBlank(proxyRootUrlPostfix) && path.startsWith(proxyRootUrlPostfix, 1)) {
			path = path.substring(proxyRootUrlPostfix.length() + 1);
		}
		return path;
	}

	private void doProxy(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException, KeyProcessException, URISyntaxException {
		// The favicon request is forwarded straight to the local port with no service lookup or
		// authentication.
		String specialUrl = matchSpecialUrl(request);
		if (StringUtils.isNotEmpty(specialUrl)) {
			tool.proxyRequest(request, response, specialUrl);
			return;
		}

		// Later steps, including the body read in findServiceInfoFromFeatureResults, use this
		// wrapper rather than the raw request.
		HttpServletRequest bodyReaderServletRequest = new BodyReaderHttpServletRequestWrapper(request);

		// The lookup key keeps the path still encoded behind a placeholder root:
		// /portalproxy/abc/services/map/rest/maps/World becomes
		// ${iportalProxyServiceRoot}/abc/services/map/rest/maps/World. The decoded copy is used
		// only for the static, license and special checks below.
		String encodeProxyUrl = "${iportalProxyServiceRoot}" + removeProxyRootPrefix(bodyReaderServletRequest.getRequestURI());
		String decodedProxyUrl = URLDecoder.decode(encodeProxyUrl, "UTF-8");

		// 根据代理地址查找服务
		ServiceInfo serviceInfo = getServiceFromCacheOrDBByEncodeProxyUrl(bodyReaderServletRequest, encodeProxyUrl);

		// Unknown services and those whose enable flag is false both get the same 404 page.
		if (serviceInfo == null || BooleanUtils.isFalse(serviceInfo.enable)) {
			// 请求地址不存在
			setResourceNotFoundResponse(response);
		} else {
			bodyReaderServletRequest.setAttribute(ATTR_SERVICEINFO, serviceInfo);
			//填充iportalDirectoryServicesRootUrl代理
			String ldsURL = LocalServicesRegister.getInstance().getLocalDirectoryServicesURL();
			// replaceOnce writes back into linkPage of the ServiceInfo instance itself; once the
			// placeholder is gone, later calls find nothing to replace and leave it unchanged.
			if (StringUtils.isNoneBlank(ldsURL)) {
				serviceInfo.linkPage = StringUtils.replaceOnce(serviceInfo.linkPage, "${iportalDirectoryServicesRootUrl}", ldsURL);
			}
			// 平台代理处理认证
			boolean isAuthExempt = ProxyTool.isStaticResource(decodedProxyUrl);
			boolean isCredentialExempt = ProxyTool.isLicenseRequest(decodedProxyUrl);
			boolean auth = !isAuthExempt && !ProxyTool.isSpecialUrl(decodedProxyUrl) && !isCredentialExempt;
			// Authentication runs even when auth is false, because the user name and manager check
			// below still use its result.
			AccessProfile accessProfile = authenticateUser(bodyReaderServletRequest);
			// 用户名
			String user = accessProfile != null && accessProfile.getUser() != null
					&& StringUtils.isNotBlank(accessProfile.getUser().name) ? accessProfile.getUser().name : "GUEST";
			// The profile may be null, in which case the manager check receives a null user.
			boolean isPermitedManager = serviceInfoComponent.isPermitManageByUser(serviceInfo.id, Optional.ofNullable(accessProfile).map(profile -> profile.getUser()).orElse(null));
			// && binds tighter than ||, so a request is denied either when authorisation is
			// required and fails, or when the service's check status is not SUCCESSFUL and the
			// caller is neither its owner nor a permitted manager. The second rule also covers
			// auth-exempt URLs, and checkAccessPermission with its counting side effects runs only
			// when auth is true.
			if (auth && !checkAccessPermission(bodyReaderServletRequest, accessProfile, serviceInfo)
					|| (!CheckStatus.SUCCESSFUL.equals(serviceInfo.checkStatus) && !StringUtils.equals(user, serviceInfo.userName) && !isPermitedManager)) {
				// 验证发现登录用户没有权限
				sendUnauthorizedResponse(bodyReaderServletRequest, response,
						securityResourceManager.getMessage(SecurityManageResource.UNAUTHORIZED_EXCEPTION));
				return;
			}

			// A malformed link page throws MalformedURLException, an IOException, which
			// handleRequest turns into a 500.
			URL targetUrl = new URL(serviceInfo.linkPage);
			// 代理请求前先为需要设置Host头部的请求设置该值
			String requestHost = bodyReaderServletRequest.getServerName() + ":" + bodyReaderServletRequest.getServerPort();
			if (("https".equals(bodyReaderServletRequest.getScheme()) && bodyReaderServletRequest.getServerPort() == 443)
					|| ("http".equals(bodyReaderServletRequest.getScheme()) && bodyReaderServletRequest.getServerPort() == 80)) {
				requestHost = bodyReaderServletRequest.getServerName();
			}

			// host:port of the real service, with the port filled in by UrlTool when the link page
			// omits it.
			String serviceRequestAuth = targetUrl.getHost() + ":" + UrlTool.getUrlPort(targetUrl);
			String managerToken = getManagerToken(serviceInfo, targetUrl, serviceRequestAuth);

			// A null credential makes tokenNeeded false and appendCredentialToken a no-op.
			Credential credential = credentialComponent.getCredential(serviceInfo.credentialId);
			boolean tokenNeeded = credential != null
					&& (credential.config instanceof ArcGISRefreshTokenConfig || credential.config instanceof ArcGISGenerateTokenConfig);

			AtomicBoolean isArcgisRestService = new AtomicBoolean(false);

			// Any service type whose name starts with ARCGIS_REST counts, so variants of that type
			// also fetch a token.
			Optional.ofNullable(serviceInfo.type)
					.ifPresent(t -> ActionOnCondition.of(t.name().startsWith(SourceType.ARCGIS_REST.name()))
							.ifTrue(() -> isArcgisRestService.set(true)));
			// A token from the credential is fetched only when no monitor node supplied one.
			if (StringUtils.isBlank(managerToken) && isArcgisRestService.get() && tokenNeeded) {
				managerToken = getArcgisAccessToken(serviceInfo.id, credential.config);
			}

			// Example: link page query a=1 and no token gives a=1; with manager token T the query
			// becomes token=T and a=1 is dropped; an empty query becomes null so nothing is
			// appended.
			String targetUrlQueryString = targetUrl.getQuery();
			targetUrlQueryString = StringUtils.isEmpty(targetUrlQueryString) ? null : targetUrlQueryString;
			// 有 managerToken 时以 token=managerToken 作为查询串
			targetUrlQueryString = managerToken != null ? "token=" + managerToken : targetUrlQueryString;
			// 免凭据的地址不追加凭据中的令牌参数
			AtomicReference<String> tokenQuery = new AtomicReference<>(targetUrlQueryString);
			// Unless the request is a license request, a TokenAsQueryParamConfig credential adds
			// its parameter pair to whatever query was built above.
			ActionOnCondition.of(isCredentialExempt).orElse(() -> tokenQuery.set(appendCredentialToken(tokenQuery.get(), credential)));

			targetUrlQueryString = tokenQuery.get();
			// The prefix of the proxy path that precedes the real service path; it may be empty or
			// null, as getIdentifyUri explains.
			String defaultServerAddress = getIdentifyUriFromService(serviceInfo);
			String proxiedRequestUri = tool.buildTargetUrl(bodyReaderServletRequest, targetUrl.getProtocol(),
					serviceRequestAuth, defaultServerAddress, targetUrlQueryString);

			// The raw built URL is kept here, before normalizeRequestUrl strips tokenName and
			// encodes it.
			bodyReaderServletRequest.setAttribute(PROXY_TARGET_REQUEST_URL, proxiedRequestUri);
			String targetUrlRequest = normalizeRequestUrl(proxiedRequestUri);
			// 应用授权
			boolean isDesktopUser = StringUtils.equals(user, serviceInfo.userName);
			List<Geometry> spatialPermissionInfo = null;
			// Its result decides whether the tile branch of the spatial check below applies.
			boolean isServiceRestSource = ProxyTool.markTileImageRequest(bodyReaderServletRequest, serviceInfo.type);
			// Geometries are loaded for authorised non-owner tile requests, map query-result
			// posts, data feature posts and data getFeature requests; only tile requests are
			// checked here, and the others only receive the geometries through the request
			// attribute.
			if (auth && !isDesktopUser && (isServiceRestSource || ProxyTool.isMapQueryResultsPost(bodyReaderServletRequest)
					|| ProxyTool.isDataFeaturePost(bodyReaderServletRequest) || ProxyTool.isDataGetFeatureRequest(bodyReaderServletRequest))) {
				// 服务所授权的空间范围
				spatialPermissionInfo = getSpatialRegionGeometries(ResourceEntity.ResourceType.SERVICE, serviceInfo.id, user);

				if (isServiceRestSource) {
					if (SourceType.WMTS.equals(serviceInfo.type)) {
						bodyReaderServletRequest.setAttribute(WMTS_SERVICE_ORIGINAL_URL, serviceInfo.linkPage);
					}
					// A rejected tile gets a blank image, except .mvt requests, which get no body
					// at all; either way nothing is forwarded.
					if (!passedSpatialPermissionCheck(bodyReaderServletRequest, spatialPermissionInfo, serviceInfo.type)) {
						if (!StringUtils.endsWithIgnoreCase(bodyReaderServletRequest.getRequestURI(), ".mvt")) {
							writeBlankTile(bodyReaderServletRequest, response);
						}
						return;
					}
				}
			}

			// Set even when null, so later readers see an explicit null for unrestricted requests.
			bodyReaderServletRequest.setAttribute(ATTR_SPATIALPERMISSIONINFO, spatialPermissionInfo);
			// The key-removing wrapper is applied only to key-authenticated requests whose service
			// type is not OTHERS.
			if (!SourceType.OTHERS.equals(serviceInfo.type) && accessProfile instanceof KeyAccessProfile) {
				bodyReaderServletRequest = new RemoveKeyHttpServletRequestWrapper(bodyReaderServletRequest);
			}
			if (checkJdbcDataServer(serviceInfo)) {
				bodyReaderServletRequest.setAttribute(ATTR_NEED_PROXY_REFERER, true);
			}
			// Forwards with the normalised URL, the Host value computed above, the identify prefix
			// and the un-normalised query string.
			tool.proxyRequest(bodyReaderServletRequest, response, targetUrlRequest, requestHost, defaultServerAddress, targetUrlQueryString);
		}
	}

	protected boolean checkJdbcDataServer(ServiceInfo serviceInfo) {
		// Boolean.TRUE.equals treats a null data item flag as false; only DATA services whose link
		// path starts with /jdbc-data-server qualify, and a malformed link page yields false.
		if (Boolean.TRUE.equals(serviceInfo.isDataItemService) && SourceType.DATA.equals(serviceInfo.type)
				&& StringUtils.isNotEmpty(serviceInfo.linkPage)) {
			try {
				URL url = new URL(serviceInfo.linkPage);
				return StringUtils.startsWith(url.getPath(), "/jdbc-data-server");
			} catch (MalformedURLException e) {
				return false;
			}
		}
		return false;
	}

	/**
	 * Example: tokenName key, tokenValue abc and query token=T give token=T&key=abc&tokenName=key;
	 * a blank query gives key=abc&tokenName=key. A blank name or value leaves the query unchanged.
	 */
	private static String appendCredentialToken(String query, Credential credential) {
		String result = query;
		if (credential != null && credential.config instanceof TokenAsQueryParamConfig) {
			TokenAsQueryParamConfig tokenAsQueryParamConfig = (TokenAsQueryParamConfig) credential.config;
			if (!StringUtils.isAnyBlank(tokenAsQueryParamConfig.tokenName, tokenAsQueryParamConfig.tokenValue)) {
				String customTokenQuery = tokenAsQueryParamConfig.tokenName + "=" + tokenAsQueryParamConfig.tokenValue
						+ "&" + "tokenName" + "=" + tokenAsQueryParamConfig.tokenName;
				result = StringUtils.isBlank(query) ? customTokenQuery
						: query + "&" + customTokenQuery;
			}

		}
		return result;
	}

	private static String normalizeRequestUrl(String url) {
		if (StringUtils.isBlank(url)) {
			return url;
		}
		AtomicReference<String> requestUrl = new AtomicReference<>(StringUtils.substringBefore(url, "?"));
		String queryString = StringUtils.substringAfter(url, "?");

		ActionOnCondition.of(StringUtils.isNotBlank(queryString)).ifTrue(
				() -> requestUrl.set(requestUrl.get() + "?" + UrlTool.removeQueryStringParamKeepBlank(queryString, "tokenName")));

		requestUrl.set(Tool.encodeURLWithUTF8(requestUrl.get()));
		return requestUrl.get();
	}

	private static void writeBlankTile(HttpServletRequest request, HttpServletResponse response) throws IOException {
		// Width, height, transparency and format come from request attributes, defaulting to 256,
		// 256, opaque and png; e.g. the defaults give the cache key 256256falsepng.
		if (!ObjectUtils.allNotNull(request, response)) {
			return;
		}
		int defaultTileSize = 256;
		Object widthObj = request.getAttribute("width");
		int width = widthObj == null ? defaultTileSize : NumberUtils.toInt(widthObj.toString(), defaultTileSize);
		Object heightObj = request.getAttribute("height");
		int height = heightObj == null ? defaultTileSize : NumberUtils.toInt(heightObj.toString(), defaultTileSize);
		boolean defaultTransparent = false;
		Object transparentObj = request.getAttribute("transparent");
		boolean transparent = transparentObj == null ? defaultTransparent : BooleanUtils.toBoolean(transparentObj.toString());
		Object formatObj = request.getAttribute("format");
		String format = formatObj == null ? "png" : formatObj.toString();

		String widthHeightTransparent = String.format("%d%d%b%s", width, height, transparent, format);
		byte[] blankImage = blankImageCache.get(widthHeightTransparent);
		if (blankImage == null) {
			BufferedImage image = TileTool.getBlankImage(width, height, transparent);
			// ImageIO writes to a temporary file that is read back into bytes and removed in
			// finally even when encoding throws.
			File temp = File.createTempFile(UUID.uuid(), null);
			try {
				ImageIO.write(image, format, temp);
				blankImage = FileUtils.readFileToByteArray(temp);
			} finally {
				FileUtils.deleteQuietly(temp);
			}
			blankImageCache.put(widthHeightTransparent, blankImage);
		}
		// try-with-resources closes the response stream after the bytes are written.
		try (ServletOutputStream outputStream = response.getOutputStream()) {
			IOUtils.write(blankImage, outputStream);
		}
	}

	/**
	 * Tokens are cached per service id; on a miss a new token is fetched, its expires_in is
	 * treated as seconds and turned into an absolute time in milliseconds, e.g. 3600 becomes now
	 * plus 3,600,000. A missing expires_in becomes 0, so the stored expiry is the current moment.
	 */
	private String getArcgisAccessToken(Integer serviceId, CredentialConfigBase config) {
		ArcgisTokenCache cache = ArcgisTokenCache.getInstance();
		String result = cache.getArcgisServiceAccessToken(serviceId);
		// 重新获取token
		if (StringUtils.isBlank(result)) {
			ArcgisToken arcgisToken = ArcGisTokenUtil.getToken(config);
			arcgisToken.expires_in = Optional.ofNullable(arcgisToken.expires_in).orElse(0L);
			arcgisToken.expires_in = (1000L * (arcgisToken.expires_in)) + System.currentTimeMillis();
			cache.putArcgisServiceToken(serviceId, arcgisToken);
			result = arcgisToken.access_token;
		}
		return result;
	}

	/**
	 * For static resource requests the lookup URL is first replaced by the map service found in
	 * the Referer. Lookups then run in order until one returns a service: path patterns, the
	 * static Referer path, the whole Referer path, and finally the featureResults body.
	 */
	private static ServiceInfo findServiceInfo(HttpServletRequest request, String encodeProxyUrl, String referer)
			throws URISyntaxException {
		String matchedProxyUrl;
		ServiceInfo result = null;
		if (StringUtils.isNotEmpty(referer)) {
			matchedProxyUrl = extractMapProxyPath(referer, encodeProxyUrl);
			if (StringUtils.isNotEmpty(matchedProxyUrl)) {
				encodeProxyUrl = matchedProxyUrl;
			}
		}

		result = findServiceInfoByProxyUrl(encodeProxyUrl);
		if (result == null) {
			result = findServiceInfoFromArcgisStatic(request, encodeProxyUrl);
		}
		if (result == null) {
			result = findServiceInfoFromReferer(request);
		}
		if (result == null) {
			result = findServiceInfoFromFeatureResults(request, encodeProxyUrl);
		}
		return result;
	}

	/**
	 * 根据编码后的URL查找服务
	 * 
	 * @throws URISyntaxException
	 * @throws UnsupportedEncodingException
	 */
	protected ServiceInfo getServiceFromCacheOrDBByEncodeProxyUrl(HttpServletRequest request, String encodeProxyUrl)
			throws URISyntaxException, UnsupportedEncodingException {
		// The first pass uses the Referer as sent; only if nothing is found is it URL-decoded and
		// the chain run again, and both results pass through the representations handling.
		ServiceInfo result;
		// 结合referer查找服务
		String referer = request.getHeader("referer");
		result = findServiceInfo(request, encodeProxyUrl, referer);
		// 未找到时对referer进行解码后再查找
		if (result == null) {
			if (StringUtils.isNotEmpty(referer)) {
				// URLDecoder also turns plus signs into spaces, so the second pass can match
				// Referers that carry encoded paths.
				referer = URLDecoder.decode(referer, StandardCharsets.UTF_8.name());
			}
			result = findServiceInfo(request, encodeProxyUrl, referer);
		}

		return processRepresentationsUrl(request, result, encodeProxyUrl);
	}

	/*
	 * 处理 representations 形式的请求地址：找到服务时记录请求地址与服务代理地址的对应关系；
	 * 未找到服务且 Referer 为 representations 地址时，用记录的代理地址查找服务。
	 */
	protected ServiceInfo processRepresentationsUrl(HttpServletRequest request, ServiceInfo resultService,
			String requestUrl) throws URISyntaxException {
		/* 检查是否为 representations 形式的请求Url */
		Pattern pattern = Pattern.compile(".*/representations/*/.*");
		// The pattern needs at least one slash after representations, e.g.
		// /x/representations/1/tile matches but /x/representations does not. A found service
		// records its proxiedUrl for the request URI; a miss with a representations Referer looks
		// that URI up instead.
		Matcher matcher = pattern.matcher(requestUrl);
		String referer = request.getHeader("Referer");
		if (resultService != null && matcher.matches()) {
			// 存储相对请求地址与服务代理地址的对应关系
			String relativeRequestUrl = request.getRequestURI()
					+ (StringUtils.isNotEmpty(request.getQueryString()) ? "?" + request.getQueryString() : "");
			// The key is the request URI plus query, matching the key rebuilt from the Referer in
			// the branch below.
			AtomicReference<String> reference = new AtomicReference<>(relativeRequestUrl);

			Optional.ofNullable(resultService)
					.flatMap(s -> Optional.ofNullable(s.proxiedUrl))
					.ifPresent(s -> proxiedUrlMap.putIfAbsent(reference.get(), s));
		} else if (resultService == null && StringUtils.isNotEmpty(referer) && pattern.matcher(referer).matches()) {
			String proxyRootUrlPostfix = tool.getProxyRootUrlPostfix();
			String key = referer;
			if (StringUtils.isNotBlank(proxyRootUrlPostfix) && referer.contains(proxyRootUrlPostfix)) {
				key = "/" + referer.substring(referer.indexOf(proxyRootUrlPostfix));
			}

			String relativeRequestUrl = proxiedUrlMap.get(key);
			if (StringUtils.isNotEmpty(relativeRequestUrl)) {
				// The stored proxiedUrl is resolved with an empty Referer, so the static-resource
				// rewrite is skipped on this pass.
				resultService = findServiceInfo(request, relativeRequestUrl, "");
			}
		}
		return resultService;
	}

	private static String extractMapProxyPath(String referer, String requestUrl) throws URISyntaxException {
		// Only static resource requests are rewritten; the raw Referer path is checked first for a
		// vector tile map, then for a rest map. Example: Referer path
		// /portalproxy/abc/services/map/rest/maps/World/x.html gives
		// ${iportalProxyServiceRoot}/abc/services/map/rest/maps/World.
		String result = "";
		String staticResourcePattern = "(/[^/]*){0,2}/services/[^/]*/(restjsr|rest)/static";
		String mapsServicePattern = "(/[^/]*){0,2}/services/[^/]*/rest/maps(/[^/]*){1}";
		String vectorTileMapsPattern = "(/[^/]*){0,2}/services/[^/]*/restjsr/v1/vectortile/maps(/[^/]*){1}";
		Pattern pattern = Pattern.compile(staticResourcePattern);
		Matcher matcher = pattern.matcher(requestUrl);
		if (matcher.find()) {
			// An unparsable Referer throws URISyntaxException, which handleRequest turns into a
			// 500.
			referer = removeProxyRootPrefix(new URI(referer).getRawPath());
			Pattern specialPattern = Pattern.compile(vectorTileMapsPattern);
			Matcher specialMatcher = specialPattern.matcher(referer);
			if (specialMatcher.find()) {
				result = "${iportalProxyServiceRoot}" + specialMatcher.group();
			} else {
				Pattern mvtPattern = Pattern.compile(mapsServicePattern);
				Matcher mvtMatcher = mvtPattern.matcher(referer);
				if (mvtMatcher.find()) {
					result = "${iportalProxyServiceRoot}" + mvtMatcher.group();
				}
			}
		}
		return result;
	}

	// 由请求体中唯一的 datasetNames 项构造数据集地址
	private static String buildDatasetUrlFromBody(HttpServletRequest request, String encodeProxyUrl) throws IOException {
		// Example: body {"datasetNames":["World:Countries"]} with a URL ending
		// /rest/data/featureResults.json gives .../rest/data/datasources/World/datasets/Countries;
		// any other count of names, or a name without exactly one colon, gives an empty string.
		String result = "";
		String jsonString = IOUtils.toString(request.getInputStream(), StandardCharsets.UTF_8.name());
		JSONArray datasetNames = Optional.ofNullable(JSON.parseObject(jsonString))
				.map(body -> body.getJSONArray("datasetNames")).orElse(null);
		if (datasetNames != null && datasetNames.size() == 1) {
			String[] split = datasetNames.getString(0).split(":");
			if (split.length == 2) {
				encodeProxyUrl = StringUtils.substringBeforeLast(encodeProxyUrl, "/featureResults");
				// Each part is URL-encoded so a dataset name containing slashes or spaces stays a
				// single path segment.
				String datasourceName = URLEncoder.encode(split[0], StandardCharsets.UTF_8.name());
				String datasetName = URLEncoder.encode(split[1], StandardCharsets.UTF_8.name());
				result = encodeProxyUrl + "/datasources/" + datasourceName + "/datasets/" + datasetName;
			}
		}
		return result;
	}

	/**
	 * Patterns run against the URL without its placeholder, but each matched prefix is rebuilt on
	 * the original URL, so cache keys keep the placeholder. Example:
	 * .../abc/services/map/rest/maps/World/tileImage.png gives key
	 * ${iportalProxyServiceRoot}/abc/services/map/rest/maps/World.
	 */
	private static ServiceInfo findServiceInfoByProxyUrl(String url) {
		String restServicePattern = "(/[^/]*){0,2}/services/[^/]*/(restjsr|rest)";
		String mapsServicePattern = "(/[^/]*){0,2}/services/[^/]*/rest/maps(/[^/]*){1}";
		String relativeUrl = StringUtils.replace(url, "${iportalProxyServiceRoot}", "");
		Matcher restServiceMatcher = Pattern.compile(restServicePattern).matcher(relativeUrl);
		Matcher mapsServiceMatcher = Pattern.compile(mapsServicePattern).matcher(relativeUrl);
		ServiceInfo result = null;
		boolean fromCache = false;
		boolean fromCom = false;
		// Each specific pattern that matches assigns result, so a later matching pattern replaces
		// an earlier result, even with null.
		if (mapsServiceMatcher.find()) {
			String find = mapsServiceMatcher.group();
			String matchedUrl = url.substring(0, url.indexOf(find)) + find;
			result = proxyCacheComponent.getProxyService(matchedUrl);
			fromCache = true;
		}

		Matcher mvtMatcher = Pattern.compile(vectorTileMapsPattern).matcher(relativeUrl);
		if (mvtMatcher.find()) {
			String find = mvtMatcher.group();
			String matchedUrl = url.substring(0, url.indexOf(find)) + find;
			result = proxyCacheComponent.getProxyService(matchedUrl);
			fromCache = true;
		}

		Matcher scenesServiceMatcher = Pattern.compile(realspaceScenesPattern).matcher(relativeUrl);
		if (scenesServiceMatcher.find()) {
			String find = scenesServiceMatcher.group();
			String matchedUrl = url.substring(0, url.indexOf(find)) + find;
			result = proxyCacheComponent.getProxyService(matchedUrl);
			fromCache = true;
		}

		Matcher datasServiceMatcher = Pattern.compile(realspaceDatasPattern).matcher(relativeUrl);
		if (datasServiceMatcher.find()) {
			String find = datasServiceMatcher.group();
			String matchedUrl = url.substring(0, url.indexOf(find)) + find;
			result = proxyCacheComponent.getProxyService(matchedUrl);
			fromCache = true;
			// The realspace datas branch falls back to the component, first by full proxy URL,
			// then through a subresource whose service is cached under the subresource URL rather
			// than the matched prefix.
			if (result == null) {
				result = serviceInfoComponent.getServiceFromProxyUrl(url);
				if (result == null) {
					ServiceSubresource subRes = serviceInfoComponent.getSubResFromProxyUrl(url);
					if (subRes != null) {
						result = serviceInfoComponent.getServiceInfoById(subRes.getServiceId());
						if (result != null) {
							proxyCacheComponent.addProxyService(subRes.getSubResUrl(), result);
						}
					}
				} else {
					fromCom = true;
				}
			}
		}
		// manager/license 地址
		Matcher managerLicenseServiceMatcher = Pattern.compile(managerLicensePattern).matcher(relativeUrl);
		// License and realspace login URLs resolve through the random-string proxy prefix before
		// /manager/ or /realspace/; an IllegalArgumentException there counts as not found, and a
		// hit is cached under the matched prefix.
		if (managerLicenseServiceMatcher.find()) {
			String find = managerLicenseServiceMatcher.group();
			String matchedUrl = url.substring(0, url.indexOf(find)) + find;
			result = proxyCacheComponent.getProxyService(matchedUrl);
			fromCache = true;
			if (result == null) {
				try {
					result = serviceInfoComponent.getServiceFromRandomStrProxyUrl(url.split("/manager/")[0]);
				} catch (IllegalArgumentException e) {
					result = null;
				}

				if (result != null) {
					proxyCacheComponent.addProxyService(matchedUrl, result);
				}
			}
		}

		// 虚拟地球服务
		Matcher realSpaceServiceMatcher = Pattern.compile(realspaceLoginPattern).matcher(relativeUrl);
		if (realSpaceServiceMatcher.find()) {
			String find = realSpaceServiceMatcher.group();
			String matchedUrl = url.substring(0, url.indexOf(find)) + find;
			result = proxyCacheComponent.getProxyService(matchedUrl);
			fromCache = true;
			if (result == null) {
				try {
					result = serviceInfoComponent.getServiceFromRandomStrProxyUrl(url.split("/realspace/")[0]);
				} catch (IllegalArgumentException e) {
					result = null;
				}
				if (result != null) {
					proxyCacheComponent.addProxyService(matchedUrl, result);
				}
			}
		}

		// The generic rest pattern is tried only when no specific pattern produced a service,
		// because find() is not evaluated once result is set.
		if (result == null && restServiceMatcher.find()) {
			String find = restServiceMatcher.group();
			String matchedUrl = url.substring(0, url.indexOf(find)) + find;
			result = proxyCacheComponent.getProxyService(matchedUrl);
			fromCache = true;
		}

		// 若缓存中未命中
		if (result == null) {
			result = serviceInfoComponent.getServiceFromProxyUrl(url);
			if (result != null) {
				fromCom = true;
			}
		}

		// 以服务的代理地址加入缓存
		if (fromCache && fromCom && result != null) {
			proxyCacheComponent.addProxyService(result.proxiedUrl, result);
		}

		return result;
	}

	private static ServiceInfo findServiceInfoFromArcgisStatic(HttpServletRequest request, String encodeProxyUrl)
			throws URISyntaxException {
		ServiceInfo result = null;
		// Only paths containing /arcgis/rest/static/, ignoring case, with a Referer qualify; the
		// Referer's decoded path goes straight to the component, bypassing the proxy cache.
		if (encodeProxyUrl.toLowerCase().contains("/arcgis/rest/static/") && request.getHeader("Referer") != null) {
			// 尝试使用Referer获取服务信息
			String encodeProxyUrlFromReferer = "${iportalProxyServiceRoot}"
					+ removeProxyRootPrefix(new URI(request.getHeader("Referer")).getPath());
			result = serviceInfoComponent.getServiceFromProxyUrl(encodeProxyUrlFromReferer);
		}
		return result;
	}

	private static ServiceInfo findServiceInfoFromReferer(HttpServletRequest request) throws URISyntaxException {
		ServiceInfo result = null;
		if (request.getHeader("Referer") != null) {
			// The whole Referer path goes through the full pattern and cache lookup, so a page
			// under a service lets its subrequests resolve to that service.
			result = findServiceInfoByProxyUrl(
					"${iportalProxyServiceRoot}" + removeProxyRootPrefix(new URI(request.getHeader("Referer")).getPath()));
		}
		return result;
	}

	private static ServiceInfo findServiceInfoFromFeatureResults(HttpServletRequest request, String encodeProxyUrl) {
		ServiceInfo result = null;
		// Only POST requests to /rest/data/featureResults are considered; a body that cannot be
		// read yields null rather than an error.
		if ("POST".equalsIgnoreCase(request.getMethod()) && encodeProxyUrl.contains("/rest/data/featureResults")) {
			// 尝试从请求body中获取数据集地址
			String serviceRequestUrl = null;
			try {
				serviceRequestUrl = buildDatasetUrlFromBody(request, encodeProxyUrl);
			} catch (IOException e) {
				return null;
			}

			if (StringUtils.isNotEmpty(serviceRequestUrl)) {
				result = findServiceInfoByProxyUrl(serviceRequestUrl);
			}
		}
		return result;
	}

	private static String getIdentifyUriFromService(ServiceInfo serviceInfo) {
		// The placeholder is stripped from proxiedUrl so the prefix is computed on the plain proxy
		// path.
		return getIdentifyUri(StringUtils.replaceOnce(serviceInfo.proxiedUrl, "${iportalProxyServiceRoot}", ""),
				serviceInfo.linkPage);
	}

	private String getManagerToken(ServiceInfo serviceInfo, URL targetUrl, String serviceRequestAuth) {
		String managerToken = null;
		// Only data item services get a manager token; the token belongs to the monitor node
		// hosting the service.
		if (serviceInfo.isDataItemService) { // 数据服务取所在监控节点的 managerToken
			String monitorNodeAddress;
			Pattern pattern = Pattern.compile(restServicePattern);
			Matcher restServiceMatcher = pattern.matcher(serviceInfo.linkPage);
			if (restServiceMatcher.find()) { // rest服务类型的节点地址包含路径的第一段
				monitorNodeAddress = targetUrl.getProtocol() + "://" + serviceRequestAuth + "/"
						+ StringUtils.split(targetUrl.getPath(), '/')[0];
			} else {
				monitorNodeAddress = targetUrl.getProtocol() + "://" + serviceRequestAuth;
			}
			// No node registered under that address leaves the token null.
			MonitorNodeInfo monitorNodeInfo = getMonitorNode(monitorNodeAddress);
			if (monitorNodeInfo != null) {
				managerToken = monitorNodeInfo.managerToken;
			}
		}
		return managerToken;
	}

	protected MonitorNodeInfo getMonitorNode(String monitorNodeAddress) {
		return MonitorNodesInfoUtils.getInstance().getMonitorNodeInfoByAddress(monitorNodeAddress);
	}

	private AccessProfile authenticateUser(HttpServletRequest request) {
		// Returns the first non-null profile in list order, or null when every authenticator
		// returns null.
		AccessProfile accessProfile = null;
		for (UserAuthenticator userAuthenticator : userAuthenticatorList) {
			accessProfile = userAuthenticator.authenticate(request);
			if (accessProfile != null) {
				break;
			}
		}
		return accessProfile;
	}

	/**
	 * synchronized on the servlet instance, so quota lookups and counts for all requests run one
	 * at a time. A null profile is denied outright, before any counting.
	 */
	private synchronized boolean checkAccessPermission(HttpServletRequest request, AccessProfile accessProfile,
			ServiceInfo serviceInfo) {
		if (accessProfile == null) {
			return false;
		}

		if (accessProfile instanceof KeyAccessProfile) {
			KeyAccessProfile keyAccessProfile = (KeyAccessProfile) accessProfile;
			KeyResourceSearchParameter resourceParam = new KeyResourceSearchParameter();
			resourceParam.keycodeId = keyAccessProfile.getKeyInfo().id;
			resourceParam.resourceId = serviceInfo.id;
			resourceParam.resourceType = KeyResourceTypeEnum.SERVICE;
			// The local path reads quota through the proxy cache plus in-memory counts; when
			// SupermapOnlineUtil.isSuperMapOL() is true the count component is asked directly.
			List<KeyResourceQuotaInfo> quotaInfos = !SupermapOnlineUtil.isSuperMapOL() ? getKeyQuotaInfos(resourceParam)
					: keyCountComponent.getKeyResourceQuotaInfos(resourceParam).content;
			if (!CollectionUtils.isEmpty(quotaInfos)) {
				keyAccessProfile.setQuotaInfo(quotaInfos.get(0));
			}
		}

		// Access records, key counts and the accessed service id are recorded only for allowed
		// requests.
		boolean isAllowedAccess = isPermitted(request, serviceInfo, accessProfile);
		if (isAllowedAccess) {
			addAccessRecord(request, serviceInfo, accessProfile);
			if (accessProfile instanceof KeyAccessProfile) {
				if (!SupermapOnlineUtil.isSuperMapOL()) {
					tool.increaseKeyAccessCount(((KeyAccessProfile) accessProfile).getQuotaInfo());
				} else {
					keyCountComponent.increaseKeyAccessCount(((KeyAccessProfile) accessProfile).getQuotaInfo());
				}
			}
			tool.recordAccessedServiceId(serviceInfo.id);
		}
		return isAllowedAccess;
	}

	private List<KeyResourceQuotaInfo> getKeyQuotaInfos(KeyResourceSearchParameter resourceParam) {
		// Example key: key 12, service 34 and type SERVICE give
		// 12&34&SERVICE&keyResourceQuotaInfo, also used as the in-memory count key.
		String cacheKey = resourceParam.keycodeId + "&" + resourceParam.resourceId + "&" + resourceParam.resourceType
				+ "&keyResourceQuotaInfo";

		List<KeyResourceQuotaInfo> quotaInfos = proxyCacheComponent.getKeyResourceQuotaInfos(cacheKey);
		if (quotaInfos == null) {
			quotaInfos = loadKeyQuotaInfos(resourceParam);
		}

		KeyResourceQuotaInfo quotaInfo = null;
		if (CollectionUtils.isNotEmpty(quotaInfos)) {
			// The first quota is cloned before the in-memory count is added, so the cached entry
			// keeps its stored usedCount. Without quota the returned list holds one null element,
			// which the caller passes to setQuotaInfo.
			quotaInfo = quotaInfos.get(0).clone();
			quotaInfo.usedCount += tool.getAtomicKeyAccessCountFromCache(cacheKey).get();
		}
		List<KeyResourceQuotaInfo> resultQuotaInfos = new ArrayList<>();
		resultQuotaInfos.add(quotaInfo);
		return resultQuotaInfos;
	}

	/**
	 * Synchronized and re-checked so concurrent misses on one servlet instance load from the count
	 * component once; a copy of the list is cached.
	 */
	private synchronized List<KeyResourceQuotaInfo> loadKeyQuotaInfos(KeyResourceSearchParameter resourceParam) {
		String cacheKey = resourceParam.keycodeId + "&" + resourceParam.resourceId + "&" + resourceParam.resourceType
				+ "&keyResourceQuotaInfo";
		List<KeyResourceQuotaInfo> quotaInfos = proxyCacheComponent.getKeyResourceQuotaInfos(cacheKey);
		if (quotaInfos == null) {
			quotaInfos = keyCountComponent.getKeyResourceQuotaInfos(resourceParam).content;
			proxyCacheComponent.addKeyResourceQuotaInfo(cacheKey, new ArrayList<>(quotaInfos));
		}
		return quotaInfos;
	}

	protected boolean isPermitted(HttpServletRequest request, ServiceInfo serviceInfo, AccessProfile accessProfile) {
		// Every authorizer must allow; the first refusal returns false, and an empty list allows.
		boolean isAllowedAccess = true;
		for (AccessAuthorizer accessAuthorizer : accessAuthorizerList) {
			isAllowedAccess = accessAuthorizer.isPermitted(request, accessProfile, serviceInfo);
			if (!isAllowedAccess) {
				return isAllowedAccess;
			}
		}
		return isAllowedAccess;
	}

	protected void addAccessRecord(HttpServletRequest request, ServiceInfo serviceInfo, AccessProfile accessProfile) {
		// The record is built only when the tool has access statistics enabled.
		if (tool.isAccessStatisticsEnabled()) {
			recordAccess(request, serviceInfo, accessProfile);
		}
	}

	private static void recordAccess(HttpServletRequest request, ServiceInfo serviceInfo, AccessProfile accessProfile) {
		ProxyServiceAccessRecord proxyServiceAccessRecord = buildAccessRecord(request, accessProfile, serviceInfo);
		// The record is only attached to the request here, under ATTR_SERVICEACCESSRECORD.
		request.setAttribute(ATTR_SERVICEACCESSRECORD, proxyServiceAccessRecord);
	}

	private static ProxyServiceAccessRecord buildAccessRecord(HttpServletRequest request, AccessProfile accessProfile,
			ServiceInfo serviceInfo) {
		ProxyServiceAccessRecord proxyServiceAccessRecord = new ProxyServiceAccessRecord();
		proxyServiceAccessRecord.serviceId = serviceInfo.id;
		proxyServiceAccessRecord.serviceName = serviceInfo.resTitle;
		proxyServiceAccessRecord.serviceLinkPage = serviceInfo.linkPage;
		User user = accessProfile.getUser();
		// A profile without a user is recorded as GUEST; for key profiles the key owner's name
		// replaces it below.
		if (user == null) {
			proxyServiceAccessRecord.userName = "GUEST";
		} else {
			proxyServiceAccessRecord.userName = user.name;
		}
		proxyServiceAccessRecord.method = request.getMethod();
		proxyServiceAccessRecord.remoteAddress = HttpClientInfoUtil.getRemoteAddress(request);
		proxyServiceAccessRecord.time = System.currentTimeMillis();
		proxyServiceAccessRecord.requestURL = request.getRequestURL().toString();
		proxyServiceAccessRecord.queryString = request.getQueryString();

		if (accessProfile instanceof KeyAccessProfile) {
			KeyAccessProfile keyAccessProfile = (KeyAccessProfile) accessProfile;
			KeyInfo keyInfo = keyAccessProfile.getKeyInfo();
			proxyServiceAccessRecord.keyId = keyInfo.id;
			proxyServiceAccessRecord.keyName = keyInfo.name;
			proxyServiceAccessRecord.key = keyInfo.key;
			proxyServiceAccessRecord.userName = keyInfo.userName;
		}
		return proxyServiceAccessRecord;
	}

	/**
	 * Example: proxy path /a1b2c3d4/iserver/services/map/rest and link path
	 * /iserver/services/map/rest give 6 and 5 split parts, so the result is /a1b2c3d4. A path
	 * under 9 characters gives an empty string; a root link path gives the first 9 characters; no
	 * extra segments or a malformed link page give null.
	 */
	protected static String getIdentifyUri(String encodeProxyUrl, String linkPage) {
		try {
			// 根据代理地址和服务地址的真实路径确定identifyUri
			if (StringUtils.isBlank(encodeProxyUrl) || encodeProxyUrl.length() < 9) {
				return "";
			}
			String serviceInfoPath = new URL(linkPage).getPath();
			if (org.apache.commons.lang3.StringUtils.isEmpty(serviceInfoPath) || "/".equals(serviceInfoPath)) {
				return encodeProxyUrl.substring(0, 9);
			}
			String[] path = encodeProxyUrl.split("/");
			String[] relativePath = serviceInfoPath.split("/");
			if (path.length <= relativePath.length) {
				return null;
			}
			return encodeProxyUrl.substring(0, encodeProxyUrl.indexOf(serviceInfoPath));
		} catch (MalformedURLException e) {
			logger.info("url is malformed:" + e.getMessage(), e);
		}
		return null;
	}

	static String getLoginUrl(HttpServletRequest request) {
		// Root URL of the portal from PlaceholderUtils plus /web/login.
		StringBuilder builder = new StringBuilder();
		PlaceholderUtils utils = new PlaceholderUtils();
		String rootURL = utils.getRootURL(request);
		builder.append(rootURL);
		builder.append("/web/login");
		return builder.toString();
	}

	protected static void setResourceNotFoundResponse(HttpServletResponse servletResponse) throws IOException {
		// Fixed HTML 404 body; the writer is closed, which commits the response.
		String result = "<html>\n" + "<head><title>404 Not Found</title></head>\n"
				+ "<body bgcolor=\"white\">\n" + "<center><h1>404 Not Found</h1></center>\n" + "<hr></body>\n" + "</html>";
		servletResponse.setStatus(Status.CLIENT_ERROR_NOT_FOUND.getCode());
		servletResponse.setContentType("text/html");
		PrintWriter printWriter = servletResponse.getWriter();
		printWriter.write(result);
		printWriter.close();
	}

	protected static void setTooManyRequestResponse(HttpServletResponse servletResponse) {
		try {
			// Status 429 with the localised message and a UTF-8 content type; an I/O failure is
			// only logged.
			String result = "<html>\n" + "<head><title>429 Too Many Requests</title></head>\n"
					+ "<body bgcolor=\"white\">\n" + "<center><h1>"
					+ keyResourceManager.getMessage(IPortalKeyResource.TOO_MANY_REQUESTS) + "</h1></center>\n"
					+ "<hr></body>\n" + "</html>";
			servletResponse.setStatus(429);
			servletResponse.setContentType("text/html;charset=utf-8");
			PrintWriter printWriter = null;
			printWriter = servletResponse.getWriter();
			printWriter.write(result);
			printWriter.close();
		} catch (IOException e) {
			logger.warn(e.getMessage());
			logger.info(e.getMessage(), e);
		}

	}

	private void sendUnauthorizedResponse(HttpServletRequest servletRequest, HttpServletResponse servletResponse,
			String errorMsg) {
		try {
			// The denied application reads these two request attributes; the forward goes through
			// a dispatcher bound to deniedServlet, and any failure is only logged.
			UnauthorizedResult unauthorizedResult = new UnauthorizedResult();
			unauthorizedResult.contextPath = servletRequest.getContextPath();
			unauthorizedResult.errorMsg = errorMsg;

			Map<String, Object> map = getUnauthorizeVariables(servletRequest);

			servletRequest.setAttribute("iportal_unauthorise_result", unauthorizedResult);
			servletRequest.setAttribute("iportal_unauthorise_result_customVariables", map);
			WebAppRequestDispatcher requestDispatcher = new WebAppRequestDispatcher("//", deniedServlet);
			requestDispatcher.forward(servletRequest, servletResponse);
		} catch (Exception e) {
			logger.warn(e.getMessage());
			logger.info(e.getMessage(), e);
		}
	}

	public Map<String, Object> getUnauthorizeVariables(HttpServletRequest servletRequest) {
		// Login URL and flag are added only when tool.isSuperMapOL() is true; otherwise the map is
		// empty.
		Map<String, Object> map = new HashMap<>();
		if (tool.isSuperMapOL()) {
			map.put("loginUrl", getLoginUrl(servletRequest));
			map.put("isSupermapOL", true);
		}
		return map;
	}

	/**
	 * 匹配特殊的URL，例如 /favicon.ico，返回把端口替换为本地端口后的地址。
	 *
	 * @param request 请求request
	 * @return 特殊地址对应的请求地址，不是特殊地址时为null
	 */
	protected static String matchSpecialUrl(HttpServletRequest request) {
		String specialUrl = null;

		if ("/favicon.ico".equalsIgnoreCase(request.getRequestURI())) {
			String localPort = String.valueOf(request.getLocalPort());
			specialUrl = request.getRequestURL().toString().replace(localPort, Tool.getLocalPort());
		}

		return specialUrl;
	}

	public static void setServiceInfoComponent(ServiceInfoComponent serviceInfoComponent) {
		ProxyServlet.serviceInfoComponent = serviceInfoComponent;
	}

	public static void setCredentialComponent(CredentialComponent credentialComponent) {
		ProxyServlet.credentialComponent = credentialComponent;
	}

	public static void setPropertiesComponent(PropertiesComponent propertiesComponent) {
		ProxyServlet.propertiesComponent = propertiesComponent;
	}

	public static PropertiesComponent getPropertiesComponent() {
		return propertiesComponent;
	}

	public static void setSpatialPermissionComponent(SpatialPermissionComponent spatialPermissionComponent) {
		ProxyServlet.spatialPermissionComponent = spatialPermissionComponent;
	}

	public static void setTool(ProxyTool proxyTool) {
		// The tool receives the component values at this moment; a later component setter call
		// does not reach it unless setTool runs again.
		tool = proxyTool;
		tool.setServiceInfoComponent(serviceInfoComponent);
		tool.setProxyCacheComponent(proxyCacheComponent);
		tool.setKeyCountComponent(ProxyServlet.keyCountComponent);
		tool.setKeyComponent(keyComponent);
	}

	public static void setDeniedServlet(JaxrsServletForJersey deniedServlet) {
		ProxyServlet.deniedServlet = deniedServlet;
	}

	@Override
	public void destroy() {
		// Clearing both lists makes the next initBean rebuild the default chains.
		tool.destroy();
		setAccessAuthorizerList(null);
		setUserAuthenticatorList(null);
	}

	protected boolean passedSpatialPermissionCheck(HttpServletRequest request,
												   List<Geometry> permitedRegionGeometries, SourceType sourceType) {
		// A null or empty region list means no restriction, and the request is allowed.
		if (CollectionUtils.isEmpty(permitedRegionGeometries)) {
			return true;
		}
		boolean allowedRequest = true;
		try {
			allowedRequest = GeoUtil.isAllowedRequest(request, permitedRegionGeometries, sourceType);
		} catch (IOException e) {
			// A read failure while checking counts as denied, so the caller serves a blank tile.
			logger.warn(e.getMessage(), e);
			allowedRequest = false;
		}
		return allowedRequest;
	}

	private List<Geometry> getSpatialRegionGeometries(ResourceEntity.ResourceType resType, Integer resId, String user) {
		// Example key: user GUEST and service 42 give GUEST&42; the resource type is not part of
		// the key.
		String cacheKey = user + "&" + resId.toString();
		List<Geometry> cacheGeometList = spatialRegionCache.getCache(cacheKey);

		if (cacheGeometList == null) {
			List<String> geometryStrList = spatialPermissionComponent.getSpatialScopeValuesByUser(resType, resId, user,
					SpatialPermission.SpatialScopeType.REGION);
			// Non-REGION geometries are dropped, and an empty list is cached too, so a user with
			// no regions is not queried again until the entry expires.
			cacheGeometList = new ArrayList<>();
			if (CollectionUtils.isNotEmpty(geometryStrList)) {
				for (String geometryStr : geometryStrList) {
					Geometry geometry = JSON.parseObject(geometryStr, Geometry.class);
					if (geometry.type.equals(GeometryType.REGION)) {
						cacheGeometList.add(geometry);
					}
				}
			}
			spatialRegionCache.putCache(cacheKey, cacheGeometList);
		}
		return cacheGeometList;
	}

	private String getFileExtension(String url) {
		String ext = null;
		if (url != null && url.contains("/")) {
			url = url.substring(url.lastIndexOf('/') + 1);
		}
		if (url != null && url.contains(".")) {
			ext = url.substring(url.lastIndexOf('.') + 1).trim();
		}
		if (ext == null || ext.equals("") || ext.matches("^\\d.*")) {
			ext = "html";
		}
		return ext;
	}
}
