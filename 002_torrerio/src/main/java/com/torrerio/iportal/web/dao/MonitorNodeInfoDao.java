/*
 * Keeps a list of monitor node entries using only whole-table operations: delete all, insert a
 * batch, and read all.
 */
package com.torrerio.iportal.web.dao;

import com.torrerio.server.config.MonitorNodeInfo;

import java.util.List;

public interface MonitorNodeInfoDao {

    boolean deleteAllMonitorNodeInfos();

    boolean insertMonitorNodeInfos(List<MonitorNodeInfo> monitorNodeInfoList);

    List<MonitorNodeInfo> selectAllMonitorNodeInfos();

}
