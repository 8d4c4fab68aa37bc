/*
 * Carries the paging, bounding-box, time, attribute and sort criteria of a feature query as public
 * fields that the caller fills in. limit and offset default to 10 and 0. SortParameter compares by
 * name, order and field type, so equal sort keys behave alike in hashed collections.
 */
package com.torrerio.iportal.structureddata.commontypes;

import com.torrerio.iportal.web.commontypes.FieldType;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * <p>描述：检索要素时的过滤参数</p>
 * <p>功能：定义检索要素时过滤或排序所需参数属性</p>
 */
public class FeatureFilterParameter {

	/**
	 * 在分页的情况下，单个分页最少返回要素数量
	 */
	public static final Integer LIMIT_MIN = 1;
	/**
	 * 在分页的情况下，单个分页最多返回要素数量
	 */
	public static final Integer LIMIT_MAX = 10000;
	/**
	 * 单页限制数量
	 */
	public Integer limit = 10;
	/**
	 * 获取其要素起始索引-从0开始
	 */
	public Integer offset = 0;

	/** bbox bounding box 四个参数的顺序为 左下经度 左下纬度 右上经度 右上纬度**/
	public Double[] bbox;

	/** 使用时间过滤，时间格式为ISO格式 yyyy-MM-ddHH:mm:ss.fffZ **/
	public String datetime;

	/** 通过属性过滤，key为字段名，value为查询该字段时所要求的值 **/
	public Map<String, Object> filterProperties;

	/** 表中所有字段（含geometry） **/
	public List<Object> fieldInfos;

	/** 使用filterToSql 组件生成sql **/
	public String filterToSql;
	public String dataTableName;
	public Integer epsgCode;

	/**
	 * Null unless set; each entry names a field, its direction and its field type.
	 */
	public List<SortParameter> sortBy;
	
	public enum OrderType {
		ASC, //升序
		DESC //降序
	}
	
	public static class SortParameter {

		public String orderName;

		public OrderType orderType;

		public FieldType fieldType;

		public SortParameter(String orderName, OrderType orderType, FieldType fieldType) {
			this.orderName = orderName;
			this.orderType = orderType;
			this.fieldType = fieldType;
		}

		/**
		 * Leaves all three fields null, for code that fills them in afterwards.
		 */
		public SortParameter() {
		}

		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			// Uses getClass instead of instanceof, so an instance of a subclass never equals a
			// SortParameter.
			if (o == null || getClass() != o.getClass()) return false;

			SortParameter that = (SortParameter) o;

			return new EqualsBuilder()
					.append(orderName, that.orderName)
					.append(orderType, that.orderType)
					.append(fieldType, that.fieldType)
					.isEquals();
		}

		@Override
		public int hashCode() {
			// Hashes the same three fields that equals compares, so equal objects get equal hash
			// codes; HashCodeBuilder requires both seed numbers to be odd, as 17 and 37 are.
			return new HashCodeBuilder(17, 37)
					.append(orderName)
					.append(orderType)
					.append(fieldType)
					.toHashCode();
		}
	}
}
