/*
 * Dataset helpers for creating an empty vector dataset shaped like an existing one, and for
 * checking that a dataset object is still usable. Both report failure by returning null or false,
 * logging any exception instead of throwing it.
 */
package com.torrerio.iobjects.processes.utils;

import com.torrerio.data.Dataset;
import com.torrerio.data.DatasetType;
import com.torrerio.data.DatasetVector;
import com.torrerio.data.DatasetVectorInfo;
import com.torrerio.data.Datasource;
import com.torrerio.data.FieldInfo;
import com.torrerio.data.FieldInfos;
import com.torrerio.iobjects.common.utils.LoggerUtils;

/**
 * 数据集工具类
 */
public class DatasetUtils {
	private DatasetUtils() {
		// 工具类不提供构造方法
	}

	/**
	 * 在目标数据源中创建数据集
	 *
	 * @param targetDatasource 目标数据源
	 * @param srcDataset       参考矢量数据集
	 * @param resultDatasetName         待创建的目标数据集名称
	 * @return 结果数据集，如果创建失败，则返回null
	 */
	public static DatasetVector createDatasetVectorFromDataset(Datasource targetDatasource, DatasetVector srcDataset, String resultDatasetName, DatasetType resultDatasetType) {
		DatasetVector resultDatasetVector = null;
		// A read-only target returns null at once, before anything is created.
		if (targetDatasource.isReadOnly()) {
			// 结果数据源不能为只读
			return resultDatasetVector;
		}
		DatasetVectorInfo datasetVectorInfo = new DatasetVectorInfo();
		datasetVectorInfo.setType(resultDatasetType);
		// The name goes through getAvailableDatasetName rather than being used directly; the
		// storage type, encoding and file cache setting are copied from the source.
		datasetVectorInfo.setName(targetDatasource.getDatasets().getAvailableDatasetName(resultDatasetName));
		datasetVectorInfo.setGeoStoreType(srcDataset.getGeoStoreType());
		datasetVectorInfo.setEncodeType(srcDataset.getEncodeType());
		datasetVectorInfo.setFileCache(srcDataset.isFileCache());
		try {
			resultDatasetVector = targetDatasource.getDatasets().create(datasetVectorInfo);
			if (null != resultDatasetVector) {

				resultDatasetVector.setPrjCoordSys(srcDataset.getPrjCoordSys());

				resultDatasetVector.setCharset(srcDataset.getCharset());
				FieldInfos resultFieldInfos = srcDataset.getFieldInfos();

				// Only the source's non-system fields are copied, each with its type, default,
				// required flag, max length and caption, under a name from getAvailableFieldName
				// on the new dataset.
				for (int i = 0; i < resultFieldInfos.getCount(); i++) {
					FieldInfo fieldInfo = resultFieldInfos.get(i);
					if (!fieldInfo.isSystemField()) {
						FieldInfo newFieldInfo = new FieldInfo();
						newFieldInfo.setName(resultDatasetVector.getAvailableFieldName(fieldInfo.getName()));
						newFieldInfo.setType(fieldInfo.getType());
						newFieldInfo.setDefaultValue(fieldInfo.getDefaultValue());
						newFieldInfo.setRequired(fieldInfo.isRequired());
						newFieldInfo.setMaxLength(fieldInfo.getMaxLength());
						newFieldInfo.setCaption(fieldInfo.getCaption());
						resultDatasetVector.getFieldInfos().add(newFieldInfo);
					}
				}
			}
		} catch (Exception e) {
			// Whatever was assigned is still returned, so a dataset created before a failure in
			// the field loop is returned.
			LoggerUtils.error(DatasetUtils.class, e);
		}
		return resultDatasetVector;
	}

	/**
	 * 验证数据集对象是否有效
	 *
	 * @param object 数据集对象
	 * @return true: 有效,反之，无效
	 */
	public static boolean validateDataset(Object object) {
		try {
			// A dataset counts as valid only if it is a Dataset, is not disposed, and is still
			// found by its name in its own datasource.
			if (!(object instanceof Dataset)) {
				return false;
			}
			Dataset ds = (Dataset) object;
			if (ds.isDisposed()) {
				return false;
			}
			Dataset dataset = ds.getDatasource().getDatasets().get(ds.getName());
			return dataset != null;
		}catch (Exception e){
			LoggerUtils.getLogger(DatasetUtils.class).error(e.getMessage(),e);
			return false;
		}

	}
}
