/*
 * Holds the input for submitting an application: a reason, optional custom reason fields, the
 * status to start in, and per-resource permissions.
 */
package com.torrerio.iportal.web.commontypes;

import java.util.List;

public class ResourceApplySetting {
    // 资源类型
    @Deprecated
    public ResourceEntity.ResourceType resourceType;
    // 申请关联的资源ID列表
    @Deprecated
    public List<Integer> resourceIds;
    // 申请理由
    public String applyReason;
    // 申请关联的资源ID
    @Deprecated
    public Integer resourceId;

    public List<CustomFieldValue>  customApplyReason;

    public Integer customApplyConfigId;
    // 申请时设置的审核状态
    public ResourceApplyInfo.ApplyStatus applyStatus;
    /**
     * Each entry names its own resource id, type and permission, whereas the deprecated fields
     * above allow only one type for all ids.
     */
    public List<ResourceApplyPermission> resourceApplyPermission;
}
