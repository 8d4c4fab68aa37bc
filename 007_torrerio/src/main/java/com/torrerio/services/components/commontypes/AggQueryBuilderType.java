package com.torrerio.services.components.commontypes;

/**
 * 聚合搜索 QueryBuilder 类型枚举
 * 
 * @see AggQueryBuilderMatchAllQueryParameter
 * @see AggQueryBuilderGeoBoundingBoxQueryParameter
 */
public enum AggQueryBuilderType {
	/**
	 * The only type, so type() can assign nothing else besides null.
	 */
	geo_bounding_box
}
