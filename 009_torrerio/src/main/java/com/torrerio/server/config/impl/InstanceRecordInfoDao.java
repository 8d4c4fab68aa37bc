/*
 * Picks an instance-record storage backend from the storage settings and passes each record
 * operation straight to it. init must run before any other method, because storage stays null
 * until then and every other call dereferences it. Null settings, or any type not listed in the
 * switch, fall back to the SQLite store. Oracle gets its own store, and PostgreSQL and the
 * PostgreSQL-compatible types share one.
 */
package com.torrerio.server.config.impl;

import com.torrerio.server.config.InstanceRecordStorage;
import com.torrerio.server.config.ServiceStorageInfo;

import java.sql.SQLException;
import java.util.concurrent.ConcurrentHashMap;

public class InstanceRecordInfoDao {
    /**
     * Set only by init; if init runs again, the previous store is replaced without being disposed.
     */
    InstanceRecordStorage storage = null;

    public void init(ServiceStorageInfo serviceStorageConfigInfo) throws SQLException {
        if (serviceStorageConfigInfo == null) {
            storage = new InstanceRecordSQLiteStorage();
            return;
        }
        // For example, Kingbase falls through to the PostgreSQL store, while any enum value
        // without a case here reaches default and uses SQLite.
        switch (serviceStorageConfigInfo.type) {
            case ORACLE:
                storage = new InstanceRecordOrcaleV1Storage(serviceStorageConfigInfo);
                break;
            case POSTGRESQL:
            case Kingbase:
            case GaussDB:
            case Vastbase:
            case GBASE8C:
            case HIGHGO_DB:
                storage = new InstanceRecordPGV1Storage(serviceStorageConfigInfo);
                break;
            default:
                storage = new InstanceRecordSQLiteStorage();
        }
    }

    public void addInfo(String instanceName, String componentName,
                        Boolean isComponentSet, String createTime, String modifyTime, String labels) throws SQLException {
        storage.add(instanceName, componentName, isComponentSet, createTime, modifyTime, labels);
    }

    public void updateInfo(String instanceName, String componentName,
                           Boolean isComponentSet) throws SQLException {
        storage.update(instanceName, componentName, isComponentSet);
    }

    public void removeInfo(String componentName, Boolean isComponentSet) throws SQLException {
        storage.remove(componentName, isComponentSet);
    }

    public String[] selectInfo(String instanceName) throws SQLException {
        return storage.select(instanceName);
    }

    public ConcurrentHashMap<String, String[]> selectAll() throws SQLException {
        return storage.selectAll();
    }

    public void updateLabel(String labels, String instanceName, String componentName,
                            Boolean isComponentSet) throws SQLException {
        storage.updateLabel(labels, instanceName, componentName, isComponentSet);
    }

    public void dispose() {
        storage.dispose();
    }

}
