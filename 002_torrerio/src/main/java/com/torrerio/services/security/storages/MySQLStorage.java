/*
 * Storage for MySQL. The constructor fixes the dialect, and initStorage builds the schema with the
 * generic SQLStorageInitializer, using the given data source and session with the MySQL type.
 */
package com.torrerio.services.security.storages;

import com.torrerio.services.components.commontypes.DataSourceConnectionPoolInfo;

import java.sql.SQLException;

import javax.sql.DataSource;

import org.apache.ibatis.session.SqlSession;
import org.apache.ibatis.session.SqlSessionFactory;

public class MySQLStorage extends SQLStorage {

    public MySQLStorage() {
        super(DataSourceConnectionPoolInfo.DataBaseType.MYSQL);
    }

    @Override
    public void initStorage(DataSource tmpDataSource, SqlSession tmpSqlSession, SqlSessionFactory tmpFactory) throws SQLException {
      new SQLStorageInitializer(tmpDataSource, tmpSqlSession, DataSourceConnectionPoolInfo.DataBaseType.MYSQL).init();
    }
}
