/*
 * Imports exported resources from a directory tree into the portal, creating fresh records owned
 * by the importing user instead of restoring the exported ones. Each resource sits in its own
 * folder whose item.json names a resource type and holds the serialized object. readImportArchive
 * turns such a folder into an ImportArchive, and a per-type import method copies selected fields
 * into a new entity, adds default permissions, copies the thumbnail and stores the entity.
 * importResourceItems drives a run: it handles repository folders first, then the recently
 * exported maps and dashboards, passing one old-to-new mapping of ids and proxied URLs through
 * every step so later content can be rewritten. The two counting helpers only read item.json files
 * and create nothing.
 */
package com.torrerio.iportal.web.utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.google.common.base.Charsets;
import com.google.common.collect.Lists;
import com.torrerio.iportal.database.DatabaseContextContainer;
import com.torrerio.iportal.structureddata.commontypes.ImportException;
import com.torrerio.iportal.structureddata.component.StructureddataComponent;
import com.torrerio.iportal.structureddata.utils.Tool;
import com.torrerio.iportal.web.commontypes.CommonDataMetaInfo;
import com.torrerio.iportal.web.commontypes.Credential;
import com.torrerio.iportal.web.commontypes.DataItem;
import com.torrerio.iportal.web.commontypes.FieldType;
import com.torrerio.iportal.web.commontypes.LatestImportedResource;
import com.torrerio.iportal.web.commontypes.MapDashboard;
import com.torrerio.iportal.web.commontypes.ResourceEntity.ResourceType;
import com.torrerio.iportal.web.commontypes.SceneInfo;
import com.torrerio.iportal.web.commontypes.ServiceInfo;
import com.torrerio.iportal.web.commontypes.SpriteInfo;
import com.torrerio.iportal.web.commontypes.StoredItemInfo;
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
import com.torrerio.iportal.web.utils.filestorage.StorageManager;
import com.torrerio.server.config.IportalSetting;
import com.torrerio.server.config.PortalAppType;
import com.torrerio.services.util.FilePathUtils;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.collections4.keyvalue.DefaultKeyValue;
import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.EnumUtils;
import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.RandomStringUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.cal10n.LocLogger;
import org.springframework.context.ApplicationContext;

/**
 * All members are static and the constructor is private; the lazily cached Spring context and
 * structured-data component are the only fields assigned after class initialisation.
 */
public class ResourceImportUtil {
    private static final ResourceManager resourceManager = new ResourceManager(IPortalResource.class);

    private static final LocLogger logger = LogUtil.getLocLogger(ResourceExportUtil.class, resourceManager);
    /**
     * Keys read from each folder's item.json: resourceType selects the expected class,
     * resourceObject holds the serialized entity, thumbnail is a path relative to the folder, the
     * three list keys hold file paths and credential holds an encoded credential.
     */
    private static final String resourceTypeKey = "resourceType";
    private static final String thumbnailKey = "thumbnail";
    private static final String resourceObjectKey = "resourceObject";
    private static final String markerIconsKey = "markerIcons";
    private static final String spritesKey = "sprites";
    private static final String staticResourcesKey = "staticResources";
    private static final String credentialKey = "credential";
    private static final String itemJsonFileName = "item.json";
    private static final String webMapJsonFileName = "webmap.json";
    private static final String dataMetaInfoFileName = "data-meta-info.json";
    private static final String repositoryDirName = "repository";
    private static final String resourcesDirName = "resources";
    private static final String dataRecordsDirName = "data-records";
    /**
     * Only these five types are imported; for any other type, including a missing one,
     * readImportArchive returns an archive whose resource stays null.
     */
    private static final List<ResourceType> importableResourceTypes = Arrays.asList(ResourceType.MAP,
            ResourceType.SERVICE, ResourceType.DATA, ResourceType.SCENE, ResourceType.MAP_DASHBOARD);
    /**
     * Subfolder under resources/thumbnail where copyThumbnail puts each type's image, e.g. map/
     * for MAP.
     */
    private static final EnumMap<ResourceType, String> thumbnailDirPrefixes = new EnumMap<>(ResourceType.class);
    /**
     * Class that each type's resourceObject must fit; readImportArchive leaves the resource unset
     * when the folder's class is not assignable to the class the caller asks for, so a SCENE
     * folder read as DataItem yields no resource.
     */
    private final static EnumMap<ResourceType, Class<?>> resourceClasses = new EnumMap<>(ResourceType.class);
    private static ApplicationContext applicationContext;
    private static StructureddataComponent structureddataComponent;

    private ResourceImportUtil() {
    }

    static {
        thumbnailDirPrefixes.put(ResourceType.MAP, "map/");
        thumbnailDirPrefixes.put(ResourceType.SERVICE, "service/");
        thumbnailDirPrefixes.put(ResourceType.DATA, "data/");
        thumbnailDirPrefixes.put(ResourceType.SCENE, "scene/");
        thumbnailDirPrefixes.put(ResourceType.MAP_DASHBOARD, "mapdashboard/");

        resourceClasses.put(ResourceType.MAP, ViewerMap.class);
        resourceClasses.put(ResourceType.SERVICE, ServiceInfo.class);
        resourceClasses.put(ResourceType.DATA, DataItem.class);
        resourceClasses.put(ResourceType.SCENE, SceneInfo.class);
        resourceClasses.put(ResourceType.MAP_DASHBOARD, MapDashboard.class);
    }

    /**
     * Returns the type of every folder under resources/, one entry per folder, so duplicates
     * repeat; a null root or a missing resources directory gives an empty list, and a folder whose
     * item.json cannot be read is logged and skipped.
     */
    public static List<ResourceType> getImportResourcesTypes(File exportedResourcesRootDir) {
        List<ResourceType> types = new ArrayList<>();
        Optional.ofNullable(exportedResourcesRootDir).ifPresent(root -> {
            File resourcesDir = new File(root, resourcesDirName);
            Optional.ofNullable(resourcesDir.listFiles()).ifPresent(files -> {
                for (File file : files) {
                    File itemJsonFile = new File(file, itemJsonFileName);
                    try {
                        JSONObject jsonObject = JSON.parseObject(FileUtils.readFileToString(itemJsonFile, StandardCharsets.UTF_8));
                        Optional.ofNullable(jsonObject.getObject(resourceTypeKey, ResourceType.class)).ifPresent(types::add);
                    } catch (IOException e) {
                        logError(e);
                    }
                }
            });
        });
        return types;
    }

    /**
     * Works like getImportResourcesTypes but also scans repository/ and counts each type, e.g. two
     * MAP folders and one DATA folder give {MAP=2, DATA=1}; no folders give an empty map.
     */
    public static Map<ResourceType, Long> getImportAllResourcesTypesAndNumber(File exportedResourcesRootDir) {
        List<ResourceType> types = new ArrayList<>();
        Optional.ofNullable(exportedResourcesRootDir).ifPresent(root -> {
            File resourcesDir = new File(root, resourcesDirName);
            File repositoryDir = new File(root, repositoryDirName);
            // ArrayUtils.addAll accepts a null on either side and returns a copy of the other
            // listing, so one missing directory is fine; only when both are missing is the result
            // null and the loop is skipped.
            File[] resourceDirs = ArrayUtils.addAll(resourcesDir.listFiles(), repositoryDir.listFiles());
            Optional.ofNullable(resourceDirs).ifPresent(files -> {
                for (File file : files) {
                    File itemJsonFile = new File(file, itemJsonFileName);
                    try {
                        JSONObject jsonObject = JSON.parseObject(FileUtils.readFileToString(itemJsonFile, StandardCharsets.UTF_8));
                        Optional.ofNullable(jsonObject.getObject(resourceTypeKey, ResourceType.class)).ifPresent(types::add);
                    } catch (IOException e) {
                        logError(e);
                    }
                }
            });
        });

        return types.stream().collect(Collectors.groupingBy(Function.identity(), Collectors.counting()));
    }

    /**
     * 导入资源发布模块的导出文件
     *
     * @return 最后更新的资源的信息列表
     */
    public static List<LatestImportedResource> importResourceItems(ViewerMapComponent viewerMapComponent,
                                                                   WebMapComponent webMapComponent,
                                                                   ServiceInfoComponent serviceInfoComponent,
                                                                   CredentialComponent credentialComponent,
                                                                   DataItemComponent dataItemComponent,
                                                                   SceneInfoComponent sceneInfoComponent,
                                                                   MapDashboardComponent mapDashboardComponent,
                                                                   SpritesStorageComponentWrapper spritesStorageComponentWrapper,
                                                                   File exportedResourcesRootDir, String currentUserName) {
        // Holds one entry per MAP- or MAP_DASHBOARD- folder under resources/, whether it succeeded
        // or not; repository imports never appear here, and the list stays empty when any of the
        // checked arguments is null.
        List<LatestImportedResource> importedResources = new ArrayList<>();

        //组件类、导入文件、用户名三个非可选参数不可为null
        if (ObjectUtils.allNotNull(viewerMapComponent, webMapComponent,
                serviceInfoComponent, dataItemComponent, mapDashboardComponent, exportedResourcesRootDir, currentUserName)) {
            // Only newly created data items as (new id, storage id); items matched to an earlier
            // upload are left out so a rollback never deletes the user's existing data.
            List<DefaultKeyValue<Integer, String>> dataItemEntryList = new ArrayList<>();
            List<Integer> serviceInfoIdList = new ArrayList<>();
            List<Integer> viewerMapIdList = new ArrayList<>();
            List<Integer> sceneInfoIdList = new ArrayList<>();
            // Each of these maps records an old id, or for services an old proxied URL, against
            // its new value; they are merged into idMapping, which replaceResourceReferences
            // applies to map and dashboard content imported afterwards.
            Map<String, String> dataItemIdMap = new HashMap<>();
            Map<String, String> sceneIdMap = new HashMap<>();
            Map<String, String> serviceIdMap = new HashMap<>();
            Map<String, String> idMapping = new HashMap<>();
            //先处理仓库、再处理最近导出
            //仓库：先处理数据、服务资源
            File repositoryDir = new File(exportedResourcesRootDir, repositoryDirName);
            // The repository folder is optional; without it only resources/ is processed, and the
            // rollback lists stay empty.
            if (repositoryDir.exists() && repositoryDir.isDirectory()) {
                Optional.ofNullable(repositoryDir.listFiles((f, s) -> StringUtils.startsWith(s, "DATA-"))).ifPresent(
                        files -> Arrays.stream(files).forEach(file -> {
                            // Must run before importDataItem, because that method returns an
                            // existing match in the same shape as a new item, so this check is the
                            // only way to tell the two apart.
                            boolean reused = isExistingDataItem(dataItemComponent, file, currentUserName);
                            Optional.ofNullable(
                                importDataItem(dataItemComponent, file, currentUserName)).ifPresent(
                                entry -> {
                                    if (!reused) {
                                        dataItemEntryList.add(entry.getValue());
                                    }
                                    // Old data id maps to the new or reused id, so references in
                                    // later content point at the item the user now owns.
                                    dataItemIdMap.put(String.valueOf(entry.getKey()), String.valueOf(entry.getValue().getKey()));
                                });
                        }));
                // Merged before any map is read, so map project info and web map JSON already see
                // the data ids.
                idMapping.putAll(dataItemIdMap);

                Optional.ofNullable(repositoryDir.listFiles((f, s) -> StringUtils.startsWith(s, "SERVICE-"))).ifPresent(
                        files -> Arrays.stream(files).forEach(file -> Optional.ofNullable(
                                importServiceInfo(serviceInfoComponent, credentialComponent, file, currentUserName)).ifPresent(
                                entry -> {
                                    // A reused service contributes a null id to this list, while
                                    // its proxied URL still enters serviceIdMap.
                                    serviceInfoIdList.add(entry.getValue().getKey());
                                    // Keyed by the exported proxied URL, so any text containing
                                    // the old URL is rewritten to the new or reused one.
                                    serviceIdMap.put(entry.getKey(), entry.getValue().getValue());
                                })));
                idMapping.putAll(serviceIdMap);

                Optional.ofNullable(repositoryDir.listFiles((f, s) -> StringUtils.startsWith(s, "MAP-"))).ifPresent(
                        files -> Arrays.stream(files).forEach(file -> Optional.ofNullable(
                                importViewerMap(viewerMapComponent, webMapComponent, spritesStorageComponentWrapper, file, idMapping, currentUserName)).ifPresent(
                                entry -> {
                                    // Repository map ids go straight into idMapping, ready for the
                                    // dashboards imported from resources/.
                                    viewerMapIdList.add(entry.getValue());
                                    idMapping.put(String.valueOf(entry.getKey()), String.valueOf(entry.getValue()));
                                })));

                // Scenes come last in the repository and their content is stored unchanged; their
                // ids reach idMapping only after repository maps are done, so only the maps and
                // dashboards under resources/ see them.
                Optional.ofNullable(repositoryDir.listFiles((f, s) -> StringUtils.startsWith(s, "SCENE-"))).ifPresent(
                        files -> Arrays.stream(files).forEach(file -> Optional.ofNullable(
                                importSceneInfo(sceneInfoComponent, file, currentUserName)).ifPresent(
                                entry -> {
                                    sceneInfoIdList.add(entry.getValue());
                                    sceneIdMap.put(String.valueOf(entry.getKey()), String.valueOf(entry.getValue()));
                                })));
                idMapping.putAll(sceneIdMap);
            }

            //最近导出：要求先处理地图，后处理仪表盘
            File resourcesDir = new File(exportedResourcesRootDir, resourcesDirName);
            if (resourcesDir.exists() && resourcesDir.isDirectory()) {
                // Every MAP- folder yields a LatestImportedResource, failed ones with
                // isImportSucceed false and no id; MAP_DASHBOARD- folders do not match here
                // because the character after MAP is an underscore.
                Optional.ofNullable(resourcesDir.listFiles((f, s) -> StringUtils.startsWith(s, "MAP-")))
                        .ifPresent(files -> Arrays.stream(files).forEach(file -> {
                            DefaultKeyValue<Integer, Integer> entry = importViewerMap(viewerMapComponent, webMapComponent, spritesStorageComponentWrapper, file, idMapping, currentUserName);
                            LatestImportedResource importedResource = new LatestImportedResource(ResourceType.MAP, false);
                            Optional.ofNullable(entry).ifPresent(e -> {
                                viewerMapIdList.add(e.getValue());
                                // Recorded at once so the dashboards below can reference maps
                                // imported in this same step.
                                idMapping.put(String.valueOf(e.getKey()), String.valueOf(e.getValue()));

                                importedResource.resourceId = e.getValue();
                                importedResource.isImportSucceed = true;
                            });
                            importedResources.add(importedResource);
                        }));

                // Dashboards run after all maps so idMapping already holds every map id they may
                // reference.
                Optional.ofNullable(resourcesDir.listFiles((f, s) -> StringUtils.startsWith(s, "MAP_DASHBOARD-")))
                        .ifPresent(files -> Arrays.stream(files).forEach(file -> {
                            LatestImportedResource importedResource = new LatestImportedResource(ResourceType.MAP_DASHBOARD, false);
                            Optional.ofNullable(importMapDashboard(mapDashboardComponent, file, idMapping, currentUserName)).ifPresent(
                                    entry -> {
                                        importedResource.resourceId = entry;
                                        importedResource.isImportSucceed = true;
                                    });
                            importedResources.add(importedResource);
                        }));
            }

            //没有任何最近导出的资源导入成功时，回滚已导入的仓库资源
            long successCount = importedResources.stream().filter(r -> r.isImportSucceed).count();
            // With no successful map or dashboard under resources/, including when that folder is
            // missing or empty, everything created from repository/ is deleted again: services,
            // maps, new data items with their storage, and scenes. Reused data items are not in
            // dataItemEntryList and stay.
            if (successCount == 0L) {
                serviceInfoComponent.deleteServiceInfos(serviceInfoIdList);
                viewerMapComponent.deleteViewerMaps(viewerMapIdList);
                dataItemComponent.deleteDataItems(dataItemEntryList.stream().map(DefaultKeyValue::getKey).collect(Collectors.toList()));
                // Storage entries are removed one by one after the records; deleteStorageFile logs
                // a failing delete and the loop goes on.
                dataItemEntryList.forEach(e -> deleteStorageFile(e.getValue()));
                sceneInfoComponent.deleteScenes(sceneInfoIdList);
            }
        }

        return importedResources;
    }

    /**
     * Removes one storage entry by id; an IOException is logged rather than thrown so rollback of
     * the other entries continues.
     */
    private static void deleteStorageFile(String storageId) {
        try {
            StorageManager.getInstance().getStorageInstance().delete(storageId);
        } catch (IOException e) {
            logError(e);
        }
    }

    /**
     * Creates a dashboard owned by the current user with content rewritten through idMapping and
     * visit count reset; returns the new id, or null when item.json cannot be read.
     */
    static Integer importMapDashboard(MapDashboardComponent mapDashboardComponent, File importDir,
                                      Map<String, String> idMapping, String currentUserName) {
        ImportArchive<MapDashboard> importArchive = readImportArchive(importDir, MapDashboard.class);
        if (importArchive == null) return null;
        MapDashboard entity = importArchive.resource;
        File thumbnailFile = importArchive.thumbnailFile;

        MapDashboard mapDashboard = new MapDashboard();
        mapDashboard.name = entity.name;
        mapDashboard.content = replaceResourceReferences(entity.content, idMapping);
        mapDashboard.description = entity.description;
        mapDashboard.thumbnail = copyThumbnail(thumbnailFile, ResourceType.MAP_DASHBOARD);
        mapDashboard.userName = currentUserName;
        // Permissions start from the fresh object's setting, so exported permissions are not
        // carried over: the app-public permission is added if configured, then the owner's
        // default.
        mapDashboard.authorizeSetting = IportalPermissionUtils.addAppPublicPermissionIfConfig(mapDashboard.authorizeSetting, PortalAppType.MAPDASHBOARD);
        mapDashboard.authorizeSetting = IportalPermissionUtils.addDefaultPermission(mapDashboard.authorizeSetting, currentUserName);
        mapDashboard.createTime = System.currentTimeMillis();
        mapDashboard.updateTime = System.currentTimeMillis();
        mapDashboard.visitCount = 0;

        mapDashboardComponent.addMapDashboard(mapDashboard);

        // Static resource files are copied only when the add assigned an id, so a failed insert
        // leaves no copied files.
        Optional.ofNullable(mapDashboard.id).ifPresent(id -> copyResourceFiles(importArchive.resourceFiles));
        return mapDashboard.id;
    }

    /**
     * Returns (exported map id, new map id), or null when item.json cannot be read, the add fails
     * or webmap.json cannot be read.
     */
    static DefaultKeyValue<Integer, Integer> importViewerMap(ViewerMapComponent viewerMapComponent,
                                                             WebMapComponent webMapComponent,
                                                             SpritesStorageComponentWrapper spritesStorageComponentWrapper,
                                                             File importDir, Map<String, String> idMapping, String currentUserName) {
        ImportArchive<ViewerMap> importArchive = readImportArchive(importDir, ViewerMap.class);
        if (importArchive == null) return null;
        File webMapJsonFile = importArchive.webMapFile;
        ViewerMap originViewerMap = importArchive.resource;
        File thumbnailFile = importArchive.thumbnailFile;

        ViewerMap viewerMap = new ViewerMap();
        viewerMap.title = originViewerMap.title;
        viewerMap.sourceType = originViewerMap.sourceType;
        // Project info is rewritten through idMapping, so references to exported data, services or
        // maps point at their imported counterparts.
        viewerMap.projectInfo = replaceResourceReferences(originViewerMap.projectInfo, idMapping);
        viewerMap.description = originViewerMap.description;
        viewerMap.thumbnail = copyThumbnail(thumbnailFile, ResourceType.MAP);
        // Unlike dashboards and scenes, maps get only the owner's default permission, with no
        // app-public permission.
        viewerMap.authorizeSetting = IportalPermissionUtils.addDefaultPermission(viewerMap.authorizeSetting, currentUserName);
        viewerMap.setUserName(currentUserName);
        viewerMap.setCreateTime(System.currentTimeMillis());
        // Update time copies create time so both carry the same value.
        viewerMap.setUpdateTime(viewerMap.getCreateTime());
        viewerMap.setVisitCount(0);

        // The map row is created first because the web map JSON is saved under the id it receives.
        if (viewerMapComponent.addViewerMap(viewerMap)) {
            Integer id = viewerMap.id;
            try {
                // The web map JSON is rewritten through idMapping as text; if it cannot be read
                // the just-created map is deleted and the method returns null.
                webMapComponent.saveUnsafe(id, replaceResourceReferences(FileUtils.readFileToString(webMapJsonFile, StandardCharsets.UTF_8), idMapping));
            } catch (IOException e) {
                logError(e);
                viewerMapComponent.deleteViewerMaps(Collections.singletonList(id));
                return null;
            }

            List<DefaultKeyValue<String, File>> sprites = new ArrayList<>();
            List<DefaultKeyValue<String, File>> copyFiles = new ArrayList<>();
            for (DefaultKeyValue<String, File> entry : importArchive.resourceFiles) {
                if (entry.getKey().endsWith("sprite.png") || entry.getKey().endsWith("sprite.json")
                        || entry.getKey().endsWith("sprite@2x.png") || entry.getKey().endsWith("sprite@2x.json")) {
                    sprites.add(entry);
                } else {
                    copyFiles.add(entry);
                }
            }
            saveSprites(spritesStorageComponentWrapper, sprites, id);
            copyResourceFiles(copyFiles);

            return new DefaultKeyValue<>(originViewerMap.id, id);
        }
        return null;
    }

    /**
     * Builds one SpriteInfo for the map from up to four files and hands it to sprite storage; an
     * empty list stores nothing, and a read failure is logged and stores nothing.
     */
    private static void saveSprites(SpritesStorageComponentWrapper spritesStorageComponentWrapper, List<DefaultKeyValue<String, File>> resourceFiles, Integer id) {
        SpriteInfo entity = new SpriteInfo();
        if (CollectionUtils.isEmpty(resourceFiles)) {
            return;
        }
        try {
            for (DefaultKeyValue<String, File> entry : resourceFiles) {
                File spriteFile = entry.getValue();
                if (spriteFile.getName().endsWith("sprite.png")) {
                    byte[] pngBytes = FileUtils.readFileToByteArray(spriteFile);
                    String pngBase64Data = Base64.getEncoder().encodeToString(pngBytes);
                    entity.png = pngBase64Data;
                } else if (spriteFile.getName().endsWith("sprite.json")) {
                    String json = FileUtils.readFileToString(spriteFile, Charsets.UTF_8);
                    entity.json = json;
                } else if (spriteFile.getName().endsWith("sprite@2x.png")) {
                    String png2x = Base64.getEncoder().encodeToString(FileUtils.readFileToByteArray(spriteFile));
                    entity.png2x = png2x;
                } else if (spriteFile.getName().endsWith("sprite@2x.json")) {
                    String json2x = FileUtils.readFileToString(spriteFile, Charsets.UTF_8);
                    entity.json2x = json2x;
                }
            }
            // A missing slot only logs a warning; the partial entity is still stored.
            if (StringUtils.isAnyBlank(entity.png, entity.json, entity.png2x, entity.json2x)) {
                logger.warn(resourceManager.getMessage(IPortalResource.SAVE_FILE_FAILED));
            }

            spritesStorageComponentWrapper.storeSprites(entity, id);
        } catch (IOException e) {
            logError(e);
        }
    }

    /**
     * 是否启用了地图审核
     */
    private static boolean isMapAuditEnabled() {
        // True only when the setting, its maps setting and the allowMapAudit flag are all present
        // and set; any missing level counts as disabled.
        IportalSetting iportalSetting = IportalSettingManager.getInstance().getIportalSetting();
        return iportalSetting != null && iportalSetting.mapsSetting != null && iportalSetting.mapsSetting.allowMapAudit;
    }

    /**
     * 按映射表把源字符串中的旧资源引用替换为新的引用
     */
    private static String replaceResourceReferences(String source, Map<String, String> idMapping) {
        // Blank source or empty mapping returns the source as is; otherwise every key is replaced
        // everywhere in the text, e.g. mapping {"12":"57"} turns "dataId=12" into "dataId=57".
        if (StringUtils.isNotBlank(source) && MapUtils.isNotEmpty(idMapping)) {
            for (Map.Entry<String, String> entry : idMapping.entrySet()) {
                // A null mapped value removes the old reference by replacing it with an empty
                // string.
                source = source.replace(entry.getKey(), Optional.ofNullable(entry.getValue()).orElse(""));
            }
        }
        return source;
    }

    /**
     * Returns (exported proxied URL, (new id, new proxied URL)); when the user already has a
     * service with the same link page, that service's URL comes back with a null id and nothing is
     * created. Null when item.json cannot be read, the add fails or the link page is not a valid
     * URL.
     */
    static DefaultKeyValue<String, DefaultKeyValue<Integer, String>> importServiceInfo(ServiceInfoComponent serviceInfoComponent,
                                                                                       CredentialComponent credentialComponent,
                                                                                       File importDir, String userName) {
        ImportArchive<ServiceInfo> importArchive = readImportArchive(importDir, ServiceInfo.class);
        if (importArchive == null) return null;
        ServiceInfo originServiceInfo = importArchive.resource;
        File thumbnailFile = importArchive.thumbnailFile;

        // Existing services are matched by link page and user name only.
        ServiceInfo existedServiceInfo = serviceInfoComponent.getServiceInfoByLinkPageAndUsername(originServiceInfo.linkPage, userName);
        if (existedServiceInfo != null) {
            return new DefaultKeyValue<>(originServiceInfo.proxiedUrl, new DefaultKeyValue<>(null, existedServiceInfo.proxiedUrl));
        }
        ServiceInfo serviceInfo = new ServiceInfo();
        serviceInfo.userName = userName;
        serviceInfo.type = originServiceInfo.type;
        serviceInfo.linkPage = originServiceInfo.linkPage;
        serviceInfo.resTitle = originServiceInfo.resTitle;
        serviceInfo.description = originServiceInfo.description;
        serviceInfo.metadata = originServiceInfo.metadata;
        // Imported services are always enabled and never marked as data item services.
        serviceInfo.setEnable(true);
        serviceInfo.authorizeSetting = IportalPermissionUtils.addDefaultPermission(serviceInfo.authorizeSetting, userName);
        serviceInfo.setCreateTime(System.currentTimeMillis());
        serviceInfo.setUpdateTime(System.currentTimeMillis());
        serviceInfo.isDataItemService = false;
        serviceInfo.thumbnail = copyThumbnail(thumbnailFile, ResourceType.SERVICE);
        // The credential is imported before the service is saved so the service row carries its
        // id.
        Optional.ofNullable(importArchive.credential).ifPresent(c -> serviceInfo.credentialId = ResourceImportUtil.importCredential(credentialComponent, importArchive.credential, userName));

        try {
            // A fresh proxied URL is derived from the link page rather than reusing the exported
            // one; a MalformedURLException is logged and the service is skipped.
            serviceInfo.proxiedUrl = ServiceProxiedUrlUtils.getInstance().getAvailableProxiedUrl(serviceInfo.linkPage);
            if (serviceInfoComponent.addServiceInfo(serviceInfo)) {
                return new DefaultKeyValue<>(originServiceInfo.proxiedUrl, new DefaultKeyValue<>(serviceInfo.id, serviceInfo.proxiedUrl));
            } else {
                return null;
            }
        } catch (MalformedURLException e) {
            logError(e);
            return null;
        }
    }

    /**
     * Changes the passed credential in place: the name gets a dash and four random alphanumerics,
     * e.g. gis becomes gis-a9Xk, the owner becomes the importing user, and the id it holds after
     * addCredential is returned.
     */
    private static Integer importCredential(CredentialComponent credentialComponent, Credential originCredential, String username) {
        originCredential.name = originCredential.name + "-" + RandomStringUtils.randomAlphanumeric(4);
        originCredential.username = username;
        credentialComponent.addCredential(originCredential);
        return originCredential.id;
    }

    /**
     * Returns (exported id, (new or reused id, storage id)), or null when item.json cannot be
     * read, storage cannot be created, the add fails or the content import fails.
     */
    static DefaultKeyValue<Integer, DefaultKeyValue<Integer, String>> importDataItem(DataItemComponent dataItemComponent,
                                                                                     File importDir, String userName) {
        ImportArchive<DataItem> importArchive = readImportArchive(importDir, DataItem.class);
        if (importArchive == null) return null;

        DataItem existed = null;
        DataItem originDataItem = importArchive.resource;
        File thumbnailFile = importArchive.thumbnailFile;

        // Structured data is never reused; any other type matched by MD5 to an item of the user
        // returns that item without creating anything.
        if (!DataItem.DataItemType.STRUCTUREDDATA.equals(originDataItem.type) &&
                (existed = findExistingDataItem(dataItemComponent, originDataItem, userName)) != null) {
            return new DefaultKeyValue<>(originDataItem.id, new DefaultKeyValue<>(existed.id, existed.storageId));
        }

        DataItem dataItem = new DataItem();
        dataItem.userName = userName;
        dataItem.fileName = originDataItem.fileName;
        dataItem.type = originDataItem.type;
        dataItem.size = originDataItem.size;
        dataItem.MD5 = originDataItem.MD5;
        dataItem.thumbnail = copyThumbnail(thumbnailFile, ResourceType.DATA);
        if (DataItem.DataItemType.STRUCTUREDDATA.equals(dataItem.type)) {
            // Structured data keeps the exported storage id, while every other type gets a new
            // empty storage entry that uploadDataItemFile fills.
            dataItem.storageId = originDataItem.storageId;
        } else {
            try {
                dataItem.storageId = StorageManager.getInstance().getStorageInstance().create();
            } catch (IOException e) {
                logError(e);
                return null;
            }
        }
        dataItem.description = originDataItem.description;
        dataItem.dataMetaInfo = originDataItem.dataMetaInfo;
        dataItem.status = originDataItem.status;
        dataItem.coordType = originDataItem.coordType;
        dataItem.createTime = System.currentTimeMillis();
        dataItem.lastModfiedTime = System.currentTimeMillis();
        dataItem.authorizeSetting = IportalPermissionUtils.addDataDefaultPermission(dataItem.authorizeSetting, userName);

        boolean result = dataItemComponent.addDataItem(dataItem);

        // Sets the archive's file name on the object again after the add, since uploadDataItemFile
        // below resolves the data file under this name.
        dataItem.fileName = originDataItem.fileName;

        if (result) {
            try {
                // Structured data is rebuilt from its meta info and record files under the new id;
                // other types upload the single data file.
                if (DataItem.DataItemType.STRUCTUREDDATA.equals(dataItem.type)) {
                    importStructuredData(dataItem.id.toString(), originDataItem.id.toString(), importDir);
                } else {
                    uploadDataItemFile(dataItem, importDir);
                }
                return new DefaultKeyValue<>(originDataItem.id, new DefaultKeyValue<>(dataItem.id, dataItem.storageId));
            } catch (IOException | ImportException e) {
                logError(e);
                // On failure the new record is deleted so no item without content remains.
                dataItemComponent.deleteDataItems(Collections.singletonList(dataItem.id));
                return null;
            }
        }
        return null;
    }

    /**
     * Looks up items by MD5 and keeps those owned by the user with status OK; returns null when
     * none remain.
     */
    private static DataItem findExistingDataItem(DataItemComponent dataItemComponent, DataItem dataItem, String userName) {
        List<DataItem> results = dataItemComponent.getDataItemsByMD5s(new String[]{dataItem.MD5}).stream().filter(
                item -> StringUtils.equals(item.userName, userName) && StoredItemInfo.Status.OK.equals(item.status))
                .collect(Collectors.toList());
        if (CollectionUtils.isNotEmpty(results)) {
            // Among the matches an item with the same file name wins; otherwise the first match is
            // used.
            return results.stream().filter(item -> StringUtils.equals(item.fileName, dataItem.fileName))
                    .findFirst().orElse(results.get(0));
        }
        return null;
    }

    /**
     * Reads item.json a second time and applies the same reuse test as importDataItem, so both
     * agree on whether an item will be reused.
     */
    private static boolean isExistingDataItem(DataItemComponent dataItemComponent, File importDir, String userName) {
        ImportArchive<DataItem> importArchive = readImportArchive(importDir, DataItem.class);
        return importArchive != null && importArchive.resource != null
                && !DataItem.DataItemType.STRUCTUREDDATA.equals(importArchive.resource.type)
                && findExistingDataItem(dataItemComponent, importArchive.resource, userName) != null;
    }

    /**
     * Streams the folder's data file into the item's storage entry using the recorded size.
     */
    private static void uploadDataItemFile(DataItem dataItem, File importDir) throws IOException {
        File dataFile = new File(importDir, dataItem.fileName).getCanonicalFile();
        // Both paths are made canonical before the check, so a name such as ../other.csv resolves
        // outside the folder and fails with an IOException.
        if (!dataFile.toPath().startsWith(importDir.getCanonicalFile().toPath())) {
            throw new IOException("Data file path is outside the import directory: " + dataItem.fileName);
        }
        try (FileInputStream inputStream = FileUtils.openInputStream(dataFile)) {
            StorageManager.getInstance().getStorageInstance().add(dataItem.storageId, inputStream, null, dataItem.size);
        }
    }

    /**
     * Recreates a structured data table: registers the meta info, creates the table and inserts
     * rows from every file under data-records. A missing or non-JSON meta file, blank field lists
     * or mismatched list lengths end the method quietly, leaving the data item without a table.
     */
    private static void importStructuredData(String dataItemId, String oldId, File importDir) throws IOException {
        File dataMetaInfoJson = new File(importDir, dataMetaInfoFileName);
        if (!dataMetaInfoJson.exists()) {
            return;
        }

        String jsonString = FileUtils.readFileToString(dataMetaInfoJson, StandardCharsets.UTF_8);
        if (!JsonUtil.isJsonString(jsonString)) {
            return;
        }

        // Every textual occurrence of the old id becomes the new one, e.g. 12 to 57, so table
        // names and ids inside the meta info follow the new item.
        JSONObject jsonObject = JSON.parseObject(StringUtils.replace(jsonString, oldId, dataItemId));
        CommonDataMetaInfo commonDataMetaInfo = jsonObject.toJavaObject(CommonDataMetaInfo.class);
        // Each of the three values is a comma-separated list, one entry per column in matching
        // order.
        String jsonStringFieldName = jsonObject.getString("fieldnames");
        String jsonStringTableFieldName = jsonObject.getString("tablefieldnames");
        String jsonStringFieldType = jsonObject.getString("fieldtypes");
        if (StringUtils.isAnyBlank(jsonStringFieldName, jsonStringTableFieldName, jsonStringFieldType)) {
            return;
        }

        String[] fieldName = StringUtils.split(jsonStringFieldName, ",");
        String[] tableFieldName = StringUtils.split(jsonStringTableFieldName, ",");
        String[] fieldType = StringUtils.split(jsonStringFieldType, ",");
        // The three lists must have the same length; lengths 3, 3 and 2 give two distinct values
        // and the method returns.
        long count = Arrays.stream(new int[]{fieldName.length, tableFieldName.length, fieldType.length}).distinct().count();
        if (count != 1L) {
            return;
        }

        commonDataMetaInfo.tableFieldNames = new ArrayList<>();
        commonDataMetaInfo.fieldNames = new ArrayList<>();
        commonDataMetaInfo.fieldTypes = new ArrayList<>();
        int skipIdxAt = -1;
        String geometryField = "";
        for (int i = 0; i < tableFieldName.length; ++i) {
            String tableName = tableFieldName[i];
            commonDataMetaInfo.tableFieldNames.add(tableName);
            commonDataMetaInfo.fieldNames.add(fieldName[i]);
            // An unknown type name gives null, which is still added to the list.
            FieldType fieldTypeObj = EnumUtils.getEnum(FieldType.class, fieldType[i]);
            commonDataMetaInfo.fieldTypes.add(fieldTypeObj);
            // The smpid column is found case-insensitively; if it appears more than once the last
            // index is kept.
            if (StringUtils.equalsIgnoreCase("smpid", tableName)) {
                skipIdxAt = i;
            }
            // If several columns have geometry types, the last one is treated as the geometry
            // field.
            if (Tool.isGeometryType(fieldTypeObj)) {
                geometryField = tableName;
            }
        }
        StructureddataComponent structureddataComponent = getStructureddataComponent();
        // Meta info is stored with the smpid column, but the table is created without it, which is
        // why the removal happens between the two calls.
        structureddataComponent.insertDataMetaInfo(commonDataMetaInfo);
        if (skipIdxAt > -1) {
            commonDataMetaInfo.tableFieldNames.remove(skipIdxAt);
            commonDataMetaInfo.fieldNames.remove(skipIdxAt);
            commonDataMetaInfo.fieldTypes.remove(skipIdxAt);
        }
        structureddataComponent.createTable(commonDataMetaInfo);

        File recordDir = new File(importDir, dataRecordsDirName);
        if (!recordDir.exists()) {
            return;
        }

        File[] recordFiles = recordDir.listFiles();
        if (recordFiles == null || recordFiles.length == 0) {
            return;
        }

        // Each record file holds a JSON array of row objects keyed by table column name; an empty
        // array is skipped.
        for (File recordFile : recordFiles) {
            String s = FileUtils.readFileToString(recordFile, StandardCharsets.UTF_8);
            JSONArray records = JSON.parseArray(s);

            if (records.isEmpty()) {
                continue;
            }

            List<List<Object>> insertRecordsList = new ArrayList<>();
            for (int row = 0; row < records.size(); row++) {
                JSONObject jsonObject1 = records.getJSONObject(row);
                List<Object> insertRecord = new ArrayList<>();
                // Columns follow the original tableFieldName array, which still includes smpid
                // even though the created table does not.
                for (int column = 0; column < tableFieldName.length; column++) {
                    Map<String, Object> map = new HashMap<>();
                    String key = tableFieldName[column];
                    Object value = jsonObject1.get(key);
                    if (StringUtils.equals(geometryField, key)) {
                        // 几何值以 SQL 字符串字面量嵌入，单引号需转义
                        String geometryStr = "st_geomfromewkt(st_asewkt('" + String.valueOf(value).replace("'", "''") + "'))";
                        map.put("isGeometry", true);
                        map.put("fieldValue", geometryStr);
                    } else {
                        map.put("isGeometry", false);
                        map.put("fieldValue", value);
                    }
                    insertRecord.add(map);
                }
                insertRecordsList.add(insertRecord);
            }
            try {
                // One insert call per record file; an interruption is logged, the thread's
                // interrupt flag is set again and the loop goes on to the next file.
                structureddataComponent.insertRowsWithoutCheck(commonDataMetaInfo.tableName, Lists.newArrayList(tableFieldName), insertRecordsList);
            } catch (InterruptedException e){
                logger.error("import structured data failed, exception is", e);
                Thread.currentThread().interrupt();
            }
        }
    }
    /**
     * Creates a scene owned by the user with content, URL and layers copied unchanged; returns
     * (exported id, new id), or null when item.json cannot be read or the add fails.
     */
    static DefaultKeyValue<Integer, Integer> importSceneInfo(SceneInfoComponent sceneInfoComponent, File importDir, String userName) {
        ImportArchive<SceneInfo> importArchive = readImportArchive(importDir, SceneInfo.class);
        if (importArchive == null) return null;
        SceneInfo originSceneInfo = importArchive.resource;
        File thumbnailFile = importArchive.thumbnailFile;

        SceneInfo sceneInfo = new SceneInfo();
        sceneInfo.userName = userName;
        sceneInfo.title = originSceneInfo.title;
        sceneInfo.name = originSceneInfo.name;
        sceneInfo.description = originSceneInfo.description;
        sceneInfo.content = originSceneInfo.content;
        sceneInfo.url = originSceneInfo.url;
        sceneInfo.layers = originSceneInfo.layers;
        // App-public permission is added if configured, then the owner's default, starting from
        // the fresh object's setting.
        sceneInfo.authorizeSetting = IportalPermissionUtils.addAppPublicPermissionIfConfig(sceneInfo.authorizeSetting, PortalAppType.EARTH);
        sceneInfo.authorizeSetting = IportalPermissionUtils.addDefaultPermission(sceneInfo.authorizeSetting, sceneInfo.userName);
        sceneInfo.thumbnail = copyThumbnail(thumbnailFile, ResourceType.SCENE);
        sceneInfo.createTime = System.currentTimeMillis();
        sceneInfo.updateTime = System.currentTimeMillis();

        if (sceneInfoComponent.addSceneInfo(sceneInfo)) {
            return new DefaultKeyValue<>(originSceneInfo.id, sceneInfo.id);
        }
        return null;
    }

    /**
     * Copies the thumbnail under a random name in the type's folder, keeping the extension, e.g.
     * thumb.png for a MAP becomes resources/thumbnail/map/Ab3dE9fG.png; returns that path behind
     * the ${iportalDirectoryServicesRootUrl}/../ placeholder, or null when the file is missing or
     * the copy fails.
     */
    private static String copyThumbnail(File thumbnailFile, ResourceType resourceType) {
        AtomicReference<String> relatedPath = new AtomicReference<>();
        Optional.ofNullable(thumbnailFile).ifPresent(file -> {
            if (file.exists() && file.isFile()) {
                String filename = thumbnailDirPrefixes.get(resourceType) + RandomStringUtils.randomAlphanumeric(8) + "." + StringUtils.substringAfterLast(file.getName(), ".");
                String targetPath = "resources/thumbnail/" + filename;
                try {
                    FileUtils.copyFile(file, new File(com.torrerio.services.util.Tool.getApplicationPath(targetPath)));
                    relatedPath.set("${iportalDirectoryServicesRootUrl}/../" + targetPath);
                } catch (IOException e) {
                    logError(e);
                }
            }
        });
        return relatedPath.get();
    }

    /**
     * Copies each file to the application path recorded as its key; a target that resolves outside
     * the application directory, or any copy failure, is logged and only that file is skipped.
     */
    private static void copyResourceFiles(List<DefaultKeyValue<String, File>> resourceFiles) {
        if (CollectionUtils.isNotEmpty(resourceFiles)) {
            for (DefaultKeyValue<String, File> entry : resourceFiles) {
                try {
                    File applicationDir = new File(com.torrerio.services.util.Tool.getApplicationPath("")).getCanonicalFile();
                    File targetFile = new File(com.torrerio.services.util.Tool.getApplicationPath(entry.getKey())).getCanonicalFile();
                    if (!targetFile.toPath().startsWith(applicationDir.toPath())) {
                        throw new IOException("Resource path is outside the application directory: " + entry.getKey());
                    }
                    FileUtils.copyFile(entry.getValue(), targetFile);
                } catch (IOException e) {
                    logError(e);
                }
            }
        }
    }

    /**
     * Logs the message at warn level and the full stack trace at debug level only.
     */
    private static void logError(Exception e) {
        logger.warn(e.getMessage());
        logger.debug(e.getMessage(), e);
    }

    /**
     * Parses a folder's item.json into an ImportArchive: null when the folder is null or the file
     * cannot be read, an archive without resource when the type is not importable or does not fit
     * clazz, otherwise the resource plus the files its type needs.
     */
    @SuppressWarnings("unchecked")
    private static <T> ImportArchive<T> readImportArchive(File importDir, Class<T> clazz) {
        if (importDir == null) {
            return null;
        }

        File importJsonFile = new File(importDir, itemJsonFileName);
        try {
            ImportArchive<T> importArchive = new ImportArchive<>();
            JSONObject jsonObject = JSON.parseObject(FileUtils.readFileToString(importJsonFile, StandardCharsets.UTF_8));
            ResourceType resourceType = jsonObject.getObject(resourceTypeKey, ResourceType.class);
            Class<?> importClass = resourceClasses.get(resourceType);
            // A null type fails the contains test first, so resourceClasses is not consulted and
            // the empty archive is returned.
            if (!importableResourceTypes.contains(resourceType) || !clazz.isAssignableFrom(importClass)) {
                // 不处理
                return importArchive;
            }
            importArchive.resource = jsonObject.getObject(resourceObjectKey, clazz);
            Optional.ofNullable(jsonObject.getString(thumbnailKey)).ifPresent(path -> {
                File thumbnail = new File(importDir, path);
                // The thumbnail is kept only when its path stays inside the import folder;
                // otherwise the resource is imported without one.
                if (FilePathUtils.directoryContains(importDir, thumbnail)) {
                    importArchive.thumbnailFile = thumbnail;
                }
            });
            if (ResourceType.MAP.equals(resourceType)) {
                importArchive.webMapFile = new File(importDir, webMapJsonFileName);
                // For maps, marker icon paths come first and sprite paths are appended, giving one
                // list that importViewerMap later splits by file name.
                importArchive.resourceFiles = collectResourceFiles(jsonObject.getObject(markerIconsKey, new TypeReference<ArrayList<String>>() {
                }), importDir);
                if (importArchive.resourceFiles != null) {
                    importArchive.resourceFiles.addAll(collectResourceFiles(jsonObject.getObject(spritesKey, new TypeReference<ArrayList<String>>() {
                    }), importDir));
                } else {
                    importArchive.resourceFiles = collectResourceFiles(jsonObject.getObject(spritesKey, new TypeReference<ArrayList<String>>() {
                    }), importDir);
                }
            }
            if (ResourceType.MAP_DASHBOARD.equals(resourceType)) {
                importArchive.resourceFiles = collectResourceFiles(jsonObject.getObject(staticResourcesKey, new TypeReference<ArrayList<String>>() {
                }), importDir);
            }
            if (ResourceType.SERVICE.equals(resourceType)) {
                // Only service folders carry an encoded credential; it is decoded here and
                // imported together with the service.
                importArchive.credential = CredentialUtil.decodeCredential(jsonObject.getString(credentialKey));
            }

            return importArchive;
        } catch (IOException e) {
            logError(e);
            return null;
        }
    }

    /**
     * Locates each listed file by the part after the last slash inside the import folder and pairs
     * it with the full original path, e.g. static/icons/pin.png maps to importDir/pin.png; a path
     * without a slash points at the folder itself and is skipped as not a file.
     */
    private static List<DefaultKeyValue<String, File>> collectResourceFiles(List<String> resourceFilePaths, File importDir) {
        List<DefaultKeyValue<String, File>> resourceFiles = new ArrayList<>();
        if (CollectionUtils.isNotEmpty(resourceFilePaths)) {
            for (String imageFilePath : resourceFilePaths) {
                File imageFile = new File(importDir, StringUtils.substringAfterLast(imageFilePath, "/"));
                if (imageFile.exists() && imageFile.isFile()) {
                    resourceFiles.add(new DefaultKeyValue<>(imageFilePath, imageFile));
                }
            }
        }
        return resourceFiles;
    }

    /**
     * Looked up once from the structured data storage context and cached in the static field for
     * later imports.
     */
    private static StructureddataComponent getStructureddataComponent() {
        if (structureddataComponent == null) {
            structureddataComponent = getApplicationContext().getBean(StructureddataComponent.class);
        }
        return structureddataComponent;
    }

    /**
     * The bean factory of the context registered as structureddata_storage_context is fetched on
     * first use and then cached.
     */
    private static ApplicationContext getApplicationContext() {
        if (applicationContext == null) {
            applicationContext = DatabaseContextContainer.getInstance().get("structureddata_storage_context").getBeanFactory();
        }
        return applicationContext;
    }

    /**
     * Parsed content of one import folder: resource stays null for skipped types, webMapFile is
     * set only for maps, resourceFiles only for maps and dashboards, and credential only for
     * services.
     */
    private static class ImportArchive<T> {
        T resource;
        File thumbnailFile;
        File webMapFile;
        List<DefaultKeyValue<String, File>> resourceFiles;
        Credential credential;
    }
}
