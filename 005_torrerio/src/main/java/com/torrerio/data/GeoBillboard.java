/*
 * Wraps a native billboard geometry that is reached through a long handle and holds a width, a
 * height, a quality setting and an indexed list of child geometries, each with a string tag. Every
 * accessor first checks that the handle is non-zero and throws IllegalArgumentException with a
 * message from InternalResource when it is, then forwards the handle and arguments to the matching
 * GeoBillboardNative call. The constructors either create a new native object, clone an existing
 * one, or wrap a handle they are given. dispose deletes the native object and clears the handle,
 * after which every accessor throws.
 */
package com.torrerio.data;

/**
 * <p>
 * 广告牌几何对象。
 * </p>
 *
 * @see Geometry3D
 */
public class GeoBillboard extends Geometry3D {

	/**
	 * <p>
	 * 构造广告牌对象的克隆对象。
	 * </p>
	 * 
	 * @param geoBillboard
	 *            要被克隆的原始广告牌对象。
	 */

	public GeoBillboard(GeoBillboard geoBillboard) {
		// The null check comes before InternalHandle.getHandle so that a missing source yields a
		// NullPointerException naming the argument.
		if (geoBillboard == null) {
			String message = InternalResource
					.loadString("geoBillboard",
							"Global_ArgumentNull",
							"data_resources");
			throw new NullPointerException(message);
		}

		// A zero handle means the source has already been disposed, so there is nothing native to
		// copy.
		long handle = InternalHandle.getHandle(geoBillboard);
		if (handle == 0) {
			String message = InternalResource
					.loadString("geoBillboard",
							"GlobalArgument_ObjectHasBeenDisposed",
							"data_resources");
			throw new IllegalArgumentException(message);
		}

		// The second argument differs between constructors: it is true here and in the no-argument
		// constructor, and false when an existing handle is wrapped.
		super.setHandle(GeoBillboardNative.jni_Clone(handle), true);

		// This is called only after jni_Clone has returned, with the source object as its
		// argument, so the source stays referenced until the native copy exists.
		InternalHandleDisposable.makeSureNativeObjectLive(geoBillboard);
	}

	/**
	 * Package-private: wraps a handle produced elsewhere, for example by
	 * Geometry.internalCreateInstance, and passes false rather than true to setHandle.
	 */
	GeoBillboard(long handle) {
		setHandle(handle, false);
	}

	/**
	 * <p>
	 * 创建空的广告牌对象。
	 * </p>
	 */
	public GeoBillboard() {
		super.setHandle(GeoBillboardNative.jni_New(), true);
	}

	/**
	 * Checks for disposal here, then relies on the copy constructor to make a separate native
	 * object, so the clone and this object can be changed or disposed independently.
	 */
	@Override
	public Geometry clone() {
		if (getHandle() == 0) {
			String message = InternalResource
					.loadString("GeoBillboard",
							"GlobalArgument_ObjectHasBeenDisposed",
							"data_resources");
			throw new IllegalArgumentException(message);
		}

		GeoBillboard geoBillboard = new GeoBillboard(this);
		return geoBillboard;
	}

	@Override
	public void dispose() {
		// An object that is not disposable throws UnsupportedOperationException instead of
		// returning quietly.
		if (!getIsDisposable()) {
			String disposeMethodName = "dispose()";
			String implementedMessage = InternalResource.loadString(
					disposeMethodName,
					"Handle_UndisposableObject",
					"data_resources");
			throw new UnsupportedOperationException(implementedMessage);
		}
		// When the handle is already zero nothing happens, so a second call to dispose neither
		// deletes twice nor throws.
		if (getHandle() != 0) {
			GeoBillboardNative.jni_Delete(getHandle());
			clearHandle();
		}
	}

	/**
	 * 获取广告牌图标的在场景中的宽度。
	 * 
	 * @return 广告牌图标的宽度。
	 */

	public double getWidth() {
		if (getHandle() == 0) {
			String message = InternalResource
					.loadString("GeoBillboard",
							"GlobalArgument_ObjectHasBeenDisposed",
							"data_resources");
			throw new IllegalArgumentException(message);
		}

		// The width is stored on the native side; this class keeps no copy of it.
		return GeoBillboardNative.jni_GetWidth(getHandle());
	}

	/**
	 * 设置广告牌图标的在场景中的宽度。
	 * 
	 * @param value
	 *            要设置的广告牌图标的宽度。
	 */

	public void setWidth(double value) {
		if (getHandle() == 0) {
			String message = InternalResource
					.loadString("GeoBillboard",
							"GlobalArgument_ObjectHasBeenDisposed",
							"data_resources");
			throw new IllegalArgumentException(message);
		}

		GeoBillboardNative.jni_SetWidth(getHandle(), value);
	}

	/**
	 * 获取广告牌图标的在场景中的高度。
	 * 
	 * @return 广告牌图标的高度。
	 */

	public double getHeight() {
		if (getHandle() == 0) {
			String message = InternalResource
					.loadString("GeoBillboard",
							"GlobalArgument_ObjectHasBeenDisposed",
							"data_resources");
			throw new IllegalArgumentException(message);
		}

		return GeoBillboardNative.jni_GetHeight(getHandle());
	}

	/**
	 * 设置广告牌图标的在场景中的高度。
	 * 
	 * @param value
	 *            要设置的广告牌图标的高度。
	 */

	public void setHeight(double value) {
		if (getHandle() == 0) {
			String message = InternalResource
					.loadString("GeoBillboard",
							"GlobalArgument_ObjectHasBeenDisposed",
							"data_resources");
			throw new IllegalArgumentException(message);
		}

		GeoBillboardNative.jni_SetHeight(getHandle(), value);
	}

	/**
	 * 获取广告牌图标质量。
	 * 
	 * @return 广告牌图标质量。
	 */

	public GeoBillboardQuality getQuality() {
		if (getHandle() == 0) {
			String message = InternalResource
					.loadString("GeoBillboard",
							"GlobalArgument_ObjectHasBeenDisposed",
							"data_resources");
			throw new IllegalArgumentException(message);
		}

		// The native side returns a plain int, which Enum.parseUGCValue maps to the
		// GeoBillboardQuality constant carrying that value.
		int nativeEnum = GeoBillboardNative.jni_GetQuality(getHandle());
		return (GeoBillboardQuality) Enum.parseUGCValue(
				GeoBillboardQuality.class, nativeEnum);
	}

	/**
	 * 设置广告牌图标质量。
	 * 
	 * @param value
	 *            广告牌图标质量。
	 */

	public void setQuality(GeoBillboardQuality value) {
		if (getHandle() == 0) {
			String message = InternalResource
					.loadString("GeoBillboard",
							"GlobalArgument_ObjectHasBeenDisposed",
							"data_resources");
			throw new IllegalArgumentException(message);
		}

		// The enum's value() is what reaches the native call; value has no null check, so null
		// fails at value().
		GeoBillboardNative.jni_SetQuality(getHandle(), value.value());
	}

	/**
	 * 获取广告牌对象中子对象的个数。
	 * 
	 * @return 广告牌对象中子对象的个数。
	 */

	public int getCount() {
		if (getHandle() == 0) {
			String message = InternalResource
					.loadString("GeoBillboard",
							"GlobalArgument_ObjectHasBeenDisposed",
							"data_resources");
			throw new IllegalArgumentException(message);
		}

		return GeoBillboardNative.jni_GetCount(getHandle());
	}

	/**
	 * 添加子对象和标签
	 * 
	 * @param geometry
	 *            要添加的子对象
	 * @param tag
	 *            要添加的标签
	 * @return 返回该子对象在广告牌对象中的索引
	 */

	public int add(Geometry geometry, String tag) {
		if (getHandle() == 0) {
			String message = InternalResource
					.loadString("GeoBillboard",
							"GlobalArgument_ObjectHasBeenDisposed",
							"data_resources");
			throw new IllegalArgumentException(message);
		}
		// The checks run in order: disposed billboard, then null child, then disposed child. Each
		// throws before the native call.
		if (geometry == null) {
			String message = InternalResource.loadString("geometry",
					"Global_ArgumentNull",
					"data_resources");
			throw new NullPointerException(message);
		}

		long geometrtHandle = geometry.getHandle();
		if (geometrtHandle == 0) {
			String message = InternalResource
					.loadString("geometry",
							"GlobalArgument_ObjectHasBeenDisposed",
							"data_resources");
			throw new IllegalArgumentException(message);
		}

		// The tag is passed through unchecked, and the returned index is whatever the native side
		// assigns.
		return GeoBillboardNative.jni_Add(getHandle(), geometrtHandle, tag);
	}

	/**
	 * 移除广告牌中指定索引的子对象。
	 * 
	 * @param index
	 *            要移除的指定索引。
	 * @return 指定索引的子对象是否被移除。
	 */

	public boolean remove(int index) {
		if (getHandle() == 0) {
			String message = InternalResource
					.loadString("GeoBillboard",
							"GlobalArgument_ObjectHasBeenDisposed",
							"data_resources");
			throw new IllegalArgumentException(message);
		}

		// The index is not range-checked here; whether an out-of-range index returns false is
		// decided by the native call.
		return GeoBillboardNative.jni_Remove(getHandle(), index);
	}

	/**
	 * 获取广告牌对象中指定索引位置的子对象。
	 * 
	 * @param index
	 *            要返回的子对象的索引。
	 * @return 广告牌对象中指定索引位置的子对象。
	 */

	public Geometry get(int index) {
		if (getHandle() == 0) {
			String message = InternalResource
					.loadString("GeoBillboard",
							"GlobalArgument_ObjectHasBeenDisposed",
							"data_resources");
			throw new IllegalArgumentException(message);
		}

		long nativeObjectHandle = GeoBillboardNative.jni_Get(getHandle(), index);
		// Geometry.internalCreateInstance turns the native child handle into a Java Geometry
		// object.
		return Geometry.internalCreateInstance(nativeObjectHandle);
	}

	/**
	 * 设置广告牌对象中指定索引位置的子对象。
	 * 
	 * @param index
	 *            要设置的子对象的索引。
	 * @param geometry
	 *            要设置为的子对象的对象。
	 * @return 是否设置成功。
	 */

	public boolean set(int index, Geometry geometry) {
		if (getHandle() == 0) {
			String message = InternalResource
					.loadString("GeoBillboard",
							"GlobalArgument_ObjectHasBeenDisposed",
							"data_resources");
			throw new IllegalArgumentException(message);
		}
		if (geometry == null) {
			String message = InternalResource.loadString("geometry",
					"Global_ArgumentNull",
					"data_resources");
			throw new NullPointerException(message);
		}

		long geometrtHandle = geometry.getHandle();
		if (geometrtHandle == 0) {
			String message = InternalResource
					.loadString("geometry",
							"GlobalArgument_ObjectHasBeenDisposed",
							"data_resources");
			throw new IllegalArgumentException(message);
		}

		// Replaces the child at index with the given geometry's native object; the result reports
		// native success.
		return GeoBillboardNative.jni_Set(getHandle(), index, geometrtHandle);
	}

	/**
	 * 获取广告牌中指定子对象的标签。
	 * 
	 * @param index
	 *            要获取的指定子对象索引。
	 * @return 广告牌中指定子对象的标签。
	 */

	public String getTag(int index) {
		if (getHandle() == 0) {
			String message = InternalResource
					.loadString("GeoBillboard",
							"GlobalArgument_ObjectHasBeenDisposed",
							"data_resources");
			throw new IllegalArgumentException(message);
		}

		// The index is forwarded as given; the tag comes from the native side.
		return GeoBillboardNative.jni_GetTag(getHandle(), index);
	}

	/**
	 * 设置广告牌中指定子对象的标签。
	 * 
	 * @param index
	 *            要设置的子对象索引。
	 * @param tag
	 *            要设置的标签。
	 * @return 是否设置成功。
	 */

	public boolean setTag(int index, String tag) {
		if (getHandle() == 0) {
			String message = InternalResource
					.loadString("GeoBillboard",
							"GlobalArgument_ObjectHasBeenDisposed",
							"data_resources");
			throw new IllegalArgumentException(message);
		}

		// Tag and index both go to the native side unchanged; false signals the tag was not set.
		return GeoBillboardNative.jni_SetTag(getHandle(), index, tag);
	}

}
