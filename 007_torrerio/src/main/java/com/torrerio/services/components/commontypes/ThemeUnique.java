/*
 * Describes a unique-value thematic map as a Theme that maps distinct string values to item
 * styles, with a default style and expressions for marker angle and size. The copy constructor and
 * copy() rebuild the default style and each non-null item. equals and hashCode add this class's
 * fields to the superclass result. isHavingValidItems requires a non-empty items array whose
 * entries and values are all non-null and all different from each other.
 */
package com.torrerio.services.components.commontypes;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class ThemeUnique extends Theme {

	private static final long serialVersionUID = -6484692938268185280L;

	/**
	 * Odd seed and multiplier for HashCodeBuilder, different from the ones the range theme uses.
	 */
	private static final int HASHCODE_INITIAL_NUMBER = 0xf1;	// init = 241
	private static final int HASHCODE_MULTIPLIER     = 0xf3;	// multiplier = 243

	/**
	 * 独立值专题图子项信息
	 */
	public ThemeUniqueItem[] items;

	/**
	 * 独立值专题图独立表达式
	 */
	public String uniqueExpression;

    /**
    * 根据表达式设置的角度.
    */
    public String customMarkerAngleExpression;

    /**
     * 独立值专题图的默认风格
     */
    public Style defaultStyle;

	/**
	 * 颜色渐变模式
	 */
	public ColorGradientType colorGradientType;

	/**
	 * 根据表达式设置的大小.
	 */
	public String customMarkerSizeExpression;

    /**
     * ThemeUnique构造函数
     */
    public ThemeUnique() {
		this.type = ThemeType.UNIQUE;
	}

    /**
     * ThemeUnique复制构造函数
     * 
     * @param value 需要复制的ThemeUnique实例
     */
	public ThemeUnique(ThemeUnique value) {
		super(value);
		// The type is assigned only when the source reports UNIQUE; for any other type this step
		// is skipped.
		if (ThemeType.UNIQUE.equals(value.type)) {
			this.type = value.type;
		}

		// A new Style is built from the source default style; a null one leaves the field null.
		if (value.defaultStyle != null) {
			this.defaultStyle = new Style(value.defaultStyle);
		}

		// The copied array keeps the source length, and null slots are left null.
		if (value.items != null) {
			this.items = new ThemeUniqueItem[value.items.length];
			for (int i = 0; i < value.items.length; i++) {
				if (value.items[i] != null) {
					items[i] = new ThemeUniqueItem(value.items[i]);
				}
			}
		}

		this.uniqueExpression = value.uniqueExpression;
		this.colorGradientType = value.colorGradientType;
		this.customMarkerAngleExpression = value.customMarkerAngleExpression;
		this.customMarkerSizeExpression = value.customMarkerSizeExpression;

	}

	/**
	 * 判读当前独立值专题图对象与输入的参数obj是否相等
	 */
	@Override
	public boolean equals(Object obj) {
		if(obj == null) {
			return false;
		}
		else if(obj == this) {
			return true;
        } else if(!(obj instanceof ThemeUnique)) {
			return false;
		}
		
		ThemeUnique themeUnique = (ThemeUnique) obj;
		// Items are compared element by element through ThemeUniqueItem.equals, so the same items
		// in a different order are not equal.
		return new EqualsBuilder().appendSuper(super.equals(obj))
				.append(this.items, themeUnique.items)
				.append(this.uniqueExpression, themeUnique.uniqueExpression)
				.append(this.defaultStyle, themeUnique.defaultStyle)
				.append(this.colorGradientType, themeUnique.colorGradientType)
				.append(this.customMarkerAngleExpression, themeUnique.customMarkerAngleExpression)
				.append(this.customMarkerSizeExpression, themeUnique.customMarkerSizeExpression)
				.isEquals();
	}

	/**
	 * 判断子项是否有效：子项及其值非空，且各子项的值互不重复。
	 */
	public boolean isHavingValidItems() {
		boolean result = true;
		// A null or empty array counts as invalid.
		if (items != null && items.length > 0) {

			int length = items.length;
			// This local list shadows the field, which is why the array is read through this.items
			// below. It collects each value seen so far.
			List<String> items = new ArrayList<>();
			for (int i = 0; i < length; i++) {
				ThemeUniqueItem item = this.items[i];

				// A null item or a null value ends the check at once with false.
				if (item == null) {
					return false;
				}

				if (item.unique == null) {
					return false;
				}
				boolean sameResult = false;
				// Each value is compared with every earlier one using String.equals. For the
				// values a, b, a, the third item finds a match and the result is false.
				for (int j = 0; j < items.size(); j++) {
					if (item.unique.equals(items.get(j))) {
						sameResult = true;
						break;
					}
				}
				if (sameResult) {
					result = false;
					break;
				}
				items.add(item.unique);
			}
		} else {
			result = false;
		}
		return result;
	}

	public int hashCode() {
		HashCodeBuilder builder = new HashCodeBuilder(HASHCODE_INITIAL_NUMBER, HASHCODE_MULTIPLIER)
				.append(super.hashCode())
				.append(this.items)
				.append(this.uniqueExpression)
				.append(this.defaultStyle)
				.append(this.customMarkerAngleExpression)
				.append(this.customMarkerSizeExpression);
		// The gradient type is hashed by name and only when set, so the hash stays the same across
		// JVM runs.
		if (this.colorGradientType != null) {
			builder.append(this.colorGradientType.name());
		}
		return builder.toHashCode();
	}

	@Override
	public Theme copy() {
		return new ThemeUnique(this);
	}

	
	
}
