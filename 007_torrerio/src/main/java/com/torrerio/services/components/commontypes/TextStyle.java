/*
 * Serializable text appearance: alignment, colours, font size, weight and name, decoration flags,
 * outline and spacing widths, scale, opacity and rotation. The copy constructor rejects null and
 * gives the copy its own Color objects. equals and hashCode each cover all 22 fields. equals tests
 * with instanceof, so an instance of a subclass can compare equal to a TextStyle.
 */
package com.torrerio.services.components.commontypes;

import com.torrerio.services.components.commontypes.util.ResourceManager;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class TextStyle implements Serializable {
    private static final long serialVersionUID = 4392836797075492406L;
    /**
     * Supplies the localised message for the null-argument error in the copy constructor.
     */
    private static final ResourceManager resource = ResourceManager.getCommontypesResource();

    /**
     * equals compares both alignment enums directly, but hashCode adds align in its own guarded
     * step.
     */
    public TextAlignment align;
    public StringAlignment stringAlignment;

    /**
     * The two colours are the only fields the copy constructor clones with their own constructor.
     * Every other field is copied by value or by shared reference.
     */
    public Color backColor;

    public Color foreColor;

    public boolean backOpaque;

    public boolean sizeFixed;

    /**
     * The double fields (fontHeight, fontWidth, italicAngle, fontScale, rotation) are compared
     * through their bit patterns by EqualsBuilder, so 0.0 and -0.0 do not match.
     */
    public double fontHeight;

    public double fontWidth;

    public int fontWeight;

    /**
     * Strings are immutable, so the copy constructor can share this reference with the source.
     */
    public String fontName;

    public boolean bold;
    public boolean italic;
    public double italicAngle;
    public boolean shadow;

    public boolean strikeout;
    public boolean outline;


    public int outlineWidth;

    public int borderSpacingWidth;

    public double fontScale;

    public int opaqueRate;

    public boolean underline;

    public double rotation;

    public TextStyle() {
        super();
    }

    public TextStyle(TextStyle textStyle) {
        super();
        // Fails fast with an IllegalArgumentException, whose message comes from key
        // "constructor.argument.null" and this class name, before any field is read.
        if (textStyle == null) {
            throw new IllegalArgumentException(resource.getMessage("constructor.argument.null",
                    TextStyle.class.getName()));
        }

        this.align = textStyle.align;
        this.stringAlignment = textStyle.stringAlignment;
        // Fresh Color instances mean later changes to one style's colours do not show in the
        // other. A null colour stays null.
        if (textStyle.backColor != null) {
            this.backColor = new Color(textStyle.backColor);
        }
        if (textStyle.foreColor != null) {
            this.foreColor = new Color(textStyle.foreColor);
        }
        this.backOpaque = textStyle.backOpaque;
        this.sizeFixed = textStyle.sizeFixed;
        this.fontHeight = textStyle.fontHeight;
        this.fontWidth = textStyle.fontWidth;
        this.fontWeight = textStyle.fontWeight;
        this.fontName = textStyle.fontName;
        this.bold = textStyle.bold;
        this.italic = textStyle.italic;
        this.italicAngle = textStyle.italicAngle;
        this.shadow = textStyle.shadow;
        this.strikeout = textStyle.strikeout;
        this.outline = textStyle.outline;
        this.outlineWidth = textStyle.outlineWidth;
        this.borderSpacingWidth = textStyle.borderSpacingWidth;
        this.fontScale = textStyle.fontScale;
        this.opaqueRate = textStyle.opaqueRate;
        this.underline = textStyle.underline;
        this.rotation = textStyle.rotation;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj == this) {
            return true;
        }
        // instanceof rather than getClass, so a subclass instance with matching fields counts as
        // equal.
        if (!(obj instanceof TextStyle)) {
            return false;
        }
        TextStyle rhs = (TextStyle) obj;
        // All 22 fields take part. After the first pair that differs, EqualsBuilder skips the
        // remaining comparisons, and the result is false.
        return new EqualsBuilder().append(this.stringAlignment, rhs.stringAlignment)
                                  .append(this.align, rhs.align)
                                  .append(this.backColor, rhs.backColor)
                                  .append(this.foreColor, rhs.foreColor)
                                  .append(this.backOpaque, rhs.backOpaque)
                                  .append(this.sizeFixed, rhs.sizeFixed)
                                  .append(this.fontHeight, rhs.fontHeight)
                                  .append(this.fontWidth, rhs.fontWidth)
                                  .append(this.fontWeight, rhs.fontWeight)
                                  .append(this.fontName, rhs.fontName)
                                  .append(this.bold, rhs.bold)
                                  .append(this.italic, rhs.italic)
                                  .append(this.italicAngle, rhs.italicAngle)
                                  .append(this.shadow, rhs.shadow)
                                  .append(this.strikeout, rhs.strikeout)
                                  .append(this.outline, rhs.outline)
                                  .append(this.fontScale, rhs.fontScale)
                                  .append(this.opaqueRate, rhs.opaqueRate)
                                  .append(this.underline, rhs.underline)
                                  .append(this.rotation, rhs.rotation)
                                  .append(this.outlineWidth, rhs.outlineWidth)
                                  .append(this.borderSpacingWidth, rhs.borderSpacingWidth)
                                  .isEquals();
    }

    @Override
    public int hashCode() {
        // Every field except align is appended here. The order fixes the hash value: starting from
        // 119, each append multiplies the running total by 121 and adds that field's hash.
        HashCodeBuilder builder = new HashCodeBuilder(119, 121).append(this.backColor)
                                                               .append(this.foreColor)
                                                               .append(this.backOpaque)
                                                               .append(this.sizeFixed)
                                                               .append(this.fontHeight)
                                                               .append(this.fontWidth)
                                                               .append(this.fontWeight)
                                                               .append(this.fontName)
                                                               .append(this.bold)
                                                               .append(this.italic)
                                                               .append(this.italicAngle)
                                                               .append(this.shadow)
                                                               .append(this.strikeout)
                                                               .append(this.outline)
                                                               .append(this.fontScale)
                                                               .append(this.opaqueRate)
                                                               .append(this.underline)
                                                               .append(this.rotation)
                                                               .append(this.stringAlignment)
                                                               .append(this.outlineWidth)
                                                               .append(this.borderSpacingWidth);
        // align enters the hash by name, and only when it is non-null. Equal enum constants have
        // equal names, so styles that equals accepts still get equal hashes.
        if (this.align != null) {
            builder.append(this.align.name());
        }
        return builder.toHashCode();
    }

}
