/*
 * Declares the lifecycle of resource applications: submitting, checking, revoking, reapplying,
 * resubmitting and deleting them, together with permission and ownership tests. Two record kinds
 * run side by side, ResourceApplyInfo and MaxCountApplyInfo, and the latter has a quota-bearing
 * form, KeyMaxCountApplyInfoWithQuotas. Each kind has its own add, query and delete methods.
 * Records are identified by Integer apply ids, resources by a ResourceEntity.ResourceType plus
 * resource ids, and people by User objects or user names.
 */
package com.torrerio.iportal.web.components;

import com.torrerio.iportal.web.commontypes.KeyMaxCountApplyInfoWithQuotas;
import com.torrerio.iportal.web.commontypes.KeyResourceQuotaApplyInfo;
import com.torrerio.iportal.web.commontypes.KeyResourceSearchParameter;
import com.torrerio.iportal.web.commontypes.MaxCountApplyInfo;
import com.torrerio.iportal.web.commontypes.ResourceApplyCheckSetting;
import com.torrerio.iportal.web.commontypes.ResourceApplyInfo;
import com.torrerio.iportal.web.commontypes.ResourceApplyPermission;
import com.torrerio.iportal.web.commontypes.ResourceApplySearchParameter;
import com.torrerio.iportal.web.commontypes.ResourceApplySetting;
import com.torrerio.iportal.web.commontypes.ResourceEntity;
import com.torrerio.iportal.web.commontypes.ResourceReapplySetting;
import com.torrerio.services.components.commontypes.Page;
import com.torrerio.services.security.User;

import java.util.List;
import java.util.Map;

public interface ResourceApplyInfoComponent {
    /**
     * Checks a whole batch at once, given a resource type, a list of resource ids and one owner
     * name.
     */
    boolean appliedResourcesExist(ResourceEntity.ResourceType resType, List<Integer> resIds, String resourceOwner);
    
    boolean addApplyInfos(List<ResourceApplyInfo> applyInfos);

    boolean addMaxCountApplyInfos(List<MaxCountApplyInfo> maxCountApplyInfos);
    boolean addMaxCountApplyInfoWithQuotas(KeyMaxCountApplyInfoWithQuotas infoWithQuotas);

    boolean areApplyInfosExist(List<Integer> applyIds);

    /**
     * Both check methods take the same ResourceApplyCheckSetting and acting User. This one covers
     * ResourceApplyInfo records, and checkKeyMaxCountApplyInfos below covers the max-count kind.
     */
    boolean checkApplyInfos(ResourceApplyCheckSetting checkSetting, User user);

    boolean checkKeyMaxCountApplyInfos(ResourceApplyCheckSetting checkSetting, User user);

    /**
     * Takes the resource type, the apply ids and the User as separate arguments from any check
     * call, so a caller can test permission before calling checkApplyInfos.
     */
    boolean hasCheckPermission(ResourceEntity.ResourceType resType, List<Integer> applyIds, User user);

    String getResourceOwnerByApplyId(ResourceEntity.ResourceType resourceType, Integer applyId);

    boolean reapply(ResourceReapplySetting resubmitSetting);

    boolean isResourceApplyOwner(List<Integer> applyIds, String userName);

    Page<ResourceApplyInfo> getApplyInfos(ResourceApplySearchParameter searchParameter);
    Page<MaxCountApplyInfo> getMaxCountApplyInfo(ResourceApplySearchParameter searchParameter);
    List<KeyMaxCountApplyInfoWithQuotas> getKeyMaxCountInfoByIds(List<Integer> applyIds);

    boolean deleteApplyInfos(List<Integer> applyIds);
    boolean deleteMaxCountApplyInfos(List<Integer> applyIds);

    /**
     * Deletes by resource type and resource ids instead of apply ids, so the applications tied to
     * given resources can be removed without first looking up their apply ids.
     */
    boolean deleteApplyInfosByResourceIds(ResourceEntity.ResourceType resType, List<Integer> resIds);

    boolean hasDeletePermission(List<Integer> applyIds, User user);

    String getApplicantByApplyId(Integer applyId);

    /**
     * Tests the given apply ids against a whole list of user names in one call instead of a single
     * user.
     */
    boolean areResourceOwnerOfApplyInfoInThoseUsers(ResourceEntity.ResourceType maxCountKey, List<Integer> applyIds, List<String> userNames);

    Page<KeyResourceQuotaApplyInfo> getKeyMaxCountApplyInfos(KeyResourceSearchParameter searchParameter);

    ResourceApplyInfo getResourceApplyInfoById(Integer applyId);

    /**
     * Takes resource ids grouped by ResourceEntity.ResourceType, so one submission can span
     * several types. Returns the ResourceApplyInfo list for that submission.
     */
    List<ResourceApplyInfo> submitApplyInfos(Map<ResourceEntity.ResourceType, List<Integer>> resIds, ResourceApplySetting setting, User applyUser);

    boolean updateResourceApplyInfoPermission(ResourceApplyInfo applyInfo);
    
    /**
     * Takes a list of ResourceApplyPermission entries plus the User passed as resourceOwner, and
     * returns one boolean for the whole list.
     */
    boolean passed(List<ResourceApplyPermission> permissionInfos, User resourceOwner);

    boolean revokeResourceApplys(ResourceApplyCheckSetting resourceApplyCheckSetting, User user);
    
    /**
     * Unlike reapply, which takes only a ResourceReapplySetting, resubmit is given a
     * ResourceApplySetting, the existing ResourceApplyInfo list and the acting User.
     */
    boolean resubmit(ResourceApplySetting setting, List<ResourceApplyInfo> applyInfos, User user);

    List<ResourceApplyInfo> getApplyInfosByApplicant(ResourceApplySetting setting, User applicant);
}
