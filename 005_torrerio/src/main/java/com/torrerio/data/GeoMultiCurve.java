package com.torrerio.data;

/**
 * Multi-Curve object, which has <code>Geometry</code> base class.
 * <p>
 * Multi-curve consists of curves. A line or an arc is a typical curve. Multi-curve can consist
 * of many curves. It is used for representing linear features, such as rivers. The main methods
 * of this class are as follows: addGeometry(Geometry geo) which adds a geometry to multi-curve,
 * and removeGeometry() which removes a geometry.
 * </p>
 * <p>
 * The getGeometry() method can be used to get a geometry. The getLength() method is used
 * for getting the length of the multi-curve. The setEmpty() method is used for making the
 * multi-curve empty. The convertToLine() method converts the multi-curve to a line at the
 * specified accuracy.
 * </p>
 */
public class GeoMultiCurve extends Geometry {

	/**
	 * Default constructor.
	 */
	public GeoMultiCurve() {
		// Creates a fresh native multi-curve owned by this wrapper, so dispose() may delete it.
		setHandle(GeoMultiCurveNative.jni_New(), true);
	}

	/**
	 * Copy constructor
	 * <p>
	 * Copies a multi-curve using given multi-curve as sample.
	 * </p>
	 *
	 * @param geoMCurve The sample multi-curve.
	 */
	public GeoMultiCurve(GeoMultiCurve geoMCurve) {
		if (geoMCurve == null) {
			String message = InternalResource.loadString("GeoMultiCurve", "Global_ArgumentNull", "data_resources");
			throw new NullPointerException(message);
		}
		// A disposed source has handle 0, which is rejected before it can reach the native clone.
		long hGeoMCurve = InternalHandleDisposable.getHandle(geoMCurve);
		if (hGeoMCurve == 0) {
			String message = InternalResource.loadString("GeoMultiCurve", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalArgumentException(message);
		}
		// The clone is a separate native object owned by this wrapper.
		setHandle(GeoMultiCurveNative.jni_Clone(hGeoMCurve), true);
		// Keeps the source reachable until the native clone has finished, so its native object
		// cannot be released mid-call.
		InternalHandleDisposable.makeSureNativeObjectLive(geoMCurve);
	}

	/**
	 * Only used internally, must assure that the <code>handle</code> is valid.
	 *
	 * @param handle The handle.
	 */
	GeoMultiCurve(long handle) {
		// Wraps a native object owned elsewhere; with ownership false, dispose() throws
		// UnsupportedOperationException instead of deleting it.
		setHandle(handle, false);
	}

	/**
	 * Returns the length of multi-curve (read-only)
	 *
	 * @return The length.
	 */
	public double getLength() {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("getLength()", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}
		return GeoMultiCurveNative.jni_GetLength(getHandle());
	}

	/**
	 * Returns the number of geometries included by the multi-curve (read-only)
	 *
	 * @return The number of geometries.
	 */
	public int getNumGeometries() {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("GetPartCount()", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}
		return GeoMultiCurveNative.jni_GetNumGeometries(getHandle());
	}

	/**
	 * Adds the given geometry to the multi-curve.
	 *
	 * @param geometry A geometry is added to the  multi-curve, generally it is a  curve.
	 * @return Boolean value which indicates whether the addition is a success. A null geometry
	 * causes an <code>IllegalArgumentException</code>.
	 */
	public boolean addGeometry(Geometry geometry) {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("addGeometry()", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}
		if (null == geometry) {
			String message = InternalResource.loadString("geometry", "Global_ArgumentNull", "data_resources");
			throw new IllegalArgumentException(message);
		}
		boolean ret = GeoMultiCurveNative.jni_AddGeometry(getHandle(), geometry.getHandle());
		// Keeps the added geometry reachable until the native call has returned.
		InternalHandleDisposable.makeSureNativeObjectLive(geometry);
		return ret;
	}

	/**
	 * Removes a geometry from the multi-curve.
	 *
	 * @param index Index of the geometry to be removed in the multi-curve.
	 * @return Boolean value which indicates whether the removal is a success.
	 */
	public boolean removeGeometry(int index) {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("RemovePart(int index)", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}
		// The index is not range-checked here; success or failure comes only from the native
		// return value.
		return GeoMultiCurveNative.jni_RemoveGeometry(getHandle(), index);
	}

	/**
	 * Returns a geometry in the multi-curve.
	 *
	 * @param index Specifies the index of the geometry to retrieve in the multi-curve.
	 * @return The retrieved geometry.
	 */
	public Geometry getGeometry(int index) {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("getGeometry(int index)", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}

		// Valid indexes run from 0 to count minus 1, so on an empty multi-curve every index
		// throws.
		if ((index < 0) || (index >= getNumGeometries())) {
			String message = InternalResource.loadString("index", "Global_IndexOutOfBounds", "data_resources");
			throw new IndexOutOfBoundsException(message);
		}

		Geometry geometry = null;
		long subObjHandle = GeoMultiCurveNative.jni_GetGeometry(getHandle(), index);
		// A zero sub-object handle gives null rather than a wrapper.
		if (subObjHandle != 0) {

			geometry = Geometry.createInstance(subObjHandle);
		}
		return geometry;
	}

	/**
	 * Converts a multi-curve to a line.
	 *
	 * @param pointCountPerSegment The interpolation points for each line segment.
	 * @return New line object.
	 */
	public GeoLine convertToLine(int pointCountPerSegment) {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("convertToLine(int segmentCount)", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}
		GeoLine retGeoLine = null;
		long hSubObj = GeoMultiCurveNative.jni_ConvertToLine(getHandle(), pointCountPerSegment);
		// A zero handle means no line was produced, and null is returned.
		if (hSubObj != 0) {

			retGeoLine = new GeoLine(hSubObj);
			// Marks the new line as disposable, so the caller can release its native object with
			// dispose().
			retGeoLine.setIsDisposable(true);
		}
		return retGeoLine;
	}

	/**
	 * Makes the multi-curve empty.
	 */
	@Override
	public void setEmpty() {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("setEmpty()", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}
		GeoMultiCurveNative.jni_Clear(getHandle());
		this.clearHandle();
	}

	/**
	 * Clones (copies) the geometry object to generate a new geometry object, and the geometry
	 * object of the new geometry object is irrelevant with that of the original geometry object.
	 *
	 * @return The cloned geometry object.
	 */
	@Override
	public Geometry clone() {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("clone()", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}
		// Goes through the copy constructor, so the result owns its own native object.
		return new GeoMultiCurve(this);
	}

	/**
	 * Releases the geometry object occupied native resources.
	 * <p>
	 * Destroys the object and releases the native resources occupied
	 * by the multi-curve. When the multi-curve is not used, the method can
	 * be used to destroy the multi-curve and release resources.
	 * </p>
	 *
	 */
	@Override
	public void dispose() {
		// Only owning wrappers may delete; borrowed ones throw instead.
		if (getIsDisposable()) {
			// A second dispose() finds handle 0 and does nothing.
			if (getHandle() != 0) {
				GeoMultiCurveNative.jni_Delete(getHandle());
				setHandle(0);
				clearHandle();
			}
		} else {
			String message = InternalResource.loadString("dispose()", "Handle_UndisposableObject", "data_resources");
			throw new UnsupportedOperationException(message);
		}
	}

	@Override
	protected void clearHandle() {
		super.clearHandle();
	}

}
