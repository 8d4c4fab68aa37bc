/*
 * Serves the REST collection of registered map services: listing, registering, verifying,
 * deleting, sharing, enabling and checking services, plus managing the root URLs used for batch
 * registration and reporting spatial region limits. Endpoints resolve the current user, validate
 * the request body, then hand persistence and permission checks to the injected components,
 * chiefly serviceInfoComponent; most changing endpoints write an operation log entry only when the
 * component reports success. Registration depends on step order: the link is swapped for a
 * credential-bearing URL for detection and analysis, then restored before saving. Batch
 * registration progress lives in a static map shared by all instances and is pruned of finished
 * tasks on access. Sub-paths for a single service, check infos and apply infos are passed to
 * separate injected resource objects.
 */
package com.torrerio.iportal.web.rest.resources.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.torrerio.iportal.web.commontypes.BatchRegisterSetting;
import com.torrerio.iportal.web.commontypes.CheckInfoSearchParameter;
import com.torrerio.iportal.web.commontypes.Credential;
import com.torrerio.iportal.web.commontypes.CredentialType;
import com.torrerio.iportal.web.commontypes.IportalAuthorizeEntity.PermissionType;
import com.torrerio.iportal.web.commontypes.IportalAuthorizeSetting;
import com.torrerio.iportal.web.commontypes.MapInfo;
import com.torrerio.iportal.web.commontypes.PublishSuggestion;
import com.torrerio.iportal.web.commontypes.ResourceCheckStatusSetting;
import com.torrerio.iportal.web.commontypes.ResourceEntity.ResourceType;
import com.torrerio.iportal.web.commontypes.RootUrlSearchParameter;
import com.torrerio.iportal.web.commontypes.ServiceCheckStatusSetting;
import com.torrerio.iportal.web.commontypes.ServiceEnableSetting;
import com.torrerio.iportal.web.commontypes.ServiceInfo;
import com.torrerio.iportal.web.commontypes.ServiceRegisterException;
import com.torrerio.iportal.web.commontypes.ServiceRootUrl;
import com.torrerio.iportal.web.commontypes.ServiceRootUrlStatusSetting;
import com.torrerio.iportal.web.commontypes.ServiceSceneInfo;
import com.torrerio.iportal.web.commontypes.ServiceSearchParameter;
import com.torrerio.iportal.web.commontypes.SourceType;
import com.torrerio.iportal.web.commontypes.SpatialPermission.SpatialScopeType;
import com.torrerio.iportal.web.commontypes.StatSummary;
import com.torrerio.iportal.web.components.CheckInfoComponent;
import com.torrerio.iportal.web.components.CredentialComponent;
import com.torrerio.iportal.web.components.DataItemComponent;
import com.torrerio.iportal.web.components.DataPublisher;
import com.torrerio.iportal.web.components.DepartmentComponent;
import com.torrerio.iportal.web.components.IportalResourceComponent;
import com.torrerio.iportal.web.components.IportalSecurityComponent;
import com.torrerio.iportal.web.components.ResStatisticsComponent;
import com.torrerio.iportal.web.components.ServiceInfoComponent;
import com.torrerio.iportal.web.components.SpatialPermissionComponent;
import com.torrerio.iportal.web.rest.JaxrsResource;
import com.torrerio.iportal.web.rest.Logined;
import com.torrerio.iportal.web.rest.resources.IPortalResource;
import com.torrerio.iportal.web.rest.resources.IportalServiceResourceCommon;
import com.torrerio.iportal.web.utils.BatchTaskRate;
import com.torrerio.iportal.web.utils.HarvestTool;
import com.torrerio.iportal.web.utils.IPortalRestServiceInfoAnalyzer;
import com.torrerio.iportal.web.utils.IportalPermissionUtils;
import com.torrerio.iportal.web.utils.IportalResourceUtil;
import com.torrerio.iportal.web.utils.ListTool;
import com.torrerio.iportal.web.utils.PlaceholderUtils;
import com.torrerio.iportal.web.utils.ServiceInfoAnalyzer;
import com.torrerio.iportal.web.utils.ServiceInfoAnalyzerGenerator;
import com.torrerio.iportal.web.utils.ServiceProxiedUrlUtils;
import com.torrerio.iportal.web.utils.SupermapOnlineUtil;
import com.torrerio.iportal.web.utils.SynchronizeSubresourceTool;
import com.torrerio.iportal.web.utils.UrlTool;
import com.torrerio.iportal.web.utils.datapublishment.MonitorNodesInfoUtils;
import com.torrerio.server.config.IportalServiceProxy;
import com.torrerio.server.config.MonitorNodeInfo;
import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.components.commontypes.GeometryType;
import com.torrerio.services.components.commontypes.Page;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.MethodResult;
import com.torrerio.services.security.User;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.OperationResourceManager;
import com.torrerio.services.util.TypedResourceManager;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.core.Context;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.restlet.data.Status;
import org.slf4j.cal10n.LocLogger;
import org.springframework.beans.factory.annotation.Autowired;

@JaxrsResource
public class IportalServicesResource extends IportalJaxrsResourceBase implements IportalServiceResourceCommon {

	/**
	 * Message source for the localized texts used as HttpException bodies; the same manager backs
	 * the class logger.
	 */
	private static TypedResourceManager<IPortalResource> resourceManager = new TypedResourceManager<IPortalResource>(
			IPortalResource.class);
	private final static LocLogger logger = LogUtil.getLocLogger(IportalServicesResource.class,
			resourceManager);

	@Autowired
	protected IportalSecurityComponent securityComponent;

	@Autowired
	ServiceInfoComponent serviceInfoComponent;

	@Autowired
	DepartmentComponent department;

	@Autowired
	CheckInfoComponent checkInfoComponent;
	@Autowired
	ResStatisticsComponent resStatisticsComponent;

	@Autowired
	IportalResourceComponent resourceComponent;

	/**
	 * Gates only the root URL operations: when false, or when the caller is an admin, root URLs
	 * are read and changed without the department user filter. Set from the department setting in
	 * the public constructor or through setDepartmentEnabled.
	 */
	@Deprecated
	private boolean departmentEnabled = false;

	@Autowired
	private DataPublisher dataPublisher;
	@Autowired
	private DataItemComponent dataItemComponent;

	@Autowired
	SpatialPermissionComponent spatialPermissionComponent;

	/**
	 * One instance is returned for every /{id} request by getIportalServiceResource.
	 */
	@Autowired
	private IportalServiceResource iportalServiceResource = new IportalServiceResource();

	@Autowired
	private IportalApplyInfosResource iportalApplyInfosResource = new IportalApplyInfosResource();
	@Autowired
	private CredentialComponent credentialComponent;

	@Autowired
	private ResourceCheckInfosResource resourceCheckInfosResource = new ResourceCheckInfosResource();

	@Autowired
	private ResourceCheckStatusResource resourceCheckStatusResource = new ResourceCheckStatusResource();

	/**
	 * Used only to pick a publishing node at random in getPublishSuggestion.
	 */
	Random random = new Random();

	/**
	 * Separate message bundle and logger for operation entries; the changing endpoints write one
	 * entry after a change reported as successful, suffixed with
	 * UrlTool.getOpeLogPostfix(request).
	 */
	private final static OperationResourceManager operationResourceManager = new OperationResourceManager(
			"com.torrerio.iportal.web.rest.resources.IPortalResource");
	private static LocLogger operationLogger = LogUtil.getOperationLocLogger(IportalServicesResource.class,
			operationResourceManager);

	/**
	 * Reads the department flag once at construction, so later setting changes are not seen by an
	 * existing instance. Missing portal or department settings leave it false.
	 */
	public IportalServicesResource() {
		if (settingManager.getIportalSetting() != null
				&& settingManager.getIportalSetting().departmentSetting != null) {
			this.departmentEnabled = settingManager.getIportalSetting().departmentSetting.enable;
		}
	}

	/**
	 * Takes the components directly instead of autowiring; fields it does not set, such as
	 * dataPublisher, dataItemComponent and spatialPermissionComponent, stay null, and
	 * departmentEnabled stays false until setDepartmentEnabled is called.
	 */
	IportalServicesResource(ServiceInfoComponent serviceInfoComponent,
			CheckInfoComponent checkInfoComponent,
			ResStatisticsComponent resStatisticsComponent,
			IportalResourceComponent resourceComponent, CredentialComponent credentialComponent,
			DepartmentComponent department) {

		this.serviceInfoComponent = serviceInfoComponent;
		this.checkInfoComponent = checkInfoComponent;
		this.resStatisticsComponent = resStatisticsComponent;
		this.resourceComponent = resourceComponent;
		this.credentialComponent = credentialComponent;

		this.department = department;
	}

	void setDepartmentEnabled(boolean departmentEnabled) {
		this.departmentEnabled = departmentEnabled;
	}

	/**
	 * Lists services matching the query string. The steps run in a fixed order: reject
	 * contradictory filters, normalize keywords, refresh visit statistics if a visit window is
	 * set, query, replace placeholders, apply proxy and ownership rules to links, hide addresses
	 * the caller may not read, then resolve thumbnails.
	 */
	@GET
	public Page<ServiceInfo> getServiceInfos(@Context HttpServletRequest request) {

		ServiceSearchParameter parameter = UrlTool.buildServiceSearchParameter(request);

		// Filtering to given directories and to services outside any directory contradict each
		// other, so both together is rejected with 400.
		if (parameter.dirIds != null && parameter.dirIds.length > 0
				&& parameter.isNotInDir != null && parameter.isNotInDir == true) {
			throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
					resourceManager.getMessage(
							IPortalResource.IPORTALRESOURCE_DIRIDS_AND_ISNOTINDIR_EXIST_AT_SAME_TIME));
		}
		IportalServiceProxy serviceProxy = settingManager.getIportalSetting() != null
				? settingManager.getIportalSetting().serviceProxy : null;
		// When a proxy is configured but access statistics are off, the visit window is cleared,
		// so no visit summary runs below and the query gets no visit bounds. With no proxy setting
		// at all the window is kept.
		if (Objects.nonNull(serviceProxy)) {
			if (!serviceProxy.enableAccessStatistics) {
				parameter.visitStart = null;
				parameter.visitEnd = null;
			}
		}

		User currentUser = getCurrentUser();

		parameter.currentUser = currentUser;

		// Stored URLs use a placeholder for the directory services root, so each keyword
		// containing the live root also gets a placeholder variant while the original stays.
		// Example: with root R, keyword R/map yields ${iportalDirectoryServicesRootUrl}/map
		// followed by R/map; a keyword without R passes through once.
		if (parameter.keywords != null) {
			List<String> allKeywords = new ArrayList<>();
			String directoryServicesRootURL = new PlaceholderUtils().getDirectoryServicesRootURL(request);
			for (int j = 0; j < parameter.keywords.length; j++) {
				if (parameter.keywords[j].contains(directoryServicesRootURL)) {
					allKeywords.add(parameter.keywords[j].replace(directoryServicesRootURL,
							"${iportalDirectoryServicesRootUrl}"));
				}
				allKeywords.add(parameter.keywords[j]);
			}
			parameter.keywords = allKeywords.toArray(new String[allKeywords.size()]);

			// Runs after the directory-root expansion, so both the originals and the placeholder
			// variants can also be rewritten for the proxy root.
			replaceProxyRootInKeywords(request, parameter);

		}
		// A positive start or end of the visit window triggers an incremental hourly visit summary
		// before the query runs; the SuperMapOL check picks which summary source is used.
		if ((parameter.visitStart != null && parameter.visitStart > 0)
				|| (parameter.visitEnd != null && parameter.visitEnd > 0)) {
			if (SupermapOnlineUtil.isSuperMapOL()) {
				resStatisticsComponent
						.summaryResAccessRecordIncrementally(StatSummary.SummaryItem.SERVICE_VISIT_COUNT_PER_HOUR);
			} else {
				resStatisticsComponent
						.summaryResAccessRecordIncrementallyFromES(
								StatSummary.SummaryItem.SERVICE_VISIT_COUNT_PER_HOUR);

			}

		}

		Page<ServiceInfo> pageServiceInfos = serviceInfoComponent.getServiceInfos(parameter);

		PlaceholderUtils placeholderUtils = new PlaceholderUtils();
		Page<ServiceInfo> result = placeholderUtils.replaceServiceInfoPlaceholder(pageServiceInfos, request);

		// With the proxy enabled, proxied URLs are refreshed and rewritten for the host the caller
		// used; the raw linkPage then survives only for an ADMIN or the service's owner, and never
		// for data item services. An anonymous caller always loses it.
		if (serviceProxy != null && serviceProxy.enable) {
			ServiceProxiedUrlUtils.getInstance().ensureProxiedUrlUpdated();
			if (result != null && result.content != null) {
				for (Iterator it = result.content.iterator(); it.hasNext();) {
					ServiceInfo serviceInfo = (ServiceInfo) it.next();
					ServiceProxiedUrlUtils.updataServiceInfoWithRequestHost(request.getServerName(), serviceInfo);
					// 只对 管理员和服务的拥有者 返回非代理的 linkPage
					if (serviceInfo.isDataItemService) {
						serviceInfo.linkPage = null;
					} else if (currentUser == null || (!currentUser.isRole("ADMIN")
							&& !currentUser.name.equals(serviceInfo.userName))) {
						serviceInfo.linkPage = null;
					}

				}
			}
		} else {
			// With the proxy off, the proxiedUrl of each returned service is cleared instead.
			if (result != null && result.content != null) {
				for (Iterator it = result.content.iterator(); it.hasNext();) {
					ServiceInfo serviceInfo = (ServiceInfo) it.next();
					serviceInfo.proxiedUrl = null;
				}
			}
		}

		/**
		 *
		 * 1.根据用户读写权限去掉非授权信息的显示，目前包括linkPage，mapUrl，sceneUrl，proxiedUrl
		 * 2.转换缩略图路径
		 */
		if (result != null && CollectionUtils.isNotEmpty(result.content)) {
			// Applies per-service read permission on top of the proxy rules above, so a link kept
			// there can still be removed here.
			hideRestrictedInfo(result.content);
			String directoryServicesRootURL = placeholderUtils.getDirectoryServicesRootURL(request);
			for (ServiceInfo serviceInfo : result.content) {
				// Thumbnails are resolved against the directory services root of this request.
				serviceInfo.thumbnail = IportalResourceUtil.resolveThumbnail(ResourceType.SERVICE,
						serviceInfo.thumbnail, directoryServicesRootURL);
			}
		}

		return result;
	}

	/**
	 * Acts only when keywords exist, the caller filters on PROXIEDURL and the proxy is enabled:
	 * each keyword has the real proxy root for this host replaced by ${iportalProxyServiceRoot}.
	 * Unlike the directory-root step, this replaces in place without keeping the original.
	 */
	private void replaceProxyRootInKeywords(HttpServletRequest request, ServiceSearchParameter parameter) {
		if (ArrayUtils.isNotEmpty(parameter.keywords)
				&& ArrayUtils.contains(parameter.filterFields, ServiceSearchParameter.FilterField.PROXIEDURL)
				&& settingManager.getIportalSetting().serviceProxy != null
				&& settingManager.getIportalSetting().serviceProxy.enable) {
			String proxyServiceRoot = ServiceProxiedUrlUtils.getRealProxyServiceRoot(request.getServerName(),
					ServiceProxiedUrlUtils.getProxyPort());
			for (int j = 0; j < parameter.keywords.length; j++) {
				parameter.keywords[j] = parameter.keywords[j].replace(proxyServiceRoot,
						"${iportalProxyServiceRoot}");
			}
		}
	}

	/**
	 * Services the caller can neither read nor manage stay in the page but lose linkPage,
	 * proxiedUrl, each map URL and map thumbnail, and each scene URL. Up to two permission lookups
	 * are made per service; the manage check is skipped when read is granted.
	 */
	private void hideRestrictedInfo(List<ServiceInfo> content) {
		User currentUser = getCurrentUser();
		for (ServiceInfo serviceInfo : content) {
			if (!serviceInfoComponent.isPermitReadByServiceId(serviceInfo.id, currentUser)
					&& !serviceInfoComponent.isPermitManageByUser(serviceInfo.id, currentUser)) {
				serviceInfo.linkPage = null;
				serviceInfo.proxiedUrl = null;
				if (CollectionUtils.isNotEmpty(serviceInfo.mapInfos)) {
					for (MapInfo mapInfo : serviceInfo.mapInfos) {
						mapInfo.mapUrl = null;
						mapInfo.mapThumbnail = null;
					}
				}

				if (CollectionUtils.isNotEmpty(serviceInfo.scenes)) {
					for (ServiceSceneInfo scenes : serviceInfo.scenes) {
						scenes.sceneUrl = null;
					}
				}
			}
		}

	}

	/**
	 * Checks a candidate service URL without saving anything. A logged-in user and a linkPage are
	 * required; the link is URL-decoded (falling back to the raw value), the caller's credential
	 * is applied, and online detection runs, with a detection failure turned into 400 by
	 * handleRegisterException. Succeed is true when this user has already registered the same
	 * linkPage, not when the URL is reachable; a reachable new URL returns false.
	 */
	@POST
	@Path(value = "/registers")
	public MethodResult verifyServiceUrl(ServiceInfo serviceInfo) {

		User currentUser = getCurrentUser();

		if (currentUser == null || currentUser.name == null) {
			throw new HttpException(Status.CLIENT_ERROR_UNAUTHORIZED,
					resourceManager.getMessage(IPortalResource.ALLRESOURCE_IPORTAL_LOGIN_FIRST));
		}

		if (serviceInfo == null || serviceInfo.linkPage == null) {
			throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
					resourceManager.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_NULL, "serviceInfo"));
		}

		// The analyzer is built from the request's original, still-encoded linkPage, while
		// detection uses the decoded credential-bearing URL.
		ServiceInfoAnalyzer serviceAnalyzer = ServiceInfoAnalyzerGenerator.getInstance().generate(serviceInfo);

		String decodedUrl = null;
		try {
			decodedUrl = URLDecoder.decode(serviceInfo.linkPage, "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			decodedUrl = serviceInfo.linkPage;
			logger.info(e1.getMessage(), e1);
		}
		try {
			String linkPageUsingCredential = UrlTool.buildRequestUrlWithCredential(decodedUrl,
					getCredentialForUser(serviceInfo.credentialId, currentUser.name));
			onlineDetection(serviceInfo, serviceAnalyzer, linkPageUsingCredential, null);
		} catch (ServiceRegisterException e) {
			handleRegisterException(e);
		}
		serviceInfo.setUserName(currentUser.name);
		MethodResult result = new MethodResult();
		result.setSucceed(serviceInfoComponent.isRegistered(serviceInfo.linkPage, serviceInfo.userName));
		return result;
	}

	/**
	 * Registers one service for the current user. Validation order matters: required fields and
	 * tags first, then link, title and description taken from metadata, then the URL is probed and
	 * analyzed, credential parameters removed, duplicates rejected, defaults applied and a proxy
	 * URL allocated; only then is the record saved.
	 */
	@Logined
	@POST
	public MethodResult registerServiceInfo(@Context HttpServletRequest request, ServiceInfo serviceInfo) {

		if (serviceInfo == null) {
			throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
					resourceManager.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_NULL, "serviceInfo"));
		}

		if (serviceInfo.type == null) {
			throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
					resourceManager.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_NULL, "serviceInfo.type"));
		}

		if (UrlTool.isTagLengthOverrun(serviceInfo.tags)) {
			throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
					resourceManager.getMessage(IPortalResource.ALLRESOURCE_PARAM_TAG_LENGTH_IS_OVERRUN, "service"));
		}

		// 不予存储对服务赋的系统标签
		if (serviceInfo.tags != null) {
			serviceInfo.tags.remove("SYSTEM_TAG_PICKED");
		}

		// linkPage comes from the metadata linkage, not from the request's own linkPage, and this
		// local keeps that credential-free value for the restore before saving. Missing metadata
		// is a 400; title and description are copied from metadata only when non-blank, otherwise
		// the request's values stay.
		String linkPage = null;
		if (serviceInfo.metadata != null) {
			linkPage = serviceInfo.metadata.getDistInfo().getOnLineSrc().getLinkage();
			serviceInfo.metadata.getDistInfo().getOnLineSrc().setLinkage(linkPage);
			serviceInfo.setLinkPage(linkPage);
			if (serviceInfo.metadata.getDataIdInfo() != null
					&& serviceInfo.metadata.getDataIdInfo().getDataIdent() != null
					&& serviceInfo.metadata.getDataIdInfo().getDataIdent().getIdCitation() != null
					&& StringUtils.isNotBlank(serviceInfo.metadata.getDataIdInfo().getDataIdent()
							.getIdCitation().getResTitle())) {

				serviceInfo.setResTitle(
						serviceInfo.metadata.getDataIdInfo().getDataIdent().getIdCitation().getResTitle());
			}

			if (serviceInfo.metadata.getDataIdInfo() != null
					&& serviceInfo.metadata.getDataIdInfo().getDataIdent() != null
					&& StringUtils.isNotBlank(serviceInfo.metadata.getDataIdInfo().getDataIdent().getIdAbs())) {

				serviceInfo.setDescription(serviceInfo.metadata.getDataIdInfo().getDataIdent().getIdAbs());
			}
		} else {
			throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
					resourceManager.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_NULL, "serviceInfo.metadata"));
		}

		// A blank title after both sources is rejected, then its length is checked.
		if (StringUtils.isBlank(serviceInfo.resTitle)) {
			throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
					resourceManager.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_NULL, "serviceInfo.resTitle"));
		}

		IportalResourceUtil.checkResourceNameLength(serviceInfo.resTitle);
		User currentUser = getCurrentUser();
		serviceInfo.setUserName(currentUser.name);


		boolean succeed;

		// Null when no credentialId was sent; a missing credential or one owned by another user
		// ends the request with 400.
		Credential credential = getCredentialForUser(serviceInfo.credentialId, currentUser.name);

		ServiceInfoAnalyzerGenerator instance = ServiceInfoAnalyzerGenerator.getInstance();
		// From here until the restore before saving, serviceInfo.linkPage holds the
		// credential-bearing URL, so the analyzer and detection both see it.
		String origLinkPage = serviceInfo.linkPage;
		String linkPageUsingCredential = UrlTool.buildRequestUrlWithCredential(origLinkPage, credential);
		serviceInfo.linkPage = linkPageUsingCredential;
		ServiceInfoAnalyzer serviceAnalyzer = instance.generate(serviceInfo);
		int totalTry = 0;

		try {
			String url = serviceInfo.linkPage;
			// 如果是 arcgis token 服务需要先 调用获取 token url 再拼接
			// 如果不是 arcgis token 服务 直接使用 serviceInfo.linkPage
			if (SourceType.ARCGIS_REST.equals(serviceInfo.type)
					&& StringUtils.isNotBlank(serviceInfo.tokenRefreshUrl)) {
				// For ArcGIS REST services with a refresh URL, an access_token is fetched and
				// added as the token parameter of the detection URL only; the stored link never
				// carries it. Any failure, including a missing access_token, is caught by the
				// surrounding catch and reported as tokenRefreshUrl is invalid.
				try {
					HttpGet httpGet1 = new HttpGet(serviceInfo.tokenRefreshUrl);
					HttpClient client = UrlTool.getHttpClient(5000);
					HttpResponse accessTokenResponse = client.execute(httpGet1);
					JSONObject jsonToken = JSON.parseObject(
							IOUtils.toString(accessTokenResponse.getEntity().getContent(), "utf-8"));
					String accessToken = jsonToken.getString("access_token");
					if (StringUtils.isNotBlank(accessToken)) {
						url = UrlTool.addOrUpdateUrlParam(url, "token", accessToken);
					} else {
						throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, "Can not get access_token");
					}
				} catch (Exception e) {
					throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, "tokenRefreshUrl is invalid");
				}
			}
			// Only the first cookie of the incoming request is forwarded to detection.
			List<String> cookies = UrlTool.getRequestCookies(request);
			String sessionCookie = CollectionUtils.isNotEmpty(cookies) ? cookies.get(0) : null;
			onlineDetection(serviceInfo, serviceAnalyzer, url, sessionCookie);
		} catch (ServiceRegisterException e) {
			handleRegisterException(e);
		}

		// For portal REST services the analyzer supplies the concrete source type and the scene
		// list, replacing what the client sent.
		if (serviceAnalyzer instanceof IPortalRestServiceInfoAnalyzer) {
			IPortalRestServiceInfoAnalyzer restServiceInfoAnalyzer = (IPortalRestServiceInfoAnalyzer) serviceAnalyzer;
			serviceInfo.setType(restServiceInfoAnalyzer.getRestSourceType());
			serviceInfo.scenes = restServiceInfoAnalyzer.parseServiceScenes();
		}

		// ArcGIS services are refined to a more specific type derived from the metadata linkPage;
		// a result of plain ARCGIS_REST leaves the type as it was.
		if (SourceType.ARCGIS_REST.equals(serviceInfo.type)) {
			SourceType arcgisServiceType = IportalResourceUtil.getArcGISServiceType(linkPage);
			if (!SourceType.ARCGIS_REST.equals(arcgisServiceType)) {
				serviceInfo.setType(arcgisServiceType);
			}

		}

		// Map infos must be parsed here before checkAddedMapNames, which compares against them.
		serviceInfo.setMapInfos(serviceAnalyzer.parseMapInfos());

		// 在真正保存服务信息之前去除凭证的url参数
		removeQueryParamOfCredential(serviceInfo, credential);

		// Runs after removeQueryParamOfCredential, so this duplicate check and the proxy
		// allocation below see linkPage as that call left it.
		if (serviceInfoComponent.isRegistered(serviceInfo.linkPage, serviceInfo.userName)) {
			throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
					resourceManager.getMessage(IPortalResource.IPORTALSERVICERESOURCE_REGISTER_SERVICE_ALREADYREGISTER));
		}

		// New services start enabled, get default permissions for the owner, and take create and
		// update times from the clock at this point.
		serviceInfo.setEnable(true);
		/** 增加默认的权限配置**/
		serviceInfo.authorizeSetting = IportalPermissionUtils.addDefaultPermission(serviceInfo.authorizeSetting,
				currentUser.name);

		serviceInfo.setCreateTime(System.currentTimeMillis());
		serviceInfo.setUpdateTime(System.currentTimeMillis());

		// Services registered here are never data item services; the map and scene name checks
		// must follow the parsing above.
		serviceInfo.isDataItemService = false;
		checkAddedMapNames(serviceInfo);
		checkAddedSceneNames(serviceInfo);
		// 检查是否需要服务代理，若需要则在保存服务之前给其分配代理 url
		if (settingManager.getIportalSetting().serviceProxy != null
				&& settingManager.getIportalSetting().serviceProxy.enable) {
			// The proxy URL is assigned before saving so it is stored with the record; a malformed
			// link becomes 400.
			try {
				serviceInfo.proxiedUrl = ServiceProxiedUrlUtils.getInstance()
						.getAvailableProxiedUrl(serviceInfo.linkPage);
			} catch (MalformedURLException e) {
				throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, e.getMessage(), e);
			}
		}
		// Restores the metadata linkPage so the saved record does not hold the credential-bearing
		// URL used for detection.
		serviceInfo.linkPage = linkPage;
		succeed = serviceInfoComponent.addServiceInfo(serviceInfo);
		MethodResult result = new MethodResult();
		result.setSucceed(succeed);
		// On success the result carries the new id, its location formed by appending the id to
		// this resource's URL, and the checkStatus set on the service, e.g. id 42 gives location
		// <resource URL>42.
		if (succeed) {
			serviceInfoComponent.saveAddedMapThumbnails(serviceInfo.isDataItemService);
			result.setNewResourceID(serviceInfo.getId().toString());
			result.setNewResourceLocation(getResourceURL(request) + result.getNewResourceID());
			HashMap<String, Object> customResult = new HashMap<>();
			customResult.put("checkStatus", serviceInfo.checkStatus);
			result.setCustomResult(customResult);

		}

		if (succeed) {
			operationLogger.info(operationResourceManager.getMessage(
					IPortalResource.IPORTAL_SERVICES_RESOURCE_POST, serviceInfo.getId().toString())+UrlTool.getOpeLogPostfix(request));
		}

		return result;
	}

	/**
	 * Resolves an optional credential id to a Credential owned by username. A null id returns
	 * null; an unknown id or one owned by someone else throws 400. AtomicReference only carries
	 * the value out of the lambda.
	 */
	private Credential getCredentialForUser(Integer credentialId, String username) {
		final AtomicReference<Credential> result = new AtomicReference<>();

		Optional.ofNullable(credentialId).ifPresent(id -> {
			Credential credential = credentialComponent.getCredential(id);
			if (credential != null && StringUtils.equals(username, credential.username)) {
				result.set(credential);
			} else {
				throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager
						.getMessage(IPortalResource.ASSOCIATED_CREDENTIAL_DOES_NOT_EXIST));
			}
		});

		return result.get();
	}

	/**
	 * addedMapNames is checked with ListTool.checkSetInList against the titles of the parsed map
	 * infos; a failed check is 400, and an empty or null set skips it.
	 */
	private void checkAddedMapNames(ServiceInfo serviceInfo) {
		if (CollectionUtils.isNotEmpty(serviceInfo.addedMapNames)) {
			List<MapInfo> addedMaps = serviceInfo.getMapInfos();
			List<String> mapNames = new ArrayList<>();
			for (MapInfo mapInfo : addedMaps) {
				mapNames.add(mapInfo.mapTitle);
			}
			if (!ListTool.checkSetInList(serviceInfo.addedMapNames, mapNames)) {
				throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager
						.getMessage(IPortalResource.IPORTALSERVICERESOURCE_PARAM_IS_UNAVAILABLE_OR_NULL, "addedMapNames"));
			}
		}
	}

	/**
	 * Same rule for addedSceneNames against scene names; scenes come from the analyzer for portal
	 * REST services, otherwise from the request body.
	 */
	private void checkAddedSceneNames(ServiceInfo serviceInfo) {
		if (CollectionUtils.isNotEmpty(serviceInfo.addedSceneNames)) {
			List<ServiceSceneInfo> addedScenes = serviceInfo.scenes;
			List<String> sceneNames = new ArrayList<>();
			for (ServiceSceneInfo sceneInfo : addedScenes) {
				sceneNames.add(sceneInfo.sceneName);
			}
			if (!ListTool.checkSetInList(serviceInfo.addedSceneNames, sceneNames)) {
				throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager
						.getMessage(IPortalResource.IPORTALSERVICERESOURCE_PARAM_IS_UNAVAILABLE_OR_NULL, "addedSceneNames"));
			}
		}
	}

	/**
	 * Always throws a 400, so control never continues past a call to it: UNAVAILABLE and ILLEGAL
	 * get localized messages, any other error type reuses the exception's own message.
	 */
	private void handleRegisterException(ServiceRegisterException e) {

		switch (e.getErrorType()) {
			case UNAVAILABLE:
				throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
						resourceManager.getMessage(IPortalResource.IPORTALSERVICERESOURCE_REGISTER_SERVICEURL_UNAVAILABLE),
						e);
			case ILLEGAL:
				throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
						resourceManager.getMessage(IPortalResource.IPORTALSERVICERESOURCE_REGISTER_SERVICEURL_ILLEGAL),
						e);
			default:
				throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, e.getMessage(), e);
		}
	}

	/**
	 * Deletes services by the ids in the request. Data item services are collected before deletion
	 * so their records are at hand for the cleanup afterwards; unknown ids are skipped in that
	 * scan, and published data is removed only when the service delete succeeded.
	 */
	@Logined
	@DELETE
	public MethodResult deleteServiceInfos(@Context HttpServletRequest request) {

		List<Integer> ids = UrlTool.buildIdsList(request);

		MethodResult result = new MethodResult();

		List<ServiceInfo> dataItemIds = new ArrayList<>();
		for (Integer id : ids) {
			ServiceInfo serviceInfo = serviceInfoComponent.getServiceInfoById(id);
			if(serviceInfo!=null && serviceInfo.isDataItemService){
				dataItemIds.add(serviceInfo);
			}
		}

		boolean succeed = serviceInfoComponent.deleteServiceInfos(ids, getCurrentUser());
		//删除成功的情况下，删除掉对应的 dataitem
		if(succeed && CollectionUtils.isNotEmpty(dataItemIds)){
			new DataServicesResource(dataItemComponent, serviceInfoComponent, dataPublisher)
					.deletePublishDataServices(dataItemIds);
		}
		result.setSucceed(succeed);
		if (succeed) {
			operationLogger.info(operationResourceManager.getMessage(
					IPortalResource.IPORTAL_SERVICES_RESOURCE_DELETE, StringUtils.join(ids, ","))+UrlTool.getOpeLogPostfix(request));
		}

		return result;
	}

	/**
	 * Starts a batch registration under a root URL and returns its task id. A credential, if
	 * given, must belong to the caller and be of type TOKEN_AS_QUERY_PARAM; its token is then
	 * written into rootUrl, which is also the value the operation log records.
	 */
	@POST
	@Path(value = "/batchregister")
	public MethodResult batchRegister(@Context HttpServletRequest request,
			BatchRegisterSetting batchRegisterSetting) {
		MethodResult result = new MethodResult();
		User currentUser = getCurrentUser();

		if (batchRegisterSetting == null) {
			throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
					resourceManager.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_NULL, "batchRegisterSetting"));
		}

		if (UrlTool.isTagLengthOverrun(batchRegisterSetting.tags)) {
			throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
					resourceManager.getMessage(IPortalResource.ALLRESOURCE_PARAM_TAG_LENGTH_IS_OVERRUN, "service"));
		}

		// 不予存储对服务赋的系统标签
		if (batchRegisterSetting.tags != null) {
			batchRegisterSetting.tags.remove("SYSTEM_TAG_PICKED");
		}

		if (batchRegisterSetting.credentialId != null) {

			Credential credential = getCredentialForUser(batchRegisterSetting.credentialId, currentUser.name);

			if (credential != null && CredentialType.TOKEN_AS_QUERY_PARAM.equals(credential.type)) {
				batchRegisterSetting.rootUrl = UrlTool.buildRequestUrlWithCredential(batchRegisterSetting.rootUrl,
						credential);
			} else {
				throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
						resourceManager.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_ILLEGAL, "credentialId"));
			}

		}

		//待遍历部分默认不标识为本地发布服务
		batchRegisterSetting.isLocal = false;
		// Expired tasks are pruned before the new task is stored, so the shared map does not keep
		// growing with finished tasks.
		removeExpiredBatchTasks();

		BatchTaskRate batchTaskRate = serviceInfoComponent.batchRegister(batchRegisterSetting, currentUser);
		// Progress is stored in the static map so getRegistertTaskRate can poll it by the task id
		// returned here; the location points to that endpoint.
		batchTaskRates.put(batchTaskRate.getTaskId(), batchTaskRate);
		result.setSucceed(true);
		result.setNewResourceLocation("/web/services/batchregister/" + batchTaskRate.getTaskId());
		result.setNewResourceID(batchTaskRate.getTaskId());
		if (result.isSucceed()) {
			operationLogger.info(operationResourceManager.getMessage(
					IPortalResource.IPORTAL_SERVICES_RESOURCE_BATCHREGISTER_POST, batchRegisterSetting.rootUrl)+UrlTool.getOpeLogPostfix(request));
		}

		return result;
	}

	/**
	 * Shared by all instances and keyed by task id. A task is removed once its end time is
	 * positive and in the past; tasks without a positive end time stay.
	 */
	protected static Map<String, BatchTaskRate> batchTaskRates = new ConcurrentHashMap<>();

	/**
	 * Expired ids are collected first and removed in a second loop. Example: end times 0 and now
	 * minus 1000 ms give removal of only the second task.
	 */
	private synchronized void removeExpiredBatchTasks() {
		Set<String> taskIds = batchTaskRates.keySet();
		if (taskIds.isEmpty()) {
			return;
		}

		Set<String> expired = new HashSet<>();
		for (String taskId : taskIds) {
			long endTime = batchTaskRates.get(taskId).getTaskEndTime();
			if (endTime > 0 && System.currentTimeMillis() > endTime) {
				expired.add(taskId);
			}
		}

		for (String taskId : expired) {
			batchTaskRates.remove(taskId);
		}
	}

	@GET
	@Path("/batchregister/{batchRegisterId}")
	public BatchTaskRate getRegistertTaskRate(@Context HttpServletRequest request,
			@PathParam("batchRegisterId") String batchRegisterId) {
		// The rate is read before pruning, so a task that has just expired is still returned once;
		// later polls get null.
		BatchTaskRate rate = batchTaskRates.get(batchRegisterId);
		removeExpiredBatchTasks();
		return rate;
	}

	/**
	 * Starts online detection for the given services under the current user name; progress is read
	 * back through the GET on the same path for that name.
	 */
	@POST
	@Path("detection/task")
	public MethodResult detectionServiceInfoStatus(List<Integer> serviceIds) {
		MethodResult result = new MethodResult();
		result.setSucceed(serviceInfoComponent.detectionServiceInfoOnlineStatus(
				getCurrentUserName(), serviceIds));
		return result;
	}

	@GET
	@Path("detection/task")
	public BatchTaskRate getDetectionServiceInfoStatusRate() {
		return serviceInfoComponent.getDetectionServiceInfoStatusRate(getCurrentUserName());
	}

	/***
	 * 根据资源ID修改服务的共享权限。
	 * 
	 * @param authorizeSetting
	 *            共享权限
	 */
	@Logined
	@PUT
	@Path("/sharesetting")
	public MethodResult updateShareSetting(@Context HttpServletRequest request, IportalAuthorizeSetting authorizeSetting) {
		// Parameters are validated first; the component then applies the permission entities to
		// the listed service ids on behalf of the current user.
		IportalResourceUtil.batchUpdateCheckParameter(authorizeSetting);
		MethodResult result = new MethodResult();
		ResourceType type = ResourceType.SERVICE;
		boolean succeedted = resourceComponent.updateShareSettings(type, authorizeSetting.ids,
				authorizeSetting.entities, getCurrentUser());
		result.setSucceed(succeedted);

		if (succeedted) {
			operationLogger.info(operationResourceManager.getMessage(
					 IPortalResource.IPORTAL_SERVICES_RESOURCE_SHARESETTING_PUT, StringUtils.join(authorizeSetting.ids, ","))+UrlTool.getOpeLogPostfix(request));
		}

		return result;
	}


	/**
	 * Admin only: a missing or non-admin user gets 401 before the body is checked; null or empty
	 * serviceIds is 400.
	 */
	@PUT
	@Path("/status")
	public MethodResult batchUpdateStatus(@Context HttpServletRequest request, ServiceEnableSetting enableSetting) {
		User currentUser = getCurrentUser();
		if (currentUser == null || !currentUser.isRole("ADMIN")) {
			throw new HttpException(Status.CLIENT_ERROR_UNAUTHORIZED,
					resourceManager.getMessage(IPortalResource.ALLRESOURCE_ADMIN_LOGIN_FIRST));
		}

		if (enableSetting == null || enableSetting.serviceIds == null || enableSetting.serviceIds.length == 0) {
			throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
					resourceManager.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_NULL, "enableSetting"));
		}

		MethodResult result = new MethodResult();
		boolean isUpdated = serviceInfoComponent.updateEnable(Arrays.asList(enableSetting.serviceIds),
				enableSetting.isEnable);
		result.setSucceed(isUpdated);
		if (isUpdated) {
			operationLogger.info(operationResourceManager.getMessage(
					IPortalResource.IPORTAL_SERVICES_RESOURCE_STATUS_PUT,
					StringUtils.join(enableSetting.serviceIds, ","))+UrlTool.getOpeLogPostfix(request));
		}
		return result;

	}

	@Logined
	@PUT
	@Path("/checkstatus")
	public MethodResult batchUpdateCheckStatus(@Context HttpServletRequest request, ServiceCheckStatusSetting checkStatusSetting) {
		// A null body becomes an empty setting, so the shared check-status resource does the
		// validation and error reporting for the SERVICE type.
		checkStatusSetting = Optional.ofNullable(checkStatusSetting).orElse(new ServiceCheckStatusSetting());
		ResourceCheckStatusSetting resourceCheckStatusSetting = new ResourceCheckStatusSetting(ResourceType.SERVICE,
				checkStatusSetting.serviceIds, checkStatusSetting.checkInfo);
		return resourceCheckStatusResource.batchUpdateCheckStatus(request,
				resourceCheckStatusSetting);
	}

	/**
	 * Users the given user may act for: a department admin gets the names their department manages
	 * plus their own, anyone else only their own, each name once. A null user or blank name yields
	 * an empty list.
	 */
	private List<String> getManagedUserNames(User user) {
		List<String> userNames = new ArrayList<>();
		if (user != null && !StringUtils.isBlank(user.name)) {
			if (department.isDepartmentAdmin(user.name)) {
				userNames.addAll(department.getCanManagedUserNames(user.name));
			}
			if (!userNames.contains(user.name)) {
				userNames.add(user.name);
			}
		}
		return userNames;
	}

	/**
	 * Lists root URLs visible to the caller and marks, for each one with a credential, whether
	 * that credential still works.
	 */
	@GET
	@Path(value = "/rooturls")
	public List<ServiceRootUrl> getCanManagedServiceRootUrls(@Context HttpServletRequest request) {

		List<ServiceRootUrl> serviceRootUrls = getRootUrls(request);

		checkRootUrlsCredentialValid(serviceRootUrls);

		return serviceRootUrls;
	}

	/**
	 * Admins, or any caller while departments are off, query with no user list; others get only
	 * root URLs of the users they manage. Placeholders are replaced for this request before
	 * returning.
	 */
	private List<ServiceRootUrl> getRootUrls(@Context HttpServletRequest request) {
		RootUrlSearchParameter parameter = new RootUrlSearchParameter();
		if (hasAdminRole() || !departmentEnabled) {
			parameter.userNames = null;
		} else {
			User currentUser = getCurrentUser();
			parameter.userNames = getManagedUserNames(currentUser);
		}
		List<ServiceRootUrl> serviceRootUrls = serviceInfoComponent.getServiceRootUrls(parameter);
		PlaceholderUtils placeholderUtils = new PlaceholderUtils();
		serviceRootUrls = placeholderUtils.replaceServiceRootUrlPlaceholder(serviceRootUrls, request);
		return serviceRootUrls;
	}

	private void checkRootUrlsCredentialValid(List<ServiceRootUrl> rootUrls) {
		if (CollectionUtils.isNotEmpty(rootUrls)) {
			for (ServiceRootUrl rootUrl : rootUrls) {
				if (rootUrl.credentialId != null && StringUtils.isNotEmpty(rootUrl.rootUrl)) {
					Credential credential = credentialComponent.getCredential(rootUrl.credentialId);
					String checkUrl = rootUrl.rootUrl;
					if (checkUrl.endsWith("/")) {
						checkUrl = StringUtils.substringBeforeLast(checkUrl, "/");
					}
					rootUrl.isCredentialValid = UrlTool.checkUrlActive(
							UrlTool.buildRequestUrlWithCredential(checkUrl + "/security/profile.json", credential),
							null);
				}
			}
		}
	}


	/**
	 * Returns succeed true as soon as harvesting is started; the result says nothing about whether
	 * harvesting later succeeds. An empty list starts nothing.
	 */
	@GET
	@Path(value = "/rooturls/harvest")
	public MethodResult harvestBatchRegisterServices(@Context HttpServletRequest request) {

		List<ServiceRootUrl> rootUrls = getRootUrls(request);
		if (!rootUrls.isEmpty()) {
			harvestRootUrls(rootUrls);
		}
		MethodResult result = new MethodResult();
		result.setSucceed(true);
		return result;
	}

	/**
	 * Runs on a new plain thread, so exceptions there never reach the HTTP response.
	 */
	private void harvestRootUrls(List<ServiceRootUrl> rootUrls) {
		// 在新线程中执行，不阻塞当前请求
		new Thread(() -> {
			new HarvestTool().harvest(rootUrls);
		}).start();
	}


	/**
	 * Outside the admin or departments-off case, deletion happens only if
	 * areRootUrlsRegisteredByThoseUsers accepts the ids for the users the caller manages;
	 * otherwise succeed is false with no error.
	 */
	@DELETE
	@Path(value = "/rooturls")
	public MethodResult deleteServiceRootUrls(@Context HttpServletRequest request) {
		List<Integer> rootUrlIds = UrlTool.buildIdsList(request);
		boolean canBeDeleted = false;
		if (hasAdminRole() || !departmentEnabled) {
			canBeDeleted = serviceInfoComponent.deleteServiceRootUrls(rootUrlIds);
		} else {
			List<String> userNames = getManagedUserNames(getCurrentUser());
			if (serviceInfoComponent.areRootUrlsRegisteredByThoseUsers(rootUrlIds, userNames)) {
				canBeDeleted = serviceInfoComponent.deleteServiceRootUrls(rootUrlIds);
			}
		}

		MethodResult result = new MethodResult();
		result.setSucceed(canBeDeleted);
		if (canBeDeleted) {
			operationLogger.info(operationResourceManager.getMessage(
					IPortalResource.IPORTAL_SERVICES_RESOURCE_ROOTURLS_DELETE,
					StringUtils.join(rootUrlIds, ",")) + UrlTool.getOpeLogPostfix(request));
		}
		return result;
	}

	@PUT
	@Path(value = "/rooturls/status")
	public MethodResult updateServiceRootUrlStatus(@Context HttpServletRequest request,
			ServiceRootUrlStatusSetting statusSetting) {
		// A null body or empty ids is 400; the status change follows the same admin and department
		// rule as deletion.
		if (statusSetting == null) {
			throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager
					.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_NULL, "ServiceRootUrlStatusSetting"));
		} else if (statusSetting.ids == null || statusSetting.ids.length == 0) {
			throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager
					.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_NULL_OR_ZEROLENGTH, "ServiceRootUrlStatusSetting.ids"));
		}
		boolean canBeUpdated = false;
		if (hasAdminRole() || !departmentEnabled) {
			canBeUpdated = serviceInfoComponent.updateServiceRootUrlStatus(Arrays.asList(statusSetting.ids),
					statusSetting.status);
		} else {
			List<String> userNames = getManagedUserNames(getCurrentUser());
			if (serviceInfoComponent.areRootUrlsRegisteredByThoseUsers(Arrays.asList(statusSetting.ids), userNames)) {
				canBeUpdated = serviceInfoComponent.updateServiceRootUrlStatus(Arrays.asList(statusSetting.ids),
						statusSetting.status);
			}
		}

		MethodResult result = new MethodResult();
		result.setSucceed(canBeUpdated);
		if (canBeUpdated) {
			operationLogger.info(operationResourceManager.getMessage(
					IPortalResource.IPORTAL_SERVICES_RESOURCE_ROOTURLS_STATUS_PUT,
					StringUtils.join(statusSetting.ids, ","))+UrlTool.getOpeLogPostfix(request));
		}
		return result;
	}

	/**
	 * Updates a root URL's address, its credential, or both. Sending neither is 400, as is an
	 * unknown id; under the department rule the original owner must be a managed user, else 401.
	 * Each part is written separately and the result records which part failed.
	 */
	@PUT
	@Path(value = "/rooturls/{rooturlid}")
	public MethodResult updateServiceRootUrl(@Context HttpServletRequest request,
			@PathParam(value = "rooturlid") Integer rootUrlId, ServiceRootUrl updatedRootUrl) {
		if (updatedRootUrl == null) {
			throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
					resourceManager.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_NULL, "ServiceRootUrl"));
		}
		if (StringUtils.isEmpty(updatedRootUrl.rootUrl) && updatedRootUrl.credentialId == null) {
			throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
					resourceManager.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_ILLEGAL,
							"rootUrl and credentialId"));
		}
		ServiceRootUrl originalRootUrl = serviceInfoComponent.getServiceRootUrlById(rootUrlId);
		if (originalRootUrl == null) {
			throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
					resourceManager.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_ILLEGAL, "rootUrlId"));
		}
		User currentUser = getCurrentUser();

		if (!hasAdminRole() && departmentEnabled) {
			List<String> userNames = getManagedUserNames(currentUser);
			if (!userNames.contains(originalRootUrl.userName)) {
				throw new HttpException(Status.CLIENT_ERROR_UNAUTHORIZED, "has no permission to operate.");
			}
		}


		// The address counts as changed only when non-empty and different; a changed address must
		// pass UrlTool.checkUrlActive before anything is written.
		boolean needUpdateRootUrl = StringUtils.isNotEmpty(updatedRootUrl.rootUrl)
				&& !updatedRootUrl.rootUrl.equals(originalRootUrl.rootUrl);

		if (needUpdateRootUrl && !UrlTool.checkUrlActive(updatedRootUrl.rootUrl, null)) {
			throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
					resourceManager.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_ILLEGAL, "rootUrl"));
		}

		// Keeping the same credential with a new address re-validates that credential against the
		// new address.
		if (needUpdateRootUrl && updatedRootUrl.credentialId != null
				&& updatedRootUrl.credentialId.equals(originalRootUrl.credentialId)) {
			checkCredentialUrl(updatedRootUrl.rootUrl, originalRootUrl.credentialId, currentUser.name);
		}

		// Credential cases: null clears an existing credential; a different id is validated
		// against the new address if it changed, otherwise the old one. Example: original 5, sent
		// 7 means 7 is checked and written; sent null clears it; sent 5 means no credential write.
		boolean needRemoveCredential = updatedRootUrl.credentialId == null
				&& originalRootUrl.credentialId != null;

		boolean needUpdateCredential = updatedRootUrl.credentialId != null
				&& !updatedRootUrl.credentialId.equals(originalRootUrl.credentialId);

		if (needUpdateCredential) {
			checkCredentialUrl(needUpdateRootUrl ? updatedRootUrl.rootUrl : originalRootUrl.rootUrl,
					updatedRootUrl.credentialId, currentUser.name);
		}

		// Clearing and replacing share one write, which stores the sent id, null when clearing.
		needRemoveCredential = needRemoveCredential || needUpdateCredential;

		MethodResult result = new MethodResult();
		// Parts that need no change count as succeeded, so a request that changes nothing, such as
		// an empty rootUrl with the same credentialId, returns succeed true.
		boolean canBeUpdatedRootUrl = true;
		boolean canBeUpdatedCredentialId = true;

		if (needUpdateRootUrl) {
			canBeUpdatedRootUrl = serviceInfoComponent.updateRootUrlById(rootUrlId, updatedRootUrl.rootUrl);
		}

		if (needRemoveCredential) {
			canBeUpdatedCredentialId = serviceInfoComponent.updateRootUrlCredentialById(rootUrlId,
					updatedRootUrl.credentialId);
		}

		result.setSucceed(canBeUpdatedRootUrl && canBeUpdatedCredentialId);
		setRootUrlUpdateResult(result, canBeUpdatedRootUrl, canBeUpdatedCredentialId);
		// Each part is logged separately, and only if it was attempted and succeeded.
		if (needUpdateRootUrl && canBeUpdatedRootUrl) {
			operationLogger.info(operationResourceManager.getMessage(
					IPortalResource.IPORTAL_SERVICES_RESOURCE_ROOTURLS_ROOTURLID_ROOTURL_PUT,
					StringUtils.join(new Serializable[] { rootUrlId, ","})) + UrlTool.getOpeLogPostfix(request));
		}
		if (needRemoveCredential && canBeUpdatedCredentialId) {
			operationLogger.info(operationResourceManager.getMessage(
					IPortalResource.IPORTAL_SERVICES_RESOURCE_ROOTURLS_ROOTURLID_CREDENTIALID_PUT,
					StringUtils.join(new Serializable[] { rootUrlId, ","})) + UrlTool.getOpeLogPostfix(request));
		}
		return result;
	}

	/**
	 * Acts only on failure, adding errMsg to name the failed part; if both flags are true while
	 * succeed is false, the message stays empty.
	 */
	void setRootUrlUpdateResult(MethodResult result, boolean canBeUpdatedRootUrl, boolean canBeUpdatedCredentialId) {
		if (!result.isSucceed()) {
			String errmsg = "";
			if (!canBeUpdatedRootUrl && !canBeUpdatedCredentialId) {
				errmsg = "Update RootUrl and CredentialId Failed!";
			} else if (!canBeUpdatedRootUrl) {
				errmsg = "Update RootUrl Failed!";
			} else if (!canBeUpdatedCredentialId) {
				errmsg = "Update CredentialId Failed!";
			}
			HashMap<String, Object> customResult = new HashMap<>();
			customResult.put("errMsg", errmsg);
			result.setCustomResult(customResult);
		}
	}

	/**
	 * Throws 400 unless the credential belongs to username, is of type TOKEN_AS_QUERY_PARAM, and
	 * rootUrl with it applied passes checkUrlActive; a null id reaches the else branch because
	 * getCredentialForUser returns null.
	 */
	void checkCredentialUrl(String rootUrl, Integer credentialId, String username) {
		Credential credential = getCredentialForUser(credentialId, username);
		if (credential != null && CredentialType.TOKEN_AS_QUERY_PARAM.equals(credential.type)) {
			if (!UrlTool.checkUrlActive(UrlTool.buildRequestUrlWithCredential(rootUrl, credential), null)) {
				throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager.getMessage(
						IPortalResource.ALLRESOURCE_PARAM_IS_ILLEGAL, "credentialId"));
			}
		} else {
			throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
					resourceManager.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_ILLEGAL, "credentialId"));
		}
	}

	/**
	 * Replaces only the address. Under the department rule the root URL must exist and belong to a
	 * managed user; the admin or departments-off path passes the id straight to the component.
	 */
	@PUT
	@Path(value = "/rooturls/{rooturlid}/rooturl")
	public MethodResult updateRootUrl(@Context HttpServletRequest request,
			@PathParam(value = "rooturlid") Integer rootUrlId, String newRootUrl) {
		if (newRootUrl == null) {
			throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
					resourceManager.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_NULL, "newRootUrl"));
		}

		MethodResult result = new MethodResult();
		boolean canBeUpdated = false;
		if (hasAdminRole() || !departmentEnabled) {
			canBeUpdated = serviceInfoComponent.updateRootUrlById(rootUrlId, newRootUrl);
		} else {
			List<String> userNames = getManagedUserNames(getCurrentUser());
			ServiceRootUrl originalUrl = serviceInfoComponent.getServiceRootUrlById(rootUrlId);
			if (originalUrl == null) {
				throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
						resourceManager.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_ILLEGAL, "rootUrlId"));
			}
			if (!userNames.contains(originalUrl.userName)) {
				throw new HttpException(Status.CLIENT_ERROR_UNAUTHORIZED, "has no permission to operate.");
			}
			canBeUpdated = serviceInfoComponent.updateRootUrlById(rootUrlId, newRootUrl);
		}
		result.setSucceed(canBeUpdated);
		if (canBeUpdated) {
			operationLogger.info(operationResourceManager.getMessage(
					IPortalResource.IPORTAL_SERVICES_RESOURCE_ROOTURLS_ROOTURLID_ROOTURL_PUT,
					StringUtils.join(new Serializable[] { rootUrlId, ","})) + UrlTool.getOpeLogPostfix(request));
		}
		return result;
	}

	@Path("/{id}")
	public IportalServiceResource getIportalServiceResource() {
		return iportalServiceResource;
	}

	/**
	 * Tags the request with the SERVICE object type before handing it on, so the shared check info
	 * resource treats it as a service request.
	 */
	@Path(value = "/checkinfos")
	public ResourceCheckInfosResource getCheckInfos(@Context HttpServletRequest request) {
		request.setAttribute("objectType",
				CheckInfoSearchParameter.CheckObjectType.SERVICE);
		return resourceCheckInfosResource;
	}

	@Deprecated
	@Path(value = "/applyinfos")
	public IportalApplyInfosResource getApplyInfos() {
		return iportalApplyInfosResource;
	}

	/**
	 * Returns the REGION geometries that limit the caller on the service behind a proxied URL. An
	 * empty list comes back both when nothing limits the caller (proxy off, owner, delete or
	 * manage permission) and when nothing can be returned (bad decoding, unknown service, no read
	 * permission); callers cannot tell these apart.
	 */
	@GET
	@Path("/regionpermission")
	public List<Geometry> getRegionPermissionByUrl(@Context HttpServletRequest request) {
		List<Geometry> geos = new ArrayList<>();
		IportalServiceProxy proxy = settingManager.getIportalSetting().serviceProxy;
		if (proxy == null || !proxy.enable) {
			return geos;
		}

		Map<String, String> params = UrlTool.buildUrlParameter(request);
		String url = params.get("url");
		if (StringUtils.isEmpty(url)) {
			throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
					resourceManager.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_NULL, "url"));
		}

		URL decodedUrl = null;

		try {
			decodedUrl = new URL(url);
		} catch (MalformedURLException e) {
			throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
					resourceManager.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_ILLEGAL, "url"));
		}

		// The request path minus the proxy postfix is prefixed with the placeholder, matching how
		// proxied URLs are stored. Example: path /proxy/abc with postfix proxy gives
		// ${iportalProxyServiceRoot}/abc before URL decoding.
		String realProxyRootUrl = "${iportalProxyServiceRoot}"
				+ stripRootUrlPostfix(decodedUrl.getPath(),
						proxy.rootUrlPostfix);

		String decode = realProxyRootUrl;
		try {
			decode = URLDecoder.decode(realProxyRootUrl, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return geos;
		}

		ServiceInfo serviceInfo = serviceInfoComponent.getServiceFromProxyUrl(decode);
		if (serviceInfo == null) {
			return geos;
		}
		// 当前登陆用户信息
		User currentUser = getCurrentUser();
		// Anonymous callers are named GUEST for the owner comparison and the region lookup, while
		// the permission checks receive a null user.
		String currentUserName = currentUser != null ? currentUser.name : "GUEST";
		// 若是创建人，直接返回空列表
		if (StringUtils.equals(currentUserName, serviceInfo.userName)) {
			return geos;
		}

		// 是否拥有删除权限
		boolean isPermitReadByServiceId = serviceInfoComponent.hasPermission(serviceInfo.id, currentUser,
				PermissionType.DELETE);
		if (isPermitReadByServiceId) {
			return geos;
		}

		// 是否拥有管理权限
		boolean isPermitManageByUser = serviceInfoComponent.isPermitManageByUser(serviceInfo.id, currentUser);
		if (isPermitManageByUser) {
			return geos;
		}

		// 查看权限，若当前无查看权限，直接返回空区域信息
		isPermitReadByServiceId = serviceInfoComponent.isPermitReadByServiceId(serviceInfo.id, currentUser);
		if (!isPermitReadByServiceId) {
			return geos;
		}

		// 以上信息若都不满足，则需要取特殊权限信息
		List<String> regionPermissions = spatialPermissionComponent.getSpatialScopeValuesByUser(ResourceType.SERVICE, serviceInfo.id,
				currentUserName, SpatialScopeType.REGION);
		if (CollectionUtils.isNotEmpty(regionPermissions)) {
			for (String region : regionPermissions) {
				Geometry geo = JSON.parseObject(region, Geometry.class);
				if (geo.type.equals(GeometryType.REGION)) {
					geos.add(geo);
				}
			}
		}

		// 返回当前服务的区域权限信息
		return geos;
	}

	/**
	 * The postfix is matched right after the first character, the leading slash of a path.
	 * Example: /proxy/abc with postfix proxy gives substring(6) = /abc; /other/abc or a blank
	 * postfix stays unchanged.
	 */
	private static String stripRootUrlPostfix(String url, String postfix) {
		String stripUrl = url;
		if (StringUtils.isNotBlank(postfix) && stripUrl.startsWith(postfix, 1)) {
			stripUrl = stripUrl.substring(postfix.length() + 1);
		}
		return stripUrl;
	}

	/**
	 * Synchronizes sub-resources of the given services in the background. Every id must resolve; a
	 * count mismatch is reported as 401, so missing and forbidden services look the same. Each
	 * service not owned by the caller needs delete or manage permission, else 401.
	 */
	@Logined
	@PUT
	@Path("/subresource")
	public MethodResult batchUpdateSubResource(@Context HttpServletRequest request, List<Integer> ids) {
		User currentUser = getCurrentUser();
		if (CollectionUtils.isEmpty(ids)) {
			throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
					resourceManager.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_NULL, "ids"));
		}
		// 当前登陆用户信息
		String currentUserName = currentUser != null ? currentUser.name : "GUEST";
		List<ServiceInfo> serviceInfos = serviceInfoComponent.getServiceInfoAllInfo(ids);
		if (ids.size() != serviceInfos.size()) {
			throw new HttpException(Status.CLIENT_ERROR_UNAUTHORIZED,
					resourceManager.getMessage(IPortalResource.ALLRESOURCE_RESOURCE_IS_NOTEXIST_OR_NO_PERMISSION));
		}
		for (ServiceInfo serviceInfo : serviceInfos) {
			if (!StringUtils.equals(currentUserName, serviceInfo.userName)) {
				// 是否拥有删除权限
				boolean isPermitReadByServiceId = serviceInfoComponent.hasPermission(serviceInfo.id, currentUser,
						PermissionType.DELETE);
				if (!isPermitReadByServiceId) {
					// 是否拥有管理权限
					boolean isPermitManageByUser = serviceInfoComponent.isPermitManageByUser(serviceInfo.id,
							currentUser);
					if (!isPermitManageByUser) {
						throw new HttpException(Status.CLIENT_ERROR_UNAUTHORIZED,
								resourceManager.getMessage(IPortalResource.ALLRESOURCE_RESOURCE_IS_NOTEXIST_OR_NO_PERMISSION));
					}
				}

			}
		}

		MethodResult result = new MethodResult();
		// The sync starts on a new thread only after the checks pass; the log entry and succeed
		// true are produced without waiting for it, whatever its outcome.
		new Thread(() -> new SynchronizeSubresourceTool().synchronizeSubresource(serviceInfos)).start();
		operationLogger.info(operationResourceManager.getMessage(
				IPortalResource.IPORTAL_SERVICES_SUB_RESOURCE_SYNCHRONIZE_PUT, StringUtils.join(ids, ",")) + UrlTool.getOpeLogPostfix(request));
		result.setSucceed(true);
		return result;
	}

	/**
	 * Suggests a provider name and a node for publishing. Only nodes flagged servicePublishable
	 * are candidates and one is picked at random; none available is an error.
	 */
	@Path(value = "/publishsuggestion/{customProviderNamePart}")
	@GET
	@Logined
	public PublishSuggestion getPublishSuggestion(@PathParam(value = "customProviderNamePart") String customProviderNamePart) {
		List<MonitorNodeInfo> nodeInfos = MonitorNodesInfoUtils.getInstance().getMonitorNodeInfos().stream()
				.filter(n -> n.servicePublishable)
				.collect(Collectors.toList());
		if (CollectionUtils.isEmpty(nodeInfos)) {
			throw new HttpException(resourceManager.getMessage(IPortalResource.DATAPUBLISHER_NO_AVAILABLE_HOSTEDNODE_FOUND));
		}

		// The name is portal-<user id>-<part>; e.g. user id 12 and part roads give
		// portal-12-roads, used as both provider and component name.
		String suggestedName = "portal-" + securityComponent.getUserIdByName(getCurrentUserName())
				+ "-" + customProviderNamePart;

		MonitorNodeInfo nodeInfo = nodeInfos.get(random.nextInt(nodeInfos.size()));
		PublishSuggestion publishSuggestion = new PublishSuggestion();
		publishSuggestion.providerName = suggestedName;
		publishSuggestion.componentName = suggestedName;
		publishSuggestion.suggestedNodeId = nodeInfo.id;
		return publishSuggestion;
	}
}
