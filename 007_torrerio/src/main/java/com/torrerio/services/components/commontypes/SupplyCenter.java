/*
 * Holds one supply point as a node ID, a maximum cost, a resource value marked deprecated and a
 * center type. Its constructors set or copy these four fields, and equals and hashCode are built
 * over all four. Every field is public, so instances are plain mutable values.
 */
package com.torrerio.services.components.commontypes;

import com.torrerio.services.components.commontypes.util.ResourceManager;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * 供给中心。
 * 
 */
public class SupplyCenter implements Serializable {
	private static final long serialVersionUID = 2277736557323182108L;
	private static final ResourceManager resource = ResourceManager.getCommontypesResource();
	/**
	 * 供给中心结点 ID。
	 */
	public int nodeID;
	/**
	 * 供给中心能供给的最大开销。
	 */
	public double maxWeight;
	/**
	 * 供给资源表达式。
	 */
	@Deprecated
	public double resourceValue;
	/**
	 * 供给中心类型。
	 */
	public SupplyCenterType type;

	/**
	 * 默认构造函数。
	 */
	public SupplyCenter() {

	}

	/**
	 * 带参构造函数。
	 * 
	 * @param nodeID
	 *            结点 ID。
	 * @param maxWeight
	 *            最大开销。
	 * @param resourceValue
	 *            供给资源表达式。
	 * @param type
	 *            供给中心类型。
	 */
	public SupplyCenter(int nodeID, double maxWeight, double resourceValue, SupplyCenterType type) {
		this.nodeID = nodeID;
		this.maxWeight = maxWeight;
		// The deprecated resourceValue is still set here and still takes part in equals and
		// hashCode, so two centers that differ only in it are unequal.
		this.resourceValue = resourceValue;
		this.type = type;
	}

	/**
	 * 复制构造函数。
	 * 
	 * @param supplyCenter
	 *            供给中心。
	 */
	public SupplyCenter(SupplyCenter supplyCenter) {
		// The copy goes field by field; type is copied as a reference rather than duplicated.
		if (supplyCenter != null) {
			this.nodeID = supplyCenter.nodeID;
			this.maxWeight = supplyCenter.maxWeight;
			this.resourceValue = supplyCenter.resourceValue;
			this.type = supplyCenter.type;
		} else {
			throw new IllegalArgumentException(resource.getMessage("constructor.argument.null",
					SupplyCenter.class.getName()));
		}
	}

	/**
	 * 获取当前 SupplyCenter 对象的 hash 值。
	 * 
	 * @return 当前 SupplyCenter 对象的 hash 值。
	 */
	@Override
	public int hashCode() {
		// Both seeds are odd, as HashCodeBuilder requires.
		int prime1 = 1129;
		int prime2 = 1131;
		HashCodeBuilder hashCodeBuilder = new HashCodeBuilder(prime1, prime2);
		hashCodeBuilder.append(this.nodeID);
		hashCodeBuilder.append(this.maxWeight);
		hashCodeBuilder.append(this.resourceValue);
		hashCodeBuilder.append(this.type);
		return hashCodeBuilder.toHashCode();
	}

	/**
	 * 比较两个 SupplyCenter 对象是否相等。
	 * 
	 * @param obj
	 *            被比较的对象。
	 * @return 如果相等，返回 true，否则返回 false。
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj == this) {
			return true;
		}
		// The superclass is Object, so the first part is true. The instanceof test rejects null
		// and foreign types before the cast, so equalTo never receives null.
		return ((SupplyCenter.class.getSuperclass().equals(Object.class) || super.equals(obj))
				&& obj instanceof SupplyCenter && equalTo((SupplyCenter) obj));
	}

	private boolean equalTo(SupplyCenter obj) {
		EqualsBuilder equalsBuilder = new EqualsBuilder();
		equalsBuilder.append(this.nodeID, obj.nodeID);
		// Doubles are compared by bit pattern, so NaN equals NaN while 0.0 and -0.0 differ.
		equalsBuilder.append(this.maxWeight, obj.maxWeight);
		equalsBuilder.append(this.resourceValue, obj.resourceValue);
		// type is compared with its own equals, and two null types match.
		equalsBuilder.append(this.type, obj.type);
		return equalsBuilder.isEquals();
	}
}
