/*
 * Creates the default strategy only when a detection config exists and is enabled; otherwise
 * getExecutionStrategy returns null, which DependencyDetectionImpl treats as nothing to check.
 */
package com.torrerio.server.host.webapp.probes;

import com.torrerio.server.config.Config;

import java.util.List;

public class DefaultAliveProbesExecutionStrategyManager implements AliveProbesExecutionStrategyManager{

  private AliveProbesExecutionStrategy strategy;
  @Override
  public void init(Config config, List<AliveProbes> dsps) {
    if (config == null || config.getDSDConfig() == null || !config.getDSDConfig().isEnabled()) {
      return;
    }
    strategy = new DefaultAliveProbesExecutionStrategy(config.getDSDConfig(), dsps);

  }

  @Override
  public AliveProbesExecutionStrategy getExecutionStrategy() {

    return strategy;
  }

}
