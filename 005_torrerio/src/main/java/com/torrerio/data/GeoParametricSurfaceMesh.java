/*
 * Wraps a native parametric surface object through a long handle and stores U and V ranges, U and
 * V steps, a math expression, a W flag, a center point and a named constant table. Every accessor
 * first checks that the handle is nonzero and throws IllegalStateException otherwise. It then
 * converts between Java types and the arrays or strings the native calls exchange. Both
 * constructors allocate a native object that this instance owns. dispose frees it, and only
 * disposable instances may call dispose.
 */
package com.torrerio.data;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

/**
 * GeoParametricSurfaceMesh称为参数曲面对象。
 * <p>
 * GeoParametricSurfaceMesh用于表示参数曲面，提供了设置或者属性对象。
 * 继承自InternalHandleDisposable,使用后应及时调用dispose方法。
 * </p>
 */
public class GeoParametricSurfaceMesh extends InternalHandleDisposable {

    /**
     * 默认构造函数，构造一个空的参数曲面对象
     */
    public GeoParametricSurfaceMesh() {
        // The true flag marks the handle as owned, so dispose may delete it.
        setHandle(GeoParametricSurfaceMeshNative.jni_New1(), true);
    }



    /**
     * Rejects a null or already-disposed source with IllegalArgumentException. It then allocates
     * an empty native object and lets jni_Clone copy the source into it, rather than receiving a
     * new handle from the clone call.
     */
    public GeoParametricSurfaceMesh(GeoParametricSurfaceMesh surfaceMesh) {
        if (surfaceMesh == null) {
            String info = InternalResource.loadString("GeoParametricSurfaceMesh", "Global_ArgumentNull", "data_resources");
            throw new IllegalArgumentException(info);
        }
        if (surfaceMesh.getHandle() == 0) {
            String info = InternalResource.loadString("GeoParametricSurfaceMesh", "GlobalArgument_ObjectHasBeenDisposed", "data_resources");
            throw new IllegalArgumentException(info);
        }
        setHandle(GeoParametricSurfaceMeshNative.jni_New1(), true);
        // The source handle comes first and the destination handle second.
        GeoParametricSurfaceMeshNative.jni_Clone(surfaceMesh.getHandle(), this.getHandle());
        // Placed after jni_Clone so that surfaceMesh is still referenced until the native call has
        // used its handle.
        InternalHandleDisposable.makeSureNativeObjectLive(surfaceMesh);
    }

    /**
     * 释放GeoParametricSurfaceMesh内存，使用完了必须调用，否者会造成内存泄露。
     */
    @Override
    public void dispose() {
        // A non-disposable instance throws UnsupportedOperationException. A disposable one whose
        // handle is already 0 does nothing, so repeated calls are harmless.
        if (getIsDisposable()) {
            if (getHandle() != 0) {
                GeoParametricSurfaceMeshNative.jni_Delete(getHandle());
                clearHandle();
            }
        } else {
            String message = InternalResource.loadString("GeoParametricSurfaceMesh", "Handle_UndisposableObject", "data_resources");
            throw new UnsupportedOperationException(message);
        }
    }

    /**
     * 获取参数曲面的U范围
     * @return 返回U的范围。
     */
    public Point2D getURange() {
        // Stays null unless the native call returns exactly two values, so callers must handle a
        // null range.
        Point2D point2D = null;
        if (getHandle() == 0) {
            String message = InternalResource.loadString("getURange", "Handle_ObjectHasBeenDisposed", "data_resources");
            throw new IllegalStateException(message);
        }
        double[] pnt2D = GeoParametricSurfaceMeshNative.jni_GetURange(getHandle());
        // The first element becomes X and the second becomes Y; for example, {0.0, 6.28} yields
        // Point2D(0.0, 6.28).
        if(pnt2D!=null&&pnt2D.length==2){
            point2D = new Point2D(pnt2D[0],pnt2D[1]);
        }
        return point2D;
    }

    /**
     * 设置参数曲面的U范围
     */
    public void setURange(Point2D uRange) {
        // A null range returns before the handle check, so it is ignored even on a disposed
        // object.
        if (uRange == null) {
            return;
        }
        if (getHandle() == 0) {
            String message = InternalResource.loadString("setURange", "Handle_ObjectHasBeenDisposed", "data_resources");
            throw new IllegalStateException(message);
        }
        // Packs X then Y into a two-element array, the same order getURange reads back.
        double[] pnt2D = new double[]{uRange.getX(),uRange.getY()};
        GeoParametricSurfaceMeshNative.jni_SetURange(getHandle(),pnt2D);
    }

    /**
     * 获取参数曲面的V范围
     * @return 返回V的范围。
     */
    public Point2D getVRange() {
        Point2D point2D = null;
        if (getHandle() == 0) {
            String message = InternalResource.loadString("getVRange", "Handle_ObjectHasBeenDisposed", "data_resources");
            throw new IllegalStateException(message);
        }
        double[] pnt2D = GeoParametricSurfaceMeshNative.jni_GetVRange(getHandle());
        // Same two-element rule as getURange; any other length or null gives null.
        if(pnt2D!=null&&pnt2D.length==2){
            point2D = new Point2D(pnt2D[0],pnt2D[1]);
        }
        return point2D;
    }
    /**
     * 设置参数曲面的V范围
     */
    public void setVRange(Point2D vRange) {
        // A null range is ignored before the handle check, as in setURange.
        if (vRange == null) {
            return;
        }
        if (getHandle() == 0) {
            String message = InternalResource.loadString("setVRange", "Handle_ObjectHasBeenDisposed", "data_resources");
            throw new IllegalStateException(message);
        }
        double[] pnt2D = new double[]{vRange.getX(),vRange.getY()};
        GeoParametricSurfaceMeshNative.jni_SetVRange(getHandle(),pnt2D);
    }

    /**
     * 获取参数曲面的U步长
     * @return u步长。
     */
    public double getUStep() {
        if (getHandle() == 0) {
            String message = InternalResource.loadString("getUStep", "Handle_ObjectHasBeenDisposed", "data_resources");
            throw new IllegalStateException(message);
        }
        return GeoParametricSurfaceMeshNative.jni_GetUStep(getHandle());
    }
    /**
     * 设置参数曲面的U步长
     */
    public void setUStep(double step) {
        if (getHandle() == 0) {
            String message = InternalResource.loadString("setUStep", "Handle_ObjectHasBeenDisposed", "data_resources");
            throw new IllegalStateException(message);
        }
        // The step is passed on unchecked, so zero or negative values reach the native side as
        // given.
        GeoParametricSurfaceMeshNative.jni_SetUStep(getHandle(),step);
    }

    /**
     * 获取参数曲面的V步长
     * @return V步长。
     */
    public double getVStep() {
        if (getHandle() == 0) {
            String message = InternalResource.loadString("getVStep", "Handle_ObjectHasBeenDisposed", "data_resources");
            throw new IllegalStateException(message);
        }
        return GeoParametricSurfaceMeshNative.jni_GetVStep(getHandle());
    }
    /**
     * 设置参数曲面的V步长
     */
    public void setVStep(double step) {
        if (getHandle() == 0) {
            String message = InternalResource.loadString("setVStep", "Handle_ObjectHasBeenDisposed", "data_resources");
            throw new IllegalStateException(message);
        }
        // Like setUStep, this does no range check on the step.
        GeoParametricSurfaceMeshNative.jni_SetVStep(getHandle(),step);
    }

    /**
     * 获取参数曲面数学表达式
     * @return 返回参数曲面数学表达式。
     */
    public String getMathExpression() {
        if (getHandle() == 0) {
            String message = InternalResource.loadString("getMathExpression", "Handle_ObjectHasBeenDisposed", "data_resources");
            throw new IllegalStateException(message);
        }
        return GeoParametricSurfaceMeshNative.jni_GetMathExpression(getHandle());
    }
    /**
     * 设置参数曲面数学表达式
     */
    public void setMathExpression(String mathExpression) {
        if (getHandle() == 0) {
            String message = InternalResource.loadString("setMathExpression", "Handle_ObjectHasBeenDisposed", "data_resources");
            throw new IllegalStateException(message);
        }
        // The expression string is passed through as is, including null.
        GeoParametricSurfaceMeshNative.jni_SetMathExpression(getHandle(),mathExpression);
    }

    /**
     * 判断是否有W值
     * @return 如果有W值，返回true；否则返回false。
     */
    public boolean hasW() {
        if (getHandle() == 0) {
            String message = InternalResource.loadString("hasW", "Handle_ObjectHasBeenDisposed", "data_resources");
            throw new IllegalStateException(message);
        }
        return GeoParametricSurfaceMeshNative.jni_GetHasW(getHandle());
    }
    /**
     * Sets the flag that hasW reads back.
     */
    public void setHasW(boolean hasW ) {
        if (getHandle() == 0) {
            String message = InternalResource.loadString("setHasW", "Handle_ObjectHasBeenDisposed", "data_resources");
            throw new IllegalStateException(message);
        }
        GeoParametricSurfaceMeshNative.jni_SetHasW(getHandle(), hasW);
    }

    /**
     * 返回参数曲面的参考中心点
     * @return 返回参考中心点。
     */
    public Point3D getCenter() {
        Point3D point3D = null;
        if (getHandle() == 0) {
            String message = InternalResource.loadString("getCenter", "Handle_ObjectHasBeenDisposed", "data_resources");
            throw new IllegalStateException(message);
        }
        // Expects x, y and z in that order; any other array length leaves the result null.
        double[] pnt3D = GeoParametricSurfaceMeshNative.jni_GetCenter(getHandle());
        if(pnt3D!=null&&pnt3D.length==3){
            point3D = new Point3D(pnt3D[0],pnt3D[1],pnt3D[2]);
        }
        return point3D;
    }

    /**
     * 获取参数曲面常量表
     * @return 返回参数曲面常量表。
     */
    public HashMap<String, Double> getConstantTable() {
        if (getHandle() == 0) {
            String message = InternalResource.loadString("getConstantTable", "Handle_ObjectHasBeenDisposed", "data_resources");
            throw new IllegalStateException(message);
        }
        // The native array alternates names and values as strings; for example,
        // {"a","1.5","b","2"} gives j=0 → a=1.5 and j=1 → b=2.0.
        String[] strings= GeoParametricSurfaceMeshNative.jni_GetConstantTable(getHandle());
        HashMap<String, Double> resultMap = new HashMap<String, Double>();
        // Returns an empty map rather than null when the native side has no constants.
        if(strings==null||strings.length==0){
            return resultMap;
        }
        // the native table alternates names and values
        for (int j = 0; j <strings.length/2  ; j++) {
            // The loop runs length/2 times, so an unpaired trailing name is dropped. A repeated
            // name keeps its last value. A value string that is not numeric makes Double.valueOf
            // throw NumberFormatException.
            resultMap.put(strings[j*2],Double.valueOf(strings[j*2+1]));
        }
        return resultMap;
    }
    /**
     * 设置参数曲面常量表
     */
    public void setConstantTable(HashMap<String, Double> tableValue) {
        // A null table is ignored before the handle check.
        if (tableValue == null) {
            return;
        }
        if (getHandle() == 0) {
            String message = InternalResource.loadString("setConstantTable", "Handle_ObjectHasBeenDisposed", "data_resources");
            throw new IllegalStateException(message);
        }
        // Names and values are collected in one pass over the same key set, so index i in both
        // lists refers to the same entry, whatever order the HashMap yields.
        List<String> constTables = new ArrayList<String>();
        List<Double> constTablesValues = new ArrayList<Double>();
        Set<String> keys = tableValue.keySet();
        for (String key : keys) {
            constTables.add(key);
            constTablesValues.add(tableValue.get(key));
        }
        String[] constTablArray =constTables.toArray(new String[constTables.size()]);
        // Unboxes each value; a null value in the map throws NullPointerException here.
        double[] constTableValueArray = constTablesValues.stream().mapToDouble(Double::valueOf).toArray();
        // Unlike the getter's single interleaved string array, the setter sends names and numeric
        // values as two parallel arrays.
        GeoParametricSurfaceMeshNative.jni_SetConstantTable(getHandle(), constTablArray, constTableValueArray);
    }

}
