/*
 * Builds the STAC-style catalogue responses for an image service from features queried through the
 * service's image component. The constructor stores the first registered Image component in the
 * shared `image` field, and the other methods work on that field. Query results go from
 * image.queryBySQL through getItemCollection and toItemSpec, which uses fillItemAssets, and come
 * out as STAC items. filterItem and sortFeatures can then trim and reorder those items. Some
 * extras are added only when the request token's user has the PUBLISHER, ADMIN or SYSTEM role: raw
 * data paths, dataset connections, tile storage paths and VRT export. The injected request
 * supplies the URLs used to build links.
 */
package com.torrerio.imageservice.restjsr.resources;

import cn.hutool.core.date.DateUtil;
import cn.hutool.core.util.NumberUtil;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.dataformat.yaml.YAMLFactory;
import com.torrerio.imageservice.components.AssetHref;
import com.torrerio.imageservice.providers.ImageCollectionProvider;
import com.torrerio.imageservice.providers.InnerUGCImageServiceProvider;
import com.torrerio.imageservice.resource.ImageServiceResource;
import com.torrerio.imageservice.restjsr.commontypes.FieldParam;
import com.torrerio.imageservice.restjsr.commontypes.SortParam;
import com.torrerio.imageservice.stacapi.STACAssetSpec;
import com.torrerio.imageservice.stacapi.STACCollectionSpec;
import com.torrerio.imageservice.stacapi.STACContextSpec;
import com.torrerio.imageservice.stacapi.STACExtentSpec;
import com.torrerio.imageservice.stacapi.STACItemCollectionSpec;
import com.torrerio.imageservice.stacapi.STACItemSpec;
import com.torrerio.imageservice.stacapi.STACLinkSpec;
import com.torrerio.imageservice.stacapi.STACProviderSpec;
import com.torrerio.imageservice.stacapi.STACSpatialSpec;
import com.torrerio.imageservice.stacapi.STACTemporalExtentSpec;
import com.torrerio.imageservice.stacapi.STACVRTDataSpec;
import com.torrerio.services.components.Image;
import com.torrerio.services.components.ImageCollectionSetting;
import com.torrerio.services.components.ImageException;
import com.torrerio.services.components.commontypes.Feature;
import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.components.commontypes.ImageQueryParameter;
import com.torrerio.services.components.commontypes.ImageServiceParameter;
import com.torrerio.services.components.commontypes.PrjCoordSys;
import com.torrerio.services.components.commontypes.PrjCoordSysType;
import com.torrerio.services.components.commontypes.QueryParameter;
import com.torrerio.services.components.commontypes.QueryResult;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.commontypes.Unit;
import com.torrerio.services.components.impl.ImageImpl;
import com.torrerio.services.ietf.geojson.Converter;
import com.torrerio.services.providers.QueryHelper;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.commontypes.ChildResourceInfo;
import com.torrerio.services.rest.resources.JaxrsResourceBase;
import com.torrerio.services.security.Manager;
import com.torrerio.services.security.TokenInfo;
import com.torrerio.services.security.TokenRequestUtil;
import com.torrerio.services.security.TokenUtil;
import com.torrerio.services.security.User;
import com.torrerio.services.util.CoordinateConversionTool;
import com.torrerio.services.util.FastJSONUtils;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.TileTool;
import com.torrerio.services.util.Tool;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;
import java.util.stream.Collectors;

import javax.servlet.ServletConfig;
import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;
import org.restlet.data.Status;
import org.slf4j.cal10n.LocLogger;

public class ImageServiceResourceBase extends JaxrsResourceBase {

    /**
     * Marks a field or sort key that addresses one entry of an item's properties map; its length
     * is used to strip it, so "properties.cloud" becomes "cloud". Lines that test for the literal
     * "properties." rely on it having the same value.
     */
    private static final String PROPERTIES_PREFIX = "properties.";

    /**
     * Header value that getClientIp treats like an absent header, compared case-insensitively, so
     * "UNKNOWN" also falls through to the next header.
     */
    private static final String UNKNOWN_VALUE = "unknown";

    /**
     * The seven top-level item fields; clearItemField recognises exactly these names, and
     * filterItem's include step skips them so that only "properties.*" entries reshape the item.
     */
    protected static final List<String> DEFAULT_FIELDS = Arrays.asList("id", "type", "geometry", "bbox", "links", "assets", "properties");

    protected static final ResourceManager RESOURCE_MANAGER = new ResourceManager(ImageServiceResource.class);

    /**
     * Messages keyed in RESOURCE_MANAGER, such as GETPROVIDER_FAIL, are resolved through this
     * localized logger.
     */
    protected static final LocLogger LOGGER = LogUtil.getLocLogger(InnerUGCImageServiceProvider.class, RESOURCE_MANAGER);

    /**
     * The constructor either assigns this from getImageComponent or throws, so a constructed
     * resource starts with a component.
     */
    protected ImageImpl image;

    /**
     * Injected per request by JAX-RS and null outside a request context, which is why several
     * methods check it; doItemSearch and getClientIp read it without a check.
     */
    @Context
    protected HttpServletRequest request;

    /**
     * Package-private, so subclasses must sit in this package. The servlet config is set before
     * the component lookup. Construction fails with HTTP 400 when no Image component is
     * registered.
     */
    ImageServiceResourceBase(ServletConfig servletConfig) {
        setServletConfig(servletConfig);
        image = getImageComponent();
    }

    /**
     * BigDecimal.valueOf uses the double's shortest decimal string, so halves round as written:
     * value 2.675 with 2 digits gives 2.68, and 0.123456 with 4 digits gives 0.1235.
     */
    protected static double getResolutionRatio(double value, int fractionDigit) {
        return BigDecimal.valueOf(value).setScale(fractionDigit, RoundingMode.HALF_UP).doubleValue();
    }

    /**
     * Nulls one top-level item field by its exact, case-sensitive name. Any other name, such as
     * "collection" or "ID", is only logged, and the item is left unchanged.
     */
    private static void clearItemField(STACItemSpec spec, String ignoredField) {

        switch (ignoredField) {
            case "id":
                spec.setId(null);
                break;
            case "type":
                spec.setType(null);
                break;
            case "geometry":
                spec.setGeometry(null);
                break;
            case "bbox":
                spec.setBbox(null);
                break;
            case "links":
                spec.setLinks(null);
                break;
            case "assets":
                spec.setAssets(null);
                break;
            case "properties":
                spec.setProperties(null);
                break;
            default:
                LOGGER.warn("item has no field: {}", ignoredField);
                break;
        }
    }

    /**
     * When a stream is given, its UTF-8 text replaces body. IOUtils.toString does not close the
     * stream, so closing it stays with the caller.
     */
    protected static Response getPlainYAML(String body, InputStream inputStream) throws IOException {

        if (inputStream != null) {
            // 读取 yaml 配置文件的内容，并直接以文本内容返回
            body = IOUtils.toString(inputStream, StandardCharsets.UTF_8);
        }
        return Response.ok(body).type("text/x-yaml;charset=utf-8").build();
    }

    /**
     * Reads the YAML into generic maps, lists and scalars, then writes that tree as a JSON string,
     * so "a: 1" becomes {"a":1}. No content type is set here.
     */
    protected static Response getJsonYAML(InputStream inputStream) throws IOException {
        ObjectMapper om = new ObjectMapper(new YAMLFactory());
        Object yamlObject = om.readValue(inputStream, Object.class);
        String resultJson = new ObjectMapper().writeValueAsString(yamlObject);

        return Response.ok(resultJson).build();
    }

    protected List<Image> getComponents() {
        return getInterfaceContext().getComponents(Image.class);
    }

    /**
     * Returns a map that is empty when the parameter or its prjCoordSys is null; otherwise it
     * holds one entry under the key "prjParamter": the projection parameters looked up by the EPSG
     * code.
     */
    public Map<String, Object> getCustomVariableMap(ImageServiceParameter imageParameter) {
        Map<String, Object> customMap = new HashMap<>();
        if (imageParameter == null) {
            return customMap;
        }
        PrjCoordSys prjCoordSys = imageParameter.prjCoordSys;

        if (prjCoordSys != null) {
            customMap.put("prjParamter", CoordinateConversionTool.getPrjParameterByEpsg(prjCoordSys.epsgCode));
        }

        return customMap;
    }

    /**
     * Lists the EPSG codes as strings, in the order they are first seen. A PCS_ALL entry expands
     * to the WGS84 and Mercator codes, which are appended without a duplicate check. Every other
     * entry is added only once, so two systems with the same epsgCode yield one string.
     * ImageException becomes HTTP 400, and an empty list comes back when there is no component or
     * no systems.
     */
    public List<String> getSupportedEpsgCodes(String mapName) {
        List<String> epsgCodes = new ArrayList<>();
        if (image == null) {
            return epsgCodes;
        }
        List<PrjCoordSys> coordSysArray;
        try {
            coordSysArray = image.getDynamicPrjCoordsyses(mapName);
        } catch (ImageException e) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, e.getMessage(), e);
        }
        if (CollectionUtils.isEmpty(coordSysArray)) {
            return epsgCodes;
        }

        for (PrjCoordSys coordSys : coordSysArray) {
            if (coordSys.type.equals(PrjCoordSysType.PCS_ALL)) {
                epsgCodes.add(String.valueOf(PrjCoordSysType.PCS_WGS84.value()));
                epsgCodes.add(String.valueOf(PrjCoordSysType.PCS_MERCATOR.value()));
            } else {
                if (!epsgCodes.contains(String.valueOf(coordSys.epsgCode))) {
                    epsgCodes.add(String.valueOf(coordSys.epsgCode));
                }
            }
        }

        return epsgCodes;
    }

    /**
     * Any failure, including runtime exceptions, becomes HTTP 500 with the collection name in the
     * message. The result is a new ImageServiceParameter built from the component's default.
     */
    public ImageServiceParameter getCurrentMapStatus(String collectionName) {
        ImageServiceParameter imageParameter;
        try {
            imageParameter = image.getDefaultImageServiceParameter(collectionName);
        } catch (Exception e) {
            throw new HttpException(Status.SERVER_ERROR_INTERNAL, "Fail to get image status of " + collectionName, e);
        }

        return new ImageServiceParameter(imageParameter);
    }

    /**
     * Takes only the first component and casts it to ImageImpl. A null or empty component list
     * raises HTTP 400 instead of returning null.
     */
    protected ImageImpl getImageComponent() {
        List<Image> components = getComponents();
        if (components != null && !components.isEmpty()) {
            return (ImageImpl) components.get(0);
        }

        throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, "No valid image component!");
    }

    /**
     * The URL of the requested resource with a trailing slash, so child names can be appended; null
     * without a request.
     */
    protected String getResourceURL(HttpServletRequest request) {
        String resourceURL = null;
        if (request != null) {
            resourceURL = request.getRequestURL().toString();
            // A URL such as ".../services/img" becomes ".../services/img/", so that
            // getRootResourceInfo can append child names directly.
            if (!resourceURL.endsWith("/")) {
                resourceURL += "/";
            }
        }
        return resourceURL;
    }

    protected Object getRootResourceInfo(String baseUrl, List<String> resourceNameArray) {
        List<Object> resourceInfoArray = new ArrayList<>();
        for (String resourceName : resourceNameArray) {
            ChildResourceInfo childResourceInfo = new ChildResourceInfo();
            childResourceInfo.name = resourceName;
            childResourceInfo.path = baseUrl + resourceName;
            resourceInfoArray.add(childResourceInfo);
        }

        return resourceInfoArray;
    }

    /**
     * A new mutable list is built on every call, so callers may change it.
     */
    public List<String> getSupportedMethods() {
        List<String> methods = new ArrayList<>();
        methods.add("HEAD");
        methods.add("GET");
        return methods;
    }

    /**
     * Returns a new list of "html" then "json"; the config argument is not read.
     */
    public List<String> getSuppportedUrlPostfixForGet(ServletConfig config) {
        List<String> returnValues = new ArrayList<>();
        returnValues.add("html");
        returnValues.add("json");
        return returnValues;
    }

    /**
     * Converts only the first recordset. A null result or one without recordsets yields a spec
     * with no features and no context. The matched count is the query's totalCount, not the number
     * of features added here. fullPath is passed on to toItemSpec for every feature.
     */
    protected STACItemCollectionSpec getItemCollection(String collectionName, QueryResult queryResult, boolean fullPath) {
        STACItemCollectionSpec itemCollection = new STACItemCollectionSpec();
        if (queryResult == null || queryResult.recordsets.length < 1) {
            return itemCollection;
        }
        for (Feature feature : queryResult.recordsets[0].getFeatures()) {
            itemCollection.addFeature(toItemSpec(collectionName, feature, fullPath));
        }

        STACContextSpec context = new STACContextSpec();
        context.setMatched(queryResult.totalCount);  // 查询到总数
        itemCollection.setContext(context);
        return itemCollection;
    }

    /**
     * Builds one item from a feature. The id comes from the feature ID, the bbox is ordered [left,
     * bottom, right, top], and the geometry is converted to GeoJSON form. Projection properties
     * and assets are filled only when the feature has field names, so a feature without them gets
     * an empty assets map.
     */
    STACItemSpec toItemSpec(String collectionName, Feature feature, boolean fullPath) {
        STACItemSpec item = new STACItemSpec();
        item.setId(String.valueOf(feature.getID()));
        Geometry geom = feature.geometry;

        Rectangle2D bounds = geom.getBounds();
        double[] extents = {bounds.getLeft(), bounds.getBottom(), bounds.getRight(), bounds.getTop()};
        item.setBbox(extents);

        item.setGeometry(new Converter().fromiServerGeometry(geom));
        item.setCollection(collectionName);
        Map<String, STACAssetSpec> assets = new HashMap<>();
        if (feature.fieldNames != null) {
            ImageCollectionSetting collectionSetting = null;
            try {
                collectionSetting = (ImageCollectionSetting) image.getCollectionConfig(collectionName);
                if (collectionSetting != null) {
                    // The two branches store different forms: a blank CRS, or one not starting
                    // with "EPSG", gives the full "EPSG:4326", while "EPSG:3857" gives only
                    // "3857", the part after the colon.
                    if (StringUtils.isBlank(collectionSetting.getCrs()) || !collectionSetting.getCrs().startsWith("EPSG")) {
                        item.putProperty("proj:epsg", "EPSG:4326");
                    } else {
                        item.putProperty("proj:epsg", collectionSetting.getCrs().split(":")[1]);
                    }
                    // proj:bbox reuses the item's bbox array, and proj:shape is always {0, 0}.
                    item.putProperty("proj:bbox", item.getBbox());
                    item.putProperty("proj:shape", new int[]{0, 0});
                }
            } catch (ImageException e) {
                LOGGER.error(RESOURCE_MANAGER.getMessage(ImageServiceResource.GETPROVIDER_FAIL), e);
            }
            STACAssetSpec dataAsset = new STACAssetSpec();
            dataAsset.setDescription("");
            dataAsset.setRoles(new String[]{"data"});

            // fillItemAssets sets the data asset's href, type and title in place and returns the
            // thumbnail asset, or null when the feature has no Thumbnail field.
            STACAssetSpec thumbnailAsset = fillItemAssets(feature, item, collectionSetting, dataAsset);

            assets.put("data", dataAsset);
            if (thumbnailAsset != null) {
                assets.put("thumbnail", thumbnailAsset);
            }
        }

        // Runs after fillItemAssets, so for a privileged caller with fullPath set, the mapped href
        // is replaced by the raw SmPath value, whose field name is matched case-insensitively
        // through the lower-cased name list.
        if (request != null) {
            String token = TokenRequestUtil.getToken(request);
            TokenInfo tokenInfo = TokenUtil.getInstance().getTokenInfo(token);
            if (hasPrivilegedRole(tokenInfo) && fullPath) {
                List<String> fieldNames = Arrays.asList(feature.fieldNames).stream().map(s -> s.toLowerCase()).collect(Collectors.toList());
                int index = fieldNames.indexOf("smpath");
                String href = feature.fieldValues[index];
                assets.get("data").setHref(href);
            }
        }

        item.setAssets(assets);

        return item;
    }

    /**
     * Returns false for a missing token or an unknown user; role names must match exactly, in
     * upper case.
     */
    private boolean hasPrivilegedRole(TokenInfo tokenInfo) {
        if (tokenInfo == null) {
            return false;
        }
        User user = Manager.getInstance().getUser(tokenInfo.userName);
        if (user == null) {
            return false;
        }
        List<String> roles = Arrays.asList(user.roles);
        return roles.contains("PUBLISHER") || roles.contains("ADMIN") || roles.contains("SYSTEM");
    }

    /**
     * 填充item的assets数据
     */
    private STACAssetSpec fillItemAssets(Feature feature, STACItemSpec item, ImageCollectionSetting setting, STACAssetSpec dataAsset) {
        STACAssetSpec thumbnailAsset = null;
        for (int i = 0; i < feature.fieldNames.length; i++) {
            // Reset for each field, so only the Thumbnail field is kept out of the properties map.
            boolean hasThumbnailAsset = false;
            String key = feature.fieldNames[i];
            // These bookkeeping fields are left out of both the properties and the assets.
            if ("SmID".equalsIgnoreCase(key) || "SmUserID".equalsIgnoreCase(key) || "SmInfo".equalsIgnoreCase(key) || "SmGeometry".equalsIgnoreCase(key) || "SmFileHash".equalsIgnoreCase(key)) {
                continue;
            }
            String value = feature.fieldValues[i];
            if ("SmPath".equalsIgnoreCase(key)) {
                // An href is produced only when downloads are enabled both service-wide and for
                // this collection, and the collection has a href map.
                if (image.getImageConfig().isDownloadable() && setting != null) {
                    ImageCollectionSetting collectionSetting = setting;
                    if (collectionSetting.isDownloadable() && collectionSetting.getAssetHrefMap() != null) {
                        try {
                            Path imagePath = Paths.get(value);
                            String imagePathStr = imagePath.toString();
                            Collection<AssetHref> assetHrefCollection = collectionSetting.getAssetHrefMap();
                            for (AssetHref assetHref : assetHrefCollection) {
                                String localPath = new File(assetHref.getLocalPath()).getAbsolutePath();
                                if (imagePathStr.contains(localPath)) {
                                    String hrefBase = assetHref.getHref();
                                    String remainPath = imagePathStr.substring(imagePathStr.indexOf(localPath) + localPath.length() + 1).replace("\\", "/");
                                    if (!hrefBase.endsWith("/")) {
                                        dataAsset.setHref(hrefBase + "/" + remainPath);
                                    } else {
                                        dataAsset.setHref(hrefBase + remainPath);
                                    }
                                    break;
                                }
                            }
                        } catch (InvalidPathException invalidPathException) {
                            LOGGER.error("image path is not local path.");
                        }
                    }
                }
            } else {
                if ("SmFileName".equalsIgnoreCase(key)) {
                    // The test is case-sensitive and exact, so ".TIF" and ".tiff" names get no
                    // media type.
                    if (value.endsWith(".tif")) {
                        dataAsset.setType("image/tiff; application=geotiff");
                    }
                    dataAsset.setTitle(value);
                } else if ("Thumbnail".equalsIgnoreCase(key)) {
                    thumbnailAsset = new STACAssetSpec();
                    // An empty value still yields a thumbnail asset, with roles, type and title
                    // but without an href.
                    if (!com.torrerio.iobjects.common.utils.StringUtils.isNullOrEmptyString(value)) {
                        // 图片数据
                        thumbnailAsset.setHref("data:image/webp;base64," + value);
                    }
                    thumbnailAsset.setRoles(new String[]{"thumbnail"});
                    thumbnailAsset.setType("image/webp");
                    thumbnailAsset.setTitle("Thumbnail");
                    hasThumbnailAsset = true;
                }

                if (!hasThumbnailAsset) {
                    item.putProperty(key.toLowerCase(), value);
                }
            }
        }
        return thumbnailAsset;
    }

    /**
     * A non-empty idFilter takes a shortcut: the ID filter replaces the attribute filter, and
     * bounds, time and attributeFilter are ignored, with no links added. Otherwise bounds apply
     * only when exactly four values are given, and hasDownloadPermission becomes the fullPath
     * flag. On the main path, request must be non-null.
     */
    protected STACItemCollectionSpec doItemSearch(String collectionName, int[] idFilter, double[] searchBounds, String dateTime, String attributeFilter, boolean hasDownloadPermission, ImageQueryParameter imageParameter) throws ImageException {
        QueryParameter queryParameter = imageParameter.getQueryParameter();
        if (idFilter.length > 0) {
            queryParameter.attributeFilter = QueryHelper.getIDsValues(idFilter, null);
            QueryResult queryResult = image.queryBySQL(imageParameter);
            return getItemCollection(collectionName, queryResult, hasDownloadPermission);
        }

        // 设置当前范围
        if (searchBounds.length == 4) {
            imageParameter.setBounds(new Rectangle2D(searchBounds[0], searchBounds[1], searchBounds[2], searchBounds[3]));
        }
        if (StringUtils.isNotEmpty(dateTime)) {
            // 查询的时间
            DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy/MM/dd HH:mm:ss");
            // dateTime holds one RFC 3339 instant or two joined by "/", where ".." marks an open
            // end. Each instant is shifted into the server's default zone; on a UTC+8 server,
            // "2020-01-01T00:00:00Z/.." gives ImageTime > '2020/01/01 08:00:00'. Instant.parse
            // throws DateTimeParseException, which is unchecked, for values without a zone.
            String[] dates = dateTime.split("/");
            if (dates.length == 1) {
                Instant instant = Instant.parse(dates[0]);
                String dateStr = formatter.format(LocalDateTime.ofInstant(instant, ZoneId.systemDefault()));
                // Assigning here replaces any attribute filter already in the query parameter; the
                // caller's attributeFilter is ANDed on only afterwards.
                queryParameter.attributeFilter = String.format("ImageTime = '%s'", dateStr);
            } else if ("..".equals(dates[0])) {
                Instant instant = Instant.parse(dates[1]);
                String dateStrStart = formatter.format(LocalDateTime.ofInstant(instant, ZoneId.systemDefault()));
                queryParameter.attributeFilter = String.format("ImageTime < '%s'", dateStrStart);
            } else if ("..".equals(dates[1])) {
                Instant instant = Instant.parse(dates[0]);
                String dateStrEnd = formatter.format(LocalDateTime.ofInstant(instant, ZoneId.systemDefault()));
                queryParameter.attributeFilter = String.format("ImageTime > '%s'", dateStrEnd);
            } else {
                Instant instant = Instant.parse(dates[0]);
                String start = formatter.format(LocalDateTime.ofInstant(instant, ZoneId.systemDefault()));
                Instant end = Instant.parse(dates[1]);
                String endStr = formatter.format(LocalDateTime.ofInstant(end, ZoneId.systemDefault()));
                queryParameter.attributeFilter = String.format("ImageTime BETWEEN '%s' AND '%s'", start, endStr);
            }

        }
        if (StringUtils.isNotEmpty(attributeFilter)) {
            if (queryParameter.attributeFilter != null) {
                queryParameter.attributeFilter = queryParameter.attributeFilter + " AND " + attributeFilter;
            } else {
                queryParameter.attributeFilter = attributeFilter;
            }

        }

        QueryResult queryResult = image.queryBySQL(imageParameter);
        STACItemCollectionSpec spec = getItemCollection(collectionName, queryResult, hasDownloadPermission);
        String selfUri = request.getRequestURL().toString();
        int searchIndex = selfUri.lastIndexOf("search");
        spec.addLink(new STACLinkSpec(selfUri.substring(0, searchIndex - 1), STACLinkSpec.STACLinkType.ROOT.getType(), "application/json", "root"));
        String queryString = request.getQueryString();
        spec.addLink(new STACLinkSpec(selfUri + ".json" + (queryString != null ? "?" + queryString : ""), STACLinkSpec.STACLinkType.SELF.getType(), "application/json", "self"));
        return spec;
    }

    protected STACCollectionSpec getCollection(String requestUrl, String collectionId) {
        STACCollectionSpec collectionSpec = new STACCollectionSpec();
        ImageCollectionSetting imageCollectionSetting = null;
        try {
            imageCollectionSetting = (ImageCollectionSetting) image.getCollectionConfig(collectionId);
        } catch (ImageException e) {
            LOGGER.error(RESOURCE_MANAGER.getMessage(ImageServiceResource.GETPROVIDER_FAIL), e);
        }
        String selfUrl = requestUrl.substring(0, requestUrl.indexOf("/collections/"));
        collectionSpec.addLink(new STACLinkSpec(selfUrl + ".json", STACLinkSpec.STACLinkType.ROOT.getType(), "application/json", "root"));
        collectionSpec.addLink(new STACLinkSpec(selfUrl + "/collections" + ".json", STACLinkSpec.STACLinkType.PARENT.getType(), "application/json", "collections"));
        collectionSpec.addLink(new STACLinkSpec(requestUrl + ".json", STACLinkSpec.STACLinkType.SELF.getType(), "application/json", collectionId));
        collectionSpec.addLink(new STACLinkSpec(requestUrl + "/" + "items.json", STACLinkSpec.STACLinkType.CHILD.getType(), "application/json", "items"));
        collectionSpec.setId(collectionId);

        if (imageCollectionSetting != null) {
            collectionSpec.setTitle(imageCollectionSetting.getTitle());
            collectionSpec.setDescription(imageCollectionSetting.getDataConnectionInfo().getDescription());
            collectionSpec.setLicense(imageCollectionSetting.getLicense());

            if (imageCollectionSetting.getKeywords() != null) {
                // Keywords and provider roles are split on commas without trimming, so "a, b"
                // yields "a" and " b".
                collectionSpec.setKeywords(Arrays.asList(imageCollectionSetting.getKeywords().split(",")));
            }
            List<ImageCollectionProvider> providerSpecList = imageCollectionSetting.getCollectionProviders();
            if (CollectionUtils.isNotEmpty(providerSpecList)) {
                collectionSpec.setProviders(providerSpecList.stream().map(collectionProvider -> {
                    STACProviderSpec provider = new STACProviderSpec();
                    provider.setName(collectionProvider.getName());
                    if (collectionProvider.getRoles() != null) {
                        provider.setRoles(collectionProvider.getRoles().split(","));
                    }
                    provider.setDescription(collectionProvider.getDescription());
                    provider.setUrl(collectionProvider.getUrl());
                    return provider;
                }).collect(Collectors.toList()));
            }
        }
        // The spatial extent uses the collection's projected bounds. The CRS stays CRS84 unless
        // the provider reports a non-zero EPSG code, in which case the EPSG URI is used. No bounds
        // means no spatial entry.
        STACExtentSpec extentSpec = new STACExtentSpec();
        try {
            Rectangle2D prjBounds = image.getProjectionExtent(collectionId);
            if (prjBounds != null) {
                double[][] spatialArray = new double[][]{{prjBounds.getLeft(), prjBounds.getBottom(), prjBounds.getRight(), prjBounds.getTop()}};
                String crs = "http://www.opengis.net/def/crs/OGC/1.3/CRS84";
                int prjCoordSysEpsgCode = image.getProvider().getPrjCoordSysEPSGCode(collectionId);
                if (prjCoordSysEpsgCode != 0) {
                    crs = "http://www.opengis.net/def/crs/EPSG/0/" + prjCoordSysEpsgCode;
                }
                STACSpatialSpec spatialSpec = new STACSpatialSpec(spatialArray, crs);
                extentSpec.setSpatial(spatialSpec);
            }
        } catch (ImageException e) {
            LOGGER.error(RESOURCE_MANAGER.getMessage(ImageServiceResource.GETPROVIDER_FAIL), e);
        }

        // An empty interval is set before the time queries, so the extent keeps a temporal member
        // even when those queries fail.
        STACTemporalExtentSpec temporalSpec = new STACTemporalExtentSpec(new String[0][]);
        extentSpec.setTemporal(temporalSpec);
        collectionSpec.setExtent(extentSpec);

        // The earliest and latest ImageTime come from an ascending and a descending single-field
        // query. A missing value is replaced by the epoch-millisecond extremes and then mapped
        // back to null, which gives an open interval end such as [["2020-01-01T00:00:00Z", null]].
        try {
            Date start = queryImageTime(collectionId, "ImageTime");
            if (start == null) {
                start = Date.from(Instant.ofEpochMilli(Long.MIN_VALUE));
            }
            Date end = queryImageTime(collectionId, "ImageTime" + " desc");
            if (end == null) {
                end = Date.from(Instant.ofEpochMilli(Long.MAX_VALUE));
            }
            temporalSpec.setInterval(new String[][]{{(start.toInstant().equals(Instant.ofEpochMilli(Long.MIN_VALUE))) ? null : start.toInstant().toString(), (end.toInstant().equals(Instant.ofEpochMilli(Long.MAX_VALUE))) ? null : end.toInstant().toString()}});
        } catch (ImageException e) {
            LOGGER.error("query features failed.", e);
        } catch (ParseException e) {
            LOGGER.error("parse date failed.", e);
        }
        // Only privileged callers get the dataset connection and tile storage path; a failure here
        // is logged, and the rest of the spec is returned.
        if (request != null) {
            String token = TokenRequestUtil.getToken(request);
            TokenInfo tokenInfo = TokenUtil.getInstance().getTokenInfo(token);
            if (hasPrivilegedRole(tokenInfo)) {
                try {
                    collectionSpec.setDatasetConnection(image.getProvider().getDatasetConnection(collectionId));
                    collectionSpec.setTileStoragePath(image.getProvider().getTileStoragePath(collectionId));
                } catch (ImageException e) {
                    LOGGER.error(RESOURCE_MANAGER.getMessage(ImageServiceResource.GETPROVIDER_FAIL), e);
                }
            }
        }
        return collectionSpec;
    }

    /**
     * 查询时间最小值或最大值
     */
    private Date queryImageTime(String collectionStr, String orderBy) throws ImageException, ParseException {
        Date date = null;
        QueryParameter fieldsQueryParameter = new QueryParameter();
        fieldsQueryParameter.fields = new String[]{"ImageTime"};
        fieldsQueryParameter.orderBy = orderBy;
        ImageQueryParameter imageQueryParameter = new ImageQueryParameter(collectionStr, fieldsQueryParameter, null, null, 0, 1, false, false);

        QueryResult fieldsQueryResult = image.queryBySQL(imageQueryParameter);
        if (fieldsQueryResult.recordsets[0].features.length > 0) {
            Feature feature = fieldsQueryResult.recordsets[0].features[0];
            for (int i = 0; i < feature.fieldNames.length; i++) {
                if (feature.fieldNames[i].equals("ImageTime")) {
                    return new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").parse(feature.fieldValues[i]);
                }
            }
        }
        return date;
    }

    /**
     * An exact header match only, so "application/json; charset=utf-8" or a list of types counts
     * as not JSON.
     */
    protected boolean isJsonRequest(HttpServletRequest httpServletRequest) {
        return "application/json".equals(httpServletRequest.getHeader("Accept"));
    }

    /**
     * Includes are applied before excludes, so an excluded field is removed even if it is also
     * included. Only "properties.*" includes reshape the item: the first one replaces the
     * properties map, and each one copies its value from a case-insensitive snapshot under the
     * spelling the caller asked for. With {CloudCover: 5, title: "a"} and include
     * ["properties.cloudcover"], the result is {cloudcover: 5}. An unknown key is stored as null.
     */
    protected void filterItem(STACItemSpec itemSpec, FieldParam fieldParam) {
        if (fieldParam == null) {
            return;
        }

        if (fieldParam.getInclude() != null || fieldParam.getExclude() != null) {
            if (fieldParam.getInclude() != null) {
                Map<String, Object> properties = null;
                boolean initProperties = false;
                properties = itemSpec.getProperties();
                // The snapshot is taken before setProperties swaps in the new map, so the original
                // values stay readable during the loop.
                Map<String, Object> propertiesTreeMap = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
                propertiesTreeMap.putAll(properties);
                for (String name : fieldParam.getInclude()) {
                    if (!DEFAULT_FIELDS.contains(name) && name.startsWith("properties.")) {
                        if (!initProperties) {
                            itemSpec.setProperties(new HashMap<>());
                            initProperties = true;
                        }
                        String key = name.substring(PROPERTIES_PREFIX.length());
                        itemSpec.putProperty(key, propertiesTreeMap.get(key));
                    }
                }
            }
            if (fieldParam.getExclude() != null) {
                fieldParam.getExclude().forEach(field -> {
                    // Top-level names go to clearItemField; "properties.x" removes key x exactly,
                    // with case-sensitive matching, unlike the include lookup.
                    if (!field.startsWith("properties.")) {
                        clearItemField(itemSpec, field);
                    } else {
                        itemSpec.getProperties().remove(field.substring(PROPERTIES_PREFIX.length()));
                    }
                });
            }
        }
    }

    /**
     * The first sort key is the primary order, and each later key only breaks ties. The list is
     * sorted in place, and List.sort is stable, so equal items keep their query order.
     */
    protected void sortFeatures(List<SortParam> sorts, List<STACItemSpec> items) {
        if (sorts == null || sorts.isEmpty()) {
            return;
        }
        Comparator comparator = null;
        for (SortParam sort : sorts) {

            String field = sort.getField();
            SortParam.SortDirection direction = sort.getDirection();
            if (comparator == null) {
                comparator = getComparator(field, direction);
            } else {
                comparator = comparator.thenComparing(getComparator(field, direction));
            }

        }
        items.sort(comparator);

    }

    /**
     * id and collection compare as plain strings, so "10" sorts before "9". For "properties.x",
     * the left-hand value decides the mode: numeric text compares as numbers (9 < 10), text in
     * "yyyy/MM/dd HH:mm:ss" form compares by time, other text compares lexicographically, and
     * non-string values count as equal. Unknown fields compare everything as equal, which leaves
     * the order unchanged. DESC reverses the chosen comparator.
     */
    protected Comparator<STACItemSpec> getComparator(String field, SortParam.SortDirection direction) {
        if ("id".equals(field)) {
            if (SortParam.SortDirection.DESC.equals(direction)) {
                return Comparator.comparing(STACItemSpec::getId).reversed();
            } else {
                return Comparator.comparing(STACItemSpec::getId);
            }
        } else if ("collection".equals(field)) {
            if (SortParam.SortDirection.DESC.equals(direction)) {
                return Comparator.comparing(STACItemSpec::getCollection).reversed();
            } else {
                return Comparator.comparing(STACItemSpec::getCollection);
            }
        } else if (field.startsWith(PROPERTIES_PREFIX)) {
            final String fieldName = field.substring(PROPERTIES_PREFIX.length());
            Comparator<STACItemSpec> propertyComparator = Comparator.comparing(
                    STACItemSpec::getProperties,
                    (obj1, obj2) -> {
                        if (obj1.get(fieldName) instanceof String) {
                            String str1 = obj1.get(fieldName).toString();
                            String str2 = obj2.get(fieldName).toString();
                            if (NumberUtil.isNumber(str1)) {
                                Number num1 = NumberUtil.parseNumber(str1);
                                Number num2 = NumberUtil.parseNumber(str2);
                                return Double.compare(num1.doubleValue(), num2.doubleValue());
                            } else if (parseImageTime(str1) != null) {
                                return DateUtil.compare(parseImageTime(str1), parseImageTime(str2));
                            }
                            return str1.compareTo(str2);
                        } else {
                            return 0;
                        }
                    });
            if (SortParam.SortDirection.DESC.equals(direction)) {
                return propertyComparator.reversed();
            } else {
                return propertyComparator;
            }

        } else {
            return (item1, item2) -> 0;
        }
    }

    /**
     * A new formatter is made for each call because SimpleDateFormat is not thread-safe. Text that
     * does not parse returns null instead of throwing, which lets the comparator fall through to
     * string comparison. parse accepts a matching prefix, so trailing text is ignored.
     */
    private static Date parseImageTime(String str) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        try {
            return simpleDateFormat.parse(str);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * The GeoJSON "type" member picks the class to parse into, so "Point" maps to
     * com.torrerio.services.ietf.geojson.Point, and the result is converted to the service's
     * Geometry. The result is empty when the type is blank, the class does not exist or parsing
     * gives null. Text that is not valid JSON throws from the JSONObject constructor.
     */
    protected Optional<Geometry> tryToIetfGeometry(String geoJson) {
        JSONObject jsonObject = new JSONObject(geoJson);
        String type = jsonObject.optString("type");
        if (StringUtils.isBlank(type)) {
            return Optional.empty();
        }
        try {
            com.torrerio.services.ietf.geojson.Geometry ietfGeometry = (com.torrerio.services.ietf.geojson.Geometry) FastJSONUtils.parse(geoJson, Class.forName("com.torrerio.services.ietf.geojson." + type));
            if (ietfGeometry == null) {
                return Optional.empty();
            }
            return Optional.of(new Converter().toIserverGeometry(ietfGeometry));
        } catch (ClassNotFoundException e) {
            LOGGER.error("type class not found: {}", type);
            return Optional.empty();
        }
    }

    /**
     * Both the service-wide flag and the collection's flag must be set; when there are no
     * settings, or the lookup fails, only the service-wide flag counts.
     */
    boolean isCollectionEditable(String collectionName) {
        boolean editable = image.getImageConfig().isEditable();
        ImageCollectionSetting collectionSetting;
        try {
            collectionSetting = (ImageCollectionSetting) image.getCollectionConfig(collectionName);
            if (collectionSetting != null) {
                editable = editable && collectionSetting.isEditable();
            }
        } catch (ImageException e) {
            LOGGER.error("GetCollectionConfig failed.", e);
        }
        return editable;
    }

    /**
     * Returns the first matching item, without full data paths, or null when nothing matches. The
     * collection URL is cut at the last occurrence of the URL-encoded name, with spaces as %20 to
     * match request URLs: ".../collections/my%20img/items/3" gives ".../collections/my%20img".
     */
    STACItemSpec getFirstItemWithLinks(HttpServletRequest request, String collectionName, ImageQueryParameter imageParameter) throws ImageException {
        STACItemSpec item = null;
        QueryResult queryResult = image.queryBySQL(imageParameter);
        STACItemCollectionSpec spec = this.getItemCollection(collectionName, queryResult, false);
        if (spec != null) {
            StringBuffer requestUrl = request.getRequestURL();
            String selfUrl = "";
            try {
                String encodedName = URLEncoder.encode(collectionName, StandardCharsets.UTF_8.name()).replace("+", "%20");
                selfUrl = requestUrl.substring(0, requestUrl.lastIndexOf(encodedName)) + encodedName;
            } catch (UnsupportedEncodingException e) {
                LOGGER.error("encode collectionName: {} failed", collectionName);
            }

            if (!spec.getFeatures().isEmpty()) {
                item = spec.getFeatures().get(0);

                item.addLink(new STACLinkSpec(selfUrl + ".json", STACLinkSpec.STACLinkType.COLLECTION.getType(), "application/json", collectionName));
                String imageFileName = null;
                if (item.getProperties() != null) {
                    // fillItemAssets stores property keys in lower case, hence the
                    // case-insensitive lookup; the self link's title falls back to the item id
                    // when there is no file name.
                    for (String key : item.getProperties().keySet()) {
                        if (key.equalsIgnoreCase("SmFileName")) {
                            imageFileName = item.getProperties().get(key).toString();
                            break;
                        }
                    }
                }
                String id = item.getId();
                item.addLink(new STACLinkSpec(selfUrl + "/items/" + id + ".json", STACLinkSpec.STACLinkType.SELF.getType(), "application/json", imageFileName != null ? imageFileName : id));
            }
        }
        return item;
    }

    protected STACVRTDataSpec doExportCollectionVRT(String name, Rectangle2D prjBounds) {
        if (request != null) {
            String token = TokenRequestUtil.getToken(request);
            TokenInfo tokenInfo = TokenUtil.getInstance().getTokenInfo(token);
            boolean privilegedRole = hasPrivilegedRole(tokenInfo);
            String localHost = Tool.getLocalHostIP();
            String clientIp = getClientIp();
            boolean flag = localHost.equalsIgnoreCase("127.0.0.1") || localHost.equalsIgnoreCase(clientIp);
            if (privilegedRole) {
                try {
                    return image.exportCollectionVRT(name, prjBounds, flag);
                } catch (ImageException e) {
                    LOGGER.error(RESOURCE_MANAGER.getMessage(ImageServiceResource.GETPROVIDER_FAIL), e);
                }
            } else {
                throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, "token verify failed.");
            }
        }
        return null;
    }

    /**
     * The headers are tried in order, and the first value that is neither empty nor "unknown" is
     * returned as it is. A comma-separated forwarding chain therefore comes back whole. When no
     * header has a usable value, the socket's remote address is used.
     */
    private String getClientIp() {
        String ip = request.getHeader("X-Forwarded-For");
        if (StringUtils.isEmpty(ip) || UNKNOWN_VALUE.equalsIgnoreCase(ip)) {
            ip = request.getHeader("Proxy-Client-IP");
        }
        if (StringUtils.isEmpty(ip) || UNKNOWN_VALUE.equalsIgnoreCase(ip)) {
            ip = request.getHeader("WL-Proxy-Client-IP");
        }
        if (StringUtils.isEmpty(ip) || UNKNOWN_VALUE.equalsIgnoreCase(ip)) {
            ip = request.getHeader("HTTP_CLIENT_IP");
        }
        if (StringUtils.isEmpty(ip) || UNKNOWN_VALUE.equalsIgnoreCase(ip)) {
            ip = request.getHeader("HTTP_X_FORWARDED_FOR");
        }
        if (StringUtils.isEmpty(ip) || UNKNOWN_VALUE.equalsIgnoreCase(ip)) {
            ip = request.getRemoteAddr();
        }
        return ip;
    }

    /**
     * Returns an empty array when any input it needs is missing. Otherwise it derives the DPI from
     * the current scale and the current resolution, which is the view width divided by the
     * viewer's pixel width: 1000 units over 500 pixels is 2 units per pixel. It then converts each
     * visible scale to a resolution with that DPI and unit, in the same order as the scales.
     */
    private static double[] computeVisibleResolutions(ImageServiceParameter parameter) {

        boolean empty = ArrayUtils.isEmpty(parameter.visibleScales);
        boolean emptyViewerBounds = parameter.viewBounds == null;
        boolean emptyView = parameter.viewer == null;
        boolean emptyPrjCoordSys = parameter.prjCoordSys == null || parameter.prjCoordSys.coordUnit == null;

        if (empty || emptyViewerBounds || emptyView || emptyPrjCoordSys) {
            return ArrayUtils.EMPTY_DOUBLE_ARRAY;
        }

        double dpi = TileTool.getDpiByScaleAndResolution(parameter.scale, parameter.viewBounds.width() / parameter.viewer.getWidth(), parameter.prjCoordSys.coordUnit);
        Unit unit = parameter.prjCoordSys.coordUnit;
        double[] resolutionArray = new double[parameter.visibleScales.length];
        for (int i = 0; i < parameter.visibleScales.length; i++) {
            resolutionArray[i] = TileTool.scaleToResolution(parameter.visibleScales[i], dpi, unit);
        }

        return resolutionArray;
    }
}
