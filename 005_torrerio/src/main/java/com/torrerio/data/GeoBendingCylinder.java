/*
 * Wraps a native bending-cylinder solid that lives outside the Java heap and is reached through a
 * long handle. Constructors obtain that handle from GeoBendingCylinderNative, either empty, from a
 * position, radius, length and angle, or as a native copy of another instance. Every getter and
 * setter first checks that the handle is nonzero, then forwards it to the matching native call.
 * dispose frees the native object and zeroes the handle, so any later accessor call throws
 * IllegalStateException.
 */
package com.torrerio.data;

public class GeoBendingCylinder extends Geometry3D {
    public GeoBendingCylinder()
    {
        // Passes true, the same flag the other constructors here use for a native object they
        // created themselves.
        setHandle(GeoBendingCylinderNative.jni_New1(),true);
    }

    public GeoBendingCylinder(GeoBendingCylinder geoBendingCylinder)
    {
        // A null source is reported as IllegalArgumentException, whereas GeoBezier3Curve throws
        // NullPointerException for the same case.
        if (geoBendingCylinder == null)
        {
            String message = InternalResource.loadString("GeoBendingCylinder",
                    "Global_ArgumentNull", "data_resources");
            throw new IllegalArgumentException(message);
        }

        // A zero handle means the source has already been disposed, so there is no native object
        // to copy from.
        if (geoBendingCylinder.getHandle() == 0)
        {
            String message = InternalResource.loadString("GeoBendingCylinder",
                    "GlobalArgument_ObjectHasBeenDisposed", "data_resources");
            throw new IllegalArgumentException(message);
        }

        // 先创建本地对象，再将源对象的内容复制进去
        setHandle(GeoBendingCylinderNative.jni_New1(), true);
        // Here jni_Clone writes into the already allocated target (source first, then target)
        // instead of returning a new handle, so the target must be created first.
        GeoBendingCylinderNative.jni_Clone(geoBendingCylinder.getHandle(), this.getHandle());
        // Using the source after the native copy keeps it reachable until jni_Clone has returned.
        InternalHandleDisposable.makeSureNativeObjectLive(geoBendingCylinder);

    }
    public GeoBendingCylinder(Point3D position,double radius,double length, double angle)
    {
         // The position is passed as a three-element array in x, y, z order. A null position fails
         // with NullPointerException before any native object is created.
         setHandle(GeoBendingCylinderNative.jni_New3(
                 new double[]{position.getX(), position.getY(), position.getZ()},radius, length,angle), true);
    }

    @Override
    public GeoBendingCylinder clone() {
        // Checking here turns a disposed receiver into IllegalStateException; the copy constructor
        // would otherwise report it as IllegalArgumentException.
        if (this.getHandle() == 0) {
            String message = InternalResource.loadString("clone()",
                    "Handle_ObjectHasBeenDisposed", "data_resources");
            throw new IllegalStateException(message);
        }
        return new GeoBendingCylinder(this);
    }

    //释放本地对象内存
    @Override
    public void dispose() {
        // This check comes before the handle check, so a non-disposable instance throws even when
        // its handle is already zero.
        if (!this.getIsDisposable()) {
            String message = InternalResource.loadString("GeoBendingCylinder",
                    "Handle_UndisposableObject", "data_resources");
            throw new UnsupportedOperationException(message);
        }

        // The handle is zeroed after deletion, so a second dispose call frees nothing twice and
        // does nothing.
        if (this.getHandle() != 0) {
            GeoBendingCylinderNative.jni_Delete(this.getHandle());
            // 清空本地对象指针
            this.setHandle(0);
            this.clearHandle();
        }
    }

    public double getRadius()
    {
        if (getHandle() == 0)
        {
            String message = InternalResource.loadString("getRadius", "Handle_ObjectHasBeenDisposed",
                    "data_resources");
            throw new IllegalStateException(message);
        }
        return GeoBendingCylinderNative.jni_GetRadius(getHandle());
    }
    public void setRadius(double radius)
    {
        if (getHandle() == 0)
        {
            String message = InternalResource.loadString("setRadius", "Handle_ObjectHasBeenDisposed",
                    "data_resources");
            throw new IllegalStateException(message);
        }
        GeoBendingCylinderNative.jni_SetRadius(getHandle(),radius);
    }
    public double getAngle()
    {
        if (getHandle() == 0)
        {
            String message = InternalResource.loadString("getAngle", "Handle_ObjectHasBeenDisposed",
                    "data_resources");
            throw new IllegalStateException(message);
        }
        return GeoBendingCylinderNative.jni_GetAngle(getHandle());
    }
    public void setAngle(double angle)
    {
        if (getHandle() == 0)
        {
            String message = InternalResource.loadString("setAngle", "Handle_ObjectHasBeenDisposed",
                    "data_resources");
            throw new IllegalStateException(message);
        }
        GeoBendingCylinderNative.jni_SetAngle(getHandle(),angle);
    }
    public double getLength()
    {
        if (getHandle() == 0)
        {
            String message = InternalResource.loadString("getLength", "Handle_ObjectHasBeenDisposed",
                    "data_resources");
            throw new IllegalStateException(message);
        }
        return GeoBendingCylinderNative.jni_GetLength(getHandle());
    }
    public void setLength(double length)
    {
        if (getHandle() == 0)
        {
            String message = InternalResource.loadString("setLength", "Handle_ObjectHasBeenDisposed",
                    "data_resources");
            throw new IllegalStateException(message);
        }
        GeoBendingCylinderNative.jni_SetLength(getHandle(),length);
    }
    public Point3D getCenter()
    {
        if (getHandle() == 0)
        {
            String message = InternalResource.loadString("getCenter", "Handle_ObjectHasBeenDisposed",
                    "data_resources");
            throw new IllegalStateException(message);
        }
        double[] temp =  GeoBendingCylinderNative.jni_GetCenter(getHandle());
        // The result is used only if the native call returns exactly three values; a null or
        // wrongly sized array makes getCenter return null rather than throw.
        if(temp !=null && temp.length ==3 ){
            return new Point3D(temp[0], temp[1], temp[2]);
        }
        return null;
    }
}
