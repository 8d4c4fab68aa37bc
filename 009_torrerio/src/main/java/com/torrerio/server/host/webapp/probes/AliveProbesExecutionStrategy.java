/*
 * Contract for one probing round: detect collects the events, and triggerResponse receives them.
 */
package com.torrerio.server.host.webapp.probes;

import com.torrerio.server.host.webapp.DetectResult;

import java.util.List;

public interface AliveProbesExecutionStrategy {

    public List<DetectResult> detect();

    public boolean triggerResponse(List<DetectResult> events);

}
