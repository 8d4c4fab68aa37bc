package com.torrerio.chart;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): chart query parameter.
 */
public class ChartQueryParameter {
}
