/*
 * Runs every enabled probe in parallel and records one DetectResult per enabled probe. It then
 * narrows its probe list to the probes still down, so the next detect call rechecks only those.
 * triggerResponse does nothing and returns true.
 */
package com.torrerio.server.host.webapp.probes;

import com.google.common.annotations.VisibleForTesting;
import com.torrerio.server.config.DependencyServiceDetectionConfig;
import com.torrerio.server.host.webapp.DetectResult;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

public class DefaultAliveProbesExecutionStrategy implements AliveProbesExecutionStrategy {

  private List<AliveProbes> probes;
  private final DependencyServiceDetectionConfig config;

  public DefaultAliveProbesExecutionStrategy(DependencyServiceDetectionConfig config,
      List<AliveProbes> dsps) {
    this.probes = dsps;
    this.config = config;
  }

  @Override
  public List<DetectResult> detect() {
    // A thread-safe list, because the parallel stream adds results from several threads.
    CopyOnWriteArrayList<DetectResult> events = new CopyOnWriteArrayList<>();
    // With no probes, the result is an empty list.
    if (probes == null || probes.size() == 0) {
      return events;
    }

    // keep only the enabled probes that are not alive yet for the next round
    probes = probes.parallelStream().filter(probe -> {
      if (!probe.isEnabled()) {
        return false;
      }
      // Example: A is alive, B is down and C is disabled; the events are A true and B false, and
      // the list shrinks to B alone.
      boolean alive = probe.isAlive(config.getTimeoutSeconds());
      events.add(new DetectResult(probe.getServiceName(), alive));
      return !alive;
    }).collect(Collectors.toList());

    return events;
  }

  @Override
  public boolean triggerResponse(List<DetectResult> events) {
    return true;
  }

  @VisibleForTesting
  protected void setDsps(List<AliveProbes> dsps) {
    this.probes = dsps;
  }


}
