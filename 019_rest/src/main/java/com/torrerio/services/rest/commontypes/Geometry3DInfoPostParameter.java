/*
 * Request parameters for querying properties of 3D geometries; lonlat, false by default, asks that
 * input be converted from longitude/latitude to Cartesian plane coordinates.
 */
package com.torrerio.services.rest.commontypes;

import com.torrerio.services.components.commontypes.Geometry3D;

import java.io.Serializable;

/**
 * 三维几何对象属性查询方法参数类
 */
public class Geometry3DInfoPostParameter implements Serializable{
    private static final long serialVersionUID = 1L;
    /**
     * 查询属性值的三维几何对象数组
     */
    public Geometry3D[] geometries;
    /**
     * 是否将输入的几何对象从经纬度转换为笛卡尔平面坐标
     */
    public boolean lonlat;
}
