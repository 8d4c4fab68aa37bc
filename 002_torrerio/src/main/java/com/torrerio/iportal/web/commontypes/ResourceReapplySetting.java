/*
 * Request to apply again for resources of one type. It holds the earlier application ids, a
 * free-text reason, custom reason values with the id of their configuration, and an apply status.
 * There is no constructor beyond the implicit one, and equality and hashing use all six fields.
 */
package com.torrerio.iportal.web.commontypes;

import java.util.List;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * 发起资源申请数据对象
 */
public class ResourceReapplySetting {
    /**
     * 资源类型
     */
    public ResourceEntity.ResourceType resourceType;
    /**
     * 资源申请记录id列表
     */
    public List<Integer> applyIds;
    /**
     * 申请理由
     */
    public String applyReason;
    /**
     * 自定义申请信息
     */
    public List<CustomFieldValue> customApplyReason;
    /**
     * 自定义申请理由需要的配置Id
     */
    public Integer customApplyConfigId;
    /**
     * 申请状态
     */
    public ResourceApplyInfo.ApplyStatus applyStatus;


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ResourceReapplySetting that = (ResourceReapplySetting) o;

        // Lists compare by position, so the same apply ids or custom values in a different order
        // give unequal settings. Element equality for CustomFieldValue comes from that class.
        return new EqualsBuilder()
                .append(resourceType, that.resourceType)
                .append(applyIds, that.applyIds)
                .append(applyReason, that.applyReason)
                .append(customApplyReason, that.customApplyReason)
                .append(customApplyConfigId, that.customApplyConfigId)
                .append(applyStatus, that.applyStatus)
                .isEquals();
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder(17, 37)
                .append(resourceType)
                .append(applyIds)
                .append(applyReason)
                .append(customApplyReason)
                .append(customApplyConfigId)
                .append(applyStatus)
                .toHashCode();
    }
}
