package com.torrerio.server.host.webapp.probes;

import com.torrerio.server.config.Config;

import java.util.List;

/**
 * In the default implementation, discoverProbes fills the list and assembleProbes only initializes
 * it, so discovery must come first.
 */
public interface AliveProbesManager {

  /**
   * assemble AliveProbes from configFile
   * @param config
   * @return assembled AliveProbes
   */
  public List<AliveProbes> assembleProbes(Config config);

  /**
   * scan all AliveProbes can load in classcapath
   * @return scaned AliveProbes
   */
  public List<AliveProbes> discoverProbes();

  public List<AliveProbes> getProbes();

}
