/*
 * Builds, compares, opens and caches datasources for the processes module. Connection strings or
 * key/value maps become DatasourceConnectionInfo objects. tryOpenDatasource opens one by first
 * asking ConvertorUtils for an existing Datasource, and otherwise opens it directly and registers
 * it in the GPA datasource cache. getCachedDatasource(DatasourceConnectionInfo) finds cache
 * entries with isConnectionEquals, which compares the read-only flag, engine type, server and, for
 * databases, the database name and user. Fixed engine-type tables sort engines into file and
 * database kinds, and file suffixes are mapped to engines from the engine infos loaded in
 * Environment.
 */
package com.torrerio.iobjects.processes.utils;

import cn.hutool.core.io.FileUtil;
import cn.hutool.core.map.MapUtil;
import cn.hutool.core.net.NetUtil;
import cn.hutool.core.text.CharSequenceUtil;
import cn.hutool.core.util.ArrayUtil;
import cn.hutool.core.util.NumberUtil;
import cn.hutool.core.util.StrUtil;

import com.torrerio.data.Dataset;
import com.torrerio.data.DatasetType;
import com.torrerio.data.Datasets;
import com.torrerio.data.Datasource;
import com.torrerio.data.DatasourceConnectionInfo;
import com.torrerio.data.EngineFamilyType;
import com.torrerio.data.EngineInfo;
import com.torrerio.data.EngineType;
import com.torrerio.data.Environment;
import com.torrerio.iobjects.common.convertor.ConvertorUtils;
import com.torrerio.iobjects.common.inputparams.CompressTifType;
import com.torrerio.iobjects.common.inputparams.InputParamsTools;
import com.torrerio.iobjects.common.utils.EncryptionUtil;
import com.torrerio.iobjects.common.utils.LoggerUtils;
import com.torrerio.iobjects.processes.convertor.DatasourceConvertorTool;
import com.torrerio.sps.core.utils.GPACacheManager;
import com.torrerio.sps.core.utils.IGPACache;

import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * 数据源工具类
 */
public class DatasourceUtils {
	/**
	 * udb文件后缀
	 */
	public static final String UDB_SUFFIX = "udb";

	/**
	 * udd文件后缀
	 */
	public static final String UDD_SUFFIX = "udd";
	/**
	 * udbx文件后缀
	 */
	public static final String UDBX_SUFFIX = "udbx";

	/**
	 * Key of the alias entry in connection parameter maps; removeBaseParam strips it so it never
	 * reaches extend attributes.
	 */
	private static final String ALIAS_KEY = "alias";

	/**
	 * Server value that marks an in-memory UDBX datasource; isUDBXMemory compares against it
	 * ignoring case.
	 */
	public static final String MEMORY_UDB_SERVER = ":memory:";

	/**
	 * 默认的数据源别名
	 */
	public static final String DEFAULT_DATASOURCE_ALIAS = "UntitledDatasource";

	/**
	 * Engines that isDatabaseDatasource accepts; getDefaultAlias gives them "server_database"
	 * aliases when a database name is set.
	 */
	private static final EngineType[] DATABASE_ENGINE_TYPES = new EngineType[]{EngineType.SQLPLUS, EngineType.ORACLEPLUS, EngineType.ORACLESPATIAL, EngineType.POSTGRESQL
			, EngineType.DB2, EngineType.DM, EngineType.KINGBASE, EngineType.MYSQL, EngineType.MYSQLPlus, EngineType.BEYONDB
			, EngineType.HIGHGODB, EngineType.SINODB, EngineType.KDB, EngineType.SDE, EngineType.MONGODB, EngineType.PGGIS, EngineType.GANOS,EngineType.HWPOSTGRESQL};

	/**
	 * Engines that isFileDatasource accepts; for these, aliases come from file names and servers
	 * may be compared as files.
	 */
	private static final EngineType[] FILE_DATASOURCE_ENGINE_TYPES = new EngineType[]{EngineType.IMAGEPLUGINS, EngineType.UDB, EngineType.VECTORFILE, EngineType.UDBX};

	/**
	 * 这些类型的数据源不进行缓存
	 */
	private static final List<EngineType> NON_CACHEABLE_ENGINE_TYPES = Stream.of(EngineType.ORACLESPATIAL, EngineType.MEMORY).collect(Collectors.toList());

	/**
	 * udb/udbx/shapefile/影像
	 */
	private final static EngineType[] ALL_FILE_ENGINE_TYPES = {
			EngineType.UDB, EngineType.UDBX, EngineType.VECTORFILE, EngineType.IMAGEPLUGINS
	};

	/**
	 * 支持自动创建数据源文件的引擎类型
	 */
	private final static EngineType[] AUTO_CREATE_ENGINE_TYPES = {EngineType.IMAGEPLUGINS, EngineType.VECTORFILE};

	/**
	 * A null engine type is neither a file nor a database datasource, so both checks return false
	 * for it.
	 */
	public static boolean isFileDatasource(EngineType engineType) {
		if (engineType == null) {
			return false;
		}
		return ArrayUtil.contains(FILE_DATASOURCE_ENGINE_TYPES, engineType);
	}

	public static boolean isDatabaseDatasource(EngineType engineType) {
		if (engineType == null) {
			return false;
		}
		return ArrayUtil.contains(DATABASE_ENGINE_TYPES, engineType);
	}

	/**
	 * Returns false for null, ORACLESPATIAL and MEMORY, and true for any other engine type.
	 */
	public static boolean needCache(EngineType engineType) {
		return engineType != null && !NON_CACHEABLE_ENGINE_TYPES.contains(engineType);
	}

	/**
	 * True only for IMAGEPLUGINS or VECTORFILE connections whose server path does not exist yet,
	 * meaning the file is still to be created.
	 */
	public static boolean checkSupportAutoCreate(DatasourceConnectionInfo dsConnectionInfo) {
		if (dsConnectionInfo == null) {
			return false;
		}
		return ArrayUtil.contains(AUTO_CREATE_ENGINE_TYPES, dsConnectionInfo.getEngineType())
				&& !FileUtil.exist(dsConnectionInfo.getServer());
	}

	/**
	 * Asks the target's datasets for an unused name based on the requested one; when the answer
	 * differs, a warning logs both names, and the caller must use the returned name.
	 */
	public static String getAvailableDatasetName(Datasource targetDs, String targetDataset) {
		String availableDatasetName = targetDs.getDatasets().getAvailableDatasetName(targetDataset);
		if (!com.torrerio.iobjects.common.utils.StringUtils.stringEquals(availableDatasetName, targetDataset)) {
			LoggerUtils.getLogger(DatasourceUtils.class).warn(ProcessesProperties.getString("String_DuplicateDatasetName"), targetDataset, availableDatasetName);
		}
		return availableDatasetName;
	}

	/**
	 * 获取文件后缀名对应的数据引擎类型
	 *
	 * @param fileSourcePath 文件路径
	 */
	public static EngineType getFileEngineType(String fileSourcePath) {
		// The suffix lists are rebuilt on each call from the loaded engines, so the result depends
		// on which engines Environment has.
		List<String> rasterSuffixes = getEngineSupportFileExtensions(EngineType.IMAGEPLUGINS);
		List<String> vectorSuffixes = getEngineSupportFileExtensions(EngineType.VECTORFILE);
		List<String> sqliteSuffixes = getEngineSupportFileExtensions(EngineType.SQLSPATIAL);
		// The suffix is lower-cased, so "A.UDB" matches "udb"; the branch order settles overlaps,
		// so a suffix listed by both the raster and vector engines maps to IMAGEPLUGINS.
		String suffixName = FileUtils.getFileTypeWithoutPoint(fileSourcePath).toLowerCase();
		EngineType servertype = null;
		if (UDB_SUFFIX.equals(suffixName) || UDD_SUFFIX.equals(suffixName)) {
			servertype = EngineType.UDB;
		} else if (rasterSuffixes.contains(suffixName)) {
			servertype = EngineType.IMAGEPLUGINS;
		} else if (vectorSuffixes.contains(suffixName)) {
			servertype = EngineType.VECTORFILE;
		} else if (sqliteSuffixes.contains(suffixName)) {
			servertype = EngineType.UDBX;
		} else if (UDBX_SUFFIX.equalsIgnoreCase(suffixName)) {
			servertype = EngineType.UDBX;
		} else if ("dcf".equalsIgnoreCase(suffixName)) {
			DatasourceConnectionInfo conInfo = new DatasourceConnectionInfo();
			if (conInfo.loadFromDCF(fileSourcePath)) {
				servertype = conInfo.getEngineType();
			}
		} else if ("xlsx".equalsIgnoreCase(suffixName)) {
			servertype = EngineType.UDBX;
		}
		// Null when no branch matched the suffix.
		return servertype;
	}

	/**
	 * 获取指定类型的数据引擎支持的文件类型后缀名，后缀名不带"."
	 */
	public static List<String> getEngineSupportFileExtensions(EngineType engineType) {
		// Uses the first loaded file or database engine of the requested type; its extensions
		// carry a leading dot, which substring(1) drops, so ".tif" becomes "tif".
		for (EngineInfo engineInfo : loadFileAndDatabaseEngineInfos()) {
			if (engineType == engineInfo.getType()) {
				if (engineType.equals(EngineType.IMAGEPLUGINS)) {
					List<String> imageFile = new ArrayList<>();
					for (String ex : engineInfo.getSupportExtensions()) {
						// These three extensions are left out of the raster list, so
						// getFileEngineType never classifies them as IMAGEPLUGINS through this
						// list.
						if (".gci".equals(ex) || ".sci3d".equals(ex) || ".sct".equals(ex)) {
							continue;
						}
						imageFile.add(ex.substring(1));
					}
					return imageFile;
				} else if (engineType.equals(EngineType.SQLSPATIAL)) {
					List<String> sqliteFile = new ArrayList<>();
					sqliteFile.add("sqlite");
					sqliteFile.add("gpkg");
					return sqliteFile;
				} else {
					return getSupportExtensionNames(engineInfo);
				}
			}
		}
		// Empty list when no loaded engine has the requested type.
		return new ArrayList<>();
	}

	/**
	 * 获取引擎支持的后缀名后缀名不带"."
	 */
	private static List<String> getSupportExtensionNames(EngineInfo engineInfo) {
		String[] extensions = engineInfo.getSupportExtensions();
		List<String> exts = new ArrayList<>();
		// Each extension is expected to start with a single dot, which substring(1) removes.
		for (int index = 0; index < extensions.length; index++) {
			exts.add(extensions[index].substring(1));
		}
		return exts;
	}

	/**
	 * 加载库、文件引擎
	 */
	private static EngineInfo[] loadFileAndDatabaseEngineInfos() {
		// The loop below may load file engine types through Environment.LoadEngine; the loaded
		// list is read again afterwards so engines loaded there are included.
		EngineType[] fileEngineTypes = getAllFileEngineTypes();
		EngineInfo[] engineInfos = Environment.getCurrentLoadedEngineInfos();
		List<EngineInfo> loadedEngineInfos = Arrays.asList(engineInfos);
		for (EngineType type : fileEngineTypes) {
			if (!loadedEngineInfos.contains(engineInfos)) {
				Environment.LoadEngine(type);
			}
		}
		EngineInfo[] engineInfos2 = Environment.getCurrentLoadedEngineInfos();
		CopyOnWriteArrayList<EngineInfo> filterEngineInfos = new CopyOnWriteArrayList<>();
		// Only FILE and DATABASE family engines are kept.
		for (EngineInfo engine : engineInfos2) {
			if (EngineFamilyType.FILE == engine.getEngineFamily()
					|| EngineFamilyType.DATABASE == engine.getEngineFamily()) {
				filterEngineInfos.add(engine);
			}
		}
		return filterEngineInfos.toArray(new EngineInfo[0]);
	}

	/**
	 * 根据数据源连接字符串构造数据源关联信息
	 */
	public static DatasourceConnectionInfo getDatasourceConnectionInfo(String connStr) {
		// InputParamsTools turns the connection string into the key/value map handled by the
		// overload below.
		return getDatasourceConnectionInfo(InputParamsTools.convertParamsCommand(connStr));
	}

	/**
	 * 根据键值对，返回数据源连接对象
	 */
	public static DatasourceConnectionInfo getDatasourceConnectionInfo(Map<String, String> conParamsMap) {
		DatasourceConnectionInfo datasourceConnectionInfo = new DatasourceConnectionInfo();
		String server;
		String host = conParamsMap.get("host");
		if (!StringUtils.isNullOrEmpty(host)) {
			server = host;
			String port = conParamsMap.get("port");
			if (!StringUtils.isNullOrEmpty(port) && NumberUtil.isNumber(port)) {
				server += ":" + port;
			}
		} else {
			server = conParamsMap.getOrDefault("server", "");
		}
		datasourceConnectionInfo.setServer(server);
		// "passwd" wins over "password"; with neither, the password is "".
		datasourceConnectionInfo.setPassword(Optional.ofNullable(conParamsMap.get("passwd")).orElse(conParamsMap.getOrDefault("password", "")));
		// "dbtype" wins over "dbType"; when both are missing or empty no engine can be chosen and
		// null is returned, so callers must check for null.
		String dbType = Optional.ofNullable(conParamsMap.get("dbtype")).orElse(conParamsMap.getOrDefault("dbType", ""));
		if (StrUtil.isEmpty(dbType)) {
			return null;
		}
		datasourceConnectionInfo.setEngineType(SmEnumUtils.findEnum(EngineType.class, dbType));
		// SQLPLUS, matched ignoring case, also gets the "SQL SERVER" driver.
		if (StrUtil.equalsIgnoreCase(EngineType.SQLPLUS.toString(), dbType)) {
			datasourceConnectionInfo.setDriver("SQL SERVER");
		}
		datasourceConnectionInfo.setUser(conParamsMap.getOrDefault("user", ""));
		datasourceConnectionInfo.setDatabase(conParamsMap.getOrDefault("database", ""));
		datasourceConnectionInfo.setReadOnly(isReadOnly(conParamsMap));
		// maxConnPoolNum is applied only when numeric; otherwise the connection info keeps its own
		// value.
		Optional.ofNullable(conParamsMap.get("maxConnPoolNum")).filter(NumberUtil::isNumber).map(NumberUtil::parseInt).ifPresent(datasourceConnectionInfo::setMaxConnPoolNum);

		// The default alias is computed only after server, engine type and database are set,
		// because getDefaultAlias reads all three.
		String datasourceAlias = conParamsMap.get(ALIAS_KEY);
		if (StringUtils.isNullOrEmpty(datasourceAlias)) {
			datasourceAlias = getDefaultAlias(datasourceConnectionInfo);
		}
		if (!StringUtils.isNullOrEmpty(datasourceAlias)) {
			datasourceConnectionInfo.setAlias(datasourceAlias);
		}

		// 添加扩展属性
		setExtendAttribute(conParamsMap, datasourceConnectionInfo);
		// setExtendAttribute has already run above, after the engine type was set, since it
		// branches on that type.
		return datasourceConnectionInfo;
	}

	/**
	 * 判断数据源地址是否为只读
	 *
	 * @param paramMap 参数值
	 * @return boolean
	 */
	public static boolean isReadOnly(Map<String, String> paramMap) {
		// A null or empty map means not read-only.
		if (MapUtil.isEmpty(paramMap)) {
			return false;
		}

		boolean readOnlyFlag = false;
		// "readonly" wins over "readOnly" even when it holds false; parseBoolean treats anything
		// other than "true" (ignoring case) as false, so "yes" gives false.
		if (paramMap.containsKey("readonly")) {
			readOnlyFlag = Boolean.parseBoolean(paramMap.get("readonly"));
		} else if (paramMap.containsKey("readOnly")) {
			readOnlyFlag = Boolean.parseBoolean(paramMap.get("readOnly"));
		}
		return readOnlyFlag;
	}

	public static void setExtendAttribute(Map<String, String> conParamsMap, DatasourceConnectionInfo datasourceConnectionInfo) {
		// Image and vector engines receive every parameter except the base keys as extend
		// attributes; other engine types get none here.
		if (datasourceConnectionInfo.getEngineType() == EngineType.IMAGEPLUGINS) {
			Map<String, String> extendAttributeMap = new HashMap<>(conParamsMap);
			// A Compress value equal to NONE, ignoring case, is dropped so no compression option
			// is passed on.
			if (conParamsMap.containsKey("Compress") && CharSequenceUtil.equalsIgnoreCase(conParamsMap.get("Compress"), CompressTifType.NONE.name())) {
				extendAttributeMap.remove("Compress");
			}
			removeBaseParam(extendAttributeMap);
			datasourceConnectionInfo.setExtendAttribute(extendAttributeMap);
		}
		if (datasourceConnectionInfo.getEngineType() == EngineType.VECTORFILE) {
			Map<String, String> extendAttributeMap = new HashMap<>(conParamsMap);
			removeBaseParam(extendAttributeMap);
			datasourceConnectionInfo.setExtendAttribute(extendAttributeMap);
		}
	}

	/**
	 * Removes the base keys in place so only engine-specific options stay in the map.
	 */
	public static void removeBaseParam(Map<String, String> extendAttributeMap) {
		extendAttributeMap.remove("server");
		extendAttributeMap.remove("dataset");
		extendAttributeMap.remove("dbType");
		extendAttributeMap.remove("providerType");
		extendAttributeMap.remove(ALIAS_KEY);
	}

	public static String getDefaultAlias(DatasourceConnectionInfo datasourceConnectionInfo) {
		String alias = DEFAULT_DATASOURCE_ALIAS;
		if (isFileDatasource(datasourceConnectionInfo.getEngineType())
				&& FileUtil.exist(datasourceConnectionInfo.getServer())) {
			alias = FileUtil.getPrefix(datasourceConnectionInfo.getServer());
		} else if (isDatabaseDatasource(datasourceConnectionInfo.getEngineType())
				&& !StringUtils.isNullOrEmpty(datasourceConnectionInfo.getDatabase())) {
			alias = MessageFormat.format("{0}_{1}", datasourceConnectionInfo.getServer(), datasourceConnectionInfo.getDatabase());
		}
		return alias;
	}

	public static Datasource tryOpenDatasource(String connectionInfo) {
		return tryOpenDatasource(connectionInfo, true);
	}

	/**
	 * With enableCache true, ConvertorUtils is asked first and a directly opened datasource is
	 * registered in the GPA cache; with false, both steps are skipped and the caller owns the
	 * result.
	 */
	public static Datasource tryOpenDatasource(String connectionInfo, boolean enableCache) {
		// The connection string appears in log messages only after EncryptionUtil.encryptValue,
		// here and in the failure messages below.
		if (StringUtils.isNullOrEmpty(connectionInfo)) {
			LoggerUtils.warn(DatasourceUtils.class,
					StrUtil.format(ProcessesProperties.getString("open_datasource_failed")
							, EncryptionUtil.encryptValue(connectionInfo, Datasource.class)));
			return null;
		}
		Datasource datasource = null;
		try {
			if (enableCache) {
				datasource = (Datasource) ConvertorUtils.tryConvert(connectionInfo, Datasource.class);
			}
			if (datasource == null) {
				// A string without dbtype yields null info; the resulting exception is caught
				// below and null is returned.
				DatasourceConnectionInfo dsConnectionInfo = getDatasourceConnectionInfo(connectionInfo);
				datasource = new Datasource(dsConnectionInfo.getEngineType());
				if (!datasource.open(dsConnectionInfo)) {
					LoggerUtils.error(DatasourceUtils.class,
							StrUtil.format(ProcessesProperties.getString("open_datasource_failed"),
									EncryptionUtil.encryptValue(connectionInfo, Datasource.class)));
					// The unopened object is closed before null is returned, so it is released.
					datasource.close();
					datasource = null;
				} else if (enableCache) {
					gpaCacheDatasource(datasource);
				}
			}
		} catch (Exception e) {
			LoggerUtils.error(DatasourceUtils.class,
					StrUtil.format(ProcessesProperties.getString("open_datasource_error"),
							EncryptionUtil.encryptValue(connectionInfo, Datasource.class)));
			// The datasource can already exist when the exception came after construction, so it
			// is closed before null is returned.
			if (datasource != null) {
				datasource.close();
			}
			datasource = null;
		}
		return datasource;
	}

	/**
	 * An existing path becomes a connection string, with its engine type taken from the suffix and
	 * its alias from the file name prefix; any other input is returned unchanged.
	 */
	public static String tryConvertPathToConnInfo(String connStr) {
		if (FileUtil.exist(connStr)) {
			DatasourceConnectionInfo connectionInfo = new DatasourceConnectionInfo();
			connectionInfo.setServer(connStr);
			connectionInfo.setEngineType(getFileEngineType(connStr));
			connectionInfo.setAlias(FileUtil.getPrefix(connStr));
			connStr = DatasourceConvertorTool.getDatasourceConnectionInfoConnection(connectionInfo);
		}
		return connStr;
	}

	/**
	 * 获取数据源下指定类型的数据集列表
	 *
	 * @param datasource 数据源
	 * @return 数据集列表
	 */
	public static List<Dataset> datasetIterator(Datasource datasource, String datasetNameMatching, DatasetType[] datasetTypes) {
		// A null datasource yields an empty list; an empty name pattern or null/empty type array
		// turns that filter off, so with both empty every dataset is returned in index order.
		List<Dataset> datasetList = new ArrayList<>();
		if (datasource != null) {
			Datasets datasets = datasource.getDatasets();
			if (datasets.getCount() > 0) {
				boolean useNameFilter = !StringUtils.isNullOrEmpty(datasetNameMatching);
				boolean useTypeFilter = datasetTypes != null && datasetTypes.length > 0;

				for (int i = 0; i < datasets.getCount(); i++) {
					Dataset dataset = datasets.get(i);

					// 按类型过滤
					boolean typeMatch = !useTypeFilter || Stream.of(datasetTypes)
							.anyMatch(type -> dataset.getType().equals(type));

					// 按名称模式过滤
					boolean nameMatch = !useNameFilter ||
							StringUtils.wildcardMatch(dataset.getName(), datasetNameMatching);

					if (typeMatch && nameMatch) {
						datasetList.add(dataset);
					}
				}
			}
		}
		return datasetList;
	}

	/**
	 * 判断两个数据源是否相等，此方法会简易的判断是否服务器IP相同、端口相同、数据库名，用户名、类型等是否相同（文件数据源不比较数据库名和用户名）
	 *
	 * @param sourceConInfo 数据源，sourceConInfo.readonly为true并且targetConnect的readonly为false的话，返回false。
	 * @param targetConnect 数据源连接参数
	 * @return 是否相等
	 */
	public static boolean isConnectionEquals(DatasourceConnectionInfo sourceConInfo, Map<String, String> targetConnect) {
		DatasourceConnectionInfo targetConInfo = getDatasourceConnectionInfo(targetConnect);
		return targetConInfo != null && isConnectionEquals(sourceConInfo, targetConInfo);
	}

	/**
	 * 判断两个数据源是否相等，此方法会简易的判断是否服务器IP相同、端口相同、数据库名，用户名、类型等是否相同
	 *
	 * @param sourceConInfo 待比较的数据源连接信息
	 * @param targetConnect 比较的数据源连接信息
	 * @return 是否相等
	 */
	public static boolean isConnectionEquals(DatasourceConnectionInfo sourceConInfo, DatasourceConnectionInfo targetConnect) {
		// 先判断只读属性，不区分文件型数据源和数据库型数据源
		if (sourceConInfo.isReadOnly() && !targetConnect.isReadOnly()) {
			// A read-only source matches only a read-only target, while a writable source may
			// match a target of either kind.
			return false;
		}
		if (sourceConInfo.getEngineType() != targetConnect.getEngineType()) {
			return false;
		}
		// The source engine type is passed so file engines can be compared by file identity.
		if (!isServerEquals(sourceConInfo.getServer(), targetConnect.getServer(), sourceConInfo.getEngineType())) {
			return false;
		}

		// 文件类型
		if (isFileDatasource(sourceConInfo.getEngineType())) {
			// All in-memory UDBX datasources share the ":memory:" server, so the alias is what
			// tells them apart; any other file datasource is equal once the server matches.
			if (isUDBXMemory(sourceConInfo)) {
				// 内存数据源，使用别名判断
				return StrUtil.equals(sourceConInfo.getAlias(), targetConnect.getAlias());
			}
			return true;
		}
		String source = sourceConInfo.getDatabase();
		String target = targetConnect.getDatabase();
		// Differing database names fail unless both sides are Oracle engines and each non-empty
		// database name equals its own side's user: source database "" with user "scott" against
		// target database "scott" with user "scott" passes on to the user check.
		if (!StrUtil.equals(source, target)) {
			// 当数据库类型为Oracle，可以用用户名创建多个数据库，所以会出现部分数据的数据库名为空，用户名代替数据库名
			if (!(sourceConInfo.getEngineType() == EngineType.ORACLESPATIAL
					|| sourceConInfo.getEngineType() == EngineType.ORACLEPLUS)
					|| (!StrUtil.isEmpty(source) && !StrUtil.equals(source, sourceConInfo.getUser())
					|| !StrUtil.isEmpty(target) && !StrUtil.equals(target, targetConnect.getUser()))) {
				return false;
			}
		}
		// Users must match exactly, so the same server and database with different users are
		// different connections.
		return StrUtil.equals(sourceConInfo.getUser(), targetConnect.getUser());
	}

	/**
	 * 判断两个数据源的地址是否相同
	 *
	 * @param source     待比较的地址
	 * @param target     比较的地址
	 * @param engineType 数据源的引擎类型，文件型数据源或为空时，若文件存在则比较是否为同一文件
	 * @return 是否相等
	 */
	public static boolean isServerEquals(String source, String target, EngineType engineType) {
		// Identical strings, including both null, are equal without further checks.
		if (StrUtil.equals(source, target)) {
			return true;
		}
		// For file engines or no engine, when either path exists, FileUtil.equals decides whether
		// both name the same file, so a relative and an absolute path to it can match.
		if ((isFileDatasource(engineType) || engineType == null) && (FileUtil.exist(source) || FileUtil.exist(target))) {
			return FileUtil.equals(new File(source), new File(target));
		}
		String colStr = ":";
		// 不含端口时比较IP
		// 通过NetUtil判断,可以解决域名与Ip混用,无法判断的问题
		if (!source.contains(colStr) && !target.contains(colStr)) {
			String sourceCompareIp = NetUtil.getIpByHost(source.trim());
			String targetCompareIp = NetUtil.getIpByHost(target.trim());
			return StrUtil.equals(sourceCompareIp, targetCompareIp);
		} else {
			// 比较IP端口
			String[] sourceSplit = source.split(colStr);
			String[] targetSplit = target.split(colStr);
			return (sourceSplit.length == 2 && targetSplit.length == 2)
					&& StrUtil.equals(NetUtil.getIpByHost(sourceSplit[0].trim()), NetUtil.getIpByHost(targetSplit[0].trim()))
					&& StrUtil.equals(sourceSplit[1], targetSplit[1]);
		}
	}

	/**
	 * These are the engine types that loadFileAndDatabaseEngineInfos tries to load.
	 */
	public static EngineType[] getAllFileEngineTypes() {
		return ALL_FILE_ENGINE_TYPES;
	}

	/**
	 * 将数据源缓存到GPA中
	 */
	public static boolean gpaCacheDatasource(Datasource ds) {
		// Returns false and caches nothing when no Datasource cache is registered.
		IGPACache<Datasource> gpaCache = GPACacheManager.getInstance().getGPACache(Datasource.class);
		if (gpaCache == null) {
			return false;
		}
		gpaCache.cache(ds);
		return true;
	}

	/**
	 * 从缓存中获取与指定连接信息相同的数据源
	 *
	 * @param sourceConnectionInfo 数据源连接信息
	 * @return 数据源或null
	 */
	public static Datasource getCachedDatasource(DatasourceConnectionInfo sourceConnectionInfo) {
		// The requested info is the source side of the comparison, so a read-only request matches
		// only read-only cached datasources.
		return getCachedDatasource(datasource -> isConnectionEquals(sourceConnectionInfo, datasource.getConnectionInfo()));
	}

	/**
	 * 从GPA的数据源缓存中找到一个满足条件的数据源并返回，如果没有缓存或没有满足条件的数据源，则返回null
	 *
	 * @param predicate 用于过滤的条件，符合为true，过滤的时候内部的异常会被吃掉。
	 */
	public static Datasource getCachedDatasource(Predicate<Datasource> predicate) {
		IGPACache<Datasource> gpaCache = GPACacheManager.getInstance().getGPACache(Datasource.class);
		if (gpaCache == null) {
			return null;
		}

		// The first datasource the predicate accepts is returned; a predicate that throws is
		// logged at warn level and counts as no match.
		List<Datasource> datasources = gpaCache.values();
		for (Datasource datasource : datasources) {
			try {
				if (predicate.test(datasource)) {
					return datasource;
				}
			} catch (Exception e) {
				LoggerUtils.getLogger(DatasourceUtils.class).warn(e.getMessage());
			}
		}

		return null;
	}

	/**
	 * 对数据源对象进行缓存转换：关闭传入的数据源，再按其连接信息从缓存中获取对应的数据源对象
	 *
	 * @param datasource 数据源对象
	 * @return 转换后的对象
	 */
	public static Datasource cacheDatasource(Datasource datasource) {
		if (datasource == null) {
			return null;
		} else {
			// The connection string is built before close, since it is read from the object; the
			// passed datasource is closed and must not be used afterwards, and the result may be
			// another instance or null.
			String connectionInfoValue = DatasourceConvertorTool.getDatasourceConnectionInfoConnection(datasource.getConnectionInfo());
			datasource.close();
			return (Datasource) ConvertorUtils.tryConvert(connectionInfoValue, Datasource.class);
		}
	}

	/**
	 * 创建udbx内存类型数据源
	 * 此方法返回的数据源未进行缓存，需要自行进行管理
	 */
	public static Datasource createUDBXMemoryDatasource(String alias) {
		// The result is not cached; on a failed create the object is closed and null is returned.
		Datasource tempDatasource = new Datasource(EngineType.UDBX);
		DatasourceConnectionInfo conninfo = new DatasourceConnectionInfo();
		conninfo.setEngineType(EngineType.UDBX);
		conninfo.setServer(MEMORY_UDB_SERVER);
		// An empty alias falls back to getDefaultAlias.
		if (StrUtil.isEmpty(alias)) {
			alias = getDefaultAlias(conninfo);
		}
		conninfo.setAlias(alias);
		if (!tempDatasource.create(conninfo)) {
			tempDatasource.close();
			return null;
		}
		return tempDatasource;
	}

	/**
	 * 数据源连接信息是否是UDBX文件，并且服务器为内存模式
	 */
	public static boolean isUDBXMemory(DatasourceConnectionInfo conninfo) {
		if (conninfo == null) {
			return false;
		}
		// The server is compared ignoring case, so ":MEMORY:" also counts.
		return conninfo.getEngineType() == EngineType.UDBX && StrUtil.equalsIgnoreCase(MEMORY_UDB_SERVER, conninfo.getServer());
	}

	/**
	 * 创建一个UDBX内存类型的数据源对象，并通过{@link #cacheDatasource(Datasource)}转换为缓存中的对象
	 *
	 * @return 数据源对象
	 */
	@Deprecated
	public static synchronized Datasource createAndCacheUDBXMemoryDatasource() {
		// The random alias keeps memory datasources apart, since isConnectionEquals compares them
		// only by alias; synchronized makes concurrent creations and conversions run one at a
		// time.
		Datasource udbxMemoryDatasource = createUDBXMemoryDatasource(DatasourceConvertorTool.getRandomDatasourceAlias());
		if (udbxMemoryDatasource == null) {
			return null;
		}
		return cacheDatasource(udbxMemoryDatasource);
	}

	/**
	 * 创建一个UDBX内存类型的数据源对象并添加到GPA缓存中
	 *
	 * @return 数据源对象
	 */
	public static Datasource createAndCacheUDBXMemoryDatasourceV2() {
		Datasource udbxMemoryDatasource = createUDBXMemoryDatasource(DatasourceConvertorTool.getRandomDatasourceAlias());
		if (udbxMemoryDatasource == null) {
			return null;
		}
		// The same object is cached and returned, instead of being closed and fetched again; it is
		// returned even when no cache is registered, because the caching result is ignored.
		DatasourceUtils.gpaCacheDatasource(udbxMemoryDatasource);
		return udbxMemoryDatasource;
	}

}
