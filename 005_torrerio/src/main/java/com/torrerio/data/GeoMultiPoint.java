package com.torrerio.data;

import java.util.ArrayList;
import java.util.List;

/**
 * A set of point geometries.
 * <p>
 * GeoMultiPoint object include a group of point geometries. The GeoMultiPoint object is usually
 * used to store scattered points which belong to the same attribute or dataset.
 * </p>
 * <p>
 * Geometric operations on the <code>GeoMultiPoint</code> mainly include adding points to, deleting
 * points from and modifying points of the GeoMultiPoint, and retrieving and setting a single point.
 * Related to these operations are the <code>addPart()</code>, <code>removePart()</code>,
 * <code>insertPart()</code>, <code>setPart()</code>, <code>getPart()</code> and <code>indexOf()</code>
 * methods. The <code>addPart()</code> and <code>insertPart()</code> methods are
 * used to add points. The <code>setPart()</code> method is used
 * to modify one of the points in GeoMultiPoint. The <code>getPart()</code> method is used to retrieve
 * a point and the <code>indexOf()</code> method is used to find a point.
 * </p>
 * <p>
 * The <code>setEmpty()</code> method makes the geometry (GeoMultiPoint) object empty. In other words,
 * the earlier geometric data in it will be emptied.
 * </p>
 */
public class GeoMultiPoint extends Geometry {

	/**
	 * Java-side cache of the points, in native order. Mutators change it only after the native
	 * call succeeds, so cache index i matches native index i. getPart and indexOf read only this
	 * cache. It becomes null once the handle is cleared.
	 */
	private List<Point3D> parts;

	/**
	 * Constructs a new GeoMultiPoint object containing no points.
	 */
	public GeoMultiPoint() {
		this.setHandle(GeoMultiPointNative.jni_New(), true);
		parts = new ArrayList<Point3D>();

	}

	public GeoMultiPoint(boolean bHasZ,boolean bHasM) {
		this.setHandle(GeoMultiPointNative.jni_New(), true);
		// M is set before Z. Both are applied to the freshly created native object.
		this.setHasM(bHasM);
		this.setHasZ(bHasZ);
		parts = new ArrayList<Point3D>();
	}
	public void setHasZ(boolean bHasZ){
		checkHandle("SetHasZ()");
		GeoMultiPointNative.jni_SetHasZ(this.getHandle(), bHasZ);
	}
	public boolean getHasZ(){
		checkHandle("GetHasZ()");
		return GeoMultiPointNative.jni_GetHasZ(this.getHandle());
	}
	/**
	 * Copy constructor
	 * <p>
	 * Copies a GeoMultiPoint object.
	 * </p>
	 *
	 * @param geoMultiPoint A GeoMultiPoint object that provides data.
	 */
	public GeoMultiPoint(GeoMultiPoint geoMultiPoint) {
		if (geoMultiPoint == null) {
			String info = InternalResource.loadString("geoMultiPoint", "Global_ArgumentNull", "data_resources");
			throw new IllegalArgumentException(info);
		}
		geoMultiPoint.checkHandle();
		this.setHandle(GeoMultiPointNative.jni_Clone(geoMultiPoint.getHandle()), true);

		parts = new java.util.ArrayList<Point3D>();
		// The cache is rebuilt from the source's cached points, one entry per index, in order.
		for (int i = 0; i < geoMultiPoint.getPartCount(); i++) {
			Point3D pt = geoMultiPoint.getPart(i);
			parts.add(pt.clone());
		}
		InternalHandleDisposable.makeSureNativeObjectLive(geoMultiPoint);
	}

	GeoMultiPoint(long handle) {
		this(handle, false);
	}

	/**
	 * Wraps an existing native object, so the cache must be filled from native at once or it would
	 * start out empty.
	 */
	GeoMultiPoint(long handle, boolean isDisposable) {
		this.setHandle(handle, isDisposable);
		parts = new ArrayList<Point3D>();
		// Fills the cache with the points already held by the wrapped native object.
		refreshPartsList();
	}

	protected void refreshPartsList() {
		// The count is read before the cache is cleared, and every point is then re-read from
		// native.
		int partcount = getPartCount();
		parts.clear();
		for (int i = 0; i < partcount; i++) {
			parts.add(this.getPartFromUGC(i));
		}
	}

	protected Point3D getPartFromUGC(int index) {

		if (index < 0 || index >= this.getPartCount()) {
			String info = InternalResource.loadString("index", "Global_IndexOutOfBounds", "data_resources");
			throw new IndexOutOfBoundsException(info);
		}

		// One-element arrays serve as out-parameters for the native call.
		double x[] = new double[1];
		double y[] = new double[1];
		double z[] = new double[1];
		double m[] = new double[1];
		GeoMultiPointNative.jni_GetPart(this.getHandle(), index, x, y, z, m);
		Point3D ptPart = new Point3D(x[0], y[0], z[0]);
		// M is copied only when the object reports M values. Otherwise it keeps the Point3D
		// default.
		if (this.getHasM()) {
			ptPart.setM(m[0]);
		}
		return ptPart;

	}

	/**
	 * Returns the total number of points included in the GeoMultiPoint object.
	 *
	 * @return The total number of points included in the GeoMultiPoint object.
	 */
	public int getPartCount() {

		this.checkHandle("getPartCount()");
		return GeoMultiPointNative.jni_GetPartCount(this.getHandle());
	}

	/**
	 * Adds a point to the end of the GeoMultiPoint object.
	 *
	 * @param pt A point to be added.
	 * @return Index value of the newly added point.
	 */
	public int addPart(Point3D pt) {

		this.checkHandle("addPart()");
		int index = GeoMultiPointNative.jni_AddPart(this.getHandle(), pt.getX(), pt.getY(), pt.getZ(), pt.getM());
		// A negative native index means the add failed, and the cache is left unchanged.
		if (index >= 0) {
			Point3D ptNew = new Point3D(pt);
			parts.add(ptNew);
		}
		return index;
	}

	/**
	 * Removes a point from the GeoMultiPoint object.
	 *
	 * @param index Index value of the point to be removed. The first point's index value is 0
	 * while the last point' s is the number of points minus 1.
	 * @return Boolean value which indicates whether the removal is a success.
	 */
	public boolean removePart(int index) {

		this.checkHandle("removePart()");
		if (index < 0 || index >= this.getPartCount()) {
			String info = InternalResource.loadString("index", "Global_IndexOutOfBounds", "data_resources");
			throw new IndexOutOfBoundsException(info);
		}

		boolean ret = GeoMultiPointNative.jni_RemovePart(this.getHandle(), index);
		if (ret) {
			// The cache entry is removed only after native success, which keeps the two index
			// sequences aligned.
			parts.remove(index);
		}

		return ret;
	}

	/**
	 * Returns the specified point in the GeoMultiPoint object.
	 *
	 * @param index Index value of the point to be come back to. The first point's index value
	 * is 0 while the last point' s is the number of points minus 1.
	 * @return The point to be came back to.
	 */
	public Point3D getPart(int index) {

		this.checkHandle("getPart()");
		if (index < 0 || index >= this.getPartCount()) {
			String info = InternalResource.loadString("index", "Global_IndexOutOfBounds", "data_resources");
			throw new IndexOutOfBoundsException(info);
		}

		// Served from the cache, not read back from native.
		return parts.get(index);
	}

	/**
	 * Inserts a point into the GeoMultiPoint object.
	 *
	 * @param index Index value of the point to be inserted. It needs to be between [0,n],
	 * where n is the number of points.
	 * @param pt The point to be inserted.
	 * @return Boolean value which indicates whether the insertion is a success.
	 */
	public boolean insertPart(int index, Point3D pt) {

		this.checkHandle("insertPart()");
		// index equal to the count is the append case. For example, with 3 points, insertPart(3,
		// p) is true only if addPart returns 3.
		if (this.getPartCount() == index) {
			return this.addPart(pt) == index;
		}
		// After the append case, only 0 to count minus 1 remain. Negative indexes and indexes
		// above the count throw.
		if (index < 0 || index > this.getPartCount()) {
			String info = InternalResource.loadString("index", "Global_IndexOutOfBounds", "data_resources");
			throw new IndexOutOfBoundsException(info);
		}

		boolean ret = GeoMultiPointNative
				.jni_InsertPart(this.getHandle(), index, pt.getX(), pt.getY(), pt.getZ(), pt.getM());
		if (ret) {
			// The cache gets a new Point3D built from pt, at the same index as the native insert.
			parts.add(index, new Point3D(pt));
		}

		return ret;
	}

	/**
	 * Sets the value of the specified point in the GeoMultiPoint object.
	 *
	 * @param index Index value of the point to be modified. The first point's index value is
	 * 0 while the last point' s is the number of points minus 1.
	 * @param pt The point after modification.
	 * @return Boolean value which indicates whether the modification is a success.
	 */
	public boolean setPart(int index, Point3D pt) {
		this.checkHandle("setPart()");
		if (index < 0 || index >= this.getPartCount()) {
			String info = InternalResource.loadString("index", "Global_IndexOutOfBounds", "data_resources");
			throw new IndexOutOfBoundsException(info);
		}

		boolean ret = GeoMultiPointNative.jni_SetPart(this.getHandle(), index, pt.getX(), pt.getY(), pt.getZ(),
				pt.getM());
		if (ret) {
			parts.set(index, new Point3D(pt));
		}
		return ret;
	}

	/**
	 * Queries if a point is in the GeoMultiPoint object. If yes, returns the index number
	 * of the point in the GeoMultiPoint.
	 *
	 * @param pt A specified point object.
	 * @return If the point is found in the GeoMultiPoint, the index number of the point
	 * in the GeoMultiPoint (starting from 0) will be returned. If the point is not found in
	 * the GeoMultiPoint, -1 will be returned.
	 */
	public int indexOf(Point3D pt) {

		this.checkHandle("indexOf()");
		// Searches the cache with List.indexOf, which uses Point3D.equals. It returns the first
		// match, or -1 if none.
		return parts.indexOf(pt);
	}

	/**
	 * Makes the geometry object empty.
	 * <p>
	 * Once this method is called, all the points of the geometry object are emptied.
	 * </p>
	 */
	@Override
	public void setEmpty() {
		this.checkHandle("setEmpty()");
		GeoMultiPointNative.jni_Clear(this.getHandle());
		// Native is cleared first, then the cache, so both end empty.
		parts.clear();
	}

	/**
	 * If the GeoMultiPoint is empty, returns true; otherwise, returns false.
	 *
	 * @return If the GeoMultiPoint is empty, returns true; otherwise, returns false.
	 */
	@Override
	public boolean isEmpty() {

		this.checkHandle("isEmpty()");
		// Emptiness comes from the native count, not from the cache.
		return this.getPartCount() == 0;
	}

	/**
	 * Clones (copies) the geometry object to generate a new geometry object, and the geometry object
	 * of the new geometry object is irrelevant with that of the original geometry object.
	 *
	 * @return The cloned geometry object.
	 */
	@Override
	public GeoMultiPoint clone() {
		this.checkHandle("clone()");
		return new GeoMultiPoint(this);
	}

	/**
	 * Releases the geometry object occupied native resources.
	 * <p>
	 * Destroys the object and releases the native resources occupied by the GeoMultiPoint. When the
	 * GeoMultiPoint is not used, the method can be used to destroy the GeoMultiPoint and release
	 * resources.
	 * </p>
	 *
	 */
	@Override
	public void dispose() {
		// The same rules apply as for other geometries: only owning wrappers delete, and a repeat
		// call is a no-op.
		if (this.getIsDisposable()) {
			if (this.getHandle() != 0) {
				GeoMultiPointNative.jni_Delete(this.getHandle());
				this.setHandle(0);
				this.clearHandle();
			}
		} else {
			String message = InternalResource.loadString("dispose()", "Handle_UndisposableObject", "data_resources");
			throw new UnsupportedOperationException(message);
		}
	}

	@Override
	protected void clearHandle() {
		super.clearHandle();
		// Guards against a second clear. Afterwards the cache is gone together with the handle.
		if (parts != null) {
			parts.clear();
			parts = null;

		}
	}

}
