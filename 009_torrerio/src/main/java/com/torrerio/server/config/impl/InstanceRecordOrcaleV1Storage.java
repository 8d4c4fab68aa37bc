/*
 * Oracle-backed instance-record storage that adds nothing beyond the abstract base, which it
 * builds from the given settings.
 */
package com.torrerio.server.config.impl;

import com.torrerio.server.config.ServiceStorageInfo;

import java.sql.SQLException;

public class InstanceRecordOrcaleV1Storage extends AbstractInstanceRecordStorage {
    public InstanceRecordOrcaleV1Storage(ServiceStorageInfo serviceStorageConfigInfo) throws SQLException {
        super(serviceStorageConfigInfo);
    }
}
