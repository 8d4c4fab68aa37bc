/*
 * Serves image requests for a set of image collections by routing each call, keyed by collection
 * name, to a per-collection inner provider held in a pool. setProviderContext must run first: it
 * checks the license, stores the configuration and runs initialize. initialize opens or reuses the
 * datasource, sets up the tile store (optionally a MongoDB client) and fills in defaults for each
 * collection setting. It also stops triggers and cancels unfinished jobs of collections no longer
 * configured, then builds the pool and container. Pools, UDBX datasources and workspace sets live
 * in static maps shared by all instances, so a later instance with the same provider id or
 * datasource reuses them, and dispose drops those shared entries only during removal of the
 * provider setting.
 */
package com.torrerio.services.providers;

import com.github.benmanes.caffeine.cache.Cache;
import com.github.benmanes.caffeine.cache.Caffeine;
import com.mongodb.MongoClient;
import com.mongodb.MongoClientOptions;
import com.mongodb.MongoCredential;
import com.mongodb.ServerAddress;
import com.torrerio.data.Datasource;
import com.torrerio.data.Environment;
import com.torrerio.data.Workspace;
import com.torrerio.imageservice.components.DataConnectionInfo;
import com.torrerio.imageservice.components.ImageCollectionLegend;
import com.torrerio.imageservice.components.ImageCollectionStats;
import com.torrerio.imageservice.components.ImageOverviewOptions;
import com.torrerio.imageservice.components.ImagePyramidOptions;
import com.torrerio.imageservice.components.TileFormat;
import com.torrerio.imageservice.components.TileSchema;
import com.torrerio.imageservice.components.TileSize;
import com.torrerio.imageservice.components.TileStoreConnectInfo;
import com.torrerio.imageservice.components.TilingTaskSetting;
import com.torrerio.imageservice.components.spi.ImageProvider;
import com.torrerio.imageservice.job.commontypes.TriggerExecutionManager;
import com.torrerio.imageservice.job.executor.GPAExecuteManager;
import com.torrerio.imageservice.providers.ImageDefaultContainer;
import com.torrerio.imageservice.providers.InnerImageProviderPool;
import com.torrerio.imageservice.providers.InnerImageServiceProviderContainer;
import com.torrerio.imageservice.providers.InnerUGCImageServiceProvider;
import com.torrerio.imageservice.resource.ImageServiceResource;
import com.torrerio.imageservice.stacapi.STACVRTDataSpec;
import com.torrerio.imageservice.util.ImageServiceServerConvertUtil;
import com.torrerio.iobjects.common.convertor.Convertors;
import com.torrerio.services.components.ImageCollectionSetting;
import com.torrerio.services.components.ImageException;
import com.torrerio.services.components.MosaicPixelValues;
import com.torrerio.services.components.commontypes.DatasourceConnectionInfo;
import com.torrerio.services.components.commontypes.EngineType;
import com.torrerio.services.components.commontypes.ImageOutputOption;
import com.torrerio.services.components.commontypes.ImageQueryParameter;
import com.torrerio.services.components.commontypes.ImageServiceImage;
import com.torrerio.services.components.commontypes.ImageServiceParameter;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.PrjCoordSys;
import com.torrerio.services.components.commontypes.QueryResult;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.commontypes.RenderingRule;
import com.torrerio.services.components.spi.Disposable;
import com.torrerio.services.components.spi.DynamicProjectionable;
import com.torrerio.services.components.spi.ExportingInterface;
import com.torrerio.services.components.spi.ProjectionExtent;
import com.torrerio.services.components.spi.ProviderContext;
import com.torrerio.services.components.spi.ProviderContextAware;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.NamedThreadFactory;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.StringEncryptionUtil;
import com.torrerio.services.util.Tool;
import com.torrerio.services.util.UUID;
import com.torrerio.sps.core.executor.ExecutionManager;
import com.torrerio.sps.core.executor.IExecutionInstance;
import com.torrerio.sps.core.workflow.ProcessManager;
import com.torrerio.sps.executionplan.ExecutionPlanManager;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.cal10n.LocLogger;

/**
 * Public lookups return null, false or 0 when the named collection is unknown or unavailable, or
 * when no container was built. A null collection name throws IllegalArgumentException.
 */
@ExportingInterface(ImageProvider.class)
public class UGCImageServiceProvider implements ImageProvider, Disposable, DynamicProjectionable, ProjectionExtent, ProviderContextAware {

	private static final ResourceManager resourceManager = new ResourceManager(ImageServiceResource.class);

	/**
	 * Log entries are attributed to the inner provider class, not to this one.
	 */
	private static final LocLogger logger = LogUtil.getLocLogger(InnerUGCImageServiceProvider.class, resourceManager);

	/**
	 * These three names only appear in the null-parameter message built by checkParameter.
	 */
	private static final String collectionNameKey = "collectionName";

	private static final String imageServiceParameterKey = "imageServiceParameter";

	private static final String imageServiceParameterNameKey = "imageServiceParameter.name";

	/**
	 * Set by setProviderContext and read by every init step; getProviderSetting re-normalizes it
	 * before returning it.
	 */
	private ImageProviderSetting providerSetting;

	/**
	 * Opened in initDatasource or taken from datasourceCache; its hashCode, as a string, is the
	 * key into workspaceSets.
	 */
	private Datasource datasource;

	/**
	 * Set on the first dispose so later calls return at once.
	 */
	private volatile boolean disposed;

	/**
	 * Stays null when no collections are configured; every lookup checks for that.
	 */
	private InnerImageServiceProviderContainer providerContainer;


	/**
	 * Created only when collections exist, with one thread per collection plus one.
	 */
	private ExecutorService executorService;

	/**
	 * Set only for a MONGODB tile store whose client could be built; otherwise null, and that null
	 * is still handed to inner providers.
	 */
	private MongoClient mongoClient;

	/**
	 * Keyed by provider id and kept across dispose unless the setting is removed, so
	 * normalizeCollectionSettings can find the pool of a previous instance.
	 */
	private static ConcurrentHashMap<String, InnerImageProviderPool> providerPools;

	/**
	 * Keyed by the UDBX server path; only UDBX datasources are stored here.
	 */
	private static ConcurrentHashMap<String, Datasource> datasourceCache;

	/**
	 * The whole map, not just one set, is passed to every inner provider.
	 */
	private static ConcurrentHashMap<String, Set<Workspace>> workspaceSets;

	/**
	 * Filled by normalizeCollectionSettings with inner providers kept from a previous pool, then
	 * shared with this instance's pool.
	 */
	private Map<String, InnerUGCImageServiceProvider> providers = new ConcurrentHashMap<>();

	/**
	 * Used only to remove the execution plans of stopped triggers.
	 */
	private ExecutionPlanManager executionPlanManager = GPAExecuteManager.getManager();

	static {
		// Runs once per class load; the three maps are assigned only here and are never replaced
		// afterwards.
		Environment.setMapInflated(true);
		providerPools = new ConcurrentHashMap<>();
		datasourceCache = new ConcurrentHashMap<>();
		workspaceSets = new ConcurrentHashMap<>();
	}

	/**
	 * Without this call lookups return null and getProviderSetting fails on the null setting. The
	 * license and config checks both throw before any state changes.
	 */
	@Override
	public void setProviderContext(ProviderContext providerContext) {

		if (!LicenseChecker.isAllowed(LicenseType.IMAGE_SERVICE)) {
			throw new InvalidLicenseException(resourceManager.getMessage(ImageServiceResource.LICENSE_CHECK_FAILED));
		}

		ImageProviderSetting configProviderSetting = providerContext.getConfig(ImageProviderSetting.class);
		if (configProviderSetting == null) {
			throw new IllegalArgumentException(resourceManager.getMessage(ImageServiceResource.SETPROVIDERCONTEXT_CONFIG_NULL));
		}
		// Stored before initialize because each init step reads it.
		this.providerSetting = configProviderSetting;
		initialize();
	}

	/**
	 * Order matters: the datasource must exist before its hashCode keys workspaceSets and the pool
	 * factory captures it. The tile store must run before normalizeCollectionSettings so previous
	 * inner providers receive the new mongoClient. An exception from initDatasource aborts
	 * everything after it.
	 */
	private void initialize() {

		initDatasource();

		initTileStore();

		normalizeCollectionSettings();

		stopStaleTriggers();

		List<String> collectionIds = providerSetting.getCollections();
		cancelStaleJobs(collectionIds);

		// With no collections nothing more is built: providerContainer and executorService stay
		// null and getNames returns an empty list.
		if (!collectionIds.isEmpty()) {
			int capacity = collectionIds.size();

			// Table-name cache shared by all inner providers of this instance; the collection
			// count is only a capacity hint, and the cache is bounded at 100 entries.
			Cache<String, String> imageCollectionTableNameCache = Caffeine.newBuilder().initialCapacity(capacity)
					.maximumSize(100).build();

			// For example, 3 collections give a pool of 4 threads.
			executorService = Executors.newFixedThreadPool(capacity + 1, new NamedThreadFactory("com.torrerio.imageservice.provider.executor"));

			// Both are called for their side effect only; the returned values are not used.
			ProcessManager.instance();
			Convertors.instance();

			// The set is created only when none exists for this datasource, so instances on the
			// same cached UDBX datasource share one set.
			if (workspaceSets.get(String.valueOf(datasource.hashCode())) == null) {
				Set<Workspace> workspaceSet = new HashSet<>();
				workspaceSets.put(String.valueOf(datasource.hashCode()), workspaceSet);
			}

			// The factory builds an inner provider per collection setting from the current
			// setting, the datasource, the shared maps and the possibly null mongoClient.
			InnerImageProviderPool imageProviderPool = new InnerImageProviderPool(
					collectionSetting -> new InnerUGCImageServiceProvider(collectionSetting,
							this.providerSetting, workspaceSets, datasource, imageCollectionTableNameCache, mongoClient),
					executorService);
			// The pool receives the providers map that normalizeCollectionSettings already filled
			// with kept inner providers.
			imageProviderPool.setProviders(providers);

			// Replaces any pool registered under this id, so the next instance with the same id
			// finds this one.
			providerPools.put(providerSetting.getId(), imageProviderPool);

			this.providerContainer = new ImageDefaultContainer(collectionIds, imageProviderPool);
		}
	}

	private void cancelStaleJobs(List<String> collectionIds) {
		// Job names are split on '_' and the second part is read as a collection id; for example,
		// job 'p1_c7_x' belongs to collection 'c7' and is kept while 'c7' is configured.
		List<String> history = Arrays.stream(GPAExecuteManager.getJobList(this.providerSetting.getId())).filter(jobName -> !collectionIds.contains(jobName.split("_")[1])).collect(Collectors.toList());
		for (final String jobName : history) {
			IExecutionInstance instance = ExecutionManager.getInstance().getExecutionInstance(jobName, true);
			if (instance != null) {
				// Only jobs whose recorded finish time is -1 are cancelled; jobs with another
				// finish time and jobs without an execution instance are left alone.
				long finishTime = Long.valueOf(instance.getHistory().getFinishTime());
				if (-1 == finishTime) {
					GPAExecuteManager.cancelJob(jobName);
				}
			}
		}
	}

	/**
	 * Fills defaults into each collection setting in place and sets its status. Because
	 * getProviderSetting also calls it, it must stay repeatable: generated names are only made
	 * when blank. A previous inner provider is reused only when its setting counts as unchanged
	 * and its datasource connection info equals the current one. Every other collection is marked
	 * UNAVAILABLE.
	 */
	private void normalizeCollectionSettings() {
		// The pool may come from an earlier instance with the same provider id; with no pool, an
		// empty map means nothing is reused.
		InnerImageProviderPool imageProviderPool = providerPools.get(providerSetting.getId());
		Map<String, InnerUGCImageServiceProvider> collectionProviders =
				imageProviderPool == null || imageProviderPool.getProviders() == null
						? new ConcurrentHashMap<>() : imageProviderPool.getProviders();
		for (ImageCollectionSetting config : providerSetting.getCollectionConfigs()) {
			if (StringUtils.isBlank(config.getCrs())) {
				// A blank CRS defaults to EPSG:4326.
				config.setCrs("EPSG:4326");
			}

			if (config.getRenderingRule() == null) {
				config.setRenderingRule(new RenderingRule());
			}

			// A gamma of exactly 0.0 is replaced with 1.
			if (config.getRenderingRule().gamma == 0.0) {
				config.getRenderingRule().gamma = 1;
			}

			DataConnectionInfo dataConnectionInfo = config.getDataConnectionInfo();
			if (StringUtils.isBlank(dataConnectionInfo.getDatasetName())) {
				// A blank dataset name gets 'coll_' plus the first 8 characters of a new uuid, for
				// example 'coll_3f2a9c1b'.
				dataConnectionInfo.setDatasetName("coll_" + UUID.uuid().substring(0, 8));
			}

			// Only DATASET connections also need a mosaic copy name, generated the same way.
			if (dataConnectionInfo.getType() == DataConnectionInfo.CollectionType.DATASET) {
				if (StringUtils.isBlank(dataConnectionInfo.getDatasetMosaicCopyName())) {
					dataConnectionInfo.setDatasetMosaicCopyName("coll_" + UUID.uuid().substring(0, 8));
				}
			}
			// A missing tile schema defaults to JPG tiles of SIZE256, and a missing tiling task
			// setting to all zeros.
			if (config.getTileSchema() == null) {
				config.setTileSchema(new TileSchema(0, 23, 96, TileFormat.JPG, TileSize.SIZE256, false));
			}

			if (config.getTilingTaskSetting() == null) {
				config.setTilingTaskSetting(new TilingTaskSetting(0, 0, 0));
			}

			if (collectionProviders.containsKey(config.getId())) {
				ImageCollectionSetting setting = collectionProviders.get(config.getId()).getCollectionConfig();
				// Every previous inner provider found by id gets the current mongoClient, even one
				// that is not reused below.
				collectionProviders.get(config.getId()).setMongoClient(mongoClient);
				// Despite its name, isChanged holds the result of isSettingUnchanged, so true
				// means the settings match.
				boolean isChanged = isSettingUnchanged(config, setting);
				boolean isChangedConnectionInfo = collectionProviders.get(config.getId()).getProviderSetting()
						.getDatasourceConnectionInfo().equals(providerSetting.getDatasourceConnectionInfo());
				if (isChanged && isChangedConnectionInfo) {
					// A kept provider goes into providers and keeps its earlier status.
					providers.put(config.getId(), collectionProviders.get(config.getId()));
					config.setStatus(collectionProviders.get(config.getId()).getCollectionConfig().getStatus());
				} else {
					config.setStatus(ImageCollectionSetting.CollectionStatus.UNAVAILABLE);
				}
			} else {
				config.setStatus(ImageCollectionSetting.CollectionStatus.UNAVAILABLE);
			}
		}
	}

	/**
	 * True when the settings are equal. Otherwise it is true only when the listed fields and the
	 * elevation option match and the first setting's rendering rule has no display bands, display
	 * mode or background value, and noData equal to "0.0". Only the first setting's rule is
	 * checked for these, and fields outside the list do not affect this second path.
	 */
	private static boolean isSettingUnchanged(ImageCollectionSetting setting, ImageCollectionSetting tempImageCollection) {

		if (setting.equals(tempImageCollection)) {
			return true;
		}

		boolean isPartSameValue = setting.isEditable() == tempImageCollection.isEditable()
				&& setting.isDownloadable() == tempImageCollection.isDownloadable() && setting.isCacheEnable() == tempImageCollection.isCacheEnable()
				&& Objects.equals(setting.getId(), tempImageCollection.getId())
				&& Objects.equals(setting.getTitle(), tempImageCollection.getTitle()) && Objects.equals(setting.getKeywords(), tempImageCollection.getKeywords())
				&& Objects.equals(setting.getLicense(), tempImageCollection.getLicense()) && Objects.equals(setting.getCrs(), tempImageCollection.getCrs())
				&& Objects.equals(setting.getImageProductDefinition(), tempImageCollection.getImageProductDefinition())
				&& Objects.equals(setting.getAssetHrefMap(), tempImageCollection.getAssetHrefMap())
			    && Objects.equals(setting.getDataConnectionInfo(), tempImageCollection.getDataConnectionInfo())
				&& Objects.equals(setting.getCollectionProviders(), tempImageCollection.getCollectionProviders())
				&& Objects.equals(setting.getTileSchema(), tempImageCollection.getTileSchema())
				&& Objects.equals(setting.getTilingTaskSetting(), tempImageCollection.getTilingTaskSetting())
				&& Objects.equals(setting.getMonitoringSetting(), tempImageCollection.getMonitoringSetting())
				&& Objects.equals(setting.getFolderTriggerSetting(), tempImageCollection.getFolderTriggerSetting())
			 	&& ( Objects.equals((setting.getRenderingRule().elevationDataOption),(tempImageCollection.getRenderingRule().elevationDataOption)));


		return isPartSameValue
				&& setting.getRenderingRule().displayBands == null
				&& setting.getRenderingRule().displayMode == null
				&& setting.getRenderingRule().noData.equals("0.0")
				&& setting.getRenderingRule().backgroundValue == null ;}

	/**
	 * With no tile store or a blank server, a local ORIGINAL cache is assumed under an output
	 * folder below a server-home placeholder and the web context path, and it is written back into
	 * providerSetting.
	 */
	private void initTileStore() {
		TileStoreConnectInfo tileStoreConnectInfo = providerSetting.getTileStoreConnectInfo();
		if (tileStoreConnectInfo == null || StringUtils.isBlank(tileStoreConnectInfo.getServer())) {
			tileStoreConnectInfo = new TileStoreConnectInfo();
			tileStoreConnectInfo.setCacheType(TileStoreConnectInfo.CacheType.ORIGINAL);
			tileStoreConnectInfo.setServer("${SuperMap iServer_HOME}/webapps" + Tool.getContextPath() + "/output");
			providerSetting.setTileStoreConnectInfo(tileStoreConnectInfo);
		}

		if (TileStoreConnectInfo.CacheType.MONGODB.equals(tileStoreConnectInfo.getCacheType())) {
			try {
				// The server is read as host:port; for example, 'db1:27017' gives host 'db1' and
				// port 27017.
				String[] addresses = tileStoreConnectInfo.getServer().split(":");
				String user = tileStoreConnectInfo.getUser();
				String pwd = tileStoreConnectInfo.getPassword();
				// Credentials are used only when both user and password are non-blank.
				if (StringUtils.isNotBlank(user) && StringUtils.isNotBlank(pwd)) {
					MongoCredential credential = MongoCredential
							.createCredential(user, tileStoreConnectInfo.getDatabase(), pwd.toCharArray());
					mongoClient = new MongoClient(
							new ServerAddress(addresses[0], Integer.parseInt(addresses[1])), credential,
							MongoClientOptions.builder().build());
				} else {
					mongoClient = new MongoClient(new ServerAddress(addresses[0], Integer.parseInt(addresses[1])));
				}
			} catch (Exception e) {
				// Any failure, a malformed address included, is only logged and leaves mongoClient
				// null, so initialization goes on.
				logger.error(resourceManager.getMessage(ImageServiceResource.MONGO_CONFIG_INVALID) ,e);
			}
		}
	}

	/**
	 * Resolves the datasource for this provider. UDBX datasources are shared through
	 * datasourceCache, while other engines open a new Datasource on every call. Only UDBX, POSTGIS
	 * and POSTGRESQL are accepted.
	 */
	private void initDatasource() {
		com.torrerio.data.DatasourceConnectionInfo datasourceConnectionInfo;

		DatasourceConnectionInfo providerSettingInfo = providerSetting.getDatasourceConnectionInfo();

		// The temp folder is created first so a default UDBX file can live there.
		Path tempPath = Paths.get(System.getProperty("java.io.tmpdir"), "iserver-imageservice");
		if (!tempPath.toFile().exists()) {
			tempPath.toFile().mkdirs();
		}

		if (providerSettingInfo == null || StringUtils.isBlank(providerSettingInfo.server)) {

			// For example, provider id 'img1' gives '<tmpdir>/iserver-imageservice/img1.udbx'.
			Path filePath = Paths.get(tempPath.toString(), providerSetting.getId().concat(".udbx"));
			providerSettingInfo = new DatasourceConnectionInfo();
			providerSettingInfo.server = filePath.toString();
			providerSettingInfo.engineType = EngineType.UDBX;
			providerSetting.setDatasourceConnectionInfo(providerSettingInfo);
		}

		if (providerSettingInfo.engineType == EngineType.UDBX) {
			// A cached datasource is returned as it is, so other connection fields are not applied
			// again.
			datasource = datasourceCache.getOrDefault(providerSettingInfo.server, null);
			if (datasource != null) {  return; }
		}
		datasourceConnectionInfo = new com.torrerio.data.DatasourceConnectionInfo();
		datasourceConnectionInfo.setServer(ImageServiceServerConvertUtil.serverConvert(providerSettingInfo.server));
		// The enum name is upper-cased to match the case labels below.
		String engineTypeStr = providerSettingInfo.engineType.name().toUpperCase();

		switch (engineTypeStr) {
			case "UDBX": {
				datasourceConnectionInfo.setEngineType(com.torrerio.data.EngineType.UDBX);
				break;
			}
			case "POSTGIS": {
				// POSTGIS maps to the PGGIS engine type.
				datasourceConnectionInfo.setEngineType(com.torrerio.data.EngineType.PGGIS);
				break;
			}
			case "POSTGRESQL": {
				datasourceConnectionInfo.setEngineType(com.torrerio.data.EngineType.POSTGRESQL);
				break;
			}
			default: {
				// Unknown engines are logged and then rejected with IllegalArgumentException.
				logger.warn("imageservice-{} : engineType {} not supported.", providerSetting.getId(), engineTypeStr);
				throw new IllegalArgumentException(String.format("engineType: %s not supported.", engineTypeStr));
			}
		}
		datasourceConnectionInfo.setReadOnly(providerSettingInfo.readOnly);
		datasourceConnectionInfo.setDatabase(providerSettingInfo.dataBase);
		datasourceConnectionInfo.setUser(providerSettingInfo.user);
		// The configured password is stored encrypted and decrypted only here.
		datasourceConnectionInfo.setPassword(StringEncryptionUtil.decrypt(providerSettingInfo.password));
		datasourceConnectionInfo.setDriver(providerSettingInfo.driver);

		// For example, id 'a-b' with alias 'main' gives alias 'a_b_main'; without an alias, the
		// connection info's hashCode is used as the suffix.
		String tempId = providerSetting.getId().replace('-', '_');

		if (StringUtils.isNotBlank(providerSettingInfo.alias)) {
			datasourceConnectionInfo.setAlias(tempId + "_" + providerSettingInfo.alias);
		} else {
			datasourceConnectionInfo.setAlias(tempId + "_" + providerSettingInfo.hashCode());
		}

		datasource = new Datasource(datasourceConnectionInfo.getEngineType());
		// Create is tried only when open fails; if both fail an IllegalArgumentException is thrown
		// and nothing is cached.
		if (!datasource.open(datasourceConnectionInfo) && !datasource.create(datasourceConnectionInfo)) {
			logger.warn("imageservice-{} : cannot open or create datasource. server: {}, engineType: {}",
					providerSetting.getId(), datasourceConnectionInfo.getServer(), datasourceConnectionInfo.getEngineType());
			throw new IllegalArgumentException(resourceManager.getMessage(ImageServiceResource.DATASOURCE_NULL));
		}

		// Caching happens only after a successful open or create.
		if (datasource.getEngineType() == com.torrerio.data.EngineType.UDBX) {
			datasourceCache.put(providerSettingInfo.server, datasource);
		}

	}

	/**
	 * Trigger keys are read as providerId_collectionId. With collections [c1] and provider p, key
	 * 'p_c2' is stopped and its plan removed, while 'p_c1' and 'q_c2' stay.
	 */
	private void stopStaleTriggers() {
		Set<String> triggerIds = TriggerExecutionManager.getTriggerIds();
		String providerId = providerSetting.getId();
		List<String> collectionIds = providerSetting.getCollections();

		for (String key : triggerIds) {
			String id = key.split("_")[0];
			String collectionId = key.split("_")[1];
			if (providerId.equals(id) && !collectionIds.contains(collectionId)) {
				TriggerExecutionManager.get(key).stop();
				executionPlanManager.removeExecutionPlan(key);
				logger.info("Stop scheduler {}.", key);
			}
		}
	}

	@Override
	public ImageServiceParameter getDefaultImageParameter(String collectionName) {
		InnerUGCImageServiceProvider collectionProvider = getCollectionProvider(collectionName);

		return collectionProvider == null ? null : collectionProvider.getDefaultParameter();
	}

	/**
	 * Returns the setting stored in providerSetting, not the inner provider's copy, and only while
	 * the collection is available.
	 */
	@Override
	public ImageCollectionSetting getCollectionConfig(String collectionName) {
		InnerUGCImageServiceProvider collectionProvider = getCollectionProvider(collectionName);
		return collectionProvider == null ? null :
				providerSetting.getCollectionConfigs().stream().filter((config) -> config.getId().equals(collectionName))
						.findFirst().orElse(null);
	}

	/**
	 * Both the parameter and its name must be non-null, or IllegalArgumentException is thrown
	 * before any lookup.
	 */
	@Override
	public ImageServiceImage getImageServiceImage(ImageServiceParameter imageServiceParameter,
												  ImageOutputOption imageOutputOption) {
		checkParameter(imageServiceParameter, imageServiceParameterKey);
		checkParameter(imageServiceParameter.name, imageServiceParameterNameKey);
		InnerUGCImageServiceProvider collectionProvider = getCollectionProvider(imageServiceParameter.name);

		return collectionProvider == null ? null :
				collectionProvider.getImageServiceImage(imageServiceParameter, imageOutputOption);
	}

	@Override
	public ImageServiceImage getTileImage(ImageServiceParameter imageServiceParameter, ImageOutputOption imageOutputOption) throws ImageException {
		checkParameter(imageServiceParameter, imageServiceParameterKey);
		checkParameter(imageServiceParameter.name, imageServiceParameterNameKey);
		InnerUGCImageServiceProvider collectionProvider = getCollectionProvider(imageServiceParameter.name);

		return collectionProvider == null ? null :
				collectionProvider.getTileImage(imageServiceParameter, imageOutputOption);
	}

	@Override
	public MosaicPixelValues getRasterValueInfo(ImageServiceParameter imageServiceParameter, Point2D point2D) {
		checkParameter(imageServiceParameter, imageServiceParameterKey);
		checkParameter(imageServiceParameter.name, imageServiceParameterNameKey);
		InnerUGCImageServiceProvider collectionProvider = getCollectionProvider(imageServiceParameter.name);

		return collectionProvider == null ? null : collectionProvider.getRasterValueInfo(point2D);
	}

	@Override
	public List<String> getNames() {
		if (providerContainer == null) {
			return new ArrayList<String>();
		}
		return providerContainer.getNames();
	}

	/**
	 * The collection name comes from the query parameter; a null name throws in
	 * getCollectionProvider.
	 */
	@Override
	public QueryResult queryBySQL(ImageQueryParameter imageQueryParameter) {
		InnerUGCImageServiceProvider collectionProvider = getCollectionProvider(imageQueryParameter.getName());

		return collectionProvider == null ? null : collectionProvider.queryBySQL(imageQueryParameter);
	}

	/**
	 * Shared lookup for each per-collection call. A missing or unavailable provider gives null,
	 * and an IllegalStateException from the container is logged and also gives null.
	 */
	protected InnerUGCImageServiceProvider getCollectionProvider(String collectionName) {
		checkParameter(collectionName, collectionNameKey);
		if (providerContainer == null) {
			return null;
		}
		try {
			InnerUGCImageServiceProvider provider = providerContainer.getProvider(collectionName);
			if (null == provider || !provider.isAvailable()) {
				return null;
			}
			return provider;
		} catch (IllegalStateException e) {
			logger.error(resourceManager.getMessage(ImageServiceResource.GETPROVIDER_FAIL) ,e);
		}
		return null;
	}

	/**
	 * An unknown or unavailable collection makes this a no-op with no error.
	 */
	@Override
	public void createPyramid(String collectionName, ImagePyramidOptions imagePyramidOptions) {
		InnerUGCImageServiceProvider collectionProvider = getCollectionProvider(collectionName);
		if (collectionProvider != null) {
			collectionProvider.createPyramid(imagePyramidOptions);
		}
	}

	@Override
	public void createOverview(String collectionName, ImageOverviewOptions imageOverviewOptions) {
		InnerUGCImageServiceProvider collectionProvider = getCollectionProvider(collectionName);
		if (collectionProvider != null) {
			collectionProvider.createOverview(imageOverviewOptions);
		}
	}

	@Override
	public void computeStatistics(String collectionName) {
		InnerUGCImageServiceProvider collectionProvider = getCollectionProvider(collectionName);
		if (collectionProvider != null) {
			collectionProvider.computeStatistics();
		}
	}

	@Override
	public List<PrjCoordSys> getDynamicPrjCoordsyses(String collectionName) {
		InnerUGCImageServiceProvider collectionProvider = getCollectionProvider(collectionName);

		return collectionProvider == null ? null : collectionProvider.getDynamicPrjCoordsyses();
	}

	@Override
	public Rectangle2D getProjectionExtent(String collectionName) {
		InnerUGCImageServiceProvider collectionProvider = getCollectionProvider(collectionName);

		return collectionProvider == null ? null : collectionProvider.getProjectionExtent();
	}

	/**
	 * Normalization runs on every read, which fills in defaults, recomputes statuses and refills
	 * the providers map.
	 */
	@Override
	public ImageProviderSetting getProviderSetting() {
		normalizeCollectionSettings();
		return providerSetting;
	}

	/**
	 * False when the collection is not available, otherwise the inner provider's result.
	 */
	@Override
	public boolean deleteFeature(String collectionName, String featureId) {
		InnerUGCImageServiceProvider collectionProvider = getCollectionProvider(collectionName);
		return null != collectionProvider && collectionProvider.deleteFeature(featureId);
	}

	@Override
	public boolean addImageToCollection(String collectionName, String filePath, String rasterType, Map<String, String> rasterParams) {
		InnerUGCImageServiceProvider collectionProvider = getCollectionProvider(collectionName);
		return null != collectionProvider && collectionProvider.addImageToCollection(filePath, rasterType, rasterParams);
	}

	@Override
	public ImageCollectionStats getCollectionStatistics(String collectionName) {
		InnerUGCImageServiceProvider collectionProvider = getCollectionProvider(collectionName);
		return collectionProvider == null ? null : collectionProvider.getCollectionStatistics();
	}

	@Override
	public ImageCollectionLegend getCollectionLegend(String collectionName, RenderingRule renderingRule) {
		InnerUGCImageServiceProvider collectionProvider = getCollectionProvider(collectionName);
		return collectionProvider == null ? null : collectionProvider.getCollectionLegend(renderingRule);
	}

	/**
	 * 0 is returned when the collection is not available.
	 */
	@Override
	public int getPrjCoordSysEPSGCode(String collectionName) {
		InnerUGCImageServiceProvider collectionProvider = getCollectionProvider(collectionName);

		return collectionProvider == null ? 0 : collectionProvider.getPrjCoordSysEPSGCode();
	}

	@Override
	public String getDatasetConnection(String collectionName) {
		InnerUGCImageServiceProvider collectionProvider = getCollectionProvider(collectionName);
		return collectionProvider == null ? null : collectionProvider.getDatasetConnection();
	}

	/**
	 * The path comes from the inner provider's output path.
	 */
	@Override
	public String getTileStoragePath(String collectionName) {
		InnerUGCImageServiceProvider collectionProvider = getCollectionProvider(collectionName);
		return collectionProvider == null ? null : collectionProvider.getOutputPath();
	}

	@Override
	public STACVRTDataSpec exportCollectionVRT(String collectionName, Rectangle2D bounds, boolean downloadable, boolean isOrigin) {
		InnerUGCImageServiceProvider collectionProvider = getCollectionProvider(collectionName);
		return collectionProvider == null ? null : collectionProvider.exportCollectionVRT(bounds, downloadable, isOrigin);
	}

	@Override
	public boolean clearCache(String collectionName){
		InnerUGCImageServiceProvider collectionProvider = getCollectionProvider(collectionName);
		return collectionProvider != null && collectionProvider.clearCache();
	}

	@Override
	public boolean rebuildFootprint(String collectionName){
		InnerUGCImageServiceProvider collectionProvider = getCollectionProvider(collectionName);
		return collectionProvider != null && collectionProvider.rebuildFootprint();
	}

	@Override
	public String renderingRule(String collectionName){
		InnerUGCImageServiceProvider collectionProvider = getCollectionProvider(collectionName);
		return collectionProvider == null ? null : collectionProvider.renderingRule();

	}

	/**
	 * Builds its message from the given name, for example 'collectionName'.
	 */
	private static void checkParameter(Object parameter, String name) {
		if (parameter == null) {
			throw new IllegalArgumentException(resourceManager.getMessage(ImageServiceResource.CHECKPARAMETER_NULL, name));
		}
	}

	/**
	 * Asks for an orderly shutdown, then waits up to three times for 100 ms each (about 300 ms)
	 * before forcing shutdownNow. An interrupt forces shutdownNow at once and restores the
	 * thread's interrupt flag, and the loop goes on with its remaining attempts.
	 */
	private static void shutdownExecutor(ExecutorService executor) {
		executor.shutdown();

		for (int times = 3; times > 0; times--) {
			try {
				if (executor.awaitTermination(100, TimeUnit.MILLISECONDS)) {
					return;
				}
			} catch (InterruptedException e) {
				executor.shutdownNow();
				Thread.currentThread().interrupt();
			}
		}
		executor.shutdownNow();
	}

	/**
	 * Releases this instance's container, Mongo client and executor; the datasource stays open
	 * and, for UDBX, cached.
	 */
	@Override
	public void dispose() {
		if (disposed) {
			return;
		}
		// Set before any release so a repeated call returns at once.
		disposed = true;
		if (providerContainer != null) {
			providerContainer.dispose();
		}

		if (mongoClient != null) {
			mongoClient.close();
		}

		if (executorService != null) {
			shutdownExecutor(executorService);
		}

		// Triggers, the shared workspace set and the provider pool are released only when the call
		// stack contains removeProviderSetting. A plain dispose, such as during a reload, leaves
		// them in place so a new instance with the same id can pick them up.
		if (isRemovedByProviderSetting()) {
			stopProviderTriggers();
			// Uses the same hashCode-based key with which initialize created the set.
			workspaceSets.remove(String.valueOf(datasource.hashCode()));
			providerPools.remove(providerSetting.getId());
		}
	}

	// Inspects the call stack to see whether disposal comes from removing the provider setting.
	private boolean isRemovedByProviderSetting() {
		// A new Throwable captures the current stack; a frame named removeProviderSetting in any
		// class counts.
		return Arrays.stream(new Throwable().getStackTrace())
				.filter(traceElement -> traceElement.getMethodName().equals("removeProviderSetting")).findAny()
				.isPresent();
	}

	/**
	 * Unlike stopStaleTriggers, this stops every trigger whose key starts with this provider id,
	 * whatever its collection.
	 */
	private void stopProviderTriggers() {
		Set<String> triggerIds = TriggerExecutionManager.getTriggerIds();
		String providerId = providerSetting.getId();

		for (String key : triggerIds) {
			String id = key.split("_")[0];
			if (providerId.equals(id)) {
				TriggerExecutionManager.get(key).stop();
				executionPlanManager.removeExecutionPlan(key);
				logger.info("Stop scheduler {}.", key);
			}
		}
	}

	/**
	 * Equality rests on the provider setting alone, so instances with equal settings are equal
	 * whatever their datasources or pools; hashCode hashes the same field.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (o == null || getClass() != o.getClass()) {
			return false;
		}
		UGCImageServiceProvider that = (UGCImageServiceProvider) o;
		return Objects.equals(providerSetting, that.providerSetting);
	}

	@Override
	public int hashCode() {
		return Objects.hash(providerSetting);
	}
}
