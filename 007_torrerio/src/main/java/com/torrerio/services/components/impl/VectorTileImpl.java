/*
 * Routes vector tile requests (MVT tiles, SDF fonts, sprite JSON and images, styles and tile
 * parameters) by map name to the TiledVectorProvider in the component context whose getNames list
 * contains that name. When no provider matches, it throws. The context can arrive through the
 * one-argument constructor, which also caches provider names at once. It can also arrive through
 * setComponentContext, which resolves a VectorTileConfig and leaves names to load on the first
 * getVectorTileNames call. The names list is shared state, guarded by the volatile namesLoaded
 * flag and double-checked locking.
 */
package com.torrerio.services.components.impl;

import com.torrerio.services.components.Component;
import com.torrerio.services.components.ComponentContext;
import com.torrerio.services.components.ComponentContextAware;
import com.torrerio.services.components.MapException;
import com.torrerio.services.components.VectorTile;
import com.torrerio.services.components.VectorTileConfig;
import com.torrerio.services.components.commontypes.VectorStyle;
import com.torrerio.services.components.commontypes.VectorStyleParameter;
import com.torrerio.services.components.commontypes.VectorStyleType;
import com.torrerio.services.components.commontypes.VectorTileParameter;
import com.torrerio.services.components.spi.Disposable;
import com.torrerio.services.components.spi.ProviderSelector;
import com.torrerio.services.components.spi.TiledVectorProvider;
import com.torrerio.services.components.tilecache.ImageTileCache;
import com.torrerio.services.components.tilecache.UTFGridTileCache;
import com.torrerio.services.components.tilecache.VectorTileCache;
import com.torrerio.services.tilesource.TileSourceInfo;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.apache.commons.lang3.Validate;
import org.slf4j.cal10n.LocLogger;

/**
 * The annotation declares TiledVectorProvider as the provider type and VectorTileNameMapping as
 * the class that reports this component's names.
 */
@Component(providerTypes = {TiledVectorProvider.class},
    optional = false, nameMapping = VectorTileNameMapping.class,
    type = "VectorTile")
public class VectorTileImpl implements ComponentContextAware, VectorTile, Disposable {

    // Message bundle for every exception and log text below, looked up by key with arguments
    // filled in.
    private static final ResourceManager resources = new ResourceManager("com.torrerio.services.components.components");
    private static final LocLogger logger  = LogUtil.getLocLogger(VectorTileImpl.class, resources);
    // Cache of provider names, filled once by loadProviders or loadNames. It is final because
    // loadNames also uses it as its lock object. Duplicates are kept: two providers that both list
    // "roads" put it in twice.
    private final List<String> names = new ArrayList<>();
    // Message key used only when getVectorTileParameter finds no provider for a name.
    private final String nullParameterKey = "VectorTileImpl.getVectorTileParameter.null";
    private ComponentContext context;
    // Volatile so that the unlocked first check in loadNames sees a true written by another thread
    // inside the lock.
    private volatile boolean namesLoaded = false;
    // Holds the providers captured by the constructor. It starts as an empty list, so dispose()
    // does nothing when only setComponentContext was used.
    private List<TiledVectorProvider> providers = new ArrayList<>();

    // Set only by setComponentContext, so it stays null when the object was built with the
    // one-argument constructor.
    private VectorTileConfig config;

    public VectorTileImpl() {
    }

    // Rejects a null context with IllegalArgumentException before anything is stored.
    public VectorTileImpl(ComponentContext tempContext) {
        if(tempContext == null){
            throw new IllegalArgumentException(resources.getMessage("VectorTileImpl.create.argument.mapContext.null"));
        }
        this.context = tempContext;
        this.loadProviders(context);
    }


    // Collects the names of each provider in context order. If getProviders returns null,
    // namesLoaded stays false, so loadNames can still try again later.
    private void loadProviders(ComponentContext context) {
        providers = context.getProviders(TiledVectorProvider.class);
        if(providers != null) {
            for(int i =0; i < providers.size(); i++) {
                names.addAll(providers.get(i).getNames());
            }
            namesLoaded = true;
        }
    }

    @Override
    public void dispose() {
        // Releases only the list captured at construction and leaves other providers in the
        // context alone.
        dispose(false);
    }

    /**
     * 释放 provider 资源
     * @param disposeProvidersInContext false 表示只释放构造时直接获取的 provider。
     */
    public void dispose(boolean disposeProvidersInContext) {
        disposeProviders(providers);
        // With the flag set, the context is queried again, so providers added after construction
        // are released as well.
        if (disposeProvidersInContext && this.context != null) {
            List<TiledVectorProvider> providers = this.context.getProviders(TiledVectorProvider.class);
            disposeProviders(providers);
        }
    }

    // Only providers that implement Disposable are released. Each exception is logged as a warning
    // and swallowed, so one failing provider does not stop the rest.
    private void disposeProviders(List<TiledVectorProvider> list) {
        if (list == null) {
            return;
        }
        for (TiledVectorProvider provider : list) {
            if (provider instanceof Disposable) {
                try {
                    ((Disposable) provider).dispose();
                } catch (Exception e) {
                    logger.warn(e.getMessage(), e);
                }
            }
        }
    }

    // The font and sprite methods signal an unknown map name with the unchecked
    // IllegalArgumentException. The tile and style methods use the checked MapException instead.
    @Override
    public byte[] getMVTFonts(String mapName, String fontstack, String range) {
        TiledVectorProvider provider = getProvider(mapName);
        if (Objects.isNull(provider)) {
            throw new IllegalArgumentException(resources.getMessage("VectorTileImpl.getmapProvider.null", mapName));
        }
        return provider.getSDFFonts(fontstack, range);
    }

    @Override
    public String getMVTSpriteJson(String mapName, String spriteName) {
        TiledVectorProvider provider = getProvider(mapName);
        if (Objects.isNull(provider)) {
            throw new IllegalArgumentException(resources.getMessage("VectorTileImpl.getmapProvider.null", mapName));
        }
        return provider.getMVTSpriteJson(mapName,spriteName);
    }

    @Override
    public byte[] getMVTSpriteResource(String mapName, String spriteName) {
        TiledVectorProvider provider = getProvider(mapName);
        if (Objects.isNull(provider)) {
            throw new IllegalArgumentException(resources.getMessage("VectorTileImpl.getmapProvider.null", mapName));
        }
        return provider.getMVTSpriteResource(mapName,spriteName);
    }

    @Override
    public byte[] getMVTTile(VectorTileParameter vectorTileParameter) throws MapException {
        //输入参数检查
        checkParameter(vectorTileParameter,"vectorTileParameter");
        // A null parameter is already rejected with IllegalArgumentException, so MapException here
        // means only that no provider serves the name.
        TiledVectorProvider provider = getProvider(vectorTileParameter.name);
        if (Objects.isNull(provider)) {
            String message = resources.getMessage("VectorTileImpl.getmapProvider.null", vectorTileParameter.name);
            throw new MapException(message);
        }
        return provider.getMVTTile(vectorTileParameter);
    }

    /**
     * 获取样式
     *
     * @param mapName     地图名称
     * @param layers      获取样式的图层列表
     * @param styleFormat 样式格式
     * @return 查询到的样式
     * @throws MapException 当对应的 provider 不存在时抛出异常
     */
    @Override
    public VectorStyle getVectorStyle(String mapName, String[] layers, VectorStyleType styleFormat) throws MapException {

        TiledVectorProvider provider = getProvider(mapName);
        if (Objects.isNull(provider)) {
            String message = resources.getMessage("VectorTileImpl.getmapProvider.null", mapName);
            throw new MapException(message);
        }
        return provider.getVectorStyle(mapName, layers,styleFormat);
    }

    /**
     * 获取样式
     *
     * @param vectorStyleParameter 样式参数
     * @return 查询到的样式
     * @throws MapException 当对应的 provider 不存在时抛出异常
     */
    @Override
    public VectorStyle getVectorStyle(VectorStyleParameter vectorStyleParameter) throws MapException {
        // Looks the provider up by the parameter's mapName and hands it the whole parameter
        // object.
        TiledVectorProvider provider = getProvider(vectorStyleParameter.mapName);
        if (Objects.isNull(provider)) {
            String message = resources.getMessage("VectorTileImpl.getmapProvider.null", vectorStyleParameter.mapName);
            throw new MapException(message);
        }
        return provider.getVectorStyle(vectorStyleParameter);
    }

    @Override
    public String[] listMVTSprites(String mapName) {
        TiledVectorProvider provider = getProvider(mapName);
        if (Objects.isNull(provider)) {
            throw new IllegalArgumentException(resources.getMessage("VectorTileImpl.getmapProvider.null", mapName));
        }
        return provider.listMVTSprites(mapName);
    }


    /**
     * 检查参数是否合法
     *
     * @param parameters    检查的参数
     * @param parameterName 参数名
     */
    private void checkParameter(Object parameters, String parameterName) {
        //不能为空
        if (Objects.isNull(parameters)) {
            String message = resources.getMessage("VectorTileImpl.parameter.null", parameterName);
            throw new IllegalArgumentException(message);
        }
    }

    /**
     * 根据瓦片名称获取对应的provider
     *
     * @param name 瓦片名称
     * @return 符合该名称的provider。如没有则为null
     */
    protected TiledVectorProvider getProvider(String name) {
        // Asks the context for one provider filtered by a single VectorTileNameSelector. A null
        // result means no provider lists the name. Without a context it throws
        // IllegalStateException instead of returning null.
        TiledVectorProvider provider = null;
        if (context == null) {
            throw new IllegalStateException(resources.getMessage("VectorTileImpl.getprovider.null"));
        }
        // 筛选出名称相同的provider
        VectorTileNameSelector selector = new VectorTileNameSelector(name);
        List<ProviderSelector> selectors = new ArrayList<>();
        selectors.add(selector);
        provider = context.getProvider(TiledVectorProvider.class, selectors);
        return provider;
    }

    @Override
    public List<String> getVectorTileNames() {
        // Loads names lazily if needed, then returns a fresh copy, so callers cannot change the
        // cache.
        loadNames();
        return getMapNames();
    }

    /**
     * 根据瓦片名获取瓦片参数信息
     *
     * @param name 瓦片名称
     * @return 瓦片参数信息
     */
    @Override
    public VectorTileParameter getVectorTileParameter(String name) {
        // The missing provider is logged as a warning before the exception is thrown, so it shows
        // up in logs even if the caller swallows it.
        TiledVectorProvider provider = getProvider(name);
        if (Objects.isNull(provider)) {
            String message = resources.getMessage(nullParameterKey, name);
            logger.warn(message);
            throw new IllegalArgumentException(message);
        }
        return provider.getVectorTileParameter(name);
    }

    // Returns a new list each time; it is empty when no names are cached yet.
    protected List<String> getMapNames() {
        List<String> names = new ArrayList<>();
        if (this.names!= null && !this.names.isEmpty()) {
            names.addAll(this.names);
        }
        return names;
    }

    // Double-checked loading. For example, two threads call this at once: the first fills names
    // inside the lock, and the second re-checks namesLoaded there and returns, so no name is added
    // twice. With no context it returns early and leaves namesLoaded false.
    private void loadNames(){
        if(namesLoaded){
            return;
        }
        if(context == null){
            return;
        }

        synchronized (names) {
            if (namesLoaded) {
                return;
            }
            // Names are gathered in a local list and added in one step. If a provider throws
            // partway through, the cache stays untouched and namesLoaded stays false.
            ArrayList<String> nameList = new ArrayList<>();
            context.getProviders(TiledVectorProvider.class).forEach(provider -> {
                // Null providers and null name lists are skipped instead of failing the whole
                // load.
                if (provider == null) {
                    return;
                }
                List<String> names = provider.getNames();
                if (names != null) {
                    nameList.addAll(names);
                }
            });
            names.addAll(nameList);
            namesLoaded = true;
        }
    }

    @Override
    public void setComponentContext(ComponentContext context) {
        // Passes null for the three cache arguments, and the overload's body does not use them.
        setComponentContext(context, null, null,null);
    }

    protected void setComponentContext(ComponentContext context,
                                       ImageTileCache<TileSourceInfo> imageTileCache,
                                       UTFGridTileCache<TileSourceInfo> utfGridTileCache,
                                       VectorTileCache<TileSourceInfo> vectorTileCache) {
        // A null context fails here with Validate's NullPointerException.
        Validate.notNull(context);
        this.context = context;

        // The config is resolved after the context is stored, because resolveConfig reads
        // this.context.
        this.config = resolveConfig();
    }

    // Uses the VectorTileConfig registered in the context if there is one. Otherwise it builds a
    // default instance with the no-argument constructor.
    private VectorTileConfig resolveConfig() {
        VectorTileConfig config = null;
        // 从 context 中获取用户定义的配置信息。
        config = context.getConfig(VectorTileConfig.class);
        if (config == null) {
            // 创建默认的缓存配置。
            config = createDefaultConfig();
        }
        return config;
    }

    /**
     * 创建默认的缓存配置。
     */
    private VectorTileConfig createDefaultConfig() {
        return new VectorTileConfig();
    }

    protected VectorTileConfig getVectorTileConfig() {
        return this.config;
    }
}
