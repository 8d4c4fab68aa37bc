/*
 * Wraps a native Bezier curve defined by exactly four control points and held through a long
 * handle. Control points cross the native boundary as parallel X and Y arrays, plus an M array
 * only when getHasM is set. Every public method except the constructors checks for a zero handle
 * first. convertToLine produces a GeoLine around a new native object, and dispose frees this
 * curve's own native object.
 */
package com.torrerio.data;

public class GeoBezier3Curve extends Geometry {
    public GeoBezier3Curve() {
        setHandle(GeoBezier3CurveNative.jni_New(), true);
    }

    public GeoBezier3Curve(GeoBezier3Curve geoBCurve) {
        if (geoBCurve == null) {
            String message = InternalResource.loadString("GeoBezier3Curve",
                    "Global_ArgumentNull", "data_resources");
            // A null source throws NullPointerException, but a disposed one throws
            // IllegalArgumentException.
            throw new NullPointerException(message);
        }
        long handle = InternalHandleDisposable.getHandle(geoBCurve);

        if (handle == 0) {
            String message = InternalResource.loadString("GeoBezier3Curve",
                    "Handle_ObjectHasBeenDisposed", "data_resources");
            throw new IllegalArgumentException(message);
        }

        // Unlike the cylinder's clone, jni_Clone returns a fresh native handle, which this
        // instance then owns.
        this.setHandle(GeoBezier3CurveNative.jni_Clone(handle), true);
        InternalHandleDisposable.makeSureNativeObjectLive(geoBCurve);
    }

    public GeoBezier3Curve(Point2Ds controlPoints) {
        int pointCount = controlPoints.getCount();
        // Any count other than four, such as three or five points, is rejected before native
        // memory is allocated. A null argument fails on getCount with NullPointerException.
        if(pointCount != 4){
            String message = InternalResource.loadString("controlPoints",
                    "GeoBezier3Curve_ControlPointsMustBeFour", "data_resources");
            throw new IllegalArgumentException(message);
        }
        double[] ptsX = new double[pointCount];
        double[] ptsY = new double[pointCount];
        for (int i = 0; i < pointCount; i++) {
            ptsX[i] = controlPoints.getItem(i).getX();
            ptsY[i] = controlPoints.getItem(i).getY();
        }
        // This constructor never sends M values, whatever M the given points carry.
        setHandle(GeoBezier3CurveNative.jni_New2(ptsX, ptsY), true);
    }

    public GeoBezier3Curve(Point2Ds controlPoints, boolean bHasM) {
        // The order matters: this() creates the native object, and setHasM must come before
        // setControlPoints because setControlPoints uses getHasM to decide whether to allocate and
        // send the M array.
        this();
        this.setHasM(bHasM);
        setControlPoints(controlPoints);
    }

    GeoBezier3Curve(long handle) {
        // Wraps a handle created elsewhere with the flag set to false. convertToLine calls
        // setIsDisposable(true) on such a wrapper afterwards.
        this.setHandle(handle, false);
    }

    public double getLength() {
        if (this.getHandle() == 0) {
            String message = InternalResource.loadString("getLength()",
                    "Handle_ObjectHasBeenDisposed", "data_resources");
            throw new IllegalStateException(message);
        }
        return GeoBezier3CurveNative.jni_GetLength(this.getHandle());
    }

    public Point2Ds getControlPoints() {
        if (this.getHandle() == 0) {
            String message = InternalResource.loadString("getControlPoints()",
                    "Handle_ObjectHasBeenDisposed", "data_resources");
            throw new IllegalStateException(message);
        }
        // The array size comes from the native side rather than being fixed at four.
        int pointCount = GeoBezier3CurveNative.jni_GetPartPointCount(getHandle());
        double[] ptsX = new double[pointCount];
        double[] ptsY = new double[pointCount];
        // ptsM stays null when the curve has no M, and jni_GetControlPoints receives that null.
        double[] ptsM = null;
        if(this.getHasM()){
            ptsM = new double[pointCount];
        }
        // The native call fills the caller-allocated arrays in place.
        GeoBezier3CurveNative.jni_GetControlPoints(this.getHandle(), ptsX, ptsY, ptsM);
        Point2Ds point2Ds = new Point2Ds();
        for (int i = 0; i < pointCount; i++) {
            Point2D point2D = new Point2D(ptsX[i], ptsY[i]);
            if(this.getHasM() && ptsM != null){
                point2D.setM(ptsM[i]);
            }
            point2Ds.add(point2D);
        }
        return point2Ds;
    }

    public void setControlPoints(Point2Ds controlPoints) {
        if (this.getHandle() == 0) {
            String message = InternalResource.loadString("setControlPoints(Point2Ds controlPoints)",
                    "Handle_ObjectHasBeenDisposed", "data_resources");
            throw new IllegalStateException(message);
        }
        int pointCount = controlPoints.getCount();
        if(pointCount != 4){
            String message = InternalResource.loadString("controlPoints",
                    "GeoBezier3Curve_ControlPointsMustBeFour", "data_resources");
            throw new IllegalArgumentException(message);
        }
        double[] ptsX = new double[pointCount];
        double[] ptsY = new double[pointCount];
        double[] ptsM = null;
        if(this.getHasM()){
            ptsM = new double[pointCount];
        }
        // ptsY.length equals pointCount, which at this point is always four.
        for (int i = 0; i < ptsY.length; i++) {
            ptsX[i] = controlPoints.getItem(i).getX();
            ptsY[i] = controlPoints.getItem(i).getY();
            if(this.getHasM() && ptsM != null){
                ptsM[i] = controlPoints.getItem(i).getM();
            }
        }
        GeoBezier3CurveNative.jni_SetControlPoints(this.getHandle(), ptsX, ptsY, ptsM);
    }

    public GeoLine convertToLine(int pointCountPerSegment) {
        if (this.getHandle() == 0) {
            String message = InternalResource.loadString("convertToLine(int segmentCount)",
                    "Handle_ObjectHasBeenDisposed", "data_resources");
            throw new IllegalStateException(message);
        }
        // pointCountPerSegment is passed to the native parameter named segmentCount.
        long handle = GeoBezier3CurveNative.jni_ConvertToLine(this.getHandle(), pointCountPerSegment);
        GeoLine geoLine = null;
        // A zero handle from the native side makes this method return null instead of an empty
        // line.
        if (handle != 0) {
            geoLine = new GeoLine(handle);
            // The new native line belongs to the caller, and marking it disposable lets the caller
            // free it with dispose.
            geoLine.setIsDisposable(true);
        }
        return geoLine;
    }

    @Override
    public Geometry clone() {
        if (this.getHandle() == 0) {
            String message = InternalResource.loadString("clone()",
                    "Handle_ObjectHasBeenDisposed", "data_resources");
            throw new IllegalStateException(message);
        }
        GeoBezier3Curve geoBezier3Curve = new GeoBezier3Curve(this);
        return geoBezier3Curve;
    }

    //释放本地对象内存
    @Override
    public void dispose() {
        // As in the cylinder class, this check runs before the handle check.
        if (!this.getIsDisposable()) {
            String message = InternalResource.loadString("dispose()",
                    "Handle_UndisposableObject", "data_resources");
            throw new UnsupportedOperationException(message);
        }

        if (getHandle() != 0) {
            GeoBezier3CurveNative.jni_Delete(this.getHandle());
            this.setHandle(0);// 清空本地对象指针
            this.clearHandle();
        }
    }

    //清除句柄
    @Override
    protected void clearHandle() {
        super.clearHandle();
    }
}
