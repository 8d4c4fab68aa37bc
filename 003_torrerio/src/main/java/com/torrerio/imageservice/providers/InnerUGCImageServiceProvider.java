/*
 * Serves one image collection stored as a mosaic dataset, from setup through rendering, tile
 * caching, queries and background jobs. The constructor picks the dataset and datasource and sets
 * the output paths. It then either builds the collection in the background or initializes it at
 * once: initialization makes a map over the mosaic, derives defaultParameter, schedules tile
 * caching and loads the index bounds. Image and tile requests standardize and rectify their
 * parameters, borrow a map from the shared ImagePool and try the file, compact, object-storage or
 * MongoDB tile caches before rendering. Shared state includes defaultParameter, the per-projection
 * parameter map, static thumbnail and debug-timing caches, and a static semaphore that limits
 * cache-build processes to half the processor count.
 */
package com.torrerio.imageservice.providers;

import com.alibaba.fastjson.JSON;
import com.github.benmanes.caffeine.cache.Cache;
import com.github.benmanes.caffeine.cache.Caffeine;
import com.mongodb.BasicDBObject;
import com.mongodb.MongoClient;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoCursor;
import com.mongodb.client.MongoDatabase;
import com.torrerio.data.Colors;
import com.torrerio.data.CursorType;
import com.torrerio.data.DatasetMosaic;
import com.torrerio.data.DatasetVector;
import com.torrerio.data.Datasource;
import com.torrerio.data.DatasourceConnectionInfo;
import com.torrerio.data.EngineType;
import com.torrerio.data.ErrorInfo;
import com.torrerio.data.FieldInfo;
import com.torrerio.data.GeoCoordSys;
import com.torrerio.data.JoinItem;
import com.torrerio.data.JoinItems;
import com.torrerio.data.JoinType;
import com.torrerio.data.MosaicToolkit;
import com.torrerio.data.PrjCoordSysType;
import com.torrerio.data.Recordset;
import com.torrerio.data.SpatialQueryMode;
import com.torrerio.data.StatisticsResult;
import com.torrerio.data.Toolkit;
import com.torrerio.data.Workspace;
import com.torrerio.data.WorkspaceConnectionInfo;
import com.torrerio.data.WorkspaceType;
import com.torrerio.data.processing.CompactFile;
import com.torrerio.data.processing.MapCacheBuilder;
import com.torrerio.data.processing.MapCacheFile;
import com.torrerio.data.processing.MapTilingMode;
import com.torrerio.data.processing.ObjectStorageInfo;
import com.torrerio.imageservice.components.DataConnectionInfo;
import com.torrerio.imageservice.components.FolderTriggerSetting;
import com.torrerio.imageservice.components.ImageCollectionLegend;
import com.torrerio.imageservice.components.ImageCollectionStats;
import com.torrerio.imageservice.components.ImageOverviewOptions;
import com.torrerio.imageservice.components.ImagePyramidOptions;
import com.torrerio.imageservice.components.LegendCell;
import com.torrerio.imageservice.components.LegendType;
import com.torrerio.imageservice.components.TileFormat;
import com.torrerio.imageservice.components.TileSchema;
import com.torrerio.imageservice.components.TileSize;
import com.torrerio.imageservice.components.TileStoreConnectInfo;
import com.torrerio.imageservice.components.TilingTaskSetting;
import com.torrerio.imageservice.job.commontypes.AsyncTaskStatus;
import com.torrerio.imageservice.job.commontypes.BuildCacheStatus;
import com.torrerio.imageservice.job.commontypes.BuildCollectionStatus;
import com.torrerio.imageservice.job.commontypes.TriggerExecutionManager;
import com.torrerio.imageservice.job.executor.GPAExecuteManager;
import com.torrerio.imageservice.job.tasks.BuildCacheTask;
import com.torrerio.imageservice.job.tasks.BuildCollectionTaskFactory;
import com.torrerio.imageservice.job.tasks.BuildOverviewTaskInTemp;
import com.torrerio.imageservice.job.tasks.BuildPyramidTaskInTemp;
import com.torrerio.imageservice.job.tasks.ComputeStatsTaskInTemp;
import com.torrerio.imageservice.job.tasks.FileStatsTask;
import com.torrerio.imageservice.job.tasks.RebuildFootprintTaskInTemp;
import com.torrerio.imageservice.job.trigger.FolderExecuteTrigger;
import com.torrerio.imageservice.job.trigger.TimerBuildCacheExecuteTrigger;
import com.torrerio.imageservice.providers.ImageServiceTileImageCache.TileGroupKey;
import com.torrerio.imageservice.providers.ImageServiceTileImageCache.TileImageContent;
import com.torrerio.imageservice.resource.ImageServiceResource;
import com.torrerio.imageservice.stacapi.STACExtentSpec;
import com.torrerio.imageservice.stacapi.STACSpatialSpec;
import com.torrerio.imageservice.stacapi.STACTemporalExtentSpec;
import com.torrerio.imageservice.stacapi.STACVRTDataSpec;
import com.torrerio.imageservice.util.ImageServiceCacheHelper;
import com.torrerio.imageservice.util.ImageServiceCacheHelperImpl;
import com.torrerio.imageservice.util.ImageServiceDebugUtil;
import com.torrerio.imageservice.util.ImageServiceRestUtil;
import com.torrerio.iobjects.processes.imagemanagement.mosaic.LevelInfo;
import com.torrerio.iobjects.processes.imagemanagement.mosaic.LevelUtils;
import com.torrerio.mapping.ImageDisplayMode;
import com.torrerio.mapping.ImageType;
import com.torrerio.mapping.Layer;
import com.torrerio.mapping.LayerGroup;
import com.torrerio.mapping.LayerMosaicGroup;
import com.torrerio.mapping.LayerType;
import com.torrerio.services.components.ImageCollectionSetting;
import com.torrerio.services.components.ImageException;
import com.torrerio.services.components.MosaicPixelValues;
import com.torrerio.services.components.commontypes.Feature;
import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.components.commontypes.ImageOutputOption;
import com.torrerio.services.components.commontypes.ImageQueryParameter;
import com.torrerio.services.components.commontypes.ImageServiceImage;
import com.torrerio.services.components.commontypes.ImageServiceParameter;
import com.torrerio.services.components.commontypes.LODInfo;
import com.torrerio.services.components.commontypes.LayerCollection;
import com.torrerio.services.components.commontypes.MapColorMode;
import com.torrerio.services.components.commontypes.OutputFormat;
import com.torrerio.services.components.commontypes.PixelFormat;
import com.torrerio.services.components.commontypes.Point;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.PrjCoordSys;
import com.torrerio.services.components.commontypes.QueryParameter;
import com.torrerio.services.components.commontypes.QueryResult;
import com.torrerio.services.components.commontypes.Rectangle;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.commontypes.RectifyType;
import com.torrerio.services.components.commontypes.RenderingRule;
import com.torrerio.services.components.commontypes.ReturnType;
import com.torrerio.services.components.commontypes.StorageType;
import com.torrerio.services.components.commontypes.UGCLayer;
import com.torrerio.services.components.commontypes.UGCMapLayer;
import com.torrerio.services.providers.ImageProviderSetting;
import com.torrerio.services.providers.QueryHelper;
import com.torrerio.services.providers.UGCCacheTool;
import com.torrerio.services.providers.UGCCacheToolImpl;
import com.torrerio.services.providers.util.CommontypesConversion;
import com.torrerio.services.providers.util.CoordinateConversionToolUseUGO;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.util.LODUtils;
import com.torrerio.services.util.LargeDouble;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.PngjWriter;
import com.torrerio.services.util.Quantize;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.StringEncryptionUtil;
import com.torrerio.services.util.TileTool;
import com.torrerio.services.util.Tool;
import com.torrerio.services.util.UUID;
import com.torrerio.services.util.XMLTool;
import com.torrerio.sps.core.executor.ExecutionManager;
import com.torrerio.sps.core.executor.IExecutionInstance;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.math.NumberUtils;
import org.bson.Document;
import org.bson.types.Binary;
import org.restlet.data.Status;
import org.slf4j.cal10n.LocLogger;
import org.w3c.dom.NodeList;

public class InnerUGCImageServiceProvider {
    private static final ResourceManager resourceManager = new ResourceManager(ImageServiceResource.class);
    private static final LocLogger logger = LogUtil.getLocLogger(InnerUGCImageServiceProvider.class, resourceManager);
    /**
     * Precomputed web-mercator levels 0 through 23, 24 entries in all. Code indexes this list
     * directly by level number, so a level outside 0–23 makes the get throw; createBuildCacheTask
     * rejects such levels before they reach it.
     */
    private static final List<LODInfo> webMercatorLods = LODUtils.getWebMercatorLODs(0, 23);
    /**
     * Integer division: 8 processors give 4, 5 give 2 and a single processor gives 0. The value is
     * both the semaphore's permit count and the cap that limitParallelCount applies to a build
     * request.
     */
    private static final int halfCpuCount = Runtime.getRuntime().availableProcessors() / 2;
    /**
     * Static, so it is shared by every provider in the JVM. runBuildCacheAsync takes as many
     * permits as processes it launches, so concurrent cache builds across all collections together
     * stay within halfCpuCount permits.
     */
    private static final Semaphore buildCacheSemaphore = new Semaphore(halfCpuCount);
    /**
     * Holds Base64 thumbnails keyed '<collection>_thumb_<id>'. queryBySQL fills it when it
     * generates thumbnails and reads it back to patch query results. Static and shared by all
     * providers, capped at 2000 entries.
     */
    private static final Cache<String, String> thumbnailCache = Caffeine.newBuilder().maximumSize(2000).build();

    private final ImageProviderSetting providerSetting;
    private final Datasource datasource;
    private final Workspace workspace;
    private final String collectionName;
    private final String datasetName;
    /**
     * Pool of up to 64 maps over this provider's workspace. Every render borrows one with
     * getStatusManager and hands it back with release in a finally block, so a map is not leaked
     * when rendering throws.
     */
    private final ImagePool imagePool;
    private final ImageServiceCacheHelper cacheHelper;
    private final UGCCacheTool cacheTool;
    /**
     * Not final, because setMongoClient can replace it. When it is null, MongoDB tile reads return
     * a miss and MongoDB metadata writes log an error instead.
     */
    private MongoClient mongoClient;
    /**
     * Statistics JSON cache passed in by the caller, keyed by the dataset connection string from
     * getConnInfo. Entries are invalidated when a feature is deleted or when the folder trigger
     * imports data.
     */
    private final Cache<String, String> statsCache;
    /**
     * Holds TileTool.encodeMapName(collectionName); URL builders replace the collection name with
     * this value.
     */
    private final String decodedName;
    /**
     * Root folder for tile output. The constructor normalizes it to end with the platform
     * separator, so later code can append relative parts directly.
     */
    private String outputPath;

    /**
     * Set by initializeCollection or updateMapParameters. Most request methods dereference it, so
     * they need initialization to have run first.
     */
    private ImageServiceParameter defaultParameter; // 地图的默认参数
    /**
     * Filled lazily by ensureProjectionParameter with one rectified parameter for each projection
     * requested under dynamic projection; getParameterForProjection reads from it.
     */
    private final ConcurrentHashMap<PrjCoordSys, ImageServiceParameter> parametersByProjection = new ConcurrentHashMap<>();

    /**
     * Records which tile groups have already had their GetData and Draw timings drawn in debug
     * mode. An entry expires one minute after its last access, so the timings show again once a
     * group has gone unused that long.
     */
    private static final Cache<TileGroupKey, Long> drawTimeCache = Caffeine.newBuilder()
            .expireAfterAccess(1L, TimeUnit.MINUTES).maximumSize(100).build();
    /**
     * Index extent used for compact cache generation; loadIndexBounds reads it from, or writes it
     * to, the collection's .index file.
     */
    private Rectangle2D indexBounds;
    /**
     * Full extent of the dataset's projection, taken from ImageServiceRestUtil.getGlobalBounds. It
     * drives tile row and column math and is the fallback index bounds.
     */
    private Rectangle2D globalBounds;

    /**
     * Cached lazily by getPrjCoordSysEPSGCode; 0 means the code has not been read yet.
     */
    private int epsgCode;

    /**
     * Per-thread start time for a debug tile request: getTileImage sets it, and drawTileDebugInfo
     * reads it and then removes it.
     */
    private static ThreadLocal<Long> debugStartTime = new ThreadLocal<>();

    /**
     * Filled by buildMapCacheFile during initializeCollection. It stays null while the collection
     * is still being built or when that step fails.
     */
    private MapCacheFile cacheFile = null;

    /**
     * Order matters here. The workspace and pool are set up first; the dataset name, datasource
     * and output paths come next from the collection config; initialization runs last because it
     * needs all of them. globalWorkspaces must already hold a set under the global datasource's
     * hash-code string, otherwise the add throws a NullPointerException.
     */
    public InnerUGCImageServiceProvider(String collectionName, ImageProviderSetting providerSetting, Map<String, Set<Workspace>> globalWorkspaces,
                                        Datasource globalDatasource, Cache<String, String> combinedStatisticsCache, MongoClient mongoClient) {
        this.workspace = new Workspace();
        globalWorkspaces.get(String.valueOf(globalDatasource.hashCode())).add(workspace);

        this.collectionName = collectionName;
        this.imagePool = new ImagePool(providerSetting);
        this.imagePool.setSize(64);
        this.imagePool.setMapFactory(() -> new com.torrerio.mapping.Map(workspace));
        this.statsCache = combinedStatisticsCache;
        this.providerSetting = providerSetting;
        // Looked up by id among the provider's collection configs. A missing config gives null and
        // the next line throws, so the collection id must be configured before construction.
        ImageCollectionSetting collectionSetting = getCollectionConfig();
        // A dataset source that is copied is served from its mosaic copy under a separate name;
        // any other source uses the dataset's own name.
        boolean isDatasetMosaic = collectionSetting.getDataConnectionInfo().getType() == DataConnectionInfo.CollectionType.DATASET
                && collectionSetting.getDataConnectionInfo().isCopyData();
        if (isDatasetMosaic) {
            this.datasetName = collectionSetting.getDataConnectionInfo().getDatasetMosaicCopyName();
        } else {
            this.datasetName = collectionSetting.getDataConnectionInfo().getDatasetName();
        }
        DataConnectionInfo dataConnectionInfo = collectionSetting.getDataConnectionInfo();
        // An uncopied dataset lives in its own database, so a dedicated datasource is opened or
        // created for it. Copied and built collections live in the shared global datasource.
        if (isDatasetNotCopied(dataConnectionInfo)) {
            this.datasource = this.openOrCreateDatasource(dataConnectionInfo, providerSetting.getId());
        } else {
            this.datasource = globalDatasource;
        }
        // Attaches the chosen datasource to this provider's workspace before any map is built on
        // it.
        ImageServiceWorkspaceFactory.addResource(workspace, datasource);

        // output
        TileStoreConnectInfo tileStoreConnectInfo = providerSetting.getTileStoreConnectInfo();
        this.mongoClient = mongoClient;
        // A non-MongoDB tile store supplies the output root from its server. A MongoDB store, or
        // no tile store at all, leaves the path blank so the provider's output path is used below.
        if (tileStoreConnectInfo != null) {
            if (!TileStoreConnectInfo.CacheType.MONGODB.equals(tileStoreConnectInfo.getCacheType())) {
                this.outputPath = Tool.getOutputPath(tileStoreConnectInfo.getRealServer());
            }
        }
        // Reached when there is no tile store, the store is MongoDB, or its server resolved to
        // blank; in each case the provider output path is required.
        if (StringUtils.isBlank(this.outputPath)) {
            InnerUGCImageServiceProvider.checkParameterNotNull(providerSetting.getOutputPath(), "ImageServiceSetting.getOutputPath");
            this.outputPath = Tool.getOutputPath(providerSetting.getOutputPath());
        }
        InnerUGCImageServiceProvider.checkParameterNotNull(providerSetting.getOutputSite(), "ImageServiceSetting.getOutputSite");
        StringBuilder output = new StringBuilder(providerSetting.getOutputSite());
        // Makes the output site end in '/', so cacheTool can append relative paths to it directly.
        if (!output.toString().endsWith("/")) {
            output.append("/");
        }
        if (!this.outputPath.endsWith(File.separator)) {
            this.outputPath = this.outputPath + File.separator;
        }
        this.cacheHelper = new ImageServiceCacheHelperImpl(this.outputPath);
        this.cacheTool = new UGCCacheToolImpl(this.outputPath, output.toString());
        this.decodedName = TileTool.encodeMapName(this.collectionName);

        // A missing mosaic dataset means the collection has not been built yet. The build runs in
        // the background so the constructor returns at once, and defaultParameter stays unset
        // until initialization finishes.
        if (this.getDatasetMosaic() == null) {
            String eventKey = datasource.getAlias() + "_" + datasetName;
            // compareAndSet lets only one provider per datasource alias and dataset start the
            // build. Others with the same key neither build nor initialize. The flag is cleared
            // when the build task ends, whether or not it succeeded.
            if (BuildCollectionStatus.get(eventKey).isBuildingCollection.compareAndSet(false, true)) {
                // The async task runs on a common-pool thread, so the caller's context class
                // loader is captured here and installed on that thread before the build starts.
                ClassLoader contextLoader = Thread.currentThread().getContextClassLoader();
                CompletableFuture.runAsync(() -> {
                    Thread.currentThread().setContextClassLoader(contextLoader);
                    try {
                        // If the build fails, the task returns without initializing.
                        if (!this.buildCollection(providerSetting.getId(), collectionSetting)) {
                            return;
                        }
                        this.initializeCollection(collectionSetting);
                    } catch (Exception e) {
                        logger.error("imageservice-{} : build collection {} failed.", providerSetting.getId(), collectionName, e);
                    } finally {
                        BuildCollectionStatus.get(eventKey).isBuildingCollection.set(false);
                    }
                });
            }
        } else {
            // The dataset already exists, so initialization runs synchronously on the constructing
            // thread.
            this.initializeCollection(collectionSetting);
        }
    }

    /**
     * Compares enum names rather than values. Returns true only for a DATASET source with copying
     * disabled, which is the case where the provider opens its own datasource.
     */
    private static boolean isDatasetNotCopied(DataConnectionInfo dataConnectionInfo) {
        String typeStr = dataConnectionInfo.getType().name();
        return DataConnectionInfo.CollectionType.DATASET.name().equals(typeStr) && !dataConnectionInfo.isCopyData();
    }

    /**
     * Combines alias, database, driver, password, server, user and the auto-connect flag, plus the
     * engine type name when it is set; 7 and 9 are HashCodeBuilder's odd seed and multiplier.
     * openOrCreateDatasource calls this before setting the alias, so the alias hashed there is
     * whatever the connection held beforehand.
     */
    public static int hashCode(DatasourceConnectionInfo connectionInfo) {
        HashCodeBuilder hashCodeBuilder = new HashCodeBuilder(7, 9)
                .append(connectionInfo.getAlias())
                .append(connectionInfo.getDatabase())
                .append(connectionInfo.getDriver())
                .append(connectionInfo.getPassword())
                .append(connectionInfo.getServer())
                .append(connectionInfo.getUser())
                .append(connectionInfo.isAutoConnect());
        if (connectionInfo.getEngineType() != null) {
            hashCodeBuilder.append(connectionInfo.getEngineType().name());
        }
        return hashCodeBuilder.toHashCode();
    }

    /**
     * Builds the connection from the collection's data connection info: the stored password is
     * decrypted, and the upper-cased db type is parsed as an EngineType. The alias
     * '<providerId>_<hash>' gives providers with identical settings the same stable name.
     */
    private Datasource openOrCreateDatasource(DataConnectionInfo dataConnectionInfo, String providerId) {
        DatasourceConnectionInfo connectionInfo = new DatasourceConnectionInfo();
        connectionInfo.setServer(dataConnectionInfo.getRealServer());
        connectionInfo.setDatabase(dataConnectionInfo.getDatabase());
        connectionInfo.setUser(dataConnectionInfo.getUser());
        connectionInfo.setPassword(StringEncryptionUtil.decrypt(dataConnectionInfo.getPassword()));
        connectionInfo.setEngineType((EngineType) com.torrerio.data.Enum.parse(EngineType.class, dataConnectionInfo.getDbType().toUpperCase()));
        connectionInfo.setAlias(String.format("%s_%s", providerId, hashCode(connectionInfo)));
        Datasource ds = new Datasource(connectionInfo.getEngineType());

        // Open is tried first, and create runs only when open fails. If both fail, construction
        // aborts with an IllegalArgumentException.
        if (!ds.open(connectionInfo) && !ds.create(connectionInfo)) {
            logger.warn("imageservice-{} : cannot open or create datasource. server: {}, engineType: {}",
                    providerSetting.getId(), connectionInfo.getServer(), connectionInfo.getEngineType());
            throw new IllegalArgumentException(resourceManager.getMessage(ImageServiceResource.DATASOURCE_NULL));
        }
        return ds;
    }

    /**
     * Throws IllegalArgumentException with the localized message that names the parameter.
     */
    private static void checkParameterNotNull(Object parameter, String parameterName) {
        if (parameter == null) {
            String msg = resourceManager.getMessage(ImageServiceResource.CHECKPARAMETER_NULL, parameterName);
            throw new IllegalArgumentException(msg);
        }
    }

    /**
     * Key for single-image MongoDB lookups: a format letter (P for PNG, WP for WEBP, J for
     * everything else), a fixed size of 256 and the suffix. For example, PNG with suffix 'abc'
     * gives 'P_256_abc'.
     */
    private static String buildImageCacheKey(ImageOutputOption imageOption, String suffix) {
        StringBuilder hash = new StringBuilder();
        switch (imageOption.format) {
            case PNG:
                hash.append("P");
                break;
            case WEBP:
                hash.append("WP");
                break;
            default:
                hash.append("J");
        }
        hash.append("_").append(256);
        hash.append("_").append(suffix);
        return hash.toString();
    }

    /**
     * Tile-schema version of the cache key. It names the build-cache status entry and the MongoDB
     * tileset '<collection>_<key>'. A null format gives 'J' and a null size gives '256'; for
     * example, WEBP with a null size and suffix 'h1' yields 'WP_256_h1'. A format outside the
     * three listed cases adds no letter, so the key then starts with '_'.
     */
    private static String buildTileCacheKey(TileSchema tileSchema, String suffix) {
        StringBuilder hash = new StringBuilder();
        if (tileSchema.getTileFormat() == null) {
            hash.append("J");
        } else {
            switch (tileSchema.getTileFormat()) {
                case PNG:
                    hash.append("P");
                    break;
                case JPG:
                    hash.append("J");
                    break;
                case WEBP:
                    hash.append("WP");
                    break;
                default:
            }
        }
        hash.append("_");
        if (tileSchema.getTileSize() == null) {
            hash.append("256");
        } else {
            hash.append(tileSchema.getTileSize().getValue());
        }
        hash.append("_").append(suffix);
        return hash.toString();
    }

    /**
     * Mixes the dpi into the map hash so renders at different dpi get distinct keys; Objects.hash
     * boxes the dpi as a Double.
     */
    private static String hashWithScale(String mapHashCode, double dpi) {
        int h = Objects.hash(mapHashCode, dpi);
        return String.valueOf(h);
    }

    //图层属性中没有待修改对象的范围,故通过图层属性获得范围
    private static Rectangle2D computeMapBounds(com.torrerio.mapping.Map map) {
        // Used only when the map's own bounds are degenerate, both sides under 1e-20. If no
        // non-null layer is visible, the union of the layers' bounds replaces them. Finding any
        // visible layer stops the scan and keeps the map bounds.
        boolean allLayerInvisible = true;
        com.torrerio.data.Rectangle2D bounds = map.getBounds();
        if (bounds.getWidth() < 1e-20 && bounds.getHeight() < 1e-20) {
            double left = 0, bottom = 0, right = 0, top = 0;
            for (int i = 0; i < map.getLayers().getCount(); i++) {
                Layer layer = map.getLayers().get(i);
                if (layer != null) {
                    if (layer.isVisible()) {
                        allLayerInvisible = false;
                        break;
                    }
                    // The first slot seeds the union; if layer 0 is null, the union starts from
                    // the zero initial values instead.
                    if (i == 0) {
                        bottom = layer.getBounds().getBottom();
                        left = layer.getBounds().getLeft();
                        right = layer.getBounds().getRight();
                        top = layer.getBounds().getTop();
                    } else {
                        left = Math.min(left, layer.getBounds().getLeft());
                        bottom = Math.min(bottom, layer.getBounds().getBottom());
                        top = Math.max(top, layer.getBounds().getTop());
                        right = Math.max(right, layer.getBounds().getRight());
                    }
                }
            }
            if (allLayerInvisible) {
                bounds = new com.torrerio.data.Rectangle2D(left, bottom, right, top);
            }
        }
        return CommontypesConversion.getRectangle2D(bounds);
    }

    /**
     * Returns 0 if any non-null layer has a max scale of exactly +0.0; otherwise returns the
     * largest max scale. For example, {1e-5, 2e-6} gives 1e-5, {1e-5, 0.0} gives 0, and an empty
     * collection gives 0.
     */
    private static double computeMaxScale(LayerCollection subLayers) {
        double maxD = 0;

        for (int i = 0; i < subLayers.size(); i++) {
            UGCLayer layer = (UGCLayer) subLayers.get(i);
            if (layer != null) {
                if (isPositiveZero(layer.maxScale)) {
                    return 0;
                }
                maxD = Math.max(maxD, layer.maxScale);
            }
        }
        return maxD;
    }

    /**
     * Bitwise comparison, so it matches +0.0 but not -0.0, whereas == would treat the two as
     * equal.
     */
    private static boolean isPositiveZero(double d) {
        return Double.doubleToRawLongBits(d) == Double.doubleToRawLongBits(0d);
    }

    /**
     * Mirror of computeMaxScale: a +0.0 min scale returns 0, otherwise the smallest value wins.
     * With no non-null layers, the starting infinity is turned into 0.
     */
    private static double computeMinScale(LayerCollection subLayers) {
        double minD = Double.POSITIVE_INFINITY;
        for (int i = 0; i < subLayers.size(); i++) {
            UGCLayer layer = (UGCLayer) subLayers.get(i);
            if (layer != null) {
                if (isPositiveZero(layer.minScale)) {
                    return 0;
                }
                minD = Math.min(minD, layer.minScale);
            }
        }
        if (Double.isInfinite(minD)) {
            minD = 0;
        }
        return minD;
    }

    /**
     * Caching applies only when an image is to be returned and caching is enabled for that
     * parameter.
     */
    private static boolean isCacheable(ImageServiceParameter imageParameter) {
        return imageParameter.returnImage && imageParameter.cacheEnabled;
    }

    /**
     * Starts from the map's PNG hash, used as is at 96 dpi; any other dpi goes through
     * hashWithScale. For transparent output the first character is shifted so opaque and
     * transparent renders get different keys: '3…' becomes '4…', '9' becomes 'A', and 'Z' wraps to
     * '0'.
     */
    public static String getMapHashCode(com.torrerio.mapping.Map map, double dpi, boolean supportTransparent) {
        StringBuilder mapHashCode = new StringBuilder();
        String hashString = dpi == 96 ? map.getHashCode(ImageType.PNG) : hashWithScale(map.getHashCode(ImageType.PNG), dpi);
        mapHashCode.append(hashString);
        if (supportTransparent && StringUtils.isNotBlank(hashString)) {
            switch (hashString.charAt(0)) {
                case '9':
                    mapHashCode.replace(0, 1, "A");
                    break;
                case 'Z':
                    mapHashCode.replace(0, 1, "0");
                    break;
                default:
                    mapHashCode.replace(0, 1, String.valueOf((char) (hashString.charAt(0) + 1)));
            }
        }
        return mapHashCode.toString();
    }

    /**
     * Transparency counts only for formats with alpha (PNG and WEBP); a transparent JPG schema is
     * treated as opaque.
     */
    public static boolean supportTransparent(TileSchema tileSchema) {
        return tileSchema.isTransparent() && (tileSchema.getTileFormat() == TileFormat.PNG || tileSchema.getTileFormat() == TileFormat.WEBP);
    }

    public static boolean supportTransparent(ImageOutputOption imageOption) {
        return imageOption.transparent && (imageOption.format == OutputFormat.PNG || imageOption.format == OutputFormat.WEBP);
    }

    /**
     * Returns an empty array, never null, when the file is absent or cannot be read; a read
     * failure is only logged.
     */
    private static byte[] readFileBytes(String filePath) {
        byte[] imageBinary = new byte[0];
        if (new File(filePath).exists()) {
            try (FileInputStream fileInputStream = new FileInputStream(filePath)) {
                imageBinary = IOUtils.toByteArray(fileInputStream);
            } catch (IOException e) {
                logger.warn("{} : {}", filePath, ImageServiceResource.READ_IMAGEBINARY_FAIL);
            }
        }
        return imageBinary;
    }

    /**
     * customParams[1] and [2] (Y and X, as drawTileDebugInfo labels them) are reduced modulo 128
     * to locate the record in the compact file. The record's first 12 bytes are skipped. A payload
     * of exactly 4 bytes is a reference to a separate file; any other payload is the image itself.
     * A missing record leaves an empty array, which callers treat as a miss.
     */
    private static void loadCompactTile(String indexFileName, ImageServiceImage imageServiceImage, ImageServiceParameter mapParameter, ImageOutputOption imageoutputOption) {
        byte[] tileContent = CompactFile.getData(indexFileName, "", mapParameter.customParams[1] % 128, mapParameter.customParams[2] % 128);
        if (tileContent != null) {
            byte[] bytes = ArrayUtils.subarray(tileContent, 12, tileContent.length);
            if (bytes.length == 4) {
                StringBuilder fileName = new StringBuilder();
                fileName.append(indexFileName, 0, indexFileName.lastIndexOf("/")).append("/");
                // The referenced file sits beside the index file and is named by the first three
                // bytes in hex. For example, 0x0a, 0xff, 0x03 give '0aff03.' plus the format's
                // postfix; the fourth byte is not used.
                fileName.append(toTwoDigitHex(bytes[0])).append(toTwoDigitHex(bytes[1])).append(toTwoDigitHex(bytes[2])).append(".").append(imageoutputOption.format.postfix());
                imageServiceImage.imageData = com.torrerio.data.Toolkit.getData(fileName.toString());
            } else {
                imageServiceImage.imageData = bytes;
            }
        } else {
            imageServiceImage.imageData = new byte[0];
        }
    }

    /**
     * Masks to an unsigned byte first, so -1 becomes 'ff' and 5 becomes '05'.
     */
    private static String toTwoDigitHex(int bt) {
        String upperHex = Integer.toHexString(bt & 0xFF);
        if (upperHex.length() == 1) {
            return "0" + upperHex;
        }
        return upperHex;
    }

    /**
     * In-memory output: the bitmap follows renderMapToBitmap's format rules and is then encoded by
     * encodeImage.
     */
    private static byte[] renderMapToBytes(com.torrerio.mapping.Map map, ImageOutputOption imageOption) {
        BufferedImage bitmap = renderMapToBitmap(map, imageOption);
        return encodeImage(bitmap, imageOption);
    }

    /**
     * PNG, PNG8 and JPG_PNG are written by PngjWriter, WEBP needs the lower-case writer name, and
     * other formats pass the enum name. Returns null on an exception. If ImageIO has no matching writer, the result
     * is an empty array.
     */
    private static byte[] encodeImage(BufferedImage bitmap, ImageOutputOption imageOption) {
        byte[] byteContent = null;
        try (ByteArrayOutputStream byteStream = new ByteArrayOutputStream()) {
            String format = imageOption.format.name();
            if ("PNG".equalsIgnoreCase(format) || "PNG8".equalsIgnoreCase(format) || "JPG_PNG".equalsIgnoreCase(format)) {
                PngjWriter.write(bitmap, byteStream);
            } else if ("WEBP".equalsIgnoreCase(format)) {
                ImageIO.write(bitmap, format.toLowerCase(), byteStream);
            } else {
                ImageIO.write(bitmap, format, byteStream);
            }
            byteContent = byteStream.toByteArray();
        } catch (Exception e) {
            logger.error(resourceManager.getMessage(ImageServiceResource.IMAGEIO_WRITEIMAGE_FAIL), e);
        }
        return byteContent;
    }

    //输出地图到指定路径
    private static boolean outputMapToFile(String outputPath, ImageOutputOption imageoutputOption, boolean isSupportTransparent, com.torrerio.mapping.Map map) {
        // Normalizes backslashes, creates missing parent folders and picks the map export call by
        // format. A null or DEFAULT format is overwritten with PNG on the caller's own option
        // object, so later uses of that option see PNG. Only IllegalArgumentException is caught;
        // other exceptions reach the caller.
        boolean isSucess = false;
        try {
            if (outputPath != null && outputPath.length() > 0) {
                outputPath = outputPath.replace("\\", "/");
                File imageFile = new File(outputPath);
                // The path must contain a directory part, because getParentFile is dereferenced
                // here.
                if (!imageFile.getParentFile().exists()) {
                    File dirFile = imageFile.getParentFile();
                    if (dirFile != null && !dirFile.mkdirs()) {
                        logger.debug(ImageServiceResource.OUTPUTMAP_CREATEFILEDIR_FAILD, dirFile.getAbsolutePath());
                    }
                }
                if (imageoutputOption.format == null || imageoutputOption.format.equals(OutputFormat.DEFAULT)) {
                    imageoutputOption.format = OutputFormat.PNG;
                }
                if (imageoutputOption.format.equals(OutputFormat.WEBP)) {
                    isSucess = map.outputMapToWEBP(outputPath, imageoutputOption.transparent);
                } else if (imageoutputOption.format.equals(OutputFormat.JPG)) {
                    isSucess = map.outputMapToJPG(outputPath);
                } else {
                    // PNG and every format not handled above go through outputMapToPNG, with
                    // transparency taken from the argument rather than from the option.
                    isSucess = map.outputMapToPNG(outputPath, isSupportTransparent);
                }
            } else {
                logger.warn(ImageServiceResource.OUTPUTIMAGE_PATH_NULL);
            }
        } catch (IllegalArgumentException e) {
            logger.error(resourceManager.getMessage(ImageServiceResource.OUTPUTIMAGE_EXCEPTION), e);
        }
        return isSucess;
    }

    /**
     * Makes up to three attempts with the same arguments. A final failure is only logged; callers
     * check afterwards whether the file exists.
     */
    private static void outputMapWithRetry(String outPutPath, ImageOutputOption imageOption, com.torrerio.mapping.Map map) {
        boolean isSucess = outputMapToFile(outPutPath, imageOption, imageOption.transparent, map);

        if (!isSucess) {
            logger.info(ImageServiceResource.OUTPUTMAP_FIRSTTIME_FAIL);
            isSucess = outputMapToFile(outPutPath, imageOption, imageOption.transparent, map);
        }

        if (!isSucess) {
            logger.warn(ImageServiceResource.OUTPUTMAP_SECONDTIME_FAIL);
            isSucess = outputMapToFile(outPutPath, imageOption, imageOption.transparent, map);
        }

        if (!isSucess) {
            logger.warn(ImageServiceResource.OUTPUTMAP_RETURN_FALSE);
        }
    }

    /**
     * JPG and BMP have no alpha, so the opaque bitmap overload is used for them. A transparent GIF
     * whose bitmap came back as 4-byte ABGR is quantized to a 256-colour palette.
     */
    private static BufferedImage renderMapToBitmap(com.torrerio.mapping.Map map, ImageOutputOption imageoutputOption) {
        BufferedImage bf;
        if (OutputFormat.JPG == imageoutputOption.format || OutputFormat.BMP == imageoutputOption.format) {
            bf = map.outputMapToBitmap();
        } else {
            bf = map.outputMapToBitmap(imageoutputOption.transparent);
        }
        if (OutputFormat.GIF.equals(imageoutputOption.format) && imageoutputOption.transparent && bf.getType() == BufferedImage.TYPE_4BYTE_ABGR) {
            int[] pixels = Quantize.getPixels(bf, new int[bf.getWidth() * bf.getHeight()]);
            bf = Quantize.process(bf, pixels, 256, false, true, true);
        }
        return bf;
    }

    //非分级分层显示获取傻瓜式图例
    private static void fillStretchedLegend(RenderingRule renderingRule, ImageCollectionLegend imageCollectionLegend) {
        // The array length follows colorTable.size(), but cells are filled from the colour
        // dictionary's keys. If the dictionary holds fewer keys, the trailing cells stay null, and
        // an empty dictionary leaves every cell null.
        LegendCell[] legendCells = new LegendCell[renderingRule.colorTable.size()];
        Map<Double, Color> mapColorDictionary = ImageServiceRestUtil.getUGOColorDictionary(renderingRule.colorTable);
        Optional.of(mapColorDictionary).filter(map -> map.size() > 0).ifPresent(map -> {
            // Sorting ascending and collecting into a LinkedHashMap keeps that order, so labels
            // run from the lowest value up; for example, keys 30.0, 10.0 and 20.0 give labels
            // '10.0', '20.0' and '30.0'.
            Double[] sortedKeys = mapColorDictionary.entrySet().stream().sorted(Map.Entry.comparingByKey())
                    .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue, (e1, e2) -> e1, LinkedHashMap::new))
                    .keySet()
                    .toArray(new Double[0]);
            for (int i = 0; i < sortedKeys.length; i++) {
                LegendCell legendCell = new LegendCell();
                legendCell.setLabel(String.valueOf(sortedKeys[i]));
                legendCell.setHeight(20);
                legendCell.setWidth(20);
                legendCell.setContentType("image/png");
                // Each swatch is a 20×20 ARGB square filled with the entry's colour, encoded as
                // PNG and stored as Base64. If encoding fails, that cell is left without image
                // data.
                BufferedImage bufferedImage = new BufferedImage(20, 20, BufferedImage.TYPE_INT_ARGB);
                Graphics2D g2d = bufferedImage.createGraphics();
                g2d.setColor(mapColorDictionary.get(sortedKeys[i]));
                g2d.fillRect(0, 0, 20, 20);
                g2d.dispose();

                try {
                    legendCell.setImageData(Base64.getEncoder().encodeToString(encodePng(bufferedImage)));
                } catch (IOException e) {
                    logger.error(resourceManager.getMessage(ImageServiceResource.IMAGE_TO_BYTEARRAY_FAIL), e);
                }
                legendCell.setUrl("");
                legendCells[i] = legendCell;
            }
        });
        imageCollectionLegend.setLegendCells(legendCells);
    }

    /**
     * Encodes to PNG with ImageIO, in memory only.
     */
    private static byte[] encodePng(BufferedImage bufferedImage) throws IOException {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        ImageIO.write(bufferedImage, "png", byteArrayOutputStream);
        return byteArrayOutputStream.toByteArray();
    }

    /**
     * A crs such as 'EPSG:3857' yields 3857 from the part after the colon; any crs without 'EPSG:'
     * keeps 4326. The build writes into an in-memory datasource, and the result is copied into the
     * provider datasource under datasetName. The in-memory datasource is then closed. The method
     * returns whether the copy succeeded, and a result that is not a mosaic counts as failure.
     */
    private boolean buildCollection(String providerId, ImageCollectionSetting collectionSetting) {
        int epsg = 4326;
        if (collectionSetting.getCrs() != null && collectionSetting.getCrs().contains("EPSG:")) {
            epsg = Integer.parseInt(collectionSetting.getCrs().split(":")[1]);
        }
        Object temp = GPAExecuteManager.executeProcess(
                BuildCollectionTaskFactory.creatExecuteTask(providerId, collectionName, datasetName,
                        "sdx --server=:memory:  --dbType=MEMORY", epsg, collectionSetting)
        );
        if (temp instanceof DatasetMosaic) {
            DatasetMosaic memoryDatasetMosaic = (DatasetMosaic) temp;
            boolean copySuccGlobal = ImageServiceWorkspaceFactory.copyDataset(datasource, memoryDatasetMosaic, datasetName);
            if (!copySuccGlobal) {
                logger.error("imageservice-{} : build collection {} failed.", providerId, collectionName);
            }
            try {
                memoryDatasetMosaic.getDatasource().close();
            } catch (Exception e) {
                logger.error("imageservice-{} : collection {} close GPA temp datasource failed.", providerId, collectionName);
            }
            logger.info("imageservice-{} : Collection {} newCollection successful.", providerId, collectionName);
            return copySuccGlobal;
        } else {
            logger.error("imageservice-{} :  execute build collection {} failed.", providerId, collectionName);
            return false;
        }
    }

    /**
     * Runs once the mosaic exists. It marks the config INITIALIZING, builds a fresh map with the
     * mosaic group on top, derives defaultParameter and saves the map even if that derivation
     * throws. A pooled map then receives the parameter, tiling is scheduled and the cache file is
     * set up. Folder watching and index bounds follow, and the status becomes OK. An exception
     * from buildDefaultParameter escapes after the save and leaves the status at INITIALIZING.
     */
    private void initializeCollection(ImageCollectionSetting imageCollectionSetting) {
        imageCollectionSetting.setStatus(ImageCollectionSetting.CollectionStatus.INITIALIZING);
        logger.info("imageservice-{} : Collection {} initialized starting.", providerSetting.getId(), collectionName);

        // Headless AWT is set before any map rendering, so bitmaps can be created without a
        // display.
        System.setProperty("java.awt.headless", "true");
        com.torrerio.mapping.Map map = new com.torrerio.mapping.Map(workspace);
        map.setName(providerSetting.getId() + "_" + collectionName);
        DatasetMosaic datasetMosaic = this.getDatasetMosaic();
        // No-data handling applies to the dataset only when the collection enables it; the single
        // configured value becomes the whole no-data list.
        if (imageCollectionSetting.isNoDataValueUse()) {
            datasetMosaic.setNoDataValuesEnabled(true);
            datasetMosaic.setReplaceFileNoDataValues(imageCollectionSetting.isNoDataValueReplace());
            datasetMosaic.setNoDataValues(new double[]{imageCollectionSetting.getNoDataValue()});
        }
        // Index 0 puts the mosaic group on top. getCollectionLegend and renderingRule later read
        // layer 0 as a LayerMosaicGroup, so it must stay first.
        LayerMosaicGroup layers = map.getLayers().insertMosaicGroup(0, datasetMosaic);
        // Only the mosaic sublayer stays visible; every other sublayer of the group is hidden.
        for (int i2 = 0; i2 < layers.getCount(); i2++) {
            Layer layer = layers.get(i2);
            if (!layer.getSubLayerType().equals(LayerType.SUBLAYER_MOSAIC)) {
                layer.setVisible(false);
            }
        }

        map.setPrjCoordSys(datasetMosaic.getPrjCoordSys());
        globalBounds = ImageServiceRestUtil.getGlobalBounds(datasetMosaic.getPrjCoordSys().getEPSGCode());
        ImageServiceStatusManager imageServiceStatusManager = null;

        try {
            defaultParameter = buildDefaultParameter(map);
            defaultParameter.cacheEnabled = imageCollectionSetting.isCacheEnable();
            ImageServiceRestUtil.setLayerMosaicRenderingRule(defaultParameter.imageRenderingRule, map);
        } finally {
            // Runs in finally, so the map is stored in the workspace under
            // '<providerId>_<collection>' even after a failure. renderingRule reopens it by that
            // name, and prepareWorkspace copies its XML from there.
            ImageServiceWorkspaceFactory.saveMap(workspace, map);
            try {
                // updateStatus applies the new default to a pooled map, so the tile cache key
                // computed next comes from the map state that will actually be rendered.
                imageServiceStatusManager = imagePool.getStatusManager(defaultParameter);
                imageServiceStatusManager.updateStatus(defaultParameter);
                TileSchema tileSchema = imageCollectionSetting.getTileSchema();
                // The key combines tile format, tile size and the map hash. It names the
                // build-cache status and the MongoDB tileset, so any change in how the map renders
                // changes the key.
                scheduleTilingTask(imageCollectionSetting, buildTileCacheKey(tileSchema, getMapHashCode(imageServiceStatusManager.getMap(), defaultParameter.dpi, supportTransparent(tileSchema))));
                cacheFile = buildMapCacheFile(imageServiceStatusManager.getMap());
            } catch (Exception e) {
                // Any failure in this block, including in scheduling or cache-file setup, is
                // logged as a warning, and initialization continues.
                logger.warn("imageservice-{} : Collection {} initialized acquire lock interrupted.{}", providerSetting.getId(), collectionName, e.getMessage());
            } finally {
                // Reached with a null manager if getStatusManager itself failed.
                imagePool.release(imageServiceStatusManager);
            }
        }
        startFolderTrigger(imageCollectionSetting);
        loadIndexBounds();
        imageCollectionSetting.setStatus(ImageCollectionSetting.CollectionStatus.OK);
        logger.info("imageservice-{} : Collection {} initialized successful.", providerSetting.getId(), collectionName);
    }

    /**
     * Lighter re-initialization used after a folder-triggered import. It rebuilds the map and
     * defaultParameter and applies them to a pooled map. Unlike initializeCollection, it skips
     * no-data settings, tiling, the cache file and the folder trigger, and it does not change the
     * collection status.
     */
    private void updateMapParameters(ImageCollectionSetting imageCollectionSetting) {
        logger.info("imageservice-{} : Collection {} update map parameters starting.", providerSetting.getId(), collectionName);

        System.setProperty("java.awt.headless", "true");
        com.torrerio.mapping.Map map = new com.torrerio.mapping.Map(workspace);
        map.setName(providerSetting.getId() + "_" + collectionName);
        DatasetMosaic datasetMosaic = this.getDatasetMosaic();
        LayerMosaicGroup layers = map.getLayers().insertMosaicGroup(0, datasetMosaic);
        for (int i2 = 0; i2 < layers.getCount(); i2++) {
            Layer layer = layers.get(i2);
            if (!layer.getSubLayerType().equals(LayerType.SUBLAYER_MOSAIC)) {
                layer.setVisible(false);
            }
        }

        map.setPrjCoordSys(datasetMosaic.getPrjCoordSys());
        ImageServiceStatusManager imageServiceStatusManager = null;

        try {
            defaultParameter = buildDefaultParameter(map);
            defaultParameter.cacheEnabled = imageCollectionSetting.isCacheEnable();
            ImageServiceRestUtil.setLayerMosaicRenderingRule(defaultParameter.imageRenderingRule, map);
        } finally {
            ImageServiceWorkspaceFactory.saveMap(workspace, map);
            try {
                imageServiceStatusManager = imagePool.getStatusManager(defaultParameter);
                imageServiceStatusManager.updateStatus(defaultParameter);
            } catch (Exception e) {
                logger.warn("imageservice-{} : Collection {} initialized acquire lock interrupted.{}", providerSetting.getId(), collectionName, e.getMessage());
            } finally {
                imagePool.release(imageServiceStatusManager);
            }
        }
        // Reloads the index bounds, because the recomputed default bounds can serve as their
        // fallback.
        loadIndexBounds();
        logger.info("imageservice-{} : Collection {} update map parameters successful.", providerSetting.getId(), collectionName);
    }

    /**
     * Nothing is set up without a setting, a non-empty list of real paths and a delay. The
     * callback invalidates this dataset's statistics cache entry. When the result is a mosaic, it
     * also flushes the dataset and rebuilds the map parameters. An enabled trigger is started and
     * registered with TriggerExecutionManager; a disabled one is stopped.
     */
    private void startFolderTrigger(ImageCollectionSetting collectionSetting) {
        FolderTriggerSetting setting = collectionSetting.getFolderTriggerSetting();
        if (setting == null) {
            return;
        }
        String[] realPaths = setting.getRealPaths();
        Long delay = setting.getDelay();
        if (realPaths == null || realPaths.length == 0 || delay == null) {
            return;
        }

        String providerId = providerSetting.getId();
        int processCount = collectionSetting.getDataConnectionInfo().getProcessCount();
        FolderExecuteTrigger trigger = new FolderExecuteTrigger(providerId, collectionName, datasetName,
                setting, getDatasetMosaic(), processCount, instance -> {
            String key = ImageServiceWorkspaceFactory.getConnInfo(datasource, datasetName, true);
            statsCache.invalidate(key);
            Object executeObject = FolderExecuteTrigger.getTriggerExecuteObject(instance);
            if (executeObject instanceof DatasetMosaic) {
                DatasetMosaic temp = (DatasetMosaic) executeObject;
                temp.getDatasource().flush(datasetName);
                updateMapParameters(collectionSetting);
            }
        });
        if (setting.isEnable()) {
            trigger.start(GPAExecuteManager.generateIWorkflow(trigger.getModelFilePath(), trigger.getParams()));
            TriggerExecutionManager.put(trigger);
        } else {
            trigger.stop();
        }
    }

    /**
     * If statistics already exist, nothing runs. Otherwise AsyncTaskStatus.AsyncTaskExecuting is
     * asked for the task id; while it returns false the call only logs, so at most one computation
     * per task id is started here. The task is handed to executeProcessAsyncInTempUDBX and
     * completes asynchronously.
     */
    public void computeStatistics() {
        if (getDatasetMosaic().getStatistics() != null) {
            logger.warn("imageservice-{} : Collection {} already has statistics.", providerSetting.getId(), collectionName);
        } else {
            ComputeStatsTaskInTemp computeStatsTask = new ComputeStatsTaskInTemp(providerSetting.getId(),
                    collectionName, datasetName, 2);
            boolean isCanExecuting = AsyncTaskStatus.AsyncTaskExecuting(computeStatsTask.computeTaskID());
            if (!isCanExecuting) {
                logger.warn("imageservice-{} : Collection {} is compute statistics.", providerSetting.getId(), collectionName);
            } else {
                GPAExecuteManager.executeProcessAsyncInTempUDBX(computeStatsTask, getDatasetMosaic(), true, null);
            }
        }
    }

    /**
     * Uses the same one-at-a-time gate as computeStatistics. On completion the callback asks
     * MosaicToolkit to refresh the mosaic's pyramid.
     */
    public void createPyramid(ImagePyramidOptions imagePyramidOptions) {
        BuildPyramidTaskInTemp buildPyramidTask = new BuildPyramidTaskInTemp(providerSetting.getId(),
                collectionName, datasetName, imagePyramidOptions);
        boolean isCanExecuting = AsyncTaskStatus.AsyncTaskExecuting(buildPyramidTask.computeTaskID());
        if (!isCanExecuting) {
            logger.warn("imageservice-{} : Collection {} is building pyramid.", providerSetting.getId(), collectionName);
        } else {
            // 构建成功后刷新金字塔
            GPAExecuteManager.executeProcessAsyncInTempUDBX(buildPyramidTask, getDatasetMosaic(), false, object -> {
                MosaicToolkit.RefreshPyramid(getDatasetMosaic());
            });
        }
    }

    /**
     * The completion callback walks the provider's job list from the end and takes the first
     * BuildOverView job for this mosaic that succeeded. It deletes footprint records with
     * SmCategory = 2, then updates overview data and fields from the task result. The loop stops
     * after that one job.
     */
    public void createOverview(ImageOverviewOptions imageOverviewOptions) {
        BuildOverviewTaskInTemp buildOverviewTaskInTemp = new BuildOverviewTaskInTemp(providerSetting.getId(),
                collectionName, datasetName, imageOverviewOptions);
        boolean isCanExecuting = AsyncTaskStatus.AsyncTaskExecuting(buildOverviewTaskInTemp.computeTaskID());
        if (!isCanExecuting) {
            logger.warn("imageservice-{} : Collection {} is building overview.", providerSetting.getId(), collectionName);
        } else {
            GPAExecuteManager.executeProcessAsyncInTempUDBX(buildOverviewTaskInTemp, getDatasetMosaic(), false, object -> {
                String[] jobNames = GPAExecuteManager.getJobList(providerSetting.getId());
                for (int i = jobNames.length - 1; i >= 0; i--) {
                    if (jobNames[i].contains("BuildOverView") && jobNames[i].contains(getDatasetMosaic().getName())) {
                        IExecutionInstance instance = ExecutionManager.getInstance().getExecutionInstance(jobNames[i], true);
                        if (instance != null && instance.getHistory().isSuccessful()) {
                            Recordset rs = getDatasetMosaic().getFootprintDataset().query("SmCategory = 2", CursorType.DYNAMIC);
                            rs.deleteAll();
                            rs.dispose();
                            ImageServiceWorkspaceFactory.updateDatasetOverview(getDatasetMosaic(), object);
                            ImageServiceWorkspaceFactory.updateDataFields(getDatasetMosaic(), object);
                            break;
                        }
                    }
                }
            });
        }
    }

    /**
     * There are three outcomes. With neither immediate tiling nor cron enabled, timers are stopped
     * and any running BuildCache job is cancelled. With immediate tiling, timers are stopped and a
     * build starts unless one is already marked running for this key. With cron only, any running
     * build is cancelled and one timer trigger is started for each cron range.
     */
    private void scheduleTilingTask(ImageCollectionSetting collectionSetting, String buildCacheKey) {
        TilingTaskSetting tilingTaskSetting = collectionSetting.getTilingTaskSetting();
        if (tilingTaskSetting == null) {
            logger.warn("imageservice-{} : Collection {} is building cache, tilingTaskSetting is null.", providerSetting.getId(), collectionName);
            return;
        }
        boolean cron = tilingTaskSetting.isEnableCron();
        // Turning off both modes resets the build status for this key only when a running job id
        // was found and cancelled.
        if (!tilingTaskSetting.isEnableTileTask() && !cron) {
            stopTimerTriggers();
            String taskExecuteId = GPAExecuteManager.queryExecuteId(providerSetting.getId(),
                    collectionName, "BuildCache");
            if (taskExecuteId != null) {
                GPAExecuteManager.cancelJob(taskExecuteId);
                BuildCacheStatus.stop(buildCacheKey);
            }
            return;
        }

        int parallelTaskCount = tilingTaskSetting.getParallelTaskCount();//缓存并行进程数
        // A process count of zero rejects the setting before any temporary workspace is created.
        if (0 == parallelTaskCount) {
            logger.warn("imageservice-{} : Collection {} is building cache, taskCount is 0.", providerSetting.getId(), collectionName);
            return;
        }
        //配置缓存、数据库信息
        BuildCacheTask buildCacheTask = this.createBuildCacheTask(collectionSetting, buildCacheKey);
        // createBuildCacheTask returns null for invalid levels, an already existing cache, an
        // unreadable storage setting or a workspace failure; both branches check for null.
        if (tilingTaskSetting.isEnableTileTask()) {
            stopTimerTriggers();
            // BuildCacheStatus.buildCache claims the key and returns false if a build for it is
            // already marked running.
            if (!BuildCacheStatus.buildCache(buildCacheKey)) {
                logger.warn("imageservice-{} : Collection {} is building cache.", providerSetting.getId(), collectionName);
            } else if (buildCacheTask != null) {
                // execute immediately
                runBuildCacheAsync(buildCacheKey, parallelTaskCount, buildCacheTask);
            } else {
                // 如果没给关键参数，则重置状态 buildCache 为 false
                BuildCacheStatus.stop(buildCacheKey);
            }
        } else {
            // Before timers are set up, any running BuildCache job for this collection is
            // cancelled and its status is cleared.
            String taskExecuteId = GPAExecuteManager.queryExecuteId(providerSetting.getId(), collectionName, "BuildCache");
            if (taskExecuteId != null) {
                GPAExecuteManager.cancelJob(taskExecuteId);
                BuildCacheStatus.stop(buildCacheKey);
            }
            if (buildCacheTask == null) {
                logger.warn("imageservice-{} : Collection {} is building cache, buildCacheTask is null.", providerSetting.getId(), collectionName);
                return;
            }
            // Each entry has the form 'start-end': the first dash-separated part is the start cron
            // and the second is the end cron. An entry without '-' throws
            // ArrayIndexOutOfBoundsException.
            String[] cronArray = tilingTaskSetting.getCron();
            if (cronArray.length == 0) {
                logger.warn("imageservice-{} : Collection {} is building cache, cron setting is empty.", providerSetting.getId(), collectionName);
                return;
            }
            for (String cronSet : cronArray) {
                String startCron = cronSet.split("-")[0];
                String endCron = cronSet.split("-")[1];
                // After a successful run, the callback stops this collection's timers. For a
                // MongoDB store it records the scale denominators of the built levels in the
                // metadata. It then deletes the temporary workspace and datasource files. A
                // MongoDB store with no client logs an error and returns before that deletion.
                TimerBuildCacheExecuteTrigger timerBuildCacheExecuteTrigger = new TimerBuildCacheExecuteTrigger(providerSetting.getId(), collectionName, datasetName, startCron, endCron, instance -> {
                    if (instance.getHistory().isSuccessful()) {
                        stopTimerTriggers();
                        logger.warn("imageservice-{} : Collection {} is building cache status {},update metadata.",
                                providerSetting.getId(), collectionName, instance.getProgress());
                        TileStoreConnectInfo tileStoreConnectInfo = providerSetting.getTileStoreConnectInfo();
                        if (TileStoreConnectInfo.CacheType.MONGODB.equals(tileStoreConnectInfo.getCacheType())) {
                            if (mongoClient != null) {
                                String mongoDbName = tileStoreConnectInfo.getDatabase();
                                MongoDatabase database = mongoClient.getDatabase(mongoDbName);
                                MongoCollection<Document> metadatas = database.getCollection("metadatas");
                                String mapName = providerSetting.getId() + "_" + collectionName;
                                String tilesetName = collectionName + "_" + buildCacheKey;
                                BasicDBObject dbObject = new BasicDBObject("mapName", mapName).append("tilesetName", tilesetName);
                                if (metadatas.count(dbObject) > 0) {
                                    BasicDBObject basicDBObject = new BasicDBObject();
                                    // Each level maps to the reciprocal of its web-mercator scale.
                                    // The $set replaces the stored list with exactly this task's
                                    // levels.
                                    basicDBObject.put("scaleDenominators", buildCacheTask.getLevels().stream().map(level -> 1.0 / webMercatorLods.get(level).scale).toArray());
                                    metadatas.updateOne(dbObject, new BasicDBObject("$set", basicDBObject));
                                }
                            } else {
                                logger.error(resourceManager.getMessage(ImageServiceResource.MONGO_CONFIG_INVALID));
                                return;
                            }
                        }
                        String worksapceFile = buildCacheTask.getWorksapceFile();
                        try {
                            Files.deleteIfExists(Paths.get(worksapceFile));
                            Files.deleteIfExists(Paths.get(buildCacheTask.getDatasourceServer()));
                        } catch (IOException e) {
                            logger.error("Delete temp build cache file: {}, {} failed.", worksapceFile, buildCacheTask.getDatasourceServer());
                        }
                    }
                });
                timerBuildCacheExecuteTrigger.setTempWorkspaceFile(buildCacheTask.getWorksapceFile());
                timerBuildCacheExecuteTrigger.setTempDatasourceFile(buildCacheTask.getDatasourceServer());
                // 限制同时执行的任务进程数
                limitParallelCount(parallelTaskCount, buildCacheTask);
                // The limitParallelCount call just before this runs only to set the task's CPU
                // percentage; its capped return value is not used on this path.
                timerBuildCacheExecuteTrigger.start(GPAExecuteManager.generateIWorkflow(buildCacheTask.getModelFilePath(), buildCacheTask.getParams()));
                // Registering the trigger lets stopTimerTriggers find it by id and stop it later.
                TriggerExecutionManager.put(timerBuildCacheExecuteTrigger);
            }
        }
    }

    /**
     * Trigger ids are split on '_' and read as map id, collection id and trigger type. Only
     * TimerBuildCacheExecuteTrigger entries whose first two parts equal this provider id and
     * collection name are stopped and removed. An id with fewer than three parts throws.
     */
    private void stopTimerTriggers() {
        Set<String> triggerIds = TriggerExecutionManager.getTriggerIds();
        for (String triggerId : triggerIds) {
           String mapId = triggerId.split("_")[0];
            String collectionId  = triggerId.split("_")[1];
            String triggerType  = triggerId.split("_")[2];
            // 释放定时重建缓存资源，每次点击切片缓存时都新建了任务，因此清理上一次任务
            if (providerSetting.getId().equals(mapId) && collectionName.equals(collectionId)
                   && "TimerBuildCacheExecuteTrigger".equals(triggerType)) {
               TriggerExecutionManager.get(triggerId).stop();
               TriggerExecutionManager.remove(triggerId);
               logger.warn("imageservice-{} : Collection {} Stop TimerBuildCacheExecuteTrigger {}.",
                       providerSetting.getId(), collectionName, triggerId);
           }
        }
    }

    /**
     * Caps the process count, then on a background thread waits for that many permits from the
     * shared semaphore and runs the build synchronously. On success it refreshes the MongoDB
     * metadata. The finally block returns the permits, clears the build status for the key and
     * deletes the temporary workspace and datasource copies, whether the build succeeded or not.
     */
    private void runBuildCacheAsync(String buildCacheKey, int parallelTaskCount, BuildCacheTask buildCacheTask) {
        // limit the max parallel count
        int realParallelTaskCount = limitParallelCount(parallelTaskCount, buildCacheTask);

        // execute immediately
        CompletableFuture.runAsync(() -> {
            try {
                buildCacheSemaphore.acquire(realParallelTaskCount);
                logger.info("imageservice-{} : CollectionName：{} start build cache with {} processes.", providerSetting.getId(),
                        collectionName, realParallelTaskCount);
                // executeProcess blocks until the job ends; a null result is treated as failure.
                Object execute = GPAExecuteManager.executeProcess(buildCacheTask);
                if (execute == null) {
                    logger.error("imageservice-{} : Collection {} execute build cache task failed.", providerSetting.getId(), collectionName);
                } else {
                    TileStoreConnectInfo tileStoreConnectInfo = providerSetting.getTileStoreConnectInfo();
                    if (TileStoreConnectInfo.CacheType.MONGODB.equals(tileStoreConnectInfo.getCacheType())) {
                        if (mongoClient != null) {
                            String mongoDbName = tileStoreConnectInfo.getDatabase();
                            MongoDatabase database = mongoClient.getDatabase(mongoDbName);
                            MongoCollection<Document> metadatas = database.getCollection("metadatas");
                            String mapName = providerSetting.getId() + "_" + collectionName;
                            String tilesetName = collectionName + "_" + buildCacheKey;
                            BasicDBObject dbObject = new BasicDBObject("mapName", mapName).append("tilesetName", tilesetName);
                            // The metadata is updated only if a document for this map and tileset
                            // already exists; no document is inserted here.
                            if (metadatas.count(dbObject) > 0) {
                                BasicDBObject basicDBObject = new BasicDBObject();
                                basicDBObject.put("scaleDenominators", buildCacheTask.getLevels().stream().map(level -> 1.0 / webMercatorLods.get(level).scale).toArray());
                                metadatas.updateOne(dbObject, new BasicDBObject("$set", basicDBObject));
                            }
                        } else {
                            logger.error(resourceManager.getMessage(ImageServiceResource.MONGO_CONFIG_INVALID));
                        }
                    }
                }
            } catch (InterruptedException e) {
                logger.error("imageservice-{} : Collection {} Acquire build cache process permits interrupted.", providerSetting.getId(), collectionName, e);
                // Restores the thread's interrupt flag after catching InterruptedException.
                Thread.currentThread().interrupt();
            } finally {
                buildCacheSemaphore.release(realParallelTaskCount);
                BuildCacheStatus.stop(buildCacheKey);
                String worksapceFile = buildCacheTask.getWorksapceFile();
                try {
                    Files.deleteIfExists(Paths.get(worksapceFile));
                    Files.deleteIfExists(Paths.get(buildCacheTask.getDatasourceServer()));
                } catch (IOException e) {
                    logger.error("Delete temp build cache file: {}, {} failed.", worksapceFile, buildCacheTask.getDatasourceServer());
                }
            }
        });
    }

    /**
     * Caps the request at halfCpuCount, then sets the CPU share to count × 100 / (halfCpuCount ×
     * 2). With 8 processors, half is 4: a request of 6 is capped to 4 and gets 400 / 8 = 50, while
     * a request of 1 gets 12. With one processor, half is 0, the count drops to 0 and the
     * percentage falls back to 50.
     */
    private int limitParallelCount(int parallelTaskCount, BuildCacheTask buildCacheTask) {
        if (parallelTaskCount > halfCpuCount) {
            logger.warn("imageservice-{} : Collection {} Parallel count reach threshold value: {}",
                    providerSetting.getId(), collectionName, halfCpuCount);
            parallelTaskCount = halfCpuCount;
        }
        int cpuPercentage = halfCpuCount == 0 ? 0 : (parallelTaskCount * 100) / (halfCpuCount * 2);
        if (cpuPercentage <= 0 || cpuPercentage > 100) {
            cpuPercentage = 50;
        }
        buildCacheTask.setCpuPercentage(cpuPercentage);
        return parallelTaskCount;
    }

    /**
     * Builds the task configuration, or returns null when the task must not run. That happens for
     * reversed levels or levels outside 0..23, a cache that already covers every level, an
     * unreadable object-storage server or a workspace that cannot be prepared. A missing tile
     * schema defaults to 256-pixel JPG tiles, and a missing tile store or cache type defaults to
     * ORIGINAL storage.
     */
    private BuildCacheTask createBuildCacheTask(ImageCollectionSetting collectionSetting, String buildCacheKey) {
        String providerId = providerSetting.getId();
        BuildCacheTask buildCacheTask = new BuildCacheTask(providerId, collectionName, datasetName);
        //缓存名：采用集合名
        buildCacheTask.setCacheName(collectionName);
        //配置缓存等级
        TilingTaskSetting tilingTaskSetting = collectionSetting.getTilingTaskSetting();
        int startLevel;
        int endLevel;
        // The valid range is 0 ≤ start ≤ end ≤ 23, matching the 24 web-mercator levels; for
        // example, start 3 and end 5 give levels [3, 4, 5].
        if (tilingTaskSetting.getStartLevel() >= 0 && tilingTaskSetting.getEndLevel() >= tilingTaskSetting.getStartLevel()
                && tilingTaskSetting.getEndLevel() <= 23) {
            startLevel = tilingTaskSetting.getStartLevel();
            endLevel = tilingTaskSetting.getEndLevel();
        } else {
            logger.warn("imageservice-{} : Collection {} Start level or end level parameter is illegal.", providerId, collectionName);
            return null;
        }
        TileSchema tileSchema = collectionSetting.getTileSchema();
        if (tileSchema == null) {
            tileSchema = new TileSchema();
            tileSchema.setTileFormat(TileFormat.JPG);
            tileSchema.setTileSize(TileSize.SIZE256);
        }
        buildCacheTask.setTileSchema(tileSchema);

        // 添加挂载本地路径的参数，使得缓存存放在指定路径
        TileStoreConnectInfo tileStoreConnectInfo = providerSetting.getTileStoreConnectInfo();
        if (tileStoreConnectInfo == null) {
            tileStoreConnectInfo = new TileStoreConnectInfo();
            tileStoreConnectInfo.setCacheType(TileStoreConnectInfo.CacheType.ORIGINAL);
        }
        // 缓存存储模式：原始、紧凑 或 MONGODB
        TileStoreConnectInfo.CacheType cacheType = tileStoreConnectInfo.getCacheType();
        // A null cache type is written back to the shared settings object as ORIGINAL.
        if (null == cacheType) {
            cacheType = TileStoreConnectInfo.CacheType.ORIGINAL;
            tileStoreConnectInfo.setCacheType(cacheType);
        }
        buildCacheTask.setCacheType(cacheType.getName());
        List<Integer> levels = IntStream.range(startLevel, endLevel + 1).boxed().collect(Collectors.toList());
        // The local cache root is outputPath/<providerId>/<cache type in lower case>/<collection>.
        // Its parent becomes the task's output folder, and tasks/<key> below it becomes the task
        // folder.
        Path imageCachePath = Paths.get(outputPath, providerId, cacheType.toString().toLowerCase(), collectionName);
        String mapName = providerId + "_" + collectionName;
        if (TileStoreConnectInfo.CacheType.MONGODB.equals(cacheType)) {
            if (!this.configureMongoStorage(buildCacheKey, buildCacheTask, tileStoreConnectInfo, levels, mapName)) return null;
        } else {
            String connectInfo = tileStoreConnectInfo.getConnectionInfo();
            if (connectInfo != null && connectInfo.contains("--type=ObjectStorage") && connectInfo.contains("--server=")) {
                Optional<String> optionalServerInfo = Arrays.stream(connectInfo.split("\\s"))
                        .filter(it -> it.contains("--server"))
                        .findFirst();
                if (!optionalServerInfo.isPresent()) {
                    return null;
                }
                String storageConnInfo;
                String serverInfo = optionalServerInfo.get().trim().split("=")[1];
                if (!serverInfo.endsWith("/")) {
                    storageConnInfo = serverInfo.concat("/").concat(providerId).concat("/").concat(cacheType.toString().toLowerCase()).concat("/");
                } else {
                    storageConnInfo = serverInfo.concat(providerId).concat("/").concat(cacheType.toString().toLowerCase()).concat("/");
                }
                buildCacheTask.setStorageConnInfo("--type=ObjectStorage --server=".concat(storageConnInfo));
                // For object storage, the existing-cache check looks at the storage paths, and a
                // finished-task marker under the local path allows a rebuild.
                if (!this.checkObjectStorageCache(buildCacheKey, levels, imageCachePath, storageConnInfo)) {
                    return null;
                }
            } else {
                // A local store checks its folder tree; true means the build may proceed.
                if (!this.checkNoExistingLocalCache(buildCacheKey, cacheType, levels, imageCachePath)) {
                    return null;
                }
            }
        }
        // 生成workspace
        if (!prepareWorkspace(buildCacheTask, mapName)) {
            return null;
        }
        // 缓存输出路径：保存在挂载路径
        buildCacheTask.setOutputFolder(String.valueOf(imageCachePath.getParent()));
        //任务路径
        buildCacheTask.setTasksFolder(Paths.get(imageCachePath.toString(), "tasks", buildCacheKey).toString());
        //设置层级编号
        buildCacheTask.setLevels(levels);
        //设置瓦片投影参数
        int epsgCode = 0;
        // Unlike buildCollection, a crs without 'EPSG:' leaves the code at 0 here.
        if (collectionSetting.getCrs() != null && collectionSetting.getCrs().contains("EPSG:")) {
            epsgCode = Integer.parseInt(collectionSetting.getCrs().split(":")[1]);
        }
        buildCacheTask.setEpsgcode(epsgCode);
        // The end level is passed as the level of original resolution.
        buildCacheTask.setLevelOriginalResolution(tilingTaskSetting.getEndLevel());
        return buildCacheTask;
    }

    /**
     * Writes a throwaway workspace file named by a fresh UUID under the temp directory in
     * 'iserver-imageservice'. For a UDBX datasource, the .udbx file is copied beside the original
     * with '_<uuid>' added (data.udbx becomes data_<uuid>.udbx). The copy is opened read-only in
     * the temp workspace and the saved map is added by name. Other engines save the current
     * workspace as the new file. Both paths are then stored on the task.
     */
    private boolean prepareWorkspace(BuildCacheTask buildCacheTask, String mapName) {
        String timestamp = UUID.uuid();
        // 生成工作空间文件名
        String workspaceFilePath = Paths.get(System.getProperty("java.io.tmpdir"), "iserver-imageservice", timestamp.concat(".smwu")).toString();
        Datasource providerNameDatasource = datasource;
        if (providerNameDatasource == null) {
            return false;
        }
        //序列化工作空间
        WorkspaceConnectionInfo workspaceConnectionInfo = new WorkspaceConnectionInfo();
        workspaceConnectionInfo.setType(WorkspaceType.SMWU);
        workspaceConnectionInfo.setServer(workspaceFilePath);
        DatasourceConnectionInfo connectionInfo = providerNameDatasource.getConnectionInfo();
        String providerNameDatasourceFile = connectionInfo.getServer();
        if (connectionInfo.getEngineType().equals(EngineType.UDBX)) {
            // The copy's name is made by cutting at '.udbx', so the server path must contain that
            // extension.
            if (!providerNameDatasourceFile.endsWith(".udbx")) {
                logger.warn("imageservice-{} : Collection {} providerNameDatasource is not a valid udbx file.", providerSetting.getId(), collectionName);
                return false;
            }
            Workspace tempWorkspace = new Workspace();
            if (!tempWorkspace.create(workspaceConnectionInfo)) {
                return false;
            }
            try {
                DatasourceConnectionInfo tempDatasourceConnInfo = new DatasourceConnectionInfo();
                tempDatasourceConnInfo.fromXML(connectionInfo.toXML());
                Path tempProviderNameDatasourceFile = Paths.get(providerNameDatasourceFile.substring(0, providerNameDatasourceFile.indexOf(".udbx")) + "_" + timestamp + ".udbx");
                try {
                    // REPLACE_EXISTING overwrites any earlier copy that has the same name.
                    Files.copy(Paths.get(providerNameDatasourceFile), tempProviderNameDatasourceFile, StandardCopyOption.REPLACE_EXISTING);
                } catch (IOException e) {
                    logger.error("imageservice-{} : Collection {}Copy datasource file failed.", providerSetting.getId(), collectionName);
                    return false;
                }
                providerNameDatasourceFile = tempProviderNameDatasourceFile.toString();
                tempDatasourceConnInfo.setServer(providerNameDatasourceFile);
                tempDatasourceConnInfo.setReadOnly(true);
                Datasource tempDataSource = new Datasource(tempDatasourceConnInfo.getEngineType());
                tempDataSource.open(tempDatasourceConnInfo);
                // If the datasource cannot be added, it is closed and false is returned;
                // tempWorkspace is closed in the finally block on every path.
                if (!tempWorkspace.getDatasources().add(tempDataSource)) {
                    tempDataSource.close();
                    return false;
                }
                // The map XML comes from this provider's workspace under
                // '<providerId>_<collection>', the name initializeCollection saved it under.
                tempWorkspace.getMaps().add(mapName, workspace.getMaps().getMapXML(mapName));
                tempWorkspace.save();
            } finally {
                tempWorkspace.close();
            }
        } else {
            if (!workspace.saveAs(workspaceConnectionInfo)) {
                return false;
            }
        }
        buildCacheTask.setTempDatasourceServer(providerNameDatasourceFile);
        buildCacheTask.setWorksapceFile(workspaceFilePath);
        return true;
    }

    /**
     * Returns true when the build may proceed, and false when every requested level already has
     * tiles or the tree cannot be searched. Level folders are numeric directories within two
     * levels of localOutputPath whose parent is named after the cache key. If their count differs
     * from the number of requested levels, the build proceeds.
     */
    private boolean checkNoExistingLocalCache(String buildCacheName, TileStoreConnectInfo.CacheType cacheType, List<Integer> levels, Path localOutputPath) {
        if (Files.notExists(localOutputPath)) {
            return true;
        }
        try (Stream<Path> levelPaths = Files.find(localOutputPath,
                2,
                (path, attributes) -> attributes.isDirectory()
                        && NumberUtils.isCreatable(path.getFileName().toString())
                        && levels.contains(Integer.parseInt(path.getFileName().toString()))
                        && path.getParent().getFileName().toString().equals(buildCacheName))) {
            if (levelPaths == null) {
                return true;
            }
            List<Path> levelPathsList = levelPaths.collect(Collectors.toList());
            if (levelPathsList.size() != levels.size()) {
                return true;
            }
            String levelsStr = Arrays.toString(levels.toArray());
            // Original storage needs, under each level folder, a numeric directory two levels down
            // whose great-grandparent is the key folder. An IO error during this search counts as
            // present.
            if (!TileStoreConnectInfo.CacheType.COMPACT.equals(cacheType)) {
                if (levelPathsList.stream().allMatch(
                        levelPath -> {
                            try (Stream<Path> stream = Files.find(
                                    levelPath,
                                    2,
                                    (path, attributes) -> attributes.isDirectory()
                                            && NumberUtils.isCreatable(path.getFileName().toString())
                                            && path.getParent().getParent().getParent().getFileName().toString().equals(buildCacheName)
                            )) {
                                return stream != null && stream.count() >= 1;
                            } catch (IOException e) {
                                logger.error(resourceManager.getMessage(ImageServiceResource.FIND_FOLDERFILES_FAIL, levelPath.toString()), e);
                                return true;
                            }
                        }
                )) {
                    logger.warn("imageservice-{} : Collection {} Already has original cache of levels: {}",
                            providerSetting.getId(), collectionName, levelsStr);
                    return false;
                } else {
                    return true;
                }
            } else {
                // Compact storage needs at least one '.cf' file within two levels of each level
                // folder. An IO error here counts as absent, which lets the build proceed.
                if (levelPathsList.stream().allMatch(
                        levelPath -> {
                            try (Stream<Path> stream = Files.find(levelPath, 2, (path, attributes) -> attributes.isRegularFile() && path.getFileName().toString().endsWith(".cf"))) {
                                return stream != null && stream.findAny().isPresent();
                            } catch (IOException e) {
                                logger.error(resourceManager.getMessage(
                                        ImageServiceResource.FIND_FOLDERFILES_FAIL, levelPath.toString()), e);
                                return false;
                            }
                        }
                )) {
                    logger.warn("imageservice-{} : Collection {} Already has compact cache of levels: {}",
                            providerSetting.getId(), collectionName, levelsStr);
                    return false;
                }
            }
            return true;
        } catch (IOException e) {
            logger.error(resourceManager.getMessage(ImageServiceResource.FIND_FOLDERFILES_FAIL, outputPath), e);
            return false;
        }
    }

    /**
     * Returns false when there is no client, when the metadata lookup throws, or when the tileset
     * '<collection>_<key>' already lists the scale denominator of every level. A lookup failure is
     * logged as a timeout, with the host and port taken by splitting the real server on ':'.
     * Otherwise it sets the storage arguments, including credentials only when both user and
     * password are non-blank, and renames the cache to the tileset name that the metadata updates
     * use.
     */
    private boolean configureMongoStorage(String buildCacheName, BuildCacheTask buildCacheTask, TileStoreConnectInfo tileStoreConnectInfo,
                                          List<Integer> levels, String mapName) {
        if (mongoClient == null) {
            logger.error(resourceManager.getMessage(ImageServiceResource.MONGO_CONFIG_INVALID));
            return false;
        }
        String[] connectionSplit = tileStoreConnectInfo.getRealServer().split(":");
        String mongoDbName = tileStoreConnectInfo.getDatabase();
        MongoDatabase database = mongoClient.getDatabase(mongoDbName);
        MongoCollection<Document> metadatas = database.getCollection("metadatas");

        String tilesetName = collectionName + "_" + buildCacheName;
        BasicDBObject filter = new BasicDBObject("mapName", mapName).append("tilesetName", tilesetName);
        try (MongoCursor<Document> iterator = metadatas.find(filter).iterator()) {
            if (iterator.hasNext()) {
                Document document = iterator.next();
                ArrayList<Double> scaleDenominators = (ArrayList<Double>) document.get("scaleDenominators");
                // Only a full match blocks the build; for example, levels [3, 4] with only level
                // 3's denominator stored let it proceed.
                if (levels.stream().allMatch(level -> scaleDenominators.contains(1.0 / webMercatorLods.get(level).scale))) {
                    String levelsStr = Arrays.toString(levels.toArray());
                    logger.warn("imageservice-{} : Collection {} already has cache of levels: {}",
                            providerSetting.getId(), collectionName, levelsStr);
                    return false;
                }
            }
        } catch (Exception e) {
            logger.error("imageservice-{} : Collection {} MongoDB connection timeout: server: {}, port: {}, database: {}",
                    providerSetting.getId(), collectionName, connectionSplit[0], connectionSplit[1], mongoDbName);
            return false;
        }
        if (StringUtils.isNotBlank(tileStoreConnectInfo.getUser()) && StringUtils.isNotBlank(tileStoreConnectInfo.getPassword())) {
            buildCacheTask.setStorageConnInfo(
                    String.format("--userName=%s --password=%s --database=%s --server=%s",
                            tileStoreConnectInfo.getUser(), tileStoreConnectInfo.getPassword(),
                            tileStoreConnectInfo.getDatabase(), tileStoreConnectInfo.getRealServer()));
        } else {
            buildCacheTask.setStorageConnInfo(String.format("--database=%s --server=%s",
                    tileStoreConnectInfo.getDatabase(), tileStoreConnectInfo.getRealServer()));
        }
        buildCacheTask.setCacheName(tilesetName);
        return true;
    }

    /**
     * A task.success file anywhere under localOutputPath/tasks/<key>/task means an earlier run
     * finished, and the build may go ahead. Otherwise the build is refused if every level path
     * '<storage><collection>/<key>/<level>/' already exists in storage.
     */
    private boolean checkObjectStorageCache(String buildCacheName, List<Integer> levels, Path localOutputPath, String storageConnInfo) {
        // 判断任务是否完成
        Path taskSuccessPath = Paths.get(localOutputPath.resolve("tasks").resolve(buildCacheName).resolve("task").toString());
        boolean taskSuccessFlag = false;
        File taskFile = new File(taskSuccessPath.toString());
        if (taskFile.exists()) {
            try (Stream<String> taskFiles = Files.walk(taskSuccessPath)
                    .filter(Files::isRegularFile)
                    .map(Path::toFile)
                    .map(File::getName)
            ) {
                if(taskFiles != null) {
                    taskSuccessFlag = taskFiles
                            .collect(Collectors.toList())
                            .contains("task.success");
                }
            } catch (IOException  e) {
                logger.error(resourceManager.getMessage(ImageServiceResource.FIND_FOLDERFILES_FAIL, "task.success"), e);
            }
        }
        if (taskSuccessFlag) {
            return true;
        }
        if (levels.stream().map(i -> storageConnInfo.concat(collectionName).concat("/").concat(buildCacheName).concat("/").concat(i.toString()).concat("/"))
                .allMatch(Toolkit::isPathExists)) {
            String levelsStr = Arrays.toString(levels.toArray());
            logger.warn("imageservice-{} : Collection {} CheckObjectStorageParam already has compact cache of levels: {}",
                    providerSetting.getId(), collectionName, levelsStr);
            return false;
        }
        return true;
    }

    /**
     * Hash of the temp key that cacheHelper derives from the parameter and the output option,
     * returned as decimal text.
     */
    public String getImageHashcode(ImageServiceParameter imageServiceParameter, ImageOutputOption imageOption) {
        return String.valueOf(cacheHelper.getTempKey(imageServiceParameter, imageOption).hashCode());
    }

    /**
     * Index bounds are kept in '<home>/output/<providerId>/<collection>.index' as a
     * Java-serialized Rectangle2D, with an empty base when the home is unknown. A readable file
     * holding a Rectangle2D supplies the bounds; any other object type leaves the previous value.
     * When the file is unreadable or missing, the global bounds are used if the default has a
     * projection, otherwise the default bounds. A missing file is then created and written with
     * that fallback.
     */
    private void loadIndexBounds() {
        String baseDir = Tool.getIserverHome() == null
                ? ""
                : Tool.getIserverHome();
        String indexFilePath = Paths.get(baseDir, "output",
                providerSetting.getId(),
                collectionName + ".index").toString();
        File indexFile = new File(indexFilePath);
        if (indexFile.exists()) {
            try (FileInputStream fileInputStream = new FileInputStream(indexFile);
                 ObjectInputStream objectInputStream = new ObjectInputStream(fileInputStream)) {
                Object objectValue = objectInputStream.readObject();
                if (objectValue instanceof Rectangle2D) {
                    indexBounds = (Rectangle2D) objectValue;
                }
            } catch (Exception e) {
                if (defaultParameter.prjCoordSys != null) {
                    indexBounds = globalBounds;
                } else {
                    indexBounds = defaultParameter.bounds;
                }
                logger.warn(ImageServiceResource.READ_INDEXFILE_FAIL);
            }
        } else {
            if (defaultParameter.prjCoordSys != null) {
                indexBounds = globalBounds;
            } else {
                indexBounds = defaultParameter.bounds;
            }
            try {
                if (!indexFile.getParentFile().exists() && !indexFile.getParentFile().mkdirs()) {
                    logger.warn("Make directory for index file failed.");
                }
                if (!indexFile.createNewFile()) {
                    logger.warn("Create new index file failed.");
                }
            } catch (IOException e) {
                logger.error(resourceManager.getMessage(ImageServiceResource.CREATE_INDEXFILE_FAIL, indexFilePath), e);
            }
            try (FileOutputStream fileOutputStream = new FileOutputStream(indexFile);
                 ObjectOutputStream objectOutputStream = new ObjectOutputStream(fileOutputStream)) {
                objectOutputStream.writeObject(indexBounds);
            } catch (IOException e) {
                logger.error(resourceManager.getMessage(ImageServiceResource.DESERIALIZE_INDEXFILE_FAIL), e);
            }
        }
    }

    // 从所给地图对象填充地图参数,用所给地图填充图像服务实例参数的默认参数
    private ImageServiceParameter fillParameterFromMap(ImageServiceParameter imageServiceParameter, com.torrerio.mapping.Map map) {
        // A null argument returns a new, unfilled parameter; only an object that is passed in gets
        // filled. Values are copied from the map's current view, so callers set the view first, as
        // buildDefaultParameter does with viewEntire.
        ImageServiceParameter imageServiceParamResult = imageServiceParameter;
        if (imageServiceParamResult == null) {
            imageServiceParamResult = new ImageServiceParameter();
        } else {
            imageServiceParamResult.datasetName = datasetName;
            imageServiceParamResult.name = collectionName;
            imageServiceParamResult.scale = map.getScale();
            imageServiceParamResult.center = new Point2D(map.getCenter().getX(), map.getCenter().getY());
            imageServiceParamResult.viewBounds = CommontypesConversion.getRectangle2D(map.getViewBounds());
            // The viewer spans from the origin to the map's image size in whole pixels.
            imageServiceParamResult.viewer = new Rectangle(new Point(),
                    new Point((int) map.getImageSize().getWidth(), (int) map.getImageSize().getHeight()));
            imageServiceParamResult.angle = map.getAngle();
            imageServiceParamResult.bounds = computeMapBounds(map);
            imageServiceParamResult.antialias = map.isAntialias();
            imageServiceParamResult.backgroundStyle = CommontypesConversion.getStyle(map.getBackgroundStyle());
            imageServiceParamResult.clipRegionEnabled = map.isClipRegionEnabled();
            imageServiceParamResult.clipRegion = CommontypesConversion.getGeometry(map.getClipRegion());
            if (map.getCoordUnit() != null) {
                imageServiceParamResult.coordUnit = CommontypesConversion.getUnit(map.getCoordUnit());
            }
            if (map.getColorMode() != null) {
                imageServiceParamResult.colorMode = Enum.valueOf(MapColorMode.class, map.getColorMode().name());
            }
            // Enabled custom bounds are copied when they have positive width and height; otherwise
            // the computed map bounds are used instead.
            if (map.isCustomBoundsEnabled()) {
                imageServiceParamResult.customEntireBoundsEnabled = map.isCustomBoundsEnabled();
                if (map.getCustomBounds() != null && map.getCustomBounds().getWidth() > 0 && map.getCustomBounds().getHeight() > 0) {
                    imageServiceParamResult.customEntireBounds = new Rectangle2D(map.getCustomBounds().getLeft(), map.getCustomBounds().getBottom(),
                            map.getCustomBounds().getRight(), map.getCustomBounds().getTop());
                } else {
                    imageServiceParamResult.customEntireBounds = new Rectangle2D(imageServiceParamResult.bounds.getLeft(),
                            imageServiceParamResult.bounds.getBottom(),
                            imageServiceParamResult.bounds.getRight(),
                            imageServiceParamResult.bounds.getTop());
                }
            }
            imageServiceParamResult.description = map.getDescription();
            if (map.getDistanceUnit() != null) {
                imageServiceParamResult.distanceUnit = CommontypesConversion.getUnit(map.getDistanceUnit());
            }
            imageServiceParamResult.dynamicProjection = map.isDynamicProjection();
            imageServiceParamResult.markerAngleFixed = map.isMarkerAngleFixed();
            imageServiceParamResult.minVisibleTextSize = map.getMinVisibleTextSize();
            imageServiceParamResult.maxVisibleTextSize = map.getMaxVisibleTextSize();
            imageServiceParamResult.maxVisibleVertex = map.getMaxVisibleVertex();
            imageServiceParamResult.overlapDisplayed = map.isOverlapDisplayed();
            imageServiceParamResult.overlapDisplayedOptions = CommontypesConversion.fromUGOOverlapDisplayedOptions(map.getOverlapDisplayedOptions());
            imageServiceParamResult.paintBackground = map.isPaintBackground();
            imageServiceParamResult.prjCoordSys = CommontypesConversion.getPrjCoordSys(map.getPrjCoordSys());
            imageServiceParamResult.textAngleFixed = map.isTextAngleFixed();
            imageServiceParamResult.textOrientationFixed = map.isTextOrientationFixed();
            imageServiceParamResult.visibleScalesEnabled = map.isVisibleScalesEnabled();
            imageServiceParamResult.dpi = map.getDPI();
            imageServiceParamResult.visibleScales = map.getVisibleScales();
            // The collection's rendering rule is used when there is one; with no config or no
            // rule, an empty RenderingRule is set so the field is not left null.
            if (this.getCollectionConfig() != null) {
                imageServiceParamResult.imageRenderingRule = this.getCollectionConfig().getRenderingRule();
            }
            if (imageServiceParamResult.imageRenderingRule == null) {
                imageServiceParamResult.imageRenderingRule = new com.torrerio.services.components.commontypes.RenderingRule();
            }
        }
        return imageServiceParamResult;
    }

    /**
     * Zooms the map to its full extent and fills the parameter from it. It then mirrors the layer
     * tree as UGCLayer objects under one root, nesting group members under the sublayer that has
     * the group's name. Map-level scale limits are used when positive; otherwise computeMaxScale
     * and computeMinScale over the top-level sublayers supply them. Finally, the starting level
     * and tile are worked out.
     */
    private ImageServiceParameter buildDefaultParameter(com.torrerio.mapping.Map map) {
        ImageServiceParameter imageServiceParameter = new ImageServiceParameter();
        map.viewEntire();
        ImageServiceParameter imageServiceParam = fillParameterFromMap(imageServiceParameter, map);
        UGCMapLayer rootLayer = new UGCMapLayer();
        rootLayer.name = map.getName();
        rootLayer.description = map.getDescription();
        rootLayer.bounds = computeMapBounds(map);
        rootLayer.type = com.torrerio.services.components.commontypes.LayerType.UGC;
        for (int i = 0; i < map.getLayers().getCount(); i++) {
            Layer layer = map.getLayers().get(i);
            UGCLayer subLayer = CommontypesConversion.fromUGOLayer(layer);
            if (subLayer != null) {
                rootLayer.subLayers.add(subLayer);
            }
            if (layer instanceof LayerGroup) {
                LayerGroup layrGroup = (LayerGroup) layer;
                int countGroup = layrGroup.getCount();
                for (int k = 0; k < countGroup; k++) {
                    Layer subLayers = layrGroup.get(k);
                    UGCLayer subLayerGroup = CommontypesConversion.fromUGOLayer(subLayers);
                    // Group members are attached under every top-level sublayer whose name matches
                    // the group's name; nested groups recurse through getUGCMapLayer.
                    for (int z = 0; z < rootLayer.subLayers.size(); z++) {
                        if (rootLayer.subLayers.get(z).name.equals(layer.getName())) {
                            rootLayer.subLayers.get(z).subLayers.add(subLayerGroup);
                            if (subLayers instanceof LayerGroup) {
                                getUGCMapLayer((UGCMapLayer) rootLayer.subLayers.get(z), (LayerGroup) subLayers);
                            }
                        }
                    }
                }
            }
        }
        if (map.getMaxScale() > 0) {
            imageServiceParam.maxScale = map.getMaxScale();
        } else {
            imageServiceParam.maxScale = computeMaxScale(rootLayer.subLayers);
        }
        if (map.getMinScale() > 0) {
            imageServiceParam.minScale = map.getMinScale();
        } else {
            imageServiceParam.minScale = computeMinScale(rootLayer.subLayers);
        }
        imageServiceParam.layers.add(rootLayer);

        if (imageServiceParam.visibleScalesEnabled) {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("[");
            double[] visibleScales = imageServiceParam.visibleScales;
            for (double s : visibleScales) {
                stringBuilder.append(s).append(",");
            }
            // Removes the trailing comma, so '[1.0E-5,2.0E-5,' becomes '[1.0E-5,2.0E-5]'.
            stringBuilder.delete(stringBuilder.length() - 1, stringBuilder.length()).append("]");
            logger.info(ImageServiceResource.INITIALIZE_USE_VISIBLESCALES, collectionName, stringBuilder.toString());
        }
        //查询出数据中对应的最优层级与中心点
        computeViewEntireParams(imageServiceParam, map);
        return imageServiceParam;
    }

    /**
     * 计算全幅显示参数
     *
     * @param imageServiceParam 地图参数
     * @param map               地图对象
     */
    private void computeViewEntireParams(ImageServiceParameter imageServiceParam, com.torrerio.mapping.Map map) {
        // Reads the record with id 1 through queryBySQL. Its geometry bounds become customBounds,
        // falling back to the parameter's bounds, and its SmHighPS field supplies the cell size.
        // With a usable level, viewEntireParams becomes {level, row, column} of the tile that
        // holds the centre of those bounds. Otherwise ImageServiceRestUtil chooses from the full
        // bounds.
        QueryParameter queryParameter = new QueryParameter();
        queryParameter.ids = new int[]{1};
        QueryResult queryResult = queryBySQL(new ImageQueryParameter(collectionName, queryParameter));
        Geometry geometry = null;
        double cellSize = 0.0;
        if (queryResult != null && queryResult.recordsets.length >= 1) {
            Feature[] features = queryResult.recordsets[0].getFeatures();
            if (features.length > 0) {
                geometry = features[0].geometry;
                for (int i = 0; i < features[0].fieldNames.length; i++) {
                    String fieldName = features[0].fieldNames[i];
                    if ("SmHighPS".equalsIgnoreCase(fieldName)) {
                        // Double.parseDouble throws on a blank or non-numeric value.
                        cellSize = Double.parseDouble(features[0].fieldValues[i]);
                        break;
                    }
                }
            }
        }
        Rectangle2D bounds = null;
        if (geometry != null) {
            bounds = geometry.getBounds();
        }
        if (bounds == null) {
            bounds = imageServiceParam.bounds;
        }
        imageServiceParam.customBounds = bounds;
        //查询所有,造成经纬度为第一条记录的位置，优化经纬度
        int epsgCode = map.getPrjCoordSys().getEPSGCode();
        //根据分辨率获取层级
        int levelIndex = findLevelForResolution(map, cellSize);
        if (levelIndex != -1) {
            //data为该层级下单个瓦片覆盖的宽度
            double data = ImageServiceRestUtil.getGlobalWidth(epsgCode) / Math.pow(2, levelIndex);
            //查询出最优瓦片层级下的中心行列号
            double xPosition = (bounds.center().x - globalBounds.getLeft()) / data;
            double yPosition = (globalBounds.getTop() - bounds.center().y) / data;
            int xPos = (int) (xPosition > 0 ? Math.ceil(xPosition) : Math.floor(xPosition));
            double yPos = yPosition > 0 ? Math.ceil(yPosition) : Math.floor(yPosition);
            imageServiceParam.viewEntireParams = new int[]{levelIndex, (int) yPos, xPos};
        } else {
            //默认获取最优层级
            imageServiceParam.viewEntireParams = ImageServiceRestUtil.getViewEntireParams(imageServiceParam.bounds,
                    globalBounds, epsgCode);
        }
    }

    /**
     * 获取分辨率最接近的瓦片层级
     *
     * @param map        地图对象
     * @param resolution  影像的分辨率
     * @return 层级
     */
    private int findLevelForResolution(com.torrerio.mapping.Map map, double resolution) {
        // Returns -1 for a non-positive resolution, for example when SmHighPS was missing and
        // stayed 0; computeViewEntireParams then falls back to the default chooser.
        if (resolution <= 0) {
            logger.warn(ImageServiceResource.GET_DEFAULTLEVEL_ERROR);
            return -1;
        }
        DatasetMosaic datasetMosaic = getDatasetMosaic();
        if (PrjCoordSysType.PCS_EARTH_LONGITUDE_LATITUDE.equals(datasetMosaic.getPrjCoordSys().getType())) {
            // 地理坐标系转换为平面坐标系
            double geoAxis = new GeoCoordSys().getGeoDatum().getGeoSpheroid().getAxis();
            // Degrees become ground units on the default spheroid as resolution × π / 180 × axis,
            // so one degree becomes about 0.01745 times the axis length.
            resolution = resolution / 180 * Math.PI * geoAxis;
        }
        // 默认瓦片层级
        int levelIndex = 0;
        double change = .0;
        // levelIndex ends at the last level whose distance to the target is smaller than at the
        // level before. Resolutions fall with each level, so the distance shrinks until the levels
        // pass the target, which makes this the nearest level. A target coarser than level 0 keeps
        // 0.
        for (int i = 0; i < webMercatorLods.size(); i++) {
            double temp = Math.abs(webMercatorLods.get(i).resolution - resolution);
            if (temp < change) {
                levelIndex = i;
            }
            change = temp;
        }
        TileSchema tileSchema = getCollectionConfig().getTileSchema();
        // The result is clamped into the tile schema's start and end levels, and the map's scale
        // is set to the chosen level as a side effect.
        if (levelIndex > tileSchema.getEndLevel()) {
            levelIndex = tileSchema.getEndLevel();
        }
        if (levelIndex < tileSchema.getStartLevel()) {
            levelIndex = tileSchema.getStartLevel();
        }
        map.setScale(webMercatorLods.get(levelIndex).scale);
        return levelIndex;
    }

    /**
     * For each member of the group, adds its UGCLayer under every sublayer of ugcMapLayers named
     * like the group, and recurses into members that are groups themselves. Sublayers that match
     * must be UGCMapLayer instances for the cast to succeed.
     */
    public void getUGCMapLayer(UGCMapLayer ugcMapLayers, LayerGroup layerGroups) {
        int count = layerGroups.getCount();
        for (int k = 0; k < count; k++) {
            UGCLayer subLayerGroups = CommontypesConversion.fromUGOLayer(layerGroups.get(k));
            for (int j = 0; j < ugcMapLayers.subLayers.size(); j++) {
                if (ugcMapLayers.subLayers.get(j).name.equals(layerGroups.getName())) {
                    ugcMapLayers.subLayers.get(j).subLayers.add(subLayerGroups);
                    if (layerGroups.get(k) instanceof LayerGroup) {
                        getUGCMapLayer((UGCMapLayer) ugcMapLayers.subLayers.get(j), (LayerGroup) layerGroups.get(k));
                    }
                }
            }
        }
    }

    public ImageServiceParameter getDefaultParameter() {
        return defaultParameter;
    }

    /**
     * Returns defaultParameter unless dynamic projection is requested for a projection other than
     * the default's. In that case it returns the entry built by ensureProjectionParameter, which
     * is null if that entry was never built.
     */
    private ImageServiceParameter getParameterForProjection(boolean dynamicProjection, PrjCoordSys prjCoordSys) {
        ImageServiceParameter temp = defaultParameter;
        if (prjCoordSys != null && !prjCoordSys.equals(defaultParameter.prjCoordSys) && dynamicProjection) {
            temp = parametersByProjection.get(prjCoordSys);
        }
        return temp;
    }

    // 用默认客户端参数填充参数,校正参数的范围
    private void rectifyParameter(ImageServiceParameter imageServiceParameter) {
        // Copies the bounds from the matching per-projection parameter, then adjusts the view.
        // Without a rectify type, a missing centre or a scale at or below 1e-9 selects view-bounds
        // mode; rectification runs only if the view bounds are valid, but the type is set either
        // way. Otherwise centre-and-scale is used. An explicit BYCENTERANDMAPSCALE is applied as
        // given. Any other explicit type applies the view bounds when they are valid and otherwise
        // only logs.
        ImageServiceParameter imageServiceParam = getParameterForProjection(imageServiceParameter.dynamicProjection, imageServiceParameter.prjCoordSys);
        imageServiceParameter.bounds = new Rectangle2D(imageServiceParam.bounds);

        if (imageServiceParameter.rectifyType == null) {
            if (imageServiceParameter.center == null || imageServiceParameter.scale <= 1e-9) {
                if (imageServiceParameter.viewBounds == null || !imageServiceParameter.viewBounds.isValid()) {
                    logger.info(ImageServiceResource.GETMAPSTATUS_RECTIFYTYPE_NULL);
                } else {
                    imageServiceParameter.rectify(imageServiceParam, RectifyType.BYVIEWBOUNDS);
                }
                imageServiceParameter.rectifyType = RectifyType.BYVIEWBOUNDS;
            } else {
                imageServiceParameter.rectify(imageServiceParam, RectifyType.BYCENTERANDMAPSCALE);
                imageServiceParameter.rectifyType = RectifyType.BYCENTERANDMAPSCALE;
            }
        } else if (imageServiceParameter.rectifyType.equals(RectifyType.BYCENTERANDMAPSCALE)) {
            imageServiceParameter.rectify(imageServiceParam, RectifyType.BYCENTERANDMAPSCALE);
        } else if (imageServiceParameter.viewBounds != null && imageServiceParameter.viewBounds.isValid()) {
            imageServiceParameter.rectify(imageServiceParam, RectifyType.BYVIEWBOUNDS);
        } else {
            logger.info(ImageServiceResource.GETMAPSTATUS_VIEWBOUNDS_INVALID, imageServiceParameter.viewBounds == null ? null : imageServiceParameter.viewBounds.toString());
        }

    }

    /**
     * An earth projection advertises one PCS_ALL entry, meaning any projection; a PCS_NON_EARTH
     * default returns an empty list.
     */
    public List<PrjCoordSys> getDynamicPrjCoordsyses() {
        List<PrjCoordSys> res = new ArrayList<>();
        // 非平面坐标系下支持动态投影
        if (!com.torrerio.services.components.commontypes.PrjCoordSysType.PCS_NON_EARTH.equals(defaultParameter.prjCoordSys.type)) {
            PrjCoordSys prjCoordSys = new PrjCoordSys();
            prjCoordSys.type = com.torrerio.services.components.commontypes.PrjCoordSysType.PCS_ALL;
            res.add(prjCoordSys);
        }
        return res;
    }

    // 从缓存获取图像
    private ImageServiceImage getCachedImage(ImageServiceParameter imageServiceParameter, ImageOutputOption imageOption,
                                             com.torrerio.mapping.Map map, String ugcHashcode) {
        // Returns null on any miss so that the caller renders instead. MongoDB is read by tileset
        // '<collection>_<image key>'. Compact bundles count an empty result as a miss.
        // Object-storage paths and local files must exist before they are loaded. outputTime ends
        // up as the elapsed milliseconds of the lookup.
        if (!isCacheable(imageServiceParameter)) {
            return null;
        }
        ImageServiceImage imageServiceImg = new ImageServiceImage();
        // The copy keeps later changes to the image's parameter away from the caller's object.
        imageServiceImg.imageServiceParameter = new ImageServiceParameter(imageServiceParameter);
        if (ImageServiceTileImageCache.useMongoCache(providerSetting)) {
            if (mongoClient == null) {
                return null;
            }
            final String cacheKeyName = buildImageCacheKey(imageOption, ugcHashcode);
            imageServiceImg.outputTime = System.currentTimeMillis();
            loadMongoTile(imageServiceImg, imageServiceParameter, providerSetting.getId() + "_" + collectionName, collectionName + "_" + cacheKeyName);
            if (imageServiceImg.imageData != null) {
                imageServiceImg.isFileCached = true;
                imageServiceImg.outputTime = System.currentTimeMillis() - imageServiceImg.outputTime;
            } else {
                return null;
            }
        } else {
            String entirePath = ImageServiceTileImageCache.getCachedFilePath(imageServiceImg.imageServiceParameter,
                    new ImageOutputOption(imageOption), map, ugcHashcode, this);
            if (entirePath == null) {
                return null;
            }
            if (ImageServiceTileImageCache.useCompactCache(providerSetting)) {
                imageServiceImg.outputTime = System.currentTimeMillis();
                loadCompactTile(entirePath, imageServiceImg, imageServiceParameter, new ImageOutputOption(imageOption));
                if (imageServiceImg.imageData.length == 0) {
                    return null;
                }
                imageServiceImg.isFileCached = true;
                imageServiceImg.outputTime = System.currentTimeMillis() - imageServiceImg.outputTime;
            } else {
                imageServiceImg.outputTime = System.currentTimeMillis();
                if (ImageServiceTileImageCache.useObjectStorageCache(providerSetting)) {
                    if (!Toolkit.isPathExists(entirePath)) {
                        return null;
                    }
                    loadFileImage(imageServiceImg, entirePath, imageServiceParameter);
                } else {
                    File entirePathFile = new File(entirePath);
                    if (!entirePathFile.exists()) {
                        return null;
                    }
                    loadFileImage(imageServiceImg, entirePath, imageServiceParameter);
                }
                imageServiceImg.isFileCached = true;
                imageServiceImg.outputTime = System.currentTimeMillis() - imageServiceImg.outputTime;
            }
        }
        return imageServiceImg;
    }

    /**
     * Reads one tile from the collection 'images_<tileset>'; an empty collection returns without
     * touching imageData. The first metadata document for the map and tileset supplies the name of
     * its first tile version. The tile id is '<round(1/scale)>_<Y>_<X>_<version>'; for example,
     * scale 1/4000 with Y 5, X 9 and version 'v1' gives '4000_5_9_v1'. Only a BSON Binary
     * tile_data fills imageData.
     */
    private void loadMongoTile(ImageServiceImage tileImg, ImageServiceParameter imageServiceParameter,
                               String mapName, String tilesetName) {
        String mongoDbName = providerSetting.getTileStoreConnectInfo().getDatabase();
        MongoDatabase database = mongoClient.getDatabase(mongoDbName);
        MongoCollection<Document> images = database.getCollection("images_" + tilesetName);
        if (images.count() == 0) {
            return;
        }
        MongoCollection<Document> metadatas = database.getCollection("metadatas");
        BasicDBObject dbObject = new BasicDBObject("mapName", mapName).append("tilesetName", tilesetName);
        MongoCursor<Document> iterator = metadatas.find(dbObject).iterator();
        Document document = iterator.next();
        iterator.close();
        ArrayList<Document> documents = (ArrayList<Document>) document.get("tileversions");
        String versionName = documents.get(0).getString("name");
        int z = (int) Math.round(LargeDouble.divide(1.0, imageServiceParameter.scale));
        String tileId = String.format("%d_%d_%d_%s", z, imageServiceParameter.customParams[1],
                imageServiceParameter.customParams[2], versionName);
        Document condition = new Document();
        condition.put("tile_id", tileId);
        byte[] imageData = null;
        MongoCursor<Document> mongoCursor = images.find(condition).iterator();
        if (mongoCursor.hasNext()) {
            Document resultDocument = mongoCursor.next();
            Object tile_data = resultDocument.get("tile_data");
            if (tile_data instanceof Binary) {
                Binary tileData = (Binary) tile_data;
                imageData = tileData.getData();
            }
        }
        mongoCursor.close();

        if (imageData != null) {
            tileImg.imageData = imageData;
        }
    }

    /**
     * A local file must exist and contributes its modification time; an object-storage path is
     * checked with Toolkit.isPathExists. Returns false when the image is absent, and true once
     * content or a URL has been filled.
     */
    private boolean loadFileImage(ImageServiceImage imageServiceImage, String imageUrl, ImageServiceParameter imageServiceParameter) {
        if (!ImageServiceTileImageCache.useObjectStorageCache(providerSetting)) {
            File imageFile = new File(imageUrl);
            if (!imageFile.exists()) {
                return false;
            } else {
                imageServiceImage.lastModified = imageFile.lastModified();
                fillImageContent(imageServiceImage, imageUrl, imageServiceParameter, imageFile);
            }
        } else {
            if (!Toolkit.isPathExists(imageUrl)) {
                return false;
            } else {
                fillImageContent(imageServiceImage, imageUrl, imageServiceParameter, null);
            }
        }
        return true;
    }

    //封装图片到url或imageData
    private void fillImageContent(ImageServiceImage imageServiceImage, String imageUrl, ImageServiceParameter imageServiceParameter, File imageFile) {
        // FILEURI returns the raw path. BINARY reads bytes only when none are set yet, via Toolkit
        // when no File is given (object storage) or from disk otherwise, and clears the URL. Every
        // other type builds a public URL through cacheTool, appends '?_t=<modification millis>'
        // for local files, then replaces the collection name with decodedName.
        ReturnType returnType = imageServiceParameter.returnType;
        if (ReturnType.FILEURI.equals(returnType)) {
            imageServiceImage.imageUrl = imageUrl;
        } else if (imageServiceImage.imageData == null && ReturnType.BINARY.equals(returnType)) {
            if (imageFile == null) {
                imageServiceImage.imageData = Toolkit.getData(imageUrl);
            } else {
                imageServiceImage.imageData = readFileBytes(imageUrl);
            }
            imageServiceImage.imageUrl = null;
        } else {
            String timestamp = "";
            if (imageFile != null) {
                timestamp = "?_t=" + imageFile.lastModified();
            }
            imageServiceImage.imageUrl = cacheTool.pathToUrl(imageUrl) + timestamp;
            if (decodedName != null) {
                imageServiceImage.imageUrl = imageServiceImage.imageUrl.replace(collectionName, decodedName);
            }
        }
    }

    //渲染地图服务图像
    private ImageServiceImage renderImage(ImageServiceParameter mapParameter, ImageOutputOption imageoutputOption, com.torrerio.mapping.Map map, boolean bigImage) {
        // Returns only the parameters when no image is wanted. BUFFEREDIMAGE renders straight to a
        // bitmap. A cacheable request without tracking highlights reads the cache, and
        // renderTileWithCache handles a miss. A non-cacheable BINARY request is encoded in memory.
        // Everything else renders to a temp file, with up to three attempts, and returns its URL
        // or bytes.
        if (mapParameter.debug) {
            com.torrerio.mapping.Map.setMapProfileingEnable(true);
        }
        ImageServiceImage imgServiceImage = new ImageServiceImage();
        imgServiceImage.imageServiceParameter = new ImageServiceParameter(mapParameter);
        if (!mapParameter.returnImage) {
            return imgServiceImage;
        }
        // BINARY and DEFAULT are not image encodings, so the working copy switches to JPG; the
        // bitmap and cache branches still receive the caller's original option.
        ImageOutputOption curImgOutputOption = new ImageOutputOption(imageoutputOption);
        if (imageoutputOption.format.equals(OutputFormat.BINARY)
                || imageoutputOption.format.equals(OutputFormat.DEFAULT)) {
            curImgOutputOption.format = OutputFormat.JPG;
        }
        boolean cacheable = isCacheable(mapParameter);
        boolean trackingEnabled = mapParameter.trackingLayer != null
                && !mapParameter.trackingLayer.highlightTargets.isEmpty();
        boolean fullLabel = map.isFullLabel();
        boolean inflateBounds = map.isInflateBounds();
        // A big group render disables dynamic effects and forces full labels, while a normal
        // render turns both off. The previous full-label and inflate-bounds values are saved so
        // the finally block can restore them on the pooled map.
        if (bigImage) {
            map.setDisableDynamicEffect(true);
            map.setInflateBounds(false);
            map.setFullLabel(true);
        } else {
            map.setDisableDynamicEffect(false);
            map.setInflateBounds(false);
            map.setFullLabel(false);
        }
        String mapImageFilePath;
        try {
            if (mapParameter.returnType.equals(ReturnType.BUFFEREDIMAGE)) {
                // BufferedImage
                imgServiceImage.image = renderMapToBitmap(map, imageoutputOption);
                if (mapParameter.debug) {
                    recordProfiling(map, imgServiceImage);  // 绘制和获取数据时间
                }
                return imgServiceImage;
            }
            if (cacheable && !trackingEnabled) {
                ImageServiceImage cachedImage = getCachedImage(mapParameter, imageoutputOption, map, "");
                if (cachedImage == null) {
                    cachedImage = renderTileWithCache(mapParameter, imageoutputOption, map, ImageServiceTileImageCache.useCompactCache(providerSetting));
                }
                return cachedImage;
            }
            if (!cacheable && ReturnType.BINARY.equals(mapParameter.returnType) && !trackingEnabled) {
                // BINARY
                imgServiceImage.imageData = renderMapToBytes(map, curImgOutputOption);
                return imgServiceImage;
            }
            // FILEURL 或出错时
            mapImageFilePath = cacheHelper.getTempImageFileName(mapParameter, curImgOutputOption);
        } finally {
            map.setDisableDynamicEffect(false);
            map.setInflateBounds(inflateBounds);
            map.setFullLabel(fullLabel);
        }
        // The file is rendered after the finally block has restored the map flags; a failed
        // attempt is retried twice.
        Optional<ImageServiceImage> imageOptional = renderMapToFile(imgServiceImage, mapImageFilePath, mapParameter, curImgOutputOption, map);
        if (!imageOptional.isPresent()) {
            logger.debug(ImageServiceResource.SETIMAGECONTENT_FIRSTTIME_FAIL, mapImageFilePath);
            imageOptional = renderMapToFile(imgServiceImage, mapImageFilePath, mapParameter, curImgOutputOption, map);
        }

        if (!imageOptional.isPresent()) {
            logger.debug(ImageServiceResource.SETIMAGECONTENT_SECONDTIME_FAIL, mapImageFilePath);
            imageOptional = renderMapToFile(imgServiceImage, mapImageFilePath, mapParameter, curImgOutputOption, map);
        }
        if (!imageOptional.isPresent()) {
            logger.warn(ImageServiceResource.SETIMAGECONTENT_FAILD, mapImageFilePath);
        }
        if (imageOptional.isPresent()) {
            imgServiceImage = imageOptional.get();
        }
        map.setDisableDynamicEffect(false);
        return imgServiceImage;
    }

    /**
     * Parses the map's last profiling XML; output that cannot be parsed leaves the timings at
     * their defaults.
     */
    private void recordProfiling(com.torrerio.mapping.Map map, ImageServiceImage imgServiceImage) {
        org.w3c.dom.Document document = XMLTool.parse(map.getLastProfilingResult(), false);
        if (document != null) {
            imgServiceImage.drawTime = sumProfilingTime(document, "LayerMosaic_DrawTime");
            imgServiceImage.getRawRasterDataTime = sumProfilingTime(document, "LayerMosaic_GetRawRasterDataTime");
        }
    }

    /**
     * Adds up the 'time' attribute of every element with the given tag, counting an empty value as
     * 0; for example, '12' and '' sum to 12. An element without the attribute throws.
     */
    private long sumProfilingTime(org.w3c.dom.Document document, String tagName) {
        NodeList nodeList = document.getElementsByTagName(tagName);
        int length = nodeList.getLength();
        long sum = 0;
        for (int i = 0; i < length; i++) {
            String timeString = nodeList.item(i).getAttributes().getNamedItem("time").getNodeValue();
            sum += Long.valueOf(StringUtils.isEmpty(timeString) ? "0" : timeString);
        }
        return sum;

    }

    /**
     * Writes the map to outPutPath and loads it back. Compact generation over parameter.bounds is
     * used when compact caching is on, the bounds meet the view and the parameter is cacheable. A
     * non-empty compact read returns at once; otherwise the map is exported as a plain file. All
     * other cases export with up to three attempts. The result is empty when loadFileImage finds
     * nothing.
     */
    private Optional<ImageServiceImage> renderMapToFile(ImageServiceImage image, String outPutPath, ImageServiceParameter parameter, ImageOutputOption imageOption, com.torrerio.mapping.Map map) {
        ImageServiceImage imgServiceImage = image;
        boolean isSupportTransparent = isCacheable(parameter);
        boolean isOutPutSucess = true;
        final File imageFile = new File(outPutPath);
        File dirFile = new File(imageFile.getParent());
        // mkdir creates only the last folder, so missing grandparents make it fail; the failure is
        // only logged.
        if (!dirFile.exists() && !dirFile.mkdir()) {
            logger.debug(ImageServiceResource.OUTPUTMAP_CREATEFILEDIR_FAILD, dirFile.getAbsolutePath());
        }

        if (ImageServiceTileImageCache.useCompactCache(providerSetting) && Rectangle2D.isIntersected(parameter.bounds, parameter.viewBounds) && isSupportTransparent) {

            isOutPutSucess = cacheTool.generate(parameter.bounds, parameter.viewBounds, parameter.viewer, imageOption.format, StorageType.Compact, map.getScale(), map, imageOption.transparent);
            if (!isOutPutSucess) {
                logger.info(ImageServiceResource.OUTPUTMAP_FIRSTTIME_FAIL);
                isOutPutSucess = cacheTool.generate(parameter.bounds, parameter.viewBounds, parameter.viewer, imageOption.format, StorageType.Compact, map.getScale(), map, imageOption.transparent);
            }
            if (!isOutPutSucess) {
                logger.info(ImageServiceResource.OUTPUTMAP_SECONDTIME_FAIL);
                isOutPutSucess = cacheTool.generate(parameter.bounds, parameter.viewBounds, parameter.viewer, imageOption.format, StorageType.Compact, map.getScale(), map, imageOption.transparent);
            }
            if (!isOutPutSucess) {
                logger.warn(ImageServiceResource.OUTPUTMAP_RETURN_FALSE);
            } else {
                loadCompactTile(outPutPath, imgServiceImage, parameter, imageOption);
                if (imgServiceImage.imageData.length != 0) {
                    return Optional.of(imgServiceImage);
                }
                isOutPutSucess = outputMapToFile(outPutPath, imageOption, imageOption.transparent, map);
            }
        } else {
            isOutPutSucess = outputMapToFile(outPutPath, imageOption, imageOption.transparent, map);
            if (!isOutPutSucess) {
                logger.info(ImageServiceResource.OUTPUTMAP_FIRSTTIME_FAIL);
                isOutPutSucess = outputMapToFile(outPutPath, imageOption, imageOption.transparent, map);
            }
            if (!isOutPutSucess) {
                logger.warn(ImageServiceResource.OUTPUTMAP_SECONDTIME_FAIL);
                isOutPutSucess = outputMapToFile(outPutPath, imageOption, imageOption.transparent, map);
            }
            if (!isOutPutSucess) {
                logger.warn(ImageServiceResource.OUTPUTMAP_RETURN_FALSE);
            }
        }
        imgServiceImage.imageUrl = cacheTool.pathToUrl(outPutPath);
        if (imageFile.exists()) {
            imgServiceImage.imageUrl = imgServiceImage.imageUrl + "?_t=" + imageFile.lastModified();
        }
        return loadFileImage(imgServiceImage, outPutPath, parameter) ? Optional.of(imgServiceImage) : Optional.empty();
    }

    /**
     * Fills one cached tile. With compact caching on, the bundle is read first. If that read is
     * empty and the view meets indexBounds, the compact cache is generated, with up to three
     * attempts, and read again. Otherwise a plain file is exported with retries and loaded if it
     * exists. A null cache path returns an image that holds only the parameters.
     */
    private ImageServiceImage renderTileWithCache(ImageServiceParameter imageServiceParameter, ImageOutputOption inputOption, com.torrerio.mapping.Map map, boolean compactEnabled) {
        ImageServiceImage image = new ImageServiceImage(new ImageServiceParameter(imageServiceParameter));
        ImageOutputOption option = new ImageOutputOption(inputOption);
        String filePath = ImageServiceTileImageCache.getCachedFilePath(imageServiceParameter, option, map, null, this);
        if (filePath == null) {
            return image;
        }
        if (compactEnabled) {
            loadCompactTile(filePath, image, imageServiceParameter, option);
            if (image.imageData.length != 0) {
                return image;
            }
        }
        if (compactEnabled && Rectangle2D.isIntersected(indexBounds, imageServiceParameter.viewBounds)) {
            boolean outputSuccess = cacheTool.generate(indexBounds, imageServiceParameter.viewBounds, imageServiceParameter.viewer,
                    inputOption.format, StorageType.Compact, map.getScale(), map, inputOption.transparent);
            if (!outputSuccess) {
                logger.info(ImageServiceResource.OUTPUTMAP_FIRSTTIME_FAIL);
                outputSuccess = cacheTool.generate(indexBounds, imageServiceParameter.viewBounds, imageServiceParameter.viewer,
                        inputOption.format, StorageType.Compact, map.getScale(), map, inputOption.transparent);
            }
            if (!outputSuccess) {
                logger.info(ImageServiceResource.OUTPUTMAP_SECONDTIME_FAIL);
                outputSuccess = cacheTool.generate(indexBounds, imageServiceParameter.viewBounds, imageServiceParameter.viewer,
                        inputOption.format, StorageType.Compact, map.getScale(), map, inputOption.transparent);
            }
            if (!outputSuccess) {
                logger.warn(ImageServiceResource.OUTPUTMAP_RETURN_FALSE);
            } else {
                loadCompactTile(filePath, image, imageServiceParameter, option);
                if (image.imageData.length != 0) {
                    return image;
                }
            }
        }
        outputMapWithRetry(filePath, option, map);
        if (new File(filePath).exists()) {
            loadFileImage(image, filePath, imageServiceParameter);
        }
        return image;
    }

    //采用动态投影时，确保先创建投影参数
    private void ensureProjectionParameter(PrjCoordSys prjCoordSys) {
        // Builds the per-projection parameter on first use. It copies the default, marks the copy
        // dynamic with centre-and-scale rectification, and runs it through a pooled map's
        // updateStatus in the new projection. Custom entire bounds are reprojected when the
        // default uses an earth projection. Two threads may build the same entry at once, in which
        // case the later put replaces the earlier one.
        if (prjCoordSys == null) {
            return;
        }
        ImageServiceParameter imageParameter = parametersByProjection.get(prjCoordSys);
        if (imageParameter == null) {
            ImageServiceStatusManager statusManager = null;
            try {
                statusManager = imagePool.getStatusManager(defaultParameter);
                ImageServiceParameter newParameter = new ImageServiceParameter(defaultParameter);
                newParameter.dynamicProjection = true;
                newParameter.rectifyType = RectifyType.BYCENTERANDMAPSCALE;
                if (!prjCoordSys.equals(newParameter.prjCoordSys)) {
                    newParameter.prjCoordSys = prjCoordSys;
                    newParameter = statusManager.updateStatus(newParameter);
                }
                if (newParameter.customEntireBoundsEnabled && defaultParameter.prjCoordSys != null
                        && !com.torrerio.services.components.commontypes.PrjCoordSysType.PCS_NON_EARTH.equals(defaultParameter.prjCoordSys.type)) {
                    newParameter.customEntireBounds = CoordinateConversionToolUseUGO.convert(
                            newParameter.customEntireBounds,
                            defaultParameter.prjCoordSys,
                            prjCoordSys);
                }
                newParameter.prjCoordSys = prjCoordSys;
                parametersByProjection.put(prjCoordSys, newParameter);
            } finally {
                imagePool.release(statusManager);
            }
        }
    }

    /**
     * Copies the caller's parameters, makes sure an entry exists for the requested projection,
     * standardizes against the default and rectifies. The caller's own rectify type is then put
     * back if it had one. Requests other than BUFFEREDIMAGE try the cache first; otherwise a
     * pooled map is updated and rendered, and the result carries the updated parameter with the
     * caller's original rectify type.
     */
    public ImageServiceImage getImageServiceImage(ImageServiceParameter mapParameters, ImageOutputOption imageoutputOption) {
        if (imageoutputOption == null) {
            imageoutputOption = new ImageOutputOption();
        }
        ImageServiceParameter imageServiceParam = new ImageServiceParameter(mapParameters);
        ensureProjectionParameter(mapParameters.prjCoordSys);
        RectifyType rectifyType = mapParameters.rectifyType;
        imageServiceParam.standardize(defaultParameter);
        ImageServiceParameter param = new ImageServiceParameter(imageServiceParam);
        rectifyParameter(param);

        if (rectifyType != null) {
            param.rectifyType = rectifyType;
        }

        if (!param.returnType.equals(ReturnType.BUFFEREDIMAGE)) {
            ImageServiceImage imgCache = getCachedImage(param, imageoutputOption, null, "");
            if (imgCache != null) {
                return imgCache;
            }
        }
        ImageServiceStatusManager statusManager = null;
        ImageServiceParameter newParameter;
        try {
            statusManager = imagePool.getStatusManager(defaultParameter);
            newParameter = statusManager.updateStatus(param);

            ImageServiceImage imageServiceImage = renderImage(param, imageoutputOption, statusManager.getMap(), false);
            if (imageServiceImage != null) {
                imageServiceImage.imageServiceParameter = newParameter;
                imageServiceImage.imageServiceParameter.rectifyType = rectifyType;
                return imageServiceImage;
            }
        } finally {
            imagePool.release(statusManager);
        }
        // Reached only when renderImage returned null.
        return new ImageServiceImage(newParameter);
    }

    /**
     * Reads the layer name, type and scale range from the pooled map's first layer, which
     * initializeCollection made the mosaic group. The rendering rule is resolved while the map is
     * borrowed. Only stretched legends get cells: a missing or empty colour table uses the default
     * legend, and otherwise the table's own colours are used.
     */
    public ImageCollectionLegend getCollectionLegend(RenderingRule renderingRule) {
        ImageCollectionLegend imageCollectionLegend = new ImageCollectionLegend();
        com.torrerio.mapping.Map map;
        ImageServiceStatusManager manager = null;
        try {
            manager = imagePool.getStatusManager(defaultParameter);
            map = manager.getMap();

            LayerMosaicGroup mosaicGroup = (LayerMosaicGroup) map.getLayers().get(0);
            imageCollectionLegend.setLayerName(mosaicGroup.getName());
            imageCollectionLegend.setLayerType(mosaicGroup.getSubLayerType().name());
            imageCollectionLegend.setMinScale(map.getMinScale());
            imageCollectionLegend.setMaxScale(map.getMaxScale());
            renderingRule = resolveRenderingRule(renderingRule, imageCollectionLegend, mosaicGroup);
        } finally {
            imagePool.release(manager);
        }

        // 非分级分层，显示傻瓜式比例图
        if (LegendType.STRETCHED.equals(imageCollectionLegend.getLegendType())) {
            // 有定制colorTable时，则使用定制的colorTable
            if (renderingRule.colorTable == null || renderingRule.colorTable.isEmpty()) {
                fillDefaultLegend(renderingRule, imageCollectionLegend);
            } else {
                fillStretchedLegend(renderingRule, imageCollectionLegend);
            }
        }
        return imageCollectionLegend;
    }

    /**
     * Builds statistics first if the dataset has none, so the first and last cells can show the
     * min and max of the first statistics entry, or empty text if statistics are still
     * unavailable. Without a configured colour scheme, the dataset's computed colour table is
     * used. If that table is empty as well, RenderingRule.initColorScheme supplies the colours.
     * For example, three colours give the labels min, '' and max.
     */
    private void fillDefaultLegend(RenderingRule renderingRule, ImageCollectionLegend imageCollectionLegend) {
        DatasetMosaic datasetMosaic = getDatasetMosaic();
        StatisticsResult statisticsResult = null;
        if (datasetMosaic.getStatistics() == null) {
            datasetMosaic.buildStatistics();
        }
        if (datasetMosaic.getStatistics() != null) {
            statisticsResult = (StatisticsResult) datasetMosaic.getStatistics().get(0);
        }

        int length = renderingRule.colorScheme == null ? 0 : renderingRule.colorScheme.size();
        List<String> colorSchemeList = renderingRule.colorScheme;
        //配色存在返回定制的配色
        if (length == 0) {
            //不存在的话获取默认配色
            Colors colors = MosaicToolkit.computeColorTable(datasetMosaic);
            if (colors.getCount() == 0) {
                //默认配色不存在返回图例无法获取的格式
                colorSchemeList = RenderingRule.initColorScheme();
            } else {
                //默认配色存在返回默认配色
                int count = colors.getCount();
                LegendCell[] legendCells1 = new LegendCell[count];
                for (int i = 0; i < count; i++) {
                    LegendCell legendCell = new LegendCell();
                    if (i == 0) {
                        legendCell.setLabel(String.valueOf((statisticsResult == null ? "" : statisticsResult.getMinValue())));
                    } else if (i == count - 1) {
                        legendCell.setLabel(String.valueOf((statisticsResult == null ? "" : statisticsResult.getMaxValue())));
                    } else {
                        legendCell.setLabel("");
                    }
                    legendCell.setHeight(20);
                    legendCell.setWidth(20);
                    legendCell.setContentType("image/png");
                    BufferedImage bufferedImage = new BufferedImage(20, 20, BufferedImage.TYPE_INT_ARGB);
                    Graphics2D g2d = bufferedImage.createGraphics();
                    Color color = colors.get(i);
                    // A colour that cannot be resolved leaves the graphics' default colour for
                    // that swatch.
                    if (color != null) {
                        g2d.setColor(color);
                    }
                    g2d.fillRect(0, 0, 20, 20);
                    g2d.dispose();
                    try {
                        legendCell.setImageData(Base64.getEncoder().encodeToString(encodePng(bufferedImage)));
                    } catch (IOException e) {
                        logger.error(resourceManager.getMessage(ImageServiceResource.IMAGE_TO_BYTEARRAY_FAIL), e);
                    }
                    legendCell.setUrl("");
                    legendCells1[i] = legendCell;
                    // The same array is stored on every pass, so after the loop the legend holds
                    // the fully filled array.
                    imageCollectionLegend.setLegendCells(legendCells1);
                }
                return;
            }
        }

        int size = colorSchemeList.size();
        LegendCell[] legendCells2 = new LegendCell[size];
        for (int i = 0; i < size; i++) {
            LegendCell legendCell = new LegendCell();
            if (i == 0) {
                legendCell.setLabel(String.valueOf((statisticsResult == null ? "" : statisticsResult.getMinValue())));
            } else if (i == size - 1) {
                legendCell.setLabel(String.valueOf((statisticsResult == null ? "" : statisticsResult.getMaxValue())));
            } else {
                legendCell.setLabel("");
            }
            legendCell.setHeight(20);
            legendCell.setWidth(20);
            legendCell.setContentType("image/png");
            BufferedImage bufferedImage = new BufferedImage(20, 20, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g2d = bufferedImage.createGraphics();
            Color color = ImageServiceRestUtil.convertToColor(colorSchemeList.get(i));
            if (color != null) {
                g2d.setColor(color);
            }
            g2d.fillRect(0, 0, 20, 20);
            g2d.dispose();
            try {
                legendCell.setImageData(Base64.getEncoder().encodeToString(encodePng(bufferedImage)));
            } catch (IOException e) {
                logger.error(resourceManager.getMessage(ImageServiceResource.IMAGE_TO_BYTEARRAY_FAIL), e);
            }
            legendCell.setUrl("");
            legendCells2[i] = legendCell;
            imageCollectionLegend.setLegendCells(legendCells2);
        }
    }

    /**
     * A null rule falls back to the default parameter's rule, and the legend type comes from the
     * mosaic layer's image display mode. A given rule supplies its own display mode. Any mode
     * other than STRETCHED or COMPOSITE leaves the legend type unset.
     */
    private RenderingRule resolveRenderingRule(RenderingRule renderingRule, ImageCollectionLegend imageCollectionLegend, LayerMosaicGroup mosaicGroup) {
        if (renderingRule == null) {
            renderingRule = defaultParameter.imageRenderingRule;
            // 默认使用数据集的显示方式
            ImageDisplayMode imageDisplayMode = mosaicGroup.getMosaicLayer().getLayerSettingImage().getDisplayMode();
            if (ImageDisplayMode.STRETCHED.equals(imageDisplayMode)) {
                imageCollectionLegend.setLegendType(LegendType.STRETCHED);
            } else if (ImageDisplayMode.COMPOSITE.equals(imageDisplayMode)) {
                imageCollectionLegend.setLegendType(LegendType.COMPOSITE);
            }
        } else {
            if (RenderingRule.DisplayMode.STRETCHED.equals(renderingRule.displayMode)) {
                imageCollectionLegend.setLegendType(LegendType.STRETCHED);
            } else if (RenderingRule.DisplayMode.COMPOSITE.equals(renderingRule.displayMode)) {
                imageCollectionLegend.setLegendType(LegendType.COMPOSITE);
            }
        }
        return renderingRule;
    }

    /**
     * After a successful delete, this dataset's cached statistics are invalidated so the next
     * statistics request recomputes them.
     */
    public boolean deleteFeature(String featureId) {
        boolean result = ImageServiceWorkspaceFactory.deleteFeature(datasource, datasetName, featureId);

        //删除成功后使统计缓存失效
        if (result) {
            String connInfo = ImageServiceWorkspaceFactory.getConnInfo(datasource, datasetName, true);
            if (connInfo != null) {
                statsCache.invalidate(connInfo);
            }
        }
        return result;
    }

    /**
     * Delegates to ImageServiceWorkspaceFactory; the statistics cache is not invalidated on this
     * path.
     */
    public boolean addImageToCollection(String imageFilePath, String fileType, Map rasterParameter) {
        return ImageServiceWorkspaceFactory.addFileToDatasetMosaic(
                datasource, datasetName, imageFilePath, fileType, rasterParameter);
    }

    /**
     * On a cache hit, paths are cut to file names and occupied space, attachment counts and
     * attachment sizes are summed; for example, path infos of 10 and 20 bytes give an image size
     * of 30. Storage types are collected from the disk infos and progress is set to 100. On a
     * miss, a file-statistics job starts unless one is running, and the answer reports progress 5
     * or that of a matching job. Band count, pixel type and a STAC extent are added whenever the
     * mosaic exists.
     */
    public ImageCollectionStats getCollectionStatistics() {
        String connInfo = ImageServiceWorkspaceFactory.getConnInfo(datasource, datasetName, true);
        if (connInfo == null) {
            return null;
        }
        String statisticsJson = statsCache.getIfPresent(connInfo);// 从统计缓存中获取到统计信息
        if (statisticsJson == null) {
            FileStatsTask fileStatsTask = new FileStatsTask(providerSetting.getId(), collectionName, datasetName, connInfo);
            boolean isCanExecuting = AsyncTaskStatus.AsyncTaskExecuting(fileStatsTask.computeTaskID());
            if (!isCanExecuting) {
                logger.warn("imageservice-{} : Collection {} is statistics.", providerSetting.getId(), collectionName);
            } else {
                GPAExecuteManager.executeProcessAsync(fileStatsTask, object -> {
                    if (object != null) {
                        String statisticsJsonNew = String.valueOf(object);
                        if (StringUtils.isNotBlank(statisticsJsonNew)) {
                            statsCache.put(connInfo, statisticsJsonNew);
                        }
                    }
                });
            }
        }
        ImageCollectionStats imageCollectionStats = null;
        long imageFileSize = 0;
        long attachmentFileSize = 0;
        int attachmentFileNum = 0;
        if (StringUtils.isNotBlank(statisticsJson)) {
            imageCollectionStats = JSON.parseObject(statisticsJson, ImageCollectionStats.class);
            for (ImageCollectionStats.PathInfo fileInfos : imageCollectionStats.getPathInfos()) {
                String path = fileInfos.getPath();
                fileInfos.setPath(new File(path).getName());
                imageFileSize += fileInfos.getOccupiedSpace();
                attachmentFileNum += fileInfos.getAttachment();
                attachmentFileSize += fileInfos.getAttachmentSpace();
            }
            imageCollectionStats.setAttachmentCount(attachmentFileNum);
            imageCollectionStats.setImageFilesSize(imageFileSize);
            imageCollectionStats.setAttachmentSize(attachmentFileSize);
            for (ImageCollectionStats.DiskInfo diskInfo : imageCollectionStats.getDiskInfos()) {
                com.torrerio.imageservice.components.ImageStorageType type = diskInfo.getType();
                imageCollectionStats.addStorageType(type);
            }
            imageCollectionStats.setStatisticProgress(100);
        }
        if (imageCollectionStats == null) {
            imageCollectionStats = new ImageCollectionStats();
            imageCollectionStats.setStatisticProgress(5);
            String[] jobNames = GPAExecuteManager.getJobList(providerSetting.getId());
            // Scans from the end of the job list; each match overwrites the progress, so the match
            // nearest the start of the list decides the value.
            for (int i = jobNames.length - 1; i >= 0; i--) {
                if (jobNames[i].contains("FileStatistics") && jobNames[i].contains(getDatasetMosaic().getName())) {
                    IExecutionInstance instance = ExecutionManager.getInstance().getExecutionInstance(jobNames[i], true);
                    if (instance != null) {
                        imageCollectionStats.setStatisticProgress(instance.getProgress());
                    }
                }
            }
        }

        imageCollectionStats.setCollectionId(collectionName);
        DatasetMosaic datasetMosaic = getDatasetMosaic();
        if (datasetMosaic != null) {
            imageCollectionStats.setBandCount(datasetMosaic.getBandCount());
            PixelFormat pixelFormat = Enum.valueOf(PixelFormat.class, datasetMosaic.getPixelFormat().name());
            imageCollectionStats.setPixelType(pixelFormat);
            com.torrerio.data.Rectangle2D tempBounds = datasetMosaic.getBounds();
            STACExtentSpec stacExtentSpec = new STACExtentSpec();
            String crsStr = "http://www.opengis.net/def/crs/OGC/1.3/CRS84";
            int epsgCode = datasetMosaic.getPrjCoordSys().getEPSGCode();
            // An EPSG code of 0 keeps the OGC CRS84 identifier; any other code becomes the EPSG
            // identifier for that code. The temporal extent is left empty.
            if (epsgCode != 0) {
                crsStr = "http://www.opengis.net/def/crs/EPSG/0/" + epsgCode;
            }
            STACSpatialSpec stacSpatialSpec = new STACSpatialSpec(new double[][]{{tempBounds.getLeft(),
                    tempBounds.getBottom(), tempBounds.getRight(), tempBounds.getTop()}}, crsStr);
            STACTemporalExtentSpec stacTemporalExtentSpec = new STACTemporalExtentSpec(new String[0][0]);
            stacExtentSpec.setSpatial(stacSpatialSpec);
            stacExtentSpec.setTemporal(stacTemporalExtentSpec);
            imageCollectionStats.setExtent(stacExtentSpec);
        }
        return imageCollectionStats;
    }

    public Rectangle2D getProjectionExtent() {
        if (getDatasetMosaic() != null) {
            com.torrerio.data.Rectangle2D temp = getDatasetMosaic().getBounds();
            return CommontypesConversion.getRectangle2D(temp);
        }
        return null;
    }

    /**
     * Linear search that returns null when no config id equals collectionName.
     */
    public ImageCollectionSetting getCollectionConfig() {
        return providerSetting.getCollectionConfigs().stream()
                .filter(it -> it.getId().equals(collectionName))
                .findFirst()
                .orElse(null);
    }

    /**
     * Viewers wider than 512 pixels are served as a single image. Other tiles go through
     * ImageServiceTileImageCache with a key that carries the map hash. BINARY requests check the
     * tile image cache first and then the stored tiles. A miss renders the whole tile group
     * through CreateBigImageTask. The result goes back as a URL to the cached file or as encoded
     * bytes, with debug overlays when requested.
     */
    public ImageServiceImage getTileImage(ImageServiceParameter mapParameters, ImageOutputOption inputOption)
            throws ImageException {
        if (mapParameters.debug) {
            debugStartTime.set(System.currentTimeMillis());
        }
        if (mapParameters.viewer.getWidth() > 512) {
            return this.getImageServiceImage(mapParameters, inputOption);
        }
        if (inputOption == null) {
            inputOption = new ImageOutputOption();
        }
        final ImageServiceParameter param = new ImageServiceParameter(mapParameters);
        ensureProjectionParameter(mapParameters.prjCoordSys);
        param.standardize(defaultParameter);
        ImageServiceStatusManager statusManager = null;
        ImageServiceParameter newParameter;
        TileGroupKey key;
        try {
            try {
                statusManager = imagePool.getStatusManager(defaultParameter);
                newParameter = statusManager.updateStatus(param);
                // ugcHashcode uses the request's dpi and the output option's transparency, so keys
                // differ by map state, dpi and alpha.
                key = ImageServiceTileImageCache.getKey(newParameter, inputOption);
                key.ugcHashcode = getMapHashCode(statusManager.getMap(), param.dpi, supportTransparent(inputOption));
                if (newParameter.returnType.equals(ReturnType.BINARY)) {
                    TileImageContent tileImageContent = ImageServiceTileImageCache.getTileImage(key,
                            mapParameters);
                    ImageServiceImage image;
                    if (tileImageContent != null) {
                        image = tileImageContent.tileImage;
                        image.imageServiceParameter = mapParameters;
                    } else {
                        image = getCachedImage(newParameter, inputOption, null, key.ugcHashcode);
                    }
                    if (image != null) {
                        if (image.imageData == null && image.image != null) {
                            image.imageData = encodeImage(image.image, inputOption);
                        }
                        if (mapParameters.debug) {
                            // 更换参数对象，防止在CacheManager中重复绘制
                            image = new ImageServiceImage(image);
                            image.imageData = encodeImage(drawTileDebugInfo(image, key), inputOption);
                        }
                        return image;
                    }
                }
            } catch (IllegalStateException e) {
                throw new ImageException(e);
            }
        } finally {
            // The pooled map is released before group rendering; CreateBigImageTask borrows a map
            // of its own.
            imagePool.release(statusManager);
        }

        TileImageContent result = ImageServiceTileImageCache.getTileImage(key, newParameter,
                inputOption, this, new CreateBigImageTask(newParameter, inputOption, key));
        ImageServiceImage image = result == null ? null : new ImageServiceImage(result.tileImage);

        ImageServiceImage image2 = new ImageServiceImage();
        if (image != null) {
            image.imageServiceParameter = new ImageServiceParameter(mapParameters);
            image2.imageServiceParameter = image.imageServiceParameter;
            image2.customResponse = image.customResponse;
            image2.lastModified = image.lastModified;
            if (ReturnType.URL.equals(mapParameters.returnType)) {
                String imagePath = ImageServiceTileImageCache.getCachedFilePath(mapParameters, inputOption, null,
                        key.ugcHashcode, this);
                if (imagePath != null) {
                    // Slashes become backslashes before pathToUrl. The timestamp uses the file's
                    // modification time, which File reports as 0 for a missing file.
                    imagePath = imagePath.replace("/", "\\");
                    image2.imageUrl = getCacheTool().pathToUrl(imagePath) + "?_t=" + new File(imagePath).lastModified();
                    if (getDecodedName() != null) {
                        image2.imageUrl = image2.imageUrl.replace(collectionName, getDecodedName());
                    }
                }
            } else {
                if (image.imageData == null && image.image != null) {
                    image2.imageData = encodeImage(image.image, inputOption);
                } else {
                    image2.imageData = image.imageData;
                }
                if (mapParameters.debug) {
                    image2.imageData = encodeImage(drawTileDebugInfo(image, key), inputOption);
                }
            }
            return image2;
        } else {
            image2.imageServiceParameter = newParameter;
            return image2;
        }
    }

    //在图片中绘制层级、行列号、输出时间等信息
    private static BufferedImage drawTileDebugInfo(ImageServiceImage image, TileGroupKey key) {
        // Finds the tile's place in its group from the view bounds, as column i and row j, with
        // index j × groupSize + i + 1; for example, group size 4, column 1 and row 2 give 10. The
        // image is copied first, so the cached tile itself is not drawn on. Timings are measured
        // from the thread's debugStartTime, which is removed at the end.
        ImageServiceParameter imageServiceParameter = image.imageServiceParameter;
        int width = key.getGroupSize();
        int i = (int) Math.round((imageServiceParameter.viewBounds.getLeft() - key.groupBounds.getLeft()) / imageServiceParameter.viewBounds.width());
        int j = (int) Math.round((key.groupBounds.getTop() - imageServiceParameter.viewBounds.getTop()) / imageServiceParameter.viewBounds.height());
        int tileIndex = j * width + i + 1;
        BufferedImage bufferedImage = image.image;
        if (bufferedImage != null) {
            bufferedImage = new BufferedImage(bufferedImage.getColorModel(), bufferedImage.getRaster().createCompatibleWritableRaster(
                    bufferedImage.getWidth(), bufferedImage.getHeight()), bufferedImage.isAlphaPremultiplied(), null);
            image.image.copyData(bufferedImage.getRaster());
        } else {
            try {
                bufferedImage = ImageIO.read(new ByteArrayInputStream(image.imageData));
            } catch (IOException e) {
                logger.error(resourceManager.getMessage(ImageServiceResource.BYTEARRAY_TO_IMAGE_FAIL), e);
            }
        }

        if (bufferedImage == null) {
            return null;
        }
        // 绘制红色边线
        ImageServiceDebugUtil.debugDrawBorder(bufferedImage, tileIndex);
        int zLevel = imageServiceParameter.customParams[0];
        int x = imageServiceParameter.customParams[2];
        int y = imageServiceParameter.customParams[1];
        String indexLabel = "Z:" + zLevel + " X:" + x + " Y:" + y;
        ImageServiceDebugUtil.debugDraw(bufferedImage, indexLabel, 0, false);
        if (!image.isFileCached && !image.isMemoryCached) {
            ImageServiceDebugUtil.debugDraw(bufferedImage, "Output:" + (System.currentTimeMillis() -
                    debugStartTime.get()) + " ms", 1, false);
            // GetData and Draw timings are printed once per tile group while its drawTimeCache
            // entry lives. The lock makes the check and the put one step across threads.
            if (System.currentTimeMillis() - debugStartTime.get() > image.getRawRasterDataTime) {
                synchronized (drawTimeCache) {
                    if (drawTimeCache.getIfPresent(key) == null) {
                        drawTimeCache.put(key, image.outputTime);
                        ImageServiceDebugUtil.debugDraw(bufferedImage, "GetData:" +
                                image.getRawRasterDataTime + " ms", 9, true);
                        ImageServiceDebugUtil.debugDraw(bufferedImage, "Draw:" +
                                image.drawTime + " ms", 10, true);
                    }
                }
            }
        }
        if (image.isFileCached) {
            ImageServiceDebugUtil.debugDraw(bufferedImage, "Tile Cache:" +
                    (System.currentTimeMillis() - debugStartTime.get()) + " ms", 1, false);
        }
        if (image.isMemoryCached) {
            ImageServiceDebugUtil.debugDraw(bufferedImage, "Memory Cache:" +
                    (System.currentTimeMillis() - debugStartTime.get()) + " ms", 1, false);
        }
        debugStartTime.remove();
        return bufferedImage;
    }

    /**
     * Queries the footprint dataset, optionally joined to the clip regions, with optional bounds
     * or geometry filters and paging. When no fields are given and no clip join is used, a
     * SmID-only query first fills the total count. Thumbnails can be generated per record, cached
     * as Base64 and patched into the returned features.
     */
    public QueryResult queryBySQL(ImageQueryParameter imageQueryParameter) {
        DatasetMosaic datasetMosaic = getDatasetMosaic();
        if (datasetMosaic == null) {
            return null;
        }
        QueryResult queryResult = new QueryResult();
        DatasetVector footprintDataset = datasetMosaic.getFootprintDataset();
        QueryParameter queryParameter = imageQueryParameter.getQueryParameter();
        boolean returnClipRegion = imageQueryParameter.isReturnClipRegion();
        if (StringUtils.isBlank(queryParameter.orderBy)) {
            // With the clip join, ordering columns are qualified with the quoted footprint table
            // name: for table T, 'SmID,Name' becomes "T".SmID,"T".Name.
            queryParameter.orderBy = returnClipRegion ? '"' + footprintDataset.getTableName() + '"' + '.' + "SmID" : "SmID";
        } else {
            if (returnClipRegion) {
                queryParameter.orderBy = Arrays.stream(queryParameter.orderBy.split(",")).map(it ->
                        '"' + footprintDataset.getTableName() + '"' + '.' + it).collect(Collectors.joining(","));
            }
        }
        com.torrerio.data.QueryParameter parameter = QueryHelper.getQueryParameter(queryParameter, footprintDataset);
        if (imageQueryParameter.getBounds() != null) {
            parameter.setSpatialQueryMode((SpatialQueryMode) SpatialQueryMode.parse(SpatialQueryMode.class, imageQueryParameter.getQueryMode().name()));
            parameter.setSpatialQueryObject(CommontypesConversion.getUGORectangle2D(imageQueryParameter.getBounds()));
        }
        // When both bounds and intersects are given, the intersects geometry replaces the bounds
        // as the spatial filter.
        if (imageQueryParameter.getIntersects() != null) {
            parameter.setSpatialQueryMode((SpatialQueryMode) SpatialQueryMode.parse(SpatialQueryMode.class, imageQueryParameter.getQueryMode().name()));
            parameter.setSpatialQueryObject(CommontypesConversion.getUGOGeometry(imageQueryParameter.getIntersects()));
        }
        // The fields are set to SmID only for the count and then reset to null, so the main query
        // returns all fields.
        if (queryParameter.fields == null && !returnClipRegion) {
            queryParameter.fields = new String[]{"SmID"};
            Recordset recordset = footprintDataset.query(parameter);
            queryResult.totalCount = recordset.getRecordCount();
            recordset.dispose();
            queryParameter.fields = null;
        }

        Recordset rs;
        if (returnClipRegion) {
            DatasetVector clipDataset = datasetMosaic.getClipDataset();
            JoinItem item = new JoinItem();
            item.setForeignTable('"' + footprintDataset.getTableName() + '"');
            // The clip dataset is the base table, joined to footprints on FootprintID = SmID.
            item.setJoinFilter('"' + clipDataset.getTableName() + '"' + ".FootprintID = " + '"' + footprintDataset.getTableName() + '"' + ".SmID");
            item.setJoinType(JoinType.LEFTJOIN);
            JoinItems items = new JoinItems();
            items.add(item);
            parameter.setHasGeometry(true);
            parameter.setCursorType(CursorType.STATIC);
            parameter.setJoinItems(items);
            ArrayList<String> filedList = new ArrayList<>();
            // Every footprint field except its first geometry field is requested, each qualified
            // with the footprint table name.
            for (int i = 0; i < footprintDataset.getFieldInfos().getCount(); i++) {
                FieldInfo info = footprintDataset.getFieldInfos().get(i);
                if (!info.getName().toLowerCase().equals(footprintDataset.getGeoFieldNames()[0])) {
                    filedList.add(footprintDataset.getTableName() + '.' + info.getName());
                }
            }
            String[] fields = new String[filedList.size()];
            for (int j = 0; j < filedList.size(); j++) {
                fields[j] = filedList.get(j);
            }
            parameter.setResultFields(fields);
            rs = clipDataset.query(parameter);

            // The total is counted on the unpaged query. Paging then reruns the query with a limit
            // of pageSize and currentPage × pageSize; for example, page 2 with size 10 gives {10,
            // 20}.
            queryResult.totalCount = rs.getRecordCount();
            if (imageQueryParameter.getPageSize() > 0) {
                parameter.setLimit(new int[]{imageQueryParameter.getPageSize(), imageQueryParameter.getCurrentPage()
                        * imageQueryParameter.getPageSize()});
                rs = clipDataset.query(parameter);
            }
        } else {
            if (imageQueryParameter.getPageSize() > 0) {
                parameter.setLimit(new int[]{imageQueryParameter.getPageSize(), imageQueryParameter.getCurrentPage()
                        * imageQueryParameter.getPageSize()});
            }
            rs = footprintDataset.query(parameter);
        }
        parameter.dispose();
        if (rs != null) {
            // The cursor is rewound before conversion and again before the thumbnail pass.
            rs.moveFirst();
        }
        queryResult.recordsets = new com.torrerio.services.components.commontypes.Recordset[]{CommontypesConversion.getRecordset(rs)};

        if (rs != null) {
            rs.moveFirst();
        }
        while (rs != null && !rs.isEOF()) {
            byte[] bytes = rs.getLongBinary("Thumbnail");
            int id = rs.getID();
            // A thumbnail is made when one is requested and the stored one is missing or
            // overwriting is set. The dataset's non-public createThumbnail(id, renderingRule XML,
            // 512) is called through reflection; failures are logged and the record is skipped.
            if (imageQueryParameter.isCreateThumbnail() && (bytes == null || bytes.length == 0 || imageQueryParameter.isOverwriteThumbnail())) {
                try {
                    Method method = datasetMosaic.getClass().getDeclaredMethod("createThumbnail", int.class, String.class, int.class);
                    method.setAccessible(true);
                    byte[] result = (byte[]) method.invoke(datasetMosaic, id, renderingRule(), 512);
                    if (result != null) {
                        // Stored under '<collection>_thumb_<id>', Base64-encoded with
                        // commons-codec.
                        thumbnailCache.put(collectionName + "_thumb_" + id, new String(org.apache.commons.codec.binary.Base64.encodeBase64(result)));
                    }
                } catch (Exception e) {
                    logger.error("CreateThumbnail is failed.");
                }
            }
            rs.moveNext();
        }
        if (rs != null) {
            rs.dispose();
        }
        Feature[] features = queryResult.recordsets[0].getFeatures();
        for (Feature feature : features) {
            for (int i = feature.fieldNames.length - 1; i >= 0; i--) {
                String fieldName = feature.fieldNames[i];
                if ("Thumbnail".equalsIgnoreCase(fieldName)) {
                    int featureId = feature.getID();
                    String thumbnailStr = thumbnailCache.getIfPresent(collectionName + "_thumb_" + featureId);
                    String str = feature.fieldValues[i];
                    // The returned value is replaced by the cached thumbnail when the stored value
                    // is blank, or when a cached one exists and differs from it. A blank stored
                    // value with nothing cached becomes null.
                    if (StringUtils.isBlank(str) || (StringUtils.isNotBlank(thumbnailStr) && !thumbnailStr.equalsIgnoreCase(str))) {
                        feature.fieldValues[i] = thumbnailStr;
                    }
                    break;
                }
            }
        }

        return queryResult;
    }

    /**
     * Null when the datasource is missing or does not contain datasetName; the constructor uses
     * this to decide whether to build the collection.
     */
    public DatasetMosaic getDatasetMosaic() {
        return datasource != null && datasource.getDatasets().contains(datasetName) ? (DatasetMosaic) datasource.getDatasets().get(datasetName) : null;
    }

    /**
     * Fields keep their defaults when no pixel is found; the file path is reduced to its file
     * name.
     */
    public MosaicPixelValues getRasterValueInfo(Point2D point) {
        MosaicPixelValues mosaicPixelValues = new MosaicPixelValues();
        com.torrerio.data.MosaicPixelValues values = MosaicToolkit.getValue(getDatasetMosaic(), new com.torrerio.data.Point2D(point.x, point.y));
        if (values != null) {
            mosaicPixelValues.bandCount = values.getBandCount();
            mosaicPixelValues.bandValues = values.getBandValues();
            mosaicPixelValues.filePath = new File(values.getFilePath()).getName();
            mosaicPixelValues.footPrintID = values.getFootprintID();
            mosaicPixelValues.location = new Point(values.getLocation().x, values.getLocation().y);
        }
        return mosaicPixelValues;
    }

    /**
     * Available only after initializeCollection has set the config status to OK.
     */
    public boolean isAvailable() {
        return ImageCollectionSetting.CollectionStatus.OK.equals(getCollectionConfig().getStatus());
    }

    public void dispose() {
    }

    /**
     * A real EPSG code of 0 is read again on every call, because 0 also marks the value as not
     * cached.
     */
    public int getPrjCoordSysEPSGCode() {
        if (epsgCode == 0) {
            epsgCode = getDatasetMosaic().getPrjCoordSys().getEPSGCode();
        }
        return epsgCode;
    }

    /**
     * Renders the area of a whole tile group as one BufferedImage for ImageServiceTileImageCache.
     */
    private class CreateBigImageTask implements Callable<ImageServiceImage> {

        private final ImageServiceParameter mapParameter;
        private final ImageOutputOption outputOption;
        private final TileGroupKey tileGroupKey;

        public CreateBigImageTask(ImageServiceParameter mapParamForCache,
                                  ImageOutputOption imageoutputOption,
                                  TileGroupKey tileGroupKey) {
            this.mapParameter = mapParamForCache;
            this.outputOption = imageoutputOption;
            this.tileGroupKey = tileGroupKey;
        }

        /**
         * The viewer is the tile size times the group size on each side; for example, 256-pixel
         * tiles in a group of 4 give 1024 × 1024. The task borrows its own pooled map, renders
         * with bigImage set and releases the map in finally.
         */
        @Override
        public ImageServiceImage call() {
            ImageServiceParameter param = new ImageServiceParameter(mapParameter);
            param.viewBounds = tileGroupKey.groupBounds;
            param.viewer = new Rectangle(0, 0, tileGroupKey.viewerSize.width * tileGroupKey.getGroupSize(),
                    tileGroupKey.viewerSize.height * tileGroupKey.getGroupSize());
            param.center = param.viewBounds.center();
            param.returnType = ReturnType.BUFFEREDIMAGE;
            ImageServiceStatusManager statusManager = null;
            try {
                statusManager = imagePool.getStatusManager(defaultParameter);
                ImageServiceParameter newParam = statusManager.updateStatus(param);
                return renderImage(newParam, outputOption, statusManager.getMap(), true);
            } finally {
                imagePool.release(statusManager);
            }
        }

    }

    public String getDatasetConnection() {
        return ImageServiceWorkspaceFactory.getConnInfo(datasource, datasetName, true);
    }

    /**
     * Builds VRT text for the footprints with SmCategory = 1 inside the view bounds, storing the
     * bbox as left, right, bottom, top. Data counts as local when the first footprint's SmPath
     * does not start with '/vsi', 'ftp' or 'http'; an empty path also counts as local. Empty VRT
     * content with a recorded error becomes a 500. Local data without origin hrefs needs both
     * exportVRT and downloadable, otherwise the request fails with a 400.
     */
    public STACVRTDataSpec exportCollectionVRT(Rectangle2D viewBounds, boolean exportVRT, boolean hrefOrigin) {
        double noDataValue = ImageServiceRestUtil.convertToColorValue(getCollectionConfig().getRenderingRule().noData);

        STACVRTDataSpec stacvrtDataSpec = new STACVRTDataSpec();
        stacvrtDataSpec.setCollection(collectionName);
        stacvrtDataSpec.setBbox(new double[]{viewBounds.getLeft(), viewBounds.getRight(), viewBounds.getBottom(), viewBounds.getTop()});
        stacvrtDataSpec.setNodata(noDataValue);
        com.torrerio.data.Rectangle2D temp = new com.torrerio.data.Rectangle2D(viewBounds.getLeft(),
                viewBounds.getBottom(),
                viewBounds.getRight(),
                viewBounds.getTop());

        DatasetMosaic datasetMosaic = getDatasetMosaic();
        if (null == datasetMosaic) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, "Query datasetMosaic is null.");
        }
        Recordset recordset = datasetMosaic.getFootprintDataset().query(temp, "SmCategory = 1", CursorType.STATIC);
        if (recordset.getRecordCount() == 0) {
            logger.warn("imageservice-{} : Collection {} exportVRT query tif num is zero.", providerSetting.getId(), collectionName);
            stacvrtDataSpec.setCollection("");
        }
        String fileName = recordset.getRecordCount() == 0 ? "" : recordset.getFeature().getString("SmPath");
        recordset.dispose();
        ImageCollectionSetting imageCollectionSetting = getCollectionConfig();

        boolean isLocal = !fileName.startsWith("/vsi") && !fileName.startsWith("ftp") && !fileName.startsWith("http");
        boolean isDownloadable = imageCollectionSetting.isDownloadable();

        String content = new String(datasetMosaic.buildVRT(temp, noDataValue));

        if (content.length() == 0) {
            ErrorInfo error = Toolkit.getLastError2();
            if (error != null) {
                String temp1 = "Thread %d Error %s Msg %s";
                temp1 = String.format(temp1, error.getThreadID(), error.getMarker(), error.getMessage());
                throw new HttpException(Status.SERVER_ERROR_INTERNAL, temp1);
            }
        }

        stacvrtDataSpec.setContent(content);
        stacvrtDataSpec.setOrigin(hrefOrigin);
        stacvrtDataSpec.setLocalFile(isLocal);
        if (!hrefOrigin && isLocal) {
            if (!exportVRT || !isDownloadable) {
                throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, "local file but imageService config disable download.");
            }
            stacvrtDataSpec.setHrefList(imageCollectionSetting.getAssetHrefMap());
        }
        return stacvrtDataSpec;
    }

    /**
     * Quietly deletes outputPath/<providerId>/<cache type>/<collection> and clears
     * ImageServiceTileImageCache. A missing tile store returns false, and a MongoDB store raises a
     * 400.
     */
    public boolean clearCache() {
        String providerId = providerSetting.getId();
        TileStoreConnectInfo tileStoreConnectInfo = providerSetting.getTileStoreConnectInfo();
        if (tileStoreConnectInfo == null) {
            logger.error("TileStoreConnectInfo is nullable.");
            return false;
        }

        // 缓存存储模式：原始、紧凑 或 MONGODB
        TileStoreConnectInfo.CacheType cacheType = tileStoreConnectInfo.getCacheType();
        if (null == cacheType) {
            cacheType = TileStoreConnectInfo.CacheType.ORIGINAL;
            tileStoreConnectInfo.setCacheType(cacheType);
        }
        if (TileStoreConnectInfo.CacheType.MONGODB.equals(cacheType)) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, "UnsupportedOperationException Clear MONGODB Cache.");
        }
        Path imageCachePath = Paths.get(outputPath, providerId, cacheType.toString().toLowerCase(), collectionName);
        FileUtils.deleteQuietly(new File(imageCachePath.toString()));
        ImageServiceTileImageCache.clearCache();
        return true;
    }

    /**
     * Opens the map saved under '<providerId>_<collection>' in a new Map and returns the mosaic
     * layer's XML; queryBySQL passes this XML to thumbnail generation.
     */
    public String renderingRule() {
        com.torrerio.mapping.Map map = new com.torrerio.mapping.Map(workspace);
        map.open(providerSetting.getId() + "_" + collectionName);
        return ((LayerMosaicGroup) map.getLayers().get(0)).getMosaicLayer().toXML();
    }

    /**
     * Returns true whether the job started or one was already running; the callback updates the
     * dataset from the task result.
     */
    public boolean rebuildFootprint() {
        RebuildFootprintTaskInTemp rebuildFootprintTask = new RebuildFootprintTaskInTemp(providerSetting.getId(),
                collectionName, datasetName);
        boolean isCanExecuting = AsyncTaskStatus.AsyncTaskExecuting(rebuildFootprintTask.computeTaskID());
        if (!isCanExecuting) {
            logger.warn("imageservice-{} : Collection {} is buildFootprint.", providerSetting.getId(), collectionName);
        } else {
            GPAExecuteManager.executeProcessAsyncInTempUDBX(rebuildFootprintTask, getDatasetMosaic(), true,
                    object -> ImageServiceWorkspaceFactory.updateDataset(getDatasetMosaic(), object));
        }
        return true;
    }

    /**
     * Configures a MapCacheBuilder for the collection's map. Output goes under
     * outputPath/<providerId>/<cache type>, with Compact storage for COMPACT and Original
     * otherwise. The projection's global bounds serve as index bounds, and tiles are 256 pixels in
     * the schema's format. The MapCacheFile is then fetched through the builder's non-public
     * getCacheFile by reflection; a failure is logged and null is returned.
     */
    private MapCacheFile buildMapCacheFile(com.torrerio.mapping.Map map) {
        MapCacheBuilder cacheBuilder = new MapCacheBuilder();
        cacheBuilder.setMap(map);
        cacheBuilder.setCacheName(collectionName);
        cacheBuilder.setFillMargin(true);

        // 添加挂载本地路径的参数，使得缓存存放在指定路径
        TileStoreConnectInfo tileStoreConnectInfo = providerSetting.getTileStoreConnectInfo();
        if (tileStoreConnectInfo == null) {
            tileStoreConnectInfo = new TileStoreConnectInfo();
            tileStoreConnectInfo.setCacheType(TileStoreConnectInfo.CacheType.ORIGINAL);
        }
        // 缓存存储模式：原始、紧凑 或 MONGODB
        TileStoreConnectInfo.CacheType cacheType = tileStoreConnectInfo.getCacheType();
        if (null == cacheType) {
            cacheType = TileStoreConnectInfo.CacheType.ORIGINAL;
            tileStoreConnectInfo.setCacheType(cacheType);
        }
        cacheBuilder.setOutputFolder(Paths.get(outputPath, providerSetting.getId(), cacheType.toString().toLowerCase()).toString());

        com.torrerio.data.processing.StorageType storageType = (com.torrerio.data.processing.StorageType) com.torrerio.data.Enum.parse(
                com.torrerio.data.processing.StorageType.class, "Original");
        if (cacheType == TileStoreConnectInfo.CacheType.COMPACT) {
            storageType = (com.torrerio.data.processing.StorageType) com.torrerio.data.Enum.parse(
                    com.torrerio.data.processing.StorageType.class, "Compact");
        }
        cacheBuilder.setStorageType(storageType);

        Rectangle2D tempRectangle2D = ImageServiceRestUtil.getGlobalBounds(getPrjCoordSysEPSGCode());
        cacheBuilder.setIndexBounds(new com.torrerio.data.Rectangle2D(tempRectangle2D.getLeft(),
                tempRectangle2D.getBottom(), tempRectangle2D.getRight(),
                tempRectangle2D.getTop()));

        cacheBuilder.setBounds(map.getBounds());
        String connectInfo = tileStoreConnectInfo.getConnectionInfo();
        if (!com.torrerio.iobjects.processes.utils.StringUtils.isNullOrEmpty(connectInfo) && connectInfo.contains("--type=ObjectStorage")) {
            // The connection string must split on '--server=' into exactly two parts. The text
            // after it, with '/<providerId>/<type>/' appended, becomes the object-storage path.
            String[] temp = connectInfo.split("--server=");
            if (temp.length == 2) {
                String connInfo = temp[1];
                String storageConnInfo;
                if (connInfo.endsWith("/")) {
                    storageConnInfo = connInfo.concat(providerSetting.getId()).concat("/").concat(cacheType.toString().toLowerCase()).concat("/");
                } else {
                    storageConnInfo = connInfo.concat("/").concat(providerSetting.getId()).concat("/").concat(cacheType.toString().toLowerCase()).concat("/");
                }
                cacheBuilder.setStorageType(storageType);
                ObjectStorageInfo storageInfo = new ObjectStorageInfo();
                storageInfo.setPath(storageConnInfo);
                cacheBuilder.setObjectStorageInfo(storageInfo);
            }
        }
        TileSchema tileSchema = getCollectionConfig().getTileSchema();
        if (tileSchema == null) {
            tileSchema = new TileSchema();
            tileSchema.setTileFormat(TileFormat.JPG);
            tileSchema.setTileSize(TileSize.SIZE256);
        }
        cacheBuilder.setTransparent(tileSchema.isTransparent());
        String tileFormat = tileSchema.getTileFormat() == null
                ? TileFormat.JPG.name()
                : tileSchema.getTileFormat().name();
        com.torrerio.data.processing.TileFormat realFormat = (com.torrerio.data.processing.TileFormat) com.torrerio.data.Enum.parse(
                com.torrerio.data.processing.TileFormat.class, tileFormat);
        cacheBuilder.setTileFormat(realFormat);
        cacheBuilder.setTileSize(com.torrerio.data.processing.TileSize.SIZE256);
        cacheBuilder.setIgnoreInvalidDrawing(true);
        cacheBuilder.setFillMargin(true);
        cacheBuilder.setMongoHighResolution(false);
        cacheBuilder.setMVTSimplifyGeometry(false);
        cacheBuilder.setTilingMode(MapTilingMode.LOCAL);
        cacheBuilder.setBuildFromOriginalResolution(false);
        List<LevelInfo> levelInfos = LevelUtils.getWebMercatorLODs(0, 23);
        Map<Double, String> outputScaleCaptions = new HashMap<>();
        for (int minTileLevel = 0; minTileLevel < 24; minTileLevel++) {
            // Maps each level's scale to its number as text, so level 0's scale gets the caption
            // '0' and level 23's gets '23'.
            outputScaleCaptions.put(levelInfos.get(minTileLevel).scale, String.valueOf(minTileLevel));
        }
        cacheBuilder.setOutputScaleCaptions(outputScaleCaptions);
        MapCacheFile cacheFile = null;
        try {
            // 通过反射获取缓存文件对象
            Class<?> classRef = Class.forName("com.torrerio.data.processing.MapCacheBuilder");
            Method method = classRef.getDeclaredMethod("getCacheFile");
            method.setAccessible(true);
            Object object = method.invoke(cacheBuilder, null);
            if (object == null) {
                return null;
            }
            cacheFile = (MapCacheFile) object;
        } catch (Exception e) {
            logger.error(e.getMessage());
        }
        return cacheFile;
    }

    /**
     * Null until initializeCollection has built it.
     */
    public MapCacheFile getCacheFile() {
        return cacheFile;
    }

    /**
     * MongoDB reads and writes made after this call use the new client.
     */
    public void setMongoClient(MongoClient mongoClient) {
        this.mongoClient = mongoClient;
    }

    public ImageProviderSetting getProviderSetting() {
        return providerSetting;
    }

    public String getCollectionName() {
        return collectionName;
    }

    public String getOutputPath() {
        return outputPath;
    }

    public Rectangle2D getIndexBounds() {
        return indexBounds;
    }

    public UGCCacheTool getCacheTool() {
        return cacheTool;
    }

    public String getDecodedName() {
        return decodedName;
    }
}
