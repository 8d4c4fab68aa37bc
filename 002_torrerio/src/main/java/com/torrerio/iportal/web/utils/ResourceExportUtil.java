/*
 * Writes one resource and its exportable dependencies into a directory as JSON files plus copied
 * application files. exportResourceItemToDirectory writes item.json with the type, name, resource
 * object and thumbnail. It adds material by type: web map JSON, marker icons and sprites for maps;
 * metadata and paged table records, or the stored file, for data; static files for dashboards; and
 * the credential for services. It then calls exportDependencies, which calls it back for each
 * dependency not yet written. File errors are logged and swallowed rather than raised. The
 * structured-data component and its Spring context are looked up on first use and cached in static
 * fields.
 */
package com.torrerio.iportal.web.utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SimplePropertyPreFilter;
import com.torrerio.iportal.database.DatabaseContextContainer;
import com.torrerio.iportal.structureddata.commontypes.RecordSearchParameter;
import com.torrerio.iportal.structureddata.component.StructureddataComponent;
import com.torrerio.iportal.web.commontypes.DataItem;
import com.torrerio.iportal.web.commontypes.ResourceDependency;
import com.torrerio.iportal.web.commontypes.ResourceEntity;
import com.torrerio.iportal.web.rest.resources.IPortalResource;
import com.torrerio.iportal.web.utils.filestorage.StorageManager;
import com.torrerio.iportal.web.utils.filestorage.interfaces.Storage;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.Tool;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.cal10n.LocLogger;
import org.springframework.context.ApplicationContext;

/**
 * 资源导出工具类
 */
public class ResourceExportUtil {

    private static final ResourceManager resourceManager = new ResourceManager(IPortalResource.class);
    private static final LocLogger logger = LogUtil.getLocLogger(ResourceExportUtil.class, resourceManager);
    private static final String itemFileName = "item.json";
    private static final String webmapFileName = "webmap.json";
    /**
     * Listed in item.json as ./sprite.png and ./sprite.json.
     */
    private static final String spritePrefix = "sprite";
    private static final String pngExtension = ".png";
    private static final String jsonExtension = ".json";
    /**
     * Filled on first use by getApplicationContext and kept afterwards.
     */
    private static ApplicationContext applicationContext;
    private static StructureddataComponent structureddataComponent;

    private ResourceExportUtil() {
    }

    /**
     * A blank resourceDirName means a top-level item: it goes to directory/resources/<TYPE>-<id>,
     * and its dependencies go to directory/repository. A non-blank name is the recursive
     * dependency case: the item goes to directory/<name>, and its own dependencies go into the
     * same directory, so all of them share one flat repository.
     */
    public static void exportResourceItemToDirectory(ResourceDependency resourceItem, File directory, String resourceDirName) {

        // A null item or null directory writes nothing.
        if (!ObjectUtils.allNotNull(resourceItem, directory)) {
            return;
        }
        File itemDir;
        if (StringUtils.isNotBlank(resourceDirName)) {
            itemDir = new File(directory, resourceDirName);
        } else {
            File resourceTypeDir = new File(directory, "resources");
            itemDir = new File(resourceTypeDir, getDependencyDirName(resourceItem));
        }
        // The reference stays null unless the thumbnail was found and copied, and item.json then
        // records a null thumbnail.
        AtomicReference<String> thumbnailName = copyThumbnail(resourceItem.thumbnail, itemDir);
        Map<String, Object> resourceItemInfo = buildItemInfo(resourceItem.resourceType, resourceItem.resourceName, resourceItem.resourceObject, thumbnailName.get());
        // 资源类型为地图时，导出地图 json 及其使用的标注图标和地图样式文件
        if (ResourceEntity.ResourceType.MAP.equals(resourceItem.resourceType) && resourceItem.additionalInfo != null) {
            // saveObjectToFile writes a String as it is, so the web map JSON is not encoded a
            // second time.
            saveObjectToFile(resourceItem.additionalInfo.getString("webmap"), new File(itemDir, webmapFileName));
            List<String> markerIcons = JSON.parseArray(resourceItem.additionalInfo.getString("markerIconsUsedByWebMap"), String.class);
            resourceItemInfo.put("markerIcons", markerIcons);
            copyApplicationFiles(markerIcons, itemDir);
            List<String> spriteFileNames = new ArrayList<>();
            List<String> spriteUrlsUsedByWebMap = JSON.parseArray(resourceItem.additionalInfo.getString("spritesUsedByWebMap"), String.class);
            if (CollectionUtils.isNotEmpty(spriteUrlsUsedByWebMap)) {
                copyApplicationFiles(spriteUrlsUsedByWebMap, itemDir);
                // These fixed names are recorded whenever the sprite list is not empty; the copied
                // files keep their own names.
                spriteFileNames.add("./" + spritePrefix + pngExtension);
                spriteFileNames.add("./" + spritePrefix + jsonExtension);
            }
            // Every map item gets a sprites entry, which is an empty list when there are no sprite
            // URLs.
            resourceItemInfo.put("sprites", spriteFileNames);
        }
        if (ResourceEntity.ResourceType.DATA.equals(resourceItem.resourceType) && resourceItem.additionalInfo != null) {
            // The data item type decides between a table export and a stored-file export.
            DataItem.DataItemType type = resourceItem.additionalInfo.getObject("type", DataItem.DataItemType.class);
            if (DataItem.DataItemType.STRUCTUREDDATA.equals(type)) {
                // 导出表数据
                exportDataTable(resourceItem.resourceId.toString(), itemDir);
            } else {
                // 导出数据文件
                String storageId = resourceItem.additionalInfo.getString("storageId");
                // A null or blank storageId makes getStorage fall back to the default storage.
                exportDataFile(resourceItem.resourceName, storageId, itemDir);
            }
        }
        if (ResourceEntity.ResourceType.MAP_DASHBOARD.equals(resourceItem.resourceType) && resourceItem.additionalInfo != null) {
            List<String> staticResourceUrls = JSON.parseArray(resourceItem.additionalInfo.getString("staticResourceUrlsUsedByDashboard"), String.class);
            resourceItemInfo.put("staticResources", staticResourceUrls);
            copyApplicationFiles(staticResourceUrls, itemDir);
        }
        if (ResourceEntity.ResourceType.SERVICE.equals(resourceItem.resourceType) && resourceItem.additionalInfo != null) {
            // The credential value is copied unchanged from additionalInfo into item.json.
            resourceItemInfo.put("credential", resourceItem.additionalInfo.get("credential"));
        }
        // item.json is written after the type-specific files and before any dependency is
        // exported.
        saveObjectToFile(resourceItemInfo, new File(itemDir, itemFileName));

        // 导出资源的依赖项
        exportDependencies(resourceItem.dependencies,
                        StringUtils.isNotBlank(resourceDirName) ? directory : new File(directory, "repository"));
    }

    /**
     * The caller passes X/repository for a top-level item, or the repository directory itself from
     * a nested call.
     */
    private static void exportDependencies(List<ResourceDependency> dependencies, File parentDir) {
        if (CollectionUtils.isEmpty(dependencies) || parentDir == null) {
            return;
        }
        for (ResourceDependency dependency : dependencies) {
            // 导出依赖的子资源
            String resourceDirName = getDependencyDirName(dependency);
            // Only exportable dependencies are written. The directory name is stored on the
            // dependency before the existence check, so it is set even when that dependency is
            // skipped as already present.
            if (Boolean.TRUE.equals(dependency.exportable)) {
                dependency.dependencyId = resourceDirName;
                // For parentDir X/repository, dependency DATA-5 is skipped if X/resources/DATA-5
                // or X/repository/DATA-5 exists. item.json is written before recursing, so shared
                // dependencies and cycles are written only once.
                File resourceTypeDir = new File(parentDir.getParentFile(), "resources");
                if (!new File(resourceTypeDir, resourceDirName).exists() && !new File(parentDir, resourceDirName).exists()) {
                    exportResourceItemToDirectory(dependency, parentDir, resourceDirName);
                }
            }
        }
    }

    private static String getDependencyDirName(ResourceDependency dependency) {
        // For example, type MAP with id 12 gives "MAP-12".
        return dependency.resourceType.name() + "-" + dependency.resourceId;
    }

    /**
     * The id prefix selects the storage: "relationship_" uses the RS storage, "tile_" uses the
     * tile storage, and anything else, including null or blank, uses the default storage.
     */
    private static Storage getStorage(String id) {
        Storage storage = null;
        if (StringUtils.isNotBlank(id) && id.startsWith("relationship_")) {
            storage = StorageManager.getInstance().getRSStorageInstance();
        }
        if (StringUtils.isNotBlank(id) && id.startsWith("tile_")) {
            storage = StorageManager.getInstance().getTileStorageInstance();
        }
        if (storage == null) {
            storage = StorageManager.getInstance().getStorageInstance();
        }
        return storage;
    }

    private static void copyApplicationFiles(List<String> appFileUrls, File directory) {
        if (!CollectionUtils.isNotEmpty(appFileUrls)) {
            return;
        }
        for (String iconUrl : appFileUrls) {
            // Paths that do not resolve to a regular file are skipped. Files are copied into the
            // directory root under their own names, so two URLs ending in the same file name end
            // up as one file.
            Optional.ofNullable(getApplicationFile(iconUrl)).ifPresent(file -> copyFile(file, directory));
        }
    }

    public static void exportDataFile(String dataName, String storageId, File itemDir) {
        File dataFile = new File(itemDir, dataName);

        try {
            String itemDirPath = itemDir.getCanonicalPath();
            // The canonical path must lie strictly inside itemDir, so a name like "../x" is
            // rejected. The separator is appended so that a sibling such as "itemDir2" does not
            // pass the prefix check.
            if (!dataFile.getCanonicalPath().startsWith(itemDirPath.endsWith(File.separator) ? itemDirPath : itemDirPath + File.separator)) {
                throw new IOException("Invalid data file name: " + dataName);
            }
            // touch creates the missing parent directories and the file before the stream opens
            // it.
            FileUtils.touch(dataFile);
            try (FileOutputStream outputStream = new FileOutputStream(dataFile)) {
                getStorage(storageId).output(storageId, outputStream, 0L, -1L, null);
            }
        } catch (IOException e) {
            // The failure is only logged, so the export goes on and the data file may be missing
            // or empty.
            logger.warn(e.getMessage());
            logger.debug(e.getMessage(), e);
        }
    }

    private static void exportDataTable(String dataId, File itemDir) {
        StructureddataComponent structureddataComponent = getStructureddataComponent();
        // When there is no metadata, nothing is written for this item.
        Optional.ofNullable(structureddataComponent.getDataMetaInfoWithAllFields(dataId)).ifPresent(metaInfo -> {
            saveObjectToFile(metaInfo, new File(itemDir, "data-meta-info.json"));
            String dataTableName = metaInfo.getString("tablename");
            if (StringUtils.isNotBlank(dataTableName)) {
                File dataTableRecordsDir = new File(itemDir, "data-records");
                RecordSearchParameter param = new RecordSearchParameter();
                param.currentPage = 1;
                param.dataTableName = dataTableName;
                // Records are saved 1000 per file, from data-records-1.json upward, and the first
                // empty page sets the page to -1, which ends the loop. With 2500 records, pages 1
                // to 3 are written and page 4 stops it.
                param.pageSize = 1000;
                do {
                    List<?> records = structureddataComponent.getDataRecordsWithAllFields(param);
                    if (CollectionUtils.isNotEmpty(records)) {
                        saveObjectToFile(records, new File(dataTableRecordsDir, "data-records-" + param.currentPage + ".json"));
                        param.currentPage++;
                    } else {
                        param.currentPage = -1;
                    }
                } while (param.currentPage > 0);
            }
        });
    }

    public static void saveObjectToFile(Object object, File file) {
        saveObjectToFile(object, null, file);
    }

    /**
     * Nothing is written when the file is null or is an existing directory. Strings are written as
     * they are; other objects go through fastjson with the listed property names left out. Any
     * exception is logged and swallowed, so the caller cannot tell that a write failed.
     */
    public static void saveObjectToFile(Object object, List<String> excludeFields, File file) {
        if (file == null || file.isDirectory()) {
            return;
        }
        try {
            SimplePropertyPreFilter propertyPreFilter = new SimplePropertyPreFilter();
            if (CollectionUtils.isNotEmpty(excludeFields)) {
                propertyPreFilter.getExcludes().addAll(excludeFields);
            }
            // writeStringToFile creates missing parent directories and replaces any existing
            // content.
            FileUtils.writeStringToFile(file,
                            object instanceof String ? (String) object : JSON.toJSONString(object, propertyPreFilter), StandardCharsets.UTF_8);
        } catch (Exception e) {
            logger.warn(e.getMessage());
            logger.debug(e.getMessage(), e);
        }
    }

    private static File getApplicationFile(String appFileRelativePath) {
        // The relative path is resolved against the application path, and the result is null
        // unless it names a regular file.
        File file = new File(Tool.getApplicationPath(appFileRelativePath));
        if (file.isFile()) {
            return file;
        }
        return null;
    }

    private static AtomicReference<String> copyThumbnail(String thumbnailUrl, File itemDir) {
        // An AtomicReference is used because the lambdas cannot assign a local variable. It stays
        // empty when the URL is not a static-resource path, the file is missing, or the copy
        // fails.
        AtomicReference<String> currentThumbnailName = new AtomicReference<>();
        ParseResourceContentUtil.getStaticResourceRelativePath(thumbnailUrl).ifPresent(relativePath -> {
            Optional.ofNullable(getApplicationFile(relativePath)).ifPresent(thumbnailFile -> {
                if (copyFile(thumbnailFile, itemDir)) {
                    currentThumbnailName.set(thumbnailFile.getName());
                }
            });
        });
        return currentThumbnailName;
    }

    private static boolean copyFile(File sourceFile, File destDir) {
        try {
            FileUtils.copyFileToDirectory(sourceFile, destDir);
            return true;
        } catch (IOException e) {
            logger.warn(e.getMessage());
            logger.debug(e.getMessage(), e);
        }
        return false;
    }

    private static Map<String, Object> buildItemInfo(ResourceEntity.ResourceType type, String name, Object resourceObject, String thumbnail) {
        Map<String, Object> newItem = new HashMap<>();
        newItem.put("resourceType", type);
        newItem.put("resourceName", name);
        newItem.put("resourceObject", resourceObject);
        newItem.put("thumbnail", thumbnail);
        return newItem;
    }

    /**
     * Fetched once from the structured-data storage context's bean factory, then reused.
     */
    private static StructureddataComponent getStructureddataComponent() {
        if (ResourceExportUtil.structureddataComponent == null) {
            ResourceExportUtil.structureddataComponent =
                            getApplicationContext().getBean(StructureddataComponent.class);
        }
        return ResourceExportUtil.structureddataComponent;
    }

    private static ApplicationContext getApplicationContext() {
        if (ResourceExportUtil.applicationContext == null) {
            // The bean factory comes from the database context registered as
            // "structureddata_storage_context".
            ResourceExportUtil.applicationContext =
                            DatabaseContextContainer.getInstance().get("structureddata_storage_context").getBeanFactory();
        }
        return ResourceExportUtil.applicationContext;
    }

}
