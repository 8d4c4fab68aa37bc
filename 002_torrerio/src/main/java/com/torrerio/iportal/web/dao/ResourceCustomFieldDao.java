/*
 * Keeps custom field definitions per resource type and the values filled in for a single resource,
 * and reads custom apply configurations. Configuration has insert, select and delete but no
 * update, so changing it means deleting and re-inserting for the type; field values have the same
 * three operations per resource.
 */
package com.torrerio.iportal.web.dao;

import com.torrerio.iportal.web.commontypes.CustomApplyConfig;
import com.torrerio.iportal.web.commontypes.CustomField;
import com.torrerio.iportal.web.commontypes.CustomFieldValue;
import com.torrerio.iportal.web.commontypes.ResourceEntity;

import java.util.List;

public interface ResourceCustomFieldDao {
    boolean insertConfig(ResourceEntity.ResourceType resourceType, List<CustomField> customFields);

    List<CustomField> selectConfig(ResourceEntity.ResourceType resourceType);

    boolean deleteConfig(ResourceEntity.ResourceType resourceType);

    /**
     * Values are tied to a resource type and resource id, and also carry an applyId.
     */
    boolean insertFieldValues(ResourceEntity.ResourceType resourceType, Integer resourceId, List<CustomFieldValue> customFieldValues, Integer applyId);

    List<CustomFieldValue> selectFieldValues(ResourceEntity.ResourceType resourceType, Integer resourceId);

    boolean deleteFieldValues(ResourceEntity.ResourceType resourceType, Integer resourceId);

    CustomApplyConfig selectLastCustomApplyConfig();

    CustomApplyConfig selectCustomApplyConfigById(Integer customApplyId);
}
