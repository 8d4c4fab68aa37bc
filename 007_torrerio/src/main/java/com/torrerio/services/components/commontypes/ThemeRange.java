/*
 * Describes a range thematic map as a Theme whose items split values into consecutive intervals,
 * and gives it value semantics. The copy constructor and copy() build a new instance with a new
 * ThemeRangeItem for each non-null item. equals and hashCode combine the superclass result with
 * this class's own fields. isHavingValidItems checks that the items form an ordered chain of
 * non-empty intervals with no gaps.
 */
package com.torrerio.services.components.commontypes;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class ThemeRange extends Theme {

	private static final long serialVersionUID = -1568213309425604773L;

	/**
	 * Seed and multiplier passed to HashCodeBuilder; both are odd, as that builder requires.
	 */
	private static final int HASHCODE_INITIAL_NUMBER = 0xe7;	// init = 231
	private static final int HASHCODE_MULTIPLIER     = 0xe9;	// multiplier = 233

	/**
	 * 范围专题图的段模式
	 */
	public RangeMode rangeMode = null;

	/**
	 * 范围参数
	 */
	public double rangeParameter = -1;

	/**
	 * 范围专题图的分段数据
	 */
	public ThemeRangeItem[] items;

	/**
	 * 范围表达式，分段字段可以使用表达式定义。
	 */
	public String rangeExpression;

	/**
	 * 主题的渐变颜色类型
	 */
	public ColorGradientType colorGradientType;

	/**
	 * 范围专题图的精度
	 */
	public double precision;

    /**
     * 范围专题图构造函数
     */
    public ThemeRange() {
		this.type = ThemeType.RANGE;
	}

	public ThemeRange(ThemeRange rangeThemeInfo) {
		super(rangeThemeInfo);
		// The type is copied only when the source reports RANGE; for any other type this
		// assignment is skipped.
		if (ThemeType.RANGE.equals(rangeThemeInfo.type)) {
			this.type = rangeThemeInfo.type;
		}

		// A null items array stays null; otherwise the new array keeps the source length, and null
		// slots stay null.
		if (rangeThemeInfo.items != null) {
			items = new ThemeRangeItem[rangeThemeInfo.items.length];
			for (int i = 0; i < items.length; i++) {
				if (rangeThemeInfo.items[i] != null) {
					items[i] = new ThemeRangeItem(rangeThemeInfo.items[i]);
				}
			}
		}

		this.rangeExpression = rangeThemeInfo.rangeExpression;
		this.rangeMode = rangeThemeInfo.rangeMode;
		this.rangeParameter = rangeThemeInfo.rangeParameter;
		this.colorGradientType = rangeThemeInfo.colorGradientType;
		this.precision = rangeThemeInfo.precision;

	}

	public boolean equals(Object obj) {
		if(obj == null) {
			return false;
		}
		else if(obj == this) {
			return true;
        } else if(!(obj instanceof ThemeRange)) {
			return false;
		}
		
        ThemeRange themeRange = (ThemeRange) obj;
		// EqualsBuilder compares the items arrays element by element through
		// ThemeRangeItem.equals, so order matters, and it compares the doubles by bit pattern, so
		// NaN matches NaN.
		return new EqualsBuilder().appendSuper(super.equals(obj))
				.append(this.rangeMode, themeRange.rangeMode)
				.append(this.rangeParameter, themeRange.rangeParameter)
				.append(this.items, themeRange.items)
				.append(this.rangeExpression, themeRange.rangeExpression)
				.append(this.colorGradientType, themeRange.colorGradientType)
				.append(this.precision, themeRange.precision)
				.isEquals();
	}

	public int hashCode() {
		HashCodeBuilder builder = new HashCodeBuilder(HASHCODE_INITIAL_NUMBER, HASHCODE_MULTIPLIER)
				.append(super.hashCode())
				.append(this.rangeParameter)
				.append(this.items)
				.append(this.rangeExpression)
				.append(this.precision);

		// Enums are hashed by name and only when set, because Enum.hashCode is identity-based and
		// the name gives the same value in every JVM run.
		if (this.rangeMode != null) {
			builder.append(this.rangeMode.name());
		}

		if (this.colorGradientType != null) {
			builder.append(this.colorGradientType.name());
		}


		return builder.toHashCode();
	}

	@Override
	public Theme copy() {
		return new ThemeRange(this);
	}

	/**
	 * 判断分段子项是否有效：子项非空、终点大于起点，且相邻分段首尾相接。
	 */
	public boolean isHavingValidItems() {
		boolean result = true;
		// A null or empty items array counts as invalid.
		if (this.items != null && this.items.length >= 1) {
			for (int i = 0; i < items.length; i++) {
				if (items[i] == null) {
					result = false;
					break;
				}
				// Each interval must have end strictly above start, so an item from 5 to 5 fails.
				if (items[i].end <= items[i].start) {
					result = false;
					break;
				}
				if (i > 0) {
					// Neighbouring items must touch, with start equal to the previous end within
					// 1e-10. Items [0,10] then [10,20] pass, while [0,10] then [10.5,20] fail, and
					// so do overlapping items such as [0,10] then [8,20].
					if (!(Math.abs(items[i].start - items[i - 1].end) < 1e-10)) {
						result = false;
						break;
					}
				}
			}
		} else {
			result = false;
		}
		return result;
	}
	
	
}
