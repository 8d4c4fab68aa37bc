/*
 * Holds one interval of a range theme: its start and end values, visibility, caption and style.
 * The constructors build a new Style from any given style, and equals and hashCode are based on
 * all five fields.
 */
package com.torrerio.services.components.commontypes;

import com.torrerio.services.components.commontypes.util.ResourceManager;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class ThemeRangeItem implements Serializable {

	private static final long serialVersionUID = -8175837479494434672L;
	
	/**
	 * 分段起点值
	 */
	public double start;

	/**
	 * 分段终点值
	 */
	public double end;

	/**
	 * 该专题子项是否可见
	 */
	public boolean visible;
	/**
	 * 分段标题
	 */

	public String caption;

	/**
	 * 分段风格
	 */
	public Style style;

    /**
     * Message source used to build the text of the null-argument exception in the copy
     * constructor.
     */
    private static final ResourceManager resource = ResourceManager.getCommontypesResource();
    /**
     * ThemeRangeItem构造函数
     * 
     */
    public ThemeRangeItem() {
    	visible = true;
    }
    /**
     * ThemeRangeItem构造函数
     * 
     * @param start 分段起点值。
     * @param end 分段终点值。
     * @param style Style的实例，用于指定分段专题图中的某分段的风格。
     */
	public ThemeRangeItem(double start, double end, Style style) {
		this.start = start;
		this.end = end;
		// A null style leaves the field null instead of failing; otherwise a new Style instance is
		// made from the argument through the Style constructor.
		if (style != null) {
			this.style = new Style(style);
		}
	}
	
	public ThemeRangeItem(double start, double end, Style style, String caption) {
		this.start = start;
		this.end = end;
		this.caption = caption;
		if (style != null) {
			this.style = new Style(style);
		}
	}
	
	/**
	 * ThemeRangeItem的复制构造函数
	 * 
	 * @param themeRangeItem 用于复制的ThemeRangeItem的实例。
	 */
	public ThemeRangeItem(ThemeRangeItem themeRangeItem) {
        // A null source throws IllegalArgumentException, with the message taken from the
        // constructor.argument.null key and this class name.
        if (themeRangeItem == null) {
            throw new IllegalArgumentException(resource.getMessage("constructor.argument.null",
                    ThemeRangeItem.class.getName()));
        }

        this.start = themeRangeItem.start;
        this.end   = themeRangeItem.end;
        this.visible = themeRangeItem.visible;
        this.caption = themeRangeItem.caption;

		if (themeRangeItem.style != null) {
            this.style = new Style(themeRangeItem.style);
        }

	}
	
    /**
     * 判读当前分段专题图子项与输入的参数obj是否相等
     * 
     */
	@Override
	public boolean equals(Object obj) {

		if (obj == null) {
			return false;
		} else if (obj == this) {
			return true;
		} else if (!(obj instanceof ThemeRangeItem)) {
			return false;
		}

		ThemeRangeItem themeRangeItem = (ThemeRangeItem) obj;	
		// EqualsBuilder matches the doubles by bit pattern, so 0.0 and -0.0 differ and NaN equals
		// NaN. The caption and style are compared with their equals methods.
		return new EqualsBuilder().append(this.start, themeRangeItem.start)
				.append(this.end, themeRangeItem.end)
				.append(this.visible,themeRangeItem.visible)
				.append(this.caption,themeRangeItem.caption)
				.append(this.style, themeRangeItem.style)
				.isEquals();
		
	}
	
	/**
	 * 重写HashCode函数
	 */
	@Override
	public int hashCode() {
		// 0x8d and 0x8f (141 and 143) are the odd seed and multiplier HashCodeBuilder needs. Equal
		// items give equal hashes because the same five fields as in equals are appended.
		HashCodeBuilder builder = new HashCodeBuilder(0x8d,0x8f);
		return builder.append(this.start)
				.append(this.end)
				.append(this.visible)
				.append(this.caption)
				.append(this.style)
				.toHashCode();
	}
}
