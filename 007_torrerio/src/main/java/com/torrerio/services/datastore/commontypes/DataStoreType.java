/*
 * Lists the kinds of data store a DataStoreInfo can describe.
 */
package com.torrerio.services.datastore.commontypes;

public enum DataStoreType {
    RELATIONSHIP, SPATIOTEMPORAL, TILES,BIGDATAFILESHARE,BINARY,SPATIAL,MLMODEL;

}
