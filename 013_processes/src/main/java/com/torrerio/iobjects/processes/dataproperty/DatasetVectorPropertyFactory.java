package com.torrerio.iobjects.processes.dataproperty;

import com.torrerio.data.DatasetVector;
import com.torrerio.sps.core.parameters.IDataProperty;
import com.torrerio.sps.core.parameters.IDataPropertyFactory;
import com.torrerio.sps.core.parameters.IMetaObject;

/**
 * 矢量数据集数据属性工厂
 */
public class DatasetVectorPropertyFactory implements IDataPropertyFactory {
    @Override
    public Class getDataType() {
        return DatasetVector.class;
    }

    @Override
    public Class<? extends IDataProperty>[] getSupportedPropertyTypes() {
        return new Class[]{DatasetVectorDataProperty.class};
    }

    @Override
    public IDataProperty createDataProperty(IMetaObject meta) {
        // Starts with an empty type list. A null meta leaves it accepting any vector dataset.
        DatasetVectorDataProperty vectorDataProperty = new DatasetVectorDataProperty();
        vectorDataProperty.loadMeta(meta);
        return vectorDataProperty;
    }
}
