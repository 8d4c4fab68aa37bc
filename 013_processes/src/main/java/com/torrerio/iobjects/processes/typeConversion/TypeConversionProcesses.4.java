package com.torrerio.iobjects.processes.typeConversion;
import com.torrerio.data.CursorType;
import com.torrerio.data.DatasetType;
import com.torrerio.data.DatasetVector;
import com.torrerio.data.Datasource;
import com.torrerio.data.FieldInfos;
import com.torrerio.data.GeoCircle;
import com.torrerio.data.GeoCurvePolygon;
import com.torrerio.data.GeoEllipse;
import com.torrerio.data.GeoLine;
import com.torrerio.data.GeoLine3D;
import com.torrerio.data.GeoPie;
import com.torrerio.data.GeoPoint;
import com.torrerio.data.GeoPoint3D;
import com.torrerio.data.GeoRectangle;
import com.torrerio.data.GeoRegion;
import com.torrerio.data.GeoRegion3D;
import com.torrerio.data.GeoRoundRectangle;
import com.torrerio.data.Geometry;
import com.torrerio.data.Point3Ds;
import com.torrerio.data.Recordset;
import com.torrerio.iobjects.processes.stepprovider.DefaultEventSender;
import com.torrerio.iobjects.processes.utils.DatasourceAndDatasetNameBinder;
import com.torrerio.iobjects.processes.utils.RecordsetUtilities;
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
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class TypeConversionProcesses {
	/**
	 * Upper limit on records held in the target batch; the batch update after the loop writes
	 * whatever is still pending.
	 */
	private static final int BATCH_SIZE =  2000;

	private static final Logger LOGGER = LoggerFactory.getLogger(TypeConversionProcesses.class);

	/**
	 * Copies the field definitions of the "sourceDataset" input onto the output patcher, so the
	 * "resultDataset" variable carries the source fields before the process runs.
	 */
	static class CadToModelHandler implements IProcessVariableContextHandler {

		@Override
		public void handle(IProcessVariableContextEditor editor) {
			editor.editOutputVariable("resultDataset", v->{
				if (v instanceof DatasetPatcher) {
					DatasetVectorPatcher patcher = ((DatasetPatcher) v).getVectorPatcher();
					IVariable in = editor.getProcessVariableContext().getInputVariable("sourceDataset");
					if (in instanceof DatasetVariable) {
						DatasetFeatureVariable ftVariable = ((DatasetVariable) in).getFeatureVariable();
						if (ftVariable instanceof DatasetVectorVariable) {
							patcher.cloneFieldInfos((DatasetVectorVariable) ftVariable);
						}
					}
				}
			});
		}
		
	}

	/**
	 * The output variable takes its description straight from the "sourceDataset" input.
	 */
	static class InheritInputHandler implements IProcessVariableContextHandler {

		@Override
		public void handle(IProcessVariableContextEditor editor) {
			editor.inheritFromInput("resultDataset", "sourceDataset");
		}
	}

	/**
	 * Does the same as CadToModelHandler, but reads the input named "srcDataset"; a process using
	 * it must declare that input name.
	 */
	static class EpsToSimpleHandler implements IProcessVariableContextHandler {
		@Override
		public void handle(IProcessVariableContextEditor editor) {
			editor.editOutputVariable("resultDataset", v -> {
				if (v instanceof DatasetPatcher) {
					DatasetVectorPatcher patcher = ((DatasetPatcher) v).getVectorPatcher();
					IVariable in = editor.getProcessVariableContext().getInputVariable("srcDataset");
					if (in instanceof DatasetVariable) {
						DatasetFeatureVariable ftVariable = ((DatasetVariable) in).getFeatureVariable();
						if (ftVariable instanceof DatasetVectorVariable) {
							patcher.cloneFieldInfos((DatasetVectorVariable) ftVariable);
						}
					}
				}
			});
		}
	}

	// #region 线面点相互转换
	@NamespaceDef(namespace = "com.torrerio.typeConversion.plr", title = "Title_PointLinePlaneInterconversion",
			description = "Description_PointLinePlaneInterconversion")
	@ProcessDef(name = "line3DToPoint3D", caption = "Caption_Line3DToPoint3D", description = "Caption_Line3DToPoint3D", variableHandler = CadToModelHandler.class)
	@OutputDef(name = "resultDataset", caption = "Caption_DatasetPoint3D",
			description = "Caption_DatasetPoint3D", bindInputs = {"resultDatasource","resultDatasetName"},
			binder = DatasourceAndDatasetNameBinder.class, meta = "supportType=POINT3D")
	static DatasetVector convertLine3DToPoint3D(
			@InputDef(name = "sourceDataset", caption = "Caption_DatasetLine3D",
					description = "Caption_DatasetLine3D", meta = "supportType=LINE3D")
			DatasetVector sourceDataset,
			@InputDef(name = "resultDatasource", caption = "Caption_TargetDatasource",
					description = "Description_TargetDatasource")Datasource result,
			@InputDef(name = "resultDatasetName", caption = "Caption_TargetDatasetName",
					description = "Description_TargetDatasetName", isRequired = false)String resultDatasetName,
			AnnotatedStaticMethodProcessContext context) {
		Recordset targetRecordset = null;
		Recordset sourceRecordset = null;
		boolean success = false;
		int index = 0;
		// The target has the requested type and is built from the source dataset; if the
		// conversion fails, the finally block deletes it by resultDatasetName and the method
		// returns null.
		DatasetVector target = createOutputDataset(sourceDataset, DatasetType.POINT3D, result, resultDatasetName);
		try {
			targetRecordset = target.getRecordset(false, CursorType.DYNAMIC);
			sourceRecordset = sourceDataset.getRecordset(false, CursorType.DYNAMIC);
			targetRecordset.getBatch().setMaxRecordCount(BATCH_SIZE);
			targetRecordset.getBatch().begin();
			FieldInfos fieldInfos = sourceRecordset.getFieldInfos();
			DefaultEventSender sender = new DefaultEventSender(context);
			int srcRecordCount = sourceRecordset.getRecordCount();
			// Cancellation is checked before each record. Progress is fired after every record,
			// including non-line ones. For example, 500 records give fire(500, 1) through
			// fire(500, 500).
			while (!sourceRecordset.isEOF() && !sender.isCancel()) {
				Geometry geometry = null;
				try {
					geometry = sourceRecordset.getGeometry();
					if (geometry instanceof GeoLine3D) {
						Map<String, Object> values = RecordsetUtilities.getFieldValuesIgnoreCase(sourceRecordset, true);
						// The attributes are built once per source line, and every vertex record
						// from that line gets the same values.
						HashMap<String, Object> recorsetValues = buildFieldValues(target, fieldInfos, values);
						// This overwrites success on each line record. The batch update and the
						// keep-or-delete decision therefore follow the last line record processed.
						success = addLinePoints(targetRecordset, (GeoLine3D) geometry, recorsetValues);
					}
				} finally {
					// The geometry is released in finally, so it is freed even when adding records
					// throws.
					if (geometry != null) {
						geometry.dispose();
					}
				}
				if (!success) {
					index++;
					sender.fire(srcRecordCount, index);
					sourceRecordset.moveNext();
				} else {
					index++;
					sender.fire(srcRecordCount, index);
					sourceRecordset.moveNext();
				}
			}
			if(success){
				targetRecordset.getBatch().update();
			}
		} catch (Exception e) {
			// After an exception the result is always treated as failed, so the target is deleted
			// below.
			e.printStackTrace();
			success = false;
		}finally {
			// The recordsets are closed and then disposed. This runs on every path, including
			// cancellation and exceptions.
			if (null != sourceRecordset){
				sourceRecordset.close();
				sourceRecordset.dispose();
			}
			if (null != targetRecordset){
				targetRecordset.close();
				targetRecordset.dispose();
			}
			if (!success) {
				result.getDatasets().delete(resultDatasetName);
				target = null;
			}
		}
		
		return target;
	}

	/**
	 * Writes one point record per vertex over all parts. For example, a line with parts of 3 and 4
	 * vertices adds 7 records. Returns false on a null argument, on the first failed add or on
	 * UnsupportedOperationException; points already added stay in the batch.
	 */
	private static boolean addLinePoints(Recordset recordset, GeoLine3D geometry, Map<String, Object> fieldValues) {
		if (null == recordset || null == geometry) {
			return false;
		}
		try {
			for (int i = 0; i < geometry.getPartCount(); i++) {
				Point3Ds points = geometry.getPart(i);
				for (int j = 0; j < points.getCount(); j++) {
					GeoPoint3D point = new GeoPoint3D(points.getItem(j));
					if (recordset.addNew(point, fieldValues)) {
						point.dispose();
					} else {
						return false;
					}
				}
			}
		} catch (UnsupportedOperationException e){
			return false;
		}
		return true;
	}

	@NamespaceDef(namespace = "com.torrerio.typeConversion.plr", title = "Title_PointLinePlaneInterconversion",
			description = "Description_PointLinePlaneInterconversion")
	@ProcessDef(name = "line3DToRegion3D", caption = "Caption_Line3DToRegion3D", description = "Caption_Line3DToRegion3D", variableHandler =  CadToModelHandler.class)
	@OutputDef(name = "resultDataset", caption = "Caption_DatasetRegion3D",
			description = "Caption_DatasetRegion3D", bindInputs = {"resultDatasource","resultDatasetName"},
			binder = DatasourceAndDatasetNameBinder.class, meta = "supportType={REGION3D}")
	static DatasetVector convertLine3DToRegion3D(
			@InputDef(name = "sourceDataset", caption = "Caption_DatasetLine3D",
					description = "Caption_DatasetLine3D", meta = "supportType={LINE3D}")
			DatasetVector sourceDataset,
			@InputDef(name = "resultDatasource", caption = "Caption_TargetDatasource",
				description = "Caption_TargetDatasource")Datasource result,
			@InputDef(name = "resultDatasetName", caption = "Caption_TargetDatasetName",
				description = "Description_TargetDatasetName", isRequired = false)String resultDatasetName,
			AnnotatedStaticMethodProcessContext context) {
		Recordset targetRecordset = null;
		Recordset sourceRecordset =null;
		boolean success = false;
		int index = 0;

		DatasetVector target = createOutputDataset(sourceDataset, DatasetType.REGION3D, result, resultDatasetName);
		try {
			targetRecordset = target.getRecordset(false, CursorType.DYNAMIC);
			sourceRecordset = sourceDataset.getRecordset(false, CursorType.DYNAMIC);
			targetRecordset.getBatch().setMaxRecordCount(BATCH_SIZE);
			targetRecordset.getBatch().begin();
			FieldInfos fieldInfos = sourceRecordset.getFieldInfos();
			DefaultEventSender sender = new DefaultEventSender(context);
			int srcRecordCount = sourceRecordset.getRecordCount();
			while (!sourceRecordset.isEOF() && !sender.isCancel()) {
				Geometry geometry = null;
				try {
					geometry = sourceRecordset.getGeometry();
					if (geometry instanceof GeoLine3D) {
						Map<String, Object> values = RecordsetUtilities.getFieldValuesIgnoreCase(sourceRecordset, true);
						HashMap<String, Object> recorsetValues = buildFieldValues(target, fieldInfos, values);
						// OR-ing with the previous value keeps success true once any region has
						// been added. A later failed line therefore does not discard the output.
						success = addLineAsRegion(targetRecordset, (GeoLine3D) geometry, recorsetValues) || success;
					}
				} finally {
					if (geometry != null) {
						geometry.dispose();
					}
				}
				index++;
				sender.fire(srcRecordCount, index);
				sourceRecordset.moveNext();
			}
			if(success) {
				targetRecordset.getBatch().update();
			} else {
				// Reached when no region was added at all, for example when the source is empty or
				// has no GeoLine3D records.
				result.getDatasets().delete(resultDatasetName);
			}
		} catch (Exception e) {
			// An exception here is only logged; the output is neither updated nor deleted in this
			// path.
			LOGGER.error(e.getMessage(), e);
		} finally {
			if (null != sourceRecordset) {
				sourceRecordset.close();
				sourceRecordset.dispose();
			}
			if (null != targetRecordset) {
				targetRecordset.close();
				targetRecordset.dispose();
			}
		}

		return target;
	}

	/**
	 * Returns false for a null line, for a null conversion result or on
	 * UnsupportedOperationException, and adds nothing in those cases.
	 */
	private static boolean addLineAsRegion(Recordset recordset, GeoLine3D line, Map<String, Object> fieldValues) {
		GeoRegion3D region = null;
		boolean success = false;
		try {
			if (null == line) {
				return success;
			}
			region = line.convertToRegion();
			if (null != region) {
				success = recordset.addNew(region, fieldValues);
			}
		} catch (UnsupportedOperationException e){
			success = false;
		} finally {
			if (region != null) {
				region.dispose();
			}
		}
		return success;
	}

	@NamespaceDef(namespace = "com.torrerio.typeConversion.plr", title = "Title_PointLinePlaneInterconversion",
			description = "Description_PointLinePlaneInterconversion")
	@ProcessDef(name = "region3DToLine3D", caption = "Caption_Region3DToLine3D", description = "Caption_Region3DToLine3D", variableHandler =  CadToModelHandler.class)
	@OutputDef(name = "resultDataset", caption = "Caption_DatasetLine3D",
			description = "Caption_DatasetLine3D", bindInputs = {"resultDatasource","resultDatasetName"},
			binder = DatasourceAndDatasetNameBinder.class, meta = "supportType={LINE3D}")
	static DatasetVector convertRegion3DToLine3D(
			@InputDef(name = "sourceDataset", caption = "Caption_DatasetRegion3D",
				description = "Caption_DatasetRegion3D", meta = "supportType={REGION3D}")
			DatasetVector sourceDataset,
			@InputDef(name = "resultDatasource", caption = "Caption_TargetDatasource",
				description = "Caption_TargetDatasource")Datasource result,
			@InputDef(name = "resultDatasetName", caption = "Caption_TargetDatasetName",
				description = "Description_TargetDatasetName", isRequired = false)String resultDatasetName,
			AnnotatedStaticMethodProcessContext context) {
		Recordset targetRecordset =  null;
		Recordset sourceRecordset = null;
		boolean success = false;
		int index = 0;

		DatasetVector target = createOutputDataset(sourceDataset, DatasetType.LINE3D, result, resultDatasetName);
		try {
			targetRecordset = target.getRecordset(false, CursorType.DYNAMIC);
			sourceRecordset = sourceDataset.getRecordset(false, CursorType.DYNAMIC);
			targetRecordset.getBatch().setMaxRecordCount(BATCH_SIZE);
			targetRecordset.getBatch().begin();
			FieldInfos fieldInfos = sourceRecordset.getFieldInfos();
			DefaultEventSender sender = new DefaultEventSender(context);
			int srcRecordCount = sourceRecordset.getRecordCount();
			while (!sourceRecordset.isEOF() && !sender.isCancel()) {
				Geometry geometry = null;
				try {
					geometry = sourceRecordset.getGeometry();
					// Field values are read for every record, even those that are not GeoRegion3D
					// and add nothing.
					Map<String, Object> values = RecordsetUtilities.getFieldValuesIgnoreCase(sourceRecordset, true);
					HashMap<String, Object> recorsetValues = buildFieldValues(target, fieldInfos, values);
					if (geometry instanceof GeoRegion3D) {
						// As in convertLine3DToPoint3D, only the last region record decides
						// whether the output is kept.
						success = addRegion3DAsLine(targetRecordset, (GeoRegion3D) geometry, recorsetValues);
					}
				} finally {
					if (geometry != null) {
						geometry.dispose();
					}
				}
				if (!success) {
					index++;
					sender.fire(srcRecordCount, index);
					sourceRecordset.moveNext();
				} else {
					index++;
					sender.fire(srcRecordCount, index);
					sourceRecordset.moveNext();
				}
			}
			if(success){
				targetRecordset.getBatch().update();
			} else {
				result.getDatasets().delete(resultDatasetName);
			}
		} catch (Exception e) {
			LOGGER.error(e.getMessage(), e);
		} finally {
			if (null != sourceRecordset){
				sourceRecordset.close();
				sourceRecordset.dispose();
			}
			if (null != targetRecordset){
				targetRecordset.close();
				targetRecordset.dispose();
			}
		}

		return target;
	}

	private static boolean addRegion3DAsLine(Recordset recordset, GeoRegion3D geometry, Map<String, Object> fieldValues) {
		if (null == recordset || null == geometry) {
			return false;
		}
		GeoLine3D line = null;
		boolean success = false;
		try {
			line = geometry.convertToLine();
			if (null != line) {
				success = recordset.addNew(line, fieldValues);
			}
		} catch (UnsupportedOperationException e) {
			success = false;
		} finally {
			if (line != null) {
				line.dispose();
			}
		}

		return success;
	}
	// #endregion
	
	// #region 面分别转换为面内点与边界线
	private static boolean addGeometryInnerPoints(Recordset recordset, Geometry geometry, Map<String, Object> values,
			boolean oneInnerPointFlag){
		GeoRegion region = null;
		boolean success = true;
		try {
			if (geometry instanceof GeoRegion) {
				// Here region is the caller's geometry itself. The finally block disposes it, so
				// the caller must not use the geometry after this call.
				region = (GeoRegion) geometry;
			} else if (geometry instanceof GeoCircle) {
				region = ((GeoCircle) geometry).convertToRegion(120);
			} else if (geometry instanceof GeoEllipse) {
				region = ((GeoEllipse) geometry).convertToRegion(120);
			} else if (geometry instanceof GeoPie) {
				region = ((GeoPie) geometry).convertToRegion(120);
			} else if (geometry instanceof GeoRectangle) {
				// A rectangle converts without an argument; the curved shapes all use the same
				// value of 120.
				region = ((GeoRectangle) geometry).convertToRegion();
			} else if (geometry instanceof GeoRoundRectangle) {
				region = ((GeoRoundRectangle) geometry).convertToRegion(120);
			} else {
				return false;
			}

			if (!oneInnerPointFlag) {
				// Stops at the first failed add; points from earlier parts stay in the recordset.
				for (int i = 0; i < region.getPartCount(); i++) {
					GeoRegion partRegion = new GeoRegion(region.getPart(i));
					GeoPoint point = new GeoPoint(partRegion.getInnerPoint());
					if (recordset.addNew(point, values)) {
						point.dispose();
						partRegion.dispose();
					} else {
						success = false;
						break;
					}
				}
			} else {
				GeoPoint point = new GeoPoint(region.getInnerPoint());
				if (recordset.addNew(point, values)) {
					point.dispose();
				} else {
					success = false;
				}
			}
		} catch (UnsupportedOperationException e){
			success = false;
		} finally {
			if (region != null) {
				region.dispose();
			}
		}
		return success;
	}

	/**
	 * The first matching branch wins, so the order of the instanceof checks matters for any type
	 * that matches more than one.
	 */
	private static boolean addGeometryOutline(Recordset recordset, Geometry geometry, Map<String, Object> values,
			ResultLineType type){
		GeoLine resultLine = null;
		boolean success = true;
		try {
			if (geometry instanceof GeoCurvePolygon) {
				GeoCurvePolygon curvePolygon = (GeoCurvePolygon) geometry;
				resultLine = curvePolygon.convertToLine();
			} else if (geometry instanceof GeoRegion) {
				GeoRegion region = (GeoRegion) geometry;
				resultLine = region.convertToLine();
			} else if (geometry instanceof GeoCircle) {
				GeoCircle circle = (GeoCircle) geometry;
				resultLine = circle.convertToLine(120);
			} else if (geometry instanceof GeoEllipse) {
				GeoEllipse ellipse = (GeoEllipse) geometry;
				resultLine = ellipse.convertToLine(120);
			} else if (geometry instanceof GeoPie) {
				GeoPie pie = (GeoPie) geometry;
				resultLine = pie.convertToLine(120);
			} else if (geometry instanceof GeoRectangle) {
				GeoRectangle rectangle = (GeoRectangle) geometry;
				resultLine = rectangle.convertToLine();
			} else if (geometry instanceof GeoRoundRectangle) {
				GeoRoundRectangle roundRectangle = (GeoRoundRectangle) geometry;
				resultLine = roundRectangle.convertToLine(120);
			} else {
				return false;
			}

			// Only a line with exactly two parts is split. Part 0 is kept for OUTER_LINE and part
			// 1 for INNER_LINE. Any other part count, or any other type value, adds the whole
			// outline.
			if (resultLine.getPartCount() == 2) {
				if (type == ResultLineType.OUTER_LINE) {
					GeoLine lineTemp = new GeoLine(resultLine.getPart(0));
					resultLine = lineTemp;
				} else if (type == ResultLineType.INNER_LINE){
					GeoLine lineTemp = new GeoLine(resultLine.getPart(1));
					resultLine = lineTemp;
				}
			}

			success = recordset.addNew(resultLine, values);
		} catch (UnsupportedOperationException e){
			success = false;
		} finally {
			if (resultLine != null) {
				resultLine.dispose();
			}
		}	

		return success;
	}


	/**
	 * Lines and the listed parametric shapes become a region. Any other geometry returns false and
	 * adds no record.
	 */
	private static boolean addGeometryAsRegion(Recordset recordset, Geometry geometry, Map<String, Object> fieldValues){
		GeoRegion region = null;
		boolean success = false;
		try {
			if (geometry instanceof GeoLine) {
				GeoLine line = (GeoLine) geometry;
				region = line.convertToRegion();
			} else if (geometry instanceof GeoCircle) {
				GeoCircle circle = (GeoCircle) geometry;
				region = circle.convertToRegion(120);
			} else if (geometry instanceof GeoEllipse) {
				GeoEllipse ellipse = (GeoEllipse) geometry;
				region = ellipse.convertToRegion(120);
			} else if (geometry instanceof GeoPie) {
				GeoPie pie = (GeoPie) geometry;
				region = pie.convertToRegion(120);
			} else if (geometry instanceof GeoRectangle) {
				GeoRectangle rectangle = (GeoRectangle) geometry;
				region = rectangle.convertToRegion();
			} else if (geometry instanceof GeoRoundRectangle) {
				GeoRoundRectangle roundRectangle = (GeoRoundRectangle) geometry;
				region = roundRectangle.convertToRegion(120);
			} else {
				return success;
			}

			success = recordset.addNew(region, fieldValues);
		} catch (UnsupportedOperationException e){
			success = false;
		} finally {
			if (region != null) {
				region.dispose();
			}
		}	

		return success;
	}

	// #endregion
	
}
