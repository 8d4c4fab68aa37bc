/*
 * Wraps a separate native model type through GeoModel3DExNative, with mesh data exposed as a
 * MultiMesh3D. Almost every instance method first checks that the handle is non-zero, then
 * forwards to native code. Unlike GeoModel3D it keeps no cached Java-side state.
 * convertToGeoModel3D turns it into a native GeoModel3D that the caller owns.
 */
package com.torrerio.data;

/**
 * <p>
 * 几何模型3DEx对象。
 * </p>
 * <p>
 * 用于表示并存储一个3D模型及与模型相关的一些基本信息。
 * </p>
 */

public class GeoModel3DEx extends Geometry3D implements IGeoModel3D {

	/**
	 * 创建GeoModel3DEx对象。
	 */
	public GeoModel3DEx() {
		// Creates a new native object and adopts it with the flag true, so dispose on this
		// instance deletes it.
		long handle = GeoModel3DExNative.jni_New();

		setHandle(handle, true);
	}

	/**
	 * @param handle 几何模型3D句柄。
	 */
	GeoModel3DEx(long handle) {
		// Adopts an existing handle with the flag false, so dispose throws unless
		// setIsDisposable(true) is called first.
		setHandle(handle, false);
	}

	/**
	 * 获取模型坐标是否为WGS84经纬度（即x表示经度，y表示纬度，z表示大地高），不是则是WGS84空间直角坐标，即 3 维的 cartesian 坐标系（x,y,z）。
	 * @return 模型坐标是否为WGS84经纬度
	 */
	@Override
	public boolean isLonLat() {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("isLonLat()", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}
		return GeoModel3DExNative.jni_IsLonLat(getHandle());
	}


	/**
	 * 设置模型坐标是否为WGS84经纬度（即x表示经度，y表示纬度，z表示大地高），不是则是WGS84空间直角坐标，即 3 维的 cartesian 坐标系（x,y,z）。
	 * @param value 模型坐标是否为WGS84经纬度。
	 */

	public void setIsLonLat(boolean value) {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("setIsLonLat()", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}
		GeoModel3DExNative.jni_SetIsLonLat(getHandle(), value);
	}


	/**
	 * @return 返回模型对象每个面的相关数据信息。
	 */
	public MultiMesh3D getMultiMesh3D() {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("getMultiMesh3D()", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}

		// A zero mesh handle throws IllegalStateException instead of returning null, so callers
		// never receive a mesh with an empty handle.
		long multiMesh3DHandle = GeoModel3DExNative.jni_GetMultiMesh(getHandle());
		if (multiMesh3DHandle == 0) {
			String message = InternalResource.loadString("getMultiMesh3D()", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}
		MultiMesh3D multiMesh3D = new MultiMesh3D(multiMesh3DHandle);
		// Each call builds a new MultiMesh3D wrapper around the handle from native code.
		makeSureNativeObjectLive(multiMesh3D);
		return multiMesh3D;
	}


	/**
	 * @param multiMesh3D 一系列的模型面对象。
	 */
	public void setMultiMesh3D(MultiMesh3D multiMesh3D) {
		// The model and the mesh must both still hold non-zero handles; either one being disposed
		// throws IllegalStateException.
		if (multiMesh3D.getHandle() == 0 || getHandle() == 0) {
			String message = InternalResource.loadString("setMultiMesh3D()", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}
		// Only handles cross into native code; nothing on the Java side records the mesh.
		GeoModel3DExNative.jni_SetMultiMesh(getHandle(), multiMesh3D.getHandle());
	}


	/**
	 * 返回几何模型的体积。
	 * @return double
	 */
	@Override
	public double getVolume() {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("getVolume()", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}
		return GeoModel3DExNative.jni_GetVolume(getHandle());
	}

	/**
	 * 获取几何模型对象的面积。
	 *
	 * @return 返回几何模型的面积。
	 */
	public double getArea() {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("getArea()", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}
		return GeoModel3DExNative.jni_GetArea(getHandle());
	}

	/**
	 * 获取几何模型对象的最小高度。
	 *
	 * @return 返回几何模型对象的最小高度。
	 */
	public double getMinZ() {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("getArea()", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}
		return GeoModel3DExNative.jni_GetMinZ(getHandle());
	}

	/**
	 * 获取几何模型对象的最大高度。
	 *
	 * @return 返回几何模型对象的最大高度。
	 */
	public double getMaxZ() {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("getArea()", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}
		return GeoModel3DExNative.jni_GetMaxZ(getHandle());
	}

	/**
	 * 将模型转换为一个面，返回模型的投影面范围为面。（以模型的AABB正方体的x-y平面投影）
	 *
	 * @return GeoRegion
	 */
	@Override
	public GeoRegion convertToRegion() {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("convertToRegion()", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}
		// A zero result gives an empty GeoRegion rather than null; a non-zero result is wrapped
		// with its default disposable setting.
		long regionHandle = GeoModel3DExNative.jni_ConvertToRegion(getHandle());
		GeoRegion geometry = new GeoRegion();
		if (regionHandle != 0) {
			geometry = new GeoRegion(regionHandle);
		}
		return geometry;
	}

	/**
	 * 复制GeoModel3DEx 对象。
	 *
	 * @param geoModel GeoModel3DEx 对象。
	 */
	public GeoModel3DEx(GeoModel3DEx geoModel) {
		// A null source throws NullPointerException, while a disposed one throws
		// IllegalArgumentException.
		if (geoModel == null) {
			String message = InternalResource.loadString("geoModel", "Global_ArgumentNull", "data_resources");
			throw new NullPointerException(message);
		}
		long handle = InternalHandle.getHandle(geoModel);
		if (handle == 0) {
			String message = InternalResource.loadString("geoModel", "GlobalArgument_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalArgumentException(message);
		}

		// The native clone is a separate object owned by this wrapper.
		handle = GeoModel3DExNative.jni_Clone(handle);
		setHandle(handle, true);

		InternalHandleDisposable.makeSureNativeObjectLive(geoModel);

	}


	/**
	 * 克隆并创建一个几何模型3D对象。
	 *
	 * @return 几何模型3D对象。
	 */
	@Override
	public GeoModel3DEx clone() {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("clone()", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}
		// Goes through the copy constructor, so the clone owns its own native copy.
		return new GeoModel3DEx(this);
	}

	/**
	 * 将模型对象转换为一个 GeoModel3D 对象。
	 *
	 * @param bLonLat
	 * @return GeoModel3D
	 */
	@Override
	public GeoModel3D convertToGeoModel3D(boolean bLonLat) {
		// The handle is checked before native code is called, as in the other instance methods.
		if (getHandle() == 0) {
			String message = InternalResource.loadString("clone()", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new IllegalStateException(message);
		}
		// The native conversion receives the caller's bLonLat value. A zero result becomes
		// null.
		long jni_ConvertToGeoModel3D = GeoModel3DExNative.jni_ConvertToGeoModel3D(getHandle(), bLonLat);
		if (jni_ConvertToGeoModel3D == 0) {
			return null;
		}
		// The new GeoModel3D starts without ownership and is then marked disposable, so the caller
		// owns it and must dispose it.
		GeoModel3D geomoel = new GeoModel3D(jni_ConvertToGeoModel3D);
		geomoel.setIsDisposable(true);
		return geomoel;
	}

	/**
	 * <p>
	 * <p>释放GeoModel3DEx对象，释放所占用的资源。使用完GeoModel3DEx对象后，你需要调用该方法以释放GeoModel3DEx对象所占用的资源。
	 */
	@Override
	public void dispose() {
		// A non-owned wrapper throws UnsupportedOperationException. After the handle is cleared, a
		// repeated call skips the native delete.
		if (!getIsDisposable()) {
			String message = InternalResource.loadString("dispose()", "Handle_UndisposableObject", "data_resources");
			throw new UnsupportedOperationException(message);
		}
		if (getHandle() != 0) {
			GeoModel3DExNative.jni_Delete(getHandle());
			clearHandle();
		}
	}

	/**
	 * A zero handle is rejected; the returned instance does not own its native object.
	 */
	protected static GeoModel3DEx creatInstance(long handle) {
		if (handle == 0) {
			String message = InternalResource.loadString("handle", "Global_InvalidConstructorArgument", "data_resources");
			throw new IllegalArgumentException(message);
		}
		return new GeoModel3DEx(handle);
	}

	@Override
	protected void clearHandle() {
		// A zero handle makes every later check treat this object as disposed.
		setHandle(0);
	}

}
