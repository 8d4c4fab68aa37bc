/*
 * Elevation data object fixed to the SRTMV4 type. The public constructor creates a new native
 * object, and the package constructor wraps an existing handle. Both set the type and cache the
 * raw pointer handle; getElevationData then queries the SRTM 90 m file through the handle.
 */
package com.torrerio.data;

/**
 * 
 * SRTMV4 高程数据类，可以通过 SRTMV4 获取 90 米分辨率的高程数据文件。
 * 
 * @see ElevationData
 * 
 */
public class SRTMV4 extends ElevationData{
	/**
	 * 构造 SRTMV4 类实例。
	 */
	public SRTMV4()
	{
		m_eType = ElevationDataType.SRTMV4;
		long handle = ElevationDataNative.jni_New(m_eType.a());
		setHandle(handle, true);
		m_ugcRawPointerHandle = ElevationDataNative.jni_GetRawPointerHandle(handle);
	}
	
	SRTMV4(long handle)
	{
		m_eType = ElevationDataType.SRTMV4;
		setHandle(handle, true);
		m_ugcRawPointerHandle = ElevationDataNative.jni_GetRawPointerHandle(handle);
	}
	/**
	 * 获取 SRTM 90 米高程数据文件。
	 * @return 高程数据文件。
	 */
	public String getElevationData()
	{
		if (this.getHandle() == 0)
		{
			throw new IllegalStateException(InternalResource.loadString("ElevationData", "GlobalArgument_ObjectHasBeenDisposed", "data_resources"));
		}
		return ElevationDataNative.jni_GetSRTM90mFile(this.getHandle());
	}
	
}
