/*
 * Declares read and summary operations over resource statistics: visit, download, accumulated and
 * increased counts, contributors, visitors, per-client visit counts and per-resource overviews.
 * Each query takes its own parameter object and returns a list, a map keyed by
 * ResourceEntity.ResourceType, or a Page for paged results. Several queries come in pairs, one
 * plain and one with a FromES suffix, that share parameter and result types. The access-record
 * summaries take a StatSummary.SummaryItem, while the download summary takes none.
 * setSummaryIntervalMs supplies a millisecond interval.
 */
package com.torrerio.iportal.web.components;

import com.torrerio.iportal.web.commontypes.AccumulatedCountInfo;
import com.torrerio.iportal.web.commontypes.DownloadCountInfo;
import com.torrerio.iportal.web.commontypes.ResAccessRecord;
import com.torrerio.iportal.web.commontypes.ResAccumulatedCountChangeParameter;
import com.torrerio.iportal.web.commontypes.ResClientVisitCountInfo;
import com.torrerio.iportal.web.commontypes.ResClientVisitParameter;
import com.torrerio.iportal.web.commontypes.ResContributorInfo;
import com.torrerio.iportal.web.commontypes.ResContributorParameter;
import com.torrerio.iportal.web.commontypes.ResDownloadCountChange;
import com.torrerio.iportal.web.commontypes.ResDownloadCountChangeParameter;
import com.torrerio.iportal.web.commontypes.ResIncreasedCountParameter;
import com.torrerio.iportal.web.commontypes.ResOverviewEntity;
import com.torrerio.iportal.web.commontypes.ResOverviewInfoParameter;
import com.torrerio.iportal.web.commontypes.ResTotalAccumulatedCountChangeParameter;
import com.torrerio.iportal.web.commontypes.ResTotalDownloadCountChangeParameter;
import com.torrerio.iportal.web.commontypes.ResTotalVisitCountChangeParameter;
import com.torrerio.iportal.web.commontypes.ResVisitCountChange;
import com.torrerio.iportal.web.commontypes.ResVisitCountChangeParameter;
import com.torrerio.iportal.web.commontypes.ResVisitDetailParameter;
import com.torrerio.iportal.web.commontypes.ResVisitorInfo;
import com.torrerio.iportal.web.commontypes.ResVisitorParameter;
import com.torrerio.iportal.web.commontypes.ResourceEntity;
import com.torrerio.iportal.web.commontypes.StatSummary;
import com.torrerio.iportal.web.commontypes.VisitCountInfo;
import com.torrerio.services.components.commontypes.Page;

import java.util.List;
import java.util.Map;

public interface ResStatisticsComponent {
    /**
     * Results are split by ResourceEntity.ResourceType, with each key mapped to an Integer. By
     * contrast, getResVisitCount below returns a single Long for one given type.
     */
    Map<ResourceEntity.ResourceType, Integer> getResIncreasedCount(ResIncreasedCountParameter para);

    Long getResVisitCount(ResourceEntity.ResourceType resType);

    List<VisitCountInfo> getResTotalVisitCountChanges(ResTotalVisitCountChangeParameter para);

    List<ResVisitCountChange> getResVisitCountChanges(ResVisitCountChangeParameter para);

    /**
     * Each ResourceEntity.ResourceType maps to its own list of AccumulatedCountInfo, while
     * getTotalAccumulatedCountChanges returns a single list without the per-type split.
     */
    Map<ResourceEntity.ResourceType, List<AccumulatedCountInfo>> getAccumulatedCountChanges(ResAccumulatedCountChangeParameter para);

    List<AccumulatedCountInfo> getTotalAccumulatedCountChanges(ResTotalAccumulatedCountChangeParameter para);

    Page<ResContributorInfo> getResContributorInfos(ResContributorParameter para);

    Page<ResVisitorInfo> getResVisitors(ResVisitorParameter para);

    /**
     * Takes the same parameter and returns the same Page type as getResVisitors, so a caller can
     * switch between the two without changing inputs or result handling. getResVisitDetails and
     * getResVisitDetailsFromES pair up the same way.
     */
    Page<ResVisitorInfo> getResVisitorsFromES(ResVisitorParameter para);

    Page<ResAccessRecord> getResVisitDetails(ResVisitDetailParameter para);

    Page<ResAccessRecord> getResVisitDetailsFromES(ResVisitDetailParameter para);

    Page<ResOverviewEntity> getResListInfos(ResOverviewInfoParameter para);

    /**
     * Returns a boolean for one SummaryItem. The FromES variant below takes the same item type, so
     * either one can be run for a given item.
     */
    boolean summaryResAccessRecordIncrementally(StatSummary.SummaryItem item);

    boolean summaryResAccessRecordIncrementallyFromES(StatSummary.SummaryItem item);

    List<ResDownloadCountChange> getResDownloadCountChanges(ResDownloadCountChangeParameter para);

    Long getResDownloadCount(ResourceEntity.ResourceType resType);

    List<DownloadCountInfo> getResTotalDownloadCountChanges(ResTotalDownloadCountChangeParameter para);

    /**
     * Unlike the two access-record summaries, this takes no SummaryItem, so the caller supplies
     * nothing to narrow what it summarises.
     */
    boolean summaryResDownloadRecordIncrementally();

    Page<ResClientVisitCountInfo> getResClientVisitCountInfos(ResClientVisitParameter para);

    /**
     * The interval is in milliseconds, so for example 60000 would stand for one minute.
     */
    public void setSummaryIntervalMs(long recordCountSummaryIntervalMs);

    /**
     * Returns a single Long from the same ResDownloadCountChangeParameter that
     * getResDownloadCountChanges uses for its list, so one parameter object can serve both calls.
     */
    Long getDataDownloadCountFromES(ResDownloadCountChangeParameter para);
}
