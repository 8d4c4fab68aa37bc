package com.torrerio.iobjects.processes.typeConversion;

import cn.hutool.core.util.NumberUtil;
import com.torrerio.data.CursorType;
import com.torrerio.data.DatasetType;
import com.torrerio.data.DatasetVector;
import com.torrerio.data.DatasetVectorInfo;
import com.torrerio.data.Datasource;
import com.torrerio.data.FieldInfo;
import com.torrerio.data.FieldInfos;
import com.torrerio.data.FieldType;
import com.torrerio.data.GeoLine;
import com.torrerio.data.GeoPoint;
import com.torrerio.data.GeoRegion;
import com.torrerio.data.GeoRegion3D;
import com.torrerio.data.Geometry;
import com.torrerio.data.Point2D;
import com.torrerio.data.Point2Ds;
import com.torrerio.data.Point3D;
import com.torrerio.data.Point3Ds;
import com.torrerio.data.QueryParameter;
import com.torrerio.data.Recordset;
import com.torrerio.data.SteppedListener;
import com.torrerio.data.topology.ArcAndVertexFilterMode;
import com.torrerio.data.topology.TopologyProcessing;
import com.torrerio.data.topology.TopologyProcessingOptions;
import com.torrerio.iobjects.common.utils.LoggerUtils;
import com.torrerio.iobjects.processes.stepprovider.DefaultEventSender;
import com.torrerio.iobjects.processes.stepprovider.ObjectsEventSender;
import com.torrerio.iobjects.processes.utils.DatasourceAndDatasetNameBinder;
import com.torrerio.iobjects.processes.utils.RecordsetUtilities;
import com.torrerio.iobjects.processes.utils.StringUtils;
import com.torrerio.iobjects.processes.variables.DatasetFeatureVariable;
import com.torrerio.iobjects.processes.variables.DatasetPatcher;
import com.torrerio.iobjects.processes.variables.DatasetVariable;
import com.torrerio.iobjects.processes.variables.DatasetVectorPatcher;
import com.torrerio.iobjects.processes.variables.DatasetVectorVariable;
import com.torrerio.sps.core.workflow.IProcessVariableContextEditor;
import com.torrerio.sps.core.workflow.IProcessVariableContextHandler;
import com.torrerio.sps.core.workflow.IVariable;
import com.torrerio.sps.impl.annotated.AnnotatedStaticMethodProcessContext;
import com.torrerio.sps.impl.annotated.annotation.InputDef;
import com.torrerio.sps.impl.annotated.annotation.NamespaceDef;
import com.torrerio.sps.impl.annotated.annotation.OutputDef;
import com.torrerio.sps.impl.annotated.annotation.ProcessDef;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class TypeConversionProcesses {

	/**
	 * Copies the source dataset's field definitions onto the output dataset. It does nothing
	 * unless the output is a DatasetPatcher and the "sourceDataset" input holds a vector feature
	 * variable.
	 */
	static class CadToModelHandler implements IProcessVariableContextHandler{
		@Override
		public void handle(IProcessVariableContextEditor context) {
			context.editOutputVariable("resultDataset", (datasetPatcher) -> {
				if (!(datasetPatcher instanceof DatasetPatcher)){
					return;
				}
				
				final DatasetVectorPatcher vectorPatcher = ((DatasetPatcher) datasetPatcher).getVectorPatcher();
				IVariable sourceDatasetInput = context.getProcessVariableContext().getInputVariable("sourceDataset");
				if (!(sourceDatasetInput instanceof DatasetVariable)){
					return;
				}
				final DatasetFeatureVariable featureVariable = ((DatasetVariable) sourceDatasetInput).getFeatureVariable();
				if (!(featureVariable instanceof DatasetVectorVariable)){
					return;
				}
				
				vectorPatcher.cloneFieldInfos((DatasetVectorVariable) featureVariable);
			});
		}
		
	}
	
	/**
	 * Records are committed in batches of this size, so at most this many additions are held in
	 * memory between commits.
	 */
	private static final int BATCH_SIZE = 2000;
	private static final Logger LOGGER;
	static {
		LOGGER = LoggerFactory.getLogger(TypeConversionProcesses.class);
	}

	@NamespaceDef(namespace = "com.torrerio.typeConversion.2D3D", title = "Title_2D3DInterconversion", description = "Description_2D3DInterconversion")
	@ProcessDef(name = "region2Dto3D", variableHandler = CadToModelHandler.class, caption = "Caption_Region2Dto3D", description = "Caption_Region2Dto3D")
	@OutputDef(name = "resultDataset", caption = "Caption_DatasetRegion3D", description = "Caption_DatasetRegion3D", meta = "supportType={REGION3D}", bindInputs = { "resultDatasource",
			"resultDatasetName" }, binder = DatasourceAndDatasetNameBinder.class)
	static DatasetVector region2Dto3D(
			@InputDef(name = "sourceDataset", caption = "Caption_DatasetRegion2D", description = "Caption_DatasetRegion2D", meta = "supportType={REGION}") DatasetVector sourceDataset,
			@InputDef(name = "zCoordinate", caption = "Caption_ZCoordinate", description = "Caption_ZCoordinate") String zCoordinate,
			@InputDef(name = "resultDatasource", caption = "Caption_TargetDatasource", description = "Caption_TargetDatasource") Datasource resultDatasource,
			@InputDef(name = "resultDatasetName", caption = "Caption_TargetDatasetName", description = "Description_TargetDatasetName", isRequired = false) String resultDatasetName,
			AnnotatedStaticMethodProcessContext context) {
		// The output dataset exists from here on. The error paths below return null but do not
		// delete it.
		DatasetVector resultDataset = createOutputDataset(sourceDataset, DatasetType.REGION3D, resultDatasource, resultDatasetName);
		if (null == resultDataset)
			return null;
		Recordset sourceRecordset = null;
		Recordset resultRecordset = null;
		try {
			resultRecordset = resultDataset.getRecordset(false, CursorType.DYNAMIC);
			// Batch mode must be set up before the first addNew, because every addition below goes
			// through this batch.
			resultRecordset.getBatch().setMaxRecordCount(BATCH_SIZE);
			resultRecordset.getBatch().begin();
			sourceRecordset = sourceDataset.getRecordset(false, CursorType.STATIC);
			FieldInfos fieldInfos = sourceRecordset.getFieldInfos();
			sourceRecordset.moveFirst();
			DefaultEventSender objectsEventSender = new DefaultEventSender(context);
			int count = sourceRecordset.getRecordCount();
			int current = 0;
			// Cancelling stops the loop, but the batch update after it still commits every record
			// added so far.
			while (!sourceRecordset.isEOF() && !objectsEventSender.isCancel()) {
				Geometry geometry = null;
				try {
					geometry = sourceRecordset.getGeometry();
					Map<String, Object> values = buildFieldValues(resultDataset, fieldInfos, RecordsetUtilities.getFieldValuesIgnoreCase(sourceRecordset));

					// Non-region geometries add no record, but they still count toward progress so
					// the fired totals reach the record count.
					if (geometry instanceof GeoRegion) {
						GeoRegion geoRegion = (GeoRegion) geometry;
						// If zCoordinate names a field, each record takes its own Z from that
						// field. Otherwise zCoordinate is read as one constant for all records.
						// Either way, a null or non-numeric value leaves Z at 0.0. For example,
						// "12.5" that is not a field name puts every vertex at Z 12.5.
						double zValue = 0.0;
						//区域插值
						if (sourceRecordset.getFieldInfos().indexOf(zCoordinate) > -1){
							Object zCoordinateObj = sourceRecordset.getFieldValue(zCoordinate);
							if (zCoordinateObj != null && NumberUtil.isNumber(zCoordinateObj.toString())){
								zValue = NumberUtil.parseNumber(zCoordinateObj.toString()).doubleValue();
							}
						}else {
							//常值插值
							if (NumberUtil.isNumber(zCoordinate)){
								zValue = NumberUtil.parseNumber(zCoordinate).doubleValue();
							}
						}

						GeoRegion3D geoRegion3D = new GeoRegion3D();
						// Each 2D part becomes one 3D part with the same vertex order, so holes
						// and islands keep their structure.
						for (int i = 0; i < geoRegion.getPartCount(); i++){
							Point2Ds point2DS = geoRegion.getPart(i);
							Point3Ds point3Ds = new Point3Ds();
							for (int j = 0; j < point2DS.getCount(); j ++){
								point3Ds.add(new Point3D(point2DS.getItem(j).getX(),point2DS.getItem(j).getY(),zValue));
							}
							geoRegion3D.addPart(point3Ds);
						}
						resultRecordset.addNew(geoRegion3D, values);
						geoRegion3D.dispose();
						geoRegion.dispose();
					}
				} finally {
					if (geometry != null)
						geometry.dispose();
				}
				objectsEventSender.fire(count, ++current);
				sourceRecordset.moveNext();
			}
			// This flushes the last partial batch. Without it, up to BATCH_SIZE - 1 trailing
			// records would not be written.
			resultRecordset.getBatch().update();
			return resultDataset;
		} catch (Exception e) {
			// Any failure leaves the output partly written. The caller only sees null.
			LOGGER.error(e.getMessage(), e);
			return null;
		} finally {
			// Source and result recordsets are closed and disposed whether the method succeeded or
			// not.
			if (null != sourceRecordset) {
				sourceRecordset.close();
				sourceRecordset.dispose();
			}
			if (null != resultRecordset) {
				resultRecordset.close();
				resultRecordset.dispose();
			}
		}
	}

	@NamespaceDef(namespace = "com.torrerio.typeConversion.2D3D", title = "Title_2D3DInterconversion", description = "Description_2D3DInterconversion")
	@ProcessDef(name = "region3Dto2D", variableHandler = Region3Dto2DHandler.class, caption = "Caption_Region3Dto2D", description = "Caption_Region3Dto2D")
	@OutputDef(name = "resultDataset", caption = "Caption_DatasetRegion2D", description = "Caption_DatasetRegion2D", meta = "supportType={REGION}", bindInputs = { "resultDatasource",
			"resultDatasetName" }, binder = DatasourceAndDatasetNameBinder.class)
	static DatasetVector region3Dto2D(
			@InputDef(name = "sourceDataset", caption = "Caption_DatasetRegion3D", description = "Caption_DatasetRegion3D", meta = "supportType={REGION3D}") DatasetVector sourceDataset,
			@InputDef(name = "resultDatasource", caption = "Caption_TargetDatasource", description = "Caption_TargetDatasource") Datasource resultDatasource,
			@InputDef(name = "resultDatasetName", caption = "Caption_TargetDatasetName", description = "Description_TargetDatasetName", isRequired = false) String resultDatasetName,
			AnnotatedStaticMethodProcessContext context) {
		DatasetVector resultDataset = createOutputDataset(sourceDataset, DatasetType.REGION, resultDatasource, resultDatasetName);
		if (null == resultDataset)
			return null;
		Recordset sourceRecordset = null;
		Recordset resultRecordset = null;
		try {
			//新增高程字段
			String zValueFieldName = "zValue";
			// Picks a Z field name that does not clash with a copied source field, trying
			// "zValue", then "zValue_1", then "zValue_2", and so on.
			String zValueName = zValueFieldName;
			int index = 0;
			while (resultDataset.getFieldInfos().indexOf(zValueName) > 0){
				index ++;
				zValueName = zValueFieldName + "_" + index;
			}
			FieldInfo fieldInfo = new FieldInfo();
			fieldInfo.setName(zValueName);
			fieldInfo.setCaption(zValueName);
			fieldInfo.setDefaultValue("0");
			fieldInfo.setType(FieldType.DOUBLE);
			// The field is required with default "0", so every record has a value in it.
			fieldInfo.setRequired(true);
			// The field must be added before the result recordset is opened, so the recordset's
			// schema includes it.
			resultDataset.getFieldInfos().add(fieldInfo);
			fieldInfo.dispose();
			resultRecordset = resultDataset.getRecordset(false, CursorType.DYNAMIC);
			resultRecordset.getBatch().setMaxRecordCount(BATCH_SIZE);
			resultRecordset.getBatch().begin();
			sourceRecordset = sourceDataset.getRecordset(false, CursorType.STATIC);
			FieldInfos fieldInfos = sourceRecordset.getFieldInfos();
			sourceRecordset.moveFirst();
			DefaultEventSender objectsEventSender = new DefaultEventSender(context);
			int count = sourceRecordset.getRecordCount();
			int current = 0;
			while (!sourceRecordset.isEOF() && !objectsEventSender.isCancel()) {
				Geometry geometry = null;
				try {
					geometry = sourceRecordset.getGeometry();

					if (geometry instanceof GeoRegion3D) {
						GeoRegion3D geoRegion3D = (GeoRegion3D) geometry;
						GeoRegion geoRegion = new GeoRegion();
						double valueZSum = 0;
						int count3D = 0;
						// Z values are summed over every vertex of every part, not per part.
						for (int i = 0; i < geoRegion3D.getPartCount(); i++){
							Point3Ds point3Ds = geoRegion3D.getPart(i);
							Point2Ds point2Ds = new Point2Ds();
							for (int j = 0; j < point3Ds.getCount(); j ++){
								point2Ds.add(new Point2D(point3Ds.getItem(j).getX(),point3Ds.getItem(j).getY()));
								valueZSum += point3Ds.getItem(j).getZ();
							}
							count3D += point3Ds.getCount();
							geoRegion.addPart(point2Ds);
						}
						Map<String, Object> values = buildFieldValues(resultDataset, fieldInfos, RecordsetUtilities.getFieldValuesIgnoreCase(sourceRecordset));
						// The stored Z is the mean of all vertex Z values. For example, vertices
						// at 10, 20 and 30 give 20.
						double value = valueZSum / count3D;
						values.put(zValueName, value);
						resultRecordset.addNew(geoRegion, values);
						geoRegion.dispose();
						geoRegion3D.dispose();
					}
				} finally {
					if (geometry != null)
						geometry.dispose();
				}
				objectsEventSender.fire(count, ++current);
				sourceRecordset.moveNext();
			}
			resultRecordset.getBatch().update();
			return resultDataset;
		} catch (Exception e) {
			LOGGER.error(e.getMessage(), e);
			return null;
		} finally {
			if (null != sourceRecordset) {
				sourceRecordset.close();
				sourceRecordset.dispose();
			}
			if (null != resultRecordset) {
				resultRecordset.close();
				resultRecordset.dispose();
			}
		}
	}

	@NamespaceDef(namespace = "com.torrerio.typeConversion.plr", title = "Title_PointLinePlaneInterconversion", description = "Description_PointLinePlaneInterconversion")
	@ProcessDef(name = "LineToRegion", caption = "Caption_LineToRegion", description = "Caption_LineToRegion")
	@OutputDef(name = "resultDataset", caption = "Caption_DatasetRegion2D", description = "Caption_DatasetRegion2D", meta = "supportType={REGION}", bindInputs = { "resultDatasource",
			"resultDatasetName" }, binder = DatasourceAndDatasetNameBinder.class)
	public static DatasetVector lineToRegion(
			@InputDef(name = "sourceDataset", caption = "Caption_DatasetLine2D", description = "Caption_DatasetLine2D", meta = "supportType={LINE}") DatasetVector sourceDataset,
			@InputDef(name = "IsTopo", caption = "Caption_IsTopp", description = "Caption_IsTopp", isRequired = false) boolean isTopo,
			@InputDef(name = "resultDatasource", caption = "Caption_TargetDatasource", description = "Caption_TargetDatasource") Datasource resultDatasource,
			@InputDef(name = "resultDatasetName", caption = "Caption_TargetDatasetName", description = "Description_TargetDatasetName", isRequired = false) String resultDatasetName,
			AnnotatedStaticMethodProcessContext context) {
		// Only a LINE source is accepted. Any other type, or a missing input, returns null before
		// anything is created.
		if (null == sourceDataset || null == resultDatasource)
			return null;
		if (!sourceDataset.getType().equals(DatasetType.LINE))
			return null;
		DatasetVector sourceResult = null;
		// The topology path builds regions from the whole line network after cleaning it. The
		// other path converts each line record on its own.
		if (isTopo){
			TopologyProcessingOptions topologyOptions = new TopologyProcessingOptions();
			topologyOptions.setAdjacentEndpointsMerged(true);
			topologyOptions.setDuplicatedLinesCleaned(true);
			topologyOptions.setLinesIntersected(true);
			topologyOptions.setOvershootsCleaned(true);
			topologyOptions.setPseudoNodesCleaned(true);
			topologyOptions.setRedundantVerticesCleaned(true);
			topologyOptions.setUndershootsExtended(true);
			topologyOptions.setFilterMode(ArcAndVertexFilterMode.NONE);
			// The default name is the source name plus "_" and the region type. It is then made
			// unique in the target datasource.
			if (StringUtils.isNullOrEmpty(resultDatasetName))
				resultDatasetName = sourceDataset.getName() + "_" + DatasetType.REGION;
			sourceResult = TopologyProcessing.buildRegions(sourceDataset, resultDatasource, resultDatasource.getDatasets().getAvailableDatasetName(resultDatasetName),topologyOptions, new SteppedListener[]{new ObjectsEventSender(context)});
		}else {
			DefaultEventSender objectsEventSender = new DefaultEventSender(context);
			Recordset sourceRecordset = null;
			Recordset savedSourceTableRecordset = null;
			int current = 0;
			DatasetVector resultDataset = createOutputDataset(sourceDataset, DatasetType.REGION, resultDatasource, resultDatasetName);
			sourceResult = resultDataset;
			boolean childSuccess = false;
			try {
				sourceRecordset = resultDataset.getRecordset(false, CursorType.DYNAMIC);
				savedSourceTableRecordset = sourceDataset.getRecordset(false, CursorType.DYNAMIC);
				sourceRecordset.getBatch().setMaxRecordCount(BATCH_SIZE);
				sourceRecordset.getBatch().begin();
				FieldInfos fieldInfos = savedSourceTableRecordset.getFieldInfos();
				int count = savedSourceTableRecordset.getRecordCount();
				// A record that fails to convert, or throws, is skipped. The loop goes on with the
				// next record.
				while (!savedSourceTableRecordset.isEOF() && !objectsEventSender.isCancel()){
					Geometry geometry = null;
					try{
						geometry = savedSourceTableRecordset.getGeometry();
						Map<String, Object> values = buildFieldValues(resultDataset, fieldInfos, RecordsetUtilities.getFieldValuesIgnoreCase(savedSourceTableRecordset, true));
						// childSuccess becomes true once any record converts. It decides whether
						// the batch is committed or the dataset is removed.
						boolean success = addGeometryAsRegion(sourceRecordset, geometry, values);
						if (success){
							childSuccess = true;
						}else {
							objectsEventSender.fire(count, ++current);
							savedSourceTableRecordset.moveNext();
							continue;
						}
					}catch (Exception exception)
					{
						LOGGER.error(exception.getMessage(), exception);
					}finally{
						if (geometry != null)
							geometry.dispose();
					}

					objectsEventSender.fire(count, ++current);
					savedSourceTableRecordset.moveNext();
				}
				// Commits only when at least one region was added. Otherwise the created dataset
				// is deleted by name.
				if (childSuccess){
					sourceRecordset.getBatch().update();
				}
				else {
					resultDatasource.getDatasets().delete(resultDatasetName);
				}
			} catch (Exception e) {
				LOGGER.error(e.getMessage(), e);
			} finally {
				if (null != savedSourceTableRecordset) {
					savedSourceTableRecordset.close();
					savedSourceTableRecordset.dispose();
				}

				if (sourceRecordset != null) {
					sourceRecordset.close();
					sourceRecordset.dispose();
				}
			}
		}
		return sourceResult;
	}
	
	@NamespaceDef(namespace = "com.torrerio.typeConversion.plr", title = "Title_PointLinePlaneInterconversion", description = "Description_PointLinePlaneInterconversion")
	@ProcessDef(name = "pointToLine", variableHandler = CadToModelHandler.class, caption = "Caption_PointToLine", description = "Description_PointToLine")
	@OutputDef(name = "resultDataset", meta="supportType=LINE", caption="public_p_resultDataset_cap", description="public_p_resultDataset_cap", bindInputs={"targetDatasource","targetDatasetName"}, binder=DatasourceAndDatasetNameBinder.class)
	static DatasetVector pointToLine(@InputDef(name = "sourceDataset", caption = "SourceDataset", description = "SourceDataset", meta = "supportType=POINT") DatasetVector sourceDataset,
			@InputDef(name = "connectFieldName", caption = "Caption_ConnectFieldName", description = "Description_ConnectFieldName") String fieldName,
			@InputDef(name = "sortFieldName", caption = "Caption_SortFieldName", description = "Description_SortFieldName") String sortFieldName,
			@InputDef(name = "sortType", defaultValue = "asc", caption = "Caption_SortType", description = "Description_SortType") String sortType,
			@InputDef(name = "targetDatasource", caption = "Caption_TargetDatasource", description = "Description_TargetDatasource") Datasource targetDatasource,
			@InputDef(name = "targetDatasetName", caption = "Caption_TargetDatasetName", description = "Description_TargetDatasetName", isRequired = false) String targetDatasetName,
			AnnotatedStaticMethodProcessContext context) {
		// Connects points that share a connect-field value into one line each. The vertex order
		// within a line follows the sort field.
		DatasetVector resultDataset = null;
		boolean success = false;
		Recordset resultRecordset = null;
		try {
			FieldInfo fieldInfo = sourceDataset.getFieldInfos().get(fieldName);
			// The connect field must exist and must not be a system field. Otherwise nothing is
			// created and null is returned.
			if (fieldInfo == null || fieldInfo.isSystemField()){
				return null;
			}
			// the sort field goes into the query text, so it must name an existing field
			if (sourceDataset.getFieldInfos().indexOf(sortFieldName) < 0){
				return null;
			}
			// Only "desc", in any case, gives descending order. Every other value, including null,
			// gives ascending.
			String sortOrder = "desc".equalsIgnoreCase(sortType) ? "desc" : "asc";
			DatasetVectorInfo datasetCreateInfo = new DatasetVectorInfo();
			if (StringUtils.isNullOrEmpty(targetDatasetName)){
				targetDatasetName = sourceDataset.getName() + "_" + DatasetType.LINE;
			}
			// The name is made unique before creation. It is kept so the failure path can delete
			// exactly this dataset.
			targetDatasetName = targetDatasource.getDatasets().getAvailableDatasetName(targetDatasetName);
			datasetCreateInfo.setName(targetDatasetName);
			datasetCreateInfo.setType(DatasetType.LINE);
			resultDataset = targetDatasource.getDatasets().create(datasetCreateInfo);
			resultDataset.setPrjCoordSys(sourceDataset.getPrjCoordSys());
			
			for (int i = 0; i < sourceDataset.getFieldInfos().getCount(); i++){
				FieldInfo existsField = sourceDataset.getFieldInfos().get(i);
				// System fields and smuserid are left out. Every other source field is copied so
				// the attribute maps can be written.
				if (!existsField.isSystemField() && !existsField.getName().equalsIgnoreCase("smuserid")){
					resultDataset.getFieldInfos().add(existsField);
				}
			}
			resultRecordset = resultDataset.getRecordset(false, CursorType.DYNAMIC);
			resultRecordset.getBatch().setMaxRecordCount(BATCH_SIZE);
			resultRecordset.getBatch().begin();
			
			QueryParameter param = new QueryParameter();
			String table = sourceDataset.getName();
			param.setResultFields(new String[] { table + ".*" });
			//强制排序，利于分组处理
			param.setOrderBy(new String[] { table + "." + fieldName + " asc", table + "." + sortFieldName + " " + sortOrder});
			param.setHasGeometry(true);
			// The source dataset is used as its own spatial filter, so the query returns all of
			// its records in the given order.
			param.setSpatialQueryObject(sourceDataset);
			param.setCursorType(CursorType.DYNAMIC);
			
			Recordset sourceRecordset = sourceDataset.query(param);
			// Because of the ordering, each connect-field value forms one contiguous run. A line
			// is emitted each time the value changes.
			Object lastValue = null;
			FieldInfos fieldInfos = sourceRecordset.getFieldInfos();
			Map<String, Object> attributeValues = null;
			int count = 0;
			Point2Ds points = null;
			DefaultEventSender objectsEventSender = new DefaultEventSender(context);
			int originCount = sourceRecordset.getRecordCount();
			int current = 0;
			while (!sourceRecordset.isEOF() && !objectsEventSender.isCancel()){
				GeoPoint point = null;
				try {
					point = (GeoPoint) sourceRecordset.getGeometry();
					Object fieldValue = sourceRecordset.getFieldValue(fieldName);
					Point2D innerPoint = point.getInnerPoint();
					// The first record starts the first group. count == 0 also marks that no
					// record has been read yet.
					if (count == 0){
						points = new Point2Ds();
						points.add(innerPoint);
						lastValue = fieldValue;
						// Each line takes its attributes from the first point of its group.
						attributeValues = buildFieldValues(resultDataset, fieldInfos, RecordsetUtilities.getFieldValuesIgnoreCase(sourceRecordset));
						count ++;
						objectsEventSender.fire(originCount, ++current);
						sourceRecordset.moveNext();
						continue;
					}
					// A null value counts as its own group value here, so null points are
					// connected to each other.
					if (!equalsNullSafe(fieldValue, lastValue)){
						// A group with a single point gives no line and only a warning. For
						// example, connect values A, A, B, C, C give lines for A and C only.
						if (points.getCount() > 1){
							GeoLine geoLine = new GeoLine();
							geoLine.addPart(points);
							resultRecordset.addNew(geoLine, attributeValues);
						}else {
							LoggerUtils.warn(TypeConversionProcesses.class, lastValue + " only have one point. convert Failed");
						}
						// The same Point2Ds is reused for the next group after the line for the
						// finished group has been added.
						points.clear();
						points.add(innerPoint);
						lastValue = fieldValue;
						attributeValues = buildFieldValues(resultDataset, fieldInfos, RecordsetUtilities.getFieldValuesIgnoreCase(sourceRecordset));
						count = 1;
					}else {
						points.add(innerPoint);
						count ++;
					}
				} finally {
					if (point != null)
						point.dispose();
				}
				objectsEventSender.fire(originCount, ++current);
				sourceRecordset.moveNext();
			}
			// The last group never meets a change of value, so it is flushed here. count is 0 only
			// when the query returned no records.
			if (count != 0 && points.getCount() > 1) {
				GeoLine geoLine = new GeoLine();
				geoLine.addPart(points);
				resultRecordset.addNew(geoLine, attributeValues);
			}
			resultRecordset.getBatch().update();
			
			sourceRecordset.close();
			sourceRecordset.dispose();
			success = resultRecordset != null;
		} catch (Exception e) {
			e.printStackTrace();
			success = false;
		} finally {
			if (resultRecordset != null) {
				resultRecordset.close();
				resultRecordset.dispose();
			}
			// On any failure, the dataset created by this call is deleted and null is returned, so
			// no partial line dataset is left behind.
			if (!success) {
				// only the dataset created here is removed
				if (resultDataset != null) {
					targetDatasource.getDatasets().delete(targetDatasetName);
				}
				resultDataset = null;
			}
		}

		return resultDataset;
	}
	
}
