/*
 * Flat record of one resource's listing data: identity, permission types, creator and nickname,
 * display text, links, visit count, timestamps, map infos and tags. All fields are public; only
 * some also have getters and setters, and those just read or write the field. The nested
 * ResourceType enum is the type key that classes such as ResourceEntityBase pair with a resource
 * id. No equals or hashCode is defined, so two instances compare by identity.
 */
package com.torrerio.iportal.web.commontypes;

import java.util.List;

/**
 * 资源实体类
 */
public class ResourceEntity {
    /**
     * Renaming a constant changes its name(), which Enum.valueOf needs in order to map text back
     * to the constant.
     */
    public static enum ResourceType {
        MAP,
        SERVICE,
        SCENE,
        DATA,
        APP,
        SERVICEROOTURL,
        INSIGHTS_WORKSPACE,
        BUILDER_APP,
        MAP_DASHBOARD,
        KEY,
        NOTEBOOK,
        KEY_MAXCOUNT,
        RESOURCE_APPLY_INFO,
        GPA_MODEL,
        IMAGE_X,
        DESIGN_3D
    }
    
	public Integer resourceId;
	public IportalAuthorizeEntity.PermissionType permissionType;
	public IportalDataAuthorizeEntity.DataPermissionType dataPermissionType;
	public String resourceName;
	public String resourceCreator;
	public String nickname;
	public String thumbnail;
	@Deprecated
	public SourceType sourceType;
	public String sourceSubtype;
	public String description;
	public String linkPage;
	public String proxiedUrl;
	public Integer serviceRootUrlId;
	/**
	 * Starts at 0 rather than null for a new instance.
	 */
	public Integer visitCount=0;
	public Long createTime;
	public  Long updateTime;
	public List<MapInfo> mapInfos;
	public List<String> tags;

	public ResourceEntity() {
	}

	public Integer getResourceId() {
		return resourceId;
	}

	public void setResourceId(Integer resourceId) {
		this.resourceId = resourceId;
	}

	public IportalAuthorizeEntity.PermissionType getPermissionType() {
		return permissionType;
	}

	public void setPermissionType(IportalAuthorizeEntity.PermissionType permissionType) {
		this.permissionType = permissionType;
	}

	public IportalDataAuthorizeEntity.DataPermissionType getDataPermissionType() {
		return dataPermissionType;
	}

	public void setDataPermissionType(IportalDataAuthorizeEntity.DataPermissionType dataPermissionType) {
		this.dataPermissionType = dataPermissionType;
	}

	public String getThumbnail() {
		return thumbnail;
	}

	public void setThumbnail(String thumbnail) {
		this.thumbnail = thumbnail;
	}

	public String getResourceCreator() {
		return resourceCreator;
	}

	public void setResourceCreator(String resourceCreator) {
		this.resourceCreator = resourceCreator;
	}

	public String getResourceName() {
		return resourceName;
	}

	public void setResourceName(String resourceName) {
		this.resourceName = resourceName;
	}
	
}
