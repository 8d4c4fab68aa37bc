/*
 * Holds the settings of a grid range theme as public fields: an array of range items, the range
 * mode and its parameter, color reversal and gradient, and how the special value is handled. The
 * copy constructor, which copy() delegates to, builds a new item array with new items, so editing
 * one theme's items leaves the other alone. equals and hashCode first combine the Theme state
 * through super, then add every field declared here.
 */
package com.torrerio.services.components.commontypes;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * 栅格分段专题图类
 * <p>
 * 栅格分段专题图可以首先对栅格数据进行范围分段，然后为处于每个范围的数据指定颜色值，形成渲染出来的颜色。通过对设置颜色的过渡，
 * 可以使得专题图的颜色很丰富，从而更直观地表现栅格数据在空间上的差异性。
 * </p>
 * <p>
 * 栅格分段专题图在 UI 界面中的标识如下图所示：
 * <center>
 * <div><img src ="../../../image/point.jpg"/></div>
 * </center>
 * </p>
 * 
 */
public class ThemeGridRange extends Theme {
    private static final long serialVersionUID = 8303757915121379586L;

    /**
     * 栅格分段专题图项数组。
     */
    public ThemeGridRangeItem[] items;

    /**
     * 栅格分段专题图的分段方式。
     */
    public RangeMode rangeMode;

    /**
     * 栅格分段模式的参数。当栅格分段专题图的分段模式为分段间隔，此参数表示分段间隔值；当栅格分段专题图的分段模式为分段数，此参数表示分段的段数。
     */
    public double rangeParameter;

    /**
     * 是否反转颜色。
     */
    public boolean reverseColor;

    /**
     * 颜色渐变类型。
     */
    public ColorGradientType colorGradientType;

    /**
     * 是否透明特殊值。
     */
    public boolean specialValueTransparent = true;

    /**
     * 特殊值。
     */
    public double specialValue;

    /**
     * 构造函数
     */
    public ThemeGridRange() {
        this.type = ThemeType.GRIDRANGE;
    }

    /**
     * 栅格分段专题图拷贝构造函数。
     * 
     * @param themeGridRange 用于复制的栅格分段专题图。
     */
	public ThemeGridRange(ThemeGridRange themeGridRange) {
		// Inherited state is left to the Theme copy constructor; only the fields declared in this
		// class are copied below.
		super(themeGridRange);
		// A null array stays null and null slots stay null, and other items are rebuilt by
		// ThemeGridRangeItem's copy constructor, so [a, null, b] becomes [a', null, b'] with the
		// same length.
		if (themeGridRange.items != null) {
			this.items = new ThemeGridRangeItem[themeGridRange.items.length];
			for (int i = 0; i < this.items.length; i++) {
				if (themeGridRange.items[i] != null) {
					this.items[i] = new ThemeGridRangeItem(themeGridRange.items[i]);
				}
			}
		}
		this.rangeMode = themeGridRange.rangeMode;
		this.rangeParameter = themeGridRange.rangeParameter;
		this.reverseColor = themeGridRange.reverseColor;
		this.colorGradientType = themeGridRange.colorGradientType;
		this.specialValueTransparent = themeGridRange.specialValueTransparent;
		this.specialValue = themeGridRange.specialValue;
	}

    /**
     * 返回当前栅格分段专题图对象的副本。
     * 
     * @return 返回当前栅格分段专题图对象的副本。
     */
    @Override
    public Theme copy() {
        Theme theme = new ThemeGridRange(this);
        return theme;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof ThemeGridRange)) {
            return false;
        }

        ThemeGridRange gridRangeTheme = (ThemeGridRange) obj;
        EqualsBuilder builder = new EqualsBuilder();
        // EqualsBuilder compares the items arrays element by element with
        // ThemeGridRangeItem.equals, and compares doubles by bit pattern, so NaN equals NaN while
        // 0.0 and -0.0 differ.
        builder.appendSuper(super.equals(obj)).append(this.items, gridRangeTheme.items)
                .append(this.rangeMode, gridRangeTheme.rangeMode)
                .append(this.rangeParameter, gridRangeTheme.rangeParameter)
                .append(this.reverseColor, gridRangeTheme.reverseColor)
                .append(this.colorGradientType, gridRangeTheme.colorGradientType)
                .append(this.specialValueTransparent, gridRangeTheme.specialValueTransparent)
                .append(this.specialValue, gridRangeTheme.specialValue);
        return builder.isEquals();
    }

    @Override
    public int hashCode() {
        // 221 and 223 are odd, as HashCodeBuilder requires, and the items array is hashed by
        // content to match equals.
        HashCodeBuilder builder =
                new HashCodeBuilder(221, 223).append(super.hashCode()).append(this.items)
                        .append(this.rangeParameter).append(this.reverseColor)
                        .append(this.specialValueTransparent).append(this.specialValue);
        // Enums are hashed by name because an enum's own hashCode is identity-based and can change
        // between JVM runs. A null enum adds nothing, and since equals requires the same constant
        // on both sides, equal themes still hash equally.
        if (this.rangeMode != null) {
            builder.append(this.rangeMode.name());
        }
        if (this.colorGradientType != null) {
            builder.append(this.colorGradientType.name());
        }

        return builder.toHashCode();
    }
}
