package com.torrerio.data;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): the statistics of one band of
 * a raster dataset.
 */
public class StatisticsResult {

    private final double minValue;
    private final double maxValue;

    public StatisticsResult(double minValue, double maxValue) {
        this.minValue = minValue;
        this.maxValue = maxValue;
    }

    public double getMinValue() {
        return minValue;
    }

    public double getMaxValue() {
        return maxValue;
    }
}
