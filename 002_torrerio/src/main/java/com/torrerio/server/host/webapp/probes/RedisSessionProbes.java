/*
 * Checks that Redis session storage accepts a connection using the configured host, port and
 * credentials. init keeps the setting only when the session setting is a RedisSessionSetting, and
 * isEnabled and isAlive both depend on that stored field.
 */
package com.torrerio.server.host.webapp.probes;

import com.torrerio.server.config.Config;
import com.torrerio.server.config.RedisSessionSetting;
import com.torrerio.server.resource.ProbesResource;
import com.torrerio.services.util.ResourceManager;

import org.apache.commons.lang3.StringUtils;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.exceptions.JedisException;

public class RedisSessionProbes implements AliveProbes {
    private static final ResourceManager resourceManager = new ResourceManager(ProbesResource.class);
    private RedisSessionSetting sessionSetting;
    private Jedis jedis;

    @Override
    public void init(Config config) {
        if (config == null || config.getSecuritySetting() == null
                || config.getSecuritySetting().sessionSetting == null) {
            // A missing config, security setting or session setting disables the probe.
            sessionSetting = null;
            return;
        }
        if (config.getSecuritySetting().sessionSetting instanceof RedisSessionSetting) {
            // A non-Redis session setting leaves the previously stored setting in place.
            sessionSetting = (RedisSessionSetting) config.getSecuritySetting().sessionSetting;
        }
    }

    @Override
    public boolean isEnabled() {
        return sessionSetting != null;
    }

    @Override
    public boolean isAlive(int timeOut) {
        // With no Redis setting, the probe reports the service as alive.
        if (sessionSetting == null)
            return true;
        boolean success = false;
        // try-with-resources closes the client after every call, including a client supplied
        // through setJedis.
        try (Jedis jedis = obtainJedis(sessionSetting.getHost(), sessionSetting.getPort());) {
            // Authentication happens only when a non-blank password is set. With a user name, the
            // two-argument form sends both the user and the password.
            if (!StringUtils.isBlank(sessionSetting.getPassword())) {
                if (!StringUtils.isBlank(sessionSetting.getUser())) {
                    jedis.auth(sessionSetting.getUser(), sessionSetting.getPassword());
                } else {
                    jedis.auth(sessionSetting.getPassword());
                }
            }
            jedis.getConnection().setSoTimeout(timeOut);
            jedis.getConnection().connect();
            success = jedis.getConnection().isConnected();
        } catch (JedisException e) {
            success = false;
        }
        return success;
    }

    @Override
    public String getServiceName() {
        return resourceManager.getMessage(ProbesResource.SessionStorageName);
    }

    /**
     * Returns the client given to setJedis if there is one, otherwise a new client for the given
     * host and port.
     */
    private Jedis obtainJedis(String host, int port) {
        if (this.jedis != null) {
            return this.jedis;
        }
        return new Jedis(host, port);
    }

    protected void setJedis(Jedis jedis) {
        this.jedis = jedis;
    }
}
