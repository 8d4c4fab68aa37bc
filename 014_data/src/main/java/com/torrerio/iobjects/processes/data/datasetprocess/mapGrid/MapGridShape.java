/*
 * Enum-style type with two constants, QUADRANGLE and HEXAGON, for the grid cell shape. toString
 * looks up each constant's display text under its own key in the processes_data_resources
 * resource, and getTitle returns that same text.
 */
package com.torrerio.iobjects.processes.data.datasetprocess.mapGrid;

import com.torrerio.iobjects.processes.data.utils.InternalResource;

public class MapGridShape extends com.torrerio.data.Enum {

    protected MapGridShape(int value, int ugcValue) {
        super(value, ugcValue);
    }

    public static final MapGridShape QUADRANGLE = new MapGridShape(0, 0);
    public static final MapGridShape HEXAGON = new MapGridShape(1, 1);

    @Override
    public String toString() {
        // Stays empty for any instance that is neither constant, since the constructor is
        // protected.
        String text = "";

        if (this == QUADRANGLE) {
            text = InternalResource.loadString("", "Quadrangle",
                    "processes_data_resources");
        } else if (this == HEXAGON) {
            text = InternalResource.loadString("", "Hexagon",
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
