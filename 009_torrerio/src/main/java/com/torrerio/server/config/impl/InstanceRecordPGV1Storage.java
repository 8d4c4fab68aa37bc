/*
 * Instance-record storage for PostgreSQL-family databases; it differs from the abstract base only
 * by reporting schema support as true.
 */
package com.torrerio.server.config.impl;

import com.torrerio.server.config.ServiceStorageInfo;

import java.sql.SQLException;

public class InstanceRecordPGV1Storage extends AbstractInstanceRecordStorage {
    public InstanceRecordPGV1Storage(ServiceStorageInfo serviceStorageConfigInfo) throws SQLException {
        super(serviceStorageConfigInfo);
    }

    @Override
    protected boolean isSchemaSupported(){
        return true;
    }
}
