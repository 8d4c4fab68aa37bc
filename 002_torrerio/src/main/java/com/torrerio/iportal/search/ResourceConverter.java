/*
 * Turns portal resource objects (services, maps, data, scenes, apps, workspaces and web-app kinds)
 * into the flat ResourceItem records used by search. Each full-entity toItem builds the item's id
 * as its resource type's string form followed by the entity id, copies names, tags, times and
 * counters, and converts the permission list through to or fromDataPermissionTo. The four web-app
 * kinds share toItemFromWebAppObject and then stamp their own id and type. The Attributes
 * overloads build partial items holding only the fields those attribute objects carry. All methods
 * are static and keep no state beyond the shared logger.
 */
package com.torrerio.iportal.search;

import com.torrerio.iportal.search.commontypes.ResourceItem;
import com.torrerio.iportal.search.commontypes.SearchAuthorizeEntity;
import com.torrerio.iportal.web.commontypes.DataItem;
import com.torrerio.iportal.web.commontypes.DataItemAttributes;
import com.torrerio.iportal.web.commontypes.Design3D;
import com.torrerio.iportal.web.commontypes.Design3DAttributes;
import com.torrerio.iportal.web.commontypes.GPAModel;
import com.torrerio.iportal.web.commontypes.GPAModelAttributes;
import com.torrerio.iportal.web.commontypes.InsightsWorkspace;
import com.torrerio.iportal.web.commontypes.InsightsWorkspaceAttributes;
import com.torrerio.iportal.web.commontypes.IportalApp;
import com.torrerio.iportal.web.commontypes.IportalAppAttributes;
import com.torrerio.iportal.web.commontypes.IportalAuthorizeEntity;
import com.torrerio.iportal.web.commontypes.IportalDataAuthorizeEntity;
import com.torrerio.iportal.web.commontypes.MapDashboard;
import com.torrerio.iportal.web.commontypes.MapDashboardAttributes;
import com.torrerio.iportal.web.commontypes.Notebook;
import com.torrerio.iportal.web.commontypes.ResourceEntity;
import com.torrerio.iportal.web.commontypes.SceneInfo;
import com.torrerio.iportal.web.commontypes.SceneInfoAttributes;
import com.torrerio.iportal.web.commontypes.ServiceInfo;
import com.torrerio.iportal.web.commontypes.ViewerMap;
import com.torrerio.iportal.web.commontypes.ViewerMapAttributes;
import com.torrerio.iportal.web.commontypes.WebAppObject;
import com.torrerio.iportal.web.rest.resources.IPortalResource;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.metadata.smmd2007.GeoBndBox;
import com.torrerio.services.rest.util.JsonConverter;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.slf4j.cal10n.LocLogger;

/**
 * Static-only helper whose private constructor blocks instances; every toItem overload returns
 * null for a null argument before touching any field.
 */
public class ResourceConverter {
    /**
     * Resource bundle for the localized logger below; only the epsg parsing failure in the service
     * conversion logs through it.
     */
    private static final ResourceManager resourceManager = new ResourceManager(IPortalResource.class);
    private static final LocLogger logger = LogUtil.getLocLogger(ResourceConverter.class, resourceManager);

    private ResourceConverter() {
    }

    /**
     * Maps a service to a search item, pulling bounds and the EPSG code out of nested metadata
     * when present and leaving those fields at their defaults otherwise.
     */
    public static ResourceItem toItem(ServiceInfo service) {
        if (service == null) {
            return null;
        }
        ResourceItem item = new ResourceItem();
        // Prefixing the id with the type keeps ids from different resource kinds distinct: a
        // service and a map that both have id 7 get different item ids.
        item.id = ResourceEntity.ResourceType.SERVICE.toString() + service.id;
        item.resourceId = service.id;
        item.name = service.resTitle;
        item.description = service.description;
        item.userName = service.userName;
        item.resourceType = ResourceEntity.ResourceType.SERVICE;
        if (service.type != null) {
            item.resourceSubType = service.type.toString();
        }
        if (CollectionUtils.isNotEmpty(service.tags)) {
            // Tags are copied into an array only when the list has elements; a null or empty list
            // leaves item.tags unset rather than an empty array.
            item.tags = service.tags.toArray(new String[service.tags.size()]);
        }
        // Every link of the metadata chain is checked for null, because any missing level means
        // the service has no bounding box and bounds must stay unset.
        if (service.metadata != null
                && service.metadata.getDataIdInfo() != null
                && service.metadata.getDataIdInfo().getDataIdent() != null
                && service.metadata.getDataIdInfo().getDataIdent().getDataExt() != null
                && service.metadata.getDataIdInfo().getDataIdent().getDataExt().getGeoEle() != null
                && service.metadata.getDataIdInfo().getDataIdent().getDataExt().getGeoEle().getGeoBndBox() != null) {
            GeoBndBox geoBndBox = service.metadata.getDataIdInfo().getDataIdent().getDataExt().getGeoEle().getGeoBndBox();
            // Bounds are stored as a JSON array in west, south, east, north order, the same min-x,
            // min-y, max-x, max-y order the map conversion writes from its rectangle.
            item.bounds = JsonConverter.toJson(new double[]{geoBndBox.getWestBL(), geoBndBox.getSouthBL(), geoBndBox.getEastBL(), geoBndBox.getNorthBL()});
        }
        if (service.metadata != null
                && service.metadata.getRefSysInfo() != null
                && StringUtils.isNotBlank(service.metadata.getRefSysInfo().getRefSysID())) {
            // The reference system id is parsed as an integer with 0 as the fallback: "4326" gives
            // 4326, while "EPSG:4326" or "abc" cannot be parsed and give 0.
            item.epsgCode = NumberUtils.toInt(service.metadata.getRefSysInfo().getRefSysID(), 0);
            // A result of 0 is logged only when the source text was not literally "0", so a
            // genuine "0" is silent and "abc" is reported as an unresolved code.
            if (!StringUtils.equals("0", service.metadata.getRefSysInfo().getRefSysID()) && 0 == item.epsgCode) {
                logger.info("Resolve ServiceInfo's epsgCode from metadata.getRefSysInfo().getRefSysID() failed. ServiceInfo.metadata.getRefSysInfo().getRefSysID() is {}.", service.metadata.getRefSysInfo().getRefSysID());
            }
        }
        item.thumbnail = service.thumbnail;
        // Service permissions use the general permission list conversion, which always returns a
        // list, empty when the service has none.
        item.authorizeSetting = ResourceConverter.to(service.authorizeSetting);
        item.createTime = service.createTime;
        item.updateTime = service.updateTime;
        // visitCount is unboxed with intValue, so the service must carry a non-null visit count or
        // the conversion throws.
        item.heatLevel = service.visitCount.intValue();
        // A missing check status becomes an empty string here; the Optional-based conversions
        // below leave the field untouched instead.
        item.checkStatus = service.checkStatus == null ? "" : service.checkStatus.toString();
        item.serviceRootUrlId = service.serviceRootUrlId;
        item.enable = service.enable;
        item.offline = service.offline;
        return item;
    }

    /**
     * Maps a viewer map to a search item, taking the spatial extent from the first layer when it
     * has one and otherwise from the map itself.
     */
    public static ResourceItem toItem(ViewerMap map) {
        if (map == null) {
            return null;
        }
        ResourceItem item = new ResourceItem();
        item.id = ResourceEntity.ResourceType.MAP.toString() + map.id;
        item.resourceId = map.id;
        item.name = map.title;
        item.userName = map.userName;
        item.resourceType = ResourceEntity.ResourceType.MAP;
        if (map.sourceType != null) {
            item.resourceSubType = map.sourceType.toString();
        }
        item.thumbnail = map.thumbnail;
        if (CollectionUtils.isNotEmpty(map.tags)) {
            item.tags = map.tags.toArray(new String[map.tags.size()]);
        }
        item.createTime = map.createTime;
        item.updateTime = map.updateTime;
        item.authorizeSetting = ResourceConverter.to(map.authorizeSetting);
        Rectangle2D bounds = null;
        // Only the first layer is examined: if it exists but has null bounds, later layers are not
        // consulted and the map extent is used instead.
        if (CollectionUtils.isNotEmpty(map.layers) && map.layers.get(0).bounds != null) {
            bounds = map.layers.get(0).bounds;
        } else if (map.extent != null) {
            // no usable bounds on the first layer, fall back to the map extent
            bounds = map.extent;
        }
        if (bounds != null) {
            // The rectangle is written as left, bottom, right, top, matching the west, south,
            // east, north order used for services.
            item.bounds = JsonConverter.toJson(new double[]{bounds.getLeft(), bounds.getBottom(), bounds.getRight(), bounds.getTop()});
        }
        // A null map EPSG code leaves item.epsgCode at whatever default ResourceItem gives it.
        if (map.epsgCode != null) {
            item.epsgCode = map.epsgCode;
        }
        // Like the service case, the map must have a non-null visit count for intValue to succeed.
        item.heatLevel = map.visitCount.intValue();
        item.checkStatus = map.checkStatus == null ? "" : map.checkStatus.toString();
        item.favoriteCount = map.favoriteCount;
        item.description = map.description;
        return item;
    }

    /**
     * Maps a data item, using the file name as the item name and the download count, not a visit
     * count, as its heat level.
     */
    public static ResourceItem toItem(DataItem data) {
        if (data == null) {
            return null;
        }
        ResourceItem item = new ResourceItem();
        item.id = ResourceEntity.ResourceType.DATA.toString() + data.id;
        item.resourceId = data.id;
        item.name = data.fileName;
        item.userName = data.userName;
        item.description = data.description;
        item.resourceType = ResourceEntity.ResourceType.DATA;
        if (data.type != null) {
            item.resourceSubType = data.type.toString();
        }
        item.thumbnail = data.thumbnail;
        if (CollectionUtils.isNotEmpty(data.tags)) {
            item.tags = data.tags.toArray(new String[data.tags.size()]);
        }
        // Data items carry their own permission entity type, so they go through the data-specific
        // list conversion rather than the general one.
        item.authorizeSetting = fromDataPermissionTo(data.authorizeSetting);
        // EPSG code and bounds come together from the data's meta info; without it both stay at
        // their defaults.
        if (data.dataMetaInfo != null) {
            item.epsgCode = data.dataMetaInfo.getEpsgCode();
            item.bounds = data.dataMetaInfo.getBounds();
        }
        item.createTime = data.createTime;
        // The data's last-modified time serves as the item's update time.
        item.updateTime = data.lastModfiedTime;
        item.heatLevel = data.downloadCount;
        item.favoriteCount = data.favoriteCount;
        // check status uses the enum name() and is only assigned when present.
        Optional.ofNullable(data.checkStatus).ifPresent(checkStatus -> item.checkStatus = checkStatus.name());
        return item;
    }

    /**
     * Maps a scene; scenes get no subtype, bounds or EPSG code, and their visit count must be
     * non-null for the heat level.
     */
    public static ResourceItem toItem(SceneInfo scene) {
        if (scene == null) {
            return null;
        }
        ResourceItem item = new ResourceItem();
        item.id = ResourceEntity.ResourceType.SCENE.toString() + scene.id;
        item.resourceId = scene.id;
        item.name = scene.name;
        item.userName = scene.userName;
        item.resourceType = ResourceEntity.ResourceType.SCENE;
        item.thumbnail = scene.thumbnail;
        item.description = scene.description;
        item.createTime = scene.createTime;
        item.updateTime = scene.updateTime;
        if (CollectionUtils.isNotEmpty(scene.tags)) {
            item.tags = scene.tags.toArray(new String[scene.tags.size()]);
        }
        item.authorizeSetting = ResourceConverter.to(scene.authorizeSetting);
        item.heatLevel = scene.visitCount.intValue();
        item.favoriteCount = scene.favoriteCount;
        Optional.ofNullable(scene.checkStatus).ifPresent(checkStatus -> item.checkStatus = checkStatus.name());
        return item;
    }

    /**
     * Maps an app; unlike the other full conversions it sets no heat level, and a null check
     * status becomes an empty string.
     */
    public static ResourceItem toItem(IportalApp app) {
        if (app == null) {
            return null;
        }
        ResourceItem item = new ResourceItem();
        item.id = ResourceEntity.ResourceType.APP.toString() + app.id;
        item.resourceId = app.id;
        item.name = app.appName;
        item.userName = app.userName;
        item.thumbnail = app.thumbnail;
        item.description = app.description;
        item.resourceType = ResourceEntity.ResourceType.APP;
        if (app.type != null) {
            item.resourceSubType = app.type.toString();
        }
        if (CollectionUtils.isNotEmpty(app.tags)) {
            item.tags = app.tags.toArray(new String[app.tags.size()]);
        }
        item.authorizeSetting = ResourceConverter.to(app.authorizeSetting);
        item.createTime = app.createTime;
        item.updateTime = app.updateTime;
        item.checkStatus = app.checkStatus == null ? "" : app.checkStatus.toString();
        item.favoriteCount = app.favoriteCount;
        return item;
    }

    /**
     * Maps an insights workspace; it has no subtype, and its visit count must be non-null to
     * compute the heat level.
     */
    public static ResourceItem toItem(InsightsWorkspace res) {
        if (res == null) {
            return null;
        }
        ResourceItem item = new ResourceItem();
        item.id = ResourceEntity.ResourceType.INSIGHTS_WORKSPACE.toString() + res.id;
        item.resourceId = res.id;
        item.name = res.name;
        item.userName = res.userName;
        item.thumbnail = res.thumbnail;
        item.description = res.description;
        item.resourceType = ResourceEntity.ResourceType.INSIGHTS_WORKSPACE;
        if (CollectionUtils.isNotEmpty(res.tags)) {
            item.tags = res.tags.toArray(new String[res.tags.size()]);
        }
        item.authorizeSetting = ResourceConverter.to(res.authorizeSetting);
        item.createTime = res.createTime;
        item.updateTime = res.updateTime;
        item.heatLevel = res.visitCount.intValue();
        item.favoriteCount = res.favoriteCount;
        Optional.ofNullable(res.checkStatus).ifPresent(checkStatus -> item.checkStatus = checkStatus.name());
        return item;
    }

    /**
     * Builds the shared web-app fields first, then sets the id and resource type, which
     * toItemFromWebAppObject leaves unset.
     */
    public static ResourceItem toItem(GPAModel res) {
        if (res == null) {
            return null;
        }
        ResourceItem item = toItemFromWebAppObject(res);
        item.id = ResourceEntity.ResourceType.GPA_MODEL.toString() + res.id;
        item.resourceType = ResourceEntity.ResourceType.GPA_MODEL;
        item.favoriteCount = res.favoriteCount;
        return item;
    }

    /**
     * Relies on toItemFromWebAppObject for every field, including favorite count, and adds only
     * the type-prefixed id and resource type.
     */
    public static ResourceItem toItem(Design3D res) {
        if (res == null) {
            return null;
        }
        ResourceItem item = toItemFromWebAppObject(res);
        item.id = ResourceEntity.ResourceType.DESIGN_3D.toString() + res.id;
        item.resourceType = ResourceEntity.ResourceType.DESIGN_3D;
        return item;
    }

    public static ResourceItem toItem(MapDashboard res) {
        if (res == null) {
            return null;
        }
        ResourceItem item = toItemFromWebAppObject(res);
        item.id = ResourceEntity.ResourceType.MAP_DASHBOARD.toString() + res.id;
        item.resourceType = ResourceEntity.ResourceType.MAP_DASHBOARD;
        item.favoriteCount = res.favoriteCount;
        return item;
    }

    public static ResourceItem toItem(Notebook res) {
        if (res == null) {
            return null;
        }
        ResourceItem item = toItemFromWebAppObject(res);
        item.id = ResourceEntity.ResourceType.NOTEBOOK.toString() + res.id;
        item.resourceType = ResourceEntity.ResourceType.NOTEBOOK;
        item.favoriteCount = res.favoriteCount;
        return item;
    }

    /**
     * Fills the fields common to all web-app objects but not id or resourceType, so callers must
     * set those afterwards. It has no null check of its own; the typed toItem callers guard
     * against null first, and the visit count must be non-null.
     */
    public static ResourceItem toItemFromWebAppObject(WebAppObject res) {
        ResourceItem item = new ResourceItem();
        item.resourceId = res.id;
        item.name = res.name;
        item.userName = res.userName;
        item.thumbnail = res.thumbnail;
        item.description = res.description;
        if (CollectionUtils.isNotEmpty(res.tags)) {
            item.tags = res.tags.toArray(new String[res.tags.size()]);
        }
        item.authorizeSetting = ResourceConverter.to(res.authorizeSetting);
        item.createTime = res.createTime;
        item.updateTime = res.updateTime;
        item.heatLevel = res.visitCount.intValue();
        item.favoriteCount = res.favoriteCount;
        Optional.ofNullable(res.checkStatus).ifPresent(checkStatus -> item.checkStatus = checkStatus.name());
        return item;
    }

    /**
     * The Attributes overloads build partial items: id, name, thumbnail, update time, description,
     * tags and usually check status, with no resourceId, owner, resource type, permissions or
     * create time.
     */
    public static ResourceItem toItem(MapDashboardAttributes attr) {
        if (attr == null) {
            return null;
        }
        ResourceItem item = new ResourceItem();
        item.id = ResourceEntity.ResourceType.MAP_DASHBOARD.toString() + attr.id;
        item.name = attr.name;
        item.thumbnail = attr.thumbnail;
        item.updateTime = attr.updateTime;
        item.description = attr.description;
        if (CollectionUtils.isNotEmpty(attr.tags)) {
            item.tags = attr.tags.toArray(new String[attr.tags.size()]);
        }
        // check status is copied by name only when present, same as the full dashboard conversion
        // via the web-app helper.
        Optional.ofNullable(attr.checkStatus).ifPresent(checkStatus -> item.checkStatus = checkStatus.name());
        return item;
    }

    public static ResourceItem toItem(GPAModelAttributes attr) {
        if (attr == null) {
            return null;
        }
        ResourceItem item = new ResourceItem();
        item.id = ResourceEntity.ResourceType.GPA_MODEL.toString() + attr.id;
        item.name = attr.name;
        item.thumbnail = attr.thumbnail;
        item.updateTime = attr.updateTime;
        item.description = attr.description;
        if (CollectionUtils.isNotEmpty(attr.tags)) {
            item.tags = attr.tags.toArray(new String[attr.tags.size()]);
        }
        Optional.ofNullable(attr.checkStatus).ifPresent(checkStatus -> item.checkStatus = checkStatus.name());
        return item;
    }

    public static ResourceItem toItem(Design3DAttributes attr) {
        if (attr == null) {
            return null;
        }
        ResourceItem item = new ResourceItem();
        item.id = ResourceEntity.ResourceType.DESIGN_3D.toString() + attr.id;
        item.name = attr.name;
        item.thumbnail = attr.thumbnail;
        item.updateTime = attr.updateTime;
        item.description = attr.description;
        if (CollectionUtils.isNotEmpty(attr.tags)) {
            item.tags = attr.tags.toArray(new String[attr.tags.size()]);
        }
        Optional.ofNullable(attr.checkStatus).ifPresent(checkStatus -> item.checkStatus = checkStatus.name());
        return item;
    }

    public static ResourceItem toItem(InsightsWorkspaceAttributes attr) {
        if (attr == null) {
            return null;
        }
        ResourceItem item = new ResourceItem();
        item.id = ResourceEntity.ResourceType.INSIGHTS_WORKSPACE.toString() + attr.id;
        item.name = attr.name;
        item.thumbnail = attr.thumbnail;
        item.updateTime = attr.updateTime;
        item.description = attr.description;
        if (CollectionUtils.isNotEmpty(attr.tags)) {
            item.tags = attr.tags.toArray(new String[attr.tags.size()]);
        }
        Optional.ofNullable(attr.checkStatus).ifPresent(checkStatus -> item.checkStatus = checkStatus.name());
        return item;
    }

    /**
     * The map attributes use title as the name and, unlike most attribute conversions, turn a
     * missing check status into an empty string.
     */
    public static ResourceItem toItem(ViewerMapAttributes attr) {
        if (attr == null) {
            return null;
        }
        ResourceItem item = new ResourceItem();
        item.id = ResourceEntity.ResourceType.MAP.toString() + attr.id;
        item.name = attr.title;
        item.description = attr.description;
        if (CollectionUtils.isNotEmpty(attr.tags)) {
            item.tags = attr.tags.toArray(new String[attr.tags.size()]);
        }
        item.thumbnail = attr.thumbnail;
        item.updateTime = attr.updateTime;
        item.checkStatus = attr.checkStatus == null ? "" : attr.checkStatus.toString();
        return item;
    }

    public static ResourceItem toItem(SceneInfoAttributes attr) {
        if (attr == null) {
            return null;
        }
        ResourceItem item = new ResourceItem();
        item.id = ResourceEntity.ResourceType.SCENE.toString() + attr.id;
        item.name = attr.name;
        item.thumbnail = attr.thumbnail;
        item.updateTime = attr.updateTime;
        item.description = attr.description;
        if (CollectionUtils.isNotEmpty(attr.tags)) {
            item.tags = attr.tags.toArray(new String[attr.tags.size()]);
        }
        Optional.ofNullable(attr.checkStatus).ifPresent(checkStatus -> item.checkStatus = checkStatus.name());
        return item;
    }

    /**
     * Data attributes, like full data items, use the file name and last-modified time and also
     * carry EPSG code and bounds from the meta info when present.
     */
    public static ResourceItem toItem(DataItemAttributes attr) {
        if (attr == null) {
            return null;
        }
        ResourceItem item = new ResourceItem();
        item.id = ResourceEntity.ResourceType.DATA.toString() + attr.id;
        item.name = attr.fileName;
        item.thumbnail = attr.thumbnail;
        item.updateTime = attr.lastModfiedTime;
        item.description = attr.description;
        if (CollectionUtils.isNotEmpty(attr.tags)) {
            item.tags = attr.tags.toArray(new String[attr.tags.size()]);
        }
        if (attr.dataMetaInfo != null) {
            item.epsgCode = attr.dataMetaInfo.getEpsgCode();
            item.bounds = attr.dataMetaInfo.getBounds();
        }
        Optional.ofNullable(attr.checkStatus).ifPresent(checkStatus -> item.checkStatus = checkStatus.name());
        return item;
    }

    /**
     * App attributes yield the fewest fields: no check status is set at all.
     */
    public static ResourceItem toItem(IportalAppAttributes attr) {
        if (attr == null) {
            return null;
        }
        ResourceItem item = new ResourceItem();
        item.id = ResourceEntity.ResourceType.APP.toString() + attr.id;
        item.name = attr.appName;
        item.thumbnail = attr.thumbnail;
        item.updateTime = attr.updateTime;
        item.description = attr.description;
        if (CollectionUtils.isNotEmpty(attr.tags)) {
            item.tags = attr.tags.toArray(new String[attr.tags.size()]);
        }
        return item;
    }

    /**
     * Converts the general permission list; a null or empty input yields a new empty list, never
     * null, so items always get a non-null permission list. Entries keep their order and the
     * permission type becomes its string form, or stays unset when null.
     */
    public static List<SearchAuthorizeEntity> to(List<IportalAuthorizeEntity> authorizeSetting) {
        List<SearchAuthorizeEntity> authorizeEntities = new ArrayList<>();
        if (CollectionUtils.isNotEmpty(authorizeSetting)) {
            for (IportalAuthorizeEntity src : authorizeSetting) {
                SearchAuthorizeEntity tar = new SearchAuthorizeEntity();
                tar.entityType = src.entityType;
                tar.entityName = src.entityName;
                tar.entityId = src.entityId;
                if (src.permissionType != null) {
                    tar.permissionType = src.permissionType.toString();
                }
                authorizeEntities.add(tar);
            }
        }
        return authorizeEntities;
    }

    /**
     * Converts data permission entries the same way, also returning an empty list for null or
     * empty input, but it calls toString on dataPermissionType without a null check, so every
     * entry must have a data permission type.
     */
    public static List<SearchAuthorizeEntity> fromDataPermissionTo(List<IportalDataAuthorizeEntity> authorizeSetting) {
        List<SearchAuthorizeEntity> authorizeEntities = new ArrayList<>();
        if (CollectionUtils.isNotEmpty(authorizeSetting)) {
            for (IportalDataAuthorizeEntity src : authorizeSetting) {
                SearchAuthorizeEntity tar = new SearchAuthorizeEntity();
                tar.entityType = src.entityType;
                tar.entityName = src.entityName;
                tar.entityId = src.entityId;
                tar.permissionType = src.dataPermissionType.toString();
                authorizeEntities.add(tar);
            }
        }
        return authorizeEntities;
    }
}
