/*
 * Keeps keyed objects as JSON rows in PostgreSQL, one table per group, with an in-memory Ehcache
 * tier in front of reads. init reads an optional schema from the JDBC URL, builds the pool
 * settings, creates the schema if it is absent, builds the memory cache and may start a periodic
 * cleanup timer. The database paths call checkAvailable, which throws IllegalStateException until
 * init has set initialized. Reads try memory first and then the mapped "Cache.*" statements, and
 * they refresh the row's cache time so the row survives cleanup. With autoCreateTable, every group
 * id is redirected to the single defaultResource table.
 */
package com.torrerio.services.rest.repository;

import com.torrerio.services.components.commontypes.DataSourceConnectionPoolInfo;
import com.torrerio.services.repository.RepositoryProvider;
import com.torrerio.services.repository.RepositorySetting;
import com.torrerio.services.repository.RepositoryType;
import com.torrerio.services.util.FastJSONUtils;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.Tool;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.commons.lang3.StringUtils;
import org.apache.ibatis.session.SqlSession;
import org.ehcache.Cache;
import org.ehcache.CacheManager;
import org.ehcache.CachePersistenceException;
import org.ehcache.config.builders.CacheConfigurationBuilder;
import org.ehcache.config.builders.ResourcePoolsBuilder;
import org.ehcache.expiry.ExpiryPolicy;
import org.slf4j.cal10n.LocLogger;

public class PostgresRepoProvider implements RepositoryProvider {

	private static ResourceManager resourceManager = new ResourceManager("resource.rest");

	private static LocLogger logger = LogUtil.getLocLogger(PostgresRepoProvider.class, resourceManager);
	
	/**
	 * Keys of the parameter map passed to the Cache mapper statements; result rows are read back
	 * under their lower-cased forms, such as cachename.
	 */
	private final static String CACHE_NAME_KEY = "cacheName";
	private final static String CONTENT_KEY = "content";
	private final static String CACHE_TIME_KEY = "cacheTime";
	private final static String TYPE_KEY = "type";
	private final static String TABLE_NAME_KEY = "tableName";
	private final static String SCHEMA_NAME_KEY = "schemaName";

	/**
	 * Set true at the end of a successful init and false by destroy; checkAvailable reads it.
	 */
	private boolean initialized = false;

	/**
	 * Static, so a value set by one instance's init is seen by every instance; only getCacheSize
	 * reads it here.
	 */
	private static int cacheSize = 100;

	/**
	 * Created afresh on each init under a unique name and torn down in destroy.
	 */
	private CacheManager cacheManager;
	private Cache<String, Object> cache;

	/**
	 * Tables registered here are the ones the cleanup timer sweeps; the copy-on-write list lets
	 * the timer thread iterate while request threads add group names.
	 */
	private List<String> tableNames = new CopyOnWriteArrayList<>();

	// 内存过期时间
	private int expireMinutes = 24 * 60;

	/**
	 * Table that receives every group when autoCreateTable is on.
	 */
	private String defaultResourceName = "defaultResource";

	private boolean autoCreateTable;

	private String schemaPrefix = "";

	private static final String DATE_FORMAT_PATTERN = "yyyy-MM-dd HH:mm:ss";
	private TimerTask cleanupTask =null;

	private Timer cleanupTimer;

	/**
	 * Built by buildPoolInfo during init; the same object is the key handed to
	 * DatabaseContextForPGManager for every session and for destroyAndRemove.
	 */
	private DataSourceConnectionPoolInfo poolInfo;

	/**
	 * Returns false for a setting of another type, an empty jdbcUrl, or when no SqlSession can be
	 * had, leaving initialized as it was; a second call replaces the memory cache and restarts the
	 * timer.
	 */
	@Override
	public boolean init(RepositorySetting setting) {

		if (!(setting instanceof PostgresRepoSetting)) {
			return false;
		}

		PostgresRepoSetting rprs = (PostgresRepoSetting) setting;

		if (!validateSetting(rprs)) {
			return false;
		}

		this.autoCreateTable = rprs.autoCreateTable;

		if (String.valueOf(rprs.cacheSize) != null && rprs.cacheSize > 0) {
			cacheSize = rprs.cacheSize;
		}
		
		String schemaName = null;
		if (StringUtils.contains(rprs.jdbcUrl, "?currentSchema=")) {
			schemaName = StringUtils.substringBefore(StringUtils.substringAfter(rprs.jdbcUrl, "?currentSchema="), "&");

			// Throws instead of returning false when the schema name fails the injection check.
			if (Tool.containsSqlInjection(schemaName)) {
				throw new IllegalArgumentException(" parameter containsSqlInjection ");
			}
			// The trailing dot lets the mapper put schemaPrefix directly before a table name. It
			// stays "" when the URL has no currentSchema parameter.
			schemaPrefix = schemaName + ".";
		
		}

		buildPoolInfo(rprs);

		// This session is used only to confirm the pool can connect and to run the schema
		// creation.
		SqlSession sqlSession = DatabaseContextForPGManager.getInstance().getSqlSession(poolInfo);

		if (sqlSession == null) {
			return initialized;
		}

		// A failed schema creation is only logged; init carries on and still ends with initialized
		// true.
		if (schemaName != null && !schemaExists(schemaName)) {
			try {
				Map paramMap = new HashMap();

				paramMap.put(SCHEMA_NAME_KEY, schemaName);
				sqlSession.update("Cache.createSchema", paramMap);
			
			} catch (Exception e) {
				initialized = false;
				logger.warn("Fail to create schame " + schemaPrefix);
			}
		}

		// The timestamp suffix keeps cache manager and cache names distinct between instances of
		// the same type and across repeated init calls.
		String uniqueName = "memoryCacheForPostgresRep_" + rprs.type + "_" + System.currentTimeMillis();
		this.cacheManager = createCacheManager(uniqueName);
		this.cache = createCache(cacheManager, uniqueName);

		// Cleanup starts only when both values are positive. createCache above has already read
		// expireMinutes, so the cache-wide default keeps the earlier value, while per-key
		// durations set later by putEntryWithExpiry use this one.
		if (rprs.expireTime > 0 && rprs.deleteTimeSpan > 0) {
			this.expireMinutes = rprs.expireTime;
		
			// Cancelling the previous timer keeps a repeated init from leaving a second sweep
			// thread running.
			if (cleanupTimer != null) {
				cleanupTimer.cancel();
			}
			cleanupTask = new TimerTask() {
				@Override
				public void run() {
					cleanupExpired();
				}
			};
			// A daemon timer, so it does not keep the JVM alive; with deleteTimeSpan 10 the first
			// sweep runs after 600000 ms and then every 600000 ms.
			cleanupTimer = new Timer("bslicenseTimer", true);
			cleanupTimer.schedule(cleanupTask, rprs.deleteTimeSpan * 60L * 1000, rprs.deleteTimeSpan * 60L * 1000);
		}

		List<String> pocessNames = new ArrayList<>();

		// With autoCreateTable the shared table is created if missing; otherwise "templayers" is
		// registered for cleanup only if it already exists.
		if (autoCreateTable) {
			ensureTable(defaultResourceName);
			pocessNames.add(defaultResourceName);
		} else {
			// 用于外边非重建方式的服务,默认写入图层缓存
			pocessNames.add("templayers");
		}
		// Names are lower-cased for the existence probe but registered in tableNames with their
		// original case.
		for (String proName : pocessNames) {
			if (tableExists(proName.toLowerCase())) {
				if (!tableNames.contains(proName)) {
					tableNames.add(proName);
				}
			}
		}
		initialized = true;
		return initialized;
	}

	/**
	 * Probes by running Cache.selectCount against the table and ignores the count; any exception,
	 * including a missing table, counts as absent and is only debug-logged.
	 */
	private boolean tableExists(String tableName) {
		SqlSession sqlSession = null;

		try {
			sqlSession = DatabaseContextForPGManager.getInstance().getSqlSession(poolInfo);

			Map map = new HashMap();
			map.put(TABLE_NAME_KEY, tableName);
			map.put(SCHEMA_NAME_KEY, schemaPrefix);
			sqlSession.selectOne("Cache.selectCount", map);
			return true;
		} catch (Exception exception) {
			logger.debug("table " + tableName + " not exist", exception);
			return false;
		}
	}

	/**
	 * Lists schemas via Cache.selectSchemas and compares each row's schema_name with the argument,
	 * ignoring case; a failing query answers false, which makes init try to create the schema.
	 */
	private boolean schemaExists(String selectCount) {
		SqlSession sqlSession = null;

		try {
			sqlSession = DatabaseContextForPGManager.getInstance().getSqlSession(poolInfo);

			List list = sqlSession.selectList("Cache.selectSchemas");

			if (list == null || list.isEmpty()) {
				return false;
			}

			for (Object item : list) {
				if (item instanceof Map && selectCount.equalsIgnoreCase((String) ((Map) item).get("schema_name"))) {
					return true;
				}
			}
			return false;

		} catch (Exception exception) {
			return false;
		}
	}

	/**
	 * Unset values default to 50 max, 10 min and 50 initial connections, with 3000 for max idle
	 * time and max wait, all kept as strings.
	 */
	private DataSourceConnectionPoolInfo buildPoolInfo(PostgresRepoSetting rprs) {
		this.poolInfo = new DataSourceConnectionPoolInfo();
		this.poolInfo.dbType = DataSourceConnectionPoolInfo.DataBaseType.POSTGRESQL;
		this.poolInfo.driverClass = "org.postgresql.Driver";
		this.poolInfo.jdbcUrl = rprs.jdbcUrl;
		this.poolInfo.maxPoolSize = rprs.maxPoolSize == null ? "50" : rprs.maxPoolSize;
		this.poolInfo.minPoolSize = rprs.minPoolSize == null ? "10" : rprs.minPoolSize;
		this.poolInfo.initialPoolSize = rprs.initialPoolSize == null ? "50" : rprs.initialPoolSize;
		this.poolInfo.maxIdleTime = rprs.maxIdleTime == null ? "3000" : rprs.maxIdleTime;
		this.poolInfo.maxWait = rprs.maxWait == null ? "3000" : rprs.maxWait;
		this.poolInfo.username = rprs.username;
		this.poolInfo.password = rprs.password;
		return this.poolInfo;
	}

	/**
	 * Logs a warning and returns null when CacheManagerCreator throws CacheException.
	 */
	private CacheManager createCacheManager(String cacheManagerName) {
		try {
			return CacheManagerCreator.newInstance(cacheManagerName);
		} catch (CacheException e) {
			logger.warn(e.getMessage(), e);
		}
		return null;
	}

	/**
	 * Entries live on heap, at most 50. By default each entry gets expireMinutes of idle time and
	 * of live time, so 1440 minutes gives 86400 seconds for both.
	 */
	private Cache createCache(CacheManager cacheManager, String cacheName) {
		Class keyType = String.class;
		Class valueType = Object.class;
		ResourcePoolsBuilder resourcePoolsBuilder;
		resourcePoolsBuilder = ResourcePoolsBuilder.newResourcePoolsBuilder();

		return cacheManager.createCache(cacheName,
				CacheConfigurationBuilder.newCacheConfigurationBuilder(keyType, valueType,
						ResourcePoolsBuilder.heap(50L))
						.withExpiry(new TimeToIdleAndLiveExpiryPolicy(Duration.ofSeconds(this.expireMinutes * 60),
								Duration.ofSeconds(this.expireMinutes * 60)))
						.build());

	}

	/**
	 * When the cache uses TimeToIdleAndLiveExpiryPolicy, idle and live durations are registered
	 * for this key before the put; expireMinutes of 0 or less gives 300 seconds.
	 */
	private void putEntryWithExpiry(String groupId, String id, Object entry) {

		String cacheKey = buildCacheKey(resolveGroup(groupId), id);
		int remindTime = 5 * 60;
		if (expireMinutes > 0) {
			remindTime = expireMinutes * 60;
		}
		ExpiryPolicy expiryPolicy = cache.getRuntimeConfiguration().getExpiryPolicy();

		if (expiryPolicy instanceof TimeToIdleAndLiveExpiryPolicy) {
			TimeToIdleAndLiveExpiryPolicy castedExpiryPolicy = (TimeToIdleAndLiveExpiryPolicy) expiryPolicy;
			castedExpiryPolicy.addIdleDuration(cacheKey, Duration.ofSeconds(remindTime));
			castedExpiryPolicy.addLiveDuration(cacheKey, Duration.ofSeconds(remindTime));
		}
		cache.put(cacheKey, entry);
	}

	/**
	 * Every keyed path goes through this mapping, so with autoCreateTable group "a" id "x" and
	 * group "b" id "x" share one row and one memory entry.
	 */
	private String resolveGroup(String groupId) {
		return autoCreateTable ? defaultResourceName : groupId;
	}

	/**
	 * Memory-cache key: group "layers" and id "42" give "layers_42".
	 */
	private String buildCacheKey(String resolveGroup, String id) {
		return resolveGroup + "_" + id;
	}

	/**
	 * Resolving here and again inside putEntryWithExpiry yields the same group, because
	 * resolveGroup returns either a fixed name or its input.
	 */
	private void putEntry(String groupId, String id, Object entry) {
		String resolveGroup = resolveGroup(groupId);
		putEntryWithExpiry(resolveGroup, id, entry);
	}

	private Object getCacheEntry(String groupId, String id) {
		String resolveGroup = resolveGroup(groupId);
		String cacheKey = buildCacheKey(resolveGroup, id);
		return cache.get(cacheKey);
	}

	private void removeCacheEntry(String groupId, String id) {
		String resolveGroup = resolveGroup(groupId);
		String cacheKey = buildCacheKey(resolveGroup, id);
		cache.remove(cacheKey);
	}

	/**
	 * A missing type is filled in as Postgres on the caller's own setting object; only an empty
	 * jdbcUrl is rejected.
	 */
	private boolean validateSetting(PostgresRepoSetting rprs) {

		if (rprs.type == null) {
			rprs.type = RepositoryType.Postgres;
		}
		if (StringUtils.isEmpty(rprs.jdbcUrl)) {
			return false;
		}
		return true;
	}

	/**
	 * Inserts through Cache.insertCache without touching the memory cache; true only when exactly
	 * one row is inserted.
	 */
	@Override
	public boolean save(String groupId, String id, Object obj, int holdTime) {
		// holdTime 未实现根据holdTime设置过期时间的方式
		String jsonstr = FastJSONUtils.toFastJson(obj);
		Map param = buildSqlSessionParam(groupId, id, obj, jsonstr);

		SqlSession sqlSession = DatabaseContextForPGManager.getInstance().getSqlSession(poolInfo);
		int result = sqlSession.insert("Cache.insertCache", param);
		return result == 1;
	}

	/**
	 * Creates the group's table through Cache.createTable unless tableExists finds it, then
	 * registers the table for cleanup; errors from the create call reach the caller.
	 */
	private void ensureTable(String groupName) {
		String processName = resolveGroup(groupName);
		if (tableExists(processName.toLowerCase())) {
			return;
		}
		SqlSession sqlSession = null;

		Map map = new HashMap();
		map.put(TABLE_NAME_KEY, processName);
		map.put(SCHEMA_NAME_KEY, schemaPrefix);

		sqlSession = DatabaseContextForPGManager.getInstance().getSqlSession(poolInfo);
		sqlSession.update("Cache.createTable", map);

		if (!tableNames.contains(processName)) {
			tableNames.add(processName);
		}
	}

	/**
	 * Creates the group's table when it is missing, then maps each row's cachename to its
	 * deserialized content; rows whose class no longer loads map to null.
	 */
	@Override
	public Map<String, Object> getAllStatusObject(String groupId) {
		groupId = resolveGroup(groupId);
		checkAvailable();
		ensureTable(groupId);

		Map map = new HashMap();
		map.put(TABLE_NAME_KEY, groupId);
		map.put(SCHEMA_NAME_KEY, schemaPrefix);

		SqlSession sqlSession = DatabaseContextForPGManager.getInstance().getSqlSession(poolInfo);
		List<Object> result = sqlSession.selectList("Cache.selectAll", map);
		Map<String, Object> objectResult = new HashMap<>();
		if (result != null) {
			for (Object obj : result) {
				if (obj instanceof Map) {
					Map hashResult = (Map) obj;
					String cacheName = (String) hashResult.get(CACHE_NAME_KEY.toLowerCase());
					String content = (String) hashResult.get(CONTENT_KEY.toLowerCase());
					objectResult.put(cacheName, deserialize((String) hashResult.get(TYPE_KEY.toLowerCase()), content));
				}
			}
		}

		// Registering here brings groups first used after init under the cleanup timer.
		if (!tableNames.contains(groupId)) {
			tableNames.add(groupId);
		}

		return objectResult;
	}

	/**
	 * Same flow as getAllStatusObject, but returns only the cachename column, in the order
	 * Cache.selectAllKeys yields it.
	 */
	@Override
	public List<String> getAllStatusKeys(String groupId) {
		groupId = resolveGroup(groupId);
		checkAvailable();
		ensureTable(groupId);

		Map map = new HashMap();
		map.put(TABLE_NAME_KEY, groupId);
		map.put(SCHEMA_NAME_KEY, schemaPrefix);

		SqlSession sqlSession = DatabaseContextForPGManager.getInstance().getSqlSession(poolInfo);
		List<Object> result = sqlSession.selectList("Cache.selectAllKeys", map);
		List<String> stringResult = new ArrayList<>();
		if (result != null) {
			for (Object obj : result) {
				if (obj instanceof Map) {
					Map hashResult = (Map) obj;
					String cacheName = (String) hashResult.get(CACHE_NAME_KEY.toLowerCase());
					stringResult.add(cacheName);
				}
			}
		}

		if (!tableNames.contains(groupId)) {
			tableNames.add(groupId);
		}

		return stringResult;
	}

	/**
	 * On a memory hit the row's cache time is still refreshed in the database, so an entry that is
	 * being read is not swept by cleanupExpired.
	 */
	@Override
	public Object get(String groupId, String id) {
		groupId = resolveGroup(groupId);

		// 缓存中存在，先更新实效，再返回
		Object cacheEntry = getCacheEntry(groupId, id);
		if (cacheEntry != null) {
			touchEntry(groupId, id);
			return cacheEntry;
		}

		checkAvailable();

		Map map = new HashMap();
		map.put(TABLE_NAME_KEY, groupId);
		map.put(SCHEMA_NAME_KEY, schemaPrefix);
		map.put(CACHE_NAME_KEY, id);

		SqlSession sqlSession = DatabaseContextForPGManager.getInstance().getSqlSession(poolInfo);
		Map<String, Object> hashResult = (Map<String, Object>) sqlSession.selectOne("Cache.selectBycacheName", map);
		// No row gives null without any update; a row whose class fails to load still has its time
		// refreshed before null is returned.
		if (hashResult == null) {
			return null;
		}

		String content = (String) hashResult.get(CONTENT_KEY.toLowerCase());
		Object entry = deserialize((String) hashResult.get(TYPE_KEY.toLowerCase()), content);

		// 搜索到以后，添加到缓存中
		if (entry != null) {
			putEntryWithExpiry(groupId, id, entry);
		}

		// 添加到缓存后，再更新实效，返回
		touchEntry(groupId, id);

		return entry;
	}

	/**
	 * Primitive types return the stored string unparsed. An unknown class or null content gives
	 * null.
	 */
	protected Object deserialize(String typeName, String content) {
		Class<?> vClazz = safeClassForName(typeName);
		if (vClazz == null) {
			return null;
		}

		if (vClazz.isPrimitive()) {
			return content;
		} else if (content instanceof String) {
			return FastJSONUtils.parse(content, vClazz);
		} else {
			return null;
		}
	}

	/**
	 * Returns null instead of throwing for a class name that cannot be loaded.
	 */
	protected Class<?> safeClassForName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			return null;
		}
	}

	private void checkAvailable() {
		if (!initialized) {
			throw new IllegalStateException("postgres repository not avaliable");
		}
	}

	/**
	 * Writes through Cache.updateCache, then evicts the memory entry so the next get reloads the
	 * new content; true only when exactly one row changed.
	 */
	@Override
	public boolean update(String groupId, String id, Object toUpdate) {
		String jsonstr = FastJSONUtils.toFastJson(toUpdate);

		Map param = buildSqlSessionParam(groupId, id, toUpdate, jsonstr);
		SqlSession sqlSession = DatabaseContextForPGManager.getInstance().getSqlSession(poolInfo);
		int result = sqlSession.update("Cache.updateCache", param);
		removeCacheEntry(groupId, id);
		return result == 1;
	}

	/**
	 * Shared by save and update: it holds the table, schema prefix, cache name, JSON content, the
	 * runtime class name that deserialize later loads, and the current time.
	 */
	protected Map<String, Object> buildSqlSessionParam(String groupId, String id, Object toUpdate, String jsonstr) {
		groupId = resolveGroup(groupId);
		checkAvailable();

		String typeName = toUpdate.getClass().getName();

		Map map = new HashMap();
		map.put(TABLE_NAME_KEY, groupId);
		map.put(SCHEMA_NAME_KEY, schemaPrefix);
		map.put(CACHE_NAME_KEY, id);
		map.put(CONTENT_KEY, jsonstr);
		map.put(TYPE_KEY, typeName);

		// 更新时间
		Date date = new Date();
		// Formatting to whole seconds and parsing back drops the milliseconds, so a time ending
		// :05.789 is stored as :05.000.
		SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT_PATTERN);
		String dateStr = sdf.format(date);

		map.put(CACHE_TIME_KEY, Timestamp.valueOf(dateStr));
		return map;
	}

	/**
	 * Sets the row's cache time to now through Cache.updateTime; get ignores the boolean result.
	 */
	private boolean touchEntry(String groupId, String id) {
		groupId = resolveGroup(groupId);
		checkAvailable();

		Map map = new HashMap();
		map.put(TABLE_NAME_KEY, groupId);
		map.put(SCHEMA_NAME_KEY, schemaPrefix);
		map.put(CACHE_NAME_KEY, id);

		Date date = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT_PATTERN);
		String dateStr = sdf.format(date);

		map.put(CACHE_TIME_KEY, Timestamp.valueOf(dateStr));

		SqlSession sqlSession = DatabaseContextForPGManager.getInstance().getSqlSession(poolInfo);
		int exceptedUpdatedCount = 1;
		int updatedCount = sqlSession.update("Cache.updateTime", map);
		return updatedCount == exceptedUpdatedCount;
	}

	/**
	 * Runs on the timer thread; for each registered table that still exists, it deletes rows whose
	 * cache time is earlier than now minus expireMinutes.
	 */
	private void cleanupExpired() {
		checkAvailable();

		SqlSession sqlSession = null;
		for (String tabName : tableNames) {
			if (tableExists(tabName.toLowerCase())) {
				Map map = new HashMap();
				map.put(TABLE_NAME_KEY, tabName);
				map.put(SCHEMA_NAME_KEY, schemaPrefix);
				Date currentTime = new Date();

				// Rows older than now minus expireMinutes are deleted; 1440 minutes is 86400000
				// ms. The product is long, so large minute values do not overflow.
				Date expired = new Date(currentTime.getTime() - expireMinutes * 60L * 1000);
				SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT_PATTERN);
				String dateStr = sdf.format(expired);

				map.put(CACHE_TIME_KEY, Timestamp.valueOf(dateStr));

				sqlSession = DatabaseContextForPGManager.getInstance().getSqlSession(poolInfo);
				sqlSession.delete("Cache.deleteExpireCache", map);

			}
		}
	}

	/**
	 * The memory entry is dropped before the availability check; the database delete reports true
	 * only for exactly one row.
	 */
	@Override
	public boolean remove(String groupId, String id) {
		groupId = resolveGroup(groupId);
		removeCacheEntry(groupId, id);

		checkAvailable();

		Map map = new HashMap();
		map.put(TABLE_NAME_KEY, groupId);
		map.put(SCHEMA_NAME_KEY, schemaPrefix);
		map.put(CACHE_NAME_KEY, id);

		SqlSession sqlSession = DatabaseContextForPGManager.getInstance().getSqlSession(poolInfo);
		int result = sqlSession.delete("Cache.deleteByCacheName", map);
		return result == 1;
	}

	/**
	 * Cancels the timer, drops the pool registered for poolInfo and the cache manager; init must
	 * run again before further use.
	 */
	@Override
	public void destroy() {
		if (cleanupTimer != null) {
			cleanupTimer.cancel();
			cleanupTimer = null;
		}

		DatabaseContextForPGManager.getInstance().destroyAndRemove(poolInfo);

		if (cacheManager != null) {
			try {
				CacheManagerCreator.destroyManager(cacheManager);
			} catch (CachePersistenceException e) {
				logger.warn(e.getMessage(), e);
			}
			cacheManager = null;
		}
		initialized = false;
	}

	/**
	 * Unlike get, a database hit here is neither loaded into memory nor touched.
	 */
	@Override
	public boolean contain(String groupId, String id) {
		groupId = resolveGroup(groupId);
		Object cacheEntry = getCacheEntry(groupId, id);

		if (cacheEntry != null) {
			return true;
		}

		checkAvailable();

		Map map = new HashMap();
		map.put(TABLE_NAME_KEY, groupId);
		map.put(SCHEMA_NAME_KEY, schemaPrefix);
		map.put(CACHE_NAME_KEY, id);

		SqlSession sqlSession = DatabaseContextForPGManager.getInstance().getSqlSession(poolInfo);
		Map<String, Object> hashResult = (Map<String, Object>) sqlSession.selectOne("Cache.selectBycacheName", map);
		return hashResult != null;
	}

	protected int getCacheSize() {
		return cacheSize;
	}

}
