/*
 * Wires the probe classes together and runs the retry loop. init discovers the probes, initializes
 * them with the config and obtains a strategy. execute calls detect up to failureThreshold times,
 * sleeping periodSeconds between rounds, and stops as soon as a round contains no failed result.
 * Because the strategy drops probes that succeeded, later rounds recheck only the failures.
 */
package com.torrerio.server.host.webapp.probes;

import com.google.common.annotations.VisibleForTesting;
import com.torrerio.server.config.Config;
import com.torrerio.server.config.DependencyServiceDetectionConfig;
import com.torrerio.server.host.webapp.DetectResult;
import com.torrerio.server.resource.ProbesResource;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;

import java.util.List;

import org.slf4j.cal10n.LocLogger;

public class DependencyDetectionImpl implements DependencyDetection {

  private static final ResourceManager resource = new ResourceManager(ProbesResource.class);
  private static final LocLogger logger = LogUtil
      .getLocLogger(DependencyDetectionImpl.class, resource);

  /**
   * Set by init or by the test setters; a null strategy means detection is off.
   */
  AliveProbesExecutionStrategy strategy;
  DependencyServiceDetectionConfig detectionConfig;

  @Override
  public void init(Config config) {

    DefaultAliveProbesManager manager = new DefaultAliveProbesManager();
    manager.discoverProbes();
    List<AliveProbes> dsps = manager.assembleProbes(config);
    DefaultAliveProbesExecutionStrategyManager strategyManareger = new DefaultAliveProbesExecutionStrategyManager();
    strategyManareger.init(config, dsps);

    this.detectionConfig = config.getDSDConfig();
    this.strategy = strategyManareger.getExecutionStrategy();
  }

  @Override
  public boolean execute() {
    // With detection disabled or not configured, the check counts as passed without probing.
    if (strategy == null) {
      return true;
    }
    logger.info(resource.getMessage(ProbesResource.StartDependencyCheck));
    boolean status = false;
    // A failureThreshold of zero or less runs no round, so status stays false and the failure is
    // logged.
    for (int i = 0; i < detectionConfig.getFailureThreshold(); i++) {
      // On the final round a failed probe is logged as an error instead of a retry warning.
      boolean lastAttempts = (i == detectionConfig.getFailureThreshold() -1);
      List<DetectResult> events = strategy.detect();
      // Starts from true, so an empty event list passes; with a threshold of 3, if B fails in
      // round 1 and answers in round 2, round 2 yields only B true and the loop ends.
      status = events.parallelStream().map(event -> {
        boolean result = event.getStatus();
        if (result) {
          logger.info(
              resource.getMessage(ProbesResource.DepencensyServiceConnected, event.getServiceName()));
        } else {
          if (!lastAttempts) {
            logger.warn(resource.getMessage(ProbesResource.DepencensyServiceConnectionRetry,
                event.getServiceName()));
          } else {
            logger.error(resource.getMessage(ProbesResource.DepencensyServiceConnectionFailed, event.getServiceName()));
          }
        }
        return result;
      }).reduce(true, Boolean::logicalAnd);
      strategy.triggerResponse(events);
      // Breaking here skips the sleep after a passing or final round.
      if (status || lastAttempts) {
        break;
      }
      try {
        // The long literal keeps the multiplication in long arithmetic.
        Thread.sleep(detectionConfig.getPeriodSeconds() * 1000l);
      } catch (InterruptedException e) {
        // The interrupt flag is restored, so every later sleep in this loop throws at once and the
        // remaining rounds run without waiting.
        Thread.currentThread().interrupt();
        logger.debug(e.getLocalizedMessage(), e);
      }
    }
    if (status) {
      logger.info(resource.getMessage(ProbesResource.DependencyChecked));
    } else {
      logger.error(resource.getMessage(ProbesResource.DependencyCheckFailed));
    }
    return status;
  }

  @VisibleForTesting
  protected void setDsdConfig(DependencyServiceDetectionConfig dspConfig) {
    this.detectionConfig = dspConfig;
  }

  @VisibleForTesting
  protected void setStrategy(AliveProbesExecutionStrategy strategy) {
    this.strategy = strategy;
  }

  @VisibleForTesting
  protected AliveProbesExecutionStrategy getStrategy() {
    return strategy;
  }

}
