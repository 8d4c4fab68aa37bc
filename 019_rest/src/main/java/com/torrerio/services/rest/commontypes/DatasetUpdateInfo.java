/*
 * Serializable carrier for a dataset update request, holding a description and a projected
 * coordinate system as public fields.
 */
package com.torrerio.services.rest.commontypes;

import com.torrerio.services.components.commontypes.PrjCoordSys;

import java.io.Serializable;

/**
 * 更新数据集时提交的信息：数据集描述和投影坐标系。子类给出各类数据集特有的信息。
 */
public class DatasetUpdateInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    public String description;
    public PrjCoordSys prjCoordSys;

    public DatasetUpdateInfo() {
    }

    /**
     * Stores both arguments as given. Either may be null, which leaves the same state as the
     * no-argument constructor.
     */
    public DatasetUpdateInfo(String description, PrjCoordSys prjCoordSys) {
        this.description = description;
        this.prjCoordSys = prjCoordSys;
    }
}
