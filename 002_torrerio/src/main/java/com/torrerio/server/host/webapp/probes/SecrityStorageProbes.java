/*
 * Probes the SQL security-information store as a data source. The parent's init runs first, and
 * its connection pool info is then replaced with the connection info from the security storage
 * setting when that setting is SQL-based.
 */
package com.torrerio.server.host.webapp.probes;

import com.torrerio.server.config.Config;
import com.torrerio.server.config.SQLSecurityInfoStorageSetting;
import com.torrerio.server.resource.ProbesResource;
import com.torrerio.services.util.ResourceManager;

public class SecrityStorageProbes extends DataSourceProbes {
    private static final ResourceManager resourceManager = new ResourceManager(ProbesResource.class);

    @Override
    public void init(Config config) {
        // If the storage setting is not SQL-based or has no connection info, whatever the parent's
        // init set is kept.
        super.init(config);
        if (config != null && config.getSecuritySetting() != null
                && config.getSecuritySetting().storageSetting != null
                && config.getSecuritySetting().storageSetting instanceof SQLSecurityInfoStorageSetting
                && ((SQLSecurityInfoStorageSetting) config.getSecuritySetting().storageSetting).getConnInfo() != null) {
            setConnectionPoolInfo(((SQLSecurityInfoStorageSetting) config.getSecuritySetting().storageSetting)
                    .getConnInfo());
        }
    }

    @Override
    public String getServiceName() {
        return resourceManager.getMessage(ProbesResource.SecurityStorageName);
    }
}
