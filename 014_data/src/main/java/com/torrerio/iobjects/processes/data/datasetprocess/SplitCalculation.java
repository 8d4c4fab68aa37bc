/*
 * Clips or splits the features of one vector dataset by the regions of a boundary dataset and
 * writes the result into a caller-chosen datasource, optionally copying boundary attributes onto
 * the features. The public start method picks a path by geometry type. Regions get an identity
 * overlay straight into the target, with optional elimination of small polygons. Points only
 * receive attributes from the regions that contain them. Any other type is copied into a memory
 * datasource, split where it crosses the boundary lines, filtered by length, merged back and
 * exported. The scratch workspace and memory datasource made by the constructor are closed at the
 * end of each branch and never recreated, and progress goes through a static listener list shared
 * by all instances.
 */
package com.torrerio.iobjects.processes.data.datasetprocess;

import com.torrerio.analyst.spatialanalyst.EliminateMode;
import com.torrerio.analyst.spatialanalyst.Generalization;
import com.torrerio.analyst.spatialanalyst.OverlayAnalyst;
import com.torrerio.analyst.spatialanalyst.OverlayAnalystParameter;
import com.torrerio.data.CursorType;
import com.torrerio.data.Dataset;
import com.torrerio.data.DatasetType;
import com.torrerio.data.DatasetVector;
import com.torrerio.data.DatasetVectorInfo;
import com.torrerio.data.Datasets;
import com.torrerio.data.Datasource;
import com.torrerio.data.DatasourceConnectionInfo;
import com.torrerio.data.EngineType;
import com.torrerio.data.FieldInfo;
import com.torrerio.data.FieldInfos;
import com.torrerio.data.GeoLine;
import com.torrerio.data.GeoRegion;
import com.torrerio.data.Geometry;
import com.torrerio.data.QueryParameter;
import com.torrerio.data.Recordset;
import com.torrerio.data.SpatialQueryMode;
import com.torrerio.data.SteppedEvent;
import com.torrerio.data.SteppedListener;
import com.torrerio.data.Tolerance;
import com.torrerio.data.Workspace;
import com.torrerio.data.topology.TopologyProcessing;
import com.torrerio.iobjects.processes.utils.RecordsetUtilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import javax.swing.event.EventListenerList;

public class SplitCalculation {
	private Workspace workspace;
	private Datasource tempDatasource;
	/**
	 * Shared by every instance and created lazily by addSteppedListener; while it is null, both
	 * fire methods return at once.
	 */
	private static transient EventListenerList steppedListeners;

	/**
	 * Builds scratch storage: a private workspace holding one MEMORY-engine datasource aliased
	 * tempDatasource, where the line and point paths keep their working copies and intermediate
	 * datasets.
	 */
	public SplitCalculation() {
		this.workspace = new Workspace();
		DatasourceConnectionInfo datasourceInfo = new DatasourceConnectionInfo();
		datasourceInfo.setEngineType(EngineType.MEMORY);
		datasourceInfo.setAlias("tempDatasource");
		this.tempDatasource = this.workspace.getDatasources().create(datasourceInfo);
	}

	/**
	 * @param resultDatasource     结果数据源
	 * @param resultDatasetName    结果数据集名称
	 * @param datasetZD            指定范围
	 * @param datasetDLTB          需要拆分的数据集
	 * @param area                 剔除阈值
	 * @param updateFields         属性字段
	 * @param isMerge              是否剔除小于阈值的对象
	 * @return 结果数据集
	 */
	public DatasetVector start(Datasource resultDatasource, String resultDatasetName, DatasetVector datasetZD, DatasetVector datasetDLTB,
							   double area, String[] updateFields, boolean isMerge) {
		// REGION goes to overlayRegions, POINT to overlayPoints, and every other type to
		// overlayLines, which casts each split piece to GeoLine. The area argument is an area
		// tolerance for regions and a minimum length for lines, and is not read on the point path.
		if (datasetDLTB.getType() == DatasetType.REGION) {
			// 面裁剪
			return overlayRegions(resultDatasource, resultDatasetName, datasetZD, datasetDLTB, area, updateFields, isMerge);

		} else if (datasetDLTB.getType() == DatasetType.POINT) {
			// 点拆分
			return overlayPoints(resultDatasource, resultDatasetName, datasetZD, datasetDLTB, area, updateFields, isMerge);

		} else {
			// 线拆分
			return overlayLines(resultDatasource, resultDatasetName, datasetZD, datasetDLTB, area, updateFields, isMerge);
		}
	}

	/**
	 * 线拆分(线裁剪)
	 * @param sourceDatasource             结果数据源
	 * @param resultDataset                结果数据集名称
	 * @param datasetZD                    指定范围
	 * @param clonedDatasetToSplit         需要拆分的数据集
	 * @param minLength                    剔除长度阈值
	 * @param updateFields                 属性字段
	 * @param isCheckMaxVandalism          是否剔除过短的线
	 * @return 结果数据集
	 */
	private DatasetVector overlayLines(Datasource sourceDatasource, String resultDataset, DatasetVector datasetZD, DatasetVector clonedDatasetToSplit, double minLength, String[] updateFields, boolean isCheckMaxVandalism) {
		// Stays null unless every step succeeds; exceptions are printed and swallowed, so callers
		// detect failure only through a null return.
		DatasetVector resultDatasetVector = null;
		try {
			// 1.指定的范围(datasetZD)获取全部边界线，将原始数据(datasetDLTB)与边界线叠加分析
			String availableName = this.tempDatasource.getDatasets().getAvailableDatasetName(resultDataset);
			// The parameter is rebound to a copy in the memory datasource under a free name
			// derived from the result name, so every later edit in this method targets that copy.
			clonedDatasetToSplit = (DatasetVector)this.tempDatasource.copyDataset(clonedDatasetToSplit, availableName, clonedDatasetToSplit.getEncodeType());

			fireProgress(this, 2, getMessage("Message_AppendingData"));

			// Holds features of the copy that intersect the boundary lines of datasetZD; null when
			// datasetZD has no records or no border was extracted, in which case nothing is
			// exported.
			Recordset recordsetBorder = queryBorderRecords(datasetZD, clonedDatasetToSplit);
			if (recordsetBorder != null) {
				// Returns null when no feature crosses a boundary line, so a null here is expected
				// in the noCrossing case.
				DatasetVector identifyDataset = identityAndDecompose(datasetZD, clonedDatasetToSplit, recordsetBorder);
				// No crossing means the copy needs no splitting and is exported as it is, apart
				// from attribute assignment.
				boolean noCrossing = recordsetBorder.getRecordCount() <= 0;

				// Proceeds when there is nothing to split or the overlay produced pieces; if
				// features cross but the overlay yields nothing, the result stays null.
				if (noCrossing || (identifyDataset != null && identifyDataset.getRecordCount() > 0)) {
					// 2.对裁切结果通过阈值剔除掉长度过短的线
					if (isCheckMaxVandalism && !noCrossing) {
						// Only split pieces are filtered, using a strict comparison: with
						// minLength 5, a 3.2 piece is deleted and a 5.0 piece kept. Unsplit
						// features are never length-checked.
						Recordset recordsetIdentity = identifyDataset.getRecordset(false, CursorType.DYNAMIC);

						if (recordsetIdentity != null) {
							recordsetIdentity.moveFirst();
							while (!recordsetIdentity.isEOF()) {
								GeoLine geoLine = (GeoLine) recordsetIdentity.getGeometry();
								if (geoLine.getLength() < minLength) {
									recordsetIdentity.delete();
								}
								// Each fetched geometry is disposed after its length is read.
								geoLine.dispose();
								recordsetIdentity.moveNext();
							}
						}
						RecordsetUtilities.releaseRecordset(recordsetIdentity);
					}

					// 3.原始数据与裁切结果融合
					fireProgress(this, 95, getMessage("Message_AppendingData"));

					// A STATIC cursor is enough here because the split pieces are only read for
					// appending.
					Recordset recordsetSplit = noCrossing ? null : identifyDataset.getRecordset(false, CursorType.STATIC);
					// Appends the pieces to the copy first, then deletes the original crossing
					// features through the dynamic border cursor, so each crossing feature is
					// replaced by its pieces. Because && short-circuits, nothing is deleted if the
					// append fails.
					boolean isAppended = noCrossing || (clonedDatasetToSplit.append(recordsetSplit) && recordsetBorder.deleteAll());
					RecordsetUtilities.releaseRecordset(recordsetSplit);
					if (isAppended) {
						// 4.属性字段赋值
						if (updateFields != null && updateFields.length > 0) {
							// Attribute assignment runs on the merged copy, so split pieces lying
							// inside a single region can now be matched by containment. Progress
							// is mapped to 55–94.
							copyFieldValues(clonedDatasetToSplit, datasetZD, updateFields, 55, 94);
						}
						// 5.导出拆分结果到目标数据源
						resultDatasetVector = (DatasetVector) sourceDatasource.copyDataset(clonedDatasetToSplit,
								resultDataset, clonedDatasetToSplit.getEncodeType());

						fireProgress(this, 100, getMessage("Message_AppendingData"));
					}
				}

			}
			RecordsetUtilities.releaseRecordset(recordsetBorder);

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// After this the memory datasource is closed and the workspace disposed, so this
			// instance cannot run start again.
			release();
		}

		return resultDatasetVector;
	}

	/**
	 * 关闭内存数据源并释放工作空间
	 */
	private void release() {
		// Closes the memory datasource before disposing the workspace that owns it.
		tempDatasource.close();
		workspace.dispose();
	}

	/**
	 * 裁剪
	 * @param sourceDatasource       结果数据源
	 * @param resultDatasetName      结果数据集名称
	 * @param datasetZD              指定范围
	 * @param datasetDLTB            需要裁剪的数据
	 * @param tolerance              剔除面积阈值
	 * @param updateFields           字段
	 * @param isMerge                是否消除面积过小的面
	 * @return 结果数据集，失败时为 null
	 */
	private DatasetVector overlayRegions(Datasource sourceDatasource, String resultDatasetName, DatasetVector datasetZD, DatasetVector datasetDLTB,
										 double tolerance, String[] updateFields, boolean isMerge) {
		// The region path writes directly into the target datasource: an empty dataset of the
		// input's type, under a free variant of the requested name.
		Datasets datasets = sourceDatasource.getDatasets();// 结果数据源中的所有数据集
		String tempDT1rsName = datasets.getAvailableDatasetName(resultDatasetName);
		DatasetVectorInfo datasetVectorInfo = new DatasetVectorInfo();// 数据集的基本信息
		datasetVectorInfo.setType(datasetDLTB.getType());
		datasetVectorInfo.setName(tempDT1rsName);// 数据集名称
		DatasetVector tempDT1 = datasets.create(datasetVectorInfo);// 根据指定条件创建一个空数据集
		// 裁剪
		OverlayAnalystParameter parameter = new OverlayAnalystParameter();

		// Carries over every non-"sm" field of the data being clipped. From the boundary dataset,
		// only the listed update fields are carried.
		parameter.setSourceRetainedFields(getRetainedFields(datasetDLTB));
		// 用于字段更新的数据集的源字段
		if (updateFields != null && updateFields.length > 0) {
			parameter.setOperationRetainedFields(updateFields);
		}
		parameter.setSupportOverlapInLayer(false);

		// Relays overlay progress unchanged to this class's listeners; the new event's source is
		// the anonymous listener itself.
		SteppedListener steppedListener = new SteppedListener() {

			@Override
			public void stepped(SteppedEvent e) {
				fireSteppedEvent(new SteppedEvent(this, e.getPercent(), e.getRemainTime(), e.getTitle(), e.getMessage(), e.getSenderMethodName()));
			}
		};
		OverlayAnalyst.addSteppedListener(steppedListener);

		try {
			// Identity overlay of the input against the boundary into tempDT1. On failure the
			// created dataset is deleted so no empty result is left in the target.
			boolean blnSuccess = OverlayAnalyst.identity(datasetDLTB, datasetZD, tempDT1, parameter,
					new SteppedListener[]{steppedListener});
			if (!blnSuccess) {
				datasets.delete(tempDT1rsName);
				return null;
			}

			// 消除面积过小的面
			if (isMerge) {
				// Regions with area below tolerance are removed using ELIMINATE_BY_BORDER, with
				// the second threshold fixed at 0.0. A failure again deletes the result dataset.
				blnSuccess = Generalization.eliminate(tempDT1, tolerance, 0.0, EliminateMode.ELIMINATE_BY_BORDER,false, new SteppedListener[]{steppedListener});
				if (!blnSuccess) {
					datasets.delete(tempDT1rsName);
					return null;
				}
			}

			// Returned from the target datasource as created, with no copy step; the finally block
			// still releases the scratch storage.
			return tempDT1;
		} finally {
			OverlayAnalyst.removeSteppedListener(steppedListener);
			release();
		}
	}

	/**
	 * 点拆分
	 * @param sourceDatasource       结果数据源
	 * @param resultDatasetName      结果数据集名称
	 * @param datasetZD              指定数据
	 * @param clonedDatasetDLTB      需要拆分数据
	 * @param minArea                剔除面积阈值
	 * @param updateFields           属性字段
	 * @return 结果数据集
	 */
	private DatasetVector overlayPoints(Datasource sourceDatasource, String resultDatasetName, DatasetVector datasetZD, DatasetVector clonedDatasetDLTB,
										double minArea, String[] updateFields, boolean isMerge) {
		// Points are never split, so minArea and isMerge go unused; this path only assigns
		// attributes and exports.
		DatasetVector resultDatasetVector = null;
		try {
			String availableName = this.tempDatasource.getDatasets().getAvailableDatasetName(resultDatasetName);
			clonedDatasetDLTB = (DatasetVector)this.tempDatasource.copyDataset(clonedDatasetDLTB, availableName, clonedDatasetDLTB.getEncodeType());

			fireProgress(this, 2, getMessage("Message_AppendingData"));

			//属性字段赋值
			if (updateFields != null && updateFields.length > 0) {
				// No splitting precedes this step, so attribute assignment gets nearly the whole
				// progress range, 3–94.
				copyFieldValues(clonedDatasetDLTB, datasetZD, updateFields, 3, 94);
			}

			// 结果数据集导出到目标数据源
			fireProgress(this, 95, getMessage("Message_AppendingData"));

			resultDatasetVector = (DatasetVector) sourceDatasource.copyDataset(
					clonedDatasetDLTB, resultDatasetName, clonedDatasetDLTB.getEncodeType());

			fireProgress(this, 100, getMessage("Message_AppendingData"));
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			release();
		}

		return resultDatasetVector;
	}

	/**
	 * 裁剪属性赋值
	 * @param dataset1          需要更新属性的数据集
	 * @param functionDataset1  提供属性值的数据集
	 * @param fields            需要赋值的字段
	 * @param startProgress     起始进度
	 * @param endProgress       结束进度
	 */
	private void copyFieldValues(DatasetVector dataset1, DatasetVector functionDataset1, String[] fields, int startProgress, int endProgress) {
		// The first pass aligns the schema. Each requested field that exists in the boundary
		// dataset is added to the target when missing there or typed differently. Fields absent
		// from the boundary dataset are skipped.
		try {
			for (String field : fields) {
				FieldInfo fieldInfoCopyTarget = functionDataset1.getFieldInfos().get(field);

				if (fieldInfoCopyTarget != null) {
					FieldInfo fieldDestination = dataset1.getFieldInfos().get(field);
					if (fieldDestination == null || fieldDestination.getType() != fieldInfoCopyTarget.getType()) {
						dataset1.getFieldInfos().add(fieldInfoCopyTarget);
					}
				}
			}

			// The second pass walks every boundary record and writes its field values onto every
			// target feature its geometry contains. Features straddling two regions are contained
			// by neither and keep their old values, which is why the line path splits first.
			Recordset recordsetCopyTarget = functionDataset1.getRecordset(false, CursorType.STATIC);

			if(recordsetCopyTarget != null && recordsetCopyTarget.getRecordCount() > 0) {
				recordsetCopyTarget.moveFirst();
				String captionMessage = getMessage("Message_UpdateAreaAttributes");

				while (!recordsetCopyTarget.isEOF()) {
					// Integer progress driven by SmID rather than position: with start 55, end 94,
					// ID 10 and 40 records, 55 + 10*39/40 = 55 + 9 = 64. When IDs are not
					// 1..count, the value is not bounded by endProgress.
					fireProgress(this, startProgress + recordsetCopyTarget.getID() * (endProgress - startProgress)
							/ recordsetCopyTarget.getRecordCount(), captionMessage + recordsetCopyTarget.getID() + "/" + recordsetCopyTarget.getRecordCount());

					Geometry geometry = recordsetCopyTarget.getGeometry();
					// 设置空间查询参数
					QueryParameter queryParameter = new QueryParameter();
					queryParameter.setCursorType(CursorType.DYNAMIC);
					queryParameter.setSpatialQueryMode(SpatialQueryMode.CONTAIN);
					queryParameter.setSpatialQueryObject(geometry);
					// 查询被该对象包含的记录
					Recordset recSortDataset = dataset1.query(queryParameter);

					if (recSortDataset != null && recSortDataset.getRecordCount() > 0) {
						// The batch begin/update pair wraps all edits to the contained features of
						// one boundary record.
						Recordset.BatchEditor batchEditor = recSortDataset.getBatch();

						batchEditor.begin();

						recSortDataset.moveFirst();
						while (!recSortDataset.isEOF()) {
							for (String field : fields) {
								recSortDataset.edit();
								recSortDataset.setFieldValue(field, recordsetCopyTarget.getFieldValue(field));
							}
							recSortDataset.moveNext();
						}
						batchEditor.update();
					}
					RecordsetUtilities.releaseRecordset(recSortDataset);
					recordsetCopyTarget.moveNext();
				}
			}
			RecordsetUtilities.releaseRecordset(recordsetCopyTarget);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 拆分分析处理
	 * @param datasetZD           指定拆分范围
	 * @param clonedDatasetDLTB    原始数据集
	 * @param recordsetBorderLine  与边界线相交的记录
	 * @return 叠加分析结果数据集
	 */
	private DatasetVector identityAndDecompose(DatasetVector datasetZD, DatasetVector clonedDatasetDLTB, Recordset recordsetBorderLine) {
		// Overlays only the crossing features against every boundary record into a new dataset in
		// the memory datasource, built from the copy as template with the same projection. Region
		// results then have their multi-part shapes broken into separate records.
		Recordset recordsetXZQ = datasetZD.getRecordset(false, CursorType.DYNAMIC);
		DatasetVector result = null;

		try {
			// Returns null when the boundary dataset is empty or no feature crosses a boundary
			// line.
			if (recordsetXZQ == null || recordsetXZQ.getRecordCount() <= 0 || recordsetBorderLine.getRecordCount() <= 0) {
				return result;
			}
			String datasetName = tempDatasource.getDatasets().getAvailableDatasetName(clonedDatasetDLTB.getName());
			result = (DatasetVector) this.tempDatasource.getDatasets().createFromTemplate(datasetName, clonedDatasetDLTB);
			result.setPrjCoordSys(clonedDatasetDLTB.getPrjCoordSys());

			OverlayAnalystParameter overlayAnalystParameter = new OverlayAnalystParameter();
			overlayAnalystParameter.setSourceRetainedFields(getRetainedFields(clonedDatasetDLTB));
			overlayAnalystParameter.setTolerance(0.0001);// 设置容限为0.0001
			overlayAnalystParameter.setSupportOverlapInLayer(false);// 不支持同一图层内部的重叠

			SteppedListener steppedListener = new SteppedListener() {
				@Override
				public void stepped(SteppedEvent e) {
					// Maps overlay progress 0–100 onto 24–44 (for example 50% gives 24 + 10 = 34)
					// and multiplies the reported remaining time by 33.
					fireSteppedEvent(new SteppedEvent(this, (24+(int)(e.getPercent()*0.2)), e.getRemainTime() * 33L, e.getTitle(), e.getMessage(), e.getSenderMethodName()));
				}
			};

			OverlayAnalyst.addSteppedListener(steppedListener);
			// The boolean result of identity is not checked; the result dataset is returned
			// whatever it contains.
			OverlayAnalyst.identity(recordsetBorderLine, recordsetXZQ, result, overlayAnalystParameter);
			OverlayAnalyst.removeSteppedListener(steppedListener);

			// Only region results are decomposed; line results are returned as the overlay
			// produced them.
			if (result.getType() == DatasetType.REGION) {
				Recordset recordsetIdentity = result.getRecordset(false, CursorType.DYNAMIC);

				HashMap<GeoRegion, HashMap<String, Object>> mapRegionParts = new HashMap<>();

				List<Integer> linkIds = new ArrayList<>();// 多部分对象的ID
				if (recordsetIdentity != null && recordsetIdentity.getRecordCount() > 0) {
					String captionMessage = getMessage("Message_ProtectedDecomposeGeoRegion");
					recordsetIdentity.moveFirst();
					while (!recordsetIdentity.isEOF()) {
						// Advances progress from 44 to 54 by cursor position, e.g. index 5 of 10
						// gives 44 + 50/10 = 49.
						fireProgress(this, 44 + recordsetIdentity.getCurrentIndex() * 10 / recordsetIdentity.getRecordCount(),
								captionMessage + recordsetIdentity.getCurrentIndex() + "/" + recordsetIdentity.getRecordCount());
						GeoRegion objReg = (GeoRegion) recordsetIdentity.getGeometry();
						// 如果有多个部分，则与其属性进行配对，以字典方式保存（对应一个要素）
						if (objReg.getPartCount() > 1) {
							int id = recordsetIdentity.getID();
							linkIds.add(id);
							HashMap<String, Object> fieldValues = getRecordValues(result, id);
							putRegionParts(mapRegionParts, fieldValues, objReg);
						}
						recordsetIdentity.moveNext();
					}
				}
				RecordsetUtilities.releaseRecordset(recordsetIdentity);

				// 更新结果数据集
				recordsetIdentity = result.query(linkIds.stream().mapToInt(Integer::valueOf).toArray(),
						CursorType.DYNAMIC);
				// 将之前所有面对象删除并添加所有分解出的部分
				recordsetIdentity.deleteAll();
				Recordset.BatchEditor editor = recordsetIdentity.getBatch();
				editor.begin();
				for (Map.Entry<GeoRegion, HashMap<String, Object>> mapRegionPart : mapRegionParts.entrySet()) {
					recordsetIdentity.addNew(mapRegionPart.getKey(), mapRegionPart.getValue());
				}
				editor.update();
				RecordsetUtilities.releaseRecordset(recordsetIdentity);
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			RecordsetUtilities.releaseRecordset(recordsetXZQ);
		}

		return result;
	}

	/**
	 * Base name of the resource bundle that holds the progress message texts.
	 */
	private final String bundleName = "processes_data_resources";

	// 获取资源字符串，失败时返回空字符串
	private String getMessage(String key) {
		String result = "";

		try {
			ResourceBundle bundle = ResourceBundle.getBundle(bundleName);
			result = bundle.getString(key);

		} catch (Exception e) {

		}
		return result;
	}

	/**
	 * Case-insensitive prefix test: "SmID" and "smArea" are excluded, "Name" is kept, and so is
	 * any user field such as "Smoke" dropped. Returns null for a null dataset and an empty array
	 * when every field is excluded.
	 */
	private String[] getRetainedFields(DatasetVector datasetVector) {
		if (datasetVector == null) {
			return null;
		}

		List<String> retainedFields = new ArrayList<String>();
		FieldInfos fieldInfos = datasetVector.getFieldInfos();
		for (int i = 0; i < fieldInfos.getCount(); i++) {
			FieldInfo fieldInfo = fieldInfos.get(i);
			String fieldName = fieldInfo.getName();
			// 跳过以 sm 开头的系统字段
			if (!fieldName.toLowerCase().startsWith("sm")) {
				retainedFields.add(fieldName);
			}
		}

		return retainedFields.toArray(new String[0]);
	}

	/**
	 * Stores each piece from protectedDecompose under the same attribute map. If decomposition
	 * returns null or a single piece, the whole region is stored instead, so the record is still
	 * re-added after deletion.
	 */
	private void putRegionParts(HashMap<GeoRegion, HashMap<String, Object>> mapRegionParts,
								HashMap<String, Object> fieldValues, GeoRegion objReg) {
		GeoRegion[] decomposeGeoRegions = objReg.protectedDecompose();
		if (null != decomposeGeoRegions && decomposeGeoRegions.length > 1) {
			for (GeoRegion geoRegion : decomposeGeoRegions) {
				mapRegionParts.put(geoRegion, fieldValues);
			}
		} else {
			mapRegionParts.put(objReg, fieldValues);
		}
	}
	// 获取字段数据
	private HashMap<String, Object> getRecordValues(Dataset dataset, int id) {
		HashMap<String, Object> hmFields = null;
		Recordset recordset = queryRecordById(dataset, id);
		if (recordset != null && recordset.getRecordCount() > 0) {
			hmFields = new HashMap<String, Object>();
			recordset.moveFirst();
			FieldInfos fieldInfos = recordset.getFieldInfos();
			for (int i = 0; i < fieldInfos.getCount(); i++) {
				FieldInfo fieldInfo = fieldInfos.get(i);
				if (!fieldInfo.isSystemField() && !fieldInfo.getName().equals("SmUserID")) {
					Object value = recordset.getFieldValue(fieldInfo.getName());
					hmFields.put(fieldInfo.getName(), value);
				}
			}
		}
		RecordsetUtilities.releaseRecordset(recordset);
		return hmFields;
	}

	/**
	 * 查询指定范围边界线和需要裁剪数据相交的实体
	 *
	 * @param datasetZD             指定范围
	 * @param datasetDLTB           需要裁剪数据
	 * @return 需要裁剪数据中与边界线相交实体的记录集
	 */
	private Recordset queryBorderRecords(DatasetVector datasetZD, Dataset datasetDLTB) {

		Recordset recordsetXZQ = datasetZD.getRecordset(false, CursorType.DYNAMIC);
		Recordset recordsetTBJX = null;

		if (null != recordsetXZQ && recordsetXZQ.getRecordCount() > 0) {
			fireProgress(this, 4, getMessage("Message_getBorderLine"));
			DatasetVector datasetDLTBVector = (DatasetVector) datasetDLTB;
			// 设定拓扑容限
			applyDefaultTolerance(datasetDLTBVector);
			// 提取拆分线(边界线)
			String tempDatasetVectorName = this.tempDatasource.getDatasets().getAvailableDatasetName("tempXZQJX");
			SteppedListener steppedListener = new SteppedListener() {

				@Override
				public void stepped(SteppedEvent e) {
					// Maps border-extraction progress 0–100 onto 4–24, e.g. 50% gives 14.
					fireSteppedEvent(new SteppedEvent(this, 4+(int)(e.getPercent()*0.2), e.getRemainTime(), e.getTitle(), e.getMessage(), e.getSenderMethodName()));
				}
			};
			TopologyProcessing.addSteppedListener(steppedListener);
			// Extracts the boundary lines of the datasetZD regions into a new dataset in the
			// memory datasource, under a free name based on "tempXZQJX".
			DatasetVector datasetZDBorder = TopologyProcessing.pickupBorder(datasetZD, this.tempDatasource,
					tempDatasetVectorName, false);
			TopologyProcessing.removeSteppedListener(steppedListener);

			// 提取与拆分线相交要素
			recordsetTBJX = queryIntersecting(datasetZDBorder, datasetDLTBVector);
		}

		// 回收内存，防止记录集泄露
		RecordsetUtilities.releaseRecordset(recordsetXZQ);
		return recordsetTBJX;
	}

	/**
	 * 查询源矢量数据集中与指定数据集对象相交的记录
	 */
	private Recordset queryIntersecting(DatasetVector datasetVector, DatasetVector sourceDatasetVector) {
		Recordset recordsetIntersecting = null;
		try {
			// Returns null when no border lines were extracted, which the line path treats as a
			// failure.
			if (datasetVector != null && datasetVector.getRecordCount() > 0 && sourceDatasetVector != null) {
				// 获取空间几何体记录集
				Recordset recordset = datasetVector.getRecordset(false, CursorType.STATIC);
				QueryParameter queryParameter = new QueryParameter();
				// 设置空间查询参数
				queryParameter.setSpatialQueryMode(SpatialQueryMode.INTERSECT);
				// The whole border recordset is the query object, so a feature is returned if it
				// intersects any border line.
				queryParameter.setSpatialQueryObject(recordset);
				queryParameter.setHasGeometry(true);
				queryParameter.setCursorType(CursorType.DYNAMIC);
				recordsetIntersecting = sourceDatasetVector.query(queryParameter);
				RecordsetUtilities.releaseRecordset(recordset);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return recordsetIntersecting;
	}

	/**
	 * 设置矢量数据集默认容限
	 *
	 * @param datasetVector 需要设置容限的数据集
	 */
	private void applyDefaultTolerance(DatasetVector datasetVector) {
		if (datasetVector != null) {
			// All four tolerances are 0.0001 in the dataset's coordinate units.
			Tolerance tolerance = new Tolerance();
			tolerance.setDangle(0.0001);
			tolerance.setExtend(0.0001);
			tolerance.setGrain(0.0001);
			tolerance.setNodeSnap(0.0001);
			datasetVector.setTolerance(tolerance);
		}
	}

	/**
	 * 根据Id查询记录集
	 *
	 * @param dataset 数据集
	 * @param id      记录的 SmID
	 * @return 记录集，数据集为 null 时为 null
	 */
	private Recordset queryRecordById(Dataset dataset, int id) {
		Recordset recordset = null;
		if (dataset != null) {
			// Builds an attribute filter such as "SmID=17" for id 17 and casts the dataset to
			// DatasetVector.
			recordset = ((DatasetVector) dataset).query("SmID=" + id, CursorType.DYNAMIC);
		}
		return recordset;
	}

	/**
	 * Synchronized on the class because the list is static; a listener added here receives events
	 * from every instance.
	 */
	public static synchronized void addSteppedListener(SteppedListener steppedListener) {
		if (steppedListeners == null) {
			steppedListeners = new EventListenerList();
		}
		steppedListeners.add(SteppedListener.class, steppedListener);
	}

	public static synchronized void removeSteppedListener(SteppedListener steppedListener) {
		if (steppedListeners != null) {
			steppedListeners.remove(SteppedListener.class, steppedListener);
		}
	}

	/**
	 * Forwards an already-built event, such as a rescaled library event, to each registered
	 * SteppedListener.
	 */
	private void fireSteppedEvent(SteppedEvent steppedEvent) {
		if (steppedListeners == null) {
			return;
		}
		SteppedListener[] listeners = steppedListeners.getListeners(SteppedListener.class);
		for (SteppedListener listener : listeners) {
			listener.stepped(steppedEvent);
		}
	}

	/**
	 * Builds a fresh event for each listener with zero remaining time and empty title and method
	 * name; only percent and message carry information.
	 */
	private void fireProgress(Object sender, int progress, String message) {
		if (steppedListeners == null) {
			return;
		}
		SteppedListener[] listeners = steppedListeners.getListeners(SteppedListener.class);
		for (SteppedListener listener : listeners) {
			listener.stepped(new SteppedEvent(sender, progress, 0L, "", message, ""));
		}
	}
}
