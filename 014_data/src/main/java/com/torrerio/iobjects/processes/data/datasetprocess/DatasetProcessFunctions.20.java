package com.torrerio.iobjects.processes.data.datasetprocess;

import com.torrerio.analyst.spatialanalyst.AggregationType;
import com.torrerio.analyst.spatialanalyst.Generalization;
import com.torrerio.analyst.spatialanalyst.GeneralizeAnalyst;
import com.torrerio.analyst.spatialanalyst.SpatialGridCoding;
import com.torrerio.data.AggregatePolygonParameter;
import com.torrerio.data.Dataset;
import com.torrerio.data.DatasetGrid;
import com.torrerio.data.DatasetType;
import com.torrerio.data.DatasetVector;
import com.torrerio.data.Datasource;
import com.torrerio.data.Rectangle2D;
import com.torrerio.data.RegularizeMethod;
import com.torrerio.data.RegularizeParameter;
import com.torrerio.data.SteppedListener;
import com.torrerio.data.TextStyle;
import com.torrerio.data.Unit;
import com.torrerio.iobjects.processes.data.datasetprocess.mapGrid.MapGrid;
import com.torrerio.iobjects.processes.data.datasetprocess.mapGrid.MapGridParam;
import com.torrerio.iobjects.processes.data.datasetprocess.mapGrid.MapGridShape;
import com.torrerio.iobjects.processes.data.datasetprocess.mapGrid.MapGridType;
import com.torrerio.iobjects.processes.stepprovider.ObjectsEventSender;
import com.torrerio.iobjects.processes.utils.DatasourceAndDatasetNameBinder;
import com.torrerio.iobjects.processes.variables.AbstractDatasetVariable;
import com.torrerio.iobjects.processes.variables.DatasetPatcher;
import com.torrerio.iobjects.processes.variables.DatasetVectorPatcher;
import com.torrerio.iobjects.processes.variables.FieldInfoVariable;
import com.torrerio.realspace.spatialanalyst.SpatialGridCoding3D;
import com.torrerio.sps.core.workflow.IProcessVariableContextEditor;
import com.torrerio.sps.core.workflow.IProcessVariableContextHandler;
import com.torrerio.sps.core.workflow.IVariable;
import com.torrerio.sps.impl.annotated.AnnotatedStaticMethodProcessContext;
import com.torrerio.sps.impl.annotated.annotation.InputDef;
import com.torrerio.sps.impl.annotated.annotation.NamespaceDef;
import com.torrerio.sps.impl.annotated.annotation.OutputDef;
import com.torrerio.sps.impl.annotated.annotation.OutputMode;
import com.torrerio.sps.impl.annotated.annotation.ProcessDef;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Each annotated static method is exposed as one workflow process. Its namespace, name, inputs and
 * output come from the annotations. The trailing process context parameter carries no InputDef and
 * is used only to report progress.
 */
public class DatasetProcessFunctions {
    private static final Logger logger = LoggerFactory.getLogger(DatasetProcessFunctions.class);

    /**
     * Builds the static description of the "resultDataset" output before the process runs. It
     * starts from the "targetDataset" input, then adds field definitions cloned from the
     * "targetFields" input.
     */
    static class TargetFieldsCloneHandler implements IProcessVariableContextHandler {
        @Override
        public void handle(IProcessVariableContextEditor editor) {
            // Inheritance has to come first so that the output variable already exists as a copy
            // of the target dataset when the fields are cloned into it below.
            editor.inheritFromInput("resultDataset", "targetDataset");

            editor.editOutputVariable("resultDataset", it -> {
                if (it instanceof DatasetPatcher) {
                    IVariable srcDataset = editor.getProcessVariableContext().getInputVariable("targetFields");
                    DatasetVectorPatcher vectorPatcher = ((DatasetPatcher) it).getVectorPatcher();
                    // Field cloning needs a vector patcher. Non-vector dataset descriptions are
                    // left exactly as inherited.
                    if (vectorPatcher != null) {
                        // The null condition passes no filter on which fields are cloned; the
                        // clone also takes no further settings.
                        vectorPatcher.cloneFieldInfoByCondition(null, srcDataset);
                    }
                }
            });
        }
    }

    /**
     * Describes "resultDataset" as the "sourceDataset" input plus one new field. The field is
     * keyed by the fixed name "newField_VariableName".
     */
    static class NewFieldHandler implements IProcessVariableContextHandler {
        @Override
        public void handle(IProcessVariableContextEditor editor) {
            editor.inheritFromInput("resultDataset", "sourceDataset");

            editor.editOutputVariable("resultDataset", it -> {
                if (it instanceof DatasetPatcher) {
                    FieldInfoVariable fieldInfoVariable = ((DatasetPatcher) it).getVectorPatcher().newFieldInfo("newField_VariableName");
                    // Each property is bound as a reference to an input rather than a copied
                    // value. Later edits to fieldName, fieldType, fieldLength or fieldCaption
                    // therefore show up in the output description.
                    fieldInfoVariable.setFieldName(editor.newInputReference("fieldName"));
                    fieldInfoVariable.setFieldType(editor.newInputReference("fieldType"));
                    fieldInfoVariable.setMaxLength(editor.newInputReference("fieldLength"));
                    fieldInfoVariable.setCaption(editor.newInputReference("fieldCaption"));
                }
            });
        }
    }

    /**
     * The clip output copies the whole source dataset description. Unlike the other handlers there
     * is no inheritFromInput step, so nothing is copied when "srcDataset" is not an
     * AbstractDatasetVariable.
     */
    static class ClipResultHandler implements IProcessVariableContextHandler {
        @Override
        public void handle(IProcessVariableContextEditor editor) {
            editor.editOutputVariable("clipDatasetVectorResult", it -> {
                if (it instanceof DatasetPatcher) {
                    IVariable srcDataset = editor.getProcessVariableContext().getInputVariable("srcDataset");
                    if (srcDataset instanceof AbstractDatasetVariable) {
                        ((DatasetPatcher) it).cloneFromVariable((AbstractDatasetVariable) srcDataset);
                    }
                }
            });
        }
    }

    /**
     * Builds a map grid dataset in targetDatasource under targetDatasetName. The output binder
     * ties the result to those two inputs.
     */
    @NamespaceDef(
            namespace = "com.torrerio.datasetprocessing.vector",
            title = "Caption_MapMaking",
            description = "Caption_MapMaking")
    @ProcessDef(
            name = "mapGrid",
            caption = "Caption_MapGrid",
            description = "")
    @OutputDef(
            name = "resultDataset",
            caption = "public_p_resultDataset_cap",
            description = "public_p_resultDataset_cap",
            bindInputs = {"targetDatasource", "targetDatasetName"},
            binder = DatasourceAndDatasetNameBinder.class
    )
    static DatasetVector createMapGrid2(
            @InputDef(
                    name = "mapGridType",
                    caption = "Caption_MapGridType",
                    description = "Caption_MapGridType"
            ) MapGridType mapGridType,
            @InputDef(
                    name = "mapGridShape",
                    caption = "Caption_MapGridShape",
                    description = "Caption_MapGridShape"
            ) MapGridShape mapGridShape,
            @InputDef(
                    name = "rangeDataset",
                    caption = "Caption_RangeDataset",
                    description = "Caption_RangeDataset",
                    isRequired = false
            ) Dataset rangeDataset,
            @InputDef(
                    name = "userRange",
                    caption = "Caption_MapGridRange",
                    description = "Caption_MapGridRange",
                    isRequired = false
            ) Rectangle2D userRange,
            @InputDef(
                    name = "cellWidth",
                    caption = "Caption_ColumnWidth",
                    description = "Caption_ColumnWidth"
            ) double cellWidth,
            @InputDef(
                    name = "cellHeight",
                    caption = "Caption_RowHeight",
                    description = "Caption_RowHeight"
            ) double cellHeight,
            @InputDef(
                    name = "cellLonLatWidth",
                    caption = "Caption_ColumnWidth",
                    description = "Caption_ColumnWidth"
            ) double cellLonLatWidth,
            @InputDef(
                    name = "cellLonLatHeight",
                    caption = "Caption_RowHeight",
                    description = "Caption_RowHeight"
            ) double cellLonLatHeight,
            @InputDef(
                    name = "columnCount",
                    caption = "Caption_ColumnCount",
                    description = "Caption_ColumnCount"
            ) int columnCount,
            @InputDef(
                    name = "rowCount",
                    caption = "Caption_RowCount",
                    description = "Caption_RowCount"
            ) int rowCount,
            @InputDef(
                    name = "smooth",
                    caption = "Caption_Smooth",
                    description = "Caption_Smooth"
            ) int smooth,
            @InputDef(
                    name = "datasetType",
                    caption = "Caption_DatasetType",
                    description = "Caption_DatasetType",
                    isRequired = false
            ) DatasetType datasetType,
            @InputDef(
                    name = "targetDatasource",
                    caption = "Caption_TargetDatasource",
                    description = "Caption_TargetDatasource"
            ) Datasource targetDatasource,
            @InputDef(
                    name = "targetDatasetName",
                    caption = "Caption_TargetDatasetName",
                    description = "Caption_TargetDatasetName"
            ) String targetDatasetName,
            @InputDef(
                    name = "showLabel",
                    caption = "Caption_ShowLabel",
                    description = "Caption_ShowLabel",
                    isRequired = false
            ) boolean showLabel,

            @InputDef(
                    name = "labelStyle",
                    caption = "",
                    description = "Description_LabelStyle",
                    isRequired = false
            ) TextStyle labelStyle,
            @InputDef(
                    name = "showMajorDivision",
                    caption = "Caption_MajorDivision",
                    description = "Caption_MajorDivision",
                    isRequired = false
            ) boolean showMajorDivision,
            AnnotatedStaticMethodProcessContext processContext) {
        DatasetVector datasetVector = null;
        try {
            // All settings go into a MapGridParam, and MapGrid does the actual work. This method
            // only picks which inputs feed each setting.
            MapGridParam param = new MapGridParam();
            param.setGridType(mapGridType);
            param.setGridShape(mapGridShape);
            param.setShowGrid(showLabel);
            param.setShowMajorDivision(showMajorDivision);
            param.setLabelStyle(labelStyle);
            // userRange, when given, wins over rangeDataset. rangeDataset is read only when
            // userRange is null, so at least one of the two optional inputs has to be supplied.
            if (userRange != null) {
                param.setBounds(userRange);
            } else {
                param.setBounds(rangeDataset.getBounds());
            }

            // Line counts and cell sizes are both always set; MapGrid decides which of them shapes
            // the grid.
            param.setColumnLineCount(columnCount);
            param.setRowLineCount(rowCount);

            // Only KM_GRID uses the plain cell width and height. Every other grid type takes the
            // longitude/latitude pair instead, even though all four values are always passed as
            // inputs.
            param.setCellWidth(mapGridType == MapGridType.KM_GRID ? cellWidth : cellLonLatWidth);
            param.setCellHeight(mapGridType == MapGridType.KM_GRID ? cellHeight : cellLonLatHeight);
            param.setSmoothness(smooth);

            MapGrid mapGrid = new MapGrid(param);
            // datasetType is optional and is passed on unchanged, possibly as null.
            datasetVector = mapGrid.createMapGrid(datasetType, targetDatasource, targetDatasetName);

        } catch (Exception e) {
            throw e;
        }

        return datasetVector;
    }

    /**
     * Resamples a raster by the integer scale factor, combining cells with the chosen aggregation
     * type. The result is created in resultDatasource under resultDatasetName.
     */
    @NamespaceDef(
            namespace = "com.torrerio.datasetprocessing.raster",
            title = "Title_Raster",
            description = "Description_Raster")
    @ProcessDef(
            name = "aggregate",
            caption = "Caption_Aggregate",
            description = "Caption_Aggregate")
    @OutputDef(
            name = "resultDataset",
            caption = "public_p_resultDataset_cap",
            description = "public_p_resultDataset_cap",
            bindInputs = {"resultDatasource", "resultDatasetName"},
            binder = DatasourceAndDatasetNameBinder.class
    )
    static DatasetGrid aggregateRaster(
            @InputDef(
                    name = "sourceDataset",
                    caption = "SourceDatasetGrid",
                    description = "SourceDatasetGrid"
            ) DatasetGrid atasetGrid,
            @InputDef(
                    name = "scale",
                    caption = "Caption_Scale",
                    description = "Description_Scale"
            ) int scale,
            @InputDef(
                    name = "aggregationType",
                    caption = "Caption_AggregationType",
                    description = "Caption_AggregationType"
            ) AggregationType aggregationType,
            @InputDef(
                    name = "isExpanded",
                    caption = "Caption_Expanded",
                    description = "Caption_Expanded"
            ) boolean isExpanded,
            @InputDef(
                    name = "isIgnoreNoValue",
                    caption = "Caption_IgnoreNoValue",
                    description = "Caption_IgnoreNoValue"
            ) boolean isIgnoreNoValue,
            @InputDef(
                    name = "resultDatasource",
                    caption = "Caption_TargetDatasource",
                    description = "Description_TargetDatasource"
            ) Datasource resultDatasource,
            @InputDef(
                    name = "resultDatasetName",
                    caption = "Caption_TargetDatasetName",
                    description = "Description_TargetDatasetName"
            ) String resultDatasetName,
            AnnotatedStaticMethodProcessContext processContext
    ) {
        // A fresh ObjectsEventSender per call forwards the analyst's step events to this process
        // context as progress.
        return GeneralizeAnalyst.aggregate(atasetGrid, scale, aggregationType, isExpanded, isIgnoreNoValue, resultDatasource, resultDatasetName, new SteppedListener[]{ new ObjectsEventSender(processContext)});
    }

    /**
     * Regularizes building outlines from sourceDatasetVector into a new dataset in
     * targetDatasource. When isAttributeRetained is true, the source attributes are carried over.
     */
    @NamespaceDef(
            namespace = "com.torrerio.datasetprocessing.vector",
            title = "Title_Vector",
            description = "Description_Vector")
    @ProcessDef(
            name = "regularizeBuildingFootprint",
            caption = "Caption_Regularize_Building_Footprint",
            description = "Description_Regularize_Building_Footprint")
    @OutputDef(
            name = "resultDatasetVector",
            caption = "public_p_resultDataset_cap",
            description = "public_p_resultDataset_cap",
            bindInputs = {"targetDatasource", "targetDatasetName"},
            binder = DatasourceAndDatasetNameBinder.class)
    static DatasetVector regularizeBuildingFootprints(
            @InputDef(
                    name = "sourceDatasetVector",
                    caption = "SourceDataset",
                    description = "SourceDataset"
            ) DatasetVector sourceDatasetVector,
            @InputDef(
                    name = "targetDatasource",
                    caption = "Caption_TargetDatasource",
                    description = "Description_TargetDatasource"
            ) Datasource targetDatasource,
            @InputDef(
                    name = "targetDatasetName",
                    caption = "Caption_TargetDatasetName",
                    description = "Description_TargetDatasetName"
            ) String targetDatasetName,
            @InputDef(
                    name = "regularizeMethod",
                    caption = "Caption_regularizeMethod",
                    isRequired = false,
                    defaultValue = "ANYANGLE",
                    description = "Description_regularizeMethod"
            ) RegularizeMethod regularizeMethod,
            @InputDef(
                    name = "offsetDistance",
                    caption = "Caption_offsetDistance",
                    defaultValue = "0",
                    isRequired = false,
                    description = "Description_offsetDistance"
            ) double offsetDistance,
            @InputDef(
                    name = "unit",
                    caption = "Caption_Unit",
                    defaultValue = "METER",
                    isRequired = false,
                    description = "Caption_Unit"
            ) Unit unit,
            @InputDef(
                    name = "minArea",
                    caption = "Caption_minArea",
                    defaultValue = "0",
                    isRequired = false,
                    description = "Description_minArea"
            ) double minArea,
            @InputDef(
                    name = "minHoleArea",
                    caption = "Caption_minHoleArea",
                    defaultValue = "0",
                    isRequired = false,
                    description = "Description_minHoleArea"
            ) double minHoleArea,
            @InputDef(
                    name = "isAttributeRetained",
                    caption = "Caption_isAttributeRetained",
                    defaultValue = "false",
                    isRequired = false,
                    description = "Description_isAttributeRetained"
            ) boolean isAttributeRetained,
            AnnotatedStaticMethodProcessContext processContext
    ) {
        // The annotation defaults give an ANYANGLE method, a zero offset in meters, and zero
        // minimum areas.
        RegularizeParameter regularizeParameter = new RegularizeParameter();
        regularizeParameter.setRegularizeMethod(regularizeMethod);
        regularizeParameter.setOffsetDistance(offsetDistance);
        // The unit applies to offsetDistance only; minArea and minHoleArea are set without a unit
        // here.
        regularizeParameter.setOffsetDistanceUnit(unit);
        regularizeParameter.setMinArea(minArea);
        regularizeParameter.setMinHoleArea(minHoleArea);
        return Generalization.regularizeBuildingFootprint(sourceDatasetVector, targetDatasource, targetDatasetName, regularizeParameter, isAttributeRetained, new SteppedListener[]{ new ObjectsEventSender(processContext)});
    }

    /**
     * Merges nearby polygons of sourceDatasetVector into a new dataset in targetDatasource under
     * targetDatasetName.
     */
    @NamespaceDef(
            namespace = "com.torrerio.datasetprocessing.vector",
            title = "Title_Vector",
            description = "Description_Vector")
    @ProcessDef(
            name = "aggregatePolygon",
            caption = "Caption_Aggregate_Polygon",
            description = "Description_Aggregate_Polygon")
    @OutputDef(
            name = "resultDatasetVector",
            caption = "public_p_resultDataset_cap",
            description = "public_p_resultDataset_cap",
            bindInputs = {"targetDatasource", "targetDatasetName"},
            binder = DatasourceAndDatasetNameBinder.class)
    static DatasetVector aggregatePolygons(
            @InputDef(
                    name = "sourceDatasetVector",
                    caption = "SourceDataset",
                    description = "SourceDataset"
            ) DatasetVector sourceDatasetVector,
            @InputDef(
                    name = "targetDatasource",
                    caption = "Caption_TargetDatasource",
                    description = "Description_TargetDatasource"
            ) Datasource targetDatasource,
            @InputDef(
                    name = "targetDatasetName",
                    caption = "Caption_TargetDatasetName",
                    description = "Description_TargetDatasetName"
            ) String targetDatasetName,
            @InputDef(
                    name = "distance",
                    caption = "Caption_distance",
                    defaultValue = "0",
                    isRequired = false,
                    description = "Description_distance"
            ) double distance,
            @InputDef(
                    name = "unit",
                    caption = "Caption_Unit",
                    defaultValue = "METER",
                    isRequired = false,
                    description = "Caption_Unit"
            ) Unit unit,
            @InputDef(
                    name = "minArea",
                    caption = "Caption_minArea",
                    defaultValue = "0",
                    isRequired = false,
                    description = "Description_minArea"
            ) double minArea,
            @InputDef(
                    name = "minHoleArea",
                    caption = "Caption_minHoleArea",
                    defaultValue = "0",
                    isRequired = false,
                    description = "Description_minHoleArea"
            ) double minHoleArea,
            @InputDef(
                    name = "aggregateField",
                    isRequired = false,
                    caption = "Caption_aggregateField",
                    description = "Description_aggregateField"
            ) String aggregateField,
            AnnotatedStaticMethodProcessContext processContext
    ) {
        AggregatePolygonParameter aggregatePolygonParameter = new AggregatePolygonParameter();
        aggregatePolygonParameter.setDistance(distance);
        // The unit qualifies the distance only; both minimum areas are passed as plain numbers.
        aggregatePolygonParameter.setDistanceUnit(unit);
        aggregatePolygonParameter.setMinArea(minArea);
        aggregatePolygonParameter.setMinHoleArea(minHoleArea);
        // aggregateField is optional, so null can be passed through here.
        aggregatePolygonParameter.setAggregateFeild(aggregateField);
        return Generalization.aggregatePolygons(sourceDatasetVector, targetDatasource, targetDatasetName, aggregatePolygonParameter, new SteppedListener[]{ new ObjectsEventSender(processContext)});
    }

    /**
     * Marked deprecated in its ProcessDef but still runs. It splits the source regions by
     * splitDataset into resultDatasource under resultDatasetName.
     */
    @NamespaceDef(
            namespace = "com.torrerio.datasetprocessing.vector",
            title = "Title_Vector",
            description = "Description_Vector")
    @ProcessDef(
            name = "regionSplit",
            caption = "Caption_regionSplit",
            description = "Caption_regionSplit",
            isDeprecated = true)
    @OutputDef(
            name = "regionSplitResult",
            caption = "Caption_regionSplitDatasource",
            description = "Caption_regionSplitDatasource",
            bindInputs = {"resultDatasource", "resultDatasetName"},
            binder = DatasourceAndDatasetNameBinder.class)
    static DatasetVector splitRegions(
            @InputDef(
                    name = "sourceDataset",
                    caption = "SourceDataset",
                    description = "SourceDataset"
            ) DatasetVector sourceDataset,
            @InputDef(
                    name = "splitDataset",
                    caption = "Caption_SplitDataset",
                    description = "Description_SplitDataset"
            ) DatasetVector splitDataset,
            @InputDef(
                    name = "resultDatasource",
                    caption = "Caption_TargetDatasource",
                    description = "Description_TargetDatasource"
            ) Datasource resultDatasource,
            @InputDef(
                    name = "resultDatasetName",
                    caption = "Caption_TargetDatasetName",
                    description = "Description_TargetDatasetName"
            ) String resultDatasetName,
            @InputDef(
                    name = "updateFields",
                    caption = "Caption_SettingFields",
                    isRequired = false,
                    description = "Caption_SettingFields"
            ) String[] updateFields,
            @InputDef(
                    name = "isMerge",
                    defaultValue = "true",
                    caption = "Caption_isMerge",
                    description = "Caption_isMerge"
            ) boolean isMerge,
            @InputDef(
                    name = "minArea",
                    caption = "Caption_minAreaSetting",
                    description = "Caption_minAreaSetting"
            ) double minArea,
            AnnotatedStaticMethodProcessContext processContext
    ) {
        // SplitCalculation keeps its stepped listeners statically, so the progress sender is
        // registered only for this call and only when a process context exists. It wraps the
        // context's running listener, while the other processes here build ObjectsEventSender from
        // the context itself.
        ObjectsEventSender objectsEventSender = processContext == null ? null : new ObjectsEventSender(processContext.getAnnotatedRunningListener());
        try {
            Optional.ofNullable(objectsEventSender).ifPresent(SplitCalculation::addSteppedListener);
            // start takes the split dataset before the source dataset, the reverse of this
            // method's parameter order. Keep the argument order as written when editing.
            // updateFields is optional and may arrive as null.
            return new SplitCalculation().start(resultDatasource, resultDatasetName, splitDataset, sourceDataset, minArea, updateFields, isMerge);
        } finally {
            // Removal sits in finally so the static listener is dropped even when start throws.
            // Otherwise a later split would keep reporting progress into this finished process.
            Optional.ofNullable(objectsEventSender).ifPresent(SplitCalculation::removeSteppedListener);
        }
    }

    /**
     * Both the 2D and 3D vector types are accepted here. asynchronizable = false on the input
     * keeps the dataset from being fed asynchronously, since the encoder writes into it in place.
     */
    @NamespaceDef(
            namespace = "com.torrerio.datasetprocessing.vector",
            title = "Title_Vector",
            description = "Description_Vector")
    @ProcessDef(
            name = "geoSOTEncode",
            caption = "Caption_GeoSOTEncode",
            description = "Description_GeoSOTEncode")
    @OutputDef(
            name = "resultDataset",
            caption = "public_p_resultDataset_cap",
            description = "public_p_resultDataset_cap",
            outputMode = OutputMode.CHANGE)
    static DatasetVector encodeGeoSOT(
            @InputDef(
                    name = "sourceDataset",
                    meta = "supportType={POINT,LINE,REGION,POINT3D,LINE3D,REGION3D,MODEL}",
                    caption = "SourceDataset",
                    description = "SourceDataset",
                    asynchronizable = false
            ) DatasetVector sourceDataset,
            @InputDef(
                    name = "codeFieldName",
                    defaultValue = "GeoSOT_2D_Code",
                    caption = "Caption_2DCodeFieldName",
                    description = "Caption_2DCodeFieldName")
                    String codeFieldName,
            AnnotatedStaticMethodProcessContext processContext
    ) {
        // The codes are written into sourceDataset itself, which is why the output is declared
        // OutputMode.CHANGE and the same dataset is returned. A false result from the encoder
        // gives a null output rather than an exception.
        if (SpatialGridCoding.geoSOTEncode(sourceDataset, codeFieldName, new SteppedListener[]{ new ObjectsEventSender(processContext)})) {
            return sourceDataset;
        } else {
            return null;
        }
    }

    /**
     * Only 3D vector types and models are accepted, unlike the 2D encoder, which also takes plain
     * points, lines and regions.
     */
    @NamespaceDef(
            namespace = "com.torrerio.datasetprocessing.vector",
            title = "Title_Vector",
            description = "Description_Vector")
    @ProcessDef(
            name = "geoSOTEncode3D",
            caption = "Caption_GeoSOTEncode3D",
            description = "Description_GeoSOTEncode3D")
    @OutputDef(
            name = "resultDataset",
            caption = "public_p_resultDataset_cap",
            description = "public_p_resultDataset_cap",
            outputMode = OutputMode.CHANGE)
    static DatasetVector encodeGeoSOT3D(
            @InputDef(
                    name = "sourceDataset",
                    meta = "supportType={POINT3D,LINE3D,REGION3D,MODEL}",
                    caption = "SourceDataset",
                    description = "SourceDataset",
                    asynchronizable = false
            ) DatasetVector sourceDataset,
            @InputDef(
                    name = "codeFieldName",
                    defaultValue = "GeoSOT_2D_Code",
                    caption = "Caption_2DCodeFieldName",
                    description = "Caption_2DCodeFieldName")
                    String codeFieldName,
            @InputDef(
                    name = "hCodeFieldName",
                    defaultValue = "GeoSOT_H_Code",
                    caption = "Caption_HCodeFieldName",
                    description = "Caption_HCodeFieldName")
                    String hcodeFieldName,
            AnnotatedStaticMethodProcessContext processContext
    ) {
        // The 3D encoder writes two fields into the source dataset, the plane code under
        // codeFieldName and the height code under hcodeFieldName. Both defaults differ, so the two
        // fields stay distinct unless a caller passes the same name twice.
        if (SpatialGridCoding3D.geoSOTEncode(sourceDataset, codeFieldName, hcodeFieldName, new SteppedListener[]{ new ObjectsEventSender(processContext)})) {
            return sourceDataset;
        } else {
            return null;
        }
    }

    /**
     * Writes entity codes into sourceDataset's codeFieldName field in place. It shares the CHANGE
     * output mode and null-on-failure rule of the GeoSOT encoders.
     */
    @NamespaceDef(
            namespace = "com.torrerio.datasetprocessing.vector",
            title = "Title_Vector",
            description = "Description_Vector")
    @ProcessDef(
            name = "geoEntityEncode",
            caption = "Caption_GeoEntityEncode",
            description = "Description_GeoEntityEncode")
    @OutputDef(
            name = "resultDataset",
            caption = "public_p_resultDataset_cap",
            description = "public_p_resultDataset_cap",
            outputMode = OutputMode.CHANGE)
    static DatasetVector encodeGeoEntity(
            @InputDef(
                    name = "sourceDataset",
                    meta = "supportType={POINT,LINE,REGION,POINT3D,LINE3D,REGION3D,MODEL}",
                    caption = "SourceDataset",
                    description = "SourceDataset",
                    asynchronizable = false
            ) DatasetVector sourceDataset,
            @InputDef(
                    name = "codeFieldName",
                    defaultValue = "GeoEntity_2D_Code",
                    caption = "Caption_2DCodeFieldName",
                    description = "Caption_2DCodeFieldName")
                    String codeFieldName,
            AnnotatedStaticMethodProcessContext processContext
    ) {
        // On success the modified input dataset itself is the output; on failure the output is
        // null.
        if (SpatialGridCoding.geoEntityEncode(sourceDataset, codeFieldName, new SteppedListener[]{ new ObjectsEventSender(processContext)})) {
            return sourceDataset;
        } else {
            return null;
        }
    }

    /**
     * 3D entity encoding writes a single code field; its default name is GeoEntity_3D_Code.
     */
    @NamespaceDef(
            namespace = "com.torrerio.datasetprocessing.vector",
            title = "Title_Vector",
            description = "Description_Vector")
    @ProcessDef(
            name = "geoEntityEncode3D",
            caption = "Caption_GeoEntityEncode3D",
            description = "Description_GeoEntityEncode3D")
    @OutputDef(
            name = "resultDataset",
            caption = "public_p_resultDataset_cap",
            description = "public_p_resultDataset_cap",
            outputMode = OutputMode.CHANGE)
    static DatasetVector encodeGeoEntity3D(
            @InputDef(
                    name = "sourceDataset",
                    meta = "supportType={POINT3D,LINE3D,REGION3D,MODEL}",
                    caption = "SourceDataset",
                    description = "SourceDataset",
                    asynchronizable = false
            ) DatasetVector sourceDataset,
            @InputDef(
                    name = "codeFieldName",
                    defaultValue = "GeoEntity_3D_Code",
                    caption = "Caption_3DCodeFieldName",
                    description = "Caption_3DCodeFieldName")
                    String codeFieldName,
            AnnotatedStaticMethodProcessContext processContext
    ) {
        // On success the same dataset comes back with its new field; on failure the output is
        // null.
        if (SpatialGridCoding3D.geoEntityEncode(sourceDataset, codeFieldName, new SteppedListener[]{ new ObjectsEventSender(processContext)})) {
            return sourceDataset;
        } else {
            return null;
        }
    }
}
