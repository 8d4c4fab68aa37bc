/*
 * Converts between command strings of the form "sdx --key=value ..." and Datasource,
 * DatasourceConnectionInfo and Dataset objects, in both directions. Reading parses the string into
 * a key/value map with InputParamsTools, and DatasourceUtils turns that map into connection info.
 * Opening looks in the shared GPA datasource cache first, and it adds a new datasource to that
 * cache only when DatasourceUtils says its engine type should be cached. Writing goes the other
 * way: connection info is flattened into a map and joined into a command string that the read
 * methods accept again. A static initializer registers closeAndClearSource with CleanFuncProvider,
 * and the open and clear methods share the class lock.
 */
package com.torrerio.iobjects.processes.convertor;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.util.RandomUtil;
import cn.hutool.core.util.StrUtil;

import com.torrerio.data.Dataset;
import com.torrerio.data.DatasetVector;
import com.torrerio.data.Datasets;
import com.torrerio.data.Datasource;
import com.torrerio.data.DatasourceConnectionInfo;
import com.torrerio.data.EngineType;
import com.torrerio.iobjects.common.inputparams.IInputParams;
import com.torrerio.iobjects.common.inputparams.InputParamsTools;
import com.torrerio.iobjects.common.utils.StringUtils;
import com.torrerio.iobjects.processes.utils.DatasourceUtils;
import com.torrerio.sps.core.utils.CleanFuncProvider;
import com.torrerio.sps.core.utils.GPACacheManager;
import com.torrerio.sps.core.utils.IGPACache;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** 数据源转换工具
 * 本转换工具的实现目标是：将一定格式的字符串转换为Datasource对象或其他信息，或者将Datasource对象转换为字符串。
 * 生成的连接字符串以sdx开头，后接以空格分隔的 --key=value 形式的参数，例如：
 *    sdx --server=... --database=... --dbType=... --readOnly=false
 *    readOnly=true为只读模式，readOnly=false为读写模式
 */
public class DatasourceConvertorTool {
	private static final Logger logger = LoggerFactory.getLogger(DatasourceConvertorTool.class);

	/**
	 * These parameter names are used both when parsing and when writing strings.
	 * getDatasourceConnectionInfoParams also writes the literal keys readOnly and maxConnPoolNum,
	 * which have no constant here.
	 */
	public static final String KEY_SERVER = "server";
	public static final String KEY_DBTYPE = "dbType";
	public static final String KEY_DRIVER = "driver";
	public static final String KEY_DATABASE = "database";
	public static final String KEY_USER = "user";
	public static final String KEY_PWD = "password";
	public static final String KEY_ALIAS = "alias";
	public static final String KEY_DATASET = "dataset";
	// 数据源连接字符串的前缀
	private static final String connectionPrefix = "sdx";
	/**
	 * getRandomDatasourceAlias joins this prefix to three random characters with an underscore.
	 */
	private static final String untitledAliasPrefix = "UntitledDatasource";

	static {
		// 在进程运行结束前，重置缓存
		CleanFuncProvider.addCleanFunc(
            "DatasourceConvertor",
            DatasourceConvertorTool::closeAndClearSource);
	}

	/**
	 * 从规定格式的字符串中获取数据源对象，以读写模式打开。<br/>
	 *
	 * 如果已缓存相同连接的数据源，则直接返回缓存的对象
	 *
	 * @param connection 连接字符串
	 * @return 数据源对象
	 */
	public static Datasource readAsDatasource(String connection)  {
	    // Opens in read-write mode, because it delegates with readOnly set to false. If
	    // DatasourceUtils finds a cached datasource with a matching connection, that object is
	    // returned.
	    return openDatasource(parseConnectionString(connection));
	}

	public static Datasource readAsDatasource(String connection, boolean readOnly) {
		return openDatasource(parseConnectionString(connection), readOnly);
	}

	public static Datasource readAsDatasource(String connection, boolean readOnly, boolean autoCreate)  {
		// autoCreate matters only for cacheable engine types whose connection passes
		// DatasourceUtils.checkSupportAutoCreate. In every other case the datasource is opened as
		// in the other overloads.
		return openOrCreateDatasource(parseConnectionString(connection), readOnly, autoCreate);
	}

	/**
	 * 从规定格式的字符串中获取数据源连接对象
	 *
	 * @param connection 格式字符串，参考readAsDatasource(String connection)
	 * @return 数据源连接信息对象
	 */
	public static DatasourceConnectionInfo readAsDatasourceConnectionInfo(String connection) {
		// Only parses and builds connection info; nothing is opened or cached. The result is
		// whatever DatasourceUtils returns, which can be null.
		return toConnectionInfo(parseConnectionString(connection));
	}

	/**
	 * 从规定格式的字符串中获取数据集对象。
	 *
	 * 格式中含有dataset标志位，为数据集的名称。先按名称查找数据集，找不到时再查找矢量数据集的子数据集（名称不区分大小写）。
	 * 如果不存在，则返回空。
	 * 参考readAsDatasource(String connection)
	 *
	 * @param connection 格式字符串
	 * @return 数据集对象
	 */
	public static Dataset readAsDataset(String connection)  {
		// Opens the owning datasource in read-write mode.
		return readAsDataset(connection, false);
	}

	public static Dataset readAsDataset(String connection, boolean readOnly)  {
		Map<String, String> params = parseConnectionString(connection);
		// Without a dataset key, nothing is opened and null is returned, even when the datasource
		// part of the string is valid.
		if (params.containsKey(KEY_DATASET)) {
			Datasource datasource = openDatasource(params, readOnly);
			Dataset dataset = null;
			if (datasource != null) {
				Datasets datasets = datasource.getDatasets();
				String datasetName = params.get(KEY_DATASET);
				// 优先返回名称相同的数据集
				dataset = datasets.get(datasetName);
				if (dataset != null){
					return dataset;
				}
				// 遍历父子数据集
				datasets = datasource.getDatasets();
				// Fallback: each top-level vector dataset is searched for a child whose name
				// matches, ignoring case. The first match in dataset order wins, and non-vector
				// datasets are skipped.
				for (int i = 0; i < datasets.getCount(); i++) {
					dataset = datasets.get(i);
					if (dataset instanceof DatasetVector) {
						dataset = Arrays.stream(((DatasetVector) dataset).getChildDatasets())
								.filter(d -> d.getName().equalsIgnoreCase(datasetName))
								.findFirst()
								.orElse(null);
						if (dataset != null) {
							return dataset;
						}
					}
				}
				// No dataset matched. A datasource that is not cached has no other holder, so it
				// is closed here. A cached one stays open for reuse until the cache closes it.
				if (!DatasourceUtils.needCache(datasource.getConnectionInfo().getEngineType())) {
					datasource.close();
				}
			}
		}
		return null;
	}

    private static Datasource openDatasource(Map<String, String> params) {
		return openDatasource(params, false);
	}

	/**
	 * Both this method and closeAndClearSource are static synchronized, so they lock the same
	 * class monitor.
	 */
	private static synchronized Datasource openDatasource(Map<String, String> params, boolean readOnly) {
		return openOrCreateDatasource(params, readOnly, false);
	}

    /**
     * Builds the connection info and forces its read-only flag. It then returns a cached match if
     * there is one, or else builds a new Datasource and opens or creates it. It returns null when
     * the info can't be built, when open or create returns false, or when anything is thrown.
     * Because this runs under the class lock, a second caller asking for the same cacheable
     * connection waits and then finds the first caller's cached object.
     */
    private static synchronized Datasource openOrCreateDatasource(Map<String, String> params, boolean readOnly, boolean autoCreate) {
        DatasourceConnectionInfo connectionInfo = toConnectionInfo(params);
        if (connectionInfo == null) {
            return null;
        }

        // Set before both the cache lookup and the open, so both see the requested mode. This
        // replaces whatever flag toConnectionInfo produced.
        connectionInfo.setReadOnly(readOnly);

        // 尝试获取缓存的数据源对象，有则直接返回
        Datasource datasource = DatasourceUtils.getCachedDatasource(connectionInfo);
        if (datasource != null) {
            return datasource;
        }

        try {
            // 如果未缓存，则重新打开数据源
            datasource = new Datasource(connectionInfo.getEngineType());
            // Cacheable engine types may be created instead of opened. Other types are always
            // opened and never cached, so the caller owns them and must close them.
            if (DatasourceUtils.needCache(connectionInfo.getEngineType())) {
                boolean executed;
                // UDBX内存数据源以及允许自动创建的数据源通过create创建，其余的通过open打开
                if (DatasourceUtils.isUDBXMemory(connectionInfo)) {
                    executed = datasource.create(connectionInfo);
                } else if (autoCreate && DatasourceUtils.checkSupportAutoCreate(connectionInfo)) {
                    executed = datasource.create(connectionInfo);
                } else {
                    executed = datasource.open(connectionInfo);
                }
                if (executed) {
                    // 仅缓存成功打开的数据源
                    DatasourceUtils.gpaCacheDatasource(datasource);
                } else {
                    // A create or open that returns false yields null, and such a datasource is
                    // never put in the cache.
                    datasource = null;
                }
            } else {
                if (!datasource.open(connectionInfo)) {
                    logger.warn("open datasource failed.");
                    datasource = null;
                }
            }
        } catch (Throwable e) {
            // Any Throwable, errors included, is logged and turned into a null result instead of
            // being thrown to the caller.
            logger.error(e.getMessage(), e);
            datasource = null;
        }
        return datasource;
    }

	private static DatasourceConnectionInfo toConnectionInfo(Map<String, String> params) {
		return DatasourceUtils.getDatasourceConnectionInfo(params);
	}

	/**
	 * 将参数字符转换为对应的参数对象
	 *
	 * @param params 参数字符串
	 * @return 参数对象
	 */
	private static Map<String, String> parseConnectionString(String params)  {
		return InputParamsTools.convertParamsCommand(params);
	}

	/**
	 * 将参数对象转换为字符串形式
	 * @param params 参数对象
	 * @return 字符串形式
	 */
	private static String toConnectionCommand(Map<String, String> params) {
		// Example: a map holding server=/data/a.udbx and dbType=udbx gives "sdx
		// --server=/data/a.udbx --dbType=udbx", with the pairs in the map's iteration order.
		String format = "--{0}={1}";
		StringBuilder builder = new StringBuilder(connectionPrefix);
		for (Map.Entry<String,String> entry :params.entrySet()) {
			// The builder starts with the prefix, so its length is never zero. Every pair
			// therefore gets a leading space, including the first one after "sdx".
			if (builder.length() != 0) {
				builder.append(" ");
			}
			builder.append(MessageFormat.format(format, entry.getKey(), entry.getValue()));
		}
		return builder.toString();
	}

    /**
	 * 获取数据源的连接字符串
     *
     * 构建出来的连接字符串，能够直接通过readAsDatasource等方法将数据源重新创建出来
	 * @param dataSource 数据源
	 * @return 连接字符串
	 */
    public static String getDatasourceConnection(Datasource dataSource) {
        // A null datasource gives an empty map, so the result is just "sdx".
        return toConnectionCommand(getDatasourceConnectionParams(dataSource));
    }

	/**
	 * 获取数据集的连接字符串
     *
     * 构建出来的连接字符串，能够直接通过readAsDataset等方法将数据集重新创建出来
	 * @param dataset 数据集
	 * @return 连接字符串
	 */
    public static String getDatasetConnection(Dataset dataset) {
        // Same string as for the owning datasource, plus a dataset key when the dataset has a
        // non-empty name.
        return toConnectionCommand(getDatasetConnectionParams(dataset));
    }

	/**
	 * 获取数据源连接信息对象的连接字符串
     *
     * 构建出来的连接字符串，能够直接通过readAsDatasourceConnectionInfo等方法将数据源连接信息重新创建出来
	 * @param info 数据源连接信息对象
	 * @return 连接字符串
	 */
    public static String getDatasourceConnectionInfoConnection(DatasourceConnectionInfo info) {
        // A null info gives an empty map, so the result is just "sdx".
        return toConnectionCommand(getDatasourceConnectionInfoParams(info));
    }

	/**
	 * 获取数据源的连接参数
	 * @param dataSource 数据源对象
	 * @return 连接参数
	 */
    public static Map<String, String> getDatasourceConnectionParams(Datasource dataSource) {
		// Starts as an empty map, so a null datasource or an exception from the library gives an
		// empty map and never null.
		Map<String, String> result = new HashMap<>();
		try {
			if (dataSource != null) {
			    result = getDatasourceConnectionInfoParams(dataSource.getConnectionInfo());
			}
		} catch (Throwable throwable) {
			logger.error(throwable.getMessage(), throwable);
		}
		return result;
    }

    /**
     * 获取指定连接信息的对应参数
     * @param connectionInfo 连接信息
     * @return 连接参数，连接信息为空时返回空的参数集合
     */
    public static Map<String, String> getDatasourceConnectionInfoParams(DatasourceConnectionInfo connectionInfo) {
        Map<String, String> params = new HashMap<>();
        if (connectionInfo == null) {
            return params;
        }
        // Null or empty values are left out, so the key is absent rather than written as
        // "--server=".
        if (!StringUtils.isNullOrEmpty(connectionInfo.getServer())) {
            params.put(KEY_SERVER, connectionInfo.getServer());
        }
        if (!StringUtils.isNullOrEmpty(connectionInfo.getDatabase())) {
            params.put(KEY_DATABASE, connectionInfo.getDatabase());
        }
        if (!StringUtils.isNullOrEmpty(connectionInfo.getDriver())) {
            params.put(KEY_DRIVER, connectionInfo.getDriver());
        }
        if (!StringUtils.isNullOrEmpty(connectionInfo.getAlias())) {
            params.put(KEY_ALIAS, connectionInfo.getAlias());
        }
        if (!StringUtils.isNullOrEmpty(connectionInfo.getUser())) {
            params.put(KEY_USER, connectionInfo.getUser());
        }
        if (!StringUtils.isNullOrEmpty(connectionInfo.getPassword())) {
            params.put(KEY_PWD, connectionInfo.getPassword());
        }
        // The pool size is written only when it is above 1, so a single-connection pool leaves no
        // key.
        if (connectionInfo.getMaxConnPoolNum() > 1) {
            params.put("maxConnPoolNum", String.valueOf(connectionInfo.getMaxConnPoolNum()));
        }
        // readOnly is always written, so the mode is part of every generated string.
        params.put("readOnly", String.valueOf(connectionInfo.isReadOnly()));

        // The lowercase engine name comes from EngineTypeConvertor and is left out when empty.
        String dbType = new EngineTypeConvertor().valueTo(connectionInfo.getEngineType());
        if (!StringUtils.isNullOrEmpty(dbType)) {
            params.put(KEY_DBTYPE, dbType);
        }

        if (connectionInfo.getEngineType() == EngineType.IMAGEPLUGINS
                || connectionInfo.getEngineType() == EngineType.VECTORFILE) {
            // Extended attributes are merged last, so a key that matches a standard key replaces
            // the standard value.
            Map<String, String> data = connectionInfo.getExtendAttribute();
            if (CollUtil.isNotEmpty(data)) {
                params.putAll(data);
            }
        }
        return params;
    }

    /**
     * 获取数据集的连接参数
     * @param dataset 数据集对象
     * @return 连接参数
     */
    public static Map<String, String> getDatasetConnectionParams(Dataset dataset) {
        try {
            if (dataset != null) {
                // The returned map is a new HashMap, so adding the dataset key does not affect any
                // other caller.
                Map<String, String> params = getDatasourceConnectionParams(dataset.getDatasource());
                if (!StringUtils.isNullOrEmpty(dataset.getName())) {
                    params.put(KEY_DATASET, dataset.getName());
                }
                return  params;
            }
        } catch (Throwable throwable) {
            logger.error(throwable.getMessage(), throwable);
        }
        return new HashMap<>();
    }

    /**
     * 清理转换器缓存的数据源
     */
    public synchronized static void closeAndClearSource() {
        // Closes and removes every cached Datasource. If no cache is registered for Datasource, it
        // does nothing. Sharing the class lock with the open methods keeps an open-and-cache step
        // from interleaving with the clear.
        Optional.ofNullable(GPACacheManager.getInstance().getGPACache(Datasource.class)).ifPresent(IGPACache::clear);
    }

    /**
     * 随机生成别名
     * @return 随机生成的别名
     */
    public static String getRandomDatasourceAlias() {
		// The result has the form "UntitledDatasource_" followed by three random characters, so
		// uniqueness is not guaranteed.
		return untitledAliasPrefix + "_" + RandomUtil.randomString(3);
	}

	/**
	 * 判断是否为符合解析要求的数据源连接字符串
	 * @param sourceString 待判断的字符串
	 * @return 能解析出数据源类型时返回true
	 */
	public static boolean isDatasourceConnection(String sourceString) {
		// Returns true only when the string parses and yields a non-empty provider type; a null
		// parse returns false.
		IInputParams params = InputParamsTools.createInputParams(sourceString);
		if (params == null) {
			return false;
		}
		return StrUtil.isNotEmpty(params.getProviderType());
	}
}
