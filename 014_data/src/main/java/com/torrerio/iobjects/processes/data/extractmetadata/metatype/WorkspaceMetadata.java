/*
 * Holds the metadata of one workspace: counts of its datasources, maps, scenes and layouts, its
 * last update time and its version string, added after the base identity fields. It has no bounds,
 * so its record is added with the default null geometry.
 */
package com.torrerio.iobjects.processes.data.extractmetadata.metatype;

import com.torrerio.iobjects.processes.data.extractmetadata.type.TableColumn;

import java.util.Date;

public class WorkspaceMetadata extends ObjectsMetaBase {

    @TableColumn(index = 1)
    protected Integer datasource_count;
    @TableColumn(index = 2)
    protected Integer map_count;
    @TableColumn(index = 3)
    protected Integer scene_count;
    @TableColumn(index = 4)
    protected Integer layout_count;
    /**
     * The setter stores the Date reference it is given, so later changes to that Date object show
     * up in this metadata.
     */
    @TableColumn(index = 5)
    protected Date last_update_time;
    @TableColumn(index = 6, length = 15)
    protected String workspace_version;

    public Integer getDatasourceCount() {
        return datasource_count;
    }

    public void setDatasourceCount(Integer datasourceCount) {
        this.datasource_count = datasourceCount;
    }

    public Integer getMapCount() {
        return map_count;
    }

    public void setMapCount(Integer mapCount) {
        this.map_count = mapCount;
    }

    public Integer getSceneCount() {
        return scene_count;
    }

    public void setSceneCount(Integer sceneCount) {
        this.scene_count = sceneCount;
    }

    public Integer getLayoutCount() {
        return layout_count;
    }

    public void setLayoutCount(Integer layoutCount) {
        this.layout_count = layoutCount;
    }

    public Date getLastUpdateTime() {
        return last_update_time;
    }

    public void setLastUpdateTime(Date lastUpdateTime) {
        this.last_update_time = lastUpdateTime;
    }

    /**
     * getVersion and setVersion hold workspace_version, which is separate from the inherited
     * meta_version read through getMetaVersion.
     */
    public String getVersion() {
        return workspace_version;
    }

    public void setVersion(String version) {
        this.workspace_version = version;
    }
}
