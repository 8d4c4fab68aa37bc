/*
 * Oracle flavour of SQLConfigImpl: it picks the CLOB setting parser, makes fresh empty instances
 * of itself and creates OrcaleV1ConfigWriter writers, leaving the rest of the SQL config work to
 * the base class.
 */
package com.torrerio.server.config.impl;

import com.torrerio.server.config.Config;
import com.torrerio.server.config.ConfigWriter;
import com.torrerio.server.config.ServiceStorageInfo;
import com.torrerio.services.components.spi.InvalidConfigException;

import java.io.IOException;
import java.sql.SQLException;

/***
 * 读写oracle数据库设置
 *
 */
public class OrcaleV1ConfigImpl extends SQLConfigImpl {
    public OrcaleV1ConfigImpl() {
    }

    public OrcaleV1ConfigImpl(ServiceStorageInfo serviceInfo, boolean supportHA) {
        super(serviceInfo, supportHA);
    }

    public OrcaleV1ConfigImpl(Config serverConfig, boolean supportHA ) {
        super(serverConfig, supportHA);
    }

    @Override
    protected SQLServiceSettingParser sqlServiceSettingParser() {
        // The setting column is read as an Oracle CLOB, so the shared parser that reads CLOB
        // character streams is returned.
        return SQLServiceSettingParser.clobInstance;
    }

    @Override
    protected SQLConfigImpl newInstance() {
        return new OrcaleV1ConfigImpl();
    }

    @Override
    protected SQLConfigWriter newWriter(ConfigWriter writer, ServiceStorageInfo serviceStorageInfo, SQLConfigImpl sqlConfigImpl) throws InvalidConfigException, IOException, SQLException {
        return new OrcaleV1ConfigWriter(writer, serviceStorageInfo, sqlConfigImpl);
    }
}
