/*
 * Represents one application for access to a resource, with the applicant, the reason, the review
 * status and outcome, and times held as long values.
 */
package com.torrerio.iportal.web.commontypes;

public class ResourceApplyInfo {
    public Integer id;
    // 资源类型
    public ResourceEntity.ResourceType resourceType;
    public Integer resourceId;
    public String resourceName;

    // 申请人
    public String applicant;
    public String applicantNick;
    // 申请理由
    public String applyReason;
    // 审核状态
    public ApplyStatus applyStatus;
    // 审核人
    public String checkUser;
    public String checkUserNick;
    // 审核意见
    public String checkInfo;
    // 申请时间
    public long  applyTime;
    public long updateTime;

    public String permission;
    public CustomFieldValue[] customApplyReason;

    public Integer customApplyConfigId;

    /**
     * Lists six states; nothing in this class limits which status may follow which.
     */
    public enum ApplyStatus {
        WAITING,//审核中
        PASS,//审核通过
        REFUSE,//审核拒绝
        REAPPLY,//重新申请
        CREATED,//创建
        REVOKE,//撤销
    }
}
