/*
 * Filter for listing feedback by submitter username, review status and reply state, with
 * CREATETIME as the only sort key.
 */
package com.torrerio.iportal.web.commontypes;

import com.torrerio.services.components.commontypes.SearchParameter;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class FeedbackInfoSearchParameter extends SearchParameter{

    private static final long serialVersionUID = 1048327762613400433L;

    public String userName; // 反馈人用户名
    public ReviewStatus reviewStatus; // 反馈审核状态
    /**
     * Boxed, so it may be null as well as true or false; equals treats two nulls as equal.
     */
    public Boolean replied; // 是否回复
    public FeedbackOrderBy orderBy; // 排序方式

    public enum FeedbackOrderBy {
        CREATETIME
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null || obj.getClass() != this.getClass()) {
            return false;
        }
        if (obj == this) {
            return true;
        }
        FeedbackInfoSearchParameter rhsFrmui = (FeedbackInfoSearchParameter) obj;
        EqualsBuilder equalsBuilder = new EqualsBuilder();
        // The superclass comparison is appended first, so differing inherited fields give false
        // whatever the local fields hold.
        equalsBuilder.appendSuper(super.equals(obj)).append(this.userName, rhsFrmui.userName)
                .append(this.reviewStatus, rhsFrmui.reviewStatus).append(this.replied, rhsFrmui.replied)
                .append(this.orderBy, rhsFrmui.orderBy);
        return equalsBuilder.isEquals();
    }

    @Override
    public int hashCode() {
        // super.hashCode() is appended as an int before the four local fields, the same set that
        // equals checks.
        final HashCodeBuilder builder = new HashCodeBuilder(71221037, 71321911);
        return builder.append(super.hashCode()).append(this.userName).append(this.reviewStatus).append(this.replied)
                .append(this.orderBy).toHashCode();
    }
}
