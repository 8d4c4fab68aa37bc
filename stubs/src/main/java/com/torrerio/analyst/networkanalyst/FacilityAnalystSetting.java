package com.torrerio.analyst.networkanalyst;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): the network dataset and fields of a facility network
 * model, kept in memory as those of a transportation network model.
 */
public class FacilityAnalystSetting extends TransportationAnalystSetting {
}
