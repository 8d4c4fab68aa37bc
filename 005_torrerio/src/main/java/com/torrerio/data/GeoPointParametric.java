/*
 * Wraps a native parametric point, held as a GeoPointEPSNative handle, in a GeometryParametric
 * subclass. The public constructors create or clone a native object and pass true to setHandle,
 * while the package-private handle constructor passes false. clone, convertToPoint and
 * convertToPoint3D each refuse a zero handle. dispose deletes the native object only when
 * getIsDisposable allows it.
 */
package com.torrerio.data;

/**
 * @brief 参数化几何点类
 * 
 */

public class GeoPointParametric extends GeometryParametric {

	/**
	 * @brief 构造一个空的参数化几何点对象
	 *
	 */

	public GeoPointParametric() {
		super();
		setHandle(GeoPointEPSNative.jni_New(), true);
	}

	/**
	 * @brief 构造包含输入参数化点的几何对象
	 * @param point 输入的参数化点对象
	 */

	public GeoPointParametric(PointParametric point) {
		this();
		// this() runs first, so add works on a newly allocated native object.
		this.add(point);
	}

	/**
	 * @brief 使用另一个几何对象的内容初始化新对象
	 * @param geoPoint 被复制的参数化几何点对象
	 */

	public GeoPointParametric(GeoPointParametric geoPoint) {
		super();
		
		// A zero handle means the source was already disposed, so the copy is refused with
		// IllegalArgumentException.
		if (geoPoint.getHandle() != 0) {
			setHandle(GeoPointEPSNative.jni_Clone(geoPoint.getHandle()), true);

			// This runs after jni_Clone, so geoPoint is still referenced past the native call.
			InternalHandleDisposable.makeSureNativeObjectLive(geoPoint);
		} else {
			// 传入的对象已经被释放
			String resource = InternalResource.loadString("geoPoint", "Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalArgumentException(resource);
		}
	}

	GeoPointParametric(long handle) {
		// Wraps an existing handle without allocating one, unlike the public constructors.
		setHandle(handle, false);
	}

	@Override
	public void dispose() {
		if (!getIsDisposable()) {
			String resource = InternalResource.loadString("dispose()", "Handle_UndisposableObject",
					"data_resources");
			throw new UnsupportedOperationException(resource);
		}

		// The zero check makes a second dispose do nothing instead of deleting the same native
		// object twice.
		if (getHandle() != 0) {
			GeoPointEPSNative.jni_Delete(getHandle());

			// A zeroed handle is what trips the disposed checks in clone and the converters.
			setHandle(0);
			super.clearHandle();
		}
	}

	/**
	 * @brief 拷贝并保存当前对象的副本。
	 * @return 保存当前对象的副本对象
	 */
	@Override
	public GeoPointParametric clone() {
		// 对象已经被释放，不允许再进行操作
		if (getHandle() == 0) {
			String resource = InternalResource.loadString("clone()", "Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(resource);
		}

		return new GeoPointParametric(this);
	}

	/**
	 * @brief 转换成 Point 对象
	 * @return 参数化点转换来的 Point 对象
	 */

	public GeoPoint convertToPoint() {
		// 对象已经被释放，不允许再进行操作
		if (getHandle() == 0) {
			String resource = InternalResource.loadString("convertToPoint()",
					"Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(resource);
		}

		GeoPoint point = null;
		// A zero result from the native conversion leaves point null, so callers must check for
		// null.
		long handle = GeoPointEPSNative.jni_ConvertToPoint(getHandle());
		if (handle != 0) {
			point = new GeoPoint(handle);
			// The new wrapper owns its native object, so the caller may dispose it.
			point.setIsDisposable(true);
		}
		return point;
	}

	/**
	 * @brief 转换成 GeoPoint3D 对象
	 * @return 参数化点转换来的 GeoPoint3D 对象
	 */
	public GeoPoint3D convertToPoint3D() {
		// 对象已经被释放，不允许再进行操作
		if (getHandle() == 0) {
			String resource = InternalResource.loadString("convertToPoint3D()",
					"Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(resource);
		}

		GeoPoint3D point = null;
		long handle = GeoPointEPSNative.jni_ConvertToPoint3D(getHandle());
		// Same pattern as convertToPoint: null for a zero handle, otherwise a disposable
		// GeoPoint3D.
		if (handle != 0) {
			point = new GeoPoint3D(handle);
			point.setIsDisposable(true);
		}
		return point;
	}
}
