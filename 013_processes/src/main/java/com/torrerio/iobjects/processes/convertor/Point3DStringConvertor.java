/*
 * Writes a Point3D as "x,y,z", using String.valueOf on each coordinate, and parses that form back;
 * for example, (1.0, 2.0, 3.5) becomes "1.0,2.0,3.5".
 */
package com.torrerio.iobjects.processes.convertor;

import com.torrerio.data.Point3D;
import com.torrerio.iobjects.common.convertor.TargetStringConvertor;

/**
 * Point3D 转换器
 */
public class Point3DStringConvertor extends TargetStringConvertor<Point3D> {

	@Override
	protected String internalValueTo(Point3D point3D) {
		if (point3D == null) {
			return "";
		}

		String strX = String.valueOf(point3D.getX());
		String strY = String.valueOf(point3D.getY());
		String strZ = String.valueOf(point3D.getZ());

		return strX + "," + strY + "," + strZ;
	}

	@Override
	protected Point3D internalValueOf(String text) {

        // Empty text yields null.
        if (text.isEmpty()){
            return null;
        }

		// Only the first three comma-separated pieces are used; fewer than three throw
		// ArrayIndexOutOfBoundsException.
		String[] p3dArr = text.split(",");
		double dbX = Double.valueOf(p3dArr[0]);
		double dbY = Double.valueOf(p3dArr[1]);
		double dbZ = Double.valueOf(p3dArr[2]);

		return new Point3D(dbX, dbY, dbZ);
	}

	@Override
	public Class<Point3D> getSourceType() {
		return Point3D.class;
	}
}
