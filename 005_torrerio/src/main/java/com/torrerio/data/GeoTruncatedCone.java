/*
 * Wraps a truncated cone held in native memory behind a long handle and forwards every property to
 * GeoTruncatedConeNative. A handle of 0 marks a released object, so every getter, setter and clone
 * checks for it first and throws IllegalStateException before any native call. A cone can start as
 * an empty native shape, as a native copy of another live cone, or from a position with a bottom
 * radius, top radius and height. After that, the radii, height and top offsets are read or written
 * one at a time on the native side, getCenter returns a computed point, and dispose frees the
 * native shape.
 */
package com.torrerio.data;

public class GeoTruncatedCone extends Geometry3D {

	public GeoTruncatedCone() {
		this.setHandle(GeoTruncatedConeNative.jni_New1(), true);
	}

	/**
	 * Rejects a null source and a released source (handle 0) with IllegalArgumentException before
	 * anything is allocated, so a failed copy leaves no native object behind.
	 */
	public GeoTruncatedCone(GeoTruncatedCone geo3dObj) {
		if (geo3dObj == null) {
			String message = InternalResource.loadString("GeoTruncatedCone", //$NON-NLS-1$
					"Global_ArgumentNull",
					"data_resources");
			throw new IllegalArgumentException(message);
		}
		if (geo3dObj.getHandle() == 0) {
			String message = InternalResource.loadString("GeoTruncatedCone", //$NON-NLS-1$
					"GlobalArgument_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalArgumentException(message);
		}
		// The target shape must exist before jni_Clone, which copies the source's native state
		// into the handle given as its second argument; the long it returns is not used.
		this.setHandle(GeoTruncatedConeNative.jni_New1(), true);
		GeoTruncatedConeNative.jni_Clone(geo3dObj.getHandle(), this.getHandle());
		// Passing geo3dObj here keeps the source reachable until after the native copy has read
		// its handle.
		InternalHandleDisposable.makeSureNativeObjectLive(geo3dObj);

	}

	/**
	 * Packs the position into an {x, y, z} array for the native call; a null position throws
	 * NullPointerException at position.getX(), and the sizes go on with no Java-side check.
	 */
	public GeoTruncatedCone(Point3D position, double bottomRadius, double topRadius, double height) {
		this.setHandle(
				GeoTruncatedConeNative.jni_New3(new double[] { position.getX(), position.getY(), position.getZ() },
						bottomRadius, topRadius, height),
				true);
	}

	/**
	 * 返回三维空间几何对象的拷贝。
	 * 
	 * @return GeoTruncatedCone 返回值是三维空间几何对象的一个完整拷贝。
	 */
	@Override
	public GeoTruncatedCone clone() {
		// This check makes a released cone fail with IllegalStateException rather than the
		// IllegalArgumentException the copy constructor would raise for the same case.
		if (this.getHandle() == 0) {
			String message = InternalResource.loadString("clone()", "Handle_ObjectHasBeenDisposed", //$NON-NLS-1$ //$NON-NLS-2$
					"data_resources");
			throw new IllegalStateException(message);
		}
		return new GeoTruncatedCone(this);
	}

	/**
	 * 释放几何对象的所有相关资源。
	 */
	@Override
	public void dispose() {
		// A cone that reports itself as not disposable refuses release outright, even when its
		// handle is already 0.
		if (this.getIsDisposable() == false) {
			String message = InternalResource.loadString("GeoTruncatedCone", "Handle_UndisposableObject",
					"data_resources");
			throw new UnsupportedOperationException(message);
		}
		// A zero handle means the native shape is already gone, so once setHandle(0) has taken
		// effect a second dispose call skips deletion.
		if (this.getHandle() != 0) {
			GeoTruncatedConeNative.jni_Delete(this.getHandle());
			this.setHandle(0);
			this.clearHandle();
		}
	}

	public double getBottomRadius() {
		if (this.getHandle() == 0) {
			String message = InternalResource.loadString("getBottomRadius", "Handle_ObjectHasBeenDisposed", //$NON-NLS-1$ //$NON-NLS-2$
					"data_resources");
			throw new IllegalStateException(message);
		}
		// Reads straight from the native shape on each call; nothing is cached in Java, so a value
		// passed to a setter shows up on the next read.
		return GeoTruncatedConeNative.jni_GetBottomRadius(this.getHandle());
	}

	public void setBottomRadius(double value) {
		if (this.getHandle() == 0) {
			String message = InternalResource.loadString("setBottomRadius", "Handle_ObjectHasBeenDisposed", //$NON-NLS-1$ //$NON-NLS-2$
					"data_resources");
			throw new IllegalStateException(message);
		}
		// The value is forwarded unchecked, so a zero or negative radius is not rejected here.
		GeoTruncatedConeNative.jni_SetBottomRadius(this.getHandle(), value);
	}

	public double getTopRadius() {
		if (this.getHandle() == 0) {
			String message = InternalResource.loadString("getTopRadius", "Handle_ObjectHasBeenDisposed", //$NON-NLS-1$ //$NON-NLS-2$
					"data_resources");
			throw new IllegalStateException(message);
		}
		return GeoTruncatedConeNative.jni_GetTopRadius(this.getHandle());
	}

	public void setTopRadius(double value) {
		if (this.getHandle() == 0) {
			String message = InternalResource.loadString("setTopRadius", "Handle_ObjectHasBeenDisposed", //$NON-NLS-1$ //$NON-NLS-2$
					"data_resources");
			throw new IllegalStateException(message);
		}
		GeoTruncatedConeNative.jni_SetTopRadius(this.getHandle(), value);
	}

	public double getHeight() {
		if (this.getHandle() == 0) {
			String message = InternalResource.loadString("getHeight", "Handle_ObjectHasBeenDisposed", //$NON-NLS-1$ //$NON-NLS-2$
					"data_resources");
			throw new IllegalStateException(message);
		}
		return GeoTruncatedConeNative.jni_GetHeight(this.getHandle());
	}

	public void setHeight(double value) {
		if (this.getHandle() == 0) {
			String message = InternalResource.loadString("setHeight", "Handle_ObjectHasBeenDisposed", //$NON-NLS-1$ //$NON-NLS-2$
					"data_resources");
			throw new IllegalStateException(message);
		}
		GeoTruncatedConeNative.jni_SetHeight(this.getHandle(), value);
	}

	public double getTopXOffset() {
		if (this.getHandle() == 0) {
			String message = InternalResource.loadString("getTopXOffset", "Handle_ObjectHasBeenDisposed", //$NON-NLS-1$ //$NON-NLS-2$
					"data_resources");
			throw new IllegalStateException(message);
		}
		// The top offsets are not arguments of the positional constructor, so a cone built that
		// way holds the native starting values until they are set.
		return GeoTruncatedConeNative.jni_GetTopXOffset(this.getHandle());
	}

	public void setTopXOffset(double value) {
		if (this.getHandle() == 0) {
			String message = InternalResource.loadString("setTopXOffset", "Handle_ObjectHasBeenDisposed", //$NON-NLS-1$ //$NON-NLS-2$
					"data_resources");
			throw new IllegalStateException(message);
		}
		GeoTruncatedConeNative.jni_SetTopXOffset(this.getHandle(), value);
	}

	public double getTopYOffset() {
		if (this.getHandle() == 0) {
			String message = InternalResource.loadString("getTopYOffset", "Handle_ObjectHasBeenDisposed", //$NON-NLS-1$ //$NON-NLS-2$
					"data_resources");
			throw new IllegalStateException(message);
		}
		return GeoTruncatedConeNative.jni_GetTopYOffset(this.getHandle());
	}

	public void setTopYOffset(double value) {
		if (this.getHandle() == 0) {
			String message = InternalResource.loadString("setTopYOffset", "Handle_ObjectHasBeenDisposed", //$NON-NLS-1$ //$NON-NLS-2$
					"data_resources");
			throw new IllegalStateException(message);
		}
		GeoTruncatedConeNative.jni_SetTopYOffset(this.getHandle(), value);
	}

	public Point3D getCenter() {
		if (this.getHandle() == 0) {
			String message = InternalResource.loadString("getCenter", "Handle_ObjectHasBeenDisposed", //$NON-NLS-1$ //$NON-NLS-2$
					"data_resources");
			throw new IllegalStateException(message);
		}
		double[] ret = GeoTruncatedConeNative.jni_GetCenter(this.getHandle());
		// A missing or wrong-length array yields null rather than an exception; for example, a
		// native result of {1.0, 2.0, 3.0} gives Point3D(1.0, 2.0, 3.0), while a two-element array
		// gives null.
		if (ret == null || ret.length != 3) {
			return null;
		}
		return new Point3D(ret[0], ret[1], ret[2]);
	}
}
