/*
 * One item of a graph theme: a caption, an expression, a Style and an array of double values. The
 * copy constructor rejects null and clones the Style but not the array. equals and hashCode cover
 * all four fields, comparing and hashing the array element by element.
 */
package com.torrerio.services.components.commontypes;

import com.torrerio.services.components.commontypes.util.ResourceManager;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class ThemeGraphItem implements Serializable {
    private static final long serialVersionUID = 8315259732748616341L;
    /**
     * Provides the message text for the null-argument error in the copy constructor.
     */
    private static final ResourceManager resource = ResourceManager.getCommontypesResource();

    public String caption;
    public String graphExpression;
    public Style uniformStyle;
    public double[] memoryDoubleValues;

    public ThemeGraphItem() {
        super();
    }

    public ThemeGraphItem(ThemeGraphItem themeGraphItem) {
        super();
        if (themeGraphItem == null) {
            throw new IllegalArgumentException(resource.getMessage("constructor.argument.null",
                    ThemeGraphItem.class.getName()));
        }

        this.caption = themeGraphItem.caption;
        this.graphExpression = themeGraphItem.graphExpression;
        // A new Style is built from the source's, so style edits on the copy stay local. A null
        // style stays null.
        if (themeGraphItem.uniformStyle != null) {
            this.uniformStyle = new Style(themeGraphItem.uniformStyle);
        }
        // The array reference is shared, so writing an element through either item changes both.
        this.memoryDoubleValues = themeGraphItem.memoryDoubleValues;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj == this) {
            return true;
        }
        // instanceof lets a subclass instance with matching fields compare equal.
        if (!(obj instanceof ThemeGraphItem)) {
            return false;
        }
        ThemeGraphItem rhs = (ThemeGraphItem) obj;
        // EqualsBuilder compares the double arrays element by element through their bit patterns.
        // Two separate arrays holding the same values match, two null arrays match, and null
        // against non-null does not.
        return new EqualsBuilder().append(this.caption, rhs.caption)
                                  .append(this.graphExpression, rhs.graphExpression)
                                  .append(this.uniformStyle, rhs.uniformStyle)
                                  .append(this.memoryDoubleValues, rhs.memoryDoubleValues)
                                  .isEquals();
    }

    @Override
    public int hashCode() {
        // The constants are odd, as HashCodeBuilder requires. Starting from 121, each append
        // multiplies the running total by 125, and the array adds its elements one by one, so
        // equal contents give equal hashes.
        return new HashCodeBuilder(121, 125).append(this.caption)
                                            .append(this.graphExpression)
                                            .append(this.uniformStyle)
                                            .append(this.memoryDoubleValues)
                                            .toHashCode();
    }

}
