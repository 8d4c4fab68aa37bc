package com.torrerio.analyst.networkanalyst;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): the result of a facility network analysis, which only the
 * native engine builds.
 */
public class FacilityAnalystResult {
}
