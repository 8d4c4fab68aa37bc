/*
 * Holds one resource's review record: the resource type and id, and a snapshot of the resource, on
 * top of the review fields inherited from CheckInfoBase. One constructor starts a new record from
 * a live resource object. The other rebuilds a record from a CheckInfoContent, copying its review
 * state and id field by field. Equality and hashing add the three resource fields to the base
 * class result.
 */
package com.torrerio.iportal.web.commontypes;

import com.torrerio.services.rest.util.JsonConverter;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * 用于存储资源审核信息的实体类
 */
public class ResourceCheckInfo extends CheckInfoBase {

    public ResourceEntity.ResourceType resourceType;
    public Integer resourceId;
    /**
     * Holds whatever JsonConverter.toJson returned for a new record, or the CheckInfoContent's
     * objectInfo copied unchanged when a record is rebuilt.
     */
    public Object resourceItemJson;

    public ResourceCheckInfo() {}

    /**
     * Starts a new record. Of the review fields, only createTime is set, to the current time;
     * status, user, reason, check time and id stay unset.
     */
    public ResourceCheckInfo(ResourceEntity.ResourceType resourceType, Integer resourceId, Object resourceItem) {
        this.resourceType = resourceType;
        this.resourceId = resourceId;
        // 将资源以 json 格式存储
        this.createTime = System.currentTimeMillis();
        this.resourceItemJson = JsonConverter.toJson(resourceItem);
    }

    public ResourceCheckInfo(ResourceEntity.ResourceType resourceType, Integer resourceId, CheckInfoContent infoContent) {
        this.resourceType = resourceType;
        this.resourceId = resourceId;
        this.checkStatus = infoContent.checkStatus;
        this.resourceItemJson = infoContent.objectInfo;
        this.checkUser = infoContent.checkUser;
        this.verifyReason = infoContent.verifyReason;
        this.checkTime = infoContent.checkTime;
        this.createTime = infoContent.createTime;
        this.id = infoContent.id;
    }

    @Override
    public int hashCode() {
        HashCodeBuilder builder = new HashCodeBuilder(1484327319, 1563775777);
        builder.appendSuper(super.hashCode());
        builder.append(this.resourceType);
        builder.append(this.resourceId);
        builder.append(this.resourceItemJson);
        return builder.toHashCode();
    }

    @Override
    public boolean equals(Object obj) {
        // Exact class match is required, so a subclass instance never equals a ResourceCheckInfo,
        // even with identical fields.
        if (obj == null || obj.getClass() != this.getClass()) {
            return false;
        }

        if (obj == this) {
            return true;
        }

        ResourceCheckInfo otherObject = (ResourceCheckInfo) obj;
        EqualsBuilder builder = new EqualsBuilder();
        builder.appendSuper(super.equals(obj));
        builder.append(this.resourceType, otherObject.resourceType);
        builder.append(this.resourceId, otherObject.resourceId);
        builder.append(this.resourceItemJson, otherObject.resourceItemJson);
        return builder.isEquals();
    }
}
