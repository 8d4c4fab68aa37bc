package com.torrerio.services.components.commontypes;

import java.io.Serializable;

/**
 * 聚合搜索 QueryBuilder 参数基类<br>
 * 包含查询结果聚合的 QueryBuilder 的名称、类型等信息，在 AggQueryBuilderMatchAllQueryParameter 、AggQueryBuilderGeoBoundingBoxQueryParameter <br> 等 QueryBuilder 参数类中一般写作属性参数<br>
 * 
 * @see AggQueryBuilderMatchAllQueryParameter
 * @see AggQueryBuilderGeoBoundingBoxQueryParameter
 * @see {@link AggQueryBuilderType}
 */
public abstract class AggQueryBuilderParameter implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * QueryBuilder名称
	 */
	public String name;
	/**
	 * QueryBuilder类型
	 */
	public AggQueryBuilderType queryType;

	/**
	 * Fluent setters return this so calls chain. The declared type is the abstract base, so
	 * subclass members need a cast after chaining.
	 */
	public AggQueryBuilderParameter name(String name) {
		this.name = name;
		return this;
	}

	public AggQueryBuilderParameter type(AggQueryBuilderType type) {
		this.queryType = type;
		return this;
	}
}
