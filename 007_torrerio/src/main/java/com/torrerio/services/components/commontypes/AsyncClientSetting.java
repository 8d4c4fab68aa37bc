/*
 * Holds the tuning values for an asynchronous HTTP client: IO reactor thread count, keep-alive
 * flag, reactor select interval, connection pool limits and two timeouts. An instance is built
 * empty, filled by createDefault, or copied from another one. equals and hashCode both use all
 * seven fields, so two settings with the same numbers can stand in for each other as map keys.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * 异步服务客户端的参数设置
 */
public class AsyncClientSetting implements Serializable {
    private static final long serialVersionUID = -2479502610886993635L;
    //默认创建IO线程的数量
    public int ioReactorIoThreadCount;
    //是否开启心跳机制
    public boolean ioReactorSoKeepAlive;
    //每个路由的最大连接数
    public int clientMaxConnPerRoute;
    //整个连接池的最大连接数
    public int clientMaxConnTotal;
    //连接超时
    public int connectTimeout;
    //读取超时
    public int soTimeout;
    //Reactor轮询时长
    public long ioReactorSelectInterval;

    public AsyncClientSetting() {

    }

    /**
     * 复制构造器
     */
    public AsyncClientSetting(AsyncClientSetting setting) {
        // Null is rejected up front with an explicit message instead of failing on the first field
        // read.
        if (setting == null) {
            throw new IllegalArgumentException("setting cannot be null!");
        }
        // Copies all seven fields; a field added to the class must also be added here, in equals
        // and in hashCode, or copies and comparisons will ignore it.
        this.ioReactorSelectInterval = setting.ioReactorSelectInterval;
        this.ioReactorIoThreadCount = setting.ioReactorIoThreadCount;
        this.ioReactorSoKeepAlive = setting.ioReactorSoKeepAlive;
        this.clientMaxConnTotal = setting.clientMaxConnTotal;
        this.clientMaxConnPerRoute = setting.clientMaxConnPerRoute;
        this.connectTimeout = setting.connectTimeout;
        this.soTimeout = setting.soTimeout;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        // instanceof also accepts subclasses, so a subclass instance equals a plain
        // AsyncClientSetting when the seven fields match.
        if (!(obj instanceof AsyncClientSetting)) {
            return false;
        }
        AsyncClientSetting setting = (AsyncClientSetting) obj;
        return new EqualsBuilder().append(this.ioReactorSelectInterval, setting.ioReactorSelectInterval)
                .append(this.ioReactorIoThreadCount, setting.ioReactorIoThreadCount)
                .append(this.ioReactorSoKeepAlive, setting.ioReactorSoKeepAlive)
                .append(this.clientMaxConnTotal, setting.clientMaxConnTotal)
                .append(this.clientMaxConnPerRoute, setting.clientMaxConnPerRoute)
                .append(this.connectTimeout, setting.connectTimeout)
                .append(this.soTimeout, setting.soTimeout)
                .isEquals();
    }

    @Override
    public int hashCode() {
        HashCodeBuilder builder = new HashCodeBuilder();
        builder.append(this.ioReactorSelectInterval);
        builder.append(this.ioReactorIoThreadCount);
        builder.append(this.ioReactorSoKeepAlive);
        builder.append(this.clientMaxConnTotal);
        builder.append(this.clientMaxConnPerRoute);
        builder.append(this.connectTimeout);
        builder.append(this.soTimeout);
        return builder.toHashCode();
    }

    /**
     * Delegates to the copy constructor; all fields are primitives, so the copy shares no state
     * with this instance.
     */
    public AsyncClientSetting copy() {
        return new AsyncClientSetting(this);
    }

    /**
     * Preset values: 100 connections per route inside a pool of 2000, 200 IO threads, select
     * interval 30, keep-alive on, and 120000 for both the connect and the read timeout.
     */
    public static AsyncClientSetting createDefault() {
        AsyncClientSetting setting = new AsyncClientSetting();
        setting.clientMaxConnPerRoute = 100;
        setting.clientMaxConnTotal = 2000;
        setting.ioReactorIoThreadCount = 200;
        setting.ioReactorSelectInterval = 30;
        setting.ioReactorSoKeepAlive = true;
        setting.connectTimeout = 120000;
        setting.soTimeout = 120000;
        return setting;
    }
}
