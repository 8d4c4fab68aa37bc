/*
 * Wraps a wedge solid held in native memory behind a long handle and forwards every property to
 * GeoWedgeNative. A zero handle means the native wedge has been released, so each getter, setter
 * and clone tests for it and throws IllegalStateException before touching native code. A wedge can
 * start empty, as a native copy of another live wedge, or from a position with a bottom length,
 * bottom width, ratio and height. Its dimensions, ratio, height and top offsets are then read and
 * written one by one, getCenter returns a computed point, and dispose releases the native wedge.
 */
package com.torrerio.data;

public class GeoWedge extends Geometry3D {

	public GeoWedge() {
		this.setHandle(GeoWedgeNative.jni_New1(), true);
	}

	/**
	 * Both the null check and the released-source check run before jni_New1, so a rejected source
	 * never leaves an allocated native wedge.
	 */
	public GeoWedge(GeoWedge geo3dObj) {
		if (geo3dObj == null) {
			String message = InternalResource.loadString("GeoWedge", //$NON-NLS-1$
					"Global_ArgumentNull",
					"data_resources");
			throw new IllegalArgumentException(message);
		}
		if (geo3dObj.getHandle() == 0) {
			String message = InternalResource.loadString("GeoWedge", //$NON-NLS-1$
					"GlobalArgument_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalArgumentException(message);
		}
		// jni_Clone copies from the first handle into the second, so the new native wedge has to
		// be allocated first; the long it returns is discarded.
		this.setHandle(GeoWedgeNative.jni_New1(), true);
		GeoWedgeNative.jni_Clone(geo3dObj.getHandle(), this.getHandle());
		// Handing geo3dObj to this call keeps the source wedge reachable until the native copy has
		// finished reading it.
		InternalHandleDisposable.makeSureNativeObjectLive(geo3dObj);

	}

	/**
	 * Top length and top width are not arguments here, only ratio is. The position goes over as an
	 * {x, y, z} array, and a null position fails with NullPointerException.
	 */
	public GeoWedge(Point3D position, double bottomLength, double bottomWidth, double ratio, double height) {
		this.setHandle(GeoWedgeNative.jni_New3(new double[] { position.getX(), position.getY(), position.getZ() },
				bottomLength, bottomWidth, ratio, height), true);
	}

	/**
	 * 返回三维空间几何对象的拷贝。
	 * 
	 * @return GeoWedge 返回值是三维空间几何对象的一个完整拷贝
	 */
	@Override
	public GeoWedge clone() {
		// The own-handle test makes a released wedge raise IllegalStateException, where the copy
		// constructor alone would raise IllegalArgumentException.
		if (this.getHandle() == 0) {
			String message = InternalResource.loadString("clone()", "Handle_ObjectHasBeenDisposed", //$NON-NLS-1$ //$NON-NLS-2$
					"data_resources");
			throw new IllegalStateException(message);
		}
		return new GeoWedge(this);
	}

	/**
	 * 释放几何对象的所有相关资源
	 */
	@Override
	public void dispose() {
		// An undisposable wedge throws before its handle is inspected, so this check applies even
		// to a wedge whose handle is already 0.
		if (this.getIsDisposable() == false) {
			String message = InternalResource.loadString("GeoWedge", "Handle_UndisposableObject",
					"data_resources");
			throw new UnsupportedOperationException(message);
		}
		// Zeroing the handle after jni_Delete makes later accessors throw instead of passing a
		// freed handle to native code, and lets a repeated dispose skip deletion.
		if (this.getHandle() != 0) {
			GeoWedgeNative.jni_Delete(this.getHandle());
			this.setHandle(0);
			this.clearHandle();
		}
	}

	public double getBottomLength() {
		if (this.getHandle() == 0) {
			String message = InternalResource.loadString("getBottomLength", "Handle_ObjectHasBeenDisposed", //$NON-NLS-1$ //$NON-NLS-2$
					"data_resources");
			throw new IllegalStateException(message);
		}
		return GeoWedgeNative.jni_GetBottomLength(this.getHandle());
	}

	public void setBottomLength(double value) {
		if (this.getHandle() == 0) {
			String message = InternalResource.loadString("setBottomLength", "Handle_ObjectHasBeenDisposed", //$NON-NLS-1$ //$NON-NLS-2$
					"data_resources");
			throw new IllegalStateException(message);
		}
		// Values are forwarded unchecked, so no range is enforced in Java.
		GeoWedgeNative.jni_SetBottomLength(this.getHandle(), value);
	}

	public double getBottomWidth() {
		if (this.getHandle() == 0) {
			String message = InternalResource.loadString("getBottomWidth", "Handle_ObjectHasBeenDisposed", //$NON-NLS-1$ //$NON-NLS-2$
					"data_resources");
			throw new IllegalStateException(message);
		}
		return GeoWedgeNative.jni_GetBottomWidth(this.getHandle());
	}

	public void setBottomWidth(double value) {
		if (this.getHandle() == 0) {
			String message = InternalResource.loadString("setBottomWidth", "Handle_ObjectHasBeenDisposed", //$NON-NLS-1$ //$NON-NLS-2$
					"data_resources");
			throw new IllegalStateException(message);
		}
		GeoWedgeNative.jni_SetBottomWidth(this.getHandle(), value);
	}

	public double getTopWidth() {
		if (this.getHandle() == 0) {
			String message = InternalResource.loadString("getTopWidth", "Handle_ObjectHasBeenDisposed", //$NON-NLS-1$ //$NON-NLS-2$
					"data_resources");
			throw new IllegalStateException(message);
		}
		return GeoWedgeNative.jni_GetTopWidth(this.getHandle());
	}

	public void setTopWidth(double value) {
		if (this.getHandle() == 0) {
			String message = InternalResource.loadString("setTopWidth", "Handle_ObjectHasBeenDisposed", //$NON-NLS-1$ //$NON-NLS-2$
					"data_resources");
			throw new IllegalStateException(message);
		}
		GeoWedgeNative.jni_SetTopWidth(this.getHandle(), value);
	}

	public double getTopLength() {
		if (this.getHandle() == 0) {
			String message = InternalResource.loadString("getTopLength", "Handle_ObjectHasBeenDisposed", //$NON-NLS-1$ //$NON-NLS-2$
					"data_resources");
			throw new IllegalStateException(message);
		}
		return GeoWedgeNative.jni_GetTopLength(this.getHandle());
	}

	public void setTopLength(double value) {
		if (this.getHandle() == 0) {
			String message = InternalResource.loadString("setTopLength", "Handle_ObjectHasBeenDisposed", //$NON-NLS-1$ //$NON-NLS-2$
					"data_resources");
			throw new IllegalStateException(message);
		}
		// Top length, top width and ratio are separate native properties, and this class derives
		// none of them from another in Java.
		GeoWedgeNative.jni_SetTopLength(this.getHandle(), value);
	}

	public double getRatio() {
		if (this.getHandle() == 0) {
			String message = InternalResource.loadString("getRatio", "Handle_ObjectHasBeenDisposed", //$NON-NLS-1$ //$NON-NLS-2$
					"data_resources");
			throw new IllegalStateException(message);
		}
		return GeoWedgeNative.jni_GetRatio(this.getHandle());
	}

	public void setRatio(double value) {
		if (this.getHandle() == 0) {
			String message = InternalResource.loadString("setRatio", "Handle_ObjectHasBeenDisposed", //$NON-NLS-1$ //$NON-NLS-2$
					"data_resources");
			throw new IllegalStateException(message);
		}
		GeoWedgeNative.jni_SetRatio(this.getHandle(), value);
	}

	/**
	 * This pair reads and writes the native height through jni_GetHeight and jni_SetHeight, and
	 * the resource key used on failure is the method name exactly as spelled.
	 */
	public double getHeigth() {
		if (this.getHandle() == 0) {
			String message = InternalResource.loadString("getHeigth", "Handle_ObjectHasBeenDisposed", //$NON-NLS-1$ //$NON-NLS-2$
					"data_resources");
			throw new IllegalStateException(message);
		}
		return GeoWedgeNative.jni_GetHeight(this.getHandle());
	}

	public void setHeigth(double value) {
		if (this.getHandle() == 0) {
			String message = InternalResource.loadString("setHeigth", "Handle_ObjectHasBeenDisposed", //$NON-NLS-1$ //$NON-NLS-2$
					"data_resources");
			throw new IllegalStateException(message);
		}
		GeoWedgeNative.jni_SetHeight(this.getHandle(), value);
	}

	public Point3D getCenter() {
		if (this.getHandle() == 0) {
			String message = InternalResource.loadString("getCenter", "Handle_ObjectHasBeenDisposed", //$NON-NLS-1$ //$NON-NLS-2$
					"data_resources");
			throw new IllegalStateException(message);
		}
		double[] ret = GeoWedgeNative.jni_GetCenter(this.getHandle());
		// Only an array of exactly three values becomes a point, read as x, y, z; null or any
		// other length, such as an empty array, returns null.
		if (ret == null || ret.length != 3) {
			return null;
		}
		return new Point3D(ret[0], ret[1], ret[2]);
	}

	/**
	 * The positional constructor never sets the top offsets, so they hold the native wedge's
	 * starting values until they are set here.
	 */
	public double getTopXOffset() {
		if (this.getHandle() == 0) {
			String message = InternalResource.loadString("getTopXOffset", "Handle_ObjectHasBeenDisposed", //$NON-NLS-1$ //$NON-NLS-2$
					"data_resources");
			throw new IllegalStateException(message);
		}
		return GeoWedgeNative.jni_GetTopXOffset(this.getHandle());
	}

	public void setTopXOffset(double value) {
		if (this.getHandle() == 0) {
			String message = InternalResource.loadString("setTopXOffset", "Handle_ObjectHasBeenDisposed", //$NON-NLS-1$ //$NON-NLS-2$
					"data_resources");
			throw new IllegalStateException(message);
		}
		GeoWedgeNative.jni_SetTopXOffset(this.getHandle(), value);
	}

	public double getTopYOffset() {
		if (this.getHandle() == 0) {
			String message = InternalResource.loadString("getTopYOffset", "Handle_ObjectHasBeenDisposed", //$NON-NLS-1$ //$NON-NLS-2$
					"data_resources");
			throw new IllegalStateException(message);
		}
		return GeoWedgeNative.jni_GetTopYOffset(this.getHandle());
	}

	public void setTopYOffset(double value) {
		if (this.getHandle() == 0) {
			String message = InternalResource.loadString("setTopYOffset", "Handle_ObjectHasBeenDisposed", //$NON-NLS-1$ //$NON-NLS-2$
					"data_resources");
			throw new IllegalStateException(message);
		}
		GeoWedgeNative.jni_SetTopYOffset(this.getHandle(), value);
	}

}
