/*
 * Carries the arguments for moving resources to another folder: one resource type, a list of
 * resource IDs, the target folder ID and a flag choosing the personal folder. The four-argument
 * constructor fills all of them at once, or the fields can be set one by one after the no-argument
 * constructor.
 */
package com.torrerio.iportal.search.commontypes;

import com.torrerio.iportal.web.commontypes.ResourceEntity;

import java.util.List;

/** 更新资源统计文件夹ID的参数
 * 
 */
public class DirectoryIdUpdateParameter {

	/** 需要更新文件夹ID的资源类型
	 */
	public ResourceEntity.ResourceType resourceType;

	/** 资源ID数组
	 */
	public List<Integer> resourceIds;

	/** 新的文件夹ID
	 */
	public Integer newDirId;

	/** 是否更新个人文件夹
	 */
	public Boolean isPersonal;

	/** 无参构造
	 */
	public DirectoryIdUpdateParameter() {
	}

	/**
	 * @param resourceType
	 * @param resourceIds
	 * @param newDirId
	 * @param isPersonal
	 */
	public DirectoryIdUpdateParameter(ResourceEntity.ResourceType resourceType,
			List<Integer> resourceIds, Integer newDirId,
			Boolean isPersonal) {
		// The caller's list reference is stored, not copied, so later changes to that list also
		// show through this object.
		super();
		this.resourceType = resourceType;
		this.resourceIds = resourceIds;
		this.newDirId = newDirId;
		this.isPersonal = isPersonal;
	}

}
