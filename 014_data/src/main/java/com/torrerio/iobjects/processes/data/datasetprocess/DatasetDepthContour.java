/*
 * Builds depth contour lines from a point or 3D point dataset, optionally clips them to water
 * regions, and writes them to a line dataset in the target datasource. generateDepthContour keeps
 * all intermediate data in a temporary in-memory datasource. 3D points are first flattened to 2D
 * points with a Z field by addPointsWithZ, contours are extracted by SurfaceAnalyst, and they are
 * then clipped by VectorClip against a single region assembled by collectRegionParts. Each contour
 * record is copied out with its parts stitched end to end by mergeLines, and its value field is
 * renamed through collectFieldValues. The memory datasource, the workspace and the progress
 * listeners are released in the finally block.
 */
package com.torrerio.iobjects.processes.data.datasetprocess;

import com.torrerio.analyst.spatialanalyst.SmoothMethod;
import com.torrerio.analyst.spatialanalyst.SurfaceAnalyst;
import com.torrerio.analyst.spatialanalyst.SurfaceExtractParameter;
import com.torrerio.analyst.spatialanalyst.TerrainInterpolateType;
import com.torrerio.analyst.spatialanalyst.VectorClip;
import com.torrerio.data.CursorType;
import com.torrerio.data.Dataset;
import com.torrerio.data.DatasetType;
import com.torrerio.data.DatasetVector;
import com.torrerio.data.Datasource;
import com.torrerio.data.DatasourceConnectionInfo;
import com.torrerio.data.EngineType;
import com.torrerio.data.FieldInfo;
import com.torrerio.data.FieldInfos;
import com.torrerio.data.FieldType;
import com.torrerio.data.GeoLine;
import com.torrerio.data.GeoPoint;
import com.torrerio.data.GeoPoint3D;
import com.torrerio.data.GeoRegion;
import com.torrerio.data.Geometry;
import com.torrerio.data.Point2D;
import com.torrerio.data.Point2Ds;
import com.torrerio.data.QueryParameter;
import com.torrerio.data.Recordset;
import com.torrerio.data.Rectangle2D;
import com.torrerio.data.Size2D;
import com.torrerio.data.Workspace;
import com.torrerio.iobjects.processes.data.utils.GeometryUtils;
import com.torrerio.iobjects.processes.stepprovider.ObjectsEventSender;
import com.torrerio.iobjects.processes.utils.DatasetUtils;
import com.torrerio.iobjects.processes.utils.RecordsetUtilities;
import com.torrerio.iobjects.processes.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.slf4j.Logger;

public class DatasetDepthContour {

	/**
	 * 水深抽值
	 *
	 * @param sourceDatasetVector
	 *            原始的数据集， 该数据集必须是点数据集或者三维点数据集。
	 * @param attributeField
	 *            属性字段的名称
	 * @param terrainInterpolateType
	 *            地形插值类型。
	 * @param resolution
	 *            抽值后的等值线结果的分辨率，其给出的结果依赖于该参数。
	 * @param datumValue
	 *            抽值的基准值。
	 * @param interval
	 *            抽值的间隔值。
	 * @param resampleTolerance
	 *            重采样容限。
	 * @param smoothMethod
	 *            平滑的方法。
	 * @param smoothness
	 *            平滑系数。
	 * @param waterSourceDatasetVector
	 *            裁剪用水域面数据集，只有其所包含的部分会被保留下来，其余的会被忽略
	 * @param sqlFilter
	 *            裁剪用水域面数据集的SQL查询语句
	 * @param targetDatasource
	 *            存放抽值结果数据集的目标数据源。
	 * @param targetDatasetName
	 *            抽值结果数据集的名称
	 * @param eventSender
	 *            事件发送器，可以通过这个发送器感知操作过程和接收操作的结果。
	 * @param logger
	 *            日志记录器
	 * @return 返回 抽值结果数据集
	 */
	public DatasetVector generateDepthContour(DatasetVector sourceDatasetVector, String attributeField, TerrainInterpolateType terrainInterpolateType,
			double resolution, double datumValue, double interval, double resampleTolerance, SmoothMethod smoothMethod, int smoothness,
			DatasetVector waterSourceDatasetVector, String sqlFilter, Datasource targetDatasource, String targetDatasetName,
			ObjectsEventSender eventSender, Logger logger) {

		// A null source yields null rather than an exception; any later failure is also turned
		// into null after logging.
		if (null == sourceDatasetVector) {
			return null;
		}

		DatasetVector result = null;
		// tempDataset starts as the caller's dataset and is replaced by in-memory copies whenever
		// the data must be changed, so the steps below alter only copies.
		Dataset tempDataset = sourceDatasetVector;
		String tempAttributeField = attributeField;
		Workspace memoryWorkspace = null;
		Datasource memoryDatasource = null;

		String memoryLayerName = "";

		try {
			// 创建内存数据源，本方法使用内存数据源保存空间分析的中间结果
			DatasourceConnectionInfo conn = new DatasourceConnectionInfo();
			// An in-memory UDBX datasource holds the intermediate datasets; it is closed in the
			// finally block, so nothing created in it outlives this call.
			conn.setServer(":memory:"); //$NON-NLS-1$
			conn.setEngineType(EngineType.UDBX); // 指定为UDBX引擎
			conn.setAlias("TempMemoryDatasource");

			memoryWorkspace = new Workspace();
			memoryDatasource = memoryWorkspace.getDatasources().create(conn);

			// Listeners are added before work starts and removed in finally, even when extraction
			// fails.
			SurfaceAnalyst.addSteppedListener(eventSender);
			SurfaceExtractParameter parameter = new SurfaceExtractParameter();
			parameter.setDatumValue(datumValue); // 设置等值线绘制的起始值
			parameter.setInterval(interval); // 设置等值线绘制的值间隔
			parameter.setResampleTolerance(resampleTolerance);// 设置重采样容限

			parameter.setSmoothMethod(smoothMethod);// 设置平滑方法
			// With SmoothMethod.NONE the smoothness is forced to 0, whatever the caller passed.
			smoothness = smoothMethod == SmoothMethod.NONE ? 0 : smoothness;
			parameter.setSmoothness(smoothness);// 设置平滑系数，不平滑时为 0
			// 是否为三维点数据集
            boolean isPoint3D = sourceDatasetVector.getType() == DatasetType.POINT3D;
			// 如果是三维空间数据集类型,需要重新生成一个点数据集
			if (isPoint3D) {
				// The name is checked for availability in the source's datasource, although the
				// dataset is created in the memory datasource.
				String availableDatasetName = sourceDatasetVector.getDatasource().getDatasets().getAvailableDatasetName(sourceDatasetVector.getName());
				tempDataset = DatasetUtils.createDatasetVectorFromDataset(memoryDatasource, sourceDatasetVector, availableDatasetName, DatasetType.POINT);

				String zField = "Z";
				// If a field named Z already exists, the new field becomes Z_1 (then Z_2, and so
				// on), so existing point attributes are not overwritten.
				String newZField = uniqueFieldName(((DatasetVector) tempDataset).getFieldInfos(), zField);
				FieldInfo zfieldInfo = new FieldInfo(newZField, FieldType.DOUBLE);
				zfieldInfo.setMaxLength(8);
				zfieldInfo.setCaption(newZField);
				((DatasetVector) tempDataset).getFieldInfos().add(zfieldInfo);

				// An attribute field named smz, in any letter case, is redirected to the new
				// double field that addPointsWithZ fills with each point's Z.
				if (tempAttributeField.equalsIgnoreCase("smz")) {
					tempAttributeField = newZField;
				}
				addPointsWithZ(sourceDatasetVector, (DatasetVector) tempDataset, newZField);
			}
			// 如果裁减区域数据集不为空，那么设置临时数据集的Bounds的范围更大
			if (null != waterSourceDatasetVector) {
				// A 2D source is first copied into memory so that setBounds below changes only the
				// copy; a 3D source is already a memory copy.
				if (!isPoint3D) {
					tempDataset = memoryDatasource.copyDataset(tempDataset, sourceDatasetVector.getDatasource().getDatasets()
							.getAvailableDatasetName(sourceDatasetVector.getName()), tempDataset.getEncodeType());
				}
				Rectangle2D bounds = waterSourceDatasetVector.getBounds();
				Point2D center = bounds.getCenter();
				// The water extent is widened by one resolution in each dimension around its
				// centre; for example, a 100 by 50 extent with resolution 10 becomes 110 by 60.
				Size2D size2d = new Size2D(bounds.getWidth() + resolution, bounds.getHeight() + resolution);
				bounds = new Rectangle2D(center, size2d);
				tempDataset.setBounds(bounds);
			}

			DatasetVector inputDatasetvector = (DatasetVector) tempDataset;
			// 提取等值线，结果保存在内存数据源中
			DatasetVector linesDatasetVector = SurfaceAnalyst.extractIsoline(parameter, inputDatasetvector, tempAttributeField,
					terrainInterpolateType, memoryDatasource, targetDatasetName, resolution, null);
			// If extraction yields nothing, the method returns null and the finally block still
			// cleans up.
			if (linesDatasetVector == null) {
				return null;
			}

			// 判断是否需要裁剪
			if (null != waterSourceDatasetVector) {
				// The clipped result replaces linesDatasetVector and is stored in the memory
				// datasource as well.
				VectorClip.addSteppedListener(eventSender);
				// 第一步：构建裁剪用的水域面数据集，仅保留其水域面部分
				GeoRegion clipGeoRegionForEachType = collectRegionParts(waterSourceDatasetVector, sqlFilter);
				// 第二步：对每个等值线进行裁剪
				linesDatasetVector = VectorClip.clipDatasetVector(linesDatasetVector, clipGeoRegionForEachType, true, false, memoryDatasource, memoryDatasource
						.getDatasets().getAvailableDatasetName(targetDatasetName));
			}

			// 输出等值线，得到目标数据集
			Recordset sourceLineRecord = linesDatasetVector.getRecordset(false, CursorType.STATIC);
			// The target schema copies the contour dataset's fields; dZvalue is then dropped and a
			// double VALDCO field added, matching the renaming done in collectFieldValues.
			DatasetVector targetDatasetVector = DatasetUtils.createDatasetVectorFromDataset(targetDatasource, linesDatasetVector, targetDatasource.getDatasets()
					.getAvailableDatasetName(targetDatasetName), DatasetType.LINE);
			FieldInfos fileds = targetDatasetVector.getFieldInfos();
			fileds.remove("dZvalue");
			FieldInfo valdco = new FieldInfo();
			valdco.setType(FieldType.DOUBLE);
			valdco.setName("VALDCO");
			valdco.setCaption(("VALDCO"));
			valdco.setRequired(false);
			fileds.add(valdco);

			Recordset targetLinesRecordset = targetDatasetVector.getRecordset(false, CursorType.DYNAMIC);

			// All target records are buffered in one batch and committed after the loop.
			targetLinesRecordset.getBatch().begin();

			while (!sourceLineRecord.isEOF()) {
				GeoLine geoLine = (GeoLine) sourceLineRecord.getGeometry();

				// 属性字段
				HashMap<String, Object> fieldvalues = new HashMap<>();
				collectFieldValues(sourceLineRecord, fieldvalues);
				// 多个 part 的线，将首尾相接的 part 连成一条线
				if (geoLine.getPartCount() > 1) {
					// Parts are merged greedily in order. The running line absorbs the next part
					// when their endpoints coincide; otherwise it is stored and the next part
					// starts a new run. For example, parts A, B and C, where A ends where B starts
					// and C stands apart, give AB and C.
					ArrayList<GeoLine> array = new ArrayList<>();
					// 选取第一段
					GeoLine currentLine = new GeoLine(geoLine.getPart(0));
					for (int i = 1; i < geoLine.getPartCount(); i++) {
						GeoLine nextLine = new GeoLine(geoLine.getPart(i));
						GeoLine merfedLine = mergeLines(currentLine, nextLine);
						if (null == merfedLine) {
							// 不是同一条线，将当前线加入到集合中
							array.add((GeoLine) currentLine.clone());
							GeometryUtils.releaseGeometry(currentLine);
							currentLine = nextLine;
						} else {
							GeometryUtils.releaseGeometry(currentLine);
							GeometryUtils.releaseGeometry(nextLine);
							currentLine = merfedLine;

						}
					}
					array.add(currentLine);
					// 收尾头
					if(array.size() > 1) {
						// The first and last runs are also joined when their ends touch, so a loop
						// that wraps past the first part becomes one line.
						GeoLine line1 = array.get(0);
						GeoLine line2 = array.get(array.size() - 1);
						currentLine = mergeLines(line1, line2);
						if (null != currentLine) {
							array.remove(line1);
							array.remove(line2);
							array.add(currentLine);
							GeometryUtils.releaseGeometry(line1);
							GeometryUtils.releaseGeometry(line2);
						}
					}

					for (GeoLine geoLine2 : array) {
						// Each stitched run becomes its own record carrying the same attribute
						// values.
						targetLinesRecordset.addNew(geoLine2, fieldvalues);
						GeometryUtils.releaseGeometry(geoLine2);
					}
				} else {
					// 添加到新记录集
					targetLinesRecordset.addNew(geoLine, fieldvalues);
				}

				GeometryUtils.releaseGeometry(geoLine);

				// 将记录指向下一个
				sourceLineRecord.moveNext();
			}
			targetLinesRecordset.getBatch().update();

			RecordsetUtilities.releaseRecordset(sourceLineRecord);
			RecordsetUtilities.releaseRecordset(targetLinesRecordset);
			result = targetDatasetVector;
		} catch (Exception ex) {
			// Any exception ends the run with null, and only its message is logged.
			result = null;
			logger.error(ex.getMessage());
		} finally {
			SurfaceAnalyst.removeSteppedListener(eventSender);
			VectorClip.removeSteppedListener(eventSender);
			if (null != memoryDatasource) {
				memoryDatasource.close();
			}
			if (null != memoryWorkspace) {
				memoryWorkspace.close();
				memoryWorkspace.dispose();
				memoryWorkspace = null;
			}
		}
		return result;

	}
	
	/**
	 * Joins two lines when an endpoint of one coincides with an endpoint of the other, comparing
	 * only each line's first part. It returns null if no ends touch, and returns the other line if
	 * one is null. The four distances cover start-start, start-end, end-end and end-start, and
	 * line2 is reversed where needed so the points run in one direction.
	 */
	private GeoLine mergeLines(GeoLine line1, GeoLine line2) {
		GeoLine result = null;
		if(null == line1) {
			if(null == line2) {
				result = null;
			} else {
				result = line2;
			}
		} else if(null == line2) {
			result = line1;
		} else {
			
			Point2Ds parts = line1.getPart(0);
			Point2Ds parts1 = line2.getPart(0);
			
			Double differX00 =  distance(parts.getItem(0), parts1.getItem(0));
			Double differX01 =  distance(parts.getItem(0), parts1.getItem(parts1.getCount() - 1));
			Double differX11 =  distance(parts.getItem(parts.getCount() - 1), parts1.getItem(parts1.getCount() - 1));
			Double differX10 =  distance(parts.getItem(parts.getCount() - 1), parts1.getItem(0));
			// Distances must be exactly zero, so endpoints that differ by any rounding are treated
			// as separate lines.
			if(differX00 == 0) {
				//向前增补数据
				if(line2.reverse()) {
					line2.getPart(0).addRange(parts.toArray());
					parts = line2.getPart(0);
				}
				
			} else if(differX01 == 0) {
				//向前增补数据
				line2.getPart(0).addRange(parts.toArray());
				parts = line2.getPart(0);
			} else if(differX11 == 0) {
				//向后增补数据	
				if(line2.reverse()) {
					parts.addRange(line2.getPart(0).toArray());
				}
			} else if(differX10 == 0) {
				//向后增补数据
				parts.addRange(parts1.toArray());
			} else {
				
				return null;
			}
			// In the end-start case, line1 (0,0)-(1,0) and line2 (1,0)-(2,0) give the points
			// (0,0),(1,0),(1,0),(2,0), with the shared point kept from both lines.
			result = new GeoLine(parts);
		}
		return result;
	}
	
	/**
	 * Plain Euclidean distance in the dataset's coordinate units.
	 */
	private Double distance(Point2D point1, Point2D point2) {
		
		return Math.sqrt(Math.pow(point1.getX() - point2.getX(), 2) + Math.pow(point1.getY() - point2.getY(), 2));
	}

	/**
	 * Clears the given map and refills it with the record's non-null, non-system values, storing
	 * dZvalue under VALDCO; null values are left out, so no value is passed for those fields.
	 */
	private HashMap<String, Object> collectFieldValues(Recordset recordset, HashMap<String, Object> currentValues) {
		if (null != currentValues) {
			currentValues.clear();

			Object objValue = null;
			FieldInfos fieldInfos = recordset.getFieldInfos();
			for (int i = 0; i < fieldInfos.getCount(); i++) {
				FieldInfo fieldInfo = fieldInfos.get(i);
				if (null != fieldInfo && !fieldInfo.isSystemField()) {

					objValue = recordset.getFieldValue(i);
					if (null != objValue) {
						if ("dZvalue".equals(fieldInfo.getName())) {
							currentValues.put("VALDCO", objValue);
						} else {
							currentValues.put(fieldInfo.getName(), objValue);
						}
					}
				}
			}

		}
		return currentValues;
	}

	/**
	 * Gathers every part of every region in the dataset, or only of those matching sqlFilter when
	 * it is not empty, into one new region used as the clip shape. Returns null when the dataset
	 * is null or is not a region dataset.
	 */
	private GeoRegion collectRegionParts(DatasetVector datasetVector, String sqlFilter) {
		GeoRegion geoRegion = new GeoRegion();
		Recordset recordset = null;

		if (null != datasetVector && datasetVector.getType() == DatasetType.REGION) {

			if (!StringUtils.isNullOrEmpty(sqlFilter)) {
				QueryParameter queryParameter = new QueryParameter();
				queryParameter.setAttributeFilter(sqlFilter);
				recordset = datasetVector.query(queryParameter);
			} else {
				recordset = datasetVector.getRecordset(false, CursorType.STATIC);
			}
			recordset.moveFirst();

			while (!recordset.isEOF()) {
				GeoRegion region = (GeoRegion) recordset.getGeometry();

				for (int i = 0; i < region.getPartCount(); i++) {
					geoRegion.addPart(region.getPart(i));
				}

				GeometryUtils.releaseGeometry(region);

				// 将记录指向下一个
				recordset.moveNext();
			}// end while region
			RecordsetUtilities.releaseRecordset(recordset);

		} else {
			geoRegion = null;
		}

		return geoRegion;
	}

	/**
	 * Writes one 2D point per non-null 3D point, carrying the source attributes plus the point's Z
	 * in zField, with the batch's maximum record count set to 2000.
	 */
	private void addPointsWithZ(DatasetVector sourceDatasetvector, DatasetVector targetDatasetvector, String zField) {
		Recordset sourceRecordset = sourceDatasetvector.getRecordset(false, CursorType.DYNAMIC);
		Recordset targetRecordset = targetDatasetvector.getRecordset(false, CursorType.DYNAMIC);
		if (null != targetRecordset && null != sourceRecordset && sourceRecordset.getRecordCount() >= 0) {
			Recordset.BatchEditor batchEditor = targetRecordset.getBatch();
			if (null != batchEditor) {
				batchEditor.setMaxRecordCount(2000);
				batchEditor.begin();
			}
			sourceRecordset.moveFirst();

			Geometry geometry = null;
			GeoPoint targetGeopoint = null;
			HashMap<String, Object> fieldValues = new HashMap<>();
			while (!sourceRecordset.isEOF()) {
				geometry = sourceRecordset.getGeometry();
				if (null != geometry) {
					// The cast relies on the caller having checked that the source is a POINT3D
					// dataset.
					GeoPoint3D source3DGeopiont = (GeoPoint3D) geometry;
					targetGeopoint = new GeoPoint(source3DGeopiont.getX(), source3DGeopiont.getY());
					try {
						collectFieldValues(sourceRecordset, fieldValues);
						fieldValues.put(zField, source3DGeopiont.getZ());
						targetRecordset.addNew(targetGeopoint, fieldValues);
					} finally {
						// The new point is released even if addNew throws.
						GeometryUtils.releaseGeometry(targetGeopoint);
					}
				}
				GeometryUtils.releaseGeometry(geometry);
				sourceRecordset.moveNext();
			}

			if (null != batchEditor) {
				batchEditor.update();
			}
		}
		RecordsetUtilities.releaseRecordset(sourceRecordset);
		RecordsetUtilities.releaseRecordset(targetRecordset);

	}

	/**
	 * 获取不重复的矢量字段名称，相同的名称后面添加 _1，_2 等
	 *
	 * @param fieldInfos
	 *            字段信息集合
	 * @param name
	 *            名称
	 * @return 返回唯一的字段名称
	 */
	private String uniqueFieldName(FieldInfos fieldInfos, String name) {
		// 如果传入的名称为空，则使用一个默认名称
		if (StringUtils.isNullOrEmpty(name)) {
			name = "NewField";
		}
		// Appends _1, _2 and so on until the name is free; for example, with Z and Z_1 taken, Z
		// yields Z_2, and a null or empty name starts from NewField.
		if (fieldInfos != null) {
			String temp = name;
			int nVal = 1;
			while (fieldInfos.indexOf(temp) > -1) {
				temp = name + "_" + nVal;
				nVal++;
			}
			name = temp;
		}
		return name;
	}

}
