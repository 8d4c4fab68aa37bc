package com.torrerio.realspace.networkanalyst;

import com.torrerio.analyst.networkanalyst.FacilityAnalystSetting;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): the 3D network dataset and fields of a facility network
 * model, kept in memory.
 */
public class FacilityAnalystSetting3D extends FacilityAnalystSetting {
}
