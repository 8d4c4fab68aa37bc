package com.torrerio.services.rest.repository;

import com.torrerio.services.repository.RepositoryProvider;
import com.torrerio.services.util.LogUtil;

import org.slf4j.cal10n.LocLogger;

/**
 * 创建仓库提供者的实例。
 */
public class RepositoryProviderFactory {
    private static final LocLogger logger = LogUtil.getLocLogger(RepositoryProviderFactory.class);

    /**
     * A new provider made with the class's public no-argument constructor; null (after a log) when
     * the class is null or cannot be built.
     */
    public RepositoryProvider newInstance(Class<? extends RepositoryProvider> providerClass) {
        if (providerClass == null) {
            return null;
        }
        try {
            return providerClass.getConstructor().newInstance();
        } catch (ReflectiveOperationException | RuntimeException e) {
            logger.warn("cannot create repository provider " + providerClass.getName() + ": " + e.getMessage(), e);
            return null;
        }
    }
}
