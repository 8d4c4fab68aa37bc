/*
 * Reads a grid dataset from its connection string, and also accepts an image dataset by converting
 * it to a grid with Toolkit.image2Grid. Writing is inherited unchanged.
 */
package com.torrerio.iobjects.processes.convertor;

import com.torrerio.data.Dataset;
import com.torrerio.data.DatasetGrid;
import com.torrerio.data.DatasetImage;
import com.torrerio.data.Toolkit;
import com.torrerio.iobjects.common.utils.LoggerUtils;
import com.torrerio.iobjects.common.utils.StringUtils;
import com.torrerio.iobjects.processes.utils.DatasourceUtils;

public class DatasetGridStringConvertor extends AbstractDatasetStringConvertor<DatasetGrid> {

    @Override
    public Class<DatasetGrid> getSourceType() {
        return DatasetGrid.class;
    }

    @Override
    public DatasetGrid internalValueOf(String target) {
        if (StringUtils.isNullOrEmpty(target)) {
            return null;
        }
        Dataset dataset = DatasourceConvertorTool.readAsDataset(target, DatasourceUtils.isReadOnly(this.meta));
        // Unlike the base read, an image dataset is converted rather than rejected; any other
        // dataset type, or no dataset, yields null.
        if (dataset instanceof DatasetGrid) {
            return (DatasetGrid) dataset;
        } else if (dataset instanceof DatasetImage) {
            try {
                return Toolkit.image2Grid((DatasetImage) dataset);
            } catch (Exception e) {
                // A failed conversion is logged as a warning and yields null rather than
                // propagating.
                LoggerUtils.warn(getClass(), e.getMessage());
                return null;
            }
        }
        return null;
    }
}
