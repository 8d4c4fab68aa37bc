/*
 * Manages resource application records: creating applications and max-count applications, changing
 * status, reapplying, paged and id-based lookups, ownership checks and deletion. Most lookups key
 * an application either by ResourceType plus resource id or by apply id. Upgrade hooks are
 * included, and an export query returns rows as maps.
 */
package com.torrerio.iportal.web.dao;

import com.torrerio.iportal.web.commontypes.KeyMaxCountApplyInfoWithQuotas;
import com.torrerio.iportal.web.commontypes.KeyResourceQuotaApplyInfo;
import com.torrerio.iportal.web.commontypes.KeyResourceSearchParameter;
import com.torrerio.iportal.web.commontypes.MaxCountApplyInfo;
import com.torrerio.iportal.web.commontypes.ResourceApplyCheckSetting;
import com.torrerio.iportal.web.commontypes.ResourceApplyInfo;
import com.torrerio.iportal.web.commontypes.ResourceApplySearchParameter;
import com.torrerio.iportal.web.commontypes.ResourceEntity;
import com.torrerio.iportal.web.commontypes.ResourceReapplySetting;
import com.torrerio.services.components.commontypes.Page;

import java.util.List;
import java.util.Map;

public interface ResourceApplyInfoDao {
    /**
     * Returns an Integer, like insertMaxCountApplyInfo and insertMaxCountApplyInfoWithQuotas,
     * whereas insertMaxCountApplyInfoByKeycodeId returns nothing.
     */
    Integer insertApplyInfo(ResourceApplyInfo applyInfo);

    Integer insertMaxCountApplyInfo(MaxCountApplyInfo maxCountApplyInfo);

    boolean checkApply(ResourceApplyCheckSetting settings);

    /**
     * Applies one status and one comment for the given resource, narrowed by the list of
     * applicant-resource strings, and records the operator. It returns nothing, so there is no
     * row-count feedback.
     */
    void updateApplyStatus(ResourceEntity.ResourceType resourceType, Integer resourceId, List<String> applyUserResources, String operator, ResourceApplyInfo.ApplyStatus applyStatus, String applyComment);

    boolean reapply(ResourceReapplySetting reapplySetting);

    Page<ResourceApplyInfo> selectApplyInfos(ResourceApplySearchParameter searchParameter);

    /**
     * This overload of selectApplyInfos looks up by a list of ids and returns a plain List rather
     * than a Page.
     */
    List<ResourceApplyInfo> selectApplyInfos(List<Integer> applyId, String dummy);

    Page<MaxCountApplyInfo> selectKeyMaxCountApplyInfos(ResourceApplySearchParameter searchParameter);

    List<KeyMaxCountApplyInfoWithQuotas> selectKeyMaxCountInfoByIds(List<Integer> keyMaxCountApplyInfo);

    ResourceApplyInfo selectApplyInfo(ResourceEntity.ResourceType resourceType, Integer resourceId);

    ResourceApplyInfo selectApplyInfoByApplyId(Integer applyId);

    /**
     * Adds a createBy argument to the two-argument overload's resource type and id.
     */
    ResourceApplyInfo selectApplyInfo(ResourceEntity.ResourceType resourceType, Integer resourceId, String createBy);

    String selectApplicantByApplyId(Integer applyId);

    String selectResourceOwnerByApplyId(ResourceEntity.ResourceType resourceType, Integer applyId);

    boolean deleteMaxCountApplyInfos(List<Integer> applyIds);

    /**
     * Takes a bare id list, whereas deleteApplyInfosByResourceIds pairs its ids with a
     * ResourceType.
     */
    boolean deleteApplyInfos(List<Integer> resourceIds);

    boolean deleteApplyInfosByResourceIds(ResourceEntity.ResourceType resourceType, List<Integer> resourceIds);

    boolean hasApplied(ResourceEntity.ResourceType resourceType, Integer resourceId, String userName);

    boolean areApplyInfosExist(List<Integer> applyIds);

    /**
     * upgradeServiceApplyInfos and upgradeUpdateTime take no arguments and return nothing, so
     * failure can surface only as an exception.
     */
    void upgradeServiceApplyInfos();

    void upgradeUpdateTime();

    boolean areResourceOwnerOfApplyInfoInThoseUsers(ResourceEntity.ResourceType resourceType, List<Integer> applyIds, List<String> userNames);

    /**
     * The list and count queries take the same KeyResourceSearchParameter, so a caller paging by
     * hand passes identical parameters to both.
     */
    List<KeyResourceQuotaApplyInfo> selectKeyMaxCountApplyInfosList(KeyResourceSearchParameter keyResourceSearchParameter);

    Integer selectKeyMaxCountApplyInfosCount(KeyResourceSearchParameter keyResourceSearchParameter);

    void insertMaxCountApplyInfoByKeycodeId(MaxCountApplyInfo maxCountApplyInfo);

    /**
     * Takes a primitive int, so passing a null Integer fails with a NullPointerException on
     * unboxing before the implementation runs.
     */
    void refreshKeyMaxCountApplyInfo(int keycodeId);

    Integer insertMaxCountApplyInfoWithQuotas(KeyMaxCountApplyInfoWithQuotas applyInfo);

    /**
     * Returns rows as String-keyed maps rather than typed ResourceApplyInfo objects.
     */
    List<Map<String, Object>> selectApplyInfosForOutput(ResourceApplySearchParameter searchParameter);

    boolean updateApplyInfoPermission(ResourceApplyInfo applyInfo);
}
