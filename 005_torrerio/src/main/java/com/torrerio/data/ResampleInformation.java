/*
 * Holds resampling settings in a native object and exposes them as Java getters and setters. The
 * constructor creates the native object and stores its handle. Every accessor first checks that
 * the handle is nonzero, throwing IllegalStateException otherwise. It then forwards to the
 * matching static call in ResampleInformationNative, so no setting is kept on the Java side. Once
 * dispose has reset the handle to 0, every accessor fails the same way. The resample type crosses
 * to native code as an int and is mapped back to a ResampleType constant on read.
 */
package com.torrerio.data;

/**
 * <p>
 * 重采样对象类，负责提供数据重采样的信息.
 * <p>
 * 若是进行重采样操作，需要提供数据重采样的一些基本信息，这些信息包括重采样的具体类型如重采样采集贝尔 曲线类型还是一般的重采样，还设置了点间隔阀值。
 *
 * @see ResampleType
 */
public class ResampleInformation extends InternalHandleDisposable {

	/**
	 * 重采样信息构造类的构造函数
	 */
	public ResampleInformation() {
		// jni_New allocates the native settings object, and every later call reads this handle. If
		// jni_New returned 0, each accessor's zero check would throw at once.
		setHandle(ResampleInformationNative.jni_New(), true);
	}

	/**
	 * 释放ResampleInfo占用的资源。
	 */
	@Override
	public void dispose() {
		// An object reporting itself as not disposable refuses with UnsupportedOperationException
		// before anything native is touched, so its handle is left intact and still usable.
		if (!getIsDisposable()) {
			String message = InternalResource.loadString("dispose()","Handle_UndisposableObject", "data_resources");
			throw new UnsupportedOperationException(message);
		}
		// The zero check makes a repeated dispose a no-op: the first call deletes the native
		// object and zeroes the handle, and later calls skip jni_Delete.
		if (getHandle() != 0) {
			ResampleInformationNative.jni_Delete(getHandle());
			setHandle(0);
		}
	}

	/**
	 * <p>
	 * 获得是否需要进行拓扑预处理。
	 * <p>
	 * 如果需要进行拓扑预处理，设置为 true，否则为 false
	 *
	 * @return 一个布尔值，表示是否需要进行拓扑预处理
	 */
	public boolean isTopologyPreprocess() {
		// This is the same guard every accessor uses. A zero handle means the object was disposed
		// or never got a native object, and the native call is never reached with it.
		if (getHandle() == 0)
			throw new IllegalStateException(InternalResource.loadString("ResampleInformation", "Handle_ObjectHasBeenDisposed", "data_resources"));

		// The topology preprocessing flag is stored in the native TopoIniProcess setting.
		return ResampleInformationNative.jni_IsTopoIniProcess(getHandle());
	}

	/**
	 * <p>
	 * 设置是否需要进行拓扑预处理。
	 * <p>
	 * 如果需要进行拓扑预处理，设置为 true，否则为 false
	 *
	 * @param value 是否需要进行拓扑预处理
	 */
	public void setTopologyPreprocess(boolean value) {
		if (getHandle() == 0)
			throw new IllegalStateException(InternalResource.loadString("ResampleInformation", "Handle_ObjectHasBeenDisposed", "data_resources"));

		ResampleInformationNative.jni_SetTopoIniProcess(getHandle(), value);
	}

	/**
	 * <p>
	 * 获得数据集的重采样类型。
	 * <p>
	 * 普通重采样、贝尔曲线重采样
	 *
	 * @return 数据集重采样的具体类型
	 */
	public ResampleType getResampleType() {
		if (getHandle() == 0)
			throw new IllegalStateException(InternalResource.loadString("ResampleInformation", "Handle_ObjectHasBeenDisposed", "data_resources"));

		int value = ResampleInformationNative.jni_GetResampleType(getHandle());
		// The lookup is by ugcValue. For example, if the native object returns 2, parseUGCValue
		// finds RTGENERAL, whose ugcValue is 2.
		return (ResampleType) Enum.parseUGCValue(ResampleType.class, value);
	}

	/**
	 *
	 * <p>
	 * 设置数据集的重采样类型。
	 * <p>
	 *
	 * @param value 重采样的具体类型
	 */
	public void setResampleType(ResampleType value) {
		if (getHandle() == 0)
			throw new IllegalStateException(InternalResource.loadString("ResampleInformation", "Handle_ObjectHasBeenDisposed", "data_resources"));

		// The setter sends value() while the getter maps back by ugcValue. Both numbers are 1 for
		// RTBEND and 2 for RTGENERAL, so a set followed by a get returns the same constant. A null
		// argument throws NullPointerException here, before the native call.
		ResampleInformationNative.jni_SetResampleType(getHandle(), value.value());
	}

	/**
	 * <p>
	 * 获得重采样的阀值。
	 * <p>
	 * 误差容限在一定的范围内都可以认为是同一个点，那么就要发生重采样，重采样的误差容限称为阀值。
	 *
	 * @return 数据集重采样阀值
	 */
	public double getTolerance() {
		if (getHandle() == 0)
			throw new IllegalStateException(InternalResource.loadString("ResampleInformation", "Handle_ObjectHasBeenDisposed", "data_resources"));

		return ResampleInformationNative.jni_GetTolerance(getHandle());
	}

	/**
	 * <p>
	 * 设置重采样的阀值。
	 * <p>
	 * 误差容限在一定的范围内都可以认为是同一个点，那么就要发生重采样，重采样的误差容限称为阀值。
	 *
	 * @param value 数据集重采样阀值
	 */
	public void setTolerance(double value) {
		if (getHandle() == 0)
			throw new IllegalStateException(InternalResource.loadString("ResampleInformation", "Handle_ObjectHasBeenDisposed", "data_resources"));

		ResampleInformationNative.jni_SetTolerance(getHandle(), value);
	}

	/**
	 * 获得顶点的间隔。
	 *
	 * @return 顶点的间隔
	 */
	public double getVertexInterval() {
		if (getHandle() == 0)
			throw new IllegalStateException(InternalResource.loadString("ResampleInformation", "Handle_ObjectHasBeenDisposed", "data_resources"));

		// The vertex interval lives in the native node interval field. Nothing is cached in Java,
		// so this reads whatever the native object currently holds.
		return ResampleInformationNative.jni_GetNodeInterval(getHandle());
	}

	/**
	 * 设置顶点的间隔。
	 *
	 * @param value 顶点的间隔
	 */
	public void setVertexInterval(double value) {
		if (getHandle() == 0)
			throw new IllegalStateException(InternalResource.loadString("ResampleInformation", "Handle_ObjectHasBeenDisposed", "data_resources"));

		ResampleInformationNative.jni_SetNodeInterval(getHandle(), value);
	}

	/**
	 *  获取重采样过程中的是否保留拓扑。
	 *
	 * @return 是否保留拓扑。
	 */
	public boolean isSaveTopology() {
		if (getHandle() == 0)
			throw new IllegalStateException(InternalResource.loadString("ResampleInformation", "Handle_ObjectHasBeenDisposed", "data_resources"));

		return ResampleInformationNative.jni_IsSaveTopology(getHandle());
	}

	/**
	 * 设置重采样过程中的是否保留拓扑。
	 *
	 * @param value true 表示保留拓扑，false 为不保留拓扑。
	 */
	public void setSaveTopology(boolean value) {
		if (getHandle() == 0)
			throw new IllegalStateException(InternalResource.loadString("ResampleInformation", "Handle_ObjectHasBeenDisposed", "data_resources"));

		ResampleInformationNative.jni_SetSaveTopology(getHandle(), value);
	}

	/**
	 *  获取重采样过程中的是否保存小目标与小环。
	 *
	 * @return 是否保存小目标与小环。
	 */
	public boolean isSaveSmallGeometry() {
		if (getHandle() == 0)
			throw new IllegalStateException(InternalResource.loadString("ResampleInformation", "Handle_ObjectHasBeenDisposed", "data_resources"));

		return ResampleInformationNative.jni_IsSaveSmallGeometry(getHandle());
	}

	/**
	 * 设置重采样过程中的是否保存小目标与小环。
	 *
	 * @param value true 表示保存小目标与小环，false 为不保存小目标与小环。
	 */
	public void setSaveSmallGeometry(boolean value) {
		if (getHandle() == 0)
			throw new IllegalStateException(InternalResource.loadString("ResampleInformation", "Handle_ObjectHasBeenDisposed", "data_resources"));

		ResampleInformationNative.jni_SetSaveSmallGeometry(getHandle(), value);
	}

	/**
	 * 获取重采样时是否显示进度窗口。
	 *
	 * @return 表示是否显示进度窗口。
	 */
	public boolean isShowProgress() {
		if (getHandle() == 0)
			throw new IllegalStateException(InternalResource.loadString("ResampleInformation", "Handle_ObjectHasBeenDisposed", "data_resources"));

		return ResampleInformationNative.jni_IsShowProgress(getHandle());
	}

	/**
	 * 设置重采样时是否显示进度窗口。
	 *
	 * @param value true 表示显示进度窗口，false 为不显示进度窗口。
	 */
	public void setShowProgress(boolean value) {
		if (getHandle() == 0)
			throw new IllegalStateException(InternalResource.loadString("ResampleInformation", "Handle_ObjectHasBeenDisposed", "data_resources"));

		ResampleInformationNative.jni_SetShowProgress(getHandle(), value);
	}
}
