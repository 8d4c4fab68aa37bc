/*
 * Stores and reads the custom field definitions for each resource type, the custom field values of
 * single resources, and the custom apply config. Every call is delegated to
 * ResourceCustomFieldDao. The two update methods replace data wholesale: inside one Spring
 * transaction they delete the existing rows and insert the supplied list. addConfig inserts
 * without deleting anything.
 */
package com.torrerio.iportal.web.components.impl;

import com.torrerio.iportal.web.commontypes.CustomApplyConfig;
import com.torrerio.iportal.web.commontypes.CustomField;
import com.torrerio.iportal.web.commontypes.CustomFieldValue;
import com.torrerio.iportal.web.commontypes.ResourceEntity;
import com.torrerio.iportal.web.components.ResourceCustomFieldComponent;
import com.torrerio.iportal.web.dao.ResourceCustomFieldDao;

import java.util.List;

import org.apache.commons.lang3.ObjectUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service("resourceCustomFieldComponent")
public class ResourceCustomFieldComponentImpl implements ResourceCustomFieldComponent {

    @Autowired
    private ResourceCustomFieldDao resourceCustomFieldDao;

    /**
     * 修改资源自定义属性配置，先删掉旧的配置，保存新的配置。
     */
    @Override
    @Transactional
    public boolean updateConfig(ResourceEntity.ResourceType resourceType, List<CustomField> customFields) {
        boolean result = false;
        // 1. param check
        if (ObjectUtils.allNotNull(resourceType, customFields)) {
            // 删除旧的配置
            resourceCustomFieldDao.deleteConfig(resourceType);
            // 保存新的配置
            result = resourceCustomFieldDao.insertConfig(resourceType, customFields);
        } else {
            result = false;
        }

        return result;
    }

    @Override
    public List<CustomField> getConfig(ResourceEntity.ResourceType resourceType) {
        return resourceCustomFieldDao.selectConfig(resourceType);
    }

    @Override
    @Transactional
    public boolean updateFieldValues(ResourceEntity.ResourceType resourceType, Integer resourceId, List<CustomFieldValue> fieldValues, Integer customFieldConfigId) {
        boolean result = false;
        if (ObjectUtils.allNotNull(resourceType, resourceId)) {
            // 删除旧的字段值
            resourceCustomFieldDao.deleteFieldValues(resourceType, resourceId);
            // 保存新的字段值
            result = resourceCustomFieldDao.insertFieldValues(resourceType, resourceId, fieldValues, customFieldConfigId);
        } else {
            result = false;
        }
        return result;
    }

    @Override
    public List<CustomFieldValue> getFieldValues(ResourceEntity.ResourceType resourceType, Integer resourceId) {
        return resourceCustomFieldDao.selectFieldValues(resourceType, resourceId);
    }

    @Override
    public CustomApplyConfig getCustomApplyConfigById(Integer id) {
        // An id of 0 selects the most recently stored apply config instead of looking one up by
        // id.
        if (id == 0) {
            return resourceCustomFieldDao.selectLastCustomApplyConfig();
        } else {
            return resourceCustomFieldDao.selectCustomApplyConfigById(id);
        }

    }

    @Override
    public boolean addConfig(ResourceEntity.ResourceType resourceType, List<CustomField> customFields) {
        boolean result = false;
        if (ObjectUtils.allNotNull(resourceType, customFields)) {
            result = resourceCustomFieldDao.insertConfig(resourceType, customFields);
        }

        return result;
    }

}
