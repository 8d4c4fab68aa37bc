/*
 * Carries a paged search for per-client resource visit counts: a resource type, resource ids, a
 * start and end time as Long values, and a sort column, on top of whatever SearchParameter
 * supplies. A second group of private fields is reached only through plain getters and setters. It
 * holds table and column names and string forms of the time bounds. This class never fills them
 * itself, so the code that builds the query must set them before they are read.
 */
package com.torrerio.iportal.web.commontypes;

import com.torrerio.services.components.commontypes.SearchParameter;

import java.util.List;

public class ResClientVisitParameter extends SearchParameter {
    private static final long serialVersionUID = -8517721930173310614L;

    public ResourceEntity.ResourceType resourceType;
    /**
     * Transient, so Java serialization skips this list, and a deserialized copy holds null here.
     */
    public transient List<Integer> resourceIds;
    public Long startTime;
    public Long endTime;

    /**
     * Starts null, and nothing in this class gives it a default; the three constants name the
     * columns a result can be sorted by.
     */
    public ResClientVisitOrderBy orderBy;

    public enum ResClientVisitOrderBy {
        REMOTEADDRESS,//远程地址
        VISITCOUNT,//访问次数
        RESOURCENAME//资源名称
    }

    // <editor-fold desc="命名映射">
    private String resVisitCountPerHourTableName;

    public String getResVisitCountPerHourTableName() {
        return resVisitCountPerHourTableName;
    }

    public void setResVisitCountPerHourTableName(String resVisitCountPerHourTableName) {
        this.resVisitCountPerHourTableName = resVisitCountPerHourTableName;
    }

    /**
     * Like the other fields in this group, it stays null until its setter is called.
     */
    private String resIdColName;

    public String getResIdColName() {
        return resIdColName;
    }

    public void setResIdColName(String resIdColName) {
        this.resIdColName = resIdColName;
    }

    private String resTableName;

    public String getResTableName() {
        return resTableName;
    }

    public void setResTableName(String resTableName) {
        this.resTableName = resTableName;
    }

    private String resNameColName;

    public String getResNameColName() {
        return resNameColName;
    }

    public void setResNameColName(String resNameColName) {
        this.resNameColName = resNameColName;
    }

    private String startTimeStr;

    public String getStartTimeStr() {
        return startTimeStr;
    }

    public void setStartTimeStr(String startTimeStr) {
        this.startTimeStr = startTimeStr;
    }

    private String endTimeStr;

    public String getEndTimeStr() {
        return endTimeStr;
    }

    public void setEndTimeStr(String endTimeStr) {
        this.endTimeStr = endTimeStr;
    }

    private String displayAttributeColName;

    public String getDisplayAttributeColName() {
        return displayAttributeColName;
    }

    public void setDisplayAttributeColName(String displayAttributeColName) {
        this.displayAttributeColName = displayAttributeColName;
    }
    // </editor-fold>
}
