/*
 * Holds a mixed text style for labels: a default text style, a separator with an on/off flag,
 * split positions and one text style per segment. The copy constructor deep-copies the style
 * objects and the index array, so changing the copy's arrays or styles leaves the source
 * untouched. The separator string is shared, since strings are immutable. equals and hashCode
 * compare the arrays element by element through the commons-lang builders, so two instances built
 * with equal but distinct arrays are equal and hash alike.
 */
package com.torrerio.services.components.commontypes;

import com.torrerio.services.components.commontypes.util.ResourceManager;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * 标签混合风格。
 *
 * @see com.torrerio.services.components.commontypes.LabelThemeCell
 */
public class LabelMixedTextStyle implements Serializable {
    private static final long  serialVersionUID = 2473160509605300695L;
    private static final ResourceManager resource =
        ResourceManager.getCommontypesResource();

    /**
     * 默认文本风格。
     */
    public TextStyle defaultStyle;

    /**
     * 分隔符。
     */
    public String separator;

    /**
     * 分隔符是否启用。
     */
    public boolean separatorEnabled;

    /**
     * 分割位置集合
     */
    public int[] splitIndexes;

    /**
     * 每一段字体风格。
     */
    public TextStyle[] styles;

    public LabelMixedTextStyle() {
        super();
    }

    /**
     * 拷贝构造函数，生成一个指定的 LabelMixedTextStyle 的副本。它引用的对象是深拷贝。
     *
     * @param mixedStyle 指定要拷贝的 LabelMixedTextStyle
     * @throws IllegalArgumentException 如果 mixedStyle 为 null，抛出 IllegalArgumentException。
     */
    public LabelMixedTextStyle(LabelMixedTextStyle mixedStyle) {
        super();
        if (mixedStyle == null) {
            throw new IllegalArgumentException(resource.getMessage(
                                "constructor.argument.null", LabelMixedTextStyle.class.getName()));
        }
        // A null default style stays null; otherwise the copy gets its own TextStyle built by that
        // class's copy constructor.
        if (mixedStyle.defaultStyle != null) {
            this.defaultStyle = new TextStyle(mixedStyle.defaultStyle);
        }

        this.separator = mixedStyle.separator;
        this.separatorEnabled = mixedStyle.separatorEnabled;

        // A fresh array of the same length keeps the copy independent; for example, source indexes
        // {2, 5} become a new array {2, 5}. A null array stays null rather than becoming empty.
        if (mixedStyle.splitIndexes != null) {
            this.splitIndexes = new int[mixedStyle.splitIndexes.length];
            for (int i = 0; i < this.splitIndexes.length; i++) {
                this.splitIndexes[i] = mixedStyle.splitIndexes[i];
            }
        }
        if (mixedStyle.styles != null) {
            this.styles = new TextStyle[mixedStyle.styles.length];
            // Each slot is copied through the TextStyle copy constructor. A null slot stays null,
            // so the copy keeps the same length and the same gaps as the source.
            for (int i = 0; i < this.styles.length; i++) {
                if (mixedStyle.styles[i] != null) {
                    this.styles[i] = new TextStyle(mixedStyle.styles[i]);
                }
            }
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        // The builder's append on an array walks its elements, so this hash matches the
        // element-wise equals below.
        return new HashCodeBuilder(35, 37)
                   .append(this.defaultStyle)
                   .append(this.separator)
                   .append(this.splitIndexes)
                   .append(this.styles)
                   .append(this.separatorEnabled)
                   .toHashCode();
    }

    /*
     * (non-Javadoc)
     *
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object object) {
        if (object == null) {
            return false;
        }

        if (object == this) {
            return true;
        }

        if (!(object instanceof LabelMixedTextStyle)) {
            return false;
        }

        LabelMixedTextStyle rhs = (LabelMixedTextStyle) object;

        // Arrays are compared by length and then element by element, not by reference.
        return new EqualsBuilder()
                   .append(this.defaultStyle, rhs.defaultStyle)
                   .append(this.separator, rhs.separator)
                   .append(this.splitIndexes, rhs.splitIndexes)
                   .append(this.styles, rhs.styles)
                   .append(this.separatorEnabled, rhs.separatorEnabled)
                   .isEquals();
    }
}
