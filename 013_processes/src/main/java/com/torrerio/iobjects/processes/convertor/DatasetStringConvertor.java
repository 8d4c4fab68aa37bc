/*
 * Converts any dataset type to and from a connection string, since every Dataset passes the
 * source-type check.
 */
package com.torrerio.iobjects.processes.convertor;

import com.torrerio.data.Dataset;

/**
 * DatasetStringConvertor <br>
 * 数据集转换器
 */
public class DatasetStringConvertor extends AbstractDatasetStringConvertor<Dataset> {
    @Override
    public Class<Dataset> getSourceType() {
        return Dataset.class;
    }
}
