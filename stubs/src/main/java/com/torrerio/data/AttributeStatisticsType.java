/*
 * Nine statistic constants, each with value equal to ugcValue: VALUE takes 0 and the rest run
 * alphabetically from 1 to 8.
 */
package com.torrerio.data;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): an enumeration of the engine.
 */
public final class AttributeStatisticsType extends Enum {

    private AttributeStatisticsType(int value, int ugcValue) {
        super(value, ugcValue);
    }
    public static final AttributeStatisticsType VALUE = new AttributeStatisticsType(0, 0);
    public static final AttributeStatisticsType AVERAGE = new AttributeStatisticsType(1, 1);
    public static final AttributeStatisticsType CONCAT = new AttributeStatisticsType(2, 2);
    public static final AttributeStatisticsType MAXAREA = new AttributeStatisticsType(3, 3);
    public static final AttributeStatisticsType MAXID = new AttributeStatisticsType(4, 4);
    public static final AttributeStatisticsType MAXVALUE = new AttributeStatisticsType(5, 5);
    public static final AttributeStatisticsType MINID = new AttributeStatisticsType(6, 6);
    public static final AttributeStatisticsType MINVALUE = new AttributeStatisticsType(7, 7);
    public static final AttributeStatisticsType SUM = new AttributeStatisticsType(8, 8);
}
