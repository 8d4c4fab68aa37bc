/*
 * Converts vector datasets to and from connection strings; reading yields null when the string
 * names a dataset of another type.
 */
package com.torrerio.iobjects.processes.convertor;

import com.torrerio.data.DatasetVector;

/**
 * <p>
 * Title:DatasetVectorStringConvertor
 * </p>
 * <p>
 * Description: 数据集矢量序列化
 */
public class DatasetVectorStringConvertor extends AbstractDatasetStringConvertor<DatasetVector> {

    @Override
    public Class<DatasetVector> getSourceType() {
        return DatasetVector.class;
    }

}
