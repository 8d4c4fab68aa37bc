package com.torrerio.data;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): a 3D vector.
 */
public class Vector3D extends Point3D {

    public Vector3D() {
    }

    public Vector3D(double x, double y, double z) {
        super(x, y, z);
    }

    public Vector3D(Point3D point) {
        super(point.getX(), point.getY(), point.getZ());
    }

    /** Transforms this vector in place by the matrix (row vector times matrix) and returns it. */
    public Vector3D multiply(Matrix matrix) {
        double[] m = matrix.getArrayValue();
        double x = getX(), y = getY(), z = getZ();
        double w = x * m[3] + y * m[7] + z * m[11] + m[15];
        if (w == 0) {
            w = 1;
        }
        setValue((x * m[0] + y * m[4] + z * m[8] + m[12]) / w, (x * m[1] + y * m[5] + z * m[9] + m[13]) / w,
                (x * m[2] + y * m[6] + z * m[10] + m[14]) / w);
        return this;
    }

    public Vector3D crossProduct(Vector3D v) {
        return new Vector3D(getY() * v.getZ() - getZ() * v.getY(), getZ() * v.getX() - getX() * v.getZ(),
                getX() * v.getY() - getY() * v.getX());
    }
}
