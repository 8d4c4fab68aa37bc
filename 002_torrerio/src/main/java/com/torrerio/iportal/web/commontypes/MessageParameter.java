/*
 * Carries filter and ordering criteria for a message search on top of the inherited search
 * parameters. Each criterion is a public field set by the caller. equals and hashCode fold in the
 * superclass result first, then walk the same fields in the same order, so equal criteria compare
 * and hash alike.
 */
package com.torrerio.iportal.web.commontypes;

import com.torrerio.services.components.commontypes.SearchParameter;

import java.util.List;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class MessageParameter extends SearchParameter {

    public MessageParameter() {
        super();
    }

    /**
     * Marked transient, so Java serialization skips it, yet equals and hashCode still include it.
     */
    public transient List<Integer> ids;
    public MessageType type;
    @Deprecated
    public MessageStatus status;
    @Deprecated
    public MessageObjectType objectType;
    /**
     * The commons-lang builders compare and hash arrays here element by element, so two distinct
     * arrays with equal contents match.
     */
    public MessageObjectType[] objectTypes;
    public MessageStatus[] statuses;
    public Integer objectId;
    public String receiver;

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if ((obj == null) || (getClass() != obj.getClass())) {
            return false;
        }

        MessageParameter other = (MessageParameter) obj;

        EqualsBuilder builder = new EqualsBuilder();

        builder.appendSuper(super.equals(obj)).append(ids, other.ids).append(type, other.type).append(status, other.status)
                .append(statuses, other.statuses).append(objectType, other.objectType).append(objectTypes, other.objectTypes)
                .append(objectId, other.objectId).append(receiver, other.receiver).append(orderBy, other.orderBy);

        return builder.isEquals();
    }

    @Override
    public int hashCode() {

        // Both builder constants must be odd and non-zero, or HashCodeBuilder throws
        // IllegalArgumentException.
        HashCodeBuilder builder = new HashCodeBuilder(1011, 1013);
        builder.appendSuper(super.hashCode()).append(ids).append(type).append(status).append(statuses).append(objectType)
                .append(objectTypes).append(objectId).append(receiver).append(orderBy);

        return builder.toHashCode();
    }

    public static enum MessageOrderBy {
        TYPE, STATUS, OBJECTTYPE, CREATETIME
    }

    public static class OrderBy {
        public MessageOrderBy orderField;
        /**
         * Defaults to ascending when only orderField is set.
         */
        public OrderType orderType = OrderType.ASC;
    }

    public transient OrderBy[] orderBy;
}
