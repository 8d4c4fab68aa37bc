package com.torrerio.mapping;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): the grid (graticule) setting
 * of a map.
 */
public class GridSetting {
}
