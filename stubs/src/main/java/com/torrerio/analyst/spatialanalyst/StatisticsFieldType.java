package com.torrerio.analyst.spatialanalyst;

import com.torrerio.data.Enum;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): the statistic of a statistics field.
 */
public final class StatisticsFieldType extends Enum {

    private StatisticsFieldType(int value, int ugcValue) {
        super(value, ugcValue);
    }

    public static final StatisticsFieldType AVERAGE = new StatisticsFieldType(0, 0);
    public static final StatisticsFieldType MAX = new StatisticsFieldType(1, 1);
    public static final StatisticsFieldType MIN = new StatisticsFieldType(2, 2);
    public static final StatisticsFieldType SUM = new StatisticsFieldType(3, 3);
}
