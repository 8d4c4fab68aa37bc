/*
 * Update info for a grid dataset, adding a no-value marker to the description and projection held
 * by DatasetUpdateInfo.
 */
package com.torrerio.services.rest.commontypes;

import com.torrerio.services.components.commontypes.PrjCoordSys;

public class GridDatasetUpdateInfo extends DatasetUpdateInfo {
	private static final long serialVersionUID = 6307261197829885843L;

    /** 栅格数据集的无值数据 */
    public double noValue = 0;

    public GridDatasetUpdateInfo() {
        super();
    }

    /**
     * Description and projection go to the base class, and only noValue is kept here; the
     * no-argument form leaves it at 0.
     */
    public GridDatasetUpdateInfo(String description, PrjCoordSys prjCoordSys, double noValue) {
        super(description, prjCoordSys);
        this.noValue = noValue;
    }

}
