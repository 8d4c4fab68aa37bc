/*
 * Gathers the map or image settings that WMS rendering and capabilities output need into one set
 * of public fields. Two static factories fill it, one from a MapParameter and one from an
 * ImageServiceParameter. Both factories return null for null input. Object fields are shared by
 * reference with the source. The layer list is the exception: it is placed in a new ArrayList, so
 * adding or removing layers here does not change the source list.
 */
package com.torrerio.services.wms;

import com.torrerio.services.components.commontypes.ImageServiceParameter;
import com.torrerio.services.components.commontypes.Layer;
import com.torrerio.services.components.commontypes.MapParameter;
import com.torrerio.services.components.commontypes.PrjCoordSys;
import com.torrerio.services.components.commontypes.Rectangle;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.commontypes.ReturnType;
import com.torrerio.services.components.commontypes.Style;

import java.util.ArrayList;
import java.util.List;

/**
 * WMS 出图与能力文档所用的地图（或影像）参数，取自地图或影像服务的默认参数，统一两者的字段。
 */
public class WMSParameter {

    public String name;

    public String description;

    public Rectangle2D bounds;

    public Rectangle2D viewBounds;

    public Rectangle viewer;

    public double scale;

    public PrjCoordSys prjCoordSys;

    public boolean dynamicProjection;

    public List<Layer> layers;

    public Style backgroundStyle;

    /**
     * Only getImageWMSParameter sets this field, so it stays null for map services.
     */
    public String displayFilter;

    public boolean returnImage;

    public ReturnType returnType;

    /**
     * Copies every field except displayFilter, which keeps its default null because MapParameter
     * is not read for it.
     */
    public static WMSParameter getMapWMSParameter(MapParameter mapParameter) {
        if (mapParameter == null) {
            return null;
        }
        WMSParameter parameter = new WMSParameter();
        parameter.name = mapParameter.name;
        parameter.description = mapParameter.description;
        parameter.bounds = mapParameter.bounds;
        parameter.viewBounds = mapParameter.viewBounds;
        parameter.viewer = mapParameter.viewer;
        parameter.scale = mapParameter.scale;
        parameter.prjCoordSys = mapParameter.prjCoordSys;
        parameter.dynamicProjection = mapParameter.dynamicProjection;
        // A null source list becomes an empty list, so callers can loop over layers without a null
        // check. The Layer objects inside are the same instances as in the source.
        parameter.layers = mapParameter.layers == null ? new ArrayList<Layer>() : new ArrayList<Layer>(mapParameter.layers);
        parameter.backgroundStyle = mapParameter.backgroundStyle;
        parameter.returnImage = mapParameter.returnImage;
        parameter.returnType = mapParameter.returnType;
        return parameter;
    }

    /**
     * Does the same copy as the map factory and adds displayFilter, which is the only field the
     * two factories treat differently.
     */
    public static WMSParameter getImageWMSParameter(ImageServiceParameter imageParameter) {
        if (imageParameter == null) {
            return null;
        }
        WMSParameter parameter = new WMSParameter();
        parameter.name = imageParameter.name;
        parameter.description = imageParameter.description;
        parameter.bounds = imageParameter.bounds;
        parameter.viewBounds = imageParameter.viewBounds;
        parameter.viewer = imageParameter.viewer;
        parameter.scale = imageParameter.scale;
        parameter.prjCoordSys = imageParameter.prjCoordSys;
        parameter.dynamicProjection = imageParameter.dynamicProjection;
        parameter.layers = imageParameter.layers == null ? new ArrayList<Layer>() : new ArrayList<Layer>(imageParameter.layers);
        parameter.backgroundStyle = imageParameter.backgroundStyle;
        parameter.displayFilter = imageParameter.displayFilter;
        parameter.returnImage = imageParameter.returnImage;
        parameter.returnType = imageParameter.returnType;
        return parameter;
    }
}
