/*
 * Copies the map settings of a MapContent field by field into a new MapParameter and attaches a
 * copy of the given layer list. Values are assigned directly, not deep-copied, so any mutable
 * object held in a field ends up shared between the two objects.
 */
package com.torrerio.services.rest.util;

import com.torrerio.services.components.commontypes.Layer;
import com.torrerio.services.components.commontypes.MapParameter;
import com.torrerio.services.rest.commontypes.MapContent;

import java.util.ArrayList;
import java.util.List;

/**
 * 提供和REST相关的与地图操作相关的公共方法。
 *
 */
public class MapRestUtil {

    /**
     * 构造函数。零参数的构造函数，什么也不做。
     */
    private MapRestUtil() {
    }

    /**
     * 将一个MapContent以及一个Layer集合组合成一个MapParameter对象。
     * 
     * @param mapContent 地图内容对象。
     * @param layers 地图图层信息列表。
     * @return MapParameter对象。
     */
    public static MapParameter getMapParameter(MapContent mapContent, List<Layer> layers) {
        // Only mapContent is required; a null layer list is accepted and handled below.
        if (mapContent == null) {
            throw new IllegalArgumentException("The argument mapContent is null");
        }
        // Every listed field is copied unconditionally, including nulls, so an unset value in
        // mapContent overwrites whatever default MapParameter has.
        MapParameter mapParameter = new MapParameter();
        mapParameter.angle = mapContent.angle;
        mapParameter.antialias = mapContent.antialias;
        mapParameter.backgroundStyle = mapContent.backgroundStyle;
        mapParameter.bounds = mapContent.bounds;
        mapParameter.cacheEnabled = mapContent.cacheEnabled;
        mapParameter.center = mapContent.center;
        mapParameter.clipRegion = mapContent.clipRegion;
        mapParameter.clipRegionEnabled = mapContent.clipRegionEnabled;
        mapParameter.coordUnit = mapContent.coordUnit;
        mapParameter.customEntireBounds = mapContent.customEntireBounds;
        mapParameter.customEntireBoundsEnabled = mapContent.customEntireBoundsEnabled;
        mapParameter.customParams = mapContent.customParams;
        mapParameter.colorMode = mapContent.colorMode;
        mapParameter.description = mapContent.description;
        mapParameter.distanceUnit = mapContent.distanceUnit;
        mapParameter.dynamicProjection = mapContent.dynamicProjection;
        mapParameter.name = mapContent.name;
        mapParameter.scale = mapContent.scale;
        mapParameter.minScale = mapContent.minScale;
        mapParameter.maxScale = mapContent.maxScale;
        mapParameter.markerAngleFixed = mapContent.markerAngleFixed;
        mapParameter.maxVisibleTextSize = mapContent.maxVisibleTextSize;
        mapParameter.minVisibleTextSize = mapContent.minVisibleTextSize;
        mapParameter.maxVisibleVertex = mapContent.maxVisibleVertex;
        mapParameter.overlapDisplayed = mapContent.overlapDisplayed;
        mapParameter.overlapDisplayedOptions = mapContent.overlapDisplayedOptions;
        mapParameter.prjCoordSys = mapContent.prjCoordSys;
        mapParameter.paintBackground = mapContent.paintBackground;
        mapParameter.textAngleFixed = mapContent.textAngleFixed;
        mapParameter.textOrientationFixed = mapContent.textOrientationFixed;
        mapParameter.userToken = mapContent.userToken;
        mapParameter.viewer = mapContent.viewer;
        mapParameter.viewBounds = mapContent.viewBounds;
        mapParameter.visibleScales = mapContent.visibleScales;
        mapParameter.visibleScalesEnabled = mapContent.visibleScalesEnabled;
        mapParameter.dpi = mapContent.dpi;

        // A null list stays null instead of becoming empty. Otherwise a new ArrayList holds the
        // same Layer objects in the same order, so later additions to or removals from the
        // caller's list do not reach the parameter, although the Layer objects themselves are
        // shared.
        if (layers == null) {
            mapParameter.layers = null;
        } else {
            ArrayList<Layer> al = new ArrayList<Layer>();
            for (Layer l : layers) {
                al.add(l);
            }
            mapParameter.layers = al;
        }
        return mapParameter;
    }

}
