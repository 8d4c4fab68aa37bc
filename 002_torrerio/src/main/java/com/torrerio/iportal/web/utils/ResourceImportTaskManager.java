/*
 * Runs resource imports in the background and keeps the details of each user's latest import in a
 * static map keyed by user name. runResourceImportTask checks the required components, stores a
 * RUNNING entry with the package id and start time, and submits a job to a pool of five threads.
 * The job passes the components and the unpacked package directory to
 * ResourceImportUtil.importResourceItems and stores the returned list. It then sets the status
 * back to IDLE and deletes the package's parent directory. getResourceImportDetails reads the
 * status, setInstance can replace the singleton, and dispose stops the pool.
 */
package com.torrerio.iportal.web.utils;

import com.torrerio.iportal.web.commontypes.ResourceImportDetails;
import com.torrerio.iportal.web.components.CredentialComponent;
import com.torrerio.iportal.web.components.DataItemComponent;
import com.torrerio.iportal.web.components.MapDashboardComponent;
import com.torrerio.iportal.web.components.SceneInfoComponent;
import com.torrerio.iportal.web.components.ServiceInfoComponent;
import com.torrerio.iportal.web.components.ViewerMapComponent;
import com.torrerio.iportal.web.components.WebMapComponent;
import com.torrerio.iportal.web.components.impl.SpritesStorageComponentWrapper;
import com.torrerio.services.util.NamedThreadFactory;

import java.io.File;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.ObjectUtils;

/**
 * 资源导入队列管理类
 */
public class ResourceImportTaskManager {

    /**
     * Each new import by a user replaces that user's previous entry.
     */
    private static final ConcurrentHashMap<String, ResourceImportDetails> importDetailsByUser = new ConcurrentHashMap<>();

    /**
     * At most five imports run at the same time, and further submissions wait in the queue.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(5,
                    new NamedThreadFactory("iPortalResourceImportRunner"));

    private static ResourceImportTaskManager instance = new ResourceImportTaskManager();

    private ResourceImportTaskManager() {
    }

    public static ResourceImportTaskManager getInstance() {
        return instance;
    }

    public static void setInstance(ResourceImportTaskManager instance) {
        ResourceImportTaskManager.instance = instance;
    }

    public ResourceImportDetails getResourceImportDetails(String currentUserName) {
        // A user with no import gets a fresh IDLE object, and that default is not stored in the
        // map.
        return importDetailsByUser.getOrDefault(currentUserName, new ResourceImportDetails(ResourceImportDetails.ImportStatus.IDLE));
    }

    public void runResourceImportTask(ViewerMapComponent viewerMapComponent, WebMapComponent webMapComponent,
                                      ServiceInfoComponent serviceInfoComponent, CredentialComponent credentialComponent,
                                      DataItemComponent dataItemComponent, SceneInfoComponent sceneInfoComponent,
                                      MapDashboardComponent mapDashboardComponent,
                                      SpritesStorageComponentWrapper spritesStorageComponentWrapper,
                                      File exportedResourcesRootDir, Integer packageId, String currentUserName) {
        // 校验参数
        if (!ObjectUtils.allNotNull(viewerMapComponent, webMapComponent, serviceInfoComponent, dataItemComponent,
                        mapDashboardComponent, exportedResourcesRootDir, packageId, currentUserName)) {
            // credentialComponent, sceneInfoComponent and spritesStorageComponentWrapper are not
            // checked and may be null. When the check fails, no status is recorded and nothing
            // runs.
            return;
        }
        ResourceImportDetails details = new ResourceImportDetails(ResourceImportDetails.ImportStatus.RUNNING,
                        packageId, System.currentTimeMillis());
        // The entry is stored before submitting, so an immediate status query already sees
        // RUNNING.
        importDetailsByUser.put(currentUserName, details);
        executor.submit(() -> {
            try {
                List latestImportedResources = ResourceImportUtil.importResourceItems(viewerMapComponent,
                                webMapComponent, serviceInfoComponent, credentialComponent, dataItemComponent,
                                sceneInfoComponent, mapDashboardComponent, spritesStorageComponentWrapper,
                                exportedResourcesRootDir, currentUserName);
                // The list is assigned only when the import returns normally.
                details.latestImportedResources = latestImportedResources;
            } finally {
                details.importStatus = ResourceImportDetails.ImportStatus.IDLE;
                // This deletes the parent of the root directory whether or not the import
                // succeeded. The caller must therefore place the unpacked package in a directory
                // of its own.
                FileUtils.deleteQuietly(exportedResourcesRootDir.getParentFile());
            }
        });
    }

    public void dispose() {
        // Running and queued imports still finish, but the pool accepts no new tasks.
        executor.shutdown();
    }
}
