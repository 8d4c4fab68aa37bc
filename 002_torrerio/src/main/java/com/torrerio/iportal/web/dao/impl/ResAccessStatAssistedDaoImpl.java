/*
 * Writes and reads hourly access statistics, summary rows and record-id-to-time mappings through
 * MyBatis statements in the "ResAccessStatAssistedMapper" namespace. Most methods forward their
 * argument unchanged and turn the affected row count into a boolean. The batch insert and the
 * minimum-time lookup first check the table name against the static table-to-column map and return
 * without SQL for unknown names. The total-count queries replace a null result with 0, and the
 * paged client query runs a list and a count statement unless the time range is inverted.
 */
package com.torrerio.iportal.web.dao.impl;

import com.torrerio.iportal.web.commontypes.DownloadCountInfo;
import com.torrerio.iportal.web.commontypes.ResClientVisitCountInfo;
import com.torrerio.iportal.web.commontypes.ResClientVisitParameter;
import com.torrerio.iportal.web.commontypes.ResourceAccessCountPerHour;
import com.torrerio.iportal.web.commontypes.StatSummary;
import com.torrerio.iportal.web.commontypes.VisitCountInfo;
import com.torrerio.iportal.web.dao.ResAccessStatAssistedDao;
import com.torrerio.services.components.commontypes.Page;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.ibatis.session.SqlSession;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

@Repository("resAccessStatAssistedDao")
public class ResAccessStatAssistedDaoImpl implements ResAccessStatAssistedDao {

    /**
     * Maps each per-hour statistics table to the column holding its resource id; filled once in
     * the static block and only read afterwards, it is the sole list of table names the batch
     * insert and the minimum-time lookup accept.
     */
    private static final Map<String, String> tableIdColumns = new HashMap<>();

    static {
        tableIdColumns.put("stat_map_visitcount_perhour", "mapId");
        tableIdColumns.put("stat_service_visitcount_perhour", "serviceId");
        tableIdColumns.put("stat_scene_visitcount_perhour", "sceneId");
        tableIdColumns.put("stat_data_downloadcount_perhour", "dataId");
        tableIdColumns.put("stat_key_visitcount_perhour", "keyId");
    }

    @Autowired
    public SqlSession session;

    @Override
    public Long selectMaxRecordId(String resAccessRecordTableName) {
        return session.selectOne("ResAccessStatAssistedMapper.selectMaxRecordId", resAccessRecordTableName);
    }

    @Override
    public boolean insertResVisitCountPerHour(Map<String, Object> map) {
        return session.insert("ResAccessStatAssistedMapper.insertResVisitCountPerHour", map) > 0;
    }

    @Override
    public boolean insertResVisitCountPerHours(String resVisitCountPerHourTableName,
                                               List<ResourceAccessCountPerHour> accessCountPerHourList) {
        // An unknown table gives null here, which isBlank rejects; e.g.
        // "stat_scene_visitcount_perhour" resolves to "sceneId".
        String resIdColName = tableIdColumns.get(resVisitCountPerHourTableName);
        if (StringUtils.isBlank(resIdColName) || CollectionUtils.isEmpty(accessCountPerHourList)) {
            return false;
        }
        // The table and column names travel as parameters so one statement serves every per-hour
        // table.
        Map<String, Object> param = new HashMap<>(4);
        param.put("resVisitCountPerHourTableName", resVisitCountPerHourTableName);
        param.put("resIdColName", resIdColName);
        // The download table keeps its counter in downloadCount; every other known table uses
        // visitCount.
        param.put("visitCountColName", StringUtils.equals("stat_data_downloadcount_perhour", resVisitCountPerHourTableName) ? "downloadCount" : "visitCount");
        param.put("accessCountPerHourList", accessCountPerHourList);
        // True when at least one row was inserted, not necessarily one per list entry.
        return session.insert("ResAccessStatAssistedMapper.insertResVisitCountPerHours", param) > 0;
    }

    @Override
    public List<VisitCountInfo> selectResVisitCountPerInterval(Map<String, Object> map) {
        return session.selectList("ResAccessStatAssistedMapper.selectResVisitCountPerInterval", map);
    }

    @Override
    public boolean insertStatSummary(StatSummary statSummary) {
        return session.insert("ResAccessStatAssistedMapper.insertStatSummary", statSummary) > 0;
    }

    @Override
    public boolean updateStatSummary(StatSummary statSummary) {
        return session.update("ResAccessStatAssistedMapper.updateStatSummary", statSummary) > 0;
    }

    @Override
    public StatSummary selectStatSummary(StatSummary.SummaryItem summaryItem) {
        // The enum constant's name string is the parameter, so a null summaryItem throws
        // NullPointerException here.
        return session.selectOne("ResAccessStatAssistedMapper.selectStatSummary", summaryItem.name());
    }

    @Override
    public boolean insertResAccessRecordIdMappedTime(Map<String, Object> map) {
        return session.insert("ResAccessStatAssistedMapper.insertResAccessRecordIdMappedTime", map) > 0;
    }

    @Override
    public Long selectRecordIdTimeClose2StartTime(Map<String, Object> map) {
        // The id comes straight from the statement for the map's criteria, with no null handling,
        // as does the end-time variant below.
        return session.selectOne("ResAccessStatAssistedMapper.selectRecordIdTimeClose2StartTime", map);
    }

    @Override
    public Long selectRecordIdTimeClose2EndTime(Map<String, Object> map) {
        return session.selectOne("ResAccessStatAssistedMapper.selectRecordIdTimeClose2EndTime", map);
    }

    @Override
    public Long selectResTotalVisitCount(String resVisitCountPerHourTableName) {
        if (StringUtils.isBlank(resVisitCountPerHourTableName)) {
            // A blank table name returns -1 without a query, which keeps it apart from an empty
            // table, which yields 0.
            return -1L;
        }
        Long resTotalVisitCount = session.selectOne("ResAccessStatAssistedMapper.selectResTotalVisitCount",
                resVisitCountPerHourTableName);
        // A null total becomes 0.
        return Optional.ofNullable(resTotalVisitCount).orElse(0L);
    }

    @Override
    public boolean insertResDownloadCountPerHour(Map<String, Object> param) {
        return session.insert("ResAccessStatAssistedMapper.insertResDownloadCountPerHour", param) > 0;
    }

    @Override
    public List<DownloadCountInfo> selectResDownloadCountPerInterval(Map<String, Object> param) {
        return session.selectList("ResAccessStatAssistedMapper.selectResDownloadCountPerInterval", param);
    }

    @Override
    public Long selectResTotalDownloadCount(String resDownloadCountPerHourTableName) {
        // Unlike the visit total, a blank table name is not checked here and goes to the statement
        // as given.
        Long resTotalDownloadCount = session.selectOne("ResAccessStatAssistedMapper.selectResTotalDownloadCount",
                resDownloadCountPerHourTableName);
        return Optional.ofNullable(resTotalDownloadCount).orElse(0L);
    }

    @Override
    public boolean insertKeyVisitCountPerHour(Map<String, Object> map) {
        return session.insert("ResAccessStatAssistedMapper.insertKeyVisitCountPerHour", map) > 0;
    }

    @Override
    public Page<ResClientVisitCountInfo> selectResClientVisitCountInfos(ResClientVisitParameter param) {
        Page<ResClientVisitCountInfo> page = new Page<>();
        List<ResClientVisitCountInfo> clientVisitCountInfoList;
        // An end before the start cannot match, so both queries are skipped and the page is empty
        // with total 0.
        if (param.startTime != null && param.endTime != null && param.endTime < param.startTime) {
            clientVisitCountInfoList = new ArrayList<>();
            page.total = 0;
        } else {
            clientVisitCountInfoList = session.selectList("ResAccessStatAssistedMapper.selectResClientVisitCountInfos", param);
            // The count takes the same parameter, so total covers all matching rows, not only this
            // page.
            page.total = session.selectOne("ResAccessStatAssistedMapper.selectResClientVisitCountInfosTotal", param);
        }
        page.content = clientVisitCountInfoList;
        page.currentPage = param.currentPage;
        page.pageSize = param.pageSize;
        // Runs after total and pageSize are set, since the page count is derived from them.
        page.calculateTotalPage();
        return page;
    }

    @Override
    public String selectMinTimeFromPerHourTable(String perHourTableName) {
        String time = null;
        // Only table names present in tableIdColumns reach the statement; any other name returns
        // null without a query.
        if (tableIdColumns.keySet().contains(perHourTableName)) {
            time = session.selectOne("ResAccessStatAssistedMapper.selectMinTimeFromPerHourTable", perHourTableName);
        }
        return time;
    }
}
