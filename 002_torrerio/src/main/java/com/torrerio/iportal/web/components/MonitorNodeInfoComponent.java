/*
 * Declares a full-list update of MonitorNodeInfo, a lookup by address string, and a void
 * authentication update for one node.
 */
package com.torrerio.iportal.web.components;

import com.torrerio.server.config.MonitorNodeInfo;

import java.util.List;

public interface MonitorNodeInfoComponent {

    boolean updateAllMonitorNodeInfos(List<MonitorNodeInfo> monitorNodeInfo);

    MonitorNodeInfo getMonitorNode(String address);

    void updateGISSiteAuthentication(MonitorNodeInfo monitor);
}
