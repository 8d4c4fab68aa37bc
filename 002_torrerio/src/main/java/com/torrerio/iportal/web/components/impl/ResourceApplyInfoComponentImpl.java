/*
 * Every method works through two DAOs: applyInfoDao for application rows and iportalPermissionDao,
 * used only by grantPermission, for the permissions that accepted applications produce; the
 * component keeps no other state. Paths that pass applications (checkApplyInfos and passed) first
 * record PASS through checkApply and only then insert the applicant's permission, and passed stops
 * at the first failing step. Their @Transactional marking rolls back the rows written so far when
 * a runtime exception escapes, but a plain false return commits what was already done.
 */
package com.torrerio.iportal.web.components.impl;

import com.torrerio.iportal.web.commontypes.IportalAuthorizeEntity;
import com.torrerio.iportal.web.commontypes.IportalAuthorizeEntityBase;
import com.torrerio.iportal.web.commontypes.KeyMaxCountApplyInfoWithQuotas;
import com.torrerio.iportal.web.commontypes.KeyResourceQuotaApplyInfo;
import com.torrerio.iportal.web.commontypes.KeyResourceSearchParameter;
import com.torrerio.iportal.web.commontypes.MaxCountApplyInfo;
import com.torrerio.iportal.web.commontypes.ResourceApplyCheckSetting;
import com.torrerio.iportal.web.commontypes.ResourceApplyInfo;
import com.torrerio.iportal.web.commontypes.ResourceApplyInfo.ApplyStatus;
import com.torrerio.iportal.web.commontypes.ResourceApplyPermission;
import com.torrerio.iportal.web.commontypes.ResourceApplySearchParameter;
import com.torrerio.iportal.web.commontypes.ResourceApplySetting;
import com.torrerio.iportal.web.commontypes.ResourceEntity.ResourceType;
import com.torrerio.iportal.web.commontypes.ResourceReapplySetting;
import com.torrerio.iportal.web.components.ResourceApplyInfoComponent;
import com.torrerio.iportal.web.dao.IportalPermissionDao;
import com.torrerio.iportal.web.dao.ResourceApplyInfoDao;
import com.torrerio.services.components.commontypes.Page;
import com.torrerio.services.security.User;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Applications for resources (READ and other permissions on another user's resource) and for a key's
 * maximum visit count, over ResourceApplyInfoDao. An applicant submits, resubmits, reapplies or revokes;
 * the resource owner (or an administrator) checks: a passed application grants the applicant its
 * permission on the resource, a passed key application refreshes the key's maximum count.
 */
@Service("resourceApplyInfoComponent")
public class ResourceApplyInfoComponentImpl implements ResourceApplyInfoComponent {
    /**
     * Role name isAdmin looks for in User.roles; matched by equals, so case must agree.
     */
    private static final String ADMIN_ROLE = "ADMIN";

    /**
     * Backs all reads and writes of application rows.
     */
    @Autowired
    private ResourceApplyInfoDao applyInfoDao;

    /**
     * Used only to insert the permission a passed application grants.
     */
    @Autowired
    private IportalPermissionDao iportalPermissionDao;

    /**
     * True as soon as one resource id has an application for this owner; with ids [4, 9] where
     * only 4 has one, it returns after a single DAO call. Null or empty ids give false without
     * querying.
     */
    @Override
    public boolean appliedResourcesExist(ResourceType resType, List<Integer> resIds, String resourceOwner) {
        if (CollectionUtils.isEmpty(resIds)) {
            return false;
        }
        for (Integer resId : resIds) {
            if (applyInfoDao.hasApplied(resType, resId, resourceOwner)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Inserts each application in list order within one transaction; false only for a null or
     * empty list, otherwise true, since insert results are not checked.
     */
    @Override
    @Transactional
    public boolean addApplyInfos(List<ResourceApplyInfo> applyInfos) {
        if (CollectionUtils.isEmpty(applyInfos)) {
            return false;
        }
        for (ResourceApplyInfo applyInfo : applyInfos) {
            applyInfoDao.insertApplyInfo(applyInfo);
        }
        return true;
    }

    /**
     * Same as addApplyInfos, for key maximum-count applications.
     */
    @Override
    @Transactional
    public boolean addMaxCountApplyInfos(List<MaxCountApplyInfo> maxCountApplyInfos) {
        if (CollectionUtils.isEmpty(maxCountApplyInfos)) {
            return false;
        }
        for (MaxCountApplyInfo applyInfo : maxCountApplyInfos) {
            applyInfoDao.insertMaxCountApplyInfo(applyInfo);
        }
        return true;
    }

    @Override
    public boolean addMaxCountApplyInfoWithQuotas(KeyMaxCountApplyInfoWithQuotas infoWithQuotas) {
        // False for null input; otherwise true when the DAO's insert returns any non-null result.
        return infoWithQuotas != null && applyInfoDao.insertMaxCountApplyInfoWithQuotas(infoWithQuotas) != null;
    }

    @Override
    public boolean areApplyInfosExist(List<Integer> applyIds) {
        // Null or empty ids give false before the DAO is asked.
        return CollectionUtils.isNotEmpty(applyIds) && applyInfoDao.areApplyInfosExist(applyIds);
    }

    @Override
    @Transactional
    public boolean checkApplyInfos(ResourceApplyCheckSetting checkSetting, User user) {
        // Writes the checker's name into the caller's setting object, so the setting is changed as
        // a side effect.
        checkSetting.checkUser = user.name;
        if (!applyInfoDao.checkApply(checkSetting)) {
            return false;
        }
        // Grants happen only after checkApply succeeds and only for PASS; each id is reloaded, and
        // grantPermission skips any id that no longer resolves to a full application.
        if (checkSetting.applyStatus == ApplyStatus.PASS) {
            for (Integer applyId : checkSetting.applyIds) {
                grantPermission(applyInfoDao.selectApplyInfoByApplyId(applyId));
            }
        }
        return true;
    }

    @Override
    @Transactional
    public boolean checkKeyMaxCountApplyInfos(ResourceApplyCheckSetting checkSetting, User user) {
        checkSetting.checkUser = user.name;
        if (!applyInfoDao.checkApply(checkSetting)) {
            return false;
        }
        // A passed key maximum-count application grants no permission; instead its resourceId,
        // when present, goes to refreshKeyMaxCountApplyInfo.
        if (checkSetting.applyStatus == ApplyStatus.PASS) {
            for (Integer applyId : checkSetting.applyIds) {
                ResourceApplyInfo applyInfo = applyInfoDao.selectApplyInfoByApplyId(applyId);
                if (applyInfo != null && applyInfo.resourceId != null) {
                    applyInfoDao.refreshKeyMaxCountApplyInfo(applyInfo.resourceId);
                }
            }
        }
        return true;
    }

    @Override
    public boolean hasCheckPermission(ResourceType resType, List<Integer> applyIds, User user) {
        // Administrators pass without a query; anyone else is checked by handing the DAO a
        // one-element list holding just their name as the candidate owners.
        return isAdmin(user) || applyInfoDao.areResourceOwnerOfApplyInfoInThoseUsers(resType, applyIds,
                Collections.singletonList(user.name));
    }

    @Override
    public String getResourceOwnerByApplyId(ResourceType resourceType, Integer applyId) {
        return applyInfoDao.selectResourceOwnerByApplyId(resourceType, applyId);
    }

    @Override
    public boolean reapply(ResourceReapplySetting resubmitSetting) {
        return applyInfoDao.reapply(resubmitSetting);
    }

    @Override
    public boolean isResourceApplyOwner(List<Integer> applyIds, String userName) {
        // True only when the DAO returns as many applications of this user as ids were passed: for
        // ids [3, 5] both rows must come back, so one id belonging to someone else gives false.
        return CollectionUtils.isNotEmpty(applyIds) && userName != null
                && applyInfoDao.selectApplyInfos(applyIds, userName).size() == applyIds.size();
    }

    @Override
    public Page<ResourceApplyInfo> getApplyInfos(ResourceApplySearchParameter searchParameter) {
        return applyInfoDao.selectApplyInfos(searchParameter);
    }

    @Override
    public Page<MaxCountApplyInfo> getMaxCountApplyInfo(ResourceApplySearchParameter searchParameter) {
        return applyInfoDao.selectKeyMaxCountApplyInfos(searchParameter);
    }

    @Override
    public List<KeyMaxCountApplyInfoWithQuotas> getKeyMaxCountInfoByIds(List<Integer> applyIds) {
        return applyInfoDao.selectKeyMaxCountInfoByIds(applyIds);
    }

    @Override
    public boolean deleteApplyInfos(List<Integer> applyIds) {
        return applyInfoDao.deleteApplyInfos(applyIds);
    }

    @Override
    public boolean deleteMaxCountApplyInfos(List<Integer> applyIds) {
        return applyInfoDao.deleteMaxCountApplyInfos(applyIds);
    }

    @Override
    public boolean deleteApplyInfosByResourceIds(ResourceType resType, List<Integer> resIds) {
        return applyInfoDao.deleteApplyInfosByResourceIds(resType, resIds);
    }

    /**
     * An administrator may delete any application, others only their own.
     */
    @Override
    public boolean hasDeletePermission(List<Integer> applyIds, User user) {
        // A null user is refused before isAdmin or the ownership query runs.
        return user != null && (isAdmin(user) || isResourceApplyOwner(applyIds, user.name));
    }

    @Override
    public String getApplicantByApplyId(Integer applyId) {
        return applyInfoDao.selectApplicantByApplyId(applyId);
    }

    @Override
    public boolean areResourceOwnerOfApplyInfoInThoseUsers(ResourceType maxCountKey, List<Integer> applyIds,
            List<String> userNames) {
        return applyInfoDao.areResourceOwnerOfApplyInfoInThoseUsers(maxCountKey, applyIds, userNames);
    }

    @Override
    public Page<KeyResourceQuotaApplyInfo> getKeyMaxCountApplyInfos(KeyResourceSearchParameter searchParameter) {
        // Builds the page by hand from a row query and a separate count query; a null count is
        // stored as 0 rather than left null.
        Page<KeyResourceQuotaApplyInfo> page = new Page<>();
        page.content = applyInfoDao.selectKeyMaxCountApplyInfosList(searchParameter);
        Integer total = applyInfoDao.selectKeyMaxCountApplyInfosCount(searchParameter);
        page.total = total == null ? 0 : total;
        page.currentPage = searchParameter.currentPage;
        page.pageSize = searchParameter.pageSize;
        // Runs after total, currentPage and pageSize are set, the values the page count is derived
        // from.
        page.calculateTotalPage();
        page.setSearchParameter(searchParameter);
        return page;
    }

    @Override
    public ResourceApplyInfo getResourceApplyInfoById(Integer applyId) {
        return applyInfoDao.selectApplyInfoByApplyId(applyId);
    }

    /**
     * One application per resource, waiting for the owner's check unless the setting says otherwise; the
     * permission applied for comes from the setting's entry for the resource.
     */
    @Override
    @Transactional
    public List<ResourceApplyInfo> submitApplyInfos(Map<ResourceType, List<Integer>> resIds, ResourceApplySetting setting,
            User applyUser) {
        List<ResourceApplyInfo> result = new ArrayList<>();
        // One timestamp taken before the loop, so every application created in this call has the
        // same applyTime and updateTime.
        long now = System.currentTimeMillis();
        // One application per id: resIds of {typeA: [1, 2], typeB: [7]} creates three, all for
        // applyUser.
        for (Map.Entry<ResourceType, List<Integer>> typed : resIds.entrySet()) {
            for (Integer resourceId : typed.getValue()) {
                ResourceApplyInfo applyInfo = new ResourceApplyInfo();
                applyInfo.resourceType = typed.getKey();
                applyInfo.resourceId = resourceId;
                applyInfo.applicant = applyUser.name;
                applyInfo.applyReason = setting.applyReason;
                // The custom reasons are copied into an array only when present; otherwise the
                // field keeps its default.
                if (setting.customApplyReason != null) {
                    applyInfo.customApplyReason = setting.customApplyReason.toArray(new com.torrerio.iportal.web.commontypes.CustomFieldValue[0]);
                }
                applyInfo.customApplyConfigId = setting.customApplyConfigId;
                // A null status in the setting means WAITING; any other status is stored as given.
                applyInfo.applyStatus = setting.applyStatus == null ? ApplyStatus.WAITING : setting.applyStatus;
                // Looks up the entry matching both type and id; with no match the permission stays
                // null, which grantPermission later reads as READ.
                applyInfo.permission = permissionOf(setting.resourceApplyPermission, typed.getKey(), resourceId);
                applyInfo.applyTime = now;
                applyInfo.updateTime = now;
                applyInfoDao.insertApplyInfo(applyInfo);
                result.add(applyInfo);
            }
        }
        return result;
    }

    @Override
    public boolean updateResourceApplyInfoPermission(ResourceApplyInfo applyInfo) {
        return applyInfoDao.updateApplyInfoPermission(applyInfo);
    }

    /**
     * The owner passes the applications with the permissions given here: each is stored on its
     * application, which becomes PASS, and granted to the applicant.
     */
    @Override
    @Transactional
    public boolean passed(List<ResourceApplyPermission> permissionInfos, User resourceOwner) {
        if (CollectionUtils.isEmpty(permissionInfos)) {
            return false;
        }
        for (ResourceApplyPermission permissionInfo : permissionInfos) {
            // Stops with false at the first unknown applyId; applications already handled earlier
            // in the list are not undone by this return.
            ResourceApplyInfo applyInfo = applyInfoDao.selectApplyInfoByApplyId(permissionInfo.applyId);
            if (applyInfo == null) {
                return false;
            }
            // A blank permission keeps the stored one, which may be null and then becomes READ in
            // grantPermission.
            if (StringUtils.isNotBlank(permissionInfo.permission)) {
                applyInfo.permission = permissionInfo.permission;
                applyInfoDao.updateApplyInfoPermission(applyInfo);
            }
            // Each application is checked on its own, so checkApply sees one id at a time with the
            // resource owner as checker.
            ResourceApplyCheckSetting checkSetting = new ResourceApplyCheckSetting();
            checkSetting.resourceType = applyInfo.resourceType;
            checkSetting.applyIds = Collections.singletonList(applyInfo.id);
            checkSetting.applyStatus = ApplyStatus.PASS;
            checkSetting.checkUser = resourceOwner.name;
            if (!applyInfoDao.checkApply(checkSetting)) {
                return false;
            }
            // Granting follows a successful checkApply, so a failed status change never grants.
            grantPermission(applyInfo);
        }
        return true;
    }

    @Override
    public boolean revokeResourceApplys(ResourceApplyCheckSetting resourceApplyCheckSetting, User user) {
        // Overwrites any status the caller set with REVOKE and records the user as checker; this
        // method makes no permission call of its own.
        resourceApplyCheckSetting.applyStatus = ApplyStatus.REVOKE;
        resourceApplyCheckSetting.checkUser = user.name;
        return applyInfoDao.checkApply(resourceApplyCheckSetting);
    }

    /**
     * Puts the applicant's applications back to waiting with the new reason.
     */
    @Override
    @Transactional
    public boolean resubmit(ResourceApplySetting setting, List<ResourceApplyInfo> applyInfos, User user) {
        if (CollectionUtils.isEmpty(applyInfos)) {
            return false;
        }
        for (ResourceApplyInfo applyInfo : applyInfos) {
            ResourceReapplySetting reapplySetting = new ResourceReapplySetting();
            reapplySetting.resourceType = applyInfo.resourceType;
            // One reapply per application, each with a one-id list, returning false at the first
            // one the DAO rejects.
            reapplySetting.applyIds = Collections.singletonList(applyInfo.id);
            reapplySetting.applyReason = setting.applyReason;
            reapplySetting.customApplyReason = setting.customApplyReason;
            reapplySetting.customApplyConfigId = setting.customApplyConfigId;
            // As in submitApplyInfos, a null status falls back to WAITING.
            reapplySetting.applyStatus = setting.applyStatus == null ? ApplyStatus.WAITING : setting.applyStatus;
            if (!applyInfoDao.reapply(reapplySetting)) {
                return false;
            }
        }
        return true;
    }

    /**
     * The applicant's applications for the resources that the setting names.
     */
    @Override
    public List<ResourceApplyInfo> getApplyInfosByApplicant(ResourceApplySetting setting, User applicant) {
        List<ResourceApplyInfo> result = new ArrayList<>();
        // One DAO lookup per entry, skipping entries with no application, so the result may be
        // shorter than the setting's list; a null list gives an empty result.
        if (setting.resourceApplyPermission != null) {
            for (ResourceApplyPermission permission : setting.resourceApplyPermission) {
                ResourceApplyInfo applyInfo = applyInfoDao.selectApplyInfo(permission.resourceType, permission.resourceId,
                        applicant.name);
                if (applyInfo != null) {
                    result.add(applyInfo);
                }
            }
        }
        return result;
    }

    private void grantPermission(ResourceApplyInfo applyInfo) {
        if (applyInfo == null || applyInfo.resourceType == null || applyInfo.resourceId == null) {
            return;
        }
        IportalAuthorizeEntity entity = new IportalAuthorizeEntity();
        entity.entityName = applyInfo.applicant;
        entity.entityType = IportalAuthorizeEntityBase.EntityType.USER;
        entity.permissionType = StringUtils.isBlank(applyInfo.permission) ? IportalAuthorizeEntity.PermissionType.READ
                : IportalAuthorizeEntity.PermissionType.valueOf(applyInfo.permission);
        iportalPermissionDao.insertPermissions(applyInfo.resourceType, applyInfo.resourceId, Collections.singletonList(entity));
    }

    /**
     * Returns the permission of the first entry whose type and resource id both match: the enum
     * type is compared with ==, the Integer id with equals so values, not boxes, are compared.
     * With two entries for the same type and id, the earlier one wins; a null list or no match
     * gives null.
     */
    private static String permissionOf(List<ResourceApplyPermission> permissions, ResourceType type, Integer resourceId) {
        if (permissions != null) {
            for (ResourceApplyPermission permission : permissions) {
                if (type == permission.resourceType && resourceId.equals(permission.resourceId)) {
                    return permission.permission;
                }
            }
        }
        return null;
    }

    /**
     * A null user is not an admin, and ArrayUtils.contains returns false for a null roles array.
     */
    private static boolean isAdmin(User user) {
        return user != null && ArrayUtils.contains(user.roles, ADMIN_ROLE);
    }
}
