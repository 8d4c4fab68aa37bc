package com.torrerio.services.providers;

import com.torrerio.analyst.spatialanalyst.BufferAnalyst;
import com.torrerio.analyst.spatialanalyst.BufferAnalystGeometry;
import com.torrerio.analyst.spatialanalyst.BufferEndType;
import com.torrerio.analyst.spatialanalyst.OverlayAnalyst;
import com.torrerio.analyst.spatialanalyst.OverlayAnalystParameter;
import com.torrerio.data.CursorType;
import com.torrerio.data.Dataset;
import com.torrerio.data.DatasetType;
import com.torrerio.data.DatasetVector;
import com.torrerio.data.DatasetVectorInfo;
import com.torrerio.data.Datasets;
import com.torrerio.data.Datasource;
import com.torrerio.data.Geometrist;
import com.torrerio.data.Recordset;
import com.torrerio.data.Workspace;
import com.torrerio.services.components.commontypes.BufferAnalystParameter;
import com.torrerio.services.components.commontypes.BufferDistance;
import com.torrerio.services.components.commontypes.BufferResultSetting;
import com.torrerio.services.components.commontypes.ComputeDistanceResult;
import com.torrerio.services.components.commontypes.ComputeMinDistanceParameterForDatasetInput;
import com.torrerio.services.components.commontypes.ComputeMinDistanceParameterForGeometriesInput;
import com.torrerio.services.components.commontypes.CostPathLineResult;
import com.torrerio.services.components.commontypes.CutFillResult;
import com.torrerio.services.components.commontypes.DataReturnMode;
import com.torrerio.services.components.commontypes.DataReturnOption;
import com.torrerio.services.components.commontypes.DatasetInfo;
import com.torrerio.services.components.commontypes.DatasetOverlayResultSetting;
import com.torrerio.services.components.commontypes.DatasetSpatialAnalystResult;
import com.torrerio.services.components.commontypes.DensityAnalystParameterInput;
import com.torrerio.services.components.commontypes.ExtractParameter;
import com.torrerio.services.components.commontypes.GenerateSpatialDataParameter;
import com.torrerio.services.components.commontypes.GeoRelationParameter;
import com.torrerio.services.components.commontypes.GeoRelationResult;
import com.torrerio.services.components.commontypes.Geometry3D;
import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.components.commontypes.GeometryOverlayAnalystParameter;
import com.torrerio.services.components.commontypes.GeometrySpatialAnalystResult;
import com.torrerio.services.components.commontypes.GeometrySpatialAnalystResultSetting;
import com.torrerio.services.components.commontypes.GeometryWithPrjCoordSys;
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
import com.torrerio.services.components.spi.ConfigValidatable;
import com.torrerio.services.components.spi.Disposable;
import com.torrerio.services.components.spi.InvalidConfigException;
import com.torrerio.services.components.spi.NotSupportedException;
import com.torrerio.services.components.spi.ProviderContext;
import com.torrerio.services.components.spi.ProviderContextAware;
import com.torrerio.services.components.spi.SpatialAnalystProvider;
import com.torrerio.services.providers.util.CommontypesConversion;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BinaryOperator;

import org.apache.commons.lang3.StringUtils;

/**
 * 基于工作空间（或一组数据源）的空间分析服务提供者：缓冲区与叠加分析经 CommontypesConversion 转为引擎的参数，调用引擎的分析接口，
 * 结果数据集存在源数据集所在的数据源中。数据集以“数据集名@数据源名”指明。
 */
public class UGCSpatialAnalystProvider implements SpatialAnalystProvider, ProviderContextAware, ConfigValidatable, Disposable {

    private UGCSpatialAnalystProviderSetting setting;

    private Workspace workspace;

    private final Map<String, Datasource> listedDatasources = new LinkedHashMap<String, Datasource>();

    /** 数据集对数据集的叠加分析。 */
    private interface DatasetOverlay {
        boolean run(Recordset source, Recordset operate, DatasetVector result, OverlayAnalystParameter parameter);
    }

    /** 数据集对几何对象的叠加分析。 */
    private interface GeometriesOverlay {
        boolean run(Recordset source, com.torrerio.data.Geometry[] operate, DatasetVector result, OverlayAnalystParameter parameter);
    }

    @Override
    public void setProviderContext(ProviderContext context) {
        this.setting = context.getConfig(UGCSpatialAnalystProviderSetting.class);
    }

    /**
     * 经 WorkspaceContainer 打开工作空间（或打开配置的数据源）；没有许可时以许可的拒绝信息失败。
     */
    @Override
    public void validate() throws InvalidConfigException {
        if (setting == null) {
            throw new InvalidConfigException("UGCSpatialAnalystProviderSetting is missing");
        }
        if (StringUtils.isNotBlank(setting.workspacePath) || setting.getDatasourceInfos() == null) {
            workspace = UGCDataProvider.openWorkspace(setting.workspacePath, this);
        }
        UGCDataProvider.openListedDatasources(setting.getDatasourceInfos(), listedDatasources, new HashMap<String, List<String>>());
    }

    @Override
    public List<String> getDatasourceNames() {
        return UGCDataProvider.datasourceNames(workspace, listedDatasources);
    }

    private Datasource datasource(String name) {
        return UGCDataProvider.findDatasource(workspace, listedDatasources, name);
    }

    @Override
    public List<String> getDatasetNames(String datasourceName) {
        Datasets datasets = datasource(datasourceName).getDatasets();
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < datasets.getCount(); i++) {
            names.add(datasets.get(i).getName());
        }
        return names;
    }

    @Override
    public DatasetInfo getDatasetInfo(String datasourceName, String datasetName) {
        Dataset dataset = datasource(datasourceName).getDatasets().get(datasetName);
        return dataset == null ? null : QueryHelper.getDatasetInfo(dataset);
    }

    @Override
    public boolean deleteDataset(String datasourceName, String datasetName) {
        return datasource(datasourceName).getDatasets().delete(datasetName);
    }

    /** “数据集名@数据源名”所指的矢量数据集。 */
    private DatasetVector vector(String componentName) {
        if (!StringUtils.contains(componentName, '@')) {
            throw new IllegalArgumentException("the dataset " + componentName + " is not given as dataset@datasource");
        }
        return UGCDataProvider.findVector(datasource(StringUtils.substringAfterLast(componentName, "@")),
                StringUtils.substringBeforeLast(componentName, "@"));
    }

    private static Recordset query(DatasetVector vector, QueryParameter queryParameter) {
        return queryParameter == null ? vector.getRecordset(false, CursorType.STATIC) : vector.query(QueryHelper.getQueryParameter(queryParameter, vector));
    }

    /**
     * 在源数据集的数据源中建结果数据集：名称取返回选项中的名称（要求时先删去同名的），否则取可用的“源名_分析名”。
     */
    private static DatasetVector createResult(DatasetVector source, DatasetType type, DataReturnOption option, String analysis) {
        Datasets datasets = source.getDatasource().getDatasets();
        String name = option == null ? null : option.dataset;
        if (StringUtils.isNotBlank(name) && option.deleteExistResultDataset && datasets.contains(name)) {
            datasets.delete(name);
        }
        name = datasets.getAvailableDatasetName(StringUtils.defaultIfBlank(name, source.getName() + "_" + analysis));
        DatasetVector result = datasets.create(new DatasetVectorInfo(name, type));
        result.setPrjCoordSys(source.getPrjCoordSys());
        return result;
    }

    /**
     * 分析结果：成功时给出“数据集名@数据源名”；只要记录集时给出结果记录并删去结果数据集。
     */
    private static DatasetSpatialAnalystResult toResult(boolean succeed, DatasetVector result, DataReturnOption option) {
        DatasetSpatialAnalystResult analystResult = new DatasetSpatialAnalystResult();
        analystResult.succeed = succeed;
        Datasets datasets = result.getDatasource().getDatasets();
        String name = result.getName();
        if (!succeed) {
            datasets.delete(name);
            return analystResult;
        }
        analystResult.dataset = name + "@" + result.getDatasource().getAlias();
        if (option != null && option.dataReturnMode == DataReturnMode.RECORDSET_ONLY) {
            analystResult.recordset = QueryHelper.getRecordset(result.getRecordset(false, CursorType.STATIC), 0, option.expectCount);
            analystResult.dataset = null;
            datasets.delete(name);
        }
        return analystResult;
    }

    private static com.torrerio.analyst.spatialanalyst.BufferAnalystParameter toUGOBufferParameter(BufferAnalystParameter parameter) {
        com.torrerio.analyst.spatialanalyst.BufferAnalystParameter ugoParameter = new com.torrerio.analyst.spatialanalyst.BufferAnalystParameter();
        ugoParameter.setLeftDistance(distance(parameter.leftDistance));
        ugoParameter.setRightDistance(distance(parameter.rightDistance == null ? parameter.leftDistance : parameter.rightDistance));
        ugoParameter.setSemicircleLineSegment(parameter.semicircleLineSegment);
        if (parameter.radiusUnit != null) {
            ugoParameter.setRadiusUnit(CommontypesConversion.getUGOBufferRadiusUnit(parameter.radiusUnit));
        }
        if (parameter.endType != null) {
            ugoParameter.setEndType((BufferEndType) BufferEndType.parse(BufferEndType.class, parameter.endType.name()));
        }
        return ugoParameter;
    }

    /** 缓冲距离：给出表达式（字段）时用表达式，否则用数值。 */
    private static Object distance(BufferDistance distance) {
        if (distance == null) {
            return null;
        }
        return StringUtils.isNotBlank(distance.exp) ? distance.exp : (Object) distance.value;
    }

    @Override
    public DatasetSpatialAnalystResult buffer(String sourceDatasetComponentName, QueryParameter sourceDatasetQueryParameter,
            BufferAnalystParameter bufferAnalystParameter, BufferResultSetting resultSetting) {
        DatasetVector source = vector(sourceDatasetComponentName);
        DatasetVector result = createResult(source, DatasetType.REGION, resultSetting.dataReturnOption, "buffer");
        Recordset recordset = query(source, sourceDatasetQueryParameter);
        boolean succeed;
        try {
            succeed = BufferAnalyst.createBuffer(recordset, result, toUGOBufferParameter(bufferAnalystParameter), resultSetting.isUnion,
                    resultSetting.isAttributeRetained);
        } finally {
            recordset.dispose();
        }
        return toResult(succeed, result, resultSetting.dataReturnOption);
    }

    @Override
    public GeometrySpatialAnalystResult buffer(Geometry geometry, BufferAnalystParameter bufferParameter,
            GeometrySpatialAnalystResultSetting bufferAnalystResultSetting) {
        com.torrerio.data.PrjCoordSys prjCoordSys = geometry instanceof GeometryWithPrjCoordSys && ((GeometryWithPrjCoordSys) geometry).prjCoordSys != null
                ? CommontypesConversion.getUGOPrjCoordSys(((GeometryWithPrjCoordSys) geometry).prjCoordSys) : null;
        return geometryResult(BufferAnalystGeometry.createBuffer(CommontypesConversion.getUGOGeometry(geometry), toUGOBufferParameter(bufferParameter),
                prjCoordSys));
    }

    @Override
    public GeometrySpatialAnalystResult buffer(GeometryWithPrjCoordSys geometry, BufferAnalystParameter bufferParameter,
            GeometrySpatialAnalystResultSetting bufferAnalystResultSetting) {
        return buffer((Geometry) geometry, bufferParameter, bufferAnalystResultSetting);
    }

    private static GeometrySpatialAnalystResult geometryResult(com.torrerio.data.Geometry geometry) {
        GeometrySpatialAnalystResult result = new GeometrySpatialAnalystResult();
        result.resultGeometry = CommontypesConversion.getGeometry(geometry);
        result.succeed = geometry != null;
        return result;
    }

    private static GeometrySpatialAnalystResult overlay(BinaryOperator<com.torrerio.data.Geometry> operation, Geometry source, Geometry operate) {
        return geometryResult(operation.apply(CommontypesConversion.getUGOGeometry(source), CommontypesConversion.getUGOGeometry(operate)));
    }

    private static OverlayAnalystParameter toUGOOverlayParameter(DatasetOverlayResultSetting resultSetting) {
        OverlayAnalystParameter parameter = new OverlayAnalystParameter();
        parameter.setTolerance(resultSetting.tolerance);
        parameter.setSourceRetainedFields(resultSetting.sourceDatasetFields);
        parameter.setOperationRetainedFields(resultSetting.operateDatasetFields);
        parameter.setSupportOverlapInLayer(resultSetting.supportOverlapInLayer);
        return parameter;
    }

    private DatasetSpatialAnalystResult overlay(DatasetOverlay operation, String analysis, String sourceName, QueryParameter sourceQuery,
            String operateName, QueryParameter operateQuery, DatasetOverlayResultSetting resultSetting) {
        DatasetVector source = vector(sourceName);
        Recordset sourceRecords = query(source, sourceQuery);
        Recordset operateRecords = query(vector(operateName), operateQuery);
        DatasetVector result = createResult(source, source.getType(), resultSetting.dataReturnOption, analysis);
        try {
            return toResult(operation.run(sourceRecords, operateRecords, result, toUGOOverlayParameter(resultSetting)), result,
                    resultSetting.dataReturnOption);
        } finally {
            sourceRecords.dispose();
            operateRecords.dispose();
        }
    }

    private DatasetSpatialAnalystResult overlay(GeometriesOverlay operation, String analysis, String sourceName, QueryParameter sourceQuery,
            Geometry[] geometries, DatasetOverlayResultSetting resultSetting) {
        DatasetVector source = vector(sourceName);
        com.torrerio.data.Geometry[] operate = new com.torrerio.data.Geometry[geometries.length];
        for (int i = 0; i < geometries.length; i++) {
            operate[i] = CommontypesConversion.getUGOGeometry(geometries[i]);
        }
        Recordset sourceRecords = query(source, sourceQuery);
        DatasetVector result = createResult(source, source.getType(), resultSetting.dataReturnOption, analysis);
        try {
            return toResult(operation.run(sourceRecords, operate, result, toUGOOverlayParameter(resultSetting)), result, resultSetting.dataReturnOption);
        } finally {
            sourceRecords.dispose();
        }
    }

    @Override
    public DatasetSpatialAnalystResult erase(String sourceDatasetComponentName, QueryParameter sourceDatasetQueryParameter, String erasingDatasetComponentName,
            QueryParameter erasingDatasetQueryParameter, DatasetOverlayResultSetting resultSetting) {
        return overlay(OverlayAnalyst::erase, "erase", sourceDatasetComponentName, sourceDatasetQueryParameter, erasingDatasetComponentName,
                erasingDatasetQueryParameter, resultSetting);
    }

    @Override
    public DatasetSpatialAnalystResult erase(String sourceDatasetComponentName, QueryParameter sourceDatasetQueryParameter, Geometry[] erasingGeometries,
            DatasetOverlayResultSetting resultSetting) {
        return overlay(OverlayAnalyst::erase, "erase", sourceDatasetComponentName, sourceDatasetQueryParameter, erasingGeometries, resultSetting);
    }

    @Override
    public DatasetSpatialAnalystResult identity(String sourceDatasetComponentName, QueryParameter sourceDatasetQueryParameter,
            String identityDatasetComponentName, QueryParameter identityDatasetQueryParameter, DatasetOverlayResultSetting resultSetting) {
        return overlay((DatasetOverlay) OverlayAnalyst::identity, "identity", sourceDatasetComponentName, sourceDatasetQueryParameter,
                identityDatasetComponentName, identityDatasetQueryParameter, resultSetting);
    }

    @Override
    public DatasetSpatialAnalystResult identity(String sourceDatasetComponentName, QueryParameter sourceDatasetQueryParameter, Geometry[] identityGeometries,
            DatasetOverlayResultSetting resultSetting) {
        return overlay(OverlayAnalyst::identity, "identity", sourceDatasetComponentName, sourceDatasetQueryParameter, identityGeometries, resultSetting);
    }

    @Override
    public DatasetSpatialAnalystResult intersect(String sourceDatasetComponentName, QueryParameter sourceDatasetQueryParameter,
            String intersectDatasetComponentName, QueryParameter intersectDatasetQueryParameter, DatasetOverlayResultSetting resultSetting) {
        return overlay(OverlayAnalyst::intersect, "intersect", sourceDatasetComponentName, sourceDatasetQueryParameter, intersectDatasetComponentName,
                intersectDatasetQueryParameter, resultSetting);
    }

    @Override
    public DatasetSpatialAnalystResult intersect(String sourceDatasetComponentName, QueryParameter sourceDatasetQueryParameter, Geometry[] interSectGeometries,
            DatasetOverlayResultSetting resultSetting) {
        return overlay(OverlayAnalyst::intersect, "intersect", sourceDatasetComponentName, sourceDatasetQueryParameter, interSectGeometries, resultSetting);
    }

    @Override
    public DatasetSpatialAnalystResult union(String sourceDatasetComponentName, QueryParameter sourceDatasetQueryParameter, String unionDatasetComponentName,
            QueryParameter unionDatasetQueryParameter, DatasetOverlayResultSetting resultSetting) {
        return overlay(OverlayAnalyst::union, "union", sourceDatasetComponentName, sourceDatasetQueryParameter, unionDatasetComponentName,
                unionDatasetQueryParameter, resultSetting);
    }

    @Override
    public DatasetSpatialAnalystResult union(String sourceDatasetComponentName, QueryParameter sourceDatasetQueryParameter, Geometry[] unionGeometries,
            DatasetOverlayResultSetting resultSetting) {
        return overlay(OverlayAnalyst::union, "union", sourceDatasetComponentName, sourceDatasetQueryParameter, unionGeometries, resultSetting);
    }

    @Override
    public DatasetSpatialAnalystResult update(String sourceDatasetComponentName, QueryParameter sourceDatasetQueryParameter, String updateDatasetComponentName,
            QueryParameter updateDatasetQueryParameter, DatasetOverlayResultSetting resultSetting) {
        return overlay(OverlayAnalyst::update, "update", sourceDatasetComponentName, sourceDatasetQueryParameter, updateDatasetComponentName,
                updateDatasetQueryParameter, resultSetting);
    }

    @Override
    public DatasetSpatialAnalystResult update(String sourceDatasetComponentName, QueryParameter sourceDatasetQueryParameter, Geometry[] updateGeometries,
            DatasetOverlayResultSetting resultSetting) {
        return overlay(OverlayAnalyst::update, "update", sourceDatasetComponentName, sourceDatasetQueryParameter, updateGeometries, resultSetting);
    }

    @Override
    public DatasetSpatialAnalystResult clip(String clipSourceComponentName, QueryParameter clipSourceQueryParameter, String clipPolygonComponentName,
            QueryParameter clipPolygonQueryParameter, DatasetOverlayResultSetting resultSetting) {
        return overlay(OverlayAnalyst::clip, "clip", clipSourceComponentName, clipSourceQueryParameter, clipPolygonComponentName, clipPolygonQueryParameter,
                resultSetting);
    }

    @Override
    public DatasetSpatialAnalystResult clip(String sourceDatasetComponentName, QueryParameter sourceDatasetQueryParameter, Geometry[] clipGeometries,
            DatasetOverlayResultSetting resultSetting) {
        return overlay(OverlayAnalyst::clip, "clip", sourceDatasetComponentName, sourceDatasetQueryParameter, clipGeometries, resultSetting);
    }

    @Override
    public DatasetSpatialAnalystResult xor(String sourceDatasetComponentName, QueryParameter sourceDatasetQueryParameter, String xOrDatasetComponentName,
            QueryParameter xOrDatasetQueryParameter, DatasetOverlayResultSetting resultSetting) {
        return overlay(OverlayAnalyst::xOR, "xor", sourceDatasetComponentName, sourceDatasetQueryParameter, xOrDatasetComponentName,
                xOrDatasetQueryParameter, resultSetting);
    }

    @Override
    public DatasetSpatialAnalystResult xor(String sourceDatasetComponentName, QueryParameter sourceDatasetQueryParameter, Geometry[] xOrGeometries,
            DatasetOverlayResultSetting resultSetting) {
        return overlay(OverlayAnalyst::xOR, "xor", sourceDatasetComponentName, sourceDatasetQueryParameter, xOrGeometries, resultSetting);
    }

    @Override
    public GeometrySpatialAnalystResult union(Geometry sourceGeometry, Geometry unionGeometry, GeometrySpatialAnalystResultSetting resultSetting) {
        return overlay(Geometrist::union, sourceGeometry, unionGeometry);
    }

    @Override
    public GeometrySpatialAnalystResult update(Geometry sourceGeometry, Geometry updateGeometry, GeometrySpatialAnalystResultSetting resultSetting) {
        return overlay(Geometrist::update, sourceGeometry, updateGeometry);
    }

    @Override
    public GeometrySpatialAnalystResult identity(Geometry sourceGeo, Geometry overlayGeo, GeometrySpatialAnalystResultSetting resultSetting) {
        return overlay(Geometrist::identity, sourceGeo, overlayGeo);
    }

    @Override
    public GeometrySpatialAnalystResult clip(Geometry sourceGeo, Geometry clipGeo, GeometrySpatialAnalystResultSetting resultSetting) {
        return overlay(Geometrist::clip, sourceGeo, clipGeo);
    }

    @Override
    public GeometrySpatialAnalystResult xor(Geometry sourceGeo, Geometry xorGeo, GeometrySpatialAnalystResultSetting resultSetting) {
        return overlay(Geometrist::xOR, sourceGeo, xorGeo);
    }

    @Override
    public GeometrySpatialAnalystResult intersect(Geometry srcGeo, Geometry interGeo, GeometrySpatialAnalystResultSetting resultSetting) {
        return overlay(Geometrist::intersect, srcGeo, interGeo);
    }

    @Override
    public GeometrySpatialAnalystResult erase(Geometry sourceGeo, Geometry eraseGeo, GeometrySpatialAnalystResultSetting resultSetting) {
        return overlay((source, erase) -> Geometrist.erase(source, (com.torrerio.data.GeoRegion) erase), sourceGeo, eraseGeo);
    }

    @Override
    public GeometrySpatialAnalystResult xor(Geometry sourceGeo, Geometry overlayGeo, GeometryOverlayAnalystParameter overlayParameter,
            GeometrySpatialAnalystResultSetting resultSetting) {
        return xor(sourceGeo, overlayGeo, resultSetting);
    }

    @Override
    public GeometrySpatialAnalystResult union(Geometry sourceGeo, Geometry overlayGeo, GeometryOverlayAnalystParameter overlayParameter,
            GeometrySpatialAnalystResultSetting resultSetting) {
        return union(sourceGeo, overlayGeo, resultSetting);
    }

    @Override
    public GeometrySpatialAnalystResult update(Geometry sourceGeo, Geometry overlayGeo, GeometryOverlayAnalystParameter overlayParameter,
            GeometrySpatialAnalystResultSetting resultSetting) {
        return update(sourceGeo, overlayGeo, resultSetting);
    }

    @Override
    public GeometrySpatialAnalystResult identity(Geometry sourceGeo, Geometry overlayGeo, GeometryOverlayAnalystParameter overlayParameter,
            GeometrySpatialAnalystResultSetting resultSetting) {
        return identity(sourceGeo, overlayGeo, resultSetting);
    }

    @Override
    public GeometrySpatialAnalystResult clip(Geometry sourceGeo, Geometry overlayGeo, GeometryOverlayAnalystParameter overlayParameter,
            GeometrySpatialAnalystResultSetting resultSetting) {
        return clip(sourceGeo, overlayGeo, resultSetting);
    }

    @Override
    public GeometrySpatialAnalystResult intersect(Geometry sourceGeo, Geometry overlayGeo, GeometryOverlayAnalystParameter overlayParameter,
            GeometrySpatialAnalystResultSetting resultSetting) {
        return intersect(sourceGeo, overlayGeo, resultSetting);
    }

    @Override
    public GeometrySpatialAnalystResult erase(Geometry sourceGeo, Geometry overlayGeo, GeometryOverlayAnalystParameter overlayParameter,
            GeometrySpatialAnalystResultSetting resultSetting) {
        return erase(sourceGeo, overlayGeo, resultSetting);
    }

    @Override
    public ProximityAnalystResult createThiessenPolygon(ProximityAnalystParameterForDatasetInput proAnaParameter) {
        throw new NotSupportedException();
    }

    @Override
    public ProximityAnalystResult createThiessenPolygon(ProximityAnalystParameterForPointsInput proAnaParameter) {
        throw new NotSupportedException();
    }

    @Override
    public ComputeDistanceResult computeMinDistance(ComputeMinDistanceParameterForDatasetInput minDistanceParameter) {
        throw new NotSupportedException();
    }

    @Override
    public ComputeDistanceResult computeMinDistance(ComputeMinDistanceParameterForGeometriesInput minDistanceParameter) {
        throw new NotSupportedException();
    }

    @Override
    public DatasetSpatialAnalystResult extractIsoline(String componentName, QueryParameter queryParameter, String expression, double zValue, ExtractParameter extractParameter, DataReturnOption returnOption) {
        throw new NotSupportedException();
    }

    @Override
    public DatasetSpatialAnalystResult extractIsoline(String componentName, QueryParameter queryParameter, String expression, double zValue, ExtractParameter extractParameter, DataReturnOption returnOption, InterpolateType interpolateType) {
        throw new NotSupportedException();
    }

    @Override
    public DatasetSpatialAnalystResult extractIsoline(String componentName, ExtractParameter extractParameter, DataReturnOption returnOption) {
        throw new NotSupportedException();
    }

    @Override
    public DatasetSpatialAnalystResult extractIsoline(Point2D[] points, double[] values, double zValue, ExtractParameter extractParameter, DataReturnOption returnOption) {
        throw new NotSupportedException();
    }

    @Override
    public DatasetSpatialAnalystResult extractIsoline(Point2D[] points, double[] values, double zValue, ExtractParameter extractParameter, DataReturnOption returnOption, InterpolateType interpolateType) {
        throw new NotSupportedException();
    }

    @Override
    public DatasetSpatialAnalystResult extractIsoregion(String componentName, QueryParameter queryParameter, String expression, double zValue, ExtractParameter extractParameter, DataReturnOption returnOption, InterpolateType interpolateType) {
        throw new NotSupportedException();
    }

    @Override
    public DatasetSpatialAnalystResult extractIsoregion(String componentName, QueryParameter queryParameter, String expression, double zValue, ExtractParameter extractParameter, DataReturnOption returnOption) {
        throw new NotSupportedException();
    }

    @Override
    public DatasetSpatialAnalystResult extractIsoregion(String componentName, ExtractParameter extractParameter, DataReturnOption returnOption) {
        throw new NotSupportedException();
    }

    @Override
    public DatasetSpatialAnalystResult extractIsoregion(Point2D[] points, double[] values, double zValue, ExtractParameter extractParameter, DataReturnOption returnOption) {
        throw new NotSupportedException();
    }

    @Override
    public DatasetSpatialAnalystResult extractIsoregion(Point2D[] points, double[] values, double zValue, ExtractParameter extractParameter, DataReturnOption returnOption, InterpolateType interpolateType) {
        throw new NotSupportedException();
    }

    @Override
    public InterpolationResult interpolate(InterpolationParameter interpParam) {
        throw new NotSupportedException();
    }

    @Override
    public DatasetSpatialAnalystResult generateSpatialData(GenerateSpatialDataParameter generateSpatialDataParameter, DataReturnOption returnOption) {
        throw new NotSupportedException();
    }

    @Override
    public GeoRelationResult<?>[] geoRelation(GeoRelationParameter param) {
        throw new NotSupportedException();
    }

    @Override
    public DatasetSpatialAnalystResult calculateAspect(String componentName, TerrainAnalystSetting terrainParams, DataReturnOption returnOption) {
        throw new NotSupportedException();
    }

    @Override
    public List<DatasetSpatialAnalystResult> calculateCurvature(String componentName, double zFactor, String averageCurvatureDatasetName, String profileCurvatureDatasetName, DataReturnOption returnOption) {
        throw new NotSupportedException();
    }

    @Override
    public DatasetSpatialAnalystResult calculateSlope(String componentName, TerrainAnalystSetting terrainParams, SlopeType slopeType, double Z, DataReturnOption returnOption) {
        throw new NotSupportedException();
    }

    @Override
    public double computeSurfaceArea(String componentName, Geometry geometry) {
        throw new NotSupportedException();
    }

    @Override
    public double computeSurfaceDistance(String componentName, Geometry geometry) {
        throw new NotSupportedException();
    }

    @Override
    public ProfileResult calculateProfile(String componentName, Geometry line, double value) {
        throw new NotSupportedException();
    }

    @Override
    public ProfileResult calculateProfile(String datasetName, String lineDatasetName, double samplingCountInLine) {
        throw new NotSupportedException();
    }

    @Override
    public DatasetSpatialAnalystResult calculatePlumbProfile(Point2D startPoint, Point2D endPoint, String[] ellipsoidDatasetNames, String geoPolygonDatasetName, boolean isSameRange) {
        throw new NotSupportedException();
    }

    @Override
    public CostPathLineResult costPathLine(String componentName, Point2D startPoint, Point2D endPoint, SmoothMethod smoothMethod, int smoothness, DataReturnOption returnOption, double startAngle, double endAngle) {
        throw new NotSupportedException();
    }

    @Override
    public CutFillResult cutFill(String componentName, String newProfiles, String oldProfiles, boolean needHaveIdenpoint, boolean isPlus) {
        throw new NotSupportedException();
    }

    @Override
    public CutFillResult cutFill(String componentName, Geometry region, double height, boolean isFill, String resultProfileName, boolean bEraseOrCoverData, boolean needHaveIdenpoint) {
        throw new NotSupportedException();
    }

    @Override
    public CutFillResult cutFill(String componentName, Geometry region, double height, String resultProfileName, boolean bEraseOrCoverData, boolean needHaveIdenpoint) {
        throw new NotSupportedException();
    }

    @Override
    public double cutFill(String strDataGridName, double height, boolean bEraseOrCoverData, Geometry geometry) {
        throw new NotSupportedException();
    }

    @Override
    public CutFillResult cutFill(String componentName, Geometry3D geometry3D, String resultProfileName, boolean bEraseOrCoverData, boolean needHaveIdenpoint) {
        throw new NotSupportedException();
    }

    @Override
    public GeometrySpatialAnalystResult flood(String componentName, double height, Geometry region) {
        throw new NotSupportedException();
    }

    @Override
    public DatasetSpatialAnalystResult extractValleyLine(String componentName, Geometry smoothness, String fillProfile, String Z_Value, boolean outComponentName) {
        throw new NotSupportedException();
    }

    @Override
    public DatasetSpatialAnalystResult extractRidgeLine(String componentName, Geometry queryParameter, String fillProfile, String Z_Value, boolean outComponentName) {
        throw new NotSupportedException();
    }

    @Override
    public DatasetSpatialAnalystResult executeMathAnalystExpression(String componentName, Geometry MathAnalyseParameter, boolean fillProfile, boolean Z_Value, String outComponentName, String resultDatasetName, boolean bEraseOrCoverData) {
        throw new NotSupportedException();
    }

    @Override
    public GeometrySpatialAnalystResult locatePoint(Route route, double measure, double offset, boolean isIgnoreGap) {
        throw new NotSupportedException();
    }

    @Override
    public GeometrySpatialAnalystResult locatePoint(String datasourceName, String routeDatasetName, String routeId, double measure, double offset, boolean isIgnoreGap) {
        throw new NotSupportedException();
    }

    @Override
    public GeometrySpatialAnalystResult locateLine(Route route, double beginMeasure, double endMeasure) {
        throw new NotSupportedException();
    }

    @Override
    public GeometrySpatialAnalystResult locateLine(String datasourceName, String routeDatasetName, String routeId, double beginMeasure, double endMeasure) {
        throw new NotSupportedException();
    }

    @Override
    public RouteCalculateMeasureResult calculateMeasureAtPoint(Route route, Point2D point, double maxDistance, boolean isIgnoreGap) {
        throw new NotSupportedException();
    }

    @Override
    public DatasetSpatialAnalystResult kernelDensity(DensityAnalystParameterInput parameter, String resultDatasetName, String outDatasourceIdenpoint, String data_kernelDensityOUT_ID, String expression, boolean bEraseOrCoverData) {
        throw new NotSupportedException();
    }

    @Override
    public void dispose() {
        UGCDataProvider.release(workspace, listedDatasources, this);
        workspace = null;
    }
}
