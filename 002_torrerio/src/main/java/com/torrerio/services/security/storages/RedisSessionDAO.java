/*
 * Keeps Shiro sessions in Redis through a Jedis pool, with one key per session. SerializationUtils
 * Java-serializes both parts: the key is the serialized string "shiro-session:" plus the id, and
 * the value is the serialized Session. The constructor builds the pool and checks connectivity.
 * Each operation borrows a Jedis and hands it back in a finally block. Create and update set a
 * Redis expiry derived from the session timeout, so Redis drops idle sessions by itself.
 */
package com.torrerio.services.security.storages;

import com.torrerio.server.config.RedisSessionSetting;
import com.torrerio.services.rest.resources.SecurityManageResource;
import com.torrerio.services.util.ResourceManager;

import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.lang3.SerializationUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.shiro.session.Session;
import org.apache.shiro.session.SessionException;
import org.apache.shiro.session.UnknownSessionException;
import org.apache.shiro.session.mgt.eis.AbstractSessionDAO;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;
import redis.clients.jedis.JedisPoolConfig;

public class RedisSessionDAO extends AbstractSessionDAO {
    private final String sessionKeyPrefix = "shiro-session:";

    /**
     * 资源信息管理类对象
     */
    private static ResourceManager resourceManager = new ResourceManager(SecurityManageResource.class);
    /**
     * Built by initPool; it stays null if the constructor gets a null setting.
     */
    private JedisPool jedisPool;

    /**
     * Throws ConnectionException when the pool cannot be built or a first connection cannot be
     * borrowed.
     */
    public RedisSessionDAO(RedisSessionSetting setting) throws ConnectionException {
        initPool(setting);
    }

    public JedisPool getJedisPool() {
        return jedisPool;
    }

    /**
     * Replaces the pool used by every later operation; the previous pool is not closed here.
     */
    public void setJedisPool(JedisPool jedisPool) {
        this.jedisPool = jedisPool;
    }

    @Override
    public void delete(Session session) {
        if (session == null) {
            return;
        }
        // Unlike update, which ignores a missing id, delete treats it as an error.
        Serializable id = session.getId();
        if (id == null) {
            throw new IllegalStateException("session id null");
        }
        Jedis jedis = null;
        try {
            jedis = this.jedisPool.getResource();
            // The key must be serialized exactly as in doCreate and update, or the delete targets
            // a different key.
            jedis.del(SerializationUtils.serialize(buildSessionKey(id)));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            this.jedisPool.returnResource(jedis);
        }
    }

    @Override
    public Collection<Session> getActiveSessions() {
        Set<Session> sessions = new HashSet<>();
        Jedis jedis = null;
        try {
            jedis = this.jedisPool.getResource();
            // Stored keys are serialized strings whose bytes begin with a serialization header
            // before the prefix, so the pattern needs a leading wildcard. KEYS scans the whole
            // keyspace, and every match is deserialized.
            Set<byte[]> keys = jedis.keys(("*" + sessionKeyPrefix + "*").getBytes(StandardCharsets.UTF_8));
            if (keys != null && keys.size() > 0) {
                for (byte[] key : keys) {
                    Session s = (Session) SerializationUtils.deserialize(jedis.get(key));
                    sessions.add(s);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            this.jedisPool.returnResource(jedis);
        }
        return sessions;
    }

    @Override
    public void update(Session session) throws UnknownSessionException {
        if (session == null || session.getId() == null) {
            return;
        }
        // The whole session is rewritten on every update and its expiry reset, so each access
        // extends its life in Redis.
        byte[] key = SerializationUtils.serialize(buildSessionKey(session.getId()));
        byte[] value = SerializationUtils.serialize((Serializable) session);
        Jedis jedis = null;
        try {
            jedis = this.jedisPool.getResource();
            // Shiro timeouts are in ms and Redis expire takes seconds: 1800000 ms gives 1800 s.
            // Integer division truncates, so a timeout under 1000 ms gives 0, which Redis treats as
            // immediate expiry. A negative timeout means never expire, so no expiry is set.
            Long timeout = session.getTimeout() / 1000;
            // SET discards any earlier TTL, so expire has to be applied again after every write.
            jedis.set(key, value);
            if (session.getTimeout() >= 0) {
                jedis.expire(key, Integer.parseInt(timeout.toString()));
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Unlike read and delete, a store failure is rethrown as SessionException so the
            // caller learns the session was not saved.
            throw new SessionException("Failed to store session", e);
        } finally {
            this.jedisPool.returnResource(jedis);
        }
    }

    @Override
    protected Serializable doCreate(Session session) {
        // The id is assigned before the key is built because the key is derived from it.
        Serializable sessionId = this.generateSessionId(session);
        this.assignSessionId(session, sessionId);
        byte[] key = SerializationUtils.serialize(buildSessionKey(session.getId()));
        byte[] value = SerializationUtils.serialize((Serializable) session);
        Jedis jedis = null;
        try {
            jedis = this.jedisPool.getResource();
            // Same seconds conversion and expiry rule as in update.
            Long timeout = session.getTimeout() / 1000;
            jedis.set(key, value);
            if (session.getTimeout() >= 0) {
                jedis.expire(key, Integer.parseInt(timeout.toString()));
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new SessionException("Failed to store session", e);
        } finally {
            this.jedisPool.returnBrokenResource(jedis);
        }
        return sessionId;
    }

    @Override
    protected Session doReadSession(Serializable sessionId) {
        // Returns null for a null id, a missing key or any error; AbstractSessionDAO then reports
        // an unknown session.
        if (sessionId == null) {
            return null;
        }
        Session session = null;
        Jedis jedis = null;
        try {
            jedis = this.jedisPool.getResource();
            byte[] value = jedis.get(SerializationUtils.serialize(buildSessionKey(sessionId)));
            if (value != null) {
                session = (Session) SerializationUtils.deserialize(value);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            this.jedisPool.returnResource(jedis);
        }
        return session;
    }

    private String buildSessionKey(Serializable sessionId) {
        return sessionKeyPrefix + sessionId;
    }

    /**
     * Synchronized so two threads cannot build the pool at once; a null setting leaves the pool
     * unset.
     */
    private synchronized void initPool(RedisSessionSetting setting) throws ConnectionException {
        if (setting == null) {
            return;
        }
        Jedis jedis = null;
        JedisPoolConfig config = new JedisPoolConfig();
        config.setMaxTotal(setting.getMaxActive());
        config.setMaxIdle(setting.getMaxIdle());
        config.setMaxWaitMillis(setting.getMaxWait());
        config.setTestOnBorrow(setting.isTestOnBorrow());
        try {
            // Credentials pick the JedisPool constructor: user and password use both, a password
            // alone uses password auth, and any other case, including a user without a password,
            // connects without authentication.
            boolean isHaveUser = StringUtils.isNotBlank(setting.getUser());
            boolean isHavePassword = StringUtils.isNotBlank(setting.getPassword());
            if (isHaveUser && isHavePassword) {
                jedisPool = new JedisPool(config, setting.getHost(), setting.getPort(), (int) setting.getTimeout(), setting.getUser(),
                        setting.getPassword());
            } else if (!isHaveUser && isHavePassword) {
                jedisPool = new JedisPool(config, setting.getHost(), setting.getPort(), (int) setting.getTimeout(), setting.getPassword());
            } else {
                jedisPool = new JedisPool(config, setting.getHost(), setting.getPort(), (int) setting.getTimeout());
            }
            // Borrowing one connection right away makes a bad host or bad credentials fail here,
            // wrapped in ConnectionException.
            jedis = jedisPool.getResource();
        } catch (Exception e) {
            String msg = resourceManager.getMessage(SecurityManageResource.REDIS_CONNECTION_FAILED);
            throw new ConnectionException(msg, e);
        } finally {
            jedisPool.returnResource(jedis);
        }
    }
}
