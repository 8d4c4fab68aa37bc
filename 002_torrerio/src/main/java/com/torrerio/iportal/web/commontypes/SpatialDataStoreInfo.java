/*
 * Describes a spatial datastore, adding a name, an engine type, connection details and an editable
 * flag to the inherited datastore info.
 */
package com.torrerio.iportal.web.commontypes;

import com.torrerio.services.components.commontypes.DatasourceConnectionInfo;
import com.torrerio.services.components.commontypes.EngineType;
import com.torrerio.services.datastore.commontypes.DataStoreInfo;
import com.torrerio.services.datastore.commontypes.DataStoreType;

public class SpatialDataStoreInfo extends DataStoreInfo {
    private static final long serialVersionUID = 1L;

    /**
     * Sets the type to SPATIAL right after the superclass constructor, so every instance starts
     * typed as spatial.
     */
    public SpatialDataStoreInfo() {
        super();
        this.setDatastoreType(DataStoreType.SPATIAL);
    }

    public String name;
    public EngineType type;
    public DatasourceConnectionInfo connectionInfo;
    public boolean editable;
}
