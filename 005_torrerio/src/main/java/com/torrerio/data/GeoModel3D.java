/*
 * Wraps a native 3D model object behind a long handle and forwards almost every call to
 * GeoModel3DNative, after checking that the handle is non-zero and throwing IllegalStateException
 * when it is. Constructors either create, clone or adopt a native object; the second setHandle
 * argument is true when this wrapper made the object and false when it only wraps a handle it was
 * given. Two cached pieces of state sit beside the handle: the lazily fetched node animation, and
 * the inherited oriented bounding box with its dirty flag. setModel and setMatrix set that flag,
 * getOrientedBoundingBox rebuilds the box when it is set, and dispose releases both the native
 * model and the cached box.
 */
package com.torrerio.data;

import java.io.File;

/**
 * <p>
 * 几何模型3D对象。
 * </p>
 * <p>
 * 用于表示并存储一个3D模型及与模型相关的一些基本信息。
 * </p>
 */



public class GeoModel3D extends Geometry3D implements IGeoModel3D {

	/**
	 * Filled by getNodeAnimation on the first call that gets a non-zero native handle, then
	 * returned unchanged on later calls; while native returns zero it stays null and each call
	 * asks native again.
	 */
	private NodeAnimation nodeAnimation;

	/**
	 * 创建几何模型3D对象。
	 */
	public GeoModel3D() {
		// A fresh native object is created and adopted with the flag true, so dispose on this
		// instance deletes it.
		long handle = GeoModel3DNative.jni_New();
		setHandle(handle, true);
	}

	/**
	 * 根据指定的GeoModel3D创建一个新的几何模型3D对象。
	 * 
	 * @param geoModel
	 *            指定的GeoModel3D。
	 */
	public GeoModel3D(GeoModel3D geoModel) {
		// A null source throws NullPointerException, while a disposed source (handle 0) throws
		// IllegalArgumentException, so callers can tell the two cases apart.
		if (geoModel == null) {
			String message = InternalResource.loadString("geoModel",
					"Global_ArgumentNull",
					"data_resources");
			throw new NullPointerException(message);
		}
		long handle = InternalHandle.getHandle(geoModel);
		if (handle == 0) {
			String message = InternalResource.loadString("geoModel",
					"GlobalArgument_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalArgumentException(message);
		}

		// The native clone is a separate object owned by this wrapper; later changes to geoModel
		// do not reach it.
		handle = GeoModel3DNative.jni_Clone(handle);
		setHandle(handle, true);

		// Keeps geoModel referenced until after the native clone has returned.
		InternalHandleDisposable.makeSureNativeObjectLive(geoModel);
	}

	/**
	 * Adopts an existing handle with the flag false. creatInstance, transformToEllipsoidWGS84 and
	 * GeoModel3DEx.convertToGeoModel3D use it, and the last two call setIsDisposable(true)
	 * afterwards for results the caller owns.
	 */
	GeoModel3D(long handle) {
		setHandle(handle, false);
	}

	/**
	 * Runs the same checks as the copy constructor, then passes the LOD index and skeleton index
	 * from skeletonId to the native clone; skeletonId itself must not be null.
	 */
	public GeoModel3D(GeoModel3D geoModel,SkeletonID skeletonId) {
		if (geoModel == null) {
			String message = InternalResource.loadString("geoModel",
				"Global_ArgumentNull",
				"data_resources");
			throw new NullPointerException(message);
		}
		long handle = InternalHandle.getHandle(geoModel);
		if (handle == 0) {
			String message = InternalResource.loadString("geoModel",
				"GlobalArgument_ObjectHasBeenDisposed",
				"data_resources");
			throw new IllegalArgumentException(message);
		}

		handle = GeoModel3DNative.jni_Clone(handle,skeletonId.getLODIndex(),skeletonId.getSkeletonIndex());
		setHandle(handle, true);

		InternalHandleDisposable.makeSureNativeObjectLive(geoModel);
	}
	/**
	 * 根据指定的模型创建一个新的几何模型3D对象。
	 * 
	 * @param model
	 *            指定的模型。
	 */
	public GeoModel3D(Model model) {
		if (model == null) {
			String message = InternalResource.loadString("model",
					"Global_ArgumentNull",
					"data_resources");
			throw new NullPointerException(message);
		}
		long modelHandle = InternalHandle.getHandle(model);
		if (modelHandle == 0) {
			String message = InternalResource.loadString("model",
					"GlobalArgument_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalArgumentException(message);
		}

		// The model's native handle becomes the source of a new native geometry object, which this
		// wrapper owns.
		long handle = GeoModel3DNative.jni_New(modelHandle);
		setHandle(handle, true);

		InternalHandleDisposable.makeSureNativeObjectLive(model);
	}

	public GeoModel3D(Model model,SkeletonID id) {
		if (model == null) {
			String message = InternalResource.loadString("model",
				"Global_ArgumentNull",
				"data_resources");
			throw new NullPointerException(message);
		}
		long modelHandle = InternalHandle.getHandle(model);
		if (modelHandle == 0) {
			String message = InternalResource.loadString("model",
				"GlobalArgument_ObjectHasBeenDisposed",
				"data_resources");
			throw new IllegalArgumentException(message);
		}

		// Like the Model constructor, but the native side also receives the LOD index and skeleton
		// index read from id.
		long handle = GeoModel3DNative.jni_New(modelHandle,id.getLODIndex(),id.getSkeletonIndex());
		setHandle(handle, true);

		InternalHandleDisposable.makeSureNativeObjectLive(model);
	}

	/**
	 * 获取该模型对象对应的几何模型对象的模型。
	 *
	 * @return 模型对象对应的几何模型对象的模型。
	 */
	public Model getModel() {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("getModel()",
					"Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(message);
		}

		// Each call wraps the returned handle in a new Model object. toStreamFile disposes the one
		// it gets once it has serialized it.
		long modelHandle = GeoModel3DNative.jni_GetModel(getHandle());
		return new Model(modelHandle);
	}

	/**
	 * 设置模型对象。
	 *
	 * @param model
	 *            要设置的模型对象。
	 */
	public void setModel(Model model) {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("setModel()",
					"Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(message);
		}

		if (model.getHandle() == 0) {
			String message = InternalResource.loadString("Model",
					"Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(message);
		}
		// Swaps the model on the native side. The dirty flag set below makes the next
		// getOrientedBoundingBox call rebuild the box instead of returning the stale one.
		GeoModel3DNative.jni_SetModel(getHandle(), model.getHandle());

		InternalHandleDisposable.makeSureNativeObjectLive(model);

		// 标记包围盒需要重新计算
		m_orientedBoundingBoxDirty = true;
	}

	/**
	 * 获取几何模型的体积。
	 *
	 * @return double 类型，表示几何模型的体积。
	 */
	@Override
	public double getVolume() {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("getVolume()",
					"Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(message);
		}
		return GeoModel3DNative.jni_GetVolume(getHandle());
	}

	/**
	 * 获取模型坐标基准类型是否为WGS84经纬度，true表示模型坐标基准类型是WGS84经纬度，false表示模型坐标基准类型不是WGS84经纬度。
	 *
	 * @return 模型坐标基准类型是WGS84经纬度时，结果是true，否则是false。
	 */
	@Override
	public boolean isLonLat() {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("isLonLat()",
					"Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(message);
		}
		return GeoModel3DNative.jni_IsLonLat(getHandle());
	}

	/**
	 * 设置模型坐标是否为WGS84经纬度（即x表示经度，y表示纬度，z表示大地高），不是则是WGS84空间直角坐标，即 3 维的 cartesian 坐标系（x,y,z）。
	 *
	 * @param value
	 *            设置模型坐标是否为WGS84经纬度，true表示是，false表示不是。
	 */
	public void setIsLonLat(boolean value) {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("setIsLonLat()",
					"Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(message);
		}
		GeoModel3DNative.jni_SetIsLonLat(getHandle(), value);
	}

	/**
	 * 获取几何模型对象的文件路径。
	 *
	 * @return 几何模型对象的文件路径。
	 */
	public String getFilePath() {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("getFilePath()",
					"Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(message);
		}
		return GeoModel3DNative.jni_GetFilePath(getHandle());
	}

	/**
	 * 设置模型对象的文件路径。
	 *
	 * @param file
	 *            要设置的模型文件路径。
	 */
	public void setFilePath(String file) {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("setFilePath()",
					"Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(message);
		}
		// Unlike the constructors, a null path here throws IllegalArgumentException. The path must
		// also name a file that exists on the local file system before it reaches native code.
		if (file == null) {
			String message = InternalResource.loadString("file",
					"Global_ArgumentNull",
					"data_resources");
			throw new IllegalArgumentException(message);
		}
		File file2 = new File(file);
		if(!file2.exists()){
			String message = InternalResource.loadString("file",
					"GeoModel_TheFileIsNotExist",
					"data_resources");
			throw new IllegalArgumentException(message);
		}
		GeoModel3DNative.jni_SetFilePath(getHandle(), file);
	}

	/**
	 * 获取几何模型对象的面积。
	 * 
	 * @return 返回几何模型的面积。
	 */
	public double getArea() {
		if(getHandle() == 0){
			String message = InternalResource.loadString("getArea()",
					"Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(message);
		}
		return GeoModel3DNative.jni_GetArea(getHandle());
	}

	/**
	 * 获取几何模型对象的最小高度。
	 * 
	 * @return 返回几何模型对象的最小高度。
	 */
	public double getMinZ() {
		if(getHandle() == 0){
			String message = InternalResource.loadString("getArea()",
					"Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(message);
		}
		return GeoModel3DNative.jni_GetMinZ(getHandle());
	}

	/**
	 * 获取几何模型对象的最大高度。
	 * 
	 * @return 返回几何模型对象的最大高度。
	 */
	public double getMaxZ() {
		if(getHandle() == 0){
			String message = InternalResource.loadString("getArea()",
					"Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(message);
		}
		return GeoModel3DNative.jni_GetMaxZ(getHandle());
	}


	public NodeAnimation getNodeAnimation() {
		if(getHandle() == 0){
			String message = InternalResource.loadString("GeoModel3D",
					"Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(message);
		}
		// Fetched only while the cache is empty; a zero handle leaves the field null and makes the
		// method return null.
		if(nodeAnimation == null){
			long modelHandle = GeoModel3DNative.jni_GetNodeAnimation(getHandle());
			if(modelHandle != 0){
				nodeAnimation = new NodeAnimation(modelHandle);
			}
		}
		return nodeAnimation;
	}

	/**
	 * 将模型转换为一个面，返回模型的投影面范围为面。（以模型的AABB正方体的x-y平面投影）
	 *
	 * return GeoRegion
	 */
	@Override
	public GeoRegion convertToRegion() {
		if(getHandle() == 0){
			String message = InternalResource.loadString("convertToRegion()",
					"Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(message);
		}
		// A zero native result still gives an empty GeoRegion, never null. A non-zero result is
		// wrapped and marked disposable, so the caller owns and must dispose it.
		long regionHandle = GeoModel3DNative.jni_ConvertToRegion(getHandle());
		GeoRegion geometry = new GeoRegion();
		if (regionHandle != 0) {
			geometry = new GeoRegion(regionHandle);
			geometry.setIsDisposable(true);
		}
		return geometry;
	}

	/**
	 * 将模型对象转换为一个 GeoModel3D 对象。
	 * 
	 * @param bLonlat
	 * @return GeoModel3D
	 */
	@Override
	public GeoModel3D convertToGeoModel3D(boolean bLonlat) {
		// Already a GeoModel3D, so the same instance comes back and bLonlat is ignored; disposing
		// the result disposes this object.
		return this;
	}

	/**
	 * 克隆几何模型3D对象。
	 * 
	 * @return 几何模型3D对象。
	 */
	@Override
	public GeoModel3D clone() {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("clone()",
					"Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(message);
		}
		// Goes through the copy constructor, so the clone owns its own native copy and is
		// disposable on its own.
		return new GeoModel3D(this);
	}

	/**
	 * 释放几何模型3D对象，释放所占用的资源。使用完几何模型3D对象后，如果你的程序中不再需要用到该三维几何模型对象，则需要调用该方法以释放几何模型3D对象所占用的资源。
	 */
	@Override
	public void dispose() {
		// Only owned instances may be disposed; a wrapper adopted with the flag false throws
		// unless setIsDisposable(true) was called. Once the handle is cleared, a second dispose
		// skips the native delete.
		if (!getIsDisposable()) {
			String message = InternalResource.loadString("dispose()",
					"Handle_UndisposableObject",
					"data_resources");
			throw new UnsupportedOperationException(message);
		}

		if (getHandle() != 0) {
			GeoModel3DNative.jni_Delete(getHandle());
			clearHandle();
		}

		// The cached bounding box is released together with the model.
		if (m_orientedBoundingBox != null)
			m_orientedBoundingBox.dispose();
	}

	/**
	 * Rejects a zero handle. The instance it returns does not own the native object until
	 * setIsDisposable(true) is called on it.
	 */
	protected static GeoModel3D creatInstance(long handle) {
		if (handle == 0) {
			String message = InternalResource.loadString("handle",
					"Global_InvalidConstructorArgument",
					"data_resources");
			throw new IllegalArgumentException(message);
		}
		return new GeoModel3D(handle);
	}

	@Override
	protected void clearHandle() {
		// Sets the handle to zero, which every later handle check reads as disposed.
		setHandle(0);
	}

	public void setMatrix(Point3D point, Matrix matrix) {
		if (getHandle() == 0) {
			String message = InternalResource
					.loadString("setMatrix(Point3D point,Matrix matrix)",
							"Handle_ObjectHasBeenDisposed",
							"data_resources");
			throw new IllegalStateException(message);
		}

		// A null matrix throws IllegalStateException here rather than the NullPointerException the
		// constructors use.
		if (matrix == null) {
			String message = InternalResource.loadString("matrix",
					"Global_ArgumentNull",
					"data_resources");
			throw new IllegalStateException(message);
		}

		// The point is passed to native code as three separate doubles alongside the matrix's
		// array form.
		double x = point.getX();
		double y = point.getY();
		double z = point.getZ();
		GeoModel3DNative.jni_SetMatrix(getHandle(), x, y, z,
				matrix.getArrayValue());

		// 标记包围盒需要重新计算
		m_orientedBoundingBoxDirty = true;
	}

	/**
	 * Returns null for a null source or a zero native result. The result wraps and owns the new
	 * handle.
	 */
	public static com.torrerio.data.GeoModel3D transformToEllipsoidWGS84(com.torrerio.data.GeoModel3D srcModel3D){
		// A null source returns null with no native call.
		if (null == srcModel3D){
			return null;
		}

		// A zero handle from native code also yields null rather than an exception.
		long handle = GeoModel3DNative.jni_TransformToEllipsoidWGS84(InternalHandle.getHandle(srcModel3D));
		if(0 == handle){
			return null;
		}

		// Adopted without ownership and then marked disposable, so the caller owns the new native
		// object and must dispose it.
		GeoModel3D result = new GeoModel3D(handle);
		result.setIsDisposable(true);
		return result;
	}

	public boolean isRecalculatePosition(){
		if(getHandle() == 0){
			String message = InternalResource.loadString("isRecalculatePosition()",
					"Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(message);
		}

		// The value is read from the native object each time; no Java-side cache exists.
		return GeoModel3DNative.jni_IsRecalculatePosition(getHandle());
	}

	public void setRecalculatePosition(boolean isRecalculatePosition){
		if(getHandle() == 0){
			String message = InternalResource.loadString("setRecalculatePosition()",
					"Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(message);
		}

		// Writes the flag straight to native code, leaving the bounding-box dirty flag untouched.
		GeoModel3DNative.jni_SetRecalculatePosition(getHandle(),isRecalculatePosition);
	}

	@Override
	public OrientedBoundingBox getOrientedBoundingBox() {
		if (getHandle() == 0) {
			String message = InternalResource
					.loadString("getOrientedBoundingBox()",
							"Handle_ObjectHasBeenDisposed",
							"data_resources");
			throw new IllegalStateException(message);
		}

		// The first call computes the box and clears the flag. Later calls return the same object
		// until setModel or setMatrix sets the flag again; for example, setMatrix followed by this
		// call disposes the old box and returns a newly computed one. A reference kept from before
		// that point then refers to a disposed box.
		if (m_orientedBoundingBox == null) {
			// 计算包围盒
			long obbHandle = GeoModel3DNative
					.jni_ComputeOrientedBoundingBox(getHandle());
			m_orientedBoundingBox = new OrientedBoundingBox(obbHandle);
			m_orientedBoundingBoxDirty = false;
		}

		// The old box is disposed before the field is replaced, so its native resources are
		// released rather than just dropped.
		if (m_orientedBoundingBoxDirty) {
			// 释放native资源
			m_orientedBoundingBox.dispose();

			// 重新计算包围盒
			long obbHandle = GeoModel3DNative
					.jni_ComputeOrientedBoundingBox(getHandle());
			m_orientedBoundingBox = new OrientedBoundingBox(obbHandle);
			m_orientedBoundingBoxDirty = false;
		}

		return m_orientedBoundingBox;
	}

	public byte[] toStreamFile() {
		if (getHandle() == 0) {
			String message = InternalResource
				.loadString("getOrientedBoundingBox()",
					"Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new IllegalStateException(message);
		}

		// The shell bytes come from this object and the model bytes from a temporary Model. For a
		// 10-byte shell and a 90-byte model stream the result is 100 bytes, with the model data
		// starting at offset 10.
		byte[] shell = GeoModel3DNative
			.jni_GetShellStream(getHandle());
		Model model = getModel();
		byte[] streamFile = model.toStreamFile();
		// The temporary Model from getModel is disposed once its bytes have been copied out.
		model.dispose();
		int count = 0;
		// 外壳数据在前，模型数据在后
		byte[] fileStream = new byte[shell.length + streamFile.length];
		System.arraycopy(shell, 0, fileStream, count, shell.length);
		count += shell.length;
		System.arraycopy(streamFile, 0, fileStream, count, streamFile.length);

		return fileStream;
	}
}
