/*
 * Probes PostgreSQL session storage by building a DataSourceProbes from the session setting and
 * installing it as the inner probe of the parent class. The built probe uses the PostgreSQL driver
 * and a pool fixed at one connection. The idle time and wait limits are taken from the setting.
 */
package com.torrerio.server.host.webapp.probes;

import com.torrerio.server.config.Config;
import com.torrerio.server.config.PostgreSQLSessionSetting;
import com.torrerio.server.config.SessionSetting;
import com.torrerio.server.resource.ProbesResource;
import com.torrerio.services.components.commontypes.DataSourceConnectionPoolInfo;
import com.torrerio.services.util.ResourceManager;

public class PostgreSqlSessionProbes extends AbstractDependecyServiceProbes {
    private static final ResourceManager resourceManager = new ResourceManager(ProbesResource.class);

    @Override
    public void init(Config config) {
        // When the config, its security setting or its session setting is missing, the inner probe
        // is cleared.
        if (config == null || config.getSecuritySetting() == null
                || config.getSecuritySetting().sessionSetting == null) {
            this.setInnerProbe(null);
            return;
        }
        SessionSetting sessoinSetting = config.getSecuritySetting().sessionSetting;
        // A session setting of another type leaves the current inner probe unchanged.
        if (sessoinSetting instanceof PostgreSQLSessionSetting) {
            this.setInnerProbe(buildProbes((PostgreSQLSessionSetting) sessoinSetting));
        }
    }

    private DataSourceProbes buildProbes(PostgreSQLSessionSetting sessionSetting) {
        if (sessionSetting == null) {
            return null;
        }
        DataSourceProbes probes = new DataSourceProbes();
        DataSourceConnectionPoolInfo connPoolInfo = new DataSourceConnectionPoolInfo();
        connPoolInfo.jdbcUrl = sessionSetting.getjdbcUrl();
        connPoolInfo.username = sessionSetting.getUser();
        connPoolInfo.password = sessionSetting.getPassword();
        connPoolInfo.dbType = DataSourceConnectionPoolInfo.DataBaseType.POSTGRESQL;
        connPoolInfo.driverClass = "org.postgresql.Driver";
        // The pool is held at exactly one connection, because the maximum, minimum and initial
        // sizes are all "1".
        connPoolInfo.maxPoolSize = "1";
        connPoolInfo.minPoolSize = "1";
        connPoolInfo.initialPoolSize = "1";
        connPoolInfo.maxIdleTime = sessionSetting.getMaxIdleTime();
        connPoolInfo.maxWait = sessionSetting.getMaxWait();
        probes.setConnectionPoolInfo(connPoolInfo);
        return probes;
    }

    @Override
    public String getServiceName() {
        return resourceManager.getMessage(ProbesResource.SessionStorageName);
    }

}
