/*
 * Converts portal storage settings into an SQL-backed security-info storage setting, mapping the
 * database type and reusing the same connection pool info.
 */
package com.torrerio.iportal.web.handlers;

import com.torrerio.iportal.config.StorageSetting;
import com.torrerio.server.config.SQLSecurityInfoStorageSetting;
import com.torrerio.server.config.SecurityInfoStorageSetting;
import com.torrerio.server.config.SecurityInfoStorageType;

public class SecurityInfoStorageSettingHelper {
    public static SecurityInfoStorageSetting from(StorageSetting storageSetting) {
        SQLSecurityInfoStorageSetting sql = new SQLSecurityInfoStorageSetting();
        // Only Oracle, MySQL and PostgreSQL map; any other type throws IllegalArgumentException,
        // and a null dbType fails with NullPointerException at the switch.
        switch (storageSetting.dataSourceConnectionPoolInfo.dbType) {
            case ORACLE:
                sql.type = SecurityInfoStorageType.ORACLE;
                break;
            case MYSQL:
                sql.type = SecurityInfoStorageType.MYSQL;
                break;
            case POSTGRESQL:
                sql.type = SecurityInfoStorageType.POSTGRESQL;
                break;
            default:
                throw new IllegalArgumentException("Unsupported:" + storageSetting.dataSourceConnectionPoolInfo.dbType.name());
        }
        // The pool info object is passed through directly, so the security storage connects to the
        // same database as portal storage.
        sql.setConnInfo(storageSetting.dataSourceConnectionPoolInfo);
        return sql;
    }
}
