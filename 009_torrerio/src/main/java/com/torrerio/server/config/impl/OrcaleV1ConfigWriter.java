/*
 * Writer for the Oracle config that passes the outer writer, storage info and owning config
 * straight to SQLConfigWriter and adds no behaviour of its own.
 */
package com.torrerio.server.config.impl;

import com.torrerio.server.config.ConfigWriter;
import com.torrerio.server.config.ServiceStorageInfo;
import com.torrerio.services.components.spi.InvalidConfigException;

import java.io.IOException;
import java.sql.SQLException;

public class OrcaleV1ConfigWriter extends SQLConfigWriter {
    public OrcaleV1ConfigWriter(ConfigWriter writer, ServiceStorageInfo serviceStorageInfo, SQLConfigImpl sqlConfigImpl) throws InvalidConfigException, IOException, SQLException {
        super(writer, serviceStorageInfo, sqlConfigImpl);
    }
}
