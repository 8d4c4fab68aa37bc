/*
 * init builds an execution strategy from the configuration and the probe list, and
 * getExecutionStrategy returns it.
 */
package com.torrerio.server.host.webapp.probes;

import com.torrerio.server.config.Config;

import java.util.List;

public interface AliveProbesExecutionStrategyManager {

    public void init(Config config, List<AliveProbes> dsps);

    public AliveProbesExecutionStrategy getExecutionStrategy();
}
