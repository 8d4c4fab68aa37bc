/*
 * Holds the probe list. discoverProbes loads the extensions registered under
 * META-INF/extensions/aliveprobes and replaces the list with them. assembleProbes calls init on
 * each probe with the config when detection is enabled. A fresh manager holds an empty list, so
 * discoverProbes has to run before assembleProbes.
 */
package com.torrerio.server.host.webapp.probes;

import com.google.common.annotations.VisibleForTesting;
import com.torrerio.server.config.Config;
import com.torrerio.server.config.DependencyServiceDetectionConfig;
import com.torrerio.services.components.spi.NameResolver;
import com.torrerio.services.components.spi.ServiceDiscovery;

import java.util.ArrayList;
import java.util.List;

public class DefaultAliveProbesManager implements AliveProbesManager {

  private List<AliveProbes> probes;

  public DefaultAliveProbesManager() {
    this.probes = new ArrayList<>(5);
  }

  @Override
  public List<AliveProbes> assembleProbes(Config config) {
    DependencyServiceDetectionConfig config1 = config.getDSDConfig();
    // With detection disabled or unconfigured, the list is returned without any probe being
    // initialized.
    if (config1 != null && config1.isEnabled()) {
      initProbes(config);
    }
    return this.probes;
  }

  @Override
  public List<AliveProbes> discoverProbes() {
    List discovered = new ServiceDiscovery().discover(
        new NameResolver(),
        "META-INF/extensions/aliveprobes");
    List<AliveProbes> rst = new ArrayList<>(discovered.size());
    for (Object status : discovered) {
      // Discovered objects that are not AliveProbes are dropped silently.
      if (status instanceof AliveProbes) {
        rst.add((AliveProbes) status);
      }
    }
    this.probes = rst;
    return rst;
  }

  private void initProbes(Config settings) {
    probes.forEach(f -> f.init(settings));
  }

  @Override
  public List<AliveProbes> getProbes() {
    return probes;
  }

  @VisibleForTesting
  protected void setProbesList(List<AliveProbes> probesList) {
    this.probes = probesList;
  }

}
