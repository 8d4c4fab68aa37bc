/*
 * Abstract base for tile geometries. It holds the part sizes, type, cut edges, part topology and
 * coordinate type, while subclasses store the points and report how many there are through
 * pointsLength.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;

/**
 * 矢量瓦片中的几何对象基类，节点坐标由子类按坐标类型存放。
 */
public abstract class VectorGeometry implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 各子对象包含的节点个数
     */
    public int[] parts;

    /**
     * 几何对象类型
     */
    public GeometryType type;

    /**
     * 被瓦片边界裁切出的边的序号
     */
    public int[] cutEdges;

    /**
     * 面对象各子对象的拓扑关系（岛洞），与 parts 一一对应
     */
    public int[] partTopo;

    /**
     * Unlike the public fields, the coordinate type is reached only through its getter and setter.
     */
    private CoordinateType coordinateType;

    public VectorGeometry() {
        super();
    }

    public CoordinateType getCoordinateType() {
        return coordinateType;
    }

    public void setCoordinateType(CoordinateType coordinateType) {
        this.coordinateType = coordinateType;
    }

    /**
     * 节点坐标数组的长度
     */
    public abstract int pointsLength();
}
