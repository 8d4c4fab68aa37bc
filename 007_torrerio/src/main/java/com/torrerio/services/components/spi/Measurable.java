package com.torrerio.services.components.spi;

import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.components.commontypes.MeasureParameter;
import com.torrerio.services.components.commontypes.MeasureResult;
import com.torrerio.services.components.commontypes.Point2D;

/**
 * Each measure has two forms: the plain one takes points in the map's projected units, the Geo one
 * a geometry in geographic coordinates (a point or line for distance, a ring for area). Inputs are
 * not interchangeable between them.
 */
public interface Measurable {

    /**
     * 地图投影下量算距离。
     * 
     * @param points
     *            单位是地图投影下的单位
     * @param measureParameter
     *            量算参数
     */
    public MeasureResult measureDistance(Point2D[] points, MeasureParameter measureParameter);

    /**
     * 地理投影下量算距离。
     * 
     * @param geometry
     *            点 or 线
     * @param measureParameter
     *            量算参数
     */
    public MeasureResult measureGeoDistance(Geometry geometry, MeasureParameter measureParameter);

    /**
     * 地图投影下量算面积。
     * 
     * @param points
     *            单位是地图投影下的单位
     * @param measureParameter
     *            量算参数
     */
    public MeasureResult measureArea(Point2D[] points, MeasureParameter measureParameter);

    /**
     * 地理投影下量算面积。
     * 
     * @param geometry
     *            地理坐标系下的ring
     * @param measureParameter
     *            量算参数
     */
    public MeasureResult measureGeoArea(Geometry geometry, MeasureParameter measureParameter);
}
