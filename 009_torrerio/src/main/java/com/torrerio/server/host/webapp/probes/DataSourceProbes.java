/*
 * Reports a data source as alive when a fresh JDBC connection, built from the pool info given to
 * setConnectionPoolInfo, is valid within the timeout. init does nothing, so the probe stays
 * disabled until pool info is supplied. Each isAlive call loads the driver, then opens and closes
 * its own connection.
 */
package com.torrerio.server.host.webapp.probes;

import com.torrerio.iportal.database.DatabaseContext;
import com.torrerio.server.config.Config;
import com.torrerio.server.resource.ProbesResource;
import com.torrerio.services.components.commontypes.DataSourceConnectionPoolInfo;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;

import java.sql.Connection;
import java.sql.DriverManager;

import org.slf4j.cal10n.LocLogger;

public class DataSourceProbes implements AliveProbes {

  private static final ResourceManager resource = new ResourceManager(ProbesResource.class);
  private static final LocLogger logger = LogUtil.getLocLogger(DataSourceProbes.class, resource);

  private DataSourceConnectionPoolInfo connectionPoolInfo;

  @Override
  public void init(Config config) {
    // do nothing
  }

  @Override
  public boolean isEnabled() {
    return connectionPoolInfo != null;
  }

  @Override
  public boolean isAlive(int timeOut) {
    // Runs before getConnection so that DriverManager can find the driver for the URL.
    loadDriver(connectionPoolInfo);
    try (Connection connection = DriverManager
        .getConnection(connectionPoolInfo.jdbcUrl, connectionPoolInfo.username, connectionPoolInfo.password)) {
      // isValid takes the timeout in seconds.
      return connection.isValid(timeOut);
    } catch (Exception e) {
      // Any failure, including a refused connection or bad credentials, is logged at info level
      // and reported as not alive.
      logger.info(e.getLocalizedMessage(), e);
      return false;
    }
  }

  protected void setConnectionPoolInfo(DataSourceConnectionPoolInfo connectionPoolInfo) {
    this.connectionPoolInfo = connectionPoolInfo;
  }

  private void loadDriver(DataSourceConnectionPoolInfo info) {
    // The HIGHGO_DB driver is loaded by name only when the configured driver class matches the one
    // its type declares; a load failure is only logged.
    if (DataSourceConnectionPoolInfo.DataBaseType.HIGHGO_DB.equals(info.dbType) &&
        info.dbType.getDriverClassName().equals(info.driverClass)) {
      try {
        Class.forName(info.driverClass);
      } catch (Exception e) {
        logger.info("", e);
      }
    }

    // Same rule for PostgreSQL with its standard driver class.
    if (DataSourceConnectionPoolInfo.DataBaseType.POSTGRESQL.equals(info.dbType) &&
        "org.postgresql.Driver".equals(info.driverClass)) {
      try {
        Class.forName("org.postgresql.Driver");
      } catch (Exception e) {
        logger.info("", e);
      }
    }
    // Runs for every database type, after the specific loads above.
    DatabaseContext.loadDriver(info);

  }

}
