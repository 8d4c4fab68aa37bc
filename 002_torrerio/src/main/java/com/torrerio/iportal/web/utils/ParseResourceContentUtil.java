/*
 * Parses the JSON content of web maps, data-insights projects, map dashboards and map project
 * info, and collects what they reference: data ids, map ids, scene ids, service URLs and static
 * resource paths. The constructor fills per-instance lists of JSONPath templates in which "[]"
 * marks an array. The collectors expand each template by measuring the array prefix with
 * JSONPath.size and substituting each index in turn. Each public getResourceFrom method returns a
 * map keyed by the KEY_ constants. Service URLs go through formatServiceUrl, which keeps only
 * entries under the proxy placeholder.
 */
package com.torrerio.iportal.web.utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.JSONPath;
import com.torrerio.iportal.web.commontypes.ViewerMap;
import com.torrerio.iportal.web.dao.impl.webmap.ViewerMapAdapter;
import com.torrerio.services.rest.HttpException;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;

import org.apache.commons.lang3.StringUtils;
import org.restlet.data.Status;

public class ParseResourceContentUtil {

    /**
     * Regex for a literal "[]". split(...)[0] yields the array prefix to size, and replaceFirst
     * puts in an index. For example "$.layers[].serverId" gives the prefix "$.layers" and then
     * "$.layers[2].serverId".
     */
    private static final String ARRAY_SUFFIX_REGEX = "\\[\\]";

    /**
     * json中包含数组的地方用[]
     */
    private List<String> layerServerIdPaths = new ArrayList<>();
    /**
     * Multi-property selections that return [url, type, dataSourceName] in that order;
     * collectLayerServiceUrl reads the result by position.
     */
    private List<String> layerUrlPaths = new ArrayList<>();
    private List<String> layerStylePaths = new ArrayList<>();
    //数据洞察中的数据id、服务地址、地图id路径
    private List<String> insightsDataIdPaths = new ArrayList<>();
    private List<String> insightsServiceUrlPaths = new ArrayList<>();
    private List<String> insightsMapIdPaths = new ArrayList<>();

    /**
     * Protected so subclasses can add dashboard paths; getResourceFromDashboard only acts on a
     * data path equal to DATA_NODE.
     */
    protected List<String> dataNodesInDashboardContent = new ArrayList<>();
    protected List<String> servicesNodesInDashboardContent = new ArrayList<>();
    protected List<String> mapsNodesInDashboardContent = new ArrayList<>();

    public static final String KEY_DATA_IDS_USED_BY_WEBMAP = "dataIdsUsedByWebMap";
    public static final String KEY_PUBLISHED_SERVICE_DATA_IDS_USED_BY_WEBMAP = "publishedServiceDataIdsUsedByWebMap";
    public static final String KEY_SERVICE_URLS_USED_BY_WEBMAP = "serviceUrlsUsedByWebMap";
    public static final String KEY_MARKER_ICONS_USED_BY_WEBMAP = "markerIconsUsedByWebMap";
    public static final String KEY_SPRITES_USED_BY_WEBMAP = "spritesUsedByWebMap";
    public static final String KEY_DATA_IDS_USED_BY_DI = "dataIdsUsedByInsights";
    public static final String KEY_SERVICE_URLS_USED_BY_DI = "serviceUrlsUsedByInsights";
    public static final String KEY_MAP_IDS_USED_BY_DI = "mapIdsUsedByInsights";
    public static final String KEY_DATA_IDS_USED_BY_MD = "dataIdsUsedByDashboard";
    public static final String KEY_SCENE_IDS_USED_BY_MD = "sceneIdsUsedByDashboard";
    public static final String KEY_SERVICE_URLS_USED_BY_MD = "serviceUrlsUsedByDashboard";
    public static final String KEY_STATIC_RESOURCE_URLS_USED_BY_MD = "staticResourceUrlsUsedByDashboard";
    public static final String KEY_MAP_IDS_USED_BY_MD = "mapIdsUsedByDashboard";
    protected static final String DATA_NODE = "$.datas";
    /**
     * 静态资源前缀
     */
    private static final String[] STATIC_RESOURCE_PREFIXES = new String[]{ //
            "${iportalDirectoryServicesRootUrl}/.././resources/", //
            "${iportalDirectoryServicesRootUrl}/../resources/"};

    public ParseResourceContentUtil() {
        initWebMapPaths();
        initInsightsPaths();
        initDashboardPaths();
    }

    private void initWebMapPaths() {
        layerServerIdPaths.add("$.layers[].dataSource.serverId");
        layerServerIdPaths.add("$.layers[].serverId");
        layerStylePaths.add("$.layers[].style.url");
        layerStylePaths.add("$.layers[].style.imageInfo.url");
        // Base-layer URL paths are registered only when the isSuperMapOL check returns false, so
        // in the other mode base-layer services are not collected.
        if (!SupermapOnlineUtil.isSuperMapOL()) {
            // These two templates have no "[]" and are evaluated once, without index expansion.
            layerUrlPaths.add("$['baseLayer']['url', 'type', 'dataSourceName']");
            layerUrlPaths.add("$['baseLayer']['dataSource']['url', 'type', 'dataSourceName']");
        }
        layerUrlPaths.add("$['layers'][]['url', 'type', 'dataSourceName']");
        layerUrlPaths.add("$['layers'][]['dataSource']['url', 'type', 'dataSourceName']");
    }

    private void initInsightsPaths() {
        insightsDataIdPaths.add("$.dataInfs[].serverDataID");
        insightsServiceUrlPaths.add("$.dataInfs[].mapUrl");
        insightsServiceUrlPaths.add("$.dataInfs[].restInf.url");
        insightsMapIdPaths.add("$.cards[].mapID");
    }

    private void initDashboardPaths() {
        dataNodesInDashboardContent.add("$.datas");

        servicesNodesInDashboardContent.add("$.components.pc[].propDatas.url");
        servicesNodesInDashboardContent.add("$.components.pad[].propDatas.url");
        servicesNodesInDashboardContent.add("$.components.mobile[].propDatas.url");
        servicesNodesInDashboardContent.add("$.components.pc[].propDatas.sceneUrl");
        servicesNodesInDashboardContent.add("$.components.pad[].propDatas.sceneUrl");
        servicesNodesInDashboardContent.add("$.components.mobile[].propDatas.sceneUrl");
        servicesNodesInDashboardContent.add("$.components.pc[].propDatas.serverUrl");
        servicesNodesInDashboardContent.add("$.components.pad[].propDatas.serverUrl");
        servicesNodesInDashboardContent.add("$.components.mobile[].propDatas.serverUrl");

        mapsNodesInDashboardContent.add("$.components.pc[].propDatas.mapId");
        mapsNodesInDashboardContent.add("$.components.pad[].propDatas.mapId");
        mapsNodesInDashboardContent.add("$.components.mobile[].propDatas.mapId");
        mapsNodesInDashboardContent.add("$.components.pc[].propDatas.beforeMapOptions.mapId");
        mapsNodesInDashboardContent.add("$.components.pad[].propDatas.beforeMapOptions.mapId");
        mapsNodesInDashboardContent.add("$.components.mobile[].propDatas.beforeMapOptions.mapId");
        mapsNodesInDashboardContent.add("$.components.pc[].propDatas.afterMapOptions.mapId");
        mapsNodesInDashboardContent.add("$.components.pad[].propDatas.afterMapOptions.mapId");
        mapsNodesInDashboardContent.add("$.components.mobile[].propDatas.afterMapOptions.mapId");
        // Deep-scan path with no "[]"; addArrayNodeValueToList handles it through its List branch,
        // adding every id found at any depth.
        mapsNodesInDashboardContent.add("$.datas..mapDatas..id");
    }

    /**
     * Content counts as the 2.x layout when isWebMapV2 says so or when it has a top-level
     * baseLayer; anything else is read as a sources-based style document. Published-service data
     * ids and style icon paths are only filled in the 2.x branch, so those sets stay empty
     * otherwise.
     */
    public Map<String, Object> getResourceFromWebMap(String webMapContent) {
        Set<Integer> dataIdsUsedByWebMap = new HashSet<>();
        Set<Integer> publishedServiceDataIdsUsedByWebMap = new HashSet<>();
        Set<String> serviceUrlsUsedByWebMap = new HashSet<>();
        Set<String> staticUrlsUsedByWebmap = new HashSet<>();
        JSONObject webMapContentJSON = JSON.parseObject(webMapContent);
        // Version 1.0.0 content (ViewerMapV1Adapter) has the 2.x layout, with a base layer and no sources.
        if (ViewerMapAdapter.isWebMapV2(webMapContent) || webMapContentJSON.containsKey("baseLayer")) {
            collectWebMapV2Resources(webMapContent, dataIdsUsedByWebMap, publishedServiceDataIdsUsedByWebMap, serviceUrlsUsedByWebMap, staticUrlsUsedByWebmap);
        } else {
            collectWebMapV1Resources(webMapContentJSON, dataIdsUsedByWebMap, serviceUrlsUsedByWebMap);
        }
        Map<String, Object> resourceMap = new HashMap<>();
        resourceMap.put(KEY_DATA_IDS_USED_BY_WEBMAP, dataIdsUsedByWebMap);
        resourceMap.put(KEY_PUBLISHED_SERVICE_DATA_IDS_USED_BY_WEBMAP, publishedServiceDataIdsUsedByWebMap);
        resourceMap.put(KEY_SERVICE_URLS_USED_BY_WEBMAP, formatServiceUrl(serviceUrlsUsedByWebMap));
        resourceMap.put(KEY_MARKER_ICONS_USED_BY_WEBMAP, staticUrlsUsedByWebmap);
        return resourceMap;
    }


    private void collectWebMapV2Resources(String webMapContent,
                                          Set<Integer> dataIdsUsedByWebMap,
                                          Set<Integer> publishedServiceDataIdsUsedByWebMap,
                                          Set<String> serviceUrlsUsedByWebMap,
                                          Set<String> staticUrlsUsedByWebmap) {

        JSONObject webMapContentJSON = JSON.parseObject(webMapContent);
        // 解析图层中的数据Id信息
        for (String path : layerServerIdPaths) {
            // Counts the layers array; each index then builds a concrete path such as
            // "$.layers[0].serverId".
            int size = JSONPath.size(webMapContentJSON, path.split(ARRAY_SUFFIX_REGEX)[0]);
            if (size > 0) {
                for (int i = 0; i < size; i++) {
                    String curPath = path.replaceFirst(ARRAY_SUFFIX_REGEX, "\\[" + i + "\\]");
                    Object value = JSONPath.eval(webMapContentJSON, curPath);
                    if (value != null) {
                        // The serverId has to be numeric, for example "12" gives 12; any other
                        // value throws NumberFormatException out of the call.
                        dataIdsUsedByWebMap.add(Integer.parseInt(value.toString()));
                        // Only the dataSource.serverId template qualifies, and only when the layer
                        // at the same index has accessType REST_DATA; the id then lands in both
                        // sets.
                        if (("$.layers[].dataSource.serverId").equals(path)
                                && JSONPath.containsValue(webMapContent, "$.layers" + "[" + i + "].dataSource.accessType", "REST_DATA")) {
                            publishedServiceDataIdsUsedByWebMap.add(Integer.parseInt(value.toString()));
                        }
                    }
                }
            }
        }
        // 解析图层中的服务地址
        for (String path : layerUrlPaths) {
            if (path.indexOf("[]") == -1) {
                collectLayerServiceUrl(serviceUrlsUsedByWebMap, webMapContentJSON, path);
            } else {
                int size = JSONPath.size(webMapContentJSON, path.split(ARRAY_SUFFIX_REGEX)[0]);
                for (int i = 0; i < size; i++) {
                    String curPath = path.replaceFirst(ARRAY_SUFFIX_REGEX, "\\[" + i + "\\]");
                    //解析服务地址
                    collectLayerServiceUrl(serviceUrlsUsedByWebMap, webMapContentJSON, curPath);
                }
            }
        }
        // Each style URL is cast to String, and only those under a static resource prefix are
        // kept, in relative "resources/..." form.
        for (String path : layerStylePaths) {
            int size = JSONPath.size(webMapContentJSON, path.split(ARRAY_SUFFIX_REGEX)[0]);
            if (size > 0) {
                for (int i = 0; i < size; i++) {
                    String curPath = path.replaceFirst(ARRAY_SUFFIX_REGEX, "\\[" + i + "\\]");
                    Optional.ofNullable(JSONPath.eval(webMapContentJSON, curPath))
                            .flatMap(staticResourceUrl -> getStaticResourceRelativePath((String) staticResourceUrl))
                            .ifPresent(staticUrlsUsedByWebmap::add);
                }
            }
        }

    }

    /**
     * Evaluates a selection that yields [url, type, dataSourceName]. For type REST_DATA, a
     * dataSourceName such as "World:Countries" turns url "…/rest/data" into
     * "…/rest/data/datasources/World/datasets/Countries", so the name must contain a colon. A null
     * url adds nothing.
     */
    private static void collectLayerServiceUrl(Set<String> serviceUrlsUsedByWebMap, JSONObject webMapContentJSON, String path) {
        Object value = JSONPath.eval(webMapContentJSON, path);
        if (value != null) {

            ArrayList<?> arrayValue = (ArrayList<?>) value;
            if (arrayValue.get(0) != null) {
                String url = (String) arrayValue.get(0);
                if (arrayValue.get(1) != null && arrayValue.get(2) != null) {
                    if (((String) arrayValue.get(1)).equals("REST_DATA")) {
                        //处理发布的数据集服务
                        String serverId = (String) arrayValue.get(2);
                        String[] IdArr = serverId.split(":");
                        url = url + "/datasources" + "/" + IdArr[0] + "/" + "datasets" + "/" + IdArr[1];
                    }
                }
                serviceUrlsUsedByWebMap.add(url);
            }
        }
    }

    /**
     * Requires a "$.sources" object. Generated administrative buffer, polygon and center sources
     * are skipped. For every other source, tiles take precedence, then data, then url.
     */
    private static void collectWebMapV1Resources(JSONObject webMapContentJSON, Set<Integer> dataIdsUsedByWebMap, Set<String> serviceUrlsUsedByWebMap) {
        JSONObject sources = (JSONObject) JSONPath.eval(webMapContentJSON, "$.sources");
        Set<String> sourceKeys = sources.keySet();
        for (String sourceKey : sourceKeys) {
            if (sourceKey.startsWith("ms_administrative_buffer_source_")
                    || sourceKey.startsWith("ms_administrative_polygon_source_")
                    || sourceKey.startsWith("ms_administrative_center_source_")) {
                continue;
            }
            Object tiles = JSONPath.eval(webMapContentJSON, "$['sources']['" + sourceKey + "']['tiles']");
            Object url = null;
            Object data = null;
            if (tiles != null) {
                JSONArray tilesArr = (JSONArray) tiles;
                for (Object tile : tilesArr) {
                    String tmp = tile.toString();
                    //sourceKey为数字且瓦片地址指向该数据时，记为数据id
                    if (StringUtils.isNumeric(sourceKey) && tmp.contains("/web/datas/" + sourceKey)) {
                        dataIdsUsedByWebMap.add(Integer.parseInt(sourceKey));
                    } else {
                        serviceUrlsUsedByWebMap.add(tmp);
                    }
                }
            } else if ((data = JSONPath.eval(webMapContentJSON, "$['sources']['" + sourceKey + "']['data']")) != null) {
                if (data instanceof JSONObject) {
                    JSONObject dataValue = (JSONObject) data;
                    Object dvId = null;
                    Object dvUrl = null;
                    // A dataId wins over a url; getInteger also converts numeric strings such as
                    // "7".
                    if ((dvId = dataValue.getInteger("dataId")) != null) {
                        dataIdsUsedByWebMap.add((Integer) dvId);
                    } else if ((dvUrl = dataValue.getString("url")) != null) {
                        serviceUrlsUsedByWebMap.add((String) dvUrl);
                    }
                }
            } else if ((url = JSONPath.eval(webMapContentJSON, "$['sources']['" + sourceKey + "']['url']")) != null) {
                serviceUrlsUsedByWebMap.add(url.toString());
            }
        }
    }

    /**
     * Each template is expanded per array index. Null or empty values are skipped, and ids must
     * parse as integers. Only the service URLs pass through formatServiceUrl.
     */
    public Map<String, Object> getResourceFromInsights(String insightsContent) {
        JSONObject insightsObj = JSON.parseObject(insightsContent);
        Set<Integer> dataIdsUsedByDI = addArrayNodeValueToList(insightsDataIdPaths, insightsObj, objVal -> Integer.parseInt(objVal.toString()));
        Set<String> serviceUrlsUsedByDI = addArrayNodeValueToList(insightsServiceUrlPaths, insightsObj, objVal -> objVal.toString());
        Set<Integer> mapIdsUsuedByDI = addArrayNodeValueToList(insightsMapIdPaths, insightsObj, objVal -> Integer.parseInt(objVal.toString()));
        Map<String, Object> resourceMap = new HashMap<>();
        resourceMap.put(KEY_DATA_IDS_USED_BY_DI, dataIdsUsedByDI);
        resourceMap.put(KEY_SERVICE_URLS_USED_BY_DI, formatServiceUrl(serviceUrlsUsedByDI));
        resourceMap.put(KEY_MAP_IDS_USED_BY_DI, mapIdsUsuedByDI);
        return resourceMap;
    }

    /**
     * Under "$.datas", a numeric key is itself a data id. Any other key points to an object whose
     * dataInfo.type selects the outcome: "iServer" adds dataInfo.url, "iPortal" adds dataInfo.id.
     * Scene and service URLs, map ids, and static paths from the whole document are collected
     * after that.
     */
    public Map<String, Object> getResourceFromDashboard(String mapDashboardContent) {
        Set<Integer> dataIdsUsedByDashboard = new HashSet<>();
        Set<String> serviceUrlsUsedByDashboard = new HashSet<>();
        Set<Integer> sceneIdsUsedByDashboard = new HashSet<>();

        for (String path : dataNodesInDashboardContent) {
            if (DATA_NODE.equals(path)) {//数据id存在key里
                Object dataObj = JSONPath.eval(mapDashboardContent, DATA_NODE);
                if (dataObj == null) {
                    continue;
                }
                JSONObject dataObject = (JSONObject) dataObj;
                Set<String> keys = dataObject.keySet();
                for (String key : keys) {
                    if (StringUtils.isNumeric(key)) {
                        dataIdsUsedByDashboard.add(Integer.parseInt(key));
                    } else {
                        // A key containing "/" cannot serve as a dotted path segment, so the path
                        // collapses to "$.".
                        String newPath = key.contains("/") ? "" : key;
                        JSONObject dataIdObj = (JSONObject) JSONPath.eval(dataObj, "$." + newPath);
                        String type = "iServer";
                        if (JSONPath.containsValue(dataIdObj, "$.dataInfo.type", type)) {
                            String dsUrl = (String) JSONPath.eval(dataIdObj, "$.dataInfo.url");
                            serviceUrlsUsedByDashboard.add(dsUrl);
                        } else {
                            type = "iPortal";
                            if (JSONPath.containsValue(dataIdObj, "$.dataInfo.type", type)) {
                                Object dvid = JSONPath.eval(dataIdObj, "$.dataInfo.id");
                                // The id may be stored as text or as a number; "15" and 15 both
                                // give 15.
                                int dataId = dvid instanceof String ? Integer.parseInt((String) dvid) : (int) dvid;
                                dataIdsUsedByDashboard.add(dataId);
                            }
                        }
                    }
                }
            }
        }

        getServiceUrlFromDashboard(mapDashboardContent, serviceUrlsUsedByDashboard, sceneIdsUsedByDashboard);

        JSONObject mapDashboardContentJSON = JSON.parseObject(mapDashboardContent);
        //查询地图仪表盘中关联的地图id
        Set<Integer> mapIdsUsedByDashboard = addArrayNodeValueToList(mapsNodesInDashboardContent, mapDashboardContentJSON, objVal -> Integer.parseInt(objVal.toString()));

        Set<String> staticUrlsUsedByDashboard = new HashSet<>();
        collectStaticResourcePaths(mapDashboardContentJSON, staticUrlsUsedByDashboard);
        Map<String, Object> resourceMap = new HashMap<>();
        resourceMap.put(KEY_DATA_IDS_USED_BY_MD, dataIdsUsedByDashboard);
        resourceMap.put(KEY_SCENE_IDS_USED_BY_MD, sceneIdsUsedByDashboard);
        resourceMap.put(KEY_SERVICE_URLS_USED_BY_MD, formatServiceUrl(serviceUrlsUsedByDashboard));
        resourceMap.put(KEY_MAP_IDS_USED_BY_MD, mapIdsUsedByDashboard);
        resourceMap.put(KEY_STATIC_RESOURCE_URLS_USED_BY_MD, staticUrlsUsedByDashboard);
        return resourceMap;
    }

    /**
     * 收集配置中的静态资源路径
     *
     * @param objectMap          部分配置
     * @param staticResourceUrls 收集到的静态资源路径
     */
    private void collectStaticResourcePaths(Object objectMap, Set<String> staticResourceUrls) {
        // Walks objects and arrays recursively and tests every string value at any depth; numbers,
        // booleans and nulls are ignored.
        if (objectMap instanceof JSONObject) {
            for (Map.Entry<String, Object> entry : ((JSONObject) objectMap).entrySet()) {
                Object value = entry.getValue();
                if (value instanceof String) {
                    getStaticResourceRelativePath((String) value).ifPresent(staticResourceUrls::add);
                } else {
                    collectStaticResourcePaths(value, staticResourceUrls);
                }
            }
        } else if (objectMap instanceof JSONArray) {
            for (Object item : ((JSONArray) objectMap)) {
                collectStaticResourcePaths(item, staticResourceUrls);
            }
        }
    }

    /**
     * 获取静态资源相对于目录'resources'的相对路径
     *
     * @param staticResourceUrl 静态资源地址
     */
    public static Optional<String> getStaticResourceRelativePath(String staticResourceUrl) {
        // The prefix test guarantees a match at the start before replaceEach rewrites it. Input
        // that does not start with a prefix gives an empty result.
        if (StringUtils.startsWithAny(staticResourceUrl, STATIC_RESOURCE_PREFIXES)) {
            return Optional.of(StringUtils.replaceEach(staticResourceUrl, STATIC_RESOURCE_PREFIXES, new String[]{"resources/", "resources/"}));
        }
        return Optional.empty();
    }

    /**
     * 查询map content中是否有服务地址、id等
     */
    protected void getServiceUrlFromDashboard(String mapDashboardContent, Set<String> serviceUrlsUsedByDashboard, Set<Integer> sceneIdsUsedByDashboard) {
        for (String path : servicesNodesInDashboardContent) {
            int size = JSONPath.size(mapDashboardContent, path.split(ARRAY_SUFFIX_REGEX)[0]);
            if (size == 0) {
                continue;
            } else {
                for (int i = 0; i < size; i++) {
                    String curPath = path.replaceFirst("\\[\\]", "\\[" + i + "\\]");
                    if (("$.components.pc[].propDatas.sceneUrl").equals(path)
                            || ("$.components.pad[].propDatas.sceneUrl").equals(path)
                            || ("$.components.mobile[].propDatas.sceneUrl").equals(path)) {
                        Object sceneObj = JSONPath.eval(mapDashboardContent, curPath);
                        if (sceneObj != null) {

                            String res = sceneObj.toString();
                            if (StringUtils.isBlank(res)) {
                                // A blank scene URL skips only this index; the loop moves on to
                                // the next component.
                                continue;
                            }
                            if (res.indexOf("/iserver/services/") != -1) {
                                serviceUrlsUsedByDashboard.add(res);
                            } else {
                                String[] array = res.split("\\/");
                                String id = array[array.length - 1];
                                sceneIdsUsedByDashboard.add(Integer.parseInt(id.split("\\.")[0]));
                            }
                        }
                    } else {
                        Object value = JSONPath.eval(mapDashboardContent, curPath);
                        if (value != null) {
                            serviceUrlsUsedByDashboard.add(value.toString());
                        }
                    }
                }
            }
        }
    }

    /**
     * 收集json中指定路径（含数组）上的值
     */
    protected static <T> Set<T> addArrayNodeValueToList(List<String> pathList, JSONObject obj, Function<Object, T> castFunc) {
        Set<T> list = new HashSet<>();
        for (String path : pathList) {
            if (StringUtils.contains(path, "[]")) {
                int size = JSONPath.size(obj, path.split("\\[\\]")[0]);
                if (size > 0) {
                    for (int i = 0; i < size; i++) {
                        String curPath = path.replaceFirst("\\[\\]", "\\[" + i + "\\]");
                        Object value = JSONPath.eval(obj, curPath);
                        if (value != null && StringUtils.isNotEmpty(value.toString())) {
                            list.add(castFunc.apply(value));
                        }
                    }
                }
            } else {
                Object value = JSONPath.eval(obj, path);
                ActionOnCondition.of(value instanceof List).ifTrue(() -> {
                    for (Object item : (List<?>) value) {
                        ActionOnCondition.of(item != null && StringUtils.isNotEmpty(item.toString()))
                                .ifTrue(() -> list.add(castFunc.apply(item)));
                    }
                });
            }
        }
        return list;
    }

    /**
     * 格式化地址：反代的地址修改为placeHolder的，其他http地址被忽略
     */
    protected static Set<String> formatServiceUrl(Set<String> serviceUrlsUsedbyWebMap) {
        Set<String> formatedServiceUrls = new HashSet<>();
        for (String url : serviceUrlsUsedbyWebMap) {
            String addUrl = url;
            if (url.startsWith("http://") || url.startsWith("https://")) {
                try {
                    URL parserURL = new URL(url);
                    if (ResourcePermissionAssociateUtils.isProxiedUrl(parserURL)) {
                        addUrl = ResourcePermissionAssociateUtils.getHasPlaceHolderServiceUrl(url);
                    } else {
                        //普通地址，跳过
                        continue;
                    }
                } catch (MalformedURLException e) {
                    continue;// 如果解析url失败
                }
            }
            if (addUrl.startsWith("${iportalProxyServiceRoot}")) {
                try {
                    addUrl = URLDecoder.decode(addUrl, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, "Service url decode failed");
                }
                formatedServiceUrls.add(addUrl);
            }

        }
        return formatedServiceUrls;
    }

    /**
     * Reads datasets[i].datasetId for each entry under "$.datas.datasets". The value is cast to
     * String before parsing, so it must be stored as numeric text.
     */
    public Set<Integer> getDataFromMapProjectInfo(ViewerMap viewerMap) {
        JSONObject jsonObject = null;
        Set<Integer> dataIdsUsedByProjectInfo = new HashSet<>();
        if (StringUtils.isNotBlank(viewerMap.projectInfo)) {
            jsonObject = JSON.parseObject(viewerMap.projectInfo);
            if (JSONPath.eval(jsonObject, "$.datas.datasets") != null) {
                int size = JSONPath.size(jsonObject, "$.datas.datasets");
                for (int i = 0; i < size; i++) {
                    Object value = JSONPath.eval(jsonObject, "$.datas.datasets" + "[" + i + "].datasetId");
                    if (value != null) {
                        dataIdsUsedByProjectInfo.add(Integer.parseInt((String) value));
                    }
                }
            }
        }
        return dataIdsUsedByProjectInfo;
    }

    /**
     * For each datas entry that has a url and at least one dataset, builds url + "/datasets/" +
     * the first datasetName. For example "${iportalProxyServiceRoot}/data-x/rest/data" and "Roads"
     * give "…/rest/data/datasets/Roads". The result is then filtered by formatServiceUrl.
     */
    public Set<String> getDataServiceFromMapProjectInfo(ViewerMap viewerMap) {
        JSONObject jsonObject = null;
        Set<String> formatedServiceUrls = new HashSet<>();
        if (StringUtils.isNotBlank(viewerMap.projectInfo)) {
            jsonObject = JSON.parseObject(viewerMap.projectInfo);
            if (JSONPath.eval(jsonObject, "$.datas.url") != null) {
                int size = JSONPath.size(jsonObject, "$.datas.url");
                for (int i = 0; i < size; i++) {
                    String addUrl = "";
                    Object url = JSONPath.eval(jsonObject, "$.datas" + "[" + i + "].url");
                    if (url != null) {
                        if (JSONPath.size(jsonObject, "$.datas" + "[" + i + "].datasets") > 0) {
                            Object datasetName = JSONPath.eval(jsonObject, "$.datas" + "[" + i + "].datasets[0].datasetName");
                            addUrl = url.toString();
                            addUrl += "/" + "datasets" + "/" + datasetName.toString();
                            formatedServiceUrls.add(addUrl);
                        }
                    }
                }
            }
        }
        return formatServiceUrl(formatedServiceUrls);
    }
}
