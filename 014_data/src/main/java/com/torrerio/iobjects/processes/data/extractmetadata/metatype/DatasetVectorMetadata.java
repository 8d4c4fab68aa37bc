/*
 * Holds the metadata of one vector dataset: its record count, dataset type, field descriptions,
 * spatial index type and field indexes. These sit beside the inherited bounds, projection and
 * identity fields, and ObjectsMetaBase writes them into a recordset row.
 */
package com.torrerio.iobjects.processes.data.extractmetadata.metatype;

import com.torrerio.iobjects.processes.data.extractmetadata.type.TableColumn;

public class DatasetVectorMetadata extends HasBoundsMetadata {

    @TableColumn(index = 1, length = 128)
    protected String table_name;
    /**
     * Unlike the raster class, extinfo here gives only a length and no column type.
     */
    @TableColumn(index = 2, length = 2048)
    protected String extinfo;
    @TableColumn(index = 3)
    protected Long datasource_id;
    /**
     * record_count is a Long, so counts beyond the Integer range fit, and it stays null until set.
     */
    @TableColumn(index = 4)
    protected Long record_count;
    @TableColumn(index = 5, length = 20, type = "text")
    protected String dataset_type;
    /**
     * field_infos and field_indexes are tagged as jsonb columns but held as plain strings; their
     * setters store whatever text they get without parsing or checking it.
     */
    @TableColumn(index = 6, type = "jsonb")
    protected String field_infos;
    @TableColumn(index = 7, length = 20, type = "text")
    protected String spatial_index_type;
    @TableColumn(index = 8, type = "jsonb")
    protected String field_indexes;

    public String getTableName() {
        return table_name;
    }

    public void setTableName(String tableName) {
        this.table_name = tableName;
    }

    public String getExtInfo() {
        return extinfo;
    }

    public void setExtInfo(String auxiliary) {
        this.extinfo = auxiliary;
    }

    public Long getDatasourceID() {
        return datasource_id;
    }

    public void setDatasourceID(Long workspaceid) {
        this.datasource_id = workspaceid;
    }

    public Long getRecordCount() {
        return record_count;
    }

    public void setRecordCount(Long recordCount) {
        this.record_count = recordCount;
    }

    public String getDatasetType() {
        return dataset_type;
    }

    public void setDatasetType(String datasetType) {
        this.dataset_type = datasetType;
    }

    public String getFieldInfos() {
        return field_infos;
    }

    public void setFieldInfos(String fieldInfos) {
        this.field_infos = fieldInfos;
    }

    /**
     * Reads spatial_index_type; the accessor pair drops the "type" part of the field name.
     */
    public String getSpatialIndex() {
        return spatial_index_type;
    }

    public void setSpatialIndex(String spatialIndex) {
        this.spatial_index_type = spatialIndex;
    }


    public String getFieldIndexes() {
        return field_indexes;
    }

    public void setFieldIndexes(String fieldIndexes) {
        this.field_indexes = fieldIndexes;
    }
}
