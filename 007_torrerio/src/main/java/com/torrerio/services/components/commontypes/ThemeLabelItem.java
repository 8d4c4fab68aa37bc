/*
 * One range of a label theme: start and end values, a caption, a text style and a visibility flag.
 * Items are built from values or copied from another item, and each path that receives a style
 * stores its own TextStyle copy. equals and hashCode use all five fields, and
 * ThemeLabel.isHavingValidItems reads start and end to check that a sequence of items forms
 * adjacent, non-empty ranges.
 */
package com.torrerio.services.components.commontypes;

import com.torrerio.services.components.commontypes.util.ResourceManager;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * 标签专题图项类
 * <p>
 * 标签专题图项类指定分段的范围及其标签文字风格。
 * </p>
 *
 */
public class ThemeLabelItem implements Serializable {
	private static final long serialVersionUID = -4652105688904745104L;

	private static final ResourceManager resource = ResourceManager.getCommontypesResource();

	/**
	 * 专题图项起始值。
	 */
	public double start;

	/**
	 * 专题图项终止值。
	 */
	public double end;

	/**
	 * 专题图项标题。
	 */
	public String caption;

	/**
	 * 专题图项标签文字风格。
	 */
	public TextStyle style;

	/**
	 * 是否可见。
	 */
	public boolean visible;

	/**
	 * 构造函数。
	 */
	public ThemeLabelItem() {
		// Only this constructor makes an item visible by default; the value constructors below
		// leave visible false.
		this.visible = true;
	}

    /**
     * 标签专题图项构造函数。
     * 
     * @param start 标签专题图项起始值。不能大于终止值。
     * @param end 标签专题图项终止值。
     * @param style 标签专题图项文字风格。
     */
    public ThemeLabelItem(final double start, final double end, final TextStyle style) {
        // start and end are stored as given with no order check. It is
        // ThemeLabel.isHavingValidItems that rejects an item whose start is not below its end.
        super();
        this.start = start;
        this.end = end;
        // The style is copied, so the caller can keep changing its own TextStyle without affecting
        // this item, and a null style leaves the field null.
        if (null != style) {
            this.style = new TextStyle(style);
        }
    }

    /**
     * 标签专题图项构造函数。
     * 
     * @param start 标签专题图项起始值。不能大于终止值。
     * @param end 标签专题图项终止值。
     * @param style 标签专题图项文字风格。
     * @param caption 标签专题图项标题。
     */
    public ThemeLabelItem(final double start, final double end, final TextStyle style,
            final String caption) {
        super();
        this.start = start;
        this.end = end;
        this.caption = caption;
        if (null != style) {
            this.style = new TextStyle(style);
        }
    }

	/**
	 * 标签专题图项拷贝构造函数
	 * 
	 * @param themeLabelItem
	 *            待复制的标签专题图项
	 */
	public ThemeLabelItem(final ThemeLabelItem themeLabelItem) {
		// A null source throws IllegalArgumentException with a localized message naming this
		// class.
		if (null == themeLabelItem) {
			throw new IllegalArgumentException(
					resource.getMessage("constructor.argument.null",
							ThemeLabelItem.class.getName()));
		}
		this.start = themeLabelItem.start;
		this.end = themeLabelItem.end;
		this.visible = themeLabelItem.visible;
		this.caption = themeLabelItem.caption;
		// A new TextStyle is made for the copy, so styles are not shared between the two items.
		if (themeLabelItem.style != null) {
			this.style = new TextStyle(themeLabelItem.style);
		}
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		}
		if (obj == this) {
			return true;
		}
		if (!(obj instanceof ThemeLabelItem)) {
			return false;
		}

		ThemeLabelItem tli = (ThemeLabelItem) obj;
		EqualsBuilder builder = new EqualsBuilder().append(this.start, tli.start)
				.append(this.end, tli.end).append(this.caption, tli.caption)
				.append(this.style, tli.style).append(this.visible, tli.visible);
		return builder.isEquals();
	}

	@Override
	public int hashCode() {
		// 137 and 139 are the odd numbers HashCodeBuilder requires. The style adds its
		// TextStyle.hashCode, matching the use of TextStyle.equals in equals.
		HashCodeBuilder builder = new HashCodeBuilder(137, 139).append(this.start).append(this.end)
				.append(this.caption).append(this.style).append(this.visible);
		return builder.toHashCode();
	}
}
