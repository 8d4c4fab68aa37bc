package com.torrerio.data;

import java.io.Serializable;

/**
 * <p>三维点对象，它定义了一个在三维空间上的点。
 */
public class Point3D implements Serializable {

	/**
	 * Kept fixed so serialized points stay readable while the fields are unchanged.
	 */
	private static final long serialVersionUID = -2363193838356327729L;
	/**
	 * 该点的 X 坐标。
	 */
	public double x;

	/**
	 * 该点的 Y 坐标。
	 */
	public double y;
	/**
	 * 该点的 Z 坐标。
	 */
	public double z;
	/**
	 * 该点的 M 坐标。
	 */
	public double m = Double.NaN;

	/**
	 * 获取表示空的三维点。
	 * @return 返回表示空的三维点。
	 */
	public static final Point3D getEMPTY() {
		// Returns a new object on each call, so test with isEmpty(), not ==.
		return new Point3D(-Double.MAX_VALUE, -Double.MAX_VALUE, -Double.MAX_VALUE);
	}

	/**
	 * 构造新的三维点。
	 */
	public Point3D() {
	}

	/**
	 * 构造新的三维点。
	 * 
	 * @param x 该点的 X 坐标。
	 * @param y 该点的 Y 坐标。
	 * @param z 该点的 Z 坐标。
	 */
	public Point3D(double x, double y, double z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	/**
	 * 构造新的三维点。
	 * 
	 * @param x 该点的 X 坐标。
	 * @param y 该点的 Y 坐标。
	 * @param z 该点的 Z 坐标。
	 * @param m 该点的 M 值。
	 */
	public Point3D(double x, double y, double z, double m) {
		this.x = x;
		this.y = y;
		this.z = z;
		this.m = m;
	}

	/**
	 * 构造新的三维点。
	 * 
	 * @param pt 三维点。
	 */
	public Point3D(Point3D pt) {
		// Copies M as well.
		this(pt.getX(), pt.getY(), pt.getZ(), pt.getM());
	}

	/**
	 * 获取点对象的 X 坐标。
	 * @return 返回该点的 X 坐标。
	 */
	public double getX() {
		return x;
	}

	/**
	 * 设置该点的 X 坐标。
	 * @param value 该点的 X 坐标。
	 */
	public void setX(double value) {
		this.x = value;
	}

	/**
	 * 获取点对象的 Y 坐标。
	 * @return 返回该点的 Y 坐标。
	 */
	public double getY() {
		return y;
	}

	/**
	 * 设置该点的 Y 坐标。
	 * @param value 该点的 Y 坐标。
	 */
	public void setY(double value) {
		this.y = value;
	}

	/**
	 * 获取点对象的 Z 坐标。
	 * @return 返回该点的 Z 坐标。
	 */
	public double getZ() {
		return z;
	}

	/**
	 * 设置该点的 Z 坐标。
	 * @param value 该点的 Z 坐标。
	 */
	public void setZ(double value) {
		this.z = value;
	}

	/**
	 * 设置该点的 M 坐标。
	 * @param value 该点的 M 坐标。
	 */
	public void setM(double value) {
		m = value;
	}

	/**
	 * 获取该点的 M 坐标。
	 * @return 返回该点的 M 坐标。
	 */
	public double getM() {
		return this.m;
	}

	/**
	 * 重新设置点的 X、Y、Z 坐标值。
	 * @param x 重新设置的 X 坐标值。
	 * @param y 重新设置的 Y 坐标值。
	 * @param z 重新设置的 Z 坐标值。
	 */
	public void setValue(double x, double y, double z) {
		// M is left unchanged.
		this.x = x;
		this.y = y;
		this.z = z;
	}

	/**
	 * 判断该点对象是否为 Empty 。<br/>
	 * <p>当 X、Y、Z 坐标值都为负的 Double 类型最大值时，则该点为 Empty 。Empty 的Point3D 用 Point3D.getEMPTY() 获得。
	 * @return boolean 为 true 表示该点对象为空值，否则表示为不空。
	 */
	public boolean isEmpty() {
		boolean b = false;
		// Compares X, Y and Z with -Double.MAX_VALUE within 1e-10 each. M is ignored.
		if (Toolkit.isZero(getX() - (-Double.MAX_VALUE), -1.0E-10, 1.0E-10)
				&& Toolkit.isZero(getY() - (-Double.MAX_VALUE), -1.0E-10, 1.0E-10)
				&& Toolkit.isZero(getZ() - (-Double.MAX_VALUE), -1.0E-10, 1.0E-10)) {
			b = true;
		}
		return b;
	}

	/**
	 * 确定点对象是否为零。<br/>
	 * <p>如果该点的 X、Y、Z 坐标都为零，则返回 true。
	 * @return boolean 为 true 表示该点为零，否则，表示不为零。
	 */
	public boolean isZero() {
		// M is ignored.
		return Toolkit.isZero(this.x) && Toolkit.isZero(this.y) && Toolkit.isZero(z);
	}

	/**
	 * 根据当前点对象创建它的副本。
	 * @return 返回该点对象的副本。
	 */
	public Point3D clone() {
		return new Point3D(this);
	}

	/**
	 * 对给定的三维点坐标向上取整，获取给定坐标大于或等于的最小整数坐标点。
	 * @param pt 给定的三维坐标。
	 * @return 返回给定坐标大于或等于的最小整数坐标点。
	 */
	public static Point3D ceiling(Point3D pt) {
		double x = Math.ceil(pt.getX());
		double y = Math.ceil(pt.getY());
		double z = Math.ceil(pt.getZ());
		// The result's M is NaN, so the source M is dropped. floor and round do the same.
		return new Point3D(x, y, z);
	}

	/**
	 * 对给定的三维点坐标向下取整，获取给定坐标小于或等于的最大整数坐标点。
	 * @param pt 给定的三维点坐标。
	 * @return 返回给定坐标小于或等于的最大整数坐标点。
	 */
	public static Point3D floor(Point3D pt) {
		double x = Math.floor(pt.getX());
		double y = Math.floor(pt.getY());
		double z = Math.floor(pt.getZ());
		return new Point3D(x, y, z);
	}

	/**
	 * 将三维点坐标加上给定的坐标差值。
	 * @param x 点的 X 坐标增加的差值。
	 * @param y 点的 Y 坐标增加的差值。
	 * @param z 点的 Z 坐标增加的差值。
	 */
	public void offset(double x, double y, double z) {
		this.x += x;
		this.y += y;
		this.z += z;
	}

	/**
	 * 对给定的三维点坐标进行四舍五入，保留整数值。
	 * @param pt 给定的三维点坐标。
	 * @return 返回四舍五入后的三维坐标点。
	 */
	public static Point3D round(Point3D pt) {
		// Math.round rounds halves upward: 2.5 gives 3 and -2.5 gives -2.
		double x = Math.round(pt.getX());
		double y = Math.round(pt.getY());
		double z = Math.round(pt.getZ());
		return new Point3D(x, y, z);
	}

	/**
	 * 获取点的三维坐标描述信息。
	 * @return 返回点的三维坐标描述信息。
	 */
	public String toString() {
		// M is left out.
		return "{X=" + this.x + ",Y=" + this.y + ",Z=" + this.z + "}";
	}

	/**
	 * 判断给定的点对象的值与当前的点对象的各个坐标值是否都相等。
	 * @param obj 要比较的点对象。
	 * @return 返回给定的点对象的值与当前的点对象的各个坐标是否相等。
	 */
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		}
		if (!(obj instanceof Point3D)) {
			return false;
		}
		Point3D tempPoint3D = (Point3D) obj;

		// A NaN M means no M value. Two points without M are equal on M, while one with M and one
		// without never are.
		if (Double.isNaN(tempPoint3D.m) || Double.isNaN(m)) {
			if (!Double.isNaN(tempPoint3D.m) || !Double.isNaN(m)) {
				return false;
			}
		} else if (!Toolkit.isZero(this.m - tempPoint3D.getM())) {
			return false;
		}

		return Toolkit.isZero(this.x - tempPoint3D.getX())
				&& Toolkit.isZero(this.y - tempPoint3D.getY())
				&& Toolkit.isZero(this.z - tempPoint3D.getZ());
	}

	/**
	 * 判断给定的点对象的值与当前的点对象的各个坐标值是否都相等。
	 * @param point3D 要比较的点对象。
	 * @return 返回给定的点对象的值与当前的点对象的各个坐标是否都相等。
	 */
	public boolean equals(Point3D point3D) {
		// This overload is chosen at compile time when the argument is typed Point3D. Collections
		// call equals(Object). Both apply the same rules.
		if (point3D == null) {
			return false;
		}
		if (Double.isNaN(point3D.m) || Double.isNaN(m)) {
			if (!Double.isNaN(point3D.m) || !Double.isNaN(m)) {
				return false;
			}
		} else if (!Toolkit.isZero(this.m - point3D.getM())) {
			return false;
		}
		return Toolkit.isZero(this.x - point3D.getX()) && Toolkit.isZero(this.y - point3D.getY())
				&& Toolkit.isZero(this.z - point3D.getZ());
	}

	/**
	 * 点的哈希码。
	 * @return 返回点的哈希码。
	 */
	public int hashCode() {
		long xl = Double.doubleToLongBits(getX());
		long yl = Double.doubleToLongBits(getY());
		long zl = Double.doubleToLongBits(getZ());
		long ml = Double.doubleToLongBits(getM());
		// Uses the exact bit patterns of all four values, including M.
		return (int) (xl ^ (yl << 13 | yl >> 19) ^ (zl << 26 | zl >> 6) ^ (ml << 29 | ml >> 19));
	}

}
