/*
 * Names a 3D weight field and the fields holding the forward and reverse cost of each sub-segment,
 * used to compute cost in 3D network analysis. It has only the implicit no-argument constructor,
 * and equality and hashing cover all three names.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * <p> ClassName: WeightFieldInfo3D </p>
 * <p> Description: 3D 阻力字段信息类：设置阻力字段的名称，用于 3D 网络分析时计算耗费。
  */
public class WeightFieldInfo3D implements Serializable {
	
	private static final long serialVersionUID = -8180842316180493454L;
	/**
	 * 名称：3D 阻力字段名称。
	 */
	public String name;
	/**
	 * 阻力字段名：子线段正向阻力字段名。
	 */
	public String ftWeightField; 
	/**
	 * 阻力字段名：子线段反向阻力字段名。
	 */
	public String tfWeightField;

	@Override
	public boolean equals(Object obj) {
		// The instanceof test is false for null, so this single test also covers a null argument.
		if (!(obj instanceof WeightFieldInfo3D)) {
			return false;
		}
		if (obj == this) {
			return true;
		}
		WeightFieldInfo3D info = (WeightFieldInfo3D) obj;
		EqualsBuilder builder = new EqualsBuilder();
		builder.append(this.name, info.name);
		builder.append(this.ftWeightField, info.ftWeightField);
		builder.append(this.tfWeightField, info.tfWeightField);
		return builder.isEquals();
	}

	@Override
	public int hashCode() {
		// 1193 and 1195 are both odd, which HashCodeBuilder requires.
		HashCodeBuilder builder = new HashCodeBuilder(1193, 1195);
		builder.append(this.name);
		builder.append(this.ftWeightField);
		builder.append(this.tfWeightField);
		return builder.toHashCode();
	}

	
}
