/*
 * Records links between directories and third-party resources, and removes them either by
 * third-party resource or by directory. Third-party resources are identified by a ResourceType
 * plus string ids, while directories use integer ids.
 */
package com.torrerio.iportal.web.dao;

import com.torrerio.iportal.web.commontypes.ResourceEntity;
import com.torrerio.iportal.web.commontypes.ThirdPartyDirectoryResourceEntity;

import java.util.List;

public interface ThirdPartyDirectoryResourceDao {
    
    public boolean insertThirdPartyDirectoryResource(ThirdPartyDirectoryResourceEntity dirRes);
    
    public boolean deleteByThirdPartyResourceIds(ResourceEntity.ResourceType thirdPartyResourceType, List<String> thirdPartyResourceIds);
    
    public boolean deleteByDirIds(List<Integer> dirIds);

    /**
     * Returns a boolean for one directory id.
     */
    public boolean isThirdPartyDir(Integer dirId);
}
