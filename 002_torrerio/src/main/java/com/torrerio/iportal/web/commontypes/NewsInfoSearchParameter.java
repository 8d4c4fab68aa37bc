/*
 * Adds news-specific criteria to the inherited search parameters: published state, whether content
 * is returned and the sort field, with value equality over all of them.
 */
package com.torrerio.iportal.web.commontypes;

import com.torrerio.services.components.commontypes.SearchParameter;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class NewsInfoSearchParameter extends SearchParameter {
    private static final long serialVersionUID = 6848461145755853695L;

    public enum NewsOrderBy {
        CREATETIME, UPDATETIME, VISITCOUNT
    }

    public Boolean published;

    public Boolean isReturnContent;

    public NewsOrderBy orderBy;

    @Override
    public boolean equals(Object obj) {
        // Null and class are checked before identity, so an exact class match is required; a
        // subclass instance never equals this type.
        if ((obj == null) || (this.getClass() != obj.getClass())) {
            return false;
        }

        if (obj == this) {
            return true;
        }

        NewsInfoSearchParameter rhs = (NewsInfoSearchParameter) obj;
        return new EqualsBuilder().appendSuper(super.equals(obj)).append(this.published, rhs.published)
                .append(this.isReturnContent, rhs.isReturnContent).append(this.orderBy, rhs.orderBy).isEquals();
    }

    @Override
    public int hashCode() {
        // The superclass hash is appended as an ordinary int value rather than through
        // appendSuper.
        return new HashCodeBuilder(1221017, 1321931).append(super.hashCode()).append(this.published)
                .append(this.isReturnContent).append(this.orderBy).toHashCode();
    }
}
