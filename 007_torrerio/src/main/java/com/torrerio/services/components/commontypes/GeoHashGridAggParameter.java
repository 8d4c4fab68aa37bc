package com.torrerio.services.components.commontypes;

/**
 *  @Description：  地理格网(GeoHash Grid)聚合参数。
 */
public class GeoHashGridAggParameter extends BucketAggParameter{

	private static final long serialVersionUID = 1L;

	/** 
	*
	* 构造函数。
	*
	*/
	public GeoHashGridAggParameter() {
		// Fixes the aggregation type at construction, so callers only set precision.
		super.aggType = AggregationType.geohash_grid;
	}
	/**
	 * 格网精度。
	 */
	public int precision;

	/**
	 * 设置格网精度。
	 * @param value 格网精度
	 * @return GeoHashGridAggParameter
	 */
	public GeoHashGridAggParameter precision(int value) {
		// Returns this so calls can be chained. If it is never called, precision stays 0.
		this.precision = value;
		return this;
	}

}
