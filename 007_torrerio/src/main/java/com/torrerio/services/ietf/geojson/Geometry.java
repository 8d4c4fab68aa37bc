package com.torrerio.services.ietf.geojson;

/**
 * GeoJSON 几何对象的基类，coordinates 的类型由具体的几何类型决定（如 Point 为 double[]）。
 *
 * @param <T> 具体的几何类型
 * @param <C> 坐标类型
 */
public abstract class Geometry<T extends Geometry<T, C>, C> extends BaseObject {

    /**
     * 坐标
     */
    public C coordinates;

    /**
     * 设置坐标
     *
     * @param coordinates 坐标
     * @return 当前几何对象
     */
    @SuppressWarnings("unchecked")
    public T coordinates(C coordinates) {
        this.coordinates = coordinates;
        return (T) this;
    }
}
