/*
 * Describes a feature query. A shared base carries the returned fields, a result limit, an
 * inclusive index range, geometry and output flags, a target projection and aggregation settings.
 * Five nested subclasses each fix the query type through the base constructor and add their own
 * criteria: ids, a QueryParameter, a rectangle, a geometry with a buffer distance, or a geometry
 * with a spatial mode. Each subclass answers datasetName and setDatasetName; four use their own
 * field and SQLParameters uses its queryParam. The type field is transient, so it is set only by
 * construction and is not written when an instance is serialized.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;

import org.apache.commons.lang3.StringUtils;

/**
 * 查询功能的查询参数抽象类，包括返回要素属性的起止索引，返回要素的总数上限等信息。
 * 
 */
public abstract class GetFeatureParameters implements Serializable {
	/**
	 * 序列化版本标识符。
	 */
	private static final long serialVersionUID = 7805744111810291611L;

	/**
	 * 服务器端查询类型。
	 */
	public final transient Type type;
    
	/**
	 * 查询结果包含的字段。
	 */
	public String[] fields;
	/**
	 * 查询结果数限制。<br>
	 * 如果 {@link #maxFeatures} = -1， 查询结果不受限; <br>
	 * <br>
	 * 如果 {@link #maxFeatures} > 0, 限制查询结果数.
	 */
	public int maxFeatures = -1;

	/**
	 * 起始号数(包括该索引)，索引从0开始。
	 */
	public int fromIndex = 0;

	/**
	 * 终止号数（包括该索引）。
	 */
	public int toIndex = 0;
	
	/**
	 * 是否返回几何对象。
	 * <ul>
	 * <li> Ture： 返回几何对象。</li>
	 * <li> False： 不返回几何对象。</li>
	 * </ul>
	 */
	public boolean hasGeometry = true;

	/**
	 * 查询结果要素的目标空间参考系。
	 */
	public PrjCoordSys targetPrj;

	/**
	 * 数据源名称。
	 */
	public String datasourceName;
	
	/**
	 * 聚合参数。
	 */
	public AggregationParameter aggregations;
	
	/**
	 * 是否只返回要素。
	 */
	public  boolean returnFeaturesOnly = false;
	
	/**
	 * 是否只返回命中个数。
	 */
	public  boolean returnCountOnly = false;
	
	/**
	 * 是否只返回数据集信息。
	 */
	public  boolean returnDatasetInfoOnly = false;

	/**
	 * Returns the dataset the query targets; where the name is stored depends on the subclass.
	 */
	public abstract String datasetName();
	
	/**
	 * Every implementation ignores blank names, so a null, empty or whitespace-only argument
	 * leaves the current name unchanged.
	 */
	public abstract void setDatasetName(String datasetName);
	
	/**
	 * 构造方法。
	 * @param type {@link Type}枚举值。
	 */
	public GetFeatureParameters(Type type) {
		// Being final, type can only be fixed here. Because it is transient, Java deserialization
		// does not restore it and does not run this constructor, so a deserialized instance has
		// type null.
		this.type = type;
	}
	
	/**
	 * 服务器端查询类型，包括按ID查询，按SQL查询，按空间范围查询，按缓冲区查询，按几何对象查询。
	 */
	public enum Type {
		/**
		 * 按ID查询。
		 */
		ID,
		/**
		 * 按SQl条件查询。
		 */
		SQL,
		/**
		 * 按空间范围查询
		 */
		BOUNDS,
		
		/**
		 * 按缓冲区范围查询
		 */
		BUFFER,
		
		/**
		 * 按指定几何对象查询。
		 */
		SPATIAL
	}
	
	/**
	 * 根据ID数组参数查询要素。
	 */
	public static class IDParameters extends GetFeatureParameters {
		
		/**
		 * 序列化版本标识符。
		 */
		private static final long serialVersionUID = 3476384387111280872L;

		/**
		 * 要素 ID 数组。
		 * 每个 ID 索引所对应的数据集中的要素。
		 */
		public int[] ids;
		
		/**
		 * 字符串形式的要素 ID 数组。
		 */
		public String[] sIds;
		
		/**
		 * 查询的数据集的名字。
		 */
		public String datasetName;
		
		/**
		 * 构造方法。
		 */
		public IDParameters() {
			// Fixes the query type as ID.
			super(Type.ID);
		}

		@Override
		public String datasetName() {
			return this.datasetName;
		}
		
		@Override
		public void setDatasetName(String datasetName) {
			// isBlank is true for null, "" and "  ". So setDatasetName("  ") keeps the old name,
			// while a non-blank value such as "roads" replaces it.
			if(!StringUtils.isBlank(datasetName)){
				this.datasetName = datasetName;
			}
		}
		
	}
	
	/**
	 * 根据SQL查询条件查询要素。
	 */
	public static class SQLParameters extends GetFeatureParameters {
		
		/**
		 * 序列化版本标识符。
		 */
		private static final long serialVersionUID = 15974324243451628L;


		/**
		 * 查询条件。
		 */
		public QueryParameter queryParam;

		/**
		 * 构造方法。
		 */
		public SQLParameters() {
			super(GetFeatureParameters.Type.SQL);
		}

		/**
		 * @see GetFeatureParameters#datasetName()
		 */
		@Override
		public String datasetName() {
			// Reads the name from queryParam, which must be set first; otherwise this throws
			// NullPointerException.
			return this.queryParam.name;
		}

		/**
		 * @see GetFeatureParameters#setDatasetName(String)
		 */
		@Override
		public void setDatasetName(String datasetName) {
			if(!StringUtils.isBlank(datasetName)){
				// Writes into queryParam rather than into a field of this class, so queryParam
				// must be non-null before a non-blank name is passed.
				this.queryParam.name = datasetName;
			}
		}
	}
	
	/**
	 * 在数据集空间范围内查询要素。
	 */
	public static class BoundsParameters extends GetFeatureParameters {
		
		/**
		 * 序列化版本标识符。
		 */
		private static final long serialVersionUID = -6407723444215962517L;

		/**
		 * 查询的数据集的名字。
		 */
		public String datasetName;
		
		/**
		 * 矩形查询范围。
		 */
		public Rectangle2D bounds;
		
		/**
		 * 查询条件的几何对象的空间参考系。
		 */
		public PrjCoordSys sourcePrj;
		
		/**
		 * 属性过滤条件。
		 */
		public String attributeFilter;
		
		/**
		 * 构造方法。
		 */
		public BoundsParameters() {
			// Fixes the type as BOUNDS; bounds, sourcePrj and attributeFilter start out null.
			super(Type.BOUNDS);
		}

		@Override
		public String datasetName() {
			return this.datasetName;
		}

		@Override
		public void setDatasetName(String datasetName) {
			if(!StringUtils.isBlank(datasetName)){
				this.datasetName = datasetName;
			}
		}
	}
	
	/**
	 * 在数据集空间内按给定的几何对象的缓冲区查询要素。
	 */

	public static class BufferParameters extends GetFeatureParameters {

		/**
		 * 序列化版本标识符。
		 */
		private static final long serialVersionUID = -7272947981526126015L;

		/**
		 * 查询的数据集的名字。
		 */
		public String datasetName;
		
		/**
		 * 查询条件的几何对象。
		 */
		public Geometry geometry;
		
		/**
		 * 查询条件的几何对象缓冲区半径。
		 */
		public double bufferDistance;
		
		/**
		 * 属性过滤条件。
		 */
		public String attributeFilter;
		
		/**
		 * 构造方法。
		 */
		public BufferParameters() {
			// Fixes the type as BUFFER; bufferDistance starts at 0.0 and geometry starts out null.
			super(Type.BUFFER);
		}

		@Override
		public String datasetName() {
			return this.datasetName;
		}

		@Override
		public void setDatasetName(String datasetName) {
			if(!StringUtils.isBlank(datasetName)){
				this.datasetName = datasetName;
			}
		}
	}

	/**
	 * 在数据集空间内按给定的几何对象查询要素。
	 */

	public static class SpatialParameters extends GetFeatureParameters {

		/**
		 * 序列化版本标识符。
		 */
		private static final long serialVersionUID = -1967543703587659970L;

		/**
		 * 查询的数据集的名字。
		 */
		public String datasetName;
		/**
		 * 查询条件的几何对象。
		 */
		public Geometry geometry;

		/**
		 * 空间查询模式。该枚举值具体见 {@link SpatialQueryMode}。
		 */
		public SpatialQueryMode spatialQueryMode;

		/**
		 * 属性过滤条件。
		 */
		public String attributeFilter;


		/**
		 * 对返回的查询结果进行排序的 SQL 属性字段信息。
		 */

		public String orderBy;

		/**
		 * 构造方法。
		 */
		public SpatialParameters() {
			// Fixes the type as SPATIAL; spatialQueryMode and orderBy start out null.
			super(Type.SPATIAL);
		}

		@Override
		public String datasetName() {
			return this.datasetName;
		}

		@Override
		public void setDatasetName(String datasetName) {
			if(!StringUtils.isBlank(datasetName)){
				this.datasetName = datasetName;
			}
		}
	}
}
