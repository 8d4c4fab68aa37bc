package com.torrerio.services.security.storages;

import com.torrerio.server.config.SQLSecurityInfoStorageSetting;
import com.torrerio.server.config.SQLiteSecurityInfoStorageSetting;
import com.torrerio.server.config.SecurityInfoStorageSetting;
import com.torrerio.server.config.SecurityInfoStorageType;
import com.torrerio.services.components.commontypes.DataSourceConnectionPoolInfo;
import com.torrerio.services.util.SQLiteUtil;
import java.sql.SQLException;
import javax.sql.DataSource;
import org.apache.ibatis.session.SqlSession;
import org.apache.ibatis.session.SqlSessionFactory;

/**
 * Security storage in a SQLite database file (the default storage).
 */
public class SQLiteStorage extends SQLStorage {

    public SQLiteStorage() {
        super(DataSourceConnectionPoolInfo.DataBaseType.SQLITE);
    }

    /**
     * A SQLite setting names the database file by its jdbc:sqlite URI; it is turned into the
     * connection info of a SQL setting.
     */
    @Override
    public void resetStorageSetting(SecurityInfoStorageSetting setting) throws ConnectionException {
        // A server stopped in this process deregisters the driver (ServerImpl); load it again.
        SQLiteUtil.loadSQLite();
        if (setting instanceof SQLiteSecurityInfoStorageSetting) {
            DataSourceConnectionPoolInfo connInfo = new DataSourceConnectionPoolInfo();
            connInfo.dbType = DataSourceConnectionPoolInfo.DataBaseType.SQLITE;
            connInfo.jdbcUrl = ((SQLiteSecurityInfoStorageSetting) setting).securityFileURI;
            setting = new SQLSecurityInfoStorageSetting(connInfo, false, SecurityInfoStorageType.SQLITE);
        }
        super.resetStorageSetting(setting);
    }

    @Override
    public void initStorage(DataSource dataSource, SqlSession sqlSession, SqlSessionFactory sqlSessionFactory)
            throws SQLException {
        new SQLStorageInitializer(dataSource, sqlSession, DataSourceConnectionPoolInfo.DataBaseType.SQLITE).init();
    }
}
