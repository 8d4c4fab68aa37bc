package com.torrerio.mapping;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): theme.
 */
public class Theme {
}
