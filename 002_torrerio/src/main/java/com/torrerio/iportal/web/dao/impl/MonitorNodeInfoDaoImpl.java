/*
 * Deletes, batch-inserts and reads monitor node entries with the "MonitorNodeInfo" statements
 * through an injected MyBatis SqlSession.
 */
package com.torrerio.iportal.web.dao.impl;

import com.torrerio.iportal.web.dao.MonitorNodeInfoDao;
import com.torrerio.server.config.MonitorNodeInfo;

import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.ibatis.session.SqlSession;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

@Repository("monitorNodeInfoDao")
public class MonitorNodeInfoDaoImpl implements MonitorNodeInfoDao {
    @Autowired
    public SqlSession session;

    @Override
    public boolean deleteAllMonitorNodeInfos() {
        int influenceRow = session.delete("MonitorNodeInfo.deleteAllMonitorNodeInfos");
        // Any count of zero or more yields true, so an empty table also counts as a successful
        // delete.
        return influenceRow >= 0;
    }

    @Override
    public boolean insertMonitorNodeInfos(List<MonitorNodeInfo> monitorNodeInfos) {
        // A null or empty list returns false without running an insert.
        if (CollectionUtils.isEmpty(monitorNodeInfos)) {
            return false;
        }
        int influenceRow = session.insert("MonitorNodeInfo.insertMonitorNodeInfos", monitorNodeInfos);
        // True only when every node produced a row. For example, four nodes need an insert count
        // of four.
        return influenceRow == monitorNodeInfos.size();
    }

    @Override
    public List<MonitorNodeInfo> selectAllMonitorNodeInfos() {
        return session.selectList("MonitorNodeInfo.selectAllMonitorNodeInfos");
    }
}
