/*
 * Brings the portal database's tables, indexes and stored data up to the newest DBVersion, and
 * also prepares sample data and a monitor-config watcher. upgrade() first asks isUpgradeRequired
 * whether the "dbVersion" property already names the latest version. If not, it creates each
 * missing table from DBStructureConstructor's expected structure, or adds its missing columns. It
 * then runs a long fixed sequence of data migrations, each gated on the stored version read
 * through getCurrentDbVersion, and ends with saveLatestDbVersion. prepareSampleData is a separate
 * entry point that seeds configuration and locale data and starts a FileAlterationMonitor, which
 * destroy() stops.
 */
package com.torrerio.iportal.web.database;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.JSONValidator;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.torrerio.iportal.security.OldNewPermissionConverter;
import com.torrerio.iportal.web.commontypes.AccessCountSearchParameter;
import com.torrerio.iportal.web.commontypes.AccumulatedCountInfo;
import com.torrerio.iportal.web.commontypes.BasicDirInfo;
import com.torrerio.iportal.web.commontypes.BuildinMapDO;
import com.torrerio.iportal.web.commontypes.ChangeParameter;
import com.torrerio.iportal.web.commontypes.CheckStatus;
import com.torrerio.iportal.web.commontypes.Constant;
import com.torrerio.iportal.web.commontypes.DBColumnInfo;
import com.torrerio.iportal.web.commontypes.DBVersion;
import com.torrerio.iportal.web.commontypes.DataItem;
import com.torrerio.iportal.web.commontypes.DataItemSearchParameter;
import com.torrerio.iportal.web.commontypes.DataServiceInfo;
import com.torrerio.iportal.web.commontypes.DataServiceType;
import com.torrerio.iportal.web.commontypes.DepartmentNode;
import com.torrerio.iportal.web.commontypes.DirectorySearchParameter;
import com.torrerio.iportal.web.commontypes.InternetBuildinMap;
import com.torrerio.iportal.web.commontypes.IportalApp;
import com.torrerio.iportal.web.commontypes.IportalAuthorizeEntity;
import com.torrerio.iportal.web.commontypes.IportalAuthorizeEntityBase;
import com.torrerio.iportal.web.commontypes.IportalUser;
import com.torrerio.iportal.web.commontypes.KeyInfo;
import com.torrerio.iportal.web.commontypes.KeyResourceQuotaInfo;
import com.torrerio.iportal.web.commontypes.KeyResourceTypeEnum;
import com.torrerio.iportal.web.commontypes.Layer;
import com.torrerio.iportal.web.commontypes.LocaleMessage;
import com.torrerio.iportal.web.commontypes.ManagerModulePermission;
import com.torrerio.iportal.web.commontypes.MapSearchParameter;
import com.torrerio.iportal.web.commontypes.MaxCountApplyInfo;
import com.torrerio.iportal.web.commontypes.MoveDirOrResSetting;
import com.torrerio.iportal.web.commontypes.Notebook;
import com.torrerio.iportal.web.commontypes.ProxyServiceAccessRecord;
import com.torrerio.iportal.web.commontypes.ResourceApplyInfo;
import com.torrerio.iportal.web.commontypes.ResourceApplySearchParameter;
import com.torrerio.iportal.web.commontypes.ResourceCountSnapShot;
import com.torrerio.iportal.web.commontypes.ResourceEntity;
import com.torrerio.iportal.web.commontypes.SceneAccessRecord;
import com.torrerio.iportal.web.commontypes.SceneInfo;
import com.torrerio.iportal.web.commontypes.ServiceInfo;
import com.torrerio.iportal.web.commontypes.ServiceSearchParameter;
import com.torrerio.iportal.web.commontypes.SourceType;
import com.torrerio.iportal.web.commontypes.StoredItemInfo;
import com.torrerio.iportal.web.commontypes.TagType;
import com.torrerio.iportal.web.commontypes.UserCountSnapShot;
import com.torrerio.iportal.web.commontypes.ViewerMap;
import com.torrerio.iportal.web.dao.AccessCountDao;
import com.torrerio.iportal.web.dao.BuildinMapDao;
import com.torrerio.iportal.web.dao.CheckInfoDao;
import com.torrerio.iportal.web.dao.DBFileStorageDao;
import com.torrerio.iportal.web.dao.DBStructureDao;
import com.torrerio.iportal.web.dao.DataItemDao;
import com.torrerio.iportal.web.dao.DataItemServiceDao;
import com.torrerio.iportal.web.dao.DepartmentDao;
import com.torrerio.iportal.web.dao.DirectoryInfoDao;
import com.torrerio.iportal.web.dao.IportalAppDao;
import com.torrerio.iportal.web.dao.IportalPermissionDao;
import com.torrerio.iportal.web.dao.IportalUserDao;
import com.torrerio.iportal.web.dao.KeyDao;
import com.torrerio.iportal.web.dao.KeycodeResourceDao;
import com.torrerio.iportal.web.dao.LocalesDao;
import com.torrerio.iportal.web.dao.ManagerPermissionDao;
import com.torrerio.iportal.web.dao.MessageDao;
import com.torrerio.iportal.web.dao.MonitorNodeInfoDao;
import com.torrerio.iportal.web.dao.MultiTableDao;
import com.torrerio.iportal.web.dao.NotebookDao;
import com.torrerio.iportal.web.dao.PropertiesDao;
import com.torrerio.iportal.web.dao.ProxyServiceAccessRecordDao;
import com.torrerio.iportal.web.dao.ResourceApplyInfoDao;
import com.torrerio.iportal.web.dao.ResourceCountSnapshotDao;
import com.torrerio.iportal.web.dao.ResourceFileDao;
import com.torrerio.iportal.web.dao.SceneInfoDao;
import com.torrerio.iportal.web.dao.ServiceInfoDao;
import com.torrerio.iportal.web.dao.TagDao;
import com.torrerio.iportal.web.dao.UserCountSnapshotDao;
import com.torrerio.iportal.web.dao.UserRecentResourceDao;
import com.torrerio.iportal.web.dao.ViewerMapDao;
import com.torrerio.iportal.web.dao.WebMapDao;
import com.torrerio.iportal.web.dao.impl.webmap.InvalidDataException;
import com.torrerio.iportal.web.dao.impl.webmap.InvalidLayerException;
import com.torrerio.iportal.web.dao.impl.webmap.SaveData;
import com.torrerio.iportal.web.dao.impl.webmap.ViewerMapAdapter;
import com.torrerio.iportal.web.rest.resources.IPortalResource;
import com.torrerio.iportal.web.utils.BuildinMapUtil;
import com.torrerio.iportal.web.utils.DirectoryInfoUtil;
import com.torrerio.iportal.web.utils.IportalResourceUtil;
import com.torrerio.iportal.web.utils.IportalSettingManager;
import com.torrerio.iportal.web.utils.IportalUserUtil;
import com.torrerio.iportal.web.utils.LocaleUtil;
import com.torrerio.iportal.web.utils.MapDashboardTools;
import com.torrerio.iportal.web.utils.Promise;
import com.torrerio.iportal.web.utils.SupermapOnlineUtil;
import com.torrerio.iportal.web.utils.filestorage.StorageManager;
import com.torrerio.iportal.web.utils.filestorage.interfaces.Storage;
import com.torrerio.server.config.IportalSetting;
import com.torrerio.server.config.impl.MonitorConfigParse;
import com.torrerio.services.components.commontypes.DataSourceConnectionPoolInfo;
import com.torrerio.services.components.commontypes.Page;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.spi.InvalidConfigException;
import com.torrerio.services.security.Manager;
import com.torrerio.services.security.User;
import com.torrerio.services.security.UserSearchParameter;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.Tool;
import com.torrerio.services.util.TypedResourceManager;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.SetUtils;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.monitor.FileAlterationListenerAdaptor;
import org.apache.commons.io.monitor.FileAlterationMonitor;
import org.apache.commons.io.monitor.FileAlterationObserver;
import org.apache.commons.lang3.EnumUtils;
import org.apache.commons.lang3.RegExUtils;
import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

/**
 * 检测数据库结构添加/更新的列,索引等 <br>
 * 如果数据库版本低于当前程序版本的最新版本,需要升级数据表;<br>
 * 如果数据库版本等于当前程序版本的最新版本,不需要升级数据表
 */
@Repository("dbStructureUpgrader")
public class DBStructureUpgrader {
	/**
	 * Fills indexNameAliases at construction time. Field initializers run before this body, so the
	 * map already exists here. The injected DAOs are not used here, because Spring sets them only
	 * after the constructor returns.
	 */
	public DBStructureUpgrader() {
		initIndexNameAliases();
	}
    private static final TypedResourceManager<IPortalResource> resourceManager = 
            new TypedResourceManager<>(IPortalResource.class);
    /**
     * Localized logger: many messages are IPortalResource keys that resourceManager resolves, with
     * positional arguments such as the current version.
     */
    private static LocLogger logger = LogUtil.getLocLogger(DBStructureUpgrader.class, resourceManager);

	/**
	 * Factory used to build the separately named "MapUpgrade" logger below, so map-conversion
	 * output can be routed apart from the general log.
	 */
	private static LocLoggerFactory loggerFactory = new LocLoggerFactory(resourceManager);
	//专用于地图相关升级日志输出
	private static LocLogger mapUpgradeLogger = loggerFactory.getLocLogger("MapUpgrade");

	/**
	 * Flush size for the access-record migrations. For example, a visit count of 130 is written as
	 * two inserts of 60 records and then a final insert of 10.
	 */
	private static final int accessRecordBatchSize = 60;
	/**
	 * Prefix for property keys that hold dashboard layer infos; a layer id "abc" is stored under
	 * "md_layer_abc".
	 */
	private static final String layerInfoKeyPrefix = "md_layer_";
	/**
	 * Key names inside each entry of a "buildinMaps" JSON array. An entry is either an internet
	 * map (flag true plus a name) or a portal map (flag false plus "mapId").
	 */
	private static final String internetMapFlagKey = "isInternetMap";
	private static final String internetMapNameKey = "internetMapName";
	private static final String userNameKey = "userName";
	/**
	 * Used both for the data files written during the map upgrade and for the locale file names
	 * read by insertHomePageLocales.
	 */
	private static final String jsonFileSuffix = ".json";
	private static final String monitorConfigFileName = "iportal-monitor.xml";
	private static final String md5Algorithm = "MD5";
	private static final String buildinMapsKey = "buildinMaps";
	/**
	 * Renamed legacy tables get this suffix plus today's date as yyyyMMdd, which comes from
	 * LocalDate.toString with the dashes removed.
	 */
	private static final String deprecatedTableSuffix = "_deprecated_";
	/**
	 * Application names passed to BuildinMapUtil to look up each app's default internet base map.
	 */
	private static final String dataInsightsAppName = "dataInsights";
	private static final String mapStudioAppName = "mapStudio";
	private static final String dataVizAppName = "dataViz";

	/**
	 * Shared singleton that supplies the dashboard config file content and its layer infos for
	 * createMapDashboardConfig.
	 */
	private MapDashboardTools mapDashboardTools = MapDashboardTools.getInstance();

	// 这些数据库在表名及列名底层都是小写，否则大写
	static Set<DataSourceConnectionPoolInfo.DataBaseType> caseInsensitiveDbTypes = SetUtils.hashSet(
			DataSourceConnectionPoolInfo.DataBaseType.GaussDB, DataSourceConnectionPoolInfo.DataBaseType.POSTGRESQL);

	/**
	 * Spring injects every DAO below after construction. Each migration method uses only the few
	 * DAOs that its own step needs.
	 */
	@Autowired
	private DBStructureDao dbStructureDao;
	@Autowired
	private PropertiesDao propertiesDao;
	@Autowired
	private IportalUserDao iportalUserDao;
	@Autowired
	private DataItemDao dataItemDao;
	@Autowired
	private DataItemServiceDao dataItemServiceDao;
	@Autowired
	private DepartmentDao departmentDao;
	@Autowired
	private IportalAppDao iportalAppDao;
	@Autowired
	private IportalPermissionDao iportalPermissionDao;
	@Autowired
	private MessageDao messageDao;
	@Autowired
	private ViewerMapDao viewerMapDao;
	@Autowired
	private ServiceInfoDao serviceInfoDao;
	@Autowired
	private ProxyServiceAccessRecordDao proxyServiceAccessRecordDao;
	@Autowired
	private DirectoryInfoDao directoryInfoDao;
	@Autowired
	private UserCountSnapshotDao userCountSnapshotDao;
	@Autowired
	private ResourceCountSnapshotDao resourceCountSnapshotDao;
	@Autowired
	private MultiTableDao multiTableDao;
	/**
	 * applyInfoDao handles the service-apply table migration and update times.
	 * resourceApplyInfoDao, declared further down with the same type, handles key max-count
	 * applications.
	 */
	@Autowired
	private ResourceApplyInfoDao applyInfoDao;
	@Autowired
	private TagDao tagDao;
	@Autowired
	private WebMapDao webMapDao;
	/**
	 * Stores layer data extracted while converting viewer maps to web maps; see
	 * upgradeViewerMapsToWebMaps.
	 */
	@Autowired
	private DataUpgrader dataUpgrader;
	/**
	 * Supplies the stored viewer maps one at a time, so the map upgrade does not load them all in
	 * a single page.
	 */
	@Autowired
	private ViewerMapIterator viewerMapIterator;
	@Autowired
	private ManagerPermissionDao managerPermissionDao;
	@Autowired
	private LocalesDao localesDao;
	@Autowired
	private MonitorNodeInfoDao monitorNodeInfoDao;
	@Autowired
	private SceneInfoDao sceneInfoDao;
	@Autowired
	private KeyDao keyDao;
	@Autowired
	private KeycodeResourceDao keycodeResourceDao;
	@Autowired
	private ResourceApplyInfoDao resourceApplyInfoDao;
	@Autowired
	private AccessCountDao accessCountDao;
	@Autowired
	private DBFileStorageDao dbFileStorageDao;
	@Autowired
	private ResourceFileDao resourceFileDao;
	@Autowired
	private BuildinMapDao buildinMapDao;
	@Autowired
	private UserRecentResourceDao userRecentResourceDao;
	@Autowired
	private NotebookDao notebookDao;
	@Autowired
	private CheckInfoDao checkInfoDao;

	/**
	 * Source of the expected structure of every table: table name mapped to column name mapped to
	 * column info.
	 */
	private DBStructureConstructor structureConstructor = DBStructureConstructor.getInstance();

	/**
	 * Read once when the bean is built. Its dbType picks the table-name folding in upgrade, the
	 * case rule in addMissingColumns, and the index variants. Some methods instead read the pool
	 * info from IportalSettingManager settings.
	 */
	private DataSourceConnectionPoolInfo dataSourceConnectionPoolInfo = IportalDatabaseContextBuilder.getInstance()
			.getDataSourceConnectionPoolInfo();

	/**
	 * Null until startMonitorConfigWatcher runs; destroy() stops it only when it was set.
	 */
	private FileAlterationMonitor fileAlterationMonitor;

	/**
	 * Lookup key only: createPermissionJointIndex creates and checks the index under the alias
	 * mapped to this key, not under this constant.
	 */
	private static final String permissionJointIndexName = "IDX_PERMISSION_PERMISSION_TYPE_DATA_ID_JOINT";


	/**
	 * Maps logical index names to the names actually used in the database. It is filled by
	 * initIndexNameAliases from the constructor.
	 */
	private Map<String, String> indexNameAliases = new HashMap<>();

	private void initIndexNameAliases(){
		indexNameAliases.put(permissionJointIndexName, "idx_permission_type_id_joint");
	}

	/**
	 * Entry point of the schema upgrade. The structural pass comes first, so every later data step
	 * can rely on its tables and columns existing. Steps run in a fixed order in one thread, and a
	 * failure in one propagates out and stops the rest, including the version save.
	 */
	public void upgrade() {
		// Nothing is touched, not even the built-in users, when the stored version is already the
		// latest.
		if (!isUpgradeRequired()) {
			return;
		}

		// Each expected table is reconciled separately. Columns and tables are only ever added
		// here, never dropped or altered.
		for (Map.Entry<String, Map<String, DBColumnInfo>> tableStructureEntry : structureConstructor
				.getCurrentTablesStructure().entrySet()) {
			String tableName = tableStructureEntry.getKey();

			Map<String, DBColumnInfo> currentTabelStructure = tableStructureEntry.getValue();
			String originalTableName=tableName;
			// Oracle and PostgreSQL look the table up under a changed name: Oracle keeps only the
			// first 30 characters, and both lower-case it. A 35-character name on Oracle is looked
			// up by its first 30 characters. createTable and createTableIndexes still get the
			// unchanged name in originalTableName.
			switch (dataSourceConnectionPoolInfo.dbType){
				case  ORACLE:
					tableName = (originalTableName.length() > 30 ? originalTableName.substring(0, 30) : originalTableName).toLowerCase();
					break;
				case POSTGRESQL:
					tableName = originalTableName.toLowerCase();
					break;
				default:
					break;
			}
			// An empty map means the table does not exist under the folded name.
			Map<String, DBColumnInfo> actualTableStructure = dbStructureDao.getTableStructure(tableName);

			// Existing table: only columns absent from the database are added, using the folded
			// name.
			if (actualTableStructure.size() > 0) {
				addMissingColumns(tableName, currentTabelStructure, actualTableStructure);
			} else {
				// New table: creation and index creation use the unfolded name, and
				// createTableIndexes matches that exact name in its switch.
				dbStructureDao.createTable(originalTableName);
				// 添加索引
				createTableIndexes(originalTableName);
			}
		}

		// Runs on every upgrade, not gated by version. The two built-in users must exist before
		// later steps grant them permissions on sample maps and notebooks.
		ensureBuiltinUsers();
		// Also ungated: fills blank nicknames for all users, including the built-in users just
		// inserted, which already have their name as nickname.
		fillMissingNicknames();
		upgradeAppPermissions();
		upgradeUserJoinTime();
		upgradeMapViewerConfig();
		upgradePublicDirectory();
		createInsightsConfig();
		createMapStudioConfig();

		createDataServiceInfos();
		backfillDataItemMd5();
		// Guarantees at least one organization: when none exists, a root department named
		// UNNAMEDORGANIZATION is inserted with the current time as its creation time.
		if (departmentDao.selectOrganizations().isEmpty()) {
			DepartmentNode root = new DepartmentNode();
			root.name = Constant.UNNAMEDORGANIZATION;
			root.createTime = System.currentTimeMillis();
			departmentDao.insertDepartment(root);
		}
		upgradeGroupMessages();
		upgradeMapCheckStatus();
		migrateServiceVisitRecords();
		upgradeDataItemCreateTime();
		// 初始化代理服务表索引
		createProxyServiceIndexes();
		calculateServiceVisitCount();
		calculateMapVisitCount();
		upgradeUserCountSnapshots();
		upgradeResourceCountSnapshots();
		updateDataServicesEditable();
		upgradeServiceApplyInfos();
		upgradeMessageObjectType();
		upgradeOldTagTable();
		createTagIndexes();
		upgradeViewerMapsToWebMaps();
		upgradeUserTypes();
		upgradeManagerPermissions();
		removeDashboardDemoApp();
		// Creates any missing default root directories and returns their ids by resource type. A
		// null result skips the move of old first-level directories.
		Map<BasicDirInfo.DirectoryResourceType, Integer> rootDirIds = DirectoryInfoUtil
				.dynamicAddResourceDefaultRootDir(propertiesDao, directoryInfoDao);
		if (rootDirIds != null) {
			moveDirectoriesToRoots(rootDirIds);
		}
		dropMapDesignForeignKeys();
		upgradeAppCheckStatus();
		alterDataItemsSizeType();
		upgradeKeyMaxCounts();
		upgradeSceneAccessRecords();
		upgradeOldAccessRecords();
		upgradeStoredFiles();
		createServiceSubresIndexes();
		createResourceQuotaIndex();
		createPermissionJointIndex();
		createOracleIdSequences();
		insertBuildinMapsFromProperties();
		insertSampleData();
		upgradeCheckInfos();
		upgradeArcgisServiceTypes();
		// Must stay last. Every step above reads the old stored version through
		// getCurrentDbVersion, so saving earlier would make all later steps see the latest version
		// and skip.
		saveLatestDbVersion();

	}

	/**
	 * For stored versions up to V00_130, re-derives the type of every ARCGIS_REST service from its
	 * linkPage. One page of Integer.MAX_VALUE rows holds them all. A service is updated only when
	 * the derived type differs from ARCGIS_REST. The warning is logged only when at least one such
	 * service was found.
	 */
	private void upgradeArcgisServiceTypes() {
		DBVersion currentVersion = getCurrentDbVersion();
		if (currentVersion != null && currentVersion.compareTo(DBVersion.V00_130) <= 0) {
			ServiceSearchParameter searchParameter = new ServiceSearchParameter();
			searchParameter.currentPage = 1;
			searchParameter.pageSize = Integer.MAX_VALUE;
			searchParameter.types = new SourceType[]{SourceType.ARCGIS_REST};
			Page<ServiceInfo> dbServiceInfos = serviceInfoDao.selectServiceInfos(searchParameter);

			if (dbServiceInfos == null || CollectionUtils.isEmpty(dbServiceInfos.content)) {
				return;
			}

			for (ServiceInfo serviceInfo : dbServiceInfos.content) {
				SourceType serviceType = IportalResourceUtil.getArcGISServiceType(serviceInfo.linkPage);
				if (!SourceType.ARCGIS_REST.equals(serviceType)) {
					serviceInfo.setType(serviceType);
					serviceInfoDao.updateServiceInfo(serviceInfo);
				}
			}

			logger.warn(IPortalResource.UPGRADE_ARCGIS_SERVICE_TYPE_TIP);
		}
	}

	/**
	 * Oracle only: creates the id sequences and triggers added in later versions. The blocks are
	 * cumulative. A null version runs all four blocks. V00_117 skips the first block but runs the
	 * last three, and V00_120 runs only the last. The "directoryresources" table gets a sequence
	 * but no trigger.
	 */
	private void createOracleIdSequences() {
		if (DataSourceConnectionPoolInfo.DataBaseType.ORACLE != dataSourceConnectionPoolInfo.dbType) {
			return;
		}
		DBVersion currentVersion = getCurrentDbVersion();
		if (currentVersion == null || currentVersion.compareTo(DBVersion.V00_115) <= 0) {
			createOracleSequence("permission", 1, 0, 1, 100, false, false);
			doCreateOracleIdTrigger("permission");
			createOracleSequence("directoryresources", 1, 0, 1, 100, false, false);
		}
		if (currentVersion == null || currentVersion.compareTo(DBVersion.V00_116) <= 0) {
			createOracleSequence("user_recent_resource", 1, 0, 1, 100, false, false);
			doCreateOracleIdTrigger("user_recent_resource");
		}
		if (currentVersion == null || currentVersion.compareTo(DBVersion.V00_119) <= 0) {
			createOracleSequence("user_favorite_resource", 1, 0, 1, 100, false, false);
			doCreateOracleIdTrigger("user_favorite_resource");
		}
		if (currentVersion == null || currentVersion.compareTo(DBVersion.V00_129) <= 0) {
			createOracleSequence("resource_check_info", 1, 0, 1, 100, false, false);
			doCreateOracleIdTrigger("resource_check_info");
			createOracleSequence("registered_user_check_info", 1, 0, 1, 100, false, false);
			doCreateOracleIdTrigger("registered_user_check_info");
		}
	}

	/**
	 * Creates "seq_" + tableName unless a sequence with that name already exists, which keeps
	 * repeated upgrades harmless. A second Oracle check guards direct calls.
	 */
	private void createOracleSequence(String tableName, int start, int min, int increment, int cacheSize,
			boolean cycle, boolean order) {
		if (DataSourceConnectionPoolInfo.DataBaseType.ORACLE != dataSourceConnectionPoolInfo.dbType) {
			return;
		}
		Set<String> oracleSequences = dbStructureDao.getOracleSequences();
		if (oracleSequences.contains("seq_" + tableName)) {
			return;
		}
		// Normalizes the arguments. A start of 0 or less becomes 1, and a min at or below start
		// becomes 0. Traced with the usual call (1, 0, 1, 100, false, false): start 1, min 0,
		// increment 1, cache 100 and order false pass the check below.
		start = start <= 0 ? 1 : start;
		min = min <= start ? 0 : min;
		// Rejects increment 0 or less, a negative cache, a nonzero min that is not above the cache
		// size, and order=true combined with min 0.
		if (increment <= 0 || cacheSize < 0 || (!(min == 0 || cacheSize < min) || (order == true && min == 0))) {
			throw new IllegalArgumentException("create sequences failed, bad oracle sequences arguments");
		}
		dbStructureDao.createOracleSequence(tableName, start, min, increment, cacheSize, cycle, order);
	}

	/**
	 * Public so other code can add the id trigger for a table; it does nothing on databases other
	 * than Oracle.
	 */
	public void doCreateOracleIdTrigger(String tableName) {
		if (DataSourceConnectionPoolInfo.DataBaseType.ORACLE != dataSourceConnectionPoolInfo.dbType) {
			return;
		}
		dbStructureDao.createOracleIdTrigger(tableName);
	}

	/**
	 * Deletes the dashboard-builder demo app for databases stored at V00_080 or older.
	 */
	private void removeDashboardDemoApp() {
		DBVersion currentVersion = getCurrentDbVersion();
		if (currentVersion != null && currentVersion.compareTo(DBVersion.V00_080) <= 0) {
			iportalAppDao.deleteDashboardBuilderDemoApp();
		}
	}

	/**
	 * For databases at V00_073 or older, converts each stored viewer map into web map JSON through
	 * ViewerMapAdapter. It collects the ids whose conversion failed and reports them after the
	 * loop.
	 */
	private void upgradeViewerMapsToWebMaps() {
		DBVersion currentVersion = getCurrentDbVersion();
		if (currentVersion != null && currentVersion.compareTo(DBVersion.V00_073) <= 0) {
			mapUpgradeLogger.info(IPortalResource.UPGRADE_MAP_BEGIN, currentVersion);
			List<Integer> failedMapIds =new LinkedList<>();
			viewerMapIterator.iterator().forEachRemaining(map -> {
				// Maps that already have web map content are skipped, so a repeated run never
				// overwrites a converted map.
				String webMapJsonContent = webMapDao.load(map.id);
				if (StringUtils.isBlank(webMapJsonContent)) {
					// Per-map counter that names each saved data piece. Map 12 stores "12_1.json",
					// "12_2.json" and so on, in the order the adapter calls saveData.
					AtomicInteger counter = new AtomicInteger();
					SaveData saveData = (content, type) -> {
						try {
							return String.valueOf(dataUpgrader.addData(map.id + "_" + counter.incrementAndGet() + jsonFileSuffix, map, content, type));
						} catch (IOException e) {
							// The IOException is rethrown unchecked, so it surfaces as a failure
							// of this map's conversion.
							throw new IllegalStateException(e);
						}
					};
					// An invalid layer is logged with its id, the map id and title, its code and
					// its JSON, and it is passed to the adapter as an action for ignoring that
					// layer rather than failing the map.
					Consumer<InvalidLayerException> invalidLayerAction = invalidLayerException -> {
						Layer layer = invalidLayerException.getLayer();
						mapUpgradeLogger.warn("ignore invalid layer,id {}(map id {}, title {}),code {}, content:\r\n{}",layer.id,map.id,map.title,invalidLayerException.getCode(),toJsonString(layer));
					};
					// On success the converted web map is saved under the same id as the viewer
					// map. On failure the id is recorded, and the log includes the error code only
					// when the error is an InvalidDataException.
					new Promise<>(() -> ViewerMapAdapter.toWebMap(map, saveData, invalidLayerAction))
							.done(webMap2 -> webMapDao.save(map.id, webMap2))
							.fail(err -> {
								failedMapIds.add(map.id);
								if(err instanceof InvalidDataException){
										mapUpgradeLogger.warn("upgrade map failed.id:{},code:{},content:\r\n{}",map.id,((InvalidDataException) err).getCode(),toJsonString(map));
								} else {
									mapUpgradeLogger.warn("upgrade map failed.id:{},content:\r\n{}",map.id,toJsonString(map));
								}
							});
				}
			});
			mapUpgradeLogger.info(IPortalResource.UPGRADE_MAP_END);
			// Logged only if some map failed, with all failed ids joined into one string.
			if(!failedMapIds.isEmpty()){
				mapUpgradeLogger.warn(IPortalResource.UPGRADE_MAP_FAILED_APOLOGY,StringUtils.join(failedMapIds));
			}
		}
	}

	/**
	 * Serializes with fastjson using sorted fields and pretty printing, and ignores getters that
	 * throw, so a broken layer or map can still be logged.
	 */
	private String toJsonString(Object o){
		return JSONObject.toJSONString(o, new SerializerFeature[]{SerializerFeature.MapSortField,SerializerFeature.PrettyFormat,SerializerFeature.IgnoreErrorGetter});
	}

	/**
	 * Not gated by isUpgradeRequired. Each step applies its own guard: property existence,
	 * existing locales, or the stored version. upgradeApplyInfoUpdateTime reads dbVersion, so it
	 * acts only if this runs before upgrade() has saved the latest version.
	 */
	public void prepareSampleData() {
		createMapDashboardConfig();
		insertHomePageLocales();
		upgradeApplyInfoUpdateTime();
		DirectoryInfoUtil.dynamicAddResourceDefaultRootDir(propertiesDao, directoryInfoDao);
		startMonitorConfigWatcher();
		deleteOldUserRecentRecords();
	}

	/**
	 * For versions up to V00_032, gives each app that has no permission rows the default pair: its
	 * owner may delete and GUEST may read.
	 */
	private void upgradeAppPermissions() {
		DBVersion currentVersion = getCurrentDbVersion();
		if (currentVersion != null && currentVersion.compareTo(DBVersion.V00_032) <= 0) {
			List<IportalApp> appsWithoutPermission = iportalAppDao.selectAppsWithoutPermission();
			if (CollectionUtils.isNotEmpty(appsWithoutPermission)) {
				for (IportalApp iportalApp : appsWithoutPermission) {
					List<IportalAuthorizeEntity> authEntities = buildDefaultPermissions(iportalApp.userName);
					iportalPermissionDao.insertAppPermissions(iportalApp.id, authEntities);
				}
			}
		}
	}

	/**
	 * Returns exactly two entries: DELETE for the named user and READ for the GUEST user.
	 */
	private List<IportalAuthorizeEntity> buildDefaultPermissions(String userName) {
		List<IportalAuthorizeEntity> authEntities = new ArrayList<>();
		authEntities.add(new IportalAuthorizeEntity(IportalAuthorizeEntityBase.EntityType.USER, userName,
				IportalAuthorizeEntity.PermissionType.DELETE));
		authEntities.add(new IportalAuthorizeEntity(IportalAuthorizeEntityBase.EntityType.USER, "GUEST",
				IportalAuthorizeEntity.PermissionType.READ));
		return authEntities;

	}

	/**
	 * Runs only for stored versions from V00_106 up to but not including V00_109. It needs both
	 * apply-info tables to exist. The three steps follow the order given in the inline comments.
	 */
	private void upgradeStoredFiles() {
		DBVersion currentVersion = getCurrentDbVersion();
		if (currentVersion != null && currentVersion.compareTo(DBVersion.V00_106) >= 0
				&& currentVersion.compareTo(DBVersion.V00_109) < 0) {
			if (tableExists("resource_apply_info")
					&& tableExists("resource_apply_info_files")) {
				// 升级storefiles表的数据
				dbFileStorageDao.upgradeStoreFiles();
				// 迁移与资源有关的资源文件
				resourceFileDao.upgradeResourceFiles();
				// 将文件迁移至二进制内容列中
				dbFileStorageDao.updateStoreFilesBinary();
			}
		}
	}

	/**
	 * For versions older than V00_020, turns each data item's serviceId into a DataServiceInfo row
	 * on the "local" node with type RESTMAP. Its creation and update times are the same current
	 * timestamp.
	 */
	private void createDataServiceInfos() {
		// 将数据项中关联的serviceId迁移为数据服务信息
		DBVersion currentVersion = getCurrentDbVersion();
		if (currentVersion != null && currentVersion.compareTo(DBVersion.V00_020) < 0) {
			DataItemSearchParameter parameter = new DataItemSearchParameter();
			parameter.currentPage = 1;
			parameter.pageSize = Integer.MAX_VALUE;

			Page<DataItem> pagedData = dataItemDao.selectDataItems(parameter);
			if (pagedData.content == null || pagedData.content.isEmpty()) {
				return;
			}

			for (DataItem dataItem : pagedData.content) {
				// Items with no linked service produce no row.
				if(StringUtils.isEmpty(dataItem.serviceId)){
					continue;
				}
				DataServiceInfo serviceInfo = new DataServiceInfo();
				serviceInfo.dataID = dataItem.id;
				serviceInfo.serviceID = dataItem.serviceId;
				serviceInfo.serviceNode = "local";
				serviceInfo.serviceStatus = dataItem.serviceStatus;
				serviceInfo.serviceType = DataServiceType.RESTMAP;
				serviceInfo.createTime = System.currentTimeMillis();
				serviceInfo.updateTime = serviceInfo.createTime;
				dataItemServiceDao.addService(serviceInfo);
			}

		}
	}

	/**
	 * For versions older than V00_029, fills missing MD5 values of data items. All items are
	 * loaded in one page, with an ADMIN-role user set as the current user of the query.
	 */
	private void backfillDataItemMd5() {
		// 为尚未记录MD5值的数据项补充MD5值
		DBVersion currentVersion = getCurrentDbVersion();
		if (currentVersion != null && currentVersion.compareTo(DBVersion.V00_029) < 0) {

			DataItemSearchParameter parameter = new DataItemSearchParameter();
			parameter.pageSize = Integer.MAX_VALUE;

			User adminUser = new User();
			adminUser.addRole("ADMIN");
			parameter.currentUser = adminUser;

			Page<DataItem> page = dataItemDao.selectDataItems(parameter);

			if (page == null || CollectionUtils.isEmpty(page.content)) {
				return;
			}

			Storage storage = StorageManager.getInstance().getStorageInstance();
			for (DataItem item : page.content) {
				// Skipped: items that already have an MD5, items whose status is not OK, and items
				// for which storage returns no stored info.
				if (!StringUtils.isEmpty(item.MD5)) {
					continue;
				}
				if (item.status != StoredItemInfo.Status.OK) {
					continue;
				}

				StoredItemInfo storedItemInfo = storage.getStoredItemInfo(item.storageId);
				if (storedItemInfo == null) {
					continue;
				}
				// 直接使用存储信息中的摘要值
				String MD5 = storedItemInfo.digest;

				dataItemDao.addMD5(item.id, MD5);
			}

		}
	}

	/**
	 * Adds each expected column that the table lacks. On GaussDB and PostgreSQL a lower-case match
	 * counts as present. Example: for expected "createTime" with actual "createtime", PostgreSQL
	 * adds nothing, while MySQL adds "createTime" because the lower-case match is ignored there.
	 */
	private void addMissingColumns(String tableName, Map<String, DBColumnInfo> currentTableStructure,
			Map<String, DBColumnInfo> actualTableStructure) {
		for (Map.Entry<String, DBColumnInfo> columnInfoEntry : currentTableStructure.entrySet()) {
			String columnName = columnInfoEntry.getKey();
			DBColumnInfo info = columnInfoEntry.getValue();
			if (// 表中没有该字段(大小写敏感)
				!actualTableStructure.containsKey(columnName) && 
				// 表中没有该字段的小写形式,或数据库不是底层统一小写的类型时,添加字段
				(!actualTableStructure.containsKey(columnName.toLowerCase()) 
				|| !caseInsensitiveDbTypes.contains(dataSourceConnectionPoolInfo.dbType))){
				dbStructureDao.addColumn(tableName, info);
			}

		}
	}

	/**
	 * Returns true when the properties table is missing, when dataitemservices is missing under
	 * both its plain and lower-case names, or when no dbVersion is stored. It returns false only
	 * when the stored string names the latest enum constant. An unknown string maps to null and
	 * therefore still requires an upgrade.
	 */
	private boolean isUpgradeRequired() {
		// properties表不存在时需要升级
		if (dbStructureDao.getTableStructure("properties").size() == 0) {
			return true;
		}

		// dataitemservices表不存在时需要升级
		Map<String, DBColumnInfo> tableActualStructure = dbStructureDao.getTableStructure("dataitemservices");
		Map<String, DBColumnInfo> tableActualStructureLowerCase = dbStructureDao.getTableStructure("dataitemservices".toLowerCase());
		if (tableActualStructure.size() == 0&&tableActualStructureLowerCase.size() == 0) {
			return true;
		}

		int significantDigit = 1;
		String actualDbVersion = propertiesDao.selectProperty("dbVersion");
		boolean upgradeRequired = true;
		if (actualDbVersion == null) {
			return upgradeRequired;
		}

		DBVersion latestVersion = DBVersion.getLatestVersion();
		DBVersion currentVersion = EnumUtils.getEnum(DBVersion.class, actualDbVersion);
		if (latestVersion.equals(currentVersion)) {
			upgradeRequired = false;
		}

		return upgradeRequired;
	}

	/**
	 * Inserts the dbVersion property on a fresh database and updates it otherwise. It is called
	 * only at the very end of upgrade().
	 */
	private void saveLatestDbVersion() {
		String actualDbVersion = propertiesDao.selectProperty("dbVersion");
		DBVersion latestVersion = DBVersion.getLatestVersion();
		if (actualDbVersion == null) {
			propertiesDao.insertProperty("dbVersion", latestVersion.toString());
		} else {
			propertiesDao.updateProperty("dbVersion", latestVersion.toString());
		}
	}

	/**
	 * 保证GUEST和supermap_cloud用户存在于用户表中
	 */
	private void ensureBuiltinUsers() {
		// Only missing users are inserted, with no roles and their name as nickname; existing user
		// rows are left unchanged.
		String[] builtinUserNames = new String[] { "GUEST", "supermap_cloud" };
		for (String builtinUserName : builtinUserNames) {
			IportalUser iUser = iportalUserDao.selectUserInfo(builtinUserName);
			if (iUser == null) {
				iUser = new IportalUser();
				iUser.name = builtinUserName;
				iUser.roles = new String[0];
				iUser.nickname = builtinUserName;
				iportalUserDao.insertUser(iUser);
			}
		}
	}

	/**
	 * Blank nicknames are replaced by the user name. Users that already have a nickname are left
	 * unchanged.
	 */
	private void fillMissingNicknames() {
		List<String> userNames = iportalUserDao.selectAllUserNames();
		for (String userName : userNames) {
			IportalUser iUser = iportalUserDao.selectUserInfo(userName);
			if (StringUtils.isBlank(iUser.nickname)) {
				iportalUserDao.updateNickname(userName, userName);
			}
		}
	}

	/**
	 * 升级群组消息数据
	 */
	private void upgradeGroupMessages() {
		DBVersion currentVersion = getCurrentDbVersion();
		if (currentVersion != null && currentVersion.compareTo(DBVersion.V00_035) <= 0) {
			messageDao.upgradeGroupMessages();
		}
	}

	/**
	 * Applies the map check-status migration for databases at V00_037 or older.
	 */
	private void upgradeMapCheckStatus() {
		DBVersion currentVersion = getCurrentDbVersion();
		if (currentVersion != null && currentVersion.compareTo(DBVersion.V00_037) <= 0) {
			viewerMapDao.upgradeMapCheckStatus();
		}
	}

	/**
	 * For versions up to V00_042, first deletes visit details of maps that no longer exist. It
	 * then expands each service's stored visitCount into that many proxy access records, all
	 * stamped with the same current time.
	 */
	private void migrateServiceVisitRecords() {
		DBVersion currentVersion = getCurrentDbVersion();
		if (currentVersion != null && currentVersion.compareTo(DBVersion.V00_042) <= 0) {
			viewerMapDao.deleteVisitDetailsOfNotExistMaps();
			List<ServiceInfo> serviceVisits = serviceInfoDao.selectServiceInfosVisitCountGt0();
			Long currentTime = System.currentTimeMillis();
			if (CollectionUtils.isNotEmpty(serviceVisits)) {
				List<ProxyServiceAccessRecord> records = new ArrayList<>();
				for (ServiceInfo serviceInfo : serviceVisits) {
					for (int i = 0; i < serviceInfo.visitCount; i++) {
						ProxyServiceAccessRecord record = new ProxyServiceAccessRecord();
						record.serviceId = serviceInfo.id;
						record.serviceName = serviceInfo.resTitle;
						record.serviceLinkPage = serviceInfo.linkPage;
						record.time = currentTime;
						records.add(record);
						if (records.size() % accessRecordBatchSize == 0) {
							proxyServiceAccessRecordDao.insertProxyServiceAccessRecords(records);
							records.clear();
						}
					}
				}
				// Writes the remainder, which is an empty list when the total is an exact multiple
				// of 60.
				proxyServiceAccessRecordDao.insertProxyServiceAccessRecords(records);
			}
		}
	}

	/**
	 * Backfills user join times for databases older than V00_047.
	 */
	private void upgradeUserJoinTime() {
		DBVersion currentVersion = getCurrentDbVersion();
		if (currentVersion != null && currentVersion.compareTo(DBVersion.V00_047) < 0) {
			iportalUserDao.upgradeUserJoinTime();
		}
	}

	/**
	 * Chooses how to create or fix the map viewer config. A null version or V00_001 imports it
	 * from the app's config file. Otherwise a default config is created below V00_047 when none
	 * exists, and tool names are renamed below V00_067 when one exists.
	 */
	private void upgradeMapViewerConfig() {
		DBVersion currentVersion = getCurrentDbVersion();
		// Read before any change, so a config created in this same call is not renamed. For
		// V00_040 without a config, a default is created and no renaming happens.
		boolean mapViewerConfigExist = propertiesDao.isPropertyExist("mapViewerConfig");
		if (currentVersion == null || DBVersion.V00_001.equals(currentVersion)) {
			importMapViewerConfigFromFile();
		} else {
			if (currentVersion.compareTo(DBVersion.V00_047) < 0 && !mapViewerConfigExist) {
				createDefaultMapViewerConfig();
			}

			if (currentVersion.compareTo(DBVersion.V00_067) < 0 && mapViewerConfigExist) {
				replaceMapViewerToolNames();
			}
		}

	}

	/**
	 * Builds the buildinMaps list in order. First comes the app's default internet map if known.
	 * If that is absent, the true-valued keys of the settings' defaultInternetMap JSON follow,
	 * then every suggested portal map by id. A fixed internet map is the fallback when the list is
	 * still empty.
	 */
	private void createDefaultMapViewerConfig() {
		InternetBuildinMap defaultBuildinMap = BuildinMapUtil.getAppsDefaultInternetMapConfig(dataVizAppName);
		JSONArray buildinMaps = new JSONArray();
		if (defaultBuildinMap != null) {
			org.json.JSONObject buildinMapJSONObj = new org.json.JSONObject();
			buildinMapJSONObj.put(internetMapFlagKey, defaultBuildinMap.isInternetMap);
			buildinMapJSONObj.put(internetMapNameKey, defaultBuildinMap.internetMapName);
			buildinMaps.put(buildinMapJSONObj);
		}


		IportalSetting iportalSetting = IportalSettingManager.getInstance().getIportalSetting();
		org.json.JSONObject mapViewConfig = new org.json.JSONObject();
		try {
			if (buildinMaps.isEmpty() && iportalSetting != null && iportalSetting.defaultInternetBuildinMapSetting != null
					&& StringUtils.isNotBlank(iportalSetting.defaultInternetBuildinMapSetting.defaultInternetMap)) {
				String defaultBuildinInternetMap = iportalSetting.defaultInternetBuildinMapSetting.defaultInternetMap;
				// Example: a setting of {"A":true,"B":false} yields one internet entry named "A".
				org.json.JSONObject internetMapSetting = new org.json.JSONObject(defaultBuildinInternetMap);
				for (Iterator it = internetMapSetting.keys(); it.hasNext();) {
					String key = (String) it.next();
					if (internetMapSetting.getBoolean(key)) {
						org.json.JSONObject buildinMap = new org.json.JSONObject();
						buildinMap.put(internetMapFlagKey, true);
						buildinMap.put(internetMapNameKey, key);
						buildinMaps.put(buildinMap);
					}
				}
			}

			MapSearchParameter searchParam = new MapSearchParameter();
			searchParam.suggest = true;
			searchParam.currentPage = 1;
			searchParam.currentUser = new User();
			searchParam.currentUser.roles = new String[] { "ADMIN" };
			searchParam.pageSize = Integer.MAX_VALUE;
			Page<ViewerMap> pager = viewerMapDao.selectMaps(searchParam);
			// Every map returned by the suggest search, read with an ADMIN-role user, becomes a
			// non-internet entry that carries only its mapId.
			if (pager.total > 0) {
				for (ViewerMap map : pager.content) {
					org.json.JSONObject buildinMapJSONObj = new org.json.JSONObject();
					buildinMapJSONObj.put(internetMapFlagKey, false);
					buildinMapJSONObj.put("mapId", map.id);
					buildinMaps.put(buildinMapJSONObj);
				}
			}

			if (buildinMaps.isEmpty()) {
				org.json.JSONObject buildinMapJSONObj = new org.json.JSONObject();
				buildinMapJSONObj.put(internetMapFlagKey, true);
				buildinMapJSONObj.put(internetMapNameKey, "CHINA_DARK");
				buildinMaps.put(buildinMapJSONObj);
			}

			mapViewConfig.put(buildinMapsKey, buildinMaps);

			// The coordinate display control is added, checked, only when the settings enable
			// displayCoords.
			if (iportalSetting != null && iportalSetting.mapViewerSetting != null
					&& iportalSetting.mapViewerSetting.displayCoords) {
				org.json.JSONObject coordDisplayObj = new org.json.JSONObject();
				coordDisplayObj.put("id", "displayCoords");
				coordDisplayObj.put("isCheck", true);
				JSONArray controls = new JSONArray();
				controls.put(coordDisplayObj);
				mapViewConfig.put("controls", controls);
			}

			propertiesDao.insertProperty("mapViewerConfig", mapViewConfig.toString());
		} catch (JSONException e) {
			logger.warn(e.getMessage());
			logger.debug("", e);
		}
	}

	/**
	 * Renames old tool identifiers to upper-case ones by text replacement across the whole stored
	 * JSON string. It is called only when the property exists, since the replaceAll calls need a
	 * non-null value. The keys are used as regular expressions, and since they contain only
	 * letters they match literally.
	 */
	private void replaceMapViewerToolNames() {
		Map<String, String> toolNames = Maps.newHashMap();
		toolNames.put("filesAdd", "FILE_ADD");
		toolNames.put("searchAdd", "SEARCH_ADD");
		toolNames.put("myPublicService", "MY_PUBLIC_SERVICE");
		toolNames.put("mapGallery", "MAP_GALLERY");
		toolNames.put("sampleService", "SAMPLE_SERVICE");

		toolNames.put("webAdd", "WEB_ADD");
		toolNames.put("addRest", "ADD_REST");
		toolNames.put("addWMS", "ADD_WMS");
		toolNames.put("addWMTS", "ADD_WMTS");
		toolNames.put("addMapService", "ADD_MAP_SERVICE");
		toolNames.put("addMarkerLayer", "ADD_MARKER_LAYER");

		String mapViewerConfig = propertiesDao.selectProperty("mapViewerConfig");
		for (Map.Entry<String, String> entry : toolNames.entrySet()) {
			mapViewerConfig = mapViewerConfig.replaceAll(entry.getKey(), entry.getValue());
		}

		propertiesDao.updateProperty("mapViewerConfig", mapViewerConfig);
	}

	/**
	 * Creates the insights config with one default internet base map, only when the property is
	 * missing and the version is null or older than V00_049.
	 */
	private void createInsightsConfig() {
		DBVersion currentVersion = getCurrentDbVersion();
		if (!propertiesDao.isPropertyExist("insightsConfig")
				&& (currentVersion == null || currentVersion.compareTo(DBVersion.V00_049) < 0)) {
			org.json.JSONObject insightsConfig = new org.json.JSONObject();
			JSONArray buildinMaps = new JSONArray();
			try {
				InternetBuildinMap defaultBuildinMap = BuildinMapUtil.getAppsDefaultInternetMapConfig(dataInsightsAppName);
				org.json.JSONObject buildinMapJSONObj = BuildinMapUtil.buildDefaultInternetMapJsonObject(defaultBuildinMap);
				buildinMaps.put(buildinMapJSONObj);
				insightsConfig.put(buildinMapsKey, buildinMaps);
				propertiesDao.insertProperty("insightsConfig", insightsConfig.toString());
			} catch (JSONException e) {
				logger.warn(e.getMessage());
				logger.debug(e.getMessage(), e);
			}
		}
	}

	/**
	 * 给 MapStudio 初始化默认底图信息
	 */
	private void createMapStudioConfig() {
		DBVersion currentVersion = getCurrentDbVersion();
		if (!propertiesDao.isPropertyExist("mapstudioConfig")
				&& (currentVersion == null || currentVersion.compareTo(DBVersion.V00_095) <= 0)) {
			org.json.JSONObject mapStudioConfig = new org.json.JSONObject();
			JSONArray buildinMaps = new JSONArray();
			try {
				InternetBuildinMap defaultBuildinMap = BuildinMapUtil.getAppsDefaultInternetMapConfig(mapStudioAppName);
				org.json.JSONObject buildinMapJSONObj = BuildinMapUtil.buildDefaultInternetMapJsonObject(defaultBuildinMap);
				buildinMaps.put(buildinMapJSONObj);
				mapStudioConfig.put(buildinMapsKey, buildinMaps);
				propertiesDao.insertProperty("mapstudioConfig", mapStudioConfig.toString());
			} catch (JSONException e) {
				logger.warn(e.getMessage());
				logger.debug(e.getMessage(), e);
			}
		}
	}

	/**
	 * Applies the public-directory migration for databases older than V00_049.
	 */
	private void upgradePublicDirectory() {
		DBVersion currentVersion = getCurrentDbVersion();
		if (currentVersion != null && currentVersion.compareTo(DBVersion.V00_049) < 0) {
			directoryInfoDao.upgradePublicDirectory();
		}
	}

	/**
	 * Backfills data-item creation times for databases older than V00_048.
	 */
	private void upgradeDataItemCreateTime() {
		DBVersion currentVersion = getCurrentDbVersion();
		if (currentVersion != null && currentVersion.compareTo(DBVersion.V00_048) < 0) {
			dataItemDao.upgradeCreateTime();
		}
	}

	/**
	 * Returns null when no version is stored or the stored string is not a DBVersion constant,
	 * since EnumUtils.getEnum returns null then. Callers differ on null: most skip their step,
	 * while steps such as createOracleIdSequences and insertSampleData treat it as a fresh
	 * database and run.
	 */
	private DBVersion getCurrentDbVersion() {
		String versionStr = propertiesDao.selectProperty("dbVersion");
		if (StringUtils.isBlank(versionStr)) {
			return null;
		}
		return EnumUtils.getEnum(DBVersion.class, versionStr);
	}
	
	/**
	 * Index set for newly created tables, chosen by exact, case-sensitive table name. Other tables
	 * get no index here.
	 */
	private void createTableIndexes(String tbName) {
		if(StringUtils.isNotEmpty(tbName)) {
			switch (tbName) {
			case "proxyserviceaccessrecords":
				createColumnIndex(tbName, "serviceId");
				createColumnIndex(tbName, "userName");
				break;
			case "tag":
				createColumnIndex(tbName, userNameKey);
				createColumnIndex(tbName, "tag");
				createColumnIndex(tbName, "resourceId");
				break;
			case "dataitems":
				createDataItemIndexes();
				break;
			case "service_subres":
				createColumnIndex(tbName, "service_id");
				createTextColumnIndex(tbName, "sub_res_url");
				break;
			case "oidc_authorization_grants":
				createColumnIndex(tbName, "sid");
				createColumnIndex(tbName, "refresh_token_jwt_id");
				createJointIndex(tbName, new String[]{"client_id", "username"}, "oidc_authorization_grants_client_id_username_joint");
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Creates a single-column index only when the column has none, which makes repeated calls
	 * idempotent.
	 */
	private void createColumnIndex(String tbName, String colName) {
		if (StringUtils.isNotEmpty(tbName) && StringUtils.isNotEmpty(colName)) {
			Set<String> indexes = dbStructureDao.getColumnIndex(tbName, colName);
			if (CollectionUtils.isEmpty(indexes)) {
				dbStructureDao.createTableIndex(tbName, colName);
			}
		}
	}
	
	/**
	 * Existence is checked by index name, not by columns. isNoneBlank requires every column name
	 * to be non-blank.
	 */
	private void createJointIndex(String tbName, String[] colNames, String indexName) {
		if (StringUtils.isNotEmpty(tbName) && StringUtils.isNoneBlank(colNames)) {
			boolean isExist =  dbStructureDao.indexExist(tbName, indexName);
			if (!isExist) {
				dbStructureDao.createTableJointIndex(tbName, colNames, indexName);
			}
		}
	}

	
	/**
	 * MySQL prefix index over the first `length` characters, created only when the column has no
	 * index.
	 */
	private void createFixedLengthIndexForMysql(String tbName, String colName, int length) {
		if (StringUtils.isNotEmpty(tbName) && StringUtils.isNotEmpty(colName) && length > 0) {
			Set<String> indexes = dbStructureDao.getColumnIndex(tbName, colName);
			if (CollectionUtils.isEmpty(indexes)) {
				dbStructureDao.createFixedLengthTableIndexForMysql(tbName, colName, length);
			}
		}
	}

	/**
	 * 初始化代理服务访问记录表索引
	 */
	private void createProxyServiceIndexes() {
		DBVersion currentVersion = getCurrentDbVersion();
		if (currentVersion != null && currentVersion.compareTo(DBVersion.V00_057) < 0) {
			createColumnIndex("proxyserviceaccessrecords", "serviceId");
			createColumnIndex("proxyserviceaccessrecords", "userName");
		}
	}

	/**
	 * Same rule as createProxyServiceIndexes, for the tag table below V00_070.
	 */
	private void createTagIndexes() {
		DBVersion currentVersion = getCurrentDbVersion();
		if (currentVersion != null && currentVersion.compareTo(DBVersion.V00_070) < 0) {
			createColumnIndex("tag", userNameKey);
			createColumnIndex("tag", "tag");
			createColumnIndex("tag", "resourceId");
		}
	}

	/**
	 * Recomputes total service visit counts below V00_053, but only when the online-mode check
	 * returns false and proxy access statistics are enabled.
	 */
	private void calculateServiceVisitCount() {
		if (!SupermapOnlineUtil.isSuperMapOL() && isAccessStatisticsEnabled()) {
			DBVersion currentVersion = getCurrentDbVersion();
			if (currentVersion != null && currentVersion.compareTo(DBVersion.V00_053) < 0) {
				serviceInfoDao.calculateServiceTotalVisitCount();
			}
		}
	}

	/**
	 * Recomputes total map visit counts for databases older than V00_058.
	 */
	private void calculateMapVisitCount() {
		DBVersion currentVersion = getCurrentDbVersion();
		if (currentVersion != null && currentVersion.compareTo(DBVersion.V00_058) < 0) {
			viewerMapDao.calculateMapTotalVisitCount();
		}
	}

	/**
	 * Returns false when the settings carry no serviceProxy section. The settings object itself
	 * must be non-null.
	 */
	private boolean isAccessStatisticsEnabled() {
		boolean enableAccessStatistics = false;
		IportalSetting settings = IportalSettingManager.getInstance().getIportalSetting();
		if (settings.serviceProxy != null) {
			enableAccessStatistics = settings.serviceProxy.enableAccessStatistics;
		}
		return enableAccessStatistics;
	}

	/**
	 * Below V00_059, rebuilds hourly user-count snapshots as a running total. Hourly counts of 3,
	 * 0 and 2 give snapshots of 3, 3 and 5. Times are parsed as "yyyy/MM/dd HH:mm" in the default
	 * time zone.
	 */
	private void upgradeUserCountSnapshots() {
		DBVersion currentVersion = getCurrentDbVersion();
		if (currentVersion != null && currentVersion.compareTo(DBVersion.V00_059) < 0) {
			Map<String, Object> params = new HashMap<>();
			List<String> userNames = IportalUserUtil.getLoginEnabledUserNames();
			params.put("intervalType", ChangeParameter.IntervalType.HOUR);
			params.put("userNames", userNames);
			List<AccumulatedCountInfo> accumulatedUserCounts = iportalUserDao.selectUserCountPerInterval(params);
			String dateFormat = "yyyy/MM/dd HH:mm";
			SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
			List<UserCountSnapShot> userCountSnapShots = new ArrayList<>();
			Integer userCount = 0;
			for (AccumulatedCountInfo accumulatedUserCount : accumulatedUserCounts) {
				if (StringUtils.isBlank(accumulatedUserCount.time)) {
					continue;
				}
				Date date = null;
				Long time;
				try {
					date = sdf.parse(accumulatedUserCount.time);
					time = date.getTime();
				} catch (ParseException e) {
					logger.warn(e.getMessage(), e);
					continue;
				}
				userCount += accumulatedUserCount.accumulatedCount;
				UserCountSnapShot snapShot = new UserCountSnapShot(time, userCount);
				userCountSnapShots.add(snapShot);
			}
			userCountSnapshotDao.insertUserCountSnapshots(userCountSnapShots);
		}
	}

	/**
	 * Below V00_072, builds cumulative hourly snapshots per resource type, with the total
	 * restarting at 0 for each type. From V00_059 on, only dashboard and insights-workspace counts
	 * are built. All snapshots are inserted in one call at the end.
	 */
	private void upgradeResourceCountSnapshots() {
		DBVersion currentVersion = getCurrentDbVersion();
		if (currentVersion != null && currentVersion.compareTo(DBVersion.V00_072) < 0) {
			String dateFormat = "yyyy/MM/dd HH:mm";
			SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
			List<ResourceCountSnapShot> resourceCountSnapShots = new ArrayList<>();

			List<ResourceEntity.ResourceType> resourceTypes = Arrays.asList(ResourceEntity.ResourceType.MAP,
					ResourceEntity.ResourceType.SERVICE, ResourceEntity.ResourceType.SCENE,
					ResourceEntity.ResourceType.DATA, ResourceEntity.ResourceType.APP,
					ResourceEntity.ResourceType.MAP_DASHBOARD, ResourceEntity.ResourceType.INSIGHTS_WORKSPACE);

			// 升级到v00_059版本后数据不需重复升级
			if (currentVersion.compareTo(DBVersion.V00_059) >= 0) {
				resourceTypes = Arrays.asList(ResourceEntity.ResourceType.MAP_DASHBOARD,
						ResourceEntity.ResourceType.INSIGHTS_WORKSPACE);
			}

			for (ResourceEntity.ResourceType resourceType : resourceTypes) {
				String tableName = IportalResourceUtil.getResourceTableNameByType(resourceType);
				// Types with no resource table are skipped.
				if (StringUtils.isBlank(tableName)) {
					continue;
				}
				Map<String, Object> params = new HashMap<>();
				params.put("tableName", tableName);
				params.put("intervalType", ChangeParameter.IntervalType.HOUR);
				List<AccumulatedCountInfo> accumulatedResourceCounts = multiTableDao.selectResCountPerInterval(params);
				Integer resourceCount = 0;
				for (AccumulatedCountInfo accumulatedResourceCount : accumulatedResourceCounts) {
					if (StringUtils.isBlank(accumulatedResourceCount.time)) {
						continue;
					}
					Date date = null;
					Long time;
					try {
						date = sdf.parse(accumulatedResourceCount.time);
						time = date.getTime();
					} catch (ParseException e) {
						logger.warn(e.getMessage(), e);
						continue;
					}
					resourceCount += accumulatedResourceCount.accumulatedCount;
					ResourceCountSnapShot snapShot = new ResourceCountSnapShot(resourceType, time, resourceCount);
					resourceCountSnapShots.add(snapShot);
				}
			}
			resourceCountSnapshotDao.insertResourceCountSnapshots(resourceCountSnapShots);
		}
	}

	/**
	 * Runs only when the property is missing and the config file has content. Layer infos are
	 * stored only if inserting the config returned true.
	 */
	private void createMapDashboardConfig() {
		if (!propertiesDao.isPropertyExist("mapDashboardConfig")) {
			String mapDashboardConfig = mapDashboardTools.getConfigFileContent();
			if (StringUtils.isNotBlank(mapDashboardConfig)) {
				if (propertiesDao.insertProperty("mapDashboardConfig", mapDashboardConfig)) {
					List<String> layerInfoIds = mapDashboardTools.getlayerInfoIds(mapDashboardConfig);
					if (CollectionUtils.isNotEmpty(layerInfoIds)) {
						insertLayerInfos(layerInfoIds);
					}
				}
			}
		}
	}

	private void insertLayerInfos(List<String> layerInfoIds) {
		for (String layerInfoId : layerInfoIds) {
			// Joining a one-element array returns that element, and a null element becomes "",
			// which the blank check below then skips.
			String id = StringUtils.join(new String[] { layerInfoId });
			if (StringUtils.isNotBlank(id)) {
				String layerInfo = mapDashboardTools.getLayerInfo(id);
				propertiesDao.insertProperty(layerInfoKeyPrefix + id, layerInfo);
			}
		}
	}

	/**
	 * Marks all data services as editable for databases older than V00_061.
	 */
	private void updateDataServicesEditable() {
		DBVersion currentVersion = getCurrentDbVersion();
		if (currentVersion != null && currentVersion.compareTo(DBVersion.V00_061) < 0) {
			dataItemServiceDao.updateEditableForDataServices(true);
		}
	}

	/**
	 * Below V00_067, moves the old service-apply rows into the new apply table and then drops the
	 * old table. Both steps run only when that table exists.
	 */
	private void upgradeServiceApplyInfos() {
		DBVersion currentVersion = getCurrentDbVersion();
		if (currentVersion != null && currentVersion.compareTo(DBVersion.V00_067) < 0 && tableExists("serviceapplyinfos")) {
            applyInfoDao.upgradeServiceApplyInfos();
            dbStructureDao.dropTable("serviceapplyinfos");
		}
	}

	/**
	 * A table counts as existing when its structure lookup returns at least one column. A blank
	 * name is never looked up.
	 */
	private boolean tableExists(String tableName) {
		return StringUtils.isNotBlank(tableName) && dbStructureDao.getTableStructure(tableName).size() > 0;
	}

	/**
	 * Applies the message object-type migration for databases older than V00_067.
	 */
	private void upgradeMessageObjectType() {
		DBVersion currentVersion = getCurrentDbVersion();
		if (currentVersion != null && currentVersion.compareTo(DBVersion.V00_067) < 0) {
			messageDao.upgradeMessageObjectType();
		}
	}

	/**
	 * Imports the DataViz config.json into the mapViewerConfig property once. When the app has a
	 * default internet map, the first buildinMaps entry is overwritten with its name and flag, and
	 * the file is re-serialized with pretty printing. Otherwise the file text is stored unchanged.
	 */
	private void importMapViewerConfigFromFile() {
		if (!propertiesDao.isPropertyExist("mapViewerConfig")) {
			String basePath = Tool.getApplicationPath("." + File.separator + "resources" + File.separator + dataVizAppName);
			File file = new File(basePath + File.separator + "config.json");
			if (file.exists()) {
				try {
					String configContent = FileUtils.readFileToString(file, "UTF-8");
					InternetBuildinMap defaultBuildinMap = BuildinMapUtil.getAppsDefaultInternetMapConfig(dataVizAppName);
					if (defaultBuildinMap != null) {
						// 设置底图信息
						ObjectMapper objectMapper = new ObjectMapper();
						JsonNode rootNode = objectMapper.readTree(configContent);

						JsonNode buildinMapsNode = rootNode.get(buildinMapsKey);
						boolean valid = buildinMapsNode.isArray() && !buildinMapsNode.isEmpty();
						if (valid) {
							ObjectNode buildinMapNode = (ObjectNode) buildinMapsNode.get(0);
							buildinMapNode.put(internetMapNameKey, defaultBuildinMap.internetMapName);
							buildinMapNode.put(internetMapFlagKey, defaultBuildinMap.isInternetMap);
						}

						configContent = objectMapper.writerWithDefaultPrettyPrinter().writeValueAsString(rootNode);
					}
					propertiesDao.insertProperty("mapViewerConfig", configContent);
				} catch (IOException e) {
					logger.warn(e.getMessage(), e);
				}
			} else {
				logger.warn("DataViz Config file does not exists.");
			}
		}
	}

	/**
	 * 升级旧版本的标签表
	 */
	private void upgradeOldTagTable() {
		DBVersion currentVersion = getCurrentDbVersion();
		if (currentVersion != null && currentVersion.compareTo(DBVersion.V00_068) < 0) {
			if (!tableExists("tag_map_services")) {
				return;
			}
			logger.info("Try to upgrade the old tag table {}.", "tag_map_services");
			Set<String> columnNames = dbStructureDao.getTableStructure("tag_map_services").keySet();
			columnNames.removeAll(Arrays.asList("id", "tag", userNameKey, "createTime"));
			Integer dataCount = tagDao.upgradeTags(columnNames);
			logger.info("The old tag table {} was successfully upgraded to the new table {}.", "tag_map_services", "tag");
			logger.info("{} tags have been upgraded.", dataCount);

			// Foreign keys are removed before the rename on every database except SQLite.
			IportalSetting settings = IportalSettingManager.getInstance().getIportalSetting();
			// 先删除旧表的外键
			if (settings != null && settings.dataSourceConnectionPoolInfo != null) {
				if (!settings.dataSourceConnectionPoolInfo.dbType.equals(DataSourceConnectionPoolInfo.DataBaseType.SQLITE)) {
					Set<String> fkNames = dbStructureDao.getTableForeignKeys("tag_map_services");
					dbStructureDao.deleteTableForeignKeys("tag_map_services", fkNames);
				}
			}

			String deprecatedTableName = "tag_map_services" + deprecatedTableSuffix
					+ LocalDate.now().toString().replace("-", "");
			dbStructureDao.alterTableName("tag_map_services", deprecatedTableName);
			logger.info("The old tag table {} has been renamed to {}.", "tag_map_services", deprecatedTableName);
		}
	}

	/**
	 * Below V00_076, sets each user's type. Users holding the ADMIN or PORTAL_USER role become
	 * CREATOR, and all others become VIEWER. Users come from the security manager, either paged
	 * from storage or all at once when security info is cached in memory.
	 */
	private void upgradeUserTypes() {
		DBVersion currentVersion = getCurrentDbVersion();
		if (currentVersion != null && currentVersion.compareTo(DBVersion.V00_076) < 0) {
			boolean cacheSecurityInfoToMemory = Manager.getInstance().getCacheSecurityInfoToMemory();
			List<User> users = null;
			if (!cacheSecurityInfoToMemory) {
				UserSearchParameter parameter = new UserSearchParameter();
				int pageSize = 300;
				parameter.currentPage = 1;
				parameter.pageSize = pageSize;

				// Pages of 300 until a short page. For 650 users the pages are 300, 300 and 50.
				// For exactly 600, a fourth call returns nothing and ends the loop.
				do {
					Page<User> page = Manager.getInstance().getPageUsers(parameter);
					users = page != null ? page.content : null;

					if (CollectionUtils.isNotEmpty(users)) {
						users.stream().forEach(e -> {
							IportalUser.UserType userType =
									CollectionUtils.containsAny(Arrays.asList(e.roles),
											Arrays.asList("ADMIN",
													"PORTAL_USER")) ? IportalUser.UserType.CREATOR : IportalUser.UserType.VIEWER;
							iportalUserDao.updateUserType(e.name, userType);
                        });

						// The page number advances only after a non-empty page, so an empty first
						// page ends the loop at once.
						parameter.currentPage++;
					}
				} while (CollectionUtils.isNotEmpty(users) && users.size() == pageSize);
			} else {
				List<User> allUsers = Manager.getInstance().getAllUsers();
				if (CollectionUtils.isNotEmpty(allUsers)) {
					allUsers.stream().forEach(e -> {
						IportalUser.UserType userType =
								CollectionUtils.containsAny(Arrays.asList(e.roles),
										Arrays.asList("ADMIN",
												"PORTAL_USER")) ? IportalUser.UserType.CREATOR : IportalUser.UserType.VIEWER;
						iportalUserDao.updateUserType(e.name, userType);
                    });
				}
			}
		}
	}

	/**
	 * Below V00_079, converts the old per-role admin permissions to the new model. Each role gets
	 * its converted permissions plus exactly one "portal:admin:generalPrivilege" entry. The old
	 * rows are deleted by role before the combined list is inserted.
	 */
	private void upgradeManagerPermissions() {
		DBVersion currentVersion = getCurrentDbVersion();
		if (currentVersion != null && currentVersion.compareTo(DBVersion.V00_079) < 0) {
			// 1. 取出旧版本的角色权限信息
			List<ManagerModulePermission> managerModulePermissions = managerPermissionDao.selectAllPermissions();
			if (CollectionUtils.isNotEmpty(managerModulePermissions)) {
				List<ManagerModulePermission> newPermissions = new ArrayList<>();
				Set<String> upgradeRoleNames = Sets.newConcurrentHashSet();
				for (ManagerModulePermission permission : managerModulePermissions) {
					String roleName = permission.roleName;
					// 将旧版本的权限转换到新版本的权限
					List<ManagerModulePermission> permissions = OldNewPermissionConverter.buildNewPermissions(permission);
					newPermissions.addAll(permissions);

					if (!upgradeRoleNames.contains(roleName)) {
						upgradeRoleNames.add(roleName);
						// 补充添加"登录后台"权限(portal:admin:generalPrivilege)
						ManagerModulePermission loginManager = new ManagerModulePermission(roleName, "portal:admin:generalPrivilege");
						newPermissions.add(loginManager);
					}
				}

				// 2. 删除旧权限
				for (String roleName : upgradeRoleNames) {
					managerPermissionDao.deletePermissionByRoleName(roleName);
				}

				// 3. 批量保存转换并整合后的权限集合
				managerPermissionDao.insertPermissions(newPermissions);
			}
		}
	}

	/**
	 * Seeds the homePage locale messages in two passes over JSON files in the web UI's locale
	 * folder. The first pass stores default supported languages verbatim and remembers the "en"
	 * text. The second pass stores any other supported language only after merging it against that
	 * default.
	 */
	private void insertHomePageLocales() {
		String localeFileFolder =
				Tool.getApplicationPath("." + File.separator + "resources" + File.separator + "web-ui" + File.separator + "config" + File.separator + "locales" + File.separator + "homePage");
		String child = "homePage";
		String defaultLocaleMsg = null;
		List<LocaleMessage> existLocaleMsgs = localesDao.selectLocaleMessages(null, child);
		List<String> existLocaleNames = new ArrayList<>();
		if (CollectionUtils.isNotEmpty(existLocaleMsgs)) {
			for (LocaleMessage localeMessage : existLocaleMsgs) {
				existLocaleNames.add(localeMessage.locale);
				if (StringUtils.equals(localeMessage.locale, "en")) {
					defaultLocaleMsg = localeMessage.message;
				}
			}
		}

		for (String locale : LocaleUtil.DEFAULT_SUPPORTED_LANGUAGES) {
			// Line breaks in the locale are replaced by spaces before it goes into a file path or
			// a log message.
			locale = RegExUtils.replaceAll(locale, "[\n\r]", " ");
			if (!existLocaleNames.contains(locale)) {
				File file = new File(localeFileFolder + File.separator + locale + jsonFileSuffix);
				if (file.exists()) {
					try {
						String message = FileUtils.readFileToString(file, StandardCharsets.UTF_8);
						if (StringUtils.equals(locale, "en")) {
							defaultLocaleMsg = message;
						}
						LocaleMessage localeMsg = new LocaleMessage(child, locale, message);
						localesDao.insertLocaleMessage(localeMsg);
						existLocaleNames.add(locale);
					} catch (IOException e) {
						logger.warn(e.getMessage(), e);
					}
				} else {
					logger.warn("HomePage locale file ({}" + jsonFileSuffix + ") does not exists.", locale);
				}
			}
		}

		// Locales stored in the first pass are in existLocaleNames and are not read again here.
		for (String locale : LocaleUtil.getSupportedLanguages()) {
			locale = RegExUtils.replaceAll(locale, "[\n\r]", " ");
			if (!existLocaleNames.contains(locale)) {
				File file = new File(localeFileFolder + File.separator + locale + jsonFileSuffix);
				if (file.exists()) {
					try {
						String message = FileUtils.readFileToString(file, StandardCharsets.UTF_8);
						// Nothing is stored when no "en" default is known, when the file is blank,
						// or when it fails JSON validation.
						if (StringUtils.isNotBlank(defaultLocaleMsg) && StringUtils.isNotBlank(message)) {
							// 将message对应的json做一下校验，避免非法的json被加载进数据库中
							if (JSONValidator.from(message).setSupportMultiValue(true).validate()) {
								String result = LocaleUtil.updateOtherLocaleMessageContent(defaultLocaleMsg, message);
								LocaleMessage localeMsg = new LocaleMessage(child, locale, result);
								localesDao.insertLocaleMessage(localeMsg);
							}
						}
					} catch (IOException e) {
						logger.warn(e.getMessage(), e);
					}
				} else {
					logger.warn("HomePage locale file ({}" + jsonFileSuffix + ") does not exists.", locale);
				}
			}
		}
	}

	/**
	 * Backfills apply-info update times for databases at V00_086 or older.
	 */
	private void upgradeApplyInfoUpdateTime() {
		DBVersion currentVersion = getCurrentDbVersion();
		if (currentVersion != null && currentVersion.compareTo(DBVersion.V00_086) <= 0) {
			applyInfoDao.upgradeUpdateTime();
		}
	}

	/**
	 * Up to V00_093, moves every public first-level directory under the root directory for its
	 * type. Example: MAP directories 5 and 7 with a MAP root of 100 become one move with parent
	 * 100 and children [5, 7]. Types without a root id are left in place.
	 */
	private void moveDirectoriesToRoots(Map<BasicDirInfo.DirectoryResourceType, Integer> rootDirIds) {
		DBVersion currentVersion = getCurrentDbVersion();
		if (currentVersion != null && currentVersion.compareTo(DBVersion.V00_093) <= 0) {
			DirectorySearchParameter searchParam = new DirectorySearchParameter();
			searchParam.dirLevel = 1;
			searchParam.isPersonal = false;
			searchParam.pageSize = Integer.MAX_VALUE;
			Page<BasicDirInfo> pager = directoryInfoDao.getDirectories(searchParam);
			if (pager == null || CollectionUtils.isEmpty(pager.content)) {
				return;
			}

			Map<BasicDirInfo.DirectoryResourceType, List<Integer>> dirIds2BeMoved = new HashMap<>();
			for (BasicDirInfo dir : pager.content) {
				BasicDirInfo.DirectoryResourceType resType = dir.dirType;
				dirIds2BeMoved.putIfAbsent(resType, new ArrayList<>());
				dirIds2BeMoved.get(resType).add(dir.id);
			}

			for (Map.Entry<BasicDirInfo.DirectoryResourceType, List<Integer>> entry : dirIds2BeMoved.entrySet()) {
				BasicDirInfo.DirectoryResourceType dirType = entry.getKey();
				Integer rootDirId = rootDirIds.get(dirType);
				if (rootDirId != null) {
					MoveDirOrResSetting dirMovement = new MoveDirOrResSetting();
					dirMovement.parentDirId = rootDirId;
					dirMovement.subDirIds = entry.getValue();
					dirMovement.updateTime = System.currentTimeMillis();
					directoryInfoDao.moveDirectory(dirMovement);
				}
			}
		}

	}


	/**
	 * 删除表mapdesigns的外键信息
	 * 并将表mapdesigns重命名为mapdesigns_deprecated_yyyyMMdd
	 */
	private void dropMapDesignForeignKeys() {
		DBVersion currentVersion = getCurrentDbVersion();
		if (currentVersion != null && currentVersion.compareTo(DBVersion.V00_095) < 0 && currentVersion.compareTo(DBVersion.V00_090) > 0) {
			IportalSetting settings = IportalSettingManager.getInstance().getIportalSetting();
			if (settings != null && settings.dataSourceConnectionPoolInfo != null) {
				if (!settings.dataSourceConnectionPoolInfo.dbType.equals(DataSourceConnectionPoolInfo.DataBaseType.SQLITE)) {
					Set<String> fkNames = dbStructureDao.getTableForeignKeys("mapdesigns");
					if (fkNames.size() > 0) {
						dbStructureDao.deleteTableForeignKeys("mapdesigns", fkNames);
					}

					fkNames.clear();
					Set<String> permissionfkNames = dbStructureDao.getTableForeignKeys("permission");

					Set<String> list = new HashSet<>();

					//表permission中存在指向mapdesigns的外键时,删除表permission的外键
					permissionfkNames.forEach(fk -> {
						if (StringUtils.contains(fk, "mapdesign")) {
							list.add(fk);
						}

					});
					if (list.size() > 0) {
						dbStructureDao.deleteTableForeignKeys("permission", list);
					}
				}
			}

			String deprecatedTableName = "mapdesigns" + deprecatedTableSuffix
					+ LocalDate.now().toString().replace("-", "");
			Map<String, DBColumnInfo> mapdesingsData = dbStructureDao.getTableStructure("mapdesigns");
			if (mapdesingsData != null && mapdesingsData.size() > 0) {
				dbStructureDao.alterTableName("mapdesigns", deprecatedTableName);
				logger.info("The old tag table {} has been renamed to {}.", "mapdesigns", deprecatedTableName);
			}

		}
	}

	/**
	 * Applies the app check-status migration for databases at V00_095 or older.
	 */
	private void upgradeAppCheckStatus() {
		DBVersion dbVersion = getCurrentDbVersion();
		if (dbVersion != null && dbVersion.compareTo(DBVersion.V00_095) <= 0) {
			iportalAppDao.upgradeAppCheckStatus();
		}
	}

	/**
	 * Alters the data-item size column type for databases at V00_099 or older.
	 */
	private void alterDataItemsSizeType()  {
		DBVersion dbVersion = getCurrentDbVersion();
		if (dbVersion != null && dbVersion.compareTo(DBVersion.V00_099) <= 0) {
			dbStructureDao.alterDataItemsSizeType();
		}
	}
    /**
     * Loads the monitor node config once immediately, then watches the config directory for
     * changes to that one file name. Only changes to an existing file trigger a reload, because
     * the other adaptor callbacks are empty. A failed start is logged and does not stop the
     * caller.
     */
    private void startMonitorConfigWatcher() {
        File watchDir = new File(Tool.getConfigPath());
    	File monitorConfigFile = new File(watchDir, monitorConfigFileName);
    	upgradeMonitorNodes(monitorConfigFile);
    	FileAlterationObserver observer = new FileAlterationObserver(watchDir, file -> StringUtils.equals(file.getName(), monitorConfigFileName));
		FileAlterationListenerAdaptor listener = new FileAlterationListenerAdaptor() {
			@Override
			public void onFileChange(File file) {
				upgradeMonitorNodes(file);
			}
		};
		observer.addListener(listener);
		fileAlterationMonitor = new FileAlterationMonitor();
		fileAlterationMonitor.addObserver(observer);
		try {
			fileAlterationMonitor.start();
		} catch (Exception e) {
			logger.warn("Failed to start iportal-monitor.xml monitor.", e);
			logger.debug(e.getMessage(), e);
		}
    }

	/**
	 * Deletes recent-resource records older than local midnight today minus 29 days, using the
	 * system default time zone. Records from later in that day are kept.
	 */
	private void deleteOldUserRecentRecords() {
		long interval = TimeUnit.DAYS.toMillis(29);
		ZonedDateTime thisMorning = ZonedDateTime.now().withHour(0).withMinute(0).withSecond(0).withNano(0);
		userRecentResourceDao.deleteResourceOperationRecordsBeforeTime(thisMorning.toInstant().toEpochMilli() - interval);
	}

    /**
     * Replaces the whole monitor node table with the nodes parsed from the file. Parsing runs
     * before the delete, so an invalid file logs a warning and leaves the stored nodes as they
     * were. A missing file changes nothing.
     */
    private void upgradeMonitorNodes(File monitorConfigFile) {
    	if (monitorConfigFile != null && monitorConfigFile.exists()) {
            MonitorConfigParse parser = new MonitorConfigParse(monitorConfigFile);
            try {
				parser.parse();
				List monitorNodes =  parser.getMonitorNodeInfos();
				monitorNodeInfoDao.deleteAllMonitorNodeInfos();
				if (CollectionUtils.isNotEmpty(monitorNodes)) {
					monitorNodeInfoDao.insertMonitorNodeInfos(monitorNodes);
				}
			} catch (InvalidConfigException e) {
				logger.warn(e.getMessage(), e);
			}
        }
    }

	private void upgradeSceneAccessRecords() {
		DBVersion currentVersion = getCurrentDbVersion();
		if (currentVersion != null && currentVersion.compareTo(DBVersion.V00_101) <= 0) {
			List<SceneInfo> sceneAccessInfos = sceneInfoDao.selectSceneInfosVisitCountGt0();
			if (CollectionUtils.isNotEmpty(sceneAccessInfos)) {
				List<SceneAccessRecord> records = new ArrayList<>();
				long currentTime = System.currentTimeMillis();
				String guestIp = "0.0.0.0";
				for (SceneInfo sceneVisit : sceneAccessInfos) {
					for (int i = 0; i < sceneVisit.visitCount; i++) {
						SceneAccessRecord record = new SceneAccessRecord(sceneVisit.id, "GUEST", guestIp, currentTime);
						records.add(record);
						if (records.size() % accessRecordBatchSize == 0) {
							sceneInfoDao.insertAccessRecords(records);
							records.clear();
						}
					}
				}
				sceneInfoDao.insertAccessRecords(records);
			}
		}
	}

	/**
	 * For versions from V00_085 up to but not including V00_103, turns each key's comma-separated
	 * serviceIds into quota rows. The rows copy the key's max count, its max-count type and its
	 * used count. Only numeric ids of services that still exist are kept, so "3,x,9" with service
	 * 9 deleted yields one row, for 3.
	 */
	private void upgradeKeyMaxCounts() {
		DBVersion currentVersion = getCurrentDbVersion();
		if (currentVersion != null && currentVersion.compareTo(DBVersion.V00_085) >= 0 && currentVersion.compareTo(DBVersion.V00_103) < 0) {
			// 升级所有keycode数据
			List<KeyInfo> keys = keyDao.selectAllKeyInfos();
			List<KeyResourceQuotaInfo> quotas = Lists.newArrayList();
			List<Integer> keyIds = Lists.newArrayList();

			for (KeyInfo key : keys) {
				if (StringUtils.isEmpty(key.serviceIds)) {
					continue;
				}

				keyIds.add(key.id);
				String[] serviceIds = StringUtils.split(key.serviceIds, ",");

				for (String serviceId : serviceIds) {
					if (StringUtils.isNumeric(serviceId)) {
						int id = Integer.parseInt(serviceId);
						if (serviceInfoDao.selectServicesIsExist(Lists.newArrayList(id))) {
							KeyResourceQuotaInfo quota = new KeyResourceQuotaInfo();
							quota.keycodeId = key.id;
							quota.resourceId = id;
							quota.resourceType = KeyResourceTypeEnum.SERVICE;
							quota.maxCount = key.maxCount;
							quota.maxCountType = key.maxCountType;
							quota.usedCount = key.usedCount;

							quotas.add(quota);
						}
					}
				}
			}

			// 获取待审核的提额申请
			ResourceApplySearchParameter searchParam = new ResourceApplySearchParameter();
			// Pending max-count applications are read before the old apply table is cleared below.
			// This order keeps them so they can be re-inserted against keycode ids.
			searchParam.resourceIds = keyIds.toArray(new Integer[keyIds.size()]);
			searchParam.resourceTypes.add(ResourceEntity.ResourceType.KEY_MAXCOUNT);
			searchParam.applyStatuses = new ResourceApplyInfo.ApplyStatus[] { ResourceApplyInfo.ApplyStatus.WAITING };
			searchParam.pageSize = -1;
			List<MaxCountApplyInfo> maxcountApplies = resourceApplyInfoDao.selectKeyMaxCountApplyInfos(searchParam).content;

			keycodeResourceDao.insertKeycodeResourceInfos(quotas);
			// 删除各key的访问计数信息
			for (KeyInfo key : keys) {
				AccessCountSearchParameter parameter = new AccessCountSearchParameter(AccessCountSearchParameter.AccessCountType.SINGLE_KEY);
				parameter.searchId = key.id;
				accessCountDao.deleteAccessCountInfo(parameter);
			}

			// 清空旧的提额申请表
			dbStructureDao.clearTable("key_maxcount_apply_info");

			// 迁移提额申请信息
			if (CollectionUtils.isEmpty(maxcountApplies)) {
				return;
			}

			for (MaxCountApplyInfo newApply : maxcountApplies) {
				resourceApplyInfoDao.insertMaxCountApplyInfoByKeycodeId(newApply);
			}
		}

	}
	/**
	 * Applies the old access-record migration for databases at V00_104 or older.
	 */
	private void upgradeOldAccessRecords() {
		DBVersion dbVersion = getCurrentDbVersion();
		if (dbVersion != null && dbVersion.compareTo(DBVersion.V00_104) <= 0) {
			viewerMapDao.upgradeOldAccessRecords();
		}
	}
	/**
	 * Used only when the dataitems table is newly created, via createTableIndexes.
	 */
	private void createDataItemIndexes() {
		createDataItemMd5Index();
		createColumnIndex("dataitems", "type");
	}

	/**
	 * MD5 index variant per database. Oracle gets none, MySQL gets a 32-character prefix index, DM
	 * gets a text-column index, and all others get a plain index.
	 */
	private void createDataItemMd5Index() {
		if (!dataSourceConnectionPoolInfo.dbType.equals(DataSourceConnectionPoolInfo.DataBaseType.ORACLE)) {
			if (dataSourceConnectionPoolInfo.dbType.equals(DataSourceConnectionPoolInfo.DataBaseType.MYSQL)) {
				// MD5一般为32位
				createFixedLengthIndexForMysql("dataitems", "MD5", 32);
			} else if (DataSourceConnectionPoolInfo.DataBaseType.DM.equals(dataSourceConnectionPoolInfo.dbType)) {
				createTextColumnIndex("dataitems", "MD5");
			} else {
				createColumnIndex("dataitems", "MD5");
			}
		}
	}

	/**
	 * DM needs a dedicated statement for indexing a text column. Every other database falls back
	 * to createColumnIndex. Both paths create an index only when none exists.
	 */
	private void createTextColumnIndex(String tbName, String colName) {
		if (StringUtils.isNotEmpty(tbName) && StringUtils.isNotEmpty(colName)) {
			if (DataSourceConnectionPoolInfo.DataBaseType.DM.equals(dataSourceConnectionPoolInfo.dbType)) {
				Set<String> indexes = dbStructureDao.getColumnIndex(tbName, colName);
				if (indexes.isEmpty()) {
					dbStructureDao.createDMTableIndexForTEXTColumn(tbName, colName);
				}
			} else {
				createColumnIndex(tbName, colName);
			}
		}
	}

	/**
	 * Creates the service_subres indexes for databases older than V00_108.
	 */
	private void createServiceSubresIndexes() {
		DBVersion dbVersion = getCurrentDbVersion();
		if (dbVersion != null && dbVersion.compareTo(DBVersion.V00_108) < 0) {
			createColumnIndex("service_subres", "service_id");
			createTextColumnIndex("service_subres", "sub_res_url");
		}
	}

	/**
	 * Creates the joint index under its alias name, and the existence check uses the same alias,
	 * so repeated runs add no duplicates.
	 */
	private void createPermissionJointIndex() {
		DBVersion dbVersion = getCurrentDbVersion();
		if (dbVersion != null && dbVersion.compareTo(DBVersion.V00_113) < 0) {
			createJointIndex("permission", new String[]{"permissionType", "dataId"}, indexNameAliases.get(permissionJointIndexName));
		}
	}

	/**
	 * Indexes resource_quota.user_name for databases older than V00_110.
	 */
	private void createResourceQuotaIndex() {
		DBVersion dbVersion = getCurrentDbVersion();
		if (dbVersion != null && dbVersion.compareTo(DBVersion.V00_110) < 0) {
			createColumnIndex("resource_quota", "user_name");
		}
	}
	
	/**
	 * Up to V00_114, or with no stored version, copies the base-map entries of the three app
	 * configs into the built-in map table. The set is shared across the three properties, so an
	 * entry repeated in several configs is inserted once.
	 */
	private void insertBuildinMapsFromProperties() {
		DBVersion dbVersion = getCurrentDbVersion();
		if (dbVersion == null || dbVersion.compareTo(DBVersion.V00_114) <= 0) {
            HashSet<Integer> md5s = new HashSet<>();
			insertBuildinMapsFromProperty(md5s,"mapViewerConfig");
			insertBuildinMapsFromProperty(md5s,"insightsConfig");
			insertBuildinMapsFromProperty(md5s,"mapstudioConfig");
		}
	}

	/**
	 * Each valid entry is keyed by its JSONObject hashCode, which fastjson derives from the
	 * entry's content. An entry whose hash is already in the set is not inserted again.
	 */
	private void insertBuildinMapsFromProperty(Set<Integer> md5s, String propertyName) {
		String propertyValue = propertiesDao.selectProperty(propertyName);
		if (StringUtils.isNotBlank(propertyValue) && JSONValidator.from(propertyValue).setSupportMultiValue(true).validate()) {
			JSONObject buildinMapObj = JSON.parseObject(propertyValue);
			com.alibaba.fastjson.JSONArray buildinMaps = buildinMapObj.getJSONArray(buildinMapsKey);
			if (buildinMaps != null && !buildinMaps.isEmpty()) {
				for (int i = 0; i < buildinMaps.size(); ++i) {
					JSONObject buildinMap = buildinMaps.getJSONObject(i);
					if(!BuildinMapUtil.isValidBuildinMap(buildinMap)){
						continue;
					}
					int md5 = buildinMap.hashCode();
					if(!md5s.contains(md5)){
						BuildinMapDO bmdo = new BuildinMapDO(buildinMap.toJSONString(),md5);
						buildinMapDao.insertBuildinMap(bmdo);
						md5s.add(md5);
					}
				}

			}
		}
	}

	/**
	 * For databases older than V00_118, or with no version, inserts a sample map and two sample
	 * notebooks, except on SQLite. Each resource gets GUEST read access plus delete access for the
	 * built-in owner account created by ensureBuiltinUsers.
	 */
	private void insertSampleData(){
		DBVersion dbVersion = getCurrentDbVersion();
		if(dbVersion == null || dbVersion.compareTo(DBVersion.V00_118) < 0){
			if(DataSourceConnectionPoolInfo.DataBaseType.SQLITE!=dataSourceConnectionPoolInfo.dbType){
				List<IportalAuthorizeEntity> guestRead =new ArrayList<>();
				IportalAuthorizeEntity entity=new IportalAuthorizeEntity();
				entity.entityName="GUEST";
				entity.entityType=IportalAuthorizeEntityBase.EntityType.USER;
				entity.permissionType=IportalAuthorizeEntity.PermissionType.READ;
				guestRead.add(entity);

				List<IportalAuthorizeEntity> superMapClound =new ArrayList<>();
				entity=new IportalAuthorizeEntity();
				entity.entityName="supermap_cloud";
				entity.entityType=IportalAuthorizeEntityBase.EntityType.USER;
				entity.permissionType=IportalAuthorizeEntity.PermissionType.DELETE;
				superMapClound.add(entity);

				insertSampleMap(guestRead,superMapClound);
				insertSampleNotebook(guestRead,superMapClound);
			}
		}
	}

	/**
	 * Inserts the map row first. viewerMap.id is read right after insertMap for the web map JSON,
	 * the tag and both permission inserts, so these depend on the insert filling in the id.
	 */
	public void insertSampleMap(List<IportalAuthorizeEntity> guestUser, List<IportalAuthorizeEntity> cloudUser){
		String title="中国暗色地图";
		ViewerMap viewerMap=new ViewerMap();
		viewerMap.userName="supermap_cloud";
		viewerMap.title=title;
		viewerMap.thumbnail="${iportalDirectoryServicesRootUrl}/../web/static/portal/img/map/china-dark.png";
		viewerMap.center=new Point2D(0.0,0.0);
		viewerMap.epsgCode=3857;
		viewerMap.sourceType= SourceType.CHINA_DARK;
		viewerMap.createTime=1600999450972L;
		viewerMap.updateTime=1600999450972L;
		viewerMap.checkStatus= CheckStatus.SUCCESSFUL;
		viewerMapDao.insertMap(viewerMap);

		String map="{\"extent\":{\"leftBottom\":{\"x\":-2.0037508342789244E7,\"y\":-2.0037508342789136E7},\"rightTop\":{\"x\":2.0037508342789244E7,\"y\":2.003750834278908E7}},\"maxScale\":\"1:144447.927468\",\"level\":0,\"center\":{\"x\":0.0,\"y\":0},\"baseLayer\":{\"layerType\":\"TILE\",\"visible\":true,\"name\":\"中国暗色地图\",\"url\":\"https://maptiles.supermapol.com/iserver/services/map_China/rest/maps/China_Dark\"},\"layers\":[],\"projection\":\"EPSG:3857\",\"minScale\":\"1:591658710.909131\",\"title\":\"中国暗色地图\",\"version\":\"2.2.1\"}";
		// The web map JSON is saved under the new map's id, which links the map row to its
		// content.
		webMapDao.save(viewerMap.id,map);

		List<String> tags=new ArrayList<>();
		tags.add(title);

		// The map title doubles as its only tag.
		tagDao.insertTags("supermap_cloud",tags, TagType.MAP,viewerMap.id);

		iportalPermissionDao.insertPermissions(ResourceEntity.ResourceType.MAP,viewerMap.id,guestUser);

		iportalPermissionDao.insertPermissions(ResourceEntity.ResourceType.MAP,viewerMap.id,cloudUser);
	}

	/**
	 * Inserts both notebooks before any permission. Each notebook's id is read after
	 * insertNotebook, and each notebook gets the guest and owner entries.
	 */
	public void insertSampleNotebook(List<IportalAuthorizeEntity> guestUser, List<IportalAuthorizeEntity> cloudUser){
		String name="example_query_data";
		String description="该notebook演示了对UDB数据的范围、属性、距离、空间查询。";
		String content="{\"nbformat_minor\":4,\"metadata\":{\"language_info\":{\"pygments_lexer\":\"ipython3\",\"nbconvert_exporter\":\"python\",\"codemirror_mode\":{\"name\":\"ipython\",\"version\":3},\"name\":\"python\",\"mimetype\":\"text/x-python\",\"file_extension\":\".py\",\"version\":\"3.6.6\"},\"kernelspec\":{\"name\":\"python3\",\"language\":\"python\",\"display_name\":\"Python 3\"}},\"cells\":[{\"outputs\":[],\"metadata\":{},\"source\":\"from iobjectspy import (Point2D,\\n                        QueryParameter,\\n                        open_datasource,\\n                        create_datasource,\\n                        SpatialQueryMode)\\nimport os\\n\\n# 设置示例数据路径\\nexample_data_dir = '../sampledata'\\n\\n# 设置结果输出路径\\nout_dir = os.path.join('./', 'out')\\n\\nif not os.path.exists(out_dir):\\n    os.makedirs(out_dir)\\n\\n\\ndef _write_result_recordset(recordset):\\n    \\\"\\\"\\\"将查询的结果记录集写入数据源中\\\"\\\"\\\"\\n\\n    record_out_path = os.path.join(out_dir, 'out_query_data.udb')\\n    if not os.path.exists(record_out_path):\\n        ds = create_datasource(record_out_path)\\n    else:\\n        ds = open_datasource(record_out_path)\\n    assert ds is not None, '打开结果数据源失败'\\n\\n    result_dt = ds.write_recordset(recordset, out_dataset_name=recordset.dataset.name + '_query')\\n\\n    if result_dt is not None:\\n        print('写入查询结果记录集到数据集 ' + ds.connection_info.server + '|' + result_dt.name + '\u3000成功')\\n    else:\\n        print('写入查询结果记录集失败')\\n    ds.close()\\n\\n\\ndef attribute_filter_query_test():\\n    \\\"\\\"\\\"对数据集 landr 进行属性查询,并将查询结果输出到结果数据源中\\\"\\\"\\\"\\n\\n    ds = open_datasource(os.path.join(example_data_dir, 'example_data.udb'))\\n    assert ds is not None, '打开数据源失败'\\n\\n    dataset = ds['landr']\\n    assert dataset is not None, '获取数据集失败'\\n\\n    recordset = dataset.query_with_filter('R_AREA > 500 and R_AREA < 5000', cursor_type='STATIC')\\n    assert recordset is not None, '查询记录集失败'\\n\\n    print('属性查询结果记录数为: ' + str(recordset.get_record_count()))\\n\\n    _write_result_recordset(recordset)\\n\\n    ds.close()\\n\\n\\ndef bounds_query_test():\\n    \\\"\\\"\\\"对数据集 landr 进行地理范围查询,并将查询结果输出到结果数据源中\\\"\\\"\\\"\\n\\n    ds = open_datasource(os.path.join(example_data_dir, 'example_data.udb'))\\n    assert ds is not None, '打开数据源失败'\\n\\n    dataset = ds['landr']\\n    assert dataset is not None, '获取数据集失败'\\n\\n    rc = ds['adminR'].get_geometries('SmID == 2')[0].bounds\\n    recordset = dataset.query_with_bounds(rc, cursor_type='STATIC')\\n    assert recordset is not None, '查询记录集失败'\\n\\n    print('范围查询结果记录数为: ' + str(recordset.get_record_count()))\\n\\n    _write_result_recordset(recordset)\\n\\n    ds.close()\\n\\n\\ndef distance_query_test():\\n    \\\"\\\"\\\"对数据集 landp 进行距离查询, 查询距离为100米, 并将查询结果输出到结果数据源中\\\"\\\"\\\"\\n\\n    ds = open_datasource(os.path.join(example_data_dir, 'example_data.udb'))\\n    assert ds is not None, '打开数据源失败'\\n\\n    dataset = ds['landp']\\n    assert dataset is not None, '获取数据集失败'\\n\\n    recordset = dataset.query_with_distance(Point2D(315.782892179537, 260.119529494306), 100, unit='Meter',\\n                                            cursor_type='STATIC')\\n    assert recordset is not None, '查询记录集失败'\\n\\n    print('距离查询结果记录数为: ' + str(recordset.get_record_count()))\\n\\n    _write_result_recordset(recordset)\\n\\n    ds.close()\\n\\n\\ndef spatial_query_test():\\n    \\\"\\\"\\\"对数据集 landp 进行空间查询查询, 并将查询结果输出到结果数据源中\\\"\\\"\\\"\\n\\n    ds = open_datasource(os.path.join(example_data_dir, 'example_data.udb'))\\n    assert ds is not None, '打开数据源失败'\\n\\n    dataset = ds['landp']\\n    assert dataset is not None, '获取数据集失败'\\n\\n    query_geo = ds['adminR'].get_geometries('SmID == 2')[0]\\n    query_parameter = (QueryParameter().set_spatial_query_mode(SpatialQueryMode.CONTAIN).\\n                       set_spatial_query_object(query_geo).set_cursor_type('static'))\\n\\n    recordset = dataset.query(query_parameter)\\n\\n    assert recordset is not None, '查询记录集失败'\\n\\n    print('空间查询结果记录数为: ' + str(recordset.get_record_count()))\\n\\n    _write_result_recordset(recordset)\\n\\n    ds.close()\\n\\n\\nif __name__ == '__main__':\\n    # 属性查询\\n    attribute_filter_query_test()\\n\\n    # 范围查询\\n    bounds_query_test()\\n\\n    # 距离查询\\n    distance_query_test()\\n\\n    # 空间查询\\n    spatial_query_test()\\n\",\"cell_type\":\"code\"}],\"nbformat\":4}";
		Notebook notebook1=new Notebook();
		notebook1.name=name;
		notebook1.userName="supermap_cloud";
		notebook1.description=description;
		notebook1.createTime=1598859919084L;
		notebook1.updateTime=1598859919084L;
		notebook1.content=content;
		notebookDao.insertNotebook(notebook1);

		name="example_density_analyst";
		description="该notebook演示了点密度和核密度分析。";
		content="{\"nbformat_minor\":4,\"metadata\":{\"language_info\":{\"pygments_lexer\":\"ipython3\",\"nbconvert_exporter\":\"python\",\"codemirror_mode\":{\"name\":\"ipython\",\"version\":3},\"name\":\"python\",\"mimetype\":\"text/x-python\",\"file_extension\":\".py\",\"version\":\"3.6.6\"},\"kernelspec\":{\"name\":\"python3\",\"language\":\"python\",\"display_name\":\"Python 3\"}},\"cells\":[{\"outputs\":[],\"metadata\":{},\"source\":\"from iobjectspy import (kernel_density,\\n                        point_density)\\nimport os\\nimport sys\\n\\n# 设置示例数据路径\\nexample_data_dir = '../sampledata'\\n\\n# 设置结果输出路径\\nout_dir = os.path.join('./', 'out')\\n\\nif not os.path.exists(out_dir):\\n    os.makedirs(out_dir)\\n\\n\\ndef progress_func(step_event):\\n    sys.stdout.write('%s,%s %d %%\\\\n' % (step_event.title, step_event.message, step_event.percent))\\n\\n\\ndef kernel_density_test():\\n    \\\"\\\"\\\"核密度分析,搜索半径为 0.005 \\\"\\\"\\\"\\n    result = kernel_density(os.path.join(example_data_dir, 'example_data.udb/taxi'), 'passenger_count', 0.005, 0.001,\\n                            out_data=os.path.join(out_dir, 'out_density_analyst.udb'), progress=progress_func)\\n\\n    if result is not None:\\n        if isinstance(result, str):\\n            print('核密度分析成功,结果数据集为 ' + result)\\n        else:\\n            print('核密度分析成功,结果数据集为 ' + result.name)\\n    else:\\n        print('核密度失败')\\n\\n\\ndef point_density_test():\\n    \\\"\\\"\\\"点密度分析\uff0c邻域形状为 CIRCLE, 邻域半径为 0.005,\\\"\\\"\\\"\\n\\n    result = point_density(os.path.join(example_data_dir, 'example_data.udb/taxi'), 'passenger_count', 0.001,\\n                           'CIRCLE,0.005', 'MAP', out_data=os.path.join(out_dir, 'out_density_analyst.udb'),\\n                           progress=progress_func)\\n\\n    if result is not None:\\n        if isinstance(result, str):\\n            print('点密度分析成功, 结果数据集为 ' + result)\\n        else:\\n            print('点密度分析成功, 结果数据集为 ' + result.name)\\n    else:\\n        print('点密度失败')\\n\\n\\nif __name__ == '__main__':\\n    #  核密度\\n    kernel_density_test()\\n\\n    # 点密度\\n    point_density_test()\\n\",\"cell_type\":\"code\"}],\"nbformat\":4}";
		Notebook notebook2=new Notebook();
		notebook2.name=name;
		notebook2.userName="supermap_cloud";
		notebook2.description=description;
		notebook2.createTime=1598860020671L;
		notebook2.updateTime=1598860020671L;
		notebook2.content=content;
		notebookDao.insertNotebook(notebook2);

		iportalPermissionDao.insertPermissions(ResourceEntity.ResourceType.NOTEBOOK,notebook1.id,guestUser);

		iportalPermissionDao.insertPermissions(ResourceEntity.ResourceType.NOTEBOOK,notebook1.id,cloudUser);

		iportalPermissionDao.insertPermissions(ResourceEntity.ResourceType.NOTEBOOK,notebook2.id,guestUser);

		iportalPermissionDao.insertPermissions(ResourceEntity.ResourceType.NOTEBOOK,notebook2.id,cloudUser);
	}

	/**
	 * Stops the monitor-config watcher if startMonitorConfigWatcher created one. A stop failure is
	 * only logged at debug level.
	 */
	public void destroy() {
		if (fileAlterationMonitor != null) {
			try {
				fileAlterationMonitor.stop();
			} catch (Exception ex) {
				logger.debug("Exception happens when stopping FileAlterationMonitor in DBStructureUpgrader." + ex.getMessage());
			}
		}
	}

	/**
	 * Below V00_129, migrates the old checkinfos table into resource_check_info and renames the
	 * old table. Databases at V00_096 or later are passed true as hasLegacyCloneFlag.
	 */
	private void upgradeCheckInfos() {
		DBVersion currentVersion = getCurrentDbVersion();

		if (currentVersion != null && currentVersion.compareTo(DBVersion.V00_129) < 0) {
			if (!tableExists("checkinfos")) {
				return;
			}
			logger.info("Try to upgrade the old checkinfos table {}.", "checkinfos");

			boolean hasLegacyCloneFlag = currentVersion.compareTo(DBVersion.V00_096) >= 0;

			Integer dataCount = checkInfoDao.upgradeCheckInfos(hasLegacyCloneFlag);
			logger.info("The old checkinfos table {} was successfully upgraded to the new table {}.", "checkinfos", "resource_check_info");
			logger.info("{} checkinfos have been upgraded.", dataCount);

			// Foreign keys are dropped before the rename, except on SQLite and Oracle.
			IportalSetting settings = IportalSettingManager.getInstance().getIportalSetting();
			// 先删除旧表的外键
			if (settings != null && settings.dataSourceConnectionPoolInfo != null) {
				if (!settings.dataSourceConnectionPoolInfo.dbType.equals(DataSourceConnectionPoolInfo.DataBaseType.SQLITE)
					&& !settings.dataSourceConnectionPoolInfo.dbType.equals(DataSourceConnectionPoolInfo.DataBaseType.ORACLE)) {

					Set<String> fkNames = dbStructureDao.getTableForeignKeys("checkinfos");
					dbStructureDao.deleteTableForeignKeys("checkinfos", fkNames);
				}
			}

			String deprecatedTableName = "checkinfos" + deprecatedTableSuffix
				+ LocalDate.now().toString().replace("-", "");
			dbStructureDao.alterTableName("checkinfos", deprecatedTableName);
			logger.info("The old checkinfo table {} has been renamed to {}.", "checkinfos", deprecatedTableName);
		}
	}
}
