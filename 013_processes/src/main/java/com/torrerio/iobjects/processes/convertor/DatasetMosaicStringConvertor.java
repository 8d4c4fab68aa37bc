/*
 * Binds the shared connection-string dataset conversion to mosaic datasets, rejecting any other
 * dataset type when reading.
 */
package com.torrerio.iobjects.processes.convertor;

import com.torrerio.data.DatasetMosaic;

/**
 * DatasetMosaicStringConvertor <br>
 * mosaic 转换器
 */
public class DatasetMosaicStringConvertor extends AbstractDatasetStringConvertor<DatasetMosaic> {
    @Override
    public Class<DatasetMosaic> getSourceType() {
        return DatasetMosaic.class;
    }
}
