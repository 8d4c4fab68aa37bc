package com.torrerio.iobjects.processes.typeConversion;
import com.torrerio.data.CoordSysTransMethod;
import com.torrerio.data.CoordSysTranslator;
import com.torrerio.data.CursorType;
import com.torrerio.data.DatasetType;
import com.torrerio.data.DatasetVector;
import com.torrerio.data.DatasetVectorInfo;
import com.torrerio.data.Datasource;
import com.torrerio.data.FieldInfo;
import com.torrerio.data.FieldInfos;
import com.torrerio.data.FieldType;
import com.torrerio.data.GeoArc;
import com.torrerio.data.GeoBSpline;
import com.torrerio.data.GeoCardinal;
import com.torrerio.data.GeoChord;
import com.torrerio.data.GeoCircle;
import com.torrerio.data.GeoCurve;
import com.torrerio.data.GeoEllipse;
import com.torrerio.data.GeoEllipticArc;
import com.torrerio.data.GeoLine;
import com.torrerio.data.GeoLineM;
import com.torrerio.data.GeoPie;
import com.torrerio.data.GeoRectangle;
import com.torrerio.data.GeoRegion;
import com.torrerio.data.GeoRoundRectangle;
import com.torrerio.data.Geometry;
import com.torrerio.data.GeometryType;
import com.torrerio.data.PrjCoordSys;
import com.torrerio.data.Recordset;
import com.torrerio.data.Toolkit;
import com.torrerio.iobjects.processes.stepprovider.DefaultEventSender;
import com.torrerio.iobjects.processes.stepprovider.ObjectsEventSender;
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
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Workflow processes for converting between CAD, EPS and simple vector datasets. The process
 * engine picks up the static methods through their annotations.
 */
class TypeConversionProcesses {

	private static final Logger LOGGER = LoggerFactory
			.getLogger(TypeConversionProcesses.class);
	/**
	 * Shared by simpleToCAD and epsToSimple as the number of records per batch on the result
	 * recordset.
	 */
	private static final int BATCH_SIZE = 2000;

	// Collects the simple dataset types able to hold the given geometries
	private static Set<DatasetType> getDatasetTypes(Geometry[] geometries) {
		// Each distinct target type is listed once. For example, a GeoLine, a GeoArc and a
		// GeoCircle give {LINE, REGION}. A null array gives an empty set, and geometry kinds not
		// listed here add nothing.
		Set<DatasetType> types = new HashSet<>();
		if (null != geometries) {
			for (Geometry geometry : geometries) {
				GeometryType type = geometry.getType();
				if (isLineType(type)) {
					types.add(DatasetType.LINE);
				} else if (isRegionType(type)) {
					types.add(DatasetType.REGION);
				} else if (GeometryType.GEOPOINT.equals(type)) {
					types.add(DatasetType.POINT);
				} else if (GeometryType.GEOTEXT.equals(type)) {
					types.add(DatasetType.TEXT);
				} else if (GeometryType.GEOPOINT3D.equals(type)) {
					types.add(DatasetType.POINT3D);
				} else if (GeometryType.GEOLINE3D.equals(type)) {
					types.add(DatasetType.LINE3D);
				} else if (GeometryType.GEOREGION3D.equals(type)) {
					types.add(DatasetType.REGION3D);
				} else if (GeometryType.GEOMODEL.equals(type)) {
					types.add(DatasetType.MODEL);
				}
			}
		}
		return types;
	}

	private static boolean isLineType(GeometryType type) {
		return type.equals(GeometryType.GEOLINEM) || type.equals(GeometryType.GEOLINE)
				|| type.equals(GeometryType.GEOARC) || type.equals(GeometryType.GEOBSPLINE)
				|| type.equals(GeometryType.GEOCARDINAL) || type.equals(GeometryType.GEOCURVE)
				|| type.equals(GeometryType.GEOELLIPTICARC);
	}

	private static boolean isRegionType(GeometryType type) {
		return type.equals(GeometryType.GEOCIRCLE) || type.equals(GeometryType.GEORECTANGLE)
				|| type.equals(GeometryType.GEOROUNDRECTANGLE) || type.equals(GeometryType.GEOELLIPSE)
				|| type.equals(GeometryType.GEOPIE) || type.equals(GeometryType.GEOCHORD)
				|| type.equals(GeometryType.GEOREGION);
	}

	// Curved shapes are approximated with 60 segments
	private static GeoLine toGeoLine(Geometry geometry) {
		// A plain GeoLine is returned as the same instance. Every other supported kind yields a
		// converted object, and region kinds yield their boundary as a line. Any kind not listed
		// here gives null.
		if (geometry instanceof GeoLineM) {
			return ((GeoLineM) geometry).convertToLine();
		}
		if (geometry instanceof GeoLine) {
			return (GeoLine) geometry;
		}
		if (geometry instanceof GeoArc) {
			return ((GeoArc) geometry).convertToLine(60);
		}
		if (geometry instanceof GeoBSpline) {
			return ((GeoBSpline) geometry).convertToLine(60);
		}
		if (geometry instanceof GeoCardinal) {
			return ((GeoCardinal) geometry).convertToLine(60);
		}
		if (geometry instanceof GeoCurve) {
			return ((GeoCurve) geometry).convertToLine(60);
		}
		if (geometry instanceof GeoEllipticArc) {
			return ((GeoEllipticArc) geometry).convertToLine(60);
		}
		if (geometry instanceof GeoCircle) {
			return ((GeoCircle) geometry).convertToLine(60);
		}
		if (geometry instanceof GeoRectangle) {
			return ((GeoRectangle) geometry).convertToLine();
		}
		if (geometry instanceof GeoRoundRectangle) {
			return ((GeoRoundRectangle) geometry).convertToLine(60);
		}
		if (geometry instanceof GeoEllipse) {
			return ((GeoEllipse) geometry).convertToLine(60);
		}
		if (geometry instanceof GeoPie) {
			return ((GeoPie) geometry).convertToLine(60);
		}
		if (geometry instanceof GeoChord) {
			return ((GeoChord) geometry).convertToLine(60);
		}
		if (geometry instanceof GeoRegion) {
			return ((GeoRegion) geometry).convertToLine();
		}
		return null;
	}

	// Curved shapes are approximated with 60 segments
	private static GeoRegion toGeoRegion(Geometry geometry) {
		// Only region kinds are handled. Line kinds, points and text give null.
		if (geometry instanceof GeoCircle) {
			return ((GeoCircle) geometry).convertToRegion(60);
		}
		if (geometry instanceof GeoRectangle) {
			return ((GeoRectangle) geometry).convertToRegion();
		}
		if (geometry instanceof GeoRoundRectangle) {
			return ((GeoRoundRectangle) geometry).convertToRegion(60);
		}
		if (geometry instanceof GeoEllipse) {
			return ((GeoEllipse) geometry).convertToRegion(60);
		}
		if (geometry instanceof GeoPie) {
			return ((GeoPie) geometry).convertToRegion(60);
		}
		if (geometry instanceof GeoChord) {
			return ((GeoChord) geometry).convertToRegion(60);
		}
		if (geometry instanceof GeoRegion) {
			return (GeoRegion) geometry;
		}
		return null;
	}

	// Adds the geometry only when its kind fits the target dataset type,
	// turning parametric shapes into plain lines or regions first
	private static void addGeometryIfTypeMatches(Recordset recordset, Geometry geometry,
			Map<String, Object> fieldsValue, DatasetType datasetType) {
		if (geometry == null) {
			return;
		}
		GeometryType geometryType = geometry.getType();
		// A geometry whose kind does not fit datasetType is dropped without notice. Points, text,
		// 3D and model geometries are added unchanged.
		if ((isLineType(geometryType) && datasetType.equals(DatasetType.LINE))
				|| (isRegionType(geometryType) && datasetType.equals(DatasetType.REGION))
				|| (geometryType.equals(GeometryType.GEOPOINT) && datasetType.equals(DatasetType.POINT))
				|| (geometryType.equals(GeometryType.GEOTEXT) && datasetType.equals(DatasetType.TEXT))
				|| (geometryType.equals(GeometryType.GEOPOINT3D) && datasetType.equals(DatasetType.POINT3D))
				|| (geometryType.equals(GeometryType.GEOLINE3D) && datasetType.equals(DatasetType.LINE3D))
				|| (geometryType.equals(GeometryType.GEOREGION3D) && datasetType.equals(DatasetType.REGION3D))
				|| (geometryType.equals(GeometryType.GEOMODEL) && datasetType.equals(DatasetType.MODEL))) {
			// These conversions use 50 segments, unlike the 60 used by toGeoLine and toGeoRegion.
			// A plain GeoLine or GeoRegion matches no branch and is added as it is.
			if (geometry instanceof GeoLineM) {
				geometry = ((GeoLineM) geometry).convertToLine();
			} else if (geometry instanceof GeoArc) {
				geometry = ((GeoArc) geometry).convertToLine(50);
			} else if (geometry instanceof GeoPie) {
				geometry = ((GeoPie) geometry).convertToRegion(50);
			} else if (geometry instanceof GeoEllipse) {
				geometry = ((GeoEllipse) geometry).convertToRegion(50);
			} else if (geometry instanceof GeoCircle) {
				geometry = ((GeoCircle) geometry).convertToRegion(50);
			} else if (geometry instanceof GeoChord) {
				geometry = ((GeoChord) geometry).convertToRegion(50);
			} else if (geometry instanceof GeoRectangle) {
				geometry = ((GeoRectangle) geometry).convertToRegion();
			} else if (geometry instanceof GeoRoundRectangle) {
				geometry = ((GeoRoundRectangle) geometry).convertToRegion(50);
			} else if (geometry instanceof GeoBSpline) {
				geometry = ((GeoBSpline) geometry).convertToLine(50);
			} else if (geometry instanceof GeoCardinal) {
				geometry = ((GeoCardinal) geometry).convertToLine(50);
			} else if (geometry instanceof GeoCurve) {
				geometry = ((GeoCurve) geometry).convertToLine(50);
			} else if (geometry instanceof GeoEllipticArc) {
				geometry = ((GeoEllipticArc) geometry).convertToLine(50);
			}
			recordset.addNew(geometry, fieldsValue);
		}
	}

	@NamespaceDef(namespace = "com.torrerio.typeConversion.cad",
			title = "Title_CADComplexSimpleDataInterconversion",
			description = "Description_CADComplexSimpleDataInterconversion")
	@ProcessDef(name = "CADToModel",
			variableHandler = CadToModelHandler.class,
			caption = "Caption_CADToModel",
			description = "Caption_CADToModel")
	@OutputDef(name = "resultDataset",
			caption = "public_p_resultDataset_cap",
			description = "public_p_resultDataset_cap",
			meta = "supportType=MODEL")
	static DatasetVector convertCadToModel(
			@InputDef(name = "sourceDataset",
					caption = "Caption_DatasetRegion2D",
					description = "Caption_DatasetRegion2D",
					meta = "supportType=CAD") DatasetVector sourceDataset,
			@InputDef(name = "resultDatasource", caption = "Caption_TargetDatasource",
					description = "Caption_TargetDatasource") Datasource datasource,
			@InputDef(name = "resultDatasetName",
					caption = "Caption_TargetDatasetName",
					description = "Description_TargetDatasetName",
					isRequired = false) String resultDatasetName,
			AnnotatedStaticMethodProcessContext context) {

		// Stepped progress from the toolkit conversion is forwarded to the process context while
		// the listener is attached.
		ObjectsEventSender sender = new ObjectsEventSender(context);
		// Chooses a name that does not clash with an existing dataset, and the lookup below uses
		// that adjusted name.
		resultDatasetName = datasource.getDatasets()
				.getAvailableDatasetName(resultDatasetName);
		try {
			sourceDataset.addSteppedListener(sender);
			// Conversion failure is reported by returning null, not by an exception.
			if (!Toolkit.convertDatasetCAD2Model(sourceDataset, datasource,
					resultDatasetName)) {
				return null;
			}
			return (DatasetVector) datasource.getDatasets().get(resultDatasetName);
		} finally {
			// Removed in finally so the sender does not stay attached to the source dataset after
			// this process ends.
			sourceDataset.removeSteppedListener(sender);
		}
	}

	@NamespaceDef(namespace = "com.torrerio.typeConversion.cad",
					title = "Title_CADComplexSimpleDataInterconversion",
					description = "Description_CADComplexSimpleDataInterconversion")
	@ProcessDef(name = "simpleToCAD",
					caption = "Caption_SimpleToCAD",
					description = "Caption_SimpleToCAD")
	@OutputDef(name = "resultDataset",
					caption = "public_p_resultDataset_cap",
					description = "public_p_resultDataset_cap",
					meta = "supportType=CAD")
    static DatasetVector convertSimpleToCad(
					@InputDef(name = "sourceDatasets",
									dataType = DatasetVector.class,
									caption = "Caption_Dataset_List",
									description = "Caption_Dataset_List") ArrayList<DatasetVector> sourceDatasets,
                    @InputDef(name = "resultDatasource",
									caption = "Caption_TargetDatasource",
									description = "Description_TargetDatasource") Datasource datasource,
					@InputDef(name = "resultDatasetName",
									caption = "Caption_TargetDatasetName",
									description = "Description_TargetDatasetName",
									isRequired = false) String resultDatasetName,
					AnnotatedStaticMethodProcessContext context) {

		DatasetVector resultDataset = null;
		Recordset resultRecordsetNew = null;

		try {
			DatasetVectorInfo datasetVectorInfo = new DatasetVectorInfo();
			resultDatasetName = datasource.getDatasets()
					.getAvailableDatasetName(resultDatasetName);
			datasetVectorInfo.setName(resultDatasetName);
			datasetVectorInfo.setType(DatasetType.CAD);
			resultDataset = datasource.getDatasets().create(datasetVectorInfo);
			// An empty input list gives an empty CAD dataset with no projection set.
			if (sourceDatasets.size() == 0) {
				return resultDataset;
			}

			// The first dataset's projection is the target for all records. Datasets in any other
			// projection are reprojected record by record below.
			PrjCoordSys prjCoordSys = sourceDatasets.get(0).getPrjCoordSys();
			resultDataset.setPrjCoordSys(prjCoordSys);
			// Holds lower-cased field names so fields are merged case-insensitively.
			ArrayList list = new ArrayList();

			// Walked from last to first, so when several datasets share a field name, the
			// definition from the later dataset in the list is the one added.
			for (int j = sourceDatasets.size() - 1; j > -1; j--) {
				DatasetVector dataset = sourceDatasets.get(j);
				for (int i = 0; i < dataset.getFieldInfos().getCount(); i++) {
					FieldInfo fieldInfoOld = dataset.getFieldInfos().get(i);
					// Skips system fields and any field whose name starts with "sm" in any letter
					// case, which also covers SmUserID.
					if (fieldInfoOld.isSystemField()
							|| fieldInfoOld.getName().equalsIgnoreCase("SmUserID")
							|| fieldInfoOld.getName().toLowerCase().startsWith("sm")) {
						continue;
					}
					if (!list.contains(fieldInfoOld.getName().toLowerCase())) {
						list.add(fieldInfoOld.getName().toLowerCase());
						resultDataset.getFieldInfos().add(fieldInfoOld);
					}
				}
			}

			resultRecordsetNew = resultDataset.getRecordset(false, CursorType.DYNAMIC);
			// Records are written in batches of BATCH_SIZE. The update after the loop flushes the
			// records still pending.
			resultRecordsetNew.getBatch().setMaxRecordCount(BATCH_SIZE);
			resultRecordsetNew.getBatch().begin();

			int total = 0;
			// The progress total counts every source record, including null or empty geometries,
			// so the last fire reaches total/total.
			for (DatasetVector dataset : sourceDatasets) {
				total += dataset.getRecordCount();
			}

			DefaultEventSender sender = new DefaultEventSender(context);
			int count = 0;
			// Records are appended in the same reversed dataset order, so the last dataset's
			// records come first. Cancellation is checked per dataset and per record.
			for (int j = sourceDatasets.size() - 1; j > -1 && !sender.isCancel(); j--) {
				DatasetVector datasetVector = sourceDatasets.get(j);
				PrjCoordSys current = datasetVector.getPrjCoordSys();
				Recordset recordsetResult = datasetVector.getRecordset(false,
						CursorType.DYNAMIC);
				// A null or empty recordset contributes no records and does not advance progress,
				// though its recordset is still closed below.
				if (null != recordsetResult && !recordsetResult.isEmpty()) {
					FieldInfos eachFieldInfos = recordsetResult.getFieldInfos();
					recordsetResult.moveFirst();

					while (!recordsetResult.isEOF() && !sender.isCancel()) {
						Geometry geometry = null;
						try {
							geometry = recordsetResult.getGeometry();
							// A null or empty geometry is counted for progress but not written.
							// moveNext must come before continue or the loop never advances. The
							// finally block still disposes a non-null empty geometry, and the
							// ++count below is skipped for this record.
							if (null == geometry || geometry.isEmpty()) {
								count++;
								sender.fire(total, count);

								recordsetResult.moveNext();
								continue;
							}

							if (!prjCoordSys.equals(current)) {
								// Reprojected with the coordinate frame method and no
								// transformation parameters before the record is added.
								CoordSysTranslator.convert(geometry, current, prjCoordSys, null,
										CoordSysTransMethod.MTH_COORDINATE_FRAME);
							}
							Map fieldsValue = RecordsetUtilities.getFieldValuesIgnoreCase(recordsetResult);
						    fieldsValue = buildFieldValues(resultDataset, eachFieldInfos, fieldsValue);
							resultRecordsetNew.addNew(geometry, fieldsValue);
						} finally {
							if (null != geometry) {
								// Disposed only after addNew, so the result record is written
								// before the geometry is released.
								geometry.dispose();
							}
						}
						++count;
						sender.fire(total, count);
						recordsetResult.moveNext();
					}

				}
				if (null != recordsetResult) {
					recordsetResult.close();
					recordsetResult.dispose();
				}
			}
			resultRecordsetNew.getBatch().update();
		} catch (Exception ex) {
			// The exception is logged and not rethrown, and the dataset created so far is still
			// returned. Unlike epsToSimple, it is not deleted here.
			LOGGER.error(ex.getMessage(), ex);
		} finally {
			// The result recordset is closed on every path, including cancellation and exceptions.
			if (null != resultRecordsetNew) {
				resultRecordsetNew.close();
				resultRecordsetNew.dispose();
			}
		}

		return resultDataset;
	}

	@NamespaceDef(namespace = "com.torrerio.typeConversion.cad",
			title = "Title_CADComplexSimpleDataInterconversion",
			description = "Description_CADComplexSimpleDataInterconversion")
	@ProcessDef(name = "epsToSimple",
			variableHandler = EpsToSimpleHandler.class,
			caption = "Caption_EpsToSimple",
			description = "Caption_EpsToSimple")
	@OutputDef(name = "resultDataset",
			caption = "public_p_resultDataset_cap",
			description = "public_p_resultDataset_cap",
			meta = "supportType={POINT,LINE,REGION}")
	static DatasetVector convertEpsToSimple(
			@InputDef(name = "srcDataset",
					caption = "SourceDataset",
					description = "SourceDataset",
					meta = "supportType={POINTEPS,LINEEPS,REGIONEPS,TEXTEPS}") DatasetVector srcDataset,
			@InputDef(name = "resultDatasource", caption = "Caption_TargetDatasource",
					description = "Description_TargetDatasource") Datasource datasource,
			@InputDef(name = "resultDatasetName",
					caption = "Caption_TargetDatasetName",
					description = "Description_TargetDatasetName",
					isRequired = false) String resultDatasetName,
			@InputDef(name = "isConvert3D",
					caption = "Caption_isConvert3D",
					description = "Description_isConvert3D",
					isRequired = false) Boolean isConvert3D,
			AnnotatedStaticMethodProcessContext context) {

		Recordset resultRecordsetNew = null;
		DatasetVector resultDataset = null;

		try {
			DatasetVectorInfo datasetVectorInfo = new DatasetVectorInfo();
			resultDatasetName = datasource.getDatasets()
					.getAvailableDatasetName(resultDatasetName);
			datasetVectorInfo.setName(resultDatasetName);
			if (srcDataset.getType().equals(DatasetType.POINTEPS)) {
				// Point, line and region sources map to the 2D or 3D simple type according to
				// isConvert3D. Text sources always become TEXT.
				datasetVectorInfo.setType(isConvert3D ? DatasetType.POINT3D : DatasetType.POINT);
			} else if (srcDataset.getType().equals(DatasetType.LINEEPS)) {
				datasetVectorInfo.setType(isConvert3D ? DatasetType.LINE3D : DatasetType.LINE);
			} else if (srcDataset.getType().equals(DatasetType.REGIONEPS)) {
				datasetVectorInfo.setType(isConvert3D ? DatasetType.REGION3D : DatasetType.REGION);
			} else if (srcDataset.getType().equals(DatasetType.TEXTEPS)) {
				datasetVectorInfo.setType(DatasetType.TEXT);
			}
			resultDataset = datasource.getDatasets().create(datasetVectorInfo);
			resultDataset.setPrjCoordSys(srcDataset.getPrjCoordSys());


			// Copies every non-system field except SmUserID. Unlike simpleToCAD, other
			// "sm"-prefixed user fields are kept here.
			for (int i = 0; i < srcDataset.getFieldInfos().getCount(); i++) {
				FieldInfo fieldInfoOld = srcDataset.getFieldInfos().get(i);
				if (fieldInfoOld.isSystemField()
						|| fieldInfoOld.getName().equalsIgnoreCase("SmUserID")) {
					continue;
				}
				resultDataset.getFieldInfos().add(fieldInfoOld);
			}
			// Gets "Z" or another name that does not clash with the copied fields. fieldName must
			// be used as the value key below, since it may differ from "Z".
			String fieldName = resultDataset.getAvailableFieldName("Z");
			FieldInfo fieldInfoNew = new FieldInfo(fieldName, FieldType.DOUBLE);
			resultDataset.getFieldInfos().add(fieldInfoNew);

			resultRecordsetNew = resultDataset.getRecordset(false, CursorType.DYNAMIC);
			resultRecordsetNew.getBatch().setMaxRecordCount(BATCH_SIZE);
			resultRecordsetNew.getBatch().begin();
			Recordset srcRecordset = srcDataset.getRecordset(false, CursorType.DYNAMIC);
			FieldInfos fieldInfos = srcRecordset.getFieldInfos();

			DefaultEventSender sender = new DefaultEventSender(context);
			// The progress total is the source record count, and every record advances it by one
			// whether or not it is written.
			int total = srcRecordset.getRecordCount();
			int count = 0;
			while (!srcRecordset.isEOF() && !sender.isCancel()) {
				Geometry geometryResult = null;
				try {
					geometryResult = srcRecordset.getGeometry();
					Map fieldsValue = RecordsetUtilities.getFieldValuesIgnoreCase(srcRecordset);
					fieldsValue = buildFieldValues(resultDataset, fieldInfos, fieldsValue);
					fieldsValue.put(fieldName, toZValue(geometryResult));
					addGeometryInnerPoints(resultRecordsetNew, geometryResult, fieldsValue,
							isConvert3D);
				} finally {
					if (null != geometryResult) {
						geometryResult.dispose();
					}
				}
				++count;
				sender.fire(total, count);
				srcRecordset.moveNext();
			}
			resultRecordsetNew.getBatch().update();
			srcRecordset.close();
			srcRecordset.dispose();
		} catch (Exception ex) {
			LOGGER.error(ex.getMessage(), ex);
			if (null != resultDataset) {
				// Deletes the dataset by name so a failed run leaves no partial result in the
				// datasource.
				datasource.getDatasets().delete(resultDatasetName);
			}
		} finally {
			if (null != resultRecordsetNew) {
				resultRecordsetNew.close();
				resultRecordsetNew.dispose();
			}
		}
		return resultDataset;
	}

	static class CadToModelHandler implements IProcessVariableContextHandler {
		@Override
		public void handle(IProcessVariableContextEditor editor) {
			editor.editOutputVariable("resultDataset", v -> {
				if (v instanceof DatasetPatcher) {
					DatasetVectorPatcher patcher = ((DatasetPatcher) v).getVectorPatcher();
					IVariable iVariable = editor.getProcessVariableContext()
							.getInputVariable("sourceDataset");
					if (iVariable instanceof DatasetVariable) {
						DatasetFeatureVariable value = ((DatasetVariable) iVariable)
								.getFeatureVariable();
						if (value instanceof DatasetVectorVariable) {
							patcher.cloneFieldInfos((DatasetVectorVariable) value);
						}
					}
				}
			});
		}
	}
	/**
	 * Same as CadToModelHandler, but keyed on "srcDataset", the input name used by epsToSimple.
	 */
	static class EpsToSimpleHandler implements IProcessVariableContextHandler {
		@Override
		public void handle(IProcessVariableContextEditor editor) {
			editor.editOutputVariable("resultDataset", v -> {
				if (v instanceof DatasetPatcher) {
					DatasetVectorPatcher patcher = ((DatasetPatcher) v).getVectorPatcher();
					IVariable iVariable = editor.getProcessVariableContext()
							.getInputVariable("srcDataset");
					if (iVariable instanceof DatasetVariable) {
						DatasetFeatureVariable value = ((DatasetVariable) iVariable)
								.getFeatureVariable();
						if (value instanceof DatasetVectorVariable) {
							patcher.cloneFieldInfos((DatasetVectorVariable) value);
						}
					}
				}
			});
		}
	}
}
