/*
 * Holds one entry of a unique-value theme: the field value it matches, its visibility, caption and
 * style. The constructors reject input where every argument is null and build a new Style from any
 * given style. equals and hashCode use all four fields.
 */
package com.torrerio.services.components.commontypes;

import com.torrerio.services.components.commontypes.util.ResourceManager;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class ThemeUniqueItem implements Serializable {

	private static final long serialVersionUID = 3982508130139482777L;

	/**
	 * 该子项对应的单值。
	 */
	public String unique;

	/**
	 * 该专题子项是否可见
	 */
	public boolean visible;
	/**
	 *	独立值专题子项标题
	 */
	public String caption;

	/**
	 * 该专题子项的风格
	 */
	public Style style;

    /**
     * Supplies the message text for the IllegalArgumentException thrown by the constructors.
     */
    private static final ResourceManager resource = ResourceManager
			.getCommontypesResource();
	
	/**
	 * ThemeUniqueItem构造函数
	 */
	public ThemeUniqueItem() {
		visible = true;
	}
	/***
	 * ThemeUniqueItem构造函数
	 * 
	 * @param unique 字段唯一值
	 * @param style 用于指定独立值专题图中的某子项的风格
	 */
	
	public ThemeUniqueItem(String unique, Style style ){
		// Input is rejected only when both arguments are null, so a value without a style, or a
		// style without a value, is accepted.
		if(unique == null && style == null){
			throw new IllegalArgumentException(resource.getMessage("constructor.argument.null",        
                    ThemeUniqueItem.class.getName()));
		}
		this.unique = unique;
		if (style != null) {
			this.style = new Style(style);
		}
	}
	
	public ThemeUniqueItem(String unique, Style style, String caption ){
		// Throws only when all three arguments are null.
		if(unique == null && style == null && caption == null){
			throw new IllegalArgumentException(resource.getMessage("constructor.argument.null",        
                    ThemeUniqueItem.class.getName()));
		}
		this.unique = unique;
		this.caption = caption;
		if (style != null) {
			this.style = new Style(style);
		}
	}
	
    /**
     * ThemeUniqueItem复制构造函数
     */
	public ThemeUniqueItem(ThemeUniqueItem value) {
		// A null source throws IllegalArgumentException with the constructor.argument.null
		// message.
		if(value == null) {
			throw new IllegalArgumentException(resource.getMessage("constructor.argument.null",        
                    ThemeUniqueItem.class.getName()));
		}
		this.caption = value.caption;
		this.unique = value.unique;
		this.visible = value.visible;
		
		if (value.style != null) {
			this.style = new Style(value.style);
		}
	}
    
    /**
     * 判断obj和当前专题图子项的值是否相等。
     */
	@Override
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		} else if (obj == this) {
			return true;
		} else if (!(obj instanceof ThemeUniqueItem)) {
			return false;
		}

		ThemeUniqueItem themeUniqueItem = (ThemeUniqueItem) obj;
		// unique and caption are compared with String.equals, so differences in letter case or
		// spacing make two items unequal.
		return new EqualsBuilder().append(this.unique, themeUniqueItem.unique)
				.append(this.visible, themeUniqueItem.visible)
				.append(this.caption, themeUniqueItem.caption)
				.append(this.style, themeUniqueItem.style).isEquals();
	}
	
   /**
    * 重写hashCode函数
    */
	public int hashCode() {
		// Odd seed 0x91 and multiplier 0x93, as HashCodeBuilder requires. The appended fields
		// match those compared in equals.
		HashCodeBuilder builder = new HashCodeBuilder(0x91,0x93);
		return builder.append(this.unique)
				.append(this.visible)
				.append(this.caption)
				.append(this.style)
				.toHashCode();

	}

}
