/*
 * Update info for an image dataset, adding a color palette to the description and projection kept
 * by DatasetUpdateInfo.
 */
package com.torrerio.services.rest.commontypes;

import com.torrerio.services.components.commontypes.Color;
import com.torrerio.services.components.commontypes.PrjCoordSys;

import java.util.List;

/**
 * 影像数据集更新信息
 */
public class ImageDatasetUpdateInfo extends DatasetUpdateInfo {

    private static final long serialVersionUID = 7506442012032305484L;

    /** 影像数据集调色板 */
    public List<Color> palette;

    public ImageDatasetUpdateInfo() {
        super();
    }

    /**
     * The palette list is stored by reference, so later changes to the caller's list show here;
     * the no-argument constructor leaves it null.
     */
    public ImageDatasetUpdateInfo(String description, PrjCoordSys prjCoordSys, List<Color> palette) {
        super(description, prjCoordSys);
        this.palette = palette;
    }

}
