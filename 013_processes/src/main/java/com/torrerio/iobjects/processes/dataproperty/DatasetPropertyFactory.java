package com.torrerio.iobjects.processes.dataproperty;

import com.torrerio.data.Dataset;
import com.torrerio.data.DatasetGrid;
import com.torrerio.data.DatasetVector;
import com.torrerio.sps.core.parameters.IDataProperty;
import com.torrerio.sps.core.parameters.IDataPropertyFactory;
import com.torrerio.sps.core.parameters.IMetaObject;

/**
 * 数据集数据属性工厂
 */
public class DatasetPropertyFactory implements IDataPropertyFactory {
    @Override
    public Class<?> getDataType() {
        return Dataset.class;
    }

    @Override
    public Class<? extends IDataProperty>[] getSupportedPropertyTypes() {
        return new Class[]{DatasetDataProperty.class, DatasetVectorDataProperty.class
                , DatasetGridProperty.class};
    }

    /**
     * Matching uses exact class identity. Subclasses of DatasetVector or DatasetGrid, and every
     * other type, get the general DatasetDataProperty.
     */
    @Override
    public Class<? extends IDataProperty>[] getSupportedPropertyTypes(Class subType) {
        if (subType == DatasetVector.class) {
            return new Class[]{DatasetVectorDataProperty.class};
        } else if (subType == DatasetGrid.class) {
            return new Class[]{DatasetGridProperty.class};
        } else {
            return new Class[]{DatasetDataProperty.class};
        }
    }

    @Override
    public IDataProperty createDataProperty(IMetaObject meta) {
        // The general property starts with every dataset type supported until meta narrows it.
        DatasetDataProperty datasetDataProperty = new DatasetDataProperty();
        datasetDataProperty.loadMeta(meta);
        return datasetDataProperty;
    }

    @Override
    @SuppressWarnings("unchecked")
    public IDataProperty createDataProperty(Class subType, IMetaObject meta) {
        IDataProperty dataProperty;
        if (subType == DatasetVector.class) {
            dataProperty = new DatasetVectorDataProperty();
        } else if (subType == DatasetGrid.class) {
            dataProperty = new DatasetGridProperty();
        } else {
            dataProperty = new DatasetDataProperty();
        }
        // meta is passed through unchanged. The grid property fails on a null meta, while the
        // other two ignore it.
        dataProperty.loadMeta(meta);
        return dataProperty;
    }

    @Override
    public boolean isSupportedSubClass() {
        return true;
    }
}
