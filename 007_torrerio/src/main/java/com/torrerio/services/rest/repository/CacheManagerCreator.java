/*
 * Creates Ehcache CacheManager instances, registers them by name in a static map and keeps one
 * lazily created singleton. Every create and newInstance path ends in createManager. Under the
 * CacheManager.class lock, it returns the manager already registered for the name or builds a new
 * one, initializes it and registers it. A new manager comes from a supplied Configuration, or uses
 * disk persistence under a directory built from the application path, the temp directory,
 * Tool.EHCACHE_PATH and the name. The remove, close and destroy methods unregister managers under
 * the same lock. The close-by-name and destroy methods also clear the singleton field when it
 * holds the affected manager.
 */
package com.torrerio.services.rest.repository;

import com.torrerio.services.util.ProductTypeUtil;
import com.torrerio.services.util.Tool;

import java.io.File;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.ehcache.CacheManager;
import org.ehcache.CachePersistenceException;
import org.ehcache.Status;
import org.ehcache.config.Configuration;
import org.ehcache.config.builders.CacheManagerBuilder;
import org.ehcache.core.EhcacheManager;
import org.ehcache.xml.XmlConfiguration;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CacheManagerCreator {
    /**
     * a singleton instance of this manager.
     *
     */
    private static volatile CacheManager singletonManager;
    private static final Logger logger = LoggerFactory.getLogger(CacheManager.class);
    public static final String DEFAULT_NAME = "__DEFAULT__";

    /**
     * Read and filled inside createManager under the CacheManager.class lock. The remove and close
     * methods change it under the same lock.
     */
    private static final Map<String, CacheManager> managers = new HashMap<String, CacheManager>();

    /**
     * 加载配置文件 初始化一个单例的cacheManager
     *
     * @param configurationFileURL
     * @return
     * @throws CacheException
     */
    public static CacheManager create(URL configurationFileURL) throws CacheException {
        // Once the singleton exists, every create overload returns it, whatever URL, name or path
        // is passed. This first check skips the lock. volatile makes the manager assigned under
        // the lock visible here.
        if (singletonManager != null) {
            logger.debug("Attempting to create an existing singleton. Existing singleton returned.");
            return singletonManager;
        }
        synchronized (CacheManager.class) {
            if (singletonManager == null) {
                // A null name means the default name. If createManager already holds a manager
                // under it, that manager is returned and this XML configuration is ignored.
                Configuration configuration = new XmlConfiguration(configurationFileURL);
                singletonManager = createManager(configuration, null, null, "");
            } else {
                logger.debug("Attempting to create an existing singleton. Existing singleton returned.");
            }
            return singletonManager;
        }
    }

    /**
     * 创建一个使用默认配置的单例的CacheManager<BR>
     *
     * @throws CacheException
     */
    public static CacheManager create() throws CacheException {
        if (singletonManager != null) {
            logger.debug("Attempting to create an existing singleton. Existing singleton returned.");
            return singletonManager;
        }
        synchronized (CacheManager.class) {
            if (singletonManager == null) {
                // createManager takes the same lock again, which Java monitors allow.
                singletonManager = newInstance();
            } else {
                logger.debug("Attempting to create an existing singleton. Existing singleton returned.");
            }
            return singletonManager;
        }

    }

    /**
     * 创建一个具有单例的CacheManager实例<BR>
     *
     * @param cacheName  缓存的名称，应能够标识资源的作用
     * @param diskpath   缓存在硬盘上的持久化路径
     * @throws CacheException
     */
    public static CacheManager create(String cacheName, String diskpath) throws CacheException {
        if (singletonManager != null) {
            logger.debug("Attempting to create an existing singleton. Existing singleton returned.");
            return singletonManager;
        }
        synchronized (CacheManager.class) {
            if (singletonManager == null) {
                singletonManager = newInstance(cacheName, diskpath);
            } else {
                logger.debug("Attempting to create an existing singleton. Existing singleton returned.");
            }
            return singletonManager;
        }
    }

    /**
     * Factory method to create a CacheManager.<br>
     *
     */
    public static CacheManager newInstance() throws CacheException {
        return createManager(null, null, null, "Creating new CacheManager with default config");
    }

    /**
     * Factory method
     *
     * @param cacheName
     * @param diskpath
     * @return CacheManager
     * @throws CacheException
     */
    public static CacheManager newInstance(String cacheName, String diskpath) throws CacheException {
        return createManager(null, cacheName, diskpath, "Creating new CacheManager with default config");
    }

    /**
     * Factory method
     *
     * @param cacheName
     * @return CacheManager
     * @throws CacheException
     */
    public static CacheManager newInstance(String cacheName) throws CacheException {
        return createManager(null, cacheName, null, "Creating new CacheManager with default config");
    }

    /**
     * Factory method
     *
     * @param configuration
     * @param cacheName
     * @return
     * @throws CacheException
     */
    public static CacheManager newInstance(Configuration configuration, String cacheName) throws CacheException {
        return createManager(configuration, cacheName, null, "Creating new CacheManager with Configuration Object");
    }

    /**
     * Factory method
     *
     * @param configuration
     * @param cacheName
     * @param diskpath
     * @return
     * @throws CacheException
     */
    public static CacheManager newInstance(Configuration configuration, String cacheName, String diskpath) throws CacheException {
        return createManager(configuration, cacheName, diskpath, "Creating new CacheManager with Configuration Object");
    }

    /**
     * Returns the registered manager for the name without checking its status or the other
     * arguments. A supplied configuration wins over diskpath, which only shapes the persistence
     * directory when no configuration is given.
     */
    private static CacheManager createManager(Configuration configuration, String name, String diskpath, String logInfo) throws CacheException {
        String cachePath = Tool.getApplicationPath(diskpath);
        synchronized (CacheManager.class) {
            if (name == null) {
                // A null name becomes __DEFAULT__, with the product type appended under iPortal,
                // so the two modes get separate default managers and directories.
                name = (ProductTypeUtil.ProductType.iPortal.equals(ProductTypeUtil.getProductType()) ? DEFAULT_NAME + ProductTypeUtil
                        .getProductType() : DEFAULT_NAME);
            }
            CacheManager manager = managers.get(name);
            if (manager == null) {
                logger.debug(logInfo);
                if (configuration == null) {
                    if (cachePath == null) {
                        cachePath = System.getProperty("java.io.tmpdir");
                    }
                    if (!cachePath.endsWith(File.separator)) {
                        cachePath += File.separator;
                    }
                    if (!StringUtils.isEmpty(Tool.EHCACHE_PATH)) {
                        cachePath += Tool.EHCACHE_PATH + File.separator;
                    }
                    // Example: if Tool.getApplicationPath gives null, java.io.tmpdir is /tmp, the
                    // separator is '/' and EHCACHE_PATH is "ec", the directory becomes
                    // /tmp/ec/__DEFAULT__.
                    cachePath += name;
                    manager = CacheManagerBuilder.newCacheManagerBuilder()
                            .with(CacheManagerBuilder.persistence(cachePath))
                            .build();
                } else {
                    manager = CacheManagerBuilder.newCacheManager(configuration);
                }
                // The builders return managers not yet started; init makes the returned manager
                // usable before callers ask it for caches.
                if (manager.getStatus() == Status.UNINITIALIZED) {
                    manager.init();
                }
                managers.put(name, manager);
            }
            return manager;
        }
    }

    /**
     * Remove the named manager from the manager set. 如果集合managers中存在name对应的CacheManager，则从集合中删除它。<br>
     *
     */
    public static void removeManager(String name) {
        // Only unregisters: the manager stays open and the singleton field is untouched.
        synchronized (CacheManager.class) {
            if (managers.containsKey(name)) {
                managers.remove(name);
            }
        }
    }

    /**
     * Remove the manager from the manager set. 如果集合managers中存在cacheManager，则从集合中删除它。
     *
     * @param cacheManager
     */
    public static void removeManager(CacheManager cacheManager) {
        synchronized (CacheManager.class) {
            for (Map.Entry<String, CacheManager> entry : managers.entrySet()) {
                if (entry.getValue() == cacheManager) {
                    managers.remove(entry.getKey());
                    // Stopping right after the remove means the loop never resumes iterating a
                    // HashMap it has just changed, which would throw. Only the first entry holding
                    // this instance goes.
                    break;
                }
            }
        }
    }

    /**
     * 关闭值(即CacheManager) 从传进来的key去查找需要关闭的manager,从集合中找到需要关闭的CacheManager实例并关闭，并将key从集合中删除。<br>
     * 如果名称不是当前缓存管理的名称，则忽略。<br>
     *
     * @param name, CacheManager的名称或别名。
     */
    public static void closeManager(String name) {
        // Unknown names are ignored. The singleton field is cleared if it holds the closed manager.
        synchronized (CacheManager.class) {
            // close runs before removal, so if close throws the name stays registered.
            if (managers.containsKey(name)) {
                CacheManager manager = managers.get(name);
                if (manager == singletonManager) {
                    singletonManager = null;
                }
                manager.close();
                managers.remove(name);
            }
        }
    }

    /**
     * 关闭传进来的CacheManager 先将其从集合managers中删除，若其已初始化则再将其关闭。<br>
     *
     * @param cacheManager,待关闭的cacheManager
     */
    public static void closeManager(CacheManager cacheManager) {
        // Identity match as in removeManager; an unregistered manager is still closed. The
        // singleton field is not cleared here; destroyManager does that itself.
        synchronized (CacheManager.class) {
            for (Map.Entry<String, CacheManager> entry : managers.entrySet()) {
                if (entry.getValue() == cacheManager) {
                    managers.remove(entry.getKey());
                    break;
                }
            }
        }
        // Closing happens outside the lock and is skipped while the status is UNINITIALIZED.
        if (cacheManager.getStatus() != Status.UNINITIALIZED) {
            cacheManager.close();
        }
    }

    /**
     * 如果缓存管理器是单例的，那么从单例的引用中移除，再关闭并销毁其持久化数据。<br>
     */
    public static void destroyManager(CacheManager cacheManager) throws CachePersistenceException {
        if (cacheManager != null) {
            // The cast requires an EhcacheManager. destroy runs after closeManager because Ehcache
            // removes persistent data only from a manager that is no longer running.
            EhcacheManager ehcacheManager = (EhcacheManager) cacheManager;
            if (cacheManager == singletonManager) {
                singletonManager = null;
            }
            closeManager(cacheManager);
            ehcacheManager.destroy();
        }
    }

    /**
     * Same as create(): the default-configuration singleton.
     */
    public static CacheManager getInstance() throws CacheException {
        return create();
    }
}
