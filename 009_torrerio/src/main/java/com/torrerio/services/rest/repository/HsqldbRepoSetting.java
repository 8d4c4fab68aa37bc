/*
 * Settings for an HSQLDB-backed repository, starting at localhost on port 9001 with no server
 * started by this process.
 */
package com.torrerio.services.rest.repository;

import com.torrerio.services.repository.RepositorySetting;
import com.torrerio.services.repository.RepositoryType;

/**
 * HSQLDB 仓库的配置：数据库服务的主机、端口，以及是否由本进程启动数据库服务。
 * 数据库服务可被多个进程访问，所以仓库可以共享。
 */
public class HsqldbRepoSetting extends RepositorySetting {
    private static final long serialVersionUID = 1L;
    public static final int DEFAULT_PORT = 9001;

    public String host = "localhost";
    public int port = DEFAULT_PORT;
    public boolean startServer;

    public HsqldbRepoSetting() {
        // Sets the type tag inherited from RepositorySetting to Hsqldb.
        this.type = RepositoryType.Hsqldb;
    }

    public static HsqldbRepoSetting defaultSetting() {
        return new HsqldbRepoSetting();
    }

    /**
     * This fluent setter returns this, so defaultSetting().startServer(true) reads as one
     * expression.
     */
    public HsqldbRepoSetting startServer(boolean value) {
        this.startServer = value;
        return this;
    }
}
