/*
 * Wraps a native parametric line handle and routes each operation through GeoLineEPSNative. Every
 * method checks for a zero handle first and throws once the object has been disposed. The public
 * constructors and clone() create a new native object. Conversions hand back a new GeoLine or
 * GeoLine3D marked disposable, so the caller must release it.
 */
package com.torrerio.data;

public class GeoLineParametric extends GeometryParametric {

	public GeoLineParametric() {
		this.setHandle(GeoLineEPSNative.jni_New(), true);
	}

	public GeoLineParametric(GeoLineParametric geoLine) {
		if (geoLine == null) {
			String message = InternalResource.loadString("geoLine",
					"Global_ArgumentNull",
					"data_resources");
			throw new IllegalArgumentException(message);
		}

		if (geoLine.getHandle() == 0) {
			String message = InternalResource.loadString("geoLine",
					"Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalArgumentException(message);
		}

		// The native clone runs first. The keep-alive call comes after it, so the source wrapper
		// stays reachable until the native copy is finished.
		setHandle(GeoLineEPSNative.jni_Clone(geoLine.getHandle()), true);
		InternalHandleDisposable.makeSureNativeObjectLive(geoLine);

	}

	/**
	 * Adopts an existing handle with the flag false, unlike the public constructors, which pass
	 * true.
	 */
	GeoLineParametric(long handle) {
		this.setHandle(handle, false);
	}

	@Override
	public GeoLineParametric clone() {
		if (this.getHandle() == 0) {
			String message = InternalResource.loadString("clone()",
					"Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(message);
		}

		return new GeoLineParametric(this);
	}

	@Override
	public void dispose() {
		if (!this.getIsDisposable()) {
			String message = InternalResource.loadString("dispose()",
					"Handle_UndisposableObject",
					"data_resources");
			throw new UnsupportedOperationException(message);
		}

		// A zero handle skips deletion, so a second dispose() on a disposable object does nothing.
		if (this.getHandle() != 0) {
			GeoLineEPSNative.jni_Delete(this.getHandle());

			this.setHandle(0);
			this.clearHandle();
		}

	}

	public double getLength() {
		if (this.getHandle() == 0) {
			String message = InternalResource.loadString("getLength()",
					"Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(message);
		}

		return GeoLineEPSNative.jni_GetLength(this.getHandle());
	}

	public GeoLine convertToLine() {
		if (this.getHandle() == 0) {
			String message = InternalResource.loadString("convertToLine()",
					"Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(message);
		}

		long result = GeoLineEPSNative.jni_ConvertToLine(this.getHandle());
		// A zero result from the native conversion becomes null instead of a wrapper around an
		// empty handle.
		if (result != 0) {
			GeoLine geoLine = new GeoLine(result);
			geoLine.setIsDisposable(true);
			return geoLine;
		}
		return null;
	}

	public GeoLine3D convertToLine3D() {
		if (this.getHandle() == 0) {
			String message = InternalResource.loadString("convertToLine3D()",
					"Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(message);
		}

		long result = GeoLineEPSNative.jni_ConvertToLine3D(this.getHandle());
		if (result != 0) {
			GeoLine3D geoLine3D = new GeoLine3D(result);
			geoLine3D.setIsDisposable(true);
			return geoLine3D;
		}
		return null;
	}

}
