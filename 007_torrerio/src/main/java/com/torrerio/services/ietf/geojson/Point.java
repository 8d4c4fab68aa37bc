/*
 * Models a GeoJSON point, whose coordinates are one flat array of numbers; the constructor only
 * sets its type tag.
 */
package com.torrerio.services.ietf.geojson;

/**
 * Point类型支持GeoJSON规范。
 * 该类型有一个coordinates成员。每个点的坐标描述为一个单一的位置。
 * coordinates成员是一个数字的数组。大多数时候，数组的元素只有两个。第一个元素是以度为单位的经度。第二个元素是以度为单位的纬度。
 * 
 *
 */
public class Point extends Geometry<Point, double[]> {
	/**
	 * 构造函数：创建 Point 对象
	 */
	public Point() {
		this.type = GeoJSONType.Point;
	}
}
