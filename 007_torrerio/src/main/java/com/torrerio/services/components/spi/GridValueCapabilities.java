/*
 * Reads raster values from a named dataset, with grid and image variants. A Point2D yields one
 * GridValue or ImageValue, while a Geometry yields the plural GridValues or ImageValues type.
 */
package com.torrerio.services.components.spi;

import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.components.commontypes.GridValue;
import com.torrerio.services.components.commontypes.GridValues;
import com.torrerio.services.components.commontypes.ImageValue;
import com.torrerio.services.components.commontypes.ImageValues;
import com.torrerio.services.components.commontypes.Point2D;

public interface GridValueCapabilities {

    public GridValue getGridValue(String datasourceName, String datasetName, Point2D point);

    public GridValues getGridValues(String datasourceName, String datasetName, Geometry geometry);

    /**
     * The image methods take the same arguments as the grid methods above.
     */
    public ImageValue getImageValue(String datasourceName, String datasetName, Point2D point);

    public ImageValues getImageValues(String datasourceName, String datasetName, Geometry geometry);
}
