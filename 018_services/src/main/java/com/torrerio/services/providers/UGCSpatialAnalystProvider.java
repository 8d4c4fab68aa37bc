/*
 * Serves spatial analysis requests against a workspace or a set of listed datasources: it resolves
 * names to datasets, runs the engine's analysis and converts the outcome back. setProviderContext
 * must run first to supply the setting, validate then opens the workspace and datasources, and
 * dispose releases them. Name lookups go through datasource(), which hands both the workspace and
 * listedDatasources to UGCDataProvider.findDatasource. Dataset analyses pick a result name with
 * resultName, let the engine write the result, and turn it into a service result through toResult
 * or created; these also delete a failed result dataset or one that only served a recordset. Most
 * recordsets are opened through query or withRecords and disposed in finally blocks.
 */
package com.torrerio.services.providers;

import com.torrerio.analyst.spatialanalyst.BufferAnalyst;
import com.torrerio.analyst.spatialanalyst.BufferAnalystGeometry;
import com.torrerio.analyst.spatialanalyst.BufferEndType;
import com.torrerio.analyst.spatialanalyst.CalculationTerrain;
import com.torrerio.analyst.spatialanalyst.DensityAnalyst;
import com.torrerio.analyst.spatialanalyst.Interpolator;
import com.torrerio.analyst.spatialanalyst.LinearReferencing;
import com.torrerio.analyst.spatialanalyst.MathAnalyst;
import com.torrerio.analyst.spatialanalyst.OverlayAnalyst;
import com.torrerio.analyst.spatialanalyst.OverlayAnalystParameter;
import com.torrerio.analyst.spatialanalyst.ProximityAnalyst;
import com.torrerio.analyst.spatialanalyst.SurfaceAnalyst;
import com.torrerio.analyst.spatialanalyst.SurfaceExtractParameter;
import com.torrerio.analyst.spatialanalyst.TerrainInterpolateType;
import com.torrerio.data.CursorType;
import com.torrerio.data.Dataset;
import com.torrerio.data.DatasetGrid;
import com.torrerio.data.DatasetType;
import com.torrerio.data.DatasetVector;
import com.torrerio.data.DatasetVectorInfo;
import com.torrerio.data.Datasets;
import com.torrerio.data.Datasource;
import com.torrerio.data.GeoLine;
import com.torrerio.data.GeoLine3D;
import com.torrerio.data.GeoLineM;
import com.torrerio.data.GeoPoint;
import com.torrerio.data.GeoRegion;
import com.torrerio.data.Geometrist;
import com.torrerio.data.Point2Ds;
import com.torrerio.data.Point3Ds;
import com.torrerio.data.Recordset;
import com.torrerio.data.Workspace;
import com.torrerio.services.components.commontypes.AbstractComputeMinDistanceParameter;
import com.torrerio.services.components.commontypes.AbstractProximityAnalystParameter;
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
import com.torrerio.services.components.commontypes.Feature;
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
import com.torrerio.services.components.commontypes.SpatialQueryMode;
import com.torrerio.services.components.commontypes.TerrainAnalystSetting;
import com.torrerio.services.components.spi.ConfigValidatable;
import com.torrerio.services.components.spi.Disposable;
import com.torrerio.services.components.spi.InvalidConfigException;
import com.torrerio.services.components.spi.ProviderContext;
import com.torrerio.services.components.spi.ProviderContextAware;
import com.torrerio.services.components.spi.SpatialAnalystProvider;
import com.torrerio.services.providers.util.CommontypesConversion;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BinaryOperator;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

/**
 * 基于工作空间（或一组数据源）的空间分析服务提供者：缓冲区、叠加、邻近、表面、插值、地形、密度与线性参考分析的参数经 CommontypesConversion
 * 转为引擎的参数，调用引擎的分析接口，结果再转回服务的类型；结果数据集未指明数据源时存在源数据集所在的数据源中。数据集以“数据集名@数据源名”指明。
 */
public class UGCSpatialAnalystProvider implements SpatialAnalystProvider, ProviderContextAware, ConfigValidatable, Disposable {

    /**
     * Filled by setProviderContext; validate rejects a null setting, so the context must be set
     * before validate runs.
     */
    private UGCSpatialAnalystProviderSetting setting;

    /**
     * Opened in validate only when a workspace path is set or no datasource infos are configured;
     * otherwise it stays null and is passed as null to the UGCDataProvider lookups. dispose sets
     * it back to null.
     */
    private Workspace workspace;

    /**
     * Filled by UGCDataProvider.openListedDatasources in validate; the LinkedHashMap keeps its
     * entries in insertion order, and getDatasourceNames receives that order as is.
     */
    private final Map<String, Datasource> listedDatasources = new LinkedHashMap<String, Datasource>();

    /** 数据集对数据集的叠加分析。 */
    private interface DatasetOverlay {
        /**
         * Returns the engine's success flag; the caller creates the result dataset beforehand, and
         * toResult deletes that dataset when the flag is false.
         */
        boolean run(Recordset source, Recordset operate, DatasetVector result, OverlayAnalystParameter parameter);
    }

    /** 数据集对几何对象的叠加分析。 */
    private interface GeometriesOverlay {
        /**
         * Same contract as DatasetOverlay, but the operating side is an array of engine geometries
         * already converted from the request.
         */
        boolean run(Recordset source, com.torrerio.data.Geometry[] operate, DatasetVector result, OverlayAnalystParameter parameter);
    }

    @Override
    public void setProviderContext(ProviderContext context) {
        // Only stores the configuration; nothing is opened until validate runs.
        this.setting = context.getConfig(UGCSpatialAnalystProviderSetting.class);
    }

    /**
     * 经 WorkspaceContainer 打开工作空间（或打开配置的数据源）；没有许可时以许可的拒绝信息失败。
     */
    @Override
    public void validate() throws InvalidConfigException {
        // Guards against validate running before setProviderContext, or with a context that held
        // no such config.
        if (setting == null) {
            throw new InvalidConfigException("UGCSpatialAnalystProviderSetting is missing");
        }
        // The workspace is opened when a path is given, and also when no datasource infos are
        // configured at all, so a blank path with null infos still reaches openWorkspace.
        if (StringUtils.isNotBlank(setting.workspacePath) || setting.getDatasourceInfos() == null) {
            workspace = UGCDataProvider.openWorkspace(setting.workspacePath, this);
        }
        // Runs whether or not a workspace was opened, and the setting's infos may be null here;
        // the third argument is a fresh map that is not kept after the call.
        UGCDataProvider.openListedDatasources(setting.getDatasourceInfos(), listedDatasources, new HashMap<String, List<String>>());
    }

    @Override
    public List<String> getDatasourceNames() {
        // The list combines the workspace and listedDatasources; firstDatasource takes the first
        // entry of this list.
        return UGCDataProvider.datasourceNames(workspace, listedDatasources);
    }

    private Datasource datasource(String name) {
        // Central lookup by datasource name, used by the name-based helpers below.
        return UGCDataProvider.findDatasource(workspace, listedDatasources, name);
    }

    @Override
    public List<String> getDatasetNames(String datasourceName) {
        // Reads names by index from zero up to getCount() minus one, so an empty datasource gives
        // an empty list.
        Datasets datasets = datasource(datasourceName).getDatasets();
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < datasets.getCount(); i++) {
            names.add(datasets.get(i).getName());
        }
        return names;
    }

    @Override
    public DatasetInfo getDatasetInfo(String datasourceName, String datasetName) {
        // A missing dataset name yields null here rather than an exception; only an existing
        // dataset is converted by QueryHelper.
        Dataset dataset = datasource(datasourceName).getDatasets().get(datasetName);
        return dataset == null ? null : QueryHelper.getDatasetInfo(dataset);
    }

    @Override
    public boolean deleteDataset(String datasourceName, String datasetName) {
        // Returns the engine's flag as is, with no check beforehand that the dataset exists.
        return datasource(datasourceName).getDatasets().delete(datasetName);
    }

    /** “数据集名@数据源名”所指的矢量数据集。 */
    private DatasetVector vector(String componentName) {
        // Unlike dataset(), this rejects a bare name without '@' with IllegalArgumentException.
        if (!StringUtils.contains(componentName, '@')) {
            throw new IllegalArgumentException("the dataset " + componentName + " is not given as dataset@datasource");
        }
        // The split is on the last '@': "Roads@World" means dataset "Roads" in datasource "World",
        // and "a@b@World" means dataset "a@b" in "World".
        return UGCDataProvider.findVector(datasource(StringUtils.substringAfterLast(componentName, "@")),
                StringUtils.substringBeforeLast(componentName, "@"));
    }

    /** “数据集名@数据源名”所指的数据集；只给数据源名时为其中同名的数据集。 */
    private Dataset dataset(String componentName) {
        // With no '@', substringBeforeLast returns the whole string, so "World" looks for a
        // dataset named "World" in the datasource "World".
        return datasource(datasourceName(componentName)).getDatasets().get(StringUtils.substringBeforeLast(componentName, "@"));
    }

    /** “数据集名@数据源名”中的数据源名；不含 @ 时即为数据源名。 */
    private static String datasourceName(String componentName) {
        // Example: "DEM@Terrain" gives "Terrain", and "Terrain" is returned unchanged.
        return StringUtils.contains(componentName, '@') ? StringUtils.substringAfterLast(componentName, "@") : componentName;
    }

    private DatasetGrid grid(String componentName) {
        // Resolution follows dataset(), so a bare datasource name is accepted here as well.
        Dataset dataset = dataset(componentName);
        // Also catches a dataset that was not found, since instanceof is false for null; both
        // cases end in IllegalArgumentException.
        if (!(dataset instanceof DatasetGrid)) {
            throw new IllegalArgumentException("the dataset " + componentName + " is no grid dataset");
        }
        return (DatasetGrid) dataset;
    }

    /** 不指明数据源的分析（如对一组点的分析）的结果存在第一个数据源中。 */
    private Datasource firstDatasource() {
        // Takes index zero of getDatasourceNames, so with no datasource open this throws from
        // List.get instead of returning null.
        return datasource(getDatasourceNames().get(0));
    }

    private static Recordset query(DatasetVector vector, QueryParameter queryParameter) {
        // A null query parameter means every record through a static cursor; otherwise QueryHelper
        // turns the service query into the engine's query for this dataset.
        return queryParameter == null ? vector.getRecordset(false, CursorType.STATIC) : vector.query(QueryHelper.getQueryParameter(queryParameter, vector));
    }

    /** 在查询出的记录上做分析，之后释放记录集。 */
    private static <T> T withRecords(DatasetVector vector, QueryParameter queryParameter, Function<Recordset, T> analysis) {
        // Opened before the try, so a failed query leaves nothing to dispose.
        Recordset recordset = query(vector, queryParameter);
        try {
            // The returned value must not depend on the recordset staying open, because the
            // recordset is disposed as soon as apply returns or throws.
            return analysis.apply(recordset);
        } finally {
            recordset.dispose();
        }
    }

    /** 数据集中的全部几何对象。 */
    private static List<com.torrerio.data.Geometry> geometries(DatasetVector dataset) {
        List<com.torrerio.data.Geometry> geometries = new ArrayList<com.torrerio.data.Geometry>();
        // Reads every record regardless of any query, so the list holds one geometry per record in
        // cursor order.
        Recordset recordset = dataset.getRecordset(false, CursorType.STATIC);
        try {
            for (recordset.moveFirst(); !recordset.isEOF(); recordset.moveNext()) {
                geometries.add(recordset.getGeometry());
            }
        } finally {
            // Disposed in finally, so an exception while reading still releases the cursor.
            recordset.dispose();
        }
        return geometries;
    }

    private static com.torrerio.data.Geometry[] ugoGeometries(Geometry[] geometries) {
        // Converts element by element; the output array keeps the length and order of the input.
        return Arrays.stream(geometries).map(CommontypesConversion::getUGOGeometry).toArray(com.torrerio.data.Geometry[]::new);
    }

    private static Geometry[] toGeometries(List<? extends com.torrerio.data.Geometry> geometries) {
        // Turns engine results, such as the Thiessen regions, into the service's geometry type.
        return geometries.stream().map(CommontypesConversion::getGeometry).toArray(Geometry[]::new);
    }

    private static GeoRegion region(Geometry geometry) {
        // The cast requires the converted geometry to be a region; any other shape fails with
        // ClassCastException.
        return (GeoRegion) CommontypesConversion.getUGOGeometry(geometry);
    }

    /** 结果数据集名：给出名称时用它（要求覆盖时先删去同名的），否则取可用的默认名。 */
    private static String resultName(Datasource datasource, String name, boolean overwrite, String defaultName) {
        Datasets datasets = datasource.getDatasets();
        // Deletes only when the name is non-blank, overwrite is set and the dataset exists; with
        // name "buf", overwrite false and "buf" present, nothing is deleted and "buf" goes on to
        // getAvailableDatasetName.
        if (StringUtils.isNotBlank(name) && overwrite && datasets.contains(name)) {
            datasets.delete(name);
        }
        // A blank name falls back to the default, so name "" with default "Roads_buffer" asks for
        // "Roads_buffer".
        return datasets.getAvailableDatasetName(StringUtils.defaultIfBlank(name, defaultName));
    }

    private static String resultName(Datasource datasource, DataReturnOption option, String defaultName) {
        // Without an option no name is given and nothing is overwritten, so the default name
        // decides.
        return option == null ? resultName(datasource, null, false, defaultName) : resultName(datasource, option.dataset, option.deleteExistResultDataset, defaultName);
    }

    private static DataReturnOption returnOption(String dataset, boolean overwrite) {
        // Builds an option from plain arguments so that callers without a DataReturnOption can
        // still use onGrid and resultName; dataReturnMode keeps its default.
        DataReturnOption option = new DataReturnOption();
        option.dataset = dataset;
        option.deleteExistResultDataset = overwrite;
        return option;
    }

    /**
     * 在源数据集的数据源中建结果数据集：名称取返回选项中的名称（要求时先删去同名的），否则取可用的“源名_分析名”。
     */
    private static DatasetVector createResult(DatasetVector source, DatasetType type, DataReturnOption option, String analysis) {
        Datasets datasets = source.getDatasource().getDatasets();
        // Example: source "Roads" with analysis "buffer" and no name in the option gives the
        // default "Roads_buffer" in the source's own datasource.
        DatasetVector result = datasets.create(new DatasetVectorInfo(resultName(source.getDatasource(), option, source.getName() + "_" + analysis), type));
        // The result takes the source's projection, so its coordinates are read the same way.
        result.setPrjCoordSys(source.getPrjCoordSys());
        return result;
    }

    private static DatasetSpatialAnalystResult toResult(boolean succeed, Dataset result, DataReturnOption option) {
        // Shortcut for callers that need the base result type only.
        return toResult(new DatasetSpatialAnalystResult(), succeed, result, option);
    }

    /**
     * 分析结果：成功时给出“数据集名@数据源名”；只要记录集时给出结果记录并删去结果数据集。
     */
    private static <T extends DatasetSpatialAnalystResult> T toResult(T analystResult, boolean succeed, Dataset result, DataReturnOption option) {
        analystResult.succeed = succeed;
        // Fetched before branching, because both the failure path and the recordset-only path
        // delete the result.
        Datasets datasets = result.getDatasource().getDatasets();
        String name = result.getName();
        if (!succeed) {
            // A failed analysis leaves no dataset behind; succeed is false and dataset stays
            // unset.
            datasets.delete(name);
            return analystResult;
        }
        // Pairs the dataset with the datasource alias, for example "Roads_buffer@World", in the
        // same name@datasource form that vector() accepts.
        analystResult.dataset = name + "@" + result.getDatasource().getAlias();
        if (option != null && option.dataReturnMode == DataReturnMode.RECORDSET_ONLY && result instanceof DatasetVector) {
            // The records are read before the delete below, since afterwards the dataset no longer
            // exists; up to expectCount records are taken, starting at index zero.
            analystResult.recordset = QueryHelper.getRecordset(((DatasetVector) result).getRecordset(false, CursorType.STATIC), 0, option.expectCount);
            analystResult.dataset = null;
            // In recordset-only mode the caller gets records but no dataset, so dataset is cleared
            // and the stored copy is removed; a grid result keeps its dataset even in this mode.
            datasets.delete(name);
        }
        return analystResult;
    }

    /** 引擎建出的结果数据集的分析结果；引擎没有建出（为 null）时分析失败。 */
    private static <T extends DatasetSpatialAnalystResult> T created(T analystResult, Dataset created, DataReturnOption option) {
        // A null dataset means the engine created nothing, so the result is returned with its
        // fields untouched and there is nothing to delete.
        return created == null ? analystResult : toResult(analystResult, true, created, option);
    }

    private static com.torrerio.analyst.spatialanalyst.BufferAnalystParameter toUGOBufferParameter(BufferAnalystParameter parameter) {
        com.torrerio.analyst.spatialanalyst.BufferAnalystParameter ugoParameter = new com.torrerio.analyst.spatialanalyst.BufferAnalystParameter();
        ugoParameter.setLeftDistance(distance(parameter.leftDistance));
        // A missing right distance reuses the left one, so left 10 with right null gives 10 on
        // both sides.
        ugoParameter.setRightDistance(distance(parameter.rightDistance == null ? parameter.leftDistance : parameter.rightDistance));
        ugoParameter.setSemicircleLineSegment(parameter.semicircleLineSegment);
        // Radius unit and end type are set only when given; otherwise the engine parameter keeps
        // its own values.
        if (parameter.radiusUnit != null) {
            ugoParameter.setRadiusUnit(CommontypesConversion.getUGOBufferRadiusUnit(parameter.radiusUnit));
        }
        if (parameter.endType != null) {
            ugoParameter.setEndType(CommontypesConversion.getUGOEnum(BufferEndType.class, parameter.endType));
        }
        return ugoParameter;
    }

    /** 缓冲距离：给出表达式（字段）时用表达式，否则用数值。 */
    private static Object distance(BufferDistance distance) {
        // Null stays null, so an unset side passes null on to the engine setter.
        if (distance == null) {
            return null;
        }
        // A non-blank expression wins over the number: exp "WIDTH" with value 5 gives "WIDTH", and
        // a blank exp gives 5. The cast makes both branches Object.
        return StringUtils.isNotBlank(distance.exp) ? distance.exp : (Object) distance.value;
    }

    @Override
    public DatasetSpatialAnalystResult buffer(String sourceDatasetComponentName, QueryParameter sourceDatasetQueryParameter,
            BufferAnalystParameter bufferAnalystParameter, BufferResultSetting resultSetting) {
        DatasetVector source = vector(sourceDatasetComponentName);
        // The region result dataset exists before the analysis starts; toResult deletes it again
        // if the buffer fails.
        DatasetVector result = createResult(source, DatasetType.REGION, resultSetting.dataReturnOption, "buffer");
        // Opened after the result dataset is created, so a failure in createResult leaves no
        // recordset open.
        Recordset recordset = query(source, sourceDatasetQueryParameter);
        boolean succeed;
        try {
            // isUnion and isAttributeRetained come straight from the result setting, which must
            // not be null.
            succeed = BufferAnalyst.createBuffer(recordset, result, toUGOBufferParameter(bufferAnalystParameter), resultSetting.isUnion,
                    resultSetting.isAttributeRetained);
        } finally {
            // Disposed before toResult, which may open its own recordset on the result dataset.
            recordset.dispose();
        }
        return toResult(succeed, result, resultSetting.dataReturnOption);
    }

    @Override
    public GeometrySpatialAnalystResult buffer(Geometry geometry, BufferAnalystParameter bufferParameter,
            GeometrySpatialAnalystResultSetting bufferAnalystResultSetting) {
        // A projection is passed only when the geometry carries a non-null one; a plain geometry
        // passes null.
        com.torrerio.data.PrjCoordSys prjCoordSys = geometry instanceof GeometryWithPrjCoordSys && ((GeometryWithPrjCoordSys) geometry).prjCoordSys != null
                ? CommontypesConversion.getUGOPrjCoordSys(((GeometryWithPrjCoordSys) geometry).prjCoordSys) : null;
        return geometryResult(BufferAnalystGeometry.createBuffer(CommontypesConversion.getUGOGeometry(geometry), toUGOBufferParameter(bufferParameter),
                prjCoordSys));
    }

    @Override
    public GeometrySpatialAnalystResult buffer(GeometryWithPrjCoordSys geometry, BufferAnalystParameter bufferParameter,
            GeometrySpatialAnalystResultSetting bufferAnalystResultSetting) {
        // The cast selects the plain Geometry overload; without it, overload resolution would pick
        // this method again and recurse without end.
        return buffer((Geometry) geometry, bufferParameter, bufferAnalystResultSetting);
    }

    private static GeometrySpatialAnalystResult geometryResult(com.torrerio.data.Geometry geometry) {
        GeometrySpatialAnalystResult result = new GeometrySpatialAnalystResult();
        result.resultGeometry = CommontypesConversion.getGeometry(geometry);
        // Success depends only on whether the engine returned a geometry.
        result.succeed = geometry != null;
        return result;
    }

    private static GeometrySpatialAnalystResult overlay(BinaryOperator<com.torrerio.data.Geometry> operation, Geometry source, Geometry operate) {
        // Both inputs are converted to engine geometries before the binary operation runs; no
        // dataset is created.
        return geometryResult(operation.apply(CommontypesConversion.getUGOGeometry(source), CommontypesConversion.getUGOGeometry(operate)));
    }

    private static OverlayAnalystParameter toUGOOverlayParameter(DatasetOverlayResultSetting resultSetting) {
        OverlayAnalystParameter parameter = new OverlayAnalystParameter();
        // Copies the tolerance, the retained field lists and the overlap flag; the result setting
        // must not be null.
        parameter.setTolerance(resultSetting.tolerance);
        parameter.setSourceRetainedFields(resultSetting.sourceDatasetFields);
        parameter.setOperationRetainedFields(resultSetting.operateDatasetFields);
        parameter.setSupportOverlapInLayer(resultSetting.supportOverlapInLayer);
        return parameter;
    }

    private DatasetSpatialAnalystResult overlay(DatasetOverlay operation, String analysis, String sourceName, QueryParameter sourceQuery,
            String operateName, QueryParameter operateQuery, DatasetOverlayResultSetting resultSetting) {
        DatasetVector source = vector(sourceName);
        // The source records are opened first; the operate lookup and query sit inside the try, so
        // a failure there still disposes the source records.
        Recordset sourceRecords = query(source, sourceQuery);
        // Starts as null so the finally block can tell whether the operate query was ever reached.
        Recordset operateRecords = null;
        try {
            operateRecords = query(vector(operateName), operateQuery);
            // The result has the same dataset type as the source, with the default name
            // "<source>_<analysis>", for example "Parcels_intersect".
            DatasetVector result = createResult(source, source.getType(), resultSetting.dataReturnOption, analysis);
            return toResult(operation.run(sourceRecords, operateRecords, result, toUGOOverlayParameter(resultSetting)), result,
                    resultSetting.dataReturnOption);
        } finally {
            sourceRecords.dispose();
            if (operateRecords != null) {
                operateRecords.dispose();
            }
        }
    }

    private DatasetSpatialAnalystResult overlay(GeometriesOverlay operation, String analysis, String sourceName, QueryParameter sourceQuery,
            Geometry[] geometries, DatasetOverlayResultSetting resultSetting) {
        DatasetVector source = vector(sourceName);
        // Converted before any recordset is opened, so a conversion failure leaves nothing to
        // release.
        com.torrerio.data.Geometry[] operate = ugoGeometries(geometries);
        Recordset sourceRecords = query(source, sourceQuery);
        try {
            // As in the dataset form, the result keeps the source's dataset type and default
            // naming.
            DatasetVector result = createResult(source, source.getType(), resultSetting.dataReturnOption, analysis);
            return toResult(operation.run(sourceRecords, operate, result, toUGOOverlayParameter(resultSetting)), result, resultSetting.dataReturnOption);
        } finally {
            sourceRecords.dispose();
        }
    }

    @Override
    public DatasetSpatialAnalystResult erase(String sourceDatasetComponentName, QueryParameter sourceDatasetQueryParameter, String erasingDatasetComponentName,
            QueryParameter erasingDatasetQueryParameter, DatasetOverlayResultSetting resultSetting) {
        // The label "erase" becomes the default result suffix, as in "Parcels_erase".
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
        // The cast pins the method reference to the DatasetOverlay shape before it is passed on.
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
        // The engine method is xOR, while the label, and so the default suffix, is "xor".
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
        // Geometry overlays create no dataset; the result is only the converted geometry and the
        // success flag.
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
        // The erasing geometry is cast to a region, so an eraser of any other type fails with
        // ClassCastException.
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

    /** 泰森多边形存入结果数据集。 */
    private interface ThiessenToDataset {
        /**
         * Returns the created dataset, or null when the engine creates none.
         */
        DatasetVector run(Datasource datasource, String name, GeoRegion clipRegion);
    }

    @Override
    public ProximityAnalystResult createThiessenPolygon(ProximityAnalystParameterForDatasetInput proAnaParameter) {
        // The points recordset stays open while thiessen runs, since both lambdas read it inside
        // withRecords; it is disposed afterwards whichever branch was taken.
        return withRecords(UGCDataProvider.findVector(datasource(proAnaParameter.inputDatasourceName), proAnaParameter.inputDatasetName),
                proAnaParameter.filterQueryParameter, points -> thiessen(proAnaParameter, clip -> ProximityAnalyst.createThiessenPolygon(points, clip),
                        (datasource, name, clip) -> ProximityAnalyst.createThiessenPolygon(points, datasource, name, clip)));
    }

    @Override
    public ProximityAnalystResult createThiessenPolygon(ProximityAnalystParameterForPointsInput proAnaParameter) {
        // The request's points are converted once and shared by the in-memory and the dataset
        // variant.
        Point2Ds points = CommontypesConversion.getUGOPoint2Ds(proAnaParameter.points);
        return thiessen(proAnaParameter, clip -> ProximityAnalyst.createThiessenPolygon(points, clip),
                (datasource, name, clip) -> ProximityAnalyst.createThiessenPolygon(points, datasource, name, clip));
    }

    /** 泰森多边形：要求建结果数据集时存入结果数据源，否则只在内存中求出；要求返回多边形时一并给出。 */
    private ProximityAnalystResult thiessen(AbstractProximityAnalystParameter parameter, Function<GeoRegion, GeoRegion[]> inMemory,
            ThiessenToDataset toDataset) {
        // Converted before the branch, so both variants clip with the same region.
        GeoRegion clipRegion = region(parameter.clipRegion);
        ProximityAnalystResult result = new ProximityAnalystResult();
        if (!parameter.createResultDataset) {
            // The in-memory path writes nothing to any datasource.
            GeoRegion[] regions = inMemory.apply(clipRegion);
            result.succeed = regions != null;
            // Regions are returned only when the engine succeeded and returnResultRegion is set;
            // otherwise regions stays null.
            result.regions = result.succeed && parameter.returnResultRegion ? toGeometries(Arrays.asList(regions)) : null;
            return result;
        }
        Datasource datasource = datasource(parameter.resultDatasourceName);
        // Never overwrites: a taken name goes on to getAvailableDatasetName, and a blank name
        // falls back to "ThiessenPolygon".
        DatasetVector dataset = toDataset.run(datasource, resultName(datasource, parameter.resultDatasetName, false, "ThiessenPolygon"), clipRegion);
        result.succeed = dataset != null;
        if (result.succeed) {
            result.datasourceName = parameter.resultDatasourceName;
            result.datasetName = dataset.getName();
            // The regions are read back from the stored dataset, one geometry per record.
            result.regions = parameter.returnResultRegion ? toGeometries(geometries(dataset)) : null;
        }
        return result;
    }

    /** 最小距离存入结果数据集。 */
    private interface MinDistanceToDataset {
        /**
         * Returns the engine's success flag; the caller has already chosen the name.
         */
        boolean run(Recordset reference, Datasource datasource, String name);
    }

    @Override
    public ComputeDistanceResult computeMinDistance(ComputeMinDistanceParameterForDatasetInput minDistanceParameter) {
        // The bounds are read once into locals that both lambdas capture.
        double min = minDistanceParameter.minDistance;
        double max = minDistanceParameter.maxDistance;
        // Because of the nesting, the source records stay open while minDistance opens and closes
        // the reference records.
        return withRecords(UGCDataProvider.findVector(datasource(minDistanceParameter.inputDatasourceName), minDistanceParameter.inputDatasetName),
                minDistanceParameter.inputFilterQueryParameter, source -> minDistance(minDistanceParameter,
                        reference -> ProximityAnalyst.computeMinDistance(source, reference, min, max),
                        (reference, datasource, name) -> ProximityAnalyst.computeMinDistance(source, reference, min, max, datasource, name)));
    }

    @Override
    public ComputeDistanceResult computeMinDistance(ComputeMinDistanceParameterForGeometriesInput minDistanceParameter) {
        double min = minDistanceParameter.minDistance;
        double max = minDistanceParameter.maxDistance;
        com.torrerio.data.Geometry[] source = ugoGeometries(minDistanceParameter.inputGeometries);
        return minDistance(minDistanceParameter, reference -> ProximityAnalyst.computeMinDistance(source, reference, min, max),
                (reference, datasource, name) -> ProximityAnalyst.computeMinDistance(source, reference, min, max, datasource, name));
    }

    /** 到参考数据集中对象的最小距离：要求建结果数据集时存入结果数据源，否则在结果中给出。 */
    private ComputeDistanceResult minDistance(AbstractComputeMinDistanceParameter parameter,
            Function<Recordset, com.torrerio.analyst.spatialanalyst.ComputeDistanceResult[]> inMemory, MinDistanceToDataset toDataset) {
        ComputeDistanceResult result = new ComputeDistanceResult();
        // The reference dataset is resolved before deciding between the two branches.
        DatasetVector reference = UGCDataProvider.findVector(datasource(parameter.referenceDatasourceName), parameter.referenceDatasetName);
        if (!parameter.isCreateResultDataset) {
            // The reference records are queried with their own filter and disposed once the engine
            // returns its array.
            result.distanceResults = CommontypesConversion.getDistanceResults(withRecords(reference, parameter.referenceFilterQueryParameter, inMemory));
            // Set without checking the engine's answer.
            result.succeed = true;
            return result;
        }
        Datasource datasource = datasource(parameter.resultDatasourceName);
        // The default name is "MinDistance", and an existing dataset is not overwritten.
        String name = resultName(datasource, parameter.resultDatasetName, false, "MinDistance");
        result.succeed = withRecords(reference, parameter.referenceFilterQueryParameter, records -> toDataset.run(records, datasource, name));
        // These are filled even when the engine reports failure.
        result.datasourceName = parameter.resultDatasourceName;
        result.datasetName = name;
        return result;
    }

    @Override
    public DatasetSpatialAnalystResult extractIsoline(String componentName, QueryParameter queryParameter, String expression, double zValue, ExtractParameter extractParameter, DataReturnOption returnOption) {
        // IDW is used when no interpolation type is given; each overload without a type applies
        // the same default.
        return extractIsoline(componentName, queryParameter, expression, zValue, extractParameter, returnOption, InterpolateType.IDW);
    }

    @Override
    public DatasetSpatialAnalystResult extractIsoline(String componentName, QueryParameter queryParameter, String expression, double zValue, ExtractParameter extractParameter, DataReturnOption returnOption, InterpolateType interpolateType) {
        // The zValue argument is passed on as the interpolation resolution, and the expression as
        // the z field.
        return extract(false, componentName, queryParameter, expression, zValue, extractParameter, returnOption, interpolateType);
    }

    @Override
    public DatasetSpatialAnalystResult extractIsoline(String componentName, ExtractParameter extractParameter, DataReturnOption returnOption) {
        // The grid form needs no interpolation, so no type or z field is passed.
        return extract(false, componentName, extractParameter, returnOption);
    }

    @Override
    public DatasetSpatialAnalystResult extractIsoline(Point2D[] points, double[] values, double zValue, ExtractParameter extractParameter, DataReturnOption returnOption) {
        return extractIsoline(points, values, zValue, extractParameter, returnOption, InterpolateType.IDW);
    }

    @Override
    public DatasetSpatialAnalystResult extractIsoline(Point2D[] points, double[] values, double zValue, ExtractParameter extractParameter, DataReturnOption returnOption, InterpolateType interpolateType) {
        return extract(false, points, values, zValue, extractParameter, returnOption, interpolateType);
    }

    @Override
    public DatasetSpatialAnalystResult extractIsoregion(String componentName, QueryParameter queryParameter, String expression, double zValue, ExtractParameter extractParameter, DataReturnOption returnOption, InterpolateType interpolateType) {
        return extract(true, componentName, queryParameter, expression, zValue, extractParameter, returnOption, interpolateType);
    }

    @Override
    public DatasetSpatialAnalystResult extractIsoregion(String componentName, QueryParameter queryParameter, String expression, double zValue, ExtractParameter extractParameter, DataReturnOption returnOption) {
        return extractIsoregion(componentName, queryParameter, expression, zValue, extractParameter, returnOption, InterpolateType.IDW);
    }

    @Override
    public DatasetSpatialAnalystResult extractIsoregion(String componentName, ExtractParameter extractParameter, DataReturnOption returnOption) {
        return extract(true, componentName, extractParameter, returnOption);
    }

    @Override
    public DatasetSpatialAnalystResult extractIsoregion(Point2D[] points, double[] values, double zValue, ExtractParameter extractParameter, DataReturnOption returnOption) {
        return extractIsoregion(points, values, zValue, extractParameter, returnOption, InterpolateType.IDW);
    }

    @Override
    public DatasetSpatialAnalystResult extractIsoregion(Point2D[] points, double[] values, double zValue, ExtractParameter extractParameter, DataReturnOption returnOption, InterpolateType interpolateType) {
        return extract(true, points, values, zValue, extractParameter, returnOption, interpolateType);
    }

    /** 由点数据集的 z 值字段（表达式）以给定分辨率插值后提取等值线或等值面，结果存在点数据集所在的数据源中。 */
    private DatasetSpatialAnalystResult extract(boolean isoregion, String componentName, QueryParameter queryParameter, String zField, double resolution,
            ExtractParameter extractParameter, DataReturnOption option, InterpolateType interpolateType) {
        DatasetVector source = vector(componentName);
        Datasource datasource = source.getDatasource();
        // The default name is "<source>_isoline" or "<source>_isoregion", for example
        // "Wells_isoline".
        String name = resultName(datasource, option, source.getName() + (isoregion ? "_isoregion" : "_isoline"));
        SurfaceExtractParameter parameter = CommontypesConversion.getUGOSurfaceExtractParameter(extractParameter);
        // The service interpolation type is mapped to the engine's enum through
        // CommontypesConversion.getUGOEnum.
        TerrainInterpolateType type = CommontypesConversion.getUGOEnum(TerrainInterpolateType.class, interpolateType);
        // The engine call runs while the queried points are open and returns the created dataset
        // or null; created leaves the result unchanged for null.
        return created(new DatasetSpatialAnalystResult(), withRecords(source, queryParameter, points -> isoregion
                ? SurfaceAnalyst.extractIsoregion(parameter, points, zField, type, datasource, name, resolution, null)
                : SurfaceAnalyst.extractIsoline(parameter, points, zField, type, datasource, name, resolution, null)), option);
    }

    /** 从栅格数据集提取等值线或等值面，结果存在栅格所在的数据源中。 */
    private DatasetSpatialAnalystResult extract(boolean isoregion, String componentName, ExtractParameter extractParameter, DataReturnOption option) {
        SurfaceExtractParameter parameter = CommontypesConversion.getUGOSurfaceExtractParameter(extractParameter);
        // The default name is "<grid>_isoline" or "<grid>_isoregion", stored beside the grid.
        return onGrid(new DatasetSpatialAnalystResult(), componentName, option, isoregion ? "isoregion" : "isoline", (grid, datasource, name) -> isoregion
                ? SurfaceAnalyst.extractIsoregion(parameter, grid, datasource, name, null)
                : SurfaceAnalyst.extractIsoline(parameter, grid, datasource, name, null));
    }

    /** 由一组点及其值插值后提取等值线或等值面，结果存在第一个数据源中。 */
    private DatasetSpatialAnalystResult extract(boolean isoregion, Point2D[] points, double[] values, double resolution, ExtractParameter extractParameter,
            DataReturnOption option, InterpolateType interpolateType) {
        // The request names no datasource, so the first one receives the result.
        Datasource datasource = firstDatasource();
        // Unlike the dataset forms, the default name has no source prefix, just "isoline" or
        // "isoregion".
        String name = resultName(datasource, option, isoregion ? "isoregion" : "isoline");
        SurfaceExtractParameter parameter = CommontypesConversion.getUGOSurfaceExtractParameter(extractParameter);
        TerrainInterpolateType type = CommontypesConversion.getUGOEnum(TerrainInterpolateType.class, interpolateType);
        // CommontypesConversion combines the points and values into the engine's 3D point
        // collection.
        Point3Ds point3Ds = CommontypesConversion.getUGOPoint3Ds(points, values);
        return created(new DatasetSpatialAnalystResult(), isoregion
                ? SurfaceAnalyst.extractIsoregion(parameter, point3Ds, type, datasource, name, resolution, null)
                : SurfaceAnalyst.extractIsoline(parameter, point3Ds, type, datasource, name, resolution, null), option);
    }

    /** 由点数据集插值出栅格数据集，结果存在给定的（未给出时为点数据集所在的）数据源中。 */
    @Override
    public InterpolationResult interpolate(InterpolationParameter interpParam) {
        DatasetVector source = vector(interpParam.datasetName);
        // A blank output datasource name puts the result beside the source points.
        Datasource datasource = StringUtils.isBlank(interpParam.outputDatasourceName) ? source.getDatasource() : datasource(interpParam.outputDatasourceName);
        // Overwrite is never requested here; the default name is "<source>_interpolation".
        String name = resultName(datasource, interpParam.outputDatasetName, false, source.getName() + "_interpolation");
        com.torrerio.analyst.spatialanalyst.InterpolationParameter parameter = CommontypesConversion.getUGOInterpolationParameter(interpParam);
        // zValueFieldName and zValueScale go straight to the engine; the null option makes the
        // result a dataset name, never a recordset.
        return created(new InterpolationResult(), withRecords(source, interpParam.filterQueryParameter,
                points -> Interpolator.interpolate(parameter, points, interpParam.zValueFieldName, interpParam.zValueScale, datasource, name)), null);
    }

    /** 动态分段：按事件表在路由数据集上生成空间数据，结果存在事件表所在的数据源中。 */
    @Override
    public DatasetSpatialAnalystResult generateSpatialData(GenerateSpatialDataParameter generateSpatialDataParameter, DataReturnOption returnOption) {
        // The event table must be given as "dataset@datasource"; the result is stored in the same
        // datasource.
        DatasetVector events = vector(generateSpatialDataParameter.eventTable);
        Datasource datasource = events.getDatasource();
        // Arguments are evaluated left to right, so the route table is resolved before resultName
        // can delete an existing dataset.
        return created(new DatasetSpatialAnalystResult(), LinearReferencing.generateSpatialData(toUGOGenerateSpatialDataParameter(generateSpatialDataParameter,
                events), datasource, resultName(datasource, returnOption, events.getName() + "_spatialData")), returnOption);
    }

    private com.torrerio.analyst.spatialanalyst.GenerateSpatialDataParameter toUGOGenerateSpatialDataParameter(GenerateSpatialDataParameter parameter,
            DatasetVector events) {
        com.torrerio.analyst.spatialanalyst.GenerateSpatialDataParameter ugoParameter = new com.torrerio.analyst.spatialanalyst.GenerateSpatialDataParameter();
        // The route table is resolved by its own name, so it may live in a different datasource
        // than the events.
        ugoParameter.setRouteTable(vector(parameter.routeTable));
        ugoParameter.setRouteIDField(parameter.routeIDField);
        // The event dataset already resolved by the caller is reused, not looked up again.
        ugoParameter.setEventTable(events);
        ugoParameter.setEventRouteIDField(parameter.eventRouteIDField);
        ugoParameter.setMeasureField(parameter.measureField);
        ugoParameter.setMeasureStartField(parameter.measureStartField);
        ugoParameter.setMeasureEndField(parameter.measureEndField);
        return ugoParameter;
    }

    /**
     * 空间关系：源数据集中（按源查询条件，从起始记录起取期望的个数）每个对象，以它为查询对象、按空间关系同名的空间查询方式查出参考数据集中的对象。
     */
    @Override
    public GeoRelationResult<?>[] geoRelation(GeoRelationParameter param) {
        DatasetVector reference = vector(param.referenceFilter.name);
        // The relation type and the query mode must share constant names; a name missing from
        // SpatialQueryMode raises IllegalArgumentException.
        SpatialQueryMode mode = SpatialQueryMode.valueOf(param.spatialRelationType.name());
        // Features are taken from startRecord to startRecord plus expectCount; for example, 10 and
        // 5 give the range 10 to 15.
        List<Feature> sources = QueryHelper.getFeatures(query(vector(param.sourceFilter.name), param.sourceFilter), param.startRecord,
                param.startRecord + param.expectCount);
        List<GeoRelationResult<?>> results = new ArrayList<GeoRelationResult<?>>();
        for (Feature source : sources) {
            // Each source geometry becomes the spatial filter of one query on the reference
            // dataset, together with the reference's attribute filter and fields.
            List<Feature> related = QueryHelper.getFeatures(reference.query(UGCDataProvider.spatialQuery(CommontypesConversion.getUGOGeometry(source.geometry),
                    mode, param.referenceFilter.attributeFilter, param.referenceFilter.fields)), 0, -1);
            // A source with no related feature is dropped only when returnGeoRelatedOnly is set.
            if (!related.isEmpty() || !param.returnGeoRelatedOnly) {
                results.add(relation(source, related, param.returnFeature));
            }
        }
        return results.toArray(new GeoRelationResult<?>[results.size()]);
    }

    /** 一个源对象的空间关系结果：要求返回要素时给出要素，否则给出对象的 ID。 */
    private static GeoRelationResult<Object> relation(Feature source, List<Feature> related, boolean returnFeature) {
        GeoRelationResult<Object> result = new GeoRelationResult<Object>();
        // With returnFeature false, only geometry IDs are returned, for the source and for each
        // related feature alike.
        result.source = returnFeature ? source : (Object) source.geometry.id;
        result.result = related.stream().map(feature -> returnFeature ? feature : (Object) feature.geometry.id).toArray();
        // The count is the number of related features found, whatever form they are returned in.
        result.count = related.size();
        return result;
    }

    /** 栅格数据集上的一种分析，结果存入给定名称的数据集。 */
    private interface GridAnalysis {
        /**
         * Returns the created dataset or null; the caller has already chosen the name.
         */
        Dataset run(DatasetGrid grid, Datasource datasource, String name);
    }

    /** 栅格数据集上的分析，结果存在栅格所在的数据源中，默认名为“栅格名_分析名”。 */
    private <T extends DatasetSpatialAnalystResult> T onGrid(T result, String componentName, DataReturnOption option, String analysis, GridAnalysis run) {
        // Throws IllegalArgumentException when the name does not point to a grid.
        DatasetGrid grid = grid(componentName);
        Datasource datasource = grid.getDatasource();
        // Example: grid "DEM" with analysis "slope" and no name in the option writes "DEM_slope"
        // beside the grid.
        return created(result, run.run(grid, datasource, resultName(datasource, option, grid.getName() + "_" + analysis)), option);
    }

    @Override
    public DatasetSpatialAnalystResult calculateAspect(String componentName, TerrainAnalystSetting terrainParams, DataReturnOption returnOption) {
        // The engine method's parameters match GridAnalysis, so it is passed as a method
        // reference.
        return onGrid(new DatasetSpatialAnalystResult(), componentName, returnOption, "aspect", CalculationTerrain::calculateAspect);
    }

    @Override
    public List<DatasetSpatialAnalystResult> calculateCurvature(String componentName, double zFactor, String averageCurvatureDatasetName, String profileCurvatureDatasetName, DataReturnOption returnOption) {
        DatasetGrid grid = grid(componentName);
        Datasource datasource = grid.getDatasource();
        // One overwrite flag, taken from the option, governs both result names; a null option
        // means no overwrite.
        boolean overwrite = returnOption != null && returnOption.deleteExistResultDataset;
        // Both names are resolved before the engine runs, defaulting to "<grid>_averageCurvature"
        // and "<grid>_profileCurvature".
        DatasetGrid[] curvatures = CalculationTerrain.calculateCurvature(grid, zFactor, datasource,
                resultName(datasource, averageCurvatureDatasetName, overwrite, grid.getName() + "_averageCurvature"),
                resultName(datasource, profileCurvatureDatasetName, overwrite, grid.getName() + "_profileCurvature"));
        // Each returned grid is converted on its own, in the engine's order; a null entry becomes
        // a result with its fields untouched.
        return Arrays.stream(curvatures).map(curvature -> created(new DatasetSpatialAnalystResult(), curvature, returnOption)).collect(Collectors.toList());
    }

    @Override
    public DatasetSpatialAnalystResult calculateSlope(String componentName, TerrainAnalystSetting terrainParams, SlopeType slopeType, double Z, DataReturnOption returnOption) {
        com.torrerio.analyst.spatialanalyst.SlopeType type = CommontypesConversion.getUGOEnum(com.torrerio.analyst.spatialanalyst.SlopeType.class, slopeType);
        // The slope type is mapped before onGrid, so the lambda captures only the engine's enum
        // and Z.
        return onGrid(new DatasetSpatialAnalystResult(), componentName, returnOption, "slope",
                (grid, datasource, name) -> CalculationTerrain.calculateSlope(grid, type, Z, datasource, name));
    }

    @Override
    public double computeSurfaceArea(String componentName, Geometry geometry) {
        // The geometry must convert to a region, or the cast in region() fails.
        return CalculationTerrain.computeSurfaceArea(grid(componentName), region(geometry));
    }

    @Override
    public double computeSurfaceDistance(String componentName, Geometry geometry) {
        // The geometry must convert to a plain line, or the cast fails.
        return CalculationTerrain.computeSurfaceDistance(grid(componentName), (GeoLine) CommontypesConversion.getUGOGeometry(geometry));
    }

    @Override
    public ProfileResult calculateProfile(String componentName, Geometry line, double value) {
        // The single line is wrapped in a one-element list so profile handles it like a line
        // dataset; value serves as the resample tolerance.
        return profile(grid(componentName), Collections.singletonList(CommontypesConversion.getUGOGeometry(line)), value);
    }

    /** 线数据集（“数据集名@数据源名”，只给名称时在栅格所在的数据源中）中每条线的剖面。 */
    @Override
    public ProfileResult calculateProfile(String datasetName, String lineDatasetName, double samplingCountInLine) {
        DatasetGrid grid = grid(datasetName);
        // A bare name is looked up in the grid's datasource instead of being rejected as vector()
        // would reject it.
        DatasetVector lines = StringUtils.contains(lineDatasetName, '@') ? vector(lineDatasetName) : UGCDataProvider.findVector(grid.getDatasource(), lineDatasetName);
        // samplingCountInLine is passed on as the resample tolerance, and every record of the line
        // dataset is profiled.
        return profile(grid, geometries(lines), samplingCountInLine);
    }

    /** 各条线的剖面：剖面线与剖面线所在的平面坐标，按重采样容限采样。 */
    private static ProfileResult profile(DatasetGrid grid, List<com.torrerio.data.Geometry> lines, double resampleTolerance) {
        ProfileResult result = new ProfileResult();
        // Both arrays are sized to the line count, so entry i of each array belongs to line i.
        result.profile = new Geometry[lines.size()];
        result.xyCoordinate = new Geometry[lines.size()];
        for (int i = 0; i < lines.size(); i++) {
            // Each geometry must be a line; any other type fails the cast and ends the whole call.
            com.torrerio.analyst.spatialanalyst.ProfileResult profile = CalculationTerrain.calculateProfile(grid, (GeoLine) lines.get(i), resampleTolerance);
            result.profile[i] = CommontypesConversion.getGeometry(profile.getProfile());
            result.xyCoordinate[i] = CommontypesConversion.getGeometry(profile.getXYCoordinate());
        }
        // Set only after every line has been profiled; an exception from any line propagates
        // instead.
        result.succeed = true;
        return result;
    }

    /**
     * 铅垂剖面：起止点间穿过模型数据集（ellipsoidDatasetNames）与表面栅格（geoPolygonDatasetName）的剖面，结果存在表面栅格所在的数据源中；
     * isSameRange 为 true 时返回数据集，否则返回记录集。
     */
    @Override
    public DatasetSpatialAnalystResult calculatePlumbProfile(Point2D startPoint, Point2D endPoint, String[] ellipsoidDatasetNames, String geoPolygonDatasetName, boolean isSameRange) {
        // Each model name goes through dataset(), so both "name@datasource" and bare datasource
        // names are accepted.
        Dataset[] models = Arrays.stream(ellipsoidDatasetNames).map(this::dataset).toArray(Dataset[]::new);
        DataReturnOption option = new DataReturnOption();
        // In RECORDSET_ONLY mode toResult returns records and removes the stored dataset, but only
        // when the result is a vector dataset.
        option.dataReturnMode = isSameRange ? DataReturnMode.DATASET_ONLY : DataReturnMode.RECORDSET_ONLY;
        // The option carries no dataset name, so the result always takes a name based on
        // "<grid>_plumbProfile" and overwrites nothing.
        return onGrid(new DatasetSpatialAnalystResult(), geoPolygonDatasetName, option, "plumbProfile", (surface, datasource, name) -> CalculationTerrain
                .calculatePlumbProfile(CommontypesConversion.getUGOPoint2D(startPoint), CommontypesConversion.getUGOPoint2D(endPoint), models, surface, datasource, name));
    }

    /** 最小耗费路径：起止点间在耗费栅格上的路径，startAngle、endAngle 为允许的最大上坡、下坡角度。 */
    @Override
    public CostPathLineResult costPathLine(String componentName, Point2D startPoint, Point2D endPoint, SmoothMethod smoothMethod, int smoothness, DataReturnOption returnOption, double startAngle, double endAngle) {
        com.torrerio.analyst.spatialanalyst.SmoothMethod method = CommontypesConversion.getUGOEnum(com.torrerio.analyst.spatialanalyst.SmoothMethod.class, smoothMethod);
        // Passing a CostPathLineResult keeps that type through onGrid's type parameter; the
        // default name is "<grid>_costPath".
        return onGrid(new CostPathLineResult(), componentName, returnOption, "costPath", (grid, datasource, name) -> CalculationTerrain.costPathLine(grid,
                CommontypesConversion.getUGOPoint2D(startPoint), CommontypesConversion.getUGOPoint2D(endPoint), method, smoothness, startAngle, endAngle,
                datasource, name));
    }

    /** 填挖方分析存入给定名称的栅格数据集。 */
    private interface CutFill {
        /**
         * Returns the engine's cut and fill figures, or null when nothing is produced.
         */
        com.torrerio.analyst.spatialanalyst.CutFillResult run(DatasetGrid grid, Datasource datasource, String name);
    }

    /** 填挖前的栅格（组件所指）与填挖后的栅格（newProfiles，同一数据源中）间的填挖方，结果名为 oldProfiles。 */
    @Override
    public CutFillResult cutFill(String componentName, String newProfiles, String oldProfiles, boolean needHaveIdenpoint, boolean isPlus) {
        // The after-grid is looked up in the before-grid's datasource: "DEM2" with "DEM@Terrain"
        // gives "DEM2@Terrain". Resolving it first means a bad name fails before any dataset can
        // be deleted.
        DatasetGrid after = grid(newProfiles + "@" + datasourceName(componentName));
        // oldProfiles names the result, needHaveIdenpoint controls overwriting and isPlus controls
        // pyramid building.
        return cutFill(componentName, oldProfiles, needHaveIdenpoint, isPlus, (before, datasource, name) -> CalculationTerrain.cutFill(before, after, datasource, name));
    }

    /** 沿三维线（region）以缓冲半径（height）填挖，isFill 为 true 时缓冲端点为圆头。 */
    @Override
    public CutFillResult cutFill(String componentName, Geometry region, double height, boolean isFill, String resultProfileName, boolean bEraseOrCoverData, boolean needHaveIdenpoint) {
        // The region geometry must convert to a 3D line, or the cast fails.
        GeoLine3D line = (GeoLine3D) CommontypesConversion.getUGOGeometry(region);
        // In this form bEraseOrCoverData controls overwriting and needHaveIdenpoint controls
        // pyramid building.
        return cutFill(componentName, resultProfileName, bEraseOrCoverData, needHaveIdenpoint,
                (grid, datasource, name) -> CalculationTerrain.cutFill(grid, line, height, isFill, datasource, name));
    }

    /** 区域填挖到给定高程。 */
    @Override
    public CutFillResult cutFill(String componentName, Geometry region, double height, String resultProfileName, boolean bEraseOrCoverData, boolean needHaveIdenpoint) {
        // Converted outside the lambda, so a bad geometry fails before the result name is
        // resolved.
        GeoRegion ugoRegion = region(region);
        return cutFill(componentName, resultProfileName, bEraseOrCoverData, needHaveIdenpoint,
                (grid, datasource, name) -> CalculationTerrain.cutFill(grid, ugoRegion, height, datasource, name));
    }

    /** 反算填挖方：区域内填（bEraseOrCoverData 为 true）或挖给定体积（height）后的高程。 */
    @Override
    public double cutFill(String strDataGridName, double height, boolean bEraseOrCoverData, Geometry geometry) {
        // Returns the engine's number directly; no dataset is created.
        return CalculationTerrain.inverseCutFill(grid(strDataGridName), height, bEraseOrCoverData, region(geometry));
    }

    @Override
    public CutFillResult cutFill(String componentName, Geometry3D geometry3D, String resultProfileName, boolean bEraseOrCoverData, boolean needHaveIdenpoint) {
        // The 3D geometry is converted and cast to the engine's Geometry3D type.
        com.torrerio.data.Geometry3D region = (com.torrerio.data.Geometry3D) CommontypesConversion.getUGOGeometry(geometry3D);
        return cutFill(componentName, resultProfileName, bEraseOrCoverData, needHaveIdenpoint,
                (grid, datasource, name) -> CalculationTerrain.cutFill(grid, region, datasource, name));
    }

    /**
     * 栅格上的填挖方：结果栅格存在同一数据源中（要求时覆盖同名的、建金字塔）；结果给出它与填挖的面积、体积。
     */
    private CutFillResult cutFill(String componentName, String resultName, boolean overwrite, boolean buildPyramid, CutFill run) {
        DatasetGrid grid = grid(componentName);
        Datasource datasource = grid.getDatasource();
        // The default name is "<grid>_cutFill", for example "DEM_cutFill".
        String name = resultName(datasource, resultName, overwrite, grid.getName() + "_cutFill");
        com.torrerio.analyst.spatialanalyst.CutFillResult ugoResult = run.run(grid, datasource, name);
        // The result grid is looked up by name only when the engine returned figures; a null
        // engine result leaves resultGrid null.
        Dataset resultGrid = ugoResult == null ? null : datasource.getDatasets().get(name);
        // Pyramids are built only on request, and only when the stored result is a grid.
        if (buildPyramid && resultGrid instanceof DatasetGrid) {
            ((DatasetGrid) resultGrid).buildPyramid();
        }
        // The null option makes the result a dataset name; a missing grid leaves the result fields
        // untouched.
        CutFillResult result = created(new CutFillResult(), resultGrid, null);
        // Areas and volumes are copied whenever the engine returned figures, whether or not the
        // dataset lookup found a grid.
        if (ugoResult != null) {
            result.cutArea = ugoResult.getCutArea();
            result.cutVolume = ugoResult.getCutVolume();
            result.fillArea = ugoResult.getFillArea();
            result.fillVolume = ugoResult.getFillVolume();
            result.remainderArea = ugoResult.getRemainderArea();
        }
        return result;
    }

    @Override
    public GeometrySpatialAnalystResult flood(String componentName, double height, Geometry region) {
        // Returns a geometry rather than a dataset; success follows from whether the engine
        // returned one.
        return geometryResult(CalculationTerrain.flood(grid(componentName), height, region(region)));
    }

    /** 地貌线的提取，结果存入给定名称的数据集。 */
    private interface PhysiognomyLine {
        /**
         * Returns the created line dataset, or null.
         */
        DatasetVector run(DatasetGrid grid, GeoRegion region, Datasource datasource, String name);
    }

    /** 山谷线：在区域（smoothness）内提取，结果存入目标数据源（fillProfile）中名为 Z_Value 的数据集，outComponentName 为 true 时覆盖同名的。 */
    @Override
    public DatasetSpatialAnalystResult extractValleyLine(String componentName, Geometry smoothness, String fillProfile, String Z_Value, boolean outComponentName) {
        return physiognomy(componentName, smoothness, fillProfile, Z_Value, outComponentName, "valleyLine", CalculationTerrain::extractValleyLine);
    }

    /** 山脊线：参数同山谷线。 */
    @Override
    public DatasetSpatialAnalystResult extractRidgeLine(String componentName, Geometry queryParameter, String fillProfile, String Z_Value, boolean outComponentName) {
        return physiognomy(componentName, queryParameter, fillProfile, Z_Value, outComponentName, "ridgeLine", CalculationTerrain::extractRidgeLine);
    }

    /** 在栅格上提取地貌线，结果存在目标数据源（未给出时为栅格所在的数据源）中。 */
    private DatasetSpatialAnalystResult physiognomy(String componentName, Geometry region, String targetDatasource, String resultName, boolean overwrite,
            String analysis, PhysiognomyLine extract) {
        DatasetGrid grid = grid(componentName);
        // A blank target datasource keeps the result beside the grid.
        Datasource datasource = StringUtils.isBlank(targetDatasource) ? grid.getDatasource() : datasource(targetDatasource);
        // The null option makes the result a dataset name; the default name is "<grid>_valleyLine"
        // or "<grid>_ridgeLine".
        return created(new DatasetSpatialAnalystResult(), extract.run(grid, region(region), datasource,
                resultName(datasource, resultName, overwrite, grid.getName() + "_" + analysis)), null);
    }

    /** 栅格代数运算：在区域内按表达式（outComponentName）运算，像素格式取组件所指的栅格的。 */
    @Override
    public DatasetSpatialAnalystResult executeMathAnalystExpression(String componentName, Geometry MathAnalyseParameter, boolean fillProfile, boolean Z_Value, String outComponentName, String resultDatasetName, boolean bEraseOrCoverData) {
        // Converted before onGrid resolves the grid and the result name.
        GeoRegion region = region(MathAnalyseParameter);
        // A return option is built from the name and the overwrite flag so onGrid can apply them;
        // the default name is "<grid>_math".
        return onGrid(new DatasetSpatialAnalystResult(), componentName, returnOption(resultDatasetName, bEraseOrCoverData), "math",
                (grid, datasource, name) -> MathAnalyst.execute(outComponentName, region, grid.getPixelFormat(), fillProfile, Z_Value, datasource, name));
    }

    private static GeoLineM route(Route route) {
        // The geometry must convert to a line with measures, or the cast fails.
        return (GeoLineM) CommontypesConversion.getUGOGeometry(route);
    }

    /** 路由数据集中 ID 为 routeId 的路由。 */
    private GeoLineM route(String datasourceName, String routeDatasetName, String routeId) {
        // routeId must parse as an int; otherwise Integer.parseInt throws NumberFormatException
        // before any query runs.
        Recordset recordset = UGCDataProvider.findVector(datasource(datasourceName), routeDatasetName).query(new int[] {Integer.parseInt(routeId)},
                CursorType.STATIC);
        try {
            // An unknown ID gives an empty recordset, which is reported as
            // IllegalArgumentException instead of returning null.
            if (recordset.isEOF()) {
                throw new IllegalArgumentException("the route " + routeId + " is not in " + routeDatasetName);
            }
            // The geometry is read before the finally block disposes the recordset.
            return (GeoLineM) recordset.getGeometry();
        } finally {
            recordset.dispose();
        }
    }

    private static GeometrySpatialAnalystResult locatePoint(GeoLineM route, double measure, double offset, boolean isIgnoreGap) {
        com.torrerio.data.Point2D point = route.getPointAtM(measure, offset, isIgnoreGap);
        // A null point from the engine gives a failed result instead of a point geometry.
        return geometryResult(point == null ? null : new GeoPoint(point));
    }

    @Override
    public GeometrySpatialAnalystResult locatePoint(Route route, double measure, double offset, boolean isIgnoreGap) {
        return locatePoint(route(route), measure, offset, isIgnoreGap);
    }

    @Override
    public GeometrySpatialAnalystResult locatePoint(String datasourceName, String routeDatasetName, String routeId, double measure, double offset, boolean isIgnoreGap) {
        return locatePoint(route(datasourceName, routeDatasetName, routeId), measure, offset, isIgnoreGap);
    }

    @Override
    public GeometrySpatialAnalystResult locateLine(Route route, double beginMeasure, double endMeasure) {
        // A null sub-curve from the engine gives a result with succeed false.
        return geometryResult(route(route).getSubCurveAtM(beginMeasure, endMeasure));
    }

    @Override
    public GeometrySpatialAnalystResult locateLine(String datasourceName, String routeDatasetName, String routeId, double beginMeasure, double endMeasure) {
        return geometryResult(route(datasourceName, routeDatasetName, routeId).getSubCurveAtM(beginMeasure, endMeasure));
    }

    @Override
    public RouteCalculateMeasureResult calculateMeasureAtPoint(Route route, Point2D point, double maxDistance, boolean isIgnoreGap) {
        RouteCalculateMeasureResult result = new RouteCalculateMeasureResult();
        result.measure = route(route).getMAtPoint(CommontypesConversion.getUGOPoint2D(point), maxDistance, isIgnoreGap);
        // Set without checking the returned measure.
        result.succeed = true;
        return result;
    }

    /**
     * 核密度：数据集（resultDatasetName，“数据集名@数据源名”）中的对象按字段（outDatasourceIdenpoint）的值计算密度，
     * 结果栅格存入目标数据源（data_kernelDensityOUT_ID）中名为 expression 的数据集，bEraseOrCoverData 为 true 时覆盖同名的。
     */
    @Override
    public DatasetSpatialAnalystResult kernelDensity(DensityAnalystParameterInput parameter, String resultDatasetName, String outDatasourceIdenpoint, String data_kernelDensityOUT_ID, String expression, boolean bEraseOrCoverData) {
        // The source is resolved from resultDatasetName, which must be in "dataset@datasource"
        // form.
        DatasetVector source = vector(resultDatasetName);
        Datasource datasource = datasource(data_kernelDensityOUT_ID);
        // Overwriting follows bEraseOrCoverData; the default name is "<source>_kernelDensity".
        String name = resultName(datasource, expression, bEraseOrCoverData, source.getName() + "_kernelDensity");
        com.torrerio.analyst.spatialanalyst.DensityAnalystParameter ugoParameter = CommontypesConversion.getUGODensityAnalystParameter(parameter);
        // Every record takes part, since no query parameter is passed.
        return created(new DatasetSpatialAnalystResult(), withRecords(source, null,
                records -> DensityAnalyst.kernelDensity(ugoParameter, records, outDatasourceIdenpoint, datasource, name)), null);
    }

    @Override
    public void dispose() {
        // Releases through UGCDataProvider, using the same workspace and map that validate filled.
        UGCDataProvider.release(workspace, listedDatasources, this);
        // Cleared so later calls no longer reach the released workspace.
        workspace = null;
    }
}
