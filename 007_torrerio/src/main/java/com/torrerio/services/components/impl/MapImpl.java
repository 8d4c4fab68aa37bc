/*
 * Routes map operations such as rendering, querying, measuring, tiling, styling and cache upkeep
 * to the MapProvider that serves the requested map name, after checking the arguments. Providers
 * come from one of two places: a MapContext given to the constructor, which fixes the provider
 * list and map names at once, or a ComponentContext set later through setComponentContext. The
 * component path also builds the image, vector and UTFGrid tile caches and the per-map
 * default-parameter generators from MapConfig. Image requests that match the map's default state
 * go to the inner TileOperator, which stitches cached or freshly rendered tiles and crops them to
 * the view; other requests go straight to the provider. Vector tiles and UTFGrids follow a similar
 * path of reading the cache, generating, then writing the cache, with expiry set in minutes by the
 * configuration.
 */
package com.torrerio.services.components.impl;

import com.google.common.collect.Lists;
import com.torrerio.services.components.CacheConfig;
import com.torrerio.services.components.CacheUpdateConfig;
import com.torrerio.services.components.Component;
import com.torrerio.services.components.ComponentContext;
import com.torrerio.services.components.ComponentContextAware;
import com.torrerio.services.components.Map;
import com.torrerio.services.components.MapConfig;
import com.torrerio.services.components.MapContext;
import com.torrerio.services.components.MapException;
import com.torrerio.services.components.Tileable;
import com.torrerio.services.components.Tiling;
import com.torrerio.services.components.commontypes.ChartFeatureInfoSpec;
import com.torrerio.services.components.commontypes.ChartFeatureQueryResult;
import com.torrerio.services.components.commontypes.ChartQueryParameterSet;
import com.torrerio.services.components.commontypes.Feature;
import com.torrerio.services.components.commontypes.FieldInfo;
import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.components.commontypes.ImageOutputOption;
import com.torrerio.services.components.commontypes.KeywordsQueryParameterSet;
import com.torrerio.services.components.commontypes.Layer;
import com.torrerio.services.components.commontypes.LayerFieldsQueryParameter;
import com.torrerio.services.components.commontypes.LayerType;
import com.torrerio.services.components.commontypes.MapCapability;
import com.torrerio.services.components.commontypes.MapImage;
import com.torrerio.services.components.commontypes.MapParameter;
import com.torrerio.services.components.commontypes.MeasureParameter;
import com.torrerio.services.components.commontypes.MeasureResult;
import com.torrerio.services.components.commontypes.OutputFormat;
import com.torrerio.services.components.commontypes.Overview;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.PrjCoordSys;
import com.torrerio.services.components.commontypes.QueryParameter;
import com.torrerio.services.components.commontypes.QueryParameterSet;
import com.torrerio.services.components.commontypes.QueryResult;
import com.torrerio.services.components.commontypes.Rectangle;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.commontypes.RectifyType;
import com.torrerio.services.components.commontypes.ResourceParameter;
import com.torrerio.services.components.commontypes.ResourceType;
import com.torrerio.services.components.commontypes.ReturnType;
import com.torrerio.services.components.commontypes.SpatialQueryMode;
import com.torrerio.services.components.commontypes.SymbolInfo;
import com.torrerio.services.components.commontypes.TileData;
import com.torrerio.services.components.commontypes.TileParameter;
import com.torrerio.services.components.commontypes.TileType;
import com.torrerio.services.components.commontypes.UGCMapLayer;
import com.torrerio.services.components.commontypes.UTFGridParameter;
import com.torrerio.services.components.commontypes.UTFGridResult;
import com.torrerio.services.components.commontypes.VectorStyle;
import com.torrerio.services.components.commontypes.VectorStyleParameter;
import com.torrerio.services.components.commontypes.VectorStyleType;
import com.torrerio.services.components.commontypes.VectorTileData;
import com.torrerio.services.components.commontypes.VectorTileParameter;
import com.torrerio.services.components.spi.AddSymbol;
import com.torrerio.services.components.spi.ChartMapProvider;
import com.torrerio.services.components.spi.Disposable;
import com.torrerio.services.components.spi.DynamicProjectionable;
import com.torrerio.services.components.spi.KeywordsQueryable;
import com.torrerio.services.components.spi.MapProvider;
import com.torrerio.services.components.spi.NotSupportedException;
import com.torrerio.services.components.spi.ProjectionExtent;
import com.torrerio.services.components.spi.SDFFontsSupportedProvider;
import com.torrerio.services.components.spi.SpritesSupportedProvider;
import com.torrerio.services.components.spi.SymbolFillAware;
import com.torrerio.services.components.spi.TiledVectorProvider;
import com.torrerio.services.components.spi.TilesetInfoAttainable;
import com.torrerio.services.components.spi.TilingProvider;
import com.torrerio.services.components.tilecache.DefaultImageTileCacheFactory;
import com.torrerio.services.components.tilecache.DefaultUTFGridTileCacheFactory;
import com.torrerio.services.components.tilecache.DefaultVectorTileCacheFactory;
import com.torrerio.services.components.tilecache.ImageTileCache;
import com.torrerio.services.components.tilecache.ImageTileCacheFactory;
import com.torrerio.services.components.tilecache.UTFGridTileCache;
import com.torrerio.services.components.tilecache.UTFGridTileCacheFactory;
import com.torrerio.services.components.tilecache.VectorTileCache;
import com.torrerio.services.components.tilecache.VectorTileCacheFactory;
import com.torrerio.services.components.vectortile.VectorTileGeneratorFactory;
import com.torrerio.services.tilesource.ImageMetaData;
import com.torrerio.services.tilesource.ImageTileInfo;
import com.torrerio.services.tilesource.MetaData;
import com.torrerio.services.tilesource.MongoDBTilesourceInfo;
import com.torrerio.services.tilesource.SMTilesTileSourceInfo;
import com.torrerio.services.tilesource.SVTilesTileSourceInfo;
import com.torrerio.services.tilesource.TileSourceInfo;
import com.torrerio.services.tilesource.TilesetInfo;
import com.torrerio.services.tilesource.UTFGridTileInfo;
import com.torrerio.services.tilesource.UTFGridTileSourceInfo;
import com.torrerio.services.tilesource.VectorMetaData;
import com.torrerio.services.tilesource.VectorTileInfo;
import com.torrerio.services.util.GeometryClipper;
import com.torrerio.services.util.GridShop;
import com.torrerio.services.util.IterableUtil;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.TileTool;
import com.torrerio.services.util.Tool;
import com.torrerio.services.wmts.ScaleMember;
import com.torrerio.services.wmts.TileMatrixSet;
import com.torrerio.services.wmts.WMTSMapUtil;
import com.torrerio.services.wmts.WellknownScale;
import com.torrerio.services.wmts.WellknownScaleSets;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;
import org.slf4j.cal10n.LocLogger;

/**
 * 地图组件默认实现类
 * 作用：从底图名称，得到维护这个底图component.provider，
 * 对于clustering模式，有负载均衡器指定在哪个component.provider上进行调用
 */
@Component(providerTypes = MapProvider.class,
        type = "Map",
        optional = false,
        nameMapping = MapNameMapping.class,
        digestMapping = MapDigestMapping.class)
public class MapImpl implements ComponentContextAware, Map, Tileable, Tiling, Disposable {

    protected static final String PROVIDER_FACTORY = "MapProviderFactory";

    /**
     * Supplies localized message text by key for exceptions and log entries; the logger on the
     * next line is built on the same resource manager.
     */
    private static final ResourceManager resourceManager = new ResourceManager("com.torrerio.services.components.components");
    private static final LocLogger logger = LogUtil.getLocLogger(MapImpl.class, resourceManager);

    /**
     * Set only by setComponentContext. When non-null it takes priority over mapContext for
     * provider lookup, configuration and map names.
     */
    private ComponentContext componentContext;
    /**
     * Set only by the one-argument constructor. When present, map names come from the snapshot
     * taken in initProviders and providers from the fixed providers list.
     */
    private MapContext mapContext;
    /**
     * Providers obtained from mapContext. It stays an empty list when clustering is on or when the
     * instance is built without a MapContext, so standalone lookups through it then find nothing.
     */
    private List<MapProvider> providers = new ArrayList<MapProvider>();
    /**
     * True when the mapContext property clustering equals true, ignoring case; in that case no
     * providers or names are loaded from the context.
     */
    private boolean clusteringEnabled = false;
    /* 缓存所有的底图名称*/
    private final List<String> mapNames = new ArrayList<String>();

    /**
     * Argument names and message keys handed to checkParameterNotNull and resourceManager, so that
     * each failure message names the offending argument.
     */
    private final String queryParameterSetName = "queryParameterSet";
    private final String queryParamsName = "queryParameterSet.queryParams";
    private final String queryParamsNullKey = "MapImpl.parameter.queryParameters.queryParams.null";
    private final String mapProviderNullKey = "MapImpl.getmapProvider.null";
    private final String mapParameterName = "mapParameter";
    private final String outputOptionName = "outputOption";
    /**
     * The three tile caches stay null unless setComponentContext sees the matching MapConfig
     * switch on, or a package-private setter installs one. The cached paths check for null before
     * use and throw IllegalStateException when a required cache is absent.
     */
    private ImageTileCache<TileSourceInfo> imageTileCache;
    private VectorTileCache<TileSourceInfo> vectorTileCache;
    private UTFGridTileCache<TileSourceInfo> utfGridTileCache;
    /* 底图名称和地图默认参数映射*/
    private final ConcurrentHashMap<String, DefaultMapParameterGenerator> defaultGenerators = new ConcurrentHashMap<String, DefaultMapParameterGenerator>();

    /**
     * Cache lifetime in minutes, taken from MapConfig.getExpired. Zero means entries never expire.
     * It is the only expiry for UTFGrid tiles and the fallback expiry for image and vector tiles.
     */
    private long expiredMinutes = 0;

    /**
     * Default parameters per map name. They are read and written by getDefaultMapParameter only
     * while cachedDefaultMapParamsEnabled is true, and entries are never removed here.
     */
    private final ConcurrentHashMap<String, MapParameter> cachedDefaultMapParameters = new ConcurrentHashMap<String, MapParameter>();

    private boolean cachedDefaultMapParamsEnabled;

    /**
     * The order of this list fixes the order of entries returned by getTileMatrixSets and
     * getTilesets: the two well-known sets come first, then the CUSTOM entries.
     */
    private final List<WellknownScale> wellknownScales = Arrays.asList(WellknownScale.GlobalCRS84Scale, WellknownScale.GoogleMapsCompatible, WellknownScale.CUSTOM);

    /**
     * Dots per inch used when WMTSMapUtil derives custom scale levels from a map's bounds.
     */
    public final static double DEFAULT_DPI = 96;

    /**
     * Filled lazily from the component property isMultiworkersEnabled. While it stays empty, the
     * property is read again on every check.
     */
    private String multiworkersProperty = "";

    /**
     * Read-only flag and expiry for image tiles. When MapConfig has no dedicated image update
     * config, it is built from the global read-only flag and expiredMinutes.
     */
    private CacheUpdateConfig imageCacheUpdateConfig;

    private CacheUpdateConfig vectorCacheUpdateConfig;
    /**
     * When false, image tiles may still serve requests in another coordinate system or at a
     * resolution that is not stored, by resampling. The value is also passed to the image cache
     * factory.
     */
    private boolean cacheResamplingDisabled;

    /**
     * Standalone mode. The context's providers and map names are captured right away, so providers
     * added to the context later are not seen.
     */
    public MapImpl(MapContext mapContext) {
        if (mapContext == null) {
            throw new IllegalArgumentException(resourceManager.getMessage("MapImpl.create.argument.mapContext.null"));
        }
        this.mapContext = mapContext;
        initProviders();
    }

    /**
     * Component mode. Provider lookups find nothing until setComponentContext supplies a
     * ComponentContext.
     */
    public MapImpl() {
    }

    /**
     * Turning this off stops reads and writes of cachedDefaultMapParameters but keeps the earlier
     * entries, which become visible again if it is turned back on.
     */
    public void useCachedDefaultMapParams(boolean use) {
        cachedDefaultMapParamsEnabled = use;
    }

    /**
     * 清除缓存,不支持渲染缓存
     */
    @Override
    public void clearCache(Rectangle2D bounds) throws MapException {
        // The names come from getMapNames, since in component-context mode mapNames is filled only
        // by loadMapNames.
        List<String> names = getMapNames();
        // No map names means nothing to clear, so providers are not called either.
        if (names.size() <= 0) {
            return;
        }
        MapProvider provider = null;
        List<MapProvider> providers = null;
        // The component context is asked for providers on every call, so providers registered
        // after start-up are included.
        if (componentContext != null) {
            providers = componentContext.getProviders(MapProvider.class);
        } else {
            providers = this.providers;
        }

        // For each map, the component's own tile caches are cleared first. Then every provider
        // that lists the map name clears its part; a provider listing the name twice is called
        // twice.
        for (String mapName : names) {
            // 清除component缓存
            this.clearComponentCache(mapName, bounds);
            // 调用provider也是为了控制缓存中的那些格网文件
            for (MapProvider mapProvider : filterProvidersByName(providers, mapName)) {
                provider = mapProvider;
                provider.clearCache(mapName, bounds);
            }
        }
    }

    @Override
    public void clearCache(Rectangle2D bounds, MapParameter mapParameter, ImageOutputOption outputOption)
            throws MapException {
        // Only the null check uses mapParameter, and outputOption is ignored; the clearing itself
        // depends on bounds alone.
        this.checkParameterNotNull(mapParameter, mapParameterName);
        clearCache(bounds);
    }

    /**
     * 清除所有缓存
     */
    @Override
    public void clearAllCache() throws MapException {
        MapProvider provider = null;
        List<MapProvider> providers = null;
        if (componentContext != null) {
            providers = componentContext.getProviders(MapProvider.class);
        } else {
            providers = this.providers;
        }

        // Component caches are cleared per known map name before the providers are called. Each
        // provider then clears everything it holds, regardless of map name.
        this.clearAllComponentCache();
        for (MapProvider mapProvider : providers) {
            provider = mapProvider;
            provider.clearAllCache();
        }
    }

    /**
     * 判断provider的底图名称是否和本实例provider相等，
     * 支持动态添加provider,也支持runtime-滤重
     */
    @Override
    public List<String> getMapNames() {
        // Returns a new list on every call, so callers may change it without affecting mapNames.
        return loadMapNames();
    }

    @Override
    public MapParameter getMapParameter(String mapName) throws MapException {
        MapProvider provider = getProvider(mapName);
        if (provider == null) {
            throw new MapException(resourceManager.getMessage(mapProviderNullKey, mapName));
        }
        // Defaults are taken straight from the provider, bypassing both the generators and the
        // local cache used by getDefaultMapParameter.
        return provider.getMapParameter(mapName);
    }

    /**
     * 返回生成的地图图像信息
     */
    @Override
    public MapImage getMapImage(MapParameter mapParameter, ImageOutputOption outputOption) throws MapException {
        checkParameterNotNull(mapParameter, mapParameterName);
        checkParameterNotNull(outputOption, outputOptionName);

        // The tile path is tried first only when the tile cache is usable and the request asks for
        // an image with caching on. A null from takeTileImage means the request differs from the
        // default map state, and it falls through to direct rendering.
        if (shouldUseTileCache(mapParameter)) {
            MapImage image = takeTileImage(mapParameter, outputOption);
            if (image != null) {
                return image;
            }
        }

        return getMapImageFromProvider(mapParameter, outputOption);
    }

    /**
     * 从切片缓存中获取图像数据，如果成功获取到图像数据，则返回；
     * 否则返回空值，表示不满足缓存条件，需要重新生成图像，然后做缓存。
     *
     * @param mapParameter
     *            参数
     * @param outputOption
     *            附件参数
     * @return 切片缓存
     * @throws MapException
     *             异常
     */
    private MapImage takeTileImage(MapParameter mapParameter, ImageOutputOption outputOption) throws MapException {
        //如果和默认的状态一致 先尝试使用切片缓存
        MapParameter defaultMapParameter = getDefaultMapParameter(mapParameter.name);
        // Tiles hold only the map's default look, so any other layer or style state must be
        // rendered by the provider.
        if (isDefaultStatus(mapParameter, defaultMapParameter, cacheResamplingDisabled)) {
            logger.debug("MapImpl: using Tile");
            // A new operator is created for each request, because renderTiles overwrites its tile
            // pixel size and the output path comes from the current MapConfig.
            TileOperator tileOperator = createTileOperator(mapParameter);
            tileOperator.setOutputPath(this.getMapConfig().getOutputPath());
            // Aligns the request with the default parameters before tiling; the caller's
            // mapParameter is changed in place.
            TileTool.rectifyMapParameter(mapParameter, defaultMapParameter);
            return tileOperator.takeImage(mapParameter, outputOption);
        }
        return null;
    }

    private boolean isDefaultStatus(MapParameter mapParameter, MapParameter defaultMapParameter, boolean cacheResamplingDisabled) {
        // The comparison works on copies, so replacing the coordinate system and unit below never
        // alters the caller's request.
        MapParameter mapParamClone = new MapParameter(mapParameter);
        MapParameter defaultMapParameterClone = new MapParameter(defaultMapParameter);
        //允许重采样时，坐标系和坐标单位使用默认参数进行比较
        if (!cacheResamplingDisabled) {
            // With resampling allowed, a request in another coordinate system can still use cached
            // tiles, so these two fields are made equal and drop out of the comparison.
            mapParamClone.prjCoordSys = defaultMapParameterClone.prjCoordSys;
            mapParamClone.coordUnit = defaultMapParameterClone.coordUnit;
        }
        return TileTool.isDefaultMapStatus(mapParamClone, defaultMapParameterClone);
    }

    @Override
    public MapImage getTileImage(MapParameter mapParameter, ImageOutputOption outputOption) throws MapException {
        checkParameterNotNull(mapParameter, mapParameterName);
        checkParameterNotNull(outputOption, outputOptionName);

        // Same cache-first order as getMapImage, but the fallback asks the provider for a tile
        // image instead of a map image.
        if (shouldUseTileCache(mapParameter)) {
            MapImage image = takeTileImage(mapParameter, outputOption);
            if (image != null) {
                return image;
            }
        }

        return getTileImageFromProvider(mapParameter, outputOption);
    }

    @Override
    public TileData getTile(TileParameter tileParameter) {
        MapProvider provider = getProvider(tileParameter.name);
        // A provider that cannot tile yields null rather than an exception. A provider that does
        // not exist also ends here, because instanceof is false for null.
        if ((provider instanceof TilingProvider)) {
            return ((TilingProvider) provider).getTile(tileParameter);
        }
        return null;
    }

    @Override
    public List<TileMatrixSet> getTileMatrixSets() {
        List<TileMatrixSet> list = new ArrayList<TileMatrixSet>();
        // Well-known sets are advertised only if at least one map's provider supports dynamic
        // projection. The CUSTOM entry expands into one set per map, named Custom_ plus the map
        // name.
        for (int i = 0; i < wellknownScales.size(); i++) {
            if (WellknownScale.CUSTOM != wellknownScales.get(i)) {
                // 如果支持动态投影provider再加入支持的wellknownSacle
                if (hasDynamicProjectionProvider()) {
                    list.add(WMTSMapUtil.getTileMatrixSetFromWellKnownScale(wellknownScales.get(i)));
                }
            } else {
                try {
                    // A failure to read one map's defaults ends this loop and is only logged, so
                    // later maps get no custom set.
                    for (String mapName : getMapNames()) {
                        MapParameter mapParameter = getDefaultMapParameter(mapName);
                        TileMatrixSet tileMatrixSet = new TileMatrixSet();
                        tileMatrixSet.wellKnownScaleSet = "Custom_" + mapName;
                        tileMatrixSet.identifier = tileMatrixSet.wellKnownScaleSet;
                        tileMatrixSet.supportedCRS = WMTSMapUtil.getSupportedCRS(mapParameter.prjCoordSys);
                        list.add(tileMatrixSet);
                    }
                } catch (MapException e) {
                    logger.warn("getDefaultMapParameter failed");
                }
            }
        }
        return list;
    }

    private boolean hasDynamicProjectionProvider() {
        // Scans maps in getMapNames order and stops at the first provider that implements
        // DynamicProjectionable. Each call rebuilds the name list.
        for (String mapName : getMapNames()) {
            MapProvider provider = getProvider(mapName);
            if (provider instanceof DynamicProjectionable) {
                return true;
            }
        }
        return false;
    }

    @Override
    public TileMatrixSet getTileMatrixSet(String tileMatrixSetId) {
        TileMatrixSet tileMatrixSet = null;
        List<ScaleMember> scales = null;
        // A Custom_ id names a map: Custom_world selects the map world, whose bounds and
        // coordinate system come from its default parameters.
        if (StringUtils.startsWith(tileMatrixSetId, "Custom_")) {
            tileMatrixSet = new TileMatrixSet();
            String mapName = StringUtils.substringAfter(tileMatrixSetId, "Custom_");
            try {
                MapParameter mapParameter = getDefaultMapParameter(mapName);
                if (mapParameter != null) {
                    tileMatrixSet.boundingBox = mapParameter.bounds;
                    tileMatrixSet.wellKnownScaleSet = tileMatrixSetId;
                    tileMatrixSet.supportedCRS = WMTSMapUtil.getSupportedCRS(mapParameter.prjCoordSys);

                    // Scale levels come from the provider's first image or vector tileset when it
                    // has one, pairing scaleDenominators[i] with resolutions[i]. Otherwise they
                    // are computed from the map bounds at DEFAULT_DPI.
                    TilesetInfo tilesetInfo = findTilesetInfo(mapName);
                    if (tilesetInfo != null) {
                        scales = new ArrayList<ScaleMember>();
                        for (int index = 0; index < tilesetInfo.metaData.scaleDenominators.length; index++) {
                            scales.add(new ScaleMember(tilesetInfo.metaData.scaleDenominators[index], tilesetInfo.metaData.resolutions[index]));
                        }
                    } else {
                        // 缓存层级
                        scales = WMTSMapUtil.getCustomScales(mapParameter.bounds, mapParameter.prjCoordSys, DEFAULT_DPI);
                    }
                }
            } catch (MapException e) {
                logger.warn("getDefaultMapParameter failed");
            }

        } else if (this.wellknownScales.contains(WellknownScaleSets.getWellknownScale(tileMatrixSetId))) {
            // 动态投影provider
            if (!hasDynamicProjectionProvider()) {
                // Well-known ids are refused with an exception, rather than returning null, when
                // no map supports dynamic projection.
                throw new UnsupportedOperationException("");
            }
            WellknownScale wellknownScale = WellknownScaleSets.getWellknownScale(tileMatrixSetId);
            tileMatrixSet = WMTSMapUtil.getTileMatrixSetFromWellKnownScale(wellknownScale);
            WellknownScaleSets wellknownScaleSets = new WellknownScaleSets();
            scales = wellknownScaleSets.getScaleMemberList(wellknownScale);
        }

        // Null is returned when the id matched neither branch, when the default parameters could
        // not be read, or when no scale levels were found.
        if (scales != null && scales.size() != 0) {
            tileMatrixSet.identifier = tileMatrixSetId;
            tileMatrixSet.tileMatrixs = WMTSMapUtil.convertToTileMatrices(scales, tileMatrixSet.boundingBox);
            return tileMatrixSet;
        }
        return null;
    }

    private TilesetInfo findTilesetInfo(String mapName) {
        MapProvider provider = getProvider(mapName);
        if (provider instanceof TilingProvider) {
            TilingProvider tilingProvider = (TilingProvider) provider;
            try {
                // Image tilesets are preferred. An UnsupportedOperationException from the provider
                // counts as having none, and the search moves on to vector tilesets.
                List<TilesetInfo> tilesetInfos = tilingProvider.getTilesets(TileType.Image, mapName);
                if (CollectionUtils.isNotEmpty(tilesetInfos)) {
                    return tilesetInfos.get(0);
                }
            } catch (UnsupportedOperationException e) {
            }

            try {
                List<TilesetInfo> tilesetInfos = tilingProvider.getTilesets(TileType.Vector, mapName);
                if (!CollectionUtils.isNotEmpty(tilesetInfos)) {
                    return null;
                }
                return tilesetInfos.get(0);
            } catch (UnsupportedOperationException e) {
                return null;
            }
        }
        return null;
    }

    @Override
    public List<TilesetInfo> getTilesets(TileType tileType, String dataName) {
        //前置检查，避免暴露异常类型
        if ((tileType == TileType.Vector || tileType == TileType.Image)
                && (tileType == TileType.Vector && support(dataName, MapCapability.MBStyle)
                || (tileType == TileType.Image && support(dataName, MapCapability.MapImage)))) {
        } else {
            //不支持时明确抛UnsupportedOperationException
            throw new UnsupportedOperationException("not support");
        }

        // The capability check above throws for any tile type other than Vector and Image. It also
        // throws for a map whose provider lacks MBStyle for vector tiles or MapImage for image
        // tiles.
        List<TilesetInfo> tilesetInfos = null;

        MapProvider provider = getProvider(dataName);
        // The provider's own tilesets are used only to filter well-known entries by EPSG code. A
        // provider that is not a TilingProvider leaves them null, which lets every well-known
        // entry through.
        if (provider instanceof TilingProvider) {
            TilingProvider tilingProvider = (TilingProvider) provider;
            tilesetInfos = tilingProvider.getTilesets(tileType, dataName);
        }
        List<TilesetInfo> list = new ArrayList<TilesetInfo>();
        // One candidate per well-known scale. The CUSTOM entry is always added, named Custom_ plus
        // the map name. Well-known entries need a dynamic-projection provider and are added only
        // for non-vector tile types.
        for (int i = 0; i < wellknownScales.size(); i++) {
            TilesetInfo info = new TilesetInfo();
            // 指定TileType
            if (tileType == TileType.Vector) {
                info.metaData = new VectorMetaData();
            } else {
                info.metaData = new ImageMetaData();
            }
            info.metaData.setTileType(tileType);

            if (WellknownScale.CUSTOM == wellknownScales.get(i)) {
                info.name = "Custom_" + dataName;
                PrjCoordSys prjCoordSys = null;
                try {
                    MapParameter mapParameter = getDefaultMapParameter(dataName);
                    // If reading the defaults fails, the custom entry is still returned, but
                    // without a coordinate system.
                    prjCoordSys = mapParameter.prjCoordSys;
                    info.metaData.prjCoordSys = prjCoordSys;
                } catch (MapException e) {
                    logger.warn("getDefaultMapParameter failed");
                }
                list.add(info);
            } else {
                // 如果支持动态投影provider再加入支持的wellknownSacle
                if (hasDynamicProjectionProvider()) {
                    WellknownScale wellknownScale = WellknownScale.valueOf(wellknownScales.get(i).toString());
                    WellknownScaleSets.WellknownScaleInfo wellknownScaleInfo = WellknownScaleSets.getWellknownScaleInfo(wellknownScale);
                    info.name = wellknownScales.get(i).toString();
                    info.metaData.prjCoordSys = wellknownScaleInfo.prjCoordSys;
                    if (tileType != TileType.Vector && containsPrjCoordSys(tilesetInfos, wellknownScaleInfo.prjCoordSys)) {
                        list.add(info);
                    }
                }
            }
        }
        return list;
    }

    /**
     * Returns true when there is nothing to filter against, that is null or empty tilesets or a
     * null coordinate system. Otherwise at least one tileset must have an equal EPSG code.
     */
    private boolean containsPrjCoordSys(List<TilesetInfo> tilesetInfos, PrjCoordSys prjCoordSys) {
        if (tilesetInfos == null || tilesetInfos.size() == 0 || prjCoordSys == null) {
            return true;
        }
        for (TilesetInfo tilesetInfo : tilesetInfos) {
            if (tilesetInfo.metaData.prjCoordSys.epsgCode == prjCoordSys.epsgCode) {
                return true;
            }
        }
        return false;
    }

    /**
     * 获取单个tileSet
     *
     * @param tileType 切图类型
     * @param dataName 数据源或底图的名称
     * @param tileMatrixSetId tileMatrixSetId
     * @return tileset信息
     */
    @Override
    public TilesetInfo getTileset(TileType tileType, String dataName, String tileMatrixSetId) {
        //前置检查，避免暴露异常类型
        if ((tileType == TileType.Image || tileType == TileType.Vector)
                && (tileType == TileType.Vector && support(dataName, MapCapability.MBStyle))
                || (tileType == TileType.Image && support(dataName, MapCapability.MapImage))) {
        } else {
            //不支持时明确抛UnsupportedOperationException
            throw new UnsupportedOperationException("not support");
        }
        // The returned info is built from scratch: bounds come from the map's default parameters,
        // the name from the matrix set id, and the scales from the same sources as in
        // getTileMatrixSet.
        TilesetInfo tilesetInfo = new TilesetInfo();
        MapParameter mapParameter = null;
        try {
            mapParameter = getDefaultMapParameter(dataName);
        } catch (MapException e) {
            logger.warn("getDefaultMapParameter failed");
        }

        //指定TileType
        if (tileType == TileType.Vector) {
            tilesetInfo.metaData = new VectorMetaData();
        } else {
            tilesetInfo.metaData = new ImageMetaData();
        }
        tilesetInfo.metaData.setTileType(tileType);
        tilesetInfo.metaData.bounds = mapParameter.bounds;
        tilesetInfo.name = tileMatrixSetId;
        PrjCoordSys prjCoordSys;
        List<ScaleMember> scales = null;
        // WellknownScale.valueOf throws IllegalArgumentException for a name that is not an enum
        // constant, so an unknown id without the Custom_ prefix fails here.
        if (!tileMatrixSetId.startsWith("Custom_") && wellknownScales.contains(WellknownScale.valueOf(tileMatrixSetId))) {
            // 如果支持动态投影provider再加入支持的wellknownSacle
            if (hasDynamicProjectionProvider()) {
                WellknownScaleSets wellknownScaleSets = new WellknownScaleSets();
                WellknownScale wellknownScale = WellknownScale.valueOf(tileMatrixSetId);
                WellknownScaleSets.WellknownScaleInfo wellknownScaleInfo = WellknownScaleSets.getWellknownScaleInfo(wellknownScale);
                scales = wellknownScaleSets.getScaleMemberList(wellknownScale);
                prjCoordSys = wellknownScaleInfo.prjCoordSys;
                tilesetInfo.metaData.prjCoordSys = prjCoordSys;
                // Left Top
                tilesetInfo.metaData.originalPoint = new Point2D(wellknownScaleInfo.bounds.getLeft(), wellknownScaleInfo.bounds.getTop());
            }
        } else if (tileMatrixSetId.startsWith("Custom_")) {
            // matrixSetId：【Custom_mapName】
            prjCoordSys = mapParameter.prjCoordSys;
            // For custom sets, the tile origin is the upper-left corner of the map's default
            // bounds.
            tilesetInfo.metaData.prjCoordSys = prjCoordSys;
            // Left Top
            tilesetInfo.metaData.originalPoint = new Point2D(mapParameter.bounds.getLeft(), mapParameter.bounds.getTop());

            // Scale levels come from the provider's first tileset when one exists; otherwise they
            // are computed from the bounds at DEFAULT_DPI.
            TilesetInfo tilesetInfoTmp = findTilesetInfo(dataName);
            if (tilesetInfoTmp != null) {
                scales = new ArrayList<ScaleMember>();
                for (int index = 0; index < tilesetInfoTmp.metaData.scaleDenominators.length; index++) {
                    scales.add(new ScaleMember(tilesetInfoTmp.metaData.scaleDenominators[index], tilesetInfoTmp.metaData.resolutions[index]));
                }
            } else {
                // 缓存层级
                scales = WMTSMapUtil.getCustomScales(mapParameter.bounds, mapParameter.prjCoordSys, DEFAULT_DPI);
            }
        }
        // Splits the chosen scale members into parallel arrays of scale denominators and
        // resolutions, keeping the same order.
        tilesetInfo.metaData.scaleDenominators = WMTSMapUtil.getScaleDenominators(scales);
        tilesetInfo.metaData.resolutions = WMTSMapUtil.getPixelSizes(scales);
        return tilesetInfo;
    }

    @Override
    public List<TilesetInfo> getTilesets(TileType tileType) {
        throw new UnsupportedOperationException("not support");
    }

    @Override
    public TilesetInfo getTileset(TileType tileType, String tileMatrixSetId) {
        throw new UnsupportedOperationException("not support");
    }

    @Override
    public byte[] getResource(String mapName, String key, OutputFormat outputFormat) throws MapException {
        // Only a TiledVectorProvider can serve symbol data by key. A provider that does not exist
        // also ends in NotSupportedException, because instanceof is false for null.
        MapProvider provider = getProvider(mapName);
        if (provider instanceof TiledVectorProvider) {
            return ((TiledVectorProvider) provider).getSymbolData(key, outputFormat);
        }
        throw new NotSupportedException();
    }

    @Override
    public String getResource(ResourceParameter resourceParameter) throws MapException {
        checkParameterNotNull(resourceParameter, "resourceParameter");
        // An empty map list is reported separately from an unknown map name, so the two failures
        // carry different messages.
        if (getMapNames().isEmpty()) {
            throw new MapException(resourceManager.getMessage("MapImpl.getResource.noMap.contained"));
        } else {
            MapProvider provider = getProvider(resourceParameter.mapName);
            if (provider == null) {
                throw new MapException(resourceManager.getMessage(mapProviderNullKey,
                        resourceParameter.mapName));
            }
            return provider.getResource(resourceParameter.mapName, resourceParameter);
        }
    }

    @Override
    public byte[] getResource(ResourceParameter resourceParameter, Point2D[] points) throws MapException {
        checkParameterNotNull(resourceParameter, "resourceParameter");
        if (getMapNames().isEmpty()) {
            throw new MapException(resourceManager.getMessage("MapImpl.getResource.noMap.contained"));
        } else {
            MapProvider provider = getProvider(resourceParameter.mapName);
            if (provider == null) {
                throw new MapException(resourceManager.getMessage(mapProviderNullKey,
                        resourceParameter.mapName));
            }
            return provider.getResource(resourceParameter.mapName, resourceParameter, points);
        }
    }

    @Override
    public MeasureResult measureDistance(String mapName, Point2D[] points,
                                         MeasureParameter measureParameter) throws MapException {
        // Points and parameters are only checked for null here; whether the geometry is valid is
        // left to the provider.
        checkParameterNotNull(points, "points");
        checkParameterNotNull(measureParameter, "measureParameter");

        MapProvider provider = getProvider(mapName);
        if (provider == null) {
            throw new MapException(resourceManager.getMessage(mapProviderNullKey, mapName));
        }
        return provider.measureDistance(mapName, points, measureParameter);
    }

    @Override
    public MeasureResult measureArea(String mapName, Point2D[] points, MeasureParameter measureParameter)
            throws MapException {
        checkParameterNotNull(points, "points");
        checkParameterNotNull(measureParameter, "measureParameter");

        MapProvider provider = getProvider(mapName);
        if (provider == null) {
            throw new MapException(resourceManager.getMessage(mapProviderNullKey, mapName));
        }
        return provider.measureArea(mapName, points, measureParameter);
    }

    /*  QueryParameter ：attributeFilter，name，fields 以及 structType
        QueryParameterSet：expectCount,startRecord,queryOption
    */
    @Override
    public QueryResult queryByDistance(String mapName, Geometry geometry, double maxDistance,
                                       QueryParameterSet queryParameterSet) throws MapException {
        // Validation order: the parameter set and its queryParams array must be non-null, the
        // geometry present, the distance strictly positive and at least one query parameter given.
        // The first failed check throws IllegalArgumentException.
        checkParameterNotNull(queryParameterSet, queryParameterSetName);
        checkParameterNotNull(queryParameterSet.queryParams, queryParamsName);
        checkParameterNotNull(geometry, "geometry");
        if (maxDistance <= 0) {
            throw new IllegalArgumentException(resourceManager.getMessage("MapImpl.parameter.maxDistance.incompetent"));
        }
        if (queryParameterSet.queryParams.length == 0) {
            throw new IllegalArgumentException(resourceManager.getMessage(queryParamsNullKey));
        }
        // getQueryProvider selects exactly as getProvider does, so query and rendering calls for
        // one map reach the same set of candidates.
        MapProvider provider = getQueryProvider(mapName);
        if (provider == null) {
            throw new MapException(resourceManager.getMessage(mapProviderNullKey, mapName));
        }

        return provider.queryByDistance(mapName, geometry, maxDistance, queryParameterSet);
    }

    @Override
    public QueryResult queryByGeometry(String mapName, Geometry geometry, SpatialQueryMode spatialQueryMode,
                                       QueryParameterSet queryParameterSet) throws MapException {
        checkParameterNotNull(queryParameterSet, queryParameterSetName);
        checkParameterNotNull(queryParameterSet.queryParams, queryParamsName);
        checkParameterNotNull(geometry, "geometry");
        checkParameterNotNull(spatialQueryMode, "spatialQueryMode");
        // An empty queryParams array raises MapException here, whereas the other query methods
        // raise IllegalArgumentException for the same case.
        if (queryParameterSet.queryParams.length == 0) {
            throw new MapException(resourceManager.getMessage(queryParamsNullKey));
        }
        MapProvider provider = getQueryProvider(mapName);
        if (provider == null) {
            throw new MapException(resourceManager.getMessage(mapProviderNullKey, mapName));
        }

        return provider.queryByGeometry(mapName, geometry, spatialQueryMode, queryParameterSet);
    }

    @Override
    public QueryResult queryBySQL(String mapName, QueryParameterSet queryParameterSet) throws MapException {
        checkParameterNotNull(queryParameterSet, queryParameterSetName);
        checkParameterNotNull(queryParameterSet.queryParams, queryParamsName);
        if (queryParameterSet.queryParams.length == 0) {
            throw new IllegalArgumentException(resourceManager.getMessage(queryParamsNullKey));
        }
        MapProvider provider = getQueryProvider(mapName);
        if (provider == null) {
            throw new MapException(resourceManager.getMessage(mapProviderNullKey, mapName));
        }

        // Only the SQL query rewrites a lone asterisk field list before forwarding, and the set
        // passed in is changed in place.
        return provider.queryBySQL(mapName, normalizeQueryFields(queryParameterSet));
    }

    /**
     * 模糊查询字段，"*"为查询全部字段的标志；将此修改为空，查询全部字段
     *
     * @param queryParameterSet queryParameterSet
     * @return queryParameterSet
     */
    private QueryParameterSet normalizeQueryFields(QueryParameterSet queryParameterSet) {
        // A fields array holding just the single entry * becomes an empty array. Null fields, and
        // longer arrays that contain *, are left as they are.
        for (QueryParameter queryParameter : queryParameterSet.queryParams) {
            Optional.ofNullable(queryParameter.fields).ifPresent(fields -> {
                if (fields.length == 1 && StringUtils.equals("*", queryParameter.fields[0])) {
                    queryParameter.fields = new String[0];
                }
            });
        }
        return queryParameterSet;
    }

    @Override
    public QueryResult queryByBounds(String mapName, Rectangle2D bounds, QueryParameterSet queryParameterSet)
            throws MapException {
        checkParameterNotNull(queryParameterSet, queryParameterSetName);
        checkParameterNotNull(queryParameterSet.queryParams, queryParamsName);
        // checkParameterNotNull also rejects a rectangle whose two corners coincide or whose width
        // or height is not positive.
        checkParameterNotNull(bounds, "bounds");
        if (bounds.height() <= 0 || bounds.width() <= 0) {
            throw new IllegalArgumentException(resourceManager.getMessage("MapImpl.parameter.bounds.invalid"));
        }
        if (queryParameterSet.queryParams.length == 0) {
            throw new IllegalArgumentException(resourceManager.getMessage(queryParamsNullKey));
        }
        MapProvider provider = getQueryProvider(mapName);
        if (provider == null) {
            throw new MapException(resourceManager.getMessage(mapProviderNullKey, mapName));
        }

        return provider.queryByBounds(mapName, bounds, queryParameterSet);
    }

    @Override
    public MapParameter setDefaultMapParameter(MapParameter mapParameter) throws MapException {
        checkParameterNotNull(mapParameter, mapParameterName);

        MapProvider provider = getProvider(mapParameter.name);
        if (provider == null) {
            throw new MapException(resourceManager.getMessage(mapProviderNullKey,
                    mapParameter.name));
        }

        return provider.setDefaultMapParameter(mapParameter);
    }

    @Override
    public MapParameter getDefaultMapParameter(String mapName) throws MapException {
        MapParameter defaultMapParameter = null;
        // Resolution order: a cached copy when caching is on, otherwise a generator registered for
        // the map, otherwise the provider. A map with no provider fails here even when a cached
        // value exists.
        MapProvider provider = getProvider(mapName);
        if (provider == null) {
            throw new MapException(resourceManager.getMessage(mapProviderNullKey, mapName));
        }

        if (cachedDefaultMapParamsEnabled && cachedDefaultMapParameters.containsKey(mapName)) {
            defaultMapParameter = cachedDefaultMapParameters.get(mapName);
        }

        if (defaultMapParameter == null) {
            defaultMapParameter = getDefaultMapParameterNoCache(provider, mapName);
        }
        if (defaultMapParameter != null) {
            if (cachedDefaultMapParamsEnabled) {
                cachedDefaultMapParameters.put(mapName, defaultMapParameter);
            }
            // Callers get a fresh copy, so changes they make cannot leak into the cache or into a
            // later call.
            return new MapParameter(defaultMapParameter);
        }
        // Reached only when neither the cache nor the provider produced defaults, so null is
        // returned.
        return defaultMapParameter;
    }

    @Override
    public MapImage pan(double deltaX, double deltaY, MapParameter mapParameter, ImageOutputOption outputOption)
            throws MapException {
        checkParameterNotNull(mapParameter, mapParameterName);
        checkParameterNotNull(outputOption, outputOptionName);

        // Panning works on a copy, so the caller's parameter keeps its old center. For example,
        // center (100, 50) with deltas (10, -5) renders around (110, 45) at the unchanged scale.
        MapParameter tempMapParameter = new MapParameter(mapParameter);
        tempMapParameter.center.x += deltaX;
        tempMapParameter.center.y += deltaY;
        tempMapParameter.rectifyType = RectifyType.BYCENTERANDMAPSCALE;

        MapProvider provider = getProvider(tempMapParameter.name);
        if (provider == null) {
            throw new MapException(resourceManager.getMessage(mapProviderNullKey,
                    mapParameter.name));
        }

        return getMapImage(tempMapParameter, outputOption);
    }

    @Override
    public MapImage viewByBounds(Rectangle2D viewBounds, MapParameter mapParameter, ImageOutputOption outputOption)
            throws MapException {
        logger.debug("enter MapImpl.viewByBounds");

        checkParameterNotNull(viewBounds, "bounds");
        checkParameterNotNull(mapParameter, mapParameterName);
        checkParameterNotNull(outputOption, outputOptionName);

        MapProvider provider = getProvider(mapParameter.name);
        if (provider == null) {
            throw new MapException(resourceManager.getMessage(mapProviderNullKey,
                    mapParameter.name));
        }

        // Unlike pan, this changes the caller's mapParameter itself before rendering.
        mapParameter.viewBounds = viewBounds;
        mapParameter.rectifyType = RectifyType.BYVIEWBOUNDS;

        return getMapImage(mapParameter, outputOption);
    }

    @Override
    public MapImage viewByScale(Point2D center, double scale, MapParameter mapParameter,
                                ImageOutputOption outputOption) throws MapException {
        checkParameterNotNull(center, "center");
        checkParameterNotNull(mapParameter, mapParameterName);
        checkParameterNotNull(outputOption, outputOptionName);
        if (scale <= 0) {
            throw new IllegalArgumentException(resourceManager.getMessage("MapImpl.parameter.scale.null"));
        }

        MapProvider provider = getProvider(mapParameter.name);
        if (provider == null) {
            throw new MapException(resourceManager.getMessage(mapProviderNullKey,
                    mapParameter.name));
        }

        // The caller's parameter is updated in place with the new scale and center. The scale must
        // be positive, while the center is only checked for null.
        mapParameter.scale = scale;
        mapParameter.center = center;
        mapParameter.rectifyType = RectifyType.BYCENTERANDMAPSCALE;

        return getMapImage(mapParameter, outputOption);
    }

    @Override
    public MapImage zoom(Point2D center, double zoomRatio, MapParameter mapParameter, ImageOutputOption outputOption)
            throws MapException {
        checkParameterNotNull(center, "center");
        checkParameterNotNull(mapParameter, mapParameterName);
        checkParameterNotNull(outputOption, outputOptionName);
        // Only a zero ratio is refused. The new scale is the old scale times the ratio, so 1/5000
        // with ratio 2 becomes 1/2500; the caller's parameter is changed in place.
        if (zoomRatio == 0) {
            throw new IllegalArgumentException(resourceManager.getMessage("MapImpl.parameter.ratio.incompetent"));
        }

        mapParameter.center = center;
        mapParameter.scale = mapParameter.scale * zoomRatio;
        mapParameter.rectifyType = RectifyType.BYCENTERANDMAPSCALE;

        MapProvider provider = getProvider(mapParameter.name);
        if (provider == null) {
            throw new MapException(resourceManager.getMessage(mapProviderNullKey,
                    mapParameter.name));
        }

        return getMapImage(mapParameter, outputOption);
    }

    /**
     * 判断requestParameter.name是否在provider负责的底图支持中
     */
    @Override
    public MapImage viewEntire(MapParameter mapParameter, ImageOutputOption outputOption) throws MapException {
        checkParameterNotNull(mapParameter, mapParameterName);
        checkParameterNotNull(outputOption, outputOptionName);

        MapProvider provider = getProvider(mapParameter.name);
        if (provider == null) {
            throw new MapException(resourceManager.getMessage(mapProviderNullKey,
                    mapParameter.name));
        }

        // The map name handed to the provider is null here. The overload below passes an explicit
        // name, while still choosing the provider by mapParameter.name.
        return provider.viewEntire(null, mapParameter, outputOption);
    }

    @Override
    public MapImage getTrackingLayerImage(MapParameter mapParameter, ImageOutputOption outputOption)
            throws MapException {
        checkParameterNotNull(mapParameter, mapParameterName);
        checkParameterNotNull(outputOption, outputOptionName);
        MapProvider provider = getProvider(mapParameter.name);
        if (provider == null) {
            throw new MapException(resourceManager.getMessage(mapProviderNullKey,
                    mapParameter.name));
        }

        // A copy with its layers cleared is rendered, so only the tracking layer appears and the
        // caller's layers stay intact.
        MapParameter tempMapParameter = new MapParameter(mapParameter);
        // 只渲染跟踪图层，不渲染底图图层
        tempMapParameter.layers = null;
        checkParameterNotNull(tempMapParameter.trackingLayer, "tempMapParameter.trackingLayer");
        checkParameterNotNull(tempMapParameter.trackingLayer.highlightTargets,
                "tempMapParameter.trackingLayer.highlightTargets");
        checkParameterNotNull(tempMapParameter.viewBounds, "tempMapParameter.bounds ");
        // The request is rejected unless the tracking layer has at least one highlight target and
        // the copy carries viewBounds.
        if (tempMapParameter.trackingLayer.highlightTargets.size() == 0) {
            throw new IllegalArgumentException(
                    resourceManager.getMessage("MapImpl.getTrackingLayerImage.trackingLayer.highlightTargets.null"));
        }

        return getMapImage(tempMapParameter, outputOption);
    }

    /*  QueryParameter ：attributeFilter，name，fields 以及 structType
        QueryParameterSet：expectCount,startRecord,queryOption
    */
    @Override
    public QueryResult findNearest(Geometry geometry, double maxDistance, QueryParameterSet queryParameterSet,
                                   String mapName) throws MapException {
        checkParameterNotNull(queryParameterSet, queryParameterSetName);
        checkParameterNotNull(queryParameterSet.queryParams, queryParamsName);
        checkParameterNotNull(geometry, "geometry");
        checkParameterNotNull(mapName, "mapName");
        if (maxDistance <= 0) {
            throw new IllegalArgumentException(resourceManager.getMessage("MapImpl.parameter.maxDistance.incompetent"));
        }
        if (queryParameterSet.queryParams.length == 0) {
            throw new IllegalArgumentException(resourceManager.getMessage(queryParamsNullKey));
        }

        MapProvider provider = getProvider(mapName);
        if (provider == null) {
            throw new MapException(resourceManager.getMessage(mapProviderNullKey, mapName));
        }

        return provider.findNearest(mapName, geometry, maxDistance, queryParameterSet);
    }

    @Override
    public MapImage viewEntire(String mapName, MapParameter mapParameter, ImageOutputOption outputOption)
            throws MapException {
        checkParameterNotNull(mapParameter, mapParameterName);
        checkParameterNotNull(outputOption, outputOptionName);

        // The provider is chosen by mapParameter.name, while mapName is only forwarded to it.
        MapProvider provider = getProvider(mapParameter.name);
        if (provider == null) {
            throw new MapException(resourceManager.getMessage(mapProviderNullKey,
                    mapParameter.name));
        }

        return provider.viewEntire(mapName, mapParameter, outputOption);
    }

    @Override
    public Overview getOverview(MapParameter mapParameter, ImageOutputOption outputOption) throws MapException {
        checkParameterNotNull(mapParameter, mapParameterName);
        checkParameterNotNull(outputOption, "outputOption");

        MapProvider provider = getProvider(mapParameter.name);
        if (provider == null) {
            throw new MapException(resourceManager.getMessage(mapProviderNullKey,
                    mapParameter.name));
        }

        return provider.getOverview(mapParameter, outputOption);
    }

    @Override
    public List<PrjCoordSys> getDynamicPrjCoordsyses(String mapName) throws MapException {
        MapProvider provider = getProvider(mapName);
        if (provider == null) {
            throw new MapException(resourceManager.getMessage(mapProviderNullKey, mapName));
        }

        List<PrjCoordSys> prjCoordsyses = null;
        if (provider instanceof DynamicProjectionable) {
            prjCoordsyses = ((DynamicProjectionable) provider).getDynamicPrjCoordsyses(mapName);
        } else {
            // 如果是非动态投影支持的底图，返回默认的投影参数
            prjCoordsyses = new ArrayList<PrjCoordSys>();
            // Without dynamic projection the map offers just one coordinate system, the one in its
            // default parameters, read from the provider directly and not through the local
            // default cache.
            prjCoordsyses.add(provider.getDefaultMapParameter(mapName).prjCoordSys);
        }
        return prjCoordsyses;
    }

    @Override
    public List<ChartFeatureInfoSpec> getChartFeatureInfoSpecs(String mapName) throws MapException {
        MapProvider provider = getProvider(mapName);
        if (provider == null) {
            throw new MapException(resourceManager.getMessage(mapProviderNullKey, mapName));
        }
        // Chart calls return null rather than failing when the provider does not implement
        // ChartMapProvider.
        if (provider instanceof ChartMapProvider) {
            return ((ChartMapProvider) provider).getChartFeatureInfoSpecs();
        }
        return null;
    }

    @Override
    public QueryResult queryChart(String mapName, String[] layerNames, ChartQueryParameterSet chartQueryParam)
            throws MapException {
        MapProvider provider = getProvider(mapName);
        if (provider == null) {
            throw new MapException(resourceManager.getMessage(mapProviderNullKey, mapName));
        }
        if (provider instanceof ChartMapProvider) {
            return ((ChartMapProvider) provider).queryChart(mapName, layerNames, chartQueryParam);
        }
        return null;
    }

    @Override
    public QueryResult queryChart(String mapName, String[] layerNames, ChartQueryParameterSet chartQueryParam,
                                  Rectangle2D bounds) throws MapException {
        MapProvider provider = getProvider(mapName);
        if (provider == null) {
            throw new MapException(resourceManager.getMessage(mapProviderNullKey, mapName));
        }
        if (provider instanceof ChartMapProvider) {
            return ((ChartMapProvider) provider).queryChart(mapName, layerNames, chartQueryParam, bounds);
        }
        return null;
    }

    @Override
    public ChartFeatureQueryResult queryChartFeatureByBounds(String mapName, Rectangle2D bounds) throws MapException {
        MapProvider provider = getProvider(mapName);
        if (provider == null) {
            throw new MapException(resourceManager.getMessage(mapProviderNullKey, mapName));
        }
        if (provider instanceof ChartMapProvider) {
            return ((ChartMapProvider) provider).queryChartFeatureByBounds(mapName, bounds);
        }
        return null;
    }

    @Override
    public UTFGridResult getUTFGrid(UTFGridParameter UTFGridParameter) throws MapException {
        checkParameterNotNull(UTFGridParameter, "UTFGridParameter");
        String mapName = UTFGridParameter.getMapName();
        checkParameterNotNull(mapName, "mapName");
        // Defaults are loaded first because they supply the fallback query layer and the layer
        // tree used for the visibility check.
        MapParameter mapParameter = getDefaultMapParameter(mapName);

        // The cache is used only when both the request and MapConfig allow it. Writes are further
        // blocked by the global read-only flag.
        boolean isCacheEnable = UTFGridParameter.isCacheEnable() && this.getMapConfig().isUseUTFGridCache();
        boolean cacheReadOnly = this.getMapConfig().isCacheReadOnly();
        QueryParameterSet queryParameterSet = UTFGridParameter.getQueryParameterSet();
        // 如果没有设置queryParameterSet
        if (queryParameterSet == null) {
            // With no query set supplied, a set querying the first sublayer of the first layer is
            // built and stored back into the request, so the cache lookup and generateUTFGrid both
            // see it.
            queryParameterSet = new QueryParameterSet();
            // 默认取第一个子图层
            String layerName = mapParameter.layers.get(0).subLayers.get(0).name;

            QueryParameter queryParameter = new QueryParameter();
            queryParameter.name = layerName;
            queryParameterSet.queryParams = new QueryParameter[]{queryParameter};
            UTFGridParameter.setQueryParameterSet(queryParameterSet);
        } else {
            // A non-empty attribute filter on the first query parameter turns off both reading and
            // writing the cache for this request.
            if (!StringUtils.isEmpty(queryParameterSet.queryParams[0].attributeFilter)) {
                isCacheEnable = false;
            }
        }

        UTFGridTileInfo gridTileInfo = null;
        // 缓存获取图
        if (isCacheEnable) {
            // Once the request and configuration allow caching, the cache must exist; otherwise an
            // IllegalStateException is logged and thrown.
            if (utfGridTileCache == null) {
                IllegalStateException e = new IllegalStateException("UTFGrid tile cache is not initialized");
                logger.debug("MapImpl.initUTFGridTileCache: exception", e);
                throw e;
            }
            // A cached grid is returned only when it has data and is younger than expiredMinutes.
            // An expired one stays in gridTileInfo as a fallback.
            gridTileInfo = this.utfGridTileCache.getUTFGridCache(UTFGridParameter);
            if (gridTileInfo != null && gridTileInfo.tileData != null && !isCacheExpired(gridTileInfo.createTime)) {
                return gridTileInfo.tileData;
            }
        }
        // 生成UTFGridResult
        UTFGridResult result;

        String layerName = queryParameterSet.queryParams[0].name;
        UGCMapLayer layer = findUGCLayer(mapParameter.layers.get(0).subLayers.getLayers(), layerName);

        // A hidden or out-of-scale layer yields an empty UTFGridResult without querying the
        // provider.
        if (!isLayerVisibleAtScale(layer, UTFGridParameter)) {
            result = new UTFGridResult();
        } else {
            result = generateUTFGrid(UTFGridParameter);
        }

        if (isCacheEnable) {
            // generateUTFGrid returns null when the query yields no result. The expired cached
            // grid, if any, is then served instead.
            if (result == null) {
                if (gridTileInfo != null && gridTileInfo.tileData != null) {
                    result = gridTileInfo.tileData;
                    return result;
                }
            } else {
                // Fresh results, including empty ones for hidden layers, are written unless the
                // cache is read-only.
                if (!cacheReadOnly) {
                    this.utfGridTileCache.cacheUTFGrid(UTFGridParameter, result);
                }
            }
        }
        return result;
    }

    /**
     * Scale limits of zero or less mean no limit. With maxScale 1/1000 and request scale 1/500 the
     * layer is hidden, because 1/1000 < 1/500; with minScale 1/100000 and scale 1/500 it stays
     * visible.
     */
    private boolean isLayerVisibleAtScale(UGCMapLayer layer, UTFGridParameter UTFGridParameter) {
        // 图层处于打开状态
        if (layer == null || !layer.visible) {
            return false;
        }
        if (layer.maxScale > 0 && layer.maxScale < UTFGridParameter.getScale()) {
            return false;
        }
        if (layer.minScale > 0 && layer.minScale > UTFGridParameter.getScale()) {
            return false;
        }
        return true;
    }

    /**
     * Generators registered in setComponentContext take precedence over the provider. They look up
     * the provider themselves, so the null check below covers only the provider path.
     */
    public MapParameter getDefaultMapParameterNoCache(MapProvider provider, String mapName) throws MapException {
        DefaultMapParameterGenerator defaultGenerator = defaultGenerators.get(mapName);
        if (defaultGenerator != null) {
            return defaultGenerator.generator();
        }

        MapParameter defaultMapParameter = null;
        if (provider == null) {
            throw new MapException(resourceManager.getMessage(mapProviderNullKey, mapName));
        }
        defaultMapParameter = provider.getDefaultMapParameter(mapName);

        if (defaultMapParameter != null) {
            // The provider's object is copied, so callers can change the result without touching
            // provider state.
            defaultMapParameter = new MapParameter(defaultMapParameter);
        }

        return defaultMapParameter;
    }

    @Override
    public void dispose() {
        this.dispose(false);
    }

    /**
     * Caches are always released, and so are the providers in the providers list. Providers from
     * the component context are disposed only when withProvider is true.
     */
    public void dispose(boolean withProvider) {
        if (this.imageTileCache != null) {
            this.imageTileCache.dispose();
        }
        if (this.vectorTileCache != null) {
            this.vectorTileCache.dispose();
        }
        if (this.utfGridTileCache != null) {
            this.utfGridTileCache.dispose();
        }
        disposeProviders(providers);
        if (withProvider && this.componentContext != null) {
            disposeProviders(this.componentContext.getProviders(MapProvider.class));
        }
    }

    /**
     * A failing dispose is logged and the loop continues, so one provider cannot stop the rest
     * from being released.
     */
    private void disposeProviders(List<MapProvider> providers) {
        for (MapProvider provider : providers) {
            if (provider instanceof Disposable) {
                Disposable disposableProvider = (Disposable) provider;
                try {
                    disposableProvider.dispose();
                } catch (Exception e) {
                    logger.warn(e.getMessage(), e.getCause());
                }
            }
        }
    }

    /**
     * 初始化缓存
     */
    @Override
    public void setComponentContext(ComponentContext componentContext) {
        this.setComponentContext(componentContext, null, null, null);
    }

    /**
     * The context is stored before the config is read, because getMapConfig prefers the component
     * context's config. Supplied caches are used as they are, and null ones are built from
     * MapConfig.
     */
    protected void setComponentContext(final ComponentContext componentContext, ImageTileCache<TileSourceInfo> cache,
                                       UTFGridTileCache<TileSourceInfo> utfGridCache, VectorTileCache<TileSourceInfo> vectorCache) {
        Validate.notNull(componentContext);
        this.componentContext = componentContext;

        MapConfig config = getMapConfig();

        // The expiry and the resampling flag are read before the caches are built.
        // initImageTileCache passes the flag to the factory, and both update configs fall back to
        // expiredMinutes.
        this.expiredMinutes = config.getExpired();
        this.cacheResamplingDisabled = config.isCacheResamplingDisabled();

        if (config.isUseCache()) {
            if (cache != null) {
                this.imageTileCache = cache;
            } else {
                initImageTileCache();
            }
            // imageTileCache is set by this point, either to the supplied cache or to the
            // factory's result. An unavailable cache is only logged, and shouldUseTileCache later
            // skips it.
            if (!this.imageTileCache.isAvailable()) {
                // 当服务配置缓存不可用时，需要进行日志展示，方便问题定位
                TileSourceInfo cacheSource = config.getTileCacheConfig();
                if (cacheSource instanceof MongoDBTilesourceInfo) {
                    String dbName = ((MongoDBTilesourceInfo) cacheSource).database;
                    logger.warn("Tile caches are not avaliable：MongoDB " + dbName);
                } else {
                    logger.warn("Tile caches are not avaliable");
                }
            }
            this.imageCacheUpdateConfig = config.getTileCacheUpdateConfig();
            if (this.imageCacheUpdateConfig == null) {
                this.imageCacheUpdateConfig = new CacheUpdateConfig(config.isCacheReadOnly(), this.expiredMinutes);
            }
        }
        if (config.isUseUTFGridCache()) {
            if (utfGridCache != null) {
                this.utfGridTileCache = utfGridCache;
            } else {
                initUTFGridTileCache();
            }
        }
        if (config.isUseVectorTileCache()) {
            if (vectorCache != null) {
                this.vectorTileCache = vectorCache;
            } else {
                initVectorTileCache();
            }
            this.vectorCacheUpdateConfig = config.getVectorTileCacheUpdateConfig();
            if (this.vectorCacheUpdateConfig == null) {
                this.vectorCacheUpdateConfig = new CacheUpdateConfig(config.isCacheReadOnly(), this.expiredMinutes);
            }
        }
        // Generators are rebuilt from scratch on every call, one CachedGenerator per CacheConfig,
        // and a later config for the same map name replaces an earlier one. No generators are made
        // without an image tile cache.
        this.defaultGenerators.clear();
        CacheConfig[] cacheConfigs = config.getCacheConfigs();
        if (cacheConfigs != null && this.imageTileCache != null) {
            IterableUtil.iterate(cacheConfigs, new IterableUtil.Visitor<CacheConfig>() {
                @Override
                public boolean visit(CacheConfig cacheConfig) {
                    CachedGenerator defaultGenerator = new CachedGenerator(cacheConfig.mapName, cacheConfig.scales);
                    defaultGenerators.put(cacheConfig.mapName, defaultGenerator);
                    return false;
                }
            });
        }
    }

    private boolean isMultiworkersEnabled() {
        if (StringUtils.isEmpty(multiworkersProperty)) {
            multiworkersProperty = componentContext.getProperty("isMultiworkersEnabled");
        }
        if (StringUtils.isNotEmpty(multiworkersProperty)) {
            try {
                // Boolean.parseBoolean accepts true in any letter case; any other non-empty text
                // gives false.
                return Boolean.parseBoolean(multiworkersProperty);
            } catch (Exception e) {
                return false;
            }
        }
        return false;
    }

    @Override
    public TilesetInfo[] getTilesetInfos(String mapName) {
        // Returns an empty array, never null, when no provider serves the map or the provider
        // cannot list tilesets.
        TilesetInfo[] tilesetInfos = new TilesetInfo[0];
        MapProvider provider = getProvider(mapName);
        if (provider instanceof TilesetInfoAttainable) {
            TilesetInfoAttainable tilesetProvider = (TilesetInfoAttainable) provider;
            tilesetInfos = tilesetProvider.getTilesetInfos(mapName);
        }
        return tilesetInfos;
    }

    /**
     * 只合并兼容的 TilesetInfo 不兼容的会被去除
     *
     * @param tilesetsA 需要合并的 tileset
     * @param tilesetsB 需要合并的 tileset
     * @return 合并后的 TilesetInfo
     */
    TilesetInfo[] mergeTilesetInfos(TilesetInfo[] tilesetsA, TilesetInfo[] tilesetsB) {
        // Tilesets from both inputs are grouped by metaData.isCompatible. The first member of each
        // group takes in the scales, resolutions and bounds of every later compatible entry, and
        // those later entries are skipped. Example: A=[t1] and B=[t2, t3], with t2 compatible with
        // t1, gives [t1, t3], where t1 now holds t2's levels. The inputs' metaData objects are
        // changed in place.
        List<TilesetInfo> result = Lists.newArrayList();
        // 合并所有的 tileset 信息
        List<TilesetInfo> tilesets = Lists.newArrayList();
        tilesets.addAll(Lists.newArrayList(tilesetsA));
        tilesets.addAll(Lists.newArrayList(tilesetsB));

        // 分别合并每一个 tileset 信息
        for (int index = 0; index < tilesets.size(); index++) {
            TilesetInfo indexTilesetInfo = tilesets.get(index);

            // 判断 tileset 列表中是不是已经包含了可被合并的 tileset 信息
            if (containsCompatibleTileset(result, indexTilesetInfo)) {
                continue;
            }

            // 寻找可以和当前 tileset 合并的 tileset 信息
            for (int otherIndex = index + 1; otherIndex < tilesets.size(); otherIndex++) {

                TilesetInfo otherTilesetInfo = tilesets.get(otherIndex);
                // 合并
                if (indexTilesetInfo.metaData.isCompatible(otherTilesetInfo.metaData)) {
                    MetaData otherTempMetaData = otherTilesetInfo.metaData;
                    indexTilesetInfo.metaData.appendMetaData(otherTempMetaData.scaleDenominators,
                            otherTempMetaData.resolutions,
                            otherTempMetaData.bounds);
                }
            }

            result.add(indexTilesetInfo);
        }

        return result.toArray(new TilesetInfo[result.size()]);
    }

    /**
     * 判断 tilesetInfos 中是否包含与 tilesetInfo 兼容的 tileset
     *
     * @param tilesetInfos tileset 列表
     * @param tilesetInfo 判定 tileset
     * @return 是否有兼容的
     */
    private boolean containsCompatibleTileset(List<TilesetInfo> tilesetInfos, TilesetInfo tilesetInfo) {
        for (int index = 0; index < tilesetInfos.size(); index++) {
            TilesetInfo tempTileset = tilesetInfos.get(index);
            if (tempTileset.metaData.isCompatible(tilesetInfo.metaData)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 将底图名称和其他provider负责的底图名称比较，直到找到名称相同的provider
     * 如果没有找到就返回null
     */
    protected MapProvider getProvider(String mapName) {
        // Standalone mode picks at random among the providers that list the name. Component mode
        // delegates to the context with a MapNameSelector, and the context makes the choice. Null
        // means no provider serves the map.
        MapProvider provider = null;
        if (componentContext == null) {
            provider = selectRandomProvider(this.providers, mapName);
        } else {
            MapNameSelector mapNameSelector = new MapNameSelector(mapName);
            List providerSelectors = new ArrayList<>();
            providerSelectors.add(mapNameSelector);
            provider = componentContext.getProvider(MapProvider.class, providerSelectors);
        }
        return provider;
    }

    /**
     * Selects exactly as getProvider does; queryByDistance, queryByGeometry, queryBySQL and
     * queryByBounds call this one.
     */
    protected MapProvider getQueryProvider(String mapName) {
        MapProvider provider = null;
        if (componentContext == null) {
            provider = selectRandomProvider(this.providers, mapName);
        } else {
            MapNameSelector mapNameSelector = new MapNameSelector(mapName);
            List providerSelectors = new ArrayList<>();
            providerSelectors.add(mapNameSelector);
            provider = componentContext.getProvider(MapProvider.class, providerSelectors);
        }
        return provider;
    }

    /**
     * Depth-first search through UGC layers only: a layer's sublayers are searched before its own
     * name is compared, and the first match ends the search. Non-UGC layers and everything beneath
     * them are skipped, and null is returned when nothing matches.
     */
    private UGCMapLayer findUGCLayer(List<Layer> layers, String layerName) {
        UGCMapLayer result = null;
        for (Layer layer : layers) {
            if (layer.type.equals(LayerType.UGC)) {
                if (layer.subLayers != null) {
                    result = findUGCLayer(layer.subLayers.getLayers(), layerName);
                    if (result != null) {
                        break;
                    }
                }
                if (layer.name.equals(layerName)) {
                    result = (UGCMapLayer) layer;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Supplies a map's default parameters in place of the provider when registered in
     * defaultGenerators.
     */
    private interface DefaultMapParameterGenerator {
        MapParameter generator() throws MapException;
    }

    /**
     * Looks up the provider on every call, so it follows provider changes in the component
     * context.
     */
    private class DefaultGenerator implements DefaultMapParameterGenerator {

        private final String mapName;

        public DefaultGenerator(String mapName) {
            this.mapName = mapName;
        }

        @Override
        public MapParameter generator() throws MapException {
            MapParameter defaultMapParameter = null;
            MapProvider provider = getProvider(mapName);
            if (provider == null) {
                throw new MapException(resourceManager.getMessage(mapProviderNullKey, mapName));
            }
            defaultMapParameter = provider.getDefaultMapParameter(mapName);

            if (defaultMapParameter != null) {
                defaultMapParameter = new MapParameter(defaultMapParameter);
            }

            return defaultMapParameter;
        }

    }

    /**
     * Makes every configured cache scale part of the map's visible scales.
     */
    private class CachedGenerator extends DefaultGenerator {

        private final double[] cachedScales;

        public CachedGenerator(String mapName, double[] scales) {
            super(mapName);
            // Scales are copied and sorted ascending once, so later changes to the CacheConfig
            // array do not affect this generator.
            cachedScales = Arrays.copyOf(scales, scales.length);
            Arrays.sort(cachedScales);
        }

        @Override
        public MapParameter generator() throws MapException {
            MapParameter defaultMapParameter = super.generator();
            // If visible scales were off, they are switched on with exactly the cached scales.
            // Otherwise both sets are merged without duplicates and sorted ascending: visible
            // [1/1000, 1/500] and cached [1/500, 1/250] give [1/1000, 1/500, 1/250].
            if (!defaultMapParameter.visibleScalesEnabled) {
                defaultMapParameter.visibleScalesEnabled = true;
                defaultMapParameter.visibleScales = Arrays.copyOf(cachedScales, cachedScales.length);
            } else {
                Set<Double> mergedScales = new HashSet<Double>();
                double[] source = defaultMapParameter.visibleScales;
                for (int i = 0; source != null && i < source.length; i++) {
                    mergedScales.add(source[i]);
                }
                for (int i = 0; i < cachedScales.length; i++) {
                    mergedScales.add(cachedScales[i]);
                }

                List<Double> scaleList = new ArrayList<Double>(mergedScales);

                Collections.sort(scaleList);
                source = new double[scaleList.size()];
                for (int i = 0; i < source.length; i++) {
                    source[i] = scaleList.get(i);
                }

                defaultMapParameter.visibleScales = source;
            }
            return defaultMapParameter;
        }

    }

    /**
     * Renders an image request from fixed-size tiles. It finds the tile grid covering viewBounds,
     * fetches each tile from the image cache or the provider, stitches the tiles together and
     * crops the result to the requested view. The tile size starts at 256 by 256 and may be
     * overwritten by createTileOperator and renderTiles.
     */
    class TileOperator {

        public int tilePixWidth = 256;
        public int tilePixHeight = 256;
        public int defaultDPI = 96;

        private String outputPath = "./";

        public TileOperator() {
        }

        /**
         * Adds a trailing slash when one is absent, so out becomes out/, and stores the changed
         * path back in the field. Null or empty paths are returned unchanged.
         */
        public String getOutputPath() {
            if (this.outputPath != null && this.outputPath.length() > 0 && !this.outputPath.endsWith("/")) {
                this.outputPath = this.outputPath + "/";
            }
            return this.outputPath;
        }

        public void setOutputPath(String outputPath) {
            this.outputPath = outputPath;
        }

        public MapImage takeImage(MapParameter mapParameter, ImageOutputOption outputOption) throws MapException {
            logger.debug("MapImpl.TileOp: enter takeImage");
            MapImage mapimage = new MapImage();

            String mapName = mapParameter.name;
            MapParameter defaultMapParameter = null;
            try {
                // A failure to read the defaults is logged, and rectify then runs with null
                // defaults.
                defaultMapParameter = getDefaultMapParameter(mapName);
            } catch (MapException e) {
                logger.warn(e.getMessage(), e.getCause());
            }
            // mapParameter is aligned in place, and the returned MapImage carries a copy taken
            // after alignment.
            mapParameter.rectify(defaultMapParameter, mapParameter.rectifyType);
            mapimage.mapParam = new MapParameter(mapParameter);
            // When no image is requested, the result holds only the aligned parameters and no
            // image data.
            if (mapParameter.returnImage) {
                mapimage.mapParam.returnType = ReturnType.BINARY;
                // Map units per pixel of the requested view: a view 5120 units wide drawn 512
                // pixels wide gives 10.
                double resolution = mapParameter.viewBounds.width() / mapParameter.viewer.getWidth();
                mapimage.imageData = renderTiles(mapParameter, resolution, outputOption);
                mapimage.lastModified = System.currentTimeMillis();
                mapimage.imageUrl = null;
            }
            return mapimage;
        }

        protected class TileIndex {

            public int colIndex, rowIndex;
        }

        private byte[] renderTiles(MapParameter mapParam, double resolution, ImageOutputOption outputOption)
                throws MapException {
            //只有 PNG、GIF、WEBP 格式支持透明
            if (outputOption.format != OutputFormat.PNG && outputOption.format != OutputFormat.GIF &&
                    outputOption.format != OutputFormat.WEBP) {
                // Formats other than PNG, GIF and WEBP cannot carry transparency, so the caller's
                // outputOption is switched to opaque in place.
                outputOption.transparent = false;
            }
            String mapName = mapParam.name;
            double imageResolution = resolution;

            int mapWidth = mapParam.viewer.getWidth();
            int mapHeight = mapParam.viewer.getHeight();
            // By default the output keeps the viewer's pixel size.
            int tileWidth = mapWidth;
            int tileHeight = mapHeight;

            Rectangle2D bounds = mapParam.bounds;
            Point2D origin = getTileOrigin(mapParam, outputOption);
            boolean packTile = true;

            // 判断请求的resolution是否在Tile支持的范围内
            if (!cacheResamplingDisabled) {
                // With resampling allowed, the cache's metadata for a matching tileset replaces
                // the tile size and the origin, changing this operator's fields.
                ImageMetaData matchingTileMetaData = imageTileCache.getImageMetaData(mapParam.name, mapParam, resolution);
                if (matchingTileMetaData != null) {
                    double[] tileResolutions = matchingTileMetaData.resolutions;
                    tilePixWidth = matchingTileMetaData.tileWidth;
                    tilePixHeight = matchingTileMetaData.tileHeight;
                    origin = matchingTileMetaData.originalPoint;

                    // packTile records whether TileTool accepts the requested resolution as
                    // stored. A nearest stored resolution, when one is found (not -1), replaces
                    // the rendering resolution.
                    packTile = TileTool.isResolutionSupported(tileResolutions, resolution);
                    double tileResolution = TileTool.getAccurateResolution(tileResolutions, resolution, 1, 2);
                    if (tileResolution != -1) {
                        imageResolution = tileResolution;
                    }
                }

            }
            // 如果切片缓存不支持请求的resolution,则按切片分辨率重新计算输出图片宽高
            if (!packTile) {
                // The output size is recomputed at the tile resolution: a view 5000 units wide at
                // resolution 10 gives 500 pixels, even if the viewer asked for another width.
                tileWidth = (int) Math.round(mapParam.viewBounds.width() / imageResolution);
                tileHeight = (int) Math.round(mapParam.viewBounds.height() / imageResolution);
            }
            double spanX = imageResolution * this.tilePixWidth;
            double spanY = imageResolution * this.tilePixHeight;

            int left, right, top, bottom;
            // Column range [left, right) and row range [top, bottom) of the tiles covering
            // viewBounds, counted from the origin. Rows grow downward from origin.y, matching
            // createTileBounds.
            left = TileTool.getLeft(mapParam.viewBounds.getLeft(), origin.x, imageResolution, this.tilePixWidth);
            right = TileTool.getRight(mapParam.viewBounds.getRight(), origin.x, imageResolution, this.tilePixWidth);
            top = TileTool.getTop(origin.y, mapParam.viewBounds.getTop(), imageResolution, this.tilePixHeight);
            bottom = TileTool.getBottom(origin.y, mapParam.viewBounds.getBottom(), imageResolution, this.tilePixHeight);

            // When the product of the column and row counts is not positive, an empty byte array
            // is returned instead of an image.
            if ((right - left) * (bottom - top) <= 0) {
                return new byte[0];
            }

            logger.debug("MapImpl.TileOp: the mapParam of map " + mapParam.name + " whose viewbounds is "
                    + mapParam.viewBounds + "  corresponds to multiple tiles");

            // The mosaic covers whole tiles, so 3 columns and 2 rows of 256-pixel tiles give 768
            // by 512 pixels. Opaque mosaics are filled white first, since TYPE_INT_RGB starts out
            // black.
            BufferedImage image = null;
            if (outputOption.transparent) {
                image = new BufferedImage((right - left) * this.tilePixWidth, (bottom - top) * this.tilePixHeight, BufferedImage.TYPE_INT_ARGB);
            } else {
                image = new BufferedImage((right - left) * this.tilePixWidth, (bottom - top) * this.tilePixHeight, BufferedImage.TYPE_INT_RGB);
                Graphics graphics = image.createGraphics();
                graphics.setColor(Color.WHITE);
                graphics.fillRect(0, 0, (right - left) * this.tilePixWidth, (bottom - top) * this.tilePixHeight);
            }

            int cols = 0, rows = 0;
            // Columns form the outer loop. cols and rows are offsets from left and top, so tile
            // (left, top) lands at pixel (0, 0). Unreadable or absent tiles are drawn as blank
            // tiles of the current tile size.
            for (int col = left; col < right; col++) {
                rows = 0;
                for (int row = top; row < bottom; row++) {
                    byte[] data = getTileBytes(mapName, origin, col, row, imageResolution, mapParam, outputOption);
                    BufferedImage tile = TileTool.getBufferedImageFromBytes(data);
                    if (tile == null) {
                        tile = TileTool.getBlankImage(tilePixWidth, tilePixHeight, outputOption.transparent);
                    }
                    image.getGraphics().drawImage(tile, cols * this.tilePixWidth, rows * this.tilePixHeight, this.tilePixWidth,
                            this.tilePixHeight, null);
                    rows++;
                }
                cols++;
            }

            BufferedImage splitImage;
            // Crops the mosaic to the view at tileWidth by tileHeight pixels and encodes it using
            // the output format's name.
            splitImage = TileTool.spiltImage(mapParam, imageResolution, tileWidth, tileHeight, image, packTile,
                    outputOption.transparent, origin, this.tilePixWidth, this.tilePixHeight, outputOption.format, true);

            return TileTool.getBytesFromBufferedImage(splitImage, outputOption.format.toString());
        }

        /**
         * Throws IllegalStateException if no image cache exists. A compatible origin stored in the
         * cache takes precedence, so new tiles line up with cached ones; otherwise tiles start at
         * the upper-left corner of the map bounds.
         */
        private Point2D getTileOrigin(MapParameter mapParam, ImageOutputOption outputOption) {
            checkTileCacheInitialized();
            // 优先从切片缓存中获取兼容的切片原点
            Point2D tileOrigin = imageTileCache.getCompatibleTileOrigin(mapParam, outputOption);
            if (tileOrigin != null) {
                logger.debug("MapImpl.TileOp: get tile origin of map " + mapParam.name
                        + " from tilecache ,and the origin is " + tileOrigin);
                return tileOrigin;
            }

            // 获取切片起始点
            tileOrigin = new Point2D(mapParam.bounds.getLeft(), mapParam.bounds.getTop());

            logger.debug("MapImpl.TileOp: get tile origin of map " + mapParam.name
                    + " from mapParam ,and the origin is " + tileOrigin);
            return tileOrigin;
        }

        /**
         * Cache-first tile fetch. A valid cached tile is returned; otherwise the provider renders
         * the tile, and a non-empty result is cached unless read-only applies.
         */
        private byte[] getTileImageFromCache(MapParameter mapParam, ImageOutputOption imgOption) throws MapException {
            logger.debug("MapImpl.TileOp: enter getTileImageFromCache");
            // Get from cache
            checkTileCacheInitialized();
            byte[] image = null;

            ImageTileInfo imageCache = imageTileCache.getImageCache(mapParam, imgOption);
            // 缓存无效时重新生成图片
            if (!isCacheValid(imageCache)) {
                logger.debug("bounds:" + mapParam.bounds + ",viewBounds:" + mapParam.viewBounds + ",not used cache of component.");
                MapImage mapImage = getTileMapImage(mapParam, imgOption);
                if (mapImage != null && (image = mapImage.imageData) != null && ArrayUtils.isNotEmpty(image)) {
                    // An image marked blankImage in customParams is returned but not cached, and
                    // the mark is cleared on the result.
                    if (mapImage.mapParam.customParams.equals("blankImage")) {
                        mapImage.mapParam.customParams = "";
                    } else {
                        // The image update config's read-only flag decides; without that config,
                        // the global MapConfig flag is used.
                        if (!(imageCacheUpdateConfig != null
                                ? imageCacheUpdateConfig.cacheReadOnly
                                : MapImpl.this.getMapConfig().isCacheReadOnly()))
                            imageTileCache.cacheImage(mapParam, imgOption, image);
                    }
                    return image;
                }
            } else {
                logger.debug("bounds:" + mapParam.bounds + ",viewBounds:" + mapParam.viewBounds + ",used the cache of component.");
            }

            // Reached both for a valid cached tile and when rendering produced nothing. In the
            // second case an expired or empty cached entry is still returned, or null if there was
            // none.
            if (imageCache == null) {
                return null;
            }
            image = imageCache.tileData;
            return image;
        }

        private void checkTileCacheInitialized() {
            if (imageTileCache == null) {
                IllegalStateException e = new IllegalStateException("tile cache is not initialized");
                logger.debug("MapImpl.TileOp: exception", e);
                throw e;
            }
        }

        /**
         * A tile is valid when it is present, non-empty and not expired under the expiry for its
         * tile type.
         */
        private boolean isCacheValid(ImageTileInfo imageTile) {
            if (imageTile == null) {
                return false;
            }
            if (ArrayUtils.isEmpty(imageTile.tileData)) {
                return false;
            }

            return !MapImpl.this.isExpired(imageTile.createTime, imageTile.getType());
        }

        private byte[] getTileBytes(String mapName, Point2D tileOrigin, int colIndex, int rowIndex, double resolution,
                                    MapParameter mapParam, ImageOutputOption outputOption) throws MapException {
            // An empty map name, or defaults that cannot be read, give an empty byte array rather
            // than an exception; a read failure is logged at error level.
            byte[] data = new byte[0];
            MapParameter defaultMapParameter = null;
            try {
                if (mapName.isEmpty()) {
                    return data;
                } else {
                    defaultMapParameter = getDefaultMapParameter(mapName);
                }
            } catch (MapException e) {
                logger.error(e.getMessage(), e);
            }
            if (defaultMapParameter == null) {
                return data;
            }
            MapParameter tileMapParam = createTileParameter(resolution, tileOrigin, colIndex, rowIndex, mapParam);
            data = getTileImageFromCache(tileMapParam, outputOption);

            // The tile's version is copied back to the caller's parameter whenever a tile was
            // obtained, so the last tile fetched decides the value.
            if (data != null) {
                mapParam.tileversion = tileMapParam.tileversion;
            }

            return data;
        }

        private MapImage getTileMapImage(MapParameter mapParam, ImageOutputOption outputOption) {
            MapImage image = null;
            try {
                image = getTileImageFromProvider(mapParam, outputOption);
            } catch (MapException e) {
                logger.warn(e.getMessage(), e.getCause());
            }
            return image;

        }

        /**
         * Each tile is rendered as its own request: a copy of the view parameters with a
         * tilePixWidth by tilePixHeight viewer and the tile's ground bounds, aligned by view
         * bounds and returned as binary.
         */
        private MapParameter createTileParameter(double resolution, Point2D tileOrigin, int colIndex, int rowIndex,
                                                 MapParameter mapParam) {
            MapParameter tileParameter = new MapParameter(mapParam);

            tileParameter.viewer = new Rectangle(0, 0, this.tilePixWidth, this.tilePixHeight);
            tileParameter.viewBounds = createTileBounds(tileOrigin, resolution,
                    colIndex, rowIndex);
            tileParameter.rectifyType = RectifyType.BYVIEWBOUNDS;
            tileParameter.returnType = ReturnType.BINARY;
            return tileParameter;
        }

        /**
         * The tile extent uses one span for both axes, resolution times tilePixWidth. With origin
         * (0, 1000), resolution 2 and width 256 the span is 512, so column 1, row 2 covers x from
         * 512 to 1024 and y from -24 down to -536.
         */
        private Rectangle2D createTileBounds(Point2D tileOrigin, double resolution, int colIndex, int rowIndex) {
            double xLength = resolution * this.tilePixWidth;

            Rectangle2D bounds = new Rectangle2D();
            bounds.setLeft(tileOrigin.x + colIndex * xLength);
            bounds.setRight(bounds.getLeft() + xLength);
            bounds.setTop(tileOrigin.y - rowIndex * xLength);
            bounds.setBottom(bounds.getTop() - xLength);
            return bounds;
        }
    }

    /**
     * Tile caching applies only when an image cache exists and reports itself available, MapConfig
     * enables caching, and the request wants a returned image with cacheEnabled set. In
     * multi-worker mode, SMTiles and SVTiles cache sources are excluded.
     */
    private boolean shouldUseTileCache(MapParameter mapParam) {
        if (imageTileCache == null || !imageTileCache.isAvailable()) {
            return false;
        }
        if (isMultiworkersEnabled() && imageTileCache != null) {
            TileSourceInfo tileCacheConfig = this.getMapConfig().getTileCacheConfig();
            if (tileCacheConfig instanceof SMTilesTileSourceInfo || tileCacheConfig instanceof SVTilesTileSourceInfo) {
                return false;
            }
        }
        return this.getMapConfig().isUseCache() && mapParam.returnImage && mapParam.cacheEnabled;
    }

    private void initProviders() {

        // Clustering is on only for the text true, ignoring case. In that case providers stays
        // empty and no names are captured.
        clusteringEnabled = "true".equalsIgnoreCase(mapContext.getProperty("clustering"));
        if (!clusteringEnabled) {

            this.providers = mapContext.getProviders();
            for (int index = 0; index < providers.size(); index++) {
                // Names are appended per provider without removing duplicates, unlike loadMapNames
                // in component mode.
                mapNames.addAll(providers.get(index).getNames());
            }

        }
    }

    /**
     * 随机选择一个底图名称满足的provider
     *
     * @param providers
     *            所有provider
     * @param mapName
     *            底图名称
     * @return 对应的provider
     */
    private MapProvider selectRandomProvider(List<MapProvider> providers, String mapName) {
        MapProvider result = null;
        List<MapProvider> acceptedProviders = filterProvidersByName(providers, mapName);
        if (acceptedProviders.size() > 0) {
            // Uniform pick among the matches: 3 matching providers and a random value of -7 give
            // index 7 % 3 = 1.
            result = acceptedProviders.get((int) (Math.abs(Tool.getRandom()) % acceptedProviders.size()));
        }
        return result;
    }

    /**
     * Keeps provider order. A provider listing the same name twice appears twice, and so is twice
     * as likely to be picked by selectRandomProvider.
     */
    private List<MapProvider> filterProvidersByName(List<MapProvider> providers, String mapName) {
        List<MapProvider> acceptedProviders = new ArrayList<MapProvider>();
        for (int index = 0; index < providers.size(); index++) {
            MapProvider tmpMapProvider = providers.get(index);
            for (String tmpMapName : tmpMapProvider.getNames()) {
                if (tmpMapName != null && tmpMapName.equals(mapName)) {
                    acceptedProviders.add(tmpMapProvider);
                }
            }
        }
        return acceptedProviders;
    }

    // 清除指定底图在指定范围内的组件缓存
    private void clearComponentCache(String mapName, Rectangle2D bounds) {
        // Each cache is cleared only if it exists and is not read-only. The image and vector
        // read-only flags are checked separately, each falling back to the global flag. Any
        // exception is logged, not thrown, so clearCache goes on to the providers.
        try {
            boolean imageReadOnly = imageCacheUpdateConfig != null
                    ? imageCacheUpdateConfig.cacheReadOnly
                    : this.getMapConfig().isCacheReadOnly();
            if (this.imageTileCache != null && !imageReadOnly)
                this.imageTileCache.clear(mapName, bounds);
            boolean vectorReadOnly = vectorCacheUpdateConfig != null
                    ? vectorCacheUpdateConfig.cacheReadOnly
                    : this.getMapConfig().isCacheReadOnly();

            if (this.vectorTileCache != null && !vectorReadOnly)
                this.vectorTileCache.clear(mapName, bounds);
        } catch (Exception e) {
            logger.error(resourceManager.getMessage("MapImpl.clearComponentCache.clearMBTiles.failed")
                    + e.getMessage());
        }
    }

    /**
     * 清除所有缓存
     */
    private void clearAllComponentCache() {
        // Same rules as clearComponentCache, applied per map. A failure on one map is logged and
        // the loop moves on to the next map.
        for (String mapName : getMapNames()) {
            try {
                boolean imageReadOnly = imageCacheUpdateConfig != null
                        ? imageCacheUpdateConfig.cacheReadOnly
                        : this.getMapConfig().isCacheReadOnly();
                if (this.imageTileCache != null && !imageReadOnly)
                    this.imageTileCache.clearAll(mapName);
                boolean vectorReadOnly = vectorCacheUpdateConfig != null
                        ? vectorCacheUpdateConfig.cacheReadOnly
                        : this.getMapConfig().isCacheReadOnly();
                if (this.vectorTileCache != null && !vectorReadOnly)
                    this.vectorTileCache.clearAll(mapName);
            } catch (Exception e) {
                logger.error(resourceManager.getMessage("MapImpl.clearComponentCache.clearMBTiles.failed")
                        + e.getMessage());
            }

        }

    }

    private MapImage getMapImageFromProvider(MapParameter mapParameter, ImageOutputOption outputOption)
            throws MapException {
        MapProvider provider = getProvider(mapParameter.name);
        if (provider == null) {
            throw new MapException(resourceManager.getMessage(mapProviderNullKey,
                    mapParameter.name));
        }
        return provider.getMapImage(mapParameter, outputOption);
    }

    private MapImage getTileImageFromProvider(MapParameter mapParameter, ImageOutputOption outputOption)
            throws MapException {

        MapProvider provider = getProvider(mapParameter.name);
        if (provider == null) {
            throw new MapException(resourceManager.getMessage(mapProviderNullKey,
                    mapParameter.name));
        }
        return provider.getTileImage(mapParameter, outputOption);
    }

    /**
     * Null always fails. A Rectangle2D also fails when its two corners are equal or its width or
     * height is zero or negative, each case with its own message key.
     */
    private void checkParameterNotNull(Object parameter, String parameterName) {
        if (parameter == null) {
            String errorMsg = resourceManager.getMessage("MapImpl.parameter.null", parameterName);
            throw new IllegalArgumentException(errorMsg);
        }
        if (parameter instanceof Rectangle2D) {
            Rectangle2D rectangle2D = (Rectangle2D) parameter;
            if (rectangle2D.leftBottom != null && rectangle2D.leftBottom.equals(rectangle2D.rightTop)) {
                throw new IllegalArgumentException(resourceManager.getMessage("MapImpl.parameter.bounds.unvalid", parameterName));
            } else if (rectangle2D.width() <= 0 || rectangle2D.height() <= 0) {
                throw new IllegalArgumentException(resourceManager.getMessage("MapImpl.parameter.bounds.invalid", parameterName));
            }
        }

    }

    private long getExpiredMinutes() {
        return this.expiredMinutes;
    }

    /**
     * Expiry check for UTFGrid tiles, using only expiredMinutes. With 30 minutes, entries created
     * 1,800,000 ms or more ago are expired; zero disables expiry.
     */
    private boolean isCacheExpired(long createTime) {
        // UTFGrid 缓存使用通用的缓存过期时长
        long expiredTimeLength = getExpiredMinutes();
        if (expiredTimeLength == 0) {
            return false;
        }
        // 当前时间-创建时间>=过期时间
        return (System.currentTimeMillis() - createTime >= expiredTimeLength * 60 * 1000);
    }

    /**
     * Image tiles use the image update config's expiry, and MVT or vector tiles use the vector
     * one, each falling back to expiredMinutes; other tile types use expiredMinutes. Zero means
     * never expired.
     */
    protected boolean isExpired(long createTime, TileType tileType) {
        // 按切片类型取对应 CacheUpdateConfig 中的过期时长
        long expiredTimeLength = getExpiredMinutes();
        if (tileType.equals(TileType.Image)) {
            expiredTimeLength = imageCacheUpdateConfig == null
                    ? expiredTimeLength
                    : imageCacheUpdateConfig.expired;
        }

        if (tileType.equals(TileType.MVTTile) || tileType.equals(TileType.Vector)) {
            expiredTimeLength = vectorCacheUpdateConfig == null
                    ? expiredTimeLength
                    : vectorCacheUpdateConfig.expired;
        }

        if (expiredTimeLength == 0) {
            return false;
        }
        return (System.currentTimeMillis() - createTime >= expiredTimeLength * 60 * 1000);
    }

    /**
     * Without a configured source, an SMTiles source is used. An SMTiles source with a blank
     * output path is given the default sqlite folder.
     */
    private void initImageTileCache() {
        MapConfig mapConfig = getMapConfig();
        @SuppressWarnings("unchecked")
        ImageTileCacheFactory<TileSourceInfo> cacheFactory = new DefaultImageTileCacheFactory<TileSourceInfo>();
        TileSourceInfo tileSourceInfo = mapConfig.getTileCacheConfig();
        if (tileSourceInfo == null) {
            tileSourceInfo = new SMTilesTileSourceInfo();
        }
        // 默认输出到sqlite做为缓存
        if (tileSourceInfo instanceof SMTilesTileSourceInfo) {
            SMTilesTileSourceInfo smpng = ((SMTilesTileSourceInfo) tileSourceInfo);
            if (StringUtils.isBlank(smpng.getOutputPath())) {
                smpng.setOutputPath(getDefaultOutputPath());
            }
        }
        imageTileCache = cacheFactory.newInstance(tileSourceInfo, cacheResamplingDisabled);
    }

    /**
     * Same pattern for vector tiles, with an SVTiles source as the default.
     */
    private void initVectorTileCache() {
        MapConfig mapConfig = getMapConfig();
        @SuppressWarnings("unchecked")
        VectorTileCacheFactory<TileSourceInfo> cacheFactory = new DefaultVectorTileCacheFactory<TileSourceInfo>();
        TileSourceInfo tileSourceInfo = mapConfig.getVectorTileCacheConfig();
        if (tileSourceInfo == null) {
            tileSourceInfo = new SVTilesTileSourceInfo();
        }
        // 默认输出到sqlite做为缓存
        if (tileSourceInfo instanceof SVTilesTileSourceInfo) {
            SVTilesTileSourceInfo vectorSource = ((SVTilesTileSourceInfo) tileSourceInfo);
            if (StringUtils.isBlank(vectorSource.getOutputPath())) {
                vectorSource.setOutputPath(getDefaultOutputPath());
            }
        }
        vectorTileCache = cacheFactory.newInstance(tileSourceInfo);
    }

    /**
     * Same pattern for UTFGrid tiles, with a UTFGridTileSourceInfo source as the default.
     */
    private void initUTFGridTileCache() {
        MapConfig mapConfig = getMapConfig();
        @SuppressWarnings("unchecked")
        UTFGridTileCacheFactory<TileSourceInfo> cacheFactory = new DefaultUTFGridTileCacheFactory<TileSourceInfo>();
        TileSourceInfo tileSourceInfo = mapConfig.getUtfGridCacheConfig();
        if (tileSourceInfo == null) {
            tileSourceInfo = new UTFGridTileSourceInfo();
        }
        // 默认输出到sqlite做为缓存
        if (tileSourceInfo instanceof UTFGridTileSourceInfo) {
            UTFGridTileSourceInfo utf = ((UTFGridTileSourceInfo) tileSourceInfo);
            if (StringUtils.isBlank(utf.getOutputPath())) {
                utf.setOutputPath(getDefaultOutputPath());
            }
        }
        utfGridTileCache = cacheFactory.newInstance(tileSourceInfo);
    }

    /**
     * Installs a cache directly, outside MapConfig. setComponentContext replaces it only when the
     * matching cache switch is on and no cache is passed in.
     */
    void setVectorTileCache(VectorTileCache<TileSourceInfo> vectorTileCache) {
        this.vectorTileCache = vectorTileCache;
    }

    void setImageTileCache(ImageTileCache<TileSourceInfo> imageTileCache) {
        this.imageTileCache = imageTileCache;
    }

    void setUTFGridTileCache(UTFGridTileCache<TileSourceInfo> utfGridTileCache) {
        this.utfGridTileCache = utfGridTileCache;
    }

    /**
     * An output path of /data gives /data, then the platform separator, then sqlite/. An empty
     * path is first replaced by Tool.getOutputPath called with output.
     */
    private String getDefaultOutputPath() {
        String outputPath = this.getMapConfig().getOutputPath();
        if (StringUtils.isEmpty(outputPath)) {
            outputPath = Tool.getOutputPath("output");
        }
        outputPath = outputPath + File.separator + "sqlite/";
        return outputPath;
    }

    /**
     * Configuration precedence: the component context's MapConfig, otherwise mapContext's,
     * otherwise a default with every cache off. A null from either context also yields the
     * default.
     */
    private MapConfig getMapConfig() {
        MapConfig mapConfig = componentContext != null
                ? componentContext.getConfig(MapConfig.class)
                : mapContext != null ? mapContext.getConfig() : createDefaultMapConfig();
        if (mapConfig != null) {
            return mapConfig;
        } else {
            return createDefaultMapConfig();
        }
    }

    /**
     * Empty output path, with image, vector and UTFGrid caching all disabled.
     */
    private MapConfig createDefaultMapConfig() {
        MapConfig mapConfig = new MapConfig();
        mapConfig.setOutputPath("");
        mapConfig.setUseCache(false);
        mapConfig.setUseVectorTileCache(false);
        mapConfig.setUseUTFGridCache(false);
        return mapConfig;
    }

    /**
     * Standalone mode returns the names captured at construction. Component mode rebuilds mapNames
     * from the providers on every call, dropping nulls and duplicates while keeping first-seen
     * order, under a lock on mapNames so concurrent rebuilds do not interleave. With neither
     * context the list is empty.
     */
    private List<String> loadMapNames() {
        List<String> result = new ArrayList<String>();
        if (this.mapContext != null) {
            // 使用构造时缓存的底图名称
            result.addAll(this.mapNames);
        } else if (componentContext != null) {
            synchronized (mapNames) {
                mapNames.clear();
                List<MapProvider> providers = componentContext.getProviders(MapProvider.class);
                for (int index = 0; index < providers.size(); index++) {
                    MapProvider tempProvider = providers.get(index);
                    if (tempProvider != null) {
                        List<String> names = tempProvider.getNames();
                        if (names != null) {
                            for (String name : names) {
                                if (!mapNames.contains(name) && name != null) {
                                    mapNames.add(name);
                                }
                            }
                        }
                    }
                }
                result.addAll(mapNames);
            }

        }
        return result;
    }

    /**
     * Uses the tile size of the first tileset whose tiles match the viewer's pixel size. Otherwise
     * it takes the first tileset's size, or keeps 256 by 256 when the provider reports no
     * tilesets.
     */
    private TileOperator createTileOperator(MapParameter mapParameter) {
        TileOperator operator = new TileOperator();
        TilesetInfo[] tilesetInfos = getTilesetInfos(mapParameter.name);
        if (ArrayUtils.isEmpty(tilesetInfos)) {
            return operator;
        }
        for (TilesetInfo tilesetInfo : tilesetInfos) {
            if (tilesetInfo.metaData != null && tilesetInfo.metaData.tileWidth == mapParameter.viewer.getWidth()
                    && tilesetInfo.metaData.tileHeight == mapParameter.viewer.getHeight()) {
                operator.tilePixWidth = tilesetInfo.metaData.tileWidth;
                operator.tilePixHeight = tilesetInfo.metaData.tileHeight;
                return operator;
            }
        }

        TilesetInfo tilesetInfo = tilesetInfos[0];
        if (tilesetInfo.metaData != null) {
            operator.tilePixWidth = tilesetInfo.metaData.tileWidth;
            operator.tilePixHeight = tilesetInfo.metaData.tileHeight;
        }
        return operator;
    }

    /**
     * Builds a UTFGrid for viewBounds. The area is clipped by the optional clip region, the layer
     * is queried with INTERSECT, and GridShop rasterizes the first recordset's features.
     */
    private UTFGridResult generateUTFGrid(UTFGridParameter utfGridParameter) throws MapException {
        String mapName = utfGridParameter.getMapName();
        int width = utfGridParameter.getWidth();
        int height = utfGridParameter.getHeight();
        Rectangle2D bounds = utfGridParameter.getBounds();
        Point2D origin = utfGridParameter.getOrigin();

        if (origin == null) {
            // 未指定原点时使用范围左上角
            origin = new Point2D(bounds.getLeft(), bounds.getTop());
        }

        Rectangle2D viewBounds = utfGridParameter.getViewBounds();


        // TileTool gives the grid column and row of viewBounds in cells the size of viewBounds,
        // starting at origin. The y pair is passed in the reverse order of the x pair, matching
        // rows that count downward from origin.y.
        int gridXIndex = TileTool.getTileIndex(viewBounds.getLeft(), origin.x, viewBounds.width(), width, false);
        int gridYIndex = TileTool.getTileIndex(origin.y, viewBounds.getTop(), viewBounds.height(), height, false);
        // Map units per grid pixel: bounds 2560 units wide at width 256 give 10.
        double pixCell = viewBounds.width() / width;
        Geometry clipView = null;

        if (utfGridParameter.getClipRegion() != null) {
            clipView = GeometryClipper.clip(utfGridParameter.getClipRegion(), viewBounds).geometry;
        } else {
            clipView = Geometry.fromRect2D(viewBounds);
        }
        Feature[] features = null;
        // A clip result with fewer than three points cannot be an area, so an empty grid is
        // returned without querying.
        if (clipView.points.length < 3) {
            // 不是面.返回空
            GridShop gridShop = new GridShop(width, height, origin, utfGridParameter.getPixCell());
            return gridShop.getUTFGridResult(gridXIndex, gridYIndex, pixCell, new Feature[0]);
        }
        QueryResult queryResult = queryByGeometry(mapName, clipView, SpatialQueryMode.INTERSECT,
                utfGridParameter.getQueryParameterSet());
        // Null tells getUTFGrid that nothing was generated, so it can fall back to an expired
        // cached grid.
        if (queryResult == null) {
            return null;
        }
        // Only the first recordset is used. With a total count of zero, the features stay null
        // when handed to GridShop.
        if (queryResult.totalCount > 0) {
            features = queryResult.recordsets[0].features;
        }
        GridShop gridShop = new GridShop(width, height, origin, utfGridParameter.getPixCell());
        return gridShop.getUTFGridResult(gridXIndex, gridYIndex, pixCell, features);
    }

    /**
     * 获取 MVT 矢量瓦片的二进制数据，provider 不直接支持时通过矢量切片生成
     * @param parameter MVT格式矢量瓦片参数
     * @return MVTData
     */
    @Override
    public byte[] getMVTTile(VectorTileParameter parameter) throws MapException {
        // Providers with native MVT support answer directly. Otherwise the request is marked
        // MVTTile in place and built through getVectorTile, including its cache, and a null result
        // becomes an empty array.
        checkParameterNotNull(parameter, "vectorTileParameter");
        MapProvider provider = getProvider(parameter.name);
        if ((provider instanceof TiledVectorProvider)) {
            return ((TiledVectorProvider) provider).getMVTTile(parameter);
        }
        parameter.tileType = TileType.MVTTile;
        VectorTileData tileData = getVectorTile(parameter);
        if (tileData != null) {
            return tileData.tileData;
        }
        return ArrayUtils.EMPTY_BYTE_ARRAY;
    }

    /**
     * 从切片缓存中获取矢量切片，缓存不存在或已过期时重新生成
     * @param parameter vectorTileparameter
     * @return 矢量切片数据
     */
    @Override
    public VectorTileData getVectorTile(VectorTileParameter parameter) throws MapException {
        checkParameterNotNull(parameter, "vectorTileParameter");
        VectorTileData tileData = null;
        MapProvider provider = getProvider(parameter.name);
        if (provider == null) {
            throw new MapException(resourceManager.getMessage(mapProviderNullKey, parameter.name));
        }
        // Read-only comes from the vector update config, otherwise from the global flag.
        boolean isCacheUse = shouldUseVectorCache(parameter);
        boolean cacheReadOnly = vectorCacheUpdateConfig != null
                ? vectorCacheUpdateConfig.cacheReadOnly
                : this.getMapConfig().isCacheReadOnly();


        if (isCacheUse) {
            // Once the request and configuration allow the vector cache, it must exist; otherwise
            // an IllegalStateException is logged and thrown.
            if (vectorTileCache == null) {
                IllegalStateException e = new IllegalStateException("vector tile cache is not initialized");
                logger.debug("MapImpl.initVectorTileCache: exception", e);
                throw e;
            }
            VectorTileInfo vectorCache = vectorTileCache.getVectorCache(parameter);
            // A cached tile within its expiry is returned. An expired one is kept in tileData in
            // case generation fails.
            if (vectorCache != null && vectorCache.tileData != null) {
                tileData = vectorCache.tileData;
                if (!isExpired(vectorCache.createTime, vectorCache.getType())) {
                    return tileData;
                }
            }
        }


        // Generation uses a generator chosen for this parameter and provider. A null result falls
        // back to the expired cached tile when there is one.
        VectorTileData vectorTileData = VectorTileGeneratorFactory.newInstance(parameter, provider).generate();
        if (vectorTileData == null && tileData != null) {
            return tileData;
        }
        // The new tile is written only when the cache was used for reading and is writable.
        if (isCacheUse && !cacheReadOnly) {
            vectorTileCache.cacheVector(parameter, vectorTileData);
        }
        return vectorTileData;
    }

    /**
     * The vector cache is used only if the request and MapConfig enable it, the request's
     * coordinate system equals the map's default one, the cache supports the tile type, and the
     * stored origin equals the request's origin. A cache with no metadata for this request accepts
     * it.
     */
    private boolean shouldUseVectorCache(VectorTileParameter parameter) throws MapException {
        if (!parameter.cacheEnabled) {
            return false;
        }
        if (!this.getMapConfig().isUseVectorTileCache()) {
            return false;
        }
        // 切图和读图坐标系应一致
        MapParameter defMapParam = getDefaultMapParameter(parameter.name);
        if (!defMapParam.prjCoordSys.equals(parameter.prjCoordSys)) {
            return false;
        }
        if (!vectorTileCache.support(parameter.tileType)){
            return false;
        }
        // 切图和读图起点应一致
        if (this.vectorTileCache.getMetaData(parameter) == null) {
            return true;
        } else {
            return this.vectorTileCache.getMetaData(parameter).originalPoint != null && this.vectorTileCache.getMetaData(parameter).originalPoint.equals(parameter.originPoint);
        }
    }

    @Override
    public boolean support(String mapName, MapCapability mapCapability) {
        MapProvider mapProvider = this.getProvider(mapName);
        if (mapProvider == null) {
            return false;
        }
        // Some capabilities are judged here rather than by the provider. Vector tiles are refused
        // for maps with ChartAcronymClassify and otherwise need spatial query or native support;
        // UTFGrid needs spatial query. Cache is true when MapConfig caching is on or the provider
        // caches, KeywordsQuery needs a KeywordsQueryable provider, and CacheReadOnly depends only
        // on MapConfig.
        if (MapCapability.VectorTile.equals(mapCapability)) {
            // 支持 ChartAcronymClassify 的底图不支持矢量瓦片
            if (mapProvider.support(mapName, MapCapability.ChartAcronymClassify)) {
                return false;
            }
            // 支持图层/图层组矢量查询或者provider本身支持矢量瓦片
            return mapProvider.support(mapName, MapCapability.SpatialQuery) || mapProvider.support(mapName, mapCapability);
        } else if (MapCapability.UTFGrid.equals(mapCapability)) {
            // 支持图层/图层组矢量查询即可
            return mapProvider.support(mapName, MapCapability.SpatialQuery);
        } else if (MapCapability.Cache.equals(mapCapability)) {
            // 配置了缓存或者provider本身支持缓存
            return this.getMapConfig().isUseCache() || mapProvider.support(mapName, mapCapability);
        } else if (MapCapability.KeywordsQuery.equals(mapCapability) && !(mapProvider instanceof KeywordsQueryable)) {
            return false;
        } else if (MapCapability.CacheReadOnly.equals(mapCapability)) {
            return this.getMapConfig().isUseCache() && this.getMapConfig().isCacheReadOnly();
        }
        return mapProvider.support(mapName, mapCapability);
    }

    @Override
    public QueryResult queryByKeywords(String mapName, KeywordsQueryParameterSet queryParameterSet) throws MapException {
        MapProvider mapProvider = this.getProvider(mapName);
        if (mapProvider == null) {
            throw new MapException(resourceManager.getMessage(mapProviderNullKey, mapName));
        }
        // Keyword queries need a KeywordsQueryable provider; all other providers get
        // NotSupportedException.
        if (mapProvider instanceof KeywordsQueryable) {
            return ((KeywordsQueryable) mapProvider).queryByKeywords(mapName, queryParameterSet);
        }
        throw new NotSupportedException();
    }

    @Override
    public VectorStyle getVectorStyle(String mapName, String[] layerNames, VectorStyleType type) throws MapException {
        MapProvider mapProvider = this.getProvider(mapName);
        if (mapProvider == null) {
            throw new MapException(resourceManager.getMessage(mapProviderNullKey, mapName));
        }
        return mapProvider.getVectorStyle(mapName, layerNames, type);
    }

    @Override
    public VectorStyle getVectorStyle(VectorStyleParameter mapParameter) throws MapException {
        MapProvider mapProvider = this.getProvider(mapParameter.mapName);
        if (mapProvider == null) {
            throw new MapException(resourceManager.getMessage(mapProviderNullKey, mapParameter.mapName));
        }
        return mapProvider.getVectorStyle(mapParameter);
    }

    @Override
    public void updateVectorStyle(String mapName, String layerName, VectorStyleType vectorStyleType, String style) {

        MapProvider mapProvider =  this.getProvider(mapName);
        // Style updates go only to a TiledVectorProvider. The map name selects the provider but is
        // not forwarded.
        if (mapProvider instanceof TiledVectorProvider) {
            TiledVectorProvider provider = (TiledVectorProvider) mapProvider;
            provider.updateVectorStyle(layerName, vectorStyleType, style);
        } else {
            throw new NotSupportedException(resourceManager.getMessage("MapImpl.updateVectorStyle.unsupported"));
        }
    }

    @Override
    public String[] listMVTSprites(String mapName) {
        MapProvider mapProvider = this.getProvider(mapName);
        if (mapProvider instanceof SpritesSupportedProvider) {
            // Sprite calls hand the provider its own default parameters, read straight from the
            // provider and not from the local default cache.
            return ((SpritesSupportedProvider) mapProvider).listMVTSprites(mapProvider.getDefaultMapParameter(mapName));
        }
        throw new NotSupportedException();
    }

    @Override
    public String getMVTSpriteJson(String mapName, String spriteName) {
        MapProvider mapProvider = this.getProvider(mapName);
        if (mapProvider instanceof SpritesSupportedProvider) {
            return ((SpritesSupportedProvider) mapProvider).getMVTSpriteJson(mapProvider.getDefaultMapParameter(mapName), spriteName);
        }
        throw new NotSupportedException();
    }

    @Override
    public byte[] getMVTSpriteResource(String mapName, String spriteName) {
        MapProvider mapProvider = this.getProvider(mapName);
        if (mapProvider instanceof SpritesSupportedProvider) {
            return ((SpritesSupportedProvider) mapProvider).getMVTSpriteResource(mapProvider.getDefaultMapParameter(mapName), spriteName);
        }
        throw new NotSupportedException();
    }

    @Override
    public byte[] getMVTFonts(String mapName, String fontName, String range) {
        MapProvider mapProvider = this.getProvider(mapName);
        if (mapProvider instanceof SDFFontsSupportedProvider) {
            // The map name only selects the provider; the font name and range are passed through
            // unchanged.
            return ((SDFFontsSupportedProvider) mapProvider).getSDFFonts(fontName, range);
        }
        throw new NotSupportedException();
    }

    @Override
    public boolean updateMap(MapParameter mapParameter) throws MapException {
        checkParameterNotNull(mapParameter, mapParameterName);
        MapProvider mapProvider = this.getProvider(mapParameter.name);
        if (mapProvider == null) {
            throw new MapException(resourceManager.getMessage(mapProviderNullKey, mapParameter.name));
        } else {
            return mapProvider.updateMap(mapParameter);
        }
    }

    @Override
    public Rectangle2D getProjectionExtent(String mapName) {
        MapProvider mapProvider = this.getProvider(mapName);
        if (mapProvider instanceof ProjectionExtent) {
            return ((ProjectionExtent)mapProvider).getProjectionExtent(mapName);
        }
        throw new NotSupportedException();
    }

    @Override
    public List<FieldInfo> getFieldsByLayerName(String mapName, LayerFieldsQueryParameter layerFieldsQueryParams) {
        MapProvider mapProvider = this.getProvider(mapName);
        if (mapProvider == null) {
            // Unlike most lookups here, a map with no provider raises IllegalArgumentException,
            // not MapException.
            throw new IllegalArgumentException(resourceManager.getMessage(mapProviderNullKey, mapName));
        }
       return mapProvider.getFieldsByLayerName(mapName,layerFieldsQueryParams);

    }

    @Override
    public SymbolInfo getSymbol(String mapName, int fillStyleCode,ResourceType resourceType) {
        MapProvider mapProvider = this.getProvider(mapName);
        if (mapProvider instanceof SymbolFillAware) {
            return ((SymbolFillAware)mapProvider).getSymbolFillAware(fillStyleCode,resourceType);
        }
        throw new NotSupportedException();
    }

    @Override
    public int addSymbol(String mapName, SymbolInfo symbolInfo, ResourceType resourceType) {
        MapProvider mapProvider = this.getProvider(mapName);
        if (mapProvider instanceof AddSymbol) {
            // Returns 0 when the provider cannot add symbols, rather than throwing.
            return ((AddSymbol)mapProvider).createSymbol(mapName,symbolInfo, resourceType);
        }

        return 0;
    }
}
