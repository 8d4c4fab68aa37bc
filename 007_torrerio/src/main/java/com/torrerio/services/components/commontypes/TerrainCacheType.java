package com.torrerio.services.components.commontypes;

/**
 * Storage kinds for a terrain cache: DEM, TIN or MultiTin.
 */
public enum TerrainCacheType {
    DEM,

    TIN,

    MultiTin,
}
