/*
 * Extends Feature with the figures of one supply allocation: allocated and average amounts, a
 * demand count, total cost, the resource value, the center type, the node ID and the maximum cost.
 * The copy constructor hands the source to Feature's copy constructor and then copies these eight
 * fields. equals and hashCode combine Feature's own result with the same eight fields.
 */
package com.torrerio.services.components.commontypes;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * 资源分配服务结果 。 继承自（{@link Feature}），其中 geometry 为分配结果弧段，attribute 为属性字段。
 * 
 */

public class SupplyResult extends Feature {
	/**
	 * 序列号版本 ID。
	 */
	private static final long serialVersionUID = -5312445126963148214L;
	/**
	 * 实际分配资源。
	 */
	public double actualResourceValue;
	/**
	 * 平均成本。
	 */
	public double averageWeight;
	/**
	 * 每次资源消耗对应的结点数。
	 */
	public int demandCount;

	/**
	 * 总开销值。
	 */
	public double totalWeights;

	/**
	 * 供给资源表达式。
	 */
	public double resourceValue;

	/**
	 * 供给类型。
	 */
	public SupplyCenterType type;

	/** 供给中心结点 ID */
	public int nodeID;

	/** 供给中心最大开销 */
	public double maxWeight;

	/**
	 * 默认构造函数。
	 */
	public SupplyResult() {

	}

	/**
	 * 复制构造函数。
	 * 
	 * @param supplyResult
	 *            网络分析结果（{@link SupplyResult}）
	 */
	public SupplyResult(SupplyResult supplyResult) {
		// Feature's copy constructor handles the inherited state before the fields declared here
		// are set.
		super(supplyResult);
		this.actualResourceValue = supplyResult.actualResourceValue;
		this.averageWeight = supplyResult.averageWeight;
		this.demandCount = supplyResult.demandCount;
		this.totalWeights = supplyResult.totalWeights;
		this.resourceValue = supplyResult.resourceValue;
		this.type = supplyResult.type;
		this.nodeID = supplyResult.nodeID;
		this.maxWeight = supplyResult.maxWeight;
	}

	/**
	 * 判断当前对象与给定对象是否相等。
	 * 
	 * @return 如果相等，返回 true；如果不相等，返回 false。
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj == this) {
			return true;
		}
		// The superclass is Feature, not Object, so Feature.equals must also hold for the result
		// to be true. The instanceof test then rejects other types before the cast.
		return (SupplyResult.class.getSuperclass().equals(Object.class) || super.equals(obj))
				&& obj instanceof SupplyResult && equalTo((SupplyResult) obj);
	}

	private boolean equalTo(SupplyResult obj) {
		EqualsBuilder equalsBuilder = new EqualsBuilder();
		// Doubles compare by bit pattern, so NaN matches NaN and 0.0 differs from -0.0.
		equalsBuilder.append(actualResourceValue, obj.actualResourceValue);
		equalsBuilder.append(averageWeight, obj.averageWeight);
		equalsBuilder.append(demandCount, obj.demandCount);
		equalsBuilder.append(totalWeights, obj.totalWeights);
		equalsBuilder.append(resourceValue, obj.resourceValue);
		equalsBuilder.append(type, obj.type);
		equalsBuilder.append(nodeID, obj.nodeID);
		equalsBuilder.append(maxWeight, obj.maxWeight);
		return equalsBuilder.isEquals();
	}

	@Override
	public int hashCode() {
		// Both seeds are odd, as HashCodeBuilder requires.
		int prime1 = 1133;
		int prime2 = 1135;
		HashCodeBuilder hashCodeBuilder = new HashCodeBuilder(prime1, prime2);
		// Mixing in Feature's hash mirrors the Feature.equals check in equals, so inherited state
		// affects both results.
		hashCodeBuilder.append(super.hashCode());
		hashCodeBuilder.append(this.actualResourceValue);
		hashCodeBuilder.append(this.averageWeight);
		hashCodeBuilder.append(this.demandCount);
		hashCodeBuilder.append(this.totalWeights);
		hashCodeBuilder.append(this.resourceValue);
		hashCodeBuilder.append(this.type);
		hashCodeBuilder.append(this.nodeID);
		hashCodeBuilder.append(this.maxWeight);
		return hashCodeBuilder.toHashCode();
	}

}
