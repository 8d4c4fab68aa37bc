/*
 * Serializes start and update on one lock, while config and status are volatile so that config()
 * and status() can read them without locking. Applying a config pushes its provider class and
 * setting into the shared TempObjRepository and judges success by whether the repository is active
 * afterwards. Status is LOADING during the switch and then becomes OK or INVALID. Only a config
 * that activates the repository is kept as a copy and sent to the listener, and through update it
 * is also written by the ConfigWriter.
 */
package com.torrerio.server.impl.repository;

import com.torrerio.server.config.ConfigWriter;
import com.torrerio.server.config.RepositoryConfig;
import com.torrerio.server.config.RepositoryConfigListener;
import com.torrerio.server.config.RepositoryManager;
import com.torrerio.server.config.RepositoryStatus;
import com.torrerio.server.impl.resource.Resource;
import com.torrerio.services.event.EventUtils;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.TempObjRepository;
import com.torrerio.services.rest.repository.EhcacheRepoProvider;
import com.torrerio.services.rest.repository.EhcacheRepoSetting;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.restlet.data.Status;
import org.slf4j.cal10n.LocLogger;

public class RepositoryManagerImpl implements RepositoryManager {
    private static ResourceManager resourceManager = new ResourceManager("com.torrerio.server.impl.ServiceBeanBuilder");
    private static LocLogger logger = LogUtil.getLocLogger(RepositoryManagerImpl.class,
            RepositoryManagerImpl.resourceManager);
    private volatile RepositoryConfig config;
    private volatile RepositoryStatus status;
    private ConfigWriter configWriter;
    private Lock lock = new ReentrantLock();
    private volatile TempObjRepository tempObjRepository = TempObjRepository.getInstance();
    private RepositoryConfigListener configListener = EventUtils.getDelegate(RepositoryConfigListener.class);

    public RepositoryManagerImpl(RepositoryConfig config, ConfigWriter configWriter) {
        this.config = config;
        this.configWriter = configWriter;
        // Status starts as INVALID until start or update applies a config.
        this.status = RepositoryStatus.INVALID;
    }

    @Override
    public void start() {
        lock.lock();
        try {
            // With no stored config, a default Ehcache config is recorded and announced to the
            // listener without being applied.
            if (config == null) {
                status = RepositoryStatus.LOADING;
                config = new RepositoryConfig();
                config.impl = EhcacheRepoProvider.class;
                config.setting = EhcacheRepoSetting.defaultSetting();
                // The repository already runs this default; applying it again would close the
                // cache manager that the new provider shares with the old one.
                status = tempObjRepository.isActivate() ? RepositoryStatus.OK : RepositoryStatus.INVALID;
                configListener.onConfigUpdated(config);
            } else {
                applyConfig(this.config, false);
            }
        } finally {
            lock.unlock();
        }

    }

    /**
     * Rejects a config that leaves the repository inactive by throwing a 400 error, after first
     * reactivating the repository if it had been active before. The stored config stays as it was,
     * because applyConfig keeps a config only on success, and only an accepted config is
     * persisted.
     */
    public void update(RepositoryConfig config) {
        lock.lock();
        try {
            boolean activeState = tempObjRepository.isActivate();
            this.applyConfig(config, true);
            if (!tempObjRepository.isActivate()) {
                if (activeState) {
                    tempObjRepository.activate(true);
                }
                throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, "RepositoryConfig illeagal");
            } else {
                configWriter.updateRepoConfig(config);
            }
        } finally {
            lock.unlock();
        }
    }

    @Override
    public RepositoryConfig config() {
        return this.config;
    }

    public RepositoryStatus status() {
        return status;
    }

    private void applyConfig(RepositoryConfig config, boolean throwExceptionIfFailed) {
        status = RepositoryStatus.LOADING;
        // The listener receives the argument while the field holds a copy, so later changes to the
        // caller's object do not alter the stored config.
        tempObjRepository.update(config.impl, config.setting);
        boolean active = tempObjRepository.isActivate();
        status = active ? RepositoryStatus.OK : RepositoryStatus.INVALID;
        if (!active) {
            // The message argument is the config still stored, not the rejected one, since
            // this.config is replaced only on success.
            logger.warn(resourceManager.getMessage(Resource.LoadRepository_Failed.name(),
                    new RepositoryConfig[] { this.config }));
        } else {
            this.config = config.copy();
            configListener.onConfigUpdated(config);
        }
    }
}
