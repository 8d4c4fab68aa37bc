/*
 * Holds the metadata of one datasource: the workspace it belongs to, file size, last-modified
 * time, projection text, EPSG code and engine type, added after the base identity fields. It
 * extends ObjectsMetaBase directly, so it declares its own projection and epsg and keeps the
 * default null geometry when addToRecordset adds its record.
 */
package com.torrerio.iobjects.processes.data.extractmetadata.metatype;

import com.torrerio.iobjects.processes.data.extractmetadata.type.TableColumn;

public class DatasourceMetadata extends ObjectsMetaBase {

    @TableColumn(index = 1)
    protected Long workspace_id;
    @TableColumn(index = 2)
    protected Long file_size;
    /**
     * The time is kept as text of at most 20 characters, not as a Date like WorkspaceMetadata's
     * last_update_time.
     */
    @TableColumn(index = 3, length = 20)
    protected String last_modified_time;
    @TableColumn(index = 4, length = 2048, type = "text")
    protected String projection;
    @TableColumn(index = 5)
    protected Integer epsg;
    @TableColumn(index = 6, length = 20)
    protected String engine_type;

    public Long getWorkspaceID() {
        return workspace_id;
    }

    public void setWorkspaceID(Long workspaceid) {
        this.workspace_id = workspaceid;
    }

    public Long getFileSize() {
        return file_size;
    }

    public void setFileSize(Long fileSize) {
        this.file_size = fileSize;
    }

    public String getLastModifiedTime() {
        return last_modified_time;
    }

    public void setLastModifiedTime(String lastModifiedTime) {
        this.last_modified_time = lastModifiedTime;
    }

    public String getProjection() {
        return projection;
    }

    public void setProjection(String projection) {
        this.projection = projection;
    }

    public Integer getEpsg() {
        return epsg;
    }

    public void setEpsg(Integer epsg) {
        this.epsg = epsg;
    }

    public String getEngineType() {
        return engine_type;
    }

    public void setEngineType(String engineType) {
        this.engine_type = engineType;
    }
}
