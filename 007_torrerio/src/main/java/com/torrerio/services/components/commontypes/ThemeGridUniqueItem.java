/*
 * Maps one grid value, unique, to a color with a caption and a visibility flag; the copy
 * constructor rejects null, and equals and hashCode use all four fields.
 */
package com.torrerio.services.components.commontypes;

import com.torrerio.services.components.commontypes.util.ResourceManager;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * 栅格单值专题图项类
 * <p>
 * 栅格单值专题图项类用于设置指定栅格数据值对应的颜色。
 * </p>
 * 
 */
public class ThemeGridUniqueItem implements Serializable {
    private static final long serialVersionUID = -4673293137496573137L;

    private static final ResourceManager resource = ResourceManager.getCommontypesResource();

    /**
     * 使用颜色时对应的标题。
     */
    public String caption;

    /**
     * 为单值专题图指定的颜色。
     */
    public Color color;

    /**
     * 专题值。即为指定颜色，该单值专题图项对应的栅格数值。
     */
    public double unique;

    /**
     * 是否可见。
     */
    public boolean visible;

    /**
     * 构造函数。
     */
    public ThemeGridUniqueItem() {

    }

    /**
     * 栅格单值专题图项拷贝构造函数。
     * 
     * @param themeGridUniqueItem 用于复制的栅格单值专题图项。
     */
	public ThemeGridUniqueItem(ThemeGridUniqueItem themeGridUniqueItem) {
		// Throws IllegalArgumentException with the localized constructor.argument.null message
		// naming this class.
		if (themeGridUniqueItem == null) {
			throw new IllegalArgumentException(resource.getMessage("constructor.argument.null",
					ThemeGridUniqueItem.class.getName()));
		}
		this.caption = themeGridUniqueItem.caption;
		// The Color object is shared with the source, not duplicated.
		this.color = themeGridUniqueItem.color;
		this.unique = themeGridUniqueItem.unique;
		this.visible = themeGridUniqueItem.visible;
	}


    @Override
    public int hashCode() {
        // 129 and 131 are the odd numbers HashCodeBuilder requires, and unique is a double, so 1.0
        // and 1.0000001 hash as different values.
        return new HashCodeBuilder(129, 131).append(this.caption).append(this.color)
                .append(this.unique).append(this.visible).toHashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof ThemeGridUniqueItem)) {
            return false;
        }

        ThemeGridUniqueItem guoi = (ThemeGridUniqueItem) obj;
        EqualsBuilder builder = new EqualsBuilder();
        // EqualsBuilder compares the double unique by bit pattern, so 0.0 and -0.0 are different
        // values while two NaN values match.
        builder.append(this.caption, guoi.caption).append(this.color, guoi.color)
                .append(this.unique, guoi.unique).append(this.visible, guoi.visible);
        return builder.isEquals();
    }
}
