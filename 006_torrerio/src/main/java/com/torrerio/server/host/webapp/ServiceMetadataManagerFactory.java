/*
 * Finds a ServiceMetadataManager through java.util.ServiceLoader on first use and caches it in a
 * static field, so every caller in the JVM shares one instance. Lookups after the first found
 * provider return the cached one without locking.
 */
package com.torrerio.server.host.webapp;

import com.torrerio.server.api.ServiceMetadataManager;

import java.util.Iterator;
import java.util.ServiceLoader;

/**
 * 取得服务元数据管理器：由类路径上 META-INF/services 声明的实现提供，没有声明时为 null
 */
public class ServiceMetadataManagerFactory {
    /**
     * volatile lets threads that skip the synchronized block see a fully constructed instance
     * under double-checked locking.
     */
    private static volatile ServiceMetadataManager instance;

    public static ServiceMetadataManager getInstance() {
        if (instance == null) {
            synchronized (ServiceMetadataManagerFactory.class) {
                if (instance == null) {
                    // ServiceLoader.load uses the thread context class loader. Only the first
                    // provider it yields is taken, and any others are ignored.
                    Iterator<ServiceMetadataManager> it = ServiceLoader.load(ServiceMetadataManager.class).iterator();
                    // With no provider, instance stays null, so every later call repeats the
                    // lookup under the lock.
                    if (it.hasNext()) {
                        instance = it.next();
                    }
                }
            }
        }
        return instance;
    }
}
