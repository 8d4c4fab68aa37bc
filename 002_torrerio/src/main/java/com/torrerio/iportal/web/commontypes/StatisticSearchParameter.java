package com.torrerio.iportal.web.commontypes;

import java.util.List;

/**
 * Each filter field may be null when it is not set.
 */
public class StatisticSearchParameter {
    //<editor-fold desc="标题">
    public String title;
    //</editor-fold>
    //<editor-fold desc="开始时间">
    public Long startTime;
    //</editor-fold>
    //<editor-fold desc="结束时间">
    public Long endTime;
    //</editor-fold>
    //<editor-fold desc="用户名列表">
    public String[] userNames;
    //</editor-fold>
    //<editor-fold desc="密钥Id列表">
    public List<Integer> keyIds;
    //</editor-fold>
    //<editor-fold desc="服务Id列表">
    public List<Integer> serviceIds;
    //</editor-fold>

    public enum StatisticType{
        /**
         * 非查询
         */
        NULL,
        /**
         * 密钥
         */
        KEY,
        /**
         * 服务
         */
        SERVICE,
        /**
         * 用户
         */
        USERNAME,
        /**
         * 时间
         */
        TIME
    }

    /**
     * Defaults to NULL, meaning no statistic type, so the field is not null unless a caller sets
     * it so.
     */
    public StatisticSearchParameter.StatisticType statisticType = StatisticSearchParameter.StatisticType.NULL;
}
