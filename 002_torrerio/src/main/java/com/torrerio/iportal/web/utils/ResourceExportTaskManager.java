/*
 * Runs resource exports in the background and keeps the details of each user's latest export in a
 * static map keyed by user name. runResourceExportTask stores a RUNNING entry under a random
 * 8-character export id and then submits the work to a pool of five threads. The worker writes
 * every resource under <temp>/iportal-resource-export/<user>/<exportId>/exported-resources, zips
 * that folder into a file beside it, deletes the folder and sets the status back to IDLE.
 * getLatestExportPackageFile builds the same path again from the stored id. setInstance can
 * replace the singleton, and dispose stops the pool.
 */
package com.torrerio.iportal.web.utils;

import cn.hutool.crypto.digest.DigestUtil;

import com.torrerio.iportal.web.commontypes.LatestExportedResource;
import com.torrerio.iportal.web.commontypes.ResourceDependency;
import com.torrerio.iportal.web.commontypes.ResourceExportDetails;
import com.torrerio.services.util.NamedThreadFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.RandomStringUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * 资源导出任务内存型管理类
 */
public class ResourceExportTaskManager {

    /**
     * Each new export by a user replaces that user's previous entry, so only the latest export is
     * tracked. The map is static, so an instance installed through setInstance still sees the same
     * entries.
     */
    private static final ConcurrentHashMap<String, ResourceExportDetails> exportDetailsByUser = new ConcurrentHashMap<>();

    /**
     * The directory layout built under this root must match the one getLatestExportPackageFile
     * builds, or the finished package will not be found.
     */
    private static final File exportRootDir = new File(FileUtils.getTempDirectory(), "iportal-resource-export");

    /**
     * At most five exports run at the same time, and further submissions wait in the pool's queue.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(5,
                    new NamedThreadFactory("iPortalResourceExportRunner"));

    private static ResourceExportTaskManager instance = new ResourceExportTaskManager();

    private ResourceExportTaskManager() {
    }

    public static ResourceExportTaskManager getInstance() {
        return instance;
    }

    public static void setInstance(ResourceExportTaskManager instance) {
        ResourceExportTaskManager.instance = instance;
    }

    public ResourceExportDetails getResourceExportDetails(String currentUserName) {
        // A user with no export gets a fresh IDLE object, and that default is not put into the
        // map.
        return exportDetailsByUser.getOrDefault(currentUserName, new ResourceExportDetails(ResourceExportDetails.ExportStatus.IDLE));
    }

    public void runResourceExportTask(List<ResourceDependency> dependencies, String currentUserName,
                                      String epkgPassword) {
        // When the list is null or empty, or the user is null, no status is recorded and nothing
        // is submitted.
        if (!CollectionUtils.isNotEmpty(dependencies) || currentUserName == null) {
            return;
        }
        // The random id gives every export its own directory, so two exports by the same user do
        // not write into the same tree.
        String exportId = RandomStringUtils.randomAlphanumeric(8);
        ResourceExportDetails details = new ResourceExportDetails(ResourceExportDetails.ExportStatus.RUNNING, exportId,
                        System.currentTimeMillis(), new ArrayList<>());
        // The entry is stored before submitting, so a status query made right after this call
        // already sees RUNNING.
        exportDetailsByUser.put(currentUserName, details);
        executor.submit(() -> {
            try {
                File userDir = new File(exportRootDir, currentUserName);
                File exportIdDir = new File(userDir, exportId);
                File exportedResourcesDir = new File(exportIdDir, "exported-resources");
                File resourcesSubdir = new File(exportedResourcesDir, "resources");

                for (ResourceDependency resource : dependencies) {
                    // This name must match the one exportResourceItemToDirectory uses for a
                    // top-level item. For example, type MAP with id 12 gives resources/MAP-12.
                    File resourceIdDir = new File(resourcesSubdir, resource.resourceType.name() + "-" + resource.resourceId);
                    // A null directory name selects the top-level layout: the item goes under
                    // resources and its dependencies go under repository.
                    ResourceExportUtil.exportResourceItemToDirectory(resource, exportedResourcesDir, null);
                    // The resourceId property is left out of the serialized dependency tree.
                    ResourceExportUtil.saveObjectToFile(resource, Collections.singletonList("resourceId"), new File(resourceIdDir, "dependency-tree.json"));
                    // saveObjectToFile logs its errors and swallows them, so whether item.json
                    // exists is the only success signal for each resource.
                    boolean isExportSucceed = new File(resourceIdDir, "item.json").exists();
                    details.latestExportedResources.add(new LatestExportedResource(resource.resourceType, resource.resourceId, isExportSucceed));
                }
                ResourceExportUtil.saveObjectToFile("V1", new File(exportedResourcesDir, "version"));
                // The zip sits beside exported-resources inside the export-id directory, so
                // deleting the folder afterwards leaves the package in place.
                String exportedPkgPath = exportedResourcesDir.getAbsolutePath() + ".zip";
                // The password and its MD5 hex are both passed on; both are null when no password
                // is given.
                boolean createSuccess = ZipFileUtil.compressionFolder(exportedResourcesDir, new File(exportedPkgPath), epkgPassword, epkgPassword != null ? DigestUtil.md5Hex(epkgPassword) : null);
                if (!createSuccess) {
                    // 创建资源包失败时，将全部资源的导出状态都标为失败
                    for (LatestExportedResource exportedResource : details.latestExportedResources) {
                        exportedResource.isExportSucceed = false;
                    }
                }
                FileUtils.deleteQuietly(exportedResourcesDir);
            } finally {
                // Because this runs in finally, the status returns to IDLE even when the worker
                // throws, and the export id and resource list stay for later queries.
                details.exportStatus = ResourceExportDetails.ExportStatus.IDLE;
            }
        });
    }

    public Optional<File> getLatestExportPackageFile(String currentUserName) {
        ResourceExportDetails exportDetails = getResourceExportDetails(currentUserName);
        // Returns nothing while an export is running or when no export id is recorded.
        if (ResourceExportDetails.ExportStatus.RUNNING.equals(exportDetails.exportStatus) || StringUtils.isBlank(exportDetails.latestExportId)) {
            return Optional.empty();
        }
        File userDir = new File(exportRootDir, currentUserName);
        File exportIdDir = new File(userDir, exportDetails.latestExportId);
        File exportedResourcesDir = new File(exportIdDir, "exported-resources");
        String exportedPkgPath = exportedResourcesDir.getAbsolutePath() + ".zip";
        File exportedResourcesPackage = new File(exportedPkgPath);
        // Also empty when zipping failed and no package was written.
        return exportedResourcesPackage.exists() ? Optional.of(exportedResourcesPackage) : Optional.empty();
    }

    public void dispose() {
        // Running and queued exports still finish, but the pool accepts no new tasks.
        executor.shutdown();
    }
}
