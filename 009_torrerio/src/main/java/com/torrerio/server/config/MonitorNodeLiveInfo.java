package com.torrerio.server.config;

/**
 * A monitored node as the node monitor last saw it alive.
 */
public class MonitorNodeLiveInfo extends MonitorNodeInfo {
    private static final long serialVersionUID = 1L;

    public MonitorNodeLiveInfo() {
    }

    public MonitorNodeLiveInfo(MonitorNodeInfo info) {
        super(info);
    }
}
