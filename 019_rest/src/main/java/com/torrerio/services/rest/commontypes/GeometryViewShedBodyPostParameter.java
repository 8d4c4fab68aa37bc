/*
 * Request parameters for building a 3D viewshed body from a viewer point, an array of 3D point
 * sets, a base radius and a view-body type given as a string. A lonlat flag asks for conversion of
 * longitude/latitude input to Cartesian plane coordinates.
 */
package com.torrerio.services.rest.commontypes;

import com.torrerio.services.components.commontypes.Point3D;
import com.torrerio.services.components.commontypes.Point3Ds;

import java.io.Serializable;

/**
 * 三维视域分析视景体分析方法参数类
 */
public class GeometryViewShedBodyPostParameter implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 三维点集合数组
     */
    public Point3Ds[] point3DsList;
    /**
     * 是否将输入的几何对象从经纬度转换为笛卡尔平面坐标
     */
    public boolean lonlat;
    /**
     * 视景体的底面半径
     */
    public double radius;
    /**
     * 视点
     */
    public Point3D viewerPoint;
    /**
     * 视景体的类型
     */
    public String viewShedType;
}
