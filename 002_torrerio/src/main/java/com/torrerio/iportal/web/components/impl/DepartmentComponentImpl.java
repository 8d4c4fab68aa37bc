/*
 * Manages a tree of departments with their members, admins and the resources shared to them, on
 * top of DepartmentDao and the permission DAOs. The tree is stored in two places at once: each
 * node's parentId, and a comma-separated childIds string on its parent, such as "3,5,7". Adding,
 * moving and deleting a department update both, and tree reads recurse through childIds. Each
 * change to who belongs to a department is followed by clearing the proxy service cache and the
 * per-user permission cache. Removals also revoke the department shares those users made and push
 * each touched resource's refreshed permissions to the search index.
 */
package com.torrerio.iportal.web.components.impl;

import com.google.common.base.Functions;
import com.google.common.collect.Lists;
import com.torrerio.iportal.search.ResourceESMessenger;
import com.torrerio.iportal.web.cache.component.impl.ProxyCacheComponentWrapper;
import com.torrerio.iportal.web.cache.component.impl.ProxyUseCacheComponentImpl;
import com.torrerio.iportal.web.commontypes.DepartmentBase;
import com.torrerio.iportal.web.commontypes.DepartmentLinkedNode;
import com.torrerio.iportal.web.commontypes.DepartmentMember;
import com.torrerio.iportal.web.commontypes.DepartmentNode;
import com.torrerio.iportal.web.commontypes.DepartmentResourceDelSetting;
import com.torrerio.iportal.web.commontypes.DepartmentResourceEntity;
import com.torrerio.iportal.web.commontypes.DepartmentResourceParameter;
import com.torrerio.iportal.web.commontypes.DepartmentSearchParameter;
import com.torrerio.iportal.web.commontypes.IportalAuthorizeEntityBase;
import com.torrerio.iportal.web.commontypes.ResourceEntity;
import com.torrerio.iportal.web.commontypes.ResourceEntity.ResourceType;
import com.torrerio.iportal.web.commontypes.SpatialPermissionDeleteParameter;
import com.torrerio.iportal.web.commontypes.UserSearchParameter;
import com.torrerio.iportal.web.components.DepartmentComponent;
import com.torrerio.iportal.web.dao.DataItemDao;
import com.torrerio.iportal.web.dao.DepartmentDao;
import com.torrerio.iportal.web.dao.IportalAppDao;
import com.torrerio.iportal.web.dao.IportalPermissionDao;
import com.torrerio.iportal.web.dao.IportalUserDao;
import com.torrerio.iportal.web.dao.SceneInfoDao;
import com.torrerio.iportal.web.dao.ServiceInfoDao;
import com.torrerio.iportal.web.dao.SpatialPermissionDao;
import com.torrerio.iportal.web.dao.TagDao;
import com.torrerio.iportal.web.dao.ViewerMapDao;
import com.torrerio.iportal.web.rest.resources.IPortalResource;
import com.torrerio.iportal.web.utils.DaoTool;
import com.torrerio.services.components.commontypes.Page;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.security.User;
import com.torrerio.services.util.ResourceManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.ListUtils;
import org.apache.commons.lang3.StringUtils;
import org.restlet.data.Status;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 部门组件实现类
 */
@Service("departmentComponent")
public class DepartmentComponentImpl implements DepartmentComponent {
    /**
     * Supplies the localized message for the unauthorized error raised by
     * deleteDepartmentResources.
     */
    private final static ResourceManager resourceManager = new ResourceManager(
            IPortalResource.class);
    @Autowired
    private DepartmentDao dao;
    @Autowired
    private IportalUserDao userDao;
    @Autowired
    private TagDao tagDao;
    @Autowired
    private ViewerMapDao viewerMapDao;
    @Autowired
    private ServiceInfoDao serviceInfoDao;
    @Autowired
    private SceneInfoDao sceneInfoDao;
    @Autowired
    private DataItemDao dataItemDao;
    @Autowired
    private IportalAppDao iportalAppDao;
    @Autowired
    private IportalPermissionDao iportalPermissionDao;
    /**
     * Evicts cached proxy-service permissions. deleteDepartment and clearCachedPermissions use it
     * only when the wrapped component is a ProxyUseCacheComponentImpl, while the add methods and
     * deleteDepartmentResources call deletePermissions unconditionally.
     */
    @Autowired
    private ProxyCacheComponentWrapper proxyCacheComponentWrapper;
    @Autowired
    private SpatialPermissionDao spatialPermissionDao;

    /**
     * Inserts the row first because the new id returned by insertDepartment is what gets appended
     * to the parent's childIds. For example, a parent with childIds "3,5" and new id 8 ends with
     * "3,5,8", and a blank list becomes just "8". A null department returns null without touching
     * the store, and a null parentId makes the department top-level with no list to update.
     */
    @Override
    public Integer addDepartment(DepartmentNode department) {
        if (department == null) {
            return null;
        }
        Integer departmentId = dao.insertDepartment(department);
        if (department.parentId != null) {
            DepartmentNode pNode = dao.selectDepartmentById(department.parentId);
            String childIds = null;
            if (pNode != null) {
                if (StringUtils.isBlank(pNode.childIds)) {
                    childIds = String.valueOf(departmentId);
                } else {
                    childIds = pNode.childIds + "," + String.valueOf(departmentId);
                }
            }
            dao.updateDepartmentChildIds(department.parentId, childIds);
        }
        return departmentId;
    }

    /**
     * Deletes the department together with its whole subtree. The node is first unhooked from its
     * parent's childIds, then the subtree ids are collected. Caches and spatial permissions are
     * cleared while the member and admin rows still exist, because the user names to clear are
     * read from those rows. Member and admin rows are removed only when deleteDepartments reports
     * success.
     */
    @Override
    public void deleteDepartment(Integer departmentId) {
        if (departmentId == null) {
            return;
        }
        // 删除当前节点和父节点的关联
        DepartmentNode node = dao.selectDepartmentById(departmentId);
        if (node != null) {
            if (node.parentId != null) {
                removeChildId(departmentId, node.parentId);
            }
        }
        // 删除当前节点和子节点以及他们的成员
        List<Integer> departmentIds = new ArrayList<Integer>();
        departmentIds.add(departmentId);
        departmentIds.addAll(resolveChildDepartmentIds(departmentId));

        // Service ids shared to any of the deleted departments are evicted only when the caching
        // proxy implementation is in use.
        if (proxyCacheComponentWrapper.getProxyCacheComponent() instanceof ProxyUseCacheComponentImpl) {
            List<Integer> deleteResourceIds = iportalPermissionDao.selectResIdsByResAndScopeType(
                    ResourceEntity.ResourceType.SERVICE, IportalAuthorizeEntityBase.EntityType.DEPARTMENT, departmentIds);
            if (CollectionUtils.isNotEmpty(deleteResourceIds)) {
                proxyCacheComponentWrapper.deletePermissions(deleteResourceIds.toArray(new Integer[deleteResourceIds.size()]));
            }
        }

        // A set, so that a user who is both admin and member, or belongs to several of these
        // departments, is cleared once.
        HashSet<String> userNames = new HashSet<String>();
        dao.selectAdminsByDepartmentIds(departmentIds).stream().forEach(item -> userNames.add(item.userName));
        dao.selectMembersByDepartmentIds(departmentIds).stream().forEach(item -> userNames.add(item.userName));
        iportalPermissionDao.clearUserPermissionCache(userNames);

        // Spatial permissions refer to departments by id strings, hence the toString conversion of
        // each Integer id.
        SpatialPermissionDeleteParameter deleteParameter = new SpatialPermissionDeleteParameter(
                IportalAuthorizeEntityBase.EntityType.DEPARTMENT,
                Lists.transform(departmentIds, Functions.toStringFunction()));
        spatialPermissionDao.deleteSpatialPermissionsByResourcesOrAuthObjects(deleteParameter);
        if (dao.deleteDepartments(departmentIds)) {
            dao.deleteMembersByDepartmentIds(departmentIds);
            dao.deleteAdminsByDepartmentIds(departmentIds);
        }
    }

    /**
     * Walks childIds depth-first in preorder, adding each child id before its own descendants.
     * With 1 -> "2,3" and 2 -> "4", the result for 1 is [2, 4, 3]. The starting id itself is not
     * included, and an unknown id or blank childIds gives an empty list. Each entry must parse as
     * an integer, and the childIds links must not loop back, since the recursion keeps no visited
     * set.
     */
    @Override
    public List<Integer> resolveChildDepartmentIds(Integer parentId) {
        List<Integer> result = new ArrayList<Integer>();
        DepartmentNode node = dao.selectDepartmentById(parentId);
        if (node != null && StringUtils.isNotBlank(node.childIds)) {
            for (String childId : node.childIds.split(",")) {
                Integer departmentId = Integer.parseInt(childId);
                result.add(departmentId);
                result.addAll(resolveChildDepartmentIds(departmentId));
            }
        }
        return result;
    }

    @Override
    public List<DepartmentNode> getOrganizations() {
        return dao.selectOrganizations();
    }

    @Override
    public DepartmentNode getDepartmentById(Integer id) {
        return dao.selectDepartmentById(id);
    }

    /**
     * Builds the linked children of one node in the order returned by rankDepartmentIds, recursing
     * into each child's own childIds. The shared search parameter's departmentIds is overwritten
     * with the current child ids before every ranking call. The caller's parameter object is
     * therefore left holding the ids of the last level ranked.
     */
    private List<DepartmentLinkedNode> buildChildTree(DepartmentLinkedNode parent, String childIds,
                                                      DepartmentSearchParameter parameter) {
        DepartmentLinkedNode node = null;
        List<DepartmentLinkedNode> children = new ArrayList<DepartmentLinkedNode>();
        if (StringUtils.isNotBlank(childIds)) {
            parameter.departmentIds = toIntegerArray(childIds.split(","));
            List<Integer> childDepartmentIds = dao.rankDepartmentIds(parameter);
            for (Integer childId : childDepartmentIds) {
                node = new DepartmentLinkedNode();

                DepartmentNode pNode = dao.selectDepartmentById(childId);
                node.id = pNode.id;
                node.name = pNode.name;
                node.createTime = pNode.createTime;
                node.orderNum = pNode.orderNum;
                node.childs = new ArrayList<DepartmentLinkedNode>();
                node.childs.addAll(buildChildTree(node, pNode.childIds, parameter));
                children.add(node);
            }
        }
        return children;
    }

    /**
     * Converts each string with Integer.valueOf without trimming, so an entry such as " 5" or an
     * empty string raises NumberFormatException.
     */
    private static Integer[] toIntegerArray(String[] strArray) {
        Integer[] IntegerArray = new Integer[strArray.length];
        for (int i = 0; i < strArray.length; i++) {
            IntegerArray[i] = Integer.valueOf(strArray[i]);
        }
        return IntegerArray;
    }

    /**
     * Returns names from the department itself up to its root, following parentId one step per
     * recursive call. For 7 under 3 under 1, the result is [name of 7, name of 3, name of 1]. A
     * null id, or an id with no row, ends the chain without adding anything.
     */
    @Override
    public List<String> getDepartmentParents(Integer departmentId) {
        List<String> parentNames = new ArrayList<String>();
        if (departmentId == null) {
            return parentNames;
        }
        DepartmentNode node = dao.selectDepartmentById(departmentId);
        if (node != null) {
            parentNames.add(node.name);
            parentNames.addAll(getDepartmentParents(node.parentId));
        }
        return parentNames;
    }

    @Override
    public boolean updateDepartmentName(Integer departmentId, String name) {
        return dao.updateDepartmentName(departmentId, name);
    }

    /**
     * Moves a department by rewriting both childIds lists before changing parentId: the id is
     * removed from the old parent's list and appended to the new one. Moving to the same parent
     * therefore puts the id last in that list. A null parentId only removes, leaving the
     * department top-level. A missing department skips both list updates but still runs the
     * parentId update.
     */
    @Override
    public boolean updateDepartmentParentId(Integer departmentId, Integer parentId) {
        if (departmentId == null) {
            return false;
        }
        DepartmentNode node = dao.selectDepartmentById(departmentId);
        if (node != null) {
            removeChildId(departmentId, node.parentId);
            addChildId(departmentId, parentId);
        }
        return dao.updateDepartmentParentId(departmentId, parentId);
    }

    /**
     * Rebuilds the parent's list without the given id, trimming each entry, then drops the
     * trailing separator. For "3,5,7", removing 5 builds "3,7," and stores "3,7". Removing the
     * only child builds an empty string; StringUtils.substring with end -1 returns "" for it, so
     * an empty list is stored. Every matching entry is removed, not just the first, and nothing is
     * written when the parent is missing or its list is blank.
     */
    private void removeChildId(Integer departmentId, Integer parentId) {
        DepartmentNode pNode = dao.selectDepartmentById(parentId);
        String childId = String.valueOf(departmentId);
        if (pNode != null) {
            String childIds = pNode.childIds;
            if (StringUtils.isNotBlank(childIds)) {
                String[] splitIds = childIds.trim().split(",");
                StringBuilder stringBuilder = new StringBuilder();
                String seperator = ",";
                for (String cId : splitIds) {
                    if (!StringUtils.equals(cId.trim(), childId)) {
                        stringBuilder.append(cId.trim());
                        stringBuilder.append(seperator);
                    }
                }
                // 去掉最后一个,
                childIds = StringUtils.substring(stringBuilder.toString(), 0, stringBuilder.length() - seperator.length());
                dao.updateDepartmentChildIds(parentId, childIds);
            }
        }
    }

    /**
     * Appends without checking whether the id is already present, so calling it twice for the same
     * pair stores the id twice.
     */
    private void addChildId(Integer departmentId, Integer parentId) {
        if (parentId == null) {
            return;
        }
        String childId = String.valueOf(departmentId);
        DepartmentNode pNode = dao.selectDepartmentById(parentId);
        if (pNode != null) {
            String childIds = "";
            if (StringUtils.isBlank(pNode.childIds)) {
                childIds += childId;
            } else {
                childIds += pNode.childIds + "," + childId;
            }
            dao.updateDepartmentChildIds(parentId, childIds);
        }
    }

    /**
     * Builds one linked tree per top-level organization. The roots keep the order returned by
     * selectOrganizations, while the order below each root comes from buildChildTree.
     */
    @Override
    public List<DepartmentLinkedNode> getOrganizationTrees(DepartmentSearchParameter parameter) {
        DepartmentLinkedNode node = null;
        List<DepartmentLinkedNode> result = new ArrayList<DepartmentLinkedNode>();
        List<DepartmentNode> orgnazitions = getOrganizations();
        if (orgnazitions != null) {
            for (DepartmentNode departmentNode : orgnazitions) {
                node = new DepartmentLinkedNode();
                node.id = departmentNode.id;
                node.name = departmentNode.name;
                node.createTime = departmentNode.createTime;
                node.orderNum = departmentNode.orderNum;
                node.childs = new ArrayList<DepartmentLinkedNode>();
                node.childs.addAll(buildChildTree(node, departmentNode.childIds, parameter));
                result.add(node);
            }
        }
        return result;
    }

    @Override
    public List<String> getDepartmentNamesByIds(List<Integer> departmentIds) {
        return dao.selectDepartmentNamesByIds(departmentIds);
    }

    /**
     * Returns the names of the departments that would be siblings under parentId. With a null
     * parent, these are the names of all top-level organizations. Otherwise they are the names of
     * the parent's children, or an empty list when that parent's childIds is blank.
     */
    @Override
    public List<String> getBrotherNames(Integer parentId) {
        List<String> result = new ArrayList<String>();
        // 获取兄弟节点名字
        if (parentId == null) {
            List<DepartmentNode> orgnazitions = getOrganizations();
            if (orgnazitions != null) {
                for (DepartmentNode departmentNode : orgnazitions) {
                    result.add(departmentNode.name);
                }
            }
        } else {
            DepartmentNode pDepNode = getDepartmentById(parentId);
            if (StringUtils.isNotBlank(pDepNode.childIds)) {
                String[] childIds = pDepNode.childIds.trim().split(",");
                List<Integer> childIs = new ArrayList<Integer>();
                for (String String : childIds) {
                    childIs.add(Integer.parseInt(String));
                }
                result = getDepartmentNamesByIds(childIs);
            }
        }
        return result;
    }

    @Override
    public List<DepartmentMember> getDepartmentMembers(Integer departmentId) {
        return dao.selectMembersByDepartmentId(departmentId);
    }

    @Override
    public List<DepartmentMember> getDepartmentMembers(List<Integer> departmentIds) {
        return dao.selectMembersByDepartmentIds(departmentIds);
    }

    @Override
    public List<DepartmentMember> getDepartmentAdmins(List<Integer> departmentIds) {
        return dao.selectAdminsByDepartmentIds(departmentIds);
    }

    /**
     * Makes one insert per entry, repeats included. Caches are cleared afterwards so the users'
     * next permission checks reflect the new department. Returns false without any change when
     * departmentId is null or the list is empty.
     */
    @Override
    public boolean addDepartmentMembers(Integer departmentId, List<String> userNames) {
        if (departmentId != null && !CollectionUtils.isEmpty(userNames)) {
            DepartmentMember member = null;
            for (String userName : userNames) {
                member = new DepartmentMember();
                member.departmentId = departmentId;
                member.userName = userName;
                dao.insertDepartmentMember(member);
            }
            proxyCacheComponentWrapper.deletePermissions(userNames.toArray(new String[userNames.size()]));
            iportalPermissionDao.clearUserPermissionCache(userNames);
            return true;
        }
        return false;
    }

    /**
     * Runs in one transaction. Caches are cleared first, then department shares made by the
     * removed members are revoked, except for users who are also admins of this department, whose
     * shares are kept. For example, removing [a, b] where b is an admin revokes only a's shares,
     * while both member rows are deleted at the end. An empty list returns false.
     */
    @Override
    @Transactional
    public boolean deleteDepartmentMembers(Integer departmentId, List<String> userNames) {
        if (CollectionUtils.isEmpty(userNames)) {
            return false;
        }
        clearCachedPermissions(departmentId, userNames);
        iportalPermissionDao.clearUserPermissionCache(userNames);
        //删除管理员的资源都是管理员自己分享的资源，如果管理员也属于这个部门，在这部分自己分享的资源应该不删
        List<DepartmentMember> adminDepartmentMembers = dao.selectAdminsByDepartmentId(departmentId);
        List<String> userNamesNotCreated = new ArrayList<>();
        if (CollectionUtils.isNotEmpty(adminDepartmentMembers)) {
            for (DepartmentMember adminDepartmentMember : adminDepartmentMembers) {
                userNamesNotCreated.add(adminDepartmentMember.userName);
            }
        }
        // ListUtils.removeAll keeps, in order, the elements of userNames that are not found in the
        // admin list.
        userNamesNotCreated = ListUtils.removeAll(userNames, userNamesNotCreated);
        clearDepartmentResourcePermissions(departmentId, userNamesNotCreated);
        return dao.deleteDepartmentMembers(departmentId, userNames);
    }

    /**
     * For each of the ten resource types, the ids of resources these users shared to the
     * department are read before deleteDeptResourcesByUsers removes the share rows; in the reverse
     * order there would be nothing left to read. After all deletions, each collected resource's
     * remaining permissions are reloaded and sent to the search index, so search visibility
     * follows the new shares.
     */
    private void clearDepartmentResourcePermissions(Integer departmentId, List<String> userNames) {

        List<ResourceType> resourceTypes = Arrays.asList(ResourceType.MAP, ResourceType.SERVICE, ResourceType.SCENE, ResourceType.APP, ResourceType.BUILDER_APP,
                ResourceType.INSIGHTS_WORKSPACE, ResourceType.DATA, ResourceType.MAP_DASHBOARD, ResourceType.NOTEBOOK, ResourceType.GPA_MODEL);

        Map<ResourceType, List<Integer>> resources = new HashMap<>();
        for (ResourceType resourceType : resourceTypes) {
            List<Integer> distinctResources = iportalPermissionDao.selectResIdsSharedToGroupOrDept(resourceType, IportalAuthorizeEntityBase.EntityType.DEPARTMENT, departmentId, userNames);
            if (CollectionUtils.isNotEmpty(distinctResources)) {
                resources.put(resourceType, distinctResources);
            }
            iportalPermissionDao.deleteDeptResourcesByUsers(departmentId, userNames, resourceType);
        }
        //修改删除用户，公开权限的资源，institution 的权限也要跟着变化
        if (resources.size() > 0) {
            for (Map.Entry<ResourceType, List<Integer>> entry : resources.entrySet()) {
                ResourceType entryResourceType = entry.getKey();
                List<Integer> entryResourceIds = entry.getValue();
                for (Integer integer : entryResourceIds) {
                    List permissions = iportalPermissionDao.selectResourceAllPermissions(entryResourceType, integer);
                    ResourceESMessenger.getInstance().updatePermission(entryResourceType, integer, permissions);
                }
            }
        }
    }

    @Override
    public Integer getDepartmentIdOfMember(String memberName) {
        return dao.selectDepartmentIdOfMember(memberName);
    }

    @Override
    public boolean checkMembersInDepartment(Integer departmentId, List<String> memberNames) {
        return dao.checkMembersInDepartment(departmentId, memberNames);
    }

    /**
     * Follows the same flow as addDepartmentMembers but inserts admin rows.
     */
    @Override
    public boolean addDepartmentAdmins(Integer departmentId, List<String> userNames) {
        if (departmentId != null && !CollectionUtils.isEmpty(userNames)) {
            DepartmentMember member = null;
            for (String userName : userNames) {
                member = new DepartmentMember();
                member.departmentId = departmentId;
                member.userName = userName;
                dao.insertDepartmentAdmin(member);
            }
            proxyCacheComponentWrapper.deletePermissions(userNames.toArray(new String[userNames.size()]));
            iportalPermissionDao.clearUserPermissionCache(userNames);
            return true;
        }
        return false;
    }

    /**
     * Mirrors deleteDepartmentMembers with the roles swapped: shares are revoked only for removed
     * admins who are not also members of this department. Shares made by users who remain members
     * are left in place. Here the per-user permission cache is cleared after the revocation rather
     * than before it.
     */
    @Override
    @Transactional
    public boolean deleteDepartmentAdmins(final Integer departmentId, List<String> userNames) {
        if (CollectionUtils.isEmpty(userNames)) {
            return false;
        }
        clearCachedPermissions(departmentId, userNames);
        //删除管理员要删除共享时，如果管理员也是部门成员，那么删掉的资源应该是管理员不是自己创建的资源。例如管理员分享过的资源。
        List<DepartmentMember> departmentMembers = dao.selectMembersByDepartmentId(departmentId);
        List<String> userNamesNotCreated = new ArrayList<>();
        if (CollectionUtils.isNotEmpty(departmentMembers)) {
            for (DepartmentMember departmentMember : departmentMembers) {
                userNamesNotCreated.add(departmentMember.userName);
            }
        }
        userNamesNotCreated = ListUtils.removeAll(userNames, userNamesNotCreated);
        clearDepartmentResourcePermissions(departmentId, userNamesNotCreated);
        iportalPermissionDao.clearUserPermissionCache(userNames);
        return dao.deleteDepartmentAdmins(departmentId, userNames);
    }

    /**
     * Acts only when the caching proxy implementation is in use. It first evicts the service ids
     * these users shared to the department, then the entries keyed by the users' names.
     */
    private void clearCachedPermissions(final Integer departmentId, final List<String> userNames) {
        //删除部门管理员，被删除的管理员自己分享的地图服务的权限也要被清理
        if (proxyCacheComponentWrapper.getProxyCacheComponent() instanceof ProxyUseCacheComponentImpl) {
            List<Integer> resourceIds = iportalPermissionDao.selectServiceIdsByShareScopeAndUsers(IportalAuthorizeEntityBase.EntityType.DEPARTMENT, departmentId, userNames);
            if (CollectionUtils.isNotEmpty(resourceIds)) {
                proxyCacheComponentWrapper.deletePermissions(resourceIds.toArray(new Integer[resourceIds.size()]));
            }
            // 清除这些用户所属的资源的代理服务缓存
            proxyCacheComponentWrapper.deletePermissions(userNames.toArray(new String[userNames.size()]));
        }
    }

    @Override
    public List<DepartmentMember> getDepartmentAdmins(Integer departmentId) {
        return dao.selectAdminsByDepartmentId(departmentId);
    }

    @Override
    public boolean isDepartmentAdmin(String adminName) {
        return dao.isDepartmentAdmin(adminName);
    }

    @Override
    public List<Integer> getManagedDepartmentIds(String adminName) {
        return dao.selectManagedDepartmentIds(adminName);
    }

    /**
     * Lists each managed department followed by its whole subtree, in depth-first order. For an
     * admin of [1, 5] where 1 has child 2, the result is [1, 2, 5]. If the admin also manages 2
     * itself, 2 appears twice, since results are not de-duplicated.
     */
    @Override
    public List<Integer> getManagedDepartmentIdsIncludeChilds(String adminName) {
        List<Integer> result = new ArrayList<Integer>();
        // 获取的部门集合，里面包含管理员负责部门以及这些部门下层的所有部门
        List<Integer> departmentIds = dao.selectManagedDepartmentIds(adminName);
        if (departmentIds != null) {
            for (Integer department : departmentIds) {
                result.add(department);
                result.addAll(resolveChildDepartmentIds(department));
            }
        }
        return result;
    }

    /**
     * Looks up user names across the managed departments and every department below them.
     */
    @Override
    public List<String> getCanManagedUserNames(String adminName) {
        UserSearchParameter param = new UserSearchParameter();
        param.departmentIds = getManagedDepartmentIdsIncludeChilds(adminName);
        return userDao.selectUserNames(param);
    }

    @Override
    public boolean checkAdminsInDepartment(Integer departmentId, List<String> adminNames) {
        return dao.checkAdminsInDepartment(departmentId, adminNames);
    }

    /**
     * Stamps each returned entry with the searched resourceType and loads its tags after
     * converting that resource type to a tag type. The search parameter is attached to the page
     * before it is returned.
     */
    @Override
    public Page<DepartmentResourceEntity> getDepartmentResources(DepartmentResourceParameter searchParam) {
        Page<DepartmentResourceEntity> resEntries = dao.selectDepartmentResources(searchParam);
        if (CollectionUtils.isNotEmpty(resEntries.content)) {
            resEntries.content.forEach(item -> {
                item.resourceType = searchParam.resourceType;
                item.tags = tagDao.selectTags(DaoTool.convertResourceType2TagType(item.resourceType), item.resourceId);
            });
        }
        resEntries.setSearchParameter(searchParam);
        return resEntries;
    }

    /**
     * Transactional. Requires a named user, a department id and at least one resource id,
     * otherwise returns false. Admins of the department may delete any of its resources. Other
     * users pass only when canDeleteResources returns true for their own name; otherwise an
     * unauthorized HttpException is thrown. Permission caches of every admin and member of the
     * department are cleared before the deletion.
     */
    @Override
    @Transactional
    public boolean deleteDepartmentResources(DepartmentResourceDelSetting delResourceSetting, User user) {
        if (user == null || StringUtils.isBlank(user.name) || CollectionUtils.isEmpty(delResourceSetting.resourceIds)
                || delResourceSetting.departmentId == null) {
            return false;
        }

        //判断是否是部门管理员
        List<Integer> deptAdminDepartmentIds = dao.selectManagedDepartmentIds(user.name);
        //管理员
        if (!deptAdminDepartmentIds.contains(delResourceSetting.departmentId)) {
            // 该部门成员创建的资源
            if (!canDeleteResources(delResourceSetting, user)) {
                throw new HttpException(Status.CLIENT_ERROR_UNAUTHORIZED,
                        resourceManager.getMessage(IPortalResource.IPORTALRESOURCE_USER_IS_NOT_AUTHORIZED));
            }
        }

        HashSet<String> userNames = new HashSet<String>();
        dao.selectAdminsByDepartmentId(delResourceSetting.departmentId).stream().forEach(item -> userNames.add(item.userName));
        dao.selectMembersByDepartmentId(delResourceSetting.departmentId).stream().forEach(item -> userNames.add(item.userName));
        iportalPermissionDao.clearUserPermissionCache(userNames);
        boolean deleteResults = dao.deleteDepartmentResources(delResourceSetting);
        // Only SERVICE deletions evict proxy-cache entries, keyed by the deleted resource ids.
        if (delResourceSetting.resourceType.equals(ResourceType.SERVICE)) {
            List<Integer> resourceIds = delResourceSetting.resourceIds;
            proxyCacheComponentWrapper.deletePermissions(resourceIds.toArray(new Integer[resourceIds.size()]));
        }
        return deleteResults;
    }

    /**
     * Returns the DAO's creator check for the resource type, called with the caller's name alone.
     * Only MAP, SERVICE, SCENE, DATA and APP have a check; any other type yields false, so a
     * non-admin caller is refused for those types.
     */
    private boolean canDeleteResources(DepartmentResourceDelSetting delResourceSetting, User user) {
        boolean anyResourcesCreatedByThoseUsers = false;
        List<String> createrNames = new ArrayList<String>();
        createrNames.add(user.name);
        switch (delResourceSetting.resourceType) {
            case MAP:
                anyResourcesCreatedByThoseUsers = viewerMapDao.areMapsCreatedByThoseUsers(delResourceSetting.resourceIds, createrNames);
                break;
            case SERVICE:
                anyResourcesCreatedByThoseUsers = serviceInfoDao
                        .areServicesCreatedByThoseUsers(delResourceSetting.resourceIds, createrNames);
                break;
            case SCENE:
                anyResourcesCreatedByThoseUsers = sceneInfoDao
                        .areScenesCreatedByThoseUsers(delResourceSetting.resourceIds, createrNames);
                break;
            case DATA:
                anyResourcesCreatedByThoseUsers = dataItemDao
                        .areDataItemsCreatedByThoseUsers(delResourceSetting.resourceIds, createrNames);
                break;
            case APP:
                anyResourcesCreatedByThoseUsers = iportalAppDao
                        .areAppsCreatedByThoseUsers(delResourceSetting.resourceIds, createrNames);
                break;
            default:
                break;
        }
        return anyResourcesCreatedByThoseUsers;
    }

    @Override
    public boolean updateDepartment(DepartmentBase attrs) {
        return dao.updateDepartment(attrs);
    }
}
