/*
 * Decomposes each multi-part line or region of a source dataset into single-part records in a new
 * dataset built from the source's template. decomposeDataset validates its arguments, creates the
 * target, then hands a static source recordset and a dynamic target recordset to copyRecords,
 * which walks the source inside one batch edit. For each record, copyGeometry dispatches by
 * geometry class to copyRegion or copyLine. Those methods split the shape and call addRecord once
 * per piece, copying the shared user fields that extractFieldNames computes once. Progress
 * reporting and cancellation go through the optional event sender.
 */
package com.torrerio.iobjects.processes.data.datasetprocess;

import com.torrerio.data.CursorType;
import com.torrerio.data.DatasetType;
import com.torrerio.data.DatasetVector;
import com.torrerio.data.Datasource;
import com.torrerio.data.FieldInfo;
import com.torrerio.data.FieldInfos;
import com.torrerio.data.GeoLine;
import com.torrerio.data.GeoRegion;
import com.torrerio.data.Geometry;
import com.torrerio.data.Recordset;
import com.torrerio.iobjects.processes.data.utils.GeometryUtils;
import com.torrerio.iobjects.processes.utils.InternalResource;
import com.torrerio.sps.impl.annotated.AnnotatedEventSender;

import java.util.ArrayList;

public class DatasetDecompose {

	/**
	 * 对线、面数据集进行分解。传入的数据集不是线数据集或面数据集时，抛出 IllegalArgumentException。
	 * <p>
	 * 源数据集中的非系统字段，如果目标数据集中也存在，则复制其字段值。
	 *
	 * @param sourceDataset
	 *            需要分解的线数据集或面数据集。
	 * @param targetDatasource
	 *            目标数据源
	 * @param targetDatasetName
	 *            存放分解结果的目标数据集名称
	 * @param eventSender
	 *            事件发送器，可以通过这个发送器感知操作过程和接收操作的结果。
	 * @return 返回 分解结果数据集。
	 */
	public static DatasetVector decomposeDataset(DatasetVector sourceDataset, Datasource targetDatasource, String targetDatasetName,
			AnnotatedEventSender eventSender) {

		// All three arguments must be usable here; a null source or datasource, or an empty name,
		// falls through to the exception at the end, and a null name throws from isEmpty itself.
		if (sourceDataset != null && targetDatasource != null && !targetDatasetName.isEmpty()) {
			if (targetDatasource == null) {
				throw new NullPointerException(InternalResource.loadString("targetDatasource", "String_ArgumentNull", "processes_resources")); //$NON-NLS-1$
			}

			if (targetDatasetName.isEmpty()) {
				throw new NullPointerException(InternalResource.loadString("targetDatasetName", "String_ArgumentNull", "processes_resources")); //$NON-NLS-1$
			}

			// Only region and line datasets are accepted, matching the two geometry branches in
			// copyGeometry.
			if (sourceDataset.getType() != DatasetType.REGION && sourceDataset.getType() != DatasetType.LINE) {
				throw new IllegalArgumentException(InternalResource.loadString("DatasetType", "DatasetDecomposeInvalidDatasetType",
						"processes_resources")); //$NON-NLS-1$
			}

			// 拿到可用名称
			String dstDatasetName = targetDatasource.getDatasets().getAvailableDatasetName(targetDatasetName);
			// 创建目标数据集
			DatasetVector dstDataset = (DatasetVector) targetDatasource.getDatasets().createFromTemplate(dstDatasetName, sourceDataset);

			// 原始数据取只读静态集，目标数据取可编辑动态集
			copyRecords(sourceDataset.getRecordset(false, CursorType.STATIC), dstDataset.getRecordset(false, CursorType.DYNAMIC), eventSender);

			// 刷新一下数据集
			dstDataset.refresh();

			// The returned dataset may carry a different name than the one requested, since it is
			// created under the name from getAvailableDatasetName.
			return dstDataset;
		}

		throw new NullPointerException(InternalResource.loadString("sourceDataset", "String_ArgumentNull", "processes_resources")); //$NON-NLS-1$
	}

	/**
	 * 拷贝记录
	 *
	 * @param srcRecordset
	 *            原始记录集
	 * @param dstRecordset
	 *            数据保存的目标记录集
	 * @param eventSender
	 *            事件发送器
	 */
	private static void copyRecords(Recordset srcRecordset, Recordset dstRecordset, AnnotatedEventSender eventSender) {
		// 取得需要保存信息字段数组
		String[] fieldNames = extractFieldNames(srcRecordset.getDataset().getFieldInfos(), dstRecordset.getDataset().getFieldInfos());

		// 取得数据集批量保存编辑器
		Recordset.BatchEditor batch = dstRecordset.getBatch();
		// Every addNew below is buffered in this batch and committed only by batch.update after
		// the loop.
		batch.begin();

		// 将记录指向第一条记录
		srcRecordset.moveFirst();

		// total counts source records, so progress reflects input rows read, not output pieces
		// written.
		int total = srcRecordset.getRecordCount();
		int current = 0;
		// 在没有到达记录集结尾的时候
		while (!srcRecordset.isEOF() && (eventSender == null || !eventSender.isCancel())) {
			Geometry geometry = srcRecordset.getGeometry();
			copyGeometry(geometry, srcRecordset, dstRecordset, fieldNames);
			// The source geometry is released here by the caller; copyRegion and copyLine dispose
			// only the pieces they create themselves.
			GeometryUtils.releaseGeometry(geometry);

			// 将记录指向下一个
			srcRecordset.moveNext();
			// current only advances when there is a sender. If the sender cancels, the loop stops
			// early, but the records added so far are still committed by batch.update below.
			if (eventSender != null) {
				current++;
				eventSender.fire(total, current);
			}
		}
		batch.update();

		// 清除资源
		dstRecordset.dispose();
		// Both recordsets are disposed here, so the recordsets passed in must not be used
		// afterwards.
		srcRecordset.dispose();
	}

	/**
	 * 提取结果集可以获取原结果集字段值的字段的名称
	 *
	 * @param sourceFieldInfos
	 *            原结果集字段信息
	 * @param resultFieldInfos
	 *            目标结果集字段信息
	 * @return 字段信息的名称数组
	 */
	public static String[] extractFieldNames(FieldInfos sourceFieldInfos, FieldInfos resultFieldInfos) {
		// Keeps each non-system source field whose name the target also has, in source order; an
		// empty array means only geometry is copied.
		ArrayList<String> attributeFieldName = new ArrayList<>();

		for (int i = 0; i < sourceFieldInfos.getCount(); i++) {
			FieldInfo srcInfo = sourceFieldInfos.get(i);
			if (!srcInfo.isSystemField() && resultFieldInfos.indexOf(srcInfo.getName()) != -1) {
				attributeFieldName.add(srcInfo.getName());
			}
		}

		return attributeFieldName.toArray(new String[0]);
	}

	/**
	 * 拷贝几何对象
	 *
	 * @param geometry
	 *            原始几何对象
	 * @param srcRecordset
	 *            原始记录集
	 * @param dstRecordset
	 *            数据保存的目标记录集
	 * @param fieldNames
	 *            需要复制的字段名称
	 */
	private static void copyGeometry(Geometry geometry, Recordset srcRecordset, Recordset dstRecordset, String[] fieldNames) {
		// 如果为空或者类型不正确，则不予处理
		if (geometry instanceof GeoRegion) {
			// Any other geometry, including null, adds no record.
			copyRegion((GeoRegion) geometry, srcRecordset, dstRecordset, fieldNames);
		} else if (geometry instanceof GeoLine) {
			copyLine((GeoLine) geometry, srcRecordset, dstRecordset, fieldNames);
		}
	}

	/**
	 * 处理面对象，能分解则将分解后的各个面添加到新的数据集，否则添加原来的面
	 *
	 * @param copyRegion
	 *            需要复制的面数据
	 * @param srcRecordset
	 *            原始记录集
	 * @param dstRecordset
	 *            数据保存的目标记录集
	 * @param fieldNames
	 *            需要复制的字段名称
	 */
	private static void copyRegion(GeoRegion copyRegion, Recordset srcRecordset, Recordset dstRecordset, String[] fieldNames) {
		// When protectedDecompose returns null, the region is written unchanged as one record.
		GeoRegion[] subGeos = copyRegion.protectedDecompose();
		// 将分解后的几何对象添加到新数据集中
		if (subGeos != null) {
			for (GeoRegion geoRegion : subGeos) {
				// Each piece gets the same attribute values from the current source record and is
				// then disposed, since it is owned here.
				addRecord(geoRegion, srcRecordset, dstRecordset, fieldNames);
				geoRegion.dispose();
			}
		} else {
			addRecord(copyRegion, srcRecordset, dstRecordset, fieldNames);
		}
	}

	/**
	 * 处理线对象，多个子对象时将每个子对象添加到新的数据集，否则添加原来的线
	 *
	 * @param copyLine
	 *            需要复制的线对象
	 * @param srcRecordset
	 *            原始记录集
	 * @param dstRecordset
	 *            数据保存的目标记录集
	 * @param fieldNames
	 *            需要复制的字段名称
	 */
	private static void copyLine(GeoLine copyLine, Recordset srcRecordset, Recordset dstRecordset, String[] fieldNames) {
		GeoLine[] subGeos = null;
		// 判断几何对象是否需要分解，如果需要，获取分解后结果的数组
		int count = copyLine.getPartCount();
		// Only lines with more than one part are split; for example, a three-part line yields
		// three one-part GeoLine records, while a one-part line is added as is.
		if (count > 1) {
			subGeos = new GeoLine[count];

			for (int i = 0; i < count; i++) {
				subGeos[i] = new GeoLine(copyLine.getPart(i));
			}
		}

		// 将分解后的几何对象添加到新数据集中
		if (subGeos != null) {
			for (GeoLine geoLine : subGeos) {
				addRecord(geoLine, srcRecordset, dstRecordset, fieldNames);
				geoLine.dispose();
			}
		} else {
			addRecord(copyLine, srcRecordset, dstRecordset, fieldNames);
		}
	}

	/**
	 * 将几何对象添加到空间数据集中
	 *
	 * @param geometry
	 *            需要添加的几何对象
	 * @param srcRecordset
	 *            原始记录集
	 * @param dstRecordset
	 *            数据保存的目标记录集
	 * @param fieldNames
	 *            需要复制的字段名称
	 */
	private static void addRecord(Geometry geometry, Recordset srcRecordset, Recordset dstRecordset, String[] fieldNames) {
		// 保存记录
		dstRecordset.addNew(geometry);

		for (String fieldName : fieldNames) {
			// Values are set after addNew, so they apply to the record just added; each field is
			// read by name from the source's current record.
			dstRecordset.setFieldValue(fieldName, srcRecordset.getFieldValue(fieldName));
		}
	}
}
