/*
 * Keeps records of resources that users recently operated on. Callers insert them in batches and
 * read them back as a page filtered by a search parameter. Records can be removed singly, by age,
 * or by resource type and ids. Each mutating method returns an int instead of a boolean.
 */
package com.torrerio.iportal.web.dao;

import com.torrerio.iportal.web.commontypes.OperatedResourceItemBase;
import com.torrerio.iportal.web.commontypes.OperatedResourceItemSearchParameter;
import com.torrerio.iportal.web.commontypes.ResourceEntity;
import com.torrerio.services.components.commontypes.Page;

import java.util.List;

public interface UserRecentResourceDao {
    public int insertResourceOperationRecords(List<OperatedResourceItemBase> records);

    public int deleteResourceOperationRecord(OperatedResourceItemBase record);
    
    /**
     * Removes records older than the given time, passed as a long rather than a date type.
     */
    public int deleteResourceOperationRecordsBeforeTime(long time);
    
    public int deleteResourceOperationRecordsByResIds(ResourceEntity.ResourceType resType, List<Integer> resIds);
    
    public Page<OperatedResourceItemBase> selectResourceOperationRecords(OperatedResourceItemSearchParameter searchParam);
}
