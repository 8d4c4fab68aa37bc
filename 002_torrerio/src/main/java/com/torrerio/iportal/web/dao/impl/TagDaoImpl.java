/*
 * Stores and queries tags attached to maps, services, apps, groups, data, scenes and insights
 * workspaces through the MyBatis Tag statements. The per-kind public methods fix a TagType and
 * delegate to insertTags, deleteTags, selectTags or selectResourceTags, so every kind shares the
 * same statements and differs only by tag type. The search methods change the TagSearchParameter
 * they receive (searchType, keywords, admin flag) before querying, so a caller reusing that object
 * sees those changes. Group searches skip the shared path and use their own statement.
 */
package com.torrerio.iportal.web.dao.impl;

import com.google.common.collect.Maps;
import com.torrerio.iportal.web.commontypes.Tag;
import com.torrerio.iportal.web.commontypes.TagResult;
import com.torrerio.iportal.web.commontypes.TagSearchParameter;
import com.torrerio.iportal.web.commontypes.TagType;
import com.torrerio.iportal.web.dao.TagDao;
import com.torrerio.iportal.web.utils.DaoTool;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.ibatis.session.SqlSession;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

@Repository("tagDao")
public class TagDaoImpl implements TagDao {
    @Autowired
    public SqlSession session;

    @Override
    public boolean insertMapTags(Integer mapId, String userName, List<String> tags) {
        return insertTags(userName, tags, TagType.MAP, mapId);
    }

    @Override
    public boolean deleteMapTags(Integer mapId) {
        // The single id is wrapped in a one-element list so it reuses the list overload.
        return deleteMapTags(Arrays.asList(new Integer[]{mapId}));
    }

    @Override
    public boolean deleteMapTags(List<Integer> mapIds) {
        return deleteTags(TagType.MAP, mapIds);
    }

    @Override
    public List<TagResult> selectMapTags(TagSearchParameter parameter) {
        // Any searchType the caller already set is overwritten before the shared search runs.
        parameter.searchType = TagType.MAP;
        return selectResourceTags(parameter);
    }

    @Override
    public List<String> selectMapTagsById(Integer mapId) {
        return selectTags(TagType.MAP, mapId);
    }

    @Override
    public boolean insertServiceTags(Integer serviceId, String userName, List<String> tags) {
        return insertTags(userName, tags, TagType.SERVICE, serviceId);
    }

    @Override
    public boolean deleteServiceTags(Integer serviceId) {
        return deleteServiceTags(Arrays.asList(new Integer[]{serviceId}));
    }

    @Override
    public boolean deleteServiceTags(List<Integer> serviceIds) {
        return deleteTags(TagType.SERVICE, serviceIds);
    }

    @Override
    public boolean deleteTagsByServiceRootUrlIds(List<Integer> serviceRootUrlIds) {
        // A null or empty id list returns false without querying; otherwise any deleted row counts
        // as success.
        if (CollectionUtils.isEmpty(serviceRootUrlIds)) {
            return false;
        }
        int count = session.delete("Tag.deleteTagsByServiceRootUrlIds", serviceRootUrlIds);
        return count > 0;
    }

    @Override
    public List<TagResult> selectServiceTags(TagSearchParameter parameter) {
        parameter.searchType = TagType.SERVICE;
        return selectResourceTags(parameter);
    }

    @Override
    public List<String> selectServiceTagsById(Integer serviceId) {
        return selectTags(TagType.SERVICE, serviceId);
    }

    @Override
    public boolean insertAppTags(Integer appId, String userName, List<String> tags) {
        return insertTags(userName, tags, TagType.APP, appId);
    }

    @Override
    public List<String> selectAppTagsById(Integer appId) {
        return selectTags(TagType.APP, appId);
    }

    @Override
    public boolean deleteAppTags(List<Integer> appIds) {
        return deleteTags(TagType.APP, appIds);
    }

    @Override
    public List<TagResult> selectAppTags(TagSearchParameter parameter) {
        parameter.searchType = TagType.APP;
        return selectResourceTags(parameter);
    }

    @Override
    public boolean insertGroupTags(Integer groupId, String userName, List<String> tags) {
        return insertTags(userName, tags, TagType.GROUP, groupId);
    }

    @Override
    public List<String> selectGroupTagsById(Integer groupId) {
        return selectTags(TagType.GROUP, groupId);
    }

    @Override
    public boolean deleteGroupTags(List<Integer> groupIds) {
        return deleteTags(TagType.GROUP, groupIds);
    }

    @Override
    public List<TagResult> selectGroupTags(TagSearchParameter parameter) {
        // Group searches go straight to their own statement without setting searchType or the
        // admin flag, because selectResourceTags returns an empty list for GROUP.
        DaoTool.buildKeyword(parameter.keywords);
        return session.selectList("Tag.selectGroupTags", parameter);
    }

    @Override
    public boolean insertDataTags(Integer dataId, String userName, List<String> tags) {
        return insertTags(userName, tags, TagType.DATA, dataId);
    }

    @Override
    public boolean deleteDataTags(List<Integer> dataIds) {
        return deleteTags(TagType.DATA, dataIds);
    }

    @Override
    public List<String> selectDataTagsById(Integer dataId) {
        return selectTags(TagType.DATA, dataId);
    }

    @Override
    public List<TagResult> selectDataTags(TagSearchParameter parameter) {
        parameter.searchType = TagType.DATA;
        return selectResourceTags(parameter);
    }

    /**
     * Sets isCurrentUserAdmin only when the roles array holds exactly "ADMIN" (case-sensitive), so
     * ["USER", "ADMIN"] sets it and ["admin"] does not. The flag is never reset to false, so a
     * value already true stays true.
     */
    private void markAdminUser(TagSearchParameter parameter) {
        if (parameter.currentUser != null && parameter.currentUser.roles != null && Arrays.asList(parameter.currentUser.roles).contains("ADMIN")) {
            parameter.isCurrentUserAdmin = true;
        }
    }

    @Override
    public boolean insertSceneTags(Integer sceneId, String userName, List<String> tags) {
        return insertTags(userName, tags, TagType.SCENE, sceneId);
    }

    @Override
    public boolean deleteSceneTags(List<Integer> sceneIds) {
        return deleteTags(TagType.SCENE, sceneIds);
    }

    @Override
    public List<TagResult> selectSceneTags(TagSearchParameter parameter) {
        parameter.searchType = TagType.SCENE;
        return selectResourceTags(parameter);
    }

    @Override
    public List<String> selectSceneTagsById(Integer sceneId) {
        return selectTags(TagType.SCENE, sceneId);
    }

    @Override
    public boolean insertInsightsWorkspaceTags(Integer insightsWorksId, String userName, List<String> tags) {
        return insertTags(userName, tags, TagType.INSIGHTS, insightsWorksId);
    }

    @Override
    public boolean deleteInsightsWorkspaceTags(List<Integer> insightsWorkspaceIds) {
        return deleteTags(TagType.INSIGHTS, insightsWorkspaceIds);
    }

    @Override
    public List<String> selectInsightsWorkspaceTagsById(Integer insightsWorksId) {
        return selectTags(TagType.INSIGHTS, insightsWorksId);
    }

    @Override
    public boolean insertTags(String userName, List<String> tags, TagType tagType, Integer resourceId) {
        // A blank user name, null or empty tag list, null type or null resource id returns false
        // without inserting.
        if (StringUtils.isBlank(userName) || CollectionUtils.isEmpty(tags) || tagType == null || resourceId == null) {
            return false;
        }
        // A single timestamp is taken before mapping, so every tag in the batch gets the same
        // create time.
        long createTime = System.currentTimeMillis();
        // Each string becomes its own Tag entity, so a repeated string in the list produces
        // repeated entities.
        List<Tag> tagEntityList = tags.stream().map(t -> new Tag(userName, t, tagType, resourceId, Long.valueOf(createTime))).collect(Collectors.toList());
        int count = session.insert("Tag.insertTags", tagEntityList);
        // Any positive count is success, so a partly inserted batch still returns true.
        return count > 0;
    }

    @Override
    public boolean deleteTags(TagType tagType, List<Integer> resourceIds) {
        // A null type or a null or empty id list returns false before any delete runs.
        if (tagType == null || CollectionUtils.isEmpty(resourceIds)) {
            return false;
        }
        Map<String, Object> parameter = Maps.newHashMap();
        parameter.put("tagType", tagType);
        parameter.put("resourceIds", resourceIds);
        int count = session.delete("Tag.deleteTags", parameter);
        return count > 0;
    }

    @Override
    public List<String> selectTags(TagType tagType, Integer resourceId) {
        // Unlike insert and delete, there are no null checks here; null values go into the map as
        // they are.
        Map<String, Object> parameter = Maps.newHashMap();
        parameter.put("tagType", tagType);
        parameter.put("resourceId", resourceId);
        return session.selectList("Tag.selectTags", parameter);
    }

    @Override
    public List<TagResult> selectResourceTags(TagSearchParameter parameter) {
        // A null search type or GROUP returns a new empty list without querying.
        if (parameter.searchType == null || parameter.searchType.equals(TagType.GROUP)) {
            return new ArrayList<>();
        }
        // The keyword list goes through DaoTool.buildKeyword first, then the admin flag is set, so
        // the statement sees both changes.
        DaoTool.buildKeyword(parameter.keywords);
        markAdminUser(parameter);
        return session.selectList("Tag.selectResourceTags", parameter);
    }

    @Override
    public Integer upgradeTags(Set<String> tagNames) {
        // The insert count from the upgrade statement is returned boxed as Integer.
        return session.insert("Tag.upgradeTags", tagNames);
    }
}
