/*
 * Describes a spatial database datastore on top of the DataStoreInfo base: name, engine type,
 * connection info, dataset list and an editable flag. The no-argument constructor tags the
 * instance as SPATIAL. The copy constructor copies the connection info and each dataset instead of
 * sharing them.
 */
package com.torrerio.services.components.commontypes;

import com.google.common.collect.Lists;
import com.torrerio.services.datastore.commontypes.DataStoreInfo;
import com.torrerio.services.datastore.commontypes.DataStoreType;

import java.util.List;

/**
 * <p>Description: 空间型数据库连接信息</p>
 *
 */
public class SpatialDataStoreInfo extends DataStoreInfo {
    private static final long serialVersionUID = 4210594005115419198L;
    public String name;

    /**
     * 数据源的引擎类型
     */
    public EngineType type;

    /**
     * 数据源连接信息
     */
    public DatasourceConnectionInfo connectionInfo;

    /**
     * 数据源中包含的数据集信息
     */
    public List<SpatialDatasetInfo> datasets;

    /**
     * 数据集是否可编辑
     */
    public boolean editable;

    public SpatialDataStoreInfo() {
        // Only this constructor sets the SPATIAL type here. The copy constructor leaves the type
        // to super(dssi).
        setDatastoreType(DataStoreType.SPATIAL);
    }

    public SpatialDataStoreInfo(SpatialDataStoreInfo dssi) {
        // super(dssi) runs before the null check below, so a null argument reaches the base copy
        // constructor first.
        super(dssi);
        if (dssi != null) {
            this.name = dssi.name;
            this.type = dssi.type;
            if (dssi.connectionInfo != null)
                this.connectionInfo = dssi.connectionInfo.copy();
            // Builds a new list holding a SpatialDatasetInfo copy of each element. Null entries
            // stay null at the same positions, so indices line up with the source.
            if (dssi.datasets != null) {
                this.datasets = Lists.newArrayList();
                for (SpatialDatasetInfo item : dssi.datasets) {
                    if (item == null)
                        this.datasets.add(null);
                    else
                        this.datasets.add(new SpatialDatasetInfo(item));
                }
            }
            this.editable = dssi.editable;
        } else {
            // A null source ends with IllegalArgumentException here unless the base constructor
            // has already thrown.
            throw new IllegalArgumentException();
        }
    }
}
