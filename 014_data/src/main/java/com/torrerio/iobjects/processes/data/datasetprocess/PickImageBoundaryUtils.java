/*
 * Builds a line or region vector dataset in a target datasource from the outline of a raster. For
 * image or grid inputs, the raster boundary comes back as a 3D polyline. Each of its parts is
 * flattened to 2D and kept as a line, or turned into a region, where a region that an earlier
 * region can contain is erased from it as a hole. For mosaic inputs, the mosaic is rebuilt and its
 * footprint dataset is either copied whole as regions or copied record by record with regions
 * converted to lines, into a dataset whose fields the private helper clones from the footprint.
 * Progress and cancellation pass through the event sender, and on cancel or error the partly built
 * dataset is deleted and null is returned.
 */
package com.torrerio.iobjects.processes.data.datasetprocess;

import com.torrerio.analyst.spatialanalyst.ConversionAnalyst;
import com.torrerio.data.CursorType;
import com.torrerio.data.Dataset;
import com.torrerio.data.DatasetGrid;
import com.torrerio.data.DatasetImage;
import com.torrerio.data.DatasetMosaic;
import com.torrerio.data.DatasetType;
import com.torrerio.data.DatasetVector;
import com.torrerio.data.DatasetVectorInfo;
import com.torrerio.data.Datasource;
import com.torrerio.data.FieldInfo;
import com.torrerio.data.FieldInfos;
import com.torrerio.data.GeoLine;
import com.torrerio.data.GeoLine3D;
import com.torrerio.data.GeoRegion;
import com.torrerio.data.Geometrist;
import com.torrerio.data.Geometry;
import com.torrerio.data.Point2D;
import com.torrerio.data.Point2Ds;
import com.torrerio.data.Point3Ds;
import com.torrerio.data.Recordset;
import com.torrerio.iobjects.processes.stepprovider.ObjectsEventSender;
import com.torrerio.sps.core.utils.DoubleUtils;

import java.awt.Point;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 提取栅格边界---工具类
 */
public class PickImageBoundaryUtils {

	/**
	 * 提取栅格边界的方法，用于不同类型获取不同边界的处理
	 * 
	 * @param dataset
	 *            栅格数据集
	 * @param resultType
	 *            结果面、线类型
	 * @param result
	 *            结果数据源
	 * @param resultDatasetName
	 *            结果数据集名称
	 * @param sender
	 *            事件处理
	 * @return 结果矢量数据集，失败或取消时返回 null
	 */
	public static DatasetVector pickBoundary(Dataset dataset, DatasetType resultType, Datasource result,
			String resultDatasetName, ObjectsEventSender sender) {
		DatasetVector dtVector = null;
		// With no target datasource or an empty name nothing is built, and the initial null is
		// returned.
		if (null != result && !(resultDatasetName.length() == 0)) {
			boolean isSmoothEdge = false;
			// Any requested type other than REGION gives line output, so asking for POINT yields
			// lines.
			isSmoothEdge = (resultType == DatasetType.REGION);
			if (dataset instanceof DatasetImage || dataset instanceof DatasetGrid) {
				GeoLine3D line = ConversionAnalyst.rasterBoundaryLine(dataset);
				// A missing or part-less boundary skips creation entirely, so null is returned.
				if (null != line && line.getPartCount() > 0) {
					DatasetVectorInfo info = new DatasetVectorInfo();
					if (isSmoothEdge) {
						info.setType(DatasetType.REGION);
					} else {
						info.setType(DatasetType.LINE);
					}
					// The name may be adjusted to avoid a clash, so the created dataset can be
					// named differently from resultDatasetName; later deletions use
					// dtVector.getName() for that reason.
					String canUseName = result.getDatasets().getAvailableDatasetName(resultDatasetName);
					info.setName(canUseName);
					dtVector = result.getDatasets().create(info);
					if (null == dtVector) {
						return null;
					}
					dtVector.setPrjCoordSys(dataset.getPrjCoordSys());
					Recordset destRecs = null;
					try {
						destRecs = dtVector.getRecordset(false, CursorType.DYNAMIC);
						Point2Ds pts = null;
						Point3Ds pts3D = null;
						GeoLine geoline = null;
						Point2D point = null;
						// 处理多部件的情况
						boolean isCross = false;
						// Geometries are collected here and written only after every part is
						// processed, so a cancel inside the loop has no records to undo beyond the
						// dataset itself.
						List<Geometry> listGeometry = new ArrayList<Geometry>();
						int progress = 0;
						int progressTotal = line.getPartCount();
						for (int i = 0; i < line.getPartCount(); i++) {
							progress++;
							// Percent is progress over total, so part 3 of 4 reports 75 with the
							// text "[3/4]".
							sender.fire(DoubleUtils.intValue((progress / (progressTotal * 1.0)) * 100),
									"[" + progress + "/" + progressTotal + "]");
							if (sender.isCancel()) {
								result.getDatasets().delete(dtVector.getName());
								return null;
							}
							pts3D = line.getPart(i);
							pts = new Point2Ds();
							// Z values are dropped; only X and Y go into the 2D line.
							for (int j = 0; j < pts3D.getCount(); j++) {
								point = new Point2D(pts3D.getItem(j).getX(), pts3D.getItem(j).getY());
								pts.add(point);
							}
							geoline = new GeoLine(pts);
							if (isSmoothEdge) {
								// 如果是平滑边界,转换成面
								GeoRegion region = null;
								try {
									// A conversion failure discards just this part instead of
									// aborting the whole run.
									region = geoline.convertToRegion();
								} catch (Exception e) {
									region = null;
								}
								if (null != region) {
									isCross = false;
									// Only the first collected geometry that can contain the new
									// region is changed: the region is erased from it, leaving a
									// hole, and the result replaces it. The break ends iteration
									// right after the list is modified. Order counts: a later part
									// inside an earlier one becomes a hole, but an outer part
									// arriving after an inner one is added as a separate region.
									for (Geometry geo1 : listGeometry) {
										if (Geometrist.canContain(geo1, region)) {
											listGeometry.remove(geo1);
											Geometry geo = Geometrist.erase(geo1, region);
											listGeometry.add(geo);
											isCross = true;
											break;
										}
									}
									// 当前面不被已有的面包含时，作为新的面加入
									if (!isCross) {
										listGeometry.add(region);
									}
								}

							} else {
								// 非平滑结果为线数据边界
								listGeometry.add(geoline);
							}

						}

						// Each geometry is disposed right after it is written, so the list must
						// not be reused after this loop.
						for (Geometry geo : listGeometry) {
							destRecs.addNew(geo);
							destRecs.update();
							geo.dispose();
						}
					} catch (Exception e) {
						// Any failure while building or writing removes the half-filled dataset.
						result.getDatasets().delete(dtVector.getName());
						return null;
					} finally {
						// The closing 100% event is sent on every exit from the try, including
						// cancel and error.
						sender.fire(100, "");
						if (null != destRecs) {
							destRecs.dispose();
						}
					}
				}
			} else if (dataset instanceof DatasetMosaic) {
				// Any nonzero result from the rebuild is treated as failure and nothing is
				// created.
				int rebuild = ((DatasetMosaic) dataset).rebuild(true, false, null, false, null, true, true, true, 0, 0);
				if (rebuild != 0) {
					return null;
				}
				DatasetVector footprintDataset = ((DatasetMosaic) dataset).getFootprintDataset();
				if (isSmoothEdge) {
					// Region output copies the footprint as it is, keeping its encode type; this
					// path sends no progress events and never checks for cancel.
					dtVector = (DatasetVector) result.copyDataset(footprintDataset,
							result.getDatasets().getAvailableDatasetName(resultDatasetName),
							footprintDataset.getEncodeType());
				} else {
					// The helper returns null for a read-only datasource or a failed create, which
					// ends the method with null.
					dtVector = createVectorDataset(result, footprintDataset, resultDatasetName, DatasetType.LINE);
					if (null == dtVector) {
						return null;
					} else {
						Recordset srcRecs = null;
						Recordset destRecs = null;
						try {
							Map<String, Object> mapValues = new HashMap<String, Object>();
							srcRecs = footprintDataset.getRecordset(false, CursorType.STATIC);
							destRecs = dtVector.getRecordset(false, CursorType.DYNAMIC);
							// Records go into one batch committed by the update after the loop, so
							// a cancel mid-loop deletes the dataset before anything is committed.
							destRecs.getBatch().begin();
							srcRecs.moveFirst();
							int progress = 0;
							int progressTotal = srcRecs.getRecordCount();
							while (!srcRecs.isEOF()) {
								progress++;
								sender.fire(DoubleUtils.intValue(progress / (progressTotal * 1.0) * 100),
										"[" + progress + "/" + progressTotal + "]");
								if (sender.isCancel()) {
									result.getDatasets().delete(dtVector.getName());
									return null;
								}
								mapValues.clear();
								// Values are read by the destination's non-system field names,
								// which the helper copied from the footprint, so each name is
								// looked up in the source record.
								FieldInfos fieldInfos = destRecs.getFieldInfos();
								for (int i = 0; i < fieldInfos.getCount(); i++) {
									if (!fieldInfos.get(i).isSystemField()) {
										String fieldName = fieldInfos.get(i).getName();
										mapValues.put(fieldName, srcRecs.getFieldValue(fieldName));
									}
								}
								Geometry geometry = srcRecs.getGeometry();
								// Null or non-region footprint geometries produce no output
								// record.
								if (geometry instanceof GeoRegion) {
									// 面对象转换为线
									GeoLine line = ((GeoRegion) geometry).convertToLine();
									if (null != line) {
										destRecs.addNew(line, mapValues);
										line.dispose();
									}
								}
								if (null != geometry) {
									geometry.dispose();
								}
								srcRecs.moveNext();
							}
							destRecs.getBatch().update();
						} catch (Exception e) {
							result.getDatasets().delete(dtVector.getName());
							return null;
						} finally {
							sender.fire(100, "");
							if (null != srcRecs) {
								srcRecs.dispose();
							}
							if (null != destRecs) {
								destRecs.dispose();
							}
						}
					}
				}
			}
		}
		return dtVector;
	}

	/**
	 * 判别是否在无数据区
	 * 
	 * @param dtGrid
	 *            待分析栅格数据集
	 * @param region
	 *            待判断的面
	 * @return 判断面是否全在无数据区，若为true 则此面在无数据区。
	 */
	private boolean isRegionNoData(DatasetGrid dtGrid, GeoRegion region) {
		// Samples five random points inside the region and reads the grid cell under each one; it
		// returns false at the first cell whose value differs from the no-data value. A true
		// result therefore means all five samples were no-data, not that every cell under the
		// region is.
		double noValue = dtGrid.getNoValue();
		Point2D[] pts = Geometrist.createRandomPoints(region, 5, 0.0);
		Point grid = null;
		for (int i = 0; i < pts.length; i++) {
			grid = dtGrid.xyToGrid(pts[i]);
			int y = (int) grid.getY();
			double value = dtGrid.getValue((int) grid.getX(), y);
			if (value != noValue) {
				return false;
			}
		}
		return true;
	}

	/**
	 * 创建与源矢量数据集结构相同的面/线数据集
	 * 
	 * @param result
	 *            结果数据源
	 * @param sourceVectorDataset
	 *            源矢量数据集
	 * @param datasetVectorName
	 *            结果数据集名称
	 * @param datasetReturnType
	 *            结果数据集类型
	 * @return 创建的数据集，失败时返回 null
	 */
	private static DatasetVector createVectorDataset(Datasource result, DatasetVector sourceVectorDataset, String datasetVectorName,
			DatasetType datasetReturnType) {
		DatasetVector descDataset = null;
		// A read-only datasource gets no new dataset, and null is returned.
		if (result.isReadOnly()) {
			return descDataset;
		}
		DatasetVectorInfo info = new DatasetVectorInfo();
		info.setType(datasetReturnType);
		String datasetName = result.getDatasets().getAvailableDatasetName(datasetVectorName);
		info.setName(datasetName);
		// Storage type, encoding and file cache setting follow the source dataset.
		info.setGeoStoreType(sourceVectorDataset.getGeoStoreType());
		info.setEncodeType(sourceVectorDataset.getEncodeType());
		info.setFileCache(sourceVectorDataset.isFileCache());
		try {
			descDataset = result.getDatasets().create(info);
			if (null == descDataset) {
				return descDataset;
			}
			descDataset.setPrjCoordSys(sourceVectorDataset.getPrjCoordSys());
			descDataset.setCharset(sourceVectorDataset.getCharset());
			FieldInfos fieldInfos = sourceVectorDataset.getFieldInfos();
			for (int i = 0; i < fieldInfos.getCount(); i++) {
				FieldInfo fieldInfo = fieldInfos.get(i);
				// Skipped fields are system fields, any field named smuserid in any letter case,
				// and names the new dataset reports as unavailable.
				if (fieldInfo.isSystemField() || fieldInfo.getName().equalsIgnoreCase("smuserid")
						|| !descDataset.isAvailableFieldName(fieldInfo.getName())) {
					continue;
				}
				FieldInfo field = new FieldInfo();
				field.setName(fieldInfo.getName());
				field.setType(fieldInfo.getType());
				field.setDefaultValue(fieldInfo.getDefaultValue());
				field.setRequired(fieldInfo.isRequired());
				field.setMaxLength(fieldInfo.getMaxLength());
				field.setCaption(fieldInfo.getCaption());
				descDataset.getFieldInfos().add(field);
			}

		} catch (Exception e) {
			// An exception after creation returns the dataset as far as it got, possibly with only
			// some of the fields added.
			return descDataset;
		}
		return descDataset;

	}
}
