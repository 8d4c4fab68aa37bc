/*
 * A Bucket from geohash grid aggregation that also holds the cell's center point.
 */
package com.torrerio.services.components.commontypes;

/**
 * @Description： 地理格网(geohash grid)分桶结果。
 */
public class GeoHashGridBucket extends Bucket {

	private static final long serialVersionUID = 1L;

	/**
	 * 格网中心点坐标。
	 */
	public Point2D point;

}
