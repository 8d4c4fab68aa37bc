/*
 * An authorization target of type user, role, portal group or department, with name, id, alias and
 * role names. Equality and hashing rest on entityType, entityName and entityId only, so aliasName
 * and entityRoles never decide whether two entries are equal or where they hash in a set or map.
 */
package com.torrerio.iportal.web.commontypes;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class IportalAuthorizeEntityBase {
    public enum EntityType {
        USER, ROLE, IPORTALGROUP, DEPARTMENT;
    }

    public EntityType entityType;
    public String entityName;
    public Integer entityId;
    public String aliasName;
    public String[] entityRoles;

    public EntityType getEntityType() {
        return entityType;
    }

    public void setEntityType(EntityType entityType) {
        this.entityType = entityType;
    }

    public String getEntityName() {
        return entityName;
    }

    public void setEntityName(String entityName) {
        this.entityName = entityName;
    }

    public Integer getEntityId() {
        return entityId;
    }

    public void setEntityId(Integer entityId) {
        this.entityId = entityId;
    }

    @Override
    public int hashCode() {
        // HashCodeBuilder requires both seeds to be odd, as 1721 and 1923 are; an even seed makes
        // its constructor throw.
        return new HashCodeBuilder(1721, 1923).append(entityType).append(entityName).append(entityId).toHashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        // Exact class match rather than instanceof, so a subclass instance never equals a base
        // instance even with the same three fields.
        if (obj == null || obj.getClass() != getClass()) {
            return false;
        }
        IportalAuthorizeEntityBase rhs = (IportalAuthorizeEntityBase) obj;
        return new EqualsBuilder().append(entityType, rhs.entityType).append(entityName, rhs.entityName)
                .append(entityId, rhs.entityId).isEquals();
    }
}
