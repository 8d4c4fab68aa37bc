/*
 * Creates a new vector dataset in a datasource, either from input parameter wrappers or from plain
 * values. The overload taking ISingleInput only unwraps the two values and delegates to the
 * plain-value one.
 */
package com.torrerio.iobjects.processes.utils;

import com.torrerio.data.DatasetType;
import com.torrerio.data.DatasetVector;
import com.torrerio.data.DatasetVectorInfo;
import com.torrerio.data.Datasource;
import com.torrerio.sps.core.Optional;
import com.torrerio.sps.core.parameters.ISingleInput;

public class ObjectsUtils {

    private ObjectsUtils(){

    }

    /**
     * 创建结果数据集
     * @param datasourceInput 数据源输入
     * @param datasetNameInput 数据集名称输入
     * @return 创建的目标数据集，可能返回空
     */
    public static DatasetVector createTargetDataset(ISingleInput<Datasource> datasourceInput, ISingleInput<String> datasetNameInput) {
        // The input values are passed on unchanged.
        return createTargetDataset(datasourceInput.getValue(), datasetNameInput.getValue());
    }

    /**
     * 创建结果数据集
     * @param datasource 数据源输入
     * @param datasetNameInput 数据集名称输入
     * @return 创建的目标数据集，可能返回空
     */
    public static DatasetVector createTargetDataset(Datasource datasource, String datasetNameInput){
        // The datasource is refreshed before the name is chosen, so the name lookup sees its
        // current datasets.
        if (datasource != null) {
            datasource.refresh();
        }
        // A null datasource gives null without any call. A null or empty name falls back to
        // "bufferResult", and the chosen name is passed through getAvailableDatasetName before the
        // dataset is created.
        return Optional.ofNullable(datasource)
                .map(item -> {
                    String bufferResultDatasetName = item.getDatasets().getAvailableDatasetName(Optional.ofNullable(datasetNameInput)
                            .filter(name -> !StringUtils.isNullOrEmpty(name))
                            .orElse("bufferResult"));
                    DatasetVectorInfo bufferResultDatasetInfo = new DatasetVectorInfo();
                    bufferResultDatasetInfo.setName(bufferResultDatasetName);
                    // The type is always REGION, whatever name is given.
                    bufferResultDatasetInfo.setType(DatasetType.REGION);
                    return item.getDatasets().create(bufferResultDatasetInfo);
                }).orElse(null);
    }}
