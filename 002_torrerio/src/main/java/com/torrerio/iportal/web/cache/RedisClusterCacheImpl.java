/*
 * Implements CacheDao on a Redis cluster through Jedis, turning every key, value and set member
 * into bytes with Java serialization. The cluster connection is a static field shared by all
 * instances. The first constructor that succeeds opens it, and destroy closes it for everyone.
 * Each key written by put or putSet is also added to one shared Redis set, ALL_KEYS_KEY, which
 * clear walks to delete entries. Lookups depend on equal keys serializing to identical bytes.
 */
package com.torrerio.iportal.web.cache;

import com.torrerio.iportal.web.rest.resources.IPortalResource;
import com.torrerio.server.config.IportalJedisPoolConfig;
import com.torrerio.server.config.IportalProxyRedisConfig;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.SerializationUtils;
import org.apache.commons.lang3.StringUtils;
import org.eclipse.jetty.util.ConcurrentHashSet;
import org.slf4j.cal10n.LocLogger;

import redis.clients.jedis.ConnectionPoolConfig;
import redis.clients.jedis.HostAndPort;
import redis.clients.jedis.JedisCluster;

/**
 * 使用的是 jedis 去连接的 redis cluster 服务
 * <p>
 * 存储的 key 必须实现 Serializable 接口
 * key 及 value 存在的时候才存入缓存
 */
public class RedisClusterCacheImpl implements CacheDao {
    private static ResourceManager resourceManager = new ResourceManager(IPortalResource.class);
    private static LocLogger logger = LogUtil.getLocLogger(RedisClusterCacheImpl.class, resourceManager);
    // 存储所有缓存的 key
    private static final byte[] ALL_KEYS_KEY = SerializationUtils.serialize("allCacheKeys");
    // redisCluster 连接
    private static volatile JedisCluster jedisCluster = null;

    /**
     * The cluster connection is static and shared by every instance, so only the first successful
     * constructor's config takes effect. If connecting fails, the constructor throws, the field
     * stays null and the next construction tries again.
     */
    public RedisClusterCacheImpl(IportalProxyRedisConfig redisConfig) {
        if (null == jedisCluster) {
            // Double-checked locking on the class, combined with the volatile field, ensures only
            // one thread opens the connection while later constructors skip the lock.
            synchronized (RedisClusterCacheImpl.class) {
                if (null == jedisCluster) {
                    ConnectionPoolConfig connectionPoolConfig = buildPoolConfig(redisConfig.jedisPoolConfig);
                    // Nodes are a "|"-separated list of host:port entries, for example
                    // "hostA:7000|hostB:7001" gives two HostAndPort values.
                    String[] hostArray = StringUtils.split(redisConfig.server.nodes, "|");
                    Set<HostAndPort> hostAndPorts = parseHostAndPorts(hostArray);
                    String password = redisConfig.server.password;
                    try {
                        if (StringUtils.isEmpty(password)) {
                            // Without a password only the configured timeout is passed. With one,
                            // the Jedis constructor that takes connection timeout, socket timeout,
                            // max attempts and password is used.
                            jedisCluster = new JedisCluster(hostAndPorts, redisConfig.server.timeout, connectionPoolConfig);
                        } else {
                            jedisCluster = new JedisCluster(hostAndPorts, redisConfig.server.timeout, 1000, 5, password, connectionPoolConfig);
                        }
                    } catch (Exception e) {
                        logger.warn("Failed to connect to the redis cluster service.");
                        // Rethrown after logging, so no instance is created and jedisCluster stays
                        // null.
                        throw e;
                    }

                }
            }
        }
    }

    /**
     * 返回需要连接的集群实例
     *
     * @param hosts 集群的 ip 及端口号
     */
    private Set<HostAndPort> parseHostAndPorts(String[] hosts) {
        Set<HostAndPort> hostAndPortSet = new HashSet<>();
        for (String host : hosts) {
            String[] temp = StringUtils.split(host, ":");
            // Entries that don't split into exactly two parts are skipped silently, and a
            // non-numeric port throws NumberFormatException. An all-invalid list yields an empty
            // set.
            if (temp != null && temp.length == 2) {
                int port = Integer.parseInt(temp[1]);
                hostAndPortSet.add(new HostAndPort(temp[0], port));
            }
        }
        return hostAndPortSet;
    }

    /**
     * @param pool redis 连接池的配置信息
     */
    private ConnectionPoolConfig buildPoolConfig(IportalJedisPoolConfig pool) {
        // Only max total, max idle, max wait and test-on-borrow are copied. Other pool settings
        // keep the ConnectionPoolConfig defaults.
        ConnectionPoolConfig config = new ConnectionPoolConfig();
        config.setMaxTotal(pool.maxTotal);
        config.setMaxIdle(pool.maxIdle);
        config.setMaxWaitMillis(pool.maxWaitMillis);
        config.setTestOnBorrow(pool.testOnBorrow);
        return config;
    }

    @Override
    public void put(Serializable key, Serializable value) {
        // A null key or null value is ignored rather than stored.
        if (null != key && null != value) {
            byte[] keyBytes = SerializationUtils.serialize(key);
            byte[] valueBytes = SerializationUtils.serialize(value);
            // The value is set without expiry, and its key is tracked in ALL_KEYS_KEY so clear can
            // reach it.
            jedisCluster.set(keyBytes, valueBytes);
            jedisCluster.sadd(ALL_KEYS_KEY, keyBytes);
        }
    }

    @Override
    public Serializable get(Serializable key) {
        Serializable result = null;
        if (null != key) {
            byte[] keyBytes = SerializationUtils.serialize(key);
            byte[] valueBytes = jedisCluster.get(keyBytes);
            if (null != valueBytes) {
                // Deserialization yields the stored object's own class, so the caller's cast must
                // match what was put.
                result = (Serializable) SerializationUtils.deserialize(valueBytes);
            }
        }
        return result;
    }

    @Override
    public void delete(Serializable key) {
        if (null != key) {
            byte[] keyBytes = SerializationUtils.serialize(key);
            jedisCluster.del(keyBytes);
            // Also untracks the key, so clear won't revisit it.
            jedisCluster.srem(ALL_KEYS_KEY, keyBytes);
        }
    }

    @Override
    public void deleteAll(Collection<? extends Serializable> keys) {
        if (CollectionUtils.isNotEmpty(keys)) {
            for (Serializable key : keys) {
                // Each key is deleted separately with its own del and srem, which works when keys
                // live on different cluster slots.
                delete(key);
            }
        }
    }

    @Override
    public void putSet(Serializable key, Serializable value) {
        if (null != key && null != value) {
            byte[] keyBytes = SerializationUtils.serialize(key);
            byte[] valueBytes = SerializationUtils.serialize(value);
            // Uses a native Redis set under the key, so members with identical serialized bytes
            // are stored once.
            jedisCluster.sadd(keyBytes, valueBytes);
            jedisCluster.sadd(ALL_KEYS_KEY, keyBytes);
        }
    }

    @Override
    public Set<Serializable> getSet(Serializable key) {
        // Returns a fresh ConcurrentHashSet copy, so changing it does not touch Redis. A null or
        // missing key yields an empty set.
        Set<Serializable> result = new ConcurrentHashSet<>();
        if (null != key) {
            byte[] keyBytes = SerializationUtils.serialize(key);
            Set<byte[]> keys = jedisCluster.smembers(keyBytes);
            if (CollectionUtils.isNotEmpty(keys)) {
                for (byte[] keyByte : keys) {
                    Serializable sertDes = (Serializable) SerializationUtils.deserialize(keyByte);
                    result.add(sertDes);
                }
            }
        }
        return result;
    }

    @Override
    public void removeSetElements(Serializable key, Set<Serializable> value) {
        if (null != key && CollectionUtils.isNotEmpty(value)) {
            // All members are serialized into one array so a single srem removes them. The key
            // stays tracked in ALL_KEYS_KEY even when its set becomes empty.
            byte[][] array = new byte[value.size()][];
            int index = 0;
            for (Serializable key1 : value) {
                array[index++] = SerializationUtils.serialize(key1);
            }
            byte[] keyBytes = SerializationUtils.serialize(key);
            jedisCluster.srem(keyBytes, array);
        }
    }

    @Override
    public void destroy() {
        if (null != jedisCluster) {
            try {
                // Close errors are only logged at debug level. Resetting the shared field closes
                // the connection for every instance and lets the next constructor open a new one.
                jedisCluster.close();
            } catch (Exception e) {
                logger.debug(e.getMessage(), e);
            }
            jedisCluster = null;
        }

    }

    @Override
    public void clear() {
        // Deletes every key tracked by any instance, since ALL_KEYS_KEY is shared, then deletes
        // the tracking set itself. Keys written other than through put or putSet are left alone.
        Set<byte[]> allKeys = jedisCluster.smembers(ALL_KEYS_KEY);
        if (CollectionUtils.isNotEmpty(allKeys)) {
            for (byte[] keyBytes : allKeys) {
                jedisCluster.del(keyBytes);
            }
        }
        jedisCluster.del(ALL_KEYS_KEY);
    }
}
