/*
 * Decides whether a request may reach a resource because the page that sent it, read from the
 * Referer header, shows a parent resource (viewer map, insights workspace, map dashboard or data
 * item) that the user may read and that refers to the requested URL. parseRefererResource yields
 * the parent type and id. A public check then verifies the user's right on that parent, either
 * through Shiro permission strings or through component hasPermission calls. It then loads the
 * parent's JSON content and searches it for the request, which parseRequestUrlParams has
 * classified as a service URL, a data id or a map id. Proxied service URLs are compared in a
 * placeholder form built from the portal's service proxy settings.
 */
package com.torrerio.iportal.web.utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.JSONPath;
import com.torrerio.iportal.web.commontypes.DataItem;
import com.torrerio.iportal.web.commontypes.DataServiceInfo;
import com.torrerio.iportal.web.commontypes.InsightsWorkspace;
import com.torrerio.iportal.web.commontypes.IportalAuthorizeEntity.PermissionType;
import com.torrerio.iportal.web.commontypes.IportalDataAuthorizeEntity.DataPermissionType;
import com.torrerio.iportal.web.commontypes.MapDashboard;
import com.torrerio.iportal.web.commontypes.ResourceEntity.ResourceType;
import com.torrerio.iportal.web.commontypes.ServiceInfo;
import com.torrerio.iportal.web.commontypes.ViewerMap;
import com.torrerio.iportal.web.components.DataItemComponent;
import com.torrerio.iportal.web.components.InsightsWorkspaceComponent;
import com.torrerio.iportal.web.components.MapDashboardComponent;
import com.torrerio.iportal.web.components.ServiceInfoComponent;
import com.torrerio.iportal.web.components.ViewerMapComponent;
import com.torrerio.iportal.web.components.WebMapComponent;
import com.torrerio.server.config.IportalServiceProxy;
import com.torrerio.services.security.User;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.BiFunction;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.apache.shiro.util.ThreadContext;

/**
 * 通过请求的referer参数来判断是否对该请求资源有权限
 */
@Deprecated
public class ResourcePermissionAssociateUtils {
	
	/**
	 * Collaborators that load parent resources and answer permission queries. The setters fill
	 * most of them, but webMapComponent has no setter and is set only by the four-argument
	 * constructor, so the default constructor leaves it null.
	 */
	private InsightsWorkspaceComponent insightsWorkspaceComponent;
	private ViewerMapComponent viewerMapComponent;
	private MapDashboardComponent mapDashboardComponent;
	private WebMapComponent webMapComponent;
	private DataItemComponent dataItemComponent;
	private ServiceInfoComponent serviceInfoComponent;
	/**
	 * Keys of the maps built by parseRefererResource and parseRequestUrlParams; the map-id key is
	 * also read elsewhere as the literal "mapId".
	 */
	private final static String PARENT_RESOURCE_TYPE_PARAM = "parentResourceType";
	private final static String RESOURCE_ID_PARAM = "resourceId";
	private final static String DATA_ID_PARAM = "dataId";
	private final static String MAP_ID_PARAM = "mapId";
	private final static String VIEWER_APP_PATH = "/apps/viewer/";
	private final static String REQUEST_RESOURCE_MODE_PARAM = "requestResourceMode";
	/**
	 * Used with Pattern.matches, which must match the whole URL, so the lazy wildcards at both
	 * ends let the marker sit anywhere; a path containing /iserver/services/s1/rest/maps/m matches
	 * the map pattern.
	 */
	private final static String MAP_SERVICE_URL_PATTERN = ".*?\\/iserver\\/services\\/.*?\\/rest\\/maps.*?";
	private final static String RESTJSR_SERVICE_URL_PATTERN = ".*?\\/iserver\\/services\\/.*?\\/restjsr.*?";
	private final static String DATA_SERVICE_URL_PATTERN = ".*?\\/iserver\\/services\\/.*?\\/rest\\/data.*?";
	private final static String REALSPACE_SERVICE_URL_PATTERN = ".*?\\/iserver\\/services\\/.*?\\/rest\\/realspace.*?";
	/**
	 * Checked only after the four service patterns fail, so a URL matching both kinds is treated
	 * as a service URL.
	 */
	private final static String WEB_DATAS_URL_PATTERN = ".*?\\/web\\/datas\\/.*?";
	private final static String WEB_MAPS_URL_PATTERN = ".*?\\/web\\/maps\\/.*?";
	/**
	 * JSONPath of the layer array inside the web map JSON that webMapComponent.load returns.
	 */
	private final static String LAYERS_JSON_PATH = "$.layers";
	
	
	/**
	 * The three ways a requested URL can name its resource: by full service URL, by numeric data
	 * id under /web/datas/, or by numeric map id under /web/maps/.
	 */
	enum RequestResourceMode {
		SERVICE_URL,
		DATA_ID,
		MAP_ID
	}

	public void setInsightsWorkspaceComponent(InsightsWorkspaceComponent insightsWorkspaceComponent) {
		this.insightsWorkspaceComponent = insightsWorkspaceComponent;
	}

	public void setViewerMapComponent(ViewerMapComponent viewerMapComponent) {
		this.viewerMapComponent = viewerMapComponent;
	}

	public void setMapDashboardComponent(MapDashboardComponent mapDashboardComponent) {
		this.mapDashboardComponent = mapDashboardComponent;
	}

	public void setDataItemComponent(DataItemComponent dataItemComponent) {
		this.dataItemComponent = dataItemComponent;
	}

	public void setServiceInfoComponent(ServiceInfoComponent serviceInfoComponent) {
		this.serviceInfoComponent = serviceInfoComponent;
	}

	/**
	 * Leaves every collaborator null; callers must inject what the checks they use need.
	 */
	public ResourcePermissionAssociateUtils() {
		
	}
	
	/**
	 * Sets the four components used for map, workspace and dashboard checks; data and service
	 * components still need their setters.
	 */
	public ResourcePermissionAssociateUtils(InsightsWorkspaceComponent insightsWorkspaceComponent,ViewerMapComponent viewerMapComponent,
											MapDashboardComponent mapDashboardComponent,WebMapComponent webMapComponent) {

		this.insightsWorkspaceComponent = insightsWorkspaceComponent;
		this.viewerMapComponent = viewerMapComponent;
		this.mapDashboardComponent = mapDashboardComponent;
		this.webMapComponent = webMapComponent;
	}
	
	/**
	 * 根据referer解析出的父资源，通过Shiro权限表达式判断是否有权访问当前请求的资源
	 */
	public boolean checkPermissionFromShiroExpressionBaseOnReferer(User user, HttpServletRequest request) {
		// getRequestURL carries scheme, host and path but not the query string, so only the path
		// part takes part in the matching below.
		String canonicalPath = request.getRequestURL().toString();
		boolean isHasPermission = false;
		// Type and id of the parent page's resource; an empty or unrecognised referer leaves both
		// null and the method returns false.
		Map<String, Object> parseUrlMap = parseRefererResource(request);
		ResourceType resourceType = (ResourceType) parseUrlMap.get(PARENT_RESOURCE_TYPE_PARAM);
		String resourceIdStr = (String) parseUrlMap.get(RESOURCE_ID_PARAM);
		
		if (StringUtils.isEmpty(canonicalPath) || resourceType == null || StringUtils.isEmpty(resourceIdStr)) {
			return false;
		}
		
		String decodeCanonicalPath, encodeCanonicalPath;
		try {
			// Both the decoded and the raw URL are kept so a layer URL stored in either decoded or
			// percent-encoded form can still match.
			decodeCanonicalPath = URLDecoder.decode(canonicalPath, "UTF-8");
			encodeCanonicalPath = canonicalPath;
		} catch (UnsupportedEncodingException e) {
			return isHasPermission;
		}	
		
		switch (resourceType) {
		case MAP:
			if (viewerMapComponent == null) {
				return isHasPermission;
			}
			
			// With resource id 7 the string below becomes "iportal:maps:7:view@map:7"; with no
			// Shiro subject bound to the thread the result stays false.
			ViewerMap viewerMap = viewerMapComponent.getViewerMapById(Integer.parseInt(resourceIdStr));
			String viewerMapPermission = "iportal:maps:{id}:view@map:{id}".replace("{id}", resourceIdStr);
			if (ThreadContext.getSubject() != null && ThreadContext.getSubject().isPermitted(viewerMapPermission)) {
				// The content search runs only after the Shiro check passes and succeeds if either
				// URL form is referenced by the map.
				isHasPermission = checkViewerMapAccess(viewerMap, decodeCanonicalPath) || checkViewerMapAccess(viewerMap, encodeCanonicalPath);
			}
			
			
			break;
		case INSIGHTS_WORKSPACE:
			if (insightsWorkspaceComponent == null) {
				return isHasPermission;
			}
			InsightsWorkspace insightsWorkspace = insightsWorkspaceComponent.selectInsightsWorkspaceById(Integer.parseInt(resourceIdStr));
			String workspacePermission = "iportal:insights:{id}:view@insights:{id}".replace("{id}", resourceIdStr);
			
			if (ThreadContext.getSubject() != null && ThreadContext.getSubject().isPermitted(workspacePermission)) {
				isHasPermission = checkInsightsWorkspaceAccess(insightsWorkspace, decodeCanonicalPath) || checkInsightsWorkspaceAccess(insightsWorkspace, encodeCanonicalPath);
			}
			
			
			break;
		case MAP_DASHBOARD:
			// Same pattern as the map case, with the user passed on so the dashboard check can
			// test rights on maps it embeds.
			MapDashboard mapDashboard = mapDashboardComponent.selectMapDashboardById(Integer.parseInt(resourceIdStr));
			String mapDashboardPermission = "iportal:mapdashboards:{id}:view@mapdashboard:{id}".replace("{id}", resourceIdStr);
			if (ThreadContext.getSubject() != null && ThreadContext.getSubject().isPermitted(mapDashboardPermission)) {
				isHasPermission = checkMapDashboardAccess(mapDashboard, decodeCanonicalPath, user) || checkMapDashboardAccess(mapDashboard, encodeCanonicalPath, user);
			
			}
			
			break;
		case DATA:
			if (dataItemComponent == null) {
				return isHasPermission;
			}
			// Data parents are checked by the DOWNLOAD right on the data item, not by a Shiro
			// expression, and only the decoded URL is tried.
			isHasPermission = checkDataServiceAccess(Integer.parseInt(resourceIdStr), decodeCanonicalPath, user);
			break;
		// Any other parent type grants nothing.
		default:
			break;
		}
		
		return isHasPermission;
	}
	
	/**
	 * 根据referer解析出的父资源，通过数据库中的授权信息判断是否有权访问当前请求的资源
	 */
	public boolean checkPermissionFromDBBaseOnReferer(User user, HttpServletRequest request) {
		String canonicalPath = request.getRequestURL().toString();
		boolean isHasPermission = false;
		Map<String, Object> parseUrlMap = parseRefererResource(request);
		// Same guards as the Shiro variant, plus a null user returns false because the database
		// check needs a user.
		if (StringUtils.isEmpty(canonicalPath) || parseUrlMap.get(PARENT_RESOURCE_TYPE_PARAM) == null || parseUrlMap.get(RESOURCE_ID_PARAM) == null || StringUtils.isEmpty((String) parseUrlMap.get(RESOURCE_ID_PARAM))
				|| user == null) {
			return false;
		}
		
		String decodeCanonicalPath, encodeCanonicalPath;
		try {
			decodeCanonicalPath = URLDecoder.decode(canonicalPath, "UTF-8");
			encodeCanonicalPath = canonicalPath;
		} catch (UnsupportedEncodingException e) {
			return isHasPermission;
		}	
		
		ResourceType resourceType = (ResourceType) parseUrlMap.get(PARENT_RESOURCE_TYPE_PARAM);
		String resourceIdStr = (String) parseUrlMap.get(RESOURCE_ID_PARAM);
		Integer resourceId = Integer.parseInt(resourceIdStr);
		
		switch (resourceType) {
		case MAP:
			if (viewerMapComponent == null) {
				return isHasPermission;
			}
			ViewerMap viewerMap = viewerMapComponent.getViewerMapById(Integer.parseInt(resourceIdStr));
			// The && short-circuits, so the map's layers are searched only when the user holds
			// READ on the map.
			isHasPermission = viewerMapComponent.hasPermission(resourceId, user, PermissionType.READ) && (checkViewerMapAccess(viewerMap, decodeCanonicalPath) || checkViewerMapAccess(viewerMap, encodeCanonicalPath));
			
			break;
		case INSIGHTS_WORKSPACE:
			if (insightsWorkspaceComponent == null) {
				return isHasPermission;
			}
			InsightsWorkspace insightsWorkspace = insightsWorkspaceComponent.selectInsightsWorkspaceById(Integer.parseInt(resourceIdStr));
		
			isHasPermission = insightsWorkspaceComponent.hasInsightsWorkspacePermission(resourceId, user, PermissionType.READ)
					              && (checkInsightsWorkspaceAccess(insightsWorkspace, decodeCanonicalPath) || checkInsightsWorkspaceAccess(insightsWorkspace, encodeCanonicalPath));
			
			break;
		case MAP_DASHBOARD:
			if (mapDashboardComponent == null) {
				return isHasPermission;
			}
			MapDashboard mapDashboard = mapDashboardComponent.selectMapDashboardById(Integer.parseInt(resourceIdStr));
			
			// Dashboard READ is tested first, then the dashboard content is searched with both URL
			// forms.
			isHasPermission = mapDashboardComponent.hasMapDashboardPermission(resourceId, user, PermissionType.READ)
					                && (checkMapDashboardAccess(mapDashboard, decodeCanonicalPath, user) || checkMapDashboardAccess(mapDashboard, encodeCanonicalPath, user));
			
			break;
		case DATA:
			if (dataItemComponent == null) {
				return isHasPermission;
			}
			// Shares the data check with the Shiro variant.
			isHasPermission = checkDataServiceAccess(Integer.parseInt(resourceIdStr), decodeCanonicalPath, user);
			break;
		default:
			break;
		}
		
		return isHasPermission;
	}
	
	/**
	 * Returns false at once unless the user may DOWNLOAD the data item; afterwards, a
	 * MalformedURLException from the request URL also gives false.
	 */
	private boolean checkDataServiceAccess (int dataId, String urlStr, User user) {
		boolean isHasPermission = dataItemComponent.hasDataPermissionByUser(dataId, user, DataPermissionType.DOWNLOAD);
		
		if (!isHasPermission) {
			return isHasPermission;
		}
		List<DataServiceInfo> dataServiceInfos = dataItemComponent.getDataServiceInfosByDataId(dataId);
		DataItem dataItem = dataItemComponent.getDataItemByDataId(dataId);
		
		for (DataServiceInfo dataServiceInfo : dataServiceInfos) {
			// Maps each service address of the item to its proxied form, computed under the item
			// owner's name.
			Map<String, String> proxiedUrls = this.serviceInfoComponent.getProxiedUrl(dataItem.userName, Arrays.asList(dataServiceInfo.address), true);
			try {
				URL url = new URL(urlStr);
				// A non-proxied request matches when it starts with the raw service address; a
				// proxied one when its placeholder form starts with the proxied address of that
				// service.
				if (!ResourcePermissionAssociateUtils.isProxiedUrl(url) && urlStr.startsWith(dataServiceInfo.address)
						|| ResourcePermissionAssociateUtils.isProxiedUrl(url)
								&& ResourcePermissionAssociateUtils.getHasPlaceHolderServiceUrl(urlStr)
										.startsWith(proxiedUrls.get(dataServiceInfo.address))) {
					isHasPermission = true;
					break;
				}
			} catch (MalformedURLException e) {
				return false;
			}
		}

		return isHasPermission;
	}

	/**
	 * Works only from the Referer header, except for the dashboard page without an id, which reads
	 * the current request's query string instead.
	 */
	private static Map<String, Object> parseRefererResource(HttpServletRequest request) {
		String referer = request.getHeader("Referer");
		ResourceType resourceType = null;
		String resourceId = null;
		Map<String, Object> parseUrlMap = new HashMap<>();
		if (StringUtils.isEmpty(referer)) {
			return parseUrlMap;
		}
		
		// Example: a referer ending in apps/mapdashboard/v2/index.html?id=5 gives MAP_DASHBOARD
		// with id taken from its id parameter through UrlTool.
		if (referer.indexOf("apps/mapdashboard/v2/index.html?id=") != -1 && referer.indexOf("id=") != -1) {
			resourceType = ResourceType.MAP_DASHBOARD;
			resourceId = UrlTool.getParamValueFromUrl(referer, "id");
		} else if (referer.indexOf("apps/mapdashboard/v2/index.html") != -1) {
			
			// The dashboard page passes its parent as query parameters of the sub-request;
			// "parentResType=map&parentResId=3" yields MAP and "3". Values are not URL-decoded,
			// and "k=a=b" keeps only "a".
			String queryString = request.getQueryString();
			Map<String, String> paramsMap = new HashMap<>();
			if (StringUtils.isNotEmpty(queryString)) {
				String[] params = queryString.split("&");
				for (String param : params) {
					String[] keyValue = param.split("=");
					// 参数可能没有值，如 "a=" 或 "a"
					paramsMap.put(keyValue[0], keyValue.length > 1 ? keyValue[1] : "");
				}
			}
		
			resourceId = paramsMap.get("parentResId");
			String parentResType = paramsMap.get("parentResType");
			if (StringUtils.isNotEmpty(parentResType) && StringUtils.isNotEmpty(resourceId)) {
				// Locale.ENGLISH keeps the upper-casing independent of the server's default
				// locale; types other than DATA and MAP clear both results.
				switch(parentResType.toUpperCase(Locale.ENGLISH)) {
					case "DATA":
						resourceType = ResourceType.DATA;
						break;
					case "MAP":
						resourceType = ResourceType.MAP;
						break;
					default:
						resourceType = null;
						resourceId = null;
						break;
				}
			} else {				
				resourceType = null;
				resourceId = null;
			}
		
		} else if (referer.indexOf("/apps/dataviz/") != -1 && referer.indexOf("id=") != -1) {
			resourceType = ResourceType.MAP;
			resourceId = UrlTool.getParamValueFromUrl(referer, "id");
		} else if (referer.indexOf(VIEWER_APP_PATH) != -1 && referer.indexOf("apps/viewer?action=create") == -1) {
			resourceType = ResourceType.MAP;
			resourceId = referer.substring(referer.indexOf(VIEWER_APP_PATH) + VIEWER_APP_PATH.length(), referer.length()).split("[?#/]")[0];
		} else if (referer.indexOf("/apps/insights") != -1 && referer.indexOf("id=") != -1) {
			resourceType = ResourceType.INSIGHTS_WORKSPACE;
			resourceId = UrlTool.getParamValueFromUrl(referer, "id");
		} else {
			resourceType = null;
			resourceId = null;
		}
		
		// Both keys are always stored, possibly null; an empty referer returns the empty map, and
		// lookups give null in both cases.
		parseUrlMap.put(PARENT_RESOURCE_TYPE_PARAM, resourceType);
		parseUrlMap.put(RESOURCE_ID_PARAM, resourceId);
		return parseUrlMap;
	}
	
	
	/**
	 * The result holds the mode under requestResourceMode, plus "url", "dataId" or "mapId" for the
	 * chosen mode; the mode is null when no pattern matches.
	 */
	private static Map<String, Object> parseRequestUrlParams(String url) {
		Map<String, Object> parseUrlMap = new HashMap<>();
		RequestResourceMode requestResourceMode = null;
		if (Pattern.matches(MAP_SERVICE_URL_PATTERN, url) || Pattern.matches(RESTJSR_SERVICE_URL_PATTERN, url) || Pattern.matches(DATA_SERVICE_URL_PATTERN, url) || Pattern.matches(REALSPACE_SERVICE_URL_PATTERN, url)) {
			requestResourceMode = RequestResourceMode.SERVICE_URL;
			parseUrlMap.put("url", url);
		} else if (Pattern.matches(WEB_DATAS_URL_PATTERN, url)) {
			requestResourceMode = RequestResourceMode.DATA_ID;
			String dataId = null;
			// Takes the first /web/datas/ followed by digits: .../web/datas/123/content gives
			// "123", while .../web/datas/abc keeps DATA_ID mode with a null id.
			Pattern pattern = Pattern.compile("\\/web\\/datas\\/\\d+");
			Matcher matcher = pattern.matcher(url);
			if (matcher.find()) {
				dataId = matcher.group().replace("/web/datas/", "");
			}

			parseUrlMap.put(DATA_ID_PARAM, dataId);
		} else if (Pattern.matches(WEB_MAPS_URL_PATTERN, url)) {
			requestResourceMode = RequestResourceMode.MAP_ID;
			String mapId = null;
			Pattern pattern = Pattern.compile("\\/web\\/maps\\/\\d+");
			Matcher matcher = pattern.matcher(url);
			if (matcher.find()) {
				mapId = matcher.group().replace("/web/maps/", "");
			}

			parseUrlMap.put(MAP_ID_PARAM, mapId);
		}
			
		parseUrlMap.put(REQUEST_RESOURCE_MODE_PARAM, requestResourceMode);
		
		return parseUrlMap;
	}

	/**
	 * Loads the saved web map JSON for the map's id and accepts the URL if any operational layer
	 * or the base layer refers to it.
	 */
	private boolean checkViewerMapAccess(ViewerMap viewerMap, String urlStr) {
		boolean isHasPermission;
		String layerJsonStr = this.webMapComponent.load(viewerMap.id);
		isHasPermission = checkLayerJsonAccess(layerJsonStr, LAYERS_JSON_PATH, urlStr) || checkBaseLayerAccess(layerJsonStr, urlStr);
		return isHasPermission;
	}

	/**
	 * Checks $.baseLayer.url and then $.baseLayer.dataSource.url as prefixes of the request URL.
	 */
	private boolean checkBaseLayerAccess(String layerJsonStr, String urlStr) {
		boolean isHasPermission;
		JSON baseLayerJson = (JSON) JSONPath.eval(layerJsonStr, "$.baseLayer");
		isHasPermission = checkJsonPathUrlMatch(baseLayerJson, "$.url", urlStr) || checkJsonPathUrlMatch(baseLayerJson, "$.dataSource.url", urlStr);
		return isHasPermission;
	}

	
	
	
	/**
	 * Searches the array at layerPath in the web map JSON. MAP_ID requests fall to the default
	 * branch and return false, as do unparsed URLs or DATA_ID without a numeric id.
	 */
	private boolean checkLayerJsonAccess(String layerJsonStr, String layerPath, String urlStr) {
		boolean isHasPermission = false;
		Map<String, Object> parseUrlMap = parseRequestUrlParams(urlStr);
		if (parseUrlMap.get(REQUEST_RESOURCE_MODE_PARAM) == null
				|| (parseUrlMap.get(REQUEST_RESOURCE_MODE_PARAM).equals(RequestResourceMode.SERVICE_URL) && parseUrlMap.get("url") == null)
				|| (parseUrlMap.get(REQUEST_RESOURCE_MODE_PARAM).equals(RequestResourceMode.DATA_ID) && parseUrlMap.get(DATA_ID_PARAM) == null)) {
			return isHasPermission;
		}
		
		JSON layersJson = (JSON) JSONPath.eval(layerJsonStr, layerPath);
		RequestResourceMode requestResourceMode = (RequestResourceMode) parseUrlMap.get(REQUEST_RESOURCE_MODE_PARAM);
		String dataId;
		// Paths are built per index, so element 2 is probed as "$[2].dataSource.serverId" relative
		// to the extracted layer array.
		String hasDataSourceServerIdPath, hasDataSourcePathBeginWithPrefixNum, hasServerIdPathBeginWithPrefixNum, urlPathBeginWithPrefixNum;
		hasDataSourcePathBeginWithPrefixNum = "$[";
		hasDataSourceServerIdPath = "].dataSource.serverId";
		hasServerIdPathBeginWithPrefixNum = "$[";
		switch (requestResourceMode) {
		// A data id matches when any layer's dataSource.serverId or serverId equals it, as a
		// string or as a number.
		case DATA_ID:
			dataId = (String) parseUrlMap.get(DATA_ID_PARAM);
			
			boolean dataSourcePathIsHasDataId = checkJsonArrayValue(layersJson, "$", hasDataSourcePathBeginWithPrefixNum, hasDataSourceServerIdPath, dataId);
			boolean serverIdPathIsHasDataId = checkJsonArrayValue(layersJson, "$", hasServerIdPathBeginWithPrefixNum, "].serverId", dataId);
			isHasPermission = dataSourcePathIsHasDataId || serverIdPathIsHasDataId;
			
			break;
		// A service URL matches a layer's dataSource.url or url (scene URLs cut to their scenes
		// root), or, when it is a proxied data-item service, that item's id in
		// dataSource.serverId.
		case SERVICE_URL:
			urlPathBeginWithPrefixNum = hasDataSourcePathBeginWithPrefixNum;
			String hasUrlPath = "].url";
			String url = (String) parseUrlMap.get("url");
			
			
			boolean dataSourceUrlHasServiceUrl = checkRealspaceSceneUrl(layersJson, "$", urlPathBeginWithPrefixNum, "].dataSource.url", url);
			
			boolean urlHasServiceUrl = checkRealspaceSceneUrl(layersJson, "$", urlPathBeginWithPrefixNum, hasUrlPath, url);
			
			String dataItemId = getDataItemIdFromUrl(urlStr);
			boolean dataSourceServerIdIsHasDataItemId = false;
			if (StringUtils.isNotEmpty(dataItemId)) {
				dataSourceServerIdIsHasDataItemId = checkJsonArrayValue(layersJson, "$", hasDataSourcePathBeginWithPrefixNum, hasDataSourceServerIdPath, dataItemId);
			}
			
			isHasPermission = dataSourceUrlHasServiceUrl || urlHasServiceUrl || dataSourceServerIdIsHasDataItemId;
			
			break;
		default:
			break;
		}
		return isHasPermission;
		
	}

	/**
	 * Returns false for an empty URL, absent JSON, a missing value at urlPath, a request URL that
	 * does not parse, or one that is not a proxied URL.
	 */
	private static boolean checkJsonPathUrlMatch(JSON urlContainsJson, String urlPath, String url) {
		if (StringUtils.isEmpty(url) || urlContainsJson == null) {
			return false; 
		}
		
		Object serviceUrl = JSONPath.eval(urlContainsJson, urlPath);
		if (serviceUrl == null) {
			return false;
		}
		
		String serviceUrlStr = serviceUrl.toString();
		String hasPlaceHolderServiceUrl;
		try {
			boolean isProxiedurl = ResourcePermissionAssociateUtils.isProxiedUrl(new URL(url));
			if (!isProxiedurl) {
				return false;
			}
			
			hasPlaceHolderServiceUrl = getHasPlaceHolderServiceUrl(url);
		} catch (MalformedURLException e) {
			return false;
		}
		// Accepts when the stored URL prefixes either the placeholder form or the raw request URL;
		// a stored value ending in /rest/maps covers every request below it.
		return !StringUtils.isEmpty(serviceUrlStr) && (hasPlaceHolderServiceUrl.startsWith(serviceUrlStr) || url.startsWith(serviceUrlStr));
	}

	/**
	 * Searches the workspace content: dataInfs for data ids and service URLs, cards for map ids,
	 * then the web maps the cards reference for any remaining mode.
	 */
	private boolean checkInsightsWorkspaceAccess(InsightsWorkspace insightsWorkspace, String urlStr) {
		Map<String, Object> parseUrlMap = parseRequestUrlParams(urlStr);
		if (parseUrlMap.get(REQUEST_RESOURCE_MODE_PARAM) == null
				|| (parseUrlMap.get(REQUEST_RESOURCE_MODE_PARAM).equals(RequestResourceMode.SERVICE_URL) && parseUrlMap.get("url") == null)
				|| (parseUrlMap.get(REQUEST_RESOURCE_MODE_PARAM).equals(RequestResourceMode.DATA_ID) && parseUrlMap.get(DATA_ID_PARAM) == null)) {
			return false;
		}
		
		RequestResourceMode requestResourceMode = (RequestResourceMode) parseUrlMap.get(REQUEST_RESOURCE_MODE_PARAM);
		
		// Both arrays are pulled out of the content once; paths such as "$[0].serverDataID" below
		// are evaluated relative to them.
		JSON dataInfsJson = (JSON) JSONPath.eval(insightsWorkspace.content, "$.dataInfs");
		JSON cardsJson = (JSON) JSONPath.eval(insightsWorkspace.content, "$.cards");
		
		boolean isHasPermission = false;
		
		String[] serverDataIDPathBeginWithPrefixNums = {"$[", "$["};
		String[] serviceUrlPathBeginWithPrefixNums = {"$[", "$["};
		String[] cardsPrefixPaths = {"$.cards["};
		String[] cardsMapIdSuffixPaths = {"].mapID"};
		JSONObject insightWorkspaceJson = JSON.parseObject(insightsWorkspace.content);
		String serverDataIDPath, serviceUrl1Path, serviceUrl2Path, mapIDPath;
		serverDataIDPath = "].serverDataID";
		String dataId = "";
		boolean dataInfsUrlHasServiceUrl;
		boolean dataInfsServerDataIDHasDataId;
		switch (requestResourceMode) {
			case DATA_ID:
				dataId = (String) parseUrlMap.get(DATA_ID_PARAM);
				// A data id matches an entry's serverDataID as either string or number.
				dataInfsServerDataIDHasDataId = checkJsonArrayValue(dataInfsJson, "$", serverDataIDPathBeginWithPrefixNums[0], serverDataIDPath, dataId);
				if (dataInfsServerDataIDHasDataId) {
					return true;
				}
				break;
			case SERVICE_URL:
				serviceUrl1Path = "].restInf.url";
				serviceUrl2Path = "].mapUrl";
				
				// A service URL matches an entry's restInf.url or mapUrl by prefix, with realspace
				// scene URLs cut to their scenes root.
				dataInfsUrlHasServiceUrl = checkRealspaceSceneUrl(dataInfsJson, "$", serviceUrlPathBeginWithPrefixNums[0], serviceUrl1Path, (String) parseUrlMap.get("url"));
				boolean dataInfsMapUrlHasServiceUrl = checkRealspaceSceneUrl(dataInfsJson, "$", serviceUrlPathBeginWithPrefixNums[1], serviceUrl2Path, (String) parseUrlMap.get("url"));
				
				if (dataInfsUrlHasServiceUrl || dataInfsMapUrlHasServiceUrl) {
					return true;
				}
				
				break;
			case MAP_ID:
				mapIDPath = "].mapID";
				// Map-id requests are decided here by cards[i].mapID alone and never reach the
				// card map search below.
				return checkJsonArrayValue(cardsJson, "$", "$[", mapIDPath, (String) parseUrlMap.get("mapId"));
			default:
				break;
		}
		
		// 检查卡片中引用的地图是否包含请求的资源
		isHasPermission = anyPlaceholderMatch(cardsPrefixPaths, cardsMapIdSuffixPaths, (beginStr, endStr) -> {
			
			boolean isHasPermission1 = false;
			// "$.cards[" without its bracket gives "$.cards" for the count, and index 0 builds
			// "$.cards[0].mapID"; only numeric map ids are loaded and searched.
			int cardsMapIdSize = JSONPath.size(insightWorkspaceJson, beginStr.replace("[", "") + "");
			for (int i = 0; i < cardsMapIdSize; i++) {
				Object cardsMapIdObj = JSONPath
						.eval(insightWorkspaceJson, beginStr + i + endStr);
				if (cardsMapIdObj != null) {
					String cardsMapId = cardsMapIdObj.toString();
					if (StringUtils.isNumeric(cardsMapId)) {
						String layerJsonStr = this.webMapComponent.load(Integer.parseInt(cardsMapId));
						boolean isHasServiceUrl = checkLayerJsonAccess(layerJsonStr,
								"$.layers", urlStr) || checkBaseLayerAccess(layerJsonStr, urlStr);
						if (isHasServiceUrl) {
							isHasPermission1 = isHasServiceUrl;
							break;
						}
					}
				}
			}
			
			return isHasPermission1;
		});
		
		return isHasPermission;
	}
	
	/**
	 * Unlike the other content checks it also rejects MAP_ID requests with no numeric id, and it
	 * needs the user for the embedded-map fallback.
	 */
	private boolean checkMapDashboardAccess(MapDashboard mapDashboard, String urlStr, User user) {
		Map<String, Object> parseUrlMap = parseRequestUrlParams(urlStr);
		if (parseUrlMap.get(REQUEST_RESOURCE_MODE_PARAM) == null
				|| (parseUrlMap.get(REQUEST_RESOURCE_MODE_PARAM).equals(RequestResourceMode.SERVICE_URL) && parseUrlMap.get("url") == null)
				|| (parseUrlMap.get(REQUEST_RESOURCE_MODE_PARAM).equals(RequestResourceMode.DATA_ID) && parseUrlMap.get(DATA_ID_PARAM) == null)
				|| (parseUrlMap.get(REQUEST_RESOURCE_MODE_PARAM).equals(RequestResourceMode.MAP_ID) && parseUrlMap.get(MAP_ID_PARAM) == null)) {
			return false;
		}
		
		RequestResourceMode requestResourceMode = (RequestResourceMode) parseUrlMap.get(REQUEST_RESOURCE_MODE_PARAM);
		// The dashboard content is parsed once and shared by every path query and lambda below.
		JSONObject mapDashboardContentJson = JSON.parseObject(mapDashboard.content);
		
		boolean isHasDatasMap = false;		
		// Three component lists times three suffixes give nine paths per mode, such as
		// "$.components.pad[1].propDatas.serverUrl".
		String[] componentPrefixPaths = {"$.components.pc[", "$.components.pad[", "$.components.mobileNodeHasMap["};
		String[] componentSceneUrlSuffixPaths = {"].propDatas.sceneUrl", "].propDatas.url", "].propDatas.serverUrl"};
		String[] componentMapIdSuffixPaths = {"].propDatas.mapId", "].propDatas.beforeMapOptions.mapId", "].propDatas.afterMapOptions.mapId"};
		switch (requestResourceMode) {
			case DATA_ID:
				// The deep scan collects dataInfo.id at any depth under $.datas, compared by
				// string form.
				boolean isHasDataInfsId = containsJsonValue(mapDashboardContentJson, "$.datas..dataInfo.id", parseUrlMap.get(DATA_ID_PARAM).toString());
				if (isHasDataInfsId) {
					return true;
				}
				break;
			case SERVICE_URL:
				isHasDatasMap = anyPlaceholderMatch(componentPrefixPaths, componentSceneUrlSuffixPaths, (componentPrefixPath, componentSuffixPath) -> {
					String componentName = componentPrefixPath.replace("[", "");
					return checkRealspaceSceneUrl(mapDashboardContentJson, componentName, componentPrefixPath, componentSuffixPath, (String) parseUrlMap.get("url"));
				});
				
				if (isHasDatasMap) {
					return true;
				}
				
				// A proxied data-item service can also be referenced through its item id in the
				// dashboard's data list.
				String dataItemId = getDataItemIdFromUrl((String) parseUrlMap.get("url"));
				if (StringUtils.isNotEmpty(dataItemId)) {
					boolean isHasDataId = containsJsonValue(mapDashboardContentJson, "$.datas..dataInfo.id", dataItemId);
					if (isHasDataId) {
						return true;
					}
				}
				
				break;
			case MAP_ID:
				isHasDatasMap = anyPlaceholderMatch(componentPrefixPaths, componentMapIdSuffixPaths, (componentPrefixPath, componentSuffixPath) -> {
					String componentName = componentPrefixPath.replace("[", "");
					// Map ids are compared with each component's mapId and its before/after map
					// options.
					return checkJsonArrayValue(mapDashboardContentJson, componentName, componentPrefixPath, componentSuffixPath, (String) parseUrlMap.get("mapId"));
				});
				if (isHasDatasMap) {
					return true;
				}
				break;
			default:
				break;
		}
		
		// 检查大屏组件引用的地图（当前用户或大屏所有者有读权限）是否包含请求的资源
		isHasDatasMap = anyPlaceholderMatch(componentPrefixPaths, componentMapIdSuffixPaths, (componentPrefixPath, componentSuffixPath) -> {
			String componentName = componentPrefixPath.replace("[", "");
			// Fallback for every mode not already accepted: each numeric component map id is
			// loaded and its layers searched, but only for maps readable by the current user or
			// the dashboard owner.
			int componentSize = JSONPath.size(mapDashboardContentJson, componentName);
			for (int i = 0; i < componentSize; i++) {
				Object mapIdObj = JSONPath.eval(mapDashboardContentJson, componentPrefixPath + i + componentSuffixPath);
				if (mapIdObj != null && StringUtils.isNumeric(mapIdObj.toString())) {
					int mapId = Integer.parseInt(mapIdObj.toString());
					// A bare User carrying only the owner's name is used to ask whether the owner
					// can read the map.
					User testAuthorizationUser = new User();
					testAuthorizationUser.name = mapDashboard.userName;
					
					if (viewerMapComponent.hasPermission(mapId, user, PermissionType.READ) || viewerMapComponent.hasPermission(mapId, testAuthorizationUser, PermissionType.READ)) {
						String layerJsonStr = this.webMapComponent.load(mapId);
						if (checkLayerJsonAccess(layerJsonStr, LAYERS_JSON_PATH, urlStr) || checkBaseLayerAccess(layerJsonStr, urlStr)) {
							return true;
						}
					}
				}
			}
			return false;
		});
		
		return isHasDatasMap;
	}
	
	/**
	 * Tries every prefix with every suffix in order and stops at the first pair the function
	 * accepts; empty arrays give false.
	 */
	private static boolean anyPlaceholderMatch(String[] componentPrefixPaths, String[] componentSuffixPaths, BiFunction<String, String, Boolean> matchFunction) {
			for (String componentPrefixPath : componentPrefixPaths) {
				for (String componentSuffixPath : componentSuffixPaths) {
					if (matchFunction.apply(componentPrefixPath, componentSuffixPath)) {
						return true;
					}
				}		
			}
			return false;
		
	}
	
	/**
	 * Evaluates the path to a list and compares each element's string form with value; a null
	 * value never matches.
	 */
	private static boolean containsJsonValue(JSON json, String jsonPath, String value) {
		List<Object> dataIds = (List<Object>) JSONPath.eval(json, jsonPath);
		
		for (int i = 0; i < dataIds.size(); i++) {
			if (value != null && value.equals(dataIds.get(i).toString())) {
				return true;
			}
		}
		return false;
		
	}
	
	/**
	 * Walks indexes 0 to size-1 of the array at jsonArrayPath (defaulting to "$"), testing
	 * jsonPathBeginWithNum + i + jsonPathNumEnd for the value.
	 */
	private static boolean checkJsonArrayValue(JSON jsonArray, String jsonArrayPath, String jsonPathBeginWithNum, String jsonPathNumEnd, String pathValue) {
		if (jsonArray == null || jsonPathBeginWithNum == null || jsonPathNumEnd == null || pathValue == null) {
			return false;
		}
		
		if (StringUtils.isEmpty(jsonArrayPath)) {
			jsonArrayPath = "$";
		}
		int jsonArraySize = JSONPath.size(jsonArray, jsonArrayPath);
		for (int i = 0; i < jsonArraySize; i++) {
			// The numeric form is tried only when the string form fails, so stored 5 and "5" both
			// match "5".
			if (JSONPath.containsValue(jsonArray, jsonPathBeginWithNum + i + jsonPathNumEnd, pathValue)
					|| JSONPath.containsValue(jsonArray, jsonPathBeginWithNum + i + jsonPathNumEnd, Integer.parseInt(pathValue))) {
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Maps a proxied data-item service URL back to its data item's id, returning "" when a
	 * component is missing, the URL is not proxied or not a data-item service, or no item is
	 * found.
	 */
	private String getDataItemIdFromUrl(String serviceUrl) {
		String dataItemId = "";
		String hasPlaceHolderServiceUrl;
		try {
			if (this.dataItemComponent == null || serviceInfoComponent == null) {
				return dataItemId;
			}
			
			boolean isProxiedUrl = ResourcePermissionAssociateUtils.isProxiedUrl(new URL(serviceUrl));
			if (!isProxiedUrl) {
				return dataItemId;
			}
			hasPlaceHolderServiceUrl = getHasPlaceHolderServiceUrl(serviceUrl);
		} catch (MalformedURLException e) {
			return dataItemId;
		}
		
		ServiceInfo serviceInfo = serviceInfoComponent.getServiceFromProxyUrl(hasPlaceHolderServiceUrl);
		
		if (serviceInfo == null || !serviceInfo.isDataItemService) {
			return dataItemId;
		}
		
		String serviceId = "";
		// For a path /iserver/services/s1/rest/data/x the service id is "s1"; URLs without
		// /rest/data or /rest/map keep an empty service id.
		if (serviceUrl.indexOf("/rest/data") != -1 || serviceUrl.indexOf("/rest/map") != -1) {			
			serviceId = serviceUrl.substring(serviceUrl.indexOf("/services/") + "/services/".length(), serviceUrl.indexOf("/rest/"));
		}
		
		DataItem dataItem = this.dataItemComponent.getDataItemByServiceId(serviceId);
		
		return dataItem == null ? "" : dataItem.id.toString();
	}
	
	/**
	 * Like checkJsonArrayValue, but treats the values as URLs and tests them as prefixes of the
	 * request URL instead of for equality.
	 */
	private static boolean checkRealspaceSceneUrl(JSON json, String jsonArrayPath, String jsonPathBeginWithNum, String jsonPathNumEnd, String pathValue) {
		if (json == null || jsonPathBeginWithNum == null || jsonPathNumEnd == null || pathValue == null) {
			return false;
		}
		
		if (StringUtils.isEmpty(jsonArrayPath)) {
			jsonArrayPath = "$";
		}
		int jsonArraySize = JSONPath.size(json, jsonArrayPath);
		String realspaceSceneMark = "/rest/realspace/scenes";
		for (int i = 0; i < jsonArraySize; i++) {
			Object object = JSONPath.eval(json, jsonPathBeginWithNum + i + jsonPathNumEnd);
			if (object != null) {
				String sceneUrl = (String) object;
				if (sceneUrl.indexOf(realspaceSceneMark) != -1) {
					// A stored .../rest/realspace/scenes/s1 is cut to .../rest/realspace/scenes,
					// so any request under that scenes root matches it.
					int split = sceneUrl.indexOf(realspaceSceneMark) + realspaceSceneMark.length();
					sceneUrl = sceneUrl.substring(0, split);
				}
				
				String hasPlaceHolderServiceUrl = "";
				try {
					// The request URL is the same on every pass, so if it is not proxied the
					// method returns false at the first non-null value.
					boolean isProxiedUrl = ResourcePermissionAssociateUtils.isProxiedUrl(new URL(pathValue));
					if (!isProxiedUrl) {
						return false;
					}
					
					hasPlaceHolderServiceUrl = getHasPlaceHolderServiceUrl(pathValue);
				} catch (MalformedURLException e) {
					return false;
				}
				
				if (!StringUtils.isEmpty(sceneUrl) && (hasPlaceHolderServiceUrl.startsWith(sceneUrl) || pathValue.startsWith(sceneUrl))) {
					return true;
				}
			}
		}
		
		return false;
	}
	
	/**
	 * Thin wrapper over UrlTool, shared by the instance and static checks above.
	 */
	protected static boolean isProxiedUrl (URL serviceUrl) {
        return UrlTool.isProxiedUrl(serviceUrl);
    }
	
	/**
	 * 将代理服务地址转换为以代理服务根地址占位符开头的地址
	 */
	protected static String getHasPlaceHolderServiceUrl (String serviceUrl) throws MalformedURLException {
		// With rootUrlPostfix "portal", the path /portal/proxy/x becomes
		// "${iportalProxyServiceRoot}/proxy/x"; String.replace removes every occurrence of
		// "/portal", and host and query are dropped.
		IportalServiceProxy serviceProxy = IportalSettingManager.getInstance().getIportalSetting().serviceProxy;
		String postfix = "";
		URL url = new URL(serviceUrl);
		if (StringUtils.isNotEmpty(serviceProxy.rootUrlPostfix)) {
			postfix = url.getPath().replace("/" + serviceProxy.rootUrlPostfix, "");
		} else {
			postfix = url.getPath();
		}
		return "${iportalProxyServiceRoot}" + postfix;
	}
}
