/*
 * Declares storage operations for tags attached to portal resources. The generic methods identify
 * a resource by a TagType plus an integer id, and they insert, delete, list and search its tags.
 * The deprecated methods do the same work with one method family per resource kind: maps,
 * services, apps, groups, data, scenes and Insights workspaces. Plain reads return the tag strings
 * of one resource. Searches take a TagSearchParameter and return TagResult rows.
 */
package com.torrerio.iportal.web.dao;

import com.torrerio.iportal.web.commontypes.TagResult;
import com.torrerio.iportal.web.commontypes.TagSearchParameter;
import com.torrerio.iportal.web.commontypes.TagType;

import java.util.List;
import java.util.Set;

public interface TagDao {

	/**
	 * 插入资源的标签
	 */
	public boolean insertTags(String userName, List<String> tags, TagType tagType, Integer associatedId);

	/**
	 * 批量删除多个资源的标签
	 */
	public boolean deleteTags(TagType tagType, List<Integer> associationIds);

	/**
	 * 通过资源Id查找该资源下的标签
	 */
	public List<String> selectTags(TagType tagType, Integer associationId);

	/**
	 * 根据标签关联资源属性查找对应标签
	 */
	public List<TagResult> selectResourceTags(TagSearchParameter searchParam);

	/**
	 * 升级标签
	 */
	public Integer upgradeTags(Set<String> groupNameDistinctSet);

	/**
	 * 插入地图的标签
	 */
	@Deprecated
	public boolean insertMapTags(Integer mapId, String userName, List<String> tags);

	/**
	 * 删除某个地图的标签
	 */
	@Deprecated
	public boolean deleteMapTags(Integer mapId);

	/**
	 * 批量地删除多个地图的标签
	 */
	@Deprecated
	public boolean deleteMapTags(List<Integer> mapId);

	/**
	 * 根据条件查找地图标签
	 */
	@Deprecated
	public List<TagResult> selectMapTags(TagSearchParameter searchParam);

	/**
	 * 通过地图Id查找该地图下的标签
	 */
	@Deprecated
	public List<String> selectMapTagsById(Integer mapId);

	/**
	 * 插入服务的标签
	 */
	@Deprecated
	public boolean insertServiceTags(Integer serviceId, String userName, List<String> tags);

	/**
	 * 删除某个服务的标签
	 */
	@Deprecated
	public boolean deleteServiceTags(Integer serviceId);

	/**
	 * 批量地删除多个服务的标签
	 */
	@Deprecated
	public boolean deleteServiceTags(List<Integer> serviceId);

	/**
	 * 通过服务器求批量删除服务标签
	 */
	@Deprecated
	public boolean deleteTagsByServiceRootUrlIds(List<Integer> serviceRootUrlId);

	/**
	 * 根据条件查找服务标签
	 */
	@Deprecated
	public List<TagResult> selectServiceTags(TagSearchParameter searchParam);

	/**
	 * 通过服务Id查找该服务下的标签
	 */
	@Deprecated
	public List<String> selectServiceTagsById(Integer serviceId);

	/**
	 * 插入应用的标签
	 */
	@Deprecated
	public boolean insertAppTags(Integer appId, String userName, List<String> tags);

	/**
	 * 通过应用Id查找该应用下的标签
	 */
	@Deprecated
	public List<String> selectAppTagsById(Integer appId);

	/**
	 * 批量地删除多个应用的标签
	 */
	@Deprecated
	public boolean deleteAppTags(List<Integer> appId);

	/**
	 * 根据条件查找应用标签
	 */
	@Deprecated
	public List<TagResult> selectAppTags(TagSearchParameter searchParam);

	/**
	 * The group family has no doc comments; its insert, read-by-id and delete methods are
	 * deprecated.
	 */
	@Deprecated
	public boolean insertGroupTags(Integer groupId, String userName, List<String> tags);

	@Deprecated
	public List<String> selectGroupTagsById(Integer groupId);

	@Deprecated
	public boolean deleteGroupTags(List<Integer> groupId);

	/**
	 * The only group method not marked deprecated, so group tag searches still go through this
	 * per-kind call.
	 */
	public List<TagResult> selectGroupTags(TagSearchParameter searchParam);

    @Deprecated
    public boolean insertDataTags(Integer dataId, String userName, List<String> tags);

    @Deprecated
    public boolean deleteDataTags(List<Integer> dataId);

    @Deprecated
    public List<String> selectDataTagsById(Integer dataId);

    @Deprecated
    public List<TagResult> selectDataTags(TagSearchParameter search);

    @Deprecated
    public boolean insertSceneTags(Integer sceneId, String userName, List<String> tags);

    @Deprecated
    public boolean deleteSceneTags(List<Integer> sceneId);

    @Deprecated
    public List<TagResult> selectSceneTags(TagSearchParameter search);
    @Deprecated
    public List<String> selectSceneTagsById(Integer sceneId);

	/**
	 * The workspace family has no search method, only insert, delete and read by id.
	 */
	@Deprecated
	public boolean insertInsightsWorkspaceTags(Integer workspaceId,String userName, List<String> tags);
	@Deprecated
	public boolean deleteInsightsWorkspaceTags(List<Integer> workspaceIds);
	@Deprecated
	public List<String> selectInsightsWorkspaceTagsById(Integer workspaceId);
}
