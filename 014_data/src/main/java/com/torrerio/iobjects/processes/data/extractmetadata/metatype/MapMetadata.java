/*
 * Map metadata: the inherited bounds, projection and identity fields plus the owning workspace id
 * and the map's dpi.
 */
package com.torrerio.iobjects.processes.data.extractmetadata.metatype;

import com.torrerio.iobjects.processes.data.extractmetadata.type.TableColumn;

public class MapMetadata extends HasBoundsMetadata {

    @TableColumn(index = 1)
    protected Long workspace_id;
    /**
     * dpi is a primitive double, so it reads 0.0 until set.
     */
    @TableColumn(index = 2)
    protected double dpi;

    public Long getWorkspaceID() {
        return workspace_id;
    }

    public void setWorkspaceID(Long workspaceid) {
        this.workspace_id = workspaceid;
    }

    public double getDpi() {
        return dpi;
    }

    public void setDpi(double dpi) {
        this.dpi = dpi;
    }
}
