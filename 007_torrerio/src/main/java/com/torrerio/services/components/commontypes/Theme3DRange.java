/*
 * 3D range theme defined by a range expression and a list of range items. The copy constructor
 * runs the no-argument constructor first, so type becomes RANGE3D. It then copies the expression
 * and puts the source's items into a new list. copy() returns the result of that constructor.
 */
package com.torrerio.services.components.commontypes;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * 三维范围分段专题图
 */
public class Theme3DRange extends Theme3D {

    private static final long serialVersionUID = 1L;

    public String rangeExpression;

    public List<Theme3DRangeItem> items;

    public Theme3DRange() {
        super();
        this.type = Theme3DType.RANGE3D;
    }

    public Theme3DRange(Theme3DRange theme) {
        this();
        // Runs after this() because the constructor call must come first. The argument is still
        // checked before any of its fields is read.
        CommonUtil.checkArgument(theme, "theme");
        this.rangeExpression = theme.rangeExpression;
        if (theme.items != null) {
            // New list, same item objects. Adding to or removing from the copy's list leaves the
            // source list alone, but editing an item changes it in both themes.
            this.items = new ArrayList<>(theme.items);
        }
    }

    @Override
    public Theme3DRange copy() {
        return new Theme3DRange(this);
    }

    @Override
    public boolean equals(Object obj) {
        // There is no same-reference shortcut. A null argument or a different class returns false
        // before the cast.
        if (obj == null || obj.getClass() != getClass()) {
            return false;
        }
        Theme3DRange rhs = (Theme3DRange) obj;
        // type is compared too, although both constructors set it to RANGE3D unless a caller
        // reassigns the public field.
        return new EqualsBuilder().append(this.type, rhs.type).append(this.rangeExpression, rhs.rangeExpression)
                .append(this.items, rhs.items).isEquals();
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder(1037, 1039).append(this.type).append(this.rangeExpression).append(this.items)
                .toHashCode();
    }
}
