/*
 * Writes a Point2D as "x,y", using String.valueOf on each coordinate, and parses that form back;
 * for example, (1.5, 2.0) becomes "1.5,2.0".
 */
package com.torrerio.iobjects.processes.convertor;

import com.torrerio.data.Point2D;
import com.torrerio.iobjects.common.convertor.TargetStringConvertor;

/**
 * Point2D 转换器
 */
public class Point2DStringConvertor extends TargetStringConvertor<Point2D> {

	@Override
	protected String internalValueTo(Point2D point2D) {
		if (point2D == null) {
			return "";
		}
		String strX = String.valueOf(point2D.getX());
		String strY = String.valueOf(point2D.getY());
		return strX + "," + strY;
	}

	@Override
	protected Point2D internalValueOf(String text) {
        // Empty text yields null.
        if (text.isEmpty()){
            return null;
        }
		// Pieces after the second are ignored. Fewer than two pieces make the index access throw
		// ArrayIndexOutOfBoundsException, and a piece that is not a number makes Double.valueOf
		// throw NumberFormatException.
		String[] strPoint2Ds = text.split(",");
		double dbX = Double.valueOf(strPoint2Ds[0]);
		double dbY = Double.valueOf(strPoint2Ds[1]);

		// 生成Point2D对象
		return new Point2D(dbX, dbY);
	}

	@Override
	public Class<Point2D> getSourceType() {
		return Point2D.class;
	}
}
