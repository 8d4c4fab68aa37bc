package com.torrerio.iobjects.processes.dataproperty;

import com.torrerio.data.Datasource;
import com.torrerio.sps.core.parameters.IDataProperty;
import com.torrerio.sps.core.parameters.IDataPropertyFactory;
import com.torrerio.sps.core.parameters.IMetaObject;

/**
 * With a null meta, the created property keeps an empty engine list and accepts any opened
 * datasource.
 */
public class DatasourcePropertyFactory implements IDataPropertyFactory {
    @Override
    public Class<?> getDataType() {
        return Datasource.class;
    }

    @Override
    public Class<? extends IDataProperty>[] getSupportedPropertyTypes() {
        return new Class[]{DatasourceDataProperty.class};
    }

    @Override
    public IDataProperty createDataProperty(IMetaObject meta) {
        DatasourceDataProperty datasourceDataProperty = new DatasourceDataProperty();
        datasourceDataProperty.loadMeta(meta);
        return datasourceDataProperty;
    }
}
