/*
 * Stores cache entries in one Redis server through a JedisPool that is a static field, so every
 * instance shares it. Keys and values are turned into bytes with Java serialization before each
 * command, so a lookup only matches when the key serializes to the same bytes. The first
 * constructor call builds the pool from the first host:port in the node list and borrows one
 * connection to check it. Later calls reuse that pool unless it has been closed. Each operation
 * borrows a Jedis, runs one command and closes it in finally, which hands the connection back to
 * the pool.
 */
package com.torrerio.iportal.web.cache;

import com.torrerio.iportal.web.rest.resources.IPortalResource;
import com.torrerio.server.config.IportalJedisPoolConfig;
import com.torrerio.server.config.IportalProxyRedisConfig;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;

import java.io.Serializable;
import java.util.Collection;
import java.util.Set;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.SerializationUtils;
import org.apache.commons.lang3.StringUtils;
import org.eclipse.jetty.util.ConcurrentHashSet;
import org.slf4j.cal10n.LocLogger;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;
import redis.clients.jedis.JedisPoolConfig;

/**
 * 单节点 Redis 缓存实现：只连接配置中的第一个节点
 */
public class RedisSingleCacheImpl implements CacheDao {
    private static ResourceManager resourceManager = new ResourceManager(IPortalResource.class);

    private static LocLogger logger = LogUtil.getLocLogger(RedisSingleCacheImpl.class, resourceManager);

    /**
     * Shared by all instances; volatile so the double-checked locking in the constructor never
     * lets another thread see a half-built pool.
     */
    private static volatile JedisPool jedisPool = null;

    /**
     * Keeps instances from being made without a config, since only the other constructor builds
     * the pool.
     */
    private RedisSingleCacheImpl() {
    }

    /**
     * Builds the shared pool only when none exists or the old one is closed, for example after
     * destroy; otherwise the config argument is ignored.
     */
    public RedisSingleCacheImpl(IportalProxyRedisConfig redisConfig) {
        // The outer check skips the lock once a pool exists; the inner check stops two threads
        // that both passed the outer one from each building a pool.
        if (null == jedisPool || jedisPool.isClosed()) {
            synchronized (RedisSingleCacheImpl.class) {
                if (null == jedisPool || jedisPool.isClosed()) {
                    JedisPoolConfig jedisPoolConfig = createJedisPoolConfig(redisConfig.jedisPoolConfig);
                    // 获取连接信息，格式为：127.0.0.1:6579|127.0.0.1:6579
                    String[] redisHosts = StringUtils.split(redisConfig.server.nodes, "|");
                    // With nodes "hostA:6379|hostB:6380" only hostA and 6379 are used. An empty
                    // list or a first entry not split into exactly two parts leaves host null and
                    // port -1, and a non-numeric port makes parseInt throw NumberFormatException.
                    String host = null;
                    int port = -1;
                    if (redisHosts != null && redisHosts.length > 0) {
                        String hostPort = redisHosts[0];
                        String[] split = StringUtils.split(hostPort, ":");
                        if (split != null && split.length == 2) {
                            host = split[0];
                            port = Integer.parseInt(split[1]);
                        }
                    }

                    // An empty password builds a pool without authentication; either way
                    // checkConnection runs next, inside the lock.
                    String password = redisConfig.server.password;
                    if (StringUtils.isEmpty(password)) {
                        jedisPool = new JedisPool(jedisPoolConfig, host, port, redisConfig.server.timeout);
                    } else {
                        jedisPool = new JedisPool(jedisPoolConfig, host, port, redisConfig.server.timeout, password);
                    }

                    // 检测初始化连接是否成功
                    checkConnection();
                }
            }
        }
    }

    /**
     * Copies only these four settings; every other pool setting keeps the JedisPoolConfig default.
     */
    private JedisPoolConfig createJedisPoolConfig(IportalJedisPoolConfig jedisPoolConfig) {
        JedisPoolConfig config = new JedisPoolConfig();
        config.setMaxTotal(jedisPoolConfig.maxTotal);
        config.setMaxIdle(jedisPoolConfig.maxIdle);
        config.setMaxWaitMillis(jedisPoolConfig.maxWaitMillis);
        config.setTestOnBorrow(jedisPoolConfig.testOnBorrow);

        return config;
    }

    /**
     * 检测初始化连接是否成功
     */
    private static void checkConnection() {
        // Borrows one connection so that a server that cannot be reached fails during construction
        // instead of at the first cache call; any exception from getResource propagates out of the
        // constructor.
        Jedis jedis = null;
        try {
            jedis = jedisPool.getResource();
        } finally {
            if (null != jedis) {
                jedisPool.returnResource(jedis);
            }
        }
    }

    /**
     * Returns the shared static pool, the same object for every instance.
     */
    public JedisPool getJedisPool() {
        return jedisPool;
    }

    /**
     * Each call borrows a new connection from the pool; the caller must pass it to closeJedis in a
     * finally block, or the pool runs out.
     */
    private static Jedis getJedis() {
        return jedisPool.getResource();
    }

    /**
     * The null check covers getJedis throwing before the variable is assigned, which leaves it
     * null in the finally blocks.
     */
    private static void closeJedis(Jedis jedis) {
        if (null != jedis) {
            jedis.close();
        }
    }

    /**
     * Plain SET with no expiry, overwriting any earlier value; a null key or value is silently
     * ignored.
     */
    @Override
    public void put(Serializable key, Serializable value) {
        if (key != null && value != null) {
            Jedis jedis = null;
            try {
                jedis = getJedis();
                jedis.set(SerializationUtils.serialize(key), SerializationUtils.serialize(value));
            } finally {
                closeJedis(jedis);
            }
        }
    }


    /**
     * Returns null for a null key or a missing key. Deserialization throws if the stored bytes are
     * not a Java-serialized object, for example a value written by another client.
     */
    @Override
    public Serializable get(Serializable key) {
        Serializable value = null;

        if (key != null) {
            Jedis jedis = null;
            // 获取 Jedis 客户端
            try {
                jedis = getJedis();
                byte[] valueBytes = jedis.get(SerializationUtils.serialize(key));
                // 如果获得的 Value 不为空，则反序列化成对应的类型
                if (valueBytes != null) {
                    value = (Serializable) SerializationUtils.deserialize(valueBytes);
                }
            } finally {
                closeJedis(jedis);
            }
        }

        return value;
    }

    /**
     * A null key is ignored; deleting a missing key is a no-op in Redis.
     */
    @Override
    public void delete(Serializable key) {
        if (key != null) {
            Jedis jedis = null;

            try {
                jedis = getJedis();
                jedis.del(SerializationUtils.serialize(key));
            } finally {
                closeJedis(jedis);
            }
        }
    }

    /**
     * Sends all keys in a single DEL. The array is sized from keys.size(), so the collection must
     * not change during the loop. A null or empty collection is skipped before any connection is
     * borrowed.
     */
    @Override
    public void deleteAll(Collection<? extends Serializable> keys) {
        if (CollectionUtils.isNotEmpty(keys)) {
            Jedis jedis = null;
            try {
                jedis = getJedis();

                byte[][] keyArray = new byte[keys.size()][];
                int i = 0;
                for (Serializable key : keys) {
                    keyArray[i++] = SerializationUtils.serialize(key);
                }

                jedis.del(keyArray);
            } finally {
                closeJedis(jedis);
            }
        }
    }


    /**
     * set
     */

    @Override
    public void putSet(Serializable key, Serializable value) {
        // Uses SADD, so adding a value whose serialized bytes are already in the set leaves the
        // set unchanged.
        if (key != null && value != null) {
            byte[] keyBytes = null;
            byte[] valueBytes = null;
            Jedis jedis = null;
            try {
                jedis = getJedis();
                keyBytes = SerializationUtils.serialize(key);
                valueBytes = SerializationUtils.serialize(value);
                jedis.sadd(keyBytes, valueBytes);
            } finally {
                closeJedis(jedis);
            }
        }
    }


    /**
     * Always returns a new set the caller may modify: empty for a null or missing key, otherwise
     * every member deserialized.
     */
    @Override
    public Set<Serializable> getSet(Serializable key) {
        Set<Serializable> cacheSet = new ConcurrentHashSet<>();
        if (key != null) {
            Jedis jedis = null;
            try {
                jedis = getJedis();
                Set<byte[]> members = jedis.smembers(SerializationUtils.serialize(key));
                if (CollectionUtils.isNotEmpty(members)) {
                    for (byte[] valueBytes : members) {
                        Serializable value = (Serializable) SerializationUtils.deserialize(valueBytes);
                        cacheSet.add(value);
                    }
                }
            } finally {
                closeJedis(jedis);
            }
        }

        return cacheSet;
    }


    /**
     * Removes all given members with one SREM; members that are not in the set are ignored.
     */
    @Override
    public void removeSetElements(Serializable key, Set<Serializable> values) {
        if (key != null && CollectionUtils.isNotEmpty(values)) {
            Jedis jedis = null;
            try {
                jedis = getJedis();

                byte[][] valueArray = new byte[values.size()][];
                int i = 0;
                for (Serializable value : values) {
                    valueArray[i++] = SerializationUtils.serialize(value);
                }

                jedis.srem(SerializationUtils.serialize(key), valueArray);
            } finally {
                closeJedis(jedis);
            }
        }
    }


    /**
     * Closes the shared pool, so every instance stops working until a later constructor call sees
     * isClosed and builds a new one.
     */
    @Override
    public void destroy() {
        if (jedisPool != null) {
            jedisPool.close();
        }
    }

    /**
     * FLUSHDB removes every key in the selected database, including keys this class did not write.
     */
    @Override
    public void clear() {
        Jedis jedis = null;
        try {
            jedis = getJedis();
            jedis.flushDB();
        } finally {
            closeJedis(jedis);
        }
    }
}
