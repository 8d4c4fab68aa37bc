/*
 * Collects the names of a mosaic dataset's boundary, footprint and clip datasets, in that order,
 * skipping any that are null, so the list holds zero to three names.
 */
package com.torrerio.services.providers.util;

import com.torrerio.data.DatasetMosaic;
import com.torrerio.data.DatasetVector;

import java.util.ArrayList;
import java.util.List;

public class DatasetMosaicUtil {
    /**
     * 获取 DatasetMosaic 对象 边界数据集，足迹数据集，裁切线数据集 中的数据集名称
     * @param datasetMosaic DatasetMosaic 对象
     * @return 数据集名称列表
     */
    public static List<String> getDatasetNamesFromDatasetMosaic(DatasetMosaic datasetMosaic) {
        List<String> datasetNames = new ArrayList<>();
        DatasetVector boundaryDataset = datasetMosaic.getBoundaryDataset();
        if (boundaryDataset != null) {
            datasetNames.add(boundaryDataset.getName());
        }
        DatasetVector footprintDataset = datasetMosaic.getFootprintDataset();
        if (footprintDataset != null) {
            datasetNames.add(footprintDataset.getName());
        }
        DatasetVector clipDataset = datasetMosaic.getClipDataset();
        if (clipDataset != null) {
            datasetNames.add(clipDataset.getName());
        }
        return datasetNames;
    }
}
