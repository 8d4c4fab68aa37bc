package com.torrerio.data;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): a 4x4 transformation matrix,
 * row-major, applied to row vectors (see Vector3D.multiply).
 */
public class Matrix {

    private final double[] values;

    public Matrix() {
        this(new double[] { 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1 });
    }

    public Matrix(double[] values) {
        if (values == null || values.length != 16) {
            throw new IllegalArgumentException(InternalResource.loadString("values", "Global_ArgumentOutOfRange", "data_resources"));
        }
        this.values = values.clone();
    }

    public double[] getArrayValue() {
        return values.clone();
    }

    /**
     * The rotation by angle degrees about the axis through the origin (right-handed).
     */
    public static Matrix computeRotateMatrix(double angle, Vector3D axis) {
        double len = Math.sqrt(axis.getX() * axis.getX() + axis.getY() * axis.getY() + axis.getZ() * axis.getZ());
        if (len == 0) {
            return new Matrix();
        }
        double x = axis.getX() / len, y = axis.getY() / len, z = axis.getZ() / len;
        double r = Math.toRadians(angle), c = Math.cos(r), s = Math.sin(r), t = 1 - c;
        // row-vector form: the transpose of the column-vector rotation matrix
        return new Matrix(new double[] { t * x * x + c, t * x * y + s * z, t * x * z - s * y, 0,
                t * x * y - s * z, t * y * y + c, t * y * z + s * x, 0,
                t * x * z + s * y, t * y * z - s * x, t * z * z + c, 0,
                0, 0, 0, 1 });
    }
}
