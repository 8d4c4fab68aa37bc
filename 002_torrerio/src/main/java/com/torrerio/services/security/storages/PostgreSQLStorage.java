/*
 * Backs the security user, group, role and permission storage with PostgreSQL by passing that
 * database type to SQLStorage and handing table setup to SQLStorageInitializer.
 */
package com.torrerio.services.security.storages;

import com.torrerio.services.components.commontypes.DataSourceConnectionPoolInfo;

import java.sql.SQLException;

import javax.sql.DataSource;

import org.apache.ibatis.session.SqlSession;
import org.apache.ibatis.session.SqlSessionFactory;

/**
 * 通过 PostgreSQL 存储 iServer 安全管理产生的用户/用户组/角色/权限
 */

public class PostgreSQLStorage extends SQLStorage {

    public PostgreSQLStorage() {
        super(DataSourceConnectionPoolInfo.DataBaseType.POSTGRESQL);
    }

    @Override
    public void initStorage(DataSource dataSource, SqlSession sqlSession, SqlSessionFactory sqlSessionFactory) throws SQLException {
        // A new initializer is built from the given data source and session with the PostgreSQL
        // type; any SQLException from init reaches the caller.
        SQLStorageInitializer initializer = new SQLStorageInitializer(dataSource, sqlSession, DataSourceConnectionPoolInfo.DataBaseType.POSTGRESQL);
        initializer.init();
    }
}
