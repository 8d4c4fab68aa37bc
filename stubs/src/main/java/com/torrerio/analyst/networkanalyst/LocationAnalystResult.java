package com.torrerio.analyst.networkanalyst;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): the result of a location-allocation analysis, which only the
 * native engine builds.
 */
public class LocationAnalystResult {
}
