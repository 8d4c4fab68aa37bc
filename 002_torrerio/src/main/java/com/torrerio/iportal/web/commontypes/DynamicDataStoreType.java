/*
 * Two store kinds, TILE_STORE and RELATIONSHIP_STORE, for dynamic data.
 */
package com.torrerio.iportal.web.commontypes;

public enum DynamicDataStoreType {
    TILE_STORE,
    RELATIONSHIP_STORE;
}
