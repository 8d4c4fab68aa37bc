/*
 * Storage for Oracle that adjusts the MyBatis configuration before it builds the schema with the
 * Oracle-specific initializer.
 */
package com.torrerio.services.security.storages;

import com.torrerio.services.components.commontypes.DataSourceConnectionPoolInfo;

import java.sql.SQLException;

import javax.sql.DataSource;

import org.apache.ibatis.session.SqlSession;
import org.apache.ibatis.session.SqlSessionFactory;
import org.apache.ibatis.type.JdbcType;

public class OracleStorage extends SQLStorage {

    public OracleStorage() {
        super(DataSourceConnectionPoolInfo.DataBaseType.ORACLE);
    }

    @Override
    public void initStorage(DataSource tmpDataSource, SqlSession tmpSqlSession,SqlSessionFactory sqlSessionFactory) throws SQLException {

        // Makes MyBatis bind null parameters that lack a declared JDBC type as JdbcType.NULL. A
        // failure here is only logged, and schema creation continues.
        try {
            // 空值直接转换成null
            sqlSessionFactory.getConfiguration().setJdbcTypeForNull(JdbcType.NULL);
        } catch (Exception e) {
            logger.warn("Fail to set JdbcTypeForNull in OracleStorage.initStorage.");
        }
        new OracleStorageInitializer(tmpDataSource, tmpSqlSession).init();

    }
}
