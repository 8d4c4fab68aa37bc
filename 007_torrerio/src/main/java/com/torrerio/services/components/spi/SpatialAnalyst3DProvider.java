package com.torrerio.services.components.spi;

import com.torrerio.services.components.commontypes.BooleanOperator3DMode;
import com.torrerio.services.components.commontypes.BorderType;
import com.torrerio.services.components.commontypes.BufferAnalyst3DParameter;
import com.torrerio.services.components.commontypes.ClearDistanceParameter;
import com.torrerio.services.components.commontypes.ClipType;
import com.torrerio.services.components.commontypes.ConstraintType;
import com.torrerio.services.components.commontypes.DatasetSpatialAnalyst3DResultSetting;
import com.torrerio.services.components.commontypes.DatasetSpatialQuery3DResultSetting;
import com.torrerio.services.components.commontypes.GeoLine3D;
import com.torrerio.services.components.commontypes.GeoModel3D;
import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.components.commontypes.Geometry3D;
import com.torrerio.services.components.commontypes.GeometryDistanceResult;
import com.torrerio.services.components.commontypes.GeometrySpatialAnalyst3DResult;
import com.torrerio.services.components.commontypes.GeometrySpatialAnalystResultSetting;
import com.torrerio.services.components.commontypes.Point3D;
import com.torrerio.services.components.commontypes.Point3Ds;
import com.torrerio.services.components.commontypes.PositionMode;
import com.torrerio.services.components.commontypes.QueryParameter;
import com.torrerio.services.components.commontypes.ShadowVolumeParameter;
import com.torrerio.services.components.commontypes.SpatialAnalyst3DResult;
import com.torrerio.services.components.commontypes.SpatialQuery3DResult;
import com.torrerio.services.components.commontypes.SunlightParameter;
import com.torrerio.services.components.commontypes.ViewShedType;

import java.util.ArrayList;

public interface SpatialAnalyst3DProvider {
    /**
     * 空间关系查询
     *
     * @param srcComponentName 源组件名称
     * @param left             源数据集
     * @param tarComponentName 目标组件名称
     * @param right            目标数据集
     * @param resultSetting    分析结果配置
     * @return SpatialQuery3DResult 三维空间分析结果
     * @throws com.torrerio.services.components.commontypes.ServiceAccessException
     */
    SpatialQuery3DResult getRelativePosition3D(String srcComponentName, QueryParameter left,
                                               String tarComponentName, QueryParameter right,
                                               DatasetSpatialQuery3DResultSetting resultSetting);

    /**
     * 空间关系查询
     *
     * @param datasetComponentName 数据集组件名称
     * @param sourceQueryParameter 源数据集查询参数
     * @param targetGeometry3D     目标几何对象
     * @param minDistance          判别点目标的一个最小距离 单位米
     * @param maxDistance          判别点目标的一个最大距离 单位米
     * @param resultSetting        分析结果配置
     * @return SpatialQuery3DResult 三维空间分析结果
     * @throws com.torrerio.services.components.commontypes.ServiceAccessException
     */
    SpatialQuery3DResult getRelativePosition3D(String datasetComponentName,
                                               QueryParameter sourceQueryParameter, Geometry targetGeometry3D,
                                               double minDistance, double maxDistance,
                                               DatasetSpatialQuery3DResultSetting resultSetting);

    /**
     * 空间查询
     *
     * @param leftComponentName   左侧数据集所在组件名称
     * @param left                左侧数据集查询参数
     * @param rightComponentName  右侧数据集所在组件名称
     * @param right               右侧数据集查询参数
     * @param positionMode        查询拓扑关系
     * @param datasetSpatialQuery 分析结果配置
     * @return SpatialQuery3DResult 分析结果
     * @throws com.torrerio.services.components.commontypes.ServiceAccessException
     */
    SpatialQuery3DResult spatialQuery3D(String leftComponentName, QueryParameter left,
                                        String rightComponentName, QueryParameter right, PositionMode positionMode,
                                        DatasetSpatialQuery3DResultSetting datasetSpatialQuery);

    /**
     * 空间查询
     *
     * @param leftComponentName   左侧数据集所在组件名称
     * @param left                左侧数据集查询参数
     * @param right               右侧目标几何对象
     * @param minDistance         判别点目标的一个最小距离 单位米
     * @param maxDistance         判别点目标的一个最大距离 单位米
     * @param positionMode        查询拓扑关系
     * @param datasetSpatialQuery 分析结果配置
     * @return SpatialQuery3DResult 分析结果
     * @throws com.torrerio.services.components.commontypes.ServiceAccessException
     */
    SpatialQuery3DResult spatialQuery3D(String leftComponentName, QueryParameter left,
                                        Geometry right, double minDistance, double maxDistance, PositionMode positionMode,
                                        DatasetSpatialQuery3DResultSetting datasetSpatialQuery);

    /**
     * 空间关系查询
     *
     * @param left             left
     * @param leftMinDistance  leftMinDistance
     * @param leftMaxDistance  leftMaxDistance
     * @param right            right
     * @param rightMinDistance rightMinDistance
     * @param rightMaxDistance rightMaxDistance
     * @param analystSetting3D analystSetting3D
     * @return SpatialQuery3DResult
     * @throws com.torrerio.services.components.commontypes.ServiceAccessException
     */
    SpatialQuery3DResult getRelativePosition3D(Geometry left, double leftMinDistance, double leftMaxDistance,
                                               Geometry right, double rightMinDistance, double rightMaxDistance,
                                               GeometrySpatialAnalystResultSetting analystSetting3D);

    /**
     * 空间布尔运算
     *
     * @param left             left
     * @param right            right
     * @param operatorType     BooleanOperator3DMode
     * @param analystSetting3D analystSetting3D
     * @return GeometrySpatialAnalyst3DResult
     * @throws com.torrerio.services.components.commontypes.ServiceAccessException
     */
    GeometrySpatialAnalyst3DResult booleanOperator3D(Geometry3D left, Geometry3D right,
                                                     BooleanOperator3DMode operatorType,
                                                     GeometrySpatialAnalystResultSetting analystSetting3D);

    /**
     * 参数化放样三维建模
     *
     * @param sectionGeoRegion GeoRegion
     * @param crossGeoLine3D   crossGeoLine3D
     * @param isRuled          Boolean
     * @param segmentEveryKnot int
     * @param setting3D        GeometrySpatialAnalystResultSetting
     * @return GeometrySpatialAnalyst3DResult
     * @throws com.torrerio.services.components.commontypes.ServiceAccessException
     */
    GeometrySpatialAnalyst3DResult loft(Geometry sectionGeoRegion,
                                        GeoLine3D crossGeoLine3D, Boolean isRuled, int segmentEveryKnot,
                                        GeometrySpatialAnalystResultSetting setting3D);

    /**
     * 截面
     *
     * @param componentName componentName
     * @param query         query
     * @param geosection    geosection
     * @param setting3D     setting3D
     * @return SpatialAnalyst3DResult
     * @throws com.torrerio.services.components.commontypes.ServiceAccessException
     */
    SpatialAnalyst3DResult getSection(String componentName, QueryParameter query,
                                      Geometry3D[] geosection, DatasetSpatialAnalyst3DResultSetting setting3D);

    /**
     * 平面投影
     *
     * @param componentName componentName
     * @param query         query
     * @param geoPlane      geoPlane
     * @param setting3D     setting3D
     * @return SpatialAnalyst3DResult
     * @throws com.torrerio.services.components.commontypes.ServiceAccessException
     */
    SpatialAnalyst3DResult planeProjection(String componentName, QueryParameter query,
                                           Geometry3D geoPlane, DatasetSpatialAnalyst3DResultSetting setting3D);

    /**
     * 三维凸包
     *
     * @param sourceModel3D sourceModel3D
     * @param setting3D     setting3D
     * @return GeometrySpatialAnalyst3DResult
     * @throws com.torrerio.services.components.commontypes.ServiceAccessException
     */
    GeometrySpatialAnalyst3DResult convexHull(GeoModel3D sourceModel3D, GeometrySpatialAnalystResultSetting setting3D);

    /**
     * 阴影体
     *
     * @param datasetName    datasetName
     * @param query          query
     * @param shadowVolume3D shadowVolume3D
     * @param setting3D      setting3D
     * @return SpatialAnalyst3DResult
     * @throws com.torrerio.services.components.commontypes.ServiceAccessException
     */
    SpatialAnalyst3DResult shadowVolume(String datasetName, QueryParameter query,
                                        ShadowVolumeParameter shadowVolume3D, DatasetSpatialAnalyst3DResultSetting setting3D);

    /**
     * 日照分析
     *
     * @param datasetName    datasetName
     * @param query          query
     * @param sunlightParam3D sunlightParam3D
     * @param setting3D      setting3D
     * @return SpatialAnalyst3DResult
     * @throws com.torrerio.services.components.commontypes.ServiceAccessException
     */
    SpatialAnalyst3DResult sunlightAnalysis(String datasetName, QueryParameter query,
                                            SunlightParameter sunlightParam3D, DatasetSpatialAnalyst3DResultSetting setting3D);

    /**
     * 生成地质体
     *
     * @param datasourceName datasourceName
     * @param query          query
     * @param sourceGeoLine  sourceGeoLine
     * @param extendExprs    extendExprs
     * @param keepAover      Boolean
     * @param setting        DatasetSpatialAnalyst3DResultSetting
     * @return SpatialAnalyst3DResult
     * @throws com.torrerio.services.components.commontypes.ServiceAccessException
     */
    SpatialAnalyst3DResult buildGeoBody(String datasourceName, QueryParameter query,
                                        Geometry sourceGeoLine, String[] extendExprs, boolean keepAover,
                                        DatasetSpatialAnalyst3DResultSetting setting);

    /**
     * 天际线体
     *
     * @param sourceGeoLine sourceGeoLine3D
     * @param sourcePoint3D sourcePoint3D
     * @param maxDistance   double
     * @param isClose       boolean
     * @param setting3D     setting3D
     * @return GeometrySpatialAnalyst3DResult
     * @throws com.torrerio.services.components.commontypes.ServiceAccessException
     */
    GeometrySpatialAnalyst3DResult getSkylineSectorBody(GeoLine3D sourceGeoLine, Point3D sourcePoint3D,
                                                        double maxDistance, boolean isClose, GeometrySpatialAnalystResultSetting setting3D);

    /**
     * 可视域体
     *
     * @param src3DAzimuth       src3DAzimuth
     * @param sourcePoint3D      sourcePoint3D
     * @param height             height
     * @param viewShedAnalystType ViewShedType
     * @param bFaceToObserver    boolean
     * @param setting3D          setting3D
     * @return GeometrySpatialAnalyst3DResult
     * @throws com.torrerio.services.components.commontypes.ServiceAccessException
     */
    GeometrySpatialAnalyst3DResult getViewShedBody(ArrayList<Point3Ds> src3DAzimuth, Point3D sourcePoint3D,
                                                   double height, ViewShedType viewShedAnalystType, boolean bFaceToObserver,
                                                   GeometrySpatialAnalystResultSetting setting3D);

    /**
     * 几何缓冲区分析
     *
     * @param geometry               Geometry3D
     * @param bufferAnalystParameter BufferAnalystParameter
     * @param analystSetting3D       GeometrySpatialAnalystResultSetting
     * @return GeometrySpatialAnalyst3DResult
     * @throws com.torrerio.services.components.commontypes.ServiceAccessException
     */
    GeometrySpatialAnalyst3DResult buffer3D(Geometry3D geometry, BufferAnalyst3DParameter bufferAnalystParameter,
                                            GeometrySpatialAnalystResultSetting analystSetting3D);

    /**
     * 数据集缓冲区分析
     *
     * @param componentName          componentName
     * @param query                  query
     * @param bufferAnalystParameter BufferAnalystParameter
     * @param setting                DatasetSpatialAnalyst3DResultSetting
     * @return SpatialAnalyst3DResult
     * @throws com.torrerio.services.components.commontypes.ServiceAccessException
     */
    SpatialAnalyst3DResult buffer3D(String componentName, QueryParameter query,
                                    BufferAnalyst3DParameter bufferAnalystParameter, DatasetSpatialAnalyst3DResultSetting setting);

    /**
     * 获取几何体信息
     *
     * @param geometryObjs3D    geometryObjs3D
     * @param getMeshPosition3D Boolean
     * @param setting3D         GeometrySpatialAnalystResultSetting
     * @return GeometrySpatialAnalyst3DResult
     * @throws com.torrerio.services.components.commontypes.ServiceAccessException
     */
    GeometrySpatialAnalyst3DResult getGeometry3DInfo(Geometry3D[] geometryObjs3D,
                                                     boolean getMeshPosition3D, GeometrySpatialAnalystResultSetting setting3D);

    /**
     * 边界
     *
     * @param componentName           componentName
     * @param query                   query
     * @param extractUpOrDownBoundary BorderType
     * @param setting3D               setting3D
     * @return SpatialAnalyst3DResult
     * @throws com.torrerio.services.components.commontypes.ServiceAccessException
     */
    SpatialAnalyst3DResult extractBorder(String componentName, QueryParameter query,
                                         BorderType extractUpOrDownBoundary, DatasetSpatialAnalyst3DResultSetting setting3D);

    /**
     * 三维裁剪
     *
     * @param componentName  componentName
     * @param query          query
     * @param clipRegions    clipRegions
     * @param clipType       clipType
     * @param constraintType ConstraintType
     * @param setting        setting
     * @return dataset result
     * @throws com.torrerio.services.components.commontypes.ServiceAccessException
     */
    SpatialAnalyst3DResult modelClip(String componentName, QueryParameter query,
                                     Geometry[] clipRegions, ClipType clipType, ConstraintType constraintType, DatasetSpatialAnalyst3DResultSetting setting);

    /**
     * 三维矢量提取
     *
     * @param datasetComponentName datasetComponentName
     * @param query                query
     * @param fieldName            fieldName
     * @param filterString         filterString
     * @param threshold            threshold
     * @param analystSetting       analystSetting
     * @return dataset result
     * @throws com.torrerio.services.components.commontypes.ServiceAccessException
     */
    SpatialAnalyst3DResult extractVector3D(String datasetComponentName,
                                           QueryParameter query, String fieldName, String filterString, double threshold, DatasetSpatialAnalyst3DResultSetting analystSetting);

    /**
     * 几何对象三维提取
     *
     * @param sourceRegions  源数据
     * @param extendDirect   扩展方向
     * @param relativeHeight 相对高度
     * @param threshold      阈值
     * @param analystSetting SpatialAnalysis3D分析结果设置
     * @return SpatialAnalyst3DResult 三维空间分析结果
     * @throws com.torrerio.services.components.commontypes.ServiceAccessException
     */
    GeometrySpatialAnalyst3DResult extractVector3D(Geometry[] sourceRegions, String extendDirect, String relativeHeight,
                                                   double threshold, GeometrySpatialAnalystResultSetting analystSetting);

    /**
     * 三维包络体
     *
     * @param lineObj        Geometry3D[]
     * @param deltaX         double
     * @param analystSetting GeometrySpatialAnalystResultSetting
     * @return GeometrySpatialAnalyst3DResult
     * @throws com.torrerio.services.components.commontypes.ServiceAccessException
     */
    GeometrySpatialAnalyst3DResult envelop(Geometry3D[] lineObj, double deltaX,
                                           GeometrySpatialAnalystResultSetting analystSetting);

    /**
     * 坐标间最小距离
     *
     * @param clearDistanceParameter clearDistanceParameter
     * @param analystSetting3D       analystSetting3D
     * @return GeometryDistanceResult
     * @throws com.torrerio.services.components.commontypes.ServiceAccessException
     */
    GeometryDistanceResult clearDistance(ClearDistanceParameter clearDistanceParameter,
                                         GeometrySpatialAnalystResultSetting analystSetting3D);

}
