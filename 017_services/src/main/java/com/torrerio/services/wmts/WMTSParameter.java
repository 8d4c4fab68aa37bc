/*
 * Gives map and image services one shape for building capabilities. Each static factory copies
 * name, bounds, coordinate system, scale, viewer size, returnImage, visible scales and dpi from a
 * MapParameter or an ImageServiceParameter.
 */
package com.torrerio.services.wmts;

import com.torrerio.services.components.commontypes.ImageServiceParameter;
import com.torrerio.services.components.commontypes.MapParameter;
import com.torrerio.services.components.commontypes.PrjCoordSys;
import com.torrerio.services.components.commontypes.Rectangle;
import com.torrerio.services.components.commontypes.Rectangle2D;

/**
 * 生成 WMTS 能力文档时所用的地图或影像参数：名称、范围、坐标系、比例尺与出图大小。
 */
class WMTSParameter {

    public String name;

    public Rectangle2D bounds;

    public PrjCoordSys prjCoordSys;

    public double scale;

    public Rectangle viewer;

    public boolean returnImage;

    public double[] visibleScales;

    public boolean visibleScalesEnabled;

    /**
     * The value 96 applies only to instances made with new. Both factories overwrite it with the
     * source's dpi.
     */
    public double dpi = 96;

    /**
     * Returns null for null input. The fields are plain reference assignments, so the bounds,
     * viewer and visibleScales objects are the same objects held by the source parameter, and
     * changing them changes the source too.
     */
    static WMTSParameter getMapWMTSParameter(MapParameter mapParameter) {
        if (mapParameter == null) {
            return null;
        }
        WMTSParameter result = new WMTSParameter();
        result.name = mapParameter.name;
        result.bounds = mapParameter.bounds;
        result.prjCoordSys = mapParameter.prjCoordSys;
        result.scale = mapParameter.scale;
        result.viewer = mapParameter.viewer;
        result.returnImage = mapParameter.returnImage;
        result.visibleScales = mapParameter.visibleScales;
        result.visibleScalesEnabled = mapParameter.visibleScalesEnabled;
        result.dpi = mapParameter.dpi;
        return result;
    }

    /**
     * Makes the same field-by-field copy from an image service parameter. A null input gives null.
     */
    static WMTSParameter getImageWMTSParameter(ImageServiceParameter imageParameter) {
        if (imageParameter == null) {
            return null;
        }
        WMTSParameter result = new WMTSParameter();
        result.name = imageParameter.name;
        result.bounds = imageParameter.bounds;
        result.prjCoordSys = imageParameter.prjCoordSys;
        result.scale = imageParameter.scale;
        result.viewer = imageParameter.viewer;
        result.returnImage = imageParameter.returnImage;
        result.visibleScales = imageParameter.visibleScales;
        result.visibleScalesEnabled = imageParameter.visibleScalesEnabled;
        result.dpi = imageParameter.dpi;
        return result;
    }
}
