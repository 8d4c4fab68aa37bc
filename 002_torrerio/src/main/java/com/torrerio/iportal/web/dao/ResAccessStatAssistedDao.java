/*
 * Supports access statistics built from hourly aggregates. Per-hour visit, download and key counts
 * are written through loosely typed parameter maps or typed lists. They are then read back as
 * per-interval series, totals, paged client counts and a stored StatSummary. Map-based methods
 * rely on key names agreed with the implementation, which the compiler cannot check.
 */
package com.torrerio.iportal.web.dao;

import com.torrerio.iportal.web.commontypes.DownloadCountInfo;
import com.torrerio.iportal.web.commontypes.ResClientVisitCountInfo;
import com.torrerio.iportal.web.commontypes.ResClientVisitParameter;
import com.torrerio.iportal.web.commontypes.ResourceAccessCountPerHour;
import com.torrerio.iportal.web.commontypes.StatSummary;
import com.torrerio.iportal.web.commontypes.VisitCountInfo;
import com.torrerio.services.components.commontypes.Page;

import java.util.List;
import java.util.Map;

public interface ResAccessStatAssistedDao {
    /**
     * The table name is passed as a String, so one method serves several record tables.
     */
    Long selectMaxRecordId(String tableName);

    boolean insertResVisitCountPerHour(Map<String, Object> params);

    /**
     * Unlike the map-based insertResVisitCountPerHour, this batch form takes the target table name
     * explicitly along with a typed list of hourly rows.
     */
    boolean insertResVisitCountPerHours(String table, List<ResourceAccessCountPerHour> accessCountPerHourList);

    List<VisitCountInfo> selectResVisitCountPerInterval(Map<String, Object> params);

    /**
     * StatSummary has both insert and update, so a caller must know whether a row for the item
     * already exists; selectStatSummary looks one up by SummaryItem.
     */
    boolean insertStatSummary(StatSummary statSummary);

    boolean updateStatSummary(StatSummary statSummary);

    StatSummary selectStatSummary(StatSummary.SummaryItem item);

    @Deprecated
    boolean insertResAccessRecordIdMappedTime(Map<String, Object> params);

    /**
     * 该方法获取 maxRecordId 的时间最接近输入的时间，且在该时间位于 resourcedetails 的 createTime 之后 createTime 早于该时间的记录以该时间为条件
     */
    @Deprecated
    Long selectRecordIdTimeClose2StartTime(Map<String, Object> params);

    /**
     * 给定时间选择一个最接近RecordIdMappedTime中的某个时间，其RecordId作为maxRecordId
     */
    @Deprecated
    Long selectRecordIdTimeClose2EndTime(Map<String, Object> params);

    Long selectResTotalVisitCount(String resourceId);

    boolean insertResDownloadCountPerHour(Map<String,Object> params);

    List<DownloadCountInfo> selectResDownloadCountPerInterval(Map<String,Object> params);

    Long selectResTotalDownloadCount(String resourceId);

    boolean insertKeyVisitCountPerHour(Map<String,Object> params);

    Page<ResClientVisitCountInfo> selectResClientVisitCountInfos(ResClientVisitParameter parameter);

    /**
     * 获取指定代理地址开始统计的时间
     */
    String selectMinTimeFromPerHourTable(String proxyAddress);
}
