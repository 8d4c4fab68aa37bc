/*
 * Abstract base for aggregation settings: a name that defaults to an empty string, an aggregation
 * type and the field to aggregate on, each with a chaining setter and a getter.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;

public abstract class AggregationParameter implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * 聚合名称
	 */
	public String aggName = "";
	/**
	 * 聚合类型，对应AggregationType的取值
	 */
	public AggregationType aggType;
	/**
	 * 聚合字段名
	 */
	public String aggFieldName;

	/**
	 * Setters return this for chaining, typed as the base class, so a chain can continue only with
	 * base-class methods.
	 */
	public AggregationParameter aggName(String aggName) {
		this.aggName = aggName;
		return this;
	}

	public AggregationParameter aggType(AggregationType type) {
		this.aggType = type;
		return this;
	}

	public AggregationParameter aggFieldName(String aggFieldName) {
		this.aggFieldName = aggFieldName;
		return this;
	}

	public String getAggName() {
		return aggName;
	}

	public AggregationType getAggType() {
		return aggType;
	}
	
	public String getAggFieldName() {
		return aggFieldName;
	}
}
