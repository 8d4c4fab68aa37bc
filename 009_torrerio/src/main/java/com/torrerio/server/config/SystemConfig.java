/*
 * A read-only view of server-wide configuration. It extends ServiceStorageConfig with getters for
 * properties, meta info, hosts, storage settings, HAR logging, query filtering, scheduled restart
 * and backup, workers, repository, license, service instances and file upload.
 */
package com.torrerio.server.config;

import com.torrerio.services.components.commontypes.ClassicLicenseSetting;
import com.torrerio.services.components.commontypes.UploadFileSetting;

import java.util.List;
import java.util.Map;

public interface SystemConfig extends ServiceStorageConfig {
    Map<String, String> getProperties();

    MetaInfo getConfigMetaInfo();

    List<HostInfo> getHostInfos();

    List<StorageSetting> getStorageSettings();

    /**
     * Looks up one StorageSetting by its id. What comes back for an unknown id is up to the
     * implementation.
     */
    StorageSetting getStorageSetting(String storageId);

    HarLogConfig getHarLogConfig();

    QueryFilterConfig getQueryFilterConfig();

    ScheduledRestartSetting getScheduledRestartSetting();

    ScheduledBackupSetting getScheduledBackupSetting();

    MultiWorkerSetting getMultiWorkerSetting();

    RepositoryConfig getRepositoryConfig();

    ClassicLicenseSetting getClassicLicenseSetting();

    ServiceInstanceManager getServiceInstanceManager();

    UploadFileSetting getUploadFileSetting();
}
