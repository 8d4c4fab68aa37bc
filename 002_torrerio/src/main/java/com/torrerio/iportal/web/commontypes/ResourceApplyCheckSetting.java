/*
 * Carries one review decision for a batch of applications of one resource type: the new status,
 * the comment and the reviewer.
 */
package com.torrerio.iportal.web.commontypes;

import java.util.List;

public class ResourceApplyCheckSetting {
    public ResourceEntity.ResourceType resourceType;
    // 申请ID列表
    public List<Integer> applyIds;
    // 新的审核状态
    public ResourceApplyInfo.ApplyStatus applyStatus;
    // 审核意见
    public String checkInfo;

    public String checkUser;
}
