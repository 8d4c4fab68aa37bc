/*
 * Persists custom field definitions per resource type and custom field values per resource as JSON
 * text, serializing with JsonConverter on write and parsing on read. Read methods return an empty
 * list when no row, blank text or unparsable JSON is found, logging parse errors at debug level.
 * Custom apply configs are read as raw column maps and converted by toCustomApplyConfig, which
 * returns null when the row or its columns are missing.
 */
package com.torrerio.iportal.web.dao.impl;

import com.torrerio.iportal.web.commontypes.CustomApplyConfig;
import com.torrerio.iportal.web.commontypes.CustomField;
import com.torrerio.iportal.web.commontypes.CustomFieldValue;
import com.torrerio.iportal.web.commontypes.ResourceEntity;
import com.torrerio.iportal.web.dao.ResourceCustomFieldDao;
import com.torrerio.iportal.web.rest.resources.IPortalResource;
import com.torrerio.services.rest.util.JsonConverter;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.TypedResourceManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.ibatis.session.SqlSession;
import org.json.JSONException;
import org.slf4j.cal10n.LocLogger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

@Repository("resourceCustomFieldDao")
public class ResourceCustomFieldDaoImpl implements ResourceCustomFieldDao {
	private static final TypedResourceManager<IPortalResource> resourceManager =
			new TypedResourceManager<>(IPortalResource.class);
	private static final LocLogger logger = LogUtil.getLocLogger(ResourceCustomFieldDaoImpl.class, resourceManager);
	private static final String resourceTypeKey="resourceType";
	private static final String resourceIdKey="resourceId";

	@Autowired
	public SqlSession session;

	@Override
	public boolean insertConfig(ResourceEntity.ResourceType resourceType, List<CustomField> customFields) {
		boolean result = false;
		if (ObjectUtils.allNotNull(resourceType, customFields)) {
			Map<String, Object> parameter = new HashMap<>(2);
			parameter.put(resourceTypeKey, resourceType);
			parameter.put("customFieldsConfig", JsonConverter.toJson(customFields));
			result = session.insert("ResourceCustomField.insertConfig", parameter) > 0;
		}
		return result;
	}

	@Override
	public List<CustomField> selectConfig(ResourceEntity.ResourceType resourceType) {
		List<CustomField> result = new ArrayList<>();
		if (resourceType != null) {
			// Queries by the enum's name string, while the insert passes the enum itself in a map.
			String json = session.selectOne("ResourceCustomField.selectConfig", resourceType.name());
			if (StringUtils.isNotBlank(json)) {
				try {
					result = JsonConverter.parseJsonToList(json, CustomField.class);
				} catch (JSONException e) {
					logger.debug(e.getMessage(), e);
				}
			}
		}
		return result;
	}

	@Override
	public boolean deleteConfig(ResourceEntity.ResourceType resourceType) {
		boolean result = false;
		if (resourceType != null) {
			int deleteCount = session.delete("ResourceCustomField.deleteConfig", resourceType.name());
            // Any count, including zero, counts as success, so the result is true whenever
            // resourceType is non-null.
            result = deleteCount >= 0;
		}
		return result;
	}

	@Override
	public boolean insertFieldValues(ResourceEntity.ResourceType resourceType, Integer resourceId, List<CustomFieldValue> fieldValues,
			Integer customFieldConfigId) {
		boolean result = false;
		if (ObjectUtils.allNotNull(resourceType, resourceId)) {
			Map<String, Object> parameter  = new HashMap<>(3);
			parameter.put(resourceTypeKey, resourceType);
			parameter.put(resourceIdKey, resourceId);
			parameter.put("customFieldValues", JsonConverter.toJson(fieldValues));
			parameter.put("customFieldConfigId", customFieldConfigId);
			result = session.insert("ResourceCustomField.insertFieldValues", parameter) > 0;
		}
		return result;
	}

    @Override
    public List<CustomFieldValue> selectFieldValues(ResourceEntity.ResourceType resourceType, Integer resourceId) {
        List<CustomFieldValue> result = new ArrayList<>();
        if (ObjectUtils.allNotNull(resourceType, resourceId)) {
            Map<String, Object> parameter = new HashMap<>(2);
            parameter.put(resourceTypeKey, resourceType);
            parameter.put(resourceIdKey, resourceId);
            String json = session.selectOne("ResourceCustomField.selectFieldValues", parameter);
            if (StringUtils.isNotBlank(json)) {
                try {
                    result = JsonConverter.parseJsonToList(json, CustomFieldValue.class);
                } catch (JSONException e) {
                    logger.debug(e.getMessage(), e);
                }
            }
        }
        return result;
    }

    @Override
    public boolean deleteFieldValues(ResourceEntity.ResourceType resourceType, Integer resourceId) {
        boolean result = false;
        // Unlike deleteConfig, true only when at least one row was removed.
        if (ObjectUtils.allNotNull(resourceType, resourceId)) {
            Map<String, Object> parameter = new HashMap<>(2);
            parameter.put(resourceTypeKey, resourceType);
            parameter.put(resourceIdKey, resourceId);
            result = session.delete("ResourceCustomField.deleteFieldValues", parameter) > 0;
        }
        return result;
    }

	@Override
	public CustomApplyConfig selectLastCustomApplyConfig() {
		// A missing row leaves map null, and toCustomApplyConfig then returns null.
		Map<String, String> map = session.selectOne("ResourceCustomField.selectLatestCustomApplyConfig");
		return toCustomApplyConfig(map);
	}

	@Override
	public CustomApplyConfig selectCustomApplyConfigById(Integer id) {
		// id is not checked; a null id goes into the parameter map as is.
		Map<String, Object> parameter = new HashMap<>(1);
		parameter.put("id", id);
		Map<String, String> map = session.selectOne("ResourceCustomField.selectCustomApplyConfig", parameter);
		return toCustomApplyConfig(map);
	}

	private CustomApplyConfig toCustomApplyConfig(Map<String, String> map) {
		// Both the id and the custom_fields_config columns must be present. Integer.parseInt
		// throws on a non-numeric id, and the JSON parse here is not caught, so a bad stored
		// config reaches the caller instead of yielding an empty result.
		if (MapUtils.isNotEmpty(map) && map.containsKey("id") && map.containsKey("custom_fields_config")) {
			CustomApplyConfig customApplyConfig = new CustomApplyConfig();
			customApplyConfig.id = Integer.parseInt(map.get("id"));
			customApplyConfig.customFields = JsonConverter.parseJsonToList(map.get("custom_fields_config"), CustomField.class);
			return customApplyConfig;
		}
		return null;
	}
}
