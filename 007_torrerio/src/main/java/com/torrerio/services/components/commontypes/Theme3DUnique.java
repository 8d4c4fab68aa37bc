/*
 * 3D unique-value theme, made of a unique expression, a default style and a list of items. The
 * copy constructor first sets type to UNIQUE3D through this(), then copies the expression, shares
 * the default style reference and puts the source's items into a fresh list. copy() delegates to
 * that constructor.
 */
package com.torrerio.services.components.commontypes;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * 三维唯一值专题图
 */
public class Theme3DUnique extends Theme3D {

    private static final long serialVersionUID = 1L;

    public String uniqueExpression;

    public GeoStyle3D defaultStyle;

    public List<Theme3DUniqueItem> items;

    public Theme3DUnique() {
        super();
        this.type = Theme3DType.UNIQUE3D;
    }

    public Theme3DUnique(Theme3DUnique theme) {
        this();
        // Checked after this() because a constructor call must be the first statement.
        CommonUtil.checkArgument(theme, "theme");
        this.uniqueExpression = theme.uniqueExpression;
        this.defaultStyle = theme.defaultStyle;
        if (theme.items != null) {
            // A fresh list with the same item objects: list edits stay separate, while edits to an
            // item are shared.
            this.items = new ArrayList<>(theme.items);
        }
    }

    @Override
    public Theme3DUnique copy() {
        return new Theme3DUnique(this);
    }

    @Override
    public boolean equals(Object obj) {
        // A null argument or a different class gives false. Without an identity shortcut,
        // comparing a theme with itself still runs the full field comparison, which returns true.
        if (obj == null || obj.getClass() != getClass()) {
            return false;
        }
        Theme3DUnique rhs = (Theme3DUnique) obj;
        return new EqualsBuilder().append(this.type, rhs.type).append(this.uniqueExpression, rhs.uniqueExpression)
                .append(this.defaultStyle, rhs.defaultStyle).append(this.items, rhs.items).isEquals();
    }

    @Override
    public int hashCode() {
        // Hashes the same four fields as equals, type included, with odd seeds.
        return new HashCodeBuilder(1041, 1043).append(this.type).append(this.uniqueExpression)
                .append(this.defaultStyle).append(this.items).toHashCode();
    }
}
