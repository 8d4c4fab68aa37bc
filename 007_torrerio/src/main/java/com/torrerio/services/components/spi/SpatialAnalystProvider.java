package com.torrerio.services.components.spi;

import com.torrerio.services.components.commontypes.BufferAnalystParameter;
import com.torrerio.services.components.commontypes.BufferResultSetting;
import com.torrerio.services.components.commontypes.ComputeDistanceResult;
import com.torrerio.services.components.commontypes.ComputeMinDistanceParameterForDatasetInput;
import com.torrerio.services.components.commontypes.ComputeMinDistanceParameterForGeometriesInput;
import com.torrerio.services.components.commontypes.CostPathLineResult;
import com.torrerio.services.components.commontypes.CutFillResult;
import com.torrerio.services.components.commontypes.DataReturnOption;
import com.torrerio.services.components.commontypes.DatasetInfo;
import com.torrerio.services.components.commontypes.DatasetOverlayResultSetting;
import com.torrerio.services.components.commontypes.DatasetSpatialAnalystResult;
import com.torrerio.services.components.commontypes.DensityAnalystParameterInput;
import com.torrerio.services.components.commontypes.ExtractParameter;
import com.torrerio.services.components.commontypes.GenerateSpatialDataParameter;
import com.torrerio.services.components.commontypes.GeoRelationParameter;
import com.torrerio.services.components.commontypes.GeoRelationResult;
import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.components.commontypes.Geometry3D;
import com.torrerio.services.components.commontypes.GeometrySpatialAnalystResult;
import com.torrerio.services.components.commontypes.GeometrySpatialAnalystResultSetting;
import com.torrerio.services.components.commontypes.InterpolateType;
import com.torrerio.services.components.commontypes.InterpolationParameter;
import com.torrerio.services.components.commontypes.InterpolationResult;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.ProfileResult;
import com.torrerio.services.components.commontypes.ProximityAnalystParameterForDatasetInput;
import com.torrerio.services.components.commontypes.ProximityAnalystParameterForPointsInput;
import com.torrerio.services.components.commontypes.ProximityAnalystResult;
import com.torrerio.services.components.commontypes.QueryParameter;
import com.torrerio.services.components.commontypes.Route;
import com.torrerio.services.components.commontypes.RouteCalculateMeasureResult;
import com.torrerio.services.components.commontypes.SlopeType;
import com.torrerio.services.components.commontypes.SmoothMethod;
import com.torrerio.services.components.commontypes.TerrainAnalystSetting;

import java.util.List;

public interface SpatialAnalystProvider extends GeometryOverlayAnalystWithParameter, GeometrySpatialAnalyst {

    /**
     * Lists the datasource names this provider exposes; the dataset methods below take one of
     * these as datasourceName.
     */
    public List<String> getDatasourceNames();

    /**
     * Lists the dataset names within the given datasource.
     */
    public List<String> getDatasetNames(String datasourceName);

    /**
     * Returns information for one dataset, addressed by datasource name and dataset name together.
     */
    public DatasetInfo getDatasetInfo(String datasourceName, String datasetName);

    /**
     * Deletes one dataset and reports the outcome as a boolean; no checked exception is declared.
     */
    public boolean deleteDataset(String datasourceName, String datasetName);

    /**
     * 对数据集中的几何对象进行缓冲区分析
     *
     * @param sourceDatasetComponentName 源数据集所在组件名称
     * @param sourceDatasetQueryParameter 源数据集查询参数
     * @param bufferAnalystParameter 缓冲区分析参数
     * @param resultSetting 分析结果配置
     * @return 数据集空间分析结果
     * @throws java.lang.IllegalArgumentException 当sourceDatasetName为null或空或在数据集中没找到时。
     * @throws com.torrerio.services.components.commontypes.ProcessingException 当算法处理失败时。
     */
    public DatasetSpatialAnalystResult buffer(String sourceDatasetComponentName,
        QueryParameter sourceDatasetQueryParameter, BufferAnalystParameter bufferAnalystParameter,
        BufferResultSetting resultSetting);

    /**
     * 对两个数据集中的几何对象进行擦除处理
     *
     * @param sourceDatasetComponentName 源数据集所在组件名称
     * @param sourceDatasetQueryParameter 源数据集查询参数
     * @param erasingDatasetComponentName 擦除集所在组件名称
     * @param erasingDatasetQueryParameter 擦除集查询参数
     * @param resultSetting 分析结果配置
     * @return 数据集空间分析结果
     * @throws java.lang.IllegalArgumentException 当sourceDatasetName或erasingDatasetName为null或空或在数据集中没找到时，或resultSetting为null时。
     * @throws com.torrerio.services.components.commontypes.ProcessingException 当算法处理失败时。
     */
    public DatasetSpatialAnalystResult erase(String sourceDatasetComponentName,
        QueryParameter sourceDatasetQueryParameter, String erasingDatasetComponentName,
        QueryParameter erasingDatasetQueryParameter, DatasetOverlayResultSetting resultSetting);

    /**
     * 擦除数据集中的几何对象
     *
     * @param sourceDatasetComponentName 源数据集所在组件名称
     * @param sourceDatasetQueryParameter 源数据集查询参数
     * @param erasingGeometries 擦除对象集，必须都为面对象，不能含null元素
     * @param resultSetting 分析结果配置
     * @return 数据集空间分析结果
     * @throws java.lang.IllegalArgumentException 当sourceDatasetName为null或空或在数据集中没找到时，或resultSetting为null时。
     * @throws com.torrerio.services.components.commontypes.ProcessingException 当算法处理失败时。
     */
    public DatasetSpatialAnalystResult erase(String sourceDatasetComponentName,
        QueryParameter sourceDatasetQueryParameter, Geometry[] erasingGeometries,
        DatasetOverlayResultSetting resultSetting);

    /**
     * 数据集的标识分析
     *
     * @param sourceDatasetComponentName 源数据集所在组件名称
     * @param sourceDatasetQueryParameter 源数据集查询参数
     * @param identityDatasetComponentName 标识数据集所在组件名称
     * @param identityDatasetQueryParameter 标识数据集查询参数
     * @param resultSetting 分析结果配置
     * @return 数据集空间分析结果
     * @throws java.lang.IllegalArgumentException 当sourceDatasetName或identityDatasetName为null或空或在数据集中没找到时，或resultSetting为null时。
     * @throws com.torrerio.services.components.commontypes.ProcessingException 当算法处理失败时。
     */
    public DatasetSpatialAnalystResult identity(String sourceDatasetComponentName,
        QueryParameter sourceDatasetQueryParameter, String identityDatasetComponentName,
        QueryParameter identityDatasetQueryParameter, DatasetOverlayResultSetting resultSetting);

    /**
     * 数据集标识分析
     *
     * @param sourceDatasetComponentName 源数据集所在数据源名称
     * @param sourceDatasetQueryParameter 源数据集查询参数
     * @param identityGeometries 标识对象集，必须都为面对象，不能含null元素
     * @param resultSetting 分析结果配置
     * @return 数据集空间分析结果
     * @throws java.lang.IllegalArgumentException 当sourceDatasetName为null或空或在数据集中没找到时，pickingGeometries为null或不全为面对象，或含有null元素时抛出，或resultSetting为null时。
     * @throws com.torrerio.services.components.commontypes.ProcessingException 当算法处理失败时。
     */
    public DatasetSpatialAnalystResult identity(String sourceDatasetComponentName,
        QueryParameter sourceDatasetQueryParameter, Geometry[] identityGeometries,
        DatasetOverlayResultSetting resultSetting);

    /**
     * 对两个数据集中的几何对象做相交分析
     *
     * @param sourceDatasetComponentName 源数据集所在组件名称
     * @param sourceDatasetQueryParameter 源数据集查询参数
     * @param intersectDatasetComponentName 求交集所在组件名称
     * @param intersectDatasetQueryParameter 求交集数据集查询参数
     * @param resultSetting 分析结果配置
     * @return 数据集空间分析结果
     * @throws java.lang.IllegalArgumentException 当sourceDatasetName或intersectDatasetName为null或空或在数据集中没找到时，或resultSetting为null时。
     * @throws com.torrerio.services.components.commontypes.ProcessingException 当算法处理失败时。
     */
    public DatasetSpatialAnalystResult intersect(String sourceDatasetComponentName,
        QueryParameter sourceDatasetQueryParameter, String intersectDatasetComponentName,
        QueryParameter intersectDatasetQueryParameter, DatasetOverlayResultSetting resultSetting);

    /**
     * 求数据集中的几何对象同相交几何对象的相交部分
     *
     * @param sourceDatasetComponentName 源数据集所在数据源名称
     * @param sourceDatasetQueryParameter 源数据集查询参数
     * @param interSectGeometries 相交对象集，必须都为面对象，不能含null元素
     * @param resultSetting 分析结果配置
     * @return 数据集空间分析结果
     * @throws java.lang.IllegalArgumentException 当sourceDatasetName为null或空或在数据集中没找到时，或interSectGeometries为null或不全为面对象，或含有null元素时抛出，或resultSetting为null时。
     * @throws com.torrerio.services.components.commontypes.ProcessingException 当算法处理失败时。
     */
    public DatasetSpatialAnalystResult intersect(String sourceDatasetComponentName,
        QueryParameter sourceDatasetQueryParameter, Geometry[] interSectGeometries,
        DatasetOverlayResultSetting resultSetting);

    /**
     * 对两个数据集中的几何对象做联合分析
     *
     * @param sourceDatasetComponentName 源数据集所在组件名称
     * @param sourceDatasetQueryParameter 源数据集查询参数
     * @param unionDatasetComponentName 求并集所在组件名称
     * @param unionDatasetQueryParameter 求并集数据集查询参数
     * @param resultSetting 分析结果配置
     * @return 数据集空间分析结果
     * @throws java.lang.IllegalArgumentException 当sourceDatasetName或unionDatasetName为null或空或在数据集中没找到时，或resultSetting为null时。
     * @throws com.torrerio.services.components.commontypes.ProcessingException 当算法处理失败时。
     */
    public DatasetSpatialAnalystResult union(String sourceDatasetComponentName,
        QueryParameter sourceDatasetQueryParameter, String unionDatasetComponentName,
        QueryParameter unionDatasetQueryParameter, DatasetOverlayResultSetting resultSetting);

    /**
     * 合并数据集中的几何对象
     *
     * @param sourceDatasetComponentName 源数据集所在数据源名称
     * @param sourceDatasetQueryParameter 源数据集查询参数
     * @param unionGeometries 合并对象集，必须都为面对象，不能含null元素
     * @param resultSetting 分析结果配置
     * @return 数据集空间分析结果
     * @throws java.lang.IllegalArgumentException 当sourceDatasetName为null或空或在数据集中没找到时，或unionGeometries为null或不全为面对象，或含有null元素时,或resultSetting为null时。
     * @throws com.torrerio.services.components.commontypes.ProcessingException 当算法处理失败时。
     */
    public DatasetSpatialAnalystResult union(String sourceDatasetComponentName,
        QueryParameter sourceDatasetQueryParameter, Geometry[] unionGeometries,
        DatasetOverlayResultSetting resultSetting);

    /**
     * 合并两个几何对象
     *
     * @param sourceGeometry 源，非null
     * @param unionGeometry  合并对象，非null
     * @param resultSetting  分析结果配置
     * @return 二维空间分析结果
     * @throws java.lang.IllegalArgumentException 当sourceDatasetGeometry或unionDatasetGeometry为null，或resultSetting为null时，抛出此异常
     * @throws com.torrerio.services.components.commontypes.ProcessingException         当算法处理失败时
     */
    @Override
    public GeometrySpatialAnalystResult union(Geometry sourceGeometry, Geometry unionGeometry,
        GeometrySpatialAnalystResultSetting resultSetting);

    /**
     * 对两个数据集中的几何对象做更新分析
     *
     * @param sourceDatasetComponentName 源数据集所在组件名称
     * @param sourceDatasetQueryParameter 源数据集查询参数
     * @param updateDatasetComponentName 更新数据集所在组件名称
     * @param updateDatasetQueryParameter 更新数据集查询参数
     * @param resultSetting 分析结果配置
     * @return 数据集空间分析结果
     * @throws java.lang.IllegalArgumentException 当sourceDatasetName或updateDatasetName为null或空或在数据集中没找到时，或resultSetting为null时。
     * @throws com.torrerio.services.components.commontypes.ProcessingException 当算法处理失败时。
     */
    public DatasetSpatialAnalystResult update(String sourceDatasetComponentName,
        QueryParameter sourceDatasetQueryParameter, String updateDatasetComponentName,
        QueryParameter updateDatasetQueryParameter, DatasetOverlayResultSetting resultSetting);

    /**
     * 用更新对象集更新数据集中的几何对象
     *
     * @param sourceDatasetComponentName 源数据集所在数据源名称
     * @param sourceDatasetQueryParameter 源数据集查询参数
     * @param updateGeometries 更新对象集，必须都为面对象，不能含null元素
     * @param resultSetting 分析结果配置
     * @return 数据集空间分析结果
     * @throws java.lang.IllegalArgumentException 当sourceDatasetName为null或空或在数据集中没找到时，或updateGeometries为null或不全为面对象，或含有null元素时,或resultSetting为null时。
     * @throws com.torrerio.services.components.commontypes.ProcessingException 当算法处理失败时。
     */
    public DatasetSpatialAnalystResult update(String sourceDatasetComponentName,
        QueryParameter sourceDatasetQueryParameter, Geometry[] updateGeometries,
        DatasetOverlayResultSetting resultSetting);

    /**
     * 用更新对象更新源几何对象
     *
     * @param sourceGeometry 源，非null
     * @param updateGeometry 更新对象，非null
     * @param resultSetting  分析结果配置
     * @return 二维空间分析结果
     * @throws java.lang.IllegalArgumentException 当sourceDatasetGeometry或updateDatasetGeometry为null，或resultSetting为null时，抛出此异常
     * @throws com.torrerio.services.components.commontypes.ProcessingException         当算法处理失败时
     */
    @Override
    public GeometrySpatialAnalystResult update(Geometry sourceGeometry, Geometry updateGeometry,
        GeometrySpatialAnalystResultSetting resultSetting);

    /**
     * 对数据集进行裁剪分析
     *
     * @param clipSourceComponentName 数据集所在组件名称
     * @param clipSourceQueryParameter 源数据集查询参数
     * @param clipPolygonComponentName 裁剪数据集所在组件名称
     * @param clipPolygonQueryParameter 裁剪的数据查询参数
     * @param resultSetting 分析结果配置
     * @return 数据集空间分析结果
     * @throws java.lang.IllegalArgumentException 当sourceDatasetName或clipDatasetName为null或空或在数据集中没找到时，或resultSetting为null时。
     * @throws com.torrerio.services.components.commontypes.ProcessingException 当算法处理失败时。
     */
    public DatasetSpatialAnalystResult clip(String clipSourceComponentName, QueryParameter clipSourceQueryParameter,
        String clipPolygonComponentName, QueryParameter clipPolygonQueryParameter, DatasetOverlayResultSetting resultSetting);

    /**
     * 裁剪数据集中的几何对象
     *
     * @param sourceDatasetComponentName 源数据集所在数据源名称
     * @param sourceDatasetQueryParameter 源数据集查询参数
     * @param clipGeometries 裁减区域集，必须都为面对象，不能含null元素，否则抛出异常
     * @param resultSetting 分析结果配置
     * @return 数据集空间分析结果
     * @throws java.lang.IllegalArgumentException 当sourceDatasetName为null或空或在数据集中没找到时，clipGeometries为null或不全为面对象或含有null元素时，或resultSetting为null时抛出。
     * @throws com.torrerio.services.components.commontypes.ProcessingException 当算法处理失败时。
     */
    public DatasetSpatialAnalystResult clip(String sourceDatasetComponentName,
        QueryParameter sourceDatasetQueryParameter, Geometry[] clipGeometries,
        DatasetOverlayResultSetting resultSetting);

    /**
     * 数据集的异或分析
     *
     * @param sourceDatasetComponentName 源数据集所在组件名称
     * @param sourceDatasetQueryParameter 源数据集查询参数
     * @param xOrDatasetComponentName 异或集所在组件名称
     * @param xOrDatasetQueryParameter 异或数据集查询参数
     * @param resultSetting 分析结果配置
     * @return 数据集空间分析结果
     * @throws java.lang.IllegalArgumentException 当sourceDatasetName或xOrDatasetName为null或空或在数据集中没找到时，或resultSetting为null时。
     * @throws com.torrerio.services.components.commontypes.ProcessingException 当算法处理失败时。
     */
    public DatasetSpatialAnalystResult xor(String sourceDatasetComponentName,
        QueryParameter sourceDatasetQueryParameter, String xOrDatasetComponentName,
        QueryParameter xOrDatasetQueryParameter, DatasetOverlayResultSetting resultSetting);

    /**
     * 求取数据集中的几何对象与异或几何对象之间的异或区域
     *
     * @param sourceDatasetComponentName 源数据集所在数据源名称
     * @param sourceDatasetQueryParameter 源数据几何对象集查询参数
     * @param xOrGeometries 异或几何对象集，必须都为面对象，不能含null元素
     * @param resultSetting 分析结果配置
     * @return 数据集空间分析结果
     * @throws java.lang.IllegalArgumentException 当sourceDatasetName为null或空或在数据集中没找到时，或xOrGeometries为null或不全为面对象，或含有null元素时,或resultSetting为null时。
     * @throws com.torrerio.services.components.commontypes.ProcessingException 当算法处理失败时。
     */
    public DatasetSpatialAnalystResult xor(String sourceDatasetComponentName,
        QueryParameter sourceDatasetQueryParameter, Geometry[] xOrGeometries,
        DatasetOverlayResultSetting resultSetting);

    /**
     * 创建泰森多边形
     *
     * @param proAnaParameter 泰森多边形参数
     * @return 泰森多边形空间分析结果
     * @throws java.lang.IllegalArgumentException 当genType为null，或输入数据有误时，抛出此异常
     * @throws com.torrerio.services.components.commontypes.ProcessingException         当算法处理失败时
     */
    public ProximityAnalystResult createThiessenPolygon(ProximityAnalystParameterForDatasetInput proAnaParameter);

    /**
     * 创建泰森多边形
     *
     * @param proAnaParameter 泰森多边形参数
     * @return 泰森多边形空间分析结果
     * @throws java.lang.IllegalArgumentException 当proAnaParameter的genType为null，或输入数据有误时，抛出此异常
     * @throws com.torrerio.services.components.commontypes.ProcessingException         当算法处理失败时
     */
    public ProximityAnalystResult createThiessenPolygon(ProximityAnalystParameterForPointsInput proAnaParameter);

    /**
     * 计算两个数据集的最小距离
     *
     * @param minDistanceParameter 数据集最小距离分析参数
     * @return 数据集最小距离分析结果
     * @throws com.torrerio.services.components.commontypes.ProcessingException 当算法处理失败时。
     */
    public ComputeDistanceResult computeMinDistance(ComputeMinDistanceParameterForDatasetInput minDistanceParameter);

    /**
     * 计算几何对象的最小距离
     *
     * @param minDistanceParameter 几何对象最小距离分析参数
     * @return 最小距离分析结果
     * @throws com.torrerio.services.components.commontypes.ProcessingException 当算法处理失败时。
     */
    public ComputeDistanceResult computeMinDistance(ComputeMinDistanceParameterForGeometriesInput minDistanceParameter);

    /**
     * 在数据集中查找有相同标识属性值的几何对象，然后根据这些对象的某一个属性值进行等值线提取。
     *
     * @param componentName 源数据集所在组件名称
     * @param queryParameter 源数据集查询参数， 其中queryParameter.getFields指字段名称数组，必须是一个，且为数字类型，不能为空；queryParameter.getFilter指SQL过滤条件，不能为空。
     * @param zValue 等值线的Z值
     * @param expression 等值线拆分显示字段，不能为null或空，且必须为数字类型，不能为数据集的标识属性值的字段，否则抛出异常
     * @param extractParameter 等值线参数
     * @param returnOption 指定是否返回分析结果对象及分析结果地址
     * @return 数据集空间分析结果
     * @throws java.lang.IllegalArgumentException 当componentName为null或空或在数据集中没找到时，或queryParameter为null，或queryParameter中的fields为null或不为一个时，或queryParameter中的filter为空时，或expression为null或空或不为数字时或不为单个字段 ，或expression与数据集搜索的标识字段相同时抛出此异常。
     * @throws com.torrerio.services.components.commontypes.ProcessingException         当算法处理失败时。
     */
    public DatasetSpatialAnalystResult extractIsoline(String componentName,
        QueryParameter queryParameter, String expression, double zValue, ExtractParameter extractParameter,
        DataReturnOption returnOption);

    /**
     * 在数据集中某一属性字段进行等值线提取，这里值的插值方式由参数interpolateType决定。
     *
     * @param componentName 源数据集所在组件名称
     * @param queryParameter 源数据集查询参数，其中queryParameter.getFields指字段名称，不能为空，且必须为数字类型；queryParameter.getFilter指SQL过滤条件，不能为空，且目标字段参与建立插值分析模型数据集。
     * @param expression 目标字段，不能为null或空，且必须为数字类型
     * @param zValue 等值线的Z值
     * @param extractParameter     等值线参数
     * @param returnOption         指定是否返回分析结果对象及分析结果地址
     * @param interpolateType      插值类型
     * @return 数据集空间分析结果
     * @throws java.lang.IllegalArgumentException 当componentName为null或空或在数据集中没找到时，或queryParameter为null，或queryParameter中的fields为null或为空时，或queryParameter中的fields字段名称在数据集中没找到时，或queryParameter中的filter为空时，或queryParameter中的filter对目标字段并未参与创建插值分析模型数据集时，或expression为null或空或不为数字时或表达式不合法时，或extractParameter为null时，或returnOption为null时，或interpolateType为null时抛出此异常。
     * @throws com.torrerio.services.components.commontypes.ProcessingException         当算法处理失败时。
     */
    public DatasetSpatialAnalystResult extractIsoline(String componentName,
        QueryParameter queryParameter, String expression, double zValue, ExtractParameter extractParameter,
        DataReturnOption returnOption, InterpolateType interpolateType);

    /**
     * 数据集提取等值线
     *
     * @param componentName 源数据集所在数据源名称
     * @param extractParameter 等值线提取参数，源数据集名称及插值字段等
     * @param returnOption 指定是否返回分析结果对象及分析结果地址
     * @return 数据集空间分析结果
     * @throws java.lang.IllegalArgumentException 当componentName为null或空在数据源中没找到时，或extractParameter为null时，抛岀
     * @throws com.torrerio.services.components.commontypes.ProcessingException 当算法处理失败时
     */
    public DatasetSpatialAnalystResult extractIsoline(String componentName, ExtractParameter extractParameter,
        DataReturnOption returnOption);


    /**
     * 对数据点对象集合做等值线提取
     *
     * @param points 已知点对象集
     * @param values 已知点对象集对象的值
     * @param zValue 等值线的Z值
     * @param extractParameter 等值线参数
     * @param returnOption 指定是否返回分析结果对象及分析结果地址
     * @return 数据集空间分析结果
     * @throws java.lang.IllegalArgumentException 当points或values为null或数组长度不相等或为空时，extractParameter为null时抛出此异常。
     * @throws com.torrerio.services.components.commontypes.ProcessingException         当算法处理失败时。
     */
    public DatasetSpatialAnalystResult extractIsoline(Point2D[] points, double[] values, double zValue,
        ExtractParameter extractParameter,
        DataReturnOption returnOption);

    /**
     * 对数据点对象集合做等值线提取
     *
     * @param points          已知点对象集
     * @param values          已知点对象集对象的值
     * @param zValue          等值线的Z值
     * @param extractParameter 等值线参数
     * @param returnOption    指定是否返回分析结果对象及分析结果地址
     * @param interpolateType      插值类型
     * @return 数据集空间分析结果
     * @throws java.lang.IllegalArgumentException 当points或values为null或数组长度不相等或为空时，extractParameter为null时抛出此异常。
     * @throws com.torrerio.services.components.commontypes.ProcessingException         当算法处理失败时。
     */
    public DatasetSpatialAnalystResult extractIsoline(Point2D[] points, double[] values, double zValue,
        ExtractParameter extractParameter,
        DataReturnOption returnOption, InterpolateType interpolateType);

    /**
     * 对属性进行值域提取
     *
     * @param componentName 源数据集所在组件名称
     * @param queryParameter 源数据集查询参数，其中queryParameter.getFields指字段名称，不能为空，且必须为数字类型；queryParameter.getFilter指SQL过滤条件，不能为空，且目标字段参与建立插值分析模型数据集。
     * @param expression 查询条件表达式
     * @param zValue 等值线的Z值
     * @param extractParameter     等值线参数
     * @param returnOption         指定是否返回分析结果对象及分析结果地址
     * @param interpolateType      插值类型
     * @return 数据集空间分析结果
     * @throws com.torrerio.services.components.commontypes.ProcessingException         当算法处理失败时。
     */
    public DatasetSpatialAnalystResult extractIsoregion(String componentName,
        QueryParameter queryParameter, String expression, double zValue, ExtractParameter extractParameter,
        DataReturnOption returnOption, InterpolateType interpolateType);

    /**
     * 在数据集中查找标量某一属性字段所在范围内的区域，然后根据这些对象生成区域对象
     *
     * @param componentName 源数据集所在组件名称
     * @param queryParameter 源数据集查询参数，其中queryParameter.getFields指字段名称，不能为空，且必须为数字类型；queryParameter.getFilter指SQL过滤条件，不能为空。
     * @param expression 查询条件表达式
     * @param zValue 区域的Z值，即要进行范围提取的区域值
     * @param extractParameter 值域范围提取参数
     * @param returnOption  指定是否返回分析结果对象及分析结果地址
     * @return 数据集空间分析结果
     * @throws com.torrerio.services.components.commontypes.ProcessingException         当算法处理失败时。
     */
    public DatasetSpatialAnalystResult extractIsoregion(String componentName,
        QueryParameter queryParameter, String expression, double zValue, ExtractParameter extractParameter,
        DataReturnOption returnOption);

    /**
     * 基于栅格数据集的值域提取
     *
     * @param componentName 源数据集所在数据源名称
     * @param extractParameter 值域范围提取参数，分析条件，源数据集名称，目标数据集名等
     * @param returnOption     指定是否返回分析结果对象及分析结果地址
     * @return 数据集空间分析结果
     * @throws java.lang.IllegalArgumentException 当componentName为null或空在数据源中没找到时，或extractParameter为null时，抛出
     * @throws com.torrerio.services.components.commontypes.ProcessingException         当算法处理失败时
     */
    public DatasetSpatialAnalystResult extractIsoregion(String componentName, ExtractParameter extractParameter,
        DataReturnOption returnOption);


    /**
     * 点集的等值区域提取
     *
     * @param points          已知点对象集
     * @param values          已知点对象集对象的值
     * @param zValue          等值线的Z值
     * @param extractParameter 值域参数
     * @param returnOption    指定是否返回分析结果对象及分析结果地址
     * @return 数据集空间分析结果
     * @throws java.lang.IllegalArgumentException 当points或values为null或数组长度不相等或为空时，extractParameter为null时抛出此异常。
     * @throws com.torrerio.services.components.commontypes.ProcessingException         当算法处理失败时。
     */
    public DatasetSpatialAnalystResult extractIsoregion(Point2D[] points, double[] values, double zValue,
        ExtractParameter extractParameter,
        DataReturnOption returnOption);

    /**
     * 点集的等值区域提取
     *
     * @param points          已知点对象集
     * @param values          已知点对象集对象的值
     * @param zValue          等值线的Z值
     * @param extractParameter 值域参数
     * @param returnOption    指定是否返回分析结果对象及分析结果地址
     * @param interpolateType      插值类型
     * @return 数据集空间分析结果
     * @throws java.lang.IllegalArgumentException 当points或values为null或数组长度不相等或为空时，extractParameter为null时或interpolateType为null时抛出此异常。
     * @throws com.torrerio.services.components.commontypes.ProcessingException         当算法处理失败时。
     */
    public DatasetSpatialAnalystResult extractIsoregion(Point2D[] points, double[] values, double zValue,
        ExtractParameter extractParameter, DataReturnOption returnOption, InterpolateType interpolateType);


    /**
     * 数据集的插值分析
     *
     * @param interpParam 插值参数及要进行插值分析的数据
     * @return 插值分析结果
     * @throws java.lang.IllegalArgumentException 当interpParam为null或值无效时。
     */
    public InterpolationResult interpolate(InterpolationParameter interpParam);

    /**
     * 生成空间数据
     *
     * @param generateSpatialDataParameter 生成空间数据的参数
     * @param returnOption                 指定是否返回分析结果对象及分析结果地址
     * @return 数据集空间分析结果
     * @throws java.lang.IllegalArgumentException 当generateSpatialDataParameter为null或者值不合法时，
     * @throws com.torrerio.services.components.commontypes.ProcessingException         当算法处理失败时
     */
    public DatasetSpatialAnalystResult generateSpatialData(GenerateSpatialDataParameter generateSpatialDataParameter,
        DataReturnOption returnOption);

    /**
     * 空间关系分析
     *
     * @param param 空间关系分析参数
     * @return 分析结果
     * @throws com.torrerio.services.components.commontypes.ProcessingException         当方法实现遇到问题时，抛出此异常。
     */
    public GeoRelationResult<?>[] geoRelation(GeoRelationParameter param);

    /**
     * 根据地形数据，获取各格网的坡向
     *
     * @param componentName 地形数据集所在组件名称
     * @param terrainParams 地形分析参数
     * @param returnOption  指定是否返回分析结果对象及分析结果地址
     * @return 分析结果数据集
     * @throws java.lang.IllegalArgumentException 当componentName为null或空或在数据集中没找到时，或terrainParams为null时，抛出此异常。
     * @throws com.torrerio.services.components.commontypes.ProcessingException         当算法处理失败时。
     */
    public DatasetSpatialAnalystResult calculateAspect(String componentName, TerrainAnalystSetting terrainParams,
        DataReturnOption returnOption);

    /**
     * 计算栅格曲率
     *
     * @param componentName               地形数据集所在组件名称
     * @param zFactor                     高程缩放系数
     * @param averageCurvatureDatasetName 平均曲率结果数据集名称
     * @param profileCurvatureDatasetName 剖面曲率结果数据集名称
     * @param returnOption                指定是否返回分析结果对象及分析结果地址
     * @return 分析结果数据集列表
     */
    public List<DatasetSpatialAnalystResult> calculateCurvature(String componentName, double zFactor,
        String averageCurvatureDatasetName, String profileCurvatureDatasetName, DataReturnOption returnOption);

    /**
     * 根据地形数据，获取各格网的坡度分布状态；
     *
     * @param componentName 地形数据集所在组件名称
     * @param terrainParams 地形分析参数
     * @param slopeType     坡度类型
     * @param Z             高程缩放系数
     * @param returnOption  指定是否返回分析结果对象及分析结果地址
     * @return 分析结果数据集
     * @throws java.lang.IllegalArgumentException 当componentName为null或空或在数据集中没找到时，或terrainParams为null，或slopeType为null时抛出此异常。
     * @throws com.torrerio.services.components.commontypes.ProcessingException         当算法处理失败时。
     */
    public DatasetSpatialAnalystResult calculateSlope(String componentName, TerrainAnalystSetting terrainParams,
        SlopeType slopeType, double Z, DataReturnOption returnOption);


    /**
     * 计算区域的表面积
     *
     * @param componentName 源数据集所在组件名称
     * @param geometry      计算表面积的区域对象
     * @return 区域的表面积
     * @throws java.lang.IllegalArgumentException 当componentName为null或空在数据源中没找到时，或geometry为null时抛出此异常。
     * @throws com.torrerio.services.components.commontypes.ProcessingException         当算法处理失败时
     */
    public double computeSurfaceArea(String componentName, Geometry geometry);

    /**
     * 计算线对象的表面距离
     *
     * @param componentName 源数据集所在组件名称
     * @param geometry      计算表面距离的线对象
     * @return 线对象的表面距离
     * @throws java.lang.IllegalArgumentException 当componentName为null或空在数据源中没找到时，或geometry为null时抛出此异常。
     * @throws com.torrerio.services.components.commontypes.ProcessingException         当算法处理失败时
     */
    public double computeSurfaceDistance(String componentName, Geometry geometry);

    /**
     * 对线对象做剖面分析
     *
     * @param componentName 源数据集所在组件名称
     * @param line          剖面线对象
     * @param value         剖面分析参数
     * @return 剖面分析结果
     * @throws java.lang.IllegalArgumentException 当componentName为null或空在数据源中没找到时，抛出此异常
     * @throws com.torrerio.services.components.commontypes.ProcessingException         当算法处理失败时
     */
    public ProfileResult calculateProfile(String componentName, Geometry line, double value);

    /**
     * 对线数据集剖面分析
     *
     * @param datasetName         源数据集所在组件名称
     * @param lineDatasetName     用于剖面分析的数据集名称
     * @param samplingCountInLine 剖面分析参数
     * @return 剖面分析结果
     * @throws java.lang.IllegalArgumentException 当componentName或datasetName为null或空在数据源中没找到时，抛出此异常
     * @throws com.torrerio.services.components.commontypes.ProcessingException         当算法处理失败时
     */
    public ProfileResult calculateProfile(String datasetName, String lineDatasetName, double samplingCountInLine);


    /**
     * 计算铅垂剖面
     *
     * @param startPoint            剖面起点
     * @param endPoint              剖面终点
     * @param ellipsoidDatasetNames 参与剖面计算的数据集名称
     * @param geoPolygonDatasetName 面数据集名称
     * @param isSameRange           是否使用相同范围
     * @return 数据集空间分析结果
     */
    DatasetSpatialAnalystResult calculatePlumbProfile(Point2D startPoint, Point2D endPoint,
        String[] ellipsoidDatasetNames, String geoPolygonDatasetName, boolean isSameRange);

    /**
     * 两点间的最优路径分析
     *
     * @param componentName 源数据集所在组件名称
     * @param startPoint    计算最优路径时的起点
     * @param endPoint      计算最优路径时的终点
     * @param smoothMethod  计算最优路径时的平滑方法
     * @param smoothness    计算最优路径时的平滑度
     * @param returnOption  指定是否返回分析结果对象及分析结果地址
     * @param startAngle    起点处的角度
     * @param endAngle      终点处的角度
     * @return 最优路径分析结果
     * @throws java.lang.IllegalArgumentException 当componentName为null或空在数据源中没找到时，抛出此异常
     * @throws com.torrerio.services.components.commontypes.ProcessingException         当算法处理失败时
     */
    public CostPathLineResult costPathLine(String componentName, Point2D startPoint, Point2D endPoint,
        SmoothMethod smoothMethod, int smoothness, DataReturnOption returnOption, double startAngle, double endAngle);

    /**
     * 两个格网面差值计算，计算后的返回结果格网面中的值为新格网面相对于原有格网面的差值。
     *
     * @param componentName    源数据集所在组件名称
     * @param newProfiles      作为新格网面的数据集名称
     * @param oldProfiles      作为原始格网面的数据集名称
     * @param needHaveIdenpoint        needHaveIdenpoint
     * @param isPlus            isPlus
     * @return 填挖方分析结果
     * @throws java.lang.IllegalArgumentException 当参数值错误时，抛出此异常
     * @throws com.torrerio.services.components.commontypes.ProcessingException         当算法处理失败时
     */
    public CutFillResult cutFill(String componentName, String newProfiles, String oldProfiles, boolean needHaveIdenpoint, boolean isPlus);

    /**
     * 指定区域的填挖方计算
     *
     * @param componentName     源数据集所在组件名称
     * @param region            填挖区域
     * @param height            填挖高度
     * @param isFill            是否为填方
     * @param resultProfileName 填挖分析结果的数据集名称
     * @param bEraseOrCoverData 是否覆盖已有资源，true:覆盖，false:不覆盖
     * @param needHaveIdenpoint needHaveIdenpoint
     * @return 填挖方分析结果
     * @throws java.lang.IllegalArgumentException 当参数值错误时，抛出此异常
     * @throws com.torrerio.services.components.commontypes.ProcessingException         当算法处理失败时
     */
    public CutFillResult cutFill(String componentName, Geometry region, double height, boolean isFill, String resultProfileName, boolean bEraseOrCoverData, boolean needHaveIdenpoint);

    /**
     * 指定区域的填挖方计算
     *
     * @param componentName     源数据集所在组件名称
     * @param region            填挖区域
     * @param height            填挖高度
     * @param resultProfileName 填挖分析结果的数据集名称
     * @param bEraseOrCoverData 是否覆盖已有资源，true:覆盖，false:不覆盖
     * @param needHaveIdenpoint needHaveIdenpoint
     * @return 填挖方分析结果
     * @throws java.lang.IllegalArgumentException 当参数值错误时，抛出此异常
     * @throws com.torrerio.services.components.commontypes.ProcessingException         当算法处理失败时
     */
    public CutFillResult cutFill(String componentName, Geometry region, double height, String resultProfileName, boolean bEraseOrCoverData, boolean needHaveIdenpoint);

    /**
     * 填挖方计算
     *
     * @param strDataGridName      原始地形的数据集
     * @param height               填挖基准面的固定高程
     * @param bEraseOrCoverData    bEraseOrCoverData
     * @param geometry          填挖区域
     * @return 计算结果
     * @throws java.lang.IllegalArgumentException 当参数值错误时，抛出此异常
     * @throws com.torrerio.services.components.commontypes.ProcessingException         当算法处理失败时
     */
    public double cutFill(String strDataGridName, double height, boolean bEraseOrCoverData, Geometry geometry);

    /**
     * 使用三维几何对象进行填挖方计算
     *
     * @param componentName     源数据集所在组件名称
     * @param geometry3D        填挖区域
     * @param resultProfileName 填挖分析结果的数据集名称
     * @param bEraseOrCoverData 是否覆盖已有资源，true:覆盖，false:不覆盖
     * @param needHaveIdenpoint needHaveIdenpoint
     * @return 填挖方分析结果
     * @throws java.lang.IllegalArgumentException 当参数值错误时，抛出此异常
     * @throws com.torrerio.services.components.commontypes.ProcessingException         当算法处理失败时
     */
    public CutFillResult cutFill(String componentName, Geometry3D geometry3D, String resultProfileName, boolean bEraseOrCoverData, boolean needHaveIdenpoint);


    /**
     * 淹没分析
     *
     * @param componentName 源数据集所在组件名称
     * @param height        淹没高度
     * @param region        淹没分析区域
     * @return 几何对象空间分析结果
     * @throws java.lang.IllegalArgumentException 当参数值错误时，抛出此异常
     * @throws com.torrerio.services.components.commontypes.ProcessingException         当算法处理失败时
     */
    public GeometrySpatialAnalystResult flood(String componentName, double height, Geometry region);


    /**
     * 提取山谷线
     *
     * @param componentName 源数据集所在组件名称
     * @param smoothness           smoothness
     * @param fillProfile      fillProfile
     * @param Z_Value          Z_Value
     * @param outComponentName outComponentName
     * @return 数据集空间分析结果
     * @throws java.lang.IllegalArgumentException 当参数值错误时，抛出此异常
     * @throws com.torrerio.services.components.commontypes.ProcessingException         当算法处理失败时
     */
    public DatasetSpatialAnalystResult extractValleyLine(String componentName, Geometry smoothness, String fillProfile, String Z_Value, boolean outComponentName);

    /**
     * 提取山脊线
     *
     * @param componentName 源数据集所在组件名称
     * @param queryParameter       queryParameter
     * @param fillProfile      fillProfile
     * @param Z_Value          Z_Value
     * @param outComponentName outComponentName
     * @return 数据集空间分析结果
     * @throws java.lang.IllegalArgumentException 当参数值错误时，抛出此异常
     * @throws com.torrerio.services.components.commontypes.ProcessingException         当算法处理失败时
     */
    public DatasetSpatialAnalystResult extractRidgeLine(String componentName, Geometry queryParameter, String fillProfile, String Z_Value, boolean outComponentName);

    /**
     * 执行栅格代数运算表达式
     *
     * @param componentName 源数据集所在组件名称
     * @param MathAnalyseParameter MathAnalyseParameter
     * @param fillProfile      fillProfile
     * @param Z_Value          Z_Value
     * @param outComponentName outComponentName
     * @param resultDatasetName 结果数据集名称
     * @param bEraseOrCoverData 是否覆盖
     * @return 结果内容
     * @throws java.lang.IllegalArgumentException 当参数值错误时，抛出此异常
     * @throws com.torrerio.services.components.commontypes.ProcessingException         当算法处理失败时
     */
    public DatasetSpatialAnalystResult executeMathAnalystExpression(String componentName, Geometry MathAnalyseParameter, boolean fillProfile, boolean Z_Value, String outComponentName, String resultDatasetName, boolean bEraseOrCoverData);

    /**
     * 线定位点
     *
     * @param route         路由对象信息
     * @param measure       路由线上的点位的刻度的一个具体值
     * @param offset        点位坐标偏移值
     * @param isIgnoreGap true 忽略路由间隙 false 不忽略
     * @return GeometrySpatialAnalystResult 几何对象空间分析结果(点定位结果)
     * @throws com.torrerio.services.components.commontypes.ProcessingException         当算法处理失败时
     */
    public GeometrySpatialAnalystResult locatePoint(Route route, double measure, double offset,
        boolean isIgnoreGap);

    /**
     * 线定位点
     *
     * @param datasourceName 源数据集所在数据源名称
     * @param routeDatasetName 需要定位的路由数据集名称
     * @param routeId        路由数据集中的路由标识ID
     * @param measure        需要进行点定位的刻度值
     * @param offset         需要位移的坐标偏移值
     * @param isIgnoreGap          是否忽略路由间隙
     * @return GeometrySpatialAnalystResult 几何对象空间分析结果(点定位结果)
     * @throws com.torrerio.services.components.commontypes.ProcessingException         当算法处理失败时
     */
    public GeometrySpatialAnalystResult locatePoint(String datasourceName, String routeDatasetName, String routeId,
        double measure, double offset, boolean isIgnoreGap);

    /**
     * 线定位线
     *
     * @param route       去定位的路由对象
     * @param beginMeasure 起点处的刻度值
     * @param endMeasure   终点处的刻度值
     * @return 几何对象空间分析结果(线定位线)
     * @throws com.torrerio.services.components.commontypes.ProcessingException         当算法处理失败时
     */
    public GeometrySpatialAnalystResult locateLine(Route route, double beginMeasure, double endMeasure);

    /**
     * 线定位线
     *
     * @param datasourceName 源数据集所在数据源名称
     * @param routeDatasetName 需要定位的路由数据集名称
     * @param routeId         获取线定位的路由对象ID
     * @param beginMeasure   起点处的刻度值
     * @param endMeasure     终点处的刻度值
     * @return 几何对象空间分析结果(线定位线)
     * @throws com.torrerio.services.components.commontypes.ProcessingException         当算法处理失败时
     */
    public GeometrySpatialAnalystResult locateLine(String datasourceName, String routeDatasetName, String routeId,
        double beginMeasure, double endMeasure);

    /**
     * 计算路由上某点的刻度值
     *
     * @param route        路由对象信息
     * @param point          求取刻度值所在坐标点
     * @param maxDistance    最大容错距离
     * @param isIgnoreGap  true 忽略路由间隙 false 不忽略
     * @return RouteCalculateMeasureResult 刻度分析返回结果值
     * @throws com.torrerio.services.components.commontypes.ProcessingException         当算法处理失败时
     */
    public RouteCalculateMeasureResult calculateMeasureAtPoint(Route route, Point2D point, double maxDistance,
        boolean isIgnoreGap);

    /**
     * 核密度分析
     *
     * @param parameter             计算密度的原始数据
     * @param resultDatasetName    结果数据集名称
     * @param outDatasourceIdenpoint outDatasourceIdenpoint
     * @param data_kernelDensityOUT_ID data_kernelDensityOUT_ID
     * @param expression           表达式
     * @param bEraseOrCoverData         是否覆盖
     * @return 结果信息
     * @throws java.lang.IllegalArgumentException 当参数值错误时，抛出此异常
     * @throws com.torrerio.services.components.commontypes.ProcessingException         当算法处理失败时
     */
    public DatasetSpatialAnalystResult kernelDensity(DensityAnalystParameterInput parameter,

        String resultDatasetName, String outDatasourceIdenpoint, String data_kernelDensityOUT_ID, String expression, boolean bEraseOrCoverData);


}
