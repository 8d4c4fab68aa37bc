/*
 * Builds the dependency tree of a map or map dashboard for the current user. analyze loads the
 * root resource and collects the data item ids, scene ids, service URLs and map ids it references
 * through ParseResourceContentUtil. It turns each one into a ResourceDependency whose deletable
 * flag depends on whether currentUserName owns it. For maps, buildWebMapInfo also gathers the web
 * map JSON, marker icons and sprite file paths, and owned maps get a nested list of their own data
 * and service dependencies. References that cannot be found are skipped, not reported.
 */
package com.torrerio.iportal.web.utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.torrerio.iportal.web.commontypes.MapDashboard;
import com.torrerio.iportal.web.commontypes.ResourceDependency;
import com.torrerio.iportal.web.commontypes.ResourceEntity.ResourceType;
import com.torrerio.iportal.web.commontypes.ServiceInfo;
import com.torrerio.iportal.web.commontypes.SourceType;
import com.torrerio.iportal.web.commontypes.ViewerMap;
import com.torrerio.iportal.web.components.CredentialComponent;
import com.torrerio.iportal.web.components.DataItemComponent;
import com.torrerio.iportal.web.components.MapDashboardComponent;
import com.torrerio.iportal.web.components.SceneInfoComponent;
import com.torrerio.iportal.web.components.ServiceInfoComponent;
import com.torrerio.iportal.web.components.ViewerMapComponent;
import com.torrerio.iportal.web.components.WebMapComponent;
import com.torrerio.iportal.web.components.impl.SpritesStorageComponentWrapper;
import com.torrerio.iportal.web.rest.resources.IPortalResource;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.cal10n.LocLogger;

public class ResourceDependencyAnalyzer {

    /**
     * Collaborators set once by the constructor; each build method uses one of them to look up a
     * referenced resource by id or URL.
     */
    private ViewerMapComponent viewerMapComponent;
    private WebMapComponent webMapComponent;
    private MapDashboardComponent mapDashboardComponent;
    private ServiceInfoComponent serviceInfoComponent;
    private CredentialComponent credentialComponent;
    private DataItemComponent dataItemComponent;
    private SceneInfoComponent sceneInfoComponent;
    private ParseResourceContentUtil parseResourceContentUtil;
    private SpritesStorageComponentWrapper spritesStorageComponentWrapper;

    /**
     * Compared with each dependency's userName to set its deletable flag; StringUtils.equals needs
     * an exact, case-sensitive match.
     */
    private String currentUserName;

    /**
     * Only these two types may be passed to analyze; any other type raises
     * IllegalArgumentException.
     */
    public static final List<ResourceType> SUPPORTED_RESOURCE_TYPES = Arrays.asList(ResourceType.MAP, ResourceType.MAP_DASHBOARD);

    private static final ResourceManager resourceManager = new ResourceManager(IPortalResource.class);
    private static final LocLogger logger = LogUtil.getLocLogger(ResourceDependencyAnalyzer.class, resourceManager);

    public ResourceDependencyAnalyzer(ViewerMapComponent viewerMapComponent,
        WebMapComponent webMapComponent,
        MapDashboardComponent mapDashboardComponent,
        ServiceInfoComponent serviceInfoComponent,
        CredentialComponent credentialComponent,
        DataItemComponent dataItemComponent,
        SceneInfoComponent sceneInfoComponent,
        SpritesStorageComponentWrapper spritesStorageComponentWrapper,
        ParseResourceContentUtil parseResourceContentUtil,
        String currentUserName) {
        // Every collaborator and the user name must be non-null, except
        // spritesStorageComponentWrapper, which is stored as given; otherwise an
        // IllegalArgumentException with no message is thrown.
        if (ObjectUtils.allNotNull(viewerMapComponent,
            webMapComponent, mapDashboardComponent, serviceInfoComponent,
            credentialComponent, dataItemComponent, sceneInfoComponent, parseResourceContentUtil, currentUserName)) {
            this.viewerMapComponent = viewerMapComponent;
            this.webMapComponent = webMapComponent;
            this.mapDashboardComponent = mapDashboardComponent;
            this.serviceInfoComponent = serviceInfoComponent;
            this.credentialComponent = credentialComponent;
            this.dataItemComponent = dataItemComponent;
            this.sceneInfoComponent = sceneInfoComponent;
            this.spritesStorageComponentWrapper = spritesStorageComponentWrapper;
            this.parseResourceContentUtil = parseResourceContentUtil;
            this.currentUserName = currentUserName;
        } else {
            throw new IllegalArgumentException();
        }
    }

    /**
     * 分析资源依赖
     *
     * @param resourceType   资源类型
     * @param resourceId     资源id
     * @return
     */
    public ResourceDependency analyze(ResourceType resourceType, Integer resourceId) {
        if (! ObjectUtils.allNotNull(resourceType, resourceId) || ! SUPPORTED_RESOURCE_TYPES.contains(resourceType)) {
            throw new IllegalArgumentException();
        }
        // The AtomicReference is only a mutable holder the lambdas below can set, since captured
        // locals must be effectively final.
        AtomicReference < ResourceDependency > resourceDependency = new AtomicReference < ResourceDependency > ();
        // These sets collect references for both root types. For a MAP root only the data and
        // service sets are filled, so the scene and map lists come out empty.
        Set < Integer > mapIdsUsedByDashboard = new HashSet < > ();
        Set < Integer > dataIdsUsedByDashboard = new HashSet < > ();
        Set < Integer > sceneIdsUsedByDashboard = new HashSet < > ();
        Set < String > serviceUrlsUsedByDashboard = new HashSet < > ();

        if (ResourceType.MAP.equals(resourceType)) {
            Optional.ofNullable(viewerMapComponent.getViewerMapById(resourceId)).ifPresent(viewerMap -> {
                // The root itself is always marked deletable, and its web map JSON, marker icons
                // and sprite paths go into additionalInfo, the last two as JSON strings.
                resourceDependency.set(new ResourceDependency(resourceType, resourceId, viewerMap.title, viewerMap.thumbnail, viewerMap, true));
                WebMapInfo webMapInfo = buildWebMapInfo(viewerMap);
                dataIdsUsedByDashboard.addAll(webMapInfo.dataIds);
                serviceUrlsUsedByDashboard.addAll(webMapInfo.serviceUrls);
                resourceDependency.get().additionalInfo = new JSONObject();
                resourceDependency.get().additionalInfo.put("webmap", webMapInfo.webMapJson);
                resourceDependency.get().additionalInfo.put("markerIconsUsedByWebMap", JSON.toJSONString(webMapInfo.markerIcons));
                resourceDependency.get().additionalInfo.put("spritesUsedByWebMap", JSON.toJSONString(webMapInfo.sprites));
            });
        } else {
            MapDashboard mapDashboard0 = mapDashboardComponent.selectMapDashboardById(resourceId);
            Optional.ofNullable(mapDashboard0).ifPresent(mapDashboard -> {
                resourceDependency.set(new ResourceDependency(resourceType, resourceId, mapDashboard0.name, mapDashboard0.thumbnail, mapDashboard0, true));
                // The dashboard content is parsed into a map of sets keyed by the names read
                // below; the unchecked casts assume each set holds Integer ids or String URLs as
                // named.
                Map < String, Set < ? >> ret = (Map) parseResourceContentUtil.getResourceFromDashboard(mapDashboard.content);
                resourceDependency.get().additionalInfo = new JSONObject();
                resourceDependency.get().additionalInfo.put("staticResourceUrlsUsedByDashboard", JSON.toJSONString(ret.get("staticResourceUrlsUsedByDashboard")));
                // Map ids and scene ids come only from dashboards. Static resource URLs are passed
                // on as a JSON string without being resolved.
                mapIdsUsedByDashboard.addAll((Set < Integer > ) ret.get("mapIdsUsedByDashboard"));
                sceneIdsUsedByDashboard.addAll((Set < Integer > ) ret.get("sceneIdsUsedByDashboard"));
                serviceUrlsUsedByDashboard.addAll((Set < String > ) ret.get("serviceUrlsUsedByDashboard"));
                dataIdsUsedByDashboard.addAll((Set < Integer > ) ret.get("dataIdsUsedByDashboard"));
            });
        }
        // Dependencies are resolved only when the root was found, and are joined in the fixed
        // order data, scene, service, map.
        Optional.ofNullable(resourceDependency.get()).ifPresent(resourceDependency0 -> {
            List < ResourceDependency > dataResourceDependencyList = buildDataDependencies(dataIdsUsedByDashboard);
            List < ResourceDependency > sceneResourceDependencyList = buildSceneDependencies(sceneIdsUsedByDashboard);
            List < ResourceDependency > serviceResourceDependencyList = buildServiceDependencies(serviceUrlsUsedByDashboard);
            List < ResourceDependency > mapResourceDependencyList = buildMapDependencies(mapIdsUsedByDashboard);
            List < ResourceDependency > ret = new ArrayList < > (dataResourceDependencyList);
            ret.addAll(sceneResourceDependencyList);
            ret.addAll(serviceResourceDependencyList);
            ret.addAll(mapResourceDependencyList);
            resourceDependency0.dependencies = ret;
        });

        // Null when the id matched no map or dashboard.
        return resourceDependency.get();
    }

    /**
     * Each proxy URL is resolved to a service and then reloaded by id to get the full ServiceInfo.
     * tmp keeps one entry per service id, so two URLs that both resolve to service 7 yield a
     * single dependency.
     */
    private List < ResourceDependency > buildServiceDependencies(Set < String > serviceUrlsUsedByDashboard) {
        List < ResourceDependency > ret = new ArrayList < > ();
        Set < Integer > tmp = new HashSet < > ();
        serviceUrlsUsedByDashboard.forEach(serviceUrl -> {
            ServiceInfo serviceInfo0 = serviceInfoComponent.getServiceFromProxyUrl(serviceUrl);
            ServiceInfo serviceInfo = serviceInfo0 != null ? serviceInfoComponent.getServiceInfoById(serviceInfo0.id) : null;
            if (serviceInfo != null && !tmp.contains(serviceInfo.id)) {
                // A service is deletable only when the current user owns it and it is not a data
                // item service.
                ResourceDependency dependency = new ResourceDependency(ResourceType.SERVICE, serviceInfo.id, serviceInfo.resTitle,
                    serviceInfo.thumbnail, serviceInfo, StringUtils.equals(currentUserName, serviceInfo.userName) && ! serviceInfo.isDataItemService);
                // The credential is attached only when credentialId is set and the credential can
                // still be loaded; otherwise additionalInfo stays null.
                Optional.ofNullable(serviceInfo.credentialId).ifPresent(credentialId -> Optional.ofNullable(credentialComponent.getCredential(credentialId)).ifPresent(credential -> {
                    dependency.additionalInfo = new JSONObject();
                    dependency.additionalInfo.put("credential", credential);
                }));
                ret.add(dependency);
                tmp.add(serviceInfo.id);
            }
        });
        return ret;
    }

    /**
     * Ids whose data item no longer exists are skipped. Owned items also carry storageId and type
     * in additionalInfo, which the others lack.
     */
    private List < ResourceDependency > buildDataDependencies(Set < Integer > dataIdsUsedByDashboard) {
        List < ResourceDependency > ret = new ArrayList < > ();
        dataIdsUsedByDashboard.forEach(dataId -> {
            Optional.ofNullable(dataItemComponent.getDataItemByDataId(dataId)).ifPresent(dataItem -> {
                boolean deletable = StringUtils.equals(currentUserName, dataItem.userName);
                ResourceDependency dependency = new ResourceDependency(ResourceType.DATA, dataId, dataItem.fileName, dataItem.thumbnail, dataItem, deletable);
                if (deletable) {
                    dependency.additionalInfo = new JSONObject();
                    dependency.additionalInfo.put("storageId", dataItem.storageId);
                    dependency.additionalInfo.put("type", dataItem.type);
                }
                ret.add(dependency);
            });
        });
        return ret;
    }

    /**
     * Scenes get only the ownership flag, with no additionalInfo or nested dependencies.
     */
    private List < ResourceDependency > buildSceneDependencies(Set < Integer > sceneIdsUsedByDashboard) {
        List < ResourceDependency > ret = new ArrayList < > ();
        sceneIdsUsedByDashboard.forEach(sceneId -> {
            Optional.ofNullable(sceneInfoComponent.getSceneInfoById(sceneId)).ifPresent(scene -> {
                ResourceDependency dependency = new ResourceDependency(ResourceType.SCENE, sceneId, scene.name, scene.thumbnail, scene, StringUtils.equals(currentUserName, scene.userName));
                ret.add(dependency);
            });
        });
        return ret;
    }

    /**
     * Only maps the user owns are expanded: they get their web map details and a nested list of
     * data and service dependencies, one level deep, with no scenes or further maps. The same data
     * item or service can therefore appear both here and in the top-level list.
     */
    private List < ResourceDependency > buildMapDependencies(Set < Integer > mapIdsUsedByDashboard) {
        List < ResourceDependency > ret = new ArrayList < > ();
        mapIdsUsedByDashboard.forEach(mapId -> {
            Optional.ofNullable(viewerMapComponent.getViewerMapById(mapId)).ifPresent(viewerMap -> {
                boolean deletable = StringUtils.equals(currentUserName, viewerMap.userName);
                ResourceDependency dependency = new ResourceDependency(ResourceType.MAP, mapId, viewerMap.title, viewerMap.thumbnail, viewerMap, deletable);
                if (deletable) {
                    WebMapInfo webMapInfo = buildWebMapInfo(viewerMap);
                    dependency.additionalInfo = new JSONObject();
                    dependency.additionalInfo.put("webmap", webMapInfo.webMapJson);
                    dependency.additionalInfo.put("markerIconsUsedByWebMap", JSON.toJSONString(webMapInfo.markerIcons));
                    dependency.additionalInfo.put("spritesUsedByWebMap", JSON.toJSONString(webMapInfo.sprites));

                    dependency.dependencies = new ArrayList < > ();
                    // The nested lists use the same build methods, so their deletable flags also
                    // follow ownership.
                    dependency.dependencies.addAll(buildDataDependencies(webMapInfo.dataIds));
                    dependency.dependencies.addAll(buildServiceDependencies(webMapInfo.serviceUrls));
                }
                ret.add(dependency);
            });
        });
        return ret;
    }

    /**
     * Asks sprite storage for the .png and .json files of the normal and dpr2 variants (second
     * argument 1 and 2) and returns their absolute paths. Any IOException, or a missing normal
     * .png or .json, gives an empty set. The dpr2 files are added one by one, so with only the
     * normal pair present the set holds two paths.
     */
    private Set < String > getSpriteFilePaths(Integer mapId) {
        Set < String > spriteFilePaths = new HashSet < > ();
        File normalPng;
        File normalJson;
        File dpr2Png;
        File dpr2Json;
        try {
            normalPng = this.spritesStorageComponentWrapper.retrieveSpriteFile(mapId, 1, ".png");
            normalJson = this.spritesStorageComponentWrapper.retrieveSpriteFile(mapId, 1, ".json");
            dpr2Png = this.spritesStorageComponentWrapper.retrieveSpriteFile(mapId, 2, ".png");
            dpr2Json = this.spritesStorageComponentWrapper.retrieveSpriteFile(mapId, 2, ".json");
        } catch (IOException e) {
            // Only the message is logged at warn level; the stack trace goes to debug.
            logger.warn(e.getMessage());
            logger.debug(e.getMessage(), e);
            return spriteFilePaths;
        }
        if (normalPng == null || normalJson == null) {
            return spriteFilePaths;
        } else {
            spriteFilePaths.add(normalPng.getAbsolutePath());
            spriteFilePaths.add(normalJson.getAbsolutePath());
            if (dpr2Png != null) {
                spriteFilePaths.add(dpr2Png.getAbsolutePath());
            }
            if (dpr2Json != null) {
                spriteFilePaths.add(dpr2Json.getAbsolutePath());
            }
        }
        return spriteFilePaths;
    }

    /**
     * 保存webmap相关信息
     */
    private static class WebMapInfo {
        /**
         * dataIds and serviceUrls start as empty sets so buildWebMapInfo can add to them; the
         * other fields stay null until it assigns them.
         */
        public Set < Integer > dataIds = new HashSet < > ();
        public Set < String > serviceUrls = new HashSet < > ();
        public String webMapJson;
        public Set < String > markerIcons;
        public Set < String > sprites;
    }

    /**
     * Loads the stored web map JSON for the map id and takes data ids, service URLs and marker
     * icons from its parsed content; sprite paths come from storage, not from the JSON.
     */
    private WebMapInfo buildWebMapInfo(ViewerMap viewerMap) {
        WebMapInfo webMapInfo = new WebMapInfo();
        String webMapJson = this.webMapComponent.load(viewerMap.id);
        webMapInfo.webMapJson = webMapJson;
        Map < String, Set < ? >> ret = (Map) parseResourceContentUtil.getResourceFromWebMap(webMapJson);
        webMapInfo.dataIds.addAll((Set < Integer > ) ret.get("dataIdsUsedByWebMap"));
        webMapInfo.serviceUrls.addAll((Set < String > ) ret.get("serviceUrlsUsedByWebMap"));
        webMapInfo.markerIcons = (Set < String > ) ret.get("markerIconsUsedByWebMap");
        webMapInfo.sprites = getSpriteFilePaths(viewerMap.id);
        // Maps whose sourceType is MAPSTUDIO also take data ids and service URLs from their map
        // project info, merged into the same sets so duplicates collapse.
        if (SourceType.MAPSTUDIO.equals(viewerMap.sourceType)) {
            Set < Integer > dataIdsUsedByMapProject = parseResourceContentUtil.getDataFromMapProjectInfo(viewerMap);
            webMapInfo.dataIds.addAll(dataIdsUsedByMapProject);
            Set < String > serviceUrlsUsedByMapProject = parseResourceContentUtil.getDataServiceFromMapProjectInfo(viewerMap);
            webMapInfo.serviceUrls.addAll(serviceUrlsUsedByMapProject);
        }
        return webMapInfo;
    }
}
