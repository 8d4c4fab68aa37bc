package com.torrerio.iobjects.processes.typeConversion;
import com.torrerio.data.CursorType;
import com.torrerio.data.DatasetType;
import com.torrerio.data.DatasetVector;
import com.torrerio.data.DatasetVectorInfo;
import com.torrerio.data.Datasource;
import com.torrerio.data.FieldInfo;
import com.torrerio.data.FieldInfos;
import com.torrerio.data.FieldType;
import com.torrerio.data.GeoPoint;
import com.torrerio.data.GeoText;
import com.torrerio.data.Geometry;
import com.torrerio.data.Point2D;
import com.torrerio.data.Recordset;
import com.torrerio.data.TextPart;
import com.torrerio.iobjects.processes.stepprovider.DefaultEventSender;
import com.torrerio.iobjects.processes.utils.RecordsetUtilities;
import com.torrerio.iobjects.processes.variables.DatasetFeatureVariable;
import com.torrerio.iobjects.processes.variables.DatasetPatcher;
import com.torrerio.iobjects.processes.variables.DatasetVariable;
import com.torrerio.iobjects.processes.variables.DatasetVectorPatcher;
import com.torrerio.iobjects.processes.variables.DatasetVectorVariable;
import com.torrerio.iobjects.processes.variables.FieldInfoVariable;
import com.torrerio.sps.core.workflow.IProcessVariableContextEditor;
import com.torrerio.sps.core.workflow.IProcessVariableContextHandler;
import com.torrerio.sps.core.workflow.IVariable;
import com.torrerio.sps.impl.annotated.AnnotatedStaticMethodProcessContext;
import com.torrerio.sps.impl.annotated.annotation.InputDef;
import com.torrerio.sps.impl.annotated.annotation.NamespaceDef;
import com.torrerio.sps.impl.annotated.annotation.OutputDef;
import com.torrerio.sps.impl.annotated.annotation.OutputSourceType;
import com.torrerio.sps.impl.annotated.annotation.ProcessDef;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class TypeConversionProcesses {
	static class CadToModelHandler implements IProcessVariableContextHandler {
		@Override
		public void handle(IProcessVariableContextEditor editor) {
			// Copies the source's field definitions into the output description, but only when the
			// output is a patcher and the source resolves to a vector variable. Otherwise the
			// output is left as is.
			editor.editOutputVariable("resultDataset", outVar -> {
				if (outVar instanceof DatasetPatcher) {
					DatasetVectorPatcher vectorPatcher = ((DatasetPatcher) outVar).getVectorPatcher();
					IVariable iVariable = editor.getProcessVariableContext().getInputVariable("sourceDataset");
					if (iVariable instanceof DatasetVariable) {
						DatasetFeatureVariable dv = ((DatasetVariable) iVariable).getFeatureVariable();
						if (dv instanceof DatasetVectorVariable) {
							vectorPatcher.cloneFieldInfos(((DatasetVectorVariable) dv));
						}
					}
				}
			});
		}
	}

	private static final int BATCH_SIZE = 2000;
	private final static Logger LOGGER = LoggerFactory.getLogger(TypeConversionProcesses.class);

	@NamespaceDef(namespace = "com.torrerio.typeConversion.propertyandspatial",
			title = "Title_AttributeSpatialDataInterconversion",
			description = "Description_AttributeSpatialDataInterconversion")
	@ProcessDef(variableHandler = CadToModelHandler.class,
			caption = "Caption_FieldToText",
			description = "Caption_FieldToText",
			name = "fieldToText")
	@OutputDef(name = "resultDataset",
			caption = "Caption_DatasetVectorText",
			description = "Caption_DatasetVectorText",
			meta = "supportType=TEXT")
	static DatasetVector fieldToText(
			@InputDef(name = "sourceDataset", caption = "SourceDataset", description = "SourceDataset") DatasetVector sourceDataset,
			@InputDef(name = "fieldName", caption = "Caption_ValueFieldName", description = "Caption_ValueFieldName", jsonMeta = "{stringType:field, relatedInput:sourceDataset, mode:select}") String fieldName,
			@InputDef(name = "resultDatasource", caption = "Caption_TargetDatasource", description = "Caption_TargetDatasource") Datasource result,
			@InputDef(name = "resultDatasetName", caption = "Caption_TargetDatasetName", description = "Description_TargetDatasetName", isRequired = false) String resultName,
			AnnotatedStaticMethodProcessContext context) {
		DatasetVector desVector = null;
		Recordset desRs = null;
		try {
			boolean isfind = false;
			for (int i = 0; i < sourceDataset.getFieldInfos().getCount(); i++) {
				// The match is case-sensitive. If the name is not present, the method returns null
				// before anything is created.
				if (sourceDataset.getFieldInfos().get(i).getName().equals(fieldName)) {
					isfind = true;
					break;
				}
			}
			if (!isfind) {
				return null;
			}
			resultName = result.getDatasets().getAvailableDatasetName(resultName);
			DatasetVectorInfo dvi = new DatasetVectorInfo();
			dvi.setName(resultName);
			dvi.setType(DatasetType.TEXT);
			desVector = result.getDatasets().create(dvi);
			desVector.setPrjCoordSys(sourceDataset.getPrjCoordSys());

			for (int j = 0; j < sourceDataset.getFieldInfos().getCount(); j++) {
				FieldInfo src = sourceDataset.getFieldInfos().get(j);
				// System fields are skipped, and so is any field whose name contains smuserid in
				// any case. tabularToPoint instead skips only an exact, case-insensitive match.
				if (!src.isSystemField() && !src.getName().toLowerCase().contains("smuserid")) {
					try {
						desVector.getFieldInfos().add(src);
					} catch (Exception e) {
						LOGGER.error(e.getMessage(), e);
						// If any field cannot be copied, the half-built dataset is removed and the
						// process yields null.
						result.getDatasets().delete(desVector.getName());
						return null;
					}
				}
			}

			desRs = desVector.getRecordset(false, CursorType.DYNAMIC);
			// Added records are flushed in batches of up to BATCH_SIZE, which is 2000.
			desRs.getBatch().setMaxRecordCount(BATCH_SIZE);
			desRs.getBatch().begin();
			Recordset rs = sourceDataset.getRecordset(false, CursorType.DYNAMIC);
			FieldInfos fieldInfos = rs.getFieldInfos();
			DefaultEventSender sender = new DefaultEventSender(context);
			int count = rs.getRecordCount();
			int index = 0;
			while (!rs.isEOF() && !sender.isCancel()) {
				try {
					Map<String, Object> fieldValues = buildFieldValues(desVector, fieldInfos, RecordsetUtilities.getFieldValuesIgnoreCase(rs));
					GeoText gtxt = new GeoText();
					String text = "";
					if (fieldInfos.get(fieldName).getType() == FieldType.DATETIME) {
						if (fieldValues.get(fieldName) != null) {
							// The pattern uses hh, the 12-hour clock, with no AM/PM marker, so
							// 15:30 and 03:30 both print as 03:30:00.
							DateFormat df = new SimpleDateFormat("yyyy/MM/dd hh:mm:ss");
							text = df.format(fieldValues.get(fieldName));
						}
					} else if (fieldInfos.get(fieldName).getType() == FieldType.LONGBINARY) {
						text = "BinaryData";
					} else if (rs.getFieldValue(fieldName) != null) {
						text = rs.getFieldValue(fieldName).toString();
					}
					// The label sits at the source geometry's inner point. A null value or a null
					// date gives an empty label, and binary fields get the fixed label BinaryData.
					TextPart tp = new TextPart(text, rs.getGeometry().getInnerPoint());
					// The part is added as a clone so the original can be disposed right away.
					gtxt.addPart(tp.clone());
					tp.dispose();
					desRs.addNew(gtxt, fieldValues);
					gtxt.dispose();
				} catch (Exception e) {
					LOGGER.error(e.getMessage(), e);
				}
				sender.fire(count, ++index);
				rs.moveNext();
			}
			desRs.getBatch().update();

			rs.close();
			rs.dispose();
		} catch (Exception e) {
			LOGGER.error(e.getMessage(), e);
			return null;
		} finally {
			if (desRs != null) {
				desRs.close();
				desRs.dispose();
			}
		}
		return desVector;
	}

	static class TextToFieldVariableHandler implements IProcessVariableContextHandler {
		@Override
		public void handle(IProcessVariableContextEditor editor) {
			// The output describes the modified source dataset, so it inherits the source and
			// gains the TEXT field that textToField may add.
			editor.inheritFromInput("resultDataset", "sourceDataset");
			editor.editOutputVariable("resultDataset", outVar -> {
				if (outVar instanceof DatasetPatcher) {
					DatasetVectorPatcher patcher = ((DatasetPatcher) outVar).getVectorPatcher();
					FieldInfoVariable newField = patcher.newFieldInfo("newField_VariableName");
					newField.setFieldName(editor.newInputReference("fieldName"));
					newField.setCaption(editor.newInputReference("fieldName"));
					newField.setFieldType(FieldType.TEXT);
				}
			});
		}
	}

	@NamespaceDef(namespace = "com.torrerio.typeConversion.propertyandspatial",
			title = "Title_AttributeSpatialDataInterconversion",
			description = "Description_AttributeSpatialDataInterconversion")
	@ProcessDef(variableHandler = TextToFieldVariableHandler.class,
			caption = "Caption_TextToField",
			description = "Caption_TextToField",
			name = "textToField")
	@OutputDef(name = "resultDataset",
			caption = "public_p_resultDataset_cap",
			description = "public_p_resultDataset_cap",
			outputSourceType = OutputSourceType.PARAMETER,
			outputSource = 0)
	static boolean textToField(
			@InputDef(name = "sourceDataset", caption = "SourceDataset", description = "SourceDataset", asynchronizable = false) DatasetVector sourceDataset,
			@InputDef(name = "fieldName", caption = "Caption_ValueFieldName", description = "Caption_ValueFieldName", jsonMeta = "{stringType:field, relatedInput:sourceDataset, mode:select}") String fieldName,
			AnnotatedStaticMethodProcessContext context) {
		boolean result = false;
		Recordset rs = null;
		try {
			// isfind stays true only when no field is named fieldName, so true here means the
			// field must be created.
			boolean isfind = true;
			FieldInfos fis = sourceDataset.getFieldInfos();
			for (int i = 0; i < fis.getCount(); i++) {
				if (fis.get(i).getName().equals(fieldName)) {
					isfind = false;
					break;
				}
			}
			//判断字段是否存在，不存在时创建新字段，存在则直接使用
			if (isfind) {
				FieldInfo info = new FieldInfo();
				info.setName(fieldName);
				info.setType(FieldType.TEXT);
				fis.add(info);
			}
			rs = sourceDataset.getRecordset(false, CursorType.DYNAMIC);
			rs.getBatch().setMaxRecordCount(BATCH_SIZE);
			rs.getBatch().begin();
			rs.moveFirst();
			DefaultEventSender sender = new DefaultEventSender(context);
			int count = rs.getRecordCount();
			int index = 0;
			while (!rs.isEOF() && !sender.isCancel()) {
				// A record whose geometry is not GeoText throws ClassCastException here, which
				// leaves the loop through the outer catch, so the batch update below is never
				// reached.
				GeoText geoText = (GeoText) rs.getGeometry();
				// Leading and trailing blanks are trimmed. The first failed write stops the loop,
				// and that false value is what gets returned. An empty dataset also returns false.
				result = rs.setFieldValue(fieldName, geoText.getText().trim());
				if (!result) {
					break;
				}
				geoText.clone();
				sender.fire(count, ++index);
				rs.moveNext();
			}
			rs.getBatch().update();
		} catch (Exception e) {
			LOGGER.error(e.getMessage(), e);
		} finally {
			if (rs != null) {
				rs.close();
				rs.dispose();
			}
		}
		return result;
	}


	@NamespaceDef(namespace = "com.torrerio.typeConversion.propertyandspatial",
			title = "Title_AttributeSpatialDataInterconversion",
			description = "Description_AttributeSpatialDataInterconversion")
	@ProcessDef(variableHandler = CadToModelHandler.class,
			caption = "Caption_TextToPoint",
			description = "Caption_TextToPoint",
			name = "textToPoint")
	@OutputDef(name = "resultDataset",
			caption = "Caption_DatasetVector_Point",
			description = "Caption_DatasetVector_Point",
			meta = "supportType=POINT")
	static DatasetVector textToPoint(
			@InputDef(name = "sourceDataset", caption = "SourceDataset", description = "SourceDataset", meta = "supportType=TEXT") DatasetVector sourDataset,
			@InputDef(name = "resultDatasource", caption = "Caption_TargetDatasource", description = "Caption_TargetDatasource") Datasource result,
			@InputDef(name = "resultDatasetName", caption = "Caption_TargetDatasetName", description = "Description_TargetDatasetName", isRequired = false) String resultName,
			AnnotatedStaticMethodProcessContext context) {
		boolean isAdd = false;
		Recordset sRs = null;
		Recordset dRs = null;
		DatasetVector desDataset = createOutputDataset(sourDataset, DatasetType.POINT, result, resultName);
		// Picks a field name that does not clash with any field already in the output, starting
		// from content.
		String fieldName = com.torrerio.iobjects.common.utils.StringUtils.getAvailableName("content",
				name -> desDataset.getFieldInfos().indexOf(name) >= 0);
		FieldInfo hhmInfo = new FieldInfo();
		hhmInfo.setType(FieldType.TEXT);
		hhmInfo.setCaption("content");
		hhmInfo.setDefaultValue("");
		hhmInfo.setName(fieldName);
		desDataset.getFieldInfos().add(hhmInfo);
		try {
			dRs = desDataset.getRecordset(false, CursorType.DYNAMIC);
			sRs = sourDataset.getRecordset(false, CursorType.DYNAMIC);
			dRs.getBatch().setMaxRecordCount(BATCH_SIZE);
			dRs.getBatch().begin();
			FieldInfos fieldInfos = sRs.getFieldInfos();
			DefaultEventSender sender = new DefaultEventSender(context);
			int count = sRs.getRecordCount();
			int index = 0;
			while (!sRs.isEOF() && !sender.isCancel()) {
				Geometry geometry = null;
				try {
					geometry = sRs.getGeometry();
					// The same field map is reused for every part of one record, and only the
					// value under fieldName changes from part to part.
					isAdd = addTextPartsAsPoints(dRs, geometry, buildFieldValues(desDataset, fieldInfos, RecordsetUtilities.getFieldValuesIgnoreCase(sRs, true)), fieldName);
					sender.fire(count, ++index);
					sRs.moveNext();
				} finally {
					// The source geometry is released even when conversion of the record throws.
					if (geometry != null) {
						geometry.dispose();
					}
				}
			}
			// isAdd holds only the outcome of the last record read, so that record alone decides
			// whether the batch is committed or the output dataset is deleted.
			if (isAdd) {
				dRs.getBatch().update();
			} else {
				result.getDatasets().delete(resultName);
			}
		} catch (Exception e) {
			LOGGER.error(e.getMessage(), e);
		} finally {
			if (sRs != null) {
				sRs.close();
				sRs.dispose();
			}
			if (dRs != null) {
				dRs.close();
				dRs.dispose();
			}
		}
		return desDataset;
	}


	/**
	 * Writes one point per text part, placed at the part's anchor X and Y and carrying that part's
	 * text under fieldName. Returns false if the geometry is not text, if any addNew fails, or on
	 * UnsupportedOperationException. A text with zero parts returns true and adds nothing.
	 */
	private static boolean addTextPartsAsPoints(Recordset desRs, Geometry tGeo, Map<String, Object> fieldMap, String fieldName) {
		if (tGeo instanceof GeoText) {
			GeoText geoText = null;
			try {
				geoText = (GeoText) tGeo;
				for (int i = 0; i < geoText.getPartCount(); i++) {
					TextPart tp = geoText.getPart(i);
					Point2D po = new Point2D(tp.getX(), tp.getY());
					GeoPoint tempGeo = new GeoPoint(po);
					// Each put replaces the previous part's text, so a record with three parts
					// gives three points with the same shared attributes and different content
					// values.
					fieldMap.put(fieldName, tp.getText());
					if (!desRs.addNew(tempGeo, fieldMap)) {
						return false;
					}
					tempGeo.dispose();
				}
				return true;
			} catch (UnsupportedOperationException e) {
				return false;
			} finally {
				if (geoText != null) {
					geoText.dispose();
				}
			}
		}
		return false;
	}

	@NamespaceDef(namespace = "com.torrerio.typeConversion.propertyandspatial",
			title = "Title_AttributeSpatialDataInterconversion",
			description = "Description_AttributeSpatialDataInterconversion")
	@ProcessDef(variableHandler = CadToModelHandler.class,
			caption = "Caption_TabularToPoint",
			description = "Caption_TabularToPoint",
			name = "tabularToPoint")
	@OutputDef(name = "resultDataset",
			caption = "Caption_DatasetVector_Point",
			description = "Caption_DatasetVector_Point",
			meta = "supportType={Point}")
	static DatasetVector tabularToPoint(
			@InputDef(name = "sourceDataset", caption = "Caption_DatasetRegion2D", description = "Caption_DatasetRegion2D") DatasetVector sourDataset,
			@InputDef(name = "filedX", caption = "Caption_FieldX", description = "Caption_FieldX") String strXFiled,
			@InputDef(name = "filedY", caption = "Caption_FieldY", description = "Caption_FieldY") String strYFiled,
			@InputDef(name = "resultDatasource", caption = "Caption_TargetDatasource", description = "Caption_TargetDatasource") Datasource result,
			@InputDef(name = "resultDatasetName", caption = "Caption_TargetDatasetName", description = "Description_TargetDatasetName", isRequired = false) String resultName,
			AnnotatedStaticMethodProcessContext context) {
		Recordset pSrcRecordset = null;
		DatasetVector datasetVector = null;
		try {
			DatasetVectorInfo datasetVectorInfo = new DatasetVectorInfo();
			resultName = result.getDatasets().getAvailableDatasetName(resultName);
			datasetVectorInfo.setName(resultName);
			datasetVectorInfo.setType(DatasetType.POINT);
			datasetVector = result.getDatasets().create(datasetVectorInfo);
			// The projection is copied only when the source has one, and X and Y are used
			// unchanged in that system.
			if (sourDataset.getPrjCoordSys() != null) {
				datasetVector.setPrjCoordSys(sourDataset.getPrjCoordSys());
			}
			//将源数据集中除系统字段和smuserid以外的字段克隆至结果数据集，作为导入坐标后的属性参考
			FieldInfos fieldInfos = sourDataset.getFieldInfos();
			for (int i = 0; i < fieldInfos.getCount(); i++) {
				FieldInfo fieldInfo = fieldInfos.get(i);
				if (!fieldInfo.isSystemField() && !fieldInfo.getName().equalsIgnoreCase("smuserid")) {
					datasetVector.getFieldInfos().add(fieldInfo);
				}
			}
			pSrcRecordset = datasetVector.getRecordset(false, CursorType.DYNAMIC);
			pSrcRecordset.getBatch().setMaxRecordCount(BATCH_SIZE);
			pSrcRecordset.getBatch().begin();
			//根据数字化的表结构，创建表点结构
			Recordset tSourcerecortset = sourDataset.getRecordset(false, CursorType.DYNAMIC);
			FieldInfos tFieldInfos = tSourcerecortset.getFieldInfos();
			DefaultEventSender sender = new DefaultEventSender(context);
			int count = tSourcerecortset.getRecordCount();
			int index = 0;
			while (!tSourcerecortset.isEOF() && !sender.isCancel()) {
				HashMap<String, Object> fieldMap = buildFieldValues(datasetVector, tFieldInfos, RecordsetUtilities.getFieldValuesIgnoreCase(tSourcerecortset));
				//找到xy相对应的字段
				Object objx = tSourcerecortset.getFieldValue(strXFiled);
				Object objy = tSourcerecortset.getFieldValue(strYFiled);
				// Records missing either coordinate are skipped without a point but still count
				// toward progress.
				if ((objx != null) && (objy != null)) {
					// A value that is not numeric throws NumberFormatException, which reaches the
					// outer catch, deletes the result dataset and returns null. For example,
					// "12.5" parses to 12.5, but "abc" aborts the whole run.
					double x = Double.parseDouble(objx.toString());
					double y = Double.parseDouble(objy.toString());
					Point2D pore = new Point2D(x, y);
					//满足转换条件，添加相应的点数据
					GeoPoint geoPoint = new GeoPoint(pore);
					pSrcRecordset.addNew(geoPoint, fieldMap);
					geoPoint.dispose();
				}

				sender.fire(count, ++index);
				tSourcerecortset.moveNext();
			}
			pSrcRecordset.getBatch().update();
			tSourcerecortset.close();
			tSourcerecortset.dispose();
		} catch (Exception e) {
			LOGGER.error(e.getMessage(), e);
			//如果结果数据集已经创建而处理中断，则删除已创建的数据集
			if (datasetVector != null) {
				result.getDatasets().delete(resultName);
			}
			return null;
		} finally {
			if (pSrcRecordset != null) {
				pSrcRecordset.close();
				pSrcRecordset.dispose();
			}
		}
		return datasetVector;
	}
}
