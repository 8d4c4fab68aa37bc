/*
 * Groups the count entries produced for one statistic type.
 */
package com.torrerio.iportal.web.commontypes;

import java.util.List;

public class StatisticCountInfoSet {
    /**
     * 统计类型
     */
    public StatisticSearchParameter.StatisticType statisticType;

    /**
     * 统计计数信息集合
     */
    public List<StatisticCountInfo> statisticCountInfos;
}
