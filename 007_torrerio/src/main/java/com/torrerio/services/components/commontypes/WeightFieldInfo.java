/*
 * Names the weight fields used as costs, forward and backward, together with their unit. The copy
 * constructor rejects null and then copies all four references. Equals hands the field comparison
 * to a private helper once the type test passes.
 */
package com.torrerio.services.components.commontypes;

import com.torrerio.services.components.commontypes.util.ResourceManager;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * <p> ClassName: WeightFieldInfo </p>
 * <p> Description: 阻力字段信息类。
  */
public class WeightFieldInfo implements Serializable {

	private static final long serialVersionUID = 6447321336528434547L;
	private static final ResourceManager resource = ResourceManager.getCommontypesResource();

	/**
	 * 阻力字段名称。
	 */
	public String name;
	/**
	 * 前向阻力字段名。
	 */
	public String forwardWeightField;	
	/**
	 * 后向阻力字段名。
	 */
	public String backWeightField;	
	/**
	 * 阻力字段单位。
	 */
	public Unit unit;
	

	public WeightFieldInfo() {
		
	}
	
	public WeightFieldInfo(WeightFieldInfo weightFieldInfo) {
		if (weightFieldInfo == null) {
			// The message comes from the commontypes resource bundle under
			// constructor.argument.null, with the class name filled in.
			throw new IllegalArgumentException(
					resource.getMessage("constructor.argument.null",
							WeightFieldInfo.class.getName()));
		}
		this.name = weightFieldInfo.name;
		this.forwardWeightField = weightFieldInfo.forwardWeightField;
		this.backWeightField = weightFieldInfo.backWeightField;
		this.unit = weightFieldInfo.unit;
	}


	@Override
	public boolean equals(Object obj) {
		if (obj == this) {
			return true;
		}
		// The superclass of WeightFieldInfo is Object, so the first test is always true and
		// super.equals is never reached. The instanceof test then rejects null and other types
		// before the cast.
		return (WeightFieldInfo.class.getSuperclass().equals(Object.class) || super
				.equals(obj)) && obj instanceof WeightFieldInfo
				&& equalTo((WeightFieldInfo) obj);
	}

	private boolean equalTo(WeightFieldInfo obj) {
		EqualsBuilder builder = new EqualsBuilder();
		builder.append(name, obj.name);
		builder.append(forwardWeightField, obj.forwardWeightField);
		builder.append(backWeightField, obj.backWeightField);
		builder.append(unit, obj.unit);
		return builder.isEquals();
	}

	@Override
	public int hashCode() {
		 // 1153 and 1155 are odd, as HashCodeBuilder requires.
		 HashCodeBuilder builder=new HashCodeBuilder(1153,1155);
	        builder.append(name);
	        builder.append(forwardWeightField);
	        builder.append(backWeightField);
	        builder.append(unit);        
	        return builder.toHashCode();
	}
}
