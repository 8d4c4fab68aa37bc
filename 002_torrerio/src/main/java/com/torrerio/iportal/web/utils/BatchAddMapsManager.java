/*
 * Turns a user-supplied map service URL into map registration work, hands each unit to a
 * HarvestMaps runner, and returns a BatchTaskRate that tracks progress. batchAddMaps first checks
 * whether the URL points back through the portal's service proxy and, if so, swaps in the
 * registered ServiceInfo link page. It then tries, in order, a single instance found under
 * '/services/', a probe of the raw URL as REST, WMS or WMTS, and a JSON listing of all instances.
 * InstanceResolver wraps the remote lookups, so I/O failures become null results that lead to the
 * next fallback. setCurrentRequest must be called before batchAddMaps for the same-host proxy
 * check to apply.
 */
package com.torrerio.iportal.web.utils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.torrerio.iportal.web.commontypes.BatchAddDataMapSetting;
import com.torrerio.iportal.web.commontypes.BatchAddMapsSetting;
import com.torrerio.iportal.web.commontypes.ServiceInfo;
import com.torrerio.iportal.web.commontypes.SourceType;
import com.torrerio.iportal.web.components.ServiceInfoComponent;
import com.torrerio.iportal.web.components.ViewerMapComponent;
import com.torrerio.iportal.web.database.IportalDatabaseContextBuilder;
import com.torrerio.iportal.web.rest.resources.IPortalResource;
import com.torrerio.iportal.web.utils.datapublishment.MonitorNodesInfoUtils;
import com.torrerio.server.config.IportalServiceProxy;
import com.torrerio.server.config.MonitorNodeInfo;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.TypedResourceManager;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.shiro.session.Session;
import org.apache.shiro.util.ThreadContext;
import org.restlet.data.Status;
import org.slf4j.cal10n.LocLogger;
import org.springframework.context.ApplicationContext;

public class BatchAddMapsManager {

    /**
     * token, interfaceType, componentType and additions are property names in instance JSON
     * objects. The INTERFACE_* and COMPONENT_MAP values are compared with interfaceType and
     * componentType to decide how a map name is read from a URL.
     */
    public static final String TOKEN = "token";

    public static final String INTERFACE_TYPE = "interfaceType";

    public static final String COMPONENT_TYPE = "componentType";

    public static final String ADDITIONS = "additions";

    public static final String INTERFACE_REST = "com.torrerio.services.rest.RestServlet";

    public static final String INTERFACE_WMS = "com.torrerio.services.wms.WMSServlet";

    public static final String INTERFACE_WMTS = "com.torrerio.services.wmts.WMTSServlet";

    public static final String COMPONENT_MAP = "com.torrerio.services.components.impl.MapImpl";

    private static TypedResourceManager<IPortalResource> resourceManager = new TypedResourceManager<IPortalResource>(
            IPortalResource.class);

    private static LocLogger logger = LogUtil.getLocLogger(BatchAddMapsManager.class, resourceManager);


    /**
     * The three-argument constructor replaces both collaborators; the no-argument constructor
     * keeps these defaults.
     */
    private HarvestMaps harvester = new HarvestMaps();

    private InstanceResolver instanceResolver = new InstanceResolver();

    private static final String mapsPath = "/maps";

    /**
     * Its server name is compared with the URL host in sameIpWithIportal. It stays null until
     * setCurrentRequest is called, and then only UrlTool.isProxiedUrl can mark a URL as proxied.
     */
    private HttpServletRequest currentRequest;

    IportalDatabaseContextBuilder databaseContextBuilder = IportalDatabaseContextBuilder.getInstance();

    ApplicationContext beanFactory = null;

    ServiceInfoComponent serviceInfoComponent;

    public BatchAddMapsManager() {
        // The ServiceInfoComponent bean comes from the bean factory of the portal database
        // context, so that context must already be built.
        beanFactory = databaseContextBuilder.getIportalDatabaseContext()
                        .getBeanFactory();
        serviceInfoComponent = (ServiceInfoComponent) beanFactory.getBean("serviceInfoComponent");
    }

    /**
     * Lets the caller supply the instance resolver, harvester and service lookup; beanFactory
     * stays null with this constructor.
     */
    public BatchAddMapsManager(InstanceResolver task, HarvestMaps harvestMaps,
                               ServiceInfoComponent serviceInfoComponent) {
        this.instanceResolver = task;
        this.harvester = harvestMaps;
        this.serviceInfoComponent = serviceInfoComponent;
    }

    public void setCurrentRequest(HttpServletRequest request) {
        this.currentRequest = request;
    }

    /**
     * Returns a rate with one task for a single instance or for the probe fallback, or one task
     * per element of the instance listing. Throws HttpException with a bad-request status when
     * nothing usable is found.
     */
    public BatchTaskRate batchAddMaps(
            ViewerMapComponent viewerMapComponent, BatchAddMapsSetting setting,
            String currentUserName, Boolean isBottomMap) {

        // The trailing slash is dropped so that the '/services/' pattern and the '.json' suffix
        // attach to a clean path.
        String addDatasourceServiceUrl = StringUtils.removeEnd(setting.rootUrl, "/");
        JSONObject singleInstance = null;

        ServiceInfo serviceInfo = null;
        boolean isIportalServiceProxy = false;
        try {
            // A malformed URL or an undecodable path is only logged, and processing goes on with
            // the unproxied string.
            URL url = new URL(setting.rootUrl);
            isIportalServiceProxy = isIportalUrl(url);
            if (isIportalServiceProxy) {
                // The path is URL-decoded and the configured proxy prefix is stripped.
                // '${iportalProxyServiceRoot}' is then prepended to build the key used to find the
                // registered proxied service.
                String proxiedUrl = URLDecoder.decode(url.getPath(), "UTF-8");
                IportalServiceProxy serverProxy = IportalSettingManager.getInstance().getIportalSetting().serviceProxy;
                if (StringUtils.isNotEmpty(serverProxy.rootUrlPostfix)) {
                    proxiedUrl = StringUtils.removeStart(proxiedUrl, "/" + serverProxy.rootUrlPostfix);
                }

                String proxiedServiceUrl = "${iportalProxyServiceRoot}" + proxiedUrl;
                serviceInfo = serviceInfoComponent.getServiceFromProxyUrl(proxiedServiceUrl);
            }
        } catch (MalformedURLException e) {
            logger.warn(e.getMessage(), e);
        } catch (UnsupportedEncodingException e) {
            logger.warn(e.getMessage(), e);
        }
        // For a registered proxied service, linkPage replaces the proxy URL, so the token and the
        // instance path are read from the real service address.
        if (serviceInfo != null) {
            addDatasourceServiceUrl = serviceInfo.linkPage;
        }

        // token carried by the service url
        String token = UrlTool.getParamValueFromUrl(addDatasourceServiceUrl, TOKEN);

        String rootUrl = "";
        String instancelocalUrl = "";
        // Only the part before '?' is matched, so query parameters do not end up in the instance
        // path.
        String[] urls = StringUtils.split(addDatasourceServiceUrl, "?");
        String httpUrl = urls[0];
        Pattern pattern = Pattern.compile("(?<=(.*/services/))(.*?/[^/\\.]*)");
        Matcher mat = pattern.matcher(httpUrl);
        if (mat.find()) {
            instancelocalUrl = mat.group();
            if (StringUtils.isNotBlank(instancelocalUrl)) {
                BatchTaskRate batchTaskRate = new BatchTaskRate(1);
                // The '- 1' drops the slash between the services root and the instance path.
                rootUrl = httpUrl.substring(0, httpUrl.indexOf(instancelocalUrl) - 1);
                JSONObject instanceJson = null;

                // Proxied data-item services are read from the services listing using the monitor
                // node's manager token. Other instances are fetched directly with the URL token.
                // If that returns null, the raw URL is probed as REST, WMS or WMTS with the
                // current Shiro session id.
                if (isIportalServiceProxy && serviceInfo != null && serviceInfo.isDataItemService) {
                    instanceJson = instanceResolver.getSingleInstanceJson(rootUrl, instancelocalUrl);
                } else {
                    instanceJson = instanceResolver.getInstanceJson(rootUrl, instancelocalUrl, token);
                    if (instanceJson == null) {
                        String sessionId = null;
                        // getSession(false) does not create a session, so the probe runs without a
                        // session id when the caller has none.
                        Session session = ThreadContext.getSubject().getSession(false);
                        if (session != null) {
                            sessionId = session.getId().toString();
                        }

                        instanceJson = resolveInstanceInfoFromOtherAddress(setting.rootUrl, instancelocalUrl, sessionId);
                    }
                }
                if (instanceJson == null) {
                    throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                            resourceManager.getMessage(IPortalResource.IPORTALSERVICERESOURCE_REGISTER_SERVICEURL_WITHOUT_MAPS));
                }

                // These extra properties go into harvester.run together with the instance.
                if (serviceInfo != null) {
                    instanceJson.put("isProxiedUrl", true);
                    instanceJson.put("serviceInfo", serviceInfo);
                }
                if (StringUtils.isNotBlank(token)) {
                    instanceJson.put(TOKEN, token);
                }
                // With isNormal false the check is strict: the instance must be a MapImpl
                // component with non-empty additions, otherwise the request is rejected.
                validateMapComponent(instanceJson, false);
                // The map name is read from the original URL without its query, not from linkPage.
                // For the example above it yields 'World' when interfaceType contains RestServlet.
                String name = extractAdditionName(instanceJson, instancelocalUrl, StringUtils.split(setting.rootUrl, "?")[0]);
                // A bottom map needs one named map, so a URL that names none is rejected.
                if (isBottomMap && StringUtils.isBlank(name)) {
                    throw new HttpException(400, "Current service is not support to add bottom map or it is invalid service URL");
                }
                harvester.run(viewerMapComponent, instanceJson, batchTaskRate, currentUserName, null, isBottomMap, name, setting);
                return batchTaskRate;
            }
        }

        // Reached when the URL has no instance under '/services/'. The probe gets no instance
        // path, so the URL itself gives no map name. Only the REST-listing, WMS or WMTS branches,
        // which supply their own map names, can then produce a result.
        JSONObject restMap = resolveInstanceInfoFromOtherAddress(setting.rootUrl, null, null);
        if (restMap != null) {
            BatchTaskRate batchTaskRate = new BatchTaskRate(1);
            harvester.run(viewerMapComponent, restMap, batchTaskRate, currentUserName, null, isBottomMap, null, setting);
            return batchTaskRate;
        }

        // A user-services URL is cut back to its '/maps' path, or '/maps' is appended when it has
        // none. For '.../userservices/u1/maps/m1/' the trailing slash goes, '/m1' after '/maps' is
        // removed, and '.../userservices/u1/maps' remains.
        if (httpUrl.contains("/userservices/")) {
            String userServiceUrl = StringUtils.removeEnd(httpUrl, "/");
            httpUrl = StringUtils.removeEnd(userServiceUrl, StringUtils.substringAfter(userServiceUrl, mapsPath));
            if (!httpUrl.contains(mapsPath)) {
                httpUrl += mapsPath;
            }
        }
        // The instance listing is requested as JSON, with the token re-added as the only query
        // parameter.
        String instancesUrl = httpUrl + ".json";
        if (StringUtils.isNotBlank(token)) {
            instancesUrl += '?' + TOKEN + '=' + token;
        }

        String instanceInfo = instanceResolver.resolvePermitInstance(instancesUrl, null);
        // An empty response, or one that LayerAnalyzerUtils does not recognise as a services
        // listing, is rejected as having no maps.
        if (StringUtils.isEmpty(instanceInfo) || !LayerAnalyzerUtils.isIserverServicesContent(instanceInfo)) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                    resourceManager.getMessage(IPortalResource.IPORTALSERVICERESOURCE_REGISTER_SERVICEURL_WITHOUT_MAPS));
        }

        JSONArray jsonArray = JSONArray.parseArray(instanceInfo);
        // One task is counted per listed element; null elements are skipped inside the loop.
        int taskCount = jsonArray != null ? jsonArray.size() : 0;
        BatchTaskRate batchTaskRate = new BatchTaskRate(taskCount);
        if (taskCount > 0 && jsonArray != null) {
            for (int i = 0; i < taskCount; i++) {
                singleInstance = jsonArray.getJSONObject(i);
                if (singleInstance == null) {
                    continue;
                }
                // User-service entries are checked for a name and harvested with a MAP data
                // setting whose rootUrl is the '/maps' URL built above. Other entries get the
                // lenient map check and carry the URL token.
                if (httpUrl.contains("/userservices/")) {
                    validateUserService(singleInstance);
                    BatchAddDataMapSetting batchAddDataMapSetting = new BatchAddDataMapSetting();
                    batchAddDataMapSetting.rootUrl = httpUrl;
                    batchAddDataMapSetting.type = SourceType.MAP;
                    harvester.run(viewerMapComponent, singleInstance, batchTaskRate, currentUserName, batchAddDataMapSetting, isBottomMap, null, setting);
                } else {
                    // With isNormal true, only a MapImpl entry with no additions array is
                    // rejected; entries of other component types pass.
                    validateMapComponent(singleInstance, true);
                    if (StringUtils.isNotBlank(token)) {
                        singleInstance.put(TOKEN, token);
                    }
                    harvester.run(viewerMapComponent, singleInstance, batchTaskRate, currentUserName, null, isBottomMap, null, setting);
                }
            }
        }
        return batchTaskRate;
    }

    /**
     * Probes the URL as a single REST map, then as a REST service listing map names, then as WMS,
     * then as WMTS, and fills interfaceType and additions from the first that matches. Any
     * exception is logged and treated as no match. Returns null unless additions holds at least
     * one name, so callers only need to test for null.
     */
    protected JSONObject resolveInstanceInfoFromOtherAddress(String addDatasourceServiceUrl, String instancelocalUrl, String sessionId) {
        JSONObject restMap = new JSONObject();
        restMap.put(BatchAddMapsManager.COMPONENT_TYPE, BatchAddMapsManager.COMPONENT_MAP);
        restMap.put("name", instancelocalUrl);
        restMap.put("url", addDatasourceServiceUrl);
        String mapName = null;
        try {
            // For a single REST map, the map names come only from the URL itself, through
            // applyServiceAddition.
            if (LayerAnalyzerUtils.isSingleRestMapService(addDatasourceServiceUrl, null, sessionId, false)) {
                restMap.put(BatchAddMapsManager.INTERFACE_TYPE, BatchAddMapsManager.INTERFACE_REST);
                applyServiceAddition(restMap, instancelocalUrl, addDatasourceServiceUrl, true);
            } else {
                Map<String, Object> restInfo = null;
                restInfo = LayerAnalyzerUtils.resolveSuperMapRest(addDatasourceServiceUrl, sessionId);
                if (restInfo != null && ((Boolean) restInfo.get("isRest"))) {
                    restMap.put(BatchAddMapsManager.INTERFACE_TYPE, BatchAddMapsManager.INTERFACE_REST);
                    restMap.put(BatchAddMapsManager.ADDITIONS, restInfo.get("mapNames"));
                } else {
                    Map<String, Object> wmsInfo = null;
                    wmsInfo = LayerAnalyzerUtils.resolveWMS(addDatasourceServiceUrl, sessionId);
                    if (wmsInfo != null && ((Boolean) wmsInfo.get("isWms"))) {
                        restMap.put(BatchAddMapsManager.INTERFACE_TYPE, BatchAddMapsManager.INTERFACE_WMS);
                        restMap.put(BatchAddMapsManager.ADDITIONS, wmsInfo.get("mapNames"));
                        // For WMS, the resolved names are replaced by the single name in the URL
                        // when one can be extracted, and url is cut back to the service address.
                        applyServiceAddition(restMap, instancelocalUrl, addDatasourceServiceUrl, false);
                    } else {
                        Map<String, Object> wmtsInfo = null;
                        wmtsInfo = LayerAnalyzerUtils.resolveWMTS(addDatasourceServiceUrl, sessionId);
                        if (wmtsInfo != null && ((Boolean) wmtsInfo.get("isWmts"))) {
                            restMap.put(BatchAddMapsManager.INTERFACE_TYPE, BatchAddMapsManager.INTERFACE_WMTS);
                            restMap.put(BatchAddMapsManager.ADDITIONS, wmtsInfo.get("mapNames"));
                        }
                    }
                }
            }
        } catch (Exception e) {
            logger.warn("fail to resolve map information. ", e);
        }

        JSONArray addition = restMap.getJSONArray(BatchAddMapsManager.ADDITIONS);
        if (addition == null || addition.isEmpty()) {
            restMap = null;
        }
        return restMap;
    }

    /**
     * When the URL names a map, this cuts the URL back to the service and sets additions to that
     * one decoded name. For a REST '.../map-world/rest/maps/World', url becomes
     * '.../map-world/rest' and additions becomes ['World']; for WMS only '/World' is cut. Nothing
     * changes when no name is found.
     */
    private void applyServiceAddition(JSONObject restMap, String instancelocalUrl, String addDatasourceServiceUrl, boolean isRestMap) {
        String mapName = extractAdditionName(restMap, instancelocalUrl, addDatasourceServiceUrl);
        if (StringUtils.isNotBlank(mapName)) {
            JSONArray mapNames = new JSONArray();
            if (isRestMap) {
                addDatasourceServiceUrl = StringUtils.substringBeforeLast(addDatasourceServiceUrl, BatchAddMapsManager.mapsPath + '/' + mapName);
            } else {
                addDatasourceServiceUrl = StringUtils.substringBeforeLast(addDatasourceServiceUrl, '/' + mapName);
            }
            restMap.put("url", addDatasourceServiceUrl);
            try {
                // The name is URL-decoded, so 'My%20Map' is stored as 'My Map'. If decoding fails,
                // additions is left as an empty array, and the caller then discards the result.
                mapNames.add(URLDecoder.decode(mapName, "utf-8"));
            } catch (UnsupportedEncodingException e) {
                logger.info(e.getMessage());
            }
            restMap.put(BatchAddMapsManager.ADDITIONS, mapNames);
        }
    }

    /**
     * Takes the URL text after the instance path, trims one leading and one trailing slash, splits
     * it on '/', and picks the map name according to the path shape expected for the interface
     * type. Returns null when the shape does not match. Example: '/maps/World' becomes ['maps',
     * 'World'], which gives 'World' for RestServlet.
     */
    private String extractAdditionName(JSONObject restInfo, String instancelocalUrl, String addDatasourceServiceUrl) {
        String mapName = null;
        String additionName = StringUtils.substringAfter(addDatasourceServiceUrl, instancelocalUrl);
        if (additionName.startsWith("/")) {
            additionName = additionName.substring(1);
        }
        if (additionName.endsWith("/")) {
            additionName = additionName.substring(0, additionName.length() - 1);
        }
        String[] parts = additionName.split("/");

        if (StringUtils.containsIgnoreCase(restInfo.getString(BatchAddMapsManager.INTERFACE_TYPE), "RestServlet")) {
            // iserver rest: instance/maps/mapName
            if (parts.length == 2) {
                mapName = parts[1];
            }
        } else if (StringUtils.containsIgnoreCase(restInfo.getString(BatchAddMapsManager.INTERFACE_TYPE), "JaxrsServletForJersey")) {
            // iportal rest: four path parts after the instance, the last one is the map name
            if (parts.length == 4) {
                mapName = parts[3];
            }
        } else if (StringUtils.containsIgnoreCase(restInfo.getString(BatchAddMapsManager.INTERFACE_TYPE),
                BatchAddMapsManager.INTERFACE_WMS)) {
            // Only instance paths ending in 'wms130' or 'wms111' take a single trailing segment as
            // the map name.
            if (StringUtils.endsWithAny(instancelocalUrl, "wms130", "wms111")) {
                // wms130 / wms111: instance + '/' + mapName
                if (parts.length == 1) {
                    mapName = parts[0];
                }
            }
        }

        return mapName;
    }

    /**
     * A URL counts as proxied when UrlTool recognises it, or when it targets this server on the
     * proxy port.
     */
    private boolean isIportalUrl(URL url) {
        return UrlTool.isProxiedUrl(url) || sameIpWithIportal(url, currentRequest);
    }

    /**
     * True only when the proxy is enabled, the URL port equals the configured proxy port, and the
     * URL host equals the request's server name. False when proxiedUrl or the stored current
     * request is null.
     */
    public boolean sameIpWithIportal(URL proxiedUrl, HttpServletRequest batchAddRequest) {
        if (proxiedUrl != null && currentRequest != null) {
            IportalServiceProxy serviceProxyConfig = IportalSettingManager.getInstance().getIportalSetting().serviceProxy;
            return serviceProxyConfig.enable && serviceProxyConfig.port == UrlTool.getUrlPort(proxiedUrl)
                    && StringUtils.equals(proxiedUrl.getHost(), batchAddRequest.getServerName());
        } else {
            return false;
        }
    }

    /**
     * Rejects a user-service entry whose path mentions 'userservices' but that carries no name,
     * reporting it as an unsupported service.
     */
    private void validateUserService(JSONObject json) {
        String instanceName = json.getString("name");
        String path = json.getString("path");
        if (!StringUtils.isBlank(path)
                && path.contains("userservices")
                && instanceName == null) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                    resourceManager.getMessage(IPortalResource.DOES_NOT_SUPPORT_ISERVER_6R_SERVICE));
        }
    }

    /**
     * Both modes reject a MapImpl component without an additions array; only strict mode also
     * requires MapImpl and a non-empty list.
     */
    private void validateMapComponent(JSONObject json, boolean isNormal) {
        JSONArray additions = json.getJSONArray("additions");
        String componentType = json.getString("componentType");
        if (!StringUtils.isBlank(componentType)
                && componentType.contains("MapImpl")
                && additions == null) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                    resourceManager.getMessage(IPortalResource.DOES_NOT_SUPPORT_ISERVER_6R_SERVICE));
        }
        if (!isNormal && (StringUtils.isEmpty(componentType) || !componentType.contains("MapImpl")
                || CollectionUtils.isEmpty(additions))) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                    resourceManager.getMessage(IPortalResource.IPORTALSERVICERESOURCE_REGISTER_SERVICEURL_WITHOUT_MAPS));
        }
    }

    /**
     * Wraps the remote instance lookups. Each method logs an IOException and returns null, so
     * batchAddMaps can fall back or report that there are no maps.
     */
    static class InstanceResolver {
        public String resolvePermitInstance(String url, String sessionId) {
            try {
                return UrlTool.getPermitServiceInstance(url, sessionId);
            } catch (IOException e) {
                logger.warn(e.getMessage(), e);
                return null;
            }
        }

        public JSONObject getInstanceJson(String rootUrl, String instance, String token) {
            try {
                return ServiceRegisterTools.getInstanceJSONObject(rootUrl, instance, token);
            } catch (IOException e) {
                logger.warn(e.getMessage(), e);
                return null;
            }
        }

        public JSONObject getSingleInstanceJson(String rootUrl, String instance) {
            // The address before '/services' selects the monitor node whose manager token is sent
            // with the '.json' listing query. The instance is then picked from the listing by
            // ServiceRegisterTools.getSingleInstance.
            String baseAddress = rootUrl.split("/services")[0];
            MonitorNodeInfo nodeInfo = MonitorNodesInfoUtils.getInstance().getMonitorNodeInfoByAddress(baseAddress);
            String managerToken = "";
            if (nodeInfo != null && StringUtils.isNotEmpty(nodeInfo.managerToken)) {
                managerToken = nodeInfo.managerToken;
            }
            String additionalParam = null;
            try {
                String queryResult = UrlTool.getResourceByUrl(rootUrl + ".json?token=" + managerToken, null, additionalParam, true);
                return ServiceRegisterTools.getSingleInstance(queryResult, instance);
            } catch (IOException e) {
                logger.warn(e.getMessage(), e);
            }
            return null;
        }
    }
}
