/*
 * Holds the point, line, polygon and text style lists as string arrays, with a copy constructor
 * and value-based equality over all four.
 */
package com.torrerio.services.wms;

import java.io.Serializable;
import java.util.Arrays;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * 符号配置信息。
 */
public class SLDConfig implements Serializable {
	
	private static final long serialVersionUID = 0x00003L;
	/**
	 * 使用的点符号的配置信息。
	 */
	public String[] pointStyles;
	
	/**
	 * 使用的线符号的配置信息。
	 */
	public String[] lineStyles;
	
	/**
	 * 使用的面符号的配置信息。
	 */
	public String[] polygonStyles;
	
	/**
	 * 使用的文本符号的配置信息。
	 */
	public String[] textStyles;
	
	public SLDConfig() {
	}
	
	/**
	 * <p>构造函数。</p>
	 * @param sld 配置信息。
	 */
	public SLDConfig(SLDConfig sld) {
		// Each non-null array gets its own copy, so changes to one config's arrays do not reach
		// the other. Null arrays stay null, and a null sld throws NullPointerException.
		if (sld.pointStyles != null) {
			this.pointStyles = Arrays.copyOf(sld.pointStyles, sld.pointStyles.length);
		}
		if (sld.lineStyles != null) {
			this.lineStyles = Arrays.copyOf(sld.lineStyles, sld.lineStyles.length);
		}
		if (sld.polygonStyles != null) {
			this.polygonStyles = Arrays.copyOf(sld.polygonStyles, sld.polygonStyles.length);
		}
		if (sld.textStyles != null) {
			this.textStyles = Arrays.copyOf(sld.textStyles, sld.textStyles.length);
		}
	}

	/**
     * 返回此 SLDConfig 实例的哈希码。
     * @return 此 SLDConfig 实例的哈希码。 
     */
	@Override
	public final int hashCode() {
		// HashCodeBuilder requires odd seeds such as 101 and 103. Both builders compare arrays
		// element by element, so configs with equal contents hash and compare equal.
		return new HashCodeBuilder(101, 103)
			.append(pointStyles)
			.append(lineStyles)
			.append(polygonStyles)
			.append(textStyles)
			.toHashCode();
	}
	
	/**
     * 判断此 SLDConfig 实例与指定的对象是否相等。
     * @param obj 指定的需要判断相等的对象。
     * @return 如果相等返回 true，否则返回 false。
     */
	@Override
	public final boolean equals(Object obj) {
		if (obj == null) {
			return false;
		}
		// instanceof lets a subclass instance compare equal to an SLDConfig with the same arrays.
		if (!(obj instanceof SLDConfig)) {
			return false;
		}
		SLDConfig sld = (SLDConfig) obj;
		return new EqualsBuilder().append(this.pointStyles, sld.pointStyles)
				.append(this.lineStyles, sld.lineStyles)
				.append(this.polygonStyles, sld.polygonStyles)
				.append(this.textStyles, sld.textStyles)
				.isEquals();
	}
}
