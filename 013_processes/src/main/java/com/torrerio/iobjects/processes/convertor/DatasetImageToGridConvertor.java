/*
 * Converts an image dataset to a grid dataset with Toolkit.image2Grid; the conversion works in one
 * direction only.
 */
package com.torrerio.iobjects.processes.convertor;

import com.torrerio.data.DatasetGrid;
import com.torrerio.data.DatasetImage;
import com.torrerio.data.Toolkit;
import com.torrerio.iobjects.common.convertor.IConvertor;
import com.torrerio.iobjects.processes.utils.ProcessesProperties;

/**
 * 栅格影像和网格转化
 */
public class DatasetImageToGridConvertor implements
        IConvertor<DatasetImage, DatasetGrid> {

    @Override
    public Class<DatasetImage> getSourceType() {
        return DatasetImage.class;
    }

    @Override
    public Class<DatasetGrid> getTargetType() {
        return DatasetGrid.class;
    }

    @Override
    public DatasetGrid valueTo(DatasetImage value) {
        // Any failure from Toolkit.image2Grid reaches the caller, unlike
        // DatasetGridStringConvertor, which catches it.
        return Toolkit.image2Grid(value);
    }

    @Override
    public DatasetImage valueOf(DatasetGrid target) {
        // Converting a grid to an image is not supported, so this always throws
        // UnsupportedOperationException with a localized message.
        throw new UnsupportedOperationException(ProcessesProperties.getString("String_UnsupportedGridToImage"));
    }

}
