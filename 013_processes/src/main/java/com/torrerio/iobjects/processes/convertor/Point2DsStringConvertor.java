/*
 * Writes Point2Ds as a JSON array of point objects using fastjson. It parses such an array back
 * into a new Point2Ds, adding the points in array order.
 */
package com.torrerio.iobjects.processes.convertor;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.serializer.PropertyFilter;
import com.torrerio.data.Point2D;
import com.torrerio.data.Point2Ds;
import com.torrerio.iobjects.common.convertor.TargetStringConvertor;
import com.torrerio.iobjects.common.utils.StringUtils;

import java.util.List;

/***
 *  Point2Ds 转换器
 *
 */
public class Point2DsStringConvertor extends TargetStringConvertor<Point2Ds> {

	@Override
	protected String internalValueTo(Point2Ds point2Ds) {
		if (point2Ds == null) {
			return "";
		}

		// The filter drops any bean property named "empty", so each point is written without it; a
		// point (1, 2) gives an object that holds its x and y getters' values.
		return JSONArray.toJSONString(point2Ds.toArray(), (PropertyFilter) (object,
				name, value) -> !"empty".equals(name));
	}

	@Override
	protected Point2Ds internalValueOf(String text) {
		Point2Ds point2Ds = new Point2Ds();
		// Null or empty text gives an empty Point2Ds, not null.
		if (StringUtils.isNullOrEmpty(text)) {
			return point2Ds;
		}

		List<Point2D> point2DArrayList = JSONArray.parseArray(text, Point2D.class);
		point2DArrayList.forEach(point2Ds::add);

		return point2Ds;
	}

	@Override
	public Class<Point2Ds> getSourceType() {
		return Point2Ds.class;
	}
}
