/*
 * PostgreSQL repository settings. Pool sizes and timeouts are kept as strings, while cache size
 * and expiry values are integers.
 */
package com.torrerio.services.rest.repository;

import com.torrerio.services.repository.RepositorySetting;
import com.torrerio.services.repository.RepositoryType;

/**
 * PostgreSQL（及兼容库）仓库的配置：连接、连接池、内存缓存大小和过期清理。
 */
public class PostgresRepoSetting extends RepositorySetting {
    private static final long serialVersionUID = 1L;
    public String jdbcUrl;
    public String username;
    public String password;
    /**
     * The pool fields are text and stay null until they are set.
     */
    public String maxPoolSize;
    public String minPoolSize;
    public String initialPoolSize;
    public String maxIdleTime;
    public String maxWait;
    /** 内存缓存的对象数，不大于 0 时用默认值。 */
    public int cacheSize;
    /** 对象过期的分钟数。 */
    public int expireTime;
    /** 清理过期对象的间隔（分钟）。 */
    public int deleteTimeSpan;
    /**
     * Starts false unless it is assigned.
     */
    public boolean autoCreateTable;

    public PostgresRepoSetting() {
        this.type = RepositoryType.Postgres;
    }
}
