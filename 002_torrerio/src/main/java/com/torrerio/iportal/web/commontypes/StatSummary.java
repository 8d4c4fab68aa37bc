/*
 * Pairs a statistic item with the table it reads, the highest id counted so far and the time of
 * the last run.
 */
package com.torrerio.iportal.web.commontypes;

/**
 * 用于记录每个统计项统计到的ID，使得下次统计从这个ID开始，防止重复统计
 */
public class StatSummary {
    //统计项
    public SummaryItem item;
    //表名
    public String tableName;
    //已统计的最大ID
    public Long maxId;
    //最后一次统计的时间
    public Long lastStatTime;

    /**
     * Most sources have a COUNT_PER_HOUR item and an ID_TIME item; keys instead have two
     * COUNT_PER_HOUR variants.
     */
    public enum SummaryItem {
        SERVICE_VISIT_COUNT_PER_HOUR, SERVICE_VISIT_ID_TIME,
        MAP_VISIT_COUNT_PER_HOUR, MAP_VISIT_ID_TIME,
        DATA_DOWNLOAD_COUNT_PER_HOUR, DATA_DOWNLOAD_ID_TIME,
        KEY_VISIT_COUNT_PER_HOUR,KEY_VISIT_COUNT_PER_HOUR_DATA,
        SCENE_VISIT_COUNT_PER_HOUR, SCENE_VISIT_ID_TIME
    }

    public StatSummary() {
    }

    public StatSummary(SummaryItem item, String tableName, Long maxId, Long lastStatTime) {
        this.item = item;
        this.tableName = tableName;
        this.maxId = maxId;
        this.lastStatTime = lastStatTime;
    }

    /**
     * Each field is an enum, String or Long, all immutable, so this shallow copy shares no mutable
     * state with the original.
     */
    public StatSummary copy() {
        return new StatSummary(this.item, this.tableName, this.maxId, this.lastStatTime);
    }
}
