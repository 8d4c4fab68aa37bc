/*
 * Enum-style type with two constants, LONGITUDE_LATITUDE_GRID and KM_GRID, that choose which
 * coordinate system a map grid uses. toString looks up each constant's display text under its own
 * key in the processes_data_resources resource, and getTitle returns the same text.
 */
package com.torrerio.iobjects.processes.data.datasetprocess.mapGrid;

import com.torrerio.iobjects.processes.utils.InternalResource;

public class MapGridType extends com.torrerio.data.Enum {
    protected MapGridType(int value, int ugcValue) {
        super(value, ugcValue);
    }

    public static final MapGridType LONGITUDE_LATITUDE_GRID = new MapGridType(0,
            0);// 经纬网
    public static final MapGridType KM_GRID = new MapGridType(1, 1);// KM网

    @Override
    public String toString() {
        // Stays empty for any instance other than the two constants.
        String text = "";

        if (this == LONGITUDE_LATITUDE_GRID) {
            text = InternalResource.loadString("", "LongitudeLatitudeGrid",
                    "processes_data_resources");
        } else if (this == KM_GRID) {
            text = InternalResource.loadString("", "KMGrid",
                    "processes_data_resources");
        }
        return text;
    }

    /**
     * 获取对象的标题
     */
    public String getTitle() {
        return this.toString();
    }
}
