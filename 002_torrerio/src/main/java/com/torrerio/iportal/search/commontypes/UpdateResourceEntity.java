/*
 * Pairs a ResourceItem with the list of its fields to apply in an index update.
 */
package com.torrerio.iportal.search.commontypes;

/**
 * 更新用搜索数据项
 * 
 * 包含资源在索引库中的具体信息
 * 
 *
 */
public class UpdateResourceEntity {

	/**
	 * 更新字段
	 *
	 */
	public enum ItemField {
		/**
		 * Fields such as id, resourceId, createTime and heatLevel have no constant here.
		 */
		NAME, DESCRIPTION, RESOURCESUBTYPE, BOUNDINGBOX, EPSGCODE, TAGS, THUMBNAIL, AUTHORIZESETTING, UPDATETIME, ENABLE, OFFLINE, CHECK_STATUS, DIR_IDS, PERSONAL_DIR_ID, FAVORITE_USERS
	}

	/**
	 * 资源构造
	 */
	public ResourceItem item;

	/**
	 * 需要更新的字段
	 */
	public ItemField[] updateFields;
}
