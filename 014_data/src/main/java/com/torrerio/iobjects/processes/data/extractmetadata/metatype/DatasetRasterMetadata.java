/*
 * Holds the metadata of one raster dataset: its grid size, band count, resolution, value range,
 * no-value marker, pyramid flag and storage encoding. These sit beside the bounds, projection and
 * identity fields it inherits. Callers fill it through the setters. ObjectsMetaBase.addToRecordset
 * then writes every collected name and value into a new record, and the inherited bounds supply
 * that record's geometry.
 */
package com.torrerio.iobjects.processes.data.extractmetadata.metatype;

import com.torrerio.iobjects.processes.data.extractmetadata.type.TableColumn;

public class DatasetRasterMetadata extends HasBoundsMetadata {

    /**
     * TableColumn indexes start again at 1 here, although HasBoundsMetadata and ObjectsMetaBase
     * also number from 1, so an index does not identify a column across the whole hierarchy.
     */
    @TableColumn(index = 1, length = 128)
    protected String table_name;
    @TableColumn(index = 2, type = "text",length = 2048)
    protected String extinfo;
    @TableColumn(index = 3)
    protected Long datasource_id;
    @TableColumn(index = 4)
    protected Integer row_count;
    @TableColumn(index = 5)
    protected Integer col_count;
    @TableColumn(index = 6)
    protected Integer bands_count;
    @TableColumn(index = 7)
    protected Double resolution;
    @TableColumn(index = 8, length = 20, type = "text")
    protected String dataset_type;
    /**
     * has_pyramid, max_value, min_value and no_value are primitives, so a value never set reads as
     * false or 0.0 and cannot be told apart from a real zero.
     */
    @TableColumn(index = 9)
    protected boolean has_pyramid;
    @TableColumn(index = 10)
    protected String block_size;
    @TableColumn(index = 11)
    protected double max_value;
    @TableColumn(index = 12)
    protected double min_value;
    @TableColumn(index = 13)
    protected double no_value;
    @TableColumn(index = 14, length = 20, type = "text")
    protected String encode_type;
    @TableColumn(index = 15, length = 20)
    protected String pixel_format;

    public String getTableName() {
        return table_name;
    }

    public void setTableName(String tableName) {
        this.table_name = tableName;
    }

    public String getExtInfo() {
        return extinfo;
    }

    public void setExtInfo(String extInfo) {
        this.extinfo = extInfo;
    }

    public Long getDatasourceID() {
        return datasource_id;
    }

    public void setDatasourceID(Long datasourceid) {
        this.datasource_id = datasourceid;
    }

    /**
     * Returns the count held in row_count, which is null until setRow is called.
     */
    public Integer getRow() {
        return row_count;
    }

    public void setRow(Integer row) {
        this.row_count = row;
    }

    public Integer getCol() {
        return col_count;
    }

    public void setCol(Integer col) {
        this.col_count = col;
    }

    public Integer getBandsCount() {
        return bands_count;
    }

    public void setBandsCount(Integer bandsCount) {
        this.bands_count = bandsCount;
    }

    public Double getResolution() {
        return resolution;
    }

    public void setResolution(Double resolution) {
        this.resolution = resolution;
    }

    public String getDatasetType() {
        return dataset_type;
    }

    public void setDatasetType(String datasetType) {
        this.dataset_type = datasetType;
    }

    public boolean isHasPyramid() {
        return has_pyramid;
    }

    public void setHasPyramid(boolean hasPyramid) {
        this.has_pyramid = hasPyramid;
    }

    public String getBlockSize() {
        return block_size;
    }

    public void setBlockSize(String blockSize) {
        this.block_size = blockSize;
    }

    public double getMaxValue() {
        return max_value;
    }

    public void setMaxValue(double maxValue) {
        this.max_value = maxValue;
    }

    public double getMinValue() {
        return min_value;
    }

    public void setMinValue(double minValue) {
        this.min_value = minValue;
    }

    public double getNoValue() {
        return no_value;
    }

    public void setNoValue(double noValue) {
        this.no_value = noValue;
    }

    public String getEncodeType() {
        return encode_type;
    }

    public void setEncodeType(String encodeType) {
        this.encode_type = encodeType;
    }

    public String getPixelFormat() {
        return pixel_format;
    }

    public void setPixelFormat(String pixelFormat) {
        this.pixel_format = pixelFormat;
    }
}
