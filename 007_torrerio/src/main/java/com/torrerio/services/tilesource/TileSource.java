/*
 * Picks and drives the TileSourceProvider for a TileSourceInfo. Class loading reads an optional
 * Spring context of provider beans and scans the impl package for annotated provider classes, plus
 * an optional realspace provider. connect disconnects any previous provider, then takes a
 * UserDefined type from those scanned classes and any other type from the Spring bean named after
 * the type. The listener methods do nothing when there is no provider, while getTilesets,
 * getTileset, getTilesetsCount and refresh dereference it and need a provider in place first. Only
 * connect and disConnect hold the lock.
 */
package com.torrerio.services.tilesource;

import com.google.common.collect.Lists;
import com.torrerio.services.components.commontypes.TilesetQueryParameter;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.Tool;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

import org.slf4j.cal10n.LocLogger;
import org.springframework.beans.BeansException;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * Use for create TileSource Provider.<br>
 * <p>
 * According tileSourceInfo config, use supports TileSources {@link TileSourceType} to create the provider.<br>
 * <p>
 * 多次调用 {@link #connect(TileSourceInfo)} 后，后面的连接会覆盖前面的链接。<br>
 */
public class TileSource<T extends TileSourceInfo> {

    private static final String PROVIDER_CONFIG_PATH = "com/torrerio/services/tilesource/impl/tilesourceProviders.xml";
    private static final String PROVIDER_PACKAGE = "com.torrerio.services.tilesource.impl";
    private static ClassPathXmlApplicationContext springContext;
    /**
     * Starts empty, so if listing the package fails before the reassignment below, no extended
     * providers are registered.
     */
    private static List<Class<?>> extendedProviderClasses = Lists.newArrayList();


    /**
     *
     * Return TileSourceProviders by annotation {@link TileSourceProviderAnnotation}. <br>
     *
     */
    public static List<Class<?>> extendedTileSourceProviders(){
        // Returns the live list, so changes made by callers alter what connect searches.
        return extendedProviderClasses;
    }

    private static ResourceManager resourceManager = new ResourceManager("resource/TileSource");
    /**
     * Declared before the static block, so the logger exists when that block logs a failure.
     */
    private static LocLogger logger = LogUtil.getLocLogger(TileSourceContainer.class, resourceManager);
    private TileSourceProvider<T> provider;
    private ReentrantLock lock = new ReentrantLock();
    private T tileSourceInfo;

    static {
        // When the context cannot be built, springContext stays null, and connect then fails for
        // every type but UserDefined.
        try {
            springContext = new ClassPathXmlApplicationContext(PROVIDER_CONFIG_PATH);
        } catch (BeansException be) {
            // the provider configuration is optional
        }

        try {
            List<URL> resourceList = Tool.listResource(PROVIDER_PACKAGE.replace(".", "/"));
            extendedProviderClasses = new ArrayList<Class<?>>();
            for (URL resource : resourceList) {
                String resourcePath = resource.getPath();
                // Takes the last path segment and keeps only .class files, stripping the
                // 6-character suffix: "Foo.class" becomes "Foo".
                String resourceShortName = resourcePath.substring(resourcePath.lastIndexOf('/') + 1);
                if (!resourceShortName.endsWith(".class")) {
                    continue;
                }
                String className = resourceShortName.substring(0, resourceShortName.length() - 6);
                // This class is never loaded or registered by the scan.
                if ("HazelcastTileset".equals(className)) {
                    continue;
                }
                Class<?> extendedProviderClass = Tool.safeClassForName(PROVIDER_PACKAGE + "." + className);
                // Only classes that load and carry TileSourceProviderAnnotation are registered.
                if (extendedProviderClass != null && extendedProviderClass.isAnnotationPresent(TileSourceProviderAnnotation.class)) {
                    TileSourceProviderAnnotation providerAnnotation = extendedProviderClass.getAnnotation(TileSourceProviderAnnotation.class);
                    if (providerAnnotation != null) {
                        extendedProviderClasses.add(extendedProviderClass);
                    }
                }
            }
            // Added without an annotation check, but connect only picks a class whose annotation
            // is present, so this one is chosen only if annotated.
            final Class<?> realspaceProviderClass = Tool.safeClassForName("com.torrerio.services.providers.LocalRealspaceProvider");
            if (realspaceProviderClass != null) {
                extendedProviderClasses.add(realspaceProviderClass);
            }
        } catch (IOException ex) {
            // A listing failure is only logged.
            logger.warn("Could not load TileSources user extended ", ex);
        }
    }

    /**
     * 连接 TileSource<br>
     * 通过 TileSourceInfo 中的 TileSourceType 找到对应的 TileSources Provider , 通过 Provider 的connect方式建立连接。
     *
     * @param tileSourceInfo {@link TileSourceInfo}
     * @return 是否连接成功
     * @see TileSourceInfo
     * @see TileSourceProvider
     */
    public boolean connect(T tileSourceInfo) {
        if (tileSourceInfo == null) {
            throw new IllegalArgumentException("tileSourceInfo null");
        }
        if (tileSourceInfo.getType() == null) {
            throw new IllegalArgumentException("tileSourceInfo type null");
        }
        // Stored before the lock and before success is known, so getTileSourceInfo returns it even
        // when connect returns false.
        this.tileSourceInfo = tileSourceInfo;

        try {
            lock.lock();
            // The old provider is dropped before the new lookup, so a failed connect leaves no
            // provider and isConnected false.
            if (provider != null) {
                provider.disConnect();
                provider = null;
            }
            TileSourceProviderAnnotation providerAnnotation = null;
            if (tileSourceInfo.getType() == TileSourceType.UserDefined) {
                try {
                    for (Class<?> extendedProviderClass : extendedProviderClasses) {
                        providerAnnotation = extendedProviderClass.getAnnotation(TileSourceProviderAnnotation.class);
                        // The first match in list order wins, and isAssignableFrom lets a provider
                        // declared for a supertype accept a subclass of info.
                        if (providerAnnotation != null && providerAnnotation.infoType().isAssignableFrom(tileSourceInfo.getClass())) {
                            // Each connect instantiates a fresh provider; a class that is not a
                            // TileSourceProvider is skipped and the search goes on.
                            Object object = extendedProviderClass.newInstance();
                            if (object instanceof TileSourceProvider) {
                                provider = (TileSourceProvider<T>) object;
                                break;
                            }
                        }
                    }
                } catch (InstantiationException ex) {
                    logger.warn("Can not create TileSourceProvider of " + tileSourceInfo.getType(), ex);
                } catch (IllegalAccessException ex) {
                    logger.warn("Can not create TileSourceProvider of " + tileSourceInfo.getType(), ex);
                }
            } else {
                // The bean name is the enum constant's name, e.g. THREEDTILES.
                provider = this.getProviderBean(tileSourceInfo.getType().name());
            }
            if (provider == null) {
                return false;
            }
            // The provider stays set even when its connect returns false.
            return provider.connect(tileSourceInfo);
        } finally {
            lock.unlock();
        }
    }

    /**
     * 获取对应的 TileSource 提供者。
     *
     * @return {@link TileSourceProvider}
     */
    public TileSourceProvider<T> getProvider() {
        // Null before any connect and after a failed one.
        return provider;
    }

    /**
     * 新增可用性变更监听器。<br>
     *
     * @param listener 可用性监听器
     * @see RemoteTileSourceAvailableListener
     */
    public void addAvailableListener(RemoteTileSourceAvailableListener listener) {
        // The listener goes to the current provider only and is not re-registered by a later
        // connect.
        if (provider != null) {
            provider.addAvailableListener(listener);
        }
    }

    /**
     * 新增变更监听器。<br>
     *
     * @param listener 变更监听器
     * @see RemoteTileSourceChangedListener
     */
    public void addChangedListener(RemoteTileSourceChangedListener listener) {
        if (provider != null) {
            provider.addChangedListener(listener);
        }
    }

    /**
     * 移除可用性变更监听器。<br>
     *
     * @param listener 可用性监听器
     * @see RemoteTileSourceAvailableListener
     */
    public void removeAvailableListener(RemoteTileSourceAvailableListener listener) {
        if (provider != null) {
            provider.removeAvailableListener(listener);
        }

    }

    /**
     * 移除变更监听器。<br>
     *
     * @param listener 变更监听器
     */
    public void removeChangedListener(RemoteTileSourceChangedListener listener) {
        if (provider != null) {
            provider.removeChangedListener(listener);
        }
    }

    /**
     * 断开 TileSource 的连接。
     *
     * @return 是否关闭成功
     */
    public boolean disConnect() {
        try {
            lock.lock();
            // Returns false if never connected; after a disconnect the provider object is kept, so
            // getProvider still returns it.
            if (provider == null) {
                return false;
            }
            return provider.disConnect();
        } finally {
            lock.unlock();
        }
    }

    /**
     * 获取数据源中的所有地图集。
     *
     * @return {@link Tileset}
     * @deprecated 方法新增tilesetToIndex索引{@link #getTilesets(TilesetQueryParameter)}
     */
    @Deprecated
    public Tileset<?, ?>[] getTilesets() {
        TilesetQueryParameter parameter = new TilesetQueryParameter();
        // Only the upper index is set, to Integer.MAX_VALUE, so the range is not capped from
        // above.
        parameter.tilesetToIndex = Integer.MAX_VALUE;
        return this.provider.getTilesets(parameter);
    }


    /**
     * 根据查询条件: {@link TilesetQueryParameter} 查询 {@link Tileset}.
     *
     * @param queryParameter 查询参数
     * @return {@link Tileset}
     */
    public Tileset<?, ?>[] getTilesets(TilesetQueryParameter queryParameter) {
        return this.provider.getTilesets(queryParameter);
    }

    /**
     * 获取 tileset 的数量
     *
     * @param queryParameter 查询参数
     * @return tileset 的数量
     */
    public int getTilesetsCount(TilesetQueryParameter queryParameter) {
        return this.provider.getTilesetsCount(queryParameter);
    }

    /**
     * 刷新 TileSource，不会重置 TileSourceInfo 的值。<br>
     */
    public void refresh() {
        provider.refresh();
    }

    /**
     * 获取 TileSource 的描述信息，{@link TileSourceInfo} 。<br>
     *
     * @return {@link TileSourceInfo}
     */
    public T getTileSourceInfo() {
        return tileSourceInfo;
    }

    /**
     * 根据需要的元数据信息 {@link MetaData} 获取 {@link Tileset}。<br>
     *
     * @param metaData
     * @param isReadOnly 是否获取服务创建、写数据使用.
     * @return {@link Tileset}
     */
    public Tileset<?, ?> getTileset(MetaData metaData, boolean isReadOnly) {
        return this.provider.getTileset(metaData, isReadOnly);
    }

    /**
     * 获得名称为tilesetName 的 {@link Tileset}。<br>
     *
     * @param tilesetName 地图集名称
     * @return {@link Tileset}
     */
    public Tileset<?, ?> getTileset(String tilesetName) {
        return this.provider.getTileset(tilesetName);
    }

    /**
     * @param providerName provider name
     * @return TileSourceProvider<T> Object
     */
    @SuppressWarnings("unchecked")
    TileSourceProvider<T> getProviderBean(String providerName) {
        if (springContext == null) {
            return null;
        }
        // Spring's getBean throws a BeansException when no bean has this name, and that propagates
        // out of connect after the lock is released.
        Object bean = springContext.getBean(providerName);
        if (bean instanceof TileSourceProvider<?>) {
            return (TileSourceProvider<T>) bean;
        }
        // A bean of the wrong type is logged with its name and class, and null makes connect
        // return false.
        logger.warn(resourceManager.getMessage("TileSource.TileSourceProvider.forType.notTileSourceProvider",
                new String[]{providerName, bean.getClass().getCanonicalName()}));
        return null;
    }

    /**
     * 判断连接是否已经建立。
     * @return 是否连接成功
     */
    public boolean isConnected(){
        // Without a provider this is false; otherwise it reports the provider's own state.
        return provider!=null?provider.isConnected():false;
    }
}
