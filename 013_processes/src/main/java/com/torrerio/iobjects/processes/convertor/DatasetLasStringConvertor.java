/*
 * Reads and writes LAS datasets as connection strings through the shared dataset base behaviour.
 */
package com.torrerio.iobjects.processes.convertor;

import com.torrerio.data.DatasetLas;

public class DatasetLasStringConvertor extends AbstractDatasetStringConvertor<DatasetLas> {

    @Override
    public Class<DatasetLas> getSourceType() {
        return DatasetLas.class;
    }

}
