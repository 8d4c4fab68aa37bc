package com.torrerio.iobjects.processes.dataproperty;

import com.torrerio.data.DatasetType;
import com.torrerio.data.DatasetVector;
import com.torrerio.iobjects.processes.utils.ProcessesProperties;

import java.util.Optional;

/**
 * 矢量数据集数据属性
 */
public class DatasetVectorDataProperty extends DatasetDataProperty {
    /**
     * 构造
     */
    public DatasetVectorDataProperty() {
        // Starts with no supported types, so any vector dataset passes until meta sets a list.
        this(new DatasetType[0]);
    }

    public DatasetVectorDataProperty(DatasetType... datasetTypes) {
        super(datasetTypes);
        // Runs after the parent constructor has registered these entries, so only their
        // descriptions change here.
        setPropertyDescription(SUPPORT_DATASET_TYPE, ProcessesProperties.getString("String_DatasetVectorDataProperty_Description_SupportType"));
        setPropertyDescription(UNSUPPORTED_DATASET_TYPE, ProcessesProperties.getString("String_DatasetVectorDataProperty_Description_UnsupportedType"));
        setDescription(ProcessesProperties.getString("String_NormalProperties"));
    }

    /**
     * Does nothing when no property with that name is registered.
     */
    private void setPropertyDescription(String name, String description) {
        Optional.ofNullable(this.getSupportedProperty(name)).ifPresent(item -> item.setDescription(description));
    }

    @Override
    public boolean validateValue(Object value) {
        // Non-vector values, including null, are rejected before the type-list check runs.
        if (!(value instanceof DatasetVector)) {
            return false;
        }
        return super.validateValue(value);
    }
}
