/*
 * Declares the log of resources that users have operated on. Records are added in batches, pruned
 * by time or by resource ids within one type, and read back as a page filtered by a search
 * parameter.
 */
package com.torrerio.iportal.web.components;

import com.torrerio.iportal.web.commontypes.OperatedResourceItem;
import com.torrerio.iportal.web.commontypes.OperatedResourceItemBase;
import com.torrerio.iportal.web.commontypes.OperatedResourceItemSearchParameter;
import com.torrerio.iportal.web.commontypes.ResourceEntity;
import com.torrerio.services.components.commontypes.Page;

import java.util.List;

public interface UserRecentResourceComponent {
    boolean addResourceOperationRecords(List<OperatedResourceItemBase> operationRecords);
    /**
     * Takes a point in time as a long; records older than it are removed.
     */
    void deleteResourceOperationRecordsBeforeTime(long time);
    void deleteResourceOperationRecordsByResIds(ResourceEntity.ResourceType resourceType, List<Integer> resIds);
    Page<OperatedResourceItem> getResourceOperationRecords(OperatedResourceItemSearchParameter operatedResourceItemSearchParameter);
}
