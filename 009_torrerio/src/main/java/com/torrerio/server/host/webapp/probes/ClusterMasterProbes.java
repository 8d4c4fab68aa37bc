/*
 * Checks that the configured reporting targets answer over HTTP. init keeps the reporter settings
 * only when the list is non-empty. isEnabled needs at least one reportable setting, meaning
 * enabled and neither a Spark worker nor a tile worker. isAlive sends a GET to each reportable
 * address with ".rjson" appended, in parallel, and succeeds only when every one returns 200.
 */
package com.torrerio.server.host.webapp.probes;

import com.google.common.annotations.VisibleForTesting;
import com.torrerio.server.config.Config;
import com.torrerio.server.config.ReporterSetting;
import com.torrerio.server.resource.ProbesResource;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.List;

import org.slf4j.cal10n.LocLogger;

public class ClusterMasterProbes implements AliveProbes {

  private static final ResourceManager resource = new ResourceManager(ProbesResource.class);
  private static final LocLogger logger = LogUtil.getLocLogger(ClusterMasterProbes.class, resource);

  private List<ReporterSetting> reporterSettings;

  @Override
  public void init(Config settings) {
    if (settings.getRepoterSettings() != null && !settings.getRepoterSettings().isEmpty()) {
      this.reporterSettings = settings.getRepoterSettings();
    } else {
      // A null list keeps isEnabled false.
      reporterSettings = null;
    }
  }

  @Override
  public boolean isEnabled() {
    return reporterSettings != null && !reporterSettings.isEmpty() && reporterSettings.stream().anyMatch(r -> isReportable(r));
  }

  private boolean isReportable(ReporterSetting setting) {
    return  setting.enabled && !setting.enabledSparkWork && !setting.isTileWorker;
  }

  @Override
  public boolean isAlive(int timeOut) {
    // Expects init to have stored a non-null list, so callers check isEnabled first; settings that
    // are not reportable count as passing.
    return reporterSettings.parallelStream().allMatch(setting -> {
      if (!isReportable(setting)) {
        return true;
      }
      HttpURLConnection connection = null;
      try {
        connection = (HttpURLConnection) new URL(setting.address + ".rjson")
            .openConnection();
        connection.setRequestMethod("GET");
        // timeOut is in seconds and becomes milliseconds for both timeouts, so 5 gives 5000 ms
        // each.
        connection.setConnectTimeout(timeOut * 1000);
        connection.setReadTimeout(timeOut * 1000);
        connection.connect();
        return connection.getResponseCode() == 200;
      } catch (MalformedURLException e) {
        logger.debug(e.getLocalizedMessage(), e);
      } catch (ProtocolException e) {
        logger.debug(e.getLocalizedMessage(), e);
      } catch (IOException e) {
        logger.debug(e.getLocalizedMessage(), e);
      } finally {
        if (connection != null) {
          // Disconnecting in finally releases the connection whether the check passed or threw.
          connection.disconnect();
        }
      }
      // Any exception ends here, so one unreachable target makes the whole check fail.
      return false;
    });
  }

  @Override
  public String getServiceName() {
    return resource.getMessage(ProbesResource.ClusterMasterName);
  }

  @VisibleForTesting
  protected List<ReporterSetting> getReporterSettings() {
    return reporterSettings;
  }

}
