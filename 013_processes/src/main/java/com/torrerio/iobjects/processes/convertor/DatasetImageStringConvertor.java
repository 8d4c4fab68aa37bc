/*
 * Reads and writes image datasets as connection strings, using only the shared base behaviour.
 */
package com.torrerio.iobjects.processes.convertor;

import com.torrerio.data.DatasetImage;

public class DatasetImageStringConvertor extends AbstractDatasetStringConvertor<DatasetImage> {

    @Override
    public Class<DatasetImage> getSourceType() {
        return DatasetImage.class;
    }

}
