/*
 * Layout metadata: the inherited bounds, projection and identity fields plus the id of the
 * workspace it belongs to.
 */
package com.torrerio.iobjects.processes.data.extractmetadata.metatype;

import com.torrerio.iobjects.processes.data.extractmetadata.type.TableColumn;

public class MapLayoutMetadata extends HasBoundsMetadata {
    @TableColumn(index = 1)
    protected Long workspace_id;

    public Long getWorkspaceID() {
        return workspace_id;
    }

    public void setWorkspaceID(Long workspaceid) {
        this.workspace_id = workspaceid;
    }
}
