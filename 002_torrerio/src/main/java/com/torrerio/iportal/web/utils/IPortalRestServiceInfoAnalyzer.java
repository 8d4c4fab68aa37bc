/*
 * Classifies a REST service address held in linkPage, checks whether it can be registered, and
 * lists the maps or 3D scenes it exposes. The constructor splits off the query string once into
 * urlQueryString, which most requests built here append, so a token or other parameters travel
 * with every fetch. getRestSourceType decides the type from URL patterns first, then from the
 * address's .json response tried as MapContent, MapParameter and DatasetContent, then from a
 * restjsr data link, and last from the known child resources. parseMapInfos and parseServiceScenes
 * call it first and return an empty list for other types. Network and JSON failures are logged and
 * give empty results, except in validation, where they become ServiceRegisterException.
 */
package com.torrerio.iportal.web.utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.torrerio.iportal.web.commontypes.MapInfo;
import com.torrerio.iportal.web.commontypes.ServiceRegisterException;
import com.torrerio.iportal.web.commontypes.ServiceSceneInfo;
import com.torrerio.iportal.web.commontypes.SourceType;
import com.torrerio.iportal.web.rest.resources.IPortalResource;
import com.torrerio.services.components.commontypes.MapParameter;
import com.torrerio.services.rest.commontypes.ChildResourceInfo;
import com.torrerio.services.rest.commontypes.DatasetContent;
import com.torrerio.services.rest.commontypes.MapContent;
import com.torrerio.services.rest.commontypes.ResourceType;
import com.torrerio.services.rest.util.JsonConverter;
import com.torrerio.services.util.ResourceManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;

public class IPortalRestServiceInfoAnalyzer extends AbstractServiceInfoAnalyzer {

    private static ResourceManager resourceManager = new ResourceManager(IPortalResource.class);
    private static LocLoggerFactory loggerFactory = new LocLoggerFactory(resourceManager);
    private static LocLogger logger = loggerFactory.getLocLogger(IPortalRestServiceInfoAnalyzer.class);
    private final static String jsonSuffix = ".json";
    private final static String vectorTileSuffix = "_vectortile";
    /**
     * find() searches anywhere and the leading segments may be absent, so any URL containing
     * /services/<name>/rest/realspace/scenes/<segment> matches:
     * ".../iserver/services/3D/rest/realspace/scenes/CBD" does, but ".../rest/realspace/scenes"
     * alone does not, because one further segment is required.
     */
    private final static String realspaceScenesPattern = "(/[^/]*){0,2}/services/[^/]*/rest/realspace/scenes(/[^/]*){1}";
    /**
     * Same shape for 3D data: ".../services/3D/rest/realspace/datas/data" matches, while the bare
     * datas listing does not.
     */
    private final static String realspaceDatasPattern = "(/[^/]*){0,2}/services/[^/]*/rest/realspace/datas(/[^/]*){1}";
    /**
     * After the constructor this is either "?" plus the query or empty, and it is appended raw to
     * request URLs, so a non-empty value must start with "?".
     */
    private String urlQueryString = null;

    /**
     * Keys are compared exactly, case included, against child resourceConfigID values.
     * getChildResourceInfos keeps only children whose id is a key or ends with _vectortile, so a
     * lookup on a kept child always finds an entry.
     */
    private static Map<String, SourceType> sourceTypeMap = new HashMap<>();


    static {
        sourceTypeMap.put("maps", SourceType.MAP);
        sourceTypeMap.put("map", SourceType.MAP);
        sourceTypeMap.put("data", SourceType.DATA);
        sourceTypeMap.put("spatialanalyst", SourceType.SPATIALANALYST);
        sourceTypeMap.put("networkanalyst", SourceType.TRANSPORTATIONANALYST);
        sourceTypeMap.put("traffictransferanalyst", SourceType.TRAFFICTRANSFERANALYST);
        sourceTypeMap.put("realspace", SourceType.REALSPACE);
        sourceTypeMap.put("facilityAnalyst3D", SourceType.NETWORKANALYST3D);
        sourceTypeMap.put("locationAnalyst", SourceType.LOCATION);
        sourceTypeMap.put("searchDatas", SourceType.LOCALSEARCH);
        sourceTypeMap.put("coordinate", SourceType.COORDINATE);
        sourceTypeMap.put("icloudTrafficTransferAnalystRoot", SourceType.ICLOUDTRAFFICTRANSFERANALYST);
        sourceTypeMap.put("navigationAnalyst", SourceType.NAVIGATION);
        sourceTypeMap.put("plot", SourceType.PLOT);
        sourceTypeMap.put("aqi", SourceType.AIR_QUALITY_INDEX_QUERY);
        sourceTypeMap.put("address",SourceType.ADDRESSMATCH);
        sourceTypeMap.put("datacatalog",SourceType.BIGDATACATALOG);
        sourceTypeMap.put("jobs", SourceType.SPATIALPROCESSING);
        sourceTypeMap.put("geometry",SourceType.GEOMETRY);
        sourceTypeMap.put("vectortile", SourceType.VECTOR_MAP);
        // This is the key that getChildResourceInfos rewrites suffixed ids to: "China_vectortile"
        // becomes "_vectortile" and so maps to VECTOR_MAP.
        sourceTypeMap.put("_vectortile", SourceType.VECTOR_MAP);
    }

    public IPortalRestServiceInfoAnalyzer(String linkPage) {
        super(linkPage);
        // This must run before any request method, because those methods append urlQueryString
        // directly.
        parseQueryString(linkPage);
    }


    @Override
    public List<MapInfo> parseMapInfos() {
        List<MapInfo> mapInfos = new ArrayList<>();
        // getRestSourceType can issue its own requests for the same address, so this check may
        // cost extra fetches before the one below.
        if (!LayerAnalyzerUtils.mapServiceTypes.contains(getRestSourceType())) {
            return mapInfos;
        }
        String urlUtStr = StringUtils.removeEnd(StringUtils.substringBefore(linkPage, "?"), "/");

        try {
            // Fetches ".../maps/World.json?token=x". Both the single-map shapes and the child-list
            // shape are parsed from this one response.
            String jsonResult = UrlTool.getResourceByUrl(urlUtStr + jsonSuffix + urlQueryString, null, null, isDataItemService);
            MapContent mapContent = LayerAnalyzerUtils.parseJsonContent(jsonResult, MapContent.class);
            MapParameter mapParameter = null;
            // 不是 MapContent 时，尝试按 MapParameter 解析
            if (mapContent == null) {
                mapParameter = LayerAnalyzerUtils.parseJsonContent(jsonResult, MapParameter.class);
            }
            if (mapContent != null || mapParameter != null) {
                MapInfo mapInfo = new MapInfo();
                if (mapContent != null) {
                    mapInfo.mapTitle = mapContent.name;
                } else {
                    mapInfo.mapTitle = mapParameter.name;
                }
                mapInfo.mapUrl = urlUtStr + urlQueryString;
                // Only a MapContent result gets an entireImage.png thumbnail; a MapParameter
                // result gets no thumbnail.
                mapInfo.mapThumbnail = mapContent != null ? urlUtStr + "/entireImage.png" + urlQueryString : null;
                mapInfos.add(mapInfo);
            } else {
                String catalogUrl = null;
                String vectortileUrl = null;
                boolean catalogMapFlag = false;
                boolean vectortileFlag = false;
                // Neither single-map shape parsed, so the response is read as a list of child
                // resources. The loop stops at the first child that matches any of the four cases,
                // so the order of the children decides which case applies.
                List<ChildResourceInfo> childResourceInfo = LayerAnalyzerUtils.parseJsonContentToList(jsonResult, ChildResourceInfo.class);
                if (CollectionUtils.isNotEmpty(childResourceInfo)) {
                    for (ChildResourceInfo child : childResourceInfo) {
                        // catalogList标识 动态网络地图
                        if (ResourceType.CatalogList.equals(child.resourceType) && StringUtils.equalsIgnoreCase("maps", child.resourceConfigID)) {
                            catalogUrl = child.path;
                            break;
                        }
                        // catalogMapFlag标识  网络地图双地址
                        if (ResourceType.StaticResource.equals(child.resourceType) && StringUtils.equalsIgnoreCase("map", child.resourceConfigID)) {
                            catalogMapFlag = true;
                            break;
                        }
                        // catalogList标识 动态矢量地图
                        if ((child.resourceType == null || ResourceType.CatalogList.equals(child.resourceType)) && StringUtils.equalsIgnoreCase("vectortile", child.resourceConfigID)) {
                            vectortileUrl = child.path;
                            break;
                        }
                        // vectortileFlag标识  矢量地图双地址
                        if ((child.resourceType == null || ResourceType.StaticResource.equals(child.resourceType)) && StringUtils.endsWithIgnoreCase(child.resourceConfigID, vectorTileSuffix)) {
                            vectortileFlag = true;
                            break;
                        }
                    }
                }
                // 网络地图catalog类型
                if (StringUtils.isNotBlank(catalogUrl)) {
                    // A map catalog is one level deeper, so its own .json listing replaces the
                    // children gathered above.
                    jsonResult = UrlTool.getResourceByUrl(catalogUrl + jsonSuffix + urlQueryString, null, null, isDataItemService);
                    childResourceInfo = LayerAnalyzerUtils.parseJsonContentToList(jsonResult, ChildResourceInfo.class);
                }
                // 矢量地图catalog类型
                if (StringUtils.isNotBlank(vectortileUrl)) {
                    // The same applies to a vectortile catalog. Because the loop broke on the
                    // first match, at most one of catalogUrl and vectortileUrl is set.
                    jsonResult = UrlTool.getResourceByUrl(vectortileUrl + jsonSuffix + urlQueryString, null, null, isDataItemService);
                    childResourceInfo = LayerAnalyzerUtils.parseJsonContentToList(jsonResult, ChildResourceInfo.class);
                }
                List<ChildResourceInfo> childUnitResourceInfo = null;
                //网络地图双内容，Map和catalogList，catalogList中含缩略图
                if(vectortileFlag){
                    childUnitResourceInfo = childResourceInfo;
                }else if(catalogMapFlag){
                    childUnitResourceInfo = childResourceInfo;
                }else{
                    childUnitResourceInfo = childResourceInfo;
                }
                // Whichever flag is set, the children examined here are the latest list fetched:
                // the catalog's when one was found, otherwise the top-level list.
                if (CollectionUtils.isNotEmpty(childUnitResourceInfo)) {
                    for (ChildResourceInfo child : childUnitResourceInfo) {
                        // A child {resourceType StaticResource, resourceConfigID "map", name
                        // "World", path ".../maps/World"} gives title World, url
                        // ".../maps/World?token=x" and thumbnail
                        // ".../maps/World/entireImage.png?token=x". An id ending in _vectortile
                        // with no type or a static type is also kept.
                        boolean mapFlag = ResourceType.StaticResource.equals(child.resourceType) && StringUtils.equalsIgnoreCase("map", child.resourceConfigID);
                        boolean vectorTileFlag = (child.resourceType == null || ResourceType.StaticResource.equals(child.resourceType)) && StringUtils.endsWithIgnoreCase(child.resourceConfigID, vectorTileSuffix);
                        if(mapFlag || vectorTileFlag){
                            MapInfo mapInfo = new MapInfo();
                            mapInfo.mapTitle = child.name;
                            // The child's own path is used, not urlUtStr, so each entry points at
                            // the child resource.
                            mapInfo.mapUrl = child.path + urlQueryString;
                            // 只有网络地图有缩略图，矢量瓦片没有
                            mapInfo.mapThumbnail = mapFlag ? child.path + "/entireImage.png" + urlQueryString : null;
                            mapInfos.add(mapInfo);
                        }else{
                            continue;
                        }
                    }
                }
            }
        } catch (ClientProtocolException e) {
            // ClientProtocolException has to be caught before its superclass IOException, as Java
            // requires. Failures are only logged, and any MapInfo entries added before the
            // exception are still returned.
            logger.warn(e.getMessage(), e);;
        } catch (IOException e) {
            logger.warn(e.getMessage(), e);;
        } catch (JSONException e) {
            logger.warn(e.getMessage(), e);;
        }

        return mapInfos;
    }

    public List<ServiceSceneInfo> parseServiceScenes() {
        List<ServiceSceneInfo> serviceSceneInfo = new ArrayList<>();
        SourceType restSourceType = this.getRestSourceType();
        // Only a 3D service root or an address matching the single-scene pattern can have scenes.
        if (!SourceType.REALSPACE.equals(restSourceType) && !SourceType.REALSPACE_SCENE.equals(restSourceType)) {
            return serviceSceneInfo;
        }
        String urlUtStr = StringUtils.removeEnd(StringUtils.substringBefore(linkPage, "?"), "/");

        try {
            // A single-scene address is fetched directly and its "name" field is read. The stored
            // sceneUrl keeps the .json suffix, unlike the list branch, which stores the child
            // path.
            if (urlUtStr.contains("/realspace/scenes/")) {
                String singleSceneJson = UrlTool.getResourceByUrl(urlUtStr + jsonSuffix + urlQueryString, null, null, isDataItemService);
                // An empty response adds nothing; it does not fail.
                if (StringUtils.isNotEmpty(singleSceneJson)) {
                    ServiceSceneInfo info = new ServiceSceneInfo();
                    JSONObject jsonObject = JSON.parseObject(singleSceneJson);
                    String sceneName = jsonObject.getString("name");
                    info.sceneName = sceneName;
                    info.sceneUrl = urlUtStr + jsonSuffix + urlQueryString;
                    serviceSceneInfo.add(info);
                }

            } else {
                String url = urlUtStr + "/realspace/scenes" + jsonSuffix + urlQueryString;
                String jsonResult = UrlTool.getResourceByUrl(url, null, null, isDataItemService);
                List<ChildResourceInfo> childResourceInfo = JsonConverter.parseJsonToList(jsonResult, ChildResourceInfo.class);
                for (ChildResourceInfo info : childResourceInfo) {
                    ServiceSceneInfo sceneInfo = new ServiceSceneInfo();
                    sceneInfo.sceneName = info.name;
                    String path = info.path;
                    // Each child becomes one scene, named after the child and addressed by its
                    // path plus the query.
                    sceneInfo.sceneUrl = path + urlQueryString;
                    serviceSceneInfo.add(sceneInfo);
                }
            }
        } catch (ClientProtocolException e) {
            logger.warn(e.getMessage(), e);
        } catch (IOException e) {
            logger.warn(e.getMessage(), e);
        } catch (JSONException e) {
            logger.warn(e.getMessage(), e);
        }

        return serviceSceneInfo;
    }

    /**
     * 合法性验证通过：
     * 1. 地址可访问，否则返回不可用
     * 2. 满足 validateLinkPage 中的条件之一
     * @param linkPage
     * @param sessionId
     * @return
     */
    @Override
    public boolean isLegal(String linkPage, String sessionId) {

        // This method never returns false. An unreachable address throws UNAVAILABLE here, and an
        // unrecognized one throws from validateLinkPage. Both checks use the argument, not the
        // linkPage field.
        if (!UrlTool.checkUrlActive(linkPage, sessionId, null, isDataItemService)) {
            // 不可访问地址
            throw new ServiceRegisterException(ServiceRegisterException.RegisterErrorType.UNAVAILABLE, "");
        }

        validateLinkPage(linkPage);
        return true;
    }

    /**
     * 合法性验证，满足以下条件之一：
     * 为三维场景或三维数据地址
     * 包含 MapContent、MapParameter 或 DatasetContent 相关属性信息
     * 为 restjsr 集合地址
     * ChildResourceInfo 中含有已知类型的子资源
     *
     * @param linkPage
     */
    private void validateLinkPage(String linkPage) {
        // Checks run cheapest first. The two URL patterns need no request, then one JSON fetch is
        // tried against three content types, and only after that do the restjsr and child-resource
        // probes fetch again.
        try {
            // 三维场景，例如：https://host.example:8091/iserver/services/123/rest/realspace/scenes/单个三维
            boolean isRealspaceScenesUrl = isRealspaceScenesUrl(linkPage);
            if(isRealspaceScenesUrl) {
                return ;
            }

            // 三维数据，例如：https://host.example:8091/iserver/services/123/rest/realspace/datas/data/datasources/Berlin_Building
            boolean isRealspaceDatasUrl = isRealspaceDatasUrl(linkPage);
            if(isRealspaceDatasUrl) {
                return ;
            }

            String tempUrl = linkPage;
            String queryString = StringUtils.substringAfter(tempUrl, "?");
            // Adopts the argument's query only when the constructor found none. This writes the
            // shared urlQueryString, so later calls such as parseMapInfos also carry it. For
            // example, an analyzer built without a query and validated with "...?token=x" ends up
            // with "?token=x".
            boolean isPermitInstance = StringUtils.isBlank(urlQueryString) && StringUtils.isNotBlank(queryString);
            if (isPermitInstance) {
                urlQueryString = "?" + queryString;
            }
            String jsonResult = LayerAnalyzerUtils.getServiceJsonContent(linkPage, urlQueryString, null, isDataItemService);
            MapContent mapContent = LayerAnalyzerUtils.parseJsonContent(jsonResult, MapContent.class);
            boolean legal = mapContent != null;
            if (!legal) {
                MapParameter mapParameter = LayerAnalyzerUtils.parseJsonContent(jsonResult, MapParameter.class);
                legal = (mapParameter != null);
            }
            if (!legal) {
                DatasetContent datasetContent = LayerAnalyzerUtils.parseJsonContent(jsonResult, DatasetContent.class);
                legal = (datasetContent != null);
            }

            if (!legal) {
                // A restjsr address is accepted as soon as isRestJsrCollectionUrl finds its data
                // link, before the child listing is fetched.
                if (isRestJsrCollectionUrl(linkPage)) {	//	对 restjsr 地址做特殊处理
                    return;
                }
                // Any child with a known resourceConfigID or a _vectortile suffix makes the
                // address a legal parent resource.
                List<ChildResourceInfo> childResourceInfo = getChildResourceInfos(linkPage);
                if (CollectionUtils.isNotEmpty(childResourceInfo)) {
                    return;
                }
                // The address is not a known map, dataset, restjsr collection or parent resource,
                // so registration is refused as ILLEGAL.
                throw new ServiceRegisterException(ServiceRegisterException.RegisterErrorType.ILLEGAL, "");
            }
        } catch (ClientProtocolException e) {
            // Transport failures map to UNAVAILABLE and unparseable JSON maps to ILLEGAL, so the
            // two cases carry different error types.
            logger.warn(e.getMessage(), e);;
            throw new ServiceRegisterException(ServiceRegisterException.RegisterErrorType.UNAVAILABLE, e.getMessage(), e);
        } catch (IOException e) {
            logger.warn(e.getMessage(), e);;
            throw new ServiceRegisterException(ServiceRegisterException.RegisterErrorType.UNAVAILABLE, e.getMessage(), e);
        } catch (JSONException e) {
            logger.warn(e.getMessage(), e);;
            throw new ServiceRegisterException(ServiceRegisterException.RegisterErrorType.ILLEGAL, e.getMessage(), e);
        }
    }

    /**
     * Earlier tests win. A URL matching a realspace pattern is never fetched, and content that
     * parses as MapContent is SINGLE_MAP even if it would also parse as MapParameter.
     */
    public SourceType getRestSourceType() {
        try {
            String tempUrl = linkPage;

            boolean isRealspaceScenesUrl = isRealspaceScenesUrl(tempUrl);
            if (isRealspaceScenesUrl){
                return SourceType.REALSPACE_SCENE;
            }

            boolean isRealspaceDatasUrl = isRealspaceDatasUrl(tempUrl);
            if (isRealspaceDatasUrl) {
                return SourceType.REALSPACE_DATASET;
            }

            // This one fetch serves all three content parses below.
            String jsonResult = LayerAnalyzerUtils.getServiceJsonContent(tempUrl, urlQueryString, null, isDataItemService);
            MapContent mapContent = LayerAnalyzerUtils.parseJsonContent(jsonResult, MapContent.class);
            if (mapContent != null) {
                return SourceType.SINGLE_MAP;
            }

            MapParameter mapParameter = LayerAnalyzerUtils.parseJsonContent(jsonResult, MapParameter.class);
            if (mapParameter != null) {
                return SourceType.SINGLE_VECTOR_MAP;
            }

            DatasetContent datasetContent = LayerAnalyzerUtils.parseJsonContent(jsonResult, DatasetContent.class);
            if (datasetContent != null) {
                return SourceType.DATASET;
            }

            if (isRestJsrCollectionUrl(tempUrl)) {
                // A restjsr collection root is classified as IMAGE.
                return SourceType.IMAGE;
            }

            List<ChildResourceInfo> childResourceInfo = getChildResourceInfos(tempUrl);
            // Ids are counted after getChildResourceInfos rewrites them. Children "A_vectortile"
            // and "B_vectortile" both become "_vectortile", giving one id and VECTOR_MAP; "maps"
            // plus "data" give two ids and COMPONENTSET.
            Set<String> configIds = childResourceInfo.stream().map((child) -> child.resourceConfigID).collect(Collectors.toSet());
            // 只有一种子资源，按其 resourceConfigID 确定类型
            if (configIds.size() == 1) {
                // Every kept child has this one id, so reading the first child is enough, and the
                // filtering guarantees the id is a key of sourceTypeMap.
                SourceType sourceType = sourceTypeMap.get(childResourceInfo.get(0).resourceConfigID);
                return sourceType;
            }
            // 大于一个，认为是内容集
            if (configIds.size() > 1) {
                return SourceType.COMPONENTSET;
            }
        } catch (IOException e) {
            logger.warn(e.getMessage(), e);;
        } catch (JSONException e) {
            logger.warn(e.getMessage(), e);;
        }

        // Reached when the child list is empty or after any logged failure;
        // ClientProtocolException falls into the IOException catch because it is a subclass.
        return SourceType.SUPERMAP_REST;
    }

    private boolean isRealspaceScenesUrl(String tempUrl) {
        // The pattern is compiled again on every call.
        Pattern pattern = Pattern.compile(realspaceScenesPattern);
        Matcher m = pattern.matcher(tempUrl);
        return m.find();
    }

    private boolean isRealspaceDatasUrl(String tempUrl) {
        Pattern pattern = Pattern.compile(realspaceDatasPattern);
        Matcher m = pattern.matcher(tempUrl);
        return m.find();
    }

    /**
     * Returns true only when the address's JSON object has a links entry with rel "data", its href
     * ends in restjsr/collections.json, and that href with the original query answers as active.
     */
    private boolean isRestJsrCollectionUrl(String tempUrl) throws IOException {
        if(StringUtils.isBlank(tempUrl)) {
            return false;
        }

        String jsonResult = UrlTool.getResourceByUrl(UrlTool.addSuffixToUrl(tempUrl, jsonSuffix), null, null, isDataItemService);
        // Arrays and anything not starting with "{" are rejected before parsing, since only an
        // object can carry links.
        if (StringUtils.isBlank(jsonResult) || StringUtils.startsWith(jsonResult, "[") || !StringUtils.startsWith(jsonResult, "{")) {
            return false;
        }

        JSONArray links = JSON.parseObject(jsonResult).getJSONArray("links");
        if (CollectionUtils.isEmpty(links)) {
            return false;
        }

        String dataUrl = null;
        for (int i = 0; i < links.size(); i++) {
            JSONObject linkInfo = links.getJSONObject(i);
            String urlRel = linkInfo.getString("rel");
            // The first link whose rel is "data", ignoring case, wins.
            if (StringUtils.equalsAnyIgnoreCase(urlRel,"data")) {
                dataUrl = linkInfo.getString("href");
                break;
            }
        }

        String queryString = StringUtils.substringAfter(tempUrl, "?");
        // With no query, this URL ends in a bare "?".
        String restJsrUrl = dataUrl + "?" + queryString;
        // The blank check comes first so no request is made for a missing href, and the activity
        // request is made only once the suffix matches.
        return StringUtils.isNotBlank(dataUrl) && StringUtils.endsWithIgnoreCase(dataUrl, "restjsr/collections.json") && UrlTool.checkUrlActive(restJsrUrl, null, null, isDataItemService);
    }

    /**
     * Returns the children whose resourceConfigID is an exact sourceTypeMap key or ends with
     * _vectortile in any case. Others, including null ids, are dropped. The rewrite changes the
     * ChildResourceInfo objects themselves.
     */
    private List<ChildResourceInfo> getChildResourceInfos(String linkPage) throws IOException, JSONException {
        List<ChildResourceInfo> resultChildResourceInfo = new ArrayList<>();
        String urlUtStr = StringUtils.removeEnd(StringUtils.substringBefore(linkPage, "?"), "/");
        // 大部分是名称下的所有子资源
        String jsonResult;
        // Any address containing distributedanalyst has its children listed under the /v1 resource
        // instead.
        if (linkPage.contains("distributedanalyst")) {
            jsonResult = UrlTool.getResourceByUrl(urlUtStr + "/v1" + jsonSuffix + urlQueryString, null, null,isDataItemService);
        } else {
            jsonResult = UrlTool.getResourceByUrl(urlUtStr + jsonSuffix + urlQueryString, null, null, isDataItemService);
        }

        // A blank response gives an empty list, which getRestSourceType turns into SUPERMAP_REST.
        if (StringUtils.isBlank(jsonResult)) {
            return resultChildResourceInfo;
        }

        List<ChildResourceInfo> childResourceInfo = JsonConverter.parseJsonToList(jsonResult, ChildResourceInfo.class);
        Set<String> configIds = sourceTypeMap.keySet();
        for (ChildResourceInfo info : childResourceInfo ) {
            if (configIds.contains(info.resourceConfigID)) {
                resultChildResourceInfo.add(info);
            } else if (StringUtils.endsWithIgnoreCase(info.resourceConfigID, vectorTileSuffix)) {
                // 以 _vectortile 结尾的资源统一归为矢量瓦片
                info.resourceConfigID = vectorTileSuffix;
                resultChildResourceInfo.add(info);
            }
        }
        return resultChildResourceInfo;
    }

    private void parseQueryString(String linkPage) {
        boolean hasQueryString = StringUtils.isNotBlank(StringUtils.substringAfter(linkPage, "?"));
        if (hasQueryString) {
            urlQueryString = "?" + StringUtils.substringAfter(linkPage, "?");
        }else {
            urlQueryString = "";
        }
    }

}
