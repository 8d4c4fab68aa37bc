/*
 * Describes a 3D layer backed by a named map, with a cache capacity and two cache switches. Both
 * constructors fix the layer type to MapLayer. copy() goes through the copy constructor, which
 * lets the superclass copy its part first and then takes the four own fields. Equality needs the
 * exact same class, the superclass's equality and all four fields. The hash mixes only the four
 * own fields, so objects that are equal still hash alike.
 */
package com.torrerio.services.components.commontypes;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * @description 三维地图图层
 */
public class Layer3DMap extends Layer3D {

    private static final long serialVersionUID = -3702851153084734077L;

    /**
     * 三维图层对应的地图名称
     */
    public String map;

    /**
     * 缓存容量
     */
    public long cacheCapacity;

    /**
     * 是否支持缓存
     */
    public boolean cacheEnabled;

    /**
     * 是否支持自动清理缓存
     */
    public boolean cacheAutoCleared;

    public Layer3DMap() {
        // 设置图层类型
        this.layer3DType = Layer3DType.MapLayer;
    }

    /**
     * 复制构造器
     *
     * @param mapLayer 被复制对象
     */
    public Layer3DMap(Layer3DMap mapLayer) {
        // The superclass copy runs first, so the type assignment after it is the value the copy
        // ends up with.
        super(mapLayer);
        // 设置图层类型
        this.layer3DType = Layer3DType.MapLayer;

        this.cacheCapacity = mapLayer.cacheCapacity;
        this.cacheEnabled = mapLayer.cacheEnabled;
        this.cacheAutoCleared = mapLayer.cacheAutoCleared;
        this.map = mapLayer.map;
    }

    @Override
    public final Layer3DMap copy() {
        return new Layer3DMap(this);
    }


    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj == this) {
            return true;
        }
        if (obj.getClass() != getClass()) {
            return false;
        }
        Layer3DMap target = (Layer3DMap) obj;
        return new EqualsBuilder()
                .appendSuper(super.equals(target))
                .append(cacheCapacity, target.cacheCapacity)
                .append(cacheEnabled, target.cacheEnabled)
                .append(cacheAutoCleared, target.cacheAutoCleared)
                .append(map, target.map)
                .isEquals();
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder(1015, 1017)
                .append(cacheCapacity)
                .append(cacheEnabled)
                .append(cacheAutoCleared)
                .append(map)
                .toHashCode();
    }

}
