/*
 * Wraps a native fill-marker record holding width, height, marker symbol ID, size, angle and
 * placement points. Every accessor first checks for a zero handle, throws IllegalStateException
 * with a localized message if it finds one, and otherwise forwards to SymbolFillMarkerNative.
 * Points cross the native boundary as one flat int array of alternating x and y values. Objects
 * built by the public constructor own their native record, while those wrapped from an existing
 * handle do not and cannot be disposed.
 */
package com.torrerio.data;

import java.awt.Point;
import java.util.ArrayList;

/**
 * 该类表示矢量面符号库中的面填充的标记类。
 * <p>
 * SymbolFillMarker 对象包含矢量填充面符号中的标记信息，包括标记宽度、标记高度、标记矢量符号的ID、标记的大小、标记的角度和标记作用点坐标集合。
 * </p>
 * 
 */
public class SymbolFillMarker extends InternalHandleDisposable {
	/**
	 * Wraps a handle owned elsewhere; calling dispose on such an object throws.
	 */
	SymbolFillMarker(long handle) {
		setHandle(handle, false);
	}

	/**
	 * Allocates a new native marker that this object owns and is responsible for disposing.
	 */
	public SymbolFillMarker() {
		long handle = SymbolFillMarkerNative.jni_New();
		setHandle(handle, true);
	}

	/**
	 * 获取标记宽度。
	 * 
	 * @return 标记宽度，
	 */
	public int getWidth() {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("getWidth()", "Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new java.lang.IllegalStateException(message);
		}
		return SymbolFillMarkerNative.jni_GetWidth(getHandle());
	}

	/**
	 * 设置标记宽度。
	 * 
	 * @param width
	 *            标记宽度，
	 */
	public void setWidth(int width) {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("setWidth(int width)", "Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new java.lang.IllegalStateException(message);
		}
		SymbolFillMarkerNative.jni_SetWidth(getHandle(), width);
	}

	/**
	 * 获取标记高度。
	 * 
	 * @return 标记高度
	 */
	public int getHeight() {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("getHeight()", "Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new java.lang.IllegalStateException(message);
		}
		return SymbolFillMarkerNative.jni_GetHeight(getHandle());
	}

	/**
	 * 设置标记高度。
	 * 
	 * @param hight
	 *            标记高度
	 */
	public void setHeight(int hight) {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("setHight(int hight)", "Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new java.lang.IllegalStateException(message);
		}
		SymbolFillMarkerNative.jni_SetHeight(getHandle(), hight);
	}

	/**
	 * 获取点标记符号的ID。
	 * 
	 * @return 标记符号的ID
	 */
	public int getMarkerID() {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("getMarkerID()", "Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new java.lang.IllegalStateException(message);
		}
		return SymbolFillMarkerNative.jni_GetMarkerID(getHandle());
	}

	/**
	 * 设置点标记符号的ID。
	 * 
	 * @param markerID
	 *            标记符号的ID
	 */
	public void setMarkerID(int markerID) {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("setMarkerID(int markerID)",
					"Handle_ObjectHasBeenDisposed", "data_resources");
			throw new java.lang.IllegalStateException(message);
		}
		SymbolFillMarkerNative.jni_SetMarkerID(getHandle(), markerID);
	}

	/**
	 * 获取标记大小。
	 * 
	 * @return 标记大小
	 */
	public double getMarkerSize() {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("getMarkerSize()", "Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new java.lang.IllegalStateException(message);
		}
		return SymbolFillMarkerNative.jni_GetMarkerSize(getHandle());
	}

	/**
	 * 设置标记大小。
	 * 
	 * @param markerSize
	 *            标记大小
	 */
	@Deprecated
	public void setMarkerSize(int markerSize) {
		// Widens the int and delegates, so a size of 3 is stored as 3.0.
		setMarkerSize((double) markerSize);
	}

	/**
	 * 设置标记大小。
	 * 
	 * @param markerSize
	 *            标记大小
	 */
	public void setMarkerSize(double markerSize) {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("setMarkerSize(int markerSize)",
					"Handle_ObjectHasBeenDisposed", "data_resources");
			throw new java.lang.IllegalStateException(message);
		}
		SymbolFillMarkerNative.jni_SetMarkerSize(getHandle(), markerSize);
	}

	/**
	 * 获取标记角度。
	 * 
	 * @return 标记角度
	 */
	public int getMarkerAngle() {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("getMarkerAngle()", "Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new java.lang.IllegalStateException(message);
		}
		return SymbolFillMarkerNative.jni_GetMarkerAngle(getHandle());
	}

	/**
	 * 设置标记角度。
	 * 
	 * @param markerAngle
	 *            标记角度
	 */
	public void setMarkerAngle(int markerAngle) {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("setMarkerAngle(int markerAngle)",
					"Handle_ObjectHasBeenDisposed", "data_resources");
			throw new java.lang.IllegalStateException(message);
		}
		SymbolFillMarkerNative.jni_SetMarkerAngle(getHandle(), markerAngle);
	}

	/**
	 * 获取标记符号的作用点坐标集合。
	 * 
	 * @return 标记符号的作用点坐标集合
	 */
	public ArrayList<Point> getMarkerPoints() {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("getMarkerPoints()", "Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new java.lang.IllegalStateException(message);
		}
		int[] pointIntegerArr = SymbolFillMarkerNative.jni_GetMarkerPoints(getHandle());
		int size = pointIntegerArr.length;
		ArrayList<Point> pointArr = new ArrayList<Point>();
		// Reads the flat array in pairs, so [10, 20, 30, 40] yields points (10,20) and (30,40); an
		// empty array gives an empty list.
		for (int i = 0; i < size; i += 2) {
			pointArr.add(new Point(pointIntegerArr[i], pointIntegerArr[i + 1]));
		}
		return pointArr;
	}

	/**
	 * 设置标记符号的作用点坐标集合。
	 * 
	 * @param markerPoints
	 *            标记符号的作用点坐标集合
	 */
	public void setMarkerPoints(ArrayList<Point> markerPoints) {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("setMarkerPoints(ArrayList<Point> markerPoints)",
					"Handle_ObjectHasBeenDisposed", "data_resources");
			throw new java.lang.IllegalStateException(message);
		}
		int size = markerPoints.size();
		// Point i goes into slots 2i and 2i+1, so (1,2),(3,4) becomes [1,2,3,4]; an empty list
		// sends a zero-length array.
		int[] pointIntegerArr = new int[size * 2];
		for (int i = 0; i < size; i++) {
			Point point = markerPoints.get(i);
			pointIntegerArr[i * 2] = point.x;
			pointIntegerArr[i * 2 + 1] = point.y;
		}
		SymbolFillMarkerNative.jni_SetMarkerPoints(getHandle(), pointIntegerArr);
	}

	/**
	 * 获取该面标记的所有属性信息。
	 * <p>
	 * 该方法以字符串形式返回面标记信息
	 * </p>
	 * 
	 * @return 返回面标记的所有属性信息的字符串，包括标记宽度、标记高度、标记矢量符号的ID、标记的大小、标记的角度和标记作用点坐标集合。
	 */
	@Override
	public String toString() {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("toString()", "Handle_ObjectHasBeenDisposed",
					"data_resources");
			throw new java.lang.IllegalStateException(message);
		}
		// Each getter below repeats the handle check and a native read, while the points are taken
		// directly as the flat array instead of through getMarkerPoints.
		String result = "";
		result += "{Width=";
		result += String.valueOf(getWidth());
		result += ",Hight=";
		result += String.valueOf(getHeight());
		result += ",MarkerID=";
		result += String.valueOf(getMarkerID());
		result += ",MarkerSize=";
		result += String.valueOf(getMarkerSize());
		result += ",MarkerAngle=";
		result += String.valueOf(getMarkerAngle());
		result += ",MarkerPoints={";
		int[] pointIntegerArr = SymbolFillMarkerNative.jni_GetMarkerPoints(getHandle());
		int size = pointIntegerArr.length;
		for (int i = 0; i < size; i += 2) {
			result += "{";
			result += String.valueOf(pointIntegerArr[i]);
			result += ",";
			result += String.valueOf(pointIntegerArr[i + 1]);
			result += "},";
		}
		// Drops the comma after the last point; with no points nothing is removed and the section
		// reads "MarkerPoints={}". Width 10, height 20, ID 3, size 1.5, angle 0 and points
		// (1,2),(3,4) give
		// {Width=10,Hight=20,MarkerID=3,MarkerSize=1.5,MarkerAngle=0,MarkerPoints={{1,2},{3,4}}}.
		if (size > 0) {
			result = result.substring(0, result.length() - 1);
		}
		result += "}}";
		return result;
	}

	/**
	 * 释放该类对象所占用资源的非托管部分。
	 */
	@Override
	public void dispose() {
		// A non-owning marker throws UnsupportedOperationException; an owning one deletes the
		// native record only while its handle is nonzero and then clears the handle.
		if (!this.getIsDisposable()) {
			String message = InternalResource.loadString("dispose()", "Handle_UndisposableObject",
					"data_resources");
			throw new java.lang.UnsupportedOperationException(message);
		}
		long handle = getHandle();
		if (handle != 0) {
			SymbolFillMarkerNative.jni_Delete(getHandle());
			this.clearHandle();
		}
	}
}
