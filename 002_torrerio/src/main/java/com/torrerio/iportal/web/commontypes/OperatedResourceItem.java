/*
 * Records one view or edit of a resource together with display data about it: name, owner, owner
 * nickname and thumbnail. Constructors build it from an OperatedResourceItemBase, from the display
 * data, or from both, copying the base field by field. Equality combines the base comparison,
 * which leaves out operation time, with the four display fields.
 */
package com.torrerio.iportal.web.commontypes;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * 对资源进行操作的封装对象
 *
 */
public class OperatedResourceItem extends OperatedResourceItemBase {

    /**
     * serialVersionUID
     */
    private static final long serialVersionUID = 8038246892948256352L;

    public String resourceName;

    public String resourceOwner;

    public String resourceOwnerNickname;

    public String thumbnail;

    public OperatedResourceItem() {

    }

    /**
     * A null base is tolerated: the inherited fields then keep their defaults and only the display
     * fields are set.
     */
    public OperatedResourceItem(OperatedResourceItemBase base, String resourceName, String resourceOwner, String resourceOwnerNickname,
            String thumbnail) {

        if (base != null) {
            // Unlike the base's six-argument constructor, this copy includes id.
            this.id = base.id;
            this.operator = base.operator;
            this.appType = base.appType;
            this.resourceType = base.resourceType;
            this.resourceId = base.resourceId;
            this.operationType = base.operationType;
            this.operationTime = base.operationTime;
        }

        this.resourceName = resourceName;
        this.resourceOwner = resourceOwner;
        this.resourceOwnerNickname = resourceOwnerNickname;
        this.thumbnail = thumbnail;
    }

    /**
     * Copies only the base fields; the display fields stay null.
     */
    public OperatedResourceItem(OperatedResourceItemBase base) {

        if (base != null) {
            this.id = base.id;
            this.operator = base.operator;
            this.appType = base.appType;
            this.resourceType = base.resourceType;
            this.resourceId = base.resourceId;
            this.operationType = base.operationType;
            this.operationTime = base.operationTime;
        }
    }

    /**
     * Leaves every inherited field, including id and operationTime, at null.
     */
    public OperatedResourceItem(String resourceName, String resourceOwner, String resourceOwnerNickname, String thumbnail) {
        this.resourceName = resourceName;
        this.resourceOwner = resourceOwner;
        this.resourceOwnerNickname = resourceOwnerNickname;
        this.thumbnail = thumbnail;
    }

    @Override
    public boolean equals(Object obj) {
        // An exact class match is required, so a bare OperatedResourceItemBase with the same
        // values never equals this.
        if (obj == null || obj.getClass() != getClass()) {
            return false;
        }
        if (obj == this) {
            return true;
        }
        OperatedResourceItem rhs = (OperatedResourceItem) obj;
        EqualsBuilder builder = new EqualsBuilder();
        builder.appendSuper(super.equals(obj))
                .append(resourceName, rhs.resourceName)
                .append(resourceOwner, rhs.resourceOwner)
                .append(resourceOwnerNickname, rhs.resourceOwnerNickname)
                .append(thumbnail, rhs.thumbnail);
        return builder.isEquals();
    }

    @Override
    public int hashCode() {

        // Adds the display fields on top of the base hash, which omits operationTime just as
        // equals does.
        HashCodeBuilder builder = new HashCodeBuilder(1180292913, 1611946479);
        builder.appendSuper(super.hashCode())
                .append(resourceName)
                .append(resourceOwner)
                .append(resourceOwnerNickname)
                .append(thumbnail);
        return builder.toHashCode();
    }

}
