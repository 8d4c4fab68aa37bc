/*
 * Turns one grid or image dataset into a DatasetRasterMetadata record and hands it to the supplied
 * consumer. readMetadata relies on canProcess having been checked first, because any type other
 * than GRID is cast to DatasetImage. Grids report one band and their own statistics, while images
 * report their band count plus the statistics, no-data value and pixel format of band 0. The
 * dataset is closed after all values, including its connection, have been read, and before the
 * record is stored.
 */
package com.torrerio.iobjects.processes.data.extractmetadata.metareader;

import com.torrerio.data.Dataset;
import com.torrerio.data.DatasetGrid;
import com.torrerio.data.DatasetImage;
import com.torrerio.data.DatasetType;
import com.torrerio.data.Rectangle2D;
import com.torrerio.iobjects.processes.data.extractmetadata.metatype.DatasetRasterMetadata;
import com.torrerio.iobjects.processes.data.extractmetadata.metautils.ConnectionUtils;
import com.torrerio.iobjects.processes.data.extractmetadata.metautils.IDGenerate;
import com.torrerio.iobjects.processes.data.extractmetadata.type.IMetadata;

import java.util.function.Consumer;

public class DatasetRasterMetaReader {

    public static boolean canProcess(DatasetType datasetType) {
        return datasetType == DatasetType.GRID || datasetType == DatasetType.IMAGE;
    }

    /**
     * 读取数据集栅格的元数据
     *
     * @param dataset      读取的数据集
     * @param idGenerate   ID 生成器
     * @param datasourceID 数据集所在数据源ID
     * @param store        元数据存储器,为多线程环境设计
     * @return 是否执行成功
     */
    public static boolean readMetadata(Dataset dataset, IDGenerate idGenerate, Long datasourceID, Consumer<IMetadata> store) {
        int row;
        int col;
        // Only the image branch overwrites this value, so grids always report a single band.
        int bandsCount = 1;
        double resolution;
        boolean hasPyramid;
        String blockSize;
        double minValue;
        double maxValue;
        double noValue;
        String encodeType;
        String pixelFormat;
        Rectangle2D bounds;
        // The bounds are read once and used both for the resolution and for the four bound fields.
        bounds = dataset.getBounds();
        String description = dataset.getDescription();
        String name = dataset.getName();
        String projection = dataset.getPrjCoordSys().toXML();
        int epsg = dataset.getPrjCoordSys().getEPSGCode();
        DatasetType type = dataset.getType();
        String datasetType = type.name();

        if (type == DatasetType.GRID) {
            DatasetGrid gridDataset = (DatasetGrid) dataset;
            row = gridDataset.getHeight();
            col = gridDataset.getWidth();
            // 默认取X方向为分辨率
            resolution = ((bounds.getRight() - bounds.getLeft()) / gridDataset.getWidth());
            hasPyramid = gridDataset.hasPyramid();
            blockSize = gridDataset.getBlockSizeOption().name();
            maxValue = gridDataset.getMaxValue();
            minValue = gridDataset.getMinValue();
            noValue = gridDataset.getNoValue();
            encodeType = gridDataset.getEncodeType().name();
            pixelFormat = gridDataset.getPixelFormat().name();
        } else {
            DatasetImage imageDataset = (DatasetImage) dataset;
            row = imageDataset.getHeight();
            col = imageDataset.getWidth();
            // 默认取X方向为分辨率
            resolution = ((bounds.getRight() - bounds.getLeft()) / imageDataset.getWidth());
            bandsCount = imageDataset.getBandCount();
            hasPyramid = imageDataset.hasPyramid();
            blockSize = imageDataset.getBlockSizeOption().name();
            // Only band 0 is read, so for a multiband image the statistics, no-data value and
            // pixel format of the other bands are not recorded.
            maxValue = imageDataset.getMaxValue(0);
            minValue = imageDataset.getMinValue(0);
            noValue = imageDataset.getNoData(0);
            encodeType = imageDataset.getEncodeType().name();
            pixelFormat = imageDataset.getPixelFormat(0).name();
        }
        DatasetRasterMetadata datasetRasterMetadata = new DatasetRasterMetadata();
        // The metadata version is fixed at "1.0", and the thumbnail and alias are stored as empty
        // strings.
        datasetRasterMetadata.setMetaVersion("1.0");
        // When called from DatasourceMetaReader, this runs on pool threads, so the generator may
        // be called by several threads at once.
        datasetRasterMetadata.setID(idGenerate.nextId());
        datasetRasterMetadata.setDatasourceID(datasourceID);
        datasetRasterMetadata.setDescription(description);
        datasetRasterMetadata.setThumbnail("");
        datasetRasterMetadata.setName(name);
        datasetRasterMetadata.setTableName(dataset.getTableName());
        datasetRasterMetadata.setAlias("");
        datasetRasterMetadata.setProjection(projection);
        datasetRasterMetadata.setEpsg(epsg);
        datasetRasterMetadata.setRow(row);
        datasetRasterMetadata.setCol(col);
        datasetRasterMetadata.setBandsCount(bandsCount);
        datasetRasterMetadata.setResolution(resolution);
        datasetRasterMetadata.setBoundsLeft(bounds.getLeft());
        datasetRasterMetadata.setBoundsRight(bounds.getRight());
        datasetRasterMetadata.setBoundsBottom(bounds.getBottom());
        datasetRasterMetadata.setBoundsTop(bounds.getTop());
        datasetRasterMetadata.setDatasetType(datasetType);
        datasetRasterMetadata.setHasPyramid(hasPyramid);
        datasetRasterMetadata.setBlockSize(blockSize);
        datasetRasterMetadata.setMaxValue(maxValue);
        datasetRasterMetadata.setMinValue(minValue);
        datasetRasterMetadata.setNoValue(noValue);
        datasetRasterMetadata.setEncodeType(encodeType);
        datasetRasterMetadata.setPixelFormat(pixelFormat);
        datasetRasterMetadata.setConnection(ConnectionUtils.getDataseConnection(dataset));
        // Closing before store.accept means the consumer receives a record whose source dataset is
        // already closed.
        dataset.close();

        store.accept(datasetRasterMetadata);
        // Returns true whenever no exception escapes; a failure reaches the caller as an
        // exception.
        return true;
    }

}
