/*
 * Redis repository settings. The constructor only tags the type, so host and credentials stay null
 * and the port stays zero until assigned.
 */
package com.torrerio.services.rest.repository;

import com.torrerio.services.repository.RepositorySetting;
import com.torrerio.services.repository.RepositoryType;

/**
 * Redis 仓库的配置。
 */
public class RedisRepoSetting extends RepositorySetting {
    private static final long serialVersionUID = 1L;
    public String host;
    public int port;
    public String username;
    public String password;

    public RedisRepoSetting() {
        this.type = RepositoryType.Redis;
    }
}
