package com.torrerio.services.components.spi;

import com.torrerio.services.components.commontypes.BufferAnalystParameter;
import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.components.commontypes.GeometrySpatialAnalystResult;
import com.torrerio.services.components.commontypes.GeometrySpatialAnalystResultSetting;
import com.torrerio.services.components.commontypes.MeasureParameter;
import com.torrerio.services.components.commontypes.PrjCoordSys;

import java.util.List;

/**
 * Geometry operations on the component common types. getLabelPoints expects every input to be a
 * PolygonEx. distance measures from inPointGeo to each point in otherPointGeo and returns values
 * in the unit set by paras. The tolerances for densify and generalize are boxed Double values, so
 * null can reach implementations.
 */
public interface ArcGISGeometryProvider {

    /**
     * 缓冲区查询
     *
     * @param inGeometries  输入几何对象
     * @param bufferParams  缓冲区分析参数
     * @param resultSetting 结果返回设置
     * @param isUnion       是否融合
     * @param prjCoordSys   空间查询投影坐标系
     */
    List<GeometrySpatialAnalystResult> buffer(List<Geometry> inGeometries, List<BufferAnalystParameter> bufferParams,
                                              GeometrySpatialAnalystResultSetting resultSetting, boolean isUnion, PrjCoordSys prjCoordSys);

    /**
     * 计算面状对象的标注点
     *
     * @param inGeometries  几何对象列表 要求全部为PolygonExs
     * @param resultSetting 结果返回设置
     */
    List<GeometrySpatialAnalystResult> getLabelPoints(List<Geometry> inGeometries, GeometrySpatialAnalystResultSetting resultSetting);

    /**
     * 计算多个点几何对象从中心点出发到每个点的距离
     *
     * @param inPointGeo    包含点几何对象的点几何对象
     * @param otherPointGeo 多个点几何对象
     * @param paras         MeasureParameters
     * @return 距离的集合, 单位基于paras中MeasureParameters的设置.
     */
    List<Double> distance(Geometry inPointGeo, Geometry otherPointGeo, MeasureParameter paras);

    /**
     * 计算多个点几何对象的的凸多边形
     *
     * @param inPointGeoCollection 点几何对象集合
     */
    Geometry convexHull(List<Geometry> inPointGeoCollection);

    /**
     * 增加顶点
     *
     * @param inGeometries 要添加顶点的几何对象集合
     * @param tolerance    容限
     * @param paras        MeasureParameters
     */
    List<Geometry> densify(List<Geometry> inGeometries, Double tolerance, MeasureParameter paras);

    /**
     * 减少顶点
     *
     * @param inGeometries 要减少顶点的几何对象集合
     * @param tolerance    容限
     * @param paras        MeasureParameters
     */
    List<Geometry> generalize(List<Geometry> inGeometries, Double tolerance, MeasureParameter paras);

    /**
     * 简化
     *
     * @param inGeometries 要简化的几何对象集合
     */
    Geometry simplify(List<Geometry> inGeometries);
}
