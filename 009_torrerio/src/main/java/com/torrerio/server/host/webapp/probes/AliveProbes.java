/*
 * Contract for a dependency probe: init configures it, isEnabled gates it, and isAlive checks it
 * within a timeout.
 */
package com.torrerio.server.host.webapp.probes;

import com.torrerio.server.config.Config;

public interface AliveProbes {

  public void init(Config settings);

  public boolean isEnabled();

  public boolean isAlive(int timeOut);

  default public String getServiceName() {
    return this.getClass().getName();
  }

}
