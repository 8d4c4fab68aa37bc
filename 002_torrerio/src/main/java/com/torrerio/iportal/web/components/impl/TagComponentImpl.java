/*
 * Answers tag searches for each resource kind by filling in the search parameter and passing it to
 * the tag DAO. Most searches first add the current user's group and readable department IDs. They
 * then narrow the search to resources inside the requested directories, and return an empty list
 * without querying when those directories hold none of that kind. The parameter object is changed
 * in place, so its fields carry the user and directory limits into the DAO query.
 */
package com.torrerio.iportal.web.components.impl;

import com.torrerio.iportal.web.commontypes.BasicDirInfo;
import com.torrerio.iportal.web.commontypes.GroupSearchParameter;
import com.torrerio.iportal.web.commontypes.TagResult;
import com.torrerio.iportal.web.commontypes.TagSearchParameter;
import com.torrerio.iportal.web.commontypes.TagType;
import com.torrerio.iportal.web.components.TagComponent;
import com.torrerio.iportal.web.dao.DepartmentDao;
import com.torrerio.iportal.web.dao.DirectoryInfoDao;
import com.torrerio.iportal.web.dao.TagDao;
import com.torrerio.iportal.web.utils.IportalManagerUtil;
import com.torrerio.iportal.web.utils.ListTool;
import com.torrerio.services.security.User;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("tagComponent")
public class TagComponentImpl implements TagComponent {

    @Autowired
    private TagDao tagDao;

    @Autowired
    private DirectoryInfoDao directoryInfoDao;

    @Autowired
    private DepartmentDao departmentDao;

    @Override
    public List<TagResult> getMapTags(TagSearchParameter parameter) {
        fillUserAccessIds(parameter);
        if (applyDirectoryFilter(BasicDirInfo.DirectoryResourceType.MAP, parameter)) {
            return tagDao.selectMapTags(parameter);
        } else {
            return new ArrayList<>();
        }
    }

    /**
     * Does nothing for anonymous searches, leaving groupIds and departmentIds as the caller set
     * them.
     */
    private void fillUserAccessIds(TagSearchParameter parameter) {
        if (parameter.currentUser != null) {
            parameter.groupIds = ListTool.toArray(directoryInfoDao.getGroupIdsByCurrentUser(parameter.currentUser.name));
            parameter.departmentIds = ListTool.toArray(IportalManagerUtil.getCanReadDepartmentIds(departmentDao, parameter.currentUser.name));
        }
    }

    /**
     * Returns false only when directories were requested but hold no resources of the given type,
     * and the caller then skips the query. For example, dirIds {5} holding no MAP resources yields
     * an empty list without calling selectMapTags.
     */
    private boolean applyDirectoryFilter(BasicDirInfo.DirectoryResourceType type, TagSearchParameter parameter) {
        boolean searchable = true;
        if ((parameter.dirIds != null) && (parameter.dirIds.length > 0)) {
            // Replaces dirIds with the expanded list, including sub-directories as returnSubDir
            // decides, before looking up resources.
            parameter.dirIds = IportalManagerUtil.getDirIdsWithSubDirIdsOrNot(directoryInfoDao, parameter.returnSubDir, parameter.dirIds);
            List<Integer> resourceIds = directoryInfoDao.getResourceIdsByDirIds(Arrays.asList(parameter.dirIds), type);
            if (CollectionUtils.isNotEmpty(resourceIds)) {
                parameter.resourceIds = resourceIds;
            } else {
                searchable = false;
            }
        } else if ((parameter.isNotInDir != null) && parameter.isNotInDir) {
            // Used only when no directories were given: asks for resource IDs with a null
            // directory list and stores the result as is, even when it is empty.
            parameter.resourceIds = directoryInfoDao.getResourceIdsByDirIds(null, type);
        }
        return searchable;
    }

    @Override
    public List<TagResult> getServiceTags(TagSearchParameter parameter) {
        fillUserAccessIds(parameter);
        if (applyDirectoryFilter(BasicDirInfo.DirectoryResourceType.SERVICE, parameter)) {
            return tagDao.selectServiceTags(parameter);
        } else {
            return new ArrayList<>();
        }
    }

    @Override
    public List<TagResult> getAppTags(TagSearchParameter parameter) {
        fillUserAccessIds(parameter);
        // App tags skip directory filtering; only the user access IDs are added.
        return tagDao.selectAppTags(parameter);
    }

    @Override
    public List<TagResult> getGroupTags(TagSearchParameter parameter) {
        // Only sets flags to true, so a flag already true on the parameter stays true; group tags
        // fill no user access IDs.
        if (parameter.joinTypes != null) {
            if (ArrayUtils.contains(parameter.joinTypes, GroupSearchParameter.JoinType.CREATE)) {
                parameter.returnCreate = true;
            }
            if (ArrayUtils.contains(parameter.joinTypes, GroupSearchParameter.JoinType.JOINED)) {
                parameter.returnJoined = true;
            }
            if (ArrayUtils.contains(parameter.joinTypes, GroupSearchParameter.JoinType.CANJOIN)) {
                parameter.returnCanJoin = true;
            }
        }
        return tagDao.selectGroupTags(parameter);
    }

    @Override
    public List<TagResult> getDataTags(TagSearchParameter parameter) {
        fillUserAccessIds(parameter);
        if (applyDirectoryFilter(BasicDirInfo.DirectoryResourceType.DATA, parameter)) {
            return tagDao.selectDataTags(parameter);
        } else {
            return new ArrayList<>();
        }
    }

    @Override
    public List<TagResult> getSceneTags(TagSearchParameter parameter) {
        fillUserAccessIds(parameter);
        if (applyDirectoryFilter(BasicDirInfo.DirectoryResourceType.SCENE, parameter)) {
            return tagDao.selectSceneTags(parameter);
        } else {
            return new ArrayList<>();
        }
    }

    @Override
    public List<TagResult> getInsightsTags(TagSearchParameter parameter) {
        // The insights, map dashboard and GPA model searches share selectResourceTags and differ
        // only by searchType and the directory resource type.
        parameter.searchType = TagType.INSIGHTS;
        fillUserAccessIds(parameter);
        if (applyDirectoryFilter(BasicDirInfo.DirectoryResourceType.INSIGHTS, parameter)) {
            return tagDao.selectResourceTags(parameter);
        } else {
            return new ArrayList<>();
        }
    }

    @Override
    public List<TagResult> getMapDashboardTags(TagSearchParameter parameter) {
        parameter.searchType = TagType.MAPDASHBOARD;
        fillUserAccessIds(parameter);
        if (applyDirectoryFilter(BasicDirInfo.DirectoryResourceType.MAPDASHBOARD, parameter)) {
            return tagDao.selectResourceTags(parameter);
        } else {
            return new ArrayList<>();
        }
    }

    @Override
    public List<TagResult> getGPAModelTags(TagSearchParameter parameter) {
        parameter.searchType = TagType.GPA_MODEL;
        fillUserAccessIds(parameter);
        if (applyDirectoryFilter(BasicDirInfo.DirectoryResourceType.GPA_MODEL, parameter)) {
            return tagDao.selectResourceTags(parameter);
        } else {
            return new ArrayList<>();
        }
    }

    @Override
    public List<TagResult> getKeyTags(TagSearchParameter parameter) {
        parameter.searchType = TagType.KEY;
        // Key tags skip access IDs and directory filtering; a missing user becomes a GUEST user
        // with no roles, so the query always has a user.
        if (parameter.currentUser == null) {
            User user = new User();
            user.name = "GUEST";
            user.roles = new String[0];
            parameter.currentUser = user;
        }
        return tagDao.selectResourceTags(parameter);
    }

    @Override
    public List<String> getTags(TagType type, Integer id) {
        // A null type or id returns an empty list without querying.
        if (type != null && id != null) {
            return tagDao.selectTags(type, id);
        } else {
            return new ArrayList<String>();
        }
    }
}
