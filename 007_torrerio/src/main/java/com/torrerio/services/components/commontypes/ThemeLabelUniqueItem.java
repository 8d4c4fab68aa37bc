/*
 * One unique-value entry of a label theme: a string value to match, a caption, a text style, x and
 * y offsets and a visibility flag. Items are built empty, from values, or by copying another item,
 * and each path that receives a style keeps its own TextStyle copy.
 * ThemeLabel.isHavingValidUniqueItems requires unique to be non-null and distinct across a theme's
 * items. equals and hashCode compare all six fields.
 */
package com.torrerio.services.components.commontypes;

import com.torrerio.services.components.commontypes.util.ResourceManager;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * 标签单值专题图项类。
 * <p>
 * 标签单值专题图是根据标签单值表达式，将地物对象内部具有相同属性数据的同一类对象，赋予符合专题属性的样式类型。
 * </p>
 * <p>
 * 标签单值专题图在 UI 界面中的标识如下图所示：
 * <center><div><img src ="../../../image/ThemeLabelUnique.jpg"/></div></center>
 * </p>
 *
 */
public class ThemeLabelUniqueItem implements Serializable {
    private static final long serialVersionUID = -7677272440279889052L;

    /**
     * Used only for the message of the null-argument error in the copy constructor.
     */
    private static final ResourceManager resource = ResourceManager.getCommontypesResource();

    /**
     * 专题值。此项中的带标签专题值将以此风格进行渲染。
     */
    public String unique;

    /**
     * 专题图项标题。
     */
    public String caption;

    /**
     * 专题图项文本风格。
     */
    public TextStyle style;

    /**
     * 标签在水平方向的偏移值，默认为 0。 如果 OffsetFixed 属性设置为 true，即在移动地图元素时始终保持偏移量固定的特性，则修改或读取此值等同于修改或读取 Style
     * 的同名成员。 如果 OffsetFixed 属性设置为 false，则此偏移默认皆为 0.
     * <p>
     * 标签在水平方向向右偏移时，该值为正数，反之，该值为负数。
     * </p>
     */
    public double offsetX;

    /**
     * 标签在竖直方向的偏移值，默认为 0。 如果 OffsetFixed 属性设置为 true，即在移动地图元素时始终保持偏移量固定的特性，则修改或读取此值等同于修改或读取 Style
     * 的同名成员。 如果 OffsetFixed 属性设置为 false，则此偏移默认皆为 0.
     * <p>
     * 标签在竖直方向向上偏移时，该值为正数，反之，该值为负数。
     * </p>
     */
    public double offsetY;

    /**
     * 是否可见。
     */
    public boolean visible;

    /**
     * 构造函数。
     */
    public ThemeLabelUniqueItem() {
        // visible is true only for items built here; both value constructors leave it false.
        this.visible = true;
    }

    /**
     * 标签单值专题图项构造函数
     * 
     * @param unique 专题值。 即拥有此种标签对应的标签表达式中的值。
     * @param caption 专题图项标题。
     * @param style 专题值的风格。
     */
    public ThemeLabelUniqueItem(final String unique, final String caption, final TextStyle style) {
        // This three-argument form leaves offsetX and offsetY at 0.
        super();
        this.unique = unique;
        this.caption = caption;
        if (null != style) {
            // The item keeps a private copy of the style, so later changes to the caller's
            // TextStyle do not reach it, and null leaves style null.
            this.style = new TextStyle(style);
        }
    }

    /**
     * 标签单值专题图项构造函数。
     * 
     * @param unique 专题值。即拥有此种标签对应的标签表达式中的值。
     * @param caption 专题图项标题。
     * @param style 专题值的风格。
     * @param offsetX 文本的水平偏移量。
     * @param offsetY 文本的垂直偏移量。
     */
    public ThemeLabelUniqueItem(final String unique, final String caption, final TextStyle style,
            final double offsetX, final double offsetY) {
        // Same as the three-argument constructor, except that the offsets are taken from the
        // arguments instead of staying 0.
        super();
        this.unique = unique;
        this.caption = caption;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        if (null != style) {
            this.style = new TextStyle(style);
        }
    }
    /**
     * 拷贝构造函数。
     * @param themeLabelUniqueItem 用于复制的标签单值专题图项。
     */
	public ThemeLabelUniqueItem(final ThemeLabelUniqueItem themeLabelUniqueItem) {
		// Fails with IllegalArgumentException and a localized message naming this class when the
		// source is null.
		if (null == themeLabelUniqueItem) {
			throw new IllegalArgumentException(resource.getMessage("constructor.argument.null",
					ThemeLabelUniqueItem.class.getName()));
		}
		this.unique = themeLabelUniqueItem.unique;
		this.caption = themeLabelUniqueItem.caption;
		this.offsetX = themeLabelUniqueItem.offsetX;
		this.offsetY = themeLabelUniqueItem.offsetY;
		this.visible = themeLabelUniqueItem.visible;
		if (null != themeLabelUniqueItem.style) {
			this.style = new TextStyle(themeLabelUniqueItem.style);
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
        if (!(obj instanceof ThemeLabelUniqueItem)) {
            return false;
        }

        ThemeLabelUniqueItem themeLabelUniqueItem = (ThemeLabelUniqueItem) obj;
        EqualsBuilder builder = new EqualsBuilder();
        // unique and caption are compared with String.equals, which is case-sensitive. The offsets
        // are compared by bit pattern, so an offset of 0.0 and one of -0.0 make two items unequal.
        builder.append(this.unique, themeLabelUniqueItem.unique)
                .append(this.caption, themeLabelUniqueItem.caption)
                .append(this.offsetX, themeLabelUniqueItem.offsetX)
                .append(this.offsetY, themeLabelUniqueItem.offsetY)
                .append(this.style, themeLabelUniqueItem.style)
                .append(this.visible, themeLabelUniqueItem.visible);
        return builder.isEquals();
    }

    @Override
    public int hashCode() {
        // The default HashCodeBuilder uses 17 and 37, and the same six fields that equals compares
        // are appended, so equal items hash equally.
        return new HashCodeBuilder().append(this.unique).append(this.caption).append(this.offsetX)
                .append(this.offsetY).append(this.style).append(this.visible).toHashCode();
    }

}
