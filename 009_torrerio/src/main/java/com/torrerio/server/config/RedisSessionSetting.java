/*
 * Redis-backed session settings layered on SessionSetting: connection host and port, pool limits,
 * a borrow test flag and credentials. Host and port can be set through the chainable host() and
 * port() or through the plain setters, with the same effect. The copy constructor runs the parent
 * copy constructor first and then copies every field declared here. copy() uses it, so copying
 * keeps the Redis subclass. equals and hashCode fold in the parent's result and then every field
 * declared here.
 */
package com.torrerio.server.config;

import com.torrerio.services.components.spi.SensitiveField;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * 基于Redis的Session设置信息
 *
 */
public class RedisSessionSetting extends SessionSetting {

    private static final long serialVersionUID = 1L;

    // redis 服务器 主机名/ip
    private String host;

    // redis port
    private int port;

    /**
     * The pool defaults below apply until a setter or the copy constructor replaces them.
     */
    private int maxActive = 1024;

    private int maxIdle = 200;

    private int maxWait = 10000;

    private boolean testOnBorrow = true;

    /**
     * user and password carry SensitiveField. They still take part in the copy constructor, equals
     * and hashCode.
     */
    @SensitiveField
    private String user;

    @SensitiveField
    private String password;

    /**
     * @return the user
     */
    public String getUser() {
        return user;
    }

    /**
     * @param user the user to set
     */
    public void setUser(String user) {
        this.user = user;
    }

    /**
     * @return the password
     */
    public String getPassword() {
        return password;
    }

    /**
     * @param password the password to set
     */
    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * 设置 Redis 连接地址
     *
     * @param host redis 服务器 主机名/ip
     */
    public RedisSessionSetting host(String host) {
        this.host = host;
        return this;
    }

    /**
     * @return the host
     */
    public String getHost() {
        return host;
    }

    /**
     * @param host the host to set
     */
    public void setHost(String host) {
        this.host = host;
    }

    /**
     * 设置 Redis 连接端口
     *
     * @param port redis 端口
     */
    public RedisSessionSetting port(int port) {
        this.port = port;
        return this;
    }

    public void setPort(int port) {
        this.port = port;
    }

    /**
     * @return the port
     */
    public int getPort() {
        return port;
    }

    /**
     * 设置 Redis 最大活动连接数
     */
    public void setMaxActive(int maxActive) {
        this.maxActive = maxActive;
    }

    /**
     * @return the maxActive
     */
    public int getMaxActive() {
        return maxActive;
    }

    /**
     * 设置最大空闲连接数
     */
    public void setMaxIdle(int maxIdle) {
        this.maxIdle = maxIdle;
    }

    /**
     * @return the maxIdle
     */
    public int getMaxIdle() {
        return maxIdle;
    }

    /**
     * 设置获取连接最大等待时间
     */
    public void setMaxWait(int maxWait) {
        this.maxWait = maxWait;
    }

    /**
     * @return the maxWait
     */
    public int getMaxWait() {
        return maxWait;
    }

    public void setTestOnBorrow(boolean testOnBorrow) {
        this.testOnBorrow = testOnBorrow;
    }

    /**
     * @return the testOnBorrow
     */
    public boolean isTestOnBorrow() {
        return testOnBorrow;
    }

    public RedisSessionSetting() {
        // type is inherited from SessionSetting. Setting it here tags every instance made through
        // this constructor as Redis.
        type = SessionType.Redis;
    }

    public RedisSessionSetting(RedisSessionSetting redisSessionSetting) {
        // Parent fields are copied first. A null argument cannot be copied: the field reads below
        // throw NullPointerException if the parent constructor has not already failed.
        super(redisSessionSetting);
        this.host = redisSessionSetting.host;
        this.maxActive = redisSessionSetting.maxActive;
        this.maxIdle = redisSessionSetting.maxIdle;
        this.maxWait = redisSessionSetting.maxWait;
        this.port = redisSessionSetting.port;
        this.testOnBorrow = redisSessionSetting.testOnBorrow;
        this.user = redisSessionSetting.user;
        this.password = redisSessionSetting.password;
    }

    @Override
    public boolean equals(Object objToEqual) {
        if (objToEqual == null) {
            return false;
        }

        if (this == objToEqual) {
            return true;
        }

        // This is an exact class match, so another SessionSetting subtype is never equal.
        if (!this.getClass().equals(objToEqual.getClass())) {
            return false;
        }

        RedisSessionSetting rhs = (RedisSessionSetting) objToEqual;
        EqualsBuilder builder = new EqualsBuilder();
        // appendSuper carries the parent's equals result, so differing parent fields fail the
        // comparison even when every Redis field matches.
        builder.appendSuper(super.equals(rhs)).append(this.maxActive, rhs.maxActive).append(this.maxIdle, rhs.maxIdle)
                .append(this.maxWait, rhs.maxWait).append(this.port, rhs.port).append(this.host, rhs.host)
                .append(this.testOnBorrow, rhs.testOnBorrow).append(this.user, rhs.user).append(this.password, rhs.password);
        return builder.isEquals();
    }


    @Override
    public int hashCode() {
        HashCodeBuilder builder = new HashCodeBuilder(1400000003, 1400000005);
        builder.appendSuper(super.hashCode()).append(this.maxActive).append(this.maxIdle).append(this.maxWait)
                .append(this.port).append(this.host).append(this.testOnBorrow).append(this.user).append(this.password);
        return builder.toHashCode();

    }


    @Override
    public SessionSetting copy() {
        // Overrides the parent copy, so callers holding a SessionSetting get a RedisSessionSetting
        // back.
        return new RedisSessionSetting(this);
    }
}
