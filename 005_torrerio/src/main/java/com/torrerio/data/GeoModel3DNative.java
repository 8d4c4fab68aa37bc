package com.torrerio.data;

/**
 * Static JNI entry points for GeoModel3D. Handles are native pointers that the Java side checks
 * for 0 before calling.
 */
class GeoModel3DNative {
	private GeoModel3DNative() {
		
	}
	
	/**
	 * 创建GeoModel3D对象
	 * @return GeoModel3D对象指针
	 */
	public native static long jni_New();

	/**
	 * 创建GeoModel3D对象
	 * @param handle 此前创建的Model3D对象的指针
	 * @return GeoModel3D对象指针
	 */
	public native static long jni_New(long handle);

	/**
	 * idLod and idSkeleton come from SkeletonID.getLODIndex() and getSkeletonIndex().
	 */
	public native static long jni_New(long handle,int idLod,int idSkeleton);
	
	/**
	 * 删除GeoModel3D对象
	 * @param handle GeoModel3D对象指针
	 */
	public native static void jni_Delete(long handle);
	
	/**
	 * 深度复制GeoModel3D
	 * @param handle 原始GeoModel3D对象的指针
	 * @return 复制的GeoModel3D对象的指针
	 */
	public native static long jni_Clone(long handle);

	/**
	 * Same as jni_Clone(long), with the LOD and skeleton indices taken from a SkeletonID.
	 */
	public native static long jni_Clone(long handle,int idLod,int idSkeleton);
	
	/**
	 * 获得GeoModel3D中Model3D对象的指针
	 * @param handle GeoModel3D对象指针
	 * @return Model3D对象的指针
	 */
	public native static long jni_GetModel(long handle);

	/**
	 * 为GeoModel3D对象设置一个Model3D对象
	 * @param handle GeoModel3D对象指针
	 */
	public native static void jni_SetModel(long handle, long modelHandle);
	
	/**
	 * 获得GeoModel3D对象的体积
	 * @param handle GeoModel3D对象指针
	 * @return 体积
	 */
	public native static double jni_GetVolume(long handle);
	
	/**
	 * 获得GeoModel3D对象的坐标是否为经纬度
	 * @param handle GeoModel3D对象指针
	 * @return 是否为经纬度
	 */
	public native static boolean jni_IsLonLat(long handle);

	public native static void jni_SetIsLonLat(long handle, boolean value);
	
	/**
	 * 获得GeoModel3D对象的文件地址
	 * @param handle GeoModel3D对象指针
	 * @return 文件地址
	 */
	public native static String jni_GetFilePath(long handle);

	/**
	 * 设置GeoModel3D对象的文件地址
	 * @param handle GeoModel3D对象指针
	 */
	public native static void jni_SetFilePath(long handle, String filePath);

	/**
	 * 获得模型的面积
	 *
	 * @param handle GeoModel3D对象指针
	 * @return 面积
	 */
	public native static double jni_GetArea(long handle);

	public native static double jni_GetMinZ(long handle);

	public native static double jni_GetMaxZ(long handle);
	
	/**
	 * 将GeoModel3D对象转换为面对象。
	 * @return 面对象指针
	 */
	public native static long jni_ConvertToRegion(long handle);


	/**
	 * Returns 0 when the model has no node animation, and the caller then returns null.
	 */
	public native static long jni_GetNodeAnimation(long handle);

	/**
	 * x, y and z come from a Point3D, and matrix is the array value of a Matrix.
	 */
	public native static void jni_SetMatrix(long handle,double x, double y, double z, double[] matrix);

	/**
	 * Returns 0 on failure, and the caller then returns null.
	 */
	public native static long jni_TransformToEllipsoidWGS84(long srcModel3DHandle);


	public native static boolean jni_IsRecalculatePosition(long handle);

	public native static void jni_SetRecalculatePosition(long handle,boolean isRecalculatePosition);

	/**
	 * Each call yields a new box handle, wrapped in a fresh OrientedBoundingBox by
	 * getOrientedBoundingBox.
	 */
	static native long jni_ComputeOrientedBoundingBox(long handle);
	
	/**
	 * These bytes are placed before the model stream in toStreamFile.
	 */
	public native static byte[] jni_GetShellStream(long handle);


}
