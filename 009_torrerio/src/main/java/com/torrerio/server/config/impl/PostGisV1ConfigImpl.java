/*
 * PostGIS flavour of SQLConfigImpl: settings are read as plain strings, writers are
 * PostGisV1ConfigWriter, and the schema name from the storage info is added to the parameters.
 */
package com.torrerio.server.config.impl;

import com.torrerio.server.config.Config;
import com.torrerio.server.config.ConfigWriter;
import com.torrerio.server.config.ServiceStorageInfo;
import com.torrerio.services.components.spi.InvalidConfigException;

import java.io.IOException;
import java.sql.SQLException;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class PostGisV1ConfigImpl extends SQLConfigImpl{

    public PostGisV1ConfigImpl() {
    }

    public PostGisV1ConfigImpl(Config serverConfig, boolean supportHA) {
        super(serverConfig, supportHA);
    }

    public PostGisV1ConfigImpl(ServiceStorageInfo serviceInfo, boolean supportHA) {
        super(serviceInfo, supportHA);
    }

    @Override
    protected Map<String, String> correctParameters(Map<String, String> map) {
        // A blank or null schema name is left out, so the map keeps whatever schemaName it already
        // had; the same map is changed in place and returned.
        if (StringUtils.isNotBlank(serviceStorageInfo.schemaName)){
            map.put("schemaName", serviceStorageInfo.schemaName);
        }
        return map;
    }

    @Override
    protected SQLServiceSettingParser sqlServiceSettingParser() {
        // The setting column arrives here as a String, so no CLOB reading is needed.
        return SQLServiceSettingParser.stringInstance;
    }

    @Override
    protected SQLConfigImpl newInstance() {
        return new PostGisV1ConfigImpl();
    }

    @Override
    protected SQLConfigWriter newWriter(ConfigWriter writer, ServiceStorageInfo serviceStorageInfo, SQLConfigImpl sqlConfigImpl) throws InvalidConfigException, IOException, SQLException {
        return new PostGisV1ConfigWriter(writer, serviceStorageInfo, sqlConfigImpl);
    }
}
