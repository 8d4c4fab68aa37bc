/*
 * Directory ids, a flag for also deleting resources, resource ids and a parent directory id.
 */
package com.torrerio.iportal.web.commontypes;

import java.util.List;

public class DeleteDirOrResSetting {
    public List<Integer> ids;
    public boolean isDeleteResources;
    public List<Integer> resourceIds;
    public Integer parentDirId;
}
