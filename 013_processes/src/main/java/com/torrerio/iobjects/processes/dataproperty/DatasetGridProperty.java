package com.torrerio.iobjects.processes.dataproperty;

import com.torrerio.data.Dataset;
import com.torrerio.data.DatasetGrid;
import com.torrerio.data.DatasetImage;
import com.torrerio.data.PixelFormat;
import com.torrerio.iobjects.common.utils.LoggerUtils;
import com.torrerio.iobjects.processes.utils.DatasetUtils;
import com.torrerio.sps.core.parameters.IMetaObject;
import com.torrerio.sps.core.parameters.IPropertyConvertibleSupport;
import com.torrerio.sps.core.parameters.impls.MetaObjectImpl;

import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * 栅格数据属性
 */
public class DatasetGridProperty extends DatasetDataProperty implements IPropertyConvertibleSupport {

    /**
     * This is a separate field from the parent's meta. The parent's loadMeta and getMeta are not
     * used for grids.
     */
    private IMetaObject meta = new MetaObjectImpl();

    /**
     * 构造
     */
    public DatasetGridProperty() {
        // The type-list entries are removed from the described properties because grid validation
        // ignores the supported type set.
        this.supportedProperties.removeIf(item -> item.getName().equals(SUPPORT_DATASET_TYPE));
        this.supportedProperties.removeIf(item -> item.getName().equals(UNSUPPORTED_DATASET_TYPE));
    }

    @Override
    public List<String> getSupportClass() {
        return Stream.of(DatasetImage.class.getSimpleName(), String.class.getSimpleName())
                .collect(Collectors.toList());
    }

    /**
     * meta must not be null; there is no null check here. Only encrypt gets a default;
     * supportReadonly is kept as given.
     */
    @Override
    public void loadMeta(IMetaObject meta) {
        Optional.ofNullable(this.meta).ifPresent(IMetaObject::clear);
        this.meta = meta.copy();
        this.meta.setIfAbsent("encrypt", "true");
    }

    @Override
    public IMetaObject getMeta() {
        return new MetaObjectImpl(this.meta);
    }

    /**
     * Any DatasetGrid passes. A DatasetImage passes only with at most one band whose pixel format
     * is neither RGB nor RGBA. Every other value, including null, fails.
     */
    @Override
    public boolean validateValue(Object value) {
        if (value instanceof DatasetGrid) {
            return true;
        } else if (value instanceof DatasetImage) {
            DatasetImage datasetImage = (DatasetImage) value;
            if (datasetImage.getBandCount() > 1) {
                //多波段影像数据集
                return false;
            }
            //单波段不能是rgb影像
            return datasetImage.getPixelFormat(0) != PixelFormat.RGB
                    && datasetImage.getPixelFormat(0) != PixelFormat.RGBA;
        }
        return false;
    }

    @Override
    public boolean validatePresence(Object value) {
        return DatasetUtils.validateDataset(value);
    }

    @Override
    public boolean delete(Object dataInstance) {
        try {
            if (!validatePresence(dataInstance)) {
                return true;
            }
            Dataset dataset = (Dataset) dataInstance;
            return dataset.getDatasource().getDatasets().delete(dataset.getName());
        } catch (Exception exception) {
            LoggerUtils.getLogger(this.getClass()).error(exception.getMessage(), exception);
            return false;
        }
    }
}
