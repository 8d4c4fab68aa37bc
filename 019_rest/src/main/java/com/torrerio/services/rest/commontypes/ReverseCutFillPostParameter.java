/*
 * Carries the target volume, the fill-or-cut choice and an optional region for a reverse cut/fill
 * request, with a deep-copying copy constructor and value equality. equals and hashCode both use
 * the same three fields through the commons-lang builders, so equal objects hash alike.
 */
package com.torrerio.services.rest.commontypes;

import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.util.ResourceManager;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * <p>功能：表示名称：填挖方反算参数(公共) </p>
 * <p>
 * 表示描述：填挖方反算参数，包括目标体积、计算类型和有效计算区域。
 * </p>
 */
public class ReverseCutFillPostParameter implements Serializable {
	private static final long serialVersionUID = 5239516168564025819L;
	/**
	 * Supplies the localized message thrown when the copy constructor receives null.
	 */
	private static final ResourceManager resource = ResourceManager.getCommontypesResource();
	/**
	 * 表示名称：填挖方目标体积 </p>
	* <p>
	* 表示描述：填挖方反算的目标体积值。
	* </p>
	* <p>
	* 默认值：0
	* </p>
	 */
	public double volume;

	/**
	 * <p>表示名称：计算类型
	 * </p>
	 * <p>
	 * 表示描述：指定计算填方还是挖方。true表示计算填方，false表示计算挖方。
	 * </p>
	 * <p>
	 * 默认值：false
	 * </p>
	 */
	public boolean isFill;

	/**
	 * 表示名称：有效计算区域
	 * </p>
	 * <p>
	 * 表示描述：有效计算区域。
	 * </p>
	 * <p>
	 * 默认值：null
	 * </p>
	 */
	public Geometry validRegion;

	public ReverseCutFillPostParameter () {
		
	}
	
	/**
	 * 复制构造函数，通过传入的参数复制出一个新的ReverseCutFillPostParameter
	 * 
	 * @param reverseCutFillParameter
	 *            用于复制的参数
	 */
	public ReverseCutFillPostParameter (ReverseCutFillPostParameter reverseCutFillParameter) {
		if (reverseCutFillParameter == null) {
			throw new IllegalArgumentException(resource.getMessage("constructor.argument.null",
				ReverseCutFillPostParameter.class.getName()));
		}

		this.volume = reverseCutFillParameter.volume;
		this.isFill = reverseCutFillParameter.isFill;
		if (reverseCutFillParameter.validRegion != null) {
			// The region is copied through Geometry's own copy constructor so the two objects do
			// not share it; a null region stays null.
			this.validRegion = new Geometry(reverseCutFillParameter.validRegion);
		}
	}

	/**
	 * 判断两个ReverseCutFillPostParameter对象是否相等
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		}else if (obj==this){
			return true;
		}else if (!(obj instanceof ReverseCutFillPostParameter)) {
			return false;
		}		
		ReverseCutFillPostParameter reverseCutFillParam = (ReverseCutFillPostParameter)obj;
		// EqualsBuilder compares the doubles by bit pattern, so NaN equals NaN but 0.0 differs
		// from -0.0; validRegion is compared with Geometry.equals, and two null regions count as
		// equal.
		return new EqualsBuilder()
				.append(this.volume, reverseCutFillParam.volume)
				.append(this.isFill, reverseCutFillParam.isFill)
				.append(this.validRegion ,reverseCutFillParam.validRegion)
				.isEquals();
	}

	/**
	 * 计算ReverseCutFillPostParameter对象的hashCode
	 */
	@Override
	public int hashCode() {
		// HashCodeBuilder requires both numbers to be odd, as 1215 and 1217 are.
		HashCodeBuilder hcb = new HashCodeBuilder(1215, 1217);
		hcb.append(this.volume).append(this.isFill).append(this.validRegion);
		return hcb.toHashCode();
	}
	
}
