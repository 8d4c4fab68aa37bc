/*
 * MongoDB repository settings held in public fields. The constructor only sets the type, so host,
 * database and credentials start null and the port starts at zero.
 */
package com.torrerio.services.rest.repository;

import com.torrerio.services.repository.RepositorySetting;
import com.torrerio.services.repository.RepositoryType;

/**
 * MongoDB 仓库的配置。
 */
public class MongoDBRepoSetting extends RepositorySetting {
    private static final long serialVersionUID = 1L;
    public String host;
    public int port;
    public String dbName;
    public String username;
    public String password;
    /** 对象保存的小时数，不大于 0 时用默认值。 */
    public int hoursOfExpireAfter;

    public MongoDBRepoSetting() {
        this.type = RepositoryType.MongoDB;
    }
}
