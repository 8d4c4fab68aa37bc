package com.torrerio.services.components;

import com.torrerio.services.components.commontypes.BufferAnalystParameter;
import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.components.commontypes.GeometrySpatialAnalystResult;
import com.torrerio.services.components.commontypes.GeometrySpatialAnalystResultSetting;
import com.torrerio.services.components.commontypes.MeasureParameter;
import com.torrerio.services.components.commontypes.MeasureResult;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.PrjCoordSys;
import com.torrerio.services.components.spi.GeometrySpatialAnalyst;

import java.util.List;

/**
 * Geometry operations. Measurements take either a raw point array or a whole Geometry, and both
 * kinds return a MeasureResult.
 */
public interface GeometryComponent extends GeometrySpatialAnalyst {
    /**
     * The points give the path to measure. measureGeoDistance below measures a Geometry instead.
     */
    MeasureResult measureDistance(Point2D[] point2Ds, MeasureParameter lineMeasurement);

    /**
     * Point-array form of area measurement; measureGeoArea takes a Geometry.
     */
    MeasureResult measureArea(Point2D[] point2Ds, MeasureParameter aReaMeasurement);

    /**
     * 几何坐标转换
     * 
     * @param sourceGeo 源几何对象
     * @param sourPrj 对应原几何对象的投影信息
     * @param desPrj 需要投影的投影信息
     * @return 转换后的几何对象
     */
    List<Geometry> coordtransfer(Geometry[] sourceGeo, PrjCoordSys sourPrj, PrjCoordSys desPrj);

    MeasureResult measureGeoDistance(Geometry geometry, MeasureParameter lineMeasurement);

    MeasureResult measureGeoArea(Geometry geometry, MeasureParameter reaMeasurement);

    List<GeometrySpatialAnalystResult> buffer(List<Geometry> geometry, List<BufferAnalystParameter> parameters,
            GeometrySpatialAnalystResultSetting spatialAnalystResultSetting, boolean isMerge, PrjCoordSys prjCoordSys);

    /**
     * Label points come back as GeometrySpatialAnalystResult, and take the same result setting
     * type that buffer takes.
     */
    List<GeometrySpatialAnalystResult> getLabelPoints(List<Geometry> geometry,
            GeometrySpatialAnalystResultSetting spatialAnalystResultSetting);


    /**
     * 几何对象之间的最短距离计算
     * 
     * @param sourceGeo 源几何对象
     * @param nearGeo 需要比较的几何对象
     * @param lineMeasurement 量算参数
     * @return 距离
     */
    List<Double> distance(Geometry sourceGeo, Geometry nearGeo, MeasureParameter lineMeasurement);

    /**
     * 包含源集合中所有几何对象的最小外凸几何对象
     * 
     * @param sourceGeos 几何对象集合
     * @return 外凸几何对象
     */
    Geometry convexHull(List<Geometry> sourceGeos);

    /**
     * 按照给定的阀值密化几何对象中的顶点,生成新的几何对象.
     * 
     * @param sourceGeos 几何对象集合
     * @param val Double 需要设定的阀值
     * @return 密化后的几何对象
     */
    List<Geometry> densify(List<Geometry> sourceGeos, Double val, MeasureParameter lineMeasurement);

    /**
     * 按照给定的阀值删除几何对象中的顶点,生成新的几何对象.
     * 
     * @param sourceGeos 几何对象集合
     * @param val Double 需要擦除顶点的阀值
     * @return 擦除后的几何对象
     */
    List<Geometry> generalize(List<Geometry> sourceGeos, Double val, MeasureParameter lineMeasurement);

    /**
     * 删除几何对象中接近于直线的点，但同时保持几何对象之间的拓扑关系.
     * 
     * @param sourceGeos 几何对象集合
     * @return 简化后的几何对象
     */
    Geometry simplify(List<Geometry> sourceGeos);
}
