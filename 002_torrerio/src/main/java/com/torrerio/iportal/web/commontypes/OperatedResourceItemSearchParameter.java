/*
 * Criteria for searching resource operation records: app types, resource type, operation type and
 * operator, added to the inherited search parameters with value equality.
 */
package com.torrerio.iportal.web.commontypes;

import com.torrerio.server.config.PortalAppType;
import com.torrerio.services.components.commontypes.SearchParameter;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * 对资源进行操作时的查询参数封装对象
 *
 *
 */
public class OperatedResourceItemSearchParameter extends SearchParameter {

    /**
     * serialVersionUID
     */
    private static final long serialVersionUID = 3745188249570105696L;

    /**
     * Several app types may be given; equality compares the array element by element, so order
     * counts.
     */
    public PortalAppType[] appTypes;

    public ResourceEntity.ResourceType resourceType;

    public OperationType operationType;

    public String operator;

    @Override
    public boolean equals(Object obj) {
        // An exact class match is required before any field is compared.
        if (obj == null || obj.getClass() != getClass()) {
            return false;
        }
        if (obj == this) {
            return true;
        }
        OperatedResourceItemSearchParameter rhs = (OperatedResourceItemSearchParameter) obj;
        EqualsBuilder builder = new EqualsBuilder();
        builder.appendSuper(super.equals(obj))
                .append(appTypes, rhs.appTypes)
                .append(resourceType, rhs.resourceType)
                .append(operationType, rhs.operationType)
                .append(operator, rhs.operator);

        return builder.isEquals();
    }

    @Override
    public int hashCode() {
        // Folds in the superclass hash first, then the four fields in the order equals compares
        // them; both constants are odd as HashCodeBuilder demands.
        HashCodeBuilder builder = new HashCodeBuilder(1215709017, 2057438737);
        builder.appendSuper(super.hashCode())
                .append(appTypes)
                .append(resourceType)
                .append(operationType)
                .append(operator);

        return builder.toHashCode();
    }
}
