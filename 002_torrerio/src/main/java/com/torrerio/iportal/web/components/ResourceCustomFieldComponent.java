package com.torrerio.iportal.web.components;

import com.torrerio.iportal.web.commontypes.CustomApplyConfig;
import com.torrerio.iportal.web.commontypes.CustomField;
import com.torrerio.iportal.web.commontypes.CustomFieldValue;
import com.torrerio.iportal.web.commontypes.ResourceEntity;

import java.util.List;

/**
 * 资源自定义字段Component
 */
public interface ResourceCustomFieldComponent {
	
	/**
	 * 更新自定义字段配置
     * @param resourceType 资源类型
     * @param fields 要更新的自定义字段数据列表
     * @return 更新是否执行成功
     */
    public boolean updateConfig(ResourceEntity.ResourceType resourceType,List<CustomField> fields);
    
    /**
     * 获取自定义字段配置
     * @param resourceType 资源类型
     * @return 自定义字段配置列表
     */
    public List<CustomField> getConfig(ResourceEntity.ResourceType resourceType);
    
    /**
	 * 更新资源自定义字段内容
     * @param resourceType 资源类型
     * @param resourceId 资源id
     * @param fieldValues 要更新的自定义字段数据列表
     * @param userId 用户id
     * @return 更新是否执行成功
     */
    boolean updateFieldValues(ResourceEntity.ResourceType resourceType,Integer resourceId,List<CustomFieldValue> fieldValues,Integer userId);
    
    /**
     * 获取资源自定义字段内容
     * @param resourceType 资源类型
     * @param resourceId 资源id
     * @return 资源自定义字段内容
     */
    List<CustomFieldValue> getFieldValues(ResourceEntity.ResourceType resourceType,Integer resourceId);

    /**
     * Looks up by resource id alone, with no resource type, unlike the other methods here.
     */
    CustomApplyConfig getCustomApplyConfigById(Integer resourceId);

    /**
     * Takes the same arguments as updateConfig but is a separate operation.
     */
    boolean addConfig(ResourceEntity.ResourceType resourceType,List<CustomField> fields);
}
