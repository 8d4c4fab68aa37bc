/*
 * Serializable record of one operation on a resource: who did it, from which app, on which
 * resource type and id, what kind and when. Equality and hash cover id and these values except
 * operationTime, so two records differing only in time match.
 */
package com.torrerio.iportal.web.commontypes;

import com.torrerio.server.config.PortalAppType;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * 对资源进行操作的基础封装对象
 *
 *
 */
public class OperatedResourceItemBase implements Serializable {

    /**
     * serialVersionUID
     */
    private static final long serialVersionUID = 4159528219536081682L;

    public Integer id;

    public String operator;

    public PortalAppType appType;

    public ResourceEntity.ResourceType resourceType;

    public Integer resourceId;

    public OperationType operationType;

    public Long operationTime;

    public OperatedResourceItemBase() {

    }

    /**
     * Sets everything but id, which stays null until assigned.
     */
    public OperatedResourceItemBase(String operator, PortalAppType appType, ResourceEntity.ResourceType resourceType, Integer resourceId,
            OperationType operationType, Long operationTime) {
        this.operator = operator;
        this.appType = appType;
        this.resourceType = resourceType;
        this.resourceId = resourceId;
        this.operationType = operationType;
        this.operationTime = operationTime;
    }

    @Override
    public boolean equals(Object obj) {

        // The class check comes first, so a subclass such as OperatedResourceItem never equals a
        // base instance.
        if (obj == null || obj.getClass() != getClass()) {
            return false;
        }
        if (obj == this) {
            return true;
        }
        OperatedResourceItemBase rhs = (OperatedResourceItemBase) obj;
        EqualsBuilder builder = new EqualsBuilder();
        // operationTime is not appended here, and hashCode omits it too, keeping the two
        // consistent.
        builder.append(id, rhs.id)
                .append(operator, rhs.operator)
                .append(appType, rhs.appType)
                .append(resourceType, rhs.resourceType)
                .append(resourceId, rhs.resourceId)
                .append(operationType, rhs.operationType);

        return builder.isEquals();
    }

    @Override
    public int hashCode() {

        // Both constants are odd as HashCodeBuilder requires; each null field contributes 0, so
        // the result then comes only from multiplying the starting value.
        HashCodeBuilder builder = new HashCodeBuilder(1621409177, 1351751215);
        builder.append(id)
                .append(operator)
                .append(appType)
                .append(resourceType)
                .append(resourceId)
                .append(operationType);

        return builder.toHashCode();
    }
}
