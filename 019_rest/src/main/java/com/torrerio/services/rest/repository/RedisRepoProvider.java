/*
 * Stores each object in Redis as one string "className;;;value=json" under the key "group@@id",
 * borrowing a pooled Jedis connection for each call. Next to that, a per-group stack remembers up
 * to 30 recently saved ids. The listing methods fill that stack once with a KEYS scan when a group
 * has none yet, and after that they read only the stack. init must succeed before save, get and
 * the listing methods, which check the available flag.
 */
package com.torrerio.services.rest.repository;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.torrerio.services.repository.RepositoryProvider;
import com.torrerio.services.repository.RepositorySetting;
import com.torrerio.services.repository.RepositoryType;
import com.torrerio.services.util.FastJSONUtils;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.Tool;

import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.cal10n.LocLogger;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;
import redis.clients.jedis.JedisPoolConfig;

public class RedisRepoProvider implements RepositoryProvider {

	private static final int MAX_HISTORY_SIZE = 30;
	/**
	 * Separates the class name, before its first occurrence, from the JSON after it in every
	 * stored value.
	 */
	private static final String VALUE_SEPARATOR = ";;;value=";
	private static ResourceManager resourceManager = new ResourceManager("resource.rest");
	private static LocLogger logger = LogUtil.getLocLogger(MongoDBRepoProvider.class, resourceManager);
	/**
	 * Set true by init once a connection could be borrowed, false by destroy.
	 */
	private AtomicBoolean available = new AtomicBoolean(false);
	/**
	 * Maps a group id to its recent ids, with the oldest at the bottom of the stack.
	 */
	private ConcurrentMap<String, Stack<String>> groupHistory = Maps.newConcurrentMap();
	private JedisPool jedisPool;
	private static final String KEY_SEPARATOR = "@@";
	private JedisPoolFactory poolFactory = new JedisPoolFactory() {

		@Override
		public JedisPool newJedisPool(JedisPoolConfig poolConfig, String host, int port, int timeOut, String password) {
			return new JedisPool(poolConfig, host, port, timeOut, password);
		}
	};

	interface JedisPoolFactory {
		JedisPool newJedisPool(JedisPoolConfig poolConfig, String host, int port, int timeOut, String password);

	}

	// 可以更换
	protected void setPoolFactory(JedisPoolFactory poolFactory) {
		// Takes effect only if set before init, since createJedisPool reads the factory only
		// there.
		this.poolFactory = poolFactory;
	}

	@Override
	public boolean init(RepositorySetting setting) {
		if (!(setting instanceof RedisRepoSetting)) {
			return false;
		}
		RedisRepoSetting rprs = (RedisRepoSetting) setting;
		if (!validateSetting(rprs)) {
			return false;
		}
		jedisPool = createJedisPool(rprs);
		// Borrowing and returning one connection proves Redis is reachable; on failure init
		// returns false although jedisPool has already been assigned.
		try (Jedis jedis = jedisPool.getResource()) {
			available.set(true);
		} catch (Exception e) {
			logger.debug("jedisPool getResource exception  ", e);
			logger.warn("failed to connect to redis " + rprs.toString());
			return false;
		}
		return true;
	}

	@Override
	public boolean save(String groupId, String id, Object obj, int holdTime) {

		//holdTime 未实现根据holdTime设置过期时间的方式

		checkAvailable();
		String redisKey = buildRedisKey(groupId, id);
		try (Jedis jedis = jedisPool.getResource()) {
			String typeName = obj.getClass().getName();
			String jsonstr = FastJSONUtils.toFastJson(obj);
			// Only an OK reply records the id in the history; SET replaces any earlier value under
			// the key.
			if ("OK".equalsIgnoreCase(jedis.set(redisKey, typeName + VALUE_SEPARATOR + jsonstr))) {
				recordHistory(groupId, id);
				return true;
			}
		}

		return false;
	}

	private void recordHistory(String groupId, String id) {

		Stack<String> history = new Stack<String>();

		if (groupHistory.containsKey(groupId)) {
			history = groupHistory.get(groupId);
		} else {

			// putIfAbsent settles a race between two threads creating the same group's stack, and
			// the thread that loses adopts the winner's stack.
			Stack<String> existed = groupHistory.putIfAbsent(groupId, history);

			if (existed != null) {
				history = existed;
			}
		}

		// At 30 entries, the bottom, oldest id is dropped before the new one is pushed.
		if (history.size() >= MAX_HISTORY_SIZE) {
			history.remove(0);// 移除最旧的
		}
		// No duplicate check is made, so saving the same id twice pushes it twice.
		history.addElement(id);// 入栈
	}

	@Override
	public Map<String, Object> getAllStatusObject(String groupId) {
		checkAvailable();
		Map<String, Object> statusObject = Maps.newHashMap();

		if (!groupHistory.containsKey(groupId)) {
			// The glob matches every key starting with groupId and the key separator. KEYS scans
			// the whole keyspace.
			Set<String> keys = getKeys(buildRedisKey(groupId, "*"));
			if (keys.isEmpty()) {
				return statusObject;
			} else {
				// For key "layers@@a" the recorded id is "a"; with more than 30 matching keys,
				// only the last 30 in KEYS order remain in the stack.
				for (String key : keys) {
					recordHistory(groupId, stripGroupPrefix(key));
				}
			}
		}

		Stack<String> history = groupHistory.get(groupId);
		// Iterating a copy keeps concurrent pushes and removes from disturbing the loop; ids whose
		// key has since gone map to null.
		for (String id : Lists.newArrayList(history)) {
			statusObject.put(id, get(groupId, id));
		}

		return statusObject;
	}

	@Override
	public List<String> getAllStatusKeys(String groupId) {

		checkAvailable();
		List<String> statusKeys = Lists.newArrayList();

		// A group whose stack exists but is empty returns an empty list without rescanning.
		if (!groupHistory.containsKey(groupId)) {
			Set<String> keys = getKeys(buildRedisKey(groupId, "*"));
			if (keys.isEmpty()) {
				return statusKeys;
			} else {
				for (String key : keys) {
					recordHistory(groupId, stripGroupPrefix(key));
				}
			}
		}

		Stack<String> history = groupHistory.get(groupId);
		statusKeys.addAll(history);
		return statusKeys;
	}

	@Override
	public Object get(String groupId, String id) {
		checkAvailable();
		String redisKey = buildRedisKey(groupId, id);
		// Missing, empty or separator-less values, and class names that do not load, all give
		// null.
		try (Jedis jedis = jedisPool.getResource()) {
			long t1 = System.currentTimeMillis();
			String strValue = jedis.get(redisKey);
			long t2 = System.currentTimeMillis();
			logger.debug("get the string value from redis costs " + (t2 - t1) + " ms");

			if(StringUtils.isEmpty(strValue)){
				return null;
			}
			int separateIdx = strValue.indexOf(VALUE_SEPARATOR);
			if (separateIdx == -1) {
				return null;
			}

			String typeName = strValue.substring(0, separateIdx);
			String jsonstr = strValue.substring(separateIdx + VALUE_SEPARATOR.length());
			Class<?> clazz = Tool.safeClassForName(typeName);
			if (clazz == null) {
				return null;
			}

			Object object = FastJSONUtils.parse(jsonstr, clazz);
			long t3 = System.currentTimeMillis();
			logger.debug("parse the json string value to java object costs " + (t3 - t2) + " ms");
			logger.debug("");
			return object;
		}
	}

	@Override
	public boolean update(String groupId, String id, Object toUpdate) {
		// Writes the same encoding as save but skips the availability check and does not record
		// the id in the group history.
		try (Jedis jedis = jedisPool.getResource()) {
			String redisKey = buildRedisKey(groupId, id);
			String typeName = toUpdate.getClass().getName();
			String jsonstr = FastJSONUtils.toFastJson(toUpdate);
			if ("OK".equalsIgnoreCase(jedis.set(redisKey, typeName + VALUE_SEPARATOR + jsonstr))) {
				return true;
			}
			return false;
		}
	}

	@Override
	public boolean remove(String groupId, String id) {
		// del returns the number of keys deleted, so true means the key existed; the first
		// occurrence of the id is removed from the stack either way.
		try (Jedis jedis = jedisPool.getResource()) {
			String redisKey = buildRedisKey(groupId, id);
			Long result = jedis.del(redisKey);
			if (groupHistory.containsKey(groupId)) {
				groupHistory.get(groupId).remove(id);// 更新历史记录
			}

			if (result > 0) {
				return true;
			} else {

				return false;
			}

		}

	}

	@Override
	public void destroy() {
		// A second call does nothing, since jedisPool is null after the first.
		if (jedisPool != null) {
			jedisPool.destroy();
			jedisPool = null;
			groupHistory.clear();
			available.set(false);
		}

	}

	@Override
	public boolean contain(String groupId, String id) {
		try (Jedis jedis = jedisPool.getResource()) {
			String redisKey = buildRedisKey(groupId, id);
			return jedis.exists(redisKey);
		}
	}

	public Set<String> getKeys(String pattern) {
		try (Jedis jedis = jedisPool.getResource()) {
			return jedis.keys(pattern);
		}
	}

	private boolean validateSetting(RedisRepoSetting rprs) {
		if (rprs.type == null) {
			rprs.type = RepositoryType.Redis;
		}
		if (StringUtils.isEmpty(rprs.host)) {
			return false;
		}
		if (rprs.port <= 0) {
			return false;
		}

		return true;
	}

	/**
	 * Up to 128 connections with 32 kept idle, each validated on creation, on borrow and while
	 * idle; connections idle over 60 s are evicted, 3 are checked every 30 s, and borrowers block
	 * when all are in use.
	 */
	private JedisPool createJedisPool(RedisRepoSetting rprs) {
		JedisPoolConfig poolConfig = new JedisPoolConfig();
		poolConfig.setMaxTotal(128);
		poolConfig.setMaxIdle(128);
		poolConfig.setMinIdle(32);
		poolConfig.setTestOnBorrow(true);
		poolConfig.setTestOnCreate(true);
		poolConfig.setTestWhileIdle(true);
		poolConfig.setMinEvictableIdleTimeMillis(Duration.ofSeconds(60).toMillis());
		poolConfig.setTimeBetweenEvictionRunsMillis(Duration.ofSeconds(30).toMillis());
		poolConfig.setNumTestsPerEvictionRun(3);
		poolConfig.setBlockWhenExhausted(true);

		return poolFactory.newJedisPool(poolConfig, rprs.host, rprs.port, 0, rprs.password);
	}

	private String buildRedisKey(String groupId, String id) {
		return groupId + KEY_SEPARATOR + id;
	}

	private String stripGroupPrefix(String key) {
		if (key.indexOf(KEY_SEPARATOR) != -1) {
			return key.substring(key.indexOf(KEY_SEPARATOR) + KEY_SEPARATOR.length());
		} else {
			return key;
		}
	}

	private void checkAvailable() {
		if (!available.get()) {
			throw new IllegalStateException("the redis repo provider is not avaiable");
		}
	}

}
