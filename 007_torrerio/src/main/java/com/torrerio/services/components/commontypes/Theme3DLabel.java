/*
 * 3D label theme that sets its type to LABEL3D and carries a label expression and a uniform
 * TextStyle. copy() goes through the copy constructor. equals and hashCode both use the
 * expression, the type and the style.
 */
package com.torrerio.services.components.commontypes;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class Theme3DLabel extends Theme3D {

    public String labelExpression;

    public TextStyle uniformStyle;

    public Theme3DLabel() {
        super();
        this.type = Theme3DType.LABEL3D;
    }

    public Theme3DLabel(Theme3DLabel tempTheme) {
        super();
        // The argument is passed to CommonUtil.checkArgument before any of its fields are read.
        CommonUtil.checkArgument(tempTheme, "tempTheme");

        this.type = Theme3DType.LABEL3D;
        this.labelExpression = tempTheme.labelExpression;
        // The null guard is needed because the TextStyle copy constructor throws
        // IllegalArgumentException on null. When a style is present, the copy gets a TextStyle of
        // its own.
        if (tempTheme.uniformStyle != null) {
            this.uniformStyle = new TextStyle(tempTheme.uniformStyle);
        }
    }

    @Override
    public Theme3DLabel copy() {
        return new Theme3DLabel(this);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj == this) {
            return true;
        }
        // The check needs the exact class, so a subclass of Theme3DLabel never equals a plain
        // Theme3DLabel.
        if (obj.getClass() != getClass()) {
            return false;
        }
        Theme3DLabel rhs = (Theme3DLabel) obj;
        return new EqualsBuilder().append(this.labelExpression, rhs.labelExpression)
                                  .append(this.type, rhs.type)
                                  .append(this.uniformStyle, rhs.uniformStyle)
                                  .isEquals();
    }

    @Override
    public int hashCode() {
        HashCodeBuilder builder = new HashCodeBuilder(1033, 1035).append(this.labelExpression)
                                                                 .append(this.uniformStyle);
        // A null type adds nothing to the hash. Labels that equals accepts have the same type, so
        // their hashes still match.
        if (this.type != null) {
            builder.append(this.type);
        }
        return builder.toHashCode();
    }
}
