/*
 * Reads geospatial catalogs served as JSON over HTTP, navigating them through their "links"
 * entries (rel root/parent/self/child/item). getJSONObjectByUrl performs each GET with fixed
 * timeouts. getRootCatalog uses it together with the root and self links to reach the catalog
 * root. getChildCatalogs fetches each child link in turn. convertJSONObjectToServiceItem turns one
 * service entry into a map holding its third-party id and a ServiceInfo.
 */
package com.torrerio.iportal.web.utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.JSONValidator;
import com.google.common.collect.Sets;
import com.torrerio.iportal.web.commontypes.ResourceEntity;
import com.torrerio.iportal.web.commontypes.ServiceInfo;
import com.torrerio.iportal.web.commontypes.SourceType;
import com.torrerio.iportal.web.rest.resources.IPortalResource;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.Tool;
import com.torrerio.services.util.TypedResourceManager;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.cal10n.LocLogger;

/**
 * Catalog（目录）工具类
 */
public class CatalogUtil {
    private static TypedResourceManager<IPortalResource> resourceManager = new TypedResourceManager<>(IPortalResource.class);
    private static final LocLogger logger = LogUtil.getLocLogger(CatalogUtil.class, resourceManager);

    // rel 名称
    public static final String REL_ROOT = "root";
    public static final String REL_PARENT = "parent";
    public static final String REL_SELF = "self";
    public static final String REL_CHILD = "child";
    public static final String REL_ITEM = "item";
    /**
     * Gate for getCatalogLinkHrefsByRel: any rel outside these five, including null, produces an
     * empty list.
     */
    private static final Set<String> RELATION_NAMES = Sets.newHashSet(REL_ROOT, REL_PARENT, REL_SELF, REL_CHILD, REL_ITEM);

    // 自定义键值
    public static final String KEY_THIRD_PARTY_SERVICE_ID = "thirdPartyServiceId";
    public static final String KEY_SERVICE_INFO = "serviceInfo";

    // 连接（connect 及 read）超时时间，单位毫秒
    private static final int TIMEOUT_MILLIS = 60_000;

    private CatalogUtil() {
    }

    /**
     * 获取子目录集合
     *
     * @param catalogJsonObject 父目录 JSONObject 对象
     * @return 子目录 JSONArray 对象
     */
    public static JSONArray getChildCatalogs(JSONObject catalogJsonObject) {
        JSONArray childCatalogs = new JSONArray();
        // Each child href costs one blocking GET, with up to 60 s to connect and 60 s to read.
        // Children that fail to load, or that have a blank "id", are dropped silently.
        List<String> childRelHrefs = getCatalogLinkHrefsByRel(catalogJsonObject, REL_CHILD);
        if (CollectionUtils.isNotEmpty(childRelHrefs)) {
            for (String childRelHref : childRelHrefs) {
                JSONObject childCatalogJsonObject = getJSONObjectByUrl(childRelHref);
                if (childCatalogJsonObject != null && StringUtils.isNotBlank(childCatalogJsonObject.getString("id"))) {
                    childCatalogs.add(childCatalogJsonObject);
                }
            }
        }
        return childCatalogs;
    }

    /**
     * 将 JSONObject 类型的值转换成 Map 类型
     *
     * @param serviceJsonObject 第三方中的服务信息 JSONObject 对象
     * @return 包含如下键值：
     * <ul>
     *     <li>thirdPartyServiceId: iPortal 中该第三方服务设定的 id</li>
     *     <li>serviceInfo: iPortal 中有关该第三方服务的详细信息</li>
     * </ul>
     */
    public static Map<String, Object> convertJSONObjectToServiceItem(JSONObject serviceJsonObject) {
        // Returns null at the first missing required field: id, type SERVICE, properties,
        // properties.title, properties.subtype, assets, and assets.metadata.href. The description,
        // tags, created, updated, thumbnail and version fields are optional.
        if (serviceJsonObject == null) {
            return null;
        }

        String id = serviceJsonObject.getString("id");
        if (StringUtils.isBlank(id)) {
            return null;
        }

        ResourceEntity.ResourceType resourceType = serviceJsonObject.getObject("type", ResourceEntity.ResourceType.class);
        if (!ResourceEntity.ResourceType.SERVICE.equals(resourceType)) {
            return null;
        }

        JSONObject serviceProperties = serviceJsonObject.getJSONObject("properties");
        if (serviceProperties == null) {
            return null;
        }

        String title = serviceProperties.getString("title");
        if (StringUtils.isBlank(title)) {
            return null;
        }

        SourceType subType = serviceProperties.getObject("subtype", SourceType.class);
        if (subType == null) {
            return null;
        }

        JSONObject assets = serviceJsonObject.getJSONObject("assets");
        if (assets == null) {
            return null;
        }

        JSONObject metadata = assets.getJSONObject("metadata");
        if (metadata == null) {
            return null;
        }

        String metadataHref = metadata.getString("href");
        if (StringUtils.isBlank(metadataHref)) {
            return null;
        }

        ServiceInfo serviceInfo = new ServiceInfo();
        serviceInfo.resTitle = title;
        serviceInfo.type = subType;
        serviceInfo.linkPage = metadataHref;
        serviceInfo.description = serviceProperties.getString("description");

        JSONArray tagsJsonArray = serviceProperties.getJSONArray("tags");
        // An absent or empty tags array leaves serviceInfo.tags at whatever ServiceInfo
        // initialises it to.
        if (tagsJsonArray != null && !tagsJsonArray.isEmpty()) {
            serviceInfo.tags = tagsJsonArray.toJavaList(String.class);
        }

        Long createTime = serviceJsonObject.getLong("created");
        // When "created" is absent, the current time is used instead; "updated" below follows the
        // same rule.
        serviceInfo.createTime = createTime != null ? createTime : System.currentTimeMillis();

        Long updateTime = serviceJsonObject.getLong("updated");
        serviceInfo.updateTime = updateTime != null ? updateTime : System.currentTimeMillis();

        JSONObject thumbnail = assets.getJSONObject("thumbnail");
        if (thumbnail != null) {
            serviceInfo.thumbnail = thumbnail.getString("href");
        }

        serviceInfo.version = serviceJsonObject.getString("version");

        // Callers read the result through the KEY_THIRD_PARTY_SERVICE_ID and KEY_SERVICE_INFO
        // constants.
        Map<String, Object> serviceItem = new HashMap<>();
        // 必须有第三方数据 id
        serviceItem.put(KEY_THIRD_PARTY_SERVICE_ID, id);
        serviceItem.put(KEY_SERVICE_INFO, serviceInfo);
        return serviceItem;
    }

    /**
     * 根据 URL 地址获取地理信息目录（Catalog）的 JSONObject 对象
     *
     * @param catalogUrl 地理信息目录（Catalog）的 URL
     * @return Catalog JSONObject 对象
     */
    public static JSONObject getJSONObjectByUrl(String catalogUrl) {
        HttpURLConnection conn = null;
        // The URL is encoded as UTF-8 before parsing, so hrefs read from catalog links can be
        // passed straight in.
        catalogUrl = Tool.encodeURLWithUTF8(catalogUrl);
        JSONObject catalogJsonObject = null;
        try {
            conn = UrlTool.getUrlConnection(new URL(catalogUrl));
            // Redirects are not followed, so a 3xx answer matches neither branch below and the
            // method returns null. For example, a 301 gives null with nothing logged.
            conn.setInstanceFollowRedirects(false);
            conn.setConnectTimeout(TIMEOUT_MILLIS);
            conn.setReadTimeout(TIMEOUT_MILLIS);
            conn.setRequestMethod("GET");
            conn.connect();

            int statusCode = conn.getResponseCode();
            // Only status codes 200 through 299 are read as a catalog body; an empty body or one
            // that fails validation also leaves the result null.
            if (statusCode >= HttpURLConnection.HTTP_OK && statusCode < HttpURLConnection.HTTP_MULT_CHOICE) {
                try (final InputStream in = conn.getInputStream()) {
                    String catalogJsonString = IOUtils.toString(in, Charset.forName("utf-8"));
                    if (StringUtils.isNotBlank(catalogJsonString)) {
                        JSONValidator jsonValidator = JSONValidator.from(catalogJsonString);
                        boolean validated = jsonValidator.setSupportMultiValue(true).validate();
                        if (validated) {
                            catalogJsonObject = JSON.parseObject(catalogJsonString);
                        }
                    }
                }
            } else if (statusCode >= HttpURLConnection.HTTP_BAD_REQUEST) {
                try (InputStream errStream = conn.getErrorStream()) {
                    String errMessage = IOUtils.toString(errStream, Charset.forName("utf-8"));
                    logger.warn(errMessage);
                }
            }
        } catch (Exception e) {
            // Any failure, such as a malformed URL, a timeout or a parse error, is logged only at
            // debug level and turns into a null result.
            logger.debug(e.getMessage(), e);
        } finally {
            if (conn != null) {
                // The connection is released on every path, including after exceptions.
                conn.disconnect();
            }
        }
        return catalogJsonObject;
    }

    /**
     * 获取第三方地理信息服务目录（Catalog）信息
     *
     * <p>功能如下：
     * <ul>
     *     <li>判断给定的 URL 是否可以访问</li>
     *     <li>判断给定的 URL 地址是否是根结点的 URL 地址</li>
     *     <li>如果不是根结点的 URL 地址，则返回根结点的 Catalog（目录） JSONObject 对象</li>
     * </ul>
     *
     * @param catalogUrl   地理信息目录（Catalog）的 URL
     * @param shouldSearch 是否需要递归查找根结点信息
     * @return Catalog JSONObject 对象
     */
    public static JSONObject getRootCatalog(String catalogUrl, boolean shouldSearch) {
        // Example: when a sub-catalog URL has self ".../a" and root ".../", the first call with
        // shouldSearch true fetches ".../" with shouldSearch false. If that document's root and
        // self still differ, the result is null, so at most one extra hop is made.
        JSONObject resultJSONObject = getJSONObjectByUrl(catalogUrl);
        if (resultJSONObject != null) {
            String rootHref = getUniqueLinkHrefOfCatalog(resultJSONObject, REL_ROOT);
            String selfHref = getUniqueLinkHrefOfCatalog(resultJSONObject, REL_SELF);
            if (StringUtils.isBlank(rootHref) || StringUtils.isBlank(selfHref)) { // link 中 root 与 self 都不能为空
                return null;
            }
            if (!StringUtils.equals(rootHref, selfHref)) { // 若 link 中的 root 与 self 不相等，则说明该 url 不是指向根结点，而是指向其中一个目录
                if (shouldSearch) {
                    // 只递归一次查找
                    resultJSONObject = getRootCatalog(rootHref, false);
                } else {
                    resultJSONObject = null;
                }
            }
        }
        return resultJSONObject;
    }

    /**
     * 获取目录中的唯一 href 地址
     *
     * <p>注意：
     * <ul>
     *     <li>rel 存在多个时，返回空字符串</li>
     *     <li>href 若为空，则不添加到集合中返回</li>
     * </ul>
     *
     * @param catalogJsonObject catalog json 数据摘录的 JSONObject 对象
     * @param rel               链接中的一个特殊关系
     * @return 返回非空值，若对应的 rel 为空则返回空字符串
     */
    public static String getUniqueLinkHrefOfCatalog(JSONObject catalogJsonObject, String rel) {
        // Only root, parent and self count as single-valued; child, item or an unknown rel always
        // return the empty string.
        if (StringUtils.isNotBlank(rel) && Arrays.asList(REL_ROOT, REL_PARENT, REL_SELF).contains(rel)) {
            List<String> catalogLinkHrefs = getCatalogLinkHrefsByRel(catalogJsonObject, rel);
            // Exactly one match is required. Zero matches, or two or more matching links, both
            // give the empty string, which getRootCatalog treats as invalid.
            if (CollectionUtils.isNotEmpty(catalogLinkHrefs) && catalogLinkHrefs.size() == 1) {
                return catalogLinkHrefs.get(0);
            }
        }
        return StringUtils.EMPTY;
    }

    /**
     * 获取目录中的所有 hrefs
     *
     * <p>注意：
     * <ul>
     *     <li>rel 关系允许存在多个</li>
     *     <li>href 若为空，则不添加到集合中返回</li>
     * </ul>
     *
     * @param catalogJsonObject catalog json 数据摘录的 JSONObject 对象
     * @param rel               链接中的一个特殊关系
     * @return 返回非空值，若无任何对应的 rel 则返回空集合 list
     */
    public static List<String> getCatalogLinkHrefsByRel(JSONObject catalogJsonObject, String rel) {
        List<String> hrefs = new ArrayList<>();
        if (catalogJsonObject != null && RELATION_NAMES.contains(rel)) {
            JSONArray links = catalogJsonObject.getJSONArray("links");
            if (links == null || links.isEmpty()) {
                return hrefs;
            }

            // rel matching ignores case, so "Child" matches "child". Links with a blank href are
            // skipped, and the hrefs come back in array order.
            for (int i = 0; i < links.size(); i++) {
                JSONObject linkObject = links.getJSONObject(i);
                String hrefRel = linkObject.getString("rel");
                String href = linkObject.getString("href");
                if (StringUtils.equalsIgnoreCase(hrefRel, rel) && StringUtils.isNotBlank(href)) {
                    hrefs.add(href);
                }
            }
        }
        return hrefs;
    }
}
