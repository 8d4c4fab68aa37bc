/*
 * Turns map-service addresses into ViewerMap and SceneInfo objects for a web viewer. It fetches
 * and inspects remote resources: REST map JSON, WMS capabilities XML and WMTS capabilities XML.
 * The buildMap entry points dispatch on the interface type or SourceType to analysisRestMap,
 * analysisEPSGByWMSXml or analysisEPSGByWMTSXml; each downloads content through UrlTool, parses it
 * with fastjson or XMLTool, and fills a ViewerMap holding one Layer with projection, bounds,
 * scales, URL and thumbnail URL. A token, when given, is attached as a query parameter to request
 * URLs, and a proxied URL, when given, replaces the service URL prefix in the URLs stored on the
 * result. A second group of methods probes an address to decide which kind of service it is and
 * lists its map names. All methods are static, and the only mutable shared state is the public
 * mapServiceTypes set.
 */
package com.torrerio.iportal.web.utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Sets;
import com.torrerio.iportal.web.commontypes.Layer;
import com.torrerio.iportal.web.commontypes.SceneInfo;
import com.torrerio.iportal.web.commontypes.SourceType;
import com.torrerio.iportal.web.commontypes.ViewerMap;
import com.torrerio.iportal.web.rest.resources.IPortalResource;
import com.torrerio.services.components.commontypes.MapParameter;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.PrjCoordSys;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.rest.commontypes.ChildResourceInfo;
import com.torrerio.services.rest.commontypes.MapContent;
import com.torrerio.services.rest.commontypes.ResourceType;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.PrjCoordSysConversionTool;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.Tool;
import com.torrerio.services.util.XMLTool;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.cal10n.LocLogger;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class LayerAnalyzerUtils {

    /**
     * Resource bundle behind the localized logger and the VIEWERMAP_BUILD_FAILED message used when
     * WMS parsing fails. It must be initialized before logger, because static fields initialize in
     * textual order and logger reads it.
     */
    private static final ResourceManager resourceManager = new ResourceManager(IPortalResource.class);
    private static final LocLogger logger            = LogUtil.getLocLogger(LayerAnalyzerUtils.class, resourceManager);
    /**
     * Pixel size of the generated thumbnail requests, used both in the REST entireImage.png URL
     * and in WMS GetMap URLs. WMTS thumbnails come from a tile template and do not use these
     * values.
     */
    public static final int             THUMBNAIL_DEFAULT_WIDTH  = 265;
    public static final int             THUMBNAIL_DEFAULT_HEIGHT = 170;

    public static final String          INTERFACE_TYPE               = "interfaceType";
    /**
     * Keys of the maps returned by the resolve methods: the IS_* flags mark which probe succeeded,
     * and MAP_NAMES holds a JSONArray of names.
     */
    public static final String          MAP_NAMES                    = "mapNames";
    public static final String          IS_REST                      = "isRest";
    public static final String          IS_WMS                       = "isWms";
    public static final String          IS_WMTS                      = "isWmts";
	
	/**
	 * SLF4J-style template whose {} placeholder is filled with the URL that a resolve method
	 * failed to read.
	 */
	private static final String URL_CONTENT_FAIL_MESSAGE = "fail to get url's content, url is {}.";
	
	/**
	 * Query-parameter name under which an access token is attached to outgoing service URLs.
	 */
	private static final String TOKEN_PARAM = "token";

    private static final String UTF8_ENCODING = "utf-8";
    /**
     * Element and attribute names looked up in WMS and WMTS capabilities documents; the ows: ones
     * are passed to XMLTool with their prefix included.
     */
    private static final String LAYER_TAG = "Layer";
    private static final String TILE_MATRIX_SET_TAG = "TileMatrixSet";
    private static final String OWS_IDENTIFIER_TAG = "ows:Identifier";
    private static final String BOUNDING_BOX_TAG = "BoundingBox";
    private static final String CAPABILITY_TAG = "Capability";
    private static final String WMS_CAPABILITIES_TAG = "WMS_Capabilities";
    private static final String VERSION_ATTRIBUTE = "version";

    /**
     * Appended to a resource path to request its JSON representation; for example '.../maps/World'
     * becomes '.../maps/World.json'.
     */
    private static final String JSON_SUFFIX = ".json";
    
    private LayerAnalyzerUtils() {
    }

    /**
     * Lists the four SourceType values that buildMap(String, ...) sends to analysisRestMap; the
     * switch there names the same four cases directly.
     */
    public static Set<SourceType> mapServiceTypes = Sets.newHashSet(SourceType.MAP,
            SourceType.SINGLE_MAP,
            SourceType.VECTOR_MAP,
            SourceType.SINGLE_VECTOR_MAP);

    /**
     * 通过rest服务Maps的地址获取ViewerMap
     * 
     * @param info
     * @param sessionId
     * @return
     * @throws IOException
     */
    public static List<ViewerMap> buildMap(JSONObject info, String sessionId) throws IOException {
        // Returns an immutable empty list for null input but a mutable ArrayList otherwise, so
        // adding to the result is only possible when info was non-null.
        if (null == info) {
            return Collections.emptyList();
        }
        List<ViewerMap> maps = new ArrayList<ViewerMap>();
        // info carries additions (map names), url, name, componentType, interfaceType and an
        // optional token. componentType is read only once additions is known to be non-null, and
        // interfaceType only inside that block.
        JSONArray additions = info.getJSONArray("additions");
        String serviceAddress = info.getString("url");
        String name = info.getString("name");
        String componentType = info.getString("componentType");
        String interfaceType = info.getString("interfaceType");
        // Stays empty, not null, when the key is absent, and is passed unchanged into every
        // request URL built below.
        String token = "";
        if (info.containsKey(TOKEN_PARAM)) {
        	token = info.getString(TOKEN_PARAM);
        }
        
        // Only MapImpl components are expanded; any other componentType yields an empty list.
        // Inside the loop, each name in additions yields at most one ViewerMap for a REST or WMS
        // interface.
        if (null != additions && componentType.contains("MapImpl")) {
            for (int i = 0; i < additions.size(); i++) {
                ViewerMap map = null;
                String mapName = additions.getString(i);
                String encodeName = encodeName(mapName);
                // REST interfaces read the service JSON; serviceAddress is passed unchanged
                // because analysisRestMap appends .json itself and looks mapName up among the
                // child resources.
                if (interfaceType.contains("RestServlet") || interfaceType.contains("JaxrsServletForJersey")) {
                    map = analysisRestMap(mapName, serviceAddress, null, sessionId, false, token);
                    maps.add(map);
                } else if (interfaceType.contains("WMSServlet")) {
                    // WMS capabilities are read from the service address plus the URL-encoded map
                    // name; for example the name 'My Map' gives serviceAddress + '/My+Map', since
                    // URLEncoder turns spaces into '+'.
                    String actualUrl =  serviceAddress + "/" + encodeName;
                    actualUrl = UrlTool.addOrUpdateUrlParam(actualUrl, TOKEN_PARAM, token);
                    map = analysisEPSGByWMSXml(actualUrl, sessionId, name);
                    // analysisEPSGByWMSXml returns null when the document is null or reading it
                    // throws, so failed WMS maps are skipped instead of being stored as null
                    // entries.
                    if(null != map){
                        maps.add(map);
                    }
                }
            }

            // WMTS is handled outside the per-name loop because one capabilities document
            // describes every layer. With no name filter, each layer in that document becomes a
            // map, whatever names additions holds.
            if (interfaceType.contains("WMTSServlet")) {
                String wmtsUrl = serviceAddress;
                wmtsUrl = UrlTool.addOrUpdateUrlParam(wmtsUrl, TOKEN_PARAM, token);
                List<ViewerMap> wmtsMaps = analysisEPSGByWMTSXml(wmtsUrl, sessionId, name);
                maps.addAll(wmtsMaps);
            }
        }
        return maps;
    }

    /**
     * Convenience overload with no proxy, the data-item flag off and no token.
     */
    public static ViewerMap analysisRestMap(String mapName, String serviceUrl, String sessionId) throws IOException {
        return analysisRestMap(mapName, serviceUrl, null, sessionId, false, null);
    }


    /**
     * 读取rest地图资源的json内容，解析为ViewerMap
     * 
     * @param serviceUrl
     * @return
     * @throws IOException
     */
    public static ViewerMap analysisRestMap(String mapName, String serviceUrl, String proxiedUrl, String sessionId, boolean isDataItemService, String token) throws IOException {
        // Builds a single-layer ViewerMap by fetching serviceUrl.json and deciding what it
        // describes: a map resource (MapContent), a vector-tile map (MapParameter), or a list of
        // child resources in which mapName is searched one or two levels down. Create and update
        // times are both stamped up front.
        ViewerMap viewerMap = new ViewerMap();
        List<Layer> layers = new ArrayList<Layer>();
        viewerMap.setCreateTime(System.currentTimeMillis());
        viewerMap.setUpdateTime(System.currentTimeMillis());
        Layer layer = new Layer();
        viewerMap.setTitle(mapName);
        layer.setTitle(mapName);
        // Any URL containing /restjsr tags the layer MAPBOXSTYLE, while the map itself always gets
        // the REST source type set just below.
        if (serviceUrl.indexOf("/restjsr") != -1) {
            layer.setType(SourceType.MAPBOXSTYLE);
        } else {
            layer.setType(SourceType.SUPERMAP_REST);
        }
        viewerMap.setSourceType(SourceType.SUPERMAP_REST);
        MapParameter mapParameter = null;
        MapContent mapContent = null;
        String restMapUrl = null;
        // The query string is dropped and a trailing slash removed before .json is added, so
        // '.../World/?a=1' requests '.../World.json'. Of the original query, only the token is
        // passed back through addOrUpdateUrlParam.
        String mapJsonUrl = StringUtils.substringBefore(serviceUrl, "?");
        String restMapUrlJsonContent = UrlTool.getResourceByUrl(UrlTool.addOrUpdateUrlParam(StringUtils.removeEnd(mapJsonUrl, "/") + JSON_SUFFIX, TOKEN_PARAM, token), sessionId, null, isDataItemService);
        // parseJsonContent returns null unless the JSON has a class-specific marker key and field
        // names similar enough to the class. MapContent is tried first and MapParameter only as a
        // fallback, so at most one of them is set here.
        mapContent = parseJsonContent(restMapUrlJsonContent, MapContent.class);
        if(mapContent == null){
            mapParameter = parseJsonContent(restMapUrlJsonContent, MapParameter.class);
        }
        
        // Neither shape matched, so the JSON is treated as an array of child resources, such as a
        // service root, and the named map is looked for inside it.
        if (null == mapContent && null == mapParameter) {
            List<ChildResourceInfo> childResourceInfos = parseJsonContentToList(restMapUrlJsonContent, ChildResourceInfo.class);
            String vectosTileUrl = null, mapsUrl = null;
            boolean isStaticMapResourceType = false, isStaticVectorTileResourceType=false;
            // The loop stops at the first child that matches any of four patterns, tried in this
            // order: a CatalogList with config ID maps (follow it to a map list), a static map
            // resource (this list already holds maps), a vectortile catalog, or a resource whose
            // config ID ends in _vectortile. A null resourceType is accepted only in the two
            // vector-tile cases.
            if(CollectionUtils.isNotEmpty(childResourceInfos)){
                for(ChildResourceInfo childResourceInfo : childResourceInfos){
                    if(ResourceType.CatalogList.equals(childResourceInfo.resourceType) && StringUtils.equalsIgnoreCase("maps", childResourceInfo.resourceConfigID)){
                        mapsUrl = childResourceInfo.path;
                        break;
                    }else if(ResourceType.StaticResource.equals(childResourceInfo.resourceType) && StringUtils.equalsIgnoreCase("map", childResourceInfo.resourceConfigID)){
                        isStaticMapResourceType = true;
                        break;
                    }else if((childResourceInfo.resourceType == null || ResourceType.CatalogList.equals(childResourceInfo.resourceType))
                            && StringUtils.equalsIgnoreCase("vectortile", childResourceInfo.resourceConfigID)){
                        vectosTileUrl = childResourceInfo.path;
                        break;
                    }else if((childResourceInfo.resourceType == null || ResourceType.StaticResource.equals(childResourceInfo.resourceType))
                            && StringUtils.endsWithIgnoreCase(childResourceInfo.resourceConfigID, "_vectortile")){
                        /**
                         * 资源配置ID以_vectortile结尾的矢量瓦片服务
                         */
                        isStaticVectorTileResourceType= true;
                        break;
                    }
                }
            }
            // Because the loop breaks on its first match, at most one of mapsUrl and vectosTileUrl
            // is set, so at most one of the two fetches below runs, and its child list is searched
            // instead of the outer one.
            String mapsUrlJsonContent = null;
            List<ChildResourceInfo> mapChildResourceInfos = null;
            if(StringUtils.isNotBlank(mapsUrl)){
                mapsUrlJsonContent = UrlTool.getResourceByUrl(UrlTool.addOrUpdateUrlParam(mapsUrl + JSON_SUFFIX, TOKEN_PARAM, token), sessionId, null, isDataItemService);
                mapChildResourceInfos = parseJsonContentToList(mapsUrlJsonContent, ChildResourceInfo.class);
            }
            // A vectortile catalog is fetched the same way as a maps catalog, and its children are
            // searched for the map.
            if(StringUtils.isNotBlank(vectosTileUrl)){
                mapsUrlJsonContent = UrlTool.getResourceByUrl(UrlTool.addOrUpdateUrlParam(vectosTileUrl + JSON_SUFFIX, TOKEN_PARAM, token), sessionId, null, isDataItemService);
                mapChildResourceInfos = parseJsonContentToList(mapsUrlJsonContent, ChildResourceInfo.class);
            }
            /**
             * 静态地图或静态矢量瓦片资源，直接在当前子资源中查找地图
             */
            if(isStaticMapResourceType || isStaticVectorTileResourceType){
                mapChildResourceInfos = childResourceInfos;
            }
            // The first child whose name equals mapName exactly (case-sensitive) and that is
            // itself a static map or static vector-tile resource is fetched as path.json. A child
            // whose name matches but has another type is passed over, and restMapUrl stays null
            // when no child qualifies.
            if(CollectionUtils.isNotEmpty(mapChildResourceInfos)){
                for(ChildResourceInfo mapChildResourceInfo : mapChildResourceInfos){
                    if(StringUtils.equals(mapName, mapChildResourceInfo.name)){
                        boolean tempIsStaticMapResourceType = ResourceType.StaticResource.equals(mapChildResourceInfo.resourceType) && StringUtils.equalsIgnoreCase("map", mapChildResourceInfo.resourceConfigID);
                        boolean tempIsStaticVectorTileResourceType = (mapChildResourceInfo.resourceType == null || ResourceType.StaticResource.equals(mapChildResourceInfo.resourceType)) && StringUtils.endsWithIgnoreCase(mapChildResourceInfo.resourceConfigID, "_vectortile");
                        if(tempIsStaticMapResourceType || tempIsStaticVectorTileResourceType){
                            restMapUrl = mapChildResourceInfo.path;
                            mapsUrlJsonContent = UrlTool.getResourceByUrl(UrlTool.addOrUpdateUrlParam(restMapUrl + JSON_SUFFIX, TOKEN_PARAM, token), sessionId, null, isDataItemService);
                            // The child's own type picks the parser: a static map child can only
                            // yield MapContent and a vector-tile child only MapParameter. A failed
                            // parse leaves both null.
                            mapContent = tempIsStaticMapResourceType ? parseJsonContent(mapsUrlJsonContent, MapContent.class) : null;
                            mapParameter = tempIsStaticVectorTileResourceType ? parseJsonContent(mapsUrlJsonContent, MapParameter.class) : null;
                            break;
                        }
                    }
                }
            }
            
        }else{
            // serviceUrl itself is the map resource, so it becomes the map URL unchanged, query
            // string included.
            restMapUrl = serviceUrl;
        }

        // restMapUrl is still null when no map was found, and StringUtils.replace then returns
        // null too. Otherwise the service prefix inside the map URL is swapped: with service
        // '.../rest' proxied to '/proxy/abc', the URL '.../rest/maps/World' becomes
        // '/proxy/abc/maps/World'.
        String tempProxyMapUrl = restMapUrl;
        if (StringUtils.isNotBlank(proxiedUrl)) {
            tempProxyMapUrl = StringUtils.replace(restMapUrl, serviceUrl, proxiedUrl);
        }

        PrjCoordSys prjCoordSys = null;
        Rectangle2D bounds = null;
        Point2D center = null;
        double[] visibleScales = null;
        
        // At most one of the two is non-null here. Projection, bounds, center and visible scales
        // come from whichever was parsed, and all four stay null when neither was.
        if(mapContent != null){
            prjCoordSys = mapContent.prjCoordSys;
            bounds = mapContent.bounds;
            center = mapContent.center;
            visibleScales = mapContent.visibleScales;
        }else if(mapParameter != null){
            prjCoordSys = mapParameter.prjCoordSys;
            bounds = mapParameter.bounds;
            center = mapParameter.center;
            visibleScales = mapParameter.visibleScales;
        }
        
        // The EPSG code is set only when a projection was parsed; otherwise the ViewerMap keeps
        // its own default.
        if (prjCoordSys != null) {
            layer.setPrjCoordSys(prjCoordSys);
            viewerMap.setEpsgCode(prjCoordSys.epsgCode);
        }

        layer.setBounds(bounds);
        viewerMap.setCenter(center);
        // Scales are copied only for a non-empty array. ArrayUtils.toObject boxes the doubles, so
        // {1.0E-8, 2.0E-8} becomes a List<Double> with the same two values in the same order.
        if(ArrayUtils.isNotEmpty(visibleScales)){
            Optional.ofNullable(ArrayUtils.toObject(visibleScales)).ifPresent(scales -> layer.setScales(Arrays.asList(scales)));
        }

        // 获取缩略图
        String thumbnailUrl = null;
        // Only a MapContent map gets a thumbnail at this point, built from the possibly proxied
        // map URL as entireImage.png at 265 x 170 with transparency; for a MapParameter map
        // thumbnailUrl is still null here.
        if (mapContent != null) {
            StringBuilder sb = new StringBuilder();
            sb.append(tempProxyMapUrl);
            sb.append("/entireImage.png?width=");
            sb.append(THUMBNAIL_DEFAULT_WIDTH);
            sb.append("&height=");
            sb.append(THUMBNAIL_DEFAULT_HEIGHT);
            sb.append("&transparent=true");
            thumbnailUrl = sb.toString();
        }

        // The token is attached only when no proxy is given, so proxied URLs are stored without
        // it. The thumbnail was built before this step, so it receives its own token parameter
        // here.
        if (StringUtils.isEmpty(proxiedUrl) && StringUtils.isNotEmpty(token)) {
            tempProxyMapUrl = UrlTool.addOrUpdateUrlParam(tempProxyMapUrl, TOKEN_PARAM, token);
            thumbnailUrl = UrlTool.addOrUpdateUrlParam(thumbnailUrl, TOKEN_PARAM, token);
        }
        
        layer.setUrl(tempProxyMapUrl);
        viewerMap.setThumbnail(thumbnailUrl);

        layers.add(layer);
        viewerMap.setLayers(layers);
        // The update time is stamped again at the end, so it is never earlier than the create time
        // stamped before the fetches.
        viewerMap.setUpdateTime(System.currentTimeMillis());
        return viewerMap;
    }

    /**
     * Builds scene info from the URL alone, without any request. For example
     * '.../3D-x/rest?token=t' with scene 'CBD' gives '.../3D-x/rest/realspace/scenes/CBD?token=t'.
     * A URL already under /realspace/scenes/ is kept as it is, minus its query string.
     */
    public static SceneInfo analysisRestScene(String sceneName, String serviceUrl) throws IOException {
        SceneInfo scene = new SceneInfo();
        scene.name = sceneName;
        String formatUrl = StringUtils.substringBefore(serviceUrl, "?");
        formatUrl = StringUtils.removeEnd(formatUrl, "/");
        String paramsPart = StringUtils.substringAfter(serviceUrl, "?");
        paramsPart = StringUtils.isNotBlank(paramsPart) ? "?" + paramsPart : "";
        String encodedSceneName = encodeName(sceneName);
        scene.url = formatUrl.contains("/realspace/scenes/") ? formatUrl : formatUrl + "/realspace/scenes/" + encodedSceneName + paramsPart;
        scene.createTime = System.currentTimeMillis();
        scene.updateTime = System.currentTimeMillis();
        return scene;
    }

    /**
     * Applies UTF-8 form encoding, so spaces become '+' and non-ASCII characters become percent
     * escapes. UTF-8 is always available in Java, so the fallback that returns the raw name does
     * not occur in practice.
     */
    public static String encodeName(String name) {
        String result = name;
        try {
            result = URLEncoder.encode(name, UTF8_ENCODING);
        } catch (UnsupportedEncodingException e) {
            logger.warn(e.getMessage(), e);
        }
        return result;
    }

    /**
     * Treats a string as already encoded when decoding and re-encoding it gives back the same
     * text. For example 'a%20b' decodes to 'a b' and re-encodes to 'a+b', so the result is false,
     * while 'a+b' and 'abc' both give true.
     */
    public static boolean isEncodedByUTF8(String str) {
        try {
            String decodeStr = URLDecoder.decode(str, UTF8_ENCODING);
            String encodeDecodeStr = URLEncoder.encode(decodeStr, UTF8_ENCODING);
            if (!org.apache.commons.lang3.StringUtils.equals(str, encodeDecodeStr))
                return false;
        } catch (UnsupportedEncodingException e) {
            logger.warn(e.getMessage(), e);
            return false;
        }
        return true;
    }

    /**
     * Returns one map per layer in the capabilities document, with no title filter and no proxy.
     */
    public static List<ViewerMap> analysisEPSGByWMTSXml(String url, String sessionId, String serviceInstance) throws IOException {
        return analysisEPSGByWMTSXml(url, sessionId, serviceInstance, null);
    }

    /**
     * A non-null mapName keeps only layers whose ows:Title equals it exactly; no proxy is applied.
     */
    public static List<ViewerMap> analysisEPSGByWMTSXml(String url, String sessionId, String serviceInstance, String mapName) throws IOException {
        return analysisEPSGByWMTSXml(url, null, sessionId, serviceInstance, mapName);
    }

    /**
     * 解析WmtsXml，每个匹配的图层生成一个viewermap
     * 
     * @param url
     * @return
     */
    public static List<ViewerMap> analysisEPSGByWMTSXml(String url, String proxiedUrl, String sessionId, String serviceInstance, String mapName) throws IOException {
        // Builds one single-layer ViewerMap per Layer under Contents of the WMTS capabilities
        // document, optionally filtered by title. The capabilities URL is the original URL without
        // its query plus the GetCapabilities parameters, and it goes through
        // UrlTool.addKeyAndTokenParam together with the original URL. A null document or one
        // without Contents gives an empty list.
        List<ViewerMap> viewerMaps = new ArrayList<ViewerMap>();
        String resultUrl = StringUtils.substringBefore(url, "?");
        String embedTokenUrl = UrlTool.addKeyAndTokenParam(url, resultUrl + "?SERVICE=WMTS&REQUEST=GetCapabilities");
        Document document = XMLTool.parse(UrlTool.getResourceByUrl(embedTokenUrl, sessionId), false);
        Node rootNode = document == null ? null : document.getDocumentElement();
        Node contentsNode = rootNode == null ? null : XMLTool.getChildNode(rootNode, "Contents");
        if(contentsNode == null){
            return viewerMaps;
        }
        // Layers and tile matrix sets are siblings under Contents, and each layer's set is later
        // resolved against this shared array by identifier.
        Node[] wmtsLayerNodes = XMLTool.getChildNodes(contentsNode, LAYER_TAG);
        Node[] tileMatrixSetNodes = XMLTool.getChildNodes(contentsNode, TILE_MATRIX_SET_TAG);
        ViewerMap viewerMap = null;
        for (Node wmtsLayerNode : wmtsLayerNodes) {
            Node titleNode = XMLTool.getChildNode(wmtsLayerNode, "ows:Title");
            // Layers are filtered by title, not by identifier, and the comparison is
            // case-sensitive.
            if (mapName != null) {
                if (!mapName.equals(titleNode.getTextContent())) {
                    continue;
                }
            }
            viewerMap = new ViewerMap();
            viewerMap.setCreateTime(System.currentTimeMillis());
            viewerMap.setUpdateTime(System.currentTimeMillis());
            Layer layer = new Layer();

            layer.setType(SourceType.WMTS);
            viewerMap.setSourceType(SourceType.WMTS);
            // With a proxy, the layer URL is the proxy itself, and the first occurrence of url
            // inside the tile template URL is swapped for it. The thumbnail changes only if the
            // template contains url verbatim.
            if (StringUtils.isNotBlank(proxiedUrl)) {
                layer.setUrl(proxiedUrl);
                String tiledUrl = buildTileUrl(wmtsLayerNode);
                viewerMap.setThumbnail(StringUtils.replaceOnce(tiledUrl, url, proxiedUrl));
            } else {
                layer.setUrl(url);
                viewerMap.setThumbnail(buildTileUrl(wmtsLayerNode));
            }
            viewerMap.setTitle(titleNode.getTextContent());
            layer.setTitle(titleNode.getTextContent());
            // The layer name comes from ows:Identifier while both titles come from ows:Title, so
            // the two can differ.
            Node nameNode = XMLTool.getChildNode(wmtsLayerNode, OWS_IDENTIFIER_TAG);
            layer.name = nameNode.getTextContent();
            // The set ID is chosen from the layer's links by CRS preference and then looked up
            // among the Contents sets. The identifier stored on the layer is that of the set
            // actually found, which differs from the chosen ID when findTileMatrixSetNode falls
            // back to the first set.
            String tileMatrixSetId = getTileMatrixSetId(wmtsLayerNode);

            Node tileMatrixSetNode = findTileMatrixSetNode(tileMatrixSetNodes, tileMatrixSetId);
            layer.setIdentifier(XMLTool.getChildNode(tileMatrixSetNode, OWS_IDENTIFIER_TAG).getTextContent());

            // The EPSG code comes from the set's ows:SupportedCRS, not from the layer, and the
            // same CRS string decides which bounding box getBoundingBox reads.
            String supportedCRS = XMLTool.getChildNode(tileMatrixSetNode, "ows:SupportedCRS").getTextContent();
            int epsgCode = PrjCoordSysConversionTool.getEpsgCode(supportedCRS);

            PrjCoordSys prjCoordSys = new PrjCoordSys();
            prjCoordSys.epsgCode = epsgCode;
            prjCoordSys.type = null;
            layer.setPrjCoordSys(prjCoordSys);
            viewerMap.setEpsgCode(prjCoordSys.epsgCode);

            Rectangle2D bounds = getBoundingBox(supportedCRS, wmtsLayerNode);
            layer.setBounds(bounds);
            // Produces one scale per TileMatrix, in document order, from its ScaleDenominator; a
            // non-numeric value throws NumberFormatException out of this method.
            Node[] tileMatrixNodes = XMLTool.getChildNodes(tileMatrixSetNode, "TileMatrix");
            List<Double> scales = new ArrayList<Double>();
            for (Node tileMatrixNode : tileMatrixNodes) {
                String scaleString = XMLTool.getChildNode(tileMatrixNode, "ScaleDenominator").getTextContent();
                scales.add(Double.valueOf(scaleString));
            }
            layer.setScales(scales);
            List<Layer> layers = new ArrayList<Layer>();
            layers.add(layer);
            viewerMap.setLayers(layers);
            viewerMaps.add(viewerMap);
        }
        return viewerMaps;
    }

    /**
     * 获取坐标系的外接矩形框
     *
     * @param supportedCRS 坐标系
     * @param wmtsLayerNode Wmts图层节点
     * @return Rectangle2D
     */
    private static Rectangle2D getBoundingBox(String supportedCRS, Node wmtsLayerNode) {
        // Only the EPSG 4326 URN reads ows:WGS84BoundingBox; every other CRS, including the 3857
        // URN, reads ows:BoundingBox. Corners are 'x y' strings split on one space, so LowerCorner
        // '-180 -90' and UpperCorner '180 90' give bounds (-180, -90, 180, 90). The result is null
        // when either corner is absent.
        Rectangle2D bounds = null;
        String boundingBoxName = "ows:BoundingBox";
        if ("urn:ogc:def:crs:EPSG::4326".equals(supportedCRS)){
            boundingBoxName = "ows:WGS84BoundingBox";
        } else if ("urn:ogc:def:crs:OGC::3857".equals(supportedCRS)) {
            boundingBoxName = "ows:BoundingBox";
        }
        Node boundingBoxNode = XMLTool.getChildNode(wmtsLayerNode, boundingBoxName);
        Node lowerCornerNode = XMLTool.getChildNode(boundingBoxNode, "ows:LowerCorner");
        Node upperCornerNode = XMLTool.getChildNode(boundingBoxNode, "ows:UpperCorner");
        if (null != lowerCornerNode && null != upperCornerNode) {
            String lowerCorner = lowerCornerNode.getTextContent();
            String upperCorner = upperCornerNode.getTextContent();
            Double minx = Double.valueOf(lowerCorner.split(" ")[0]);
            Double miny = Double.valueOf(lowerCorner.split(" ")[1]);
            Double maxx = Double.valueOf(upperCorner.split(" ")[0]);
            Double maxy = Double.valueOf(upperCorner.split(" ")[1]);
            bounds = new Rectangle2D(minx, miny, maxx, maxy);
        }
        return bounds;
    }

    /**
     * 按标识查找切片集节点，找不到时取第一个
     *
     * @param tileMatrixSets
     * @param tileMatrixSetId
     * @return
     */
    private static Node findTileMatrixSetNode(Node[] tileMatrixSets, String tileMatrixSetId) {
        // Returns the first set whose ows:Identifier equals the requested ID exactly, and
        // otherwise the first set in document order, so a layer whose links name no listed set
        // still gets one.
        Node result = null;
        for (Node tileMatrixSetNode : tileMatrixSets) {
            String id = XMLTool.getChildNode(tileMatrixSetNode, OWS_IDENTIFIER_TAG).getTextContent();
            if (org.apache.commons.lang3.StringUtils.equals(id, tileMatrixSetId)) {
                result = tileMatrixSetNode;
                break;
            }
        }
        if (result == null) {
            result = tileMatrixSets[0];
        }
        return result;
    }

    /**
     * 根据图层BoundingBox的坐标系，从TileMatrixSetLink中选择切片集标识
     *
     * @param wmtsLayerNode
     * @return
     */
    private static String getTileMatrixSetId(Node wmtsLayerNode) {
        // Reads the CRS of the first child whose name contains BoundingBox, matched
        // case-insensitively so ows:WGS84BoundingBox also counts; epsgSrid stays 0 when there is
        // none. Each TileMatrixSetLink ID is then sorted into one of four categories by its
        // prefix.
        Node[] tempNodes = XMLTool.getChildNodes(wmtsLayerNode, "TileMatrixSetLink");
        String globalCrs84Id = null;
        String customId = null;
        String otherId = null;
        String googleCompatibleId = null;
        NodeList childNodes = wmtsLayerNode.getChildNodes();
        int length = childNodes.getLength();
        int epsgSrid = 0;
        for(int i = 0; i < length; i++){
            Node node = childNodes.item(i);
            if(StringUtils.containsIgnoreCase(node.getNodeName(), BOUNDING_BOX_TAG)){
                epsgSrid = PrjCoordSysConversionTool.getEpsgCode(XMLTool.getAttribute(node, "crs"));
                break;
            }
        }
        
        // When several links fall into the same category, the last one in document order wins,
        // because each match overwrites the variable.
        for (Node tempNode : tempNodes) {
            String currentId = XMLTool.getChildNode(tempNode, TILE_MATRIX_SET_TAG).getTextContent();
            if (StringUtils.startsWithIgnoreCase(currentId, "Custom_")) {
                customId = currentId;
            } else if (StringUtils.startsWithIgnoreCase(currentId, "GlobalCRS84Scale_")) {
                globalCrs84Id = currentId;
            } else if (StringUtils.startsWithIgnoreCase(currentId, "GoogleMapsCompatible")) {
                googleCompatibleId = currentId;
            } else {
                otherId = currentId;
            }
        }
        // The preference order is: a GlobalCRS84Scale_ set for a 4326 box, a googleCompatibleId
        // set for a 3857 box, then any uncategorized set, then a Custom_ set. A layer with no
        // links gives null. With links Custom_World and GlobalCRS84Scale_World, a 4326 box gives
        // GlobalCRS84Scale_World but a 3857 box gives Custom_World.
        if (epsgSrid == 4326 && globalCrs84Id!=null) {
            return globalCrs84Id;
        }
        if (epsgSrid == 3857 && googleCompatibleId!=null) {
            return googleCompatibleId;
        }
        if (otherId != null) {
            return otherId;
        }
        return customId;
    }

    /**
     * Builds a sample tile URL from the layer's ResourceURL template. {TileMatrixSet} becomes the
     * URL-encoded set named by the TileMatrixSetLink that XMLTool.getChildNode finds, which need
     * not be the set chosen by getTileMatrixSetId. For example
     * '.../{TileMatrixSet}/{TileMatrix}/{TileRow}/{TileCol}.png' with set 'Custom World' gives
     * '.../Custom+World/0/0/0.png'.
     */
    private static String buildTileUrl(Node wmtsLayerNode) {
        Node resourceUrlNode = XMLTool.getChildNode(wmtsLayerNode, "ResourceURL");
        if (resourceUrlNode == null) {
            return null;
        }
        Node template = resourceUrlNode.getAttributes().getNamedItem("template");
        Node tileMatrixSetNode =
                XMLTool.getChildNode(XMLTool.getChildNode(wmtsLayerNode, "TileMatrixSetLink"), TILE_MATRIX_SET_TAG);
        String tileMatrixSetName = tileMatrixSetNode.getTextContent();
        tileMatrixSetName = encodeName(tileMatrixSetName);
        String url = template.getTextContent();
        url = url.replace("{TileMatrixSet}", tileMatrixSetName);
        // This runs after the {TileMatrixSet} substitution, so the set name is not zeroed; \w+
        // matches only letters, digits and underscores inside the braces.
        url = url.replaceAll("\\{\\w+\\}", "0");
        return url;
    }

    /**
     * 解析WMS能力文档，生成ViewerMap
     * 
     * @param doc
     * @param oldUrl
     * @return
     * @throws IOException
     */
    public static ViewerMap analysisEPSGByWMSXml(Document doc, String oldUrl, String proxiedUrl, String serviceInstance) throws IOException {
        // Reads the Layer nested in Capability/Layer (its Name, Title, BoundingBox and CRS) and
        // builds a WMS ViewerMap with a GetMap thumbnail URL. Any exception while reading, such as
        // a missing node or a non-numeric CRS suffix, is logged at info level and produces null.
        if (null == doc) {
            return null;
        }
        ViewerMap viewerMap = new ViewerMap();
        try {
            viewerMap.setCreateTime(System.currentTimeMillis());
            viewerMap.setUpdateTime(System.currentTimeMillis());

            Node rootNode = doc.getDocumentElement();
            Node serviceNode = XMLTool.getNode(rootNode, new String[] {"Service", "OnlineResource"});
            Layer layer = new Layer();
            layer.setType(SourceType.WMS);
            viewerMap.setSourceType(SourceType.WMS);
            // The service URL is taken from Service/OnlineResource, stripped of its query and
            // UTF-8 encoded, and then oldUrl is swapped once for proxiedUrl. With proxiedUrl null,
            // StringUtils.replaceOnce returns the URL unchanged.
            String mapUrl = XMLTool.getAttribute(serviceNode, "xlink:href");
            mapUrl = StringUtils.substringBefore(mapUrl, "?");
            mapUrl = Tool.encodeURLWithUTF8(mapUrl);
            layer.setUrl(StringUtils.replaceOnce(mapUrl, oldUrl, proxiedUrl));

            Node capsLayerNode =
                    XMLTool.getChildNode(XMLTool.getChildNode(rootNode, CAPABILITY_TAG), LAYER_TAG);
            Node topLayerNode = XMLTool.getNode(capsLayerNode, new String[] {LAYER_TAG});

            Node nameNode = XMLTool.getChildNode(topLayerNode, "Name");
            String wmsLayerNameStr = nameNode.getTextContent();
            layer.name = wmsLayerNameStr;

            String layerName = layer.name;
            layer.subLayers = Arrays.asList(new String[] {layerName});
            Node mapNameNode = XMLTool.getChildNode(topLayerNode, "Title");
            String mapNameResult = mapNameNode.getTextContent();
            layer.setTitle(mapNameResult);
            viewerMap.setTitle(mapNameResult);
            Node boundingBoxNode = XMLTool.getChildNode(topLayerNode, "BoundingBox");
            NamedNodeMap boundingBoxNodeMap = boundingBoxNode.getAttributes();
            // WMS 1.1.1 capabilities carry the reference system in an SRS attribute and 1.3.0 in
            // CRS, so SRS is read first and CRS is the fallback.
            Node srsNode = boundingBoxNodeMap.getNamedItem("SRS");

            if (srsNode == null) {
                srsNode = boundingBoxNodeMap.getNamedItem("CRS");
            }

            String value = srsNode.getTextContent();
            // Only the text after the last colon is kept, so 'EPSG:4326' gives 4326 and 'CRS:84'
            // gives 84. A non-numeric suffix makes Integer.valueOf throw, and the method then
            // returns null.
            String epsgCode = StringUtils.substringAfterLast(value, ":");

            PrjCoordSys prjCoordSys = new PrjCoordSys();
            prjCoordSys.epsgCode = Integer.valueOf(epsgCode);
            prjCoordSys.type = null;
            layer.setPrjCoordSys(prjCoordSys);
            viewerMap.setEpsgCode(prjCoordSys.epsgCode);

            // WMS 1.3.0 follows the axis order of the CRS, so for codes listed by
            // needInverseWMS130Bounds the box attributes hold y before x and are swapped back for
            // the stored bounds.
            boolean isVersion130 = isVersion130(doc);
            boolean inverseBounds = needInverseWMS130Bounds(prjCoordSys.epsgCode);

            Double minX = Double.valueOf(boundingBoxNodeMap.getNamedItem("minx").getTextContent());
            Double minY = Double.valueOf(boundingBoxNodeMap.getNamedItem("miny").getTextContent());
            Double maxx = Double.valueOf(boundingBoxNodeMap.getNamedItem("maxx").getTextContent());
            Double maxy = Double.valueOf(boundingBoxNodeMap.getNamedItem("maxy").getTextContent());

            // For example, a 1.3.0 document with CRS EPSG:4326 and minx=30, miny=100, maxx=40,
            // maxy=120 stores bounds (100, 30, 120, 40). The thumbnail BBOX below keeps the
            // attributes in their original order.
            if (isVersion130 && inverseBounds) {
                layer.setBounds(new Rectangle2D(minY, minX, maxy, maxx));
            } else{
                layer.setBounds(new Rectangle2D(minX, minY, maxx, maxy));
            }

            // Parameters are appended directly, so the GetMap endpoint must already end in '?' or
            // '&'; for example '.../wms?' becomes '.../wms?VERSION=1.1.1&REQUEST=GetMap&...'.
            String getMapUrl =
                    XMLTool.getAttribute(
                            XMLTool.getNode(rootNode, new String[] {"Capability", "Request", "GetMap", "DCPType", "HTTP", "Get", "OnlineResource"}),
                            "xlink:href");

            // 如果版本为1.3.0，则拼接规则为：1、VERSION=1.3.0 2、CRS=代替SRS
            if (isVersion130) {
                // The 1.3.0 URL passes the original CRS string, while the 1.1.1 URL rebuilds SRS
                // as EPSG: plus the parsed code. Both request a 265 x 170 PNG and apply the proxy
                // swap before encoding.
                String bbox = minX + "," + minY + "," + maxx + "," + maxy;
                String wms130Url = getMapUrl + "VERSION=1.3.0&REQUEST=GetMap&layers=" + wmsLayerNameStr + "&CRS=" + value +
                        "&BBOX=" + bbox + "&WIDTH=" + THUMBNAIL_DEFAULT_WIDTH + "&HEIGHT=" + THUMBNAIL_DEFAULT_HEIGHT + "&FORMAT=image/png";
                wms130Url = StringUtils.replaceOnce(wms130Url, oldUrl, proxiedUrl);
                wms130Url = Tool.encodeURLWithUTF8(wms130Url);
                viewerMap.setThumbnail(wms130Url);
            } else {
                String resultUrl =
                        getMapUrl + "VERSION=1.1.1&REQUEST=GetMap&layers=" + wmsLayerNameStr + "&SRS=EPSG:" +
                                layer.getPrjCoordSys().epsgCode + "&BBOX=" + minX + "," + minY + "," + maxx + "," + maxy + "&WIDTH=" + THUMBNAIL_DEFAULT_WIDTH + "&HEIGHT=" + THUMBNAIL_DEFAULT_HEIGHT +
                                "&FORMAT=image/png";
                resultUrl = StringUtils.replaceOnce(resultUrl, oldUrl, proxiedUrl);
                resultUrl = Tool.encodeURLWithUTF8(resultUrl);
                viewerMap.setThumbnail(resultUrl);
            }

            List<Layer> layers = new ArrayList<Layer>();
            layers.add(layer);
            viewerMap.setLayers(layers);

        } catch (Exception e) {
            logger.info(resourceManager.getMessage(IPortalResource.VIEWERMAP_BUILD_FAILED, oldUrl, e));
            return null;
        }
        return viewerMap;
    }

    /**
     * 判断能力文档的版本是否为1.3.0
     *
     * @param doc
     * @return
     */
    private static boolean isVersion130(Document doc) {
        // Looks first for a WMS_Capabilities element and otherwise for WMT_MS_Capabilities. A
        // document with neither, or one without a version attribute, throws a
        // NullPointerException, which the caller turns into a null map.
        boolean isVersion130 = false;
        String version;
        if (doc.getElementsByTagName(WMS_CAPABILITIES_TAG).item(0) != null) {
            version = doc.getElementsByTagName(WMS_CAPABILITIES_TAG).item(0).getAttributes().getNamedItem(VERSION_ATTRIBUTE).getNodeValue();
        } else {
            version = doc.getElementsByTagName("WMT_MS_Capabilities").item(0).getAttributes().getNamedItem(VERSION_ATTRIBUTE).getNodeValue();
        }
        if (StringUtils.isNotBlank(version) && "1.3.0".equals(version)) {
            isVersion130 = true;
        }
        return isVersion130;
    }

    /**
     * 判断该坐标系在WMS 1.3.0中是否需要调换边界的坐标轴顺序
     *
     * @param epsgcode
     * @return
     */
    public static boolean needInverseWMS130Bounds(int epsgcode) {
        // Returns true when the code falls in any of these inclusive ranges. For example 4326 lies
        // in 4001-4999 and gives true, while 3857 matches no range and gives false.
        int[][] epsgRanges = {{4001, 4999}, {2738, 2758}, {2044, 2045}, {2081, 2083}, {2085, 2086}, {2093, 2093},
                {2096, 2098}, {2105, 2132}, {2169, 2170}, {2176, 2180}, {2193, 2193}, {2200, 2200}, {2206, 2212},
                {2319, 2319}, {2320, 2358}, {2360, 2462}, {2523, 2549}, {2551, 2735}, {2935, 2941}, {2953, 2953},
                {3006, 3030}, {3034, 3035}, {3058, 3059}, {3068, 3068}, {3114, 3118}, {3126, 3138}, {3300, 3301},
                {3328, 3335}, {3346, 3346}, {3350, 3352}, {3366, 3366}, {3416, 3416}, {20004, 20032}, {20064, 20092},
                {21413, 21423}, {21473, 21483}, {21896, 21899}, {22171, 22177}, {22181, 22187}, {22191, 22197},
                {25884, 25884}, {27205, 27232}, {27391, 27398}, {27492, 27492}, {28402, 28432}, {28462, 28492},
                {30161, 30179}, {30800, 30800}, {31251, 31259}, {31275, 31279}, {31281, 31290}, {31466, 31700}};
        for (int[] epsgRange : epsgRanges) {
            if (epsgcode >= epsgRange[0] && epsgcode <= epsgRange[1]) {
                return true;
            }
        }
        return false;
    }

    /**
     * 根据地址获取WMS能力文档并解析为ViewerMap
     * 
     * @param url
     * @return
     * @throws IOException 
     */
    public static ViewerMap analysisEPSGByWMSXml(String url, String sessionId, String serviceInstance) throws IOException {
        return analysisEPSGByWMSXml(url, null, sessionId, serviceInstance);
    }

    /**
     * Fetches and parses the document from url, then passes url along as the prefix that
     * proxiedUrl replaces in the service and thumbnail URLs.
     */
    public static ViewerMap analysisEPSGByWMSXml(String url, String proxiedUrl, String sessionId, String serviceInstance) throws IOException {
        Document doc = XMLTool.parseForDocType(UrlTool.getResourceByUrl(url, sessionId), false);
        return analysisEPSGByWMSXml(doc, url, proxiedUrl, serviceInstance);
    }

    /**
     * 根据服务类型构建指定地图的ViewerMap
     * 
     * @param serviceUrl
     * @param mapName
     * @param serviceType
     * @param sessionId
     * @return
     * @throws IOException 
     */
    public static ViewerMap buildMap(String serviceUrl, String mapName, SourceType serviceType, String sessionId) throws IOException {
        return buildMap(serviceUrl, null, mapName, serviceType, sessionId, false, null);
    }

    /**
     * A trailing slash is removed once before dispatch, so '.../rest/' and '.../rest' behave the
     * same. The result is null for a SourceType not named in the switch, when WMS parsing fails,
     * or when no WMTS layer has mapName as its title.
     */
    public static ViewerMap buildMap(String serviceUrl, String proxiedUrl, String mapName, SourceType serviceType, String sessionId, boolean isDataItemService, String token) throws IOException {
        ViewerMap map = null;
        serviceUrl = StringUtils.removeEnd(serviceUrl, "/");
        switch (serviceType) {
            case MAP:
            case SINGLE_MAP:
            case VECTOR_MAP:
            case SINGLE_VECTOR_MAP:
                map = analysisRestMap(mapName, serviceUrl, proxiedUrl, sessionId, isDataItemService, token);
                break;
            case WMS:
                // With a proxy, no token is added and the proxy URL gets the same encoded map name
                // appended, so the swap inside the document maps each service prefix to its
                // proxied counterpart. Without a proxy, the token is attached to the capabilities
                // URL.
                String encodeName = encodeName(mapName);
                if (StringUtils.isNotBlank(proxiedUrl)) {
                    map = analysisEPSGByWMSXml(serviceUrl + "/" + encodeName, proxiedUrl.trim() + "/" + encodeName, sessionId, null);
                } else {
                    map = analysisEPSGByWMSXml(UrlTool.addOrUpdateUrlParam(serviceUrl + "/" + encodeName, TOKEN_PARAM, token), sessionId, null);
                }
                break;
            case WMTS:
                List<ViewerMap> viewerMaps = null;
                // The WMTS document is filtered by mapName, and only the first matching layer is
                // kept.
                if (StringUtils.isNotBlank(proxiedUrl)) {
                    viewerMaps = analysisEPSGByWMTSXml(serviceUrl, proxiedUrl, sessionId, null, mapName);
                } else {
                    viewerMaps = analysisEPSGByWMTSXml(UrlTool.addOrUpdateUrlParam(serviceUrl, TOKEN_PARAM, token), sessionId, null, mapName);
                }
                if (CollectionUtils.isNotEmpty(viewerMaps)) {
                    map = viewerMaps.get(0);
                }
                break;

        }
        return map;
    }

    /**
     * Builds a layer filter string from sub-layers stored as JSON objects with an integer id and
     * an optional visible flag, where an absent flag means hidden. For {"id":1,"visible":true} and
     * {"id":2} the result is "[0:1]". When every sub-layer is visible the result is null, and when
     * none are, the trailing ':' becomes ']' and gives "[0]".
     */
    public static String getLayersID(Layer layer) {
        StringBuilder result = new StringBuilder();
        if (layer == null || CollectionUtils.isEmpty(layer.subLayers)) {
            return null;
        }
        int length = layer.subLayers.size();
        int num = 0;
        result.append("[0:");
        for (int i = 0; i < length; i++) {
            String jsonStr = layer.subLayers.get(i);
            try {
                JSONObject object = JSON.parseObject(jsonStr);
                int id = object.getInteger("id");
                Boolean visible = false;
                if (!object.containsKey("visible")) {
                    visible = false;
                } else {
                    visible = object.getBoolean("visible");
                }
                if (visible) {
                    result.append(id).append(",");
                    num++;
                }
            } catch (JSONException | NumberFormatException | NullPointerException e) {
                LogUtil.logException(logger, e);
                return null;
            }
        }
        if (num == length) {
            return null;
        }
        int resultLength = result.length();
        return result.replace(resultLength - 1, resultLength, "]").toString();
    }

    public static SceneInfo buildScene(String serviceUrl, String sceneName, SourceType serviceType, String sessionId) {
        return null;
    }

    /**
     * Replaces the text after the last '?' with a GetCapabilities request, so '.../wms?a=1'
     * becomes '.../wms?request=GetCapabilities&service=WMS'. The result holds the version and,
     * only for WMS_Capabilities documents, the CRS of the BoundingBox at Capability/Layer/Layer;
     * otherwise epsgCRS is an empty string. An IOException or a null document returns an empty
     * map, and other runtime exceptions propagate.
     */
    public static Map<String, Object> analyzeWmsParameter(String serviceUrl, String sessionId) {
        Map<String, Object > result = new HashMap<>();
        serviceUrl = StringUtils.substringBeforeLast(serviceUrl, "?") + "?request=GetCapabilities&service=WMS";
        String version = "";
        String epsgCRS = "";
        Document doc = null;
        try {
            doc = XMLTool.parseForDocType(UrlTool.getResourceByUrl(serviceUrl, sessionId), false);
            if (doc == null) {
                return result;
            }
            if (doc.getElementsByTagName("WMS_Capabilities").item(0) != null) {
                version = doc.getElementsByTagName("WMS_Capabilities").item(0).getAttributes().getNamedItem("version").getNodeValue();
                epsgCRS = XMLTool.getNode(doc.getDocumentElement(), new String[]{"Capability", "Layer", "Layer", "BoundingBox"}).getAttributes().getNamedItem("CRS").getTextContent();
            } else {
                version = doc.getElementsByTagName("WMT_MS_Capabilities").item(0).getAttributes().getNamedItem("version").getNodeValue();
            }
        } catch (IOException e) {
            logger.warn("serviceUrl is not wms service." , e);
            return result;
        }
        result.put("version", version);
        result.put("epsgCRS", epsgCRS);
        return result;
    }

    /**
     * 判断该地址是独立地图
     *
     * @param serviceUrl：地图地址
     * @param queryString：追加到json地址后的查询字符串，可为空
     * @param sessionId：会话ID
     */
    public static boolean isSingleRestMapService(String serviceUrl, String queryString, String sessionId, boolean isDataItemService) {
        // A URL counts as a standalone map only when its JSON parses as MapContent, which among
        // other checks requires the dynamicPrjCoordSyses key.
        String jsonContent = getServiceJsonContent(serviceUrl, queryString, sessionId, isDataItemService);
        return parseJsonContent(jsonContent, MapContent.class) != null;
    }

    /**
     * 获取地址的json格式的资源内容
     *
     * @param serviceUrl：服务地址
     * @param queryString：追加到json地址后的查询字符串，可为空
     * @param sessionId：会话ID
     * @return 服务的json格式的资源内容
     */
    public static String getServiceJsonContent(String serviceUrl, String queryString, String sessionId, boolean isDataItemService) {
        // queryString is appended verbatim after .json, so it must bring its own leading '?', as
        // in '?token=t'. An IOException is logged and gives null, and a blank serviceUrl also
        // gives null.
        String jsonContent = null;
        if(StringUtils.isNotBlank(serviceUrl)) {
            String editedUrl = StringUtils.substringBefore(serviceUrl, "?");
            editedUrl = StringUtils.removeEnd(editedUrl, "/") + ".json";
            if (StringUtils.isNotBlank(queryString)) {
                editedUrl += queryString;
            }
            try {
                jsonContent = UrlTool.getResourceByUrl(editedUrl, sessionId, null, isDataItemService);
            } catch (IOException e) {
                logger.warn(String.format("Unable to access this url : %s.", serviceUrl));
            }
        }
        return jsonContent;
    }

    /**
     * 验证 jsonContent 是结构对象并且和clz对应的内部字段具有一定的相似度，返回解析结果
     *
     * @param <T>
     * @param jsonContent json格式字符串
     * @param clz
     * @return
     */
    public static<T> T parseJsonContent(String jsonContent, Class<T> clz) {
        // Accepts only a JSON object, then applies two gates. MapContent needs a
        // dynamicPrjCoordSyses key and MapParameter a trackingLayer key, and for any class the
        // public field names must be similar to the JSON keys at a 0.85 threshold as judged by
        // CollectionSimilarityChecker. Only then is the whole object bound to clz; otherwise the
        // result is null.
        if (JsonUtil.isJsonString(jsonContent) && JSON.parse(jsonContent) instanceof JSONObject && clz != null) {
            JSONObject jsonObject = JSON.parseObject(jsonContent);
            // Class.getFields returns public fields only, inherited ones included, so private
            // fields take no part in the comparison.
            Set<String> fieldNames = Arrays.stream(clz.getFields()).map(Field::getName).collect(Collectors.toSet());
            Set<String> keySet = jsonObject.keySet();
            // 对MapContent和MapParameter类的特殊判断
            if (MapContent.class.equals(clz) && !keySet.contains("dynamicPrjCoordSyses") || MapParameter.class.equals(clz) && !keySet.contains("trackingLayer")) {
                return null;
            }
            if (CollectionSimilarityChecker.isSimilarityAboveThreshold(fieldNames, keySet, 0.85D)) {
                return JSON.parseObject(jsonContent, clz);
            }
        }
        return null;
    }

    /**
     * 获取 jsonContent 结构并校验是否返回 List 类型，适用于比如获取子资源，验证结果
     *
     * @param jsonContent json格式字符串
     */
    public static<T> List<T> parseJsonContentToList(String jsonContent, Class<T> clz) {
        // Returns null rather than an empty list for anything that is not a JSON array, which is
        // why callers test the result with CollectionUtils.isNotEmpty.
        return JsonUtil.isJsonString(jsonContent) && JSON.parse(jsonContent) instanceof JSONArray && clz != null
                ? JSON.parseArray(jsonContent, clz) : null;
    }

    /**
     * Probes a REST root: registerUrl.json must be a JSON array with an entry whose name and
     * resourceConfigID are both 'maps'. On success the result has IS_REST set to true. Any
     * failure, including a null response reaching startsWith, is logged with the URL and gives
     * null.
     */
    public static Map<String, Object> resolveSuperMapRest(String registerUrl, String sessionId) {
        String content = null;
        try {
            content = UrlTool.getResourceByUrl(registerUrl + JSON_SUFFIX, sessionId);
            if (!content.startsWith("[")) {
                return null;
            }
            JSONArray resources = JSON.parseArray(content);
            boolean contain = false;
            for (Integer i = 0; i < resources.size(); i++) {
                JSONObject resource = resources.getJSONObject(i);
                if (resource.containsKey("name") && "maps".equals(resource.getString("name"))
                        && resource.containsKey("resourceConfigID") && "maps".equals(resource.getString("resourceConfigID"))) {
                    contain = true;
                }
            }
            if (!contain) {
                return null;
            }
            //sucess
            Map<String, Object> result = new HashMap<>();
            result.put(IS_REST, contain);
            // A second request lists the maps; if that response is not an array, the result still
            // reports success but carries no MAP_NAMES key.
            content = UrlTool.getResourceByUrl(registerUrl + "/maps" + JSON_SUFFIX, sessionId);
            if (content.startsWith("[")) {
                JSONArray maps = JSON.parseArray(content);
                JSONArray mapsNames = new JSONArray();
                for (int i = 0; i < maps.size(); i++) {
                    mapsNames.add(maps.getJSONObject(i).getString("name"));
                }
                result.put(MAP_NAMES, mapsNames);
            }
            return result;
        } catch (Exception e) {
            logger.info(URL_CONTENT_FAIL_MESSAGE, registerUrl);
            return null;
        }
    }

    /**
     * Probes a WMS endpoint by discarding the query of registerUrl and requesting GetCapabilities.
     * Success requires a capabilities element of either version. The names returned are the Title
     * of each Layer directly under the top Capability/Layer, not the Name.
     */
    public static Map<String, Object> resolveWMS(String registerUrl, String sessionId) {
        String content = null;
        String wmsUrl = StringUtils.substringBefore(registerUrl, "?");
        try {
            wmsUrl += "?SERVICE=WMS&REQUEST=GetCapabilities";
            content = UrlTool.getResourceByUrl(wmsUrl, sessionId);
            if (!isValidCapabilitiesContent(content)) {
                return null;
            }
            Document doc = XMLTool.parseForDocType(content, false);
            if (doc.getElementsByTagName("WMS_Capabilities").item(0) == null && doc.getElementsByTagName("WMT_MS_Capabilities").item(0) == null) {
                return null;
            }
            //sucess
            Map<String, Object> result = new HashMap<>();
            result.put(IS_WMS, true);

            Node topLayerNode = XMLTool.getNode(doc.getDocumentElement(), new String[]{"Capability", LAYER_TAG});
            Node[] layerNodes = XMLTool.getChildNodes(topLayerNode, LAYER_TAG);
            JSONArray layerNames = new JSONArray();
            for (Node layerNode : layerNodes) {
                layerNames.add(XMLTool.getNode(layerNode, new String[]{"Title"}).getTextContent());
            }
            result.put(MAP_NAMES, layerNames);
            return result;
        } catch (Exception e) {
            logger.info(URL_CONTENT_FAIL_MESSAGE, wmsUrl);
            return null;
        }
    }

    /**
     * Rejects a blank response, a JSON object (content starting with '{') and an HTML page before
     * XML parsing; anything else goes on to the parser.
     */
    private static boolean isValidCapabilitiesContent(String content) {
        boolean isValid = true;
        if (StringUtils.isBlank(content) || StringUtils.startsWith(content, "{") || StringUtils.containsIgnoreCase(content, "<!DOCTYPE HTML")) {
            isValid = false;
        }
        return isValid;
    }

    /**
     * Probes a WMTS endpoint like the WMS probe, but also passes the original URL to
     * addKeyAndTokenParam together with the capabilities URL. The document counts as WMTS when
     * ows:ServiceType reads 'OGC WMTS' or its codeSpace is 'wmts'; names are the ows:Title of each
     * Layer under Contents. Any exception, such as a missing ServiceIdentification node, gives
     * null.
     */
    public static Map<String, Object> resolveWMTS(String registerUrl, String sessionId) {
        String requestUrl = StringUtils.substringBefore(registerUrl, "?");
        String content = null;
        try {
            requestUrl += "?SERVICE=WMTS&REQUEST=GetCapabilities";
            requestUrl = UrlTool.addKeyAndTokenParam(registerUrl, requestUrl);
            content = UrlTool.getResourceByUrl(requestUrl, sessionId);
            if (!isValidCapabilitiesContent(content)) {
                return null;
            }
            Document doc = XMLTool.parse(content, false);

            Node serviceType = XMLTool.getNode(doc.getDocumentElement(), new String[]{"ows:ServiceIdentification", "ows:ServiceType"});
            if (!"OGC WMTS".equals(serviceType.getTextContent()) && !"wmts".equals(XMLTool.getAttribute(serviceType, "codeSpace"))) {
                return null;
            }
            //sucess
            Map<String, Object> result = new HashMap<>();
            result.put(IS_WMTS, true);

            Node tempNode = XMLTool.getNode(doc.getDocumentElement(), new String[]{"Contents"});
            Node[] contentsNodes = XMLTool.getChildNodes(tempNode, LAYER_TAG);
            JSONArray layerNames = new JSONArray();
            for (Node contentsNode : contentsNodes) {
                layerNames.add(XMLTool.getNode(contentsNode, new String[]{"ows:Title"}).getTextContent());
            }
            result.put(MAP_NAMES, layerNames);
            return result;
        } catch (Exception e) {
            logger.info(URL_CONTENT_FAIL_MESSAGE, requestUrl);
            return null;
        }
    }

    /**
     * Appends .json to the root address and fetches it with UrlTool.getPermitServiceInstance. A
     * failed fetch is logged and leaves content empty, which the content check rejects.
     */
    public static boolean isIserverServicesRootUrl(String iserverServicesRootUrl) {
        String content = "";
        String rootJsonUrl = iserverServicesRootUrl + JSON_SUFFIX;
        try {
            content = UrlTool.getPermitServiceInstance(rootJsonUrl, null);
        } catch (Exception e) {
            logger.warn(e.getMessage(), e);
        }
        return isIserverServicesContent(content);
    }

    /**
     * Accepts a non-empty JSON array whose first element has all five keys that
     * buildMap(JSONObject, String) reads; only that first element is inspected. Blank content or
     * content not starting with '[' gives false.
     */
    public static boolean isIserverServicesContent(String content) {
        if (StringUtils.isNotBlank(content) && StringUtils.startsWith(content, "[")) {
            JSONArray array = JSONArray.parseArray(content);
            if (!array.isEmpty()) {
                JSONObject serviceInfo = array.getJSONObject(0);
                List<String> iserverServicesInfoKey = new ArrayList<>();
                iserverServicesInfoKey.add("componentType");
                iserverServicesInfoKey.add("interfaceType");
                iserverServicesInfoKey.add("url");
                iserverServicesInfoKey.add("name");
                iserverServicesInfoKey.add("additions");

                if (serviceInfo.keySet().containsAll(iserverServicesInfoKey)) {
                    return true;
                }
            }
        }
        return false;
    }
}
