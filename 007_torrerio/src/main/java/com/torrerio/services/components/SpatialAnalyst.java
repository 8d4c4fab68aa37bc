package com.torrerio.services.components;

import com.torrerio.services.components.commontypes.BooleanOperator3DMode;
import com.torrerio.services.components.commontypes.BorderType;
import com.torrerio.services.components.commontypes.BufferAnalyst3DParameter;
import com.torrerio.services.components.commontypes.BufferAnalystParameter;
import com.torrerio.services.components.commontypes.BufferResultSetting;
import com.torrerio.services.components.commontypes.ClearDistanceParameter;
import com.torrerio.services.components.commontypes.ClipType;
import com.torrerio.services.components.commontypes.ComputeDistanceResult;
import com.torrerio.services.components.commontypes.ComputeMinDistanceParameterForDatasetInput;
import com.torrerio.services.components.commontypes.ComputeMinDistanceParameterForGeometriesInput;
import com.torrerio.services.components.commontypes.ConstraintType;
import com.torrerio.services.components.commontypes.CostPathLineResult;
import com.torrerio.services.components.commontypes.CutFillResult;
import com.torrerio.services.components.commontypes.DataReturnOption;
import com.torrerio.services.components.commontypes.DatasetInfo;
import com.torrerio.services.components.commontypes.DatasetOverlayResultSetting;
import com.torrerio.services.components.commontypes.DatasetSpatialAnalyst3DResultSetting;
import com.torrerio.services.components.commontypes.DatasetSpatialAnalystResult;
import com.torrerio.services.components.commontypes.DatasetSpatialQuery3DResultSetting;
import com.torrerio.services.components.commontypes.DensityAnalystParameterInput;
import com.torrerio.services.components.commontypes.ExtractParameter;
import com.torrerio.services.components.commontypes.GenerateSpatialDataParameter;
import com.torrerio.services.components.commontypes.GeoLine3D;
import com.torrerio.services.components.commontypes.GeoModel3D;
import com.torrerio.services.components.commontypes.GeoRelationParameter;
import com.torrerio.services.components.commontypes.GeoRelationResult;
import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.components.commontypes.Geometry3D;
import com.torrerio.services.components.commontypes.GeometryDistanceResult;
import com.torrerio.services.components.commontypes.GeometrySpatialAnalyst3DResult;
import com.torrerio.services.components.commontypes.GeometrySpatialAnalystResult;
import com.torrerio.services.components.commontypes.GeometrySpatialAnalystResultSetting;
import com.torrerio.services.components.commontypes.InterpolateType;
import com.torrerio.services.components.commontypes.InterpolationParameter;
import com.torrerio.services.components.commontypes.InterpolationResult;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.Point3D;
import com.torrerio.services.components.commontypes.Point3Ds;
import com.torrerio.services.components.commontypes.PositionMode;
import com.torrerio.services.components.commontypes.ProfileResult;
import com.torrerio.services.components.commontypes.ProximityAnalystParameterForDatasetInput;
import com.torrerio.services.components.commontypes.ProximityAnalystParameterForPointsInput;
import com.torrerio.services.components.commontypes.ProximityAnalystResult;
import com.torrerio.services.components.commontypes.QueryParameter;
import com.torrerio.services.components.commontypes.Route;
import com.torrerio.services.components.commontypes.RouteCalculateMeasureResult;
import com.torrerio.services.components.commontypes.ShadowVolumeParameter;
import com.torrerio.services.components.commontypes.SlopeType;
import com.torrerio.services.components.commontypes.SmoothMethod;
import com.torrerio.services.components.commontypes.SpatialAnalyst3DResult;
import com.torrerio.services.components.commontypes.SpatialQuery3DResult;
import com.torrerio.services.components.commontypes.SunlightParameter;
import com.torrerio.services.components.commontypes.TerrainAnalystSetting;
import com.torrerio.services.components.commontypes.ViewShedType;
import com.torrerio.services.components.spi.GeometryOverlayAnalystWithParameter;
import com.torrerio.services.components.spi.GeometrySpatialAnalyst;
import com.torrerio.services.components.spi.SpatialAnalystProvider;
import com.torrerio.validation.constraints.TextLengthInRange;
import com.torrerio.validation.constraints.TextNoCRLF;
import com.torrerio.validation.constraints.TextNotBlank;

import java.util.ArrayList;
import java.util.List;

import javax.validation.Valid;

/**
 * 该空间分析服务接口提供可服务的空间分析组件需要实现的接口
 * <p/>
 * <p>
 * <b>用 途：</b>实现数据分析服务需要支持的功能，包括：
 * </p>
 * <ul>
 * <li>获取所有的数据源名称</li>
 * <li>获取数据源下所有的子数据集名称列表</li>
 * <li>获取数据源下名为<code>datasetName</code>数据集的信息</li>
 * <li>删除数据源下名为<code>datasetName</code>的数据集</li>
 * <li>缓冲分析</li>
 * <li>擦除分析</li>
 * <li>同一分析</li>
 * <li>相交分析</li>
 * <li>叠加分析</li>
 * <li>更新分析</li>
 * <li>裁剪分析</li>
 * <li>三维相对位置分析</li>
 * <li>计算最短距离</li>
 * <li>泰森多边形</li>
 * <li>等值线/等值面/插值</li>
 * <li>坡度/坡向等地形分析</li>
 * <li>表面积/表面距离/剖面分析</li>
 * <li>挖填方</li>
 * <li>洪水分析</li>
 * <li>距离测量/点定线</li>
 * <li>数学分析</li>
 * <li>三维分析相关操作</li>
 * </ul>
 */
@Component(type = "SpatialAnalyst", optional = false, nameMapping = SpatialAnalystNameMapping.class, providerTypes = {
        SpatialAnalystProvider.class
})
public interface SpatialAnalyst extends GeometryOverlayAnalystWithParameter, GeometrySpatialAnalyst {
    /**
     * 获取所有的数据源名称列表
     *
     * @return 数据源名称列表
     */
    List<String> getDatasourceNames();

    /**
     * 获取数据源下所有的子数据集名称列表
     *
     * @param datasourceName 数据源名称
     * @return datasourceName 数据源下所有的子数据集名称数组
     */
    List<String> getDatasetNames(String datasourceName);

    /**
     * 获取数据源下名为datasetName数据集的信息
     *
     * @param datasourceName 数据源名称
     * @param datasetName    数据集名称
     * @return 数据集的相关信息
     */
    DatasetInfo getDatasetInfo(String datasourceName, String datasetName);

    /**
     * <p>
     * 删除数据源下名为<code>datasetName</code>的数据集
     * </p>
     * <p>
     * <strong>注：</strong>该方法需要写操作权限。
     * </p>
     *
     * @param datasourceName 数据源名称
     * @param datasetName    数据集名称
     * @return 删除成功返回true，否则返回false
     */
    boolean deleteDataset(String datasourceName, String datasetName);

    /**
     * 缓冲分析
     *
     * @param datasetName     数据集名称
     * @param queryParameter  查询参数
     * @param parameter       缓冲参数（不可为空）
     * @param resultSetting   结果返回设置（不可为空）
     * @return 缓冲分析结果
     */
    DatasetSpatialAnalystResult buffer(@TextNotBlank @TextNoCRLF @TextLengthInRange String datasetName,
                                       @Valid QueryParameter queryParameter,
                                       @Valid BufferAnalystParameter parameter,
                                       @Valid BufferResultSetting resultSetting);

    /**
     * 擦除分析
     *
     * @param inputDatasetName            大图层名称
     * @param inputDatasetQueryParameter  大图层查询参数
     * @param methodDatasetName           裁剪对象名称
     * @param methodDatasetQueryParameter 裁剪对象的查询参数
     * @param resultSetting               结果返回设置
     * @return 擦除分析结果
     */
    DatasetSpatialAnalystResult erase(String inputDatasetName, QueryParameter inputDatasetQueryParameter,
                                      String methodDatasetName, QueryParameter methodDatasetQueryParameter, DatasetOverlayResultSetting resultSetting);

    /**
     * 擦除分析
     *
     * @param datasetName        大图层名称
     * @param queryParameter     大图层查询参数
     * @param methodGeometries   几何对象数组参数
     * @param resultSetting      结果返回设置
     * @return 擦除分析结果
     */
    DatasetSpatialAnalystResult erase(String datasetName, QueryParameter queryParameter, Geometry[] methodGeometries,
                                      DatasetOverlayResultSetting resultSetting);

    /**
     * 同一分析
     *
     * @param inputDatasetName            对象图层名称
     * @param inputDatasetQueryParameter  对象图层查询参数
     * @param methodDatasetName           目标图层名称
     * @param methodDatasetQueryParameter 目标图层查询参数
     * @param resultSetting               结果返回设置
     * @return 同一分析结果
     */
    DatasetSpatialAnalystResult identity(String inputDatasetName, QueryParameter inputDatasetQueryParameter,
                                         String methodDatasetName, QueryParameter methodDatasetQueryParameter, DatasetOverlayResultSetting resultSetting);

    /**
     * 同一分析
     *
     * @param datasetName        对象图层名称
     * @param queryParameter     对象图层查询参数
     * @param methodGeometries   目标几何对象数组
     * @param resultSetting      结果返回设置
     * @return 同一分析结果
     */
    DatasetSpatialAnalystResult identity(String datasetName, QueryParameter queryParameter, Geometry[] methodGeometries,
                                         DatasetOverlayResultSetting resultSetting);

    /**
     * 相交分析
     *
     * @param inputDatasetName            对象图层名称
     * @param inputDatasetQueryParameter  对象图层查询参数
     * @param methodDatasetName           目标图层名称
     * @param methodDatasetQueryParameter 目标图层查询参数
     * @param resultSetting               结果返回设置
     * @return 相交分析结果
     */
    DatasetSpatialAnalystResult intersect(String inputDatasetName, QueryParameter inputDatasetQueryParameter,
                                          String methodDatasetName, QueryParameter methodDatasetQueryParameter, DatasetOverlayResultSetting resultSetting);

    /**
     * 相交分析
     *
     * @param datasetName       对象图层名称
     * @param queryParameter    对象图层查询参数
     * @param methodGeometries  目标几何对象数组
     * @param resultSetting     结果返回设置
     * @return 相交分析结果
     */
    DatasetSpatialAnalystResult intersect(String datasetName, QueryParameter queryParameter, Geometry[] methodGeometries,
                                          DatasetOverlayResultSetting resultSetting);

    /**
     * 叠加分析
     *
     * @param inputDatasetName              对象图层名称
     * @param inputDatasetQueryParameter    对象图层查询参数
     * @param methodDatasetName             目标图层名称
     * @param methodDatasetQueryParameter   目标图层查询参数
     * @param resultSetting                 结果返回设置
     * @return 叠加分析结果
     */
    DatasetSpatialAnalystResult union(String inputDatasetName, QueryParameter inputDatasetQueryParameter, String methodDatasetName,
                                      QueryParameter methodDatasetQueryParameter, DatasetOverlayResultSetting resultSetting);

    /**
     * 叠加分析
     *
     * @param datasetName       对象图层名称
     * @param queryParameter    对象图层查询参数
     * @param methodGeometries  目标几何对象数组
     * @param resultSetting     结果返回设置
     * @return 叠加分析结果
     */
    DatasetSpatialAnalystResult union(String datasetName, QueryParameter queryParameter, Geometry[] methodGeometries,
                                      DatasetOverlayResultSetting resultSetting);

    /**
     * 对两个对象执行叠加分析
     *
     * @param inputGeometry  源几何对象
     * @param methodGeometry 目标几何对象
     * @param resultSetting  结果返回设置参数
     * @return 几何对象叠加分析结果
     */
    @Override
    GeometrySpatialAnalystResult union(Geometry inputGeometry, Geometry methodGeometry,
                                                             GeometrySpatialAnalystResultSetting resultSetting);

    /**
     * 更新分析
     *
     * @param inputDatasetName            对象图层名称
     * @param inputDatasetQueryParameter  对象图层查询参数
     * @param methodDatasetName           目标图层名称
     * @param methodDatasetQueryParameter 目标图层查询参数
     * @param resultSetting               结果返回设置
     * @return 更新分析结果
     */
    DatasetSpatialAnalystResult update(String inputDatasetName, QueryParameter inputDatasetQueryParameter,
                                       String methodDatasetName, QueryParameter methodDatasetQueryParameter, DatasetOverlayResultSetting resultSetting);

    /**
     * 更新分析
     *
     * @param datasetName       对象图层名称
     * @param queryParameter    对象图层查询参数
     * @param methodGeometries  目标几何对象数组
     * @param resultSetting     结果返回设置
     * @return 更新分析结果
     */
    DatasetSpatialAnalystResult update(String datasetName, QueryParameter queryParameter, Geometry[] methodGeometries,
                                       DatasetOverlayResultSetting resultSetting);

    /**
     * 对两个对象执行更新分析
     *
     * @param inputGeometry  源几何对象
     * @param methodGeometry 目标几何对象
     * @param resultSetting  结果返回设置参数
     * @return 几何对象更新分析结果
     */
    @Override
    GeometrySpatialAnalystResult update(Geometry inputGeometry, Geometry methodGeometry,
                                                             GeometrySpatialAnalystResultSetting resultSetting);

    /**
     * 裁剪分析
     *
     * @param inputDatasetName            对象图层名称
     * @param inputDatasetQueryParameter  对象图层查询参数
     * @param methodDatasetName           目标图层名称
     * @param methodDatasetQueryParameter 目标图层查询参数
     * @param resultSetting               结果返回设置
     * @return 裁剪分析结果
     */
    DatasetSpatialAnalystResult clip(String inputDatasetName, QueryParameter inputDatasetQueryParameter,
                                     String methodDatasetName, QueryParameter methodDatasetQueryParameter, DatasetOverlayResultSetting resultSetting);

    /**
     * 三维相对位置分析
     *
     * @param datasetName              对象图层名称
     * @param datasetQueryParameter    对象图层查询参数
     * @param methodDatasetName        目标图层名称
     * @param methodQueryParameter     目标图层查询参数
     * @param resultSetting            结果返回设置
     * @return 三维相对位置分析结果
     */
    SpatialQuery3DResult getRelativePosition3D(String datasetName, QueryParameter datasetQueryParameter,
                                                                String methodDatasetName, QueryParameter methodQueryParameter, DatasetSpatialQuery3DResultSetting resultSetting);

    /**
     * 三维相对位置分析
     *
     * @param datasetName              对象图层名称
     * @param datasetQueryParameter    对象图层查询参数
     * @param methodGeometry           目标几何对象
     * @param maxh                     最大高度
     * @param maxxy                    最大平面坐标
     * @param resultSetting            结果返回设置
     * @return 三维相对位置分析结果
     */
    SpatialQuery3DResult getRelativePosition3D(String datasetName, QueryParameter datasetQueryParameter,
                                                                Geometry methodGeometry, double maxh, double maxxy, DatasetSpatialQuery3DResultSetting resultSetting);

    /**
     * 三维查询分析
     *
     * @param datasetName              对象图层名称
     * @param datasetQueryParameter    对象图层查询参数
     * @param methodDatasetName        目标图层名称
     * @param methodQueryParameter     目标图层查询参数
     * @param positionMode             位置关系模式
     * @param resultSetting            结果返回设置
     * @return 三维查询分析结果
     */
    SpatialQuery3DResult spatialQuery3D(String datasetName, QueryParameter datasetQueryParameter,
                                                     String methodDatasetName, QueryParameter methodQueryParameter, PositionMode positionMode, DatasetSpatialQuery3DResultSetting resultSetting);

    /**
     * 三维查询分析
     *
     * @param datasetName           对象图层名称
     * @param datasetQueryParameter 对象图层查询参数
     * @param methodGeometry        目标几何对象
     * @param maxh                  最大高度
     * @param maxxy                 最大平面坐标
     * @param positionMode          位置关系模式
     * @param resultSetting         结果返回设置
     * @return 三维查询分析结果
     */
    SpatialQuery3DResult spatialQuery3D(String datasetName, QueryParameter datasetQueryParameter,
                                                     Geometry methodGeometry, double maxh, double maxxy, PositionMode positionMode, DatasetSpatialQuery3DResultSetting resultSetting);

    /**
     * 三维相对位置分析
     *
     * @param inputGeometry          对象几何对象
     * @param maxInputh              最大高度
     * @param maxInputxy             最大平面坐标
     * @param methodGeometry         目标几何对象
     * @param maxInputmethodh        查询对象最大高度
     * @param maxInputmethodxy       查询对象最大平面坐标
     * @param resultSetting          结果返回设置
     * @return 三维相对位置分析结果
     */
    SpatialQuery3DResult getRelativePosition3D(Geometry inputGeometry, double maxInputh, double maxInputxy,
                                                                Geometry methodGeometry, double maxInputmethodh, double maxInputmethodxy, GeometrySpatialAnalystResultSetting resultSetting);

    /**
     * 三维几何对象布尔运算
     *
     * @param geometry1 目标几何对象1
     * @param geometry2 目标几何对象2
     * @param opBool    布尔运算模式
     * @param resultSetting 结果返回设置
     * @return 三维几何对象布尔运算结果
     */
    GeometrySpatialAnalyst3DResult booleanOperator3D(Geometry3D geometry1,
                                                                          Geometry3D geometry2, BooleanOperator3DMode opBool, GeometrySpatialAnalystResultSetting resultSetting);

    /**
     * 二维平面拉伸成三维几何对象
     *
     * @param geometry      基础几何对象
     * @param pathGeoModel  拉伸路径模板
     * @param isProportion  是否按线性比率映射放样参考线
     * @param layoutMethod  放样模式
     * @param resultSetting  结果返回设置
     * @return 三维几何对象放样分析结果
     */
    GeometrySpatialAnalyst3DResult loft(Geometry geometry,
                                                          GeoLine3D pathGeoModel, Boolean isProportion, int layoutMethod,
                                                          GeometrySpatialAnalystResultSetting resultSetting);

    /**
     * 裁剪分析
     *
     * @param inputDatasetName            对象图层名称
     * @param inputDatasetQueryParameter  对象图层查询参数
     * @param methodGeometryArray         目标几何对象数组
     * @param resultSetting               结果返回设置
     * @return 裁剪分析结果
     */
    DatasetSpatialAnalystResult clip(String inputDatasetName, QueryParameter inputDatasetQueryParameter,
                                     Geometry[] methodGeometryArray, DatasetOverlayResultSetting resultSetting);

    /**
     * 异或分析
     *
     * @param inputDatasetName            对象图层名称
     * @param inputDatasetQueryParameter  对象图层查询参数
     * @param methodDatasetName           目标图层名称
     * @param methodDatasetQueryParameter 目标图层查询参数
     * @param resultSetting               结果返回设置
     * @return 异或分析结果
     */
    DatasetSpatialAnalystResult xor(String inputDatasetName, QueryParameter inputDatasetQueryParameter,
                                    String methodDatasetName, QueryParameter methodDatasetQueryParameter, DatasetOverlayResultSetting resultSetting);

    /**
     * 异或分析
     *
     * @param inputDatasetName            对象图层名称
     * @param inputDatasetQueryParameter  对象图层查询参数
     * @param methodGeometries            目标几何对象数组
     * @param resultSetting               结果返回设置
     * @return 异或分析结果
     */
    DatasetSpatialAnalystResult xor(String inputDatasetName, QueryParameter inputDatasetQueryParameter,
                                    Geometry[] methodGeometries, DatasetOverlayResultSetting resultSetting);

    /**
     * 在参数 {@link ProximityAnalystParameterForDatasetInput} 中已经指定了要创建的泰森多边形所在的图层及其查询参数、当前地图投影坐标系统、分析范围等。
     *
     * @param parameter 泰森多边形分析参数。
     * @return 泰森多边形分析结果。
     */
    ProximityAnalystResult createThiessenPolygon(ProximityAnalystParameterForDatasetInput parameter);

    /**
     * 泰森多边形分析。
     * <p/>
     * 在参数 {@link ProximityAnalystParameterForPointsInput} 中已经指定了要创建的泰森多边形需要的点集、当前地图投影坐标系统、分析范围等。
     *
     * @param parameter 泰森多边形分析参数。
     * @return 泰森多边形分析结果。
     */
    ProximityAnalystResult createThiessenPolygon(ProximityAnalystParameterForPointsInput parameter);

    /**
     * 计算最短距离。
     *
     * @param parameter 计算最短距离的参数。
     * @return 计算的最短距离结果。
     */
    ComputeDistanceResult computeMinDistance(ComputeMinDistanceParameterForDatasetInput parameter);

    /**
     * 计算最短距离。
     *
     * @param parameter 计算最短距离的参数。
     * @return 计算的最短距离结果。
     */
    ComputeDistanceResult computeMinDistance(ComputeMinDistanceParameterForGeometriesInput parameter);

    /**
     * 提取等值线。
     *
     * @param datasetName     数据集名称。
     * @param queryParameter  查询参数。
     * @param zValueFieldName 获取 z 值的字段名。
     * @param interval        等值间距。
     * @param params          抽取参数。
     * @param ReturnOption    是否返回结果图层子对象关联的属性结构信息和属性信息。可选参数，默认为 false。true：表示返回属性结构信息和属性信息；false：表示不返回属性结构信息和属性信息
     * @return 等值线分析结果。
     */
    DatasetSpatialAnalystResult extractIsoline(String datasetName, QueryParameter queryParameter,
                                               String zValueFieldName, double interval,
                                               ExtractParameter params, DataReturnOption ReturnOption);

    /**
     * 提取等值线。
     *
     * @param datasetName     数据集名称。
     * @param queryParameter  查询参数。
     * @param zValueFieldName 获取Z值的字段名。
     * @param interval        等值间距。
     * @param params          抽取参数。
     * @param ReturnOption    是否返回结果图层子对象关联的属性结构信息和属性信息。可选参数，默认为 false。true：表示返回属性结构信息和属性信息；false：表示不返回属性结构信息和属性信息
     * @param interType       插值类型。可选参数，默认为 IDW 。IDW，克里金(Kriging)插值法，样条函数法(SplineRegularized)
     * @return 等值线分析结果。
     */
    DatasetSpatialAnalystResult extractIsoline(String datasetName, QueryParameter queryParameter,
                                               String zValueFieldName, double interval,
                                               ExtractParameter params, DataReturnOption ReturnOption,
                                               InterpolateType interType);

    /**
     * 提取等值线。
     *
     * @param datasetName     数据集名称/插值点数据集 或 栅格数据集。
     * @param params          抽取参数。
     * @param ReturnOption    是否返回结果图层子对象关联的属性结构信息和属性信息。可选参数，默认为 false。true：表示返回属性结构信息和属性信息；false：表示不返回属性结构信息和属性信息
     * @return 等值线分析结果。
     */
    DatasetSpatialAnalystResult extractIsoline(String datasetName,
                                               ExtractParameter params, DataReturnOption ReturnOption);

    /**
     * 提取等值线。
     *
     * @param points       插值点坐标数组。
     * @param zValues      各插值点的 Z 值。
     * @param interval     等值间距。
     * @param params       抽取参数。
     * @param ReturnOption 是否返回结果图层子对象关联的属性结构信息和属性信息。可选参数，默认为 false。true：表示返回属性结构信息和属性信息；false：表示不返回属性结构信息和属性信息
     * @return 等值线分析结果。
     */
    DatasetSpatialAnalystResult extractIsoline(Point2D[] points, double[] zValues,
                                               double interval, ExtractParameter params, DataReturnOption ReturnOption);

    /**
     * 提取等值线。
     *
     * @param points       插值点坐标数组。
     * @param zValues      各插值点的 Z 值。
     * @param interval     等值间距。
     * @param params       抽取参数。
     * @param ReturnOption 是否返回结果图层子对象关联的属性结构信息和属性信息。可选参数，默认为 false。true：表示返回属性结构信息和属性信息；false：表示不返回属性结构信息和属性信息
     * @param interType    插值类型。可选参数，默认为 IDW 。IDW，克里金(Kriging)插值法，样条函数法(SplineRegularized)
     * @return 等值线分析结果。
     */
    DatasetSpatialAnalystResult extractIsoline(Point2D[] points, double[] zValues,
                                               double interval, ExtractParameter params, DataReturnOption ReturnOption,
                                               InterpolateType interType);
    /**
     * 提取等值面。
     *
     * @param datasetName  数据集名称。
     * @param params       抽取参数。
     * @param ReturnOption 是否返回结果图层子对象关联的属性结构信息和属性信息。可选参数，默认为 false。true：表示返回属性结构信息和属性信息；false：表示不返回属性结构信息和属性信息
     * @return 等值面分析结果。
     */
    DatasetSpatialAnalystResult extractIsoregion(String datasetName, ExtractParameter params, DataReturnOption ReturnOption);

    /**
     * 提取等值面。
     *
     * @param datasetName     数据集名称。
     * @param queryParameter  查询参数。
     * @param zValueFieldName 获取Z值的字段名。
     * @param interval        等值间距。
     * @param params          抽取参数。
     * @param ReturnOption    是否返回结果图层子对象关联的属性结构信息和属性信息。可选参数，默认为 false。true：表示返回属性结构信息和属性信息；false：表示不返回属性结构信息和属性信息
     * @return 等值面分析结果。
     */
    DatasetSpatialAnalystResult extractIsoregion(String datasetName,
                                                 QueryParameter queryParameter, String zValueFieldName,
                                                 double interval, ExtractParameter params,
                                                 DataReturnOption ReturnOption);

    /**
     * 提取等值面。
     *
     * @param datasetName     数据集名称。
     * @param queryParameter  查询参数。
     * @param zValueFieldName 获取Z值的字段名。
     * @param interval        等值间距。
     * @param params          抽取参数。
     * @param ReturnOption    是否返回结果图层子对象关联的属性结构信息和属性信息。可选参数，默认为 false。true：表示返回属性结构信息和属性信息；false：表示不返回属性结构信息和属性信息
     * @param interType       插值类型。可选参数，默认为 IDW 。IDW，克里金(Kriging)插值法，样条函数法(SplineRegularized)
     * @return 等值面分析结果。
     */
    DatasetSpatialAnalystResult extractIsoregion(String datasetName,
                                                 QueryParameter queryParameter, String zValueFieldName,
                                                 double interval, ExtractParameter params,
                                                 DataReturnOption ReturnOption, InterpolateType interType);

    /**
     * 提取等值面。
     *
     * @param points       插值点坐标数组。
     * @param zValues      各插值点的 Z 值。
     * @param interval     等值间距。
     * @param params       抽取参数。
     * @param ReturnOption 是否返回结果图层子对象关联的属性结构信息和属性信息。可选参数，默认为 false。true：表示返回属性结构信息和属性信息；false：表示不返回属性结构信息和属性信息
     * @return 等值面分析结果。
     */
    DatasetSpatialAnalystResult extractIsoregion(Point2D[] points, double[] zValues,
                                                 double interval, ExtractParameter params, DataReturnOption ReturnOption);

    /**
     * 提取等值面。
     *
     * @param points       插值点坐标数组。
     * @param zValues      各插值点的 Z 值。
     * @param interval     等值间距。
     * @param params       抽取参数。
     * @param ReturnOption 是否返回结果图层子对象关联的属性结构信息和属性信息。可选参数，默认为 false。true：表示返回属性结构信息和属性信息；false：表示不返回属性结构信息和属性信息
     * @param interType    插值类型。可选参数，默认为 IDW 。IDW，克里金(Kriging)插值法，样条函数法(SplineRegularized)
     * @return 等值面分析结果。
     */
    DatasetSpatialAnalystResult extractIsoregion(Point2D[] points, double[] zValues,
                                                 double interval, ExtractParameter params, DataReturnOption ReturnOption, InterpolateType interType);
    /**
     * 插值分析
     *
     * @param parameter 插值分析参数。
     * @return 插值分析结果。
     */
    InterpolationResult interpolate(InterpolationParameter parameter);

    /**
     * 栅格数据生成离散点数据
     *
     * @param parameter    栅格数据生成离散点数据分析参数
     * @param ReturnOption 是否返回结果图层子对象关联的属性结构信息和属性信息。可选参数，默认为 false。true：表示返回属性结构信息和属性信息；false：表示不返回属性结构信息和属性信息
     * @return 栅格数据生成离散点数据结果
     */
    DatasetSpatialAnalystResult generateSpatialData(GenerateSpatialDataParameter parameter, DataReturnOption ReturnOption);

    /**
     * 拓扑关系验证
     *
     * @param parameter 验证参数。
     * @return 验证结果。
     */
    GeoRelationResult<?>[] geoRelation(GeoRelationParameter parameter);

    /**
     * 计算数据集的坡向
     *
     * @param datasetName  数据集名称
     * @param setting      地形分析参数
     * @param ReturnOption 是否返回结果图层子对象关联的属性结构信息和属性信息。可选参数，默认为 false。true：表示返回属性结构信息和属性信息；false：表示不返回属性结构信息和属性信息
     * @return 计算结果
     */
    DatasetSpatialAnalystResult calculateAspect(String datasetName, TerrainAnalystSetting setting, DataReturnOption ReturnOption);

    /**
     * 计算数据集的曲率
     *
     * @param datasetName      数据集名称
     * @return 计算结果 [0]剖面曲率，[1]平面曲率
     */
    List<DatasetSpatialAnalystResult> calculateCurvature(String datasetName, double zFactor, String xyUnit, String zUnit, DataReturnOption ReturnOption);


    /**
     * 计算数据集的坡度
     *
     * @param datasetName  数据集名称
     * @param setting      地形分析参数
     * @param type         坡度类型
     * @param ReturnOption 是否返回结果图层子对象关联的属性结构信息和属性信息。可选参数，默认为 false。true：表示返回属性结构信息和属性信息；false：表示不返回属性结构信息和属性信息
     * @return 计算结果
     */
    DatasetSpatialAnalystResult calculateSlope(String datasetName, TerrainAnalystSetting setting, SlopeType type, double intValue, DataReturnOption ReturnOption);

    /**
     * 计算表面积
     *
     * @param datasetName 数据集名称
     * @param geometry    用户自定义的面类型地理对象
     * @return 表面面积
     */
    double computeSurfaceArea(String datasetName, Geometry geometry);

    /**
     * 计算表面距离
     *
     * @param datasetName 地形数据集名称
     * @param geometry    用户自定义的二维线或点类型地理对象
     * @return 表面距离
     */
    double computeSurfaceDistance(String datasetName, Geometry geometry);

    /**
     * 生成剖面图（剖面分析）
     *
     * @param datasetName 地形数据集名称
     * @param geometry    用户自定义的二维线或点类型地理几何对象
     * @param distInt     地形剖面采样的间隔
     * @return 临时结果数据集
     */
    ProfileResult calculateProfile(String datasetName, Geometry geometry, double distInt);

    /**
     * 生成剖面图（剖面分析）
     *
     * @param datasetName     地形数据集名称
     * @param lineDatasetName 二维线数据集名称
     * @param distInt         地形剖面采样的间隔
     * @return 二维截面数据集
     */
    ProfileResult calculateProfile(String datasetName, String lineDatasetName, double distInt);

    /**
     * 计算垂直剖面
     *
     * @param startPoint   起始结点
     * @param endPoint     结束结点
     * @param datasetNames 数据集名数组
     * @param resultName   分析结果名称
     * @param IsReturnLine 返回线
     * @return 分析结果
     */
    DatasetSpatialAnalystResult calculatePlumbProfile(Point2D startPoint, Point2D endPoint, String[] datasetNames, String resultName, boolean IsReturnLine);

    /**
     * 生成最优路径
     *
     * @param datasetName       代价格网数据集名称
     * @param startPoint        起始点
     * @param endPoint          终点
     * @param smoothMethod      平滑模式（可选参数）
     * @param smoothness        结果路径平滑程度，smoothness >= 1 （可选参数）
     * @param ReturnOption 是否返回结果图层子对象关联的属性结构信息和属性信息。可选参数，默认为 false。true：表示返回属性结构信息和属性信息；false：表示不返回属性结构信息和属性信息
     * @param Z1                最低高程
     * @param Z2                最高高程
     * @return 临时结果
     */
    CostPathLineResult costPathLine(String datasetName, Point2D startPoint,
                                    Point2D endPoint, SmoothMethod smoothMethod, int smoothness, DataReturnOption ReturnOption, double Z1, double Z2);

    /**
     * 计算两个Grid的填方/挖方区域
     *
     * @param datasetName   挖填平面数据集名称
     * @param targetDataset 目标数据集名称
     * @param baseDataset   基准数据集名称
     * @param IsEdgeCalc    是否计算边界线
     * @param IsVolumeCalc  是否计算体积
     * @return 分析结果
     */
    CutFillResult cutFill(String datasetName, String targetDataset, String baseDataset,
                          boolean IsEdgeCalc, boolean IsVolumeCalc);

    /**
     * 计算特定区域的填方/挖方区域
     *
     * @param datasetName    挖填平面数据集名称
     * @param height         基准高度
     * @param isFill         是否填方
     * @param clipRegion     裁剪区域
     * @return 体积
     */
    double cutFill(String datasetName, double height, boolean isFill, Geometry clipRegion);

    /**
     * 计算特定Grid在指定高程时的填方/挖方区域
     *
     * @param datasetName    挖填平面数据集名称
     * @param baseDataset    基准数据集名称
     * @param height         基准高度
     * @param IsEdgeCalc     是否计算边界线
     * @param IsVolumeCalc   是否计算面积和体积
     * @return 分析结果
     */
    CutFillResult cutFill(String datasetName, Geometry baseDataset, double height,
                          String regionDataset, boolean IsEdgeCalc, boolean IsVolumeCalc);

    /**
     * 计算Grid在指定高程时的填方/挖方区域
     *
     * @param datasetName    挖填平面数据集名称
     * @param regionDataset  区域数据集名称
     * @param baseDataset    基准数据集名称
     * @param height         基准高度
     * @param IsEdgeCalc     是否计算边界线
     * @param IsVolumeCalc   是否计算面积和体积
     * @return 分析结果
     */
    CutFillResult cutFill(String datasetName, Geometry regionDataset, double height, boolean IsFlood,
                          String baseDataset, boolean IsEdgeCalc, boolean IsVolumeCalc);

    /**
     * 多高程点计算填方/挖方区域
     *
     * @param datasetName   挖填平面数据集名称
     * @param cutFillModels 不规则水域的高程点集
     * @param IsEdgeCalc    是否计算边界线
     * @param IsVolumeCalc  是否计算面积和体积
     * @return 分析结果
     */
    CutFillResult cutFill(String datasetName, Geometry3D cutFillModels,
                          String regionDataset, boolean IsEdgeCalc, boolean IsVolumeCalc);

    /**
     * 淹没分析
     *
     * @param baseDataset        数据集名称
     * @param height            淹没高程
     * @param baseModel      几何对象
     * @return 淹没分析结果,一般返回水域范围（面类型地理对象）
     */
    GeometrySpatialAnalystResult flood(String baseDataset, double height, Geometry baseModel);

    /**
     * 提取山谷线
     *
     * @param datasetName           数据集名称
     * @param extractRegion         用户指定的规则面对象的最小外接矩形，也可以不指定
     * @param returnDataset         返回数据集名称,是否需要返回的数据集
     * @param GridDataset           计算表面积数据集名称
     * @param isMultiProc           (可选参数)启用并行（多处理）特性
     * @return 山谷线
     */
    DatasetSpatialAnalystResult extractValleyLine(String datasetName, Geometry extractRegion,
                                                  String returnDataset, String GridDataset, boolean isMultiProc);

    /**
     * 提取山脊线
     *
     * @param datasetName           数据集名称
     * @param extractRegion         用户指定的规则面对象的最小外接矩形，也可以不指定
     * @param returnDataset         返回数据集名称,是否需要返回的数据集
     * @param GridDataset           计算表面积数据集名称
     * @param isMultiProc           (可选参数)启用并行（多处理）特性
     * @return 山脊线
     */
    DatasetSpatialAnalystResult extractRidgeLine(String datasetName, Geometry extractRegion,
                                                 String returnDataset, String GridDataset, boolean isMultiProc);

    /**
     * 定位点
     *
     * @param route       路由对象
     * @param routeID     路由ID或用来标识路由对象的字段
     * @param Measure     路由对象的里程值
     * @param offsetMoved 定位点的实际偏移量定义在“PntEvent”中
     * @return 定位点
     */
    GeometrySpatialAnalystResult locatePoint(Route route, double routeID, double Measure, boolean offsetMoved);

    /**
     * 定位点
     *
     * @param datasourceName 数据源名称
     * @param datasetName    数据集名称
     * @param filter         过滤器
     * @param routeID        路由ID或用来标识路由对象的字段
     * @param Measure        路由对象的里程值
     * @param forUser        用户选择偏移量的坐标系
     * @return 定位点
     */
    GeometrySpatialAnalystResult locatePoint(String datasourceName, String datasetName, String filter,
                                             double routeID, double Measure, boolean forUser);

    /**
     * 根据路由对象的开始和结束里程值来截取要素或生成路由子对象
     *
     * @param route   路由对象
     * @param routeID 路由ID或用来标识路由对象的字段
     * @param Measure 路由对象的里程值
     * @return 截取后的几何对象
     */
    GeometrySpatialAnalystResult locateLine(Route route, double routeID, double Measure);

    /**
     * 根据路由对象的开始和结束里程值来截取要素或生成路由子对象
     *
     * @param datasourceName 数据源名称
     * @param datasetName    数据集名称
     * @param filter         过滤器
     * @param routeID        路由ID或用来标识路由对象的字段
     * @param Measure        路由对象的里程值
     * @return 线截取结果
     */
    GeometrySpatialAnalystResult locateLine(String datasourceName, String datasetName, String filter,
                                            double routeID, double Measure);

    /**
     * 计算里程值
     *
     * @param route      路由对象
     * @param pntLocate  点坐标
     * @param maxDis     寻找的最大范围
     * @param isFromStart 是否是从路由起点开始计算
     * @return 计算的结果
     */
    RouteCalculateMeasureResult calculateMeasureAtPoint(Route route, Point2D pntLocate, double maxDis,
                                                        boolean isFromStart );

    /**
     * 栅格数据集代数运算。
     *
     * @param originDatasetName 数据集名称。
     * @param originField       参与运算的几何对象。
     * @param isOriginCache     是否缓存源数据。
     * @param isTrackProgress   是否跟踪进度。
     * @param expression        栅格代数运算表达式（例如："[raster1]*2.1 + [raster2]"）。
     * @param resultName        结果数据集名称。
     * @param isResultCache     是否缓存结果数据。
     * @return 代数运算的结果。
     */
    DatasetSpatialAnalystResult executeMathAnalystExpression(String originDatasetName, Geometry originField,
                                                             boolean isOriginCache, boolean isTrackProgress, String expression, String resultName,
                                                             boolean isResultCache);

    /**
     * 密度分析
     *
     * @param parameter         密度分析参数类。
     * @param resultDatasource  结果数据源 如果不为空则将结果保存到该数据源，
     * @param resultName        如果resultName为空则将结果以内存图层的形式直接返回。
     * @param fieldName         字段名称
     * @param option            附加选项
     * @param ReturnOption 是否返回结果图层子对象关联的属性结构信息和属性信息。可选参数，默认为 false。true：表示返回属性结构信息和属性信息；false：表示不返回属性结构信息和属性信息
     * @return 密度分析结果。
     */
    DatasetSpatialAnalystResult kernelDensity(DensityAnalystParameterInput parameter,
                                              String resultDatasource, String resultName, String fieldName,
                                              String option, boolean ReturnOption);

    /**
     * 剖面分析
     *
     * @param datasetName          三维数据集名称
     * @param queryParameter       空间索引字段（"SmId" 或 "SmSdriID"）和过滤条件（SQL）数组
     * @param sectionGMD3DArray    用户自定义的三维界面结构体数组
     * @param resultSetting        结果返回设置
     * @return 三维矢量对象
     */
    SpatialAnalyst3DResult getSection(String datasetName, QueryParameter queryParameter,
                                                       Geometry3D[] sectionGMD3DArray,
                                                       DatasetSpatialAnalyst3DResultSetting resultSetting);

    /**
     * 平面投影分析
     *
     * @param datasetName           三维数据集名称
     * @param queryParameter        空间索引字段（"SmId" 或 "SmSdriID"）和过滤条件（SQL）数组
     * @param geoModel3D            指定的一个Z向量
     * @param resultSetting         结果返回设置
     * @return 三维矢量对象
     */
    SpatialAnalyst3DResult planeProjection(String datasetName, QueryParameter queryParameter,
                                                            Geometry3D geoModel3D,
                                                            DatasetSpatialAnalyst3DResultSetting resultSetting);

    /**
     * 求三维数据集凸包
     *
     * @param geoModel             三维数据集地理对象
     * @param resultSetting        结果返回设置(仅资源路径设置有效)
     * @return 三维结果对象
     */
    GeometrySpatialAnalyst3DResult convexHull(GeoModel3D geoModel, GeometrySpatialAnalystResultSetting resultSetting);

    /**
     * 阴影分析
     *
     * @param datasetName           三维数据集名称
     * @param queryParameter        空间索引字段（"SmId" 或 "SmSdriID"）和过滤条件（SQL）数组
     * @param shadowVolumeParameter shadowVolumeParameter(阴影参数)
     * @param resultSetting         结果返回设置
     * @return 三维结果对象
     */
    SpatialAnalyst3DResult shadowVolume(String datasetName, QueryParameter queryParameter,
                                                         ShadowVolumeParameter shadowVolumeParameter,
                                                         DatasetSpatialAnalyst3DResultSetting resultSetting);

    /**
     * 日照分析
     *
     * @param datasetName        三维数据集名称
     * @param queryParameter     空间索引字段（"SmId" 或 "SmSdriID"）和过滤条件（SQL）数组
     * @param sunlightParameter  阳光结构体
     * @param resultSetting      结果返回设置
     * @return 三维结果对象
     */
    SpatialAnalyst3DResult sunlightAnalysis(String datasetName, QueryParameter queryParameter,
                                                             SunlightParameter sunlightParameter,
                                                             DatasetSpatialAnalyst3DResultSetting resultSetting);

    /**
     * 建筑对象生成（三维分析）
     *
     * @param datasetName      三维数据集名称
     * @param queryParameter    空间索引字段（"SmId" 或 "SmSdriID"）和过滤条件（SQL）数组
     * @param pathModel       指定路由几何对象
     * @param fields            属性字段列表
     * @param isVision          是否可见
     * @param resultSetting    结果返回设置
     * @return 三维结果对象
     */
    SpatialAnalyst3DResult buildGeoBody(String datasetName, QueryParameter queryParameter,
                                                         Geometry pathModel, String[] fields, boolean isVision,
                                                         DatasetSpatialAnalyst3DResultSetting resultSetting);

    /**
     * 方位角与高度角的扇形视域体
     *
     * @param modelPath      路由几何对象
     * @param vec            视域体方向向量
     * @param radius         视域体半径
     * @param angle          三维扇体类型（高度类型开关，非角度值）
     * @param result        结果返回设置(仅资源路径设置有效)
     * @return 三维结果对象
     */
    GeometrySpatialAnalyst3DResult getSkylineSectorBody(GeoLine3D modelPath, Point3D vec,
                                                        double radius, boolean angle, GeometrySpatialAnalystResultSetting result);

    /**
     * 通视体
     *
     * @param posCenter      视点位置
     * @param pVec           视点方向向量
     * @param pView          视点径向左右视野角
     * @param pViewType      视体类型
     * @param blnAntiClock   是否逆时针
     * @param resultSetting 结果返回设置(仅资源路径设置有效)
     * @return 三维结果对象
     */
    GeometrySpatialAnalyst3DResult getViewShedBody(ArrayList<Point3Ds> posCenter,
                                                   Point3D pVec, double pView, ViewShedType pViewType,
                                                   boolean blnAntiClock, GeometrySpatialAnalystResultSetting resultSetting);

    /**
     * 缓冲区分析
     *
     * @param model          几何对象
     * @param parameter      缓冲参数
     * @param resultSetting  结果返回设置
     * @return 三维结果对象
     */
    GeometrySpatialAnalyst3DResult buffer3D(Geometry3D model, BufferAnalyst3DParameter parameter, GeometrySpatialAnalystResultSetting resultSetting);

    /**
     * 缓冲区分析
     *
     * @param datasetName     缓冲区图层名称
     * @param queryParameter  查询参数
     * @param buffer3DSettingParam 缓冲区分析参数
     * @param resultSetting   结果返回设置
     * @return 三维结果对象
     */
    SpatialAnalyst3DResult buffer3D(String datasetName, QueryParameter queryParameter,
                                                     BufferAnalyst3DParameter buffer3DSettingParam,
                                                     DatasetSpatialAnalyst3DResultSetting resultSetting);

    /**
     * 获取体积和表面积
     *
     * @param models             指定一个三维数据集结构体数组
     * @param isSame             指定的多个模型结构中是否存在相重叠的部分数据
     * @param resultSetting      结果返回设置
     * @return 三维结果对象
     */
    GeometrySpatialAnalyst3DResult getGeometry3DInfo(Geometry3D[] models, boolean isSame, GeometrySpatialAnalystResultSetting resultSetting);

    /**
     * 提取轮廓
     *
     * @param datasetName       三维数据集名称
     * @param queryParameter    空间索引字段（"SmId" 或 "SmSdriID"）和过滤条件（SQL）数组
     * @param geoBorderType     边界类型
     * @param result            结果返回设置
     * @return  三维结果对象
     */
    SpatialAnalyst3DResult extractBorder(String datasetName, QueryParameter queryParameter, BorderType geoBorderType, DatasetSpatialAnalyst3DResultSetting result);

    /**
     * 三维裁剪分析
     *
     * @param inputDataset        数据集名称
     * @param queryParameter      查询参数
     * @param clipRegions         指定参与裁剪的一个或多个多边形几何对象
     * @param clipType            裁剪类型
     * @param isSame              约束类型
     * @param result              结果返回设置
     * @return  三维结果对象
     */
    SpatialAnalyst3DResult modelClip(String inputDataset, QueryParameter queryParameter,
                                                      Geometry[] clipRegions, ClipType clipType,
                                                      ConstraintType isSame,
                                                      DatasetSpatialAnalyst3DResultSetting result);

    /**
     * 三维矢量抽取
     *
     * @param datasetName       数据集名称
     * @param queryParameter    查询参数
     * @param fileName          文件名
     * @param strValueName      字段名称
     * @param startH            起始值
     * @param result            结果返回设置
     * @return 三维结果对象
     */
    SpatialAnalyst3DResult extractVector3D(String datasetName, QueryParameter queryParameter,
                                                            String fileName, String strValueName, double startH,
                                                            DatasetSpatialAnalyst3DResultSetting result);

    /**
     * 三维分析对象抽取
     *
     * @param models            结构体数组
     * @param strValueName      字段名称
     * @param tDatasetName      数据集名称
     * @param startH            起始值
     * @param result            结果返回设置
     * @return 三维结果对象
     */
    GeometrySpatialAnalyst3DResult extractVector3D(Geometry[] models, String strValueName,
                                                   String tDatasetName, double startH, GeometrySpatialAnalystResultSetting result);

    /**
     * 三维分析包络体
     *
     * @param modelsArrayValue       输入用户指定的多个三维结构体数组
     * @param buffer                 缓冲长度，也就是包络体范围距离输入分析对象的距离
     * @param result                 结果返回设置
     * @return 三维结果对象
     */
    GeometrySpatialAnalyst3DResult envelop(Geometry3D[] modelsArrayValue, double buffer, GeometrySpatialAnalystResultSetting result);

    /**
     * 两几何对象间距离查询
     *
     * @param parameter      参数
     * @param result         结果返回设置
     * @return 结果
     */
    GeometryDistanceResult clearDistance(ClearDistanceParameter parameter, GeometrySpatialAnalystResultSetting result);
}
